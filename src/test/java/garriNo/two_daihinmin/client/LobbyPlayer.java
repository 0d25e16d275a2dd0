package garriNo.two_daihinmin.client;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The second lobby client of the online tests, in a process of its own as a second person's
 * would be: it starts the lobby through AppPanel.main (user id, name, server), says hello, waits
 * in the first room, and plays the match that starts there until it has a winner, which it
 * prints.
 */
public class LobbyPlayer {
	public static void main(String[] args) throws Exception {
		AppPanel.main(args);
		Frame lobby = Frame.getFrames()[0];
		JTextField field = findTextField(lobby);
		SwingUtilities.invokeAndWait(() -> {
			field.setText("hello");
			field.postActionEvent();
		});
		GameFrameTest.click(GameFrameTest.findButton(lobby, "Wait here"));
		GameFrame frame = GameFrameTest.findFrame();
		GameFrameTest.playUntilWinner(frame);
		System.out.println("winner: " + frame.getWinner().getName());
		Thread.sleep(1000);
		System.exit(0);
	}
	
	static JTextField findTextField(Container container) {
		return (JTextField)GameFrameTest.find(container, c -> c instanceof JTextField && ((JTextField)c).isEditable());
	}
}
