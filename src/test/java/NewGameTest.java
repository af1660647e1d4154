/*
 * Starts a new game from the title. Fire opens the story scroll (mode 16), which ends by itself
 * after its frames or is skipped with the right soft key. Stage 1 then loads its map, sprite table
 * and opening dialog before play (mode 5) begins. A separate check makes readBytes fill a buffer
 * from a stream that returns at most two bytes per read.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 4: the story scroll, the first chapter and stage 1 with its opening script. */
public class NewGameTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void introEndsByItselfThenStageOneLoadsAndItsOpeningRuns() throws Exception {
        GameCanvas game = Phone.boot();
        Phone.press(Phone.FIRE);
        assertEquals(16, GameCanvas.currentMode);
        long start = System.currentTimeMillis();
        Phone.waitForMode(4, 15000);
        // The bound is 104 × 40 = 4160 ms; reaching mode 4 any sooner would mean the scroll was
        // cut short.
        assertTrue("the scroll took its 104 frames", System.currentTimeMillis() - start > 104 * 40);
        assertEquals(1, game.stage);

        Phone.waitForDialog("the opening dialog", 10000);
        assertEquals(16, game.mapWidth);
        assertEquals(12, game.mapHeight);
        assertEquals(31, Phone.tile(5, 6));
        // spriteIds lists the stage's pieces by id, and the first actor is the hero in control
        // when play begins.
        assertArrayEquals(new int[] {0, 1, 3, 4, 41}, game.spriteIds);
        assertSame(game.actors[0], game.hero);
        assertArrayEquals(new int[] {0, 1, 2, 2, 2}, game.columnIndex);
        assertEquals("the fade-in ran", 1, game.transitionKind);
        assertEquals("the dialog shows the first hero's portrait", 0, game.portraitIndex);
        assertTrue(game.textLines.size() > 0);
        // Finishing the opening script hands control to play.
        Phone.finishScript();
        assertEquals(5, GameCanvas.currentMode);
    }

    @Test
    public void rightSoftKeySkipsTheIntro() throws Exception {
        Phone.boot();
        Phone.press(Phone.FIRE);
        assertEquals(16, GameCanvas.currentMode);
        Phone.press(Phone.RIGHT_SOFT);
        // Only leaving mode 16 is awaited, since the next mode may be the chapter screen or one
        // after it.
        Phone.waitFor("the chapter screen or later", 1000, () -> GameCanvas.currentMode != 16);
    }

    /** A resource stream may hand over fewer bytes than asked for; the stage's tables are read whole. */
    @Test
    public void stageBytesAreReadWholeFromAStreamThatDeliversThemInPieces() throws Exception {
        GameCanvas game = Phone.boot();
        byte[] data = {1, 2, 3, 4, 5, 6, 7};
        // The override caps each read at two bytes, so the seven bytes take four reads (2, 2, 2,
        // 1), and readBytes must loop until its count is reached.
        InputStream pieces = new ByteArrayInputStream(data) {
            public synchronized int read(byte[] b, int off, int len) {
                return super.read(b, off, Math.min(len, 2));
            }
        };
        byte[] read = new byte[data.length];
        game.readBytes(pieces, read, 0, read.length);
        assertArrayEquals(data, read);
    }
}
