/*
 * Plays stage 1 with the first hero. It checks 16-pixel tile steps, a wall that turns the hero
 * without moving it, and the camera following the hero down. A block is pushed until a wall behind
 * it stops both, then key 48 passes control to the second hero. Last, three pixels of the head
 * panel are read.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 5: walking, walls, pushing, switching heroes, the camera and the head panel. */
public class PlayTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void heroWalksTileByTileWallsStopItBlocksArePushedAndZeroSwitchesHeroes() throws Exception {
        GameCanvas game = Phone.newGame();
        AnimSprite first = game.actors[0];
        int cameraY = game.cameraY;
        Phone.move(Phone.LEFT, 1);
        // Steps are 16 pixels: one step left from 32 reaches 16, and the wall blocks the next one.
        assertEquals(16, first.x);
        Phone.move(Phone.LEFT, 1);
        assertEquals("the wall stops the hero", 16, first.x);
        assertEquals("but it turns", 2, first.state);
        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.DOWN, 2);
        assertEquals(32, first.x);
        assertEquals(64, first.y);
        Phone.waitFor("the camera to follow", 2000, () -> game.cameraY != cameraY);

        Phone.move(Phone.RIGHT, 2);
        // colCounts[1] holds the block's x here: two pushes move it from 48 to 80 while the hero
        // follows to 64.
        assertEquals("the block went two tiles right", 80, game.colCounts[1]);
        assertEquals(64, first.x);
        Phone.move(Phone.RIGHT, 1);
        assertEquals("a wall behind the block stops the push", 80, game.colCounts[1]);
        assertEquals(64, first.x);

        Phone.move(48, 1);
        assertSame(game.actors[1], game.hero);
        Phone.finishScript();
        Phone.move(Phone.DOWN, 1);
        // Only the controlled hero moves: the second goes down to y 48 while the first stays at
        // 64.
        assertEquals("the second hero walks now", 48, game.actors[1].y);
        assertEquals(64, first.y);

        // With no key held, the pixel at (40,6) must lack the key colour that the props test finds
        // there once a key is taken.
        assertEquals("the dart icon", 0xFFFF40, Phone.headPanelPixel(60, 8));
        assertEquals("the dart count", 0xF0F0F0, Phone.headPanelPixel(83, 6));
        assertNotEquals("no key is held", 0xF0C020, Phone.headPanelPixel(40, 6));
    }
}
