package garriNo.common.client;

import javax.swing.UIManager;

import jp.ne.sk_mine.util.SoundPlayer;

/**
 * The user of this client and the sound player every window shares.
 */
public final class ClientUtilities {
	private static String userId__;
	private static String userName__;
	private static SoundPlayer soundPlayer__;
	
	private ClientUtilities() {}
	
	public static void setUserId(String userId) {
		userId__ = userId;
	}
	
	public static String getUserId() {
		return userId__;
	}
	
	public static void setUserName(String userName) {
		userName__ = userName;
	}
	
	public static String getUserName() {
		return userName__;
	}
	
	public static void setSoundPlayer(SoundPlayer soundPlayer) {
		soundPlayer__ = soundPlayer;
	}
	
	public static SoundPlayer getSoundPlayer() {
		return soundPlayer__;
	}
	
	/**
	 * Uses the platform's look and feel; the default one stays if it cannot be set.
	 */
	public static void setUiManagerSetting() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
