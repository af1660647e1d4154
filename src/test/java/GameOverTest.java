/*
 * Starts a new game, walks the first hero onto the trap three times and checks the end of play.
 * Each hit costs one health; the third hit leads to mode 11, with health held at 0 and the stage
 * unchanged. Fire then returns to the title (mode 3) only after loseFrame has reached 30.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 14: a hero's health reaching 0 ends the game. */
public class GameOverTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void thirdHitOnTheTrapEndsTheGameAndFireReturnsToTitle() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.move(Phone.LEFT, 1);
        Phone.move(Phone.DOWN, 3);
        // The first two hits each close their message and script, leaving health at 3 minus the
        // hit count: 2, then 1.
        for (int hit = 1; hit <= 2; hit++) {
            Phone.move(Phone.DOWN, 1);
            Phone.message();
            Phone.finishScript();
            assertEquals(3 - hit, Phone.health(0));
        }
        Phone.move(Phone.DOWN, 1);
        Phone.message();
        // Fire closes the third message, and the game-over mode follows from it.
        Phone.press(Phone.FIRE);
        Phone.waitForMode(11, 3000);
        Phone.nextTick();
        assertEquals("health stops at 0", 0, Phone.health(0));
        assertEquals(1, game.stage);
        Phone.waitFor("the game-over track", 1000, () -> game.musicPlayer.sound != null);
        Phone.press(Phone.FIRE);
        assertEquals("keys wait for the text to grow", 11, GameCanvas.currentMode);
        Phone.waitFor("the text to grow", 3000, () -> Phone.intField(game, "loseFrame") == 30);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameCanvas.currentMode);
    }
}
