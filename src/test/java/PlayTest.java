/*
 * Checks play from the legend to a round's end: catching gifts, a round under 1000, and the quiz
 * after a round of 1000 or more. Each test sets canvas fields directly and presses keys.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class PlayTest {
    @Test
    public void theLegendTurnsItsPageThenTheBannerLeadsIntoPlay() throws Exception {
        Game game = Game.start();
        game.toMenu();
        game.choose(0);
        assertEquals(5, game.canvas.gameState);
        assertEquals(0, game.canvas.legendPage);
        // FIRE turns the legend to page 1, then to the banner, state 8, then into play.
        game.draw();
        game.pressAction(Canvas.FIRE);
        assertEquals(1, game.canvas.legendPage);
        game.draw();
        game.pressAction(Canvas.FIRE);
        assertEquals(8, game.canvas.gameState);
        game.pressAction(Canvas.FIRE);
        assertEquals(3, game.canvas.gameState);
    }

    @Test
    public void jumpsCatchGiftsAndMissedGiftsFreeTheirSlots() throws Exception {
        Game game = Game.start();
        game.toMenu();
        game.play();
        BalloonGameCanvas canvas = game.canvas;
        // A good gift before the left player, a bad one before the right player, whose score is
        // 0, and one that passes high above both.
        canvas.balloons[1].spawn(0, 3);
        canvas.balloons[1].x = 30;
        canvas.balloons[2].spawn(0, 7);
        canvas.balloons[2].x = 70;
        // Slot 3 rides 40 px from the top at x 0, so it leaves the left edge and frees its slot
        // without meeting a player.
        canvas.balloons[3].spawn(-19, 9);
        canvas.balloons[3].y = 40;
        canvas.balloons[3].x = 0;
        game.waitFor(() -> canvas.balloons[3].giftIndex == -1);
        // No jump yet, and a gift spawned with aDy 0 is caught only after a jump over 40 px, so
        // scoreA is still 0.
        assertEquals(0, canvas.scoreA);
        // The left player catches the good gift for 100; the right player catches the bad one, and
        // its score of 0 stays 0.
        game.press(Canvas.KEY_NUM1);
        game.press(Canvas.KEY_NUM2);
        game.waitFor(() -> canvas.scoreA == 100);
        Thread.sleep(400);
        assertEquals(0, canvas.scoreB);
        // Caught gifts go off the left edge, so the next move frees both slots.
        assertEquals(-1, canvas.balloons[1].giftIndex);
        assertEquals(-1, canvas.balloons[2].giftIndex);

        // A bad gift costs 50.
        game.waitFor(() -> canvas.animStateA == 0);
        // Once the left jump is over, bad gift 11 takes 100 down to 50.
        canvas.balloons[1].spawn(0, 11);
        canvas.balloons[1].x = 30;
        game.press(Canvas.KEY_NUM1);
        game.waitFor(() -> canvas.scoreA == 50);
        game.draw();
    }

    @Test
    public void aRoundUnder1000EndsTheGameAfterTheScorecard() throws Exception {
        Game game = Game.start();
        game.toMenu();
        game.play();
        game.canvas.scoreA = 500;
        game.canvas.scoreB = 450;
        // 999 frames end the round at once; 500 + 450 = 950 is under 1000, so states 14 and 7 lead
        // to the end-of-game question, state 13.
        game.canvas.frameCount = 999;
        game.waitFor(14);
        game.draw();
        game.pressAction(Canvas.FIRE);
        assertEquals(7, game.canvas.gameState);
        assertEquals(950, game.canvas.totalScore);
        game.draw();
        game.pressAction(Canvas.FIRE);
        assertEquals(13, game.canvas.gameState);
        game.draw();
    }

    @Test
    public void aRoundOf1000LeadsToTheQuizAndTheNextCity() throws Exception {
        Game game = Game.start();
        game.toMenu();
        game.play();
        BalloonGameCanvas canvas = game.canvas;
        endRound(game, 600, 400);
        // 600 + 400 = 1000 reaches the quiz; the right key adds 500 for 1500 and paints the green
        // mark.
        game.press(Canvas.KEY_NUM0 + canvas.answerTable[canvas.answerIndex]);
        assertEquals(2, canvas.quizState);
        assertEquals(1500, canvas.totalScore);
        assertEquals(0x00C000, game.colourAt(107, 227));
        game.pressAction(Canvas.FIRE);
        assertEquals(8, canvas.gameState);
        assertEquals(1, canvas.level);

        game.pressAction(Canvas.FIRE);
        endRound(game, 1000, 0);
        // answerTable value % 3 + 1 maps 1, 2, 3 to 2, 3, 1, always a wrong answer, so 2500 gets
        // no bonus and the mark is red.
        game.press(Canvas.KEY_NUM0 + canvas.answerTable[canvas.answerIndex] % 3 + 1);
        assertEquals(1, canvas.quizState);
        assertEquals(2500, canvas.totalScore);
        game.pressAction(Canvas.DOWN);
        assertEquals(1, canvas.renderer.selectedItem);
        assertEquals(0xD00000, game.colourAt(107, 227));
        // The fifth city's quiz ends the game.
        canvas.level = 4;
        game.pressAction(Canvas.FIRE);
        assertEquals(13, canvas.gameState);
    }

    /** Runs the round out with these scores and goes on from level over and the scorecard. */
    private static void endRound(Game aGame, int aScoreA, int aScoreB) throws InterruptedException {
        aGame.canvas.scoreA = aScoreA;
        aGame.canvas.scoreB = aScoreB;
        // 999 frames end the round; from state 16, two FIREs reach the quiz, state 6, still
        // unanswered.
        aGame.canvas.frameCount = 999;
        aGame.waitFor(16);
        aGame.pressAction(Canvas.FIRE);
        aGame.draw();
        aGame.pressAction(Canvas.FIRE);
        assertEquals(6, aGame.canvas.gameState);
        assertEquals(0, aGame.canvas.quizState);
        aGame.draw();
    }
}
