import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: creates the canvas once, shows it and runs its loop in a thread of its own.
 */
public final class GameMIDlet extends MIDlet {
    private TextRenderer canvas;

    protected final void startApp() {
        if (canvas == null) {
            canvas = new TextRenderer();
            canvas.setMidlet(this);
            canvas.host = this;
            canvas.start();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        canvas.running = false;
    }
}
