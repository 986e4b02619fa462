/*
 * Checks the top five and the global scorecard. Games are ended at the question screen with a
 * chosen total, a name is entered, and the stored lists are compared; a local score server on port
 * 8321 takes the posts and serves the fetches.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.Socket;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;

import org.junit.After;
import org.junit.Test;

public class ScoresTest {
    Process server;

    @After
    public void stopServer() {
        // The server process is ended after every test, including one that failed.
        if (server != null) server.destroy();
    }

    /** Starts stubs/ScoreServer.java on the port of target/JNJ.jad's Score-URL. */
    private void startServer() throws Exception {
        server = new ProcessBuilder("java", "stubs/ScoreServer.java", "8321").inheritIO().start();
        // Polls up to 200 times at 100 ms, 20 s in all, until the server accepts a connection.
        for (int i = 0; i < 200; i++) {
            try (Socket socket = new Socket("localhost", 8321)) {
                return;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
    }

    /** Ends a game with this total at the question screen, answers it and enters the name. */
    private static void endGame(Game aGame, int aTotal, int aAnswerKey, String aName) throws Exception {
        aGame.canvas.totalScore = aTotal;
        // Jumps straight to the end-of-game question, state 13; * answers yes and # no, and both
        // then ask for a name.
        aGame.canvas.renderer.showScreen(5);
        aGame.canvas.gameState = 13;
        aGame.draw();
        aGame.press(aAnswerKey);
        aGame.waitFor(() -> Display.getDisplay(aGame.midlet).getCurrent() instanceof TextBox);
        aGame.enterName(aName);
    }

    @Test
    public void noKeepsTheScoreInTheTopFiveAcrossRuns() throws Exception {
        Game game = Game.start();
        game.toMenu();
        int[] totals = {300, 500, 100, 400, 200, 600};
        // After the first five totals the list is 500, 400, 300, 200, 100; 600 then takes the top
        // and drops 100.
        for (int i = 0; i < totals.length; i++) {
            endGame(game, totals[i], Canvas.KEY_POUND, "P" + totals[i]);
            assertEquals(10, game.canvas.gameState);
            game.waitFor(() -> Display.getDisplay(game.midlet).getCurrent() == game.canvas);
        }
        String[] names = {"P600", "P500", "P400", "P300", "P200"};
        assertArrayEquals(names, game.midlet.navigator.topNames);
        assertArrayEquals(new int[] {600, 500, 400, 300, 200}, game.midlet.navigator.topScores);
        game.draw();

        game.pressAction(Canvas.FIRE);
        game.moveTo(6);
        game.pressExit();
        // restart keeps the record store, so the new MIDlet loads the same five entries.
        Game again = Game.restart();
        again.toMenu();
        again.choose(3);
        assertEquals(10, again.canvas.gameState);
        assertArrayEquals(names, again.midlet.navigator.topNames);
        assertArrayEquals(new int[] {600, 500, 400, 300, 200}, again.midlet.navigator.topScores);
    }

    @Test
    public void yesSendsTheScoreAndTheMenuFetchesTheGlobalScorecard() throws Exception {
        startServer();
        Game game = Game.start();
        game.toMenu();
        // Yes posts each score and then fetches; state 15 follows, and the rows read back hold
        // both players, highest first.
        endGame(game, 800, Canvas.KEY_STAR, "Ann Lee");
        game.waitFor(15);
        endGame(game, 1200, Canvas.KEY_STAR, "Bob");
        game.waitFor(15);
        assertArrayEquals(new String[] {"Bob 1200", "Ann Lee 800"}, game.midlet.navigator.globalScores);
        assertEquals("Bob", game.midlet.navigator.topNames[0]);
        game.draw();
        game.pressAction(Canvas.FIRE);

        // Global scorecard is item 4 and asks first, in state 11; # goes back to the menu.
        game.choose(4);
        assertEquals(11, game.canvas.gameState);
        game.draw();
        game.press(Canvas.KEY_POUND);
        assertEquals(2, game.canvas.gameState);
        game.choose(4);
        // Clearing the list first shows that * fetches it anew.
        game.midlet.navigator.globalScores = new String[0];
        game.press(Canvas.KEY_STAR);
        game.waitFor(15);
        assertArrayEquals(new String[] {"Bob 1200", "Ann Lee 800"}, game.midlet.navigator.globalScores);

        // With the server down, the fetch fails to the single row "Connection failed", still in
        // state 15.
        server.destroy();
        server.waitFor();
        game.pressAction(Canvas.FIRE);
        game.choose(4);
        game.press(Canvas.KEY_STAR);
        game.waitFor(() -> game.midlet.navigator.globalScores.length == 1);
        assertArrayEquals(new String[] {"Connection failed"}, game.midlet.navigator.globalScores);
        assertEquals(15, game.canvas.gameState);
    }
}
