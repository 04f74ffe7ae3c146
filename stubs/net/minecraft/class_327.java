// Stand-in for the game's TextRenderer: widths in one AWT font, the one that the DrawContext stand-in draws with.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
	public static final Font FONT = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
	/**
	 * Widths come from AWT font metrics, not the game's glyph widths.
	 */
	private static final FontMetrics METRICS = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(FONT);

	public int method_1727(String text) {
		return METRICS.stringWidth(text);
	}
}
