package garriNo.two_daihinmin.client;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The game against the computer, started as GameFrame.main starts it and played by mouse and
 * buttons until someone wins; the replay dialog's yes starts the next game.
 */
public class GameFrameTest {
	@Test(timeout = 600000)
	public void gameAgainstTheComputerRunsToItsEndAndReplays() throws Exception {
		GameFrame.main(new String[0]);
		final GameFrame frame = findFrame();
		playUntilWinner(frame);
		
		JDialog dialog = waitForDialog("Game over");
		click(findButton(dialog, "Yes"));
		while(frame.getWinner() != null || !frame.isPlaying()) {
			Thread.sleep(50);
		}
		assertTrue(0 < frame.getStockRemain());
		frame.dispose();
	}
	
	/**
	 * Plays my turns as a person would: the first card that can go is selected and discarded,
	 * else the turn is passed.
	 */
	static void playUntilWinner(GameFrame frame) throws Exception {
		AbstractButton discard = findButton(frame, "Discard");
		AbstractButton pass = findButton(frame, "Pass");
		while(frame.getWinner() == null) {
			if(!frame.isMyTurn() || !frame.isPlaying()) {
				Thread.sleep(50);
				continue;
			}
			boolean played = false;
			for(int i = 0; i < frame.getHandNum() && !played && frame.isMyTurn(); i++) {
				if(!selectOnly(frame, i)) {
					break;
				}
				if(discard.isEnabled()) {
					click(discard);
					played = true;
				}
			}
			if(!played && pass.isEnabled()) {
				click(pass);
			}
			Thread.sleep(100);
		}
	}
	
	static GameFrame findFrame() throws InterruptedException {
		while(true) {
			for(Frame f : Frame.getFrames()) {
				if(f instanceof GameFrame && f.isVisible()) {
					return (GameFrame)f;
				}
			}
			Thread.sleep(50);
		}
	}
	
	/**
	 * Left-clicks the cards of the hand until card i alone is selected; false when the clicks were
	 * not taken (events still run). The selection is compared afresh each time, since the frame
	 * clears it when a turn begins, which may be just after a click.
	 */
	private static boolean selectOnly(final GameFrame frame, final int i) throws Exception {
		final Component panel = frame.getDrawComponent();
		final int handLength = frame.getHand().length;
		for(int j = 0; j < handLength; j++) {
			if(frame.getSelectedCardIndex()[j] != (j == i)) {
				final int x = frame.getHandX(handLength, j) + GameFrame.CARD_WIDTH / 2;
				final int y = frame.getHandY() + GameFrame.CARD_HEIGHT / 2;
				SwingUtilities.invokeAndWait(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED,
					System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
			}
		}
		for(int j = 0; j < handLength; j++) {
			if(frame.getSelectedCardIndex()[j] != (j == i)) {
				return false;
			}
		}
		return true;
	}
	
	static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(() -> button.doClick(0));
	}
	
	static JDialog waitForDialog(String title) throws InterruptedException {
		while(true) {
			for(Window w : Window.getWindows()) {
				if(w instanceof JDialog && w.isVisible() && title.equals(((JDialog)w).getTitle())) {
					return (JDialog)w;
				}
			}
			Thread.sleep(50);
		}
	}
	
	static AbstractButton findButton(Container container, String text) {
		return (AbstractButton)find(container, c -> c instanceof AbstractButton && text.equals(((AbstractButton)c).getText()));
	}
	
	/**
	 * The first component, depth first, that meets the condition, or null.
	 */
	static Component find(Container container, Predicate<Component> condition) {
		for(Component c : container.getComponents()) {
			if(condition.test(c)) {
				return c;
			}
			if(c instanceof Container) {
				Component found = find((Container)c, condition);
				if(found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
