import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class SpriteData {
    public static Hashtable imageCache = new Hashtable();
    public byte[] colorData;
    public byte[] frameStart;
    public byte[] vertexData;
    public byte animationCount;
    public byte frameCount;
    public short[][] frameIndexTable;
    public byte[][] frameData;
    public short[] frameOffsets;
    public Image[] images;
    public int[] widths;
    public int[] heights;
	public int[] indexMap;

    /**
     * animType 1 reads the animations as stored; any other value also builds a mirrored copy of
     * each one. The file is looked up at the root of the resources. An IOException is printed and
     * leaves the fields partly set.
     */
    public SpriteData(int animType, String fileName) {
        try {
			InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(fileName).toString());
            if (animType == 1) {
                this.loadAnimations(inputStream);
            } else {
                this.loadCompressedAnimations(inputStream);
            }
            inputStream.close();
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Reads the frame count, then for each frame a key byte, an image name, a record count and
     * that many 4-byte records.
     */
    public final void loadImages(InputStream inputStream) {
        try {
            // DataInputStream adds no buffering, so reads through it and through inputStream stay
            // in file order.
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            this.frameCount = (byte) inputStream.read();
            byte[][] byArray = new byte[this.frameCount][];
            this.images = new Image[this.frameCount];
            this.frameStart = new byte[this.frameCount];
            this.indexMap = new int[10];
            this.widths = new int[this.frameCount];
            this.heights = new int[this.frameCount];
            byte b = 0;
            int n = 0;
            while (n < this.frameCount) {
                // The key byte must be 0 to 9 because indexMap has ten slots. If a key repeats,
                // the later frame index wins.
                this.indexMap[dataInputStream.read()] = n;
                String string = dataInputStream.readUTF();
                // Images are cached by file name in a static table shared by all SpriteData
                // instances, so each file is decoded once per run.
                this.images[n] = (Image) imageCache.get(string);
                if (this.images[n] == null) {
                    Image image = Image.createImage(new StringBuffer().append("/").append(string).toString());
                    imageCache.put(string, image);
                    this.images[n] = image;
                }
                this.widths[n] = this.images[n].getWidth();
                this.heights[n] = this.images[n].getHeight();
                int n2 = inputStream.read();
                byArray[n] = new byte[n2 * 4];
                byte[] byArray2 = new byte[n2 * 4];
                dataInputStream.readFully(byArray2, 0, byArray2.length);
                for (int i = 0; i < n2; ++i) {
                    byArray[n][i * 4 + 0] = (byte) (byArray2[i * 4]);
                    byArray[n][i * 4 + 1] = (byte) (byArray2[i * 4 + 1]);
                    byArray[n][i * 4 + 2] = (byte) (byArray2[i * 4 + 2]);
                    byArray[n][i * 4 + 3] = (byte) (byArray2[i * 4 + 3]);
                }
                // frameStart is the running count of 4-byte records before frame n. It is held in
                // a byte, so the total must stay below 128. Frames with 3, 2 and 4 records get 0,
                // 3 and 5, and colorData becomes 36 bytes.
                this.frameStart[n] = b;
                b = (byte) (b + n2);
                ++n;
            }
            this.colorData = new byte[4 * b];
            int n3 = 0;
            n = 0;
            while (n < this.frameCount) {
                System.arraycopy(byArray[n], 0, this.colorData, n3, byArray[n].length);
                n3 += byArray[n].length;
                ++n;
            }
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    public final void loadAnimations(InputStream inputStream) {
        try {
            this.loadImages(inputStream);
            this.animationCount = (byte) inputStream.read();
            byte[][] byArray = new byte[this.animationCount][];
            byte[][][] byArray2 = new byte[this.animationCount][][];
            int n = 0;
            int n2;
            while (n < this.animationCount) {
                n2 = inputStream.read();
                // The stored count is one more than the number of frames that follow, so a stored
                // 1 gives an animation with no frames.
                byArray[n] = new byte[(n2 -= 1) * 6];
                byArray2[n] = new byte[n2][];
                byte b = (byte) inputStream.read();
                byte b2 = (byte) inputStream.read();
                byte[][][] byArray3 = new byte[this.animationCount][n2][2];
                for (int i = 0; i < n2; ++i) {
                    byte[] byArray4 = new byte[6];
                    new DataInputStream(inputStream).readFully(byArray4, 0, byArray4.length);
                    // Each 6-byte frame entry keeps bytes 4 minus 0 and 5 minus 1, bytes 2 and 3
                    // as read, and the step from the previous frame's bytes 4 and 5. The first
                    // frame steps from the animation's origin b, b2. An origin of 10,20 followed
                    // by frames at 12,20 and 15,18 gives steps of 2,0 and 3,-2.
                    byArray[n][i * 6 + 0] = (byte) (byArray4[4] - byArray4[0]);
                    byArray[n][i * 6 + 1] = (byte) (byArray4[5] - byArray4[1]);
                    byArray[n][i * 6 + 2] = (byte) (byArray4[2]);
                    byArray[n][i * 6 + 3] = (byte) (byArray4[3]);
                    byArray3[n][i][0] = (byte) (byArray4[4]);
                    byArray3[n][i][1] = (byte) (byArray4[5]);
                    if (i == 0) {
                        byArray[n][i * 6 + 4] = (byte) (byArray3[n][i][0] - b);
                        byArray[n][i * 6 + 5] = (byte) (byArray3[n][i][1] - b2);
                    } else {
                        byArray[n][i * 6 + 4] = (byte) (byArray3[n][i][0] - byArray3[n][i - 1][0]);
                        byArray[n][i * 6 + 5] = (byte) (byArray3[n][i][1] - byArray3[n][i - 1][1]);
                    }
                    int n3 = inputStream.read();
                    byArray2[n][i] = new byte[n3 * 5];
                    for (int j = 0; j < n3; ++j) {
                        // Parts are kept as read, without the indexMap translation that
                        // loadCompressedAnimations applies.
                        byArray2[n][i][j * 5 + 0] = (byte) inputStream.read();
                        byArray2[n][i][j * 5 + 1] = (byte) inputStream.read();
                        byArray2[n][i][j * 5 + 2] = (byte) inputStream.read();
                        byArray2[n][i][j * 5 + 3] = (byte) inputStream.read();
                        byArray2[n][i][j * 5 + 4] = (byte) inputStream.read();
                    }
                }
                ++n;
            }
            this.buildArrays(byArray, byArray2);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }

    /**
     * Packs the per-animation data into flat tables. frameOffsets[n] is the first 6-byte entry of
     * animation n in vertexData: animations with 4 and 3 frames give offsets 0 and 4 and 42 bytes.
     * frameIndexTable[n][f] is the first 5-byte part of frame f in frameData[n], counted from 0
     * for each animation: frames with 2 and 3 parts give 0 and 2 and 25 bytes.
     */
    public final void buildArrays(byte[][] byArray, byte[][][] byArray2) {
        short s = 0;
        this.frameOffsets = new short[this.animationCount];
        int n = 0;
        while (n < this.animationCount) {
            this.frameOffsets[n] = s;
            s = (short) (s + byArray[n].length / 6);
            ++n;
        }
        this.vertexData = new byte[6 * s];
        int n2 = 0;
        n = 0;
        while (n < this.animationCount) {
            System.arraycopy(byArray[n], 0, this.vertexData, n2, byArray[n].length);
            n2 += byArray[n].length;
            ++n;
        }
        this.frameIndexTable = new short[this.animationCount][];
        this.frameData = new byte[this.animationCount][];
        n = 0;
        while (n < byArray2.length) {
            short s2 = 0;
            this.frameIndexTable[n] = new short[byArray2[n].length];
            int n3 = 0;
            while (n3 < byArray2[n].length) {
                this.frameIndexTable[n][n3] = s2;
                s2 = (short) (s2 + byArray2[n][n3].length / 5);
                ++n3;
            }
            this.frameData[n] = new byte[5 * s2];
            ++n;
        }
        n = 0;
        while (n < byArray2.length) {
            n2 = 0;
            int n4 = 0;
            while (n4 < byArray2[n].length) {
                System.arraycopy(byArray2[n][n4], 0, this.frameData[n], n2, byArray2[n][n4].length);
                n2 += byArray2[n][n4].length;
                ++n4;
            }
            ++n;
        }
    }

    // Each stored animation is followed by a horizontally mirrored copy at the next index.
    public final void loadCompressedAnimations(InputStream inputStream) {
        try {
            this.loadImages(inputStream);
            // The file stores n animations and 2n are built. Stored ones go at even indexes and
            // their mirrors at the following odd index.
            int n = inputStream.read();
            this.animationCount = (byte) (2 * n);
            byte[][] byArray = new byte[2 * n][];
            byte[][][] byArray2 = new byte[2 * n][][];
            int n2 = 0;
            while (n2 < n) {
                int n3 = 2 * n2;
                int n4 = inputStream.read();
                byArray[n3] = new byte[(n4 -= 1) * 6];
                byArray2[n3] = new byte[n4][];
                byArray[n3 + 1] = new byte[n4 * 6];
                byArray2[n3 + 1] = new byte[n4][];
                byte b = (byte) inputStream.read();
                byte b2 = (byte) inputStream.read();
                byte[][][] byArray5 = new byte[2 * n][n4][2];
                for (int i = 0; i < n4; ++i) {
                    byte[] byArray3 = new byte[6];
                    new DataInputStream(inputStream).readFully(byArray3, 0, byArray3.length);
                    byArray[n3][i * 6 + 0] = (byte) (byArray3[4] - byArray3[0]);
                    byArray[n3][i * 6 + 1] = (byte) (byArray3[5] - byArray3[1]);
                    byArray[n3 + 1][i * 6 + 1] = byArray[n3][i * 6 + 1];
                    byArray[n3][i * 6 + 2] = (byte) (byArray3[2]);
                    byArray[n3 + 1][i * 6 + 2] = byArray[n3][i * 6 + 2];
                    byArray[n3][i * 6 + 3] = (byte) (byArray3[3]);
                    byArray[n3 + 1][i * 6 + 3] = byArray[n3][i * 6 + 3];
                    // The mirrored first value is byte 2 minus the original value, so byte 2 must
                    // already be copied into the mirror above. With a byte 2 of 16 and an original
                    // of 3, the mirror gets 13.
                    byArray[n3 + 1][i * 6 + 0] = (byte) (byArray[n3 + 1][i * 6 + 2] - byArray[n3][i * 6 + 0]);
                    byArray5[n3][i][0] = (byte) (byArray3[4]);
                    byArray5[n3][i][1] = (byte) (byArray3[5]);
                    if (i == 0) {
                        byArray[n3][i * 6 + 4] = (byte) (byArray5[n3][i][0] - b);
                        byArray[n3][i * 6 + 5] = (byte) (byArray5[n3][i][1] - b2);
                    } else {
                        byArray[n3][i * 6 + 4] = (byte) (byArray5[n3][i][0] - byArray5[n3][i - 1][0]);
                        byArray[n3][i * 6 + 5] = (byte) (byArray5[n3][i][1] - byArray5[n3][i - 1][1]);
                    }
                    // The mirror moves the opposite way in x and the same way in y.
                    byArray[n3 + 1][i * 6 + 4] = (byte) (-byArray[n3][i * 6 + 4]);
                    byArray[n3 + 1][i * 6 + 5] = byArray[n3][i * 6 + 5];
                    int n5 = inputStream.read();
                    byArray2[n3][i] = new byte[n5 * 5];
                    byArray2[n3 + 1][i] = new byte[n5 * 5];
                    byte[] byArray4 = new byte[n5 * 5];
                    new DataInputStream(inputStream).readFully(byArray4, 0, byArray4.length);
                    for (int j = 0; j < n5; ++j) {
                        // Byte 0 in the file is a frame key. It is turned into a frame index
                        // through indexMap, which loadImages must fill first.
                        byArray2[n3][i][j * 5 + 0] = (byte) (this.indexMap[byArray4[j * 5]]);
                        // Bytes 0 and 1 of the mirror must be set before the switch below. The
                        // switch reads them to find the color record at (frameStart[frame] + byte
                        // 1) * 4.
                        byArray2[n3 + 1][i][j * 5 + 0] = byArray2[n3][i][j * 5 + 0];
                        byArray2[n3][i][j * 5 + 1] = (byte) (byArray4[j * 5 + 1]);
                        byArray2[n3 + 1][i][j * 5 + 1] = byArray2[n3][i][j * 5 + 1];
                        byArray2[n3][i][j * 5 + 2] = (byte) (byArray4[j * 5 + 2]);
                        byArray2[n3][i][j * 5 + 3] = (byte) (byArray4[j * 5 + 3]);
                        byArray2[n3 + 1][i][j * 5 + 3] = byArray2[n3][i][j * 5 + 3];
                        byArray2[n3][i][j * 5 + 4] = (byte) (byArray4[j * 5 + 4]);
                        // The mirror's transform code pairs 0 with 4, 2 with 6, 1 with 7 and 3
                        // with 5. Its x becomes -(x + size), where size is byte 2 of the part's
                        // color record for even codes and byte 3 for odd codes. An x of 5 with a
                        // size of 10 gives -15. Any other code leaves the mirror's code and x at
                        // 0.
                        switch (byArray2[n3][i][j * 5 + 4]) {
                            case 0: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 4;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            case 2: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 6;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            case 4: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 0;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            case 6: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 2;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 2]));
                                break;
                            }
                            case 1: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 7;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 3]));
                                break;
                            }
                            case 3: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 5;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 3]));
                                break;
                            }
                            case 5: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 3;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 3]));
                                break;
                            }
                            case 7: {
                                byArray2[n3 + 1][i][j * 5 + 4] = 1;
                                byArray2[n3 + 1][i][j * 5 + 2] = (byte) (-(byArray2[n3][i][j * 5 + 2] + this.colorData[(this.frameStart[byArray2[n3 + 1][i][j * 5 + 0]] + byArray2[n3 + 1][i][j * 5 + 1]) * 4 + 3]));
                            }
                        }
                    }
                }
                ++n2;
            }
            this.buildArrays(byArray, byArray2);
        } catch (IOException ioException) {
            ioException.printStackTrace();
        }
    }
}
