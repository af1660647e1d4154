import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends BaseCanvas {

	public Image logoImage = null;
	public boolean enabled = false;

	public static int screenHeight=128;

	public static byte currentMode;

	public static int counter;

	public RecordStore recordStore;
	public RecordFile dataReader = new RecordFile();
	private boolean busy=false;
	private boolean busy2=false;
	public int selectedIndex = 0;
	public int delay = 0;
	private int animStep = -1;

	public Image headingImage = null;
	private Image menuImage = null;

	private Image bksImage = null;
	private Image headImage = null;

	public int [] spriteIds;
	public int [] cellFlags;
	public AnimSprite [] actors;//Спрайты

	public int [] boardSize = new int[2];
	public int feathers = 10;
	public AnimSprite player;

	public AnimSprite dart = null;
	public int [] columnIndex;
	public int [] colCounts;
	public int [] extraY;
	public int [] colTargets;
	public int [] propActive;
	public TextUtil imageLoader = new TextUtil();

	public static final Font smallFont = Font.getFont(0, 0, Font.SIZE_SMALL);

	private int frameDelay2 = 60;
	public int stage = 1;
	public int levelId = -1;
	public int [] columnHints;
	public int blockChosen = -1;
	public int lastCol = -1;
	public int lastCol2 = -1;

	public int keyIndex = -1;
	public byte [] activeData = null;
	
	public int baseX = -1;
	public int actionIndex = -1;
	public int hoveredCell = -1;
	public int cachedIndex = -1;

	public byte [][] mapData;
	public byte [][] tileData;
	public int [][] gridValues;
	public int [][] frameTable;
	public int [][] collisionMap;
	public int [][] animTable;
	public int [][] cellIds;
	public int [][] cellAnim;
	public String [][] labelGrid;
	public String [] labels;
	public int [][] animRules;
	public int [][] gridLinks;
	public int [] itemCounts;
	public int [][] cellCosts;
	public byte [][] cellNotes;

	public static Image mapImage;//Map image
	public byte mapWidth;//Ширина карты
	public byte mapHeight;//Высота карты
	public int cameraX = 0;
	public int cameraY = 0;
	public int [] tileX;//<~Массив значений по оси х
	public int [] tileY;//<~Массив значений по оси у

	private int checksum;
	public byte [] mapTiles;
	private boolean hasSelection;
	public Vector effects;
	public Vector helpLines;

	private static Random random;

	private String helpTitle;

	// Every array in the save record is stored as its length (0 = none) followed by its values
	private void loadGame(int slot)
	{
		try
		{
			// Old images and vectors are dropped, and the collector runs before the record is
			// read. This leaves room for the map and sprite data on small heaps.
			resetState();

			if(headingImage != null)
			{
				headingImage = null;
			}
			if(menuImage != null)
			{
				menuImage = null;
			}
			if(helpLines != null)
			{
				helpLines = null;
			}
			if(effects != null)
			{
				effects = null;
			}
			
			if(bksImage == null)
			{
				bksImage = imageLoader.loadImage("/bks.png");
			}
			if(headImage == null)
			{
				headImage = imageLoader.loadImage("/head.png");
			}
			
			// serviceRepaints blocks until the paint finishes, so the loading screen appears
			// before the long read starts.
			refresh();
			System.gc();

			// The slot selects which saved record to read from the RS_Phoenix store.
			dataReader.open("RS_Phoenix", slot);

			int number, i;
			int mainHeroIndex;

			// The save writer must produce fields in exactly this order and width; one mismatch
			// shifts every later field.
			stage = dataReader.readByte();
			cameraX = dataReader.readInt();
			cameraY = dataReader.readInt();
			hasSelection = dataReader.readBoolean();

			int [] spritesX = null;
			int [] spritesY = null;
			int [] sprites_state = null;

			number=dataReader.readInt();
			if(number == 0)
			{
				spriteIds = null;
			}
			else
			{
				spriteIds = new int[number];
				
				// These are temporaries. They are applied to the actors only after cellAnim is
				// read, because the actors cannot be built before then.
				spritesX = new int[number];
				spritesY = new int[number];
				sprites_state = new int[number];
				
				for(i = 0; i < number; i++)
				{
					spriteIds[i] = dataReader.readInt();
					spritesX[i] = dataReader.readInt();
					spritesY[i] = dataReader.readInt();
					sprites_state[i] = dataReader.readInt();
				}
			}
			number=dataReader.readInt();
			if(number == 0)
			{
				cellFlags = null;
			}
			else
			{
				cellFlags = new int[number];
				for(i = 0; i < number; i++)
				{
					cellFlags[i] = dataReader.readInt();
				}
			}
			boardSize = new int[2];
			boardSize[0] = dataReader.readInt();
			boardSize[1] = dataReader.readInt();

			feathers = dataReader.readInt();

			checksum = dataReader.readInt();
				
			number = dataReader.readInt();
			if(number == 0)
			{
				columnIndex = null;
			}
			else
			{
				columnIndex = new int[number];
				for(i = 0; i < number; i++)
				{
					columnIndex[i] = dataReader.readInt();
				}
			}
			
			number=dataReader.readInt();
			if(number == 0)
			{
				colTargets = null;
			}
			else
			{
				colTargets = new int[number];
				for(i = 0; i < number; i++)
				{
					colTargets[i] = dataReader.readInt();
				}
			}
			
			number=dataReader.readInt();
			if(number == 0)
			{
				colCounts = null;
			}
			else
			{
				colCounts = new int[number];
				
				for(i=0;i<colCounts.length;i++)
				{
					colCounts[i]=dataReader.readInt();
				}
			}
			
			number=dataReader.readInt();
			if(number == 0)
			{
				extraY = null;
			}
			else
			{
				extraY = new int[number];
				
				for(i=0;i<extraY.length;i++)
				{
					extraY[i]=dataReader.readInt();
				}
			}
			
			number=dataReader.readInt();
			if(number == 0)
			{
				propActive = null;
			}
			else
			{
				propActive = new int[number];
				
				for(i=0;i<propActive.length;i++)
				{
					propActive[i] = dataReader.readInt();
				}
			}
			
			// A width of 0 means no map, and then no height byte follows. mapWidth and mapHeight
			// keep their previous values in that case. Otherwise width * height tile bytes follow,
			// e.g. 20 x 15 = 300.
			byte map_w = dataReader.readByte();
			if(map_w == 0)
			{
				mapTiles = null;
			}
			else
			{
				mapWidth = map_w;
				mapHeight = dataReader.readByte();
			
				mapTiles = new byte[mapWidth * mapHeight];
							
				for(i = 0; i < (mapWidth * mapHeight); i++)
				{
					mapTiles[i] = dataReader.readByte();
				}
			}
		
			System.gc();
			System.gc();

			mapImage = imageLoader.loadImage("/map.png");
			mapImage.getWidth();

			// These three jagged arrays store their counts and row lengths as single signed bytes,
			// so each must stay at or below 127.
			number = dataReader.readByte();
			if(number == 0)
			{
				cellNotes = null;
			}
			else
			{
				cellNotes = new byte[number][];
				for(i = 0; i < number; i++)
				{
					int length = dataReader.readByte();
					cellNotes[i] = new byte[length];
					for(int i2 = 0; i2 < length; i2++)
					{
						cellNotes[i][i2] = dataReader.readByte();
					}
				}
			}
					
			number = dataReader.readByte();
			if(number == 0)
			{
				tileData = null;
			}
			else
			{
				tileData = new byte[number][];
				for(i = 0; i < number; i++)
				{
					int length = dataReader.readByte();
					tileData[i] = new byte[length];
					for(int i2 = 0; i2 < length; i2++)
					{
						tileData[i][i2] = dataReader.readByte();
					}
				}
			}
			
			number = dataReader.readByte();
			if(number == 0)
			{
				mapData = null;
			} 
			else
			{
				mapData = new byte[number][];
				for(i = 0; i < number; i++)
				{
					int length = dataReader.readByte();
					mapData[i] = new byte[length];
					for(int i2 = 0; i2 < length; i2++)
					{
						mapData[i][i2] = dataReader.readByte();
					}
				}
			}

			number = dataReader.readInt();
			if(number == 0)
			{
				columnHints = null;
			}
			else
			{
				columnHints = new int[number];
				for(i = 0; i < number; i++)
				{
					columnHints[i] = dataReader.readInt();
				}
			}

			// Each 2D array is stored as a row count and then a column count, with the column
			// count written only when the row count is nonzero. Cells follow row by row, and every
			// row has the same length.
			int yLines;
			int xLines = dataReader.readInt();
			if(xLines == 0)
			{
				cellIds=null;
			}
			else
			{
				yLines = dataReader.readInt();
				cellIds = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						cellIds[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				cellAnim=null;
			}
			else
			{
				yLines = dataReader.readInt();
				cellAnim = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						cellAnim[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				collisionMap=null;
			}
			else
			{
				yLines = dataReader.readInt();
				collisionMap = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						collisionMap[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				animTable=null;
			}
			else
			{
				yLines = dataReader.readInt();
				animTable = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						animTable[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				frameTable = null;
			}
			else
			{
				yLines = dataReader.readInt();
				frameTable = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						frameTable[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				gridLinks = null;
			}
			else
			{
				yLines = dataReader.readInt();
				gridLinks = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						gridLinks[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				animRules = null;
			}
			else
			{
				yLines = dataReader.readInt();
				animRules = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						animRules[i][i2] = dataReader.readInt();
					}
				}
			}
					
			number = dataReader.readInt();
			if(number == 0)
			{
				itemCounts = null;
			}
			else
			{
				itemCounts = new int[number];
				for(i = 0; i < number; i++)
				{
					itemCounts[i] = dataReader.readInt();
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				cellCosts = null;
			}
			else
			{
				yLines = dataReader.readInt();
				cellCosts = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						cellCosts[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				gridValues = null;
			}
			else
			{
				yLines = dataReader.readInt();
				gridValues = new int[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						gridValues[i][i2] = dataReader.readInt();
					}
				}
			}

			xLines = dataReader.readInt();
			if(xLines == 0)
			{
				labelGrid = null;
			}
			else
			{
				yLines = dataReader.readInt();
				labelGrid = new String[xLines][yLines];
				for(i = 0; i < xLines; i++)
				{
					for(int i2 = 0; i2 < yLines; i2++)
					{
						labelGrid[i][i2] = dataReader.readString();
					}
				}
			}

			number = dataReader.readInt();
			if(number == 0)
			{
				labels = null;
			}
			else
			{
				labels = new String[number];
				for(i = 0; i < number; i++)
				{
					labels[i] = dataReader.readString();
				}
			}
		
			// This must run after mapWidth and mapTiles are read and before the actors are built,
			// because arrow actors take their offset from tileX/tileY.
			buildTileCoords();
			
			System.gc();

			// Each actor takes its type and setup from the cellAnim row whose column 0 equals its
			// id. That row gives column 1 and 2 as a tile position, column 3 as the start motion,
			// and columns 4 to 6 as constructor arguments. If several rows match, the last one
			// wins. If none match, the slot stays null.
			actors = new AnimSprite[spriteIds.length];
			for(i = 0; i < spriteIds.length; i++)
			{
				for(int i2 = 0; i2 < cellAnim.length; i2++)
				{
					if(cellAnim[i2][0] == spriteIds[i])
					{
						if(spriteIds[i] == 0)
						{
							actors[i] = new AnimSprite(new SpriteData(1, "hero0.bin"));
							player=actors[i];
						}
						else if(spriteIds[i] == 1)
						{
							actors[i] = new AnimSprite(new SpriteData(1, "hero1.bin"));
						}
						else 
						{
							if(spriteIds[i] == 2)
							{
								// A zero in column 6 selects the two-argument constructor, and a
								// nonzero value passes it as a third argument.
								if(cellAnim[i2][6] == 0)
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], new SpriteData(1, "enemy2.bin"));
								}
								else
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], cellAnim[i2][6], new SpriteData(1, "enemy2.bin"));
								}
							}
							else if(spriteIds[i] >= 3 && spriteIds[i] <= 10)
							{
								if(cellAnim[i2][6] == 0)
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], new SpriteData(1, "enemy3.bin"));
								}
								else
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], cellAnim[i2][6], new SpriteData(1, "enemy3.bin"));
								}
							}
							else if(spriteIds[i] > 10 && spriteIds[i] <= 20)
							{
								if(cellAnim[i2][6] == 0)
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], new SpriteData(1, "enemy11.bin"));
								}
								else
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], cellAnim[i2][6], new SpriteData(1, "enemy11.bin"));
								}
							}
							else if(spriteIds[i] > 20 && spriteIds[i] <= 30)
							{
								if(cellAnim[i2][6] == 0)
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], new SpriteData(1, "enemy21.bin"));
								}
								else
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], cellAnim[i2][6], new SpriteData(1, "enemy21.bin"));
								}
							}
							else if(spriteIds[i] > 30 && spriteIds[i] <= 40)
							{
								if(cellAnim[i2][6] == 0)
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], new SpriteData(1, "enemy31.bin"));
								}
								else
								{
									actors[i] = new AnimSprite(cellAnim[i2][4], cellAnim[i2][5], cellAnim[i2][6], new SpriteData(1, "enemy31.bin"));
								}
							}
							else
							{
								actors[i] = new AnimSprite(new SpriteData(1, "arrow.bin"));
								// The tile index is column + mapWidth * row. For example, column
								// 3, row 2 on a 20-wide map gives 3 + 40 = 43. This index reads
								// tileX/tileY, so buildTileCoords must already have run.
								actors[i].setOffset(tileX[cellAnim[i2][1]+mapWidth*cellAnim[i2][2]], tileY[cellAnim[i2][1]+mapWidth*cellAnim[i2][2]]);
							}
						}
						actors[i].state = sprites_state[i];
						actors[i].setPosition(spritesX[i], spritesY[i]);
						actors[i].setMotion(cellAnim[i2][3], 0);
					}
				}
			}

			if(dart == null)
			{
				// The dart sprite is built once and reused across loads; only its state and motion
				// are reset.
				dart = new AnimSprite(new SpriteData(1, "dart.bin"), true, false, false);
			}
			dart.state = 0;
			dart.setMotion(0, 1);
			
			// This byte is read last. A value of 0 or 1 picks actors[0] or actors[1]. Any other
			// value keeps the player set when the id 0 sprite was built.
			mainHeroIndex = dataReader.readByte();
			switch(mainHeroIndex)
			{
				case 0:
					player = actors[0];
				break;
				case 1:
					player = actors[1];
				break;
			}
			
			dataReader.close();
			setState((byte) 5);
			playTrack(1, true, frameDelay2);
				
			// startStage switches the state from 5 to 6 right away.
			startStage(1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void startStage(int i)
	{
		setState((byte) 6);
		
		actionIndex = 10;
		baseX = 100;
		activeData = new byte[0];
		// Stage 0 starts the animation at step 1, and every other stage starts it at step 16.
		if(i == 0)
		{
			animStep = 1;
		}
		else
		{
			animStep = 16;
		}
		
		this.cachedIndex = i;
	}
	
	public final void updateActors()
	{
		int i2 = 0;
		int i3 = 0;
		int val = 0;
		
		if(spriteIds == null)
		{
			return;
		}
		
		for(int i = 0; i < spriteIds.length; i++)
		{
			// Ids 0 and 1 are the heroes and are not moved here.
			if(spriteIds[i] == 0 || spriteIds[i] == 1)
			{
				continue;
			}
			
			// Ids below 41 are enemies that chase a target piece. Higher ids are arrows driven by
			// their tick.
			if(spriteIds[i] < 41)
			{
			i2 = getSpriteTarget(i);
			
			// A target of -1 means no target, so the sprite follows its own motion.
			if(i2 == -1)
			{
				updateSprite(i);
				continue;
			}
			else
			{
				int x1 = findPieceById(i2).x;
				int y1 = findPieceById(i2).y;
				
				int x2 = actors[i].x;
				int y2 = actors[i].y;
				
				// Only anchorY 5 steers toward the target. Direction codes are 0 for smaller y, 1
				// for larger y, 2 for smaller x, and 3 for larger x.
				switch(actors[i].anchorY)
				{
				case 5:
					if(x1 == x2)
					{
						if(y1 > y2)
						{
							if(isTileFree(actors[i].x, actors[i].y, 1) && (!hasObjectNear(actors[i].x, actors[i].y, 1)))
							{
								actors[i].state = 1;
								actors[i].playSpecial(1);
								// This continue skips to the next actor, not out of the switch.
								continue;
							}
						}
						else if(y1 < y2)
						{
							if(isTileFree(actors[i].x, actors[i].y, 0) && (!hasObjectNear(actors[i].x, actors[i].y, 0)))
							{
								actors[i].state=0;
								actors[i].playSpecial(0);
								continue;
							}
						}
						else
						{
							// If the target is on the same tile, the actor idles in its current
							// facing.
							actors[i].playIdle(actors[i].state,0);
						}
					}
					else if(y1 == y2)
					{
						if(x1 > x2)
						{
							if(isTileFree(actors[i].x, actors[i].y, 3) && (!hasObjectNear(actors[i].x, actors[i].y, 3)))
							{
								actors[i].state=3;
								actors[i].playSpecial(3);
								continue;
							}
						}
						else if(x1 < x2)
						{
							if(isTileFree(actors[i].x, actors[i].y, 2) && (!hasObjectNear(actors[i].x, actors[i].y, 2)))
							{
								actors[i].state=2;
								actors[i].playSpecial(2);
								continue;
							}
						}
						else
						{
							actors[i].playIdle(actors[i].state,0);
						}
					}
					else if(y1 > y2 && x1 > x2)
					{
						// On a diagonal, one of the two axes is picked at random. If that step is
						// blocked or occupied, the actor does not move this tick.
						switch(randomRange(0, 2))
						{
						case 0:
							if(isTileFree(actors[i].x, actors[i].y, 3) && (!hasObjectNear(actors[i].x, actors[i].y, 3)))
							{
								actors[i].state=3;
								actors[i].playSpecial(3);
								continue;
							}
							break;
						case 1:
							if(isTileFree(actors[i].x, actors[i].y, 1) && (!hasObjectNear(actors[i].x, actors[i].y, 1)))
							{
								actors[i].state=1;
								actors[i].playSpecial(1);
								continue;
							}
							break;
						}
					}
					else if(y1 > y2 && x1 < x2)
					{
						switch(randomRange(0, 2))
						{
						case 0:
							if(isTileFree(actors[i].x, actors[i].y, 1) && (!hasObjectNear(actors[i].x, actors[i].y, 1)))
							{
								actors[i].state=1;
								actors[i].playSpecial(1);
								continue;
							}
							break;
						case 1:
							if(isTileFree(actors[i].x, actors[i].y, 2) && (!hasObjectNear(actors[i].x, actors[i].y, 2)))
							{
								actors[i].state=2;
								actors[i].playSpecial(2);
								continue;
							}
							break;
						}
					}
					else if(y1 < y2 && x1 > x2)
					{
						switch(randomRange(0, 2))
						{
						case 0:
							if(isTileFree(actors[i].x, actors[i].y, 0) && (!hasObjectNear(actors[i].x, actors[i].y, 0)))
							{
								actors[i].state=0;
								actors[i].playSpecial(0);
								continue;
							}
							break;
						case 1:
							if(isTileFree(actors[i].x, actors[i].y, 3) && (!hasObjectNear(actors[i].x, actors[i].y, 3)))
							{
								actors[i].state=3;
								actors[i].playSpecial(3);
								continue;
							}
							break;
						}
					}
					else if(y1 < y2 && x1 < x2)
					{
						switch(randomRange(0, 2))
						{
						case 0:
							if(isTileFree(actors[i].x, actors[i].y, 2) && (!hasObjectNear(actors[i].x, actors[i].y, 2)))
							{
								actors[i].state=2;
								actors[i].playSpecial(2);
								continue;
							}
							break;
						case 1:
							if(isTileFree(actors[i].x, actors[i].y, 0) && (!hasObjectNear(actors[i].x, actors[i].y, 0)))
							{
								actors[i].state=0;
								actors[i].playSpecial(0);
								continue;
							}
							break;
						}
					}
					break;
				}
			}
			}
			else
			{
				actors[i].updateTick();
				// When the tick completes, the arrow jumps back to its offset, reappears and
				// restarts its motion.
				if(actors[i].ticked)
				{
					actors[i].setPosition(actors[i].offsetX, actors[i].offsetY);
					actors[i].visible=true;
					actors[i].setMotion(actors[i].state,0);
				}
			}
		}
	}
	
	public final void onExit() {
		((MIDlet)Main.instance).notifyDestroyed();
	}

	public final void refresh()
	{
		repaint();
		serviceRepaints();
	}
	
	/** Returns a random value in [min, min + range). */
	public static final int randomRange(int min, int range)
	{
		int r;
		// range must be greater than 0, otherwise % throws ArithmeticException. randomRange(0, 2)
		// yields 0 or 1.
		return (r = min + Math.abs(random.nextInt()) % range);
	}
	
	/** Draws an image region at the given anchor by shifting the offset and drawing it top-left. */
	private void drawAligned(Graphics g, Image img, int x, int y, int w, int h, int trans, int xo, int yo, int anchor)
	{
		// The cases are Graphics anchor bit sums: 17 = TOP|HCENTER, 36 = BOTTOM|LEFT, 40 =
		// BOTTOM|RIGHT, 24 = TOP|RIGHT. Any other anchor draws nothing.
		switch(anchor)
		{
			//top center
			case 17:
				// w >> 1 halves the width, rounding down. For example, w = 30 shifts the drawing
				// left by 15.
				drawRotatedImage(g, img, x, y, w, h, trans, xo-(w>>1), yo, 0);
				break;
				
			//no anchor
			case 0:
				drawRotatedImage(g, img, x, y, w, h, trans, xo, yo, anchor);
				break;
			
			//bottom left
			case 36:
				drawRotatedImage(g, img, x, y, w, h, trans, xo, yo-h, 0);
				break;
				
			//bottom right
			case 40:
				drawRotatedImage(g, img, x, y, w, h, trans, xo-w, yo-h, 0);
				break;
				
			//top right
			case 24:
				drawRotatedImage(g, img, x, y, w, h, trans, xo-w, yo, 0);
				break;
		}
	}

}
