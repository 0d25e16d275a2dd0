package garriNo.common;

/**
 * Helpers shared by the clients and the server: the message format and the group ids.
 */
public final class Utilities {
	/** Tokens of a message are joined by this; a message is one line. */
	public static final String SEPARATOR = "\t";
	
	private Utilities() {}
	
	public static String join(String[] tokens) {
		return String.join(SEPARATOR, tokens);
	}
	
	public static String[] split(String message) {
		return message.split(SEPARATOR, -1);
	}
	
	/**
	 * Each area owns the group ids from areaId * 100.
	 */
	public static int getFirstGroupId(int areaId) {
		return areaId * 100;
	}
	
	public static String[] makeGroupIds(int num, int firstGroupId) {
		String[] ret = new String[num];
		for(int i = 0; i < num; i++) {
			ret[i] = Integer.toString(firstGroupId + i);
		}
		return ret;
	}
	
	/**
	 * The lobby, where every member is while not in a room.
	 */
	public static String getDefaultInitialGroupId() {
		return "0";
	}
}
