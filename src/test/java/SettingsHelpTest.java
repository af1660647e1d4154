/*
 * Drives the booted game with simulated key presses to check the menu's settings and help screens,
 * then calls the text wrapper directly. Each test boots its own game through Phone.boot, and
 * Phone.quit runs once after all tests. Mode is read from the static GameCanvas.currentMode, and
 * other state from the instance that boot returns.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.Test;

/** Jobs 12 and 13 from the main menu: settings and help. */
public class SettingsHelpTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void settingsTogglesMusicAndGoesBackToMenu() throws Exception {
        GameCanvas game = Phone.boot();
        // One DOWN reaches the settings entry, which the check on selectedIndex below shows is
        // index 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(7, GameCanvas.currentMode);
        Phone.press(Phone.FIRE);
        assertFalse(game.musicOn);
        assertNull("turning music off stops the track", game.musicPlayer.sound);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(game.musicOn);
        assertNotNull("turning music on restarts the menu's track", game.musicPlayer.sound);
        // Leaving settings returns to mode 3 with the cursor still on the settings entry.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, GameCanvas.currentMode);
        assertEquals(2, game.selectedIndex);
    }

    @Test
    public void helpPagesDownAndUpWithinItsPagesAndGoesBack() throws Exception {
        GameCanvas game = Phone.boot();
        Phone.press(Phone.UP, 2);
        assertEquals(3, game.selectedIndex);
        Phone.press(Phone.FIRE);
        assertEquals(8, GameCanvas.currentMode);
        // helpPages is read only once it exceeds 1, so the page count is taken after it has been
        // set.
        Phone.waitFor("the pages to be counted", 1000, () -> game.helpPages > 1);
        int pages = game.helpPages;
        // Five lines per page, rounded up: 12 lines give (12 + 4) / 5 = 3 pages.
        assertEquals((game.helpLines.size() + 4) / 5, pages);
        // UP on the first page leaves the cursor at 0.
        Phone.press(Phone.UP);
        assertEquals(0, game.itemCursor);
        Phone.press(Phone.DOWN);
        assertEquals(1, game.itemCursor);
        Phone.press(Phone.DOWN, pages);
        assertEquals("paging stops at the last page", pages - 1, game.itemCursor);
        Phone.press(Phone.UP);
        assertEquals(pages - 2, game.itemCursor);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(3, GameCanvas.currentMode);
        // Leaving help resets itemCursor to 0.
        assertEquals(0, game.itemCursor);
    }

    /** A last line shorter in characters than the one before it is still cut to the width. */
    @Test
    public void wrappedTextKeepsEveryLineWithinItsWidth() throws Exception {
        Phone.boot();
        Vector lines = TextUtil.wrapText("Example Studio\n天慧和古昊天决定深入大理", GameCanvas.smallFont, 90, "");
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line + " fits", GameCanvas.smallFont.stringWidth(line) <= 90);
            text.append(line);
        }
        // The newline is dropped and no other character is lost.
        assertEquals("Example Studio天慧和古昊天决定深入大理", text.toString());
    }
}
