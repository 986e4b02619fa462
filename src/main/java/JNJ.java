import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It creates the game canvas and its Navigator once, on the first startApp.
 */
public final class JNJ extends MIDlet {
    BalloonGameCanvas canvas;
    Navigator navigator;

    protected void startApp() {
        if (canvas == null) {
            navigator = new Navigator(this);
            canvas = new BalloonGameCanvas(this);
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean aUnconditional) {
    }

    void exit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
