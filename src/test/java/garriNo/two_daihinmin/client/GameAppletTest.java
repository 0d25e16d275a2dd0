/*
 * Opens GameApplet in AppletHost with a default_computer_level parameter and then drives its menu
 * bar. It checks how the level is read, the game menu's items, the music switch through a
 * recording SoundPlayer, the help address that is printed, and that the software info window opens
 * once and hands its link to the host. Output is captured by swapping System.out around an action
 * run on the event thread.
 */
package garriNo.two_daihinmin.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;

import org.junit.Test;

import applethost.AppletHost;
import garriNo.common.client.ClientUtilities;
import garriNo.common.client.ComPlayerSetting;
import jp.ne.sk_mine.util.SoundPlayer;

/**
 * GameApplet in the applet host stand-in: the level parameter, and the environment and help
 * menus.
 */
public class GameAppletTest {
	private static GameApplet open(String level) throws Exception {
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("default_computer_level", level);
		GameApplet applet = new GameApplet();
		AppletHost host = new AppletHost(applet, parameters);
		// The host window is opened on the event thread.
		SwingUtilities.invokeAndWait(host::open);
		return applet;
	}
	
	private static JMenuItem item(JMenuBar bar, String text) {
		for(int i = 0; i < bar.getMenuCount(); i++) {
			JMenu menu = bar.getMenu(i);
			for(int j = 0; j < menu.getItemCount(); j++) {
				if(menu.getItem(j) != null && text.equals(menu.getItem(j).getText())) {
					return menu.getItem(j);
				}
			}
		}
		throw new AssertionError("no menu item " + text);
	}
	
	private static String printed(Runnable action) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Auto-flush is on so every print reaches the buffer; the finally block restores
		// System.out even when the action throws.
		System.setOut(new PrintStream(out, true));
		try {
			SwingUtilities.invokeAndWait(action);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}
	
	private static ArrayList<JFrame> infoWindows() {
		ArrayList<JFrame> ret = new ArrayList<JFrame>();
		for(Window w : Window.getWindows()) {
			if(w instanceof JFrame && w.isDisplayable() && "Software info".equals(((JFrame)w).getTitle())) {
				ret.add((JFrame)w);
			}
		}
		return ret;
	}
	
	@Test
	public void theLevelParameterAndTheMenusWorkInTheHost() throws Exception {
		// "strong" is not a level, so the setting falls back to NORMAL; "Easy" in mixed case still
		// gives EASY.
		open("strong");
		assertEquals(ComPlayerSetting.Level.NORMAL, GameFrame.getComPlayerSetting().getLevel());
		GameApplet applet = open("Easy");
		assertEquals(ComPlayerSetting.Level.EASY, GameFrame.getComPlayerSetting().getLevel());
		JMenuBar bar = applet.getRootPane().getJMenuBar();
		ArrayList<String> gameItems = new ArrayList<String>();
		for(int j = 0; j < bar.getMenu(0).getItemCount(); j++) {
			// A separator comes back as a null item and is written as "-".
			gameItems.add(bar.getMenu(0).getItem(j) == null ? "-" : bar.getMenu(0).getItem(j).getText());
		}
		assertEquals("[Computer: easy, Computer: normal, Computer: hard, -, You move first]", gameItems.toString());
		
		final ArrayList<Boolean> bgm = new ArrayList<Boolean>();
		// The recorder replaces setPlayBgm, so two clicks give the switch's states: off, then on.
		ClientUtilities.setSoundPlayer(new SoundPlayer(null) {
			public void setPlayBgm(boolean isPlayBgm) {
				bgm.add(isPlayBgm);
			}
		});
		JMenuItem bgmItem = item(bar, "Win/lose music");
		SwingUtilities.invokeAndWait(bgmItem::doClick);
		SwingUtilities.invokeAndWait(bgmItem::doClick);
		assertEquals("[false, true]", bgm.toString());
		
		String help = printed(item(bar, "Manual")::doClick).trim();
		assertTrue(help, help.startsWith("Help: ") && help.endsWith("/manual_two_daihinmin_web/manual.html"));
		// substring(6) drops "Help: "; the remaining file URI must name an existing manual page.
		assertTrue(new File(new URI(help.substring(6))).isFile());
		
		JMenuItem info = item(bar, "Software info");
		SwingUtilities.invokeAndWait(info::doClick);
		// A second click must not open a second info window.
		SwingUtilities.invokeAndWait(info::doClick);
		assertEquals(1, infoWindows().size());
		final JEditorPane pane = (JEditorPane)infoWindows().get(0).getContentPane().getComponent(0);
		final URL link = new URL("http://www.distributor.example/");
		// Activating the link goes through the host, which prints the page and the _blank target.
		String shown = printed(() -> pane.fireHyperlinkUpdate(new HyperlinkEvent(pane, HyperlinkEvent.EventType.ACTIVATED, link)));
		assertEquals("showDocument: http://www.distributor.example/ _blank", shown.trim());
		SwingUtilities.invokeAndWait(GameFrameTest.findButton(infoWindows().get(0), "Close")::doClick);
		assertEquals(0, infoWindows().size());
	}
}
