/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * A string centred at (x, y) whose letters ride a wave that moves on each move(), optionally in
 * rainbow colours.
 */
public class FlowString {
	private static final int WAVE_HEIGHT = 8;
	
	private final Font font_;
	private final String string_;
	private final int x_;
	private final int y_;
	private boolean isRainbow_;
	private int count_;
	
	/**
	 * The graphics is not needed to lay out the letters; it may be null.
	 */
	public FlowString(Font font, String string, Graphics g, int x, int y) {
		font_ = font;
		string_ = string;
		x_ = x;
		y_ = y;
	}
	
	public void rainbowOK(boolean isRainbow) {
		isRainbow_ = isRainbow;
	}
	
	public void move() {
		count_++;
	}
	
	public void paint(Graphics g) {
		g.setFont(font_);
		FontMetrics fm = g.getFontMetrics();
		int x = x_ - fm.stringWidth(string_) / 2;
		int baseY = y_ + (fm.getAscent() - fm.getDescent()) / 2;
		for(int i = 0; i < string_.length(); i++) {
			String letter = string_.substring(i, i + 1);
			double phase = (count_ - i * 3) / 5.0;
			g.setColor(isRainbow_ ? Color.getHSBColor((float)((count_ + i * 4) % 60) / 60f, 0.9f, 1f) : Color.WHITE);
			g.drawString(letter, x, baseY - (int)(WAVE_HEIGHT * Math.sin(phase)));
			x += fm.stringWidth(letter);
		}
	}
}
