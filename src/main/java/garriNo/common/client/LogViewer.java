package garriNo.common.client;

import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import jp.ne.sk_mine.util.I18N;

/**
 * A window with every chat line of this session, opened from the chat's log button.
 */
public class LogViewer extends JFrame {
	private final JTextArea textArea_ = new JTextArea();
	
	public LogViewer() {
		super(new I18N("garriNo/common/resource/message/message").getMessage("log"));
		textArea_.setEditable(false);
		JScrollPane scroll = new JScrollPane(textArea_);
		scroll.setPreferredSize(new Dimension(480, 320));
		getContentPane().add(scroll);
		pack();
	}
	
	public void addLine(String line) {
		textArea_.append(line + "\n");
	}
}
