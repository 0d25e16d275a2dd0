/*
 * Stand-in for the outside utility library jp.ne.sk_mine.util, which is not served by any
 * registry: only the members this project calls, written from their callers.
 */
package jp.ne.sk_mine.util;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;

public final class GraphicsFuncs {
	private GraphicsFuncs() {}
	
	/**
	 * Draws s in the current font and colour with its centre at (x, y).
	 */
	public static void drawCenteringString(Graphics g, String s, int x, int y) {
		FontMetrics fm = g.getFontMetrics();
		g.drawString(s, x - fm.stringWidth(s) / 2, y + (fm.getAscent() - fm.getDescent()) / 2);
	}
	
	/**
	 * Draws s centred at (x, y) in color, edged all round in edgeColor.
	 */
	public static void drawCenteringRoundedString(Graphics g, String s, int x, int y, Color color, Color edgeColor) {
		g.setColor(edgeColor);
		for(int dx = -2; dx <= 2; dx++) {
			for(int dy = -2; dy <= 2; dy++) {
				drawCenteringString(g, s, x + dx, y + dy);
			}
		}
		g.setColor(color);
		drawCenteringString(g, s, x, y);
	}
	
	/**
	 * Draws a rounded frame of lineWidth lines in the current colour, with corners of arc.
	 */
	public static void drawFrame(Graphics g, int x, int y, int width, int height, int arc, int lineWidth) {
		for(int i = 0; i < lineWidth; i++) {
			g.drawRoundRect(x + i, y + i, width - 1 - i * 2, height - 1 - i * 2, arc, arc);
		}
	}
}
