/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.awt.Window;

public final class WindowFuncs {
	private WindowFuncs() {}
	
	/**
	 * Puts the window in the middle of the screen.
	 */
	public static void centering(Window window) {
		window.setLocationRelativeTo(null);
	}
}
