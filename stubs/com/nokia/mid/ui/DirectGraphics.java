/*
 * Stand-in for the Nokia UI API's DirectGraphics, which no registry serves. It holds only the
 * member this game calls. manipulation is 0 or a sum of a flip (8192 horizontal, 16384 vertical)
 * and a counter-clockwise rotation (90, 180, 270).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {
    void drawImage(Image image, int x, int y, int anchor, int manipulation);
}
