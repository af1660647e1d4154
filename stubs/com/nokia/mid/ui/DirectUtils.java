/*
 * Stand-in for the Nokia UI API's DirectUtils, which no registry serves. getDirectGraphics wraps a
 * MIDP 2.0 Graphics; its drawImage really draws, through Graphics.drawRegion with the Sprite
 * transform that gives the same picture as each Nokia manipulation this game passes.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DirectUtils {
    private DirectUtils() {
    }

    public static DirectGraphics getDirectGraphics(final Graphics g) {
        return new DirectGraphics() {
            public void drawImage(Image image, int x, int y, int anchor, int manipulation) {
                g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toTransform(manipulation), x, y,
                        anchor);
            }
        };
    }

    // Nokia rotates counter-clockwise and MIDP's Sprite transforms rotate clockwise.
    static int toTransform(int manipulation) {
        switch (manipulation) {
        case 90:
            return Sprite.TRANS_ROT270;
        case 180:
            return Sprite.TRANS_ROT180;
        case 270:
            return Sprite.TRANS_ROT90;
        case 8192:
            return Sprite.TRANS_MIRROR;
        case 16384:
            return Sprite.TRANS_MIRROR_ROT180;
        case 8192 + 90:
            return Sprite.TRANS_MIRROR_ROT90;
        case 8192 + 270:
            return Sprite.TRANS_MIRROR_ROT270;
        default:
            return Sprite.TRANS_NONE;
        }
    }
}
