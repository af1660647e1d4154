import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that draws each game screen chosen by currentMode and advances its per-tick animation
 * counters.
 */
public final class GameCanvas extends GameLoopCanvas 
{
	private boolean busy = false;
	private boolean busy2 = false;

	private int animStep = -1;
	private int animFrame2 = 0;
	/**
	 * Face 0 and style 0 are system and plain. Size 8 is SIZE_SMALL, and largeFont's 16 is
	 * SIZE_LARGE.
	 */
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static byte currentMode;
	public int keyIndex = -1;
	public int lastSpriteId = -1;
	public static final Font largeFont = Font.getFont(0, 0, 16);
	public byte[] activeData = null;
	public static int counter;
	private int blinkFrame = 0;//闪烁
	private int subTick = 0;
	public int stage = 1;
	private int loadProgress = 0;
	private int barHeight = 0;
	private int tickCounter = 0;
	private int cooldown = 0;

	public int selectedIndex = 0;//当前索引

	public int delay = 0;
	public int baseX = -1;
	public int actionIndex = -1;

	public int currentStep = -1;
	
	public int hoveredCell = -1;

	public int itemCount2 = -1;//页数
	private int itemCount;
	public int itemCursor = -1;
	private int animFrame = 0;
	public int cachedIndex = -1;
	private boolean firstFrame = true;
	public RecordStore recordStore;
	public Image headingImage = null;
	private Image menuImage = null;
	private Image bksImage = null;
	private Image iconImage = null;
	public int[] spriteIds;
	public int[] cellFlags;
	public AnimSprite[] actors;
	public int[] boardSize = new int[2];
	public AnimSprite currentActor = null;
	public int[] columnIndex;
	public int[] colCounts;
	public int[] extraY;
	public int[] colTargets;
	public int extraIndex = -1;
	public boolean musicOn = true;
	public int[] columnHints;
	public int hitIndex = -1;
	public int pendingIndex = -1;
	public int targetIndex = -1;

	public byte[] mapTiles;
	private int loadStep;
	public Image image = null;

	/**
	 * Default size is 128 x 128. Layout math below scales from these, but some offsets (106, 114,
	 * 90) are fixed pixels.
	 */
	public static int screenWidth = 128;

	public static int screenHeight = 128;
	
	public byte mapWidth;
	
	public int cameraX = 0;
	
	public int cameraY = 0;
	
	public int[] tileXTable;
	public int[] tileYTable;
	
	public Vector messageQueue = new Vector();
	
	public byte mapHeight;
	
	public byte[][] mapData;
	
	public byte[][] tileData;
	
	public int[][] gridValues;
	
	public int[][] frameTable;
	
	public int[][] collisionMap;
	
	public int[][] animTable;
	
	public int[][] cellIds;
	
	public int[][] cellAnim;
	
	public String[][] labelGrid;
	
	public String[] labels;
	
	public int[][] animRules;
	
	public int[][] gridLinks;
	
	public int[] itemCounts;
	
	public int[][] cellCosts;
	
	public byte[][] cellNotes;

	public Vector effects;
	
	public Vector helpLines;
	private String helpTitle;
	private String helpBody;

	/**
	 * Clears all per-level data and cursors. The loaded menu images, recordStore, musicOn and
	 * stage are kept. boardSize gets a new array, and messageQueue is emptied in place.
	 */
	public final void resetState() {
		cachedIndex = -1;
		loadStep = 0;
		mapTiles = null;
		cellNotes = (byte[][]) null;
		tileData = null;
		mapData = null;
		cellIds = null;
		cellAnim = null;
		collisionMap = null;
		animTable = null;
		labelGrid = null;
		frameTable = null;
		gridLinks = null;
		animRules = null;
		itemCounts = null;
		cellCosts = null;
		gridValues = (int[][]) null;
		labels = null;
		cameraX = 0;
		cameraY = 0;
		columnIndex = null;
		colTargets = null;
		tileXTable = null;
		tileYTable = null;
		colCounts = null;
		extraY = null;
		boardSize = new int[2];
		actors = null;
		spriteIds = null;
		cellFlags = null;
		iconImage = null;
		selectedIndex = 0;
		delay = 0;
		baseX = -1;
		actionIndex = -1;
		hoveredCell = -1;
		activeData = null;
		messageQueue.removeAllElements();
		extraIndex = -1;
		columnHints = null;
		helpLines = null;
	}

