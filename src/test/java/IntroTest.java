import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 4's first half: the story scroll before the first chapter. */
public class IntroTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void introScrollsAndEndsByItselfAtTheChapterScreen() throws Exception {
        GameCanvas game = Phone.boot();
        Phone.press(Phone.FIRE);
        assertEquals(16, GameCanvas.currentMode);
        long start = System.currentTimeMillis();
        Phone.waitForMode(4, 15000);
        assertTrue("the scroll took its 104 frames", System.currentTimeMillis() - start > 104 * 40);
        assertEquals(1, game.stage);
    }

    @Test
    public void rightSoftKeySkipsTheIntro() throws Exception {
        Phone.boot();
        Phone.press(Phone.FIRE);
        assertEquals(16, GameCanvas.currentMode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor("the chapter screen or later", 1000, () -> GameCanvas.currentMode != 16);
    }
}
