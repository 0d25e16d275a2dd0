/*
 * Each test starts a GameServer on a free port, points this process's client at it, and runs
 * Alice's lobby here with AppPanel.main. Bob's lobby runs LobbyPlayer in a second java process on
 * the same classpath. Checks poll the Swing components with waitFor until the two lobbies, the
 * chat, the wait list, a full match and the score list agree. The last test calls the client's
 * message parser directly, with no server.
 */
package garriNo.two_daihinmin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import gameserver.GameServer;
import garriNo.common.Member;
import garriNo.common.client.ClientUtilities;
import garriNo.common.client.CommonClient;
import garriNo.common.client.ui.RoomUi;

/**
 * The lobby and the online match against the stand-in server: this process is Alice's lobby,
 * and Bob's (LobbyPlayer) runs in a process of its own.
 */
public class AppPanelTest {
	private GameServer server_;
	private Process bob_;
	
	/**
	 * A server of its own for each test, so no member or chat line is left from another.
	 */
	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which getPort then reports.
		server_ = new GameServer("localhost", 0);
		Thread thread = new Thread(server_::run);
		thread.setDaemon(true);
		thread.start();
		// Set before any lobby starts, so Alice's client connects to this server; Bob gets the
		// port as an argument.
		System.setProperty(CommonClient.PORT_PROPERTY, Integer.toString(server_.getPort()));
	}
	
	@After
	public void stop() throws Exception {
		// Only some tests start Bob.
		if(bob_ != null) {
			bob_.destroy();
		}
		server_.close();
		// All frames are disposed on the event thread, so the next test's startAlice finds only
		// its own lobby window.
		SwingUtilities.invokeAndWait(() -> {
			for(Frame f : Frame.getFrames()) {
				f.dispose();
			}
		});
	}
	
	private void startBob() throws Exception {
		// Standard error is merged into the output that the match test reads line by line.
		bob_ = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
			"-cp", System.getProperty("java.class.path"), LobbyPlayer.class.getName(),
			"bob", "Bob", "localhost:" + server_.getPort()).redirectErrorStream(true).start();
	}
	
	private static Frame startAlice() throws Exception {
		AppPanel.main(new String[] { "alice", "Alice" });
		for(Frame f : Frame.getFrames()) {
			// Frames that are hidden or empty are skipped; the one that holds an AppPanel is the
			// lobby.
			if(f.isVisible() && ((Container)f).getComponentCount() != 0 && find(f, AppPanel.class) != null) {
				return f;
			}
		}
		throw new AssertionError("no lobby window");
	}
	
	private static <T> T find(Container container, Class<T> type) {
		return type.cast(GameFrameTest.find(container, type::isInstance));
	}
	
	/**
	 * The last label of the room lists who waits there.
	 */
	private static String waitingNames(RoomUi room) {
		// This relies on RoomUi adding its waiting-names label last.
		return ((JLabel)room.getComponent(room.getComponentCount() - 1)).getText();
	}
	
	private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// At most 600 tries 100 ms apart, about a minute.
		for(int i = 0; !condition.getAsBoolean(); i++) {
			if(600 < i) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}
	
	@Test(timeout = 120000)
	public void lobbyClientsSeeEachOtherChatAndWaitInARoom() throws Exception {
		Frame alice = startAlice();
		AppPanel panel = find(alice, AppPanel.class);
		startBob();
		
		JList<?> members = find(panel.getMemberListLabel().getComponent(), JList.class);
		waitFor("both members", () -> members.getModel().getSize() == 2);
		assertEquals("Alice", members.getModel().getElementAt(0));
		assertEquals("Bob", members.getModel().getElementAt(1));
		assertEquals("2", panel.getAccessingNumberTotalLabel().getAccessNumberLabel().getText());
		JTextArea chat = find(panel, JTextArea.class);
		waitFor("Bob's hello", () -> chat.getText().contains("Bob: hello"));
		JTextField field = LobbyPlayer.findTextField(panel);
		// On the event thread; postActionEvent sends the line as pressing Enter would.
		SwingUtilities.invokeAndWait(() -> {
			field.setText("hi Bob");
			field.postActionEvent();
		});
		waitFor("the round trip", () -> chat.getText().contains("Alice: hi Bob"));
		RoomUi room = panel.getRoomUis()[0];
		waitFor("Bob waiting", () -> waitingNames(room).equals("Bob"));
		
		GameFrameTest.click(panel.getBackButton());
		assertFalse(alice.isDisplayable());
	}
	
	@Test(timeout = 600000)
	public void twoClientsPlayAMatchToItsEndAndItIsScored() throws Exception {
		startBob();
		Frame alice = startAlice();
		AppPanel panel = find(alice, AppPanel.class);
		RoomUi room = panel.getRoomUis()[0];
		waitFor("Bob waiting", () -> waitingNames(room).equals("Bob"));
		// Bob is already waiting in the room, so Alice's click starts the match.
		GameFrameTest.click(GameFrameTest.findButton(room, "Wait here"));
		
		GameFrame frame = GameFrameTest.findFrame();
		// startGame stores the frame under the room's group id.
		assertTrue(frame == panel.getFrame(room.getGroupId()));
		assertFalse("the match window shows the chat", LobbyPlayer.findTextField(frame).getVisibleRect().isEmpty());
		GameFrameTest.playUntilWinner(frame);
		String winner = frame.getWinner().getName();
		BufferedReader bob = new BufferedReader(new InputStreamReader(bob_.getInputStream()));
		String line;
		// Skips Bob's output up to the line with the winner; if his process ends first, line is
		// null and the check below fails.
		while((line = bob.readLine()) != null && !line.startsWith("winner: ")) {
		}
		assertEquals("winner: " + winner, line);
		
		String loser = winner.equals("Alice") ? "Bob" : "Alice";
		String expected = "<tr><td>" + winner + "</td><td>1</td><td>0</td></tr><tr><td>" + loser + "</td><td>0</td><td>1</td></tr>";
		// The score may arrive after the match ends, so the list is asked for up to 50 times.
		for(int i = 0; i < 50; i++) {
			GameFrameTest.click(panel.getRequestScoreListButton());
			JDialog dialog = GameFrameTest.waitForDialog("Scores");
			String scores = find(dialog, JLabel.class).getText();
			SwingUtilities.invokeAndWait(dialog::dispose);
			if(scores.contains(winner + "</td><td>1")) {
				// The second form is the loser's row alone, the text after the first row's closing
				// tag.
				assertTrue(scores, scores.contains(expected) || scores.contains(expected.substring(expected.indexOf("</tr>") + 5)));
				return;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("the result is not in the score list");
	}
	
	@Test
	public void malformedGameMessagesAreRejected() {
		ClientUtilities.setUserId("alice");
		// The client is never connected; only its message parsing is tested.
		Client client = new Client(new AppPanel(), new Member("alice", "Alice"));
		assertFalse("too few tokens", client._analyzeMessage("Deal"));
		assertFalse("not a card", client._analyzeMessage("Discard\t9100\tbob\tx:1"));
		assertFalse("unknown command", client._analyzeMessage("Bogus\t9100\tbob"));
		// A well-formed Pass for a group with no frame is accepted, not rejected.
		assertTrue("no frame for the group", client._analyzeMessage("Pass\t9100\tbob"));
	}
}