	/**
	 * Returns null if readUTF throws. The error is only printed.
	 */
	public final String readString(DataInputStream dinStream) {
		String currentString = null;
		try {
			currentString = dinStream.readUTF();
			return currentString;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return currentString;
	}

	//读取游戏数据
	public final void readBytes(InputStream inputstream, byte[] abyte0, int position, int size) {
		try 
		{
			inputstream.read(abyte0, position, size);
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
	}

	/**
	 * Returns 0 on IOException. End of stream (-1) comes back as byte -1, the same as a stored
	 * 0xFF.
	 */
	public final byte readByte(InputStream inputstream) {
		byte ret = 0;
		try {
			ret = (byte) inputstream.read();
		} catch (IOException ioexception) {
			ioexception.printStackTrace();
		}
		return ret;
	}

	private void advanceAnimation() {
		// Once firstFrame is cleared, it is set back after two ticks.
		if (!firstFrame) {
			subTick++;//每2帧切换
			if (subTick == 2) {
				subTick = 0;
				firstFrame = true;
			}
		}

		switch (currentMode) {
		
		default:
			break;

		case 17: // '\021'
			animFrame++;
			break;

		case 1: // '\001'
			break;
		case 5:
			if (cooldown != 0) {
				cooldown--;
			}

			blinkFrame++;
			// blinkFrame cycles 0, 1, 2. The draw code shows the "near" pose on 0 and 1 and the
			// "far" pose on 2.
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			if (barHeight > 0) {
				barHeight--;
			}
			// tickCounter runs 1..2400 and then wraps, so anything taking it modulo a divisor of
			// 2400 keeps its phase across the wrap.
			if (tickCounter == 2400) {
				tickCounter = 0;
			}
			tickCounter++;
			break;
		case 6:
			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			// Needs tileData and cellNotes loaded while in mode 6. The bar grows one pixel per
			// tick up to 16 while activeData is that exact array (identity, not contents), and
			// shrinks otherwise.
			if (activeData == tileData[cellNotes[4][0]]) {
				if (barHeight < 16) {
					barHeight++;
				}
			} else if (barHeight > 0) {
				barHeight--;
			}

			if (tickCounter == 2400) {
				tickCounter = 0;
			}
			tickCounter++;
			break;

		case 3: // '\003'
			animFrame++;
			if (animFrame >= 16) {
				animFrame = 0;
			}
			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			break;

		case 2: // '\002'
			animFrame++;
			break;

		case 16: // '\020'
			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			animFrame++;
			break;

		case 4: // '\004'
			break;

		case 7: 
		case 8:
		case 9:
		case 10:
		case 12:
		case 13:
		case 14:
			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			if (tickCounter == 2400) {
				tickCounter = 0;
			}
			tickCounter++;
			break;
		case 11:
			if (animFrame2 < 30) {
				animFrame2++;
			}
			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			if (tickCounter == 2400) {
				tickCounter = 0;
			}
			tickCounter++;
			break;
		}
	}

	private void drawSplash(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);

		// Anchor 3 is HCENTER|VCENTER, 17 is TOP|HCENTER, 33 is BOTTOM|HCENTER, 36 is BOTTOM|LEFT
		// and 20 is TOP|LEFT.
		graphics.drawImage(menuImage, screenWidth >> 1, screenHeight >> 1, 3);
		int height;
		switch (currentMode) {
		
		case 2: // '\002'
			// Per-frame rise of the title over frames 20..29. On a 128-px screen (64 - 21) / 10 =
			// 4, so the title's center ends near y 28 before snapping to the top-anchored position
			// at y 7.
			height = ((screenHeight >> 1) - 21) / 10;
			//----------------------------------------------------------------
			//    标题 闪屏
			if (animFrame < 20) {
				graphics.drawImage(headingImage, screenWidth >> 1, screenHeight >> 1, 3);
				return;
			}
			//----------------------------------------------------------------
			if (animFrame >= 20 && animFrame < 30) {
				graphics.drawImage(headingImage, screenWidth >> 1, (screenHeight >> 1) - (animFrame - 20) * height, 3);
				return;
			}
			//----------------------------------------------------------------
			//  开始游戏
			if (animFrame >= 30) {
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(headingImage, screenWidth >> 1, 7, 17);//--------------标题
				graphics.setColor(0xffffff);
				graphics.setFont(GameCanvas.smallFont);
				graphics.drawString("LUMENWORKS 2006", 6, screenHeight - 3, 36);
				graphics.drawLine(90, screenHeight - 7, 171, screenHeight - 7);
				
				graphics.setClip((screenWidth >> 1) - 27, 98, 54, 16);				
				graphics.setColor(56, 232, 214);
				graphics.fillRoundRect((screenWidth >> 1) - 27, 106, 54, 8, 8, 8);//-------开始游戏矩形
				
				TextRenderer.drawOutlinedString(graphics, "\u5f00\u59CB\u6E38\u620F", 255, 255, 255, 0, 0, 255, screenWidth >> 1, 114, 33);
			}
		}
	}

	private void drawMainMenu(Graphics graphics)//主画面
	{
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.drawImage(menuImage, screenWidth >> 1, screenHeight >> 1, 3);
		graphics.drawImage(headingImage, screenWidth >> 1, 7, 17);//标题
		graphics.setColor(0xffffff);
		graphics.setFont(GameCanvas.smallFont);
		graphics.drawString("LUMENWORKS 2006", 6, screenHeight - 3, 36);
		graphics.drawLine(90, screenHeight - 7, 171, screenHeight - 7);//画线	
		// The clip keeps the rounded bar and the outlined label inside a 54 x 16 box. On a 128-px
		// screen it starts at 98, matching the splash screen.
		graphics.setClip((screenWidth >> 1) - 27, screenHeight-30, 54, 16);
		String text = null;
		// selectedIndex is expected to be 0..4, one label per menu entry.
		switch (selectedIndex) {
		case 0: // '\0'
			text = "\u5f00\u59CB\u6E38\u620F";//开始游戏
			break;

		case 1: // '\001'
			text = "\u8BFB\u53D6\u6E38\u620F";//读取游戏
			break;

		case 2: // '\002'
			text = "\u6E38\u620F\u8BBE\u7F6E";//游戏设置
			break;

		case 3: // '\003'
			text = "\u5E2E\u52A9\u8BF4\u660E";//帮助说明
			break;
			
		case 4: // '\004'
			text = "\u9000\u51FA\u6E38\u620F";//退出游戏
			break;
		}
		
			graphics.setColor(56, 232, 214);
			graphics.fillRoundRect((screenWidth >> 1) - 27, 106, 54, 8, 8, 8);//选择条
			
			TextRenderer.drawOutlinedString(graphics, text, 255, 255, 255, 0, 0, 255, screenWidth >> 1, 114, 33);//文本
			graphics.setColor(255, 255, 255);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			
		switch (blinkFrame) {
		default:
			break;

		case 0: // '\0'
		case 1: // '\001'
			drawRotatedImage(graphics, bksImage, 27, 0, 7, 8, 1, (screenWidth >> 1) - 37, screenHeight - 25, 0);
			drawRotatedImage(graphics, bksImage, 34, 0, 7, 8, 1, (screenWidth >> 1) + 30, screenHeight - 25, 0);
			////////////////////动画箭头
			break;

		// On blink frame 2 each arrow moves 2 px outward, which gives the pulsing look.
		case 2: // '\002'
			drawRotatedImage(graphics, bksImage, 27, 0, 7, 8, 1, (screenWidth >> 1) - 39, screenHeight - 25, 0);
			drawRotatedImage(graphics, bksImage, 34, 0, 7, 8, 1, (screenWidth >> 1) + 32, screenHeight - 25, 0);
			break;
		}
	}
	
	
	//滚动字幕
	private void drawScrollText(Graphics graphics, String text) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		// Wrapped once and cached in effects; set effects to null before showing different text.
		if (effects == null) {
			effects = TextRenderer.wrapText(text, smallFont, 90, "");
		}
		int lineH = smallFont.getHeight();
		int lineTotal = (effects.size() + 1) * lineH;
		int duration = itemCount;

		int scrollTotal = screenHeight + lineTotal;
		// Integer division: with a 128-px screen, 10 wrapped lines of 12 px and itemCount 130,
		// (128 + 132) / 130 gives 2 px per frame. itemCount must not be 0, or this throws
		// ArithmeticException.
		int scrollSpeed = scrollTotal / duration;

		int startY = 0;
		int endY = startY;

		int fadeY1 = startY;

		int curY = screenHeight - scrollSpeed * animFrame;

		// 开头和结尾淡入淡出
		int color = animFrame < 35 ? 7 * animFrame : 
			(animFrame > duration - 35 ? 7 * (duration - animFrame) : 255);

		// 字符颜色
		color = color > 255 ? 255 : (color < 0 ? 0 : color);
		for (int i = 0; i < effects.size(); i++) {
			TextRenderer.drawColoredString(graphics, (String) effects.elementAt(i), color, color, color, 
					((screenWidth - 90) >> 1), curY + i * lineH, 20);
		}
	}

