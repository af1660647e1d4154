import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Board state lives in parallel arrays indexed alike: objects in columnIndex/colCounts/extraY,
 * actors in actors/spriteIds/cellFlags. Positions are pixels on a 16-pixel tile grid.
 */
public final class GameCanvas extends GameLoopCanvas
{
	  public static final Font largeFont = Font.getFont(
			Font.FACE_SYSTEM, 
			Font.STYLE_PLAIN, 
			Font.SIZE_LARGE);
	  
	  public static final Font smallFont = Font.getFont(
			Font.FACE_SYSTEM, 
			Font.STYLE_PLAIN, 
			Font.SIZE_SMALL);

	  public int[] boardSize = new int[2];
	  public int feathers = 10;
	  public Image bgImage = null;
	  
	  public static int screenWidth = 128;
	  public static int screenHeight = 128;
	  private boolean bonusActive = false;
	  private boolean busy = false;
	  private int blinkFrame = 0;
	  private int barHeight = 0;
	  private Image bksImage = null;
	  private Image headImage = null;
	  public int[] spriteIds;
	  public int[] cellFlags;
	  public AnimSprite[] actors;
	  public AnimSprite hero;
	  public AnimSprite dart = null;
	  public int[] columnIndex;
	  public int[] colCounts;
	  public int[] extraY;
	  public int extraIndex = -1;
	  public TextUtil imageLoader = new TextUtil();
	  private byte lastAction = -1;
	  public static byte currentMode;
	  public int targetIndex = -1;
	  public int actionIndex = -1;
	  public int hoveredCell = -1;
	  public byte mapWidth;
	  public byte mapHeight;
	  public static int counter;
	  public byte[] mapTiles;
	  public boolean hitFound;
	  public int elapsed;
	  /**
	   * Flat pairs of {tile id, type} read by getTileType in steps of 2. The length must stay
	   * even.
	   */
	  private int tileTypeTable[] = 
	  {
		2, 0,
		3, 0,
		4, 0,
		5, 4,
		6, 4,
		7, 4,
		8, 4,
		22, 4,
		23, 4,
		16, 0,
		17, 0,
		18, 0,
		19, 0,
		20, 0,
		21, 0,
		26, 0,
		27, 1,
		30, 0,
		44, 0,
	  };

	public RecordStore recordStore;
	public int selectedIndex = 0;

