import java.lang.reflect.Field;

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

    /** Holds a key for a few frames, then lets it go and waits until the next key can pass. */
    static void press(int key) throws InterruptedException {
        GameCanvas game = Main.instance.game;
        game.keyPressed(key);
        Thread.sleep(160);
        game.keyReleased(key);
        Thread.sleep(120);
    }

    static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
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
