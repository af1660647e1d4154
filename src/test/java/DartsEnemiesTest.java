import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 7: darts, chasing and walking enemies, the arrow trap and contact. */
public class DartsEnemiesTest {

    @AfterClass
    public static void end() throws Exception {
        Phone.quit();
    }

    @Test
    public void secondHeroHitsTheChaserWithADartWhileWalkerTurnsAndArrowRestarts() throws Exception {
        GameCanvas game = Phone.newGame();
        AnimSprite walker = game.findPieceById(4);
        AnimSprite arrow = game.findPieceById(41);
        final boolean[] seen = new boolean[2];
        Thread watcher = new Thread(() -> {
            int flown = 0;
            while (!seen[0] || !seen[1]) {
                seen[0] |= walker.state == 2;
                // The arrow flies away from its home; it stands at home only within the frame that
                // restarts it, so the sign that stays is that it is nearer home than before.
                int distance = arrow.x - arrow.offsetX;
                seen[1] |= distance < flown && arrow.visible && GameCanvas.currentMode == 5;
                flown = distance;
                Thread.yield();
            }
        });
        watcher.setDaemon(true);
        watcher.start();

        Phone.move(48, 1);
        Phone.finishScript();
        Phone.move(Phone.LEFT, 1);
        Phone.move(Phone.DOWN, 2);
        Phone.finishScript();
        Phone.move(Phone.UP, 1);
        Phone.move(Phone.RIGHT, 4);
        Phone.finishScript();
        AnimSprite chaser = game.findPieceById(3);
        assertEquals(112, game.hero.x);
        Phone.waitFor("the chaser to come", 3000, () -> chaser.x < 160);

        Phone.move(Phone.FIRE, 1);
        assertEquals("a dart costs one", 9, game.darts);
        Phone.waitFor("the dart to hit", 3000, () -> Phone.health(3) == 2);
        Phone.waitFor("the chaser's contact", 5000, () -> Phone.health(1) < 3);
        Phone.waitFor("the walker to turn at the wall and the arrow to restart", 10000, () -> seen[0] && seen[1]);
    }

    /** An arrow coming out of its trap is drawn only within the band that drawClipped gives it. */
    @Test
    public void arrowInItsTrapIsDrawnOnlyWithinItsBand() throws Exception {
        Phone.boot();
        AnimSprite arrow = new AnimSprite(new SpriteData(1, "arrow.bin"));
        arrow.x = 40;
        arrow.y = 40;
        arrow.setMotion(3, 0);
        Image screen = Image.createImage(128, 128);
        Graphics g = screen.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        arrow.drawClipped(g, 0, 0, 46, 0, 128, 128);
        g.setColor(0);
        g.fillRect(0, 0, 128, 128);
        arrow.draw(g, 0, 0);
        int[] row = new int[128];
        screen.getRGB(row, 0, 128, 0, 36, 128, 1);
        assertEquals("inside the trap", 0, row[44] & 0xFFFFFF);
        assertEquals("out of the trap", 0xFFFFFF, row[47] & 0xFFFFFF);
    }
}
