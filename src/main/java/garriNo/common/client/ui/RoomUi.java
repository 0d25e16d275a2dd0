/*
 * Shows one lobby room as a row: its name, a button to wait there, and a label of who is waiting.
 * The button only asks the server to enter the group, and the label changes only through
 * setWaitingNames.
 */
package garriNo.common.client.ui;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import jp.ne.sk_mine.util.I18N;

import garriNo.common.client.TwoPlayerGameClient;

/**
 * One room of the lobby: its name, who waits there, and a button to wait in it.
 */
public class RoomUi extends JPanel implements ActionListener {
	private final String groupId_;
	private final TwoPlayerGamePanel panel_;
	private final JLabel waitingLabel_ = new JLabel();
	private final JButton waitButton_;
	
	public RoomUi(TwoPlayerGamePanel panel, String groupId, String name) {
		super(new FlowLayout(FlowLayout.LEFT));
		panel_ = panel;
		groupId_ = groupId;
		setOpaque(false);
		waitButton_ = new JButton(new I18N(TwoPlayerGameFrame.COMMON_MESSAGE).getMessage("wait_here"));
		waitButton_.addActionListener(this);
		add(new JLabel(name));
		add(waitButton_);
		add(waitingLabel_);
	}
	
	public String getGroupId() {
		return groupId_;
	}
	
	public void setWaitingNames(String names) {
		waitingLabel_.setText(names);
	}
	
	public void actionPerformed(ActionEvent ae) {
		// Assumes the panel's client is a TwoPlayerGameClient. The row itself changes nothing
		// until the server answers.
		TwoPlayerGameClient client = (TwoPlayerGameClient)panel_.getClient();
		client.requestEnter(groupId_);
	}
}
