/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.awt.image.RGBImageFilter;

/**
 * Keeps the colour bits of mask in each pixel and lowers its opacity to alphaPercent percent.
 */
public class AlphaFilter extends RGBImageFilter {
	private final int mask_;
	private final int alphaPercent_;
	
	public AlphaFilter(int mask, int alphaPercent) {
		mask_ = mask;
		alphaPercent_ = alphaPercent;
		canFilterIndexColorModel = true;
	}
	
	@Override
	public int filterRGB(int x, int y, int rgb) {
		int alpha = (rgb >>> 24) * alphaPercent_ / 100;
		return (alpha << 24) | (rgb & mask_ & 0xffffff);
	}
}
