/*
 * Checks the stage 1 trigger blocks through their effects. A block on a plate opens a wall once,
 * and pushing it off fires the paired record. Walking near a tile moves the camera and runs a
 * two-page dialog. A door opens only for a hero holding a key, and a trap knocks the hero back
 * with a shake. record reads raw fields from mapData, and pushBlockOntoPlate is the shared route
 * to the plate.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 8: the stage's trigger blocks and the script steps they run. */
public class ScriptsTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    /** Field f of record r in trigger block b. */
    static int record(GameCanvas game, int b, int r, int f) {
        // Byte 0 holds the record width w; after w more bytes, record r starts at 1 + w + w·r.
        // With w = 3, field 2 of record 1 sits at 1 + 3 + 3 + 2 = 9.
        byte[] block = game.mapData[b];
        return block[1 + block[0] + block[0] * r + f];
    }

    /** The first hero pushes the block from (3,4) onto the plate at (3,5). */
    static void pushBlockOntoPlate() throws Exception {
        // From the start tile (2,2) the hero steps to (3,2) and down to (3,3); the second down
        // pushes the block while the hero takes (3,4).
        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.DOWN, 2);
    }

    @Test
    public void blockOnPlateOpensTheWallOnceAndPushingItOffFiresItsPair() throws Exception {
        GameCanvas game = Phone.newGame();
        assertEquals(1, Phone.tile(6, 3));
        pushBlockOntoPlate();
        assertEquals("石门打开了！", Phone.message());
        assertEquals("the wall is open", 2, Phone.tile(6, 3));
        // Field 2 of block 0's first record reads 0 after firing, so the wall opens only once;
        // field 0 of block 3's first record counts the firing.
        assertEquals("the record fires once", 0, record(game, 0, 0, 2));
        assertEquals("the counter moved", 1, record(game, 3, 0, 0));
        Phone.finishScript();

        // Stepping down from (3,4) pushes the block off the plate and fires the paired record with
        // its own message; columnHints[0] then reads -100.
        Phone.move(Phone.DOWN, 1);
        assertEquals("机关复位了。", Phone.message());
        Phone.finishScript();
        assertEquals(-100, game.columnHints[0]);
    }

    @Test
    public void nearTileMovesTheCameraAndTheCounterAddsASecondKeyThatOneHeroCannotHold() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.FIRE, 1);
        Phone.finishScript();
        pushBlockOntoPlate();
        Phone.finishScript();
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.RIGHT, 4);
        Phone.waitForDialog("the paged dialog", 3000);
        // The camera centres on the chaser's tile at x 160: 160 − 56 = 104.
        assertEquals("centred on the chaser's tile", 160 - 56, game.cameraX);
        assertEquals("the second hero's portrait", 1, game.portraitIndex);
        assertEquals("two pages", 2, game.dialogPages);
        Phone.press(Phone.FIRE);
        // Each fire turns a page: the first sets lineIndex to 1, and the second ends the dialog,
        // after which the camera scrolls back before a message step.
        assertEquals(1, game.lineIndex);
        Phone.press(Phone.FIRE);
        Phone.waitFor("the camera to scroll back", 3000, () -> game.actionIndex == 15);
        assertTrue(game.cameraX < 104);
        assertEquals("the counter reached its target and added a key chest", 1, game.colTargets[5]);
        assertEquals("the chaser turned down", 1, game.findPieceById(3).state);
        Phone.finishScript();

        Phone.move(Phone.UP, 2);
        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.FIRE, 1);
        // A hero already holding one key refuses the second chest, which stays active.
        assertEquals("已经放不下第二把钥匙了呀。怎么办好呢？", Phone.message());
        assertEquals("the refused key stays", 1, game.propActive[5]);
    }

    @Test
    public void doorOpensOnlyForAHeroHoldingAKeyWhoFacesItAndPressesFire() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.move(Phone.DOWN, 4);
        Phone.move(Phone.FIRE, 1);
        // Without a key nothing starts, so there is no mode to wait for; the short sleep gives any
        // reaction time to show before the checks.
        Thread.sleep(200);
        assertEquals("no key, no door", 25, Phone.tile(2, 7));
        assertEquals(5, GameCanvas.currentMode);

        Phone.move(Phone.UP, 4);
        Phone.move(Phone.FIRE, 1);
        Phone.finishScript();
        // With the key taken, the hero returns to face the door at (2,7), and fire turns it into
        // tile 2 and spends the key.
        Phone.move(Phone.DOWN, 4);
        Phone.move(Phone.FIRE, 1);
        assertEquals("门打开了！", Phone.message());
        assertEquals(2, Phone.tile(2, 7));
        assertEquals("the key is used up", 0, game.boardSize[0]);
        Phone.finishScript();
        Phone.move(Phone.DOWN, 1);
        assertEquals(112, game.hero.y);
    }

    @Test
    public void trapKnocksTheHeroBackWithAShakeAndAHealthChestHealsOne() throws Exception {
        GameCanvas game = Phone.newGame();
        Phone.move(Phone.LEFT, 1);
        Phone.move(Phone.DOWN, 4);
        final boolean[] shook = new boolean[1];
        // The shake is latched as soon as it is seen, because it ends before the message can be
        // read.
        Phone.waitFor("the shake", 3000, () -> shook[0] |= (Boolean) Phone.field(game, "shaking"));
        assertEquals("好痛！", Phone.message());
        assertFalse("the shake has settled", (Boolean) Phone.field(game, "shaking"));
        // The trap knocks the hero back one tile to y 80 and takes one health, from 3 to 2.
        assertEquals("knocked back a tile", 80, game.hero.y);
        assertEquals(2, Phone.health(0));
        Phone.finishScript();

        // This route leads to a health chest, which restores the lost point: 2 back to 3.
        Phone.move(Phone.UP, 2);
        Phone.move(Phone.RIGHT, 4);
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.FIRE, 1);
        assertEquals("登登登登！体力上升啦！", Phone.message());
        assertEquals(3, Phone.health(0));
    }
}
