import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;

/**
 * Starts JNJ in MicroEmulator's headless host with the app properties of target/JNJ.jad, as the
 * README's start does in the window, and presses its keys through the host's event queue.
 */
final class Game {
    JNJ midlet;
    BalloonGameCanvas canvas;

    /** A fresh start with an empty record store. */
    static Game start() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("jnj").toString());
        return restart();
    }

    /** A start that keeps the record store of the last one. */
    static Game restart() throws Exception {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "--propertiesjad", "target/JNJ.jad", "JNJ"});
        Game game = new Game();
        game.midlet = (JNJ) MIDletBridge.getCurrentMIDlet();
        game.canvas = game.midlet.canvas;
        return game;
    }

    void press(int aKey) throws InterruptedException {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(aKey);
        sync();
    }

    /** Exit ends the MIDlet's display, so its FIRE is pressed without waiting on the display. */
    void pressExit() throws InterruptedException {
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(canvas.getKeyCode(Canvas.FIRE));
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == midlet; i++) {
            Thread.sleep(50);
        }
    }

    void pressAction(int aAction) throws InterruptedException {
        press(canvas.getKeyCode(aAction));
    }

    /** Waits until the host has handled every event queued so far. */
    void sync() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        done.await(5, TimeUnit.SECONDS);
    }

    void waitFor(int aState) throws InterruptedException {
        for (int i = 0; i < 100 && canvas.gameState != aState; i++) {
            Thread.sleep(50);
        }
        assertEquals(aState, canvas.gameState);
    }

    /** From the start: the intro, then the main menu. */
    void toMenu() throws InterruptedException {
        waitFor(1);
        pressAction(Canvas.FIRE);
        waitFor(2);
    }

    /** Moves the menu to an item and chooses it. */
    void choose(int aItem) throws InterruptedException {
        moveTo(aItem);
        pressAction(Canvas.FIRE);
    }

    void moveTo(int aItem) throws InterruptedException {
        while (canvas.renderer.selectedItem != aItem) {
            pressAction(Canvas.DOWN);
        }
    }

    /** Types a name into the name box and presses its OK. */
    void enterName(String aName) throws InterruptedException {
        TextBox box = (TextBox) Display.getDisplay(midlet).getCurrent();
        box.setString(aName);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(midlet.navigator.okCommand, box);
        sync();
    }
}
