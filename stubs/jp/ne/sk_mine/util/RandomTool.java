/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.util.Random;

public class RandomTool extends Random {
	public RandomTool() {
		super();
	}
}
