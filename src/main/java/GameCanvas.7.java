import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameLoopCanvas{
	// 方向：0 上，1 下，2 左，3 右
	// 地图尺寸（块数）
	public byte mapWidth;
	public byte mapHeight;
	// 摄像机
	public int cameraX = 0;
	public int cameraY = 0;

	// 动画组件
	public int spriteIds[]; // id
	public int cellFlags[];
	public AnimSprite actors[]; // animations

	// 道具数组
	public int columnIndex[]; // 道具种类：0 不绘制，1、2 为道具
	public int colCounts[]; // 存放x坐标
	public int extraY[]; // 存放y坐标
	public int colTargets[]; // 道具子类型：1 钥匙，2 飞镖，3 体力
	public int propActive[]; // 1 为可拾取，0 为已拾取

	public Image bgImage = null;

	// 玩家
	public AnimSprite hero;
	public byte[] mapTiles;
	public int[] drawOrder;

	// 屏幕大小
	public static int screenWidth = 128;
	public static int screenHeight = 128;

	// 块的像素坐标
	public int tileX[];// 块x
	public int tileY[];// 块y

	public AnimSprite dart = null;
	public int keyIndex = -1;
	public int lastSpriteId = -1;

	public TextUtil imageLoader = new TextUtil();

	public byte[] activeData = null;

	public int baseX = -1;
	public int actionIndex = -1;
	public static final Font smallFont = Font.getFont(0, 0, 8);
	public static final Font largeFont;

	public static byte currentMode;
	private int frameDelay2 = 60;
	public int selectedIndex = 0;

	public static int counter;
	public int cachedIndex = -1;

	private boolean bonusActive = false;
	private boolean busy = false;
	private boolean cleared = false;

	private int animStep = -1;
	private boolean busy2 = false;
	public Vector messageLines = new Vector();
	private Image menuImage = null;
	private Image iconImage = null;

	public int feathers = 10;
	public int difficulty = 1;
	public int[] boardSize = new int[2];

	public int stage = 1;
	public int lastCol2 = -1;
	public RecordFile dataReader = new RecordFile();
	private final int menuWidth = screenWidth - 15 * 2;
	private int checksum;
	public int heroSpawnY;
	public int elapsed;
	private String endingText;

	/**
	 * Draws visible props back to front by y, so a lower prop overlaps a higher one. drawOrder is
	 * scratch space that must be all -1 on entry. Every slot that gets drawn is reset to -1 before
	 * returning.
	 */
	public final void paintProps(Graphics g) {
		if (this.columnIndex == null)
			return;
		int amount = 0;
		for (int i = 0; i < this.columnIndex.length; i++) {
			// A prop is visible when x lies in [cameraX - 16, cameraX + screenWidth] and y in
			// [cameraY + 1, cameraY + screenHeight]. With cameraX 32, x may run from 16 to 160.
			if (this.columnIndex[i] != 0
					&& this.colCounts[i] <= this.cameraX + screenWidth
					&& this.colCounts[i] >= this.cameraX - 16
					&& this.extraY[i] <= this.cameraY + screenHeight
					&& this.extraY[i] >= this.cameraY + 16 + 1 - 16) {
				if (this.drawOrder[0] != -1) {
					// 按y坐标插入绘制顺序
					for (int j = 0; j < amount; j++) {
						// Equal y keeps scanning, so ties stay in index order and the later index
						// draws on top.
						if (this.extraY[i] >= this.extraY[this.drawOrder[j]]) {
							if (j == amount - 1) {
								this.drawOrder[amount] = i;
								amount++;
								break;
							}
						} else {
							for (int k = amount; k > j; k--) {
							   this.drawOrder[k] = this.drawOrder[k - 1];
							 }
							this.drawOrder[j] = i;
							amount++;
							break;
						}
					}
				} else {
					this.drawOrder[0] = i;
					amount++;
				}
			}
        }

        // At most 7 entries are drawn. Clearing each slot here leaves drawOrder empty for
        // paintSprites, which shares it.
        for (int i = 0; i < 7; i++) {
            if (this.drawOrder[i] == -1)
                return;
            int moudle = this.drawOrder[i];
            this.drawOrder[i] = -1;
            switch (this.columnIndex[moudle]) {
                case 1:
                    switch (this.colTargets[moudle]) {
                        case 0:
                            // item.png is loaded on first use and kept for later frames.
                            if (iconImage == null) {
                                iconImage = this.imageLoader.loadImage("/item.png");
                            }
                            // The 16x21 base at atlas y 0 is drawn with its bottom on the tile
                            // bottom (y + 16 - 21). Subtypes 1 to 4 add a 16x14 overlay from atlas
                            // y 21, 35, 49 or 63, whose bottom sits 7 px above the tile bottom.
                            drawClippedImage(g, this.colCounts[moudle] -this.cameraX, this.extraY[moudle] + 16 - 21 - this.cameraY, iconImage, 0, 0, 16, 21);
                            break;
                        case 1:
                            if (iconImage == null) {
                                iconImage = this.imageLoader.loadImage("/item.png");
                            }
                            drawClippedImage(g, this.colCounts[moudle] -this.cameraX, this.extraY[moudle] + 16 - 21 - this.cameraY, iconImage,  0, 0, 16, 21);
                            drawClippedImage(g, this.colCounts[moudle] -this.cameraX, this.extraY[moudle] + 16 - 7 - this.cameraY -  14, iconImage, 0, 21, 16, 14);
                            break;
                        case 2:
                            if (iconImage == null) {
                                iconImage = this.imageLoader.loadImage("/item.png");
                            }
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - 21 - this.cameraY, iconImage, 0, 0, 16, 21);
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - 7 - this.cameraY - 14, iconImage, 0, 35, 16, 14);
                            break;
                        case 3:
                            if (iconImage == null) {
                                iconImage = this.imageLoader.loadImage("/item.png");
                            }
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - 21 - this.cameraY, iconImage, 0, 0, 16, 21);
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - 7 - this.cameraY - 14, iconImage,  0, 49, 16, 14);
                            break;
                        case 4:
                            if (iconImage == null) {
                                iconImage = this.imageLoader.loadImage("/item.png");
                            }
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - 21 - this.cameraY, iconImage, 0, 0, 16, 21);
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - 7 - this.cameraY - 14, iconImage, 0, 63, 16, 14);
                            break;
                    }
                    break;
                case 2:
                    if (iconImage == null) {
                        iconImage = this.imageLoader.loadImage("/item.png");
                    }
                    // Type 2 shows the 16x19 frame at atlas y 77 while pickable (1) and at y 96
                    // once taken (0). Any other propActive value draws nothing.
                    switch (this.propActive[moudle]) {
                        case 0:
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - this.cameraY - 19, iconImage, 0, 96, 16, 19);
                            break;
                        case 1:
                            drawClippedImage(g, this.colCounts[moudle] - this.cameraX, this.extraY[moudle] + 16 - this.cameraY - 19, iconImage, 0, 77, 16, 19);
                            break;
                    }
                    break;
            }
        }
	}

	/**
	 * True only when the tile one 16 px step ahead in the facing direction has type byte 31.
	 * Facing out of the map at an edge gives false. The far edge is taken from the last
	 * (bottom-right) tile's pixel position.
	 */
	private boolean isExitAhead(AnimSprite sprite) {
		boolean ahead = true;
		int x = sprite.x;
		int y = sprite.y;
		int n = sprite.state;
		int[] array2;
		int[] array = array2 = new int[2];

		array2[0] = x;
		array2[1] = y;
		if ((x == 0 && n == 2)
				|| (x == this.tileX[this.mapWidth - 1 + this.mapWidth
						* (this.mapHeight - 1)] && n == 3)) {
			ahead = false;
		} else if ((y == 0 && n == 0)
				|| (y == this.tileY[this.mapWidth - 1 + this.mapWidth
						* (this.mapHeight - 1)] && n == 1)) {
			ahead = false;
		} else {
			// 面前一格的坐标
			switch (n) {
			case 0:
				array2[0] = x;
				array[1] = y - 16;
				break;
			case 1:
				array2[0] = x;
				array[1] = y + 16;
				break;
			case 2:
				array2[0] = x - 16;
				array[1] = y;
				break;
			case 3:
				array2[0] = x + 16;
				array[1] = y;
				break;
			}
			int x2 = this.pixelToTile(array[0], array[1])[0];
			int y2 = this.pixelToTile(array[0], array[1])[1];
			byte tempType = this.mapTiles[x2 + this.mapWidth * y2];
			ahead = (tempType == 31);
		}
		return ahead;
	}

	/**
	 * Returns the index of a type 2 prop that is still pickable and exactly one 16 px step ahead,
	 * or -1. Pixel positions must match exactly, so only grid-aligned sprites find a prop.
	 */
	private int findAdjacentProp(final AnimSprite sprite) {
		if (this.columnIndex == null) {
			return -1;
		}
		final int currentX = sprite.x;
		final int currentY = sprite.y;
		final int facing = sprite.state;
		for (int i = 0; i < this.columnIndex.length; ++i) {
			if (this.columnIndex[i] == 2 && this.propActive[i] == 1) {
				switch (facing) {
				case 0: {
					if (this.colCounts[i] == currentX && this.extraY[i] == currentY - 16) {
						return i;
					}
					break;
				}
				case 1: {
					if (this.colCounts[i] == currentX && this.extraY[i] == currentY + 16) {
						return i;
					}
					break;
				}
				case 2: {
					if (this.colCounts[i] == currentX - 16 && this.extraY[i] == currentY) {
						return i;
					}
					break;
				}
				case 3: {
					if (this.colCounts[i] == currentX + 16 && this.extraY[i] == currentY) {
						return i;
					}
					break;
				}
				default:
					break;
				}
			}
		}
		return -1;
	}

	/**
	 * Consumes the prop only on success. A refused key or dart leaves propActive at 1, so it can
	 * be tried again. Subtypes other than 1 to 3 do nothing.
	 */
	private void useProp(int index) {
		switch (this.colTargets[index]) {
		case 1:
			// boardSize keeps one key flag per character, so each character can hold only one key.
			if (this.boardSize[indexOfPiece(hero)] == 1) {
				this.showMessage("已经放不下第二把钥匙了呀。怎么办好呢？");
				break;
			} else {
				boardSize[indexOfPiece(hero)] = 1;
				this.showMessage("获得钥匙！");
				this.propActive[index] = 0;
				break;
			}
		case 2:
			// Character 0 cannot take darts. Any other character adds 10 to feathers.
			if (indexOfPiece(hero) == 0) {
				this.showMessage("呀！这个我可不会用...");
			} else {
				this.showMessage("获得飞镖x10");
				feathers += 10;
				this.propActive[index] = 0;
			}
			break;
		case 3:
			this.incrementHealth(indexOfPiece(hero));
			this.propActive[index] = 0;
			this.showMessage("登登登登！体力上升啦！");
			break;
		}
	}

	/**
	 * Switches to state 6 and wraps text to menuWidth (128 - 30 = 98 px). difficulty then holds
	 * the number of wrapped lines.
	 */
	private void showMessage(final String text) {
		setState((byte) 6);
		actionIndex = 15;
		this.messageLines = TextUtil.wrapText(text, smallFont, menuWidth, "");
		if (this.messageLines.size() == 1) {
			this.difficulty = 1;
		} else {
			this.difficulty = this.messageLines.size();
		}
		this.baseX = 100;
		this.animStep = 100;
		this.activeData = new byte[0];
	}

	/**
	 * Same back-to-front order as paintProps, using the shared drawOrder. Actors with equal y keep
	 * index order.
	 */
	public final void paintSprites(Graphics g) {
		if (this.spriteIds == null) {
			return;
		}
		for (int i = 0; i < this.spriteIds.length; i++) {
			if (this.actors[i] == null) {
				continue;
			}

			int pos = this.actors[i].y;

			if (this.drawOrder[0] == -1) {
				this.drawOrder[0] = i;
			} else {
				// 按y坐标插入绘制顺序
				for (int j = 0; j < i; j++) {
					if (pos < this.actors[this.drawOrder[j]].y) {
						for (int k = i; k > j; k--) {
							this.drawOrder[k] = this.drawOrder[k - 1];
						}
						this.drawOrder[j] = i;

						break;
					} else if (j == i - 1) {
						this.drawOrder[i] = i;

						break;
					}
				}
			}
		}
		for (int n2 = 0; n2 < 7; ++n2) {
			if (this.drawOrder[n2] == -1) {
				break;
			}

			int moduleId = this.drawOrder[n2];
			this.drawOrder[n2] = -1;
			// Only actors strictly inside the camera window are drawn. Frames advance for every
			// ordered actor, visible or not.
			if (this.actors[moduleId].x < cameraX + screenWidth
					&& this.actors[moduleId].x > cameraX - 16
					&& this.actors[moduleId].y < cameraY + screenHeight
					&& this.actors[moduleId].y > cameraY + 16 + 1 - 16) {
				// Ids 41 and up draw whole only in state 1. States 2 and 3 pass a 16 px high band
				// starting at offsetY - 16, either ending at offsetX - 8 or starting at offsetX +
				// 8. Any other state draws nothing.
				if (this.spriteIds[moduleId] < 41) {
					this.actors[moduleId].draw(g, 7 - cameraX, 10 + 1 - cameraY);
				} else {
					switch (actors[moduleId].state) {
					case 1:
						this.actors[moduleId].draw(g, 7 - cameraX, 10 + 1 - cameraY);
						break;
					case 2:
						this.actors[moduleId].drawClipped(g, 7 - cameraX, 10 + 1 - cameraY,
								0, this.actors[moduleId].offsetY - 16,
								this.actors[moduleId].offsetX - 8, 16);
						break;
					case 3:
						this.actors[moduleId].drawClipped(g, 7 - cameraX, 10 + 1 - cameraY,
								this.actors[moduleId].offsetX + 8,
								this.actors[moduleId].offsetY - 16, screenWidth, 16);
						break;
					}
				}
			}
			if (this.spriteIds[moduleId] >= 41) {
				// An id 41+ actor outside the map skips the frame advance below as well.
				if (this.actors[moduleId].getX() < 0
						|| this.actors[moduleId].getY() < 0
						|| this.actors[moduleId].getX() > mapWidth - 1
						|| this.actors[moduleId].getY() > mapHeight - 1) {
					continue;
				}
				if (this.getTileType(this.mapTiles[this.actors[moduleId].getX() + mapWidth
						* this.actors[moduleId].getY()]) == 3) {
					// offset >> 4 turns home pixels into tiles, e.g. offsetX 48 is column 3. The
					// actor is hidden when it stands on a type 3 tile that is not its home tile.
					if (this.actors[moduleId].getX() != this.actors[moduleId].offsetX >> 4
							|| this.actors[moduleId].getY() != this.actors[moduleId].offsetY >> 4) {
						this.actors[moduleId].visible = false;
					}
				}
			}
			// enabled is true only on the frame that wraps a finished animation. In mode 6 that
			// also ends the pending action.
			if ((this.actors[moduleId].motionMode == 0 || this.actors[moduleId].cycle == this.actors[moduleId].motionMode)
					&& this.actors[moduleId].isLastFrame()) {
				this.actors[moduleId].nextFrame();
				this.actors[moduleId].enabled = true;
				// 动作播放完毕，把动作状态置空
				if (currentMode == 6 && lastSpriteId == this.spriteIds[moduleId]) {
					lastSpriteId = -1;
					this.actionIndex = -1;
					this.animStep = -1;
				}
			} else {
				this.actors[moduleId].nextFrame();
				this.actors[moduleId].enabled = false;
			}
		}
		// In mode 5 the hero is reset to motion 0 of its facing, unless its state is -1.
		if (currentMode == 5 && !cleared && this.hero.state != -1) {
			this.hero.setMotion(this.hero.state, 0);
			this.hero.enabled = true;
			cleared = false;
		}
	}

	public final void addProp(int id, int type, int x, int y) {
		// Plain props get subtype 0.
		setProp(id, type, x, y, 0);
	}

	/**
	 * 设置道具，id 从 1 开始；数组不够长时扩容。
	 */
	public final void setProp(int id, int type, int x, int y, int target) {
		// Slot 0 is never used. The five prop arrays are parallel and always kept the same length.
		if (id == 0) {
			throw new IllegalArgumentException(
					"Error propID!!Prop ID is started from 1. It can't be 0. Now return!!!!!");
		}
		if (this.columnIndex == null) {
			this.columnIndex = new int[id + 1];
			this.colCounts = new int[id + 1];
			this.extraY = new int[id + 1];
			this.colTargets = new int[id + 1];
			this.propActive = new int[id + 1];
			this.columnIndex[id] = type;
			this.colCounts[id] = x;
			this.extraY[id] = y;
			this.colTargets[id] = target;
			this.propActive[id] = 1;
		} else if (id + 1 < this.columnIndex.length) {
			this.columnIndex[id] = type;
			this.colCounts[id] = x;
			this.extraY[id] = y;
			this.colTargets[id] = target;
			this.propActive[id] = 1;
		} else {
			// 存储临时数组
			final int[] integers = new int[this.columnIndex.length];
			final int[] colCounts2 = new int[this.columnIndex.length];
			final int[] extraY2 = new int[this.columnIndex.length];
			final int[] colTargets2 = new int[this.columnIndex.length];
			final int[] propActive2 = new int[this.columnIndex.length];
			System.arraycopy(this.columnIndex, 0, integers, 0,
					this.columnIndex.length);
			System.arraycopy(this.colCounts, 0, colCounts2, 0,
					this.colCounts.length);
			System.arraycopy(this.extraY, 0, extraY2, 0, this.extraY.length);
			System.arraycopy(this.colTargets, 0, colTargets2, 0,
					this.colTargets.length);
			System.arraycopy(this.propActive, 0, propActive2, 0,
					this.propActive.length);
			this.columnIndex = new int[id + 1];
			this.colCounts = new int[this.columnIndex.length];
			this.extraY = new int[this.columnIndex.length];
			this.colTargets = new int[this.columnIndex.length];
			this.propActive = new int[this.columnIndex.length];
			System.arraycopy(integers, 0, this.columnIndex, 0, integers.length);
			System.arraycopy(colCounts2, 0, this.colCounts, 0,
					colCounts2.length);
			System.arraycopy(extraY2, 0, this.extraY, 0, extraY2.length);
			System.arraycopy(colTargets2, 0, this.colTargets, 0,
					colTargets2.length);
			System.arraycopy(propActive2, 0, this.propActive, 0,
					propActive2.length);
			this.columnIndex[id] = type;
			this.colCounts[id] = x;
			this.extraY[id] = y;
			this.colTargets[id] = target;
			this.propActive[id] = 1;
		}
	}

	/**
	 * Stage 7 is the last. It sets the ending text, wraps stage back to 1, enters state 17 and
	 * loops track 0. Other stages grant 5 feathers, store the new total in checksum, reset
	 * heroSpawnY and elapsed to 3, and enter state 4.
	 */
	private void advanceStage() {
		this.cachedIndex = -1;
		if (stage == 7) {
			endingText = "天慧终于拿到了神笛，她和古昊天召集大理国各个幸存部落的勇士们，靠着神笛的魔力和大家万众一心，终于暂时将魔族赶出了大理，可是魔界也加强了侵犯人间的攻势，刚刚从浩劫中解脱出来的天慧和她的人民能守得住这难得的和平吗？";
			stage = 1;
			setState((byte) 17);
			stopTrack();
			playTrack(0, true, frameDelay2);
		} else {
			heroSpawnY = elapsed = 3;
			checksum = feathers + 5;
			feathers += 5;
			stage++;
			setState((byte) 4);
			stopTrack();
		}
		// A short 50 ms pause. An interruption is only printed, and the stage change still stands.
		try {
			Thread.sleep(50L);
		} catch (InterruptedException pause) {
			pause.printStackTrace();
		}
	}

	/**
	 * spriteIds, actors and cellFlags are parallel. An existing id is replaced in place. A new id
	 * is appended, growing the arrays by one, so array order is insertion order.
	 */
	private void setSprite(int id, AnimSprite sprite, int index) {
		if (this.spriteIds == null) {
			this.spriteIds = new int[1];
			this.actors = new AnimSprite[1];
			this.cellFlags = new int[1];
			this.spriteIds[0] = id;
			this.actors[0] = sprite;
			this.cellFlags[0] = index;
		} else {
			int n = -1;
			for (int i = 0; i < this.spriteIds.length; i++) {
				if (this.spriteIds[i] == id) {
					n = i;
					break;
				}
			}
			if (n == -1) {
				final int[] array = new int[this.spriteIds.length];
				final AnimSprite[] array2 = new AnimSprite[this.spriteIds.length];
				final int[] array3 = new int[this.spriteIds.length];
				System.arraycopy(this.spriteIds, 0, array, 0,
						this.spriteIds.length);
				System.arraycopy(this.actors, 0, array2, 0,
						this.spriteIds.length);
				System.arraycopy(this.cellFlags, 0, array3, 0,
						this.spriteIds.length);
				this.spriteIds = new int[this.spriteIds.length + 1];
				this.actors = new AnimSprite[this.spriteIds.length];
				this.cellFlags = new int[this.spriteIds.length];
				System.arraycopy(array, 0, this.spriteIds, 0, array.length);
				System.arraycopy(array2, 0, this.actors, 0, array.length);
				System.arraycopy(array3, 0, this.cellFlags, 0, array.length);
				this.spriteIds[this.spriteIds.length - 1] = id;
				this.actors[this.actors.length - 1] = sprite;
				this.cellFlags[this.actors.length - 1] = index;
			} else {
				this.spriteIds[n] = id;
				this.actors[n] = sprite;
				this.cellFlags[n] = index;
			}
		}
	}

	public final void addSprite(int id, AnimSprite sprite) {
		// Sprites added this way get cell flag 3.
		setSprite(id, sprite, 3);
	}

	/**
	 * id is an array index here. Index 0 and out-of-range indexes are ignored. anchorX 1 plays the
	 * still pose. anchorX 2 walks only when aligned and turns around when the way ahead is
	 * blocked.
	 */
	public final void updateSprite(int id) {
		if (id >= this.actors.length)
			return;
		if (id == 0)
			return;
		final AnimSprite animSprite = this.actors[id];
		if (animSprite.anchorX == -1)
			return;
		switch (animSprite.anchorX) {
		case 1:
			animSprite.playStill(animSprite.state);
			break;
		case 2:
			if (this.isAligned(id)) {
				// 前方受阻时掉头
				if (!isTileFree(animSprite.x, animSprite.y, animSprite.state)
						|| hasObjectNear(animSprite.x, animSprite.y,
								animSprite.state)) {
					animSprite.flipState();
					animSprite.playIdle(animSprite.state, 2);
				} else {
					animSprite.playSpecial(animSprite.state);
				}
			}
			break;

		}
	}

	/**
	 * 查找在该精灵攻击范围内的目标
	 *
	 * @return 0 为 actors[0]，1 为 actors[1]，不在范围内返回 -1
	 */
	public final int getSpriteTarget(final int index) {
		// Range is actors[index].delay, tested as a square in pixels. With delay 32, a target 30
		// px across and 20 px down is in range. Only anchorY 5 attacks. actors[0] must be
		// non-null.
		if (this.actors != null && index < this.actors.length) {

			int nPlayer = 0;
			int nBoss = 0;
			int n8_plyaer_x = -10000;
			int n9_plyaer_y = -10000;
			int n10 = 0;
			int n11 = 0;
			int n12 = 0;
			int n13 = 0;
			// 英雄
			int n14_x = this.actors[0].x;
			int n15_y = this.actors[0].y;
			// 第二个角色
			if (this.actors.length > 1 && this.actors[1].anchorX == -1) {
				n8_plyaer_x = this.actors[1].x;
				n9_plyaer_y = this.actors[1].y;
			}
			// 要攻击的目标
			final int n18_attack_target_x = this.actors[index].x;
			final int n19_attack_target_y = this.actors[index].y;
			final int anchorY = this.actors[index].anchorY;
			//攻击范围
			final int inputRange = this.actors[index].delay;
			switch (anchorY) {
			case 5:
				// actors[0] is checked first and wins when both are in range.
				if (Math.abs(n14_x - n18_attack_target_x) <= inputRange
						&& Math.abs(n15_y - n19_attack_target_y) <= inputRange) {
					return n10 = 0;
				} else if (Math.abs(n8_plyaer_x - n18_attack_target_x) <= inputRange
						&& Math.abs(n9_plyaer_y - n19_attack_target_y) <= inputRange) {
					return n10 = 1;
				}
				break;
			default:
				break;
			}
		}
		return -1;
	}

	/**
	 * 读取三条记录，读取失败的记为 -1
	 */
	private int[] readScores() {
		final int[] array = new int[3];
		if (dataReader.exists("RS_Phoenix")) {
			return null;
		}
		// Records 1 to 3 fill slots 0 to 2. Any failed read stores -1 in that slot.
		for (int i = 1; i < 4; ++i) {
			try {
				dataReader.open("RS_Phoenix", i);
				array[i - 1] = dataReader.readByte();
			} catch (Exception ex) {
				array[i - 1] = -1;
			}
		}
		return array;
	}
}
