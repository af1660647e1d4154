import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameLoopCanvas {
	// Background tile cache, built on first drawMap call
	public Image image = null;
	public boolean fixedFlags = false;
	public static int screenWidth = 128;
	public static int screenHeight = 128;
	public static byte currentMode;
	public static int keyCode;
	public RecordFile dataReader = new RecordFile();

	// Value d'animation
	private boolean bonusActive = false;
	private boolean busy = false;
	private boolean pushing = false;
	private boolean cleared = false;
	private boolean busy2 = false;

	public int selectedIndex = 0;
	public int slotCursor = 0;
	public int pageCount = -1;
	public int pageIndex = -1;
	private int tickCounter = 0;
	private int frameCounter = 0;
	private int dialogId = -1;
	private int finaleFrame = 0;
	private boolean keyReady = true;
	public Image menuImage = null;
	private Image headingImage = null;
	public int[] spriteIds;
	public int[] cellFlags;
	public AnimSprite[] actors;
	public int[] coords = new int[2];
	public int feathers = 10;
	public AnimSprite hero;
	public AnimSprite dart = null;
	public int[] extraX;
	public int[] extraY;
	public int extraIndex = -1;
	public TextUtil imageLoader = new TextUtil();
	private byte returnState = -1;
	private int frameDelay2 = 60;
	public boolean musicOn = true;
	public int[] slotItems;
	public int stage = 1;
	public int selectedCell = -1;
	public int itemCur = -1;
	public int itemCount2 = -1;
	public int spawnStep = -1;
	public int loopLine = -1;
	public int dialogType = -1;
	public int dialogLine = -1;
	public int dialogLineCount = -1;
	public static Image mapImage;
	public byte mapWidth;
	public byte mapHeight;
	public int cameraX = 0;
	public int cameraY = 0;
	public int[] tileX;
	public int[] tileY;
	private int targetFrame;
	private int savedFeathers;
	public byte[] mapTiles;
	public int delay;
	public int topSeen;
	public int elapsed;

	public final void draw() {
		// Forces the first two cell flags to 3 on every frame while fixedFlags is set, which needs
		// at least two entries.
		if (fixedFlags && this.cellFlags != null && this.cellFlags.length > 1) {
			this.cellFlags[0] = 3;
			this.cellFlags[1] = 3;
		}
		loadStageAssets();
		tickPhase();
		advanceAnimation();
		switch (currentMode) {
			case 1: {
				++topSeen;
				// After 14 frames in mode 1, either the next scene loads and the count restarts or
				// the game moves to mode 2.
				if (topSeen > 13) {
					++elapsed;
					if (elapsed < 1) {
						loadScene(elapsed);
						topSeen = 0;
						return;
					}
					setState((byte) 2);
					return;
				}
				break;
			}

			case 2: {
				// Mode 2 moves to mode 3 after 35 ticks, and the fire keys skip ahead sooner in
				// handleInput.
				if (tickCounter > 34) {
					setState((byte) 3);
					playTrack(0, true, frameDelay2);
					tickCounter = 0;
					return;
				}
				break;
			}

			case 3: {
				return;
			}

			case 4: {
				return;
			}

			case 5: { // boucle de jeu
				// On stage 9, two feathers are added whenever frameCounter is a multiple of 600.
				if (stage == 9 && (frameCounter % 600) == 0) {
					feathers += 2;
				}
				if (cleared) {
					if (busy) {
						// the pushed block follows the hero
						hero.playWalk(hero.state);
						switch (hero.state) {
							case 0: {
								// The block is only pulled toward the 16 px offset from the hero
								// and never pushed past it, whereas mode 6 snaps it there.
								if (extraY[extraIndex] > hero.y - 16) {
									extraY[extraIndex] = hero.y - 16;
								}
								break;
							}
							case 1: {
								if (extraY[extraIndex] < hero.y + 16) {
									extraY[extraIndex] = hero.y + 16;
								}
								break;
							}
							case 2: {
								if (extraX[extraIndex] > hero.x - 16) {
									extraX[extraIndex] = hero.x - 16;
								}
								break;
							}
							case 3: {
								if (extraX[extraIndex] < hero.x + 16) {
									extraX[extraIndex] = hero.x + 16;
								}
								break;
							}
							default:
								break;
						}
					} else if (bonusActive) {
						hero.playSpecial(hero.state);
					} else if (pushing) {
						hero.playJump(hero.state, 1);
					} else if (busy2) {
						hero.playHit(hero.state);
					}
					// The action flags are cleared once the hero's animation is on its last frame
					// with motionMode 0 or equal to cycle. busy2 is left set.
					if ((hero.motionMode == 0 || hero.motionMode == hero.cycle) && hero.isLastFrame()) {
						busy = false;
						bonusActive = false;
						cleared = false;
						pushing = false;
					}
				}
				updateActors();
				return;
			}

			case 6: {
				if (cleared) {
					if (busy) {
						hero.playWalk(hero.state);
						switch (hero.state) {
							case 0: {
								extraY[extraIndex] = hero.y - 16;
								break;
							}
							case 1: {
								extraY[extraIndex] = hero.y + 16;
								break;
							}
							case 2: {
								extraX[extraIndex] = hero.x - 16;
								break;
							}
							case 3: {
								extraX[extraIndex] = hero.x + 16;
								break;
							}
							default:
								break;
						}
					} else if (bonusActive) {
						hero.playSpecial(hero.state);
					} else if (pushing) {
						hero.playJump(hero.state, 1);
					} else if (busy2) {
						hero.playHit(hero.state);
					}
					// While the action animation runs the hero is disabled, and it is enabled
					// again when the flags are cleared.
					if (hero.motionMode != 0 && hero.motionMode != hero.cycle || !hero.isLastFrame()) {
						hero.enabled = false;
						break;
					}
					busy = false;
					bonusActive = false;
					cleared = false;
					pushing = false;
					hero.enabled = true;
					return;
				}
				break;
			}

			case 16: {
				// This waits until tickCounter reaches targetFrame.
				if (tickCounter >= targetFrame) {
					tickCounter = 0;
					stopTrack();
					setState((byte) 4);
					return;
				}
				break;
			}

			case 17: {
				if (tickCounter >= targetFrame) {
					tickCounter = 0;
					stopTrack();
					setState((byte) 3);
					playTrack(0, true, frameDelay2);
					return;
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * spriteIds and actors are parallel, so this returns the actor at the first matching id, or
	 * null.
	 */
	public final AnimSprite findPieceById(int which) {
		for (int i = 0; i < spriteIds.length; ++i) {
			if (spriteIds[i] == which) {
				return actors[i];
			}
		}
		return null;
	}

	/**
	 * Unlike indexOfPiece, a null actors array is handled here and gives -1.
	 */
	public final int getPieceId(AnimSprite piece) {
		if (actors == null) {
			return -1;
		}
		for (int i = 0; i < actors.length; ++i) {
			if (actors[i] == piece) {
				return spriteIds[i];
			}
		}
		return -1;
	}

	public final int indexOfPiece(AnimSprite piece) {
		for (int i = 0; i < actors.length; ++i) {
			if (actors[i] == piece) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes entry index from the parallel spriteIds, actors and cellFlags arrays, shrinking each
	 * by one. All three must have the same length, because every copy is sized from spriteIds. An
	 * index at or past the end is ignored, and a negative one throws.
	 */
	public final void removePiece(int index) {
		if (index >= actors.length) {
			return;
		}
		int[] oldIds = new int[spriteIds.length];
		AnimSprite[] oldActors = new AnimSprite[spriteIds.length];
		int[] oldFlags = new int[spriteIds.length];
		System.arraycopy(spriteIds, 0, oldIds, 0, spriteIds.length);
		System.arraycopy(actors, 0, oldActors, 0, spriteIds.length);
		System.arraycopy(cellFlags, 0, oldFlags, 0, spriteIds.length);
		spriteIds = new int[spriteIds.length - 1];
		actors = new AnimSprite[spriteIds.length];
		cellFlags = new int[spriteIds.length];
		System.arraycopy(oldIds, 0, spriteIds, 0, index);
		System.arraycopy(oldActors, 0, actors, 0, index);
		System.arraycopy(oldFlags, 0, cellFlags, 0, index);
		if (index != oldIds.length - 1) {
			// Tail shift. With old length 5 and index 2, old entries 3 and 4 move to 2 and 3 (new
			// length 4 minus index 2 gives 2 entries). This is skipped when the last entry was
			// removed, since nothing follows it.
			System.arraycopy(oldIds, index + 1, spriteIds, index, spriteIds.length - index);
			System.arraycopy(oldActors, index + 1, actors, index, spriteIds.length - index);
			System.arraycopy(oldFlags, index + 1, cellFlags, index, cellFlags.length - index);
		}
	}

	/*
	 * Maps the numeric keypad (2, 4, 5, 6, 8) onto the direction and fire codes
	 */
	private int readKey() {
		keyCode = super.lastKeyCode;
		switch (keyCode) {
			case -5:
			case 53:
				keyCode = -5;
				break;
			case -4:
			case 54:
				keyCode = -4;
				break;
			case -3:
			case 52:
				keyCode = -3;
				break;
			case -2:
			case 56:
				keyCode = -2;
				break;
			case -1:
			case 50:
				keyCode = -1;
				break;
			default:
				break;
		}
		return keyCode;
	}

	public final void handleInput() {
		keyCode = readKey();
		// Only one non-zero key gets through: it clears keyReady, and every later non-zero code is
		// turned into 0 until keyReady is set true again.
		if (keyCode != 0) {
			if (keyReady) {
				keyReady = false;
			} else {
				keyCode = 0;
			}
		}
		switch (currentMode) {
			case 1:
				return;
			case 2:
				switch (keyCode) {
					case -6:
					case -5:
						setState((byte) 3);
						playTrack(0, true, frameDelay2);
						break;
					default:
						break;
				}
				return;
			case 3:
				switch (keyCode) {
					case -6:
					case -5:
						switch (selectedIndex) {
							case 0:
								setState((byte) 16);
								tickCounter = 0;
								break;
							case 1:
								setState((byte) 14);
								selectedIndex = 0;
								break;
							case 2:
								setState((byte) 7);
								break;
							case 3:
								setState((byte) 8);
								break;
							case 4:
								stopTrack();
								quit();
								break;
							default:
								break;
						}
						break;
					case -4:
					case -2:
						if (selectedIndex == 4) {
							selectedIndex = 0;
							break;
						}
						// From entry 0, moving down skips entry 1 when no game is saved, and
						// moving up from entry 2 skips it the same way. Entries wrap between 0 and
						// 4.
						if (selectedIndex == 0) {
							// skip the load entry when there is no saved game
							if (!hasSavedGame()) {
								selectedIndex += 2;
								break;
							}
							selectedIndex++;
							break;
						}
						selectedIndex++;
						break;
					case -3:
					case -1:
						if (selectedIndex == 0) {
							selectedIndex = 4;
							break;
						}
						if (selectedIndex == 2) {
							if (!hasSavedGame()) {
								selectedIndex -= 2;
								break;
							}
							selectedIndex--;
							break;
						}
						selectedIndex--;
						break;
					default:
						break;
				}
				return;
			case 4:
				return;
			case 5:
				if (actors == null) {
					return;
				}
				// Moves are taken only while no hero action is running and the hero is enabled.
				// Direction codes set hero.state as -1 to 0 (up), -2 to 1 (down), -3 to 2 (left)
				// and -4 to 3 (right), matching the block offsets in draw.
				if (!cleared && hero.enabled) {
					switch (keyCode) {
						case -6:
							setState((byte) 9);
							break;
						case -5: {
							int propIndex;
							if ((propIndex = findAdjacentProp(hero)) != -1) {
								useProp(propIndex);
								break;
							}
							if (isExitAhead(hero)) {
								setState((byte) 12);
								break;
							}
							// A dart is thrown only when the hero is actors[1], a feather remains
							// and the dart is enabled. It costs one feather and starts at the
							// hero's position and facing.
							if (actors.length > 1 && hero == actors[1] && feathers > 0 && dart.enabled) {
								feathers--;
								pushing = true;
								cleared = true;
								dart.active = true;
								dart.setPosition(hero.x, hero.y);
								dart.state = hero.state;
								dart.setAnimation(dart.state, 4);
							}
							break;
						}
						case -4:
							hero.state = 3;
							// A push takes priority, and a plain move needs a free tile with no
							// piece on it.
							if (canPush(hero.x, hero.y, 3)) {
								busy = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 3) && !isOccupied(hero.x, hero.y, 3)) {
								bonusActive = true;
								cleared = true;
							}
							break;
						case -3:
							hero.state = 2;
							if (canPush(hero.x, hero.y, 2)) {
								busy = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 2) && !isOccupied(hero.x, hero.y, 2)) {
								bonusActive = true;
								cleared = true;
							}
							break;
						case -2:
							hero.state = 1;
							if (canPush(hero.x, hero.y, 1)) {
								busy = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 1) && !isOccupied(hero.x, hero.y, 1)) {
								bonusActive = true;
								cleared = true;
							}
							break;
						case -1:
							hero.state = 0;
							if (canPush(hero.x, hero.y, 0)) {
								busy = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 0) && !isOccupied(hero.x, hero.y, 0)) {
								bonusActive = true;
								cleared = true;
							}
							break;
						case 48:
							onKeyZero();
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 6:
				switch (dialogType) {
					case 7:
						switch (keyCode) {
							case -7:
							case -6:
							case -5:
							case -4:
							case -3:
							case -2:
							case -1:
								dialogLine++;
								// Any direction, fire or soft key advances one line, and the
								// dialog closes once the last line is passed.
								if (dialogLine == dialogLineCount) {
									dialogId = -1;
									dialogType = -1;
								}
								return;
							default:
								return;
						}
					case 15:
						switch (keyCode) {
							case -6:
							case -5:
								dialogId = -1;
								dialogType = -1;
								return;
							default:
								return;
						}
					default:
						break;
				}
				return;
			case 7:
				switch (keyCode) {
					case -7:
						setState(returnState);
						break;
					case -6:
					case -5:
						musicOn = !musicOn;
						System.out.println(musicOn);
						// When music is turned on, the track to restart depends on the mode being
						// returned to: track 0 for mode 3 and track 1 for mode 9.
						if (musicOn) {
							switch (returnState) {
								case 3:
									playTrack(0, true, frameDelay2);
									return;
								case 9:
									playTrack(1, true, frameDelay2);
									return;
								default:
									return;
							}
						}
						stopTrack();
						break;
					default:
						break;
				}
				return;
			case 8:
				switch (keyCode) {
					case -7:
						setState(returnState);
						pageIndex = 0;
						break;
					case -2:
						// The page index stays within 0..pageCount-1 and is reset to 0 on leaving.
						if (pageIndex != pageCount - 1) {
							pageIndex++;
						}
						break;
					case -1:
						if (pageIndex != 0) {
							pageIndex--;
						}
						break;
					default:
						break;
				}
				return;
			case 9:
				switch (keyCode) {
					case -7:
						setState((byte) 5);
						break;
					case -6:
					case -5:
						switch (selectedIndex) {
							case 0:
								setState((byte) 5);
								break;
							case 1:
								setState((byte) 10);
								break;
							case 2:
								setState((byte) 7);
								break;
							case 3:
								setState((byte) 8);
								break;
							case 4:
								setState((byte) 3);
								// Going back to mode 3 drops the map image and restarts from stage
								// 1.
								mapImage = null;
								stopTrack();
								playTrack(0, true, frameDelay2);
								stage = 1;
								selectedIndex = 0;
								break;
							default:
								break;
						}
						break;
					case -2:
						if (selectedIndex == 4) {
							selectedIndex = 0;
							break;
						}
						selectedIndex++;
						break;
					case -1:
						if (selectedIndex == 0) {
							selectedIndex = 4;
							break;
						}
						selectedIndex--;
						break;
					default:
						break;
				}
				return;
			case 10:
				switch (keyCode) {
					case -7:
						setState((byte) 9);
						return;
					case -6:
					case -5:
						setState((byte) 4);
						// Feathers go back to the value held in savedFeathers.
						feathers = savedFeathers;
						return;
					default:
						return;
				}
			case 11:
				// Keys are ignored until finaleFrame reaches 30.
				if (finaleFrame == 30) {
					switch (keyCode) {
						case -6:
						case -5:
							mapImage = null;
							setState((byte) 3);
							playTrack(0, true, frameDelay2);
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 12:
				switch (keyCode) {
					case -7:
						setState((byte) 5);
						break;
					case -6:
					case -5:
						setState((byte) 13);
						slotItems = null;
						chooseSlot(slotCursor + 1);
						break;
					case -2:
						// The slot cursor wraps over 0..2, and slots are passed on numbered 1..3.
						if (slotCursor == 2) {
							slotCursor = 0;
							break;
						}
						slotCursor++;
						break;
					case -1:
						if (slotCursor == 0) {
							slotCursor = 2;
							break;
						}
						slotCursor--;
						break;
					default:
						break;
				}
				return;
			case 14:
				switch (keyCode) {
					case -7:
						setState((byte) 3);
						break;
					case -6:
					case -5:
						// A slot holding -1 cannot be loaded.
						if (slotItems[slotCursor] != -1) {
							setState((byte) 15);
							slotItems = null;
							stopTrack();
							loadGame(slotCursor + 1);
						}
						break;
					case -2:
						if (slotCursor == 2) {
							slotCursor = 0;
							break;
						}
						slotCursor++;
						break;
					case -1:
						if (slotCursor == 0) {
							slotCursor = 2;
							break;
						}
						slotCursor--;
						break;
					default:
						break;
				}
				return;
			case 16:
				switch (keyCode) {
					case -7:
						setState((byte) 4);
						stopTrack();
						tickCounter = 0;
						break;
					default:
						break;
				}
				return;
			default:
				break;
		}
	}

	public final void loadMap(int index) {
		System.gc();
		mapImage = imageLoader.loadImage("/map.png");
		// If mapImage is null, this call throws here, before any map state is touched.
		mapImage.getWidth();
		cleanUp();
		String path = "map" + index + ".bin";
		clearMap();
		try {
			// A missing resource fails on the first read and is only printed, so the method
			// returns with no map read.
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
			try {
				// The layout is a width byte, a height byte and a flag byte, followed by
				// width*height row-major tile bytes only when the flag is non-zero. Otherwise
				// every tile stays 0. The bytes are signed, so a size above 127 gives a negative
				// array size, which the outer catch reports.
				mapWidth = stream.readByte();
				mapHeight = stream.readByte();
				int tile = 0;
				mapTiles = new byte[mapWidth * mapHeight];
				if (stream.readByte() != 0) {
					for (int row = 0; row < mapHeight; row++) {
						for (int col = 0; col < mapWidth; col++) {
							mapTiles[tile] = stream.readByte();
							tile++;
						}
					}
				}
				System.gc();
				cleanUp();
				cleanUp();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.gc();
			System.gc();
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	private synchronized void drawMap(Graphics graphics) {
		if (image == null) {
			// The cache is built once from the region at (0, 80) of mapImage, so a later mapImage
			// is not picked up unless image is set back to null.
			image = Image.createImage(80, 64);
			Graphics tileGraphics = image.getGraphics();
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 5; col++) {
					drawRegion(tileGraphics, col << 4, row << 4, mapImage, 0, 80, 16, 16);
				}
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// The 80x64 cache is drawn four times, shifted by the camera's offset within a tile, so it
		// covers a 160x128 area starting 16 px down. With cameraX = 37 the copies start at x = -5
		// and x = 75.
		graphics.drawImage(image, -(cameraX % 16), -(cameraY % 16) + 16, 0);
		graphics.drawImage(image, 80 - cameraX % 16, -(cameraY % 16) + 16, 0);
		graphics.drawImage(image, -(cameraX % 16), 64 - cameraY % 16 + 16, 0);
		graphics.drawImage(image, 80 - cameraX % 16, 64 - cameraY % 16 + 16, 0);
		for (int row = 0; row < mapHeight; row++) {
			for (int col = 0; col < mapWidth; col++) {
				int cell = col + mapWidth * row;
				// only visible, drawable tiles
				if (mapTiles[cell] != 21 && cameraX < tileX[cell] + 16 && cameraX + screenWidth > tileX[cell]
						&& cameraY + 17 < tileY[cell] + 16 && cameraY + screenHeight > tileY[cell] && mapTiles[cell] <= 120) {
					// Tile value t picks a 16x16 cell from a sheet four cells wide: x =
					// ((t-1)&3)*16 and y = ((t-1)>>2)*16. For t = 6, t-1 = 5 gives column 1, row
					// 1, so the source is (16, 16).
					drawRegion(graphics, (col << 4) - cameraX, (row << 4) - cameraY, mapImage, (mapTiles[cell] - 1 & 3) << 4,
							mapTiles[cell] - 1 >> 2 << 4, 16, 16);
				}
			}
		}
		// Paints black over any area past the map's left, right and bottom edges. The map width in
		// pixels is mapWidth << 4.
		graphics.setColor(0);
		if (cameraX < 0) {
			graphics.fillRect(0, 0, -cameraX, screenHeight);
		}
		if (cameraX + screenWidth > mapWidth << 4) {
			graphics.fillRect((mapWidth << 4) - cameraX, 0, screenWidth - ((mapWidth << 4) - cameraX), screenHeight);
		}
		if (cameraY + screenHeight > mapHeight << 4) {
			graphics.fillRect(0, (mapHeight << 4) - cameraY, screenWidth, screenHeight - ((mapHeight << 4) - cameraY));
		}
	}

}
