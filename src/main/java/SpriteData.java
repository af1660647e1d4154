/*
 * Loads a sprite resource from the jar into flat byte tables that describe images, cell
 * rectangles, animations, frames and the parts drawn in each frame. The constructor picks the
 * animation reader: type 1 keeps animations as stored, and any other type also builds a
 * horizontally mirrored copy of each one. Both readers first call loadImages, whose cellStart,
 * cellRects and indexMap they depend on. They then hand their per-animation arrays to buildArrays
 * for packing. Images come from a static cache keyed by name, so each SpriteData that names an
 * already cached image reuses the same Image.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteData {
    /**
     * Filled only on a cache miss in loadImages, keyed by the image name read from the file.
     */
    public static Hashtable imageCache = new Hashtable();
    /**
     * Four bytes per cell, grouped by image; a cell's bytes start at (cellStart[image] + cell) *
     * 4.
     */
    public byte[] cellRects;
    public byte[] cellStart;
    /**
     * Six bytes per frame for all animations in order, located through frameOffsets.
     */
    public byte[] frameRecords;
    public byte animationCount;
    public byte imageCount;
    public short[][] frameIndexTable;
    /**
     * One array per animation with five bytes per part: byte 0 picks the image (a raw key in
     * loadAnimations, an index in loadMirroredAnimations), byte 1 the cell, byte 2 an x offset,
     * byte 3 a copied byte and byte 4 a transform code.
     */
    public byte[][] frameData;
    public short[] frameOffsets;
    public Image[] images;
    public int[] widths;
    public int[] heights;
	/**
	 * Maps the image key bytes 0 to 9 read from the file to image indexes.
	 */
	public int[] indexMap;

    public SpriteData(int animType, String fileName) {
        try {
			// The leading slash makes the name absolute from the jar root.
			InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
            if (animType == 1) {
                this.loadAnimations(inputStream);
            } else {
                this.loadMirroredAnimations(inputStream);
            }
            inputStream.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Reads the image count, then for each image a key byte, an image name, a record count and
     * that many 4-byte records.
     */
    public final void loadImages(InputStream inputStream) {
        try {
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            // read() gives 0 to 255, and the byte cast keeps counts up to 127 positive.
            this.imageCount = (byte) inputStream.read();
            byte[][] cellsByImage = new byte[this.imageCount][];
            this.images = new Image[this.imageCount];
            this.cellStart = new byte[this.imageCount];
            this.indexMap = new int[10];
            this.widths = new int[this.imageCount];
            this.heights = new int[this.imageCount];
            byte cellTotal = 0;
            int imageIndex = 0;
            while (imageIndex < this.imageCount) {
                // The key byte must be 0 to 9 because indexMap has ten slots. If a key repeats,
                // the later image index wins.
                this.indexMap[dataInputStream.read()] = imageIndex;
                String imageName = dataInputStream.readUTF();
                // A cache hit skips Image.createImage, so an image shared between sprite files is
                // decoded once.
                this.images[imageIndex] = (Image) imageCache.get(imageName);
                if (this.images[imageIndex] == null) {
                    Image image = Image.createImage(new StringBuffer().append("/").append(imageName).toString());
                    imageCache.put(imageName, image);
                    this.images[imageIndex] = image;
                }
                this.widths[imageIndex] = this.images[imageIndex].getWidth();
                this.heights[imageIndex] = this.images[imageIndex].getHeight();
                // One unsigned byte gives up to 255 records for this image, each read as four
                // bytes.
                int cellCount = inputStream.read();
                cellsByImage[imageIndex] = new byte[cellCount * 4];
                byte[] cellBytes = new byte[cellCount * 4];
                dataInputStream.readFully(cellBytes, 0, cellBytes.length);
                // The copy leaves cellsByImage[imageIndex] equal to cellBytes byte for byte.
                for (int i = 0; i < cellCount; ++i) {
                    cellsByImage[imageIndex][i * 4 + 0] = cellBytes[i * 4];
                    cellsByImage[imageIndex][i * 4 + 1] = cellBytes[i * 4 + 1];
                    cellsByImage[imageIndex][i * 4 + 2] = cellBytes[i * 4 + 2];
                    cellsByImage[imageIndex][i * 4 + 3] = cellBytes[i * 4 + 3];
                }
                // cellStart is the running count of 4-byte records before image imageIndex. It is
                // held in a byte, so the total must stay below 128. Images with 3, 2 and 4 records
                // get 0, 3 and 5, and cellRects becomes 36 bytes.
                this.cellStart[imageIndex] = cellTotal;
                cellTotal = (byte) (cellTotal + cellCount);
                ++imageIndex;
            }
            // Concatenating in image order puts image n's records at byte cellStart[n] * 4,
            // matching the offsets recorded above.
            this.cellRects = new byte[4 * cellTotal];
            int offset = 0;
            imageIndex = 0;
            while (imageIndex < this.imageCount) {
                System.arraycopy(cellsByImage[imageIndex], 0, this.cellRects, offset, cellsByImage[imageIndex].length);
                offset += cellsByImage[imageIndex].length;
                ++imageIndex;
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Reads the animation table that follows the image table: for each animation a frame count, an
     * origin x and y, then for each frame a 6-byte record, a part count and five bytes per part.
     */
    public final void loadAnimations(InputStream inputStream) {
        try {
            this.loadImages(inputStream);
            this.animationCount = (byte) inputStream.read();
            byte[][] recordsByAnim = new byte[this.animationCount][];
            byte[][][] partsByAnim = new byte[this.animationCount][][];
            int anim = 0;
            int frames;
            while (anim < this.animationCount) {
                frames = inputStream.read();
                // The stored count is one more than the number of frames that follow, so it must
                // be at least 1; a stored 5 gives 4 frames and 24 bytes.
                recordsByAnim[anim] = new byte[(frames -= 1) * 6];
                partsByAnim[anim] = new byte[frames][];
                byte originX = (byte) inputStream.read();
                byte originY = (byte) inputStream.read();
                byte[][][] positions = new byte[this.animationCount][frames][2];
                for (int i = 0; i < frames; ++i) {
                    byte[] record = new byte[6];
                    // DataInputStream adds no buffering, so wrapping the same stream again for
                    // each frame loses no bytes and stays in step with the direct read() calls.
                    new DataInputStream(inputStream).readFully(record, 0, record.length);
                    // Each 6-byte frame entry keeps bytes 4 minus 0 and 5 minus 1, bytes 2 and 3
                    // as read, and the step from the previous frame's bytes 4 and 5. The first
                    // frame steps from the animation's origin originX, originY. An origin of 10,20
                    // followed by frames at 12,20 and 15,18 gives steps of 2,0 and 3,-2.
                    recordsByAnim[anim][i * 6 + 0] = (byte) (record[4] - record[0]);
                    recordsByAnim[anim][i * 6 + 1] = (byte) (record[5] - record[1]);
                    recordsByAnim[anim][i * 6 + 2] = record[2];
                    recordsByAnim[anim][i * 6 + 3] = record[3];
                    positions[anim][i][0] = record[4];
                    positions[anim][i][1] = record[5];
                    if (i == 0) {
                        recordsByAnim[anim][i * 6 + 4] = (byte) (positions[anim][i][0] - originX);
                        recordsByAnim[anim][i * 6 + 5] = (byte) (positions[anim][i][1] - originY);
                    } else {
                        recordsByAnim[anim][i * 6 + 4] = (byte) (positions[anim][i][0] - positions[anim][i - 1][0]);
                        recordsByAnim[anim][i * 6 + 5] = (byte) (positions[anim][i][1] - positions[anim][i - 1][1]);
                    }
                    // The part count is one unsigned byte, and each part is five single bytes read
                    // in order.
                    int partCount = inputStream.read();
                    partsByAnim[anim][i] = new byte[partCount * 5];
                    for (int j = 0; j < partCount; ++j) {
                        // Parts are kept as read, without the indexMap translation that
                        // loadMirroredAnimations applies.
                        partsByAnim[anim][i][j * 5 + 0] = (byte) inputStream.read();
                        partsByAnim[anim][i][j * 5 + 1] = (byte) inputStream.read();
                        partsByAnim[anim][i][j * 5 + 2] = (byte) inputStream.read();
                        partsByAnim[anim][i][j * 5 + 3] = (byte) inputStream.read();
                        partsByAnim[anim][i][j * 5 + 4] = (byte) inputStream.read();
                    }
                }
                ++anim;
            }
            // Runs only after every animation is read, since the flat tables are sized from all of
            // them.
            this.buildArrays(recordsByAnim, partsByAnim);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Packs the per-animation data into flat tables. frameOffsets[n] is the first 6-byte entry of
     * animation n in frameRecords: animations with 4 and 3 frames give offsets 0 and 4 and 42 bytes.
     * frameIndexTable[n][f] is the first 5-byte part of frame f in frameData[n], counted from 0
     * for each animation: frames with 2 and 3 parts give 0 and 2 and 25 bytes.
     */
    public final void buildArrays(byte[][] recordsByAnim, byte[][][] partsByAnim) {
        // recordTotal counts frames, so frameOffsets holds frame numbers; animation n's bytes
        // begin at frameOffsets[n] * 6.
        short recordTotal = 0;
        this.frameOffsets = new short[this.animationCount];
        int anim = 0;
        while (anim < this.animationCount) {
            this.frameOffsets[anim] = recordTotal;
            recordTotal = (short) (recordTotal + recordsByAnim[anim].length / 6);
            ++anim;
        }
        this.frameRecords = new byte[6 * recordTotal];
        int offset = 0;
        anim = 0;
        while (anim < this.animationCount) {
            // The copy follows the same animation order as the offset pass, so each animation's
            // frames land at frameOffsets[anim] * 6.
            System.arraycopy(recordsByAnim[anim], 0, this.frameRecords, offset, recordsByAnim[anim].length);
            offset += recordsByAnim[anim].length;
            ++anim;
        }
        // frameIndexTable[n] has one entry per frame of animation n, and a part's bytes begin at
        // frameIndexTable[n][f] * 5 in frameData[n].
        this.frameIndexTable = new short[this.animationCount][];
        this.frameData = new byte[this.animationCount][];
        anim = 0;
        // Both readers give partsByAnim animationCount entries, so this loop covers the same
        // animations as frameOffsets.
        while (anim < partsByAnim.length) {
            short partTotal = 0;
            this.frameIndexTable[anim] = new short[partsByAnim[anim].length];
            int frame = 0;
            while (frame < partsByAnim[anim].length) {
                this.frameIndexTable[anim][frame] = partTotal;
                partTotal = (short) (partTotal + partsByAnim[anim][frame].length / 5);
                ++frame;
            }
            this.frameData[anim] = new byte[5 * partTotal];
            ++anim;
        }
        anim = 0;
        while (anim < partsByAnim.length) {
            // offset restarts at 0 because each animation has its own frameData array.
            offset = 0;
            int frame = 0;
            while (frame < partsByAnim[anim].length) {
                System.arraycopy(partsByAnim[anim][frame], 0, this.frameData[anim], offset, partsByAnim[anim][frame].length);
                offset += partsByAnim[anim][frame].length;
                ++frame;
            }
            ++anim;
        }
    }

    // Each stored animation is followed by a horizontally mirrored copy at the next index.
    public final void loadMirroredAnimations(InputStream inputStream) {
        try {
            this.loadImages(inputStream);
            // The file stores stored animations and 2n are built. Stored ones go at even indexes and
            // their mirrors at the following odd index.
            int stored = inputStream.read();
            // A stored count of 3 gives 6 animations, with 0, 2 and 4 stored and 1, 3 and 5
            // mirrored; the doubled count must stay below 128 to fit the byte.
            this.animationCount = (byte) (2 * stored);
            byte[][] recordsByAnim = new byte[2 * stored][];
            byte[][][] partsByAnim = new byte[2 * stored][][];
            int anim = 0;
            while (anim < stored) {
                int index = 2 * anim;
                // As in loadAnimations, the stored count is one more than the frames that follow,
                // and both copies get that many frames.
                int frames = inputStream.read();
                recordsByAnim[index] = new byte[(frames -= 1) * 6];
                partsByAnim[index] = new byte[frames][];
                recordsByAnim[index + 1] = new byte[frames * 6];
                partsByAnim[index + 1] = new byte[frames][];
                byte originX = (byte) inputStream.read();
                byte originY = (byte) inputStream.read();
                byte[][][] positions = new byte[2 * stored][frames][2];
                for (int i = 0; i < frames; ++i) {
                    byte[] record = new byte[6];
                    new DataInputStream(inputStream).readFully(record, 0, record.length);
                    // The mirror keeps bytes 1, 2 and 3 of the stored entry, and its byte 0 is
                    // byte 2 minus the stored byte 0.
                    recordsByAnim[index][i * 6 + 0] = (byte) (record[4] - record[0]);
                    recordsByAnim[index][i * 6 + 1] = (byte) (record[5] - record[1]);
                    recordsByAnim[index + 1][i * 6 + 1] = recordsByAnim[index][i * 6 + 1];
                    recordsByAnim[index][i * 6 + 2] = record[2];
                    recordsByAnim[index + 1][i * 6 + 2] = recordsByAnim[index][i * 6 + 2];
                    recordsByAnim[index][i * 6 + 3] = record[3];
                    recordsByAnim[index + 1][i * 6 + 3] = recordsByAnim[index][i * 6 + 3];
                    // With record bytes 0 = 3, 4 = 10 and 2 = 16, the stored byte 0 is 7 and the
                    // mirror's is 16 - 7 = 9.
                    recordsByAnim[index + 1][i * 6 + 0] = (byte) (recordsByAnim[index + 1][i * 6 + 2] - recordsByAnim[index][i * 6 + 0]);
                    positions[index][i][0] = record[4];
                    positions[index][i][1] = record[5];
                    if (i == 0) {
                        recordsByAnim[index][i * 6 + 4] = (byte) (positions[index][i][0] - originX);
                        recordsByAnim[index][i * 6 + 5] = (byte) (positions[index][i][1] - originY);
                    } else {
                        recordsByAnim[index][i * 6 + 4] = (byte) (positions[index][i][0] - positions[index][i - 1][0]);
                        recordsByAnim[index][i * 6 + 5] = (byte) (positions[index][i][1] - positions[index][i - 1][1]);
                    }
                    // The mirror steps the other way in x and the same way in y, so a stored step
                    // of 2,-3 becomes -2,-3.
                    recordsByAnim[index + 1][i * 6 + 4] = (byte) (-recordsByAnim[index][i * 6 + 4]);
                    recordsByAnim[index + 1][i * 6 + 5] = recordsByAnim[index][i * 6 + 5];
                    int partCount = inputStream.read();
                    partsByAnim[index][i] = new byte[partCount * 5];
                    partsByAnim[index + 1][i] = new byte[partCount * 5];
                    // Unlike loadAnimations, this reads all of a frame's parts as one block of
                    // partCount * 5 bytes.
                    byte[] parts = new byte[partCount * 5];
                    new DataInputStream(inputStream).readFully(parts, 0, parts.length);
                    for (int j = 0; j < partCount; ++j) {
                        // Byte 0 in the file is an image key. It is turned into an image index
                        // through indexMap, which loadImages must fill first.
                        partsByAnim[index][i][j * 5 + 0] = (byte) (this.indexMap[parts[j * 5]]);
                        // Bytes 0 and 1 of the mirror must be set before the switch below. The
                        // switch reads them to find the cell rectangle at (cellStart[image] + byte
                        // 1) * 4.
                        partsByAnim[index + 1][i][j * 5 + 0] = partsByAnim[index][i][j * 5 + 0];
                        partsByAnim[index][i][j * 5 + 1] = parts[j * 5 + 1];
                        partsByAnim[index + 1][i][j * 5 + 1] = partsByAnim[index][i][j * 5 + 1];
                        partsByAnim[index][i][j * 5 + 2] = parts[j * 5 + 2];
                        // Byte 3 is copied to the mirror as is. The stored copy keeps the file's
                        // transform code, while the mirror's bytes 2 and 4 are set only by the
                        // switch.
                        partsByAnim[index][i][j * 5 + 3] = parts[j * 5 + 3];
                        partsByAnim[index + 1][i][j * 5 + 3] = partsByAnim[index][i][j * 5 + 3];
                        partsByAnim[index][i][j * 5 + 4] = parts[j * 5 + 4];
                        // The mirror's transform code pairs 0 with 4, 2 with 6, 1 with 7 and 3
                        // with 5. Its x becomes -(x + size), where size is byte 2 of the part's
                        // cell rectangle for even codes and byte 3 for odd codes. An x of 5 with a
                        // size of 10 gives -15. Any other code leaves the mirror's code and x at
                        // 0.
                        switch (partsByAnim[index][i][j * 5 + 4]) {
                            case 0: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 4;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            case 2: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 6;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            case 4: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 0;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            case 6: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 2;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            // Code 1 with an x of 2 and a cell byte 3 of 8 gives mirror code 7 and
                            // x -10.
                            case 1: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 7;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 3]));
                                break;
                            }
                            case 3: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 5;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 3]));
                                break;
                            }
                            case 5: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 3;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 3]));
                                break;
                            }
                            case 7: {
                                partsByAnim[index + 1][i][j * 5 + 4] = 1;
                                partsByAnim[index + 1][i][j * 5 + 2] = (byte) (-(partsByAnim[index][i][j * 5 + 2] + this.cellRects[(this.cellStart[partsByAnim[index + 1][i][j * 5 + 0]] + partsByAnim[index + 1][i][j * 5 + 1]) * 4 + 3]));
                            }
                        }
                    }
                }
                ++anim;
            }
            // Stored and mirrored animations are packed together, so frameOffsets and frameData
            // use the same even and odd animation numbers.
            this.buildArrays(recordsByAnim, partsByAnim);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }
}
