/*
 * Runs a tile-based adventure on a screenWidth by screenHeight canvas (128 by 128) as a state
 * machine keyed by currentMode: draw advances timers and game logic, handleInput reacts to the key
 * in lastKey, and paint renders the screen for the mode. A level comes from map<n>.bin (tile
 * codes) and stage<n>.bin (typed value lists, trigger blocks, operand tables and byte scripts). In
 * play mode 5, trigger checks queue scripts into messageQueue and switch to mode 6, where
 * runScript hands opcode/operand pairs to one handler at a time until that handler sets
 * actionIndex back to -1. Actors live in the parallel arrays spriteIds, actors and cellFlags
 * (health), and props in columnIndex, colCounts, extraY, colTargets and propActive indexed by prop
 * id. Saves go to three records of the RS_Phoenix store through dataReader, and loadGame must read
 * fields in exactly the order saveGame writes them.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class GameCanvas
extends GameLoopCanvas {
    public Image bgImage = null;
    /**
     * When true, draw sets the health of the first two actors back to 3 on every frame.
     */
    public boolean fixedFlags = false;
    /**
     * Screen size in pixels; layout arithmetic throughout, including the final fields menuWidth
     * and textWidth, derives from screenWidth and screenHeight, so a change must be made before a
     * GameCanvas is built.
     */
    public static int screenHeight = 128;
    public Display display;
    /**
     * Current mode. As the switches in draw, paint and handleInput use it: 1 logo, 2 title splash,
     * 3 main menu, 4 stage loading, 5 play, 6 script or message running, 7 settings, 8 help, 9
     * in-game menu, 10 reset confirmation, 11 defeat, 12 save slots, 13 saving, 14 load slots, 15
     * reading a save, 16 intro scroll, 17 ending scroll. setState records the previous value in
     * lastAction.
     */
    public static byte currentMode;
    public static int counter;
    public RecordStore recordStore;
    /**
     * Record-store wrapper used by readScores, saveGame and loadGame; records 1 to 3 of RS_Phoenix
     * are the three save slots.
     */
    public RecordFile dataReader = new RecordFile();
    /**
     * walking, pushingProp, throwing and hurt pick which action animation draw plays for the hero
     * while cleared is true; handleInput sets one of the first three together with cleared, and
     * queueTiles sets hurt.
     */
    private boolean walking = false;
    private boolean pushingProp = false;
    private boolean throwing = false;
    /**
     * True while the hero plays an action; handleInput ignores movement, fire and switch keys in
     * mode 5 until draw clears it on the animation's last frame.
     */
    private boolean cleared = false;
    private boolean hurt = false;
    /**
     * Cursor of the main menu (mode 3) and the in-game menu (mode 9), 0 to 4; both lists wrap
     * around at their ends.
     */
    public int selectedIndex = 0;
    public int delay = 0;
    public int currentStep = -1;
    /**
     * Page count of the help text, recomputed by drawHelp on each paint; itemCursor is the page
     * shown, from 0 to helpPages - 1.
     */
    public int helpPages = -1;
    public int itemCursor = -1;
    /**
     * General frame counter: advanceAnimation raises it in modes 2, 3, 16 and 17; draw leaves the
     * splash at 35 and ends a scroll at scrollRange, then sets it back to 0.
     */
    private int animFrame = 0;
    /**
     * Cycles 0, 1, 2 in most modes and drives the 2-pixel bob of prompt icons and the dot count of
     * the saving and reading boxes.
     */
    private int blinkFrame = 0;
    private int subTick = 0;
    /**
     * Percentage 0 to 100 set in steps by loadResources and drawn as the progress bar of the
     * chapter screen.
     */
    private int loadProgress = 0;
    /**
     * Height of the black bars drawn by drawLetterbox, 0 to 16; it grows one pixel a frame while
     * the level-start script runs in mode 6 and shrinks otherwise.
     */
    private int barHeight = 0;
    /**
     * Frame counter that wraps from 2400 back to 1; the stage 9 dart bonus and the screen shake
     * read it.
     */
    private int tickCounter = 0;
    /**
     * Frames left during which findTargetSprite registers no hit; set to 30 after a hero is
     * touched and to 10 after a dart hit, counted down in mode 5.
     */
    private int cooldown = 0;
    /**
     * Step counter of the script action now running; -1 means the action has not started. Handlers
     * count it toward 1 (or 0 for opcode 10) and then set both it and actionIndex to -1.
     */
    private int animStep = -1;
    /**
     * Reveal progress of the defeat text, raised by advanceAnimation in mode 11 up to 30.
     */
    private int loseFrame = 0;
    private boolean firstFrame = true;
    public Image headingImage = null;
    private Image menuImage = null;
    private Image bksImage = null;
    private Image iconImage = null;
    private Image headImage = null;
    /**
     * spriteIds, actors and cellFlags are parallel: index i holds an actor's id, its sprite and
     * its health. setSprite and removePiece resize all three together, so they keep equal length.
     */
    public int[] spriteIds;
    public int[] cellFlags;
    public AnimSprite[] actors;
    /**
     * One entry per hero, indexed 0 or 1: 1 when that hero holds a key. useProp sets it,
     * checkHeroMove consumes it at a blocking tile, and drawHeadPanel shows the key icon for it.
     */
    public int[] boardSize = new int[2];
    public int maxSlots = 10;
    /**
     * The actor the keys move, set to actors[0] or actors[1]; switchActor swaps it and saveGame
     * stores which of the two it is.
     */
    public AnimSprite hero;
    /**
     * The single thrown projectile, created in loadResources or loadGame when still null; enabled
     * is true when it may be thrown again.
     */
    public AnimSprite dart = null;
    /**
     * Prop arrays indexed by prop id (setProp rejects id 0): columnIndex is the type (0 empty
     * slot, 1 and 3 pushable, 2 pickup), colCounts and extraY the pixel position, colTargets the
     * sub-type and propActive whether a pickup is still there.
     */
    public int[] columnIndex;
    public int[] colCounts;
    public int[] extraY;
    public int[] colTargets;
    public int[] propActive;
    /**
     * Index of the prop being pushed, set by tryPushObject; matchFirstScript also compares its
     * position with trigger tiles. -1 when none.
     */
    public int extraIndex = -1;
    public TextUtil imageLoader = new TextUtil();
    /**
     * Mode that was current before the last setState; settings and help return to it on key -7,
     * and the settings screen picks the music track from it.
     */
    private byte lastAction = -1;
    private int trackGain = 60;
    public boolean musicOn = true;
    /**
     * First byte of each save slot as read by readScores, or -1 for an empty slot; set to null to
     * force a re-read before the slot screen is drawn again.
     */
    public int[] slotItems;
    /**
     * Stage number used to build the map<n>.bin and stage<n>.bin names; advanceStage raises it and
     * wraps 7 back to 1.
     */
    public int stage = 1;
    /**
     * One-shot request set by loadResources; the next queueTiles call consumes it through
     * consumeReady and queues the level-start script instead of checking triggers.
     */
    public boolean fireHeld = false;
    /**
     * levelId, hitIndex, lastCol, lastCol2 and keyIndex hold the record index that the last
     * successful check of trigger block 0, 1, 2, 3 or 5 matched; queueTiles uses them to look up
     * the script in cellNotes.
     */
    public int levelId = -1;
    public int hitIndex = -1;
    public int lastCol = -1;
    public int lastCol2 = -1;
    public int keyIndex = -1;
    /**
     * Id of the actor whose opcode 14 animation is playing; paintSprites ends the script action
     * when that actor reaches its last frame, then sets this back to -1.
     */
    public int lastSpriteId = -1;
    /**
     * Bytes of the script being run, read as opcode/operand pairs from position baseX.
     */
    public byte[] activeData = null;
    /**
     * Scripts waiting for runScript, each a byte array from tileData; queuePos is the next one to
     * start.
     */
    public Vector messageQueue = new Vector();
    /**
     * Read position in activeData; -1 means no script is in progress. showMessage and startStage
     * set it to 100 with an empty activeData so their single action counts as the script's last.
     */
    public int baseX = -1;
    /**
     * Opcode of the action being run, or -1 when runScript must read the next pair.
     */
    public int actionIndex = -1;
    /**
     * Operand of the current action: the row of the operand table that is numbered like the
     * opcode, for example labelGrid for opcode 7.
     */
    public int hoveredCell = -1;
    /**
     * Kind of screen transition: 0 solid black, 1 squares shrinking, 2 squares growing, 3 shake
     * only, -1 none. transitionTick counts up by 2 per drawTransition call.
     */
    public int transitionKind = -1;
    public int transitionTick = 0;
    /**
     * Trigger blocks from stage<n>.bin. mapData[b][0] is the record width w, the next w bytes are
     * the typeList numbers of its fields, and records of w bytes follow; in blocks 0, 1, 2 and 5
     * fields 0 and 1 are a tile column and row, and in blocks 0 to 3 and 5 field 2 enables the
     * record.
     */
    public byte[][] mapData;
    /**
     * Scripts from stage<n>.bin, one byte array each, holding opcode/operand pairs.
     */
    public byte[][] tileData;
    /**
     * gridValues and the tables below are operand tables, each numbered in stage<n>.bin by the
     * opcode that reads it: 0 gridValues, 1 frameTable, 2 collisionMap, 3 animTable, 4 cellIds, 6
     * cellAnim, 7 labelGrid, 8 animRules, 9 gridLinks, 10 itemCounts, 14 cellCosts, 15 labels.
     */
    public int[][] gridValues;
    public int[][] frameTable;
    public int[][] collisionMap;
    public int[][] animTable;
    public int[][] cellIds;
    public int[][] cellAnim;
    /**
     * Dialog rows: [portrait index written as text, dialog text].
     */
    public String[][] labelGrid;
    /**
     * Wrapped dialog lines; lineIndex is the two-line page shown and dialogPages the page count.
     */
    public Vector textLines = new Vector();
    public int lineIndex = -1;
    public int portraitIndex = -1;
    public int dialogPages = -1;
    /**
     * Wrapped lines of the centred message box; messageLineCount of them are drawn.
     */
    public Vector messageLines = new Vector();
    public int messageLineCount = 1;
    public String[] labels;
    public int[][] animRules;
    public int[][] gridLinks;
    public int[] itemCounts;
    public int[][] cellCosts;
    /**
     * For trigger block b and record r, the index into tileData of the script that record runs, or
     * -1 when it has none; records with -1 are skipped by the check methods.
     */
    public byte[][] cellNotes;
    private final int panelWidth = GameCanvas.screenWidth - 2 * 13 - 14 - 6;
    private final int menuWidth = GameCanvas.screenWidth - 15 * 2;
    public static Image cursorImage;
    /**
     * Map size in tiles, read as signed bytes from map<n>.bin; tile (c, r) is mapTiles[c +
     * mapWidth * r].
     */
    public byte mapWidth;
    public byte mapHeight;
    /**
     * Top-left of the view in map pixels; it may go negative, and drawMap blacks out the area past
     * the left, right and bottom edges of the map.
     */
    public int cameraX = 0;
    public int cameraY = 0;
    /**
     * Pixel origin of each tile, indexed like mapTiles and built by buildTileCoords as 16 times
     * the column and row.
     */
    public int[] tileX;
    public int[] tileY;
    /**
     * Track 0 loops on the title and menus, track 1 loops during play, track 2 plays once on
     * defeat.
     */
    private static String[] trackNames;
    public SoundPlayer musicPlayer;
    /**
     * Height of the dialog box: 14 px of padding plus two small-font lines.
     */
    private final int lineHeight;
    private int[] savedPair;
    /**
     * Frames a scroll screen (modes 16 and 17) lasts before draw moves on; drawScrollText divides
     * by it to get the scroll speed, so it must not be 0.
     */
    private int scrollRange;
    private int scrollOffset;
    /**
     * Tile codes of the map, row-major; 0 is open ground for the movement checks, and scripts can
     * rewrite entries with opcode 1.
     */
    public byte[] mapTiles;
    private int scrollLine;
    /**
     * When true, paint jitters the camera each frame; set by an opcode 10 of kind 4 and stored in
     * the save record.
     */
    private boolean shaking;
    public Vector introLines;
    public Vector helpLines;
    public boolean waiting;
    public int[] slotIds;
    /**
     * Health given to the actors with ids 0 and 1 when a script spawns them; advanceStage sets
     * both back to 3.
     */
    public int retriesLeft;
    public int retriesMax;
    private static Random random;
    private Image logoImage;
    public int sceneTick;
    public int sceneStep;
    private String helpTitle;
    private String helpText;
    private String endingText;
    static {
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        cursorImage = null;
        trackNames = new String[]{"/title.ott", "/battle.ott", "/fail.ott"};
        random = new Random();
    }

    public GameCanvas(Display display) {
        this.lineHeight = 14 + 2 * GameCanvas.smallFont.getHeight();
        this.pointBuf = new int[2];
        this.scrollRange = 104;
        this.scrollOffset = 0;
        this.mapTiles = null;
        this.scrollLine = 0;
        this.shaking = false;
        this.introLines = null;
        this.helpLines = null;
        this.waiting = false;
        // Seven draw slots shared by paintProps and paintSprites; -1 marks a free slot, and at
        // most seven visible props or actors can be ordered per frame.
        this.drawOrder = new int[]{-1, -1, -1, -1, -1, -1, -1};
        this.retriesLeft = 3;
        this.retriesMax = 3;
        this.logoImage = null;
        // Intro text, shown as the mode 16 scroll and at the start of the help pages.
        this.helpTitle = "\u8fdc\u53e4\u4e4b\u521d\uff0c\u4eba\u795e\u9b54\u4e09\u754c\u6df7\u4e71\uff0c\u6218\u4e71\u9891\u53d1\uff0c\u5bcc\u9976\u7f8e\u4e3d\u7684\u5927\u7406\u843d\u5165\u9b54\u65cf\u4e4b\u624b\uff0c\u4e3a\u4e86\u62ef\u6551\u5371\u96be\u4e2d\u7684\u56fd\u5bb6\uff0c\u516c\u4e3b\u5929\u6167\u548c\u5927\u5c06\u519b\u53e4\u660a\u5929\u51b3\u5b9a\u6df1\u5165\u5927\u7406\u5730\u4e0b\u795e\u6bbf\uff0c\u5bfb\u627e\u4f20\u8bf4\u4e2d\u7684\u6731\u96c0\u795e\u5668\u6765\u65a9\u5996\u9664\u9b54\u3002";
        this.helpText = "\u64cd\u4f5c\u65b9\u5f0f\uff1a\n\u4e0a\u6216\u6570\u5b57\u30142\u3015\uff1a\u5411\u4e0a\n\u4e0b\u6216\u6570\u5b57\u30148\u3015\uff1a\u5411\u4e0b\n\u5de6\u6216\u6570\u5b57\u30144\u3015\uff1a\u5411\u5de6\n\u53f3\u6216\u6570\u5b57\u30146\u3015\uff1a\u5411\u53f3\n\u5de6\u952e\u4e3a\u786e\u8ba4\u952e\uff0c\u5728\u6e38\u620f\u4e2d\u53ef\u4ee5\u8c03\u51fa\u83dc\u5355\uff1b\u53f3\u952e\u4e3a\u8fd4\u56de\u952e\u3002\n\u63090\u952e\u53ef\u5207\u6362\u5f53\u524d\u4e3b\u89d2\u3002\n\u5236\u4f5c\u4eba\u5458\uff1a\n\u7b56\u5212\uff1aAlex\n\u7a0b\u5e8f\uff1aSam\n\u7f8e\u672f\uff1aKim\u3001Lee\n\u6d4b\u8bd5\uff1aPat\u3001Max\u3001Jo\n\u53d1\u884c\u5546\uff1aExample Publisher\n\u5f00\u53d1\u5546\uff1aExample Studio\n\u8054\u7cfb\u65b9\u5f0f\uff1a000-00000000\nsupport@studio.example";
        this.endingText = null;
        this.stage = 1;
        this.display = display;
        // Starts in mode 1 with the logo image loaded; draw leaves that mode after 14 frames.
        this.loadScene(0);
        this.musicPlayer = new SoundPlayer();
        this.itemCursor = 0;
    }

    /**
     * Does nothing while musicOn is false; the settings screen calls it again when music is turned
     * back on.
     */
    public final void playTrack(int trackId, boolean loop, int gain) {
        if (this.musicOn) {
            this.musicPlayer.play(trackNames[trackId], loop);
        }
    }

    public final void stopTrack() {
        this.musicPlayer.stop();
    }

    public final void start() {
        this.display.setCurrent(this);
        this.startLoop();
    }

    public final void showNotify() {
        super.showNotify();
    }

    public final void hideNotify() {
        super.hideNotify();
    }

    /**
     * Only scene 0 exists: it sets mode 1, resets the scene counters and loads the logo that paint
     * shows.
     */
    private void loadScene(int scene) {
        switch (scene) {
            case 0: {
                this.sceneTick = 0;
                this.sceneStep = 0;
                GameCanvas.currentMode = 1;
                this.logoImage = this.imageLoader.loadImage("/logo.png");
                break;
            }
        }
    }

    // Loads and releases the images needed by the current mode.
    private void loadStageAssets() {
        // Called at the start of each draw, so each case loads the images its mode needs on first
        // use and drops the ones it does not; a null image field means not loaded.
        switch (GameCanvas.currentMode) {
            case 1: {
                if (this.headingImage == null) {
                    this.headingImage = this.imageLoader.loadImage("/heading.png");
                }
                if (this.menuImage == null) {
                    this.menuImage = this.imageLoader.loadImage("/titlebird.png");
                    return;
                }
                break;
            }
            case 2: {
                if (this.logoImage != null) {
                    this.logoImage = null;
                }
                if (this.bksImage == null) {
                    this.bksImage = this.imageLoader.loadImage("/bks.png");
                    return;
                }
                break;
            }
            case 3: {
                if (this.logoImage != null) {
                    this.logoImage = null;
                }
                if (this.bksImage == null) {
                    this.bksImage = this.imageLoader.loadImage("/bks.png");
                }
                if (this.headingImage == null) {
                    this.headingImage = this.imageLoader.loadImage("/heading.png");
                }
                if (this.menuImage == null) {
                    this.menuImage = this.imageLoader.loadImage("/titlebird.png");
                }
                if (this.headImage != null) {
                    this.headImage = null;
                }
                if (this.endingText != null) {
                    this.endingText = null;
                    // The ending's wrapped lines must not stand in for the intro's.
                    this.effects = null;
                    return;
                }
                break;
            }
            case 4: {
                // startLevel blocks while the stage loads and ends by setting mode 5, so this case
                // runs on one draw per load.
                this.startLevel(this.stage);
                return;
            }
            case 5: {
                // Entering play drops the menu images and the wrapped scroll text and makes sure
                // the portrait sheet is loaded.
                if (this.bksImage == null) {
                    this.bksImage = this.imageLoader.loadImage("/bks.png");
                }
                if (this.headingImage != null) {
                    this.headingImage = null;
                }
                if (this.menuImage != null) {
                    this.menuImage = null;
                }
                if (this.effects != null) {
                    this.effects = null;
                }
                if (this.headImage == null) {
                    this.headImage = this.imageLoader.loadImage("/head.png");
                }
                break;
            }
            case 7: {
                return;
            }
            case 8: {
                if (this.helpLines == null) {
                    // Help text is wrapped once to 90 px; drawHelp wraps it itself if this cache
                    // has been cleared.
                    this.helpLines = TextUtil.wrapText(this.helpTitle + "\n" + this.helpText, GameCanvas.smallFont, 90, "");
                    return;
                }
                break;
            }
            case 14: {
                return;
            }
            case 17: {
                if (this.menuImage == null) {
                    this.menuImage = this.imageLoader.loadImage("/titlebird.png");
                }
                if (this.headingImage == null) {
                    this.headingImage = this.imageLoader.loadImage("/heading.png");
                    return;
                }
                break;
            }
        }
    }

    private void drawDialogBox(Graphics graphics, int x, int y, int w, int h) {
        this.drawFrame(graphics, x, y, w, h);
        switch (this.portraitIndex) {
            case 0: {
                // The portrait's x is fixed at 7, not offset by x; the caller in paint passes x 0.
                // portraitIndex 0 and 1 pick the 26×13 strip at source row 0 or 13 of headImage.
                // Any other value draws no portrait.
                this.drawClippedImage(graphics, 5 + 2, y + 6 + 1, this.headImage, 0, 0, 13 * 2, 13);
                break;
            }
            case 1: {
                this.drawClippedImage(graphics, 5 + 2, y + 6 + 1, this.headImage, 0, 13, 13 * 2, 13);
            }
        }
        graphics.setColor(0);
        graphics.setClip(x, y, w, h);
        int textX = 0;
        int textY = 0;
        int line = 0;
        while (line < 2) {
            if (this.lineIndex * 2 + line < this.textLines.size()) {
                graphics.setColor(0);
                // Text starts 36 px right of the box's left edge, clear of the 26 px portrait
                // drawn at x 7.
                graphics.drawString((String)this.textLines.elementAt(this.lineIndex * 2 + line), x + 36, y + 6 + 1 + line * GameCanvas.smallFont.getHeight(), 0);
            }
            ++line;
        }
        // blinkFrame 0 and 1 draw the prompt 3 px above the bottom edge and 2 draws it 1 px above,
        // so it bobs by 2 px once every three frames.
        switch (this.blinkFrame) {
            case 0: 
            case 1: {
                this.drawClippedImage(graphics, GameCanvas.screenWidth - 2 - 13, GameCanvas.screenHeight - (1 + 2) - 8, this.bksImage, 13 * 2 + 1, 0, 13, 8);
                break;
            }
            case 2: {
                this.drawClippedImage(graphics, GameCanvas.screenWidth - 2 - 13, GameCanvas.screenHeight - 1 - 8, this.bksImage, 13 * 2 + 1, 0, 13, 8);
            }
        }
        // drawClippedImage and setClip above change the clip, so it is reset to the full screen
        // for the drawing that follows.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * messageLineCount is the number of lines shown, and messageLines must hold at least that
     * many or elementAt throws. With one line the box fits the text. Otherwise it is menuWidth +
     * 20 wide (118 at 128 px), with lines left-aligned at x 15.
     */
    private void drawMessageBox(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        String[] lines = null;
        if (this.messageLineCount == 1) {
            String[] singleLine = new String[1];
            singleLine[0] = (String)this.messageLines.elementAt(0);
            int textWidth = GameCanvas.smallFont.stringWidth(singleLine[0]);
            // Worked example: text 60 px wide on a 128 px screen gives a box at x (128 - 60 - 20)
            // >> 1 = 24 that is 80 px wide; the shift applies after the subtraction.
            this.drawFrame(graphics, GameCanvas.screenWidth - textWidth - 10 * 2 >> 1, GameCanvas.screenHeight - (2 * 7 + GameCanvas.smallFont.getHeight()) >> 1, textWidth + 2 * 10, 2 * 7 + GameCanvas.smallFont.getHeight());
            // Anchor 16 | 1 is TOP | HCENTER, so the single line is centred on the screen.
            graphics.drawString(singleLine[0], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() >> 1, 16 | 1);
        } else {
            this.drawFrame(graphics, GameCanvas.screenWidth - this.menuWidth - 10 * 2 >> 1, GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() * this.messageLineCount - 2 * 7 >> 1, this.menuWidth + 10 * 2, GameCanvas.smallFont.getHeight() * this.messageLineCount + 2 * 7);
            lines = new String[this.messageLineCount];
            int row = 0;
            while (row < this.messageLineCount) {
                lines[row] = (String)this.messageLines.elementAt(row);
                graphics.drawString(lines[row], GameCanvas.screenWidth - this.menuWidth >> 1, (GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() * this.messageLineCount >> 1) + GameCanvas.smallFont.getHeight() * row, 4 | 16);
                ++row;
            }
        }
    }

    // Screen transition: grid of black squares growing or shrinking, or a shake when the mode is 3.
    private void drawTransition(Graphics graphics) {
        // transitionKind 0 paints solid black and returns before transitionTick is advanced, so
        // the transition does not progress while it holds 0.
        if (this.transitionKind == 0) {
            graphics.setColor(0);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        int x = 0;
        int y = 0;
        // Integer division gives 4 columns and 4 rows at 128 px; the loops run one extra of each,
        // so 25 squares 32 px apart cover 160 by 160 px.
        int columns = GameCanvas.screenWidth / 32;
        int rows = GameCanvas.screenHeight / 32;
        int cellWidth = 0;
        int cellHeight = 0;
        // transitionKind 2 grows the squares with transitionTick and transitionKind 1 shrinks them
        // from 32. Stepping by 2, they reach 32 px (or vanish) after 16 calls from 0. Past 32 the
        // shrinking size goes negative and fillRect draws nothing. Under transitionKind 3 the size
        // stays 0, so only the shake shows.
        if (this.transitionKind == 2) {
            cellWidth = this.transitionTick;
            cellHeight = this.transitionTick;
        }
        if (this.transitionKind == 1) {
            cellWidth = 32 - this.transitionTick;
            cellHeight = 32 - this.transitionTick;
        }
        byte column = 0;
        while (column < 1 + columns) {
            byte row = 0;
            while (row < 1 + rows) {
                graphics.fillRect(x, y, cellWidth, cellHeight);
                y += 32;
                ++row;
            }
            x += 32;
            y = 0;
            ++column;
        }
        int savedX = this.cameraX;
        int savedY = this.cameraY;
        // With transitionTick starting even, only the even cases are reached. The x deltas −1, +2,
        // −2, +2 sum to +1 per cycle and the y deltas to 0. At transitionTick 32 the case-0 step is
        // applied, then replaced by the camera read at the top of this call.
        if (this.transitionKind == 3) {
            switch (this.transitionTick % 8) {
                case 0: {
                    this.setViewOffset(this.cameraX - 1, this.cameraY - 1);
                    break;
                }
                case 2: {
                    this.setViewOffset(this.cameraX + 1 * 2, this.cameraY - 1);
                    break;
                }
                case 4: {
                    this.setViewOffset(this.cameraX - 1 * 2, this.cameraY + 1);
                    break;
                }
                case 6: {
                    this.setViewOffset(this.cameraX + 1 * 2, this.cameraY + 1);
                }
            }
            if (this.transitionTick == 32) {
                this.setViewOffset(savedX, savedY);
            }
        }
        // transitionTick is never reset by this method.
        this.transitionTick += 2;
    }

    public final void paint(Graphics graphics) {
        graphics.setFont(GameCanvas.smallFont);
        switch (GameCanvas.currentMode) {
            case 1: {
                if (this.logoImage == null) break;
                graphics.drawImage(this.logoImage, screenWidth >> 1, screenHeight >> 1, 1 | 2);
                break;
            }
            case 2: {
                this.drawSplash(graphics);
                break;
            }
            case 3: {
                this.drawMainMenu(graphics);
                break;
            }
            case 4: {
                this.advanceAnimation();
                this.drawChapterScreen(graphics);
                break;
            }
            case 5: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.paintSprites(graphics);
                // updatePlayer draws and advances the dart after the actors in mode 5, and before
                // them in mode 6.
                this.updatePlayer(graphics);
                this.drawHeadPanel(graphics);
                this.drawLetterbox(graphics);
                this.drawHelpIcon(graphics);
                // The camera follows the hero in 4 px steps, keeping its centre 42 px from the
                // sides and 59 px from the top and bottom; at 128 px high this leaves a vertical
                // band of only 10 px in which no scroll happens.
                if (this.hero == null) break;
                int heroX = this.hero.x;
                int heroY = this.hero.y;
                this.keepCursorVisible(heroX, heroY, 4, 4, 42, 59);
                break;
            }
            case 6: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.updatePlayer(graphics);
                this.paintSprites(graphics);
                this.drawHeadPanel(graphics);
                this.drawLetterbox(graphics);
                // In mode 6 the overlay depends on the running opcode: 7 shows the dialog, 10 the
                // transition and 15 the message box; other opcodes show only the scene.
                switch (this.actionIndex) {
                    case 7: {
                        this.drawDialogBox(graphics, 0, GameCanvas.screenHeight - this.lineHeight, GameCanvas.screenWidth, this.lineHeight);
                        break;
                    }
                    case 10: {
                        this.drawTransition(graphics);
                        break;
                    }
                    case 15: {
                        this.drawMessageBox(graphics);
                    }
                }
                break;
            }
            case 7: {
                this.drawSettings(graphics);
                this.drawNextIcon(graphics);
                this.drawHelpIcon(graphics);
                break;
            }
            case 8: {
                this.drawHelp(graphics);
                this.drawNextIcon(graphics);
                break;
            }
            case 9: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.paintSprites(graphics);
                this.drawHeadPanel(graphics);
                this.drawMenu(graphics);
                this.drawHelpIcon(graphics);
                this.drawNextIcon(graphics);
                break;
            }
            case 10: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.paintSprites(graphics);
                this.drawHeadPanel(graphics);
                this.drawResetConfirm(graphics);
                this.drawHelpIcon(graphics);
                this.drawNextIcon(graphics);
                break;
            }
            case 11: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.paintSprites(graphics);
                this.drawHeadPanel(graphics);
                this.drawLoseText(graphics);
                // The help icon appears only once loseFrame reaches 30, the value at which
                // drawLoseText shows the whole text.
                if (this.loseFrame != 30) break;
                this.drawHelpIcon(graphics);
                break;
            }
            case 12: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.paintSprites(graphics);
                this.drawHeadPanel(graphics);
                this.drawHelpIcon(graphics);
                this.drawNextIcon(graphics);
                if (this.slotItems == null) {
                    // Slots are read lazily; handleInput sets slotItems to null after saving so
                    // the next paint reads them again.
                    this.slotItems = this.readScores();
                }
                this.drawArchiveSlots(graphics, this.slotItems);
                break;
            }
            case 13: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.paintSprites(graphics);
                this.drawHeadPanel(graphics);
                this.drawSaveProgress(graphics);
                break;
            }
            case 14: {
                if (this.slotItems == null) {
                    this.slotItems = this.readScores();
                }
                this.drawArchiveScreen(graphics, this.slotItems);
                this.drawHelpIcon(graphics);
                this.drawNextIcon(graphics);
                break;
            }
            case 15: {
                this.drawReadingProgress(graphics);
                break;
            }
            case 16: {
                this.drawScrollText(graphics, this.helpTitle);
                this.drawSkipHint(null, "\u8df3\u8fc7", graphics, 255, 255, 255, 0, 0, 0);
                break;
            }
            case 17: {
                this.drawScrollText(graphics, this.endingText);
            }
        }
        if (this.transitionKind == 0) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // After a kind 2 transition ends, runTurnStep resets transitionTick to 0 but leaves
        // transitionKind at 2, so this keeps later frames black until transitionKind changes.
        if (this.transitionKind == 2 && this.transitionTick == 0) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Screen shake: jitter the view offset by the tick counter.
        if (this.shaking) {
            switch (this.tickCounter % 8) {
                case 0: {
                    this.setViewOffset(this.cameraX - 1, this.cameraY - 1);
                    break;
                }
                case 1: {
                    this.setViewOffset(this.cameraX + 1, this.cameraY + 1 * 2);
                    break;
                }
                case 2: {
                    this.setViewOffset(this.cameraX + 1, this.cameraY - 1);
                    break;
                }
                case 3: {
                    this.setViewOffset(this.cameraX - 1 * 2, this.cameraY + 1);
                    break;
                }
                case 4: {
                    this.setViewOffset(this.cameraX + 1 * 2, this.cameraY + 1);
                    break;
                }
                case 5: {
                    this.setViewOffset(this.cameraX - 1, this.cameraY - 1 * 2);
                    break;
                }
                case 6: {
                    this.setViewOffset(this.cameraX - 1, this.cameraY + 1 * 2);
                    break;
                }
                case 7: {
                    this.setViewOffset(this.cameraX + 1, this.cameraY - 1 * 2);
                }
            }
        }
    }

    /**
     * Icon in the bottom-left corner, raised 2 px for blinkFrame 1 and 2.
     */
    private void drawHelpIcon(Graphics graphics) {
        graphics.setClip(2, GameCanvas.screenHeight - 8 - 4, 13, 10);
        switch (this.blinkFrame) {
            case 0: {
                this.drawClippedImage(graphics, 2, GameCanvas.screenHeight - 2 - 8, this.bksImage, 13 * 2 + 1, 0, 13, 8);
                break;
            }
            case 1: 
            case 2: {
                this.drawClippedImage(graphics, 2, GameCanvas.screenHeight - 4 - 8, this.bksImage, 13 * 2 + 1, 0, 13, 8);
            }
        }
    }

    private void drawNextIcon(Graphics graphics) {
        // Draws the 10 by 10 region at the top-left of bksImage in the bottom-right corner.
        this.drawClippedImage(graphics, GameCanvas.screenWidth - 2 - 10, GameCanvas.screenHeight - 2 - 10, this.bksImage, 0, 0, 10, 10);
    }

    /**
     * Anchor 36 is BOTTOM | LEFT and 40 is BOTTOM | RIGHT, so the texts sit in the bottom corners;
     * a null text is skipped.
     */
    private void drawSkipHint(String leftText, String rightText, Graphics graphics, int red, int green, int blue, int shadowRed, int shadowGreen, int shadowBlue) {
        if (leftText != null) {
            TextUtil.drawString(graphics, leftText, red, green, blue, 1, GameCanvas.screenHeight - 1, 36);
        }
        if (rightText != null) {
            TextUtil.drawString(graphics, rightText, red, green, blue, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, 40);
        }
    }

    /**
     * Draws the dart and moves its animation on. getX and getY are compared with the map size and
     * index mapTiles, so they are tile coordinates; off the map the dart is hidden and made ready
     * for another throw.
     */
    private void updatePlayer(Graphics graphics) {
        if (this.dart == null) {
            return;
        }
        this.dart.draw(graphics, 7 - this.cameraX, -1 - this.cameraY);
        if (this.dart.getX() < 0 || this.dart.getY() < 0 || this.dart.getX() > this.mapWidth - 1 || this.dart.getY() > this.mapHeight - 1) {
            this.dart.enabled = true;
            this.dart.visible = false;
            return;
        }
        if (this.getTileType(this.mapTiles[this.dart.getX() + this.mapWidth * this.dart.getY()]) == 3) {
            this.dart.visible = false;
            this.dart.enabled = true;
        }
        // When the animation reaches its last frame with cycle equal to motionMode, the dart is
        // hidden and made ready; otherwise it stays busy (enabled false) while it flies.
        if (this.dart.cycle == this.dart.motionMode && this.dart.isLastFrame()) {
            this.dart.nextFrame();
            this.dart.visible = false;
            this.dart.enabled = true;
            return;
        }
        this.dart.nextFrame();
        this.dart.enabled = false;
    }

    private void drawLoseText(Graphics graphics) {
        int textWidth = GameCanvas.largeFont.stringWidth("\u6e38\u620f\u5931\u8d25");
        int textHeight = GameCanvas.largeFont.getHeight();
        // The clip grows from the centre with loseFrame out of 30. Text 64 px wide at frame 15
        // shows the middle 32 px. Integer division truncates, and the clip is not restored here.
        int clipWidth = textWidth * this.loseFrame / 30;
        int clipHeight = textHeight * this.loseFrame / 30;
        graphics.setClip(GameCanvas.screenWidth - clipWidth >> 1, GameCanvas.screenHeight - clipHeight >> 1, clipWidth, clipHeight);
        graphics.setFont(GameCanvas.largeFont);
        TextUtil.drawOutlinedString(graphics, "\u6e38\u620f\u5931\u8d25", 255, 255, 255, 200, 0, 0, GameCanvas.screenWidth - textWidth >> 1, GameCanvas.screenHeight - textHeight >> 1, 0);
    }

	// Background tile cache, built on first drawMap call
	public Image image = null;
	/**
	 * Key of this frame after readKey's mapping and the one-shot filter in handleInput;
	 * checkHeroMove compares trigger keys with it.
	 */
	public static int keyCode;
	/**
	 * Selected save slot, 0 to 2, shared by the save and load screens; slot n is record n + 1.
	 */
	public int slotCursor = 0;
	public int pageCount = -1;
	public int pageIndex = -1;
	private int frameCounter = 0;
	private int dialogId = -1;
	private int finaleFrame = 0;
	/**
	 * True once a frame with no key has been seen, allowing the next key press through.
	 */
	private boolean keyReady = true;
	public int[] coords = new int[2];
	/**
	 * Darts available; the count is saved, restored from startDarts on a stage reset and shown in
	 * the head panel for actors[1].
	 */
	public int darts = 10;
	public int[] extraX;
	private byte returnState = -1;
	public int selectedCell = -1;
	public int itemCur = -1;
	public int spawnStep = -1;
	public int loopLine = -1;
	public int dialogType = -1;
	public int dialogLine = -1;
	public int dialogLineCount = -1;
	/**
	 * Tile sheet used by drawMap: 16 by 16 cells, four per row.
	 */
	public static Image mapImage;
	private int targetFrame;
	private int savedFeathers;
	/**
	 * topSeen counts logo frames and elapsed counts logo scenes shown.
	 */
	public int topSeen;
	public int elapsed;

	/**
	 * Per-frame logic: image housekeeping, then trigger checks or script steps (tickPhase), then
	 * counters (advanceAnimation), then the mode's own timers and hero animation. In mode 5
	 * queueTiles can switch to mode 6 before the switch below runs, and the mode 6 case then plays
	 * the hero's action animation on that same frame.
	 */
	public final void draw() {
		if (fixedFlags && this.cellFlags != null && this.cellFlags.length > 1) {
			this.cellFlags[0] = 3;
			this.cellFlags[1] = 3;
		}
		loadStageAssets();
		tickPhase();
		advanceAnimation();
		switch (currentMode) {
			case 1: {
				// Logo timer: on the 14th frame topSeen is 14, elapsed becomes 1, 1 < 1 fails and
				// the title splash (mode 2) starts.
				++topSeen;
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
				// advanceAnimation has already raised animFrame this frame, so the splash lasts 35
				// frames unless a fire key skips it.
				if (animFrame > 34) {
					setState((byte) 3);
					playTrack(0, true, trackGain);
					animFrame = 0;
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
				// On stage 9, two darts are added whenever tickCounter is a multiple of 600.
				if (stage == 9 && (tickCounter % 600) == 0) {
					darts += 2;
				}
				if (cleared) {
					if (pushingProp) {
						// the pushed block follows the hero
						hero.playWalk(hero.state);
						// Keeps the prop at least 16 px ahead without pulling it back: moving up
						// (state 0) from y 48 to 44 with the prop at 32 gives 32 > 28, so the prop
						// moves to 28.
						switch (hero.state) {
							case 0: {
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
								if (colCounts[extraIndex] > hero.x - 16) {
									colCounts[extraIndex] = hero.x - 16;
								}
								break;
							}
							case 3: {
								if (colCounts[extraIndex] < hero.x + 16) {
									colCounts[extraIndex] = hero.x + 16;
								}
								break;
							}
							default:
								break;
						}
					} else if (walking) {
						hero.playSpecial(hero.state);
					} else if (throwing) {
						hero.playJump(hero.state, 1);
					} else if (hurt) {
						hero.playHit(hero.state);
					}
					// The action flags are cleared once the hero's animation is on its last frame
					// with motionMode 0 or equal to cycle. hurt is left set.
					if ((hero.motionMode == 0 || hero.motionMode == hero.cycle) && hero.isLastFrame()) {
						pushingProp = false;
						walking = false;
						cleared = false;
						throwing = false;
					}
				}
				// Non-hero actors chase, patrol or refire on each play frame, also while the hero
				// is acting.
				updateActors();
				return;
			}

			// In mode 6 the pushed prop is set exactly 16 px ahead, and the hero stays disabled
			// until its animation ends, when the action flags are cleared and the hero is enabled
			// again.
			case 6: {
				if (cleared) {
					if (pushingProp) {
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
								colCounts[extraIndex] = hero.x - 16;
								break;
							}
							case 3: {
								colCounts[extraIndex] = hero.x + 16;
								break;
							}
							default:
								break;
						}
					} else if (walking) {
						hero.playSpecial(hero.state);
					} else if (throwing) {
						hero.playJump(hero.state, 1);
					} else if (hurt) {
						hero.playHit(hero.state);
					}
					if (hero.motionMode != 0 && hero.motionMode != hero.cycle || !hero.isLastFrame()) {
						hero.enabled = false;
						break;
					}
					pushingProp = false;
					walking = false;
					cleared = false;
					throwing = false;
					hero.enabled = true;
					return;
				}
				break;
			}

			case 16: {
				// This waits until animFrame reaches scrollRange.
				if (animFrame >= scrollRange) {
					animFrame = 0;
					stopTrack();
					setState((byte) 4);
					return;
				}
				break;
			}

			case 17: {
				// The ending scroll returns to the main menu and restarts the title track.
				if (animFrame >= scrollRange) {
					animFrame = 0;
					stopTrack();
					setState((byte) 3);
					playTrack(0, true, trackGain);
					return;
				}
				break;
			}

			default:
				break;
		}
	}

	/**
	 * Linear search by id; returns null when no actor has that id. spriteIds must be non-null.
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
	 * Reverse of findPieceById: compares by reference and returns the id, or -1 when actors is
	 * null or the sprite is not in it.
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

	/**
	 * Returns the array index of the sprite by reference, or -1.
	 */
	public final int indexOfPiece(AnimSprite piece) {
		for (int i = 0; i < actors.length; ++i) {
			if (actors[i] == piece) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Shrinks spriteIds, actors and cellFlags by one and closes the gap. Example: length 4 and
	 * index 1 keep entry 0 and copy entries 2 and 3 into positions 1 and 2. Later actors move down
	 * one index, so a stored index of such an actor then refers to the next one.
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
			System.arraycopy(oldIds, index + 1, spriteIds, index, spriteIds.length - index);
			System.arraycopy(oldActors, index + 1, actors, index, spriteIds.length - index);
			System.arraycopy(oldFlags, index + 1, cellFlags, index, cellFlags.length - index);
		}
	}

	/*
	 * Maps the numeric keypad (2, 4, 5, 6, 8) onto the direction and fire codes
	 */
	private int readKey() {
		// lastKey comes from GameLoopCanvas; handleInput treats 0 as no key. Codes -1 to -5 pass
		// through, and other codes such as 48 or -6 are returned as they are.
		keyCode = lastKey;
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
		// turned into 0 until keyReady is set true again by a frame with no key down.
		if (keyCode == 0) {
			keyReady = true;
		}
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
					// On the splash, fire or key -6 skips straight to the menu.
					case -6:
					case -5:
						setState((byte) 3);
						playTrack(0, true, trackGain);
						break;
					default:
						break;
				}
				return;
			case 3:
				// Main menu entries: 0 starts the intro scroll, 1 the load screen, 2 settings, 3
				// help, 4 stops the music and calls stop().
				switch (keyCode) {
					case -6:
					case -5:
						switch (selectedIndex) {
							case 0:
								setState((byte) 16);
								animFrame = 0;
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
								stop();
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
						// Going up from entry 2 skips entry 1 when there is no save, mirroring the
						// downward case; each press here opens and closes the record store.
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
				// Play keys act only when no action is running and the hero is ready; a key
				// pressed during an action is not kept for later.
				if (!cleared && hero.enabled) {
					switch (keyCode) {
						case -6:
							setState((byte) 9);
							break;
						case -5: {
							int propIndex;
							// Fire tries, in order: a pickup directly ahead, the exit tile ahead
							// (which opens the save screen), then a dart throw.
							if ((propIndex = findAdjacentProp(hero)) != -1) {
								useProp(propIndex);
								break;
							}
							if (isExitAhead(hero)) {
								setState((byte) 12);
								break;
							}
							// A dart is thrown only when the hero is actors[1], a dart remains
							// and the dart is enabled. It costs one dart and starts at the
							// hero's position and facing.
							if (actors.length > 1 && hero == actors[1] && darts > 0 && dart.enabled) {
								darts--;
								throwing = true;
								cleared = true;
								dart.visible = true;
								dart.setPosition(hero.x, hero.y);
								dart.state = hero.state;
								dart.setMotion(dart.state, 4);
							}
							break;
						}
						// A direction key turns the hero first; a push is tried before a plain
						// step, and a step needs a passable tile and no prop or actor ahead.
						case -4:
							hero.state = 3;
							if (tryPushObject(hero.x, hero.y, 3)) {
								pushingProp = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 3) && !isOccupied(hero.x, hero.y, 3)) {
								walking = true;
								cleared = true;
							}
							break;
						case -3:
							hero.state = 2;
							if (tryPushObject(hero.x, hero.y, 2)) {
								pushingProp = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 2) && !isOccupied(hero.x, hero.y, 2)) {
								walking = true;
								cleared = true;
							}
							break;
						case -2:
							hero.state = 1;
							if (tryPushObject(hero.x, hero.y, 1)) {
								pushingProp = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 1) && !isOccupied(hero.x, hero.y, 1)) {
								walking = true;
								cleared = true;
							}
							break;
						case -1:
							hero.state = 0;
							if (tryPushObject(hero.x, hero.y, 0)) {
								pushingProp = true;
								cleared = true;
								break;
							}
							if (isTileFree(hero.x, hero.y, 0) && !isOccupied(hero.x, hero.y, 0)) {
								walking = true;
								cleared = true;
							}
							break;
						// Key 48 passes control to the other hero when it can take control.
						case 48:
							switchActor();
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 6:
				switch (actionIndex) {
					case 7:
						// Any direction or soft key turns the dialog page; after the last page the
						// action ends and runScript moves on.
						switch (keyCode) {
							case -7:
							case -6:
							case -5:
							case -4:
							case -3:
							case -2:
							case -1:
								lineIndex++;
								if (lineIndex == dialogPages) {
									animStep = -1;
									actionIndex = -1;
								}
								return;
							default:
								return;
						}
					case 15:
						switch (keyCode) {
							case -6:
							case -5:
								animStep = -1;
								actionIndex = -1;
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
						setState(lastAction);
						break;
					case -6:
					case -5:
						// Turning music on restarts the track for the screen settings was opened
						// from: track 0 for the main menu, track 1 for the in-game menu. The new
						// value is printed to System.out.
						musicOn = !musicOn;
						System.out.println(musicOn);
						if (musicOn) {
							switch (lastAction) {
								case 3:
									playTrack(0, true, trackGain);
									return;
								case 9:
									playTrack(1, true, trackGain);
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
						setState(lastAction);
						itemCursor = 0;
						break;
					case -2:
						// The page index stays within 0..helpPages-1 and is reset to 0 on leaving.
						if (itemCursor != helpPages - 1) {
							itemCursor++;
						}
						break;
					case -1:
						if (itemCursor != 0) {
							itemCursor--;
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
						// In-game menu entries: 0 resume, 1 reset confirmation, 2 settings, 3
						// help, 4 back to the title with stage set to 1.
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
								// Dropping mapImage frees the tile sheet; loadMap or loadGame
								// loads it again.
								mapImage = null;
								stopTrack();
								playTrack(0, true, trackGain);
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
						// Reset: mode 4 makes loadStageAssets reload the current stage from its
						// files.
						setState((byte) 4);
						// Darts go back to the value held in startDarts.
						darts = startDarts;
						return;
					default:
						return;
				}
			case 11:
				// Keys are ignored until loseFrame reaches 30.
				if (loseFrame == 30) {
					switch (keyCode) {
						case -6:
						case -5:
							mapImage = null;
							setState((byte) 3);
							playTrack(0, true, trackGain);
							break;
						default:
							break;
					}
					return;
				}
				break;
			case 12:
				// Save screen: the cursor wraps over slots 0 to 2 and fire saves to record
				// slotCursor + 1; key -7 returns to play.
				switch (keyCode) {
					case -7:
						setState((byte) 5);
						break;
					case -6:
					case -5:
						setState((byte) 13);
						slotItems = null;
						saveGame(slotCursor + 1);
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
			case 14:
				switch (keyCode) {
					case -7:
						setState((byte) 3);
						break;
					case -6:
					case -5:
						// Only a slot whose first byte is not -1 can be loaded. Mode 15 is set
						// before loadGame so its refresh draws the reading box.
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
					// Key -7 skips the intro and starts loading the current stage.
					case -7:
						setState((byte) 4);
						stopTrack();
						animFrame = 0;
						break;
					default:
						break;
				}
				return;
			default:
				break;
		}
	}

	/**
	 * Reads map<index>.bin: a width byte, a height byte and a flag byte; when the flag is
	 * non-zero, width * height tile bytes follow row by row, otherwise every tile stays 0.
	 * resetState runs first, so this must precede buildTileCoords and loadStage, which need the
	 * sizes and fill the cleared fields.
	 */
	public final void loadMap(int index) {
		System.gc();
		mapImage = imageLoader.loadImage("/map.png");
		mapImage.getWidth();
		// refresh repaints synchronously so the loading screen updates between steps.
		refresh();
		String path = "map" + index + ".bin";
		resetState();
		try {
			DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(path));
			try {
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
				refresh();
				refresh();
			} catch (IOException e) {
				// A read error is printed and leaves the tiles read so far; the outer catch
				// handles other failures such as a missing resource.
				e.printStackTrace();
			} finally {
				stream.close();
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
		// The first call builds an 80 by 64 cache filled with the 16 by 16 tile at (0, 80) of the
		// sheet, 5 across and 4 down; it is kept across levels.
		if (image == null) {
			image = Image.createImage(80, 64);
			Graphics tileGraphics = image.getGraphics();
			for (int row = 0; row < 4; row++) {
				for (int col = 0; col < 5; col++) {
					drawClippedImage(tileGraphics, col << 4, row << 4, mapImage, 0, 80, 16, 16);
				}
			}
		}
		graphics.setClip(0, 0, screenWidth, screenHeight);
		// Four cache copies in a 2 by 2 grid cover 160 by 128 px, shifted by the camera modulo 16
		// so the pattern scrolls with the map, and moved 16 px down below the header bar.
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
					// Tile code t picks sheet column (t - 1) & 3 and row (t - 1) >> 2 of 16 px
					// cells: code 6 is index 5, column 1, row 1, source (16, 16). Code 21 and
					// codes above 120 are not drawn, and the cameraY + 17 test skips tiles hidden
					// under the header.
					drawClippedImage(graphics, (col << 4) - cameraX, (row << 4) - cameraY, mapImage, (mapTiles[cell] - 1 & 3) << 4,
							mapTiles[cell] - 1 >> 2 << 4, 16, 16);
				}
			}
		}
		// Black margins cover the area past the map's left, right and bottom edges; none is drawn
		// above the map.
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


	private int queuePos;
	
	

	
	

	/**
	 * Parses stage<levelNum>.bin in four sections: typed value lists, trigger blocks, operand
	 * tables and scripts. Raw bytes come from inputStream and UTF strings from utf8Reader wrapping
	 * the same stream; DataInputStream adds no buffer, so both read in file order.
	 */
	public final void loadStage(int levelNum) {  //第几关
		Vector typeList = new Vector();  //存储类型
		System.gc();
		InputStream inputStream = this.openResource("stage" + levelNum + ".bin");  //打开文件stageN.bin
		DataInputStream utf8Reader = new DataInputStream(inputStream);
		
		byte count = this.readByte(inputStream);
		this.refresh();
		
		// Section 1: each entry starts with a list type byte; 1 is followed by a count and that
		// many UTF strings, 0 by a count and that many bytes read as unsigned 0 to 255. Entries
		// are numbered by their position in typeList, and later sections refer to them by that
		// number. A type byte other than 0 or 1 adds nothing and reads nothing more.
		for(int idx = 0; idx < count; idx++) {
			byte typeId;
			if((typeId = this.readByte(inputStream)) == 1) {
				byte len = this.readByte(inputStream);  
				String[] str = new String[len];  //字符串数组
				for(int itr = 0; itr < len; itr++) {
					str[itr] = this.readString(utf8Reader);  //读取字符串
				}
				typeList.addElement(str);  //加入列表
			}
			if(typeId == 0) {
				byte len = this.readByte(inputStream);
				int[] intArr = new int[len];
				byte[] dataBytes = new byte[len];
				this.readBytes(inputStream, dataBytes, 0, dataBytes.length);  //读到数组
				
				for(int i = 0; i < dataBytes.length; i++) {
					if(dataBytes[i] < 0) {
						// Example: byte -56 is stored as 200.
						intArr[i] = dataBytes[i] + 256;  //补码
					}else {
						intArr[i] = dataBytes[i];
					}
				}
				typeList.addElement(intArr);
			}
		}
		System.gc();
		this.refresh();
		// Section 2: trigger blocks. Each has a field count, that many typeList numbers and a
		// record count; each record byte read is an index into its field's list, and the list
		// value, cast to a byte, is what is stored.
		byte blockCount = this.readByte(inputStream);
		this.cellNotes = new byte[blockCount][];
		this.mapData = new byte[blockCount][];
		for(int i = 0; i < blockCount; i++) {  //每一层
			byte len1;
			int[] typeIdx = new int[len1 = this.readByte(inputStream)];
			for(int j = 0; j < len1; j++) {
				typeIdx[j] = this.readByte(inputStream);
			}
			byte len2 = this.readByte(inputStream);
			this.cellNotes[i] = new byte[len2];
			if(i == 0) {
				// columnHints gets one slot per block-0 record, with -100 meaning that nothing
				// stands on the record's tile.
				this.columnHints = new int[len2];
				for(int k = 0; k < this.columnHints.length; k++) {
					this.columnHints[k] = -100;
				}
			}
			this.refresh();
			// Layout: [width, width typeList numbers, records]. Example: 5 fields and 3 records
			// give 5 * (3 + 1) + 1 = 21 bytes.
			this.mapData[i] = new byte[ len1 * (len2 + 1) + 1];
			this.mapData[i][0] = (byte)len1;
			int[][] tables = new int[len1][];
			
			for(int m = 0; m < len1; m++) {
				this.mapData[i][m + 1] = (byte)typeIdx[m];  //每个for循环只存一个数据
				tables[m] = (int[])typeList.elementAt(typeIdx[m]);
			}
			
			for(int k = len1 + 1; k < this.mapData[i].length; k+= len1) {
				for(int m = 0; m < len1; m++) {
					this.mapData[i][k + m] = (byte)tables[m][this.readByte(inputStream)];
				}
			}
		}
		System.gc();
		this.refresh();
		// Section 3: operand tables. Each has a column count, one header byte per column and a row
		// count, then rows of column bytes; the table number i decides which field is filled and
		// which typeList entries decode each column.
		byte tableCount = this.readByte(inputStream);
		for(int i = 0; i < tableCount; i++) {  //每张数据表
			byte cols;
			int[] header = new int[cols = this.readByte(inputStream)];
			byte[] headerBytes = new byte[cols];
			this.readBytes(inputStream, headerBytes, 0, headerBytes.length);
			for(int j = 0; j < cols; j++) {
				header[j] = headerBytes[j];
			}
			byte rows;
			if((rows = this.readByte(inputStream)) != 0) {  //按表编号分配存储
				switch(i) {
				case 0:
					this.gridValues = new int[rows][];
					break;
				case 1:
					this.frameTable = new int[rows][];
					break;
				case 2:
					this.collisionMap = new int[rows][];
					break;
				case 3:
					this.animTable = new int[rows][];
					break;
				case 4:
					this.cellIds = new int[rows][];
					break;
				case 6:
					this.cellAnim = new int[rows][];
					break;
				case 7:
					this.labelGrid = new String[rows][];
					break;
				case 8:
					this.animRules = new int[rows][];
					break;
				case 9:
					this.gridLinks = new int[rows][];
					break;
				case 10:
					this.itemCounts = new int[rows];
					break;
				case 14:
					this.cellCosts = new int[rows][];
					break;
				case 15:
					this.labels = new String[rows];
					break;
				default:
					break;
				}
			}
			// table is a scratch copy of the header and row bytes; only the decoded field values
			// are kept.
			int[] table;
			(table = new int[cols * (rows + 1) + 1])[0] = cols;
			for(int j = 0; j < cols; j++) {
				table[j + 1] = header[j];
			}
			int row = 0;
			for(int k = cols + 1; k < table.length; k += cols) {
				byte[] rowBytes = new byte[cols];
				this.readBytes(inputStream, rowBytes, 0, rowBytes.length);
				for(int m = 0; m < cols; m++) {
					table[k + m] = rowBytes[m];
				}
				switch(i) {
				case 0:
					this.gridValues[row] = new int[3];
					this.gridValues[row][0] = ((int[])typeList.elementAt(11))[table[k]];
					this.gridValues[row][1] = ((int[])typeList.elementAt(0))[table[k + 1]];
					this.gridValues[row][2] = ((int[])typeList.elementAt(1))[table[k + 2]];
					break;
				case 1:
					this.frameTable[row] = new int[3];
					this.frameTable[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.frameTable[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					this.frameTable[row][2] = ((int[])typeList.elementAt(6))[table[k + 2]];
					break;
				case 2:
					this.collisionMap[row] = new int[2];
					this.collisionMap[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.collisionMap[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					break;
				case 3:
					this.animTable[row] = new int[2];
					this.animTable[row][0] = ((int[])typeList.elementAt(0))[table[k]];
					this.animTable[row][1] = ((int[])typeList.elementAt(12))[table[k + 1]];
					break;
				case 4:
					this.cellIds[row] = new int[5];
					this.cellIds[row][0] = ((int[])typeList.elementAt(9))[table[k]];
					this.cellIds[row][1] = ((int[])typeList.elementAt(15))[table[k + 1]];
					this.cellIds[row][2] = ((int[])typeList.elementAt(10))[table[k + 2]];
					this.cellIds[row][3] = ((int[])typeList.elementAt(10))[table[k + 3]];
					this.cellIds[row][4] = ((int[])typeList.elementAt(16))[table[k + 4]];
					break;
				case 6:
					this.refresh();
					this.cellAnim[row] = new int[7];
					this.cellAnim[row][0] = ((int[])typeList.elementAt(17))[table[k]];
					this.cellAnim[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					this.cellAnim[row][2] = ((int[])typeList.elementAt(10))[table[k + 2]];
					this.cellAnim[row][3] = ((int[])typeList.elementAt(3))[table[k + 3]];
					// Columns 4 to 6 are decoded only for ids other than 0 and 1. Column 4 keeps
					// list value 1 or 2, column 5 maps 1 to 6 and 3 to 5, other values leave 0,
					// and column 6 is multiplied by 16 to give pixels.
					if(this.cellAnim[row][0] != 0 && this.cellAnim[row][0] != 1) {
						switch(((int[])typeList.elementAt(20))[table[k + 4]]) {
						case 1:
							this.cellAnim[row][4] = 1;
							break;
						case 2:
							this.cellAnim[row][4] = 2;
							break;
						default:
							break;
						}
						switch(((int[])typeList.elementAt(21))[table[k + 5]]) {
						case 1:
							this.cellAnim[row][5] = 6;
							break;
						case 3:
							this.cellAnim[row][5] = 5;
							break;
						default:
							break;
						}
						this.cellAnim[row][6] = ((int[])typeList.elementAt(22))[table[k + 6]] * 16;
					}
					break;
				case 7:
					this.labelGrid[row] = new String[2];
					this.labelGrid[row][0] = String.valueOf(((int[])typeList.elementAt(17))[table[k]]);
					this.labelGrid[row][1] = ((String[])typeList.elementAt(2))[table[k + 1]];
					break;
				case 8:
					this.animRules[row] = new int[2];
					this.animRules[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.animRules[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					break;
				case 9:
					this.gridLinks[row] = new int[4];
					this.gridLinks[row][0] = ((int[])typeList.elementAt(10))[table[k]];
					this.gridLinks[row][1] = ((int[])typeList.elementAt(10))[table[k + 1]];
					this.gridLinks[row][2] = 6;
					this.gridLinks[row][3] = 6;
					break;
				case 10:
					this.itemCounts[row] = ((int[])typeList.elementAt(18))[table[k]];
					break;
				case 14:
					this.cellCosts[row] = new int[4];
					this.cellCosts[row][0] = ((int[])typeList.elementAt(17))[table[k]];
					// The motion base is multiplied by 4 so it names a group of four directional
					// motions; runHeroTurn adds the direction to it.
					this.cellCosts[row][1] = ((int[])typeList.elementAt(4))[table[k + 1]] * 4;
					this.cellCosts[row][2] = ((int[])typeList.elementAt(3))[table[k + 2]];
					this.cellCosts[row][3] = ((int[])typeList.elementAt(5))[table[k + 3]];
					break;
				case 15:
					this.labels[row] = ((String[])typeList.elementAt(19))[table[k]];
					break;
				default:
					break;
				}
				row++;
			}
		}
		System.gc();
		this.refresh();
		// Section 4: scripts. Every cellNotes entry is set to -1 first, so only records named by a
		// script get a script index.
		byte scriptCount = this.readByte(inputStream);
		for(int i = 0; i < blockCount; i++) {
			for(int j = 0; j < this.cellNotes[i].length; j++) {
				this.cellNotes[i][j] = -1;
			}
		}
		
		this.tileData = new byte[scriptCount][];		
		for(byte script = 0; script < scriptCount; script++) {  //共scriptCount个地图
			int[] pos;
			(pos = new int[2])[0] = this.readByte(inputStream);  //layer
			pos[1] = this.readByte(inputStream);  //pos
			this.cellNotes[pos[0]][pos[1]] = script;  //标记当前layer->pos下标编号
			byte stepCount = this.readByte(inputStream);  //地图大小
			// A script holds stepCount * 2 bytes.
			this.tileData[script] = new byte[stepCount * 2];
			this.readBytes(inputStream, this.tileData[script], 0, this.tileData[script].length);
		}
	
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Mode 5 checks triggers and combat once per frame; mode 6 steps the running script.
	 */
	public final void tickPhase() {  //状态切换
		if(currentMode == 5) queueTiles();
		if(currentMode == 6) runScript();
		
	}
	
	/**
	 * Collects the scripts whose triggers fire this frame and switches to mode 6 to run them. Each
	 * check method reports at most one record, so up to five scripts are queued per frame, in
	 * block order 0, 1, 2, 3, 5, marked by bits 1, 2, 4, 8 and 16 of count. Example: count 5 means
	 * blocks 0 and 2 fired and their scripts run in that order.
	 */
	public final int queueTiles() {  //加入动画
		int count = 0;
		byte[] a = null;
		byte[] b = null;
		byte[] c = null;
		byte[] d = null;
		byte[] e = null;
		
		// Right after loading, the level-start script (block 4, record 0) is queued instead of the
		// trigger checks, and 0 is returned.
		if(this.consumeReady()) {
			byte scriptId = this.cellNotes[4][0];
			byte[] script = this.tileData[scriptId];
			this.messageQueue.addElement(script);
			this.setState((byte)6);
		}else {
			if(this.matchFirstScript()) {
				byte scriptId = this.cellNotes[0][this.levelId];
				a = this.tileData[scriptId];
				count |= 1;  //0001
			}
			if(this.matchSecondScript()) {
				byte scriptId = this.cellNotes[1][this.hitIndex];
				b = this.tileData[scriptId];
				count |= 2;  //0010
			}
			if(this.checkHeroNearby()) {
				byte scriptId = this.cellNotes[2][this.lastCol];
				c = this.tileData[scriptId];
				count |= 4;  //0100
			}
			if(this.checkSymmetricTiles()) {
				byte scriptId = this.cellNotes[3][this.lastCol2];
				d = this.tileData[scriptId];
				count |= 8;  //1000
			}
			if(this.checkHeroMove()) {
				byte scriptId = this.cellNotes[5][this.keyIndex];
				e = this.tileData[scriptId];
				count |= 16;  //10000
			}
			int sprId;
			// A hit on the controlled hero makes it play the hurt animation and cancels any move;
			// any other actor hit, including the second hero, plays motion 16 + its direction and
			// is disabled until that ends.
			if((sprId = this.findTargetSprite()) != -1) {  //英雄攻击精灵
				if(this.actors[sprId] == this.hero) {  //被攻击英雄
					this.decrementHealth(sprId);  //生命--
					this.hero.enabled = true;
					this.hurt = true;
					this.cleared = true;
					this.pushingProp = false;
					this.throwing = false;
					this.walking = false;
					
				}else {
					this.decrementHealth(sprId);
					this.actors[sprId].setMotion(16 + this.actors[sprId].state, 1);
					this.actors[sprId].enabled = false;
				}
			}
			
			// An actor with health 0 at index 0 or 1 means defeat: mode 11, stage back to 1 and
			// the defeat track once. Any other such actor is hidden and removed, which shifts
			// later indexes.
			if((sprId = this.findFreeSprite()) != -1) {  //找到空闲的精灵
				if(sprId == 0 || sprId == 1) {
					this.actors[sprId].setMotion(16, 1);  //固定状态为16，方向为1
					this.setState((byte)11);
					this.stage = 1;
					this.stopTrack();
					this.playTrack(2, false, trackGain);					
				}else {
					this.actors[sprId].visible = false;
					this.removePiece(sprId);  //自动删除精灵
				}
			}
			
			if(count != 0) {
				if((count & 1) == 1) {
					this.messageQueue.addElement(a);
				}
				if((count & 2) == 2) {
					this.messageQueue.addElement(b);
				}
				if((count & 4) == 4) {
					this.messageQueue.addElement(c);
				}
				if((count & 8) == 8) {
					this.messageQueue.addElement(d);
				}
				if((count & 16) == 16) {
					this.messageQueue.addElement(e);
				}
				this.setState((byte)6);  //播放动画的状态
			}
		}
		return count;
	}
	
	/**
	 * Returns the first index whose health (cellFlags) is 0, or -1.
	 */
	private int findFreeSprite() {
		if(this.actors == null) {
			return -1;
		}else {
			for(int i = 0; i < this.actors.length; i++) {
				if(this.cellFlags[i] == 0) {  //未被激活状态
					return i;
				}
			}
			return -1;
		}
	}
	
	private int findTargetSprite() {
			//id>40 -> player 检测有无id大于40的精灵碰到玩家
			//dart -> enemy 检测飞镖有无击中id为2~40的敌人
			//enemy -> player 检测有无id为2~40的敌人碰到玩家
		if(this.cooldown != 0) {  //还处于CD不能进行击中判定
			return -1;
		}else if(this.dart != null && this.actors != null) {
			for(int idx = 0; idx < this.actors.length; idx++) {
				// Ids above 40 hit a hero on contact while visible, then vanish and set cooldown
				// 30; both heroes count only while actors[1].anchorX is -1, otherwise only
				// actors[0].
				if(this.spriteIds[idx] > 40) {
					if(this.actors[1].anchorX == -1) {  //检测前两个角色
						
						for(int hitIndex = 0; hitIndex < 2; hitIndex++) {   //不同hitIndex代表攻击不同英雄
							if(this.actors[hitIndex].x >= this.actors[idx].x - 4 
									&& this.actors[hitIndex].x <= this.actors[idx].x + 4
										&& this.actors[hitIndex].y >= this.actors[idx].y - 4
											&& this.actors[hitIndex].y <= this.actors[idx].y + 4 && this.actors[idx].visible) {
								this.cooldown = 30;  //CD
								this.actors[idx].visible = false;  //伤害完毕
								return hitIndex;
							}
						}
					}else if(this.actors[0].x >= this.actors[idx].x - 4 
							&& this.actors[0].x <= this.actors[idx].x + 4
								&& this.actors[0].y >= this.actors[idx].y - 4
									&& this.actors[0].y <= this.actors[idx].y + 4 && this.actors[idx].visible) {
						this.cooldown = 30;
						this.actors[idx].visible = false;
						return 0;
					}
				}else if(this.spriteIds[idx] != 0 && this.spriteIds[idx] != 1 && this.spriteIds[idx] > 1 && this.spriteIds[idx] <= 40) {  //id 2~40
					// Ids 2 to 40: a visible dart within 4 px horizontally and from 0 to 4 px
					// above the enemy's y hits it (cooldown 10, dart hidden); failing that,
					// touching a hero returns that hero's index (cooldown 30).
					if(this.dart.x >= this.actors[idx].x - 4 
							&& this.dart.x <= this.actors[idx].x + 4
								&& this.dart.y >= this.actors[idx].y - 4
									&& this.dart.y <= this.actors[idx].y && this.dart.visible) {
						this.cooldown = 10;  //CD
						this.dart.visible = false;
						return idx;  //攻击的敌人
					}
					if(this.actors[1].anchorX == -1) {  //检测前两个角色
						for(int hitIndex = 0; hitIndex < 2; hitIndex++) {   //不同hitIndex代表攻击不同英雄
							if(this.actors[hitIndex].x >= this.actors[idx].x - 4 
									&& this.actors[hitIndex].x <= this.actors[idx].x + 4
										&& this.actors[hitIndex].y >= this.actors[idx].y - 4
											&& this.actors[hitIndex].y <= this.actors[idx].y + 4) {
								this.cooldown = 30;
								return hitIndex;
							}
						}
					}else if(this.actors[0].x >= this.actors[idx].x - 4 
							&& this.actors[0].x <= this.actors[idx].x + 4
								&& this.actors[0].y >= this.actors[idx].y - 4
									&& this.actors[0].y <= this.actors[idx].y + 4) {
						this.cooldown = 30;
						return 0;
					}
				}
			}
			return -1;
		}else {
			return -1;
		}
	}
	
	/**
	 * Interprets queued scripts as opcode/operand pairs. Each call runs one step of the current
	 * action; a handler signals completion by setting actionIndex to -1, and the next call then
	 * reads the next pair. When a script's bytes are used up the next queued script starts; when
	 * none is left the queue is cleared and mode 5 is set directly, so lastAction keeps its value.
	 */
	public final void runScript() {
		
		if(this.messageQueue == null) {
			return;
		}
		// baseX -1: no script started yet, so the first queued one begins and its first pair is
		// read.
		if(this.baseX == -1) {
			if(this.queuePos < this.messageQueue.size()) {  //执行队列动画
				
				this.activeData = (byte[])this.messageQueue.elementAt(this.queuePos);
				this.queuePos++;
				this.baseX = 0;
				if(this.actionIndex == -1) {
					this.actionIndex = this.activeData[this.baseX];
					this.hoveredCell = this.activeData[this.baseX + 1];
					this.baseX += 2;
				}
			}else {  //动画结束
				this.messageQueue.removeAllElements();
				this.queuePos = 0;
				this.currentMode = 5;  //回到状态5
				return;
			}
		}else {  //正在播放动画
			// The current action is finished and its script exhausted: move to the next queued
			// script, or end. showMessage and startStage rely on this with baseX 100 and an empty
			// activeData.
			if(this.animStep == -1 && this.baseX >= this.activeData.length) {  //动画播放完毕
				if(this.queuePos < this.messageQueue.size()) {
					this.activeData = (byte[])this.messageQueue.elementAt(this.queuePos);
					this.queuePos++;
					this.actionIndex = -1;
					this.baseX = 0;
				}else {  //队列中没有动画了
					this.messageQueue.removeAllElements();  //清空队列
					this.queuePos = 0;
					this.baseX = -1;
					this.actionIndex = -1;
					this.hoveredCell = -1;
					this.currentMode = 5;
					return;
				}
			}
			if(this.actionIndex == -1) {
				this.actionIndex = this.activeData[this.baseX];
				this.hoveredCell = this.activeData[this.baseX + 1];
				this.baseX += 2;
			}
		}
		
		// Example: script bytes {7, 2, 1, 0} show labelGrid row 2 as dialog until its last page,
		// then write frameTable row 0 into the map. Opcodes 5, 11 and 13 do nothing here.
		switch(this.actionIndex) {
		case 0:
			this.applyByteWrite();
			return;
			
		case 1:
			this.applyTileWrite();
			return;
		
		case 2:
			this.moveHero();
			return;
			
		case 3:
			this.adjustCount();
			return;
		
		case 4:
			this.applySpawn();
			return;
		
		case 5:
			return;
			
		case 6:
			this.spawnActor();  //在当前格子生成怪物或别的东西
			return;
			
		case 7:
			this.layoutText();
			return;
		
		case 8:
			this.runHealStep();
			return;
			
		case 9:
			this.runPushStep();
			return;
			
		case 10:
			this.runTurnStep();
			return;
			
		case 11:
			
			return;
			
		case 12:
			this.runResetStep();
			return;
		
		case 13:
			
			return;
		
		case 14:
			this.runHeroTurn();
			return;
		
		case 15:
			this.runMenuStep();
		
		}
		
		
		
		
	}
	

    /**
     * Per block-0 record, what last stood on its tile: 0 or a negative number is a negated actor
     * index, a positive number a prop id, -100 nothing. matchFirstScript writes it and
     * matchSecondScript reads and resets it.
     */
    public int[] columnHints;
    /**
     * Dialog wrap width: 128 - 26 - 14 - 6 = 82 px, which fits right of the portrait.
     */
    private final int textWidth = screenWidth - 26 - 14 - 6;
    /**
     * Tile codes at which checkHeroMove requires a held key before a block 5 trigger fires.
     */
    private final byte[] blockingTiles = { 25, 42, 43 };
    /**
     * Shared result buffer of tileToPixel and pixelToTile; each call overwrites it, so callers
     * read both values before calling again.
     */
    private int[] pointBuf;
    /**
     * Wrapped lines of the scroll text, kept until cleared so drawScrollText wraps the text once.
     */
    public Vector effects;
    public int heroSpawnY;

    public final boolean matchFirstScript() {
        if (0 >= this.mapData.length) {
            return false;
        }
        // The first byte of a script block is the size of each record that follows the header.
        byte[] row;
        byte header = (row = this.mapData[0])[0];
        // Records start after the header, so field f of record idx is at 1 + header + header * idx
        // + f. Example: header 5 and length 21 give (21 - 6) / 5 = 3 records. Fields: 0 column, 1
        // row, 2 enabled, 3 kind, 4 prop id for kind 1.
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            // A record matches on each frame its tile is occupied while it is enabled; opcode 0
            // can clear its enabled byte.
            if (row[1 + header + header * idx + 2] != 0 && -1 != this.cellNotes[0][idx]) {
                byte col = row[1 + header + header * idx + 0];
                byte rowIdx = row[1 + header + header * idx + 1];
                int px = this.tileX[col + this.mapWidth * rowIdx];
                int py = this.tileY[col + this.mapWidth * rowIdx];
                byte kind = row[1 + header + header * idx + 3];
                int dir = 0;
                // Kinds: 0 any actor, else the pushed prop; 1 the pushed prop when its id equals
                // field 4; 2 the pushed prop; 3 actor 0; 4 actor 1 while its anchorX is -1; 5
                // either of the first two actors. The occupant is stored in columnHints for
                // matchSecondScript.
                switch (kind) {
                    case 0:
                        for (int slot = 0; slot < this.spriteIds.length; slot++) {
                            int pieceX = this.actors[slot].x;
                            int pieceY = this.actors[slot].y;
                            if (pieceX == px && pieceY == py) {
                                this.levelId = idx;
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
                                this.columnHints[idx] = -1;
                                return true;
                            }
                        }
                        break;

                    case 5: {
                        int length;
                        // Both branches test the first two actors, or the single one when the
                        // array holds one.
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
     * Fires when the occupant recorded for a block-0 record has moved off. Field 3 of a block-1
     * record names that block-0 record in columnHints; the record fires when the stored actor
     * index is past the end of actors or the occupant is 16 px or more from this record's tile on
     * either axis, and the hint goes back to -100 so it fires once per arrival.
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
            if (this.columnHints[row[1 + header + header * idx + 3]] != -100) {
                if (row[1 + header + header * idx + 2] != 0 && -1 != this.cellNotes[1][idx]) {
                    byte col = row[1 + header + header * idx + 0];
                    byte rowIdx = row[1 + header + header * idx + 1];
                    int px = this.tileX[col + this.mapWidth * rowIdx];
                    int py = this.tileY[col + this.mapWidth * rowIdx];
                    if (this.columnHints[row[1 + header + header * idx + 3]] <= 0) {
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
     * Block 2 fires when the hero is within 8 px of an enabled record's tile on both axes; it
     * keeps firing while the hero stays there unless the script disables the record.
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
            if (row[1 + header + header * idx + 2] != 0 && -1 != this.cellNotes[2][idx]) {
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
     * Block 3 records are counters: field 0 is the count that opcode 3 raises or lowers and field
     * 1 the target, not tile positions. Example: a record {0, 3, 1} fires after three increments.
     */
    public final boolean checkSymmetricTiles() {
        if (3 >= this.mapData.length) {
            return false;
        }
        byte[] row;
        byte header = (row = this.mapData[3])[0];
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            if (row[1 + header + header * idx + 2] != 0 && -1 != this.cellNotes[3][idx]
                    && row[1 + header + header * idx + 0] == row[1 + header + header * idx + 1]) {
                this.lastCol2 = idx;
                return true;
            }
        }
        return false;
    }

    /**
     * Block 5 records need the hero to stand exactly on the tile, face direction kind (0 up, 1
     * down, 2 left, 3 right) and have keyCode equal to the mapped code. nextX and nextY stay -1
     * when the neighbour would be off the map.
     */
    public final boolean checkHeroMove() {
        if (5 >= this.mapData.length) {
            return false;
        }
        int heroX = this.hero.x;
        int heroY = this.hero.y;
        // getPieceId returns the hero's id, which indexes the two-entry boardSize, so the hero
        // must have id 0 or 1.
        int heroPiece = getPieceId(this.hero);
        byte[] row;
        byte header = (row = this.mapData[5])[0];
        int count = (row.length - (1 + header)) / header;
        for (int idx = 0; idx < count; idx++) {
            if (row[1 + header + header * idx + 2] != 0 && -1 != this.cellNotes[5][idx]) {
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
                // The stored digit becomes the code readKey yields for that keypad key: 2, 4, 5, 6
                // and 8 become -1, -3, -5, -4 and -2, and 0, 1, 3, 7 and 9 become 48 plus the
                // digit.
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
                        // Codes above 9 are left unchanged and compared with keyCode as they are.
                        break;
                }
                // If the tile ahead is a blocking tile, the trigger also needs a held key
                // (boardSize 1) and consumes it; an open tile ahead, or a record at the map edge,
                // needs only position, facing and key.
                if (nextX != -1 && nextY != -1) {
                    byte tile;
                    if ((tile = this.mapTiles[nextX + this.mapWidth * nextY]) != this.blockingTiles[0]
                            && tile != this.blockingTiles[1] && tile != this.blockingTiles[2]) {
                        if (heroX == px && heroY == py && this.hero.state == kind && keyCode == code) {
                            this.keyIndex = idx;
                            return true;
                        }
                    } else if (heroX == px && heroY == py && this.hero.state == kind && keyCode == code) {
                        int boardCount = this.boardSize[heroPiece];
                        if (boardCount == 1) {
                            this.keyIndex = idx;
                            this.boardSize[heroPiece] = 0;
                            return true;
                        }
                    }
                } else if (heroX == px && heroY == py && this.hero.state == kind && keyCode == code) {
                    this.keyIndex = idx;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns fireHeld and clears it, so the level-start script is queued once per load.
     */
    private boolean consumeReady() {
        if (this.fireHeld) {
            this.fireHeld = false;
            return true;
        } else {
            return false;
        }
    }

    public final void startLevel(int i) {
        this.fireHeld = false;
        this.loadResources(i);
    }

    /**
     * Loads a stage while mode 4 shows the chapter screen, raising loadProgress and repainting
     * between steps. Order matters: loadMap clears level state through resetState and sets the map
     * size, which buildTileCoords and loadStage then need. The calling thread also sleeps about
     * 550 ms in total.
     */
    public final void loadResources(int i) {
        this.loadProgress = 10;
        this.refresh();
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
        this.loadMap(this.stage);
        this.loadProgress = 30;
        this.refresh();
        // The dart sprite is created once and reused across stages.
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
            ex.printStackTrace();
        }
        // loadProgress was set to 100 just above, so play (mode 5) begins here.
        if (this.loadProgress == 100) {
            this.loadProgress = 0;

            setState((byte) 5);
            System.gc();
        }
        // Set after the mode switch so the first queueTiles in mode 5 runs the level-start script.
        this.fireHeld = true;
        try {
            Thread.sleep(500L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        this.playTrack(1, true, this.trackGain);
    }

    /**
     * Opcode 0: gridValues row [block, record, value] writes value into that record's enabled byte
     * (field 2), so scripts can switch triggers on and off. The action ends in the same call.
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
     * Opcode 1: frameTable row [column, row, tile code] changes one map tile. Example: [3, 2, 25]
     * on a 10-wide map sets mapTiles[23] to 25, which getTileType reports as type 3. The action
     * ends in the same call.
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
     * Opcode 2: collisionMap row [column, row] puts the hero one tile back from that tile,
     * opposite its facing, costs one health and plays motion 16 + direction. Trace: the first call
     * sets animStep 4 and lowers it to 3; calls with 3 and 2 lower it; the call with 1 ends the
     * action, so it spans four frames with input blocked by cleared.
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
     * Lowers health but not below 0, and snaps the actor onto the grid so a hit in mid-step leaves
     * it on a tile.
     */
    private void decrementHealth(int index) {
        if (this.cellFlags[index] > 0) {
            this.cellFlags[index]--;
            this.alignActor(index);
        }
    }

    /**
     * Raises health up to a maximum of 3.
     */
    private void incrementHealth(int index) {
        if (this.cellFlags[index] < 3) {
            this.cellFlags[index]++;
        }
    }

    /**
     * True when both coordinates are multiples of 16; updateSprite lets a patrolling actor turn
     * only there.
     */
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
        // It snaps back toward the tile being left: moving left (state 2) from 48 to 37 gives 37 -
        // 5 + 16 = 48, and moving right from 32 to 37 gives 32.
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
     * Opcode 3: animTable row [record, op] lowers (op 0) or raises (op 1) the counter field of a
     * block 3 record, which checkSymmetricTiles compares with its target. The action ends in the
     * same call.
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
     * Opcode 4: cellIds row [prop id, type, column, row, sub-type] places a prop on a tile; the
     * sub-type is kept for types 1 and 2 and replaced by 0 for others.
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
     * Opcode 6: cellAnim row [id, column, row, direction, then three motion settings] creates an
     * actor on a tile. Id 0 becomes the controlled hero; ids 3 to 10 use the enemy3 sheet, with
     * the shorter constructor when column 6 is 0; other ids get the arrow sheet with its launch
     * point set to the tile. setSprite replaces an existing actor of the same id.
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
        // Health: id 0 gets retriesLeft, id 1 retriesMax, id 2 gets 6 and others get 3 through
        // addSprite.
        if (entry[0] == 0) {
            this.setSprite(entry[0], sprite, this.retriesLeft);
        } else if (entry[0] == 1) {
            this.setSprite(entry[0], sprite, this.retriesMax);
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
     * Opcode 7: wraps labelGrid[row][1] once to textWidth and stays active; handleInput turns
     * pages and ends the action after the last one.
     */
    private void layoutText() {
        if (this.animStep == -1) {
            String[] strs;
            String text = (strs = this.labelGrid[this.hoveredCell])[1];
            this.animStep = 0;
            this.textLines = TextUtil.wrapText(text, smallFont, this.textWidth, "");
            // Column 0 was stored as text by loadStage, so it is parsed back to the portrait
            // index.
            this.portraitIndex = Integer.parseInt(strs[0]);
            this.lineIndex = 0;
            // dialogPages is half the line count rounded up, so 5 lines give 3.
            if (this.textLines.size() % 2 == 0) {
                this.dialogPages = this.textLines.size() / 2;
            } else {
                this.dialogPages = this.textLines.size() / 2 + 1;
            }
        }
    }

    /**
     * Opcode 8: animRules row [column, row] centres the view on that tile in one call. Example:
     * tile (10, 6) gives camera (160 - 56, 96 - 56) = (104, 40).
     */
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

    /**
     * Opcode 9: gridLinks row [column, row, 6, 6] scrolls the view toward the tile 6 px per call
     * with 40 px margins; keepCursorVisible ends the action once the tile is inside the margins or
     * no scroll is possible.
     */
    private void runPushStep() {
        int[] entry = this.gridLinks[this.hoveredCell];
        this.animStep = 0;
        this.keepCursorVisible(this.tileX[entry[0] + this.mapWidth * entry[1]],
                this.tileY[entry[0] + this.mapWidth * entry[1]], entry[2], entry[3], 40, 40);

    }

    /**
     * Opcode 10: the itemCounts row is a transition kind. Kind 0 sets animStep 1 and lasts two
     * calls; other kinds set 16 and last 17 calls, during which paint's drawTransition adds 2 to
     * transitionTick on each call.
     */
    private void runTurnStep() {
        if (this.animStep == -1) {
            int turn;
            if ((turn = this.itemCounts[this.hoveredCell]) == 0) {
                this.animStep = 1;
            } else {
                this.animStep = 16;
            }
            this.transitionKind = turn;
            // Only a count of exactly 4 sets shaking.
            if (this.transitionKind == 4) {
                this.shaking = true;
            } else {
                this.shaking = false;
            }
        }
        if (this.animStep == 0) {
            this.animStep = -1;
            this.actionIndex = -1;
            this.cleared = false;
            // transitionTick starts again from 0 for the next transition; transitionKind and
            // shaking stay as set.
            this.transitionTick = 0;
        } else {
            this.animStep--;
        }
    }

    /**
     * Opcode 12: moves to the next stage or the ending in one call.
     */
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
     * Opcode 14: cellCosts row [actor id, motion base, direction, motion mode] turns an actor and
     * plays motion base + direction; paintSprites ends the action when that animation finishes.
     */
    private void runHeroTurn() {
        if (this.animStep == -1) {
            this.animStep = 0;
            int[] entry = this.cellCosts[this.hoveredCell];
            this.lastSpriteId = entry[0];
            // findPieceById returns null for an absent id, so the row's id must name an existing
            // actor.
            AnimSprite sprite = this.findPieceById(this.lastSpriteId);
            // Direction 5 keeps the sprite's current direction.
            if (entry[2] == 5) {
                // The chosen direction is written back into the table row, so a later run of the
                // same row uses this direction.
                entry[2] = sprite.state;
            }
            sprite.state = entry[2];
            sprite.setMotion(entry[1] + entry[2], entry[3]);
        }
    }

    /**
     * Opcode 15: shows labels[row] in the message box. Trace: the first call wraps the text at
     * animStep -1 and lowers it; it reaches -150 after 149 more calls, which becomes 1 and ends
     * the action, so the box closes after 150 frames unless fire or key -6 closes it first.
     * showMessage starts the count at 100, giving 100 frames.
     */
    private void runMenuStep() {
        if (this.animStep == -1) {
            this.messageLines = TextUtil.wrapText(this.labels[this.hoveredCell],
                    smallFont, this.menuWidth, "");
            if (this.messageLines.size() == 1) {
                this.messageLineCount = 1;
            } else {
                // messageLineCount holds the wrapped line count.
                this.messageLineCount = this.messageLines.size();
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
     * Returns the shared pointBuf: tile (3, 2) gives (48, 32).
     */
    public final int[] tileToPixel(int x, int y) {
        this.pointBuf[0] = x << 4;
        this.pointBuf[1] = y << 4;
        return this.pointBuf;
    }

    // Converts pixels to tiles, rounding partial tiles up.
    public final int[] pixelToTile(int x, int y) {
        // Example: (37, 32) gives (3, 2), since 37 >> 4 is 2 with a remainder and rounds up to 3.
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
     * Fills tileX and tileY from the current mapWidth and mapHeight, so it runs after the map size
     * is set. Each tileToPixel result is read at once, before the next call reuses pointBuf.
     */
    public final void buildTileCoords() {
        this.tileX = new int[this.mapWidth * this.mapHeight];
        this.tileY = new int[this.mapWidth * this.mapHeight];
        for (int x = 0; x < this.mapWidth; x++) {
            for (int y = 0; y < this.mapHeight; y++) {
                this.tileX[x + this.mapWidth * y] = this.tileToPixel(x, y)[0];
                this.tileY[x + this.mapWidth * y] = this.tileToPixel(x, y)[1];
            }
        }

    }

    /**
     * Returns null when the resource does not exist, as Class.getResourceAsStream does.
     */
    public final InputStream openResource(String s) {
        return this.getClass().getResourceAsStream(s);
    }

    /**
     * Draws the w by h region at (offX, offY) of image at (x, y) by clipping to the target
     * rectangle and shifting the whole image; anchor 20 is TOP | LEFT. The clip is reset to the
     * full screen afterwards, so a caller's clip is lost.
     */
    public static final void drawClippedImage(Graphics graphics, int x, int y,
            Image image, int offX, int offY, int w, int h) {
        graphics.setClip(x, y, w, h);
        graphics.drawImage(image, x - offX, y - offY, 20);
        graphics.setClip(0, 0, screenWidth, screenHeight);

    }

	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	private int itemCount;
	public AnimSprite currentActor = null;
	public int pendingIndex = -1;
	public int targetIndex = -1;
	private int loadStep;

	public static int screenWidth = 128;
	
	public int[] tileXTable;
	public int[] tileYTable;
	private String helpBody;

	/**
	 * Clears all per-level data and cursors. The loaded menu images, recordStore, musicOn and
	 * stage are kept. boardSize gets a new array, and messageQueue is emptied in place with its
	 * cursor queuePos.
	 */
	public final void resetState() {
		transitionKind = -1;
		loadStep = 0;
		mapTiles = null;
		cellNotes = null;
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
		gridValues = null;
		labels = null;
		cameraX = 0;
		cameraY = 0;
		columnIndex = null;
		colTargets = null;
		tileX = null;
		tileY = null;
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
		queuePos = 0;
		extraIndex = -1;
		columnHints = null;
		helpLines = null;
	}

	/**
	 * Reads one modified-UTF-8 string; on an I/O error it prints the trace and returns null.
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
	public final void readBytes(InputStream inputStream, byte[] buffer, int position, int size) {
		try 
		{
			// readFully fills exactly size bytes or throws; on an error the rest of the buffer
			// keeps its old contents.
			new DataInputStream(inputStream).readFully(buffer, position, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the next byte as signed; end of stream (-1) also gives -1, and an I/O error gives 0.
	 */
	public final byte readByte(InputStream inputStream) {
		byte ret = 0;
		try {
			ret = (byte) inputStream.read();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Advances the per-mode counters once per draw; paint also calls it in mode 4, where it
	 * changes nothing.
	 */
	private void advanceAnimation() {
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

		case 17:
			animFrame++;
			break;

		case 1:
			break;
		case 5:
			if (cooldown != 0) {
				cooldown--;
			}

			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			if (barHeight > 0) {
				barHeight--;
			}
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
			// The bars close in while the level-start script (block 4, record 0) is the one
			// running and open again afterwards.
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

		case 3:
			animFrame++;
			if (animFrame >= 16) {
				animFrame = 0;
			}
			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			break;

		case 2:
			animFrame++;
			break;

		case 16:
			blinkFrame++;
			if (blinkFrame == 3) {
				blinkFrame = 0;
			}
			animFrame++;
			break;

		case 4:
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
			if (loseFrame < 30) {
				loseFrame++;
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

		graphics.drawImage(menuImage, screenWidth >> 1, screenHeight >> 1, 3);
		int height;
		switch (currentMode) {
		
		case 2:
			// Slide step: ((128 >> 1) - 21) / 10 = 4 px per frame on a 128-px screen, so the
			// heading rises 36 px over frames 20 to 29 before it is drawn at its resting place 7
			// px from the top.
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
				
				// Anchor 33 is BOTTOM | HCENTER, so the label sits on the 8 px bar that ends at y
				// 114.
				graphics.setClip((screenWidth >> 1) - 27, 98, 54, 16);				
				graphics.setColor(56, 232, 214);
				graphics.fillRoundRect((screenWidth >> 1) - 27, 106, 54, 8, 8, 8);//-------开始游戏矩形
				
				TextUtil.drawOutlinedString(graphics, "\u5f00\u59CB\u6E38\u620F", 255, 255, 255, 0, 0, 255, screenWidth >> 1, 114, 33);
			}
		}
	}

	/**
	 * Draws the title background, the label of the selected entry on a rounded bar and two arrows
	 * beside it that sit 2 px farther apart when blinkFrame is 2.
	 */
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
		// This clip limits the label to a 54 by 16 box; it is reset after the text is drawn.
		graphics.setClip((screenWidth >> 1) - 27, screenHeight-30, 54, 16);
		String text = null;
		switch (selectedIndex) {
		case 0:
			text = "\u5f00\u59CB\u6E38\u620F";//开始游戏
			break;

		case 1:
			text = "\u8BFB\u53D6\u6E38\u620F";//读取游戏
			break;

		case 2:
			text = "\u6E38\u620F\u8BBE\u7F6E";//游戏设置
			break;

		case 3:
			text = "\u5E2E\u52A9\u8BF4\u660E";//帮助说明
			break;
			
		case 4:
			text = "\u9000\u51FA\u6E38\u620F";//退出游戏
			break;
		}
		
			graphics.setColor(56, 232, 214);
			graphics.fillRoundRect((screenWidth >> 1) - 27, 106, 54, 8, 8, 8);//选择条
			
			TextUtil.drawOutlinedString(graphics, text, 255, 255, 255, 0, 0, 255, screenWidth >> 1, 114, 33);//文本
			graphics.setColor(255, 255, 255);
			graphics.setClip(0, 0, screenWidth, screenHeight);
			
		switch (blinkFrame) {
		default:
			break;

		case 0:
		case 1:
			drawRotatedImage(graphics, bksImage, 27, 0, 7, 8, 1, (screenWidth >> 1) - 37, screenHeight - 25, 0);
			drawRotatedImage(graphics, bksImage, 34, 0, 7, 8, 1, (screenWidth >> 1) + 30, screenHeight - 25, 0);
			////////////////////动画箭头
			break;

		case 2:
			drawRotatedImage(graphics, bksImage, 27, 0, 7, 8, 1, (screenWidth >> 1) - 39, screenHeight - 25, 0);
			drawRotatedImage(graphics, bksImage, 34, 0, 7, 8, 1, (screenWidth >> 1) + 32, screenHeight - 25, 0);
			break;
		}
	}
	
	
	//滚动字幕
	private void drawScrollText(Graphics graphics, String text) {
		// Scrolls the text up from the bottom of the screen over scrollRange frames, fading in at
		// the start and out at the end.
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		if (effects == null) {
			effects = TextUtil.wrapText(text, smallFont, 90, "");
		}
		int lineH = smallFont.getHeight();
		int lineTotal = (effects.size() + 1) * lineH;
		int duration = scrollRange;

		int scrollTotal = screenHeight + lineTotal;
		// Integer division: with a 128-px screen, 10 wrapped lines of 12 px and scrollRange 130,
		// (128 + 132) / 130 gives 2 px per frame. scrollRange must not be 0, or this throws
		// ArithmeticException.
		int scrollSpeed = scrollTotal / duration;

		int startY = 0;
		int endY = startY;

		int fadeY1 = startY;

		// Fade: brightness rises by 7 per frame for 35 frames and falls the same way over the last
		// 35; with scrollRange 104, frame 20 gives 140, frame 50 gives 255 and frame 100 gives 28,
		// then the value is clamped to 0 to 255.
		int curY = screenHeight - scrollSpeed * animFrame;

		// 开头和结尾淡入淡出
		int color = animFrame < 35 ? 7 * animFrame : 
			(animFrame > duration - 35 ? 7 * (duration - animFrame) : 255);

		// 字符颜色
		color = color > 255 ? 255 : (color < 0 ? 0 : color);
		for (int i = 0; i < effects.size(); i++) {
			TextUtil.drawString(graphics, (String) effects.elementAt(i), color, color, color, 
					((screenWidth - 90) >> 1), curY + i * lineH, 20);
		}
	}

	public final void keepCursorVisible(int targetX, int targetY, int scrollXAmt, int scrollYAmt, int threshX, int threshY) {// 目标X坐标，目标Y坐标，场景X轴自动滚屏距离（像素），场景Y轴自动滚屏距离（像素）
		// The target's centre is 8 px right of its x. Example: camera x 0, hero x 100 and margin
		// 42 on a 128-px screen: 108 > 86, so cameraX becomes 4 if the map is at least 132 px
		// wide.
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
				if (cameraX <= (mapWidth << 4) - screenWidth - scrollXAmt) 
				{
					cameraX += scrollXAmt;
					scrolled = true;
				}
			}

			if (targetCenterY < cameraY + threshY) {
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

			if (!scrolled) {
				// 已到地图边缘，无法继续滚屏
				animStep = -1;
				actionIndex = -1;
			}
		} else {
			// The target is already inside the margins, so the running script action is done.
			animStep = -1;
			actionIndex = -1;
		}
	}

	/**
	 * True when the point lies inside the screen shrunk by threshX on the left and right and by
	 * threshY on the top and bottom.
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

	/**
	 * Draws the save or load list: a frame, a title line and three bars, each showing the stage
	 * saved in that slot or an empty marker, with a bobbing cursor at row slotCursor.
	 */
	private void drawArchiveSlots(Graphics graphics, int slots[]) {
		// A null array, as readScores returns when no store exists, is drawn as three empty slots.
		if (slots == null) {
			slots = new int[3];
			for (int i = 0; i < 3; i++) {
				slots[i] = -1;
			}
		}
		int width = largeFont.stringWidth("\u7b2c \u4e00 \u5e55") + 30;
		// Rows are a large-font line plus 2 px; the title row is two rows above the centre and
		// slots 0 to 2 start one row above it.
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

		if (blinkFrame >= 3) {
			blinkFrame = 0;
		}
		switch (blinkFrame) {
		default:
			break;

		case 0:
		case 1:
			// slotCursor is the selected slot row, 0..2.
			drawRotatedImage(graphics, bksImage, 27, 0, 13, 8, 4, left - 5 - 8, y1 + slotCursor * firstSlotY + 2, 0);
			return;

		case 2:
			drawRotatedImage(graphics, bksImage, 27, 0, 13, 8, 4, left - 3 - 8, y1 + slotCursor * firstSlotY + 2, 0);
			break;
		}
	}

	private void drawArchiveScreen(Graphics graphics, int slots[]) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		drawArchiveSlots(graphics, slots);
	}

	/**
	 * Draws the settings title and the music state; the keys for this screen are handled in
	 * handleInput mode 7.
	 */
	public final void drawSettings(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);//背景
		
		graphics.setColor(56, 232, 214);
		graphics.fillRoundRect((screenWidth >> 1) - 27, 28, 54, 8, 8, 8);
		TextUtil.drawString(graphics, "\u6e38\u620f\u8bbe\u7f6e", 255, 255, 255, screenWidth >> 1, 28 + 8, 33);
		
		if (musicOn) 
		{
			TextUtil.drawOutlinedString(graphics, "\u97f3\u4e50\uff1a \u5f00", 255, 255, 255, 0, 0, 255, screenWidth >> 1, 40, 17);
		} else {
			TextUtil.drawOutlinedString(graphics, "\u97f3\u4e50\uff1a \u5173", 255, 255, 255, 0, 0, 255, screenWidth >> 1, 40, 17);
		}

	}

	private void setViewOffset(int offsetX, int offsetY) 
	{
		cameraX = offsetX;
		cameraY = offsetY;
	}

	/**
	 * Puts the tile's top-left (screenWidth - 16) / 2 px from the view's left and top, centring
	 * the 16 px tile.
	 */
	private void centerOnTile(int tileCol, int tileRow) 
	{
		int px = tileX[tileCol + mapWidth * tileRow];
		int py = tileY[tileCol + mapWidth * tileRow];
		setViewOffset(px - ((screenWidth - 16) >> 1), py - ((screenHeight - 16) >> 1));
	}

	/**
	 * Shows the help text five lines per page, with arrows when pages exist below or above the
	 * current one.
	 */
	public final void drawHelp(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		graphics.setColor(56,232, 214);
		graphics.fillRoundRect((screenWidth >> 1) - 27, 18, 54, 8, 8, 8);
		TextUtil.drawString(graphics, "帮助说明", 255, 255, 255, screenWidth >> 1, 18 + 8, 33);
		if (helpLines == null) 
		{
			helpLines = TextUtil.wrapText((new StringBuffer().append(helpTitle).append("\n").append(helpText).toString()), smallFont, 90, "");
		}
		String helpLines2[] = new String[helpLines.size()];
		int helpLineHeight = smallFont.getHeight();
		
		currentStep = 5;
		
		// Page count rounds up: 12 lines give 3 pages.
		if (helpLines.size() % currentStep != 0) {
			helpPages = helpLines.size() / currentStep + 1;//有余数则多加一页
		} else {
			helpPages = helpLines.size() / currentStep;	
		}
		graphics.setClip(0, 40, screenWidth, (helpLineHeight + 1) * currentStep);
		for (int i = 0; i < helpLines.size(); i++) {
			helpLines2[i] = (String) helpLines.elementAt(i);
			graphics.setColor(255, 255, 255);
			// Lines of earlier pages get y values below 40 and are hidden by the clip; lines of
			// later pages fail the test below.
			int y = 40 + (helpLineHeight + 1) * (i - itemCursor * currentStep);//（行高度 + 1）（第几行 - 当前页首行）
			if (y < 40 + (helpLineHeight + 1) * currentStep) 
			{
				graphics.drawString(helpLines2[i], (screenWidth - 90) >> 1, y, 20);
			}
		}
	
	graphics.setClip(0, 0, screenWidth, screenHeight);
	if (itemCursor != helpPages - 1) {
		switch (blinkFrame) {
		default:
			break;

		case 0:
		case 1:
			drawClippedImage(graphics, (screenWidth >> 1) - 7, screenHeight - 10 - 8, bksImage, 27, 0, 13, 8);
			break;

		case 2:
			drawClippedImage(graphics, (screenWidth >> 1) - 7, screenHeight - 8 - 8, bksImage, 27, 0, 13, 8);
			break;
		}	
	
	}
	if (itemCursor != 0) {
		switch (blinkFrame) {
		default:
			break;

		case 0:
		case 1:
			drawAligned(graphics, bksImage, 27, 0, 13, 8, 3, screenWidth >> 1, 20 + 10, 17);
			break;

		case 2:
			drawAligned(graphics, bksImage, 27, 0, 13, 8, 3, screenWidth >> 1, 20 + 8, 17);
			break;
		}	
	
	}
}

	/**
	 * Shows the stage number and the loading bar while loadResources repaints the screen.
	 */
	public final void drawChapterScreen(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.fillRect(0, 0, screenWidth, screenHeight);
		String text = new StringBuffer().append("\u7b2c ").append(stage).append(" \u5e55").toString();
		TextUtil.drawOutlinedString(graphics, text, 255, 255, 255, 0, 0, 255, screenWidth >> 1, screenHeight >> 1, 33);
		// 进度条
		int roundHeight=6;
		int width = 100;
		int x = (screenWidth - 100) / 2;
		int y = screenHeight - 40 - (roundHeight/2);

		int pct = loadProgress;
		int arc = 5;
		graphics.setColor(32,79,138);
		graphics.fillRoundRect(x, y, width, roundHeight, arc, roundHeight);
		// The clip reveals pct * 101 / 100 px of the bar: 50 gives 50 px and 100 gives 101,
		// covering the whole 100-px bar.
		graphics.setClip(x, y, pct*(width+1)/ 100, roundHeight);
		graphics.setColor(255,171,69);
		graphics.fillRoundRect(x, y, width, roundHeight, arc, roundHeight);
	}

	/**
	 * Centres the question in a frame 7 px larger on each side.
	 */
	private void drawResetConfirm(Graphics graphics) {
		String text = "\u786E\u8BA4\u91CD\u7F6E\u672C\u5173\uFF1F";//确认重置本关？
		int textWidth = largeFont.stringWidth(text);
		int textHeight = largeFont.getHeight();
		//边框
		drawFrame(graphics, ((screenWidth - textWidth) >> 1) - 7, ((screenHeight - textHeight) >> 1) - 7, textWidth + 14,
				textHeight + 14);
		graphics.drawString(text, screenWidth - textWidth >> 1, screenHeight - textHeight >> 1, 0);
	}
	
    /**
     * Measures the three-dot text once so the frame keeps its size while blinkFrame shows one, two
     * or three dots.
     */
    private void drawSaveProgress(Graphics graphics)
    {
        String text = "\u4fdd\u5b58\u4e2d.";
        String text2 = (new StringBuffer())
            .append(text)
            .append("..")
            .toString();
        int textWidth = smallFont.stringWidth(text2);
        drawFrame(graphics, (screenWidth - textWidth - 20) >> 1, (screenHeight - 14 - smallFont.getHeight()) >> 1, textWidth + 20, smallFont.getHeight() + 14);//x y 宽 高
        graphics.setClip((screenWidth - textWidth - 20) >> 1, (screenHeight - 14 - smallFont.getHeight()) >> 1, textWidth + 20, smallFont.getHeight() + 14);
        switch(blinkFrame)
        {
        case 1:
            graphics.drawString((new StringBuffer())
                .append(text)
                .append(".")
                .toString(), (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
            break;

        case 2:
            graphics.drawString((new StringBuffer())
                .append(text)
                .append("..")
                .toString(), (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
            break;

        case 0:
        case 3:
            graphics.drawString(text, (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
            break;
        }
    }

	/**
	 * Same dot animation as the saving box, shown in mode 15 while loadGame works.
	 */
	private void drawReadingProgress(Graphics graphics) {
		graphics.setClip(0, 0, screenWidth, screenHeight);
		graphics.setColor(0);
		String text = "\u8BFB\u53D6\u4E2D.";
		String text2 = (new StringBuffer()).append(text).append("..").toString();
		int textWidth = smallFont.stringWidth(text2);
		drawFrame(graphics, (screenWidth - textWidth - 20) >> 1, (screenHeight - 14 - smallFont.getHeight()) >> 1,
				textWidth + 20, smallFont.getHeight() + 14);
		switch (blinkFrame) {
		case 0:
			graphics.drawString(text, (screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1,
					20);
			break;

		case 1:
			graphics.drawString((new StringBuffer()).append(text).append(".").toString(),
					(screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
			break;

		case 2:
			graphics.drawString((new StringBuffer()).append(text).append("..").toString(),
					(screenWidth - textWidth - 6) >> 1, screenHeight - smallFont.getHeight() >> 1, 20);
			break;
		}
	}

	  /**
	   * Set when tryPushObject finds a push; while true, hasObjectNear also counts the prop at
	   * extraIndex as blocking.
	   */
	  public boolean hitFound;
	  /**
	   * Pairs of (tile code, type). Types as the checks use them: 0 open; 1 blocks pushed props
	   * only (canWalkOn); 2 blocks walkers only (isTileFree); 3 and 4 block both. getTileType
	   * reports 3 for codes missing here, and type 3 also stops darts and arrows. Example: code 27
	   * is type 1.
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

	/**
	 * Five entries on rows of font height + 3 px, starting two rows above the middle; unselected
	 * entries are drawn in blue (0, 0, 0xC8). The cursor sits left of the selected row and moves 2
	 * px right when blinkFrame is 2.
	 */
	public final void drawMenu(Graphics g)
	{
		int rowHeight = smallFont.getHeight() + 3;
		
		drawFrame(g, 
				14, 
				screenHeight / 2 - 2 * rowHeight - 10, 
				100, 
				5 * rowHeight + 16);

		// menu entries; the selected one is drawn in red
		if (selectedIndex == 0)
		{
			TextUtil.drawString(g, 
					"\u7ee7\u7eed\u6e38\u620f", 
					0xC8, 
					0, 
					0, 
					screenWidth / 2, 
					screenHeight / 2 - 2 * rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawString(g, 
					"\u7ee7\u7eed\u6e38\u620f", 
					0, 
					0, 
					0xC8, 
					screenWidth / 2, 
					screenHeight / 2 - 2 * rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 1)
		{
			TextUtil.drawString(g, "\u91cd\u7f6e\u5173\u5361", 0xC8, 0, 0, screenWidth / 2, 
					screenHeight / 2 -                                                   rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawString(g, "\u91cd\u7f6e\u5173\u5361", 0, 0, 0xC8, screenWidth / 2, 
					screenHeight / 2 -                                                   rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 2)
		{
			TextUtil.drawString(g, "\u6e38\u620f\u8bbe\u7f6e", 0xC8, 0, 0, screenWidth / 2, 
					                                          screenHeight / 2, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawString(g, "\u6e38\u620f\u8bbe\u7f6e", 0, 0, 0xC8, screenWidth / 2, 
					                                          screenHeight / 2, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 3)
		{
			TextUtil.drawString(g, 
					"\u5e2e\u52a9\u8bf4\u660e", 
					0xC8, 
					0, 
					0, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawString(g, 
					"\u5e2e\u52a9\u8bf4\u660e", 
					0, 
					0, 
					0xC8, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}

		if (selectedIndex == 4)
		{
			TextUtil.drawString(g, 
					"\u8fd4\u56de\u4e3b\u9898", 
					0xC8, 
					0, 
					0, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   2*rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}
		else
		{
			TextUtil.drawString(g, 
					"\u8fd4\u56de\u4e3b\u9898", 
					0, 
					0, 
					0xC8, 
					screenWidth / 2, 
					screenHeight / 2 +                                                   2*rowHeight, 
					Graphics.HCENTER | Graphics.TOP);
		}
		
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
					screenHeight / 2 - 2 * rowHeight + selectedIndex * rowHeight,
					0);
			break;
		case 2:
			// cursor
			drawRotatedImage(g,
					bksImage,
					27, 0, 13, 8,
					4,
					screenWidth / 2 - 26 - 13,
					screenHeight / 2 - 2 * rowHeight + selectedIndex * rowHeight,
					0);
			break;
		}
	}

	/**
	 * Fills a cream box and draws four nested edge lines in browns; the previous colour is
	 * restored but the clip is reset to the full screen.
	 */
	private void drawFrame(Graphics g, int x, int y, int width, int height)
	{
		int ow = g.getColor();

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
		// A pushable prop (type 1 or 3) must share the hero's column or row and lie from 16 up to
		// but not including 32 px ahead; the tile beyond it must accept props (canWalkOn), no prop
		// or actor may stand beyond it, and the hero's own next tile must be passable. Example:
		// hero at (32, 64) facing up, prop at (32, 48): 48 <= 48 and 48 > 32, so it qualifies.
		if (columnIndex == null)
			return false;

		switch (orientation)
		{
		case 0:
			// A hero on the map's first row cannot push up; the other cases guard the last row,
			// first column and last column the same way.
			if (y != 0)
			{
				for (int i = 0; i < columnIndex.length; i++)
				{
					if ((columnIndex[i] == 1 || columnIndex[i] == 3) &&
						colCounts[i] == x &&
						extraY[i] <= y - 16 &&
						extraY[i] > y - 32 &&
						canWalkOn(colCounts[i], extraY[i], 0) &&
						!hasObjectNear(colCounts[i], extraY[i], 0) &&
						!hasActorNear(colCounts[i], extraY[i], 0) &&
						isTileFree(x, y, orientation))
					{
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
	
	/**
	 * Looks for a prop of type 3 or less inside the 32 by 16 px strip just ahead of (x, y), bounds
	 * exclusive. Example facing up from (32, 64): x in 17 to 47 and y in 33 to 63. The pushed prop
	 * itself is ignored unless hitFound is set.
	 */
	private boolean hasObjectNear(int x, int y, int orientation)
	{
  		switch (orientation)
  		{
  		case 0:
  			if (columnIndex == null)
  				return false;
  			for (int i = 0; i < columnIndex.length; i++)
  			{
  				if (columnIndex[i] <= 3)
  				{
	  				if (colCounts[i] >  x - 16            &&
	  					colCounts[i] <  x + 16            &&
	  				    extraY[i] > y - 2 * 16 &&
	  				    extraY[i] < y)
	  				{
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
	
	/**
	 * Same strip test as hasObjectNear for each actor, including the one asking; an actor standing
	 * at (x, y) itself is outside the strip.
	 */
	private boolean hasActorNear(int x, int y, int orientation)
	{
		switch (orientation)
		{
		case 0:
  			for (int i = 0; i < spriteIds.length; i++)
  			{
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
	
	// True when an object or an actor stands on the tile ahead of (x, y) in the given direction.
	private boolean isOccupied(int x, int y, int orientation)
	{
		return hasObjectNear(x, y, orientation) || hasActorNear(x, y, orientation);
	}
	
	/**
	 * Walker check: converts (x, y) to a tile, rounding up, and tests the tile ahead. The map edge
	 * blocks, code 0 is open, and types 2, 3 and 4 block.
	 */
	private boolean isTileFree(int x, int y, int orientation)
	{
		int c = pixelToTile(x, y)[0];
		int r = pixelToTile(x, y)[1];
		switch (orientation)
		{
		case 0:
			if (r == 0)
				return false;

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
	
	private int getTileType(int tile)
	{
		if(tile == 0)
			return 0;

		for(int i = 0; i < tileTypeTable.length; i += 2)
			if(tileTypeTable[i] == tile)
				return tileTypeTable[i + 1];
		
		return 3;
	}
	
	/**
	 * Prop check, like isTileFree except that types 1, 3 and 4 block.
	 */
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
	
	/**
	 * Control passes only to an actor whose anchorX is -1; a notice is shown through showMessage,
	 * which enters mode 6.
	 */
	private void switchActor()
	{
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
	 * Only the latest previous mode is remembered: settings opened from the in-game menu returns
	 * there, but a second hop would lose the first.
	 */
	private void setState(byte action)
	{
		lastAction = currentMode;
		currentMode = action;
	}

	/**
	 * Draws black bars barHeight px tall at the top and bottom; nothing is drawn when barHeight is
	 * 0.
	 */
	private void drawLetterbox(Graphics gc)
	{
		if (barHeight == 0)
			return;
		gc.setColor(0);
		gc.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		gc.fillRect(0, 0, GameCanvas.screenWidth, barHeight);
		gc.fillRect(0, GameCanvas.screenHeight - barHeight, GameCanvas.screenWidth, barHeight);
	}
	
	/**
	 * Draws a horizontal bar with light and dark stripes, used for the top panel and the save-slot
	 * rows; colour is restored and the clip reset.
	 */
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
	
	/**
	 * Top 17-px panel for the controlled hero: portrait, a health mask and a key icon; for
	 * actors[1] it also shows the dart icon and count. Nothing is drawn while actors is null.
	 */
	private void drawHeadPanel(Graphics g)
	{
		if (actors == null)
			return;
		
		if (headImage == null)
			headImage = imageLoader.loadImage("/head.png");

		drawHeaderBar(g, 0, 0, screenWidth, 17);
		
		if (actors[0] == hero)
		{
			drawClippedImage(g, 5, 1, headImage, 0, 0, 26, 13);
			
			// Health 0 covers the whole 26-px portrait with the strip below it on the sheet, 1
			// covers its right 17 px, 2 its right 8 px, and 3 leaves it uncovered.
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
								darts, 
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
	

	/**
	 * Slots hold -1 between uses: each pass fills them, then clears each slot as it draws it.
	 */
	public int[] drawOrder;
	// Darts at the start of the stage; stage 1 starts with the same 10 as darts.
	private int startDarts = 10;

	/**
	 * Draws visible props in order of y, smallest first, so props lower on the screen overlap
	 * those above.
	 */
	public final void paintProps(Graphics g) {
		if (this.columnIndex == null)
			return;
		int amount = 0;
		for (int i = 0; i < this.columnIndex.length; i++) {
			if (this.columnIndex[i] != 0
					&& this.colCounts[i] <= this.cameraX + screenWidth
					&& this.colCounts[i] >= this.cameraX - 16
					&& this.extraY[i] <= this.cameraY + screenHeight
					&& this.extraY[i] >= this.cameraY + 16 + 1 - 16) {
				// Insertion into drawOrder by y; props with equal y keep their order of arrival.
				if (this.drawOrder[0] != -1) {
					// 按y坐标插入绘制顺序
					for (int j = 0; j < amount; j++) {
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

        for (int i = 0; i < 7; i++) {
            if (this.drawOrder[i] == -1)
                return;
            int moudle = this.drawOrder[i];
            this.drawOrder[i] = -1;
            // Type 1 draws a 16 by 21 base and, for sub-types 1 to 4, a 16 by 14 overlay from rows
            // 21, 35, 49 or 63 of item.png; type 2 draws the pickup from row 77 while active and
            // row 96 once taken. Images end 16 px below extraY.
            switch (this.columnIndex[moudle]) {
                case 1:
                    switch (this.colTargets[moudle]) {
                        case 0:
                            if (iconImage == null) {
                                iconImage = this.imageLoader.loadImage("/item.png");
                            }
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
	 * True when the tile ahead of the sprite holds code 31; facing outward at the map edge gives
	 * false. Example: facing right at x (mapWidth - 1) * 16 returns false without reading
	 * mapTiles.
	 */
	private boolean isExitAhead(AnimSprite sprite) {
		boolean ahead = true;
		int x = sprite.x;
		int y = sprite.y;
		int facing = sprite.state;
		int[] next = new int[2];

		next[0] = x;
		next[1] = y;
		if ((x == 0 && facing == 2)
				|| (x == this.tileX[this.mapWidth - 1 + this.mapWidth
						* (this.mapHeight - 1)] && facing == 3)) {
			ahead = false;
		} else if ((y == 0 && facing == 0)
				|| (y == this.tileY[this.mapWidth - 1 + this.mapWidth
						* (this.mapHeight - 1)] && facing == 1)) {
			ahead = false;
		} else {
			// 面前一格的坐标
			switch (facing) {
			case 0:
				next[0] = x;
				next[1] = y - 16;
				break;
			case 1:
				next[0] = x;
				next[1] = y + 16;
				break;
			case 2:
				next[0] = x - 16;
				next[1] = y;
				break;
			case 3:
				next[0] = x + 16;
				next[1] = y;
				break;
			}
			int x2 = this.pixelToTile(next[0], next[1])[0];
			int y2 = this.pixelToTile(next[0], next[1])[1];
			byte tempType = this.mapTiles[x2 + this.mapWidth * y2];
			ahead = (tempType == 31);
		}
		return ahead;
	}

	/**
	 * Returns the first active pickup (type 2, propActive 1) exactly 16 px ahead in the facing
	 * direction, or -1.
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
	 * Sub-type 1 gives the hero a key unless it already holds one, 2 gives darts and 3 adds one
	 * health. The pickup is marked taken (propActive 0) unless it was refused.
	 */
	private void useProp(int index) {
		switch (this.colTargets[index]) {
		case 1:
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
			// Character 0 cannot take darts. Any other character adds 10 to darts.
			if (indexOfPiece(hero) == 0) {
				this.showMessage("呀！这个我可不会用...");
			} else {
				this.showMessage("获得飞镖x10");
				darts += 10;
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
	 * Switches to state 6 and wraps text to menuWidth (128 - 30 = 98 px). messageLineCount then
	 * holds the number of wrapped lines.
	 */
	private void showMessage(final String text) {
		setState((byte) 6);
		actionIndex = 15;
		this.messageLines = TextUtil.wrapText(text, smallFont, menuWidth, "");
		if (this.messageLines.size() == 1) {
			this.messageLineCount = 1;
		} else {
			this.messageLineCount = this.messageLines.size();
		}
		// baseX 100 past an empty activeData makes runScript treat this message as a script's last
		// action; animStep 100 lets runMenuStep close it after 100 frames or on a key.
		this.baseX = 100;
		this.animStep = 100;
		this.activeData = new byte[0];
	}

	/**
	 * Orders actors by y, draws the visible ones and advances each animation; it also ends opcode
	 * 14 actions and returns the idle hero to its standing motion.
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

			// Insertion by y over the first i slots; an actor with equal y goes after those
			// already placed.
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
			if (this.actors[moduleId].x < cameraX + screenWidth
					&& this.actors[moduleId].x > cameraX - 16
					&& this.actors[moduleId].y < cameraY + screenHeight
					&& this.actors[moduleId].y > cameraY + 16 + 1 - 16) {
				// Ids above 40 are drawn by state: 1 in full, 2 and 3 clipped against their launch
				// point offsetX and offsetY; state 0 is not drawn.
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
			// Such an actor that reaches a type-3 tile other than its launch tile is hidden;
			// updateActors shows it again at the launch point on its next tick.
			if (this.spriteIds[moduleId] >= 41) {
				if (this.actors[moduleId].getX() < 0
						|| this.actors[moduleId].getY() < 0
						|| this.actors[moduleId].getX() > mapWidth - 1
						|| this.actors[moduleId].getY() > mapHeight - 1) {
					continue;
				}
				if (this.getTileType(this.mapTiles[this.actors[moduleId].getX() + mapWidth
						* this.actors[moduleId].getY()]) == 3) {
					if (this.actors[moduleId].getX() != this.actors[moduleId].offsetX >> 4
							|| this.actors[moduleId].getY() != this.actors[moduleId].offsetY >> 4) {
						this.actors[moduleId].visible = false;
					}
				}
			}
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
		// In play with no action running, the hero's motion is set back to the standing loop for
		// its facing.
		if (currentMode == 5 && !cleared && this.hero.state != -1) {
			this.hero.setMotion(this.hero.state, 0);
			this.hero.enabled = true;
			cleared = false;
		}
	}

	/**
	 * Places a prop with sub-type 0.
	 */
	public final void addProp(int id, int type, int x, int y) {
		setProp(id, type, x, y, 0);
	}

	/**
	 * 设置道具，id 从 1 开始；数组不够长时扩容。
	 */
	public final void setProp(int id, int type, int x, int y, int target) {
		// Arrays are indexed by id, so they must be at least id + 1 long. Example: length 4 and id
		// 5 grow all five arrays to 6, copy slots 0 to 3 and fill slot 5; slot 4 stays an empty
		// type 0 slot.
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
	 * loops track 0. Other stages grant 5 darts, store the new total in startDarts, reset
	 * retriesMax and retriesLeft to 3, and enter state 4.
	 */
	private void advanceStage() {
		// Cancels any transition so the next stage does not start behind the black overlay.
		this.transitionKind = -1;
		if (stage == 7) {
			endingText = "天慧终于拿到了神笛，她和古昊天召集大理国各个幸存部落的勇士们，靠着神笛的魔力和大家万众一心，终于暂时将魔族赶出了大理，可是魔界也加强了侵犯人间的攻势，刚刚从浩劫中解脱出来的天慧和她的人民能守得住这难得的和平吗？";
			stage = 1;
			setState((byte) 17);
			stopTrack();
			playTrack(0, true, trackGain);
		} else {
			retriesMax = retriesLeft = 3;
			// Example: 7 darts become 12, and 12 is what a stage reset restores.
			startDarts = darts + 5;
			darts += 5;
			stage++;
			setState((byte) 4);
			stopTrack();
		}
		try {
			Thread.sleep(50L);
		} catch (InterruptedException pause) {
			pause.printStackTrace();
		}
	}

	/**
	 * Adds or replaces an actor by id: an existing id is overwritten in place, a new one is
	 * appended to all three arrays; index is the health stored in cellFlags.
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

	/**
	 * New actors added this way start with health 3.
	 */
	public final void addSprite(int id, AnimSprite sprite) {
		setSprite(id, sprite, 3);
	}

	/**
	 * Idle behaviour by anchorX: -1 none, 1 plays a still animation, 2 patrols and reverses at
	 * grid positions when the tile ahead blocks or a prop stands there. id is an array index here,
	 * and index 0 is skipped.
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
		// Only actors with anchorY 5 look for targets, within the range held in their delay field.
		// The partner's position starts at -10000, so it is out of range when absent or not
		// controllable. Example: range 32 with the hero 20 px left and 10 px above returns 0.
		if (this.actors != null && index < this.actors.length) {

			int partnerX = -10000;
			int partnerY = -10000;
			// 英雄
			int heroX = this.actors[0].x;
			int heroY = this.actors[0].y;
			// 第二个角色
			if (this.actors.length > 1 && this.actors[1].anchorX == -1) {
				partnerX = this.actors[1].x;
				partnerY = this.actors[1].y;
			}
			// 要攻击的目标
			final int enemyX = this.actors[index].x;
			final int enemyY = this.actors[index].y;
			final int anchorY = this.actors[index].anchorY;
			//攻击范围
			final int range = this.actors[index].delay;
			switch (anchorY) {
			case 5:
				if (Math.abs(heroX - enemyX) <= range
						&& Math.abs(heroY - enemyY) <= range) {
					return 0;
				} else if (Math.abs(partnerX - enemyX) <= range
						&& Math.abs(partnerY - enemyY) <= range) {
					return 1;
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
		// Returns null when the store does not exist; the byte read is the stage number saveGame
		// writes first.
		final int[] array = new int[3];
		if (dataReader.isMissing("RS_Phoenix")) {
			return null;
		}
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


    // Writes the whole game state to the "RS_Phoenix" record store.
    private void saveGame(int slot) {
        // Creates three records on first use. The order of fields here defines the record format
        // and loadGame reads it back in the same order; a count of 0 stands for a null array, and
        // 2D tables store their row count, the column count of row 0, then the values.
        if (this.dataReader.isMissing("RS_Phoenix")) {
            this.dataReader.createRecords("RS_Phoenix", 3);
        }
        try {
            // blinkFrame++ and refresh draw the saving box once before the blocking writes.
            blinkFrame++;
            refresh();
            this.dataReader.open("RS_Phoenix", -1);
            this.dataReader.writeByte((byte) this.stage);
            this.dataReader.writeInt(this.cameraX);
            this.dataReader.writeInt(this.cameraY);
            // Writes the current value of shaking as a single boolean.
            if (this.shaking) {
                this.dataReader.writeBoolean(true);
            } else {
                this.dataReader.writeBoolean(false);
            }
            if (this.spriteIds == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.spriteIds.length);
                for (int j = 0; j < this.spriteIds.length; j++) {
                    this.dataReader.writeInt(this.spriteIds[j]);
                    this.dataReader.writeInt(this.actors[j].x);
                    this.dataReader.writeInt(this.actors[j].y);
                    this.dataReader.writeInt(this.actors[j].state);
                }
            }
            if (this.cellFlags == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.cellFlags.length);
                for (int j = 0; j < this.cellFlags.length; j++) {
                    this.dataReader.writeInt(this.cellFlags[j]);
                }
            }
            this.dataReader.writeInt(this.boardSize[0]);
            this.dataReader.writeInt(this.boardSize[1]);
            this.dataReader.writeInt(this.darts);
            this.dataReader.writeInt(this.startDarts);
            if (this.columnIndex == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.columnIndex.length);
                for (int j = 0; j < this.columnIndex.length; j++) {
                    this.dataReader.writeInt(this.columnIndex[j]);
                }
            }
            if (this.colTargets == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.colTargets.length);
                for (int j = 0; j < this.colTargets.length; j++) {
                    this.dataReader.writeInt(this.colTargets[j]);
                }
            }
            if (this.colCounts == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.colCounts.length);
                for (int j = 0; j < this.colCounts.length; j++) {
                    this.dataReader.writeInt(this.colCounts[j]);
                }
            }
            if (this.extraY == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.extraY.length);
                for (int j = 0; j < this.extraY.length; j++) {
                    this.dataReader.writeInt(this.extraY[j]);
                }
            }
            if (this.propActive == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.propActive.length);
                for (int j = 0; j < this.propActive.length; j++) {
                    this.dataReader.writeInt(this.propActive[j]);
                }
            }
            // A zero width byte marks a missing map, matching loadGame's check.
            if (this.mapTiles == null) {
                this.dataReader.writeByte((byte) 0);
            } else {
                this.dataReader.writeByte(this.mapWidth);
                this.dataReader.writeByte(this.mapHeight);
                for (int j = 0; j < this.mapTiles.length; j++) {
                    this.dataReader.writeByte(this.mapTiles[j]);
                }
            }
            if (this.cellNotes == null) {
                this.dataReader.writeByte((byte) 0);
            } else {
                this.dataReader.writeByte((byte) this.cellNotes.length);
                for (int j = 0; j < this.cellNotes.length; j++) {
                    this.dataReader.writeByte((byte) this.cellNotes[j].length);
                    for (int m = 0; m < this.cellNotes[j].length; m++) {
                        this.dataReader.writeByte(this.cellNotes[j][m]);
                    }
                }
            }
            if (this.tileData == null) {
                this.dataReader.writeByte((byte) 0);
            } else {
                this.dataReader.writeByte((byte) this.tileData.length);
                for (int j = 0; j < this.tileData.length; j++) {
                    this.dataReader.writeByte((byte) this.tileData[j].length);
                    for (int m = 0; m < this.tileData[j].length; m++) {
                        this.dataReader.writeByte(this.tileData[j][m]);
                    }
                }
            }
            if (this.mapData == null) {
                this.dataReader.writeByte((byte) 0);
            } else {
                this.dataReader.writeByte((byte) this.mapData.length);
                for (int j = 0; j < this.mapData.length; j++) {
                    this.dataReader.writeByte((byte) this.mapData[j].length);
                    for (int m = 0; m < this.mapData[j].length; m++) {
                        this.dataReader.writeByte(this.mapData[j][m]);
                    }
                }
            }
            if (this.columnHints == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.columnHints.length);
                for (int j = 0; j < this.columnHints.length; j++) {
                    this.dataReader.writeInt(this.columnHints[j]);
                }
            }
            if (this.cellIds == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.cellIds.length);
                this.dataReader.writeInt(this.cellIds[0].length);
                for (int j = 0; j < this.cellIds.length; j++) {
                    for (int m = 0; m < this.cellIds[j].length; m++) {
                        this.dataReader.writeInt(this.cellIds[j][m]);
                    }
                }
            }
            if (this.cellAnim == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.cellAnim.length);
                this.dataReader.writeInt(this.cellAnim[0].length);
                for (int j = 0; j < this.cellAnim.length; j++) {
                    for (int m = 0; m < this.cellAnim[j].length; m++) {
                        this.dataReader.writeInt(this.cellAnim[j][m]);
                    }
                }
            }
            if (this.collisionMap == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.collisionMap.length);
                this.dataReader.writeInt(this.collisionMap[0].length);
                for (int j = 0; j < this.collisionMap.length; j++) {
                    for (int m = 0; m < this.collisionMap[j].length; m++) {
                        this.dataReader.writeInt(this.collisionMap[j][m]);
                    }
                }
            }
            if (this.animTable == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.animTable.length);
                this.dataReader.writeInt(this.animTable[0].length);
                for (int j = 0; j < this.animTable.length; j++) {
                    for (int m = 0; m < this.animTable[j].length; m++) {
                        this.dataReader.writeInt(this.animTable[j][m]);
                    }
                }
            }
            if (this.frameTable == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.frameTable.length);
                this.dataReader.writeInt(this.frameTable[0].length);
                for (int j = 0; j < this.frameTable.length; j++) {
                    for (int m = 0; m < this.frameTable[j].length; m++) {
                        this.dataReader.writeInt(this.frameTable[j][m]);
                    }
                }
            }
            if (this.gridLinks == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.gridLinks.length);
                this.dataReader.writeInt(this.gridLinks[0].length);
                for (int j = 0; j < this.gridLinks.length; j++) {
                    for (int m = 0; m < this.gridLinks[j].length; m++) {
                        this.dataReader.writeInt(this.gridLinks[j][m]);
                    }
                }
            }
            if (this.animRules == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.animRules.length);
                this.dataReader.writeInt(this.animRules[0].length);
                for (int j = 0; j < this.animRules.length; j++) {
                    for (int m = 0; m < this.animRules[j].length; m++) {
                        this.dataReader.writeInt(this.animRules[j][m]);
                    }
                }
            }
            if (this.itemCounts == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.itemCounts.length);
                for (int j = 0; j < this.itemCounts.length; j++) {
                    this.dataReader.writeInt(this.itemCounts[j]);
                }
            }
            if (this.cellCosts == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.cellCosts.length);
                this.dataReader.writeInt(this.cellCosts[0].length);
                for (int j = 0; j < this.cellCosts.length; j++) {
                    for (int m = 0; m < this.cellCosts[j].length; m++) {
                        this.dataReader.writeInt(this.cellCosts[j][m]);
                    }
                }
            }
            if (this.gridValues == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.gridValues.length);
                this.dataReader.writeInt(this.gridValues[0].length);
                for (int j = 0; j < this.gridValues.length; j++) {
                    for (int m = 0; m < this.gridValues[j].length; m++) {
                        this.dataReader.writeInt(this.gridValues[j][m]);
                    }
                }
            }
            if (this.labelGrid == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.labelGrid.length);
                this.dataReader.writeInt(this.labelGrid[0].length);
                for (int j = 0; j < this.labelGrid.length; j++) {
                    for (int m = 0; m < this.labelGrid[j].length; m++) {
                        this.dataReader.writeString(this.labelGrid[j][m]);
                    }
                }
            }
            if (this.labels == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.labels.length);
                for (int j = 0; j < this.labels.length; j++) {
                    this.dataReader.writeString(this.labels[j]);
                }
            }
            // The hero's index is written last; loadGame reads it after rebuilding the actors.
            if (hero == actors[0]) {
                dataReader.writeByte((byte) 0);
            } else if (hero == actors[1]) {
                dataReader.writeByte((byte) 1);
            }
            this.dataReader.save(slot);
            this.dataReader.close();
            // Reached only when every write succeeded. Any exception prints the trace and goes
            // back to play with a message that the save failed.
            setState((byte) 5);
            showMessage("保存完毕！");
        } catch (Exception e) {
            e.printStackTrace();
            setState((byte) 5);
            showMessage("保存失败！");
        }
    }


	public boolean enabled = false;
	public int blockChosen = -1;

	// Every array in the save record is stored as its length (0 = none) followed by its values
	private void loadGame(int slot)
	{
		try
		{
			// resetState clears the current level before anything is read; menu images are dropped
			// and the play images loaded.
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
			
			refresh();
			System.gc();

			// Fields are read in the order saveGame writes them; any exception ends in the catch
			// below.
			dataReader.open("RS_Phoenix", slot);

			int number, i;
			int mainHeroIndex;

			stage = dataReader.readByte();
			cameraX = dataReader.readInt();
			cameraY = dataReader.readInt();
			shaking = dataReader.readBoolean();

			int [] spritesX = null;
			int [] spritesY = null;
			int [] spritesState = null;

			number=dataReader.readInt();
			if(number == 0)
			{
				spriteIds = null;
			}
			else
			{
				spriteIds = new int[number];
				
				spritesX = new int[number];
				spritesY = new int[number];
				spritesState = new int[number];
				
				for(i = 0; i < number; i++)
				{
					spriteIds[i] = dataReader.readInt();
					spritesX[i] = dataReader.readInt();
					spritesY[i] = dataReader.readInt();
					spritesState[i] = dataReader.readInt();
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

			darts = dataReader.readInt();

			startDarts = dataReader.readInt();
				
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

			// The tile sheet is loaded again because returning to the title may have dropped it.
			mapImage = imageLoader.loadImage("/map.png");
			mapImage.getWidth();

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
		
			// Tile coordinates come from the loaded map size; actors are rebuilt after this
			// because arrows need tileX and tileY for their launch points.
			buildTileCoords();
			
			System.gc();

			// Each saved id is matched with its cellAnim row to choose the sprite sheet: id 0
			// hero0 (made the hero), 1 hero1, 2 enemy2, 3 to 10 enemy3, 11 to 20 enemy11, 21 to 30
			// enemy21, 31 to 40 enemy31, others arrow. Position and facing come from the save, the
			// motion from column 3.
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
							hero=actors[i];
						}
						else if(spriteIds[i] == 1)
						{
							actors[i] = new AnimSprite(new SpriteData(1, "hero1.bin"));
						}
						else 
						{
							if(spriteIds[i] == 2)
							{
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
								actors[i].setOffset(tileX[cellAnim[i2][1]+mapWidth*cellAnim[i2][2]], tileY[cellAnim[i2][1]+mapWidth*cellAnim[i2][2]]);
							}
						}
						actors[i].state = spritesState[i];
						actors[i].setPosition(spritesX[i], spritesY[i]);
						actors[i].setMotion(cellAnim[i2][3], 0);
					}
				}
			}

			if(dart == null)
			{
				dart = new AnimSprite(new SpriteData(1, "dart.bin"), true, false, false);
			}
			dart.state = 0;
			dart.setMotion(0, 1);
			
			// This byte is read last. A value of 0 or 1 picks actors[0] or actors[1]. Any other
			// value keeps the hero set when the id 0 sprite was built.
			mainHeroIndex = dataReader.readByte();
			switch(mainHeroIndex)
			{
				case 0:
					hero = actors[0];
				break;
				case 1:
					hero = actors[1];
				break;
			}
			
			dataReader.close();
			setState((byte) 5);
			playTrack(1, true, trackGain);
				
			// Play resumes behind a shrinking-squares reveal (transition kind 1).
			startStage(1);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// The loading screen takes no keys, so a save that cannot be read leads back to the
			// title, as the in-game menu's return does.
			setState((byte) 3);
			stage = 1;
			playTrack(0, true, trackGain);
		}
	}
	
	/**
	 * Runs an opcode 10 transition outside any script: mode 6 with actionIndex 10 already set and
	 * baseX 100 past an empty activeData, so nothing follows it. Kind 0 lasts two calls, any other
	 * 17; shaking is left unchanged.
	 */
	private void startStage(int i)
	{
		setState((byte) 6);
		
		actionIndex = 10;
		baseX = 100;
		activeData = new byte[0];
		if(i == 0)
		{
			animStep = 1;
		}
		else
		{
			animStep = 16;
		}
		
		this.transitionKind = i;
	}
	
	/**
	 * Moves each actor other than ids 0 and 1 in mode 5. Ids below 41 chase a hero in range or
	 * otherwise idle through updateSprite; higher ids tick and, when ticked, restart from their
	 * launch point.
	 */
	public final void updateActors()
	{
		int target = 0;
		
		if(spriteIds == null)
		{
			return;
		}
		
		for(int i = 0; i < spriteIds.length; i++)
		{
			if(spriteIds[i] == 0 || spriteIds[i] == 1)
			{
				continue;
			}
			
			if(spriteIds[i] < 41)
			{
			target = getSpriteTarget(i);
			
			if(target == -1)
			{
				updateSprite(i);
				continue;
			}
			else
			{
				// target is 0 or 1 and is looked up as an id, which matches while the heroes have
				// ids 0 and 1.
				int x1 = findPieceById(target).x;
				int y1 = findPieceById(target).y;
				
				int x2 = actors[i].x;
				int y2 = actors[i].y;
				
				// Chase: on the same column or row the actor steps straight toward the target if
				// that way is free; diagonally randomRange(0, 2) picks one of the two axes, and
				// nothing happens this frame if that way is blocked.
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
				// A ticked arrow reappears at its launch point and restarts its motion for its
				// facing.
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
		Main.instance.notifyDestroyed();
	}

	/**
	 * serviceRepaints returns after the pending paint completes, so loading steps show progress
	 * while the calling thread is busy.
	 */
	public final void refresh()
	{
		repaint();
		serviceRepaints();
	}
	
	/** Returns a random value in [min, min + range). */
	public static final int randomRange(int min, int range)
	{
		// Example: randomRange(0, 2) yields 0 or 1.
		return min + Math.abs(random.nextInt()) % range;
	}
	
	/** Draws an image region at the given anchor by shifting the offset and drawing it top-left. */
	private void drawAligned(Graphics g, Image img, int x, int y, int w, int h, int trans, int xo, int yo, int anchor)
	{
		// Anchors other than 17, 0, 36, 40 and 24 draw nothing.
		switch(anchor)
		{
			//top center
			case 17:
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
