import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs the level scripts stored in mapData. Each block is a header byte giving the record size,
 * then header bytes that are skipped, then fixed-size records. In every record, field 0 is the
 * column, 1 the row, 2 the active flag, 3 the kind and 4 the code.
 */
public final class GameCanvas extends GameLoopCanvas {
    public Image bgImage = null;
    public static int screenWidth = 128;
    public static int screenHeight = 128;
    public Display display;
    public static byte currentMode;
    public static int counter;
    private boolean bonusActive = false;
    private boolean busy = false;
    private boolean cleared = false;
    private boolean busy2 = false;
    public int selectedIndex = 0;
    public int delay = 0;
    public int currentStep = -1;
    private int loadProgress = 0;
    private int animStep = -1;
    private boolean firstFrame = true;
    public Image headingImage = null;
    private Image menuImage = null;
    private Image bksImage = null;
    private Image headImage = null;
    public int[] spriteIds;
    public int[] cellFlags;
    public AnimSprite[] actors;
    public int[] boardSize = new int[2];
    public AnimSprite hero;
    public AnimSprite dart = null;
    public int[] columnIndex;
    public int[] colCounts;
    public int[] extraY;
    public int extraIndex = -1;
    public TextUtil imageLoader = new TextUtil();
    /**
     * Font.getFont(0, 0, 8) is the system face, plain style, small size. Both text wrap widths
     * below are measured with it.
     */
    public static final Font smallFont = Font.getFont(0, 0, 8);
    private int frameDelay2 = 60;
    public int stage = 1;
    public boolean fireHeld = false;
    public int levelId = -1;
    /**
     * Link from a block 0 record to the object standing on it. A value of 0 or less is an actor
     * slot stored negated, a positive value is an extra index, and -100 means block 1 has already
     * fired for it.
     */
    public int[] columnHints;
    public int hitIndex = -1;
    public int lastCol = -1;
    public int lastCol2 = -1;
    public int keyIndex = -1;
    public int lastSpriteId = -1;
    public int actionIndex = -1;
    public int hoveredCell = -1;
    public int cachedIndex = -1;
    public int lives = 0;
    public byte[][] mapData;
    public int[][] gridValues;
    public int[][] frameTable;
    public int[][] collisionMap;
    public int[][] animTable;
    public int[][] cellIds;
    public int[][] cellAnim;
    public String[][] labelGrid;
    public Vector textLines = new Vector();
    public int lineIndex = -1;
    public int exitIndex = -1;
    public int keyIndex2 = -1;
    public Vector messageLines = new Vector();
    public int difficulty = 1;
    public String[] labels;
    public int[][] animRules;
    public int[][] gridLinks;
    public int[] itemCounts;
    public int[][] cellCosts;
    public byte[][] cellNotes;
    /**
     * Fixed when the object is built from the static screenWidth, so 128 - 46 = 82 pixels.
     * Changing screenWidth later does not change it.
     */
    private final int textWidth = screenWidth - 26 - 14 - 6;
    private final int menuWidth = screenWidth - 30;
    /**
     * Tile ids that count as walls in checkHeroMove.
     */
    private final byte[] blockingTiles = { 25, 42, 43 };
    public byte mapWidth;
    public byte mapHeight;
    public int cameraX = 0;
    public int[] tileX;
    public int[] tileY;
    private int[] pointBuf;
    public byte[] mapTiles;
    private boolean hasSelection;
    public Vector effects;
    public Vector helpLines;
    public int elapsed;
    public int heroSpawnY;

