import javax.microedition.lcdui.Image;

public final class GameCanvas extends GameLoopCanvas {

    public Image bgImage = null;
    public RecordFile dataReader = new RecordFile();
    private boolean busy = false;
    public int selectedIndex = 0;
    private int blinkFrame = 0;

    public int[] spriteIds;
    public int[] cellFlags;
    public AnimSprite[] actors;
    public int[] boardSize = new int[2];
    public int feathers = 10;
    public AnimSprite hero;
    public int[] columnIndex;
    public int[] colCounts;
    public int[] extraY;
    public int[] colTargets;
    public int[] propActive;
    public int levelId = -1;
    public int[] columnHints;
    public int keyIndex = -1;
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
    public byte[] mapTiles;
    public byte mapWidth;
    public byte mapHeight;
    public int cameraX = 0, cameraY = 0;
    public int stage = 1;
    private int checksum;
    private boolean hasSelection;

    // Writes the whole game state to the "RS_Phoenix" record store.
    private void saveGame(int slot) {
        if (this.dataReader.exists("RS_Phoenix")) {
            this.dataReader.createRecords("RS_Phoenix", 3);
        }
        try {
            blinkFrame++;
            refresh();
            this.dataReader.open("RS_Phoenix", -1);
            // Stage is cast to a byte, so only -128..127 survive as they are. A stage of 200 would
            // be stored as -56.
            this.dataReader.writeByte((byte) this.stage);
            this.dataReader.writeInt(this.cameraX);
            this.dataReader.writeInt(this.cameraY);
            // Writes the current value of hasSelection as a single boolean.
            if (this.hasSelection) {
                this.dataReader.writeBoolean(true);
            } else {
                this.dataReader.writeBoolean(false);
            }
            // Every int array uses the same layout: a count, then the elements. Null and empty
            // both produce a count of 0, so a reader cannot tell them apart. The load code must
            // read every block in exactly this order.
            if (this.spriteIds == null) {
                this.dataReader.writeInt(0);
            } else {
                this.dataReader.writeInt(this.spriteIds.length);
                // Each sprite writes four ints: id, x, y and state. Three sprites take 1 + 12
                // ints. actors must have at least spriteIds.length entries.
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
            // boardSize always has two entries and is written without a count, so the reader takes
            // exactly two ints here.
            this.dataReader.writeInt(this.boardSize[0]);
            this.dataReader.writeInt(this.boardSize[1]);
            this.dataReader.writeInt(this.feathers);
            this.dataReader.writeInt(this.checksum);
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
            // The tile count is not stored, only width and height, so a reader must derive it.
            // Nothing here ties mapTiles.length to width × height. A null map writes a single 0
            // byte, which a reader sees as width 0 with no height byte after it.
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
                // Byte arrays store their outer length and each row length as single signed bytes,
                // so each row can have a different length. Values above 127 wrap, so a row of 200
                // is stored as -56.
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
                // Each 2D int grid stores its row count, then the length of row 0 as a shared
                // column count, then every row at its own length. A reader looping rows × columns
                // assumes every row is as long as row 0. The outer array needs at least one row
                // for the [0] lookup.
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
            // Records which of the first two actors is the hero, as 0 or 1. If hero is neither, no
            // byte is written and the record ends one byte shorter. When hero is not actors[0],
            // actors needs at least two entries.
            if (hero == actors[0]) {
                dataReader.writeByte((byte) 0);
            } else if (hero == actors[1]) {
                dataReader.writeByte((byte) 1);
            }
            // The record is saved to the slot only after every block has been written, and then
            // closed.
            this.dataReader.save(slot);
            this.dataReader.close();
            // Reached only when every write succeeded. Any exception skips the state change and
            // the message, and only prints the trace.
            setState((byte) 5);
            showMessage("保存完毕！");
        } catch (Exception e) {
            Exception ex = e;
            e.printStackTrace();
        }
    }

}
