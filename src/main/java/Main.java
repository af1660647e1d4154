/*
 * Starts the game: startApp builds one GameCanvas on this application's display and starts it.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
    public GameCanvas game;
    public static Main instance = null;

    public Main() {
        instance = this;
    }

    public final void startApp() {
        // startApp can run again after a pause, so only the first call creates the canvas.
        if (this.game == null) {
            this.game = new GameCanvas(Display.getDisplay(this));
            this.game.start();
        }
    }

    public final void pauseApp() {
    }

    public final void destroyApp(boolean z) {
    }
}
