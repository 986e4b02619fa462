/*
 * Checks that a fresh start shows the intro, state 0, that FIRE opens the menu, and that Exit
 * there ends the MIDlet.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    @Test
    public void startShowsTheIntroAndFireOpensTheMenu() throws Exception {
        Game game = Game.start();
        game.waitFor(0);
        game.toMenu();
        assertSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    public void exitInTheMainMenuEndsTheMidlet() throws Exception {
        Game game = Game.start();
        game.toMenu();
        // Exit is the last of the seven menu items.
        game.moveTo(6);
        game.pressExit();
        assertNotSame(game.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
