import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts. It shows the single MainCanvas, which runs every screen.
 */
public class SudokuMIDlet extends MIDlet {
    private static SudokuMIDlet instance;

    public SudokuMIDlet() {
        instance = this;
    }

    protected void startApp() {
        Display.getDisplay(this).setCurrent(MainCanvas.getInstance());
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Called by the main menu's Exit entry.
     */
    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
