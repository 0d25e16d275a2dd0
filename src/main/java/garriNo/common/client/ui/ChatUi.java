/*
 * Builds the chat widgets of one group and hands them out through getters for a window to lay out,
 * while this object listens to all of them. A typed or picked line goes to the client's sendChat
 * with this group and the chosen member's id, which is empty for the whole group. Lines from the
 * server come in through addMessage and reach the view, the shared log viewer and a sound.
 */
package garriNo.common.client.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import jp.ne.sk_mine.util.I18N;

import garriNo.common.Member;
import garriNo.common.client.ClientUtilities;
import garriNo.common.client.LogViewer;
import garriNo.common.client.TwoPlayerGameClient;

/**
 * The chat of one group: the message view, the field that sends a line to the group, a combo of
 * ready phrases, the option panel (to whom, and send), the buttons (log, clear) and the name.
 */
public class ChatUi implements ActionListener {
	/**
	 * Keys in the common messages. Their texts follow the empty first entry of the phrase combo,
	 * so phrase i sits at index i + 1.
	 */
	private static final String[] SIMPLE_MESSAGE_KEYS = {
		"simple_message_hello", "simple_message_thanks", "simple_message_good_game", "simple_message_bye"
	};
	
	private final Component owner_;
	private final TwoPlayerGameClient client_;
	private final String groupId_;
	private final LogViewer logViewer_;
	private final I18N i18n_ = new I18N(TwoPlayerGameFrame.COMMON_MESSAGE);
	
	private final JTextArea messageArea_ = new JTextArea();
	private final JScrollPane messageView_;
	private final JPanel messageField_ = new JPanel();
	private final JTextField textField_ = new JTextField(30);
	private final JComboBox<String> simpleMessageCombo_ = new JComboBox<String>();
	/**
	 * Sets whom a line goes to. Entry 0 is always the everyone member with an empty id, and send
	 * passes that id on as it is.
	 */
	private final JComboBox<Member> toUserCombo_ = new JComboBox<Member>();
	private final JButton sendButton_;
	private final JButton logButton_;
	private final JButton clearButton_;
	
	public ChatUi(Component owner, TwoPlayerGamePanel panel, TwoPlayerGameClient client, String groupId,
		LogViewer logViewer, Color backColor, int width, int height) {
		owner_ = owner;
		client_ = client;
		groupId_ = groupId;
		logViewer_ = logViewer;
		
		messageArea_.setEditable(false);
		messageArea_.setBackground(backColor);
		messageView_ = new JScrollPane(messageArea_);
		messageView_.setPreferredSize(new Dimension(width, height));
		
		messageField_.setLayout(new BoxLayout(messageField_, BoxLayout.LINE_AXIS));
		messageField_.setOpaque(false);
		messageField_.add(textField_);
		textField_.addActionListener(this);
		
		// The empty entry is the resting choice. actionPerformed ignores index 0, so putting the
		// combo back there after a send does not send again.
		simpleMessageCombo_.addItem("");
		for(int i = 0; i < SIMPLE_MESSAGE_KEYS.length; i++) {
			simpleMessageCombo_.addItem(i18n_.getMessage(SIMPLE_MESSAGE_KEYS[i]));
		}
		simpleMessageCombo_.addActionListener(this);
		
		// The first entry, no member, sends to the whole group.
		toUserCombo_.addItem(new Member("", i18n_.getMessage("to_everyone")));
		sendButton_ = new JButton(i18n_.getMessage("send"));
		sendButton_.addActionListener(this);
		logButton_ = new JButton(i18n_.getMessage("log"));
		logButton_.addActionListener(this);
		clearButton_ = new JButton(i18n_.getMessage("clear"));
		clearButton_.addActionListener(this);
	}
	
	public JComponent getMessageView() {
		return messageView_;
	}
	
	public JComponent getMessageField() {
		return messageField_;
	}
	
	public JComboBox<String> getSimpleMessageCombo() {
		return simpleMessageCombo_;
	}
	
	public JComponent getNameFieldPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		panel.setOpaque(false);
		panel.add(new JLabel(i18n_.getMessage("name")));
		JTextField nameField = new JTextField(client_.getMember().getName(), 8);
		nameField.setEditable(false);
		panel.add(nameField);
		return panel;
	}
	
	public JComponent getOptionPanel() {
		JPanel panel = getOptionPanelWithoutToUserCombo();
		panel.add(new JLabel(i18n_.getMessage("to_user")), 0);
		panel.add(toUserCombo_, 1);
		return panel;
	}
	
	/**
	 * Each call builds a new panel, but the send button is one component and Swing gives a
	 * component one parent, so it shows only in the panel built last.
	 */
	public JPanel getOptionPanelWithoutToUserCombo() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setOpaque(false);
		panel.add(sendButton_);
		return panel;
	}
	
	public JComponent getButtonPanelWithoutCancelMessageButton() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		panel.setOpaque(false);
		panel.add(logButton_);
		panel.add(clearButton_);
		return panel;
	}
	
	/**
	 * The members the to-user combo offers, this user left out.
	 */
	public void setMembers(Member[] members) {
		// Read before clearing so the everyone entry survives. Re-adding it first puts it back at
		// index 0, and the default combo model selects the first item added, so the choice falls
		// back to everyone.
		Member everyone = toUserCombo_.getItemAt(0);
		toUserCombo_.removeAllItems();
		toUserCombo_.addItem(everyone);
		for(int i = 0; i < members.length; i++) {
			// Comparing with ClientUtilities' user id keeps this user out of the list, so no line
			// can be addressed to oneself.
			if(!members[i].getUserId().equals(ClientUtilities.getUserId())) {
				toUserCombo_.addItem(members[i]);
			}
		}
	}
	
	public void addMessage(String name, String text) {
		String line = name + ": " + text;
		messageArea_.append(line + "\n");
		// Moving the caret to the end scrolls the view to the newest line.
		messageArea_.setCaretPosition(messageArea_.getDocument().getLength());
		if(logViewer_ != null) {
			logViewer_.addLine(line);
		}
		// Needs ClientUtilities' sound player to be set before the first line comes in.
		ClientUtilities.getSoundPlayer().playSound("chat");
	}
	
	public void clearMessages() {
		messageArea_.setText("");
	}
	
	public void actionPerformed(ActionEvent ae) {
		Object source = ae.getSource();
		// Enter in the field and the send button do the same thing: the field's text goes out, and
		// the field is emptied even when nothing was sent.
		if(source == textField_ || source == sendButton_) {
			send(textField_.getText());
			textField_.setText("");
		} else if(source == simpleMessageCombo_) {
			// setSelectedIndex(0) below fires this listener again, and this test drops that second
			// call.
			if(0 < simpleMessageCombo_.getSelectedIndex()) {
				send((String)simpleMessageCombo_.getSelectedItem());
				simpleMessageCombo_.setSelectedIndex(0);
			}
		} else if(source == logButton_) {
			if(logViewer_ != null) {
				logViewer_.setLocationRelativeTo(owner_);
				logViewer_.setVisible(true);
			}
		} else if(source == clearButton_) {
			clearMessages();
		}
	}
	
	private void send(String text) {
		// Empty text sends nothing. A missing selection sends with an empty id, as the everyone
		// entry does.
		if(text.length() != 0) {
			Member to = (Member)toUserCombo_.getSelectedItem();
			client_.sendChat(groupId_, to == null ? "" : to.getUserId(), text);
		}
	}
}
