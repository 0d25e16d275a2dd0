package garriNo.common.client.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jp.ne.sk_mine.util.I18N;
import jp.ne.sk_mine.util.WindowFuncs;

import garriNo.common.Groups;
import garriNo.common.Member;
import garriNo.common.Utilities;
import garriNo.common.client.ClientUtilities;
import garriNo.common.client.ClientVariables;
import garriNo.common.client.CommonClient;
import garriNo.common.client.LogViewer;
import garriNo.common.client.TwoPlayerGameClient;

/**
 * The lobby of a two-player game: the rooms, the members, the access count, the chat, and the
 * buttons to play the computer, see the scores and leave. A game fills it in _initialize.
 */
public abstract class TwoPlayerGamePanel extends JPanel implements ActionListener {
	private static final String COMMON_SOUND_DIRECTORY = "garriNo/common/resource/sound/";
	
	/**
	 * Whoever shows the panel, told when the panel stops.
	 */
	public interface Maintainer {
		void resetMain(boolean isSessionInvalid);
	}
	
	/**
	 * The number of members connected, and the words beside it.
	 */
	public static class AccessingNumberLabel {
		private final JLabel accessNumberLabel_ = new JLabel("0");
		private final JLabel otherLabel_ = new JLabel(new I18N(TwoPlayerGameFrame.COMMON_MESSAGE).getMessage("accessing_members"));
		
		public JLabel getAccessNumberLabel() {
			return accessNumberLabel_;
		}
		
		public JLabel getOtherLabel() {
			return otherLabel_;
		}
	}
	
	/**
	 * A small key/value store kept between runs.
	 */
	public static class Cookie {
		private final Preferences preferences_ = Preferences.userNodeForPackage(TwoPlayerGamePanel.class);
		
		public Map.Entry<String, String> get(String key) {
			String value = preferences_.get(key, null);
			return value == null ? null : new AbstractMap.SimpleImmutableEntry<String, String>(key, value);
		}
		