	public final void keepCursorVisible(int targetX, int targetY, int scrollXAmt, int scrollYAmt, int threshX, int threshY) {// 目标X坐标，目标Y坐标，场景X轴自动滚屏距离（像素），场景Y轴自动滚屏距离（像素）
		// +8 aims at the middle of a 16-px tile. Each call moves the camera by at most one step
		// per axis, so the caller repeats it until animStep is reset.
		int targetCenterX = targetX + 8;
		int targetCenterY = targetY;

		if (!isPointVisible(targetCenterX, targetCenterY, threshX, threshY))
		{
			boolean scrolled = false;

			if (targetCenterX < cameraX + threshX) 
			{
				if (cameraX >= 4) 
				{
					cameraX -= scrollXAmt;
					scrolled = true;
				}
			} else if (targetCenterX > (cameraX + screenWidth) - threshX) 
			{
				// mapWidth << 4 is the map width in pixels (16-px tiles). The camera may step
				// right only while a full step still leaves a screen's width of map.
				if (cameraX <= (mapWidth << 4) - screenWidth - scrollXAmt) 
				{
					cameraX += scrollXAmt;
					scrolled = true;
				}
			}

			if (targetCenterY < cameraY + threshY) {
				// The top limit lets the camera go slightly above the map, to about -13 minus one
				// step.
				if (cameraY >= -13) 
				{
					cameraY -= scrollYAmt;
					scrolled = true;
				}
			} else if (targetCenterY > (cameraY + screenHeight) - threshY) {
				if (cameraY <= (mapHeight << 4) - screenHeight - scrollYAmt) {
					cameraY += scrollYAmt;
					scrolled = true;
				}
			}

			// Target already visible, or the camera is stuck at an edge: both end the scroll by
			// resetting animStep and actionIndex.
			if (!scrolled) {
				// 已到地图边缘，无法继续滚屏
				animStep = -1;
				actionIndex = -1;
			}
		} else {
			animStep = -1;
			actionIndex = -1;
		}
	}

