/*
 * Opens four chests in stage 1 and checks each message and its effect. The key goes into
 * boardSize[0]. The first hero refuses the darts, and the second takes them for 10 more. A health
 * chest leaves full health at 3. propActive marks a used chest 0 and a refused one 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 6: chests give a key, darts to the second hero only, and health up to 3. */
public class PropsTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void chestsGiveKeyDartsAndHealthEachWithItsMessage() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.move(Phone.UP, 1);
        // A chest blocks movement, so the hero stays at y 32 and fire opens the chest from there.
        assertEquals("the chest stops the hero", 32, game.hero.y);
        Phone.move(Phone.FIRE, 1);
        assertEquals("获得钥匙！", Phone.message());
        assertEquals(1, game.boardSize[0]);
        assertEquals(0, game.propActive[2]);
        Phone.finishScript();
        assertEquals("the key shows in the head panel", 0xF0C020, Phone.headPanelPixel(40, 6));

        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.FIRE, 1);
        assertEquals("呀！这个我可不会用...", Phone.message());
        // The refused chest keeps its darts and stays active for the second hero to open.
        assertEquals("the first hero cannot take darts", 10, game.darts);
        assertEquals(1, game.propActive[3]);
        Phone.finishScript();

        // Key 48 switches to the second hero, whose switch script must finish before it can move.
        Phone.move(48, 1);
        Phone.finishScript();
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.FIRE, 1);
        assertEquals("获得飞镖x10", Phone.message());
        assertEquals(20, game.darts);
        assertEquals(0, game.propActive[3]);
        Phone.finishScript();

        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.FIRE, 1);
        assertEquals(0, game.propActive[4]);
        assertEquals("health stays at 3", 3, Phone.health(1));
        Phone.finishScript();
    }
}
