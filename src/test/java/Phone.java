import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: boots the MIDlet inside MicroEmulator in this process, as the phone does, and
 * drives the running GameCanvas through its keys.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    /** Quits any game still running, starts a new MIDlet and waits for the main menu. */
    static GameCanvas boot() throws Exception {
        quit();
        final Main before = Main.instance;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Main"});
        waitFor("a new MIDlet", 10000, () -> Main.instance != before && Main.instance.game != null);
        waitFor("the main menu", 10000, () -> GameCanvas.currentMode == 3);
        return Main.instance.game;
    }

    /** Ends the running game the way the loop ends, and waits until the MIDlet is gone. */
    static void quit() throws Exception {
        if (Main.instance != null && MIDletBridge.getCurrentMIDlet() == Main.instance) {
            Main.instance.game.stop();
            try {
                waitFor("the MIDlet to be destroyed", 2000, () -> MIDletBridge.getCurrentMIDlet() != Main.instance);
            } catch (AssertionError loopAlreadyEnded) {
                // A failed test may leave the loop thread dead; the MIDlet is then ended directly.
                Main.instance.notifyDestroyed();
            }
        }
    }

    /** Holds a key until one frame has taken it, then lets it go until the next key can pass. */
    static void press(int key) throws Exception {
        GameCanvas game = Main.instance.game;
        game.keyPressed(key);
        waitFor("the key to be taken", 3000, () -> !((Boolean) field(game, "keyReady")).booleanValue());
        game.keyReleased(key);
        waitFor("the key to be let go", 3000, () -> ((Boolean) field(game, "keyReady")).booleanValue());
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Starts a new game and plays its opening until stage 1 can be played. */
    static GameCanvas newGame() throws Exception {
        GameCanvas game = boot();
        press(FIRE);
        press(RIGHT_SOFT);
        waitForDialog("the opening dialog", 10000);
        finishScript();
        return game;
    }

    /** True while stage play waits for the next key: no script, no hero action under way. */
    static boolean idle() throws Exception {
        GameCanvas game = Main.instance.game;
        return GameCanvas.currentMode == 5 && !((Boolean) field(game, "cleared")).booleanValue()
                && game.hero.enabled;
    }

    /** Idle over a few frames, so that a script that the last one queued has begun by now. */
    static boolean settled() throws Exception {
        for (int i = 0; i < 4; i++) {
            if (!idle()) {
                return false;
            }
            Thread.sleep(40);
        }
        return true;
    }

    /** Presses a key in play, then waits until the hero is still again or a script has begun. */
    static void move(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            waitFor("the hero to be still", 3000, Phone::idle);
            press(key);
            waitFor("the move to end", 3000, () -> GameCanvas.currentMode != 5 || idle());
        }
    }

    /** Plays the running script to its end, turning dialog pages and closing messages by fire. */
    static void finishScript() throws Exception {
        GameCanvas game = Main.instance.game;
        long end = System.currentTimeMillis() + 20000;
        while (!settled()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the script did not end (action " + game.actionIndex + ")");
            }
            if (GameCanvas.currentMode == 6 && (game.actionIndex == 7 || game.actionIndex == 15)) {
                press(FIRE);
            } else {
                Thread.sleep(20);
            }
        }
    }

    /**
     * Waits for the message box of a script or a prop and returns its text. Its text is wrapped
     * once animStep is off -1: runMenuStep moves it after wrapping, showMessage sets it last.
     */
    static String message() throws Exception {
        GameCanvas game = Main.instance.game;
        waitFor("a message", 3000, () -> GameCanvas.currentMode == 6 && game.actionIndex == 15
                && intField(game, "animStep") != -1);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < game.messageLines.size(); i++) {
            text.append(game.messageLines.elementAt(i));
        }
        return text.toString();
    }

    /**
     * Waits for a dialog step that has laid out its text. layoutText sets animStep from -1 to 0
     * before it wraps the text, so the wait then holds for the tick that follows the step.
     */
    static void waitForDialog(String what, long millis) throws Exception {
        GameCanvas game = Main.instance.game;
        waitFor(what, millis, () -> GameCanvas.currentMode == 6 && game.actionIndex == 7
                && intField(game, "animStep") == 0);
        nextTick();
    }

    /** Waits until the loop ticks once more: the step that the frame under way runs has ended. */
    static void nextTick() throws Exception {
        GameCanvas game = Main.instance.game;
        int tick = intField(game, "tickCounter");
        waitFor("the next tick", 3000, () -> intField(game, "tickCounter") != tick);
    }

    /** The health of the actor with this id. */
    static int health(int id) {
        GameCanvas game = Main.instance.game;
        for (int i = 0; i < game.spriteIds.length; i++) {
            if (game.spriteIds[i] == id) {
                return game.cellFlags[i];
            }
        }
        throw new AssertionError("no actor " + id);
    }

    /** The tile at a column and row of the current map. */
    static int tile(int col, int row) {
        GameCanvas game = Main.instance.game;
        return game.mapTiles[col + game.mapWidth * row];
    }

    /** Draws the game's head panel alone and reads one of its pixels as 0xRRGGBB. */
    static int headPanelPixel(int x, int y) throws Exception {
        Image panel = Image.createImage(128, 20);
        Method draw = GameCanvas.class.getDeclaredMethod("drawHeadPanel", Graphics.class);
        draw.setAccessible(true);
        draw.invoke(Main.instance.game, panel.getGraphics());
        int[] rgb = new int[1];
        panel.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, long millis, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + " (mode " + GameCanvas.currentMode + ")");
            }
            Thread.sleep(20);
        }
    }

    static void waitForMode(int mode, long millis) throws Exception {
        waitFor("mode " + mode, millis, () -> GameCanvas.currentMode == mode);
    }

    /** Reads a field of the game that the test cannot reach by name. */
    static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

    static int intField(Object target, String name) throws Exception {
        return ((Integer) field(target, name)).intValue();
    }
}
