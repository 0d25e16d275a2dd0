package garriNo.common.client.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.Random;

/**
 * One piece of the confetti shown on a win: it flutters down from above the component and
 * starts again from the top once it has fallen out.
 */
public class PaperFragment {
	private static final int SIZE = 8;
	
	private final Component component_;
	private final Random random_;
	private final Color color_;
	private double x_;
	private double y_;
	private double speedY_;
	private int phase_;
	
	private PaperFragment(double x, double y, Random random, Component component) {
		component_ = component;
		random_ = random;
		x_ = x;
		y_ = y;
		speedY_ = 1 + random.nextDouble() * 2;
		phase_ = random.nextInt(360);
		color_ = Color.getHSBColor(random.nextFloat(), 0.8f, 1f);
	}
	
	/**
	 * num fragments starting between minX and maxX, spread over one screen above the component.
	 */
	public static PaperFragment[] getRandomFragments(int minX, int maxX, int num, Random random, Component component) {
		PaperFragment[] ret = new PaperFragment[num];
		for(int i = 0; i < num; i++) {
			ret[i] = new PaperFragment(minX + random.nextInt(maxX - minX + 1),
				-random.nextInt(Math.max(component.getHeight(), 1)) - SIZE, random, component);
		}
		return ret;
	}
	
	public void run() {
		phase_ = (phase_ + 10) % 360;
		x_ += Math.sin(Math.toRadians(phase_)) * 1.5;
		y_ += speedY_;
		if(component_.getHeight() < y_) {
			y_ = -SIZE;
			speedY_ = 1 + random_.nextDouble() * 2;
		}
	}
	
	public void paint(Graphics g) {
		// The width follows the phase, so the paper seems to turn as it falls.
		int width = (int)Math.abs(SIZE * Math.cos(Math.toRadians(phase_))) + 1;
		g.setColor(color_);
		g.fillRect((int)x_ - width / 2, (int)y_, width, SIZE);
	}
}
