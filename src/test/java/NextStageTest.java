/*
 * Takes the key in stage 1 and walks to the exit, then crosses stages 2 to 7 with one step right
 * each. For each stage it checks the stage number and the dart count. After stage 7 it waits for
 * mode 17, with the stage back at 1, and then for the title (mode 3).
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 15: the exit moves to the next stage, and stage 7 ends in the ending scroll. */
public class NextStageTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void exitLeadsThroughStagesTwoToSevenToTheEndingAndTheTitle() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.FIRE, 1);
        Phone.finishScript();
        Phone.move(Phone.DOWN, 4);
        Phone.move(Phone.FIRE, 1);
        Phone.finishScript();
        Phone.move(Phone.DOWN, 2);
        Phone.move(Phone.RIGHT, 12);
        for (int stage = 2; stage <= 7; stage++) {
            Phone.waitForMode(4, 5000);
            assertEquals(stage, game.stage);
            // Each stage raises the dart count by five from the start's 10: stage 2 gives 15 and
            // stage 7 gives 40.
            assertEquals("five more darts", 5 + 5 * stage, game.darts);
            // Requiring non-null actors and a settled game keeps the step from being pressed while
            // the stage loads or its opening script runs.
            Phone.waitFor("stage " + stage + " to open", 10000, () -> game.actors != null && Phone.settled());
            assertEquals(6, game.mapWidth);
            Phone.move(Phone.RIGHT, 1);
        }
        Phone.waitForMode(17, 5000);
        assertEquals(1, game.stage);
        Phone.waitForMode(3, 15000);
    }
}
