/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.util.ResourceBundle;

/**
 * Messages of one resource bundle, for the default locale.
 */
public class I18N {
	private final ResourceBundle bundle_;
	
	public I18N(String baseName) {
		bundle_ = ResourceBundle.getBundle(baseName);
	}
	
	public String getMessage(String key) {
		return bundle_.getString(key);
	}
}
