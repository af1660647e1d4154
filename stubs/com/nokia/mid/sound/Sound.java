/*
 * Stand-in for the Nokia UI API's Sound, the phone's speaker: a device, which no registry serves
 * and which is not rebuilt here. It keeps the calls this game makes and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {
    public Sound(byte[] data, int type) {
    }

    public void play(int loop) {
    }

    public void stop() {
    }
}
