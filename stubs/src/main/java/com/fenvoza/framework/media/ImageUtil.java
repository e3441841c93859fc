/* Stand-in for the host platform: framework media (ImageUtil). */
package com.fenvoza.framework.media;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Image editing on javax.imageio and java.awt (works headless). Each method reads the source file and
 * writes the result to the destination file (which may be the same), in the format its extension names.
 */
public class ImageUtil {

	public static Dimension getDimension(String file) throws IOException {
		BufferedImage img = read(file);
		return new Dimension(img.getWidth(), img.getHeight());
	}

	/** Scales the image, keeping its proportions, to the largest size that fits width x height. */
	public static void scaleRateImageFile(String src, String dest, int width, int height) throws IOException {
		BufferedImage img = read(src);
		double rate = Math.min((double) width / img.getWidth(), (double) height / img.getHeight());
		write(scale(img, rate), dest);
	}

	/** Scales both sides by rate (0.5 halves them). */
	public static void scaleRateImageFile(String src, String dest, double rate) throws IOException {
		write(scale(read(src), rate), dest);
	}

	/** Keeps the w x h rectangle at (x, y), clipped to the image. */
	public static void cuttingImage(String src, String dest, int x, int y, int w, int h) throws IOException {
		BufferedImage img = read(src);
		x = Math.max(0, Math.min(x, img.getWidth() - 1));
		y = Math.max(0, Math.min(y, img.getHeight() - 1));
		w = Math.max(1, Math.min(w, img.getWidth() - x));
		h = Math.max(1, Math.min(h, img.getHeight() - y));
		BufferedImage out = newImage(img, w, h);
		Graphics2D g = out.createGraphics();
		g.drawImage(img.getSubimage(x, y, w, h), 0, 0, null);
		g.dispose();
		write(out, dest);
	}

	/** Rotates clockwise by degree; the canvas grows to hold the turned image, new corners are white or transparent. */
	public static void rotateImageFile(String src, String dest, Integer degree) throws IOException {
		BufferedImage img = read(src);
		double r = Math.toRadians(degree);
		double sin = Math.abs(Math.sin(r));
		double cos = Math.abs(Math.cos(r));
		int w = (int) Math.round(img.getWidth() * cos + img.getHeight() * sin);
		int h = (int) Math.round(img.getWidth() * sin + img.getHeight() * cos);
		BufferedImage out = newImage(img, w, h);
		Graphics2D g = createGraphics(out);
		AffineTransform at = new AffineTransform();
		at.translate(w / 2.0, h / 2.0);
		at.rotate(r);
		at.translate(-img.getWidth() / 2.0, -img.getHeight() / 2.0);
		g.drawImage(img, at, null);
		g.dispose();
		write(out, dest);
	}

	/** Mirrors left to right (horizontal true) or top to bottom. */
	public static void flipImageFile(String src, String dest, boolean horizontal) throws IOException {
		BufferedImage img = read(src);
		BufferedImage out = newImage(img, img.getWidth(), img.getHeight());
		Graphics2D g = out.createGraphics();
		AffineTransform at = horizontal ? new AffineTransform(-1, 0, 0, 1, img.getWidth(), 0)
				: new AffineTransform(1, 0, 0, -1, 0, img.getHeight());
		g.drawImage(img, at, null);
		g.dispose();
		write(out, dest);
	}

	/** Draws the image pressImg onto targetImg with its top left corner at (x, y) and the given opacity (0 to 1). */
	public static void pressImage(String targetImg, String pressImg, Float alpha, int x, int y) throws IOException {
		BufferedImage img = read(targetImg);
		BufferedImage mark = read(pressImg);
		Graphics2D g = createGraphics(img);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha == null ? 1f : alpha));
		g.drawImage(mark, x, y, null);
		g.dispose();
		write(img, targetImg);
	}

	/**
	 * Draws text onto the image with its top left corner at (x, y), in the font and color, with the given
	 * opacity; an outline of outlineSize pixels in outlineColor when both are given, underlined on request.
	 */
	public static void pressText(String targetImg, String text, Font font, Color color, Color outlineColor, int outlineSize,
			boolean underline, Float alpha, int x, int y) throws IOException {
		BufferedImage img = read(targetImg);
		Graphics2D g = createGraphics(img);
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha == null ? 1f : alpha));
		FontRenderContext frc = g.getFontRenderContext();
		TextLayout layout = new TextLayout(text, font, frc);
		float baseline = y + layout.getAscent();
		Shape shape = layout.getOutline(AffineTransform.getTranslateInstance(x, baseline));
		if (outlineColor != null && outlineSize > 0) {
			g.setColor(outlineColor);
			g.setStroke(new BasicStroke(outlineSize * 2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(shape);
		}
		g.setColor(color);
		g.fill(shape);
		if (underline) {
			LineMetrics lm = font.getLineMetrics(text, frc);
			g.fillRect(x, Math.round(baseline + lm.getUnderlineOffset()), Math.round(layout.getAdvance()),
					Math.max(1, Math.round(lm.getUnderlineThickness())));
		}
		g.dispose();
		write(img, targetImg);
	}

	private static BufferedImage scale(BufferedImage img, double rate) {
		int w = Math.max(1, (int) Math.round(img.getWidth() * rate));
		int h = Math.max(1, (int) Math.round(img.getHeight() * rate));
		BufferedImage out = newImage(img, w, h);
		Graphics2D g = out.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		return out;
	}

	/** An empty image of the size, with an alpha channel when the source has one; white when it has none. */
	private static BufferedImage newImage(BufferedImage src, int w, int h) {
		boolean alpha = src.getColorModel().hasAlpha();
		BufferedImage out = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		if (!alpha) {
			Graphics2D g = out.createGraphics();
			g.setColor(Color.WHITE);
			g.fillRect(0, 0, w, h);
			g.dispose();
		}
		return out;
	}

	private static Graphics2D createGraphics(BufferedImage img) {
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		return g;
	}

	private static BufferedImage read(String file) throws IOException {
		BufferedImage img = ImageIO.read(new File(file));
		if (img == null) {
			throw new IOException("Not a readable image: " + file);
		}
		return img;
	}

	/** Writes in the format of the file's extension; JPEG and BMP get the image without its alpha channel. */
	private static void write(BufferedImage img, String file) throws IOException {
		String ext = file.substring(file.lastIndexOf('.') + 1).toLowerCase();
		if (img.getColorModel().hasAlpha() && (ext.equals("jpg") || ext.equals("jpeg") || ext.equals("bmp"))) {
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = rgb.createGraphics();
			g.drawImage(img, 0, 0, Color.WHITE, null);
			g.dispose();
			img = rgb;
		}
		if (!ImageIO.write(img, ext, new File(file))) {
			throw new IOException("No image writer for " + file);
		}
	}
}
