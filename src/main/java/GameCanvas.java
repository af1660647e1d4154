import java.util.Random;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameCanvas
extends GameLoopCanvas {
    public Image bgImage = null;
    public boolean fixedFlags = false;
    public static int screenWidth = 128;
    public static int screenHeight = 128;
    public Display display;
    public static byte currentMode;
    public static int counter;
    public RecordStore recordStore;
    public RecordFile dataReader = new RecordFile();
    private boolean bonusActive = false;
    private boolean busy = false;
    private boolean pushing = false;
    private boolean cleared = false;
    private boolean busy2 = false;
    public int selectedIndex = 0;
    public int delay = 0;
    public int currentStep = -1;
    public int itemCount2 = -1;
    public int itemCursor = -1;
    private int animFrame = 0;
    private int blinkFrame = 0;
    private int subTick = 0;
    private int loadProgress = 0;
    private int barHeight = 0;
    private int tickCounter = 0;
    private int cooldown = 0;
    private int animStep = -1;
    private int animFrame2 = 0;
    private boolean firstFrame = true;
    public Image headingImage = null;
    private Image menuImage = null;
    private Image bksImage = null;
    private Image iconImage = null;
    private Image headImage = null;
    public int[] spriteIds;
    public int[] cellFlags;
    public AnimSprite[] actors;
    public int[] boardSize = new int[2];
    public int maxSlots = 10;
    public AnimSprite hero;
    public AnimSprite dart = null;
    public int[] columnIndex;
    public int[] colCounts;
    public int[] extraY;
    public int[] colTargets;
    public int[] propActive;
    public int extraIndex = -1;
    public TextUtil imageLoader = new TextUtil();
    private byte lastAction = -1;
    public static final Font smallFont = Font.getFont(0, 0, 8);
    public static final Font largeFont;
    private int frameDelay2 = 60;
    public boolean musicOn = true;
    public int[] slotItems;
    public int stage = 1;
    public boolean fireHeld = false;
    public int levelId = -1;
    public int[] columnHints;
    public int hitIndex = -1;
    public int lastCol = -1;
    public int lastCol2 = -1;
    public int keyIndex = -1;
    public int lastSpriteId = -1;
    public byte[] activeData = null;
    public Vector messageQueue = new Vector();
    public int baseX = -1;
    public int actionIndex = -1;
    public int hoveredCell = -1;
    public int cachedIndex = -1;
    public int lives = 0;
    public byte[][] mapData;
    public byte[][] tileData;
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
     * Fixed at construction from the static width: 128 - 26 - 14 - 6 = 82. Changing screenWidth
     * later does not update it.
     */
    private final int panelWidth = GameCanvas.screenWidth - 2 * 13 - 14 - 6;
    /**
     * Fixed at construction: 128 - 30 = 98.
     */
    private final int menuWidth = GameCanvas.screenWidth - 15 * 2;
    private final byte[] blockingTiles = new byte[]{25, 42, 43};
    public static Image cursorImage;
    public byte mapWidth;
    public byte mapHeight;
    private int[] tileTypeTable = new int[]{2, 0, 3, 0, 4, 0, 5, 4, 6, 4, 7, 4, 8, 4, 22, 4, 23, 4, 16, 0, 17, 0, 18, 0, 19, 0, 20, 0, 21, 0, 26, 0, 27, 1, 30, 0, 44, 0};
    public int cameraX = 0;
    public int cameraY = 0;
    public int[] tileX;
    public int[] tileY;
    private static String[] trackNames;
    public SoundPlayer musicPlayer;
    private final int lineHeight;
    private int[] savedPair;
    private int scrollRange;
    private int scrollOffset;
    public byte[] mapTiles;
    private int scrollLine;
    private boolean hasSelection;
    public Vector introLines;
    public Vector helpLines;
    public boolean waiting;
    public int[] slotIds;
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
        Font.getFont(32, 0, 8);
        largeFont = Font.getFont(0, 0, 0);
        Font.getFont(32, 0, 0);
        cursorImage = null;
        // Indexed by trackId in playTrack, so valid ids are 0 to 2.
        trackNames = new String[]{"/title.ott", "/battle.ott", "/fail.ott"};
        random = new Random();
    }

    public GameCanvas(Display display) {
        // Room for two lines of small text plus 7 px above and below, matching the two-line dialog
        // box.
        this.lineHeight = 14 + 2 * GameCanvas.smallFont.getHeight();
        this.savedPair = new int[2];
        this.scrollRange = 104;
        this.scrollOffset = 0;
        this.mapTiles = null;
        this.scrollLine = 0;
        this.hasSelection = false;
        this.introLines = null;
        this.helpLines = null;
        this.waiting = false;
        this.slotIds = new int[]{-1, -1, -1, -1, -1, -1, -1};
        this.retriesLeft = 3;
        this.retriesMax = 3;
        this.logoImage = null;
        this.helpTitle = "\u8fdc\u53e4\u4e4b\u521d\uff0c\u4eba\u795e\u9b54\u4e09\u754c\u6df7\u4e71\uff0c\u6218\u4e71\u9891\u53d1\uff0c\u5bcc\u9976\u7f8e\u4e3d\u7684\u5927\u7406\u843d\u5165\u9b54\u65cf\u4e4b\u624b\uff0c\u4e3a\u4e86\u62ef\u6551\u5371\u96be\u4e2d\u7684\u56fd\u5bb6\uff0c\u516c\u4e3b\u5929\u6167\u548c\u5927\u5c06\u519b\u53e4\u660a\u5929\u51b3\u5b9a\u6df1\u5165\u5927\u7406\u5730\u4e0b\u795e\u6bbf\uff0c\u5bfb\u627e\u4f20\u8bf4\u4e2d\u7684\u6731\u96c0\u795e\u5668\u6765\u65a9\u5996\u9664\u9b54\u3002";
        this.helpText = "\u64cd\u4f5c\u65b9\u5f0f\uff1a\n\u4e0a\u6216\u6570\u5b57\u30142\u3015\uff1a\u5411\u4e0a\n\u4e0b\u6216\u6570\u5b57\u30148\u3015\uff1a\u5411\u4e0b\n\u5de6\u6216\u6570\u5b57\u30144\u3015\uff1a\u5411\u5de6\n\u53f3\u6216\u6570\u5b57\u30146\u3015\uff1a\u5411\u53f3\n\u5de6\u952e\u4e3a\u786e\u8ba4\u952e\uff0c\u5728\u6e38\u620f\u4e2d\u53ef\u4ee5\u8c03\u51fa\u83dc\u5355\uff1b\u53f3\u952e\u4e3a\u8fd4\u56de\u952e\u3002\n\u63090\u952e\u53ef\u5207\u6362\u5f53\u524d\u4e3b\u89d2\u3002\n\u5236\u4f5c\u4eba\u5458\uff1a\n\u7b56\u5212\uff1aAlex\n\u7a0b\u5e8f\uff1aSam\n\u7f8e\u672f\uff1aKim\u3001Lee\n\u6d4b\u8bd5\uff1aPat\u3001Max\u3001Jo\n\u53d1\u884c\u5546\uff1aExample Publisher\n\u5f00\u53d1\u5546\uff1aExample Studio\n\u8054\u7cfb\u65b9\u5f0f\uff1a000-00000000\nsupport@studio.example";
        this.endingText = null;
        this.stage = 1;
        this.display = display;
        // loadScene runs before musicPlayer is created, so nothing reached from it may play or
        // stop a track.
        this.loadScene(0);
        this.musicPlayer = new SoundPlayer();
        this.itemCursor = 0;
    }

    public final void playTrack(int trackId, boolean loop, int gain2) {
        // With music off nothing starts, and a track already playing is not stopped here.
        if (this.musicOn) {
            this.musicPlayer.play(trackNames[trackId], loop);
        }
    }

    public final void stopTrack() {
        this.musicPlayer.stop();
    }

    public final void start() {
        this.display.setCurrent(this);
        this.start2();
    }

    public final void showNotify() {
        super.showNotify();
    }

    public final void hideNotify() {
        super.hideNotify();
    }

    /**
     * Only scene 0 is handled: it enters mode 1 with the logo loaded. Other values do nothing.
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
        // Each image is loaded only while its field is null and released by setting it to null, so
        // repeating a call for the same mode does no reloading.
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
                    return;
                }
                break;
            }
            case 4: {
                this.loadChapter(this.stage);
                return;
            }
            case 5: {
                if (this.bksImage == null) {
                    this.bksImage = this.imageLoader.loadImage("/bks.png");
                }
                if (this.headingImage != null) {
                    this.headingImage = null;
                }
                if (this.menuImage != null) {
                    this.menuImage = null;
                }
                if (this.introLines != null) {
                    this.introLines = null;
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
                    // Help text is wrapped to 90 px once and kept while helpLines is set.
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

    /**
     * Two-line text box. lineIndex is a page number: page p shows textLines entries 2p and 2p+1,
     * and an entry past the end is skipped. With 5 lines, page 2 shows only entry 4.
     */
    private void drawDialogBox(Graphics graphics, int x, int y, int w, int h) {
        this.drawFrame(graphics, x, y, w, h);
        switch (this.exitIndex) {
            case 0: {
                // The portrait's x is fixed at 7, not offset by x; the caller in paint passes x 0.
                // exitIndex 0 and 1 pick the 26×13 strip at source row 0 or 13 of headImage. Any
                // other value draws no portrait.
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
                graphics.drawString((String)this.textLines.elementAt(this.lineIndex * 2 + line), x + 36, y + 6 + 1 + line * GameCanvas.smallFont.getHeight(), 0);
            }
            ++line;
        }
        // The more-text marker sits 3 px above the bottom on frames 0 and 1 and 1 px above on
        // frame 2, a 2 px bob. At height 128 its top is at 117 or 119.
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
        // Reset the clip so drawing after the box is not confined to it.
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * difficulty is the number of lines shown, and messageLines must hold at least that many or
     * elementAt throws. With one line the box fits the text. Otherwise it is menuWidth + 20 wide
     * (118 at 128 px), with lines left-aligned at x 15.
     */
    private void drawMessageBox(Graphics graphics) {
        graphics.setColor(0);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        String[] lines = null;
        if (this.difficulty == 1) {
            String[] singleLine = new String[1];
            singleLine[0] = (String)this.messageLines.elementAt(0);
            int textWidth = GameCanvas.smallFont.stringWidth(singleLine[0]);
            // Shift binds looser than minus, so the whole difference is halved. Text 60 px wide
            // gives (128 - 60 - 20) >> 1 = 24, a box spanning 24 to 104.
            this.drawFrame(graphics, GameCanvas.screenWidth - textWidth - 10 * 2 >> 1, GameCanvas.screenHeight - (2 * 7 + GameCanvas.smallFont.getHeight()) >> 1, textWidth + 2 * 10, 2 * 7 + GameCanvas.smallFont.getHeight());
            graphics.drawString(singleLine[0], GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() >> 1, 16 | 1);
        } else {
            this.drawFrame(graphics, GameCanvas.screenWidth - this.menuWidth - 10 * 2 >> 1, GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() * this.difficulty - 2 * 7 >> 1, this.menuWidth + 10 * 2, GameCanvas.smallFont.getHeight() * this.difficulty + 2 * 7);
            lines = new String[this.difficulty];
            int row = 0;
            while (row < this.difficulty) {
                lines[row] = (String)this.messageLines.elementAt(row);
                graphics.drawString(lines[row], GameCanvas.screenWidth - this.menuWidth >> 1, (GameCanvas.screenHeight - GameCanvas.smallFont.getHeight() * this.difficulty >> 1) + GameCanvas.smallFont.getHeight() * row, 4 | 16);
                ++row;
            }
        }
    }

    // Screen transition: grid of black squares growing or shrinking, or a shake when the mode is 3.
    private void drawTransition(Graphics graphics) {
        // cachedIndex 0 paints solid black and returns before lives is advanced, so the transition
        // does not progress while it holds 0.
        if (this.cachedIndex == 0) {
            graphics.setColor(0);
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            return;
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.setColor(0);
        int x = 0;
        int y = 0;
        // Cells are 32 px. One extra column and row are drawn so a partial cell at the edge is
        // covered: 5 by 5 cells at 128 px.
        int columns = GameCanvas.screenWidth / 32;
        int rows = GameCanvas.screenHeight / 32;
        int cellWidth = 0;
        int cellHeight = 0;
        // cachedIndex 2 grows the squares with lives and cachedIndex 1 shrinks them from 32.
        // Stepping by 2, they reach 32 px (or vanish) after 16 calls from 0. Past 32 the shrinking
        // size goes negative and fillRect draws nothing. Under cachedIndex 3 the size stays 0, so
        // only the shake shows.
        if (this.cachedIndex == 2) {
            cellWidth = this.lives;
            cellHeight = this.lives;
        }
        if (this.cachedIndex == 1) {
            cellWidth = 32 - this.lives;
            cellHeight = 32 - this.lives;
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
        // With lives starting even, only the even cases are reached. The x deltas −1, +2, −2, +2
        // sum to +1 per cycle and the y deltas to 0. At lives 32 the case-0 step is applied, then
        // replaced by the camera read at the top of this call.
        if (this.cachedIndex == 3) {
            switch (this.lives % 8) {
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
            if (this.lives == 32) {
                this.setViewOffset(savedX, savedY);
            }
        }
        // lives serves as the transition clock here and is never reset by this method.
        this.lives += 2;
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
                // The animation advances from paint, so its rate follows the repaint rate.
                this.advanceAnimation();
                this.drawChapterScreen(graphics);
                break;
            }
            case 5: {
                this.drawMap(graphics);
                this.paintProps(graphics);
                this.paintSprites(graphics);
                // Here the dart is drawn after the sprites, so it is on top of them; mode 6 draws
                // it first, beneath them.
                this.updatePlayer(graphics);
                this.drawHeadPanel(graphics);
                this.drawLetterbox(graphics);
                this.drawHelpIcon(graphics);
                if (this.hero == null) break;
                int heroX = this.hero.x;
                int heroY = this.hero.y;
                // The view is adjusted after the frame is drawn, so a camera change shows from the
                // next repaint.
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
                // The help icon appears only once animFrame2 reaches 30, the value at which
                // drawLoseText shows the whole text.
                if (this.animFrame2 != 30) break;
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
                // Scores are read once and cached in slotItems; setting it to null makes the next
                // paint read them again.
                if (this.slotItems == null) {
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
        // Drawn after the mode's own painting so it covers everything.
        if (this.cachedIndex == 0) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Covers the frame where the growing squares would have size 0.
        if (this.cachedIndex == 2 && this.lives == 0) {
            graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
            graphics.setColor(0);
            graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
        // Screen shake: jitter the view offset by the tick counter.
        if (this.hasSelection) {
            // The eight steps move the camera by x −1, +1, +1, −2, +2, −1, −1, +1 and y −1, +2,
            // −1, +1, +1, −2, +2, −2. Both sets sum to zero, so eight consecutive counter values
            // leave the offset where it began, provided each step is taken from the camera the
            // previous one left.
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

    private void drawHelpIcon(Graphics graphics) {
        // The clip is narrowed to the icon's 13×10 area and not restored here. Frame 0 draws the
        // glyph 10 px above the bottom, frames 1 and 2 12 px above.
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
        // A 10×10 glyph from the top-left of bksImage, 2 px in from the bottom-right corner: at
        // 128×128 it sits at (116, 116).
        this.drawClippedImage(graphics, GameCanvas.screenWidth - 2 - 10, GameCanvas.screenHeight - 2 - 10, this.bksImage, 0, 0, 10, 10);
    }

    private void drawSkipHint(String leftText, String rightText, Graphics graphics, int red, int green, int blue, int shadowRed, int shadowGreen, int shadowBlue) {
        if (leftText != null) {
            // Anchors 36 and 40 are BOTTOM | LEFT and BOTTOM | RIGHT, pinning each hint to a
            // bottom corner 1 px from the edge. A null text is skipped.
            TextUtil.drawColoredString(graphics, leftText, red, green, blue, 1, GameCanvas.screenHeight - 1, 36);
        }
        if (rightText != null) {
            TextUtil.drawColoredString(graphics, rightText, red, green, blue, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, 40);
        }
    }

    private void updatePlayer(Graphics graphics) {
        if (this.dart == null) {
            return;
        }
        // The dart is drawn before the checks, so on the frame it leaves the map or finishes it is
        // still painted once.
        this.dart.draw(graphics, 7 - this.cameraX, -1 - this.cameraY);
        // getX and getY are compared as tile coordinates against 0..mapWidth-1 and 0..mapHeight-1.
        // This test must stay before the mapTiles lookup below, which would index out of range for
        // an off-map dart.
        if (this.dart.getX() < 0 || this.dart.getY() < 0 || this.dart.getX() > this.mapWidth - 1 || this.dart.getY() > this.mapHeight - 1) {
            this.dart.enabled = true;
            this.dart.visible = false;
            return;
        }
        // The lookup is row-major: tile (3, 2) on a 20-wide map is index 3 + 20 * 2 = 43. A type-3
        // tile hides the dart. enabled ends up true only if the last-frame check below also
        // passes; otherwise the final assignment sets it back to false.
        if (this.getTileType(this.mapTiles[this.dart.getX() + this.mapWidth * this.dart.getY()]) == 3) {
            this.dart.visible = false;
            this.dart.enabled = true;
        }
        // When cycle equals motionMode and the last frame is showing, the frame is advanced once
        // more and the dart is hidden and left enabled. In every other case enabled is false after
        // this frame.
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
        // The clip grows from the centre with animFrame2 out of 30. Text 64 px wide at frame 15
        // shows the middle 32 px. Integer division truncates, and the clip is not restored here.
        int clipWidth = textWidth * this.animFrame2 / 30;
        int clipHeight = textHeight * this.animFrame2 / 30;
        graphics.setClip(GameCanvas.screenWidth - clipWidth >> 1, GameCanvas.screenHeight - clipHeight >> 1, clipWidth, clipHeight);
        graphics.setFont(GameCanvas.largeFont);
        TextUtil.drawOutlinedString(graphics, "\u6e38\u620f\u5931\u8d25", 255, 255, 255, 200, 0, 0, GameCanvas.screenWidth - textWidth >> 1, GameCanvas.screenHeight - textHeight >> 1, 0);
    }
}
