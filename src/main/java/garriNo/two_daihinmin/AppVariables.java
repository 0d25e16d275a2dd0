/*
 * Constants shared across the game: the package name and area id used for common setup, the
 * command words of messages, card counts and phase codes.
 */
package garriNo.two_daihinmin;

public final class AppVariables {
	public static final String PACKAGE_NAME = "two_daihinmin";
	public static final int AREA_ID = 91;
	
	/**
	 * Each command word is the first token of a message that Client sends or parses.
	 */
	public static final String COM_DEAL = "Deal";
	public static final String COM_DISCARD = "Discard";
	public static final String COM_PASS = "Pass";
	public static final String COM_NO_DISCARD_LOSE = "NoDiscardLose";
	public static final String COM_CANNOT_WIN_LOSE = "CannotWinLose";
	
	public static final int JOKER_NUM = 2;
	public static final int HAND_NUM = 5;
	
	public static final int PHASE_WAITING = 0;
	public static final int PHASE_BEFORE_GAME = 1;
	public static final int PHASE_GAME = 2;
	public static final int PHASE_RESULT = 3;
	
	private AppVariables() {}
}
