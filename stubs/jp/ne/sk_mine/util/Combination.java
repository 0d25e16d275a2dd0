/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

/**
 * Enumerates every r-of-n choice of the items, in lexicographic order of their indices.
 */
public class Combination<T> {
	private final T[] items_;
	private final int[] indices_;
	private boolean hasNext_;
	
	public Combination(T[] items, int r) {
		items_ = items;
		indices_ = new int[r];
		for(int i = 0; i < r; i++) {
			indices_[i] = i;
		}
		hasNext_ = r <= items.length;
	}
	
	public boolean hasNext() {
		return hasNext_;
	}
	
	public Object[] next() {
		Object[] ret = new Object[indices_.length];
		for(int i = 0; i < ret.length; i++) {
			ret[i] = items_[indices_[i]];
		}
		// Advance the rightmost index that can still move, and reset the ones after it.
		int i = indices_.length - 1;
		while(0 <= i && indices_[i] == items_.length - indices_.length + i) {
			i--;
		}
		if(i < 0) {
			hasNext_ = false;
		} else {
			indices_[i]++;
			for(int j = i + 1; j < indices_.length; j++) {
				indices_[j] = indices_[j - 1] + 1;
			}
		}
		return ret;
	}
}
