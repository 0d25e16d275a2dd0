package garriNo.common.client.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.HashSet;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;

import jp.ne.sk_mine.util.I18N;

import garriNo.common.Member;
import garriNo.common.Utilities;
import garriNo.common.client.ClientVariables;
import garriNo.common.client.ComPlayerSetting;
import garriNo.common.client.TwoPlayerGameClient;

/**
 * The window of one game between two players, against the computer when it has no group. It is
 * the ActionListener of its buttons and menu: subclasses handle what execActionPerformed leaves.
 * It keeps who plays, whose turn it is, the winner, and each player's clock.
 */
public abstract class TwoPlayerGameFrame extends JFrame implements ActionListener {
	protected static final String COMMON_MESSAGE = "garriNo/common/resource/message/message";
	
	private static final ComPlayerSetting comPlayerSetting__ = new ComPlayerSetting();
	
	private final TwoPlayerGamePanel panel_;
	private final TwoPlayerGameClient client_;
	private final String groupId_;
	
	private Member mine_;
	private Member opponent_;
	private Member winner_;
	private boolean isMyTurn_;
	private boolean isAppletVersion_;
	
	/** 持ち時間です。 */
	private long timeupMillis_;
	/** 自分のターンで使った時間です。 */
	private long usedMillis_;
	/** 今のターンが始まった時刻です。 */
	private long turnStartMillis_;
	
	private JRadioButtonMenuItem[] levelItems_ = new JRadioButtonMenuItem[0];
	private JCheckBoxMenuItem firstTurnItem_;
	private JMenuItem closeItem_;
	/** The user ids that answered yes to the replay. */
	private final HashSet<String> replayUserIds_ = new HashSet<String>();
	
	public TwoPlayerGameFrame(TwoPlayerGamePanel panel, TwoPlayerGameClient client, String groupId, boolean isBaseMine) {
		panel_ = panel;
		client_ = client;
		groupId_ = groupId;
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	
	public static ComPlayerSetting getComPlayerSetting() {
		return comPlayerSetting__;
	}
	
	public void actionPerformed(ActionEvent ae) {
		execActionPerformed(ae);
	}
	
	/**
	 * Handles the game menu.
	 * 
	 * @return true when the event was this frame's own
	 */
	public boolean execActionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		for(int i = 0; i < levelItems_.length; i++) {
			if(source == levelItems_[i]) {
				comPlayerSetting__.setLevel(ComPlayerSetting.Level.values()[i]);
				return true;
			}
		}
		if(source == firstTurnItem_) {
			comPlayerSetting__.setFirstTurnPlayerHuman(firstTurnItem_.isSelected());
			return true;
		}
		if(source == closeItem_) {
			dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
			return true;
		}
		return false;
	}
	
	/**
	 * The game menu: against the computer its level and who moves first, then, if asked, close;
	 * in the applet the page owns the window, so it has no close.
	 */
	public JMenu getDefaultGameMenu(boolean hasCloseItem) {
		I18N i18n = new I18N(COMMON_MESSAGE);
		JMenu menu = new JMenu(i18n.getMessage("game"));
		if(groupId_ == null) {
			ComPlayerSetting.Level[] levels = ComPlayerSetting.Level.values();
			ButtonGroup group = new ButtonGroup();
			levelItems_ = new JRadioButtonMenuItem[levels.length];
			for(int i = 0; i < levels.length; i++) {
				levelItems_[i] = new JRadioButtonMenuItem(
					i18n.getMessage("level_" + levels[i].name().toLowerCase()),
					levels[i] == comPlayerSetting__.getLevel());
				levelItems_[i].addActionListener(this);
				group.add(levelItems_[i]);
				menu.add(levelItems_[i]);
			}
			menu.addSeparator();
			firstTurnItem_ = new JCheckBoxMenuItem(i18n.getMessage("first_turn_human"),
				comPlayerSetting__.isFirstTurnPlayerHuman());
			firstTurnItem_.addActionListener(this);
			menu.add(firstTurnItem_);
		}
		if(hasCloseItem && !isAppletVersion_) {
			menu.addSeparator();
			closeItem_ = new JMenuItem(i18n.getMessage("close"));
			closeItem_.addActionListener(this);
			menu.add(closeItem_);
		}
		return menu;
	}
	
	/**
	 * Standalone, closing this window ends the program.
	 */
	public void setStandalone(boolean isStandalone) {
		setDefaultCloseOperation(isStandalone ? EXIT_ON_CLOSE : DISPOSE_ON_CLOSE);
	}
	
	public void setAppletVersion(boolean isAppletVersion) {
		isAppletVersion_ = isAppletVersion;
	}
	
	public boolean isAppletVersion() {
		return isAppletVersion_;
	}
	
