/*
 * Plays and draws a multi-part sprite animation from a SpriteData, where a motion is a run of
 * frames and each frame is a list of image cells with an offset and a transform. setMotion resets
 * frame and cycle and records the start position, and each nextFrame call then advances the frame
 * and cycle and can move x and y by that frame's dx and dy. drawFrame looks up the current frame's
 * cells and clips each one to its rectangle, and to the limit rectangle when one is set. It then
 * blits the cell through drawTransformed with a DirectGraphics rotation or flip. The play methods
 * choose a motion id as a group offset plus direction, and they act only while enabled is true.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AnimSprite {
	/**
	 * Position in the same units that getX and getY divide by 16; nextFrame moves it by the frame
	 * offsets.
	 */
	public int x = 0, y = 0;

	public SpriteData data;

	/**
	 * motionId and frame pick the record that getFrameDx, getFrameDy and drawFrame read; all stay
	 * -1 until setMotion runs, and those methods would then index arrays with -1.
	 */
	public int motionId = -1, frame = -1, cycle = -1, motionMode = -1,
			state = -1;
	/**
	 * Limit rectangle stored by drawClipped; a limitX of -1 means no limit, and once set it
	 * applies to every later draw.
	 */
	public int limitX = -1, limitY = -1, limitWidth = -1, limitHeight = -1;

	// DirectGraphics rotation/flip values, indexed by frame transform
	public static final int[] transforms = { 0, 270, 180, 90, 8192, 8282,
			16384, 8462 };

	/**
	 * Set by playJump and counted down by playSpecial; -1 means no count is running.
	 */
	public int cooldown = -1;

	public boolean loop;
	public int anchorX = -1, anchorY = -1;

	public boolean visible = true, enabled = false;
	public int delay = -1;

	public int tick = 0;
	public boolean ticked = false;

	public boolean applyFrameOffset = false;
	/**
	 * Position saved by setMotion; a looping mode-0 motion snaps back to it each time frame 0
	 * comes round.
	 */
	public int startX;
	public int startY;

	public int offsetX = -1;
	public int offsetY = -1;

	public AnimSprite(SpriteData data, boolean applyFrameOffset, boolean loop,
			boolean visible) {
		this.data = data;
		this.applyFrameOffset = applyFrameOffset;
		this.loop = loop;
		this.visible = visible;
	}

	public AnimSprite(SpriteData data) {
		this(data, true, false, true);
	}

	public AnimSprite(int ax, int ay, SpriteData data) {
		this(data);

		this.anchorX = ax;
		this.anchorY = ay;

		delay = 49;
	}

	/**
	 * delay is wait + 1, so a wait of 48 gives the same 49 that the three-argument constructor
	 * sets.
	 */
	public AnimSprite(int ax, int ay, int wait, SpriteData data) {
		this(data);

		this.anchorX = ax;
		this.anchorY = ay;

		delay = wait + 1;
	}

	// Number of frames in the given motion, multiplied by mode
	public final int getSpan(int idx, int mode) {
		// Each frame takes 6 values in frameRecords. The last motion runs to the end of that array,
		// and every other motion ends where the next one starts. Example: frameOffsets {0,4,9}
		// with 72 values gives 12 frames, so motion 2 spans 12 - 9 = 3.
		if (idx == data.animationCount - 1) {
			if (idx == 0) {
				return data.frameRecords.length / 6 * mode;
			} else {
				return ((data.frameRecords.length / 6) - data.frameOffsets[idx])
						* mode;
			}
		} else {
			if (idx == 0) {
				return data.frameOffsets[idx + 1] * mode;
			} else {
				return (data.frameOffsets[idx + 1] - data.frameOffsets[idx])
						* mode;
			}
		}
	}

	public final int getSpan(int idx) {
		return getSpan(idx, 1);
	}

	/********
	 * Offsets
	 ***********************************/
	public final byte getFrameDx() {
		// Reads value 4 of the current frame's 6-value record as a signed byte; the record number
		// is the motion's first frame plus frame, so frameOffsets[motionId] = 9 and frame 2 give
		// index 11 * 6 + 4 = 70.
		int i = (data.frameOffsets[motionId] + frame) * 6 + 4;
		return (byte) (data.frameRecords[i]);
	}

	public final byte getFrameDy() {
		// Same record as getFrameDx, value 5.
		int i = (data.frameOffsets[motionId] + frame) * 6 + 5;
		return (byte) (data.frameRecords[i]);
	}

	/********
	 * Motion
	 ***********************************/
	public final void setMotion(int motion, int mode) {
		// Throws for a negative motion or for one that is not below the total frame count,
		// frameRecords.length / 6.
		if (motion < 0 || motion >= data.frameRecords.length / 6) {
			throw new IllegalArgumentException("motionID ERROR!!!");
		}
		motionId = motion;
		motionMode = mode;

		// frame starts at -1 so the nextFrame call below lands on frame 0 and applies that frame's
		// offset.
		frame = -1;
		cycle = 1;

		startX = x;
		startY = y;

		nextFrame();
	}

	// Mode 0 repeats forever; a positive mode plays that many cycles and
	// returns true once the last frame of the last cycle is reached
	public final boolean nextFrame() {
		// Example with span 3: frame goes 0, 1, 2, 0, and each time it returns to 0 with loop set,
		// the reset below replaces the offset that was just added.
		if (motionMode == 0) {
			frame = (frame + 1) % getSpan(motionId);
			if (applyFrameOffset) {
				x += getFrameDx();
				y += getFrameDy();
				if ((frame == 0) && (loop)) {
					x = startX;
					y = startY;
				}
			}
		}
		// Example with mode 2 and span 3: frames 0, 1, 2 play in cycle 1 and again in cycle 2,
		// then the next call returns true, leaves frame at 2 and adds no offset. The position is
		// not reset between cycles.
		if (motionMode > 0) {
			if (cycle == motionMode) {
				if (isLastFrame()) {
					return true;
				} else {
					frame++;
				}
			} else {
				if (isLastFrame()) {
					frame = 0;
					cycle++;
				} else {
					frame++;
				}
			}
			if (applyFrameOffset) {
				x += getFrameDx();
				y += getFrameDy();
			}
		}
		return false;
	}

	public final boolean isLastFrame() {
		return ((frame == getSpan(motionId) - 1));
	}

	/********
	 * Drawing
	 ***********************************/
	public final void draw(Graphics g, int offX, int offY) {
		drawFrame(g, x + offX, y + offY);
	}

	/**
	 * Draws with the current limits first and only then stores the new ones, shifted by offX and
	 * offY, so they take effect from the next draw and stay until changed.
	 */
	public final void drawClipped(Graphics g, int offX, int offY, int clipX,
			int clipY, int clipW, int clipH) {
		draw(g, offX, offY);

		limitX = clipX + offX;
		limitY = clipY + offY;

		limitWidth = clipW;
		limitHeight = clipH;
	}

	/**
	 * Blits the targetW by targetH cell at targetX, targetY of a w by h image so that it lands at
	 * x, y once DirectGraphics applies transforms[transform]. tx and ty shift the whole image so
	 * that the turned or flipped cell sits at the clip's corner. Odd transforms turn the cell a
	 * quarter, so they swap the clip's width and height. For example, transform 0 with a cell at
	 * 16, 8 gives tx -16 and ty -8. Clip and color are restored afterwards.
	 */
	private void drawTransformed(Graphics g, Image image, int w, int h,
			int targetX, int targetY, int targetW, int targetH, int transform,
			int x, int y, int anchor) {
		int tx = 0, ty = 0;
		int ox = g.getClipX(), oy = g.getClipY();
		int ow = g.getClipWidth(), oh = g.getClipHeight();
		int origClr = g.getColor();
		switch (transform) {
		case 0:
			tx = -targetX;
			ty = -targetY;

			g.setClip(x, y, targetW, targetH);
			g.setColor(255, 0, 0);

			break;
		case 1:
			tx = -h + targetY + targetH;
			ty = -targetX;

			g.setClip(x, y, targetH, targetW);
			g.setColor(255, 0, 0);

			break;
		case 2:
			tx = -w + targetW + targetX;
			ty = -h + targetH + targetY;

			g.setClip(x, y, targetW, targetH);
			g.setColor(255, 0, 0);

			break;
		case 3:
			tx = -targetY;
			ty = -w + targetW + targetX;

			g.setClip(x, y, targetH, targetW);
			g.setColor(255, 0, 0);

			break;
		case 4:
			tx = targetX + targetW - w;
			ty = -targetY;

			g.setClip(x, y, targetW, targetH);
			g.setColor(255, 0, 0);

			break;
		case 5:
			tx = targetY + targetH - h;
			ty = targetX + targetW - w;

			g.setClip(x, y, targetH, targetW);
			g.setColor(255, 0, 0);

			break;
		case 6:
			tx = -targetX;
			ty = targetY + targetH - h;

			g.setClip(x, y, targetW, targetH);
			g.setColor(255, 0, 0);

			break;
		case 7:
			tx = -targetY;
			ty = -targetX;

			g.setClip(x, y, targetH, targetW);
			g.setColor(255, 0, 0);

			break;
		}
		if (limitX != -1) {
			// The part's clip above replaces the one drawFrame set, so the limits are applied again.
			g.clipRect(limitX, limitY, limitWidth, limitHeight);
		}
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, x + tx, y + ty, anchor, transforms[transform]);
		g.setClip(ox, oy, ow, oh);
		g.setColor(origClr);
	}

	public final void drawFrame(Graphics g, int x, int y) {
		if (!visible) {
			return;
		}
		int ox = g.getClipX(), oy = g.getClipY();
		int ow = g.getClipWidth(), oh = g.getClipHeight();
		int f = 0;
		// f is the number of parts in the current frame. frameIndexTable[motionId] holds each
		// frame's first part, counted in 5-value records, so a frame's count is the next frame's
		// start minus its own, and the last frame runs to the end of frameData[motionId]. Example:
		// starts {0,3,7} with 40 values give counts 3, 4 and 1.
		if (frame == data.frameIndexTable[motionId].length - 1) {
			if (frame == 0) {
				f = data.frameData[motionId].length / 5;
			} else {
				f = data.frameData[motionId].length / 5
						- data.frameIndexTable[motionId][frame];
			}
		} else {
			if (frame == 0) {
				f = data.frameIndexTable[motionId][frame + 1];
			} else {
				f = data.frameIndexTable[motionId][frame + 1]
						- data.frameIndexTable[motionId][frame];
			}
		}
		int ii, ci, pw, ph, px, py, transform;
		for (int i = 0; i < f; i++) {
			// Each part record holds, in order, the image index, the cell index, the x and y
			// offsets from the sprite, and the transform index.
			ii = data.frameData[motionId][data.frameIndexTable[motionId][frame]
					* 5
					+ i
					* 5
					+ 0];
			ci = data.frameData[motionId][data.frameIndexTable[motionId][frame]
					* 5
					+ i
					* 5
					+ 1];

			px = data.frameData[motionId][data.frameIndexTable[motionId][frame]
					* 5
					+ i
					* 5
					+ 2];

			py = data.frameData[motionId][data.frameIndexTable[motionId][frame]
					* 5
					+ i
					* 5
					+ 3];

			transform = data.frameData[motionId][data.frameIndexTable[motionId][frame]
					* 5
					+ i
					* 5
					+ 4];

			// Each cell rectangle is 4 signed bytes in cellRects.
			int ax = data.cellRects[(data.cellStart[ii] + ci) * 4 + 0];

			// The bytes are read as unsigned 0-255, so a stored -56 becomes 200.
			if (ax < 0) {
				ax += 256;
			}
			int ay = data.cellRects[(data.cellStart[ii] + ci) * 4 + 1];
			if (ay < 0) {
				ay += 256;
			}
			pw = data.cellRects[(data.cellStart[ii] + ci) * 4 + 2];
			if (pw < 0) {
				pw += 256;
			}
			ph = data.cellRects[(data.cellStart[ii] + ci) * 4 + 3];
			if (ph < 0) {
				ph += 256;
			}

			int clx, cly, clw, clh;

			clx = x + px;
			cly = y + py;
			clw = pw;
			clh = ph;

			int rx, ry, rw, rh;

			rx = clx;
			ry = cly;
			rw = clw;
			rh = clh;

			// With limits set, the part's clip is cut down to the limit rectangle. Example: a part
			// at x 10 with width 20, under limitX 15 and limitWidth 30, gets a clip at x 15 with
			// width 15.
			if (limitX == -1) {
				g.setClip(rx, ry, rw, rh);
			} else {
				if (rx < limitX) {
					rx = limitX;
				}
				if (ry < limitY) {
					ry = limitY;
				}
				if (clx + clw > limitX + limitWidth) {
					rw = limitX + limitWidth - rx;
				} else {
					rw = (clx + clw - rx);
				}
				if (cly + clh > limitY + limitHeight) {
					rh = limitY + limitHeight - ry;
				} else {
					rh = (cly + clh - ry);
				}
				g.setClip(rx, ry, rw, rh);
			}
			drawTransformed(g, data.images[ii], data.widths[ii],
					data.heights[ii], ax, ay, pw, ph, transform, x + px, y + py, 0);
		}
		g.setClip(ox, oy, ow, oh);
	}

	/********
	 * Misc
	 ***********************************/
	public final int getX() {
		// Integer division truncates toward zero, so x = 40 gives 2 and x = -20 gives -1.
		return (x / 16);
	}

	public final int getY() {
		return (y / 16);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/********
	 * User commands
	 ***********************************/
	public final void playJump(int direction, int mode) {
		// Motion ids are grouped by action: idle 0, special 4, walk 8, jump 12 and hit 16, each
		// plus direction; every play method does nothing unless enabled is true.
		if (enabled) {
			setMotion(12 + direction, mode);
			// cooldown is set again on each jump, and playSpecial counts it down.
			cooldown = GameCanvas.randomRange(2, 6);
		}
	}

	public final void playHit(int direction) {
		if (enabled) {
			setMotion(16 + direction, 1);
		}
	}

	public final void playWalk(int direction) {
		if (enabled) {
			setMotion(8 + direction, 1);
		}
	}

	public final void playIdle(int direction, int mode) {
		if (enabled) {
			setMotion(0 + direction, mode);
		}
	}

	public final void playStill(int direction) {
		if (enabled) {
			setMotion(0 + direction, 0);
		}
	}

	public final void playSpecial(int direction) {
		if (enabled) {
			setMotion(4 + direction, 1);
			if (cooldown != -1) {
				cooldown--;
			}
		}
	}

	public final void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	/********
	 * Visual behavior
	 ***********************************/
	public final void updateTick() {
		// ticked is true on only one call in 32, the call that wraps tick back to 0.
		tick++;
		if (tick == 32) {
			tick = 0;
			ticked = true;
		} else {
			ticked = false;
		}
	}

	public final void flipState() {
		if (enabled) {
			// Swaps 0 with 1 and 2 with 3; any other state, including the initial -1, stays as it
			// is.
			switch (state) {
			case 0:
				state = 1;
				break;
			case 1:
				state = 0;
				break;
			case 2:
				state = 3;
				break;
			case 3:
				state = 2;
				break;
			}
		}
	}
}
