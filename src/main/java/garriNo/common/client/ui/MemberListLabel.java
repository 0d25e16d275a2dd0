/*
 * Shows the lobby's member names in a scrolling list, with a title above it read from the common
 * messages by titleKey. The panel keeps the size it is given.
 */
package garriNo.common.client.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import jp.ne.sk_mine.util.I18N;

import garriNo.common.Member;

/**
 * The names of the members in the lobby, under a title read from the common messages.
 */
public class MemberListLabel {
	private final JPanel panel_ = new JPanel(new BorderLayout());
	private final DefaultListModel<String> model_ = new DefaultListModel<String>();
	
	public MemberListLabel(int width, int height, Color backColor, String titleKey) {
		JList<String> list = new JList<String>(model_);
		list.setBackground(backColor);
		panel_.setOpaque(false);
		panel_.setPreferredSize(new Dimension(width, height));
		panel_.add(new JLabel(new I18N(TwoPlayerGameFrame.COMMON_MESSAGE).getMessage(titleKey)), BorderLayout.NORTH);
		panel_.add(new JScrollPane(list), BorderLayout.CENTER);
	}
	
	public JComponent getComponent() {
		return panel_;
	}
	
	/**
	 * Replaces the whole list with the names in the order given; an empty array leaves the list
	 * empty.
	 */
	public void setMembers(Member[] members) {
		model_.clear();
		for(int i = 0; i < members.length; i++) {
			model_.addElement(members[i].getName());
		}
	}
}
