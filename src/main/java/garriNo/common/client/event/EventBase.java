package garriNo.common.client.event;

import java.awt.Component;
import java.awt.Graphics;

/**
 * One step of a game's animation. Events runs it: it is initialised once, then run each frame
 * until it ends, and painted while it is running.
 */
public abstract class EventBase {
	private boolean isInited_;
	private boolean isEnded_;
	
	/**
	 * @param component where the event is drawn
	 */
	public EventBase(Component component) {
	}
	
	public void init() {
		if(!isInited_) {
			isInited_ = true;
			_init();
		}
	}
	
	public void run() {
		init();
		if(!isEnded_) {
			_run();
		}
	}
	
	public void paint(Graphics g) {
		if(isInited_ && !isEnded_) {
			_paint(g);
		}
	}
	
	public boolean isInited() {
		return isInited_;
	}
	
	public boolean isEnded() {
		return isEnded_;
	}
	
	public void end() {
		isEnded_ = true;
	}
	
	protected abstract void _init();
	
	protected abstract void _run();
	
	protected abstract void _paint(Graphics g);
}