	public final void drawMenu(Graphics g)
	{
		// The 3 pixels added to the font height are the gap between rows. All five entries and the
		// cursor are spaced by this value.
		int _lineHeightScr = smallFont.getHeight() + 3;
		
		// The frame starts 10 pixels above the first entry and spans five rows plus 16 pixels.
		// With a 12-pixel font (row 15) on a 128-pixel screen this gives y = 24 and height 91.
		drawFrame(g, 
				14, 
				screenHeight / 2 - 2 * _lineHeightScr - 10, 
				100, 
				5 * _lineHeightScr + 16);

		// menu entries; the selected one is drawn in red
		if (selectedIndex == 0)
		{
			TextUtil.drawCenteredText(g, 
					"\u7ee7\u7eed\u6e38\u620f", 
					0xC8, 
					0, 
					0, 
					screenWidth / 2, 
					screenHeight / 2 - 2 * _lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawCenteredText(g, 
					"\u7ee7\u7eed\u6e38\u620f", 
					0, 
					0, 
					0xC8, 
					screenWidth / 2, 
					screenHeight / 2 - 2 * _lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 1)
		{
			TextUtil.drawCenteredText(g, "\u91cd\u7f6e\u5173\u5361", 0xC8, 0, 0, screenWidth / 2, 
					screenHeight / 2 -                                                   _lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawCenteredText(g, "\u91cd\u7f6e\u5173\u5361", 0, 0, 0xC8, screenWidth / 2, 
					screenHeight / 2 -                                                   _lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 2)
		{
			TextUtil.drawCenteredText(g, "\u6e38\u620f\u8bbe\u7f6e", 0xC8, 0, 0, screenWidth / 2, 
					                                          screenHeight / 2, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawCenteredText(g, "\u6e38\u620f\u8bbe\u7f6e", 0, 0, 0xC8, screenWidth / 2, 
					                                          screenHeight / 2, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 3)
		{
			TextUtil.drawCenteredText(g, 
					"\u5e2e\u52a9\u8bf4\u660e", 
					0xC8, 
					0, 
					0, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   _lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawCenteredText(g, 
					"\u5e2e\u52a9\u8bf4\u660e", 
					0, 
					0, 
					0xC8, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   _lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 4)
		{
			TextUtil.drawCenteredText(g, 
					"\u8fd4\u56de\u4e3b\u9898", 
					0xC8, 
					0, 
					0, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   2*_lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawCenteredText(g, 
					"\u8fd4\u56de\u4e3b\u9898", 
					0, 
					0, 
					0xC8, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   2*_lineHeightScr, 
					Graphics.HCENTER | Graphics.TOP);
		}
		
		// Frames 0 and 1 draw the cursor 28 pixels left of centre, and frame 2 draws it 2 pixels
		// further right. Any other frame draws no cursor.
		switch (blinkFrame)
		{
		case 0:
		case 1:
			// cursor
			drawRotatedImage(g,
					bksImage,
					27, 0, 13, 8,
					4,
					screenWidth / 2 - 28 - 13,
					screenHeight / 2 - 2 * _lineHeightScr + selectedIndex * _lineHeightScr,
					0);
			break;
		case 2:
			// cursor
			drawRotatedImage(g,
					bksImage,
					27, 0, 13, 8,
					4,
					screenWidth / 2 - 26 - 13,
					screenHeight / 2 - 2 * _lineHeightScr + selectedIndex * _lineHeightScr,
					0);
			break;
		}
	}

	private void drawFrame(Graphics g, int x, int y, int width, int height)
	{
		int ow = g.getColor();

		// The clip is limited to the frame while drawing. It is reset to the full screen and the
		// colour is restored on exit, so callers see no state change.
		g.setClip(x, y, width, height);
		
		// second ring
		int brc = 0x78351D;
		// third ring
		int mrc = 0xC4946C;
		// innermost ring
		int trc = 0xB25B29;
		// outer side edges
		int ml = 0x542509;
		// background
		int mc = 0xFFF3D1; 
		
		// background
		g.setColor(mc); 
		g.fillRect(x,y, width, height);
		
		int i = 0;
		int cx1 = x + i;
		int cy1 = y + i;
		int cx2 = (x + width - 1) - i;
		int cy2 = (y + height - 1) - i;
		
		// outer side edges
		g.setColor(ml);
		g.drawLine(cx1, cy1, cx1, cy2); // left
		g.drawLine(cx2, cy1, cx2, cy2); // right
		
		// second ring
		g.setColor(brc);
		// Each ring sits one pixel further in. Its top and bottom run one row above its sides,
		// which gives the stepped corners.
		g.drawLine(cx1+1, cy1, cx2-1, cy1); // top
		g.drawLine(cx1+1, cy2, cx2-1, cy2); // bottom
		g.drawLine(cx1+1, cy1+1, cx1+1, cy2-1); // left
		g.drawLine(cx2-1, cy1+1, cx2-1, cy2-1); // right
		
		// third ring
		g.setColor(mrc);
		g.drawLine(cx1+2, cy1+1, cx2-2, cy1+1); // top
		g.drawLine(cx1+2, cy2-1, cx2-2, cy2-1); // bottom
		g.drawLine(cx1+2, cy1+2, cx1+2, cy2-2); // left
		g.drawLine(cx2-2, cy1+2, cx2-2, cy2-2); // right
		
		// innermost ring
		g.setColor(trc);
		g.drawLine(cx1+3, cy1+2, cx2-3, cy1+2); // top
		g.drawLine(cx1+3, cy2-2, cx2-3, cy2-2); // bottom
		g.drawLine(cx1+3, cy1+3, cx1+3, cy2-3); // left
		g.drawLine(cx2-3, cy1+3, cx2-3, cy2-3); // right

		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		
		g.setColor(ow);
	}
	
	// Looks for a pushable object right ahead of (x, y) in the given direction that can
	// move on by one tile; if found, it is remembered as the object being pushed.
	private boolean tryPushObject(int x, int y, int orientation)
	{
		// With no objects loaded nothing can be pushed.
		if (columnIndex == null)
			return false;

		// Orientation 0 looks toward smaller y, 1 toward larger y, 2 toward smaller x and 3 toward
		// larger x.
		switch (orientation)
		{
		case 0:
			if (y != 0)
			{
				for (int i = 0; i < columnIndex.length; i++)
				{
					// Only objects of kind 1 or 3 can be pushed. The object must share the
					// pusher's column and start within the 16 pixels ahead: for y = 64 that is 32
					// < extraY <= 48. It must also be able to move one tile further with nothing
					// in the way, and the pusher's own next tile must be free.
					if ((columnIndex[i] == 1 || columnIndex[i] == 3) &&
						colCounts[i] == x &&
						extraY[i] <= y - 16 &&
						extraY[i] > y - 32 &&
						canWalkOn(colCounts[i], extraY[i], 0) &&
						!hasObjectNear(colCounts[i], extraY[i], 0) &&
						!hasActorNear(colCounts[i], extraY[i], 0) &&
						isTileFree(x, y, orientation))
					{
						// extraIndex and hitFound are set together and only on success. A failed
						// call leaves both untouched.
						extraIndex = i;
						hitFound = true;
						return true;
					}
				}
			}
			break;

		case 1:
			if (y != (mapHeight - 1) * 16)
			{
				for (int i = 0; i < columnIndex.length; i++)
				{
					if ((columnIndex[i] == 1 || columnIndex[i] == 3) &&
						colCounts[i] == x &&
						extraY[i] >= y + 16 &&
						extraY[i] < y + 32 &&
						canWalkOn(colCounts[i], extraY[i], 1) &&
						!hasObjectNear(colCounts[i], extraY[i], 1) &&
						!hasActorNear(colCounts[i], extraY[i], 1) &&
						isTileFree(x, y, orientation))
					{
						extraIndex = i;
						hitFound = true;
						return true;
					}
				}
			}
			break;

		case 2:
			if (x != 0)
			{
				for (int i = 0; i < columnIndex.length; i++)
				{
					if ((columnIndex[i] == 1 || columnIndex[i] == 3) &&
						colCounts[i] <= x - 16 &&
						colCounts[i] > x - 32 &&
						extraY[i] == y &&
						canWalkOn(colCounts[i], extraY[i], 2) &&
						!hasObjectNear(colCounts[i], extraY[i], 2) &&
						!hasActorNear(colCounts[i], extraY[i], 2) &&
						isTileFree(x, y, orientation))
					{
						extraIndex = i;
						hitFound = true;
						return true;
					}
				}
			}
			break;

		case 3:
			if (x != (mapWidth - 1) * 16)
			{
				for (int i = 0; i < columnIndex.length; i++)
				{
					if ((columnIndex[i] == 1 || columnIndex[i] == 3) &&
						colCounts[i] >= x + 16 &&
						colCounts[i] < x + 32 &&
						extraY[i] == y &&
						canWalkOn(colCounts[i], extraY[i], 3) &&
						!hasObjectNear(colCounts[i], extraY[i], 3) &&
						!hasActorNear(colCounts[i], extraY[i], 3) &&
						isTileFree(x, y, orientation))
					{
						extraIndex = i;
						hitFound = true;
						return true;
					}
				}
			}
			break;
		}
		return false;
	}
	
	private boolean hasObjectNear(int x, int y, int orientation)
	{
  		switch (orientation)
  		{
  		case 0:
  			if (columnIndex == null)
  				return false;
  			for (int i = 0; i < columnIndex.length; i++)
  			{
  				// Kinds above 3 never count as obstacles here.
  				if (columnIndex[i] <= 3)
  				{
	  				// The window covers everything overlapping the tile ahead. For y = 64 that is
	  				// x within 15 pixels either way and 32 < extraY < 64. The bounds are strict,
	  				// so an object at exactly (x, y) is not counted.
	  				if (colCounts[i] >  x - 16            &&
	  					colCounts[i] <  x + 16            &&
	  				    extraY[i] > y - 2 * 16 &&
	  				    extraY[i] < y)
	  				{
	  					// The object recorded in extraIndex is ignored only while hitFound is
	  					// false. Any other object in the window blocks.
	  					if (extraIndex != i)
	  						return true;
	  				
	  					if (hitFound)
	  						return true;
	  				}
  				}
  			}
  			break;
  			
  		case 1:
  			if (columnIndex == null)
  				return false;
  			for (int i = 0; i < columnIndex.length; i++)
  			{
  				if (columnIndex[i] <= 3)
  				{
	  				if (colCounts[i] >  x - 16            &&
	  					colCounts[i] <  x + 16            &&
	  				    extraY[i] < y + 2 * 16 &&
	  				    extraY[i] > y)
	  				{
	  					if (extraIndex != i)
	  						return true;
	  				
	  					if(hitFound)
	  						return true;
	  				}
  				}
   			}
  			break;
  			
  		case 2:
  			if (columnIndex == null)
  				return false;
  			for (int i = 0; i < columnIndex.length; i++)
  			{
  				if (columnIndex[i] <= 3)
  				{
	  				if (colCounts[i] >  x - 2 * 16 &&
	  					colCounts[i] <  x                &&
	  				    extraY[i] > y - 16 &&
	  				    extraY[i] < y + 16)
	  				{
	  					if (extraIndex != i)
	  						return true;
	  				
	  					if(hitFound)
	  						return true;
	  				}
  				}
   			}
  			break;
  			
  		case 3:
  			if (columnIndex == null)
  				return false;
  			for (int i = 0; i < columnIndex.length; i++)
  			{
  				if (columnIndex[i] <= 3)
  				{
	  				if (colCounts[i] <  x + 2 * 16 &&
	  					colCounts[i] >  x  				 &&
	  				    extraY[i] > y - 16 &&
	  				    extraY[i] < y + 16)
	  				{
	  					if (extraIndex != i)
	  						return true;
	  				
	  					if(hitFound)
	  						return true;
	  				}
  				}
   			}
  			break;
  		};
		return false;
	}
	
	private boolean hasActorNear(int x, int y, int orientation)
	{
		switch (orientation)
		{
		case 0:
  			// The loop runs to spriteIds.length but reads actors, so actors must hold at least
  			// that many entries.
  			for (int i = 0; i < spriteIds.length; i++)
  			{
  				// This is the same strict window as hasObjectNear, applied to actor positions.
  				if (actors[i].x > x -  16            &&
  					actors[i].x < x +  16			   &&
  					actors[i].y > y - 2 * 16 &&
  					actors[i].y < y)
  				return true;
  			}
  			break;
  		
		case 1:
  			for (int i = 0; i < spriteIds.length; i++)
  			{
  				if (actors[i].x > x - 16 &&
  					actors[i].x < x + 16 &&
  					actors[i].y < y + 2 * 16 &&
  					actors[i].y > y)
  				return true;
  			}
  			break;
		
		case 2:
  			for (int i = 0; i < spriteIds.length; i++)
  			{
  				if (actors[i].x > x - 2 * 16 &&
  					actors[i].x < x &&
  					actors[i].y > y - 16 &&
  					actors[i].y < y + 16)
  				return true;
  			}
  			break;
		
		case 3:
  			for (int i = 0; i < spriteIds.length; i++)
  			{
  				if (actors[i].x < x + 2 * 16 &&
  					actors[i].x > x &&
  					actors[i].y > y - 16 &&
  					actors[i].y < y + 16)
  				return true;
  			}
  			break;
		};
		return false;
	}
	
	private boolean isTileFree(int x, int y, int orientation)
	{
		// pixelToTile returns {column, row}. Each branch returns false at the map edge before
		// indexing the neighbour, so c + mapWidth * row stays inside mapTiles.
		int c = pixelToTile(x, y)[0];
		int r = pixelToTile(x, y)[1];
		switch (orientation)
		{
		case 0:
			if (r == 0)
				return false;

			// The pusher's neighbouring tile is blocked by types 2, 3 and 4. canWalkOn blocks 1, 3
			// and 4 instead, so a type-2 tile stops the pusher but not the pushed object, and type
			// 1 the reverse.
			if (mapTiles[c + mapWidth * (r - 1)] != 0)
			if (getTileType(mapTiles[c + mapWidth * (r - 1)]) == 2 || 
				getTileType(mapTiles[c + mapWidth * (r - 1)]) == 3 ||
				getTileType(mapTiles[c + mapWidth * (r - 1)]) == 4)
				return false;
			break;
			
		case 1:
			if (r == mapHeight - 1)
				return false;

			if (mapTiles[c + mapWidth * (r + 1)] != 0)
			if (getTileType(mapTiles[c + mapWidth * (r + 1)]) == 2 || 
				getTileType(mapTiles[c + mapWidth * (r + 1)]) == 3 ||
				getTileType(mapTiles[c + mapWidth * (r + 1)]) == 4)
				return false;
			break;
			
		case 2:
			if (c == 0)
				return false;

			if (mapTiles[c - 1 + mapWidth * r] != 0)
			if (getTileType(mapTiles[c - 1 + mapWidth * r]) == 2 || 
				getTileType(mapTiles[c - 1 + mapWidth * r]) == 3 ||
				getTileType(mapTiles[c - 1 + mapWidth * r]) == 4)
				return false;
			break;
			
		case 3:
			if (c == mapWidth - 1)
				return false;

			if (mapTiles[c + 1 + mapWidth * r] != 0)
			if (getTileType(mapTiles[c + 1 + mapWidth * r]) == 2 || 
				getTileType(mapTiles[c + 1 + mapWidth * r]) == 3 ||
				getTileType(mapTiles[c + 1 + mapWidth * r]) == 4)
				return false;
			break;
		}
		return true;
	}
	
	/**
	 * Returns 0 for the empty tile, the paired value for a listed tile, and 3 otherwise. For
	 * example, tile 5 gives 4 and an unlisted tile gives 3, which both canWalkOn and isTileFree
	 * treat as blocking.
	 */
	private int getTileType(int tile)
	{
		if(tile == 0)
			return 0;

		// Linear scan of the pairs, so the first entry for a repeated tile id wins.
		for(int i = 0; i < tileTypeTable.length; i += 2)
			if(tileTypeTable[i] == tile)
				return tileTypeTable[i + 1];
		
		return 3;
	}
	
	private boolean canWalkOn(int x, int y, int orientation)
	{
		int c = pixelToTile(x, y)[0];
		int r = pixelToTile(x, y)[1];
		switch (orientation)
		{
		case 0:
			if (r == 0)
				return false;

			if (mapTiles[c + mapWidth * (r - 1)] != 0)
				if (getTileType(mapTiles[c + mapWidth * (r - 1)]) == 1 || 
					getTileType(mapTiles[c + mapWidth * (r - 1)]) == 3 ||
					getTileType(mapTiles[c + mapWidth * (r - 1)]) == 4)
				return false;
			break;
			
		case 1:
			if (r == mapHeight - 1)
				return false;

			if (mapTiles[c + mapWidth * (r + 1)] != 0)
				if (getTileType(mapTiles[c + mapWidth * (r + 1)]) == 1 || 
					getTileType(mapTiles[c + mapWidth * (r + 1)]) == 3 ||
					getTileType(mapTiles[c + mapWidth * (r + 1)]) == 4)
				return false;
			break;
			
		case 2:
			if (c == 0)
				return false;

			if (mapTiles[c - 1 + mapWidth * r] != 0)
				if (getTileType(mapTiles[c - 1 + mapWidth * r]) == 1 || 
					getTileType(mapTiles[c - 1 + mapWidth * r]) == 3 ||
					getTileType(mapTiles[c - 1 + mapWidth * r]) == 4)
				return false;
			break;
			
		case 3:
			if (c == mapWidth - 1)
				return false;

			if (mapTiles[c + 1 + mapWidth * r] != 0)
				if (getTileType(mapTiles[c + 1 + mapWidth * r]) == 1 || 
					getTileType(mapTiles[c + 1 + mapWidth * r]) == 3 ||
					getTileType(mapTiles[c + 1 + mapWidth * r]) == 4)
				return false;
			break;
		}
		return true;
	}
	
	private void switchActor()
	{
		// Control passes only to an actor whose anchorX is -1. If hero is neither of the first two
		// actors, nothing changes.
		if (hero == actors[0])
		{
			if (actors.length > 1)
			if (actors[1].anchorX == -1)
			{
				hero = actors[1];
				showMessage("\u63a7\u5236\u89d2\u8272\u5207\u6362\u81f3\u53e4\u660a\u5929\u3002");
			}
		}
		else
			if (hero == actors[1])
			{
				if (actors[0].anchorX == -1)
				{
					hero = actors[0];
					showMessage("\u63a7\u5236\u89d2\u8272\u5207\u6362\u81f3\u5929\u6167\u3002");
				}
			}
	}
	
	/**
	 * The old mode must be copied before it is overwritten, or lastAction would equal the new
	 * mode.
	 */
	private void setState(byte action)
	{
		lastAction = currentMode;
		currentMode = action;
	}

	private void drawLetterbox(Graphics gc)
	{
		// A bar height of 0 skips drawing entirely. Otherwise equal black bars cover the top and
		// bottom edges.
		if (barHeight == 0)
			return;
		gc.setColor(0);
		gc.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		gc.fillRect(0, 0, GameCanvas.screenWidth, barHeight);
		gc.fillRect(0, GameCanvas.screenHeight - barHeight, GameCanvas.screenWidth, barHeight);
	}
	
	private void drawHeaderBar(Graphics g, int x, int y, int width, int height)
	{
		int ow = g.getColor();

		g.setClip(x, y, width, height);

		// background
		int brc = 0xC4946C;
		// dark stripes
		int mrc = 0x78351D;
		// bottom edge
		int ml = 0x330303;
		// bright stripes
		int bc = 0xFFF3D1;
		// lower stripe
		int blc = 0xB25B29;
		
		// horizontal start offset
		int vt = 0;
		// horizontal end offset
		int vb = 0;
		
		// background
		g.setColor(brc);
		g.fillRect(x,y, width, height);
		
		// bright stripes
		g.setColor(bc);
		// Rows 0 to 2 and the last four rows are fixed. With height 17 the bottom stripes land on
		// rows 13 to 16.
		g.drawLine(x+vt, y+0, x+width-1-vb, y+0); // top
		g.drawLine(x+vt, y+2, x+width-1-vb, y+2); // top
		
		// lower stripe
		g.setColor(blc);
		g.drawLine(x+vt, y+height-4, x+width-1-vb, y+height-4); // bottom
		
		// dark stripes
		g.setColor(mrc);
		g.drawLine(x+vt, y+1, x+width-1-vb, y+1); // top
		g.drawLine(x+vt, y+height-2, x+width-1-vb, y+height-2); // bottom
		g.drawLine(x+vt, y+height-3, x+width-1-vb, y+height-3); // bottom
		
		// bottom edge
		g.setColor(ml);
		g.drawLine(x+vt, y+height-1, x+width-1-vb, y+height-1); // bottom
		
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		g.setColor(ow);
	}
	
	private void drawHeadPanel(Graphics g)
	{
		if (actors == null)
			return;
		
		// The image is loaded on first use and kept afterwards.
		if (headImage == null)
			headImage = imageLoader.loadImage("/head.png");

		drawHeaderBar(g, 0, 0, screenWidth, 17);
		
		if (actors[0] == hero)
		{
			drawClippedImage(g, 5, 1, headImage, 0, 0, 26, 13);
			int _emblemCount = 0;
			
			// Flag values 0, 1 and 2 draw overlays 26, 17 and 8 pixels wide, each one starting
			// further right. Other values draw no overlay.
			switch (cellFlags[0])
			{
			case 0:
				drawClippedImage(g, 5, 1, headImage, 0, 26, 26, 13);
				break;
			case 1:
				drawClippedImage(g, 13, 1, headImage, 8, 26, 17, 13);
				break;
			case 2:
				drawClippedImage(g, 22, 1, headImage, 17, 26, 8, 13);
				break;
			}
			
			switch (boardSize[0])
			{
			case 1:
				if (bksImage == null)
					bksImage = imageLoader.loadImage("/bks.png");
				drawClippedImage(g,
						35, 3,
						bksImage,
						10, 0, 17, 10);
				break;
			}
		}
		else if (actors[1] == hero)
		{
			drawClippedImage(g, 5, 1, headImage, 0, 13, 26, 13);
			int _emblemCount = 0;
			
			switch (cellFlags[1])
			{
			case 0:
				drawClippedImage(g, 5, 1, headImage, 0, 39, 26, 13);
				break;
			case 1:
				drawClippedImage(g, 13, 1, headImage, 8, 39, 17, 13);
				break;
			case 2:
				drawClippedImage(g, 22, 1, headImage, 17, 39, 8, 13);
				break;
			}
			
			// projectile icon and remaining count
			drawClippedImage(g, 
					57, 5, 
					dart.data.images[0],
					12, 6, 12, 6);
			
			drawClippedImage(g,
					71, 6,
					TextUtil.numberImage,
					55, 2, 5, 5);
			
			TextUtil.drawNumber(g, 
								feathers, 
								77, 4);
			
			switch (boardSize[1])
			{
			case 1:
				if (bksImage == null)
					bksImage = imageLoader.loadImage("/bks.png");
				drawClippedImage(g,
						35, 3,
						bksImage,
						10, 0, 17, 10);
				break;
			}
		}
	}
	
	// True when the save record store exists and holds at least one record.
	private boolean hasSavedGame()
	{
		try 
		{
			// Passing false means the store is never created here. A missing store throws instead.
			recordStore = RecordStore.openRecordStore("RS_Phoenix", false);
		} 
		catch (RecordStoreException e)
		{
			e.printStackTrace();
		}
		
		if (recordStore == null)
			return false;
		
		try
		{
			if (recordStore.getNumRecords() == 0)
			{
				// The store is closed and the field cleared on both paths, so a successful check
				// never leaves the store open.
				recordStore.closeRecordStore();
				recordStore = null;
				return false;
			}
			else
			{
				recordStore.closeRecordStore();
				recordStore = null;
				return true;
			}
		}
		catch(RecordStoreNotOpenException e)
		{
			e.printStackTrace();
		}
		catch(RecordStoreException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
}
