// Stand-in for the game's DrawContext: paints onto a BufferedImage and keeps the texts it drew, in order.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class class_332 {
	public final List<String> texts = new ArrayList<>();
	private final Graphics2D graphics;

	public class_332(BufferedImage image) {
		graphics = image.createGraphics();
		graphics.setFont(class_327.FONT);
	}

	public void method_25294(int x1, int y1, int x2, int y2, int argb) {
		graphics.setColor(new Color(argb, true));
		graphics.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
	}

	public void method_27534(class_327 renderer, class_2561 text, int centerX, int y, int argb) {
		method_27535(renderer, text, centerX - renderer.method_1727(text.getString()) / 2, y, argb);
	}

	/**
	 * Draws without a shadow and ignores the text's styles, unlike the game, which draws a shadow
	 * and applies each part's style.
	 */
	public void method_27535(class_327 renderer, class_2561 text, int x, int y, int argb) {
		texts.add(text.getString());
		graphics.setColor(new Color(argb, true));
		graphics.drawString(text.getString(), x, y + graphics.getFontMetrics().getAscent());
	}

	/**
	 * The pipeline argument is ignored, and a texture that is neither registered nor found as a
	 * resource draws nothing, where the game would draw its missing-texture pattern.
	 */
	public void method_25302(Object pipeline, class_2960 id, int x, int y, float u, float v, int width, int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
		BufferedImage texture = texture(id);
		if (texture == null) {
			return;
		}
		float scaleX = (float) texture.getWidth() / textureWidth;
		float scaleY = (float) texture.getHeight() / textureHeight;
		graphics.drawImage(texture, x, y, x + width, y + height, Math.round(u * scaleX), Math.round(v * scaleY),
				Math.round((u + regionWidth) * scaleX), Math.round((v + regionHeight) * scaleY), null);
	}

	private static BufferedImage texture(class_2960 id) {
		class_1043 registered = class_310.method_1551().method_1531().textures.get(id);
		if (registered != null) {
			return registered.image().image;
		}
		try (InputStream input = class_332.class.getResourceAsStream("/assets/" + id.namespace() + "/" + id.path())) {
			return input == null ? null : ImageIO.read(input);
		} catch (IOException exception) {
			throw new UncheckedIOException(exception);
		}
	}
}
