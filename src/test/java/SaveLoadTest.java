/*
 * Takes the key in stage 1 and walks the first hero to the save point, where fire opens the slot
 * list (mode 12). Saving must give the record store RS_Phoenix data in its first record only.
 * Loading that slot from the title (mode 14) must restore every value that snapshot reads.
 * walkToSavePoint and snapshot are shared by the two tests.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.Test;

/** Jobs 10 and 11: saving at the save point and loading from the main menu. */
public class SaveLoadTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    /** Takes the key, walks the first hero to the save point and opens the slot list. */
    static GameCanvas walkToSavePoint() throws Exception {
        GameCanvas game = Phone.newGame();
        // With the key taken, this route ends at y 80 on the save point, where fire opens the slot
        // list.
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.FIRE, 1);
        Phone.finishScript();
        Phone.move(Phone.RIGHT, 1);
        Phone.move(Phone.DOWN, 1);
        Phone.move(Phone.RIGHT, 2);
        Phone.move(Phone.DOWN, 3);
        assertEquals(80, game.hero.y);
        Phone.move(Phone.FIRE, 1);
        assertEquals(12, GameCanvas.currentMode);
        return game;
    }

    /** Everything a save keeps that does not move by itself. */
    static String snapshot(GameCanvas game) {
        // The string holds the stage, the index of the controlled hero, each hero's position and
        // state, and every saved table, so two snapshots match only when all of these match.
        StringBuffer s = new StringBuffer("stage " + game.stage + " hero " + game.indexOfPiece(game.hero));
        for (int i = 0; i < 2; i++) {
            s.append(" hero" + i + " " + game.actors[i].x + "," + game.actors[i].y + "," + game.actors[i].state);
        }
        int[][] ints = {game.spriteIds, game.cellFlags, game.boardSize, {game.darts}, game.columnIndex,
            game.colTargets, game.colCounts, game.extraY, game.propActive, game.columnHints};
        for (int[] a : ints) {
            s.append(' ').append(Arrays.toString(a));
        }
        s.append(Arrays.toString(game.mapTiles)).append(Arrays.deepToString(game.mapData))
                .append(Arrays.deepToString(game.cellNotes)).append(Arrays.deepToString(game.tileData));
        return s.toString();
    }

    @Test
    public void fireAtTheSavePointWritesTheGameToTheChosenSlot() throws Exception {
        GameCanvas game = walkToSavePoint();
        // Down then up brings the cursor back to the first slot, so the save goes to record 1.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("保存完毕！", Phone.message());
        RecordStore store = RecordStore.openRecordStore("RS_Phoenix", false);
        // The store holds three records, one per slot: record 1 carries over 100 bytes and record
        // 2 reads as null.
        assertEquals(3, store.getNumRecords());
        assertTrue(store.getRecord(1).length > 100);
        assertNull("other slots stay empty", store.getRecord(2));
        store.closeRecordStore();
    }

    @Test
    public void loadListsTheSlotsRefusesAnEmptyOneAndResumesTheSavedGame() throws Exception {
        GameCanvas game = walkToSavePoint();
        String saved = snapshot(game);
        // Fire saves to the first slot. The hero then steps left so the live state differs from
        // the save, and up to the in-game menu's last item leads to the title.
        Phone.press(Phone.FIRE);
        Phone.finishScript();
        Phone.move(Phone.LEFT, 1);
        Phone.move(Phone.LEFT_SOFT, 1);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameCanvas.currentMode);

        // With a save present, down from 0 now stops at index 1, the load item.
        Phone.press(Phone.DOWN);
        assertEquals("load is offered once a game is saved", 1, game.selectedIndex);
        Phone.press(Phone.FIRE);
        assertEquals(14, GameCanvas.currentMode);
        Phone.waitFor("the slots to be read", 2000, () -> game.slotItems != null);
        // slotItems holds 1 for the used slot and -1 for each empty one.
        assertArrayEquals(new int[] {1, -1, -1}, game.slotItems);
        // Choosing an empty slot leaves mode 14 in place.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("an empty slot cannot be chosen", 14, GameCanvas.currentMode);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // Loading starts the stage's opening transition, action 10. The snapshot taken before
        // saving must equal the state right after loading.
        assertEquals("the opening transition", 10, game.actionIndex);
        assertEquals(saved, snapshot(game));
        Phone.finishScript();
        // One step up from the saved y 80 reaches 64, showing that control works after the load.
        Phone.move(Phone.UP, 1);
        assertEquals("play resumes", 64, game.hero.y);
    }
}
