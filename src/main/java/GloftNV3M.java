/*
 * Implements the MIDlet lifecycle: the first start builds and initialises one shared game board,
 * later starts reuse it, and pause and destroy only set shared canvas state.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GloftNV3M extends MIDlet {
    public static GloftNV3M instance;
    private static GameBoard game;

    public GloftNV3M() {
        instance = this;
    }

    public final void startApp() {
        if (game == null) {
            game = new GameBoard(this, Display.getDisplay(this));
            game.init();
        }
        game.start();
    }

    public final void pauseApp() {
        AppCanvas.pause();
        AppCanvas.wasPaused = true;
    }

    public final void destroyApp(boolean unconditional) {
        if (game != null) {
            // Only sets the canvas state to -1, and only when a board exists.
            AppCanvas.state = -1;
        }
    }
}
