/*
 * Text helpers for the canvas. Constructing a TextUtil loads the digit strip into the static
 * numberImage, and drawNumber cuts 5 by 8 glyphs from that strip. wrapText splits a string into
 * lines that fit a pixel width. The two drawString helpers set a color, draw, and restore the
 * caller's color.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextUtil {
	public static Image numberImage = null;

	public TextUtil() {
		// drawNumber reads this static field, so an instance must be built before any number is
		// drawn.
		numberImage = loadImage("/num.png");
	}

	public final Image loadImage(final String strPath) {
		Image image = null;
		try {
			image = Image.createImage(strPath);
		} catch (final Exception _ex) {
			System.out.println(new StringBuffer("cant read:")
					.append(strPath).toString());
			image = null;
		}
		// Returns null when the image can't be created; the error is only printed.
		return image;
	}

	public static final void drawNumber(Graphics g, int number, int x, int y) {
		int wanDigit = 0;
		int qianDigit = 0;
		int digitCnt = 1;
		// Only 0-99 are drawn. Glyph n starts at x = n * 5 in the strip, and the second digit goes
		// 6 px to the right, leaving a 1-px gap.
		if (number > 99 || number < 0) {
			return;
		}
		int d[] = new int[3];
		d[0] = (number / 100);
		d[1] = (number / 10);
		d[2] = number;
		if (d[0] == 0 && d[1] != 0) {
			digitCnt = 2;
			d[1] = (number / 10);
			d[2] = (number % 10);
		}
		switch (digitCnt) {
		case 1:
			// Single digit: leading zero glyph, then the digit
			g.setClip(x, y, 5, 8);
			g.drawImage(numberImage, x, y, 0);
			GameCanvas.drawClippedImage(g, x + 5 + 1, y, numberImage, d[2] * 5,
					0, 5, 8);
			return;
		case 2:
			g.setClip(x, y, 5, 8);
			// Example: 47 gives d[1] = 4 and d[2] = 7, so the strip is shifted 20 px left under
			// the 5-px clip to show the 4, and the 7 is cut from x 35.
			g.drawImage(numberImage, x - d[1] * 5, y, 0);
			GameCanvas.drawClippedImage(g, x + 5 + 1, y, numberImage, d[2] * 5,
					0, 5, 8);
			break;
		}
	}

	public static final Vector wrapText(final String text, final Font font,
			final int canvasWidth, final String punction) {
		final Vector myVector = new Vector();
		String wrapText = text;
		int patringOffset = 1;
		int begin = 0;
		try {
			while (!wrapText.equals("")) {
				// An explicit newline ends the line unless the text before it is too wide; a
				// newline at index 0 yields an empty line.
				int end = wrapText.indexOf("\n");
				if (end > 0
						&& font.stringWidth(wrapText.substring(0, end)) > canvasWidth)
					end = -1;
				search: {
					if (end == -1) {
						if (patringOffset > wrapText.length()
								&& font.stringWidth(wrapText) <= canvasWidth) {
							end = wrapText.length();
						} else {
							// The search starts from the previous line's length, then steps down
							// while the text is too wide or up while one more character still
							// fits, stopping at the end of the text.
							end = Math.min(patringOffset, wrapText.length());
							int step = font.stringWidth(wrapText.substring(0,
									end)) > canvasWidth ? -1 : 1;

							if (end < wrapText.length() || step == -1) {
								while ((font.stringWidth(wrapText.substring(0,
										end)) > canvasWidth
										|| font.stringWidth(wrapText.substring(
												0, end + 1)) <= canvasWidth)
										&& (end += step) != wrapText.length()) {
								}
							}
						}
						// Prefer breaking after a punctuation character
						if (!punction.equals("")) {
							int oldEnd = end;
							if (end < wrapText.length()) {
								do {
									if (punction.indexOf(wrapText.substring(
											end - 1, end)) != -1) {
										break search;
									}
									end = end - 1;
								} while (end != 0);
								end = oldEnd;
							}
						}
					}
				}
				patringOffset = end;
				myVector.addElement(wrapText.substring(0, end));
				if (end == wrapText.length())
					wrapText = "";
				else {
					wrapText = wrapText.substring(end);
					if (wrapText.substring(0, 1).equals("\n"))
						wrapText = wrapText.substring(1);
				}
			}
		} catch (Exception localException) {
		}
		// Any exception ends wrapping and returns the lines gathered so far.
		return myVector;
	}

	public static final void drawOutlinedString(Graphics g, String text, int fr,
			int fg, int fb, int or, int og, int ob, int x, int y, int anchor) {
		int origClr = g.getColor();
		g.setColor(or, og, ob);
		// The text is drawn in the outline color one pixel off in each of four directions, then
		// once in place on top in the fill color.
		g.drawString(text, x + 1, y, anchor);
		g.drawString(text, x - 1, y, anchor);
		g.drawString(text, x, y - 1, anchor);
		g.drawString(text, x, y + 1, anchor);
		g.setColor(fr, fg, fb);
		g.drawString(text, x, y, anchor);
		g.setColor(origClr);
	}

	public static final void drawString(Graphics g, String text, int r, int gr,
			int b, int x, int y, int anchor) {
		int origClr = g.getColor();
		g.setColor(r, gr, b);
		g.drawString(text, x, y, anchor);
		g.setColor(origClr);
	}
}
