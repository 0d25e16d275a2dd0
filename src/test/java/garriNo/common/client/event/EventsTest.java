/*
 * Checks that the event loop and a painting thread holding the same lock both finish. The event's
 * _run lets the painter take the lock, then needs that lock itself to end, while the painter calls
 * hasEvents still holding it. If hasEvents had to wait for the loop, each thread would wait on the
 * other, and the bounded joins would report it.
 */
package garriNo.common.client.event;

import static org.junit.Assert.assertFalse;

import java.awt.Graphics;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * The game loop runs the events while Swing paints them holding its tree lock.
 */
public class EventsTest {
	@Test
	public void anEventThatTakesTheTreeLockDoesNotDeadlockWithPainting() throws Exception {
		final Object treeLock = new Object();
		final CountDownLatch running = new CountDownLatch(1);
		final CountDownLatch painting = new CountDownLatch(1);
		final Events events = new Events();
		events.addEvent(new EventBase(null) {
			protected void _init() {
			}
			
			protected void _run() {
				running.countDown();
				// The loop waits here until the painter holds treeLock, so its synchronized block
				// below has to wait for the painter.
				await(painting);
				// As a button's setEnabled does, from the end of a draw.
				synchronized(treeLock) {
					end();
				}
			}
			
			protected void _paint(Graphics g) {
			}
		});
		Thread loop = start(events::run);
		Thread painter = start(() -> {
			await(running);
			synchronized(treeLock) {
				painting.countDown();
				events.hasEvents();
			}
		});
		// Each join gives up after 5 seconds, so a deadlock fails the test instead of hanging it.
		loop.join(5000);
		painter.join(5000);
		assertFalse("deadlock", loop.isAlive() || painter.isAlive());
		assertFalse(events.hasEvents());
	}
	
	private static Thread start(Runnable runnable) {
		Thread thread = new Thread(runnable);
		// Daemon threads, so a deadlocked pair does not keep the JVM alive after the test fails.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}
	
	private static void await(CountDownLatch latch) {
		try {
			latch.await();
		} catch(InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
