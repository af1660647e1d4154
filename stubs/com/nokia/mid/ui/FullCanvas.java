/*
 * Stand-in for the Nokia UI API's FullCanvas, which no registry serves. It is written from this
 * game's calls only: a MIDP Canvas that takes the whole screen, so that the phone's soft keys
 * reach keyPressed as key codes -6 (left) and -7 (right).
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