    /**
     * Returns true for the first active block 0 record whose tile holds the matching object, and
     * records it in levelId and columnHints. A record is skipped when its flag is 0 or when
     * cellNotes marks it -1.
     */
    public final boolean matchFirstScript() {
        if (0 >= this.mapData.length) {
            return false;
        }
        // The first byte of a script block is the size of each record that follows the header.
        byte[] row;
        byte header = (row = this.mapData[0])[0];
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            byte flag;
            if ((flag = row[1 + header + header * idx + 2]) != 0 && -1 != this.cellNotes[0][idx]) {
                byte col = row[1 + header + header * idx + 0];
                byte rowIdx = row[1 + header + header * idx + 1];
                int px = this.tileX[col + this.mapWidth * rowIdx];
                int py = this.tileY[col + this.mapWidth * rowIdx];
                byte kind = row[1 + header + header * idx + 3];
                int dir = 0;
                switch (kind) {
                    case 0:
                        // This loop reads actors by the spriteIds index, so actors must be at
                        // least as long as spriteIds.
                        for (int slot = 0; slot < this.spriteIds.length; slot++) {
                            int pieceX = this.actors[slot].x;
                            int pieceY = this.actors[slot].y;
                            if (pieceX == px && pieceY == py) {
                                this.levelId = idx;
                                // The slot is stored negated so that matchSecondScript can tell
                                // actor slots (0 or less) apart from extra indexes (above 0).
                                this.columnHints[idx] = 0 - slot;
                                return true;
                            }
                        }
                        if (this.extraIndex != -1 && this.colCounts[this.extraIndex] == px
                                && this.extraY[this.extraIndex] == py) {
                            this.levelId = idx;
                            this.columnHints[idx] = this.extraIndex;
                            return true;
                        }
                        break;

                    case 1: {
                        byte code = row[1 + header + header * idx + 4];
                        if (this.extraIndex == code && this.colCounts[this.extraIndex] == px
                                && this.extraY[this.extraIndex] == py) {
                            this.levelId = idx;
                            this.columnHints[idx] = this.extraIndex;
                            return true;
                        }
                        break;
                    }
                    case 2:
                        if (this.extraIndex != -1 && this.colCounts[this.extraIndex] == px
                                && this.extraY[this.extraIndex] == py) {
                            this.levelId = idx;
                            this.columnHints[idx] = this.extraIndex;
                            return true;
                        }
                        break;

                    case 3:
                        if (this.actors != null) {
                            int pieceX = this.actors[0].x;
                            int pieceY = this.actors[0].y;
                            if (pieceX == px && pieceY == py) {
                                this.levelId = idx;
                                this.columnHints[idx] = 0;
                                return true;
                            }
                        }
                        break;

                    case 4:
                        if (this.actors.length > 1 && this.actors[1].anchorX == -1) {
                            int pieceX = this.actors[1].x;
                            int pieceY = this.actors[1].y;
                            if (pieceX == px && pieceY == py) {
                                this.levelId = idx;
                                // -1 links the record to actor slot 1.
                                this.columnHints[idx] = -1;
                                return true;
                            }
                        }
                        break;

                    case 5: {
                        int length;
                        // With more than two actors, only slots 0 and 1 are checked. With one or
                        // two, every actor is checked.
                        if ((length = this.actors.length) != 1 && length != 2) {
                            for (int slot = 0; slot < 2; slot++) {
                                int pieceX = this.actors[slot].x;
                                int pieceY = this.actors[slot].y;
                                if (pieceX == px && pieceY == py) {
                                    this.levelId = idx;
                                    this.columnHints[idx] = 0 - slot;
                                    return true;
                                }
                            }
                            break;
                        }
                        for (int slot = 0; slot < length; slot++) {
                            int pieceX = this.actors[slot].x;
                            int pieceY = this.actors[slot].y;
                            if (pieceX == px && pieceY == py) {
                                this.levelId = idx;
                                this.columnHints[idx] = 0 - slot;
                                return true;
                            }
                        }
                        break;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fires once per linked block 0 record, when the linked object has moved 16 pixels (one tile)
     * or more from this record's tile on either axis. Setting the hint to -100 stops it from
     * firing again.
     */
    public final boolean matchSecondScript() {
        if (1 >= this.mapData.length) {
            return false;
        }
        int hitCount = 0;
        int hitCount2 = 0;
        byte[] row;
        byte header = (row = this.mapData[1])[0];
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            byte flag;
            // Field 3 of a block 1 record is an index into columnHints, not a direction.
            if (this.columnHints[row[1 + header + header * idx + 3]] != -100) {
                if ((flag = row[1 + header + header * idx + 2]) != 0 && -1 != this.cellNotes[1][idx]) {
                    byte col = row[1 + header + header * idx + 0];
                    byte rowIdx = row[1 + header + header * idx + 1];
                    int px = this.tileX[col + this.mapWidth * rowIdx];
                    int py = this.tileY[col + this.mapWidth * rowIdx];
                    if (this.columnHints[row[1 + header + header * idx + 3]] <= 0) {
                        // A linked slot that no longer exists among the actors counts as moved
                        // away, and fires at once.
                        if (-this.columnHints[row[1 + header + header * idx + 3]] > this.actors.length - 1) {
                            this.hitIndex = idx;
                            this.columnHints[row[1 + header + header * idx + 3]] = -100;
                            return true;
                        }
                        int pieceX = this.actors[0 - this.columnHints[row[1 + header + header * idx + 3]]].x;
                        int pieceY = this.actors[0 - this.columnHints[row[1 + header + header * idx + 3]]].y;
                        if (Math.abs(pieceX - px) >= 16 || Math.abs(pieceY - py) >= 16) {
                            this.hitIndex = idx;
                            this.columnHints[row[1 + header + header * idx + 3]] = -100;
                            return true;
                        }
                    } else if (this.extraIndex != -1 && (Math.abs(
                            this.colCounts[this.columnHints[row[1 + header + header * idx + 3]]] - px) >= 16
                            || Math.abs(this.extraY[this.columnHints[row[1 + header + header * idx + 3]]]
                                    - py) >= 16)) {
                        this.hitIndex = idx;
                        this.columnHints[row[1 + header + header * idx + 3]] = -100;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Fires when the hero is within 8 pixels (half a tile) of an active block 2 tile on both axes.
     * lastCol keeps the record index.
     */
    public final boolean checkHeroNearby() {
        if (2 >= this.mapData.length) {
            return false;
        }
        int heroX = this.hero.x;
        int heroY = this.hero.y;
        byte[] row;
        byte header = (row = this.mapData[2])[0];
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            byte flag;
            if ((flag = row[1 + header + header * idx + 2]) != 0 && -1 != this.cellNotes[2][idx]) {
                byte col = row[1 + header + header * idx + 0];
                byte rowIdx = row[1 + header + header * idx + 1];
                int px = this.tileX[col + this.mapWidth * rowIdx];
                int py = this.tileY[col + this.mapWidth * rowIdx];
                if (Math.abs(heroX - px) <= 8 && Math.abs(heroY - py) <= 8) {
                    this.lastCol = idx;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fires when field 0 of an active block 3 record equals field 1. adjustCount steps field 0 up
     * or down, so this triggers when that count reaches its target.
     */
    public final boolean checkSymmetricTiles() {
        if (3 >= this.mapData.length) {
            return false;
        }
        byte[] row;
        byte header = (row = this.mapData[3])[0];
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            byte flag;
            if ((flag = row[1 + header + header * idx + 2]) != 0 && -1 != this.cellNotes[3][idx]
                    && row[1 + header + header * idx + 0] == row[1 + header + header * idx + 1]) {
                this.lastCol2 = idx;
                return true;
            }
        }
        return false;
    }

    /**
     * Block 5 records need the hero to stand exactly on the tile, face direction kind (0 up, 1
     * down, 2 left, 3 right) and have counter equal to the mapped code. nextX and nextY stay -1
     * when the neighbour would be off the map.
     */
    public final boolean checkHeroMove() {
        if (5 >= this.mapData.length) {
            return false;
        }
        int heroX = this.hero.x;
        int heroY = this.hero.y;
        int heroPiece = getPieceId(this.hero);
        byte[] row;
        byte header = (row = this.mapData[5])[0];
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            byte flag;
            if ((flag = row[1 + header + header * idx + 2]) != 0 && -1 != this.cellNotes[5][idx]) {
                byte col = row[1 + header + header * idx + 0];
                byte rowIdx = row[1 + header + header * idx + 1];
                int px = this.tileX[col + this.mapWidth * rowIdx];
                int py = this.tileY[col + this.mapWidth * rowIdx];
                byte kind = row[1 + header + header * idx + 3];
                int nextX = -1;
                int nextY = -1;
                switch (kind) {
                    case 0:
                        if (rowIdx != 0) {
                            nextX = col;
                            nextY = rowIdx - 1;
                        }
                        break;
                    case 1:
                        if (rowIdx != this.mapHeight - 1) {
                            nextX = col;
                            nextY = rowIdx + 1;
                        }
                        break;
                    case 2:
                        if (col != 0) {
                            nextY = rowIdx;
                            nextX = col - 1;
                        }
                        break;
                    case 3:
                        if (col != this.mapWidth - 1) {
                            nextY = rowIdx;
                            nextX = col + 1;
                        }
                        break;
                }
                // Map the stored key number to a device key code.
                byte code;
                switch (code = row[1 + header + header * idx + 4]) {
                    case 0:
                        code = 48;
                        break;
                    case 1:
                        code = 49;
                        break;
                    case 2:
                        code = -1;
                        break;
                    case 3:
                        code = 51;
                        break;
                    case 4:
                        code = -3;
                        break;
                    case 5:
                        code = -5;
                        break;
                    case 6:
                        code = -4;
                        break;
                    case 7:
                        code = 55;
                        break;
                    case 8:
                        code = -2;
                        break;
                    case 9:
                        code = 57;
                        // Codes above 9 are left unchanged and compared with counter as they are.
                        break;
                }
                if (nextX != -1 && nextY != -1) {
                    byte tile;
                    if ((tile = this.mapTiles[nextX + this.mapWidth * nextY]) != this.blockingTiles[0]
                            && tile != this.blockingTiles[1] && tile != this.blockingTiles[2]) {
                        if (heroX == px && heroY == py && this.hero.state == kind && counter == code) {
                            this.keyIndex = idx;
                            return true;
                        }
                    } else if (heroX == px && heroY == py && this.hero.state == kind && counter == code) {
                        int boardCount = this.boardSize[heroPiece];
                        if (boardCount == 1) {
                            this.keyIndex = idx;
                            this.boardSize[heroPiece] = 0;
                            return true;
                        }
                    }
                } else if (heroX == px && heroY == py && this.hero.state == kind && counter == code) {
                    this.keyIndex = idx;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true once after fireHeld was set, then clears it.
     */
    private boolean consumeReady() {
        if (this.fireHeld) {
            this.fireHeld = false;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears fireHeld first so that a press made before loading cannot carry into the new level.
     */
    public final void startLevel(int i) {
        this.fireHeld = false;
        this.loadResources(i);
    }

    /**
     * Each loadProgress step is followed by refresh so that the progress can be redrawn between
     * load stages.
     */
    public final void loadResources(int i) {
        this.loadProgress = 10;
        this.refresh();
        // Per-level images and text are dropped before loading. bks.png and head.png are loaded
        // once and kept across levels.
        if (this.headingImage != null) {
            this.headingImage = null;
        }
        if (this.menuImage != null) {
            this.menuImage = null;
        }
        if (this.helpLines != null) {
            this.helpLines = null;
        }
        if (this.effects != null) {
            this.effects = null;
        }
        if (this.bksImage == null) {
            this.bksImage = this.imageLoader.loadImage("/bks.png");
        }
        if (this.headImage == null) {
            this.headImage = this.imageLoader.loadImage("/head.png");
        }
        this.loadProgress = 20;
        this.refresh();
        // buildTileCoords sizes tileX and tileY from mapWidth and mapHeight, so it must follow
        // loadMap.
        this.loadMap(this.stage);
        this.loadProgress = 30;
        this.refresh();
        // The dart sprite is created once and only reset for each later level.
        if (this.dart == null) {
            this.dart = new AnimSprite(new SpriteData(1, "dart.bin"), true, false, false);
        }
        this.dart.state = 0;
        this.dart.setMotion(0, 1);
        this.loadProgress = 40;
        this.refresh();
        this.buildTileCoords();
        this.loadProgress = 50;
        this.refresh();
        this.loadStage(this.stage);
        this.loadProgress = 60;
        this.refresh();
        this.loadProgress = 70;
        this.refresh();
        this.loadProgress = 80;
        this.refresh();
        this.loadProgress = 90;
        this.refresh();
        this.loadProgress = 100;
        this.refresh();
        try {
            Thread.sleep(50L);
        } catch (InterruptedException ex) {
            InterruptedException caught = ex;
            ex.printStackTrace();
        }
        if (this.loadProgress == 100) {
            this.loadProgress = 0;

            setState((byte) 5);
            System.gc();
        }
        // Set after switching state, so the first consumeReady call in the new state returns true
        // once.
        this.fireHeld = true;
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
            InterruptedException caught = ex;
            ex.printStackTrace();
        }
        this.playTrack(1, true, this.frameDelay2);
    }

    /**
     * A gridValues entry is [block, record, value]. The value goes into field 2, the active flag
     * that every match method checks first, so this turns a script record on or off.
     */
    public final void applyByteWrite() {
        int[] entry = this.gridValues[this.hoveredCell];
        byte header = this.mapData[entry[0]][0];
        this.mapData[entry[0]][1 + header + header * entry[1] + 2] = (byte) entry[2];
        this.animStep = 1;
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    /**
     * A frameTable entry is [column, row, tile]. Writing a wall id here changes what checkHeroMove
     * treats as blocked.
     */
    public final void applyTileWrite() {
        int[] entry = this.frameTable[this.hoveredCell];
        if (this.mapTiles[entry[1] * this.mapWidth + entry[0]] != (byte) entry[2]) {
            this.mapTiles[entry[1] * this.mapWidth + entry[0]] = (byte) entry[2];
        }
        this.animStep = 1;
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    /**
     * The first call puts the hero one tile back from the target tile, on the side opposite its
     * facing, and starts motion 16 + state. It then counts 4 down, so the step ends on the fourth
     * call.
     */
    public final void moveHero() {
        if (this.animStep == -1) {
            int[] entry = this.collisionMap[this.hoveredCell];
            int px = this.tileX[entry[0] + this.mapWidth * entry[1]];
            int py = this.tileY[entry[0] + this.mapWidth * entry[1]];
            switch (this.hero.state) {
                case 0:
                    this.hero.setPosition(px, py + 16);
                    break;
                case 1:
                    this.hero.setPosition(px, py - 16);
                    break;
                case 2:
                    this.hero.setPosition(px + 16, py);
                    break;
                case 3:
                    this.hero.setPosition(px - 16, py);
                    break;
            }
            this.decrementHealth(this.indexOfPiece(this.hero));
            this.cleared = true;
            this.animStep = 4;
            this.hero.setMotion(16 + this.hero.state, 1);
        }
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
            this.cleared = false;
        } else {
            this.animStep--;
        }
    }

    /**
     * Health never drops below 0. The actor is snapped to the grid only when health actually
     * drops.
     */
    private void decrementHealth(int index) {
        if (this.cellFlags[index] > 0) {
            this.cellFlags[index]--;
            this.alignActor(index);
        }
    }

    /**
     * Health is capped at 3.
     */
    private void incrementHealth(int index) {
        if (this.cellFlags[index] < 3) {
            this.cellFlags[index]++;
        }
    }

    private boolean isAligned(int index) {
        int pieceX = this.actors[index].x;
        int pieceY = this.actors[index].y;
        if ((pieceX & 0xf) == 0 && (pieceY & 0xf) == 0) {
            return true;
        } else {
            return false;
        }
    }

    // Snaps the actor onto the 16-pixel grid in the direction it faces.
    private void alignActor(int index) {
        int pieceX = this.actors[index].x;
        int pieceY = this.actors[index].y;
        int remX = pieceX & 0xf;
        int remY = pieceY & 0xf;
        if (remX == 0 && remY == 0) {
            return;
        }
        if (remX != 0) {
            switch (this.actors[index].state) {
                case 2:
                    this.actors[index].setPosition(pieceX - remX + 16, pieceY);
                    break;
                case 3:
                    this.actors[index].setPosition(pieceX - remX, pieceY);
                    break;
            }
        }
        if (remY != 0) {
            switch (this.actors[index].state) {
                case 0:
                    this.actors[index].setPosition(pieceX, pieceY - remY + 16);
                    break;
                case 1:
                    this.actors[index].setPosition(pieceX, pieceY - remY);
                    break;
            }
        }
    }

    /**
     * An animTable entry is [record, op]. Op 0 lowers field 0 of that block 3 record by one and op
     * 1 raises it by one.
     */
    public final void adjustCount() {
        int[] entry = this.animTable[this.hoveredCell];
        byte header = this.mapData[3][0];
        switch (entry[1]) {
            case 0:
                this.mapData[3][1 + header + header * entry[0] + 0]--;
                break;
            case 1:
                this.mapData[3][1 + header + header * entry[0] + 0]++;
                break;
        }
        this.animStep = 1;
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    /**
     * Kinds 1 and 2 use setProp with the extra value in entry[4]. Every other kind uses addProp,
     * which takes no extra value.
     */
    public final void applySpawn() {
        int[] entry;
        if ((entry = this.cellIds[this.hoveredCell])[1] != 1 && entry[1] != 2) {
            this.addProp(entry[0], entry[1], this.tileX[entry[2] + this.mapWidth * entry[3]],
                    this.tileY[entry[2] + this.mapWidth * entry[3]]);
        } else {
            this.setProp(entry[0], entry[1], this.tileX[entry[2] + this.mapWidth * entry[3]],
                    this.tileY[entry[2] + this.mapWidth * entry[3]], entry[4]);
        }
        this.animStep = 1;
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    /**
     * A cellAnim entry is [kind, column, row, direction, and three enemy values]. Kind 0 loads
     * hero0.bin and becomes hero, and kind 1 loads hero1.bin. Kinds 3 to 10 are enemies, and every
     * other kind is an arrow anchored at its tile.
     */
    private void spawnActor() {
        int[] entry;
        AnimSprite sprite;
        if ((entry = this.cellAnim[this.hoveredCell])[0] == 0) {
            sprite = new AnimSprite(new SpriteData(1, "hero0.bin"));
            this.hero = sprite;
        } else if (entry[0] == 1) {
            sprite = new AnimSprite(new SpriteData(1, "hero1.bin"));
        } else if (entry[0] >= 3 && entry[0] <= 10) {
            // An enemy whose entry[6] is 0 is built without that argument.
            sprite = entry[6] == 0
                    ? new AnimSprite(entry[4], entry[5], new SpriteData(1, "enemy3.bin"))
                    : new AnimSprite(entry[4], entry[5], entry[6], new SpriteData(1, "enemy3.bin"));
        } else {
            sprite = new AnimSprite(new SpriteData(1, "arrow.bin"));
            sprite.setOffset(this.tileX[entry[1] + this.mapWidth * entry[2]],
                    this.tileY[entry[1] + this.mapWidth * entry[2]]);
        }
        sprite.state = entry[3];
        sprite.setPosition(this.tileX[entry[1] + this.mapWidth * entry[2]],
                this.tileY[entry[1] + this.mapWidth * entry[2]]);
        sprite.setMotion(entry[3], 0);
        // Kinds 0, 1 and 2 go into fixed places through setSprite, each with its own third
        // argument. Every other kind is appended with addSprite.
        if (entry[0] == 0) {
            this.setSprite(entry[0], sprite, this.elapsed);
        } else if (entry[0] == 1) {
            this.setSprite(entry[0], sprite, this.heroSpawnY);
        } else if (entry[0] == 2) {
            this.setSprite(entry[0], sprite, 6);
        } else {
            this.addSprite(entry[0], sprite);
        }
        this.animStep = 1;
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    /**
     * Wraps the text only on the first call. labelGrid entries are [exit index, text], and the
     * exit index must parse as an integer.
     */
    private void layoutText() {
        if (this.animStep == -1) {
            String[] strs;
            String text = (strs = this.labelGrid[this.hoveredCell])[1];
            this.animStep = 0;
            this.textLines = TextUtil.wrapText(text, smallFont, this.textWidth, "");
            this.exitIndex = Integer.parseInt(strs[0]);
            this.lineIndex = 0;
            // keyIndex2 is half the line count rounded up, so 5 lines give 3.
            if (this.textLines.size() % 2 == 0) {
                this.keyIndex2 = this.textLines.size() / 2;
            } else {
                this.keyIndex2 = this.textLines.size() / 2 + 1;
            }
        }
    }

    private void runHealStep() {
        int[] entry = this.animRules[this.hoveredCell];
        this.centerOnTile(entry[0], entry[1]);
        this.animStep = 1;
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    private void runPushStep() {
        int[] entry = this.gridLinks[this.hoveredCell];
        this.animStep = 0;
        this.keepCursorVisible(this.tileX[entry[0] + this.mapWidth * entry[1]],
                this.tileY[entry[0] + this.mapWidth * entry[1]], entry[2], entry[3], 40, 40);

    }

    /**
     * The wait is 1 when the item count is 0 and 16 otherwise. This step ends when animStep
     * reaches 0 rather than 1, so it lasts 2 calls or 17 calls.
     */
    private void runTurnStep() {
        if (this.animStep == -1) {
            int turn;
            if ((turn = this.itemCounts[this.hoveredCell]) == 0) {
                this.animStep = 1;
            } else {
                this.animStep = 16;
            }
            this.cachedIndex = turn;
            // Only a count of exactly 4 sets hasSelection.
            if (this.cachedIndex == 4) {
                this.hasSelection = true;
            } else {
                this.hasSelection = false;
            }
        }
        if (this.animStep == 0) {
            this.animStep = -1;
            this.actionIndex = -1;
            this.cleared = false;
            this.lives = 0;
        } else {
            this.animStep--;
        }
    }

    private void runResetStep() {
        this.advanceStage();
        this.animStep = 1;
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    /**
     * A cellCosts entry is [sprite id, base motion, direction, motion argument]. The motion used
     * is base + direction.
     */
    private void runHeroTurn() {
        if (this.animStep == -1) {
            this.animStep = 0;
            int[] entry = this.cellCosts[this.hoveredCell];
            this.lastSpriteId = entry[0];
            AnimSprite sprite = this.getSpriteTarget(this.lastSpriteId);
            // Direction 5 keeps the sprite's current direction.
            if (entry[2] == 5) {
                // Writing back into the table means that later runs of this entry use the resolved
                // direction, not 5.
                entry[2] = sprite.state;
            }
            sprite.state = entry[2];
            sprite.setMotion(entry[1] + entry[2], entry[3]);
        }
    }

    /**
     * The text is wrapped on the first call only. animStep then counts from -1 down to -150, where
     * it is reset to end the step, so the message stays for 150 calls.
     */
    private void runMenuStep() {
        if (this.animStep == -1) {
            this.messageLines = TextUtil.wrapText(this.labels[this.hoveredCell],
                    smallFont, this.menuWidth, "");
            if (this.messageLines.size() == 1) {
                this.difficulty = 1;
            } else {
                // difficulty holds the wrapped line count.
                this.difficulty = this.messageLines.size();
            }
        }
        if (this.animStep == -150) {
            this.animStep = 1;
        }
        if (this.animStep == 1) {
            this.animStep = -1;
            this.actionIndex = -1;
        } else {
            this.animStep--;
        }
    }

    /**
     * Returns the shared pointBuf, which the next call to tileToPixel or pixelToTile overwrites.
     * Callers must read or copy it first.
     */
    public final int[] tileToPixel(int x, int y) {
        this.pointBuf[0] = x << 4;
        this.pointBuf[1] = y << 4;
        return this.pointBuf;
    }

    // Converts pixels to tiles, rounding partial tiles up.
    public final int[] pixelToTile(int x, int y) {
        if ((x & 0xf) == 0) {
            this.pointBuf[0] = x >> 4;
        } else {
            this.pointBuf[0] = (x >> 4) + 1;
        }
        if ((y & 0xf) == 0) {
            this.pointBuf[1] = y >> 4;
        } else {
            this.pointBuf[1] = (y >> 4) + 1;
        }
        return this.pointBuf;
    }

    /**
     * Both tables are indexed x + mapWidth * y, which is the same layout as mapTiles.
     */
    public final void buildTileCoords() {
        this.tileX = new int[this.mapWidth * this.mapHeight];
        this.tileY = new int[this.mapWidth * this.mapHeight];
        for (int x = 0; x < this.mapWidth; x++) {
            for (int y = 0; y < this.mapHeight; y++) {
                // Each value is read straight after its own call because the two calls share one
                // buffer.
                this.tileX[x + this.mapWidth * y] = this.tileToPixel(x, y)[0];
                this.tileY[x + this.mapWidth * y] = this.tileToPixel(x, y)[1];
            }
        }

    }

    public final InputStream openResource(String s) {
        return this.getClass().getResourceAsStream(s);
    }

    /**
     * Draws the w by h part of image that starts at (offX, offY), placing it at (x, y). Anchor 20
     * is TOP | LEFT.
     */
    public static final void drawClippedImage(Graphics graphics, int x, int y,
            Image image, int offX, int offY, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - offX, y - offY, 20);
        // The clip is reset to the full screen afterwards, so any clip the caller had set is lost.
        graphics.setClip(0, 0, screenWidth, screenHeight);

    }
}