	/**
	 * The margins are inclusive. A point exactly threshX inside the right edge still counts as
	 * visible.
	 */
	public final boolean isPointVisible(int screenX, int screenY, int threshX, int threshY) {
		if (screenX < cameraX + threshX)
			return false;
		if (screenX > (cameraX + screenWidth) - threshX)
			return false;
		if (screenY < cameraY + threshY)
			return false;
		return screenY <= (cameraY + screenHeight) - threshY;
	}

	private void drawArchiveSlots(Graphics graphics, int slots[]) {
		// No save data: show three empty slots, drawn as the "none" label.
		if (slots == null) {
			slots = new int[3];
			for (int i = 0; i < 3; i++) {
				slots[i] = -1;
			}
		}
		// The box is sized from the widest slot label plus 30 px of padding. y0 is the prompt row,
		// and y1..y3 are the three slots.
		int width = largeFont.stringWidth("\u7b2c \u4e00 \u5e55") + 30;
		int firstSlotY = largeFont.getHeight() + 2;
		int left = (screenWidth - width) >> 1;
		int y0 = (screenHeight >> 1) - 2 * firstSlotY;
		int y1 = (screenHeight >> 1) - firstSlotY;
		int y2 = screenHeight >> 1;
		int y3 = (screenHeight >> 1) + firstSlotY;

		drawFrame(graphics, left - 20, y0 - 5, width + 40, 4 * firstSlotY + 15);
		drawHeaderBar(graphics, left, y1, width, firstSlotY);
		drawHeaderBar(graphics, left, y2, width, firstSlotY);
		drawHeaderBar(graphics, left, y3, width, firstSlotY);

		for (int i = 0; i < 3; i++) {
			if (slots[i] == -1) {
				graphics.drawString("\u65e0", (screenWidth >> 1), y1 + 12 + i * firstSlotY, 33);
			} else {
				graphics.drawString(
						new StringBuffer().append("\u7b2c ").append(slots[i]).append(" \u5e55").toString(),
								(screenWidth >> 1), y1 + 12 + i * firstSlotY, 33);
			}
		}
		graphics.drawString("\u8bf7\u9009\u62e9\u5b58\u6863\u4f4d\u7f6e", (screenWidth >> 1), y0 + 12, 33);

		// Values of 3 and up restart at 0 here before the arrow pose is chosen.
		if (blinkFrame >= 3) {
			blinkFrame = 0;
		}
		switch (blinkFrame) {
		default:
			break;

		case 0: // '\0'
		case 1: // '\001'
			// delay is the selected slot row, 0..2.
			drawRotatedImage(graphics, bksImage, 27, 0, 13, 8, 4, left - 5 - 8, y1 + delay * firstSlotY + 2, 0);
			return;

		case 2: // '\002'
			drawRotatedImage(graphics, bksImage, 27, 0, 13, 8, 4, left - 3 - 8, y1 + delay * firstSlotY + 2, 0);
			break;
		}
	}

