/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;

public final class ImageFuncs {
	private ImageFuncs() {}
	
	/**
	 * A mirrored copy: direction 0 flips left and right, any other value top and bottom.
	 */
	public static Image getReversedImage(Image image, int direction) {
		int width = image.getWidth(null);
		int height = image.getHeight(null);
		BufferedImage ret = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = ret.getGraphics();
		if(direction == 0) {
			g.drawImage(image, width, 0, -width, height, null);
		} else {
			g.drawImage(image, 0, height, width, -height, null);
		}
		g.dispose();
		return ret;
	}
	
	/**
	 * The image through the filter; like any produced image its size may be unknown at first.
	 */
	public static Image getFilteredImage(Image image, ImageFilter filter, Component component) {
		return component.createImage(new FilteredImageSource(image.getSource(), filter));
	}
}
