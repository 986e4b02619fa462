/*
 * Drives the main menu, the help and about pages, the sound item and the pause controls by key
 * presses on the headless host, checking canvas and renderer state after each step.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MenuTest {
    @Test
    public void theMenuMovesOverItsSevenItemsAndChooses() throws Exception {
        Game game = Game.start();
        game.toMenu();
        assertArrayEquals(new String[] {"Start", "Help", "Sound: on", "Top 5", "Global scorecard", "About", "Exit"},
            game.canvas.renderer.choices);
        game.draw();
        // UP from the first of seven items wraps to the last, 6; two DOWNs then go 6 to 0 to 1.
        game.pressAction(Canvas.UP);
        assertEquals(6, game.canvas.renderer.selectedItem);
        game.pressAction(Canvas.DOWN);
        game.pressAction(Canvas.DOWN);
        assertEquals(1, game.canvas.renderer.selectedItem);
        // Top 5 is item 3 and opens state 10; FIRE returns to the menu with the selection reset to
        // 0.
        game.choose(3);
        assertEquals(10, game.canvas.gameState);
        game.pressAction(Canvas.FIRE);
        assertEquals(2, game.canvas.gameState);
        assertEquals(0, game.canvas.renderer.selectedItem);
    }

    @Test
    public void helpAndAboutScrollWithinTheirTextAndGoBack() throws Exception {
        Game game = Game.start();
        game.toMenu();
        game.choose(1);
        assertEquals(9, game.canvas.gameState);
        ScreenRenderer renderer = game.canvas.renderer;
        // Drawing first lets the renderer learn its page size, which scrolling needs.
        game.draw();
        for (int i = 0; i < renderer.text.length + 3; i++) {
            game.pressAction(Canvas.DOWN);
        }
        // Three extra presses past the end must leave scroll at its last page: the text length
        // minus the 10 lines shown.
        assertEquals(renderer.text.length - 10, renderer.scroll);
        for (int i = 0; i < renderer.text.length + 3; i++) {
            game.pressAction(Canvas.UP);
        }
        assertEquals(0, renderer.scroll);
        game.pressAction(Canvas.FIRE);
        game.choose(5);
        assertEquals(12, game.canvas.gameState);
        game.draw();
        // About fits on one page, so DOWN leaves it unscrolled.
        game.pressAction(Canvas.DOWN);
        assertEquals(0, renderer.scroll);
        game.pressAction(Canvas.FIRE);
        assertEquals(2, game.canvas.gameState);
    }

    @Test
    public void soundTurnsOffAndOnAndStartsWithAPlayerMissing() throws Exception {
        Game game = Game.start();
        game.toMenu();
        // Item 2 toggles sound, and its label changes in choices because the menu list is edited
        // in place.
        game.choose(2);
        assertFalse(game.canvas.soundOn);
        assertEquals("Sound: off", game.canvas.renderer.choices[2]);
        game.pressAction(Canvas.FIRE);
        assertTrue(game.canvas.soundOn);
        assertEquals("Sound: on", game.canvas.renderer.choices[2]);
        // With the intro player gone, FIRE toggles sound off and on again, then two UPs reach
        // Start, which must still open the legend, state 5.
        game.canvas.introPlayer = null;
        game.pressAction(Canvas.FIRE);
        game.pressAction(Canvas.FIRE);
        game.pressAction(Canvas.UP);
        game.pressAction(Canvas.UP);
        game.pressAction(Canvas.FIRE);
        assertEquals(5, game.canvas.gameState);
    }

    @Test
    public void pauseTogglesAndThePauseMenuResumesRestartsAndExits() throws Exception {
        Game game = Game.start();
        game.toMenu();
        game.play();
        game.press(Canvas.KEY_POUND);
        assertTrue(game.canvas.paused);
        game.draw();
        // While paused, the frame count must not move for 300 ms.
        int frame = game.canvas.frameCount;
        Thread.sleep(300);
        assertEquals(frame, game.canvas.frameCount);
        // * while paused leaves play in state 3, and # then resumes.
        game.press(Canvas.KEY_STAR);
        assertEquals(3, game.canvas.gameState);
        game.press(Canvas.KEY_POUND);
        assertFalse(game.canvas.paused);
        // Hiding the canvas behind another screen must pause the game.
        Display.getDisplay(game.midlet).setCurrent(new Form("Hidden"));
        game.waitFor(() -> game.canvas.paused);
        Display.getDisplay(game.midlet).setCurrent(game.canvas);
        game.waitFor(() -> Display.getDisplay(game.midlet).getCurrent() == game.canvas);
        // # clears that pause, and * now opens the pause menu, state 4.
        game.press(Canvas.KEY_POUND);
        game.press(Canvas.KEY_STAR);
        assertEquals(4, game.canvas.gameState);
        assertArrayEquals(new String[] {"Resume", "Restart", "Main menu", "Exit"}, game.canvas.renderer.choices);
        game.draw();
        // Resume returns to play, Restart reaches the legend, Main menu goes to state 2, and Exit
        // ends the MIDlet.
        game.pressAction(Canvas.FIRE);
        assertEquals(3, game.canvas.gameState);
        game.press(Canvas.KEY_STAR);
        game.choose(1);
        assertEquals(5, game.canvas.gameState);
        game.play();
        game.press(Canvas.KEY_STAR);
        game.choose(2);
        assertEquals(2, game.canvas.gameState);
        game.play();
        game.press(Canvas.KEY_STAR);
        game.moveTo(3);
        game.pressExit();
        assertFalse(game.midlet == org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