	private void drawArchiveScreen(Graphics graphics, int slots[]) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		drawArchiveSlots(graphics, slots);
	}

	public final void drawSettings(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);//背景
		
		graphics.setColor(56, 232, 214);
		graphics.fillRoundRect((screenWidth >> 1) - 27, 28, 54, 8, 8, 8);
		TextRenderer.drawColoredString(graphics, "\u6e38\u620f\u8bbe\u7f6e", 255, 255, 255, screenWidth >> 1, 28 + 8, 33);
		
		if (musicOn) 
		{
			TextRenderer.drawOutlinedString(graphics, "\u97f3\u4e50\uff1a \u5f00", 255, 255, 255, 0, 0, 255, screenWidth >> 1, 40, 17);
		} else {
			TextRenderer.drawOutlinedString(graphics, "\u97f3\u4e50\uff1a \u5173", 255, 255, 255, 0, 0, 255, screenWidth >> 1, 40, 17);
		}

	}

	private void setViewOffset(int offsetX, int offsetY) 
	{
		cameraX = offsetX;
		cameraY = offsetY;
	}

	private void centerOnTile(int tileCol, int tileRow) 
	{
		// The tables are row-major, indexed col + mapWidth * row.
		int px = tileXTable[tileCol + mapWidth * tileRow];
		int py = tileYTable[tileCol + mapWidth * tileRow];
		// Puts the tile's top-left (screenWidth - 16) / 2 px from the edge, e.g. 56 on a 128-px
		// screen, so the 16-px tile sits centered.
		setViewOffset(px - ((screenWidth - 16) >> 1), py - ((screenHeight - 16) >> 1));
	}

	public final void drawHelp(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(56,232, 214);
		graphics.fillRoundRect((screenWidth >> 1) - 27, 18, 54, 8, 8, 8);
		TextRenderer.drawColoredString(graphics, "帮助说明", 255, 255, 255, screenWidth >> 1, 18 + 8, 33);
		if (helpLines == null) 
		{
			// Wrapped once and cached. resetState clears helpLines so the next call re-wraps.
			helpLines = TextRenderer.wrapText((new StringBuffer().append(helpTitle).append("\n").append(helpBody).toString()), smallFont, 90, "");
		}
		String helpLines2[] = new String[helpLines.size()];
		int helpLineHeight = smallFont.getHeight();
		
		currentStep = 5;
		
		// Page count is ceil(lines / 5), e.g. 12 lines give 3 pages.
		if (helpLines.size() % currentStep != 0) {
			itemCount2 = helpLines.size() / currentStep + 1;//有余数则多加一页
		} else {
			itemCount2 = helpLines.size() / currentStep;	
		}
		graphics.setClip(0, 40, screenWidth, (helpLineHeight + 1) * currentStep);
		for (int i = 0; i < helpLines.size(); i++) {
			helpLines2[i] = (String) helpLines.elementAt(i);
			graphics.setColor(255, 255, 255);
			// Lines of earlier pages get y < 40 and fall outside the clip. The check below skips
			// lines of later pages.
			int y = 40 + (helpLineHeight + 1) * (i - itemCursor * currentStep);//（行高度 + 1）（第几行 - 当前页首行）
			if (y < 40 + (helpLineHeight + 1) * currentStep) 
			{
				graphics.drawString(helpLines2[i], (screenWidth - 90) >> 1, y, 20);
			}
		}
	
	graphics.setClip(0, 0, screenWidth, screenHeight);
	// The down arrow is shown on every page but the last. The up arrow below is shown on every
	// page but the first.
	if (itemCursor != itemCount2 - 1) {
		switch (blinkFrame) {
		default:
			break;

		case 0: // '\0'
		case 1: // '\001'
			drawClippedImage(graphics, (screenWidth >> 1) - 7, screenHeight - 10 - 8, bksImage, 27, 0, 13, 8);
			break;

		case 2: // '\002'
			drawClippedImage(graphics, (screenWidth >> 1) - 7, screenHeight - 8 - 8, bksImage, 27, 0, 13, 8);
			break;
		}	
	
	}
	if (itemCursor != 0) {
		switch (blinkFrame) {
		default:
			break;

		case 0: // '\0'
		case 1: // '\001'
			drawAligned(graphics, bksImage, 27, 0, 13, 8, 3, screenWidth >> 1, 20 + 10, 17);
			break;

		case 2: // '\002'
			drawAligned(graphics, bksImage, 27, 0, 13, 8, 3, screenWidth >> 1, 20 + 8, 17);
			break;
		}	
	
	}
}

	public final void drawChapterScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		String text = new StringBuffer().append("\u7b2c ").append(stage).append(" \u5e55").toString();
		TextRenderer.drawOutlinedString(graphics, text, 255, 255, 255, 0, 0, 255, screenWidth >> 1, screenHeight >> 1, 33);
		// 进度条
		int roundHeight=6;
		int width = 100;
		int x = (screenWidth - 100) / 2;
		int y = screenHeight - 40 - (roundHeight/2);

		int pct = loadProgress;
		int arc = 5;
		graphics.setColor(32,79,138);
		graphics.fillRoundRect(x, y, width, roundHeight, arc, roundHeight);
		// The fill is widened by 1/100 so that 100 % covers the whole bar: 100 * 101 / 100 = 101 ≥
		// width. 50 % gives 50 px.
		graphics.setClip(x, y, pct*(width+1)/ 100, roundHeight);
		graphics.setColor(255,171,69);
		graphics.fillRoundRect(x, y, width, roundHeight, arc, roundHeight);
	}

	private void drawResetConfirm(Graphics graphics) {
		String text = "\u786E\u8BA4\u91CD\u7F6E\u672C\u5173\uFF1F";//确认重置本关？
		int textWidth = largeFont.stringWidth(text);
		int textHeight = largeFont.getHeight();
		//边框
		drawFrame(graphics, ((screenWidth - textWidth) >> 1) - 7, ((screenHeight - textHeight) >> 1) - 7, textWidth + 14,
				textHeight + 14);
		graphics.drawString(text, screenWidth - textWidth >> 1, screenHeight - textHeight >> 1, 0);
	}
	
    private void drawSaveProgress(Graphics graphics)
    {
        String text = "\u4fdd\u5b58\u4e2d.";
        String text2 = (new StringBuffer())
            .append(text)
            .append("..")
            .toString();
        // Measured with the longest, two-extra-dot text so the frame does not resize as the dots
        // animate.
        int textWidth = smallFont.stringWidth(text2);
        drawFrame(graphics, (screenWidth - textWidth - 20) >> 1, (screenHeight - 14 - smallFont.getHeight()) >> 1, textWidth + 20, smallFont.getHeight() + 14);//x y 宽 高
        graphics.setClip((screenWidth - textWidth - 20) >> 1, (screenHeight - 14 - smallFont.getHeight()) >> 1, textWidth + 20, smallFont.getHeight() + 14);
        switch(blinkFrame)
        {
        case 1: // '\001'
            graphics.drawString((new StringBuffer())
                .append(text)
                .append(".")
                .toString(), (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
            break;

        case 2: // '\002'
            graphics.drawString((new StringBuffer())
                .append(text)
                .append("..")
                .toString(), (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
            break;

        // Frames 0 and 3 show the text with no extra dots.
        case 0: // '\0'
        case 3: // '\003'
            graphics.drawString(text, (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
            break;
        }
    }

	private void drawReadingProgress(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		String text = "\u8BFB\u53D6\u4E2D.";
		String text2 = (new StringBuffer()).append(text).append("..").toString();
		int textWidth = smallFont.stringWidth(text2);
		drawFrame(graphics, (screenWidth - textWidth - 20) >> 1, (screenHeight - 14 - smallFont.getHeight()) >> 1,
				textWidth + 20, smallFont.getHeight() + 14);
		switch (blinkFrame) {
		case 0: // '\0'
			graphics.drawString(text, (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1,
					20);
			break;

		case 1: // '\001'
			graphics.drawString((new StringBuffer()).append(text).append(".").toString(),
					(screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
			break;

		case 2: // '\002'
			graphics.drawString((new StringBuffer()).append(text).append("..").toString(),
					(screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
			break;
		}
	}
}