	public String getTitleString(boolean isVsComputer) {
		return new I18N(ClientVariables.getMessageResource()).getMessage("title") + " - "
			+ new I18N(COMMON_MESSAGE).getMessage(isVsComputer ? "computer_match" : "online_match");
	}
	
	public void setTitle(boolean isVsComputer) {
		setTitle(getTitleString(isVsComputer));
	}
	
	public String getGroupId() {
		return groupId_;
	}
	
	public void setMine(Member mine) {
		mine_ = mine;
	}
	
	public Member getMine() {
		return mine_;
	}
	
	public void setOpponent(Member opponent) {
		opponent_ = opponent;
	}
	
	/**
	 * The record of the game, printed once a game when its winner is set.
	 */
	public abstract String getGameInfoString();
	
	public void setWinner(Member winner) {
		if(winner_ == null && winner != null) {
			System.out.print(getGameInfoString());
		}
		winner_ = winner;
	}
	
	public Member getWinner() {
		return winner_;
	}
	
	/**
	 * A new game: no winner, and a full clock.
	 */
	public void reset() {
		winner_ = null;
		usedMillis_ = 0;
		replayUserIds_.clear();
	}
	
	/**
	 * My clock runs while it is my turn.
	 */
	public void setMyTurn(boolean isMyTurn) {
		long now = System.currentTimeMillis();
		if(isMyTurn && !isMyTurn_) {
			turnStartMillis_ = now;
		} else if(!isMyTurn && isMyTurn_) {
			usedMillis_ += now - turnStartMillis_;
		}
		isMyTurn_ = isMyTurn;
	}
	
	public boolean isMyTurn() {
		return isMyTurn_;
	}
	
	/**
	 * Each of the players has min minutes of its own turns.
	 */
	public void setTimeupMin(int min, long playerNum) {
		timeupMillis_ = min * 60000L;
	}
	
	public boolean isMyTimeup() {
		return winner_ == null && isMyTurn_
			&& timeupMillis_ <= usedMillis_ + System.currentTimeMillis() - turnStartMillis_;
	}
	
	/**
	 * My time is up: the opponent wins, and is told so online; the replay is offered.
	 */
	public void timeup() {
		setMyTurn(false);
		setWinner(opponent_);
		if(client_ != null) {
			send("Timeup");
		}
		I18N i18n = new I18N(COMMON_MESSAGE);
		showReplayCheckDialog(this, this, i18n.getMessage("timeup") + i18n.getMessage("you_lose"), Color.BLUE);
	}
	
	/**
	 * The opponent's time is up: I win and report it.
	 */
	public void receiveTimeup(String userId) {
		if(winner_ == null && userId.equals(opponent_.getUserId())) {
			setWinner(mine_);
			client_.sendWinnerAndLoser(mine_.getUserId(), userId, false);
			I18N i18n = new I18N(COMMON_MESSAGE);
			showReplayCheckDialog(this, this, i18n.getMessage("timeup") + i18n.getMessage("you_win"), Color.ORANGE);
		}
	}
	
	private void send(String command) {
		client_.send(Utilities.join(new String[] { command, groupId_, mine_.getUserId() }));
	}
	
	/**
	 * Shows the message and asks whether to play again; yes starts a new game.
	 */
	public void showReplayCheckDialog(final Frame owner, final Component center, final String message, final Color color) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				I18N i18n = new I18N(COMMON_MESSAGE);
				JLabel label = new JLabel(message);
				label.setForeground(color);
				JOptionPane pane = new JOptionPane(new Object[] { label, i18n.getMessage("replay_question") },
					JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION);
				JDialog dialog = pane.createDialog(owner, i18n.getMessage("title_replay"));
				dialog.setLocationRelativeTo(center);
				dialog.setVisible(true);
				if(Integer.valueOf(JOptionPane.YES_OPTION).equals(pane.getValue())) {
					replay();
				}
			}
		});
	}
	
	/**
	 * Starts the next game; online, once both players have said yes.
	 */
	private void replay() {
		if(client_ == null) {
			reset();
		} else {
			// The new game starts when both answers have come back from the server.
			replayUserIds_.add(mine_.getUserId());
			send("Replay");
		}
	}
	
	public void receiveReplay(String userId) {
		replayUserIds_.add(userId);
		if(replayUserIds_.contains(mine_.getUserId()) && replayUserIds_.contains(opponent_.getUserId())) {
			reset();
		}
	}
	
	/**
	 * True while my yes to the replay waits for the opponent's.
	 */
	public boolean isWaitingReplayResponse() {
		return replayUserIds_.contains(mine_.getUserId());
	}
	
	/**
	 * Online, closing the window leaves the group.
	 */
	@Override
	public void dispose() {
		if(client_ != null && panel_.removeFrame(groupId_, this)) {
			client_.send(Utilities.join(new String[] { "Leave", groupId_ }));
		}
		super.dispose();
	}
}
