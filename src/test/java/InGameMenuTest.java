/*
 * Drives the in-game menu (mode 9) from stage 1. The right soft key resumes play, and a stage
 * reset after a dart has been thrown restores the darts and the heroes' start positions. Settings
 * (mode 7) and help (mode 8) both return to the menu, and the item below help leads to the title
 * with the first item selected.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 9, with settings and help from it (jobs 12 and 13): the in-game menu. */
public class InGameMenuTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void menuContinuesResetsTheStageOpensSettingsAndHelpAndReturnsToTitle() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.move(Phone.LEFT_SOFT, 1);
        assertEquals(9, GameCanvas.currentMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("the right soft key continues", 5, GameCanvas.currentMode);

        // Key 48 hands control to the second hero, and fire then throws a dart, taking the count
        // from 10 to 9, so the reset has darts to restore.
        Phone.move(48, 1);
        Phone.finishScript();
        Phone.move(Phone.FIRE, 1);
        assertEquals(9, game.darts);
        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.LEFT_SOFT, 1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(10, GameCanvas.currentMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(9, GameCanvas.currentMode);
        // Fire on the same item reopens mode 10, and a second fire accepts it, which reloads the
        // stage and runs its opening dialog again.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitForDialog("the stage to reload and open", 10000);
        assertEquals("the darts went back to the stage's start", 10, game.darts);
        assertEquals("the heroes are back at their start", 64, game.actors[1].x);
        Phone.finishScript();

        Phone.move(Phone.LEFT_SOFT, 1);
        // Two downs reach settings; the two fires there turn the music off and back on, after
        // which the stage's track must be playing.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        assertEquals(7, GameCanvas.currentMode);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertNotNull("music on again plays the stage's track", game.musicPlayer.sound);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("settings return to the in-game menu", 9, GameCanvas.currentMode);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(8, GameCanvas.currentMode);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("help returns to the in-game menu", 9, GameCanvas.currentMode);
        // The item below help leaves for the title menu.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameCanvas.currentMode);
        assertEquals(0, game.selectedIndex);
    }
}
