/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.applet.Applet;

public final class AppletFuncs {
	private AppletFuncs() {}
	
	/**
	 * The applet's parameter, or defaultValue when it is not given.
	 */
	public static String getParamString(Applet applet, String name, String defaultValue) {
		String value = applet.getParameter(name);
		return value == null ? defaultValue : value;
	}
}
