package garriNo.common.client;

import java.awt.Component;
import java.util.HashMap;

import garriNo.common.Member;
import garriNo.common.Utilities;
import garriNo.common.client.ui.ChatUi;
import garriNo.common.client.ui.TwoPlayerGameFrame;
import garriNo.common.client.ui.TwoPlayerGamePanel;

/**
 * The client of a two-player game's lobby. It asks the server for groups, members, logs, the
 * wait list and the scores, and handles the framework's own messages; a game's client gets the
 * rest from _analyzeMessage.
 */
public abstract class TwoPlayerGameClient extends CommonClient {
	private final int areaId_;
	private final Component parent_;
	private final MemberLists memberLists_ = new MemberLists();
	private final HashMap<String, ChatUi> chatUis_ = new HashMap<String, ChatUi>();
	
	protected TwoPlayerGameClient(int areaId, TwoPlayerGamePanel panel, Component parent, Member mine) {
		super(panel, mine);
		areaId_ = areaId;
		parent_ = parent;
	}
	
	public MemberLists getMemberLists() {
		return memberLists_;
	}
	
	public void setChatUi(String groupId, ChatUi chatUi) {
		chatUis_.put(groupId, chatUi);
	}
	
	public void requestEnter(String groupId) {
		send(Utilities.join(new String[] { "Enter", groupId }));
	}
	
	public void requestMemberInfo(String groupId) {
		send(Utilities.join(new String[] { "MemberInfo", groupId }));
	}
	
	public void clearMessageLog(String groupId) {
		ChatUi chatUi = chatUis_.get(groupId);
		if(chatUi != null) {
			chatUi.clearMessages();
		}
	}
	
	public void requestMessageLog(String groupId) {
		send(Utilities.join(new String[] { "MessageLog", groupId }));
	}
	
	public void requestWaitList() {
		send(Utilities.join(new String[] { "WaitList", Integer.toString(areaId_) }));
	}
	
	public void requestScoreList() {
		send(Utilities.join(new String[] { "ScoreList" }));
	}
	
	/**
	 * Sends a chat line to the group, or to one member of it when toUserId is not empty.
	 */
	public void sendChat(String groupId, String toUserId, String text) {
		send(Utilities.join(new String[] { "Chat", groupId, toUserId, text }));
	}
	
	public void sendWinnerAndLoser(String winnerUserId, String loserUserId, boolean isDraw) {
		send(Utilities.join(new String[] { "WinnerAndLoser", winnerUserId, loserUserId, Boolean.toString(isDraw) }));
	}
	
	/**
	 * The framework's messages; anything else gives false.
	 */
	@Override
	protected boolean _analyzeMessage(String message) {
		String[] tokens = Utilities.split(message);
		TwoPlayerGamePanel panel = getPanel();
		switch(tokens[0]) {
		case "AccessNum":
			panel.setAccessNumber(Integer.parseInt(tokens[1]));
			return true;
		case "MemberInfo":
			Member[] members = new Member[(tokens.length - 2) / 2];
			for(int i = 0; i < members.length; i++) {
				members[i] = new Member(tokens[2 + i * 2], tokens[3 + i * 2]);
			}
			memberLists_.setMembers(tokens[1], members);
			panel.updateMemberList(tokens[1], members);
			return true;
		case "Chat":
			// groupId, userId, name, text
			ChatUi chatUi = chatUis_.get(tokens[1]);
			if(chatUi != null) {
				chatUi.addMessage(tokens[3], tokens[4]);
			}
			return true;
		case "WaitList":
			// groupId, userId, name, for each member waiting in a room
			panel.updateWaitList(tokens);
			return true;
		case "ScoreList":
			panel.showScoreList(parent_, tokens);
			return true;
		case "Start":
			// groupId, the base's user id, the other's
			panel.startGame(tokens[1], tokens[2], tokens[3]);
			return true;
		case "Replay":
		case "Timeup":
			// groupId, userId
			TwoPlayerGameFrame frame = panel.getFrame(tokens[1]);
			if(frame != null) {
				if(tokens[0].equals("Replay")) {
					frame.receiveReplay(tokens[2]);
				} else {
					frame.receiveTimeup(tokens[2]);
				}
			}
			return true;
		default:
			return false;
		}
	}
}