		/**
		 * Written through at once, so a lobby started next finds it.
		 */
		public void set(String key, String value) {
			preferences_.put(key, value);
			try {
				preferences_.flush();
			} catch(BackingStoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	private final Groups groups_;
	private final I18N i18n_ = new I18N(TwoPlayerGameFrame.COMMON_MESSAGE);
	private final JButton vsComputerButton_ = new JButton(i18n_.getMessage("vs_computer"));
	private final JButton requestScoreListButton_ = new JButton(i18n_.getMessage("score_list"));
	private final JButton backButton_ = new JButton(i18n_.getMessage("back"));
	private final AccessingNumberLabel accessingNumberTotalLabel_ = new AccessingNumberLabel();
	/** Opened on first use: only the lobby keeps settings in it. */
	private Cookie cookie_;
	private final HashMap<String, TwoPlayerGameFrame> frames_ = new HashMap<String, TwoPlayerGameFrame>();
	private CommonClient client_;
	private LogViewer logViewer_;
	private ChatUi chatUi_;
	private MemberListLabel memberListLabel_;
	private RoomUi[] roomUis_ = new RoomUi[0];
	private Maintainer maintainer_;
	
	public TwoPlayerGamePanel(Groups groups) {
		super(new BorderLayout());
		groups_ = groups;
		vsComputerButton_.addActionListener(this);
		requestScoreListButton_.addActionListener(this);
		backButton_.addActionListener(this);
	}
	
	public static String[] makeDefaultGroupNames(int num) {
		String room = new I18N(TwoPlayerGameFrame.COMMON_MESSAGE).getMessage("room");
		String[] ret = new String[num];
		for(int i = 0; i < num; i++) {
			ret[i] = room + " " + (i + 1);
		}
		return ret;
	}
	
	public void setPackageInfo(String packageName) {
		ClientVariables.setPackageName(packageName);
	}
	
	protected abstract CommonClient getNewClient();
	
	protected abstract TwoPlayerGameFrame getNewGameFrame(String groupId, LogViewer logViewer, String opponentUserId, boolean isBaseMine);
	
	protected abstract TwoPlayerGameFrame getNewGameFrameForComputerMatch();
	
	/**
	 * Makes the client, connects it and lays the lobby out.
	 */
	public void init() {
		client_ = getNewClient();
		try {
			client_.connect();
		} catch(IOException e) {
			throw new IllegalStateException("cannot connect to the server", e);
		}
		_initialize();
	}
	
	protected void _initialize() {
		logViewer_ = new LogViewer();
		String[] ids = groups_.getIds();
		String[] names = groups_.getNames();
		roomUis_ = new RoomUi[ids.length];
		for(int i = 0; i < ids.length; i++) {
			roomUis_[i] = new RoomUi(this, ids[i], names[i]);
		}
	}
	
	protected Member loadMember() {
		return new Member(ClientUtilities.getUserId(), ClientUtilities.getUserName());
	}
	
	public CommonClient getClient() {
		return client_;
	}
	
	public LogViewer getLogViewer() {
		return logViewer_;
	}
	
	public void setChatUi(ChatUi chatUi) {
		chatUi_ = chatUi;
	}
	
	public void setMemberListLabel(MemberListLabel memberListLabel) {
		memberListLabel_ = memberListLabel;
	}
	
	public MemberListLabel getMemberListLabel() {
		return memberListLabel_;
	}
	
	public JButton getVsComputerButton() {
		return vsComputerButton_;
	}
	
	public JButton getRequestScoreListButton() {
		return requestScoreListButton_;
	}
	
	public JButton getBackButton() {
		return backButton_;
	}
	
	public RoomUi[] getRoomUis() {
		return roomUis_;
	}
	
	public AccessingNumberLabel getAccessingNumberTotalLabel() {
		return accessingNumberTotalLabel_;
	}
	
	public Cookie getCookie() {
		if(cookie_ == null) {
			cookie_ = new Cookie();
		}
		return cookie_;
	}
	
	public void setMaintainer(Maintainer maintainer) {
		maintainer_ = maintainer;
	}
	
	public Maintainer getMaintainer() {
		return maintainer_;
	}
	
	public TwoPlayerGameFrame getFrame(String groupId) {
		return frames_.get(groupId);
	}
	
	/**
	 * A match starts in the room: the member who waited first is the base, who deals.
	 */
	public void startGame(String groupId, String baseUserId, String otherUserId) {
		boolean isBaseMine = baseUserId.equals(ClientUtilities.getUserId());
		TwoPlayerGameFrame frame = getNewGameFrame(groupId, logViewer_, isBaseMine ? otherUserId : baseUserId, isBaseMine);
		frames_.put(groupId, frame);
		WindowFuncs.centering(frame);
		frame.setVisible(true);
	}
	
	/**
	 * @return false when the frame was not this group's
	 */
	boolean removeFrame(String groupId, TwoPlayerGameFrame frame) {
		return frames_.remove(groupId, frame);
	}
	
	public void setAccessNumber(int num) {
		accessingNumberTotalLabel_.getAccessNumberLabel().setText(Integer.toString(num));
	}
	
	/**
	 * The lobby's members go to the member list and the chat's to-user combo.
	 */
	public void updateMemberList(String groupId, Member[] members) {
		if(groupId.equals(Utilities.getDefaultInitialGroupId())) {
			if(memberListLabel_ != null) {
				memberListLabel_.setMembers(members);
			}
			if(chatUi_ != null) {
				chatUi_.setMembers(members);
			}
		}
	}
	
	/**
	 * tokens: the command, then the group id, user id and name of each member waiting in a room.
	 */
	public void updateWaitList(String[] tokens) {
		for(int i = 0; i < roomUis_.length; i++) {
			StringBuilder names = new StringBuilder();
			for(int j = 1; j + 2 < tokens.length; j += 3) {
				if(tokens[j].equals(roomUis_[i].getGroupId())) {
					names.append(names.length() == 0 ? "" : ", ").append(tokens[j + 2]);
				}
			}
			roomUis_[i].setWaitingNames(names.toString());
		}
	}
	
	/**
	 * tokens: the command, then the user id, name, wins and losses of each member with a score.
	 */
	public void showScoreList(Component parent, String[] tokens) {
		StringBuilder buf = new StringBuilder("<html><table><tr><th>" + i18n_.getMessage("name") + "</th><th>"
			+ i18n_.getMessage("win") + "</th><th>" + i18n_.getMessage("lose") + "</th></tr>");
		for(int i = 1; i + 3 < tokens.length; i += 4) {
			buf.append("<tr><td>").append(tokens[i + 1]).append("</td><td>").append(tokens[i + 2])
				.append("</td><td>").append(tokens[i + 3]).append("</td></tr>");
		}
		buf.append("</table></html>");
		JOptionPane.showMessageDialog(parent, buf.toString(), i18n_.getMessage("score_list"), JOptionPane.PLAIN_MESSAGE);
	}
	
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		if(source == vsComputerButton_) {
			TwoPlayerGameFrame frame = getNewGameFrameForComputerMatch();
			WindowFuncs.centering(frame);
			frame.setVisible(true);
		} else if(source == requestScoreListButton_) {
			((TwoPlayerGameClient)client_).requestScoreList();
		} else if(source == backButton_) {
			appStop(false);
		}
	}
	
	/**
	 * Leaves the lobby: the game windows close and the connection ends.
	 */
	public void appStop(boolean isSessionInvalid) {
		stop();
		if(client_ != null) {
			client_.disconnect();
		}
	}
	
	/**
	 * Closes the game windows this panel opened; each takes itself out of frames_ as it closes.
	 */
	public void stop() {
		for(TwoPlayerGameFrame frame : frames_.values().toArray(new TwoPlayerGameFrame[0])) {
			frame.dispose();
		}
	}
	
	public void initCommonSounds() {
		ClientUtilities.getSoundPlayer().addSounds(COMMON_SOUND_DIRECTORY);
	}
	
	/**
	 * Opens the page in the browser where the desktop has one, else prints its address.
	 */
	public void showHelp(String url) {
		try {
			if(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		System.out.println("Help: " + url);
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		_paintMainBackground(g);
	}
	
	protected void _paintMainBackground(Graphics g) {
		super.paintComponent(g);
	}
}
