package garriNo.common.client;

/**
 * Where the resources of the game named by the package name lie on the classpath.
 */
public final class ClientVariables {
	private static String packageName__;
	
	private ClientVariables() {}
	
	public static void setPackageName(String packageName) {
		packageName__ = packageName;
	}
	
	public static String getPackageName() {
		return packageName__;
	}
	
	public static String getMessageResource() {
		return getResourceDirectory() + "message/message";
	}
	
	public static String getImageResourceDirectory() {
		return getResourceDirectory() + "image/";
	}
	
	public static String getSoundResourceDirectory() {
		return getResourceDirectory() + "sound/";
	}
	
	private static String getResourceDirectory() {
		return "garriNo/" + packageName__ + "/resource/";
	}
	
	/**
	 * This is the lobby build, not the packaged application, so settings are kept through the
	 * panel's cookie.
	 */
	public static boolean isApplication() {
		return false;
	}
}
