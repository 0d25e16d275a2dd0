package garriNo.common.client.event;

import java.awt.Graphics;
import java.util.ArrayList;

/**
 * A queue of events run one at a time: the first runs each frame until it ends, then it is
 * dropped and the next is initialised. The game loop runs it while Swing paints it, so every
 * method holds the lock, but an event's own code runs outside it: that code may take Swing's
 * tree lock, which painting holds while it asks for this one.
 */
public class Events {
	private final ArrayList<EventBase> events_ = new ArrayList<EventBase>();
	
	public synchronized void addEvent(EventBase event) {
		events_.add(event);
	}
	
	/**
	 * Puts the event ahead of the waiting ones, just behind the event that is running.
	 */
	public synchronized void insertEvent(EventBase event) {
		events_.add(events_.isEmpty() || !events_.get(0).isInited() ? 0 : 1, event);
	}
	
	public synchronized boolean hasEvents() {
		return !events_.isEmpty();
	}
	
	public synchronized EventBase nextEvent() {
		return events_.isEmpty() ? null : events_.get(0);
	}
	
	public synchronized int size() {
		return events_.size();
	}
	
	public synchronized void clear() {
		events_.clear();
	}
	
	public void run() {
		EventBase event = nextEvent();
		if(event == null) {
			return;
		}
		event.run();
		if(event.isEnded()) {
			EventBase next;
			synchronized(this) {
				events_.remove(event);
				next = nextEvent();
			}
			// The next one starts at once, so no frame is painted without an event.
			if(next != null) {
				next.init();
			}
		}
	}
	
	public synchronized void paint(Graphics g) {
		if(!events_.isEmpty()) {
			events_.get(0).paint(g);
		}
	}
}
