import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        waitFor(() -> canvas.gameState == aState);
        assertEquals(aState, canvas.gameState);
    }

    void waitFor(BooleanSupplier aCondition) throws InterruptedException {
        for (int i = 0; i < 100 && !aCondition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(aCondition.getAsBoolean());
    }

    /** Paints the current screen, as the host does, into an image of the screen's size. */
    void draw() {
        colourAt(0, 0);
    }

    /** Paints the current screen and gives the colour painted at a point. */
    int colourAt(int aX, int aY) {
        Image image = Image.createImage(240, 320);
        canvas.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, aX, aY, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** From the start: the intro, then the main menu. */
    void toMenu() throws InterruptedException {
        waitFor(1);
        pressAction(Canvas.FIRE);
        waitFor(2);
    }

    /** From the main menu, or the legend, through the legend and the level banner into play. */
    void play() throws InterruptedException {
        if (canvas.gameState == 2) {
            choose(0);
        }
        assertEquals(5, canvas.gameState);
        pressAction(Canvas.FIRE);
        pressAction(Canvas.FIRE);
        assertEquals(8, canvas.gameState);
        pressAction(Canvas.FIRE);
        assertEquals(3, canvas.gameState);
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
