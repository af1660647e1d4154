/*
 * Boots the MIDlet afresh for each test and checks the title screen. At start, modes 1, 2 and 3
 * follow each other. Without a save, down and up step over the load item at index 1 and wrap
 * between 0 and 4. The item at index 4 stops the title track and destroys the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 to 3: start, the main menu, quit. */
public class MainMenuTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void startShowsLogoThenSplashThenMenuWithTrackZero() throws Exception {
        final StringBuffer modes = new StringBuffer();
        // The watcher appends each new value of currentMode and stops once it has appended 3 while
        // the mode still reads 3.
        Thread watcher = new Thread(() -> {
            int last = -1;
            while (GameCanvas.currentMode != 3 || last != 3) {
                if (GameCanvas.currentMode != last) {
                    last = GameCanvas.currentMode;
                    modes.append(last);
                }
                Thread.yield();
            }
        });
        // Quitting and setting currentMode to 0 before the watcher starts keeps a menu left from
        // an earlier test from ending the watcher at once.
        Phone.quit();
        GameCanvas.currentMode = 0;
        watcher.start();
        GameCanvas game = Phone.boot();
        watcher.join(2000);
        assertTrue("modes seen: " + modes, modes.toString().endsWith("123"));
        Phone.waitFor("the title track", 1000, () -> game.musicPlayer.sound != null);
        assertEquals(0, game.selectedIndex);
    }

    @Test
    public void downSkipsLoadWithoutSaveAndWraps() throws Exception {
        GameCanvas game = Phone.boot();
        // Without a save, index 1 is skipped: down from 0 gives 2, down from 4 wraps to 0, and up
        // from 0 wraps to 4.
        Phone.press(Phone.DOWN);
        assertEquals(2, game.selectedIndex);
        Phone.press(Phone.DOWN, 2);
        assertEquals(4, game.selectedIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.selectedIndex);
        Phone.press(Phone.UP);
        assertEquals(4, game.selectedIndex);
        Phone.press(Phone.UP, 2);
        assertEquals(2, game.selectedIndex);
        Phone.press(Phone.UP);
        assertEquals(0, game.selectedIndex);
        // the numeric keypad moves too: 8 is down
        Phone.press(56);
        assertEquals(2, game.selectedIndex);
    }

    @Test
    public void quitStopsTrackAndDestroysMidlet() throws Exception {
        GameCanvas game = Phone.boot();
        Main midlet = Main.instance;
        assertSame(midlet, MIDletBridge.getCurrentMIDlet());
        // Up from index 0 wraps to 4, the item that quits.
        Phone.press(Phone.UP);
        assertEquals(4, game.selectedIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to be destroyed", 3000, () -> MIDletBridge.getCurrentMIDlet() != midlet);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertFalse(game.musicPlayer.sound != null);
    }
}
