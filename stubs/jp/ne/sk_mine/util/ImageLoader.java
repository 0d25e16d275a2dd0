/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Loads images from the classpath, fully read before they are returned.
 */
public class ImageLoader {
	public ImageLoader(Component component) {
	}
	
	public Image loadImage(String path) {
		InputStream in = ImageLoader.class.getClassLoader().getResourceAsStream(path);
		if(in == null) {
			throw new IllegalArgumentException("no image: " + path);
		}
		try(InputStream stream = in) {
			return ImageIO.read(stream);
		} catch(IOException e) {
			throw new UncheckedIOException(e);
		}
	}
	
	/**
	 * Cuts the image from (x, y) into width x height tiles: [row][column].
	 */
	public Image[][] loadImages(String path, int x, int y, int width, int height) {
		BufferedImage image = (BufferedImage)loadImage(path);
		Image[][] ret = new Image[(image.getHeight() - y) / height][(image.getWidth() - x) / width];
		for(int row = 0; row < ret.length; row++) {
			for(int col = 0; col < ret[row].length; col++) {
				ret[row][col] = image.getSubimage(x + col * width, y + row * height, width, height);
			}
		}
		return ret;
	}
}
