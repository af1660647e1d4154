/*
 * Runs a game on a full-screen Nokia canvas. startLoop launches a thread whose run method calls
 * handleInput and draw, then repaints and waits out the rest of frameDelay. The volatile flags
 * active and canvasVisible are shared between that thread and the calling thread, and showNotify,
 * hideNotify and stop change them. Key events keep only the last pressed key code, and
 * drawRotatedImage draws one region of an image under a DirectGraphics rotation or flip.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A fixed-rate loop on its own thread. Subclasses supply handleInput, draw and onExit.
 */
public abstract class GameLoopCanvas extends FullCanvas implements Runnable {
	/**
	 * Holds the code of the key most recently pressed; any release resets it to 0, even while
	 * another key is still held.
	 */
	public int lastKey = 0;

	public final void drawRotatedImage(Graphics g, Image image, int image_x,
			int image_y, int width, int height, int transform, int x, int y,
			int anchor) {
		// Map the transform index 0-7 to a DirectGraphics rotation/flip value
		switch (transform) {
		case 0:
			transform = 0;
			break;
		case 1:
			transform = 16384;
			break;
		case 2:
			transform = 8192;
			break;
		case 3:
			transform = 180;
			break;
		case 4:
			transform = 8462;
			break;
		case 5:
			transform = 270;
			break;
		case 6:
			transform = 90;
			break;
		case 7:
			transform = 8282;
			break;
		}

		int tx = 0, ty = 0;
		int ox = g.getClipX(), oy = g.getClipY();

		int ow = g.getClipWidth(), oh = g.getClipHeight();

		// Offsets and clip follow the mapped value, and the four quarter-turn values swap the
		// clip's width and height. This index order differs from AnimSprite.transforms, so the
		// same index gives a different transform in the two classes.
		switch (transform) {
		case 0:
			tx = -image_x;
			ty = -image_y;
			g.setClip(x, y, width, height);
			break;
		case 8192:
			tx = image_x + width - image.getWidth();
			ty = -image_y;
			g.setClip(x, y, width, height);
			break;
		case 16384:
			tx = -image_x;
			ty = image_y + height - image.getHeight();

			g.setClip(x, y, width, height);
			break;
		case 8462:
			tx = -image_y;
			ty = -image_x;

			g.setClip(x, y, height, width);
			break;
		case 8282:
			tx = image_y + height - image.getHeight();
			ty = image_x + width - image.getWidth();

			g.setClip(x, y, height, width);
			break;
		case 180:
			tx = -image.getWidth() + width + image_x;
			ty = -image.getHeight() + height + image_y;

			g.setClip(x, y, width, height);
			break;
		case 270:
			tx = -image.getHeight() + image_y + height;
			ty = -image_x;

			g.setClip(x, y, height, width);
			break;
		case 90:
			tx = -image_y;
			ty = -image.getWidth() + width + image_x;

			g.setClip(x, y, height, width);
			break;
		}

		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, x + tx, y + ty, anchor, transform);

		g.setClip(ox, oy, ow, oh);
	}

	public final void keyReleased(int keyCode) {
		lastKey = 0;
	}

	public final void keyPressed(int keyCode) {
		lastKey = keyCode;
	}

	public abstract void draw();

	public abstract void handleInput();

	public abstract void onExit();

	public final void startLoop() {
		// Both flags are set before the thread starts, so run enters its loops at once.
		canvasVisible = true;
		active = true;
		new Thread(this).start();
	}

	public void showNotify() {
		canvasVisible = true;
	}

	public void hideNotify() {
		canvasVisible = false;
	}

	/**
	 * run finishes the current frame, leaves both loops and then calls onExit on the loop thread.
	 */
	public final void stop() {
		canvasVisible = false;
		active = false;
	}

	private volatile boolean canvasVisible, active;
	/**
	 * The field is static, so it sets the pace for every instance.
	 */
	public static long frameDelay = 50;

	public final void run() {
		long frameStart;
		// While visible, each frame is padded to frameDelay ms: 50 gives about 20 frames per
		// second. A frame that runs longer gets no sleep. While hidden, handleInput keeps running
		// without drawing. onExit runs once, after stop clears active.
		while (active) {
			while (canvasVisible) {
				frameStart = System.currentTimeMillis();
				handleInput();
				draw();
				repaint();
				serviceRepaints();
				long dtms = System.currentTimeMillis() - frameStart;
				try {
					if (dtms < frameDelay) {
						Thread.sleep(frameDelay - dtms);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			handleInput();
		}
		onExit();
	}
}
