/*
 * Runs the game as a MIDlet: startApp stores itself in the static instance, creates the canvas
 * only on the first start so later starts reuse it, and shows it; destroyApp ends the MIDlet and
 * clears instance.
 */
package engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;

public class GameMain extends MIDlet {
    public static GameMain instance;
    private GameCanvas gameCanvas;

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {
        instance.notifyDestroyed();
        instance = null;
    }

    public void pauseApp() {
    }

    public void startApp() throws MIDletStateChangeException {
        instance = this;
        if (this.gameCanvas == null)
            this.gameCanvas = new GameCanvas();
        Display.getDisplay(instance).setCurrent(this.gameCanvas);
    }
}
