package garriNo.common.client;

/**
 * How the computer plays: its level, and whether the human moves first.
 */
public class ComPlayerSetting {
	public enum Level {
		EASY,
		NORMAL,
		HARD
	}
	
	private Level level_ = Level.NORMAL;
	private boolean isFirstTurnPlayerHuman_ = true;
	
	public Level getLevel() {
		return level_;
	}
	
	public void setLevel(Level level) {
		level_ = level;
	}
	
	public boolean isFirstTurnPlayerHuman() {
		return isFirstTurnPlayerHuman_;
	}
	
	public void setFirstTurnPlayerHuman(boolean f) {
		isFirstTurnPlayerHuman_ = f;
	}
}
