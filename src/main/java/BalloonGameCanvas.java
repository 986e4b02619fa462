/*
 * Runs a two-player balloon game on a fixed 240 by 320 canvas, steered by one integer, gameState,
 * that both paint and keyPressed switch on. A thread started by the constructor loops forever: it
 * requests a repaint, advances play by one tick when the state is play and not paused, then sleeps
 * 80 ms. Scrolling, the loading bar and the banner-screen animation advance inside paint instead.
 * A round lasts 1000 ticks while balloons move, and keys 1 and 2 make the players jump; checkLeft
 * and checkRight score each balloon against the players' heights. At the end, a combined round
 * score of 1000 or more leads through the scorecard and a quiz to the next of five levels, and
 * fewer ends the game. Level images are loaded per level and dropped whenever a menu screen loads
 * its own background.
 */
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class BalloonGameCanvas extends Canvas implements Runnable {
    JNJ midlet;

    /**
     * Horizontal scroll offsets for the parallax layers, each kept in 0..screenWidth-1 by
     * drawBackground. They advance on every paint that draws the play scene, not on every tick, so
     * they also move on the level banner in state 8.
     */
    int bgScrollFar = 0;
    int bgScrollNear = 0;
    int cloudScroll = 0;

    /**
     * Per-player jump state, A for the left player and B for the right. The offset is the height
     * above the resting line, speed is added to it each update and then decremented, frame indexes
     * the player image arrays, and state 0 is idle while 1 is jumping.
     */
    int animOffsetA = 0;
    int animOffsetB = 0;
    int animSpeedA = 0;
    int animSpeedB = 0;
    int animFrameA = 0;
    int animFrameB = 0;
    int animStateA = 0;
    int animStateB = 0;

    /**
     * Four balloon slots, reallocated by startLevel. A giftIndex of -1 marks a slot as empty; it
     * is then neither drawn, scored nor moved past the spawn check.
     */
    Balloon[] balloons;

    int screenWidth;
    int screenHeight;

    boolean soundOn = true;
    Random random;
    ScreenRenderer renderer;

    Thread gameThread;

    /**
     * Screen selector read by paint, keyPressed and updateState. The values used are 0 to 16; any
     * other value draws nothing and ignores keys.
     */
    int gameState = 0;
    /**
     * 0 while waiting for a numeric answer, 1 after a wrong answer, 2 after a right one. Both 1
     * and 2 continue to the next level on FIRE.
     */
    int quizState = 0;
    int quizGuess = 0;
    /**
     * Legend page, 0 or 1. drawLegend uses it to offset into giftImages, and the second FIRE on
     * page 1 starts the level.
     */
    int legendPage = 0;

    Image loadingImage;
    Image introImage;
    Image menuImage;

    Image[] leftPlayerImages;
    Image[] rightPlayerImages;
    Image leftMarkerImage;
    Image rightMarkerImage;

    Image[] cloudImages;
    Image balloonImage;

    Image skyImage;
    Image hongKongImage;
    Image grassImage;
    Image lampImage;
    Image seaImage;

    Image shImage;
    Image grassLowImage;
    Image[] buildingImages;

    Image singaporeImage;
    Image waterImage;
    Image roadImage;

    Image taipeiImage;
    Image lampTwoImage;
    Image sydneyImage;

    Image[] giftImages;
    Image[] digitImages;
    Image panelImage;
    Image[] textImages;

    Image levelImage;
    Image gameOverImage;
    Image whiteTextImage;
    Image blackTextImage;
    Image timeImage;
    Image levelOverImage;

    Player introPlayer;
    Player wrongPlayer;
    Player correctPlayer;
    Player goodPlayer;
    Player badPlayer;

    int level = 0;
    int scoreA = 0;
    int scoreB = 0;
    int totalScore = 0;

    boolean paused = false;
    boolean blinkA = false;
    boolean blinkB = false;

    /**
     * frameCount counts play ticks in the current round, from 0 to 1000. counter has two uses: it
     * is the loading-bar width in state 0, and later the number of ticks since the last successful
     * spawn. nextSlot is the round-robin balloon slot that spawnBalloon tries next, cycling 0 to
     * 3.
     */
    int frameCount = 0;
    int counter = 0;
    int nextSlot = 0;

    /**
     * Random index into answerTable, chosen in handleRoundKey and shared with the renderer as its
     * question number. The table holds values 1 to 3, matching the guess range produced by
     * handleQuizKey.
     */
    int answerIndex;
    int[] answerTable = new int[] {
        2, 1, 2, 3, 2, 2, 1, 1
    };

    public BalloonGameCanvas(JNJ aMidlet) {
        setFullScreenMode(true);
        midlet = aMidlet;
        random = new Random();
        // The size is fixed at 240 by 320 rather than read from the canvas, and every layout
        // coordinate below assumes it.
        screenWidth = 240;
        screenHeight = 320;
        renderer = new ScreenRenderer(screenWidth, screenHeight);
        // loadImage returns null instead of throwing, so a missing resource leaves the field null
        // rather than stopping construction.
        whiteTextImage = loadImage("/text/white.png");
        blackTextImage = loadImage("/text/black.png");

        leftMarkerImage = loadImage("/p/n1.png");
        rightMarkerImage = loadImage("/p/n2.png");

        cloudImages = new Image[3];
        for (int i = 0; i < 3; i++) {
            cloudImages[i] = loadImage(new StringBuffer().append("/bg/cloud")
                .append(i + 1).append(".png").toString());
        }

        balloonImage = loadImage("/bg/balloon.png");
        loadingImage = loadImage("/loading.png");
        giftImages = new Image[16];
        for (int i = 0; i < 16; i++) {
            giftImages[i] = loadImage(new StringBuffer().append("/gift/")
                .append(i).append(".png").toString());
        }

        digitImages = new Image[10];
        for (int i = 0; i < 10; i++) {
            digitImages[i] = loadImage(new StringBuffer().append("/panel/")
                .append(i).append(".png").toString());
        }

        timeImage = loadImage("/btime.png");
        textImages = new Image[4];
        for (int i = 0; i < 4; i++) {
            textImages[i] = loadImage(new StringBuffer().append("/imgtxt/")
                .append(i).append(".png").toString());
        }

        levelOverImage = loadImage("/levelover.png");

        // Each player is prefetched and realized up front, so starting it later has little delay.
        // If one of them fails, the players after it in this block stay null, and playSound and
        // stopSound skip null players.
        try {
            introPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/intro.mid"), "audio/midi");
            introPlayer.prefetch();
            introPlayer.realize();

            wrongPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/wrong_item.mid"), "audio/midi");
            wrongPlayer.prefetch();
            wrongPlayer.realize();

            correctPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/correct_item.mid"), "audio/midi");
            correctPlayer.prefetch();
            correctPlayer.realize();

            goodPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/good.mid"), "audio/midi");
            goodPlayer.prefetch();
            goodPlayer.realize();

            badPlayer = Manager.createPlayer(getClass().getResourceAsStream("/sound/bad.mid"), "audio/midi");
            badPlayer.prefetch();
            badPlayer.realize();
        } catch (IOException ioe) {
        } catch (MediaException me) {
        }

        // The thread is started last, so its first repaint runs after every field above has been
        // set.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Ids 0 to 4 select the intro, wrong, correct, good and bad players. Nothing plays while
     * soundOn is false, and a MediaException from start is swallowed.
     */
    private void playSound(int id) {
        if (soundOn)
            try {
                switch (id) {
                case 0:
                    if (introPlayer != null) {
                        introPlayer.start();
                    }
                    break;
                case 1:
                    if (wrongPlayer != null) {
                        wrongPlayer.start();
                    }
                    break;
                case 2:
                    if (correctPlayer != null) {
                        correctPlayer.start();
                    }
                    break;
                case 3:
                    if (goodPlayer != null) {
                        goodPlayer.start();
                    }
                    break;
                case 4:
                    if (badPlayer != null) {
                        badPlayer.start();
                    }
                    break;
                }
            } catch (MediaException me) {
            }
    }

    /**
     * Only ids 0 to 2 have a case here, so any other id does nothing. Unlike playSound, it runs
     * whether or not sound is on.
     */
    private void stopSound(int id) {
        try {
            switch (id) {
            case 0:
                if (introPlayer != null) {
                    introPlayer.stop();
                }
                break;
            case 1:
                if (wrongPlayer != null) {
                    wrongPlayer.stop();
                }
                break;
            case 2:
                if (correctPlayer != null) {
                    correctPlayer.stop();
                }
                break;
            }
        } catch (MediaException me) {
        }
    }

    /**
     * Resets per-round state only. totalScore and level survive here and are cleared by resetGame
     * when a new game starts. Old level images are released before the new ones load, to keep peak
     * memory down. The level banner is "/l1.png" for level 0. The first balloon is spawned at
     * once, and play waits in state 8 until FIRE.
     */
    private void startLevel(int aLevel) {
        bgScrollFar = 0;
        bgScrollNear = 0;
        cloudScroll = 0;
        // Resetting frameCount restarts the round timer, which drawTimer shows as 80 again.
        frameCount = 0;
        scoreA = 0;
        scoreB = 0;
        animOffsetA = 0;
        animOffsetB = 0;
        animSpeedA = 0;
        animSpeedB = 0;
        animFrameA = 0;
        animFrameB = 0;
        animStateA = 0;
        animStateB = 0;
        // Fresh balloons replace the old slots, so nothing left from the previous round keeps
        // moving or scoring.
        balloons = new Balloon[4];
        for (int i = 0; i < 4; i++) {
            balloons[i] = new Balloon(screenWidth, screenHeight);
        }

        releaseLevelImages();
        levelImage = loadImage(new StringBuffer().append("/l").append(aLevel + 1).append(".png").toString());
        loadLevelImages(aLevel);
        spawnBalloon();
        // State 8 draws the scene under the level banner. Because updateState does nothing there,
        // only paint's own updateAnimations call animates the players until FIRE switches to play.
        gameState = 8;
    }

    /**
     * Drops the references to every level-specific image and the score panel so that System.gc can
     * reclaim them. levelImage, menuImage and gameOverImage are not touched here;
     * drawMenuBackground clears those itself.
     */
    private void releaseLevelImages() {
        leftPlayerImages = null;
        rightPlayerImages = null;
        panelImage = null;
        skyImage = null;
        singaporeImage = null;
        waterImage = null;
        roadImage = null;
        grassImage = null;
        seaImage = null;
        shImage = null;
        grassLowImage = null;
        buildingImages = null;
        hongKongImage = null;
        lampImage = null;
        taipeiImage = null;
        lampTwoImage = null;
        sydneyImage = null;
        System.gc();
    }

    /**
     * menuImage is dropped first so its memory can be reclaimed before the player frames and
     * backgrounds load. The next menu screen must then reload it through drawMenuBackground.
     * Resuming from the pause menu also calls this, because the pause menu's background load
     * released these images.
     */
    private void loadLevelImages(int aLevel) {
        menuImage = null;
        System.gc();
        // Seven frames per player: indexes 0 to 5 form the idle cycle in updateAnimations, and
        // index 6 is the jump frame set by startAnimA and startAnimB.
        leftPlayerImages = new Image[7];
        rightPlayerImages = new Image[7];

        for (int i = 0; i < 7; i++) {
            leftPlayerImages[i] = loadImage(new StringBuffer().append("/p/b")
                .append(i + 1).append(".png").toString());
            rightPlayerImages[i] = loadImage(new StringBuffer().append("/p/g")
                .append(i + 1).append(".png").toString());
        }

        // Each case loads exactly the layers its branch of drawBackground draws. A level outside 0
        // to 4 gets only the player frames.
        switch (aLevel) {
        case 0:
            skyImage = loadImage("/bg/sky.png");
            singaporeImage = loadImage("/bg/singapore.png");
            waterImage = loadImage("/bg/water.png");
            roadImage = loadImage("/bg/road4.png");
            grassImage = loadImage("/bg/grass2.png");
            seaImage = loadImage("/bg/sea.png");
            break;
        case 1:
            skyImage = loadImage("/bg/sky.png");
            grassImage = loadImage("/bg/grass2.png");
            seaImage = loadImage("/bg/sea.png");
            shImage = loadImage("/bg/sh.png");
            grassLowImage = loadImage("/bg/grass.png");
            buildingImages = new Image[3];
            buildingImages[0] = loadImage("/bg/blg2.png");
            buildingImages[1] = loadImage("/bg/blg3.png");
            buildingImages[2] = loadImage("/bg/blg4.png");
            break;
        case 2:
            skyImage = loadImage("/bg/sky.png");
            hongKongImage = loadImage("/bg/hk.png");
            grassImage = loadImage("/bg/grass2.png");
            lampImage = loadImage("/bg/lamp.png");
            seaImage = loadImage("/bg/sea.png");
            break;
        case 3:
            skyImage = loadImage("/bg/sky.png");
            taipeiImage = loadImage("/bg/taibei.png");
            grassImage = loadImage("/bg/grass2.png");
            grassLowImage = loadImage("/bg/grass.png");
            buildingImages = new Image[3];
            buildingImages[0] = loadImage("/bg/blg0.png");
            buildingImages[1] = loadImage("/bg/blg3.png");
            buildingImages[2] = loadImage("/bg/blg5.png");
            break;
        case 4:
            skyImage = loadImage("/bg/sky.png");
            grassImage = loadImage("/bg/grass2.png");
            seaImage = loadImage("/bg/sea.png");
            grassLowImage = loadImage("/bg/grass.png");
            lampTwoImage = loadImage("/bg/lamp2.png");
            sydneyImage = loadImage("/bg/sydney.png");
            break;
        }
    }

    /**
     * Reached by FIRE from both the game-over screen (14) and the level-over screen (16). The
     * round scores are added to the running total here, once per round, before the scorecard shows
     * them.
     */
    private void finishRound() {
        totalScore += scoreA;
        totalScore += scoreB;
        gameState = 7;
    }

    public final void paint(Graphics aGraphics) {
        // The renderer draws with whichever Graphics was last stored here, so this has to come
        // before any renderer call below.
        renderer.graphics = aGraphics;
        switch (gameState) {
        case 0:
            drawLoadingBar(aGraphics);
            break;
        case 1:
            drawIntroImage(aGraphics);
            break;
        case 2:
        case 4:
            drawMenu(aGraphics);
            break;
        case 5:
            drawLegend(aGraphics);
            break;
        case 6:
            drawAnswerRows(aGraphics);
            break;
        case 7:
            drawScoreCard(aGraphics);
            break;
        case 3:
            // While paused, only the PAUSE button and its label are drawn.
            if (!paused) {
                drawPlayScene(aGraphics);
            } else {
                drawButton(aGraphics, screenWidth / 2, screenHeight / 2 - 6);
                renderer.textImage = whiteTextImage;
                renderer.drawText("PAUSE", screenWidth / 2, screenHeight / 2);
            }
            break;
        case 8:
            drawPlayScene(aGraphics);
            aGraphics.drawImage(levelImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Play ticks do not run in state 8, so the idle animation is advanced from paint here
            // to keep the players moving behind the banner.
            updateAnimations();
            break;
        case 9:
        case 12:
            drawMenuBackground(aGraphics);
            renderer.textImage = blackTextImage;
            aGraphics.setColor(0);
            renderer.drawTextPage(115, 18, 10);
            break;
        case 10:
            drawTopScores(aGraphics);
            break;
        case 11:
            drawMenuBackground(aGraphics);
            renderer.textImage = blackTextImage;
            renderer.drawPromptText();
            break;
        case 13:
            drawMenuBackground(aGraphics);
            renderer.textImage = blackTextImage;
            renderer.drawConfirmText();
            break;
        case 14:
            drawGameOverBackground(aGraphics);
            break;
        case 16:
            drawLevelOver(aGraphics);
            break;
        case 15:
            drawGlobalScores(aGraphics, midlet.navigator.globalScores);
            break;
        }
    }

    /**
     * Keys are routed by the same state values paint uses. State 0 ignores keys, so the loading
     * bar cannot be skipped.
     */
    public final void keyPressed(int aKey) {
        switch (gameState) {
        case 0:
            break;
        case 1:
            handleIntroKey(aKey);
            break;
        case 2:
        case 4:
            handleOptionKey(aKey);
            break;
        case 3:
            handlePlayKey(aKey);
            break;
        case 5:
            if (getGameAction(aKey) == Canvas.FIRE) {
                switch (legendPage) {
                // The first FIRE turns to the second legend page, and the second starts the
                // current level, which startGame has reset to 0.
                case 0: legendPage++; break;
                case 1: startLevel(level); break;
                }
            }
            break;
        case 6:
            handleQuizKey(aKey);
            break;
        case 7:
            handleRoundKey(aKey);
            break;
        case 8:
            if (getGameAction(aKey) == Canvas.FIRE) {
                gameState = 3;
            }
            break;
        case 14:
            if (getGameAction(aKey) == Canvas.FIRE) {
                finishRound();
            }
            break;
        case 9:
        case 12:
            switch (getGameAction(aKey)) {
            case Canvas.UP: renderer.scrollUp(); break;
            case Canvas.DOWN: renderer.scrollDown(); break;
            case Canvas.FIRE: showMainMenu(); break;
            }
            break;
        case 10:
        case 15:
            if (getGameAction(aKey) == Canvas.FIRE) {
                showMainMenu();
            }
            break;
        case 11:
            handleGlobalPromptKey(aKey);
            break;
        case 13:
            handleScoreKey(aKey);
            break;
        case 16:
            handleLevelOverKey(aKey);
            break;
        }
    }

    /**
     * Never returns. repaint only queues a paint on the UI thread, so paint-side changes such as
     * scrolling and the loading bar run on that thread, while tick runs on this one. The 80 ms
     * sleep gives roughly 12 updates a second, not counting the time the work itself takes.
     */
    public final void run() {
        while (true) {
            repaint();
            updateState();
            try {
                Thread.sleep(80L);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Only the unpaused play state advances game logic; every other state changes only through key
     * handlers or paint.
     */
    private void updateState() {
        switch (gameState) {
        case 3:
            if (!paused) tick();
            break;
        case 0:
        case 1:
        case 2:
            break;
        }
    }

    /**
     * The limit is checked before the increment, so 1000 full updates run and the next call ends
     * the round. At about 80 ms each, that matches the 80 seconds drawTimer counts down.
     */
    private void tick() {
        if (frameCount >= 1000) {
            showGameOver();
            return;
        }
        frameCount++;
        updateBalloons();
        updateAnimations();
    }

    private void updateBalloons() {
        counter++;

        for (int i = 0; i < 4; i++) {
            // Speed grows with the level: 2 at level 0, 6 at level 2 and 10 at level 4.
            balloons[i].move(2 + level * 2);
            if (balloons[i].giftIndex != -1) {
                // The gift image width is passed as the balloon's hit width. A result of 100 plays
                // the good sound and -50 the bad one; any other value is added to the score
                // silently.
                int scoreChangeA = balloons[i].checkLeft(animOffsetA, giftImages[balloons[i].giftIndex].getWidth());
                switch (scoreChangeA) {
                case 100: playSound(3); break;
                case -50: playSound(4); break;
                }
                scoreA += scoreChangeA;

                int scoreChangeB = balloons[i].checkRight(animOffsetB, giftImages[balloons[i].giftIndex].getWidth());
                switch (scoreChangeB) {
                case 100: playSound(3); break;
                case -50: playSound(4); break;
                }
                scoreB += scoreChangeB;

                // Clamping after both players are scored keeps each round score at zero or above.
                // drawNumber relies on that, since it indexes digit images with the remainder.
                if (scoreA < 0) scoreA = 0;
                if (scoreB < 0) scoreB = 0;
            }
        }

        // Spawn interval: 30 ticks at level 0, 20 at level 2 and 10 at level 4. counter is reset
        // only by a successful spawn, so if the next slot is still in use the attempt repeats on
        // each following tick.
        if (counter >= 30 - level * 5) {
            spawnBalloon();
        }
    }

    private void spawnBalloon() {
        // Only the round-robin slot is tried. If it is occupied, nothing spawns and counter keeps
        // its value.
        if (balloons[nextSlot].giftIndex == -1) {
            counter = 0;
            // nextInt() % 20 keeps the sign of nextInt, so the first argument falls in -19..19.
            // The second is the absolute value of a remainder in -11..11, giving 0..11.
            balloons[nextSlot].spawn(random.nextInt() % 20, Math.abs(random.nextInt() % 12));
            nextSlot = nextSlot == 3 ? 0 : nextSlot + 1;
        }
    }

    /**
     * Idle (state 0): blink flips on every call, so the frame advances on every second call and
     * cycles 0 to 5. Jumping (state 1): starting from offset 0 with speed 13, the offset after n
     * calls is 14n - n(n+1)/2. That peaks at 91 after 13 calls and returns to exactly 0 at call
     * 27, when the player goes back to idle at frame 0.
     */
    private void updateAnimations() {
        switch (animStateA) {
        case 0:
            blinkA = !blinkA;
            if (blinkA) {
                animFrameA++;
                animFrameA = animFrameA % 6;
            }
            break;
        case 1:
            animOffsetA = animOffsetA + animSpeedA;
            animSpeedA--;
            if (animOffsetA <= 0) {
                animStateA = 0;
                animFrameA = 0;
            }
            break;
        }

        switch (animStateB) {
        case 0:
            blinkB = !blinkB;
            if (blinkB) {
                animFrameB++;
                animFrameB = animFrameB % 6;
            }
            break;
        case 1:
            animOffsetB = animOffsetB + animSpeedB;
            animSpeedB--;
            if (animOffsetB <= 0) {
                animStateB = 0;
                animFrameB = 0;
            }
            break;
        }
    }

    /**
     * Ignored while a jump is in progress, so pressing key 1 again mid-air does nothing. Frame 6
     * is the jump image, which also hides the marker in drawPlayerPins.
     */
    private void startAnimA() {
        if (animStateA == 0) {
            animStateA = 1;
            animFrameA = 6;
            animSpeedA = 13;
        }
    }

    private void startAnimB() {
        if (animStateB == 0) {
            animStateB = 1;
            animFrameB = 6;
            animSpeedB = 13;
        }
    }

    /**
     * Called when the canvas is hidden. Only active play is paused; the player must press the
     * pause key again to resume.
     */
    protected final void hideNotify() {
        if (gameState == 3) {
            paused = true;
        }
    }

    /**
     * Raw codes -6 and -7 are handled together with star and pound. The left pair opens the pause
     * menu (renderer screen 1, state 4) unless already paused, and the right pair toggles the
     * pause flag. Jumps are ignored while paused.
     */
    private void handlePlayKey(int aKey) {
        switch (aKey) {
        case -6: case KEY_STAR:
            if (!paused) {
                renderer.showScreen(1);
                gameState = 4;
            }
            break;
        case -7: case KEY_POUND:
            paused = !paused;
            break;
        case KEY_NUM1:
            if (!paused) startAnimA();
            break;
        case KEY_NUM2:
            if (!paused) startAnimB();
            break;
        }
    }

    /**
     * Star or -6 asks the midlet's navigator for its screen 0; pound or -7 returns to the main
     * menu.
     */
    private void handleGlobalPromptKey(int aKey) {
        switch (aKey) {
        case -6: case KEY_STAR:
            midlet.navigator.navigate(0);
            break;
        case -7: case KEY_POUND:
            showMainMenu();
            break;
        }
    }

    private void handleScoreKey(int aKey) {
        switch (aKey) {
        case -6: case KEY_STAR:
            midlet.navigator.navigate(2);
            break;
        case -7: case KEY_POUND:
            midlet.navigator.navigate(3);
            break;
        }
    }

    /**
     * The intro image is released and the menu image loaded before the state changes, so the first
     * menu paint finds its background ready.
     */
    private void handleIntroKey(int aKey) {
        if (getGameAction(aKey) == Canvas.FIRE) {
            introImage = null;
            menuImage = loadImage("/menu.png");
            gameState = 2;
            renderer.showScreen(0);
        }
    }

    /**
     * Shared by the main menu (2) and the pause menu (4). UP and DOWN move the renderer's
     * selection, and FIRE acts on renderer.selectedItem for whichever menu is showing.
     */
    private void handleOptionKey(int aKey) {
        switch (getGameAction(aKey)) {
        case Canvas.UP: renderer.moveUp(); break;
        case Canvas.DOWN: renderer.moveDown(); break;
        case Canvas.FIRE:
            if (gameState == 2) {
                handleMenuSelect();
            } else if (gameState == 4) {
                handlePauseSelect();
            }
            break;
        }
    }

    private void resetGame() {
        totalScore = 0;
        level = 0;
    }

    /**
     * Used both for a new game from the main menu and for a restart from the pause menu. Either
     * way, the legend is shown from page 0 with the total and the level reset.
     */
    private void startGame() {
        renderer.showScreen(6);
        gameState = 5;
        legendPage = 0;
        resetGame();
    }

    /**
     * The menu item index selects the action: 0 starts a game, 1 and 5 open scrollable text pages
     * (states 9 and 12), 2 toggles sound, 3 shows the top five, 4 opens the global-score prompt,
     * and 6 exits.
     */
    private void handleMenuSelect() {
        switch (renderer.selectedItem) {
        case 0:
            stopSound(0);
            startGame();
            break;
        case 1:
            renderer.showScreen(2);
            gameState = 9;
            break;
        case 2:
            // The renderer is told the new setting, and turning sound back on restarts the intro
            // music.
            soundOn = !soundOn;
            renderer.setSound(soundOn);
            if (soundOn) {
                playSound(0);
            } else {
                stopSound(0);
            }
            break;
        case 3:
            gameState = 10;
            break;
        case 4:
            renderer.showScreen(3);
            gameState = 11;
            break;
        case 5:
            renderer.showScreen(4);
            gameState = 12;
            break;
        case 6:
            midlet.exit();
            break;
        }
    }

    private void handlePauseSelect() {
        switch (renderer.selectedItem) {
        case 0:
            // The pause menu's background load released the level images, so they are reloaded
            // before play resumes. The score panel comes back lazily in drawPanel.
            loadLevelImages(level);
            gameState = 3;
            break;
        case 1:
            startGame();
            break;
        case 2:
            showMainMenu();
            break;
        case 3:
            midlet.exit();
            break;
        }
    }

    private void showMainMenu() {
        renderer.showScreen(0);
        gameState = 2;
    }

    private void handleQuizKey(int aKey) {
        switch (quizState) {
        case 0:
            switch (aKey) {
            // Only keys 1 to 3 answer; every other key is ignored until one of them is pressed.
            case KEY_NUM1: case KEY_NUM2: case KEY_NUM3:
                // KEY_NUM1..KEY_NUM3 are KEY_NUM0 plus 1..3, so subtracting it gives a guess of 1..3.
                // That is the same range as the values in answerTable.
                quizGuess = aKey - KEY_NUM0;
                checkAnswer();
                break;
            }
            break;
        case 1:
            switch (getGameAction(aKey)) {
            case Canvas.UP: renderer.moveUp(); break;
            case Canvas.DOWN: renderer.moveDown(); break;
            case Canvas.FIRE: nextLevel(); break;
            }
            break;
        case 2:
            if (getGameAction(aKey) == Canvas.FIRE) {
                nextLevel();
            }
            break;
        }
    }

    private void checkAnswer() {
        if (quizGuess == answerTable[answerIndex]) {
            quizState = 2;
            // A right answer adds 500 straight to the running total, after finishRound has already
            // added the round scores.
            totalScore += 500;
            playSound(2);
        } else {
            quizState = 1;
            playSound(1);
        }
    }

    /**
     * Levels run from 0 to 4. Passing the quiz after level 4 goes to the final screen instead of
     * loading a sixth level.
     */
    private void nextLevel() {
        if (level < 4) {
            level++;
            startLevel(level);
        } else {
            endGame();
        }
    }

    private void endGame() {
        renderer.showScreen(5);
        gameState = 13;
    }

    /**
     * Picks the end-of-round screen: under 1000 combined shows the game-over image (14), otherwise
     * the level-over image (16). Both then lead to finishRound on FIRE.
     */
    private void showGameOver() {
        gameState = scoreA + scoreB < 1000 ? 14 : 16;
    }

    private void handleRoundKey(int aKey) {
        if (getGameAction(aKey) == Canvas.FIRE) {
            // A round in which both players together score under 1000 ends the game. Otherwise
            // the quiz comes first, and its FIRE moves play on to the next level.
            if (scoreA + scoreB < 1000) {
                endGame();
            } else {
                quizState = 0;
                // The remainder lies in -7..7, so its absolute value is a valid index 0..7 into
                // the eight-entry table.
                answerIndex = Math.abs(random.nextInt() % answerTable.length);
                renderer.question = answerIndex;
                renderer.showScreen(7);
                gameState = 6;
            }
        }
    }

    private void handleLevelOverKey(int aKey) {
        if (getGameAction(aKey) == Canvas.FIRE) {
            finishRound();
        }
    }

    /**
     * Drawn back to front: background, balloons, players, then the score panel and timer on top.
     */
    private void drawPlayScene(Graphics aGraphics) {
        drawBackground(aGraphics, level);
        drawBalloons(aGraphics);
        drawPlayerPins(aGraphics, animFrameA, animOffsetA, animFrameB, animOffsetB);
        drawPanel(aGraphics, scoreA, scoreB);
        drawTimer(aGraphics, frameCount);
    }

    private void drawLoadingBar(Graphics aGraphics) {
        aGraphics.setColor(0xFFFFFF);
        aGraphics.fillRect(0, 0, screenWidth, screenHeight);
        aGraphics.drawImage(loadingImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        aGraphics.setColor(0xFF0000);
        // The bar is counter pixels wide inside a 100-pixel frame. counter grows by 5 per paint,
        // so it fills after 20 paints, then the intro image loads and the intro music starts.
        aGraphics.fillRect(screenWidth / 2 - 50, screenHeight - 20, counter, 8);
        aGraphics.setColor(0);
        aGraphics.drawRect(screenWidth / 2 - 50, screenHeight - 20, 100, 8);
        counter += 5;
        if (counter >= 100) {
            loadingImage = null;
            introImage = loadImage("/intro.png");
            gameState = 1;
            playSound(0);
        }
    }

    private void drawIntroImage(Graphics aGraphics) {
        aGraphics.drawImage(introImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    private void drawMenu(Graphics aGraphics) {
        drawMenuBackground(aGraphics);
        // One button per renderer choice, spaced 22 pixels apart from y 120, with the renderer
        // drawing the labels over them.
        for (int i = 0; i < renderer.choices.length; i++) {
            drawButton(aGraphics, screenWidth / 2, 120 + i * 22);
        }
        renderer.drawChoices(126, 22, whiteTextImage, blackTextImage);
    }

    private void drawLegend(Graphics aGraphics) {
        drawMenuBackground(aGraphics);

        // The left column shows giftImages 0 to 5 on page 0 and 6 to 11 on page 1 (i + legendPage
        // * 6). The right column repeats image 12 on page 0 and 13 on page 1.
        for (int i = 0; i < 6; i++) {
            aGraphics.drawImage(giftImages[i + legendPage * 6], 36, 120 + i * 26 - 4, Graphics.HCENTER | Graphics.VCENTER);
            aGraphics.drawImage(giftImages[12 + legendPage], screenWidth - 36, 120 + i * 26 - 4, Graphics.HCENTER | Graphics.VCENTER);
        }

        // The bottom row pairs image 14 with 12 on page 0, and 15 with 13 on page 1.
        switch (legendPage) {
        case 0:
            aGraphics.drawImage(giftImages[14], 36, 272, Graphics.HCENTER | Graphics.VCENTER);
            aGraphics.drawImage(giftImages[12], screenWidth - 36, 272, Graphics.HCENTER | Graphics.VCENTER);
            break;
        case 1:
            aGraphics.drawImage(giftImages[15], 36, 272, Graphics.HCENTER | Graphics.VCENTER);
            aGraphics.drawImage(giftImages[13], screenWidth - 36, 272, Graphics.HCENTER | Graphics.VCENTER);
            break;
        }

        renderer.textImage = blackTextImage;
        renderer.drawLegendText(legendPage);
    }

    private void drawAnswerRows(Graphics aGraphics) {
        drawMenuBackground(aGraphics);
        // Three answer rows at y 145, 167 and 189, one for each of the keys 1 to 3.
        for (int i = 0; i < 3; i++) {
            aGraphics.setColor(0x9FE0);
            aGraphics.fillRect(20, 145 + i * 22, 20, 20);
            aGraphics.setColor(0xFFFFFF);
            aGraphics.drawRect(20, 145 + i * 22, 20, 20);
            drawButton(aGraphics, 130, 145 + i * 22);
        }
        renderer.drawAnswers();
        switch (quizState) {
        case 1: renderer.drawWrongMark(); break;
        case 2: renderer.drawCorrectMark(); break;
        }
    }

    private void drawScoreCard(Graphics aGraphics) {
        drawMenuBackground(aGraphics);
        drawButton(aGraphics, screenWidth / 2, 102);

        renderer.textImage = whiteTextImage;
        renderer.drawText("SCORECARD", screenWidth / 2, 108);

        aGraphics.drawImage(textImages[0], 77, 132, Graphics.LEFT | Graphics.TOP);
        aGraphics.drawImage(textImages[1], 74, 209, Graphics.LEFT | Graphics.TOP);
        aGraphics.drawImage(textImages[2], 89, 154, Graphics.LEFT | Graphics.TOP);
        aGraphics.drawImage(textImages[3], 82, 174, Graphics.LEFT | Graphics.TOP);

        aGraphics.setColor(0xFF0000);
        // The two round scores sit on fixed rows, and the running total is centred below them.
        drawNumber(aGraphics, scoreA, 120, 154);
        drawNumber(aGraphics, scoreB, 120, 174);
        drawNumberAligned(aGraphics, totalScore, screenWidth / 2, 230, Graphics.HCENTER);
    }

    private void drawTopScores(Graphics aGraphics) {
        drawMenuBackground(aGraphics);
        renderer.textImage = blackTextImage;

        // Reads the first five entries of the navigator's topScores and topNames arrays, so both
        // must hold at least five.
        for (int i = 0; i < 5; i++) {
            renderer.drawText(new StringBuffer().append(midlet.navigator.topScores[i]).toString(), 160, 140 + i * 18);
        }
        for (int i = 0; i < 5; i++) {
            renderer.drawText(midlet.navigator.topNames[i], 80, 140 + i * 18);
        }

        renderer.drawText("Name", 80, 125);
        renderer.drawText("Score", 160, 125);
        renderer.drawText("TOP 5", screenWidth / 2, 110);
    }

    private void drawGlobalScores(Graphics aGraphics, String[] scores) {
        drawMenuBackground(aGraphics);
        renderer.textImage = blackTextImage;
        renderer.drawText("GLOBAL SCORECARD", screenWidth / 2, 110);
        // Up to ten rows; indexes past the end of the array and null entries are skipped.
        for (int i = 0; i < 10; i++) {
            if (i < scores.length && scores[i] != null) {
                renderer.drawText(scores[i], screenWidth / 2, 130 + i * 16);
            }
        }
    }

    /**
     * Layout anchor 20 is TOP|LEFT and 36 is BOTTOM|LEFT. Near layers are drawn twice, at -scroll
     * and -scroll + width, so the copy on the right covers the gap as the offset wraps. The sea
     * tiles shift by (bgScrollNear / 2) % 20, moving at half speed with a 20-pixel period, plus an
     * extra tile at the right edge.
     */
    private void drawBackground(Graphics aGraphics, int aLevel) {
        switch (aLevel) {
        case 0:
            for (int i = 0; i < screenWidth; i += 20) {
                aGraphics.drawImage(skyImage, i, 0, 20);
                aGraphics.drawImage(seaImage, i - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            }
            aGraphics.drawImage(seaImage, screenWidth - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            drawGroundStrip(aGraphics, -bgScrollNear + screenWidth);
            drawGroundStrip(aGraphics, -bgScrollNear);
            aGraphics.drawImage(singaporeImage, 0, 85, 20);
            aGraphics.drawImage(waterImage, 126 + bgScrollNear / 2 % 2, 159 + bgScrollNear / 2 % 2, 20);
            aGraphics.drawImage(roadImage, -bgScrollNear + screenWidth, 170, 20);
            aGraphics.drawImage(roadImage, 120 + (-bgScrollNear + screenWidth), 170, 20);
            aGraphics.drawImage(roadImage, 120 - bgScrollNear, 170, 20);
            aGraphics.drawImage(roadImage, -bgScrollNear, 170, 20);
            aGraphics.drawImage(grassImage, -bgScrollNear + screenWidth, screenHeight, 36);
            aGraphics.drawImage(grassImage, -bgScrollNear, screenHeight, 36);
            aGraphics.drawImage(cloudImages[0], 8 - cloudScroll, 99, 20);
            aGraphics.drawImage(cloudImages[1], 180 - cloudScroll, 108, 20);
            aGraphics.drawImage(cloudImages[2], 158 - cloudScroll, 82, 20);
            aGraphics.drawImage(cloudImages[0], 8 - cloudScroll + screenWidth, 99, 20);
            aGraphics.drawImage(cloudImages[1], 180 - cloudScroll + screenWidth, 108, 20);
            aGraphics.drawImage(cloudImages[2], 158 - cloudScroll + screenWidth, 82, 20);
            // The balloon icon moves right with round time: x is 10 at tick 0, 250 at tick 750 and
            // 330 at tick 1000.
            aGraphics.drawImage(balloonImage, 10 + frameCount * 240 / 750, 76, 20);
            break;
        case 1:
            for (int i = 0; i < screenWidth; i += 20) {
                aGraphics.drawImage(skyImage, i, 0, 20);
                aGraphics.drawImage(seaImage, i - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            }
            aGraphics.drawImage(seaImage, screenWidth - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            drawGroundStrip(aGraphics, -bgScrollNear + screenWidth);
            drawGroundStrip(aGraphics, -bgScrollNear);
            aGraphics.drawImage(shImage, 0, 85, 20);
            aGraphics.drawImage(buildingImages[0], 32 - bgScrollFar, 168, 20);
            aGraphics.drawImage(buildingImages[0], 32 + screenWidth - bgScrollFar, 168, 20);
            aGraphics.drawImage(buildingImages[1], 100 - bgScrollFar, 181, 20);
            aGraphics.drawImage(buildingImages[1], 100 + screenWidth - bgScrollFar, 181, 20);
            aGraphics.drawImage(buildingImages[2], 185 - bgScrollFar, 164, 20);
            aGraphics.drawImage(buildingImages[2], 185 - screenWidth - bgScrollFar, 164, 20);
            aGraphics.drawImage(buildingImages[2], 185 + screenWidth - bgScrollFar, 164, 20);
            aGraphics.drawImage(grassLowImage, -bgScrollNear + screenWidth, 240, 20);
            aGraphics.drawImage(grassLowImage, -bgScrollNear, 240, 20);
            aGraphics.drawImage(grassImage, -bgScrollNear + screenWidth, screenHeight, 36);
            aGraphics.drawImage(grassImage, -bgScrollNear, screenHeight, 36);
            aGraphics.drawImage(cloudImages[0], 8 - cloudScroll, 81, 20);
            aGraphics.drawImage(cloudImages[1], 160 - cloudScroll, 105, 20);
            aGraphics.drawImage(cloudImages[2], 72 - cloudScroll, 110, 20);
            aGraphics.drawImage(cloudImages[0], 8 - cloudScroll + screenWidth, 81, 20);
            aGraphics.drawImage(cloudImages[1], 160 - cloudScroll + screenWidth, 105, 20);
            aGraphics.drawImage(cloudImages[2], 72 - cloudScroll + screenWidth, 110, 20);
            aGraphics.drawImage(balloonImage, 10 + frameCount * 240 / 750, 76, 20);
            // The far layer advances only in levels 1 and 3, the two with building images.
            // Elsewhere bgScrollFar stays at 0.
            bgScrollFar++;
            bgScrollFar = bgScrollFar % screenWidth;
            break;
        case 2:
            for (int i = 0; i < screenWidth; i += 20) {
                aGraphics.drawImage(skyImage, i, 0, 20);
                aGraphics.drawImage(seaImage, i - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            }
            aGraphics.drawImage(seaImage, screenWidth - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            drawGroundStrip(aGraphics, -bgScrollNear + screenWidth);
            drawGroundStrip(aGraphics, -bgScrollNear);
            aGraphics.drawImage(hongKongImage, 0, 69, 20);
            aGraphics.drawImage(lampImage, -bgScrollNear + screenWidth, 178, 20);
            aGraphics.drawImage(lampImage, -bgScrollNear, 178, 20);
            aGraphics.drawImage(grassImage, -bgScrollNear + screenWidth, screenHeight, 36);
            aGraphics.drawImage(grassImage, -bgScrollNear, screenHeight, 36);
            aGraphics.drawImage(cloudImages[0], -10 - cloudScroll, 99, 20);
            aGraphics.drawImage(cloudImages[1], 170 - cloudScroll, 100, 20);
            aGraphics.drawImage(cloudImages[2], 105 - cloudScroll, 95, 20);
            aGraphics.drawImage(cloudImages[0], -10 - cloudScroll + screenWidth, 99, 20);
            aGraphics.drawImage(cloudImages[1], 170 - cloudScroll + screenWidth, 100, 20);
            aGraphics.drawImage(cloudImages[2], 105 - cloudScroll + screenWidth, 95, 20);
            aGraphics.drawImage(balloonImage, 10 + frameCount * 240 / 750, 76, 20);
            break;
        case 3:
            for (int i = 0; i < screenWidth; i += 20) {
                aGraphics.drawImage(skyImage, i, 0, 20);
            }
            drawGroundStrip(aGraphics, -bgScrollNear + screenWidth);
            drawGroundStrip(aGraphics, -bgScrollNear);
            aGraphics.drawImage(taipeiImage, 0, 85, 20);
            aGraphics.drawImage(buildingImages[0], 10 - bgScrollFar, 122, 20);
            aGraphics.drawImage(buildingImages[0], 10 + screenWidth - bgScrollFar, 122, 20);
            aGraphics.drawImage(buildingImages[1], 76 - bgScrollFar, 181, 20);
            aGraphics.drawImage(buildingImages[1], 76 + screenWidth - bgScrollFar, 181, 20);
            aGraphics.drawImage(buildingImages[2], 180 - bgScrollFar, 124, 20);
            aGraphics.drawImage(buildingImages[2], 180 - screenWidth - bgScrollFar, 124, 20);
            aGraphics.drawImage(buildingImages[2], 180 + screenWidth - bgScrollFar, 124, 20);
            aGraphics.drawImage(grassLowImage, -bgScrollNear + screenWidth, 240, 20);
            aGraphics.drawImage(grassLowImage, -bgScrollNear, 240, 20);
            aGraphics.drawImage(grassImage, -bgScrollNear + screenWidth, screenHeight, 36);
            aGraphics.drawImage(grassImage, -bgScrollNear, screenHeight, 36);
            aGraphics.drawImage(cloudImages[0], -10 - cloudScroll, 102, 20);
            aGraphics.drawImage(cloudImages[1], 150 - cloudScroll, 100, 20);
            aGraphics.drawImage(cloudImages[2], 85 - cloudScroll, 117, 20);
            aGraphics.drawImage(cloudImages[0], -10 - cloudScroll + screenWidth, 102, 20);
            aGraphics.drawImage(cloudImages[1], 150 - cloudScroll + screenWidth, 100, 20);
            aGraphics.drawImage(cloudImages[2], 85 - cloudScroll + screenWidth, 117, 20);
            aGraphics.drawImage(balloonImage, 10 + frameCount * 240 / 750, 76, 20);
            bgScrollFar++;
            bgScrollFar = bgScrollFar % screenWidth;
            break;
        case 4:
            for (int i = 0; i < screenWidth; i += 20) {
                aGraphics.drawImage(skyImage, i, 0, 20);
                aGraphics.drawImage(seaImage, i - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            }
            aGraphics.drawImage(seaImage, screenWidth - bgScrollNear / 2 % 20, screenHeight - 95, 20);
            drawGroundStrip(aGraphics, -bgScrollNear + screenWidth);
            drawGroundStrip(aGraphics, -bgScrollNear);
            aGraphics.drawImage(sydneyImage, 0, 130, 20);
            aGraphics.drawImage(grassLowImage, -bgScrollNear + screenWidth, 240, 20);
            aGraphics.drawImage(grassLowImage, -bgScrollNear, 240, 20);
            aGraphics.drawImage(grassImage, -bgScrollNear + screenWidth, screenHeight, 36);
            aGraphics.drawImage(grassImage, -bgScrollNear, screenHeight, 36);
            aGraphics.drawImage(lampTwoImage, -bgScrollNear + screenWidth, 160, 20);
            aGraphics.drawImage(lampTwoImage, 120 + (-bgScrollNear + screenWidth), 160, 20);
            aGraphics.drawImage(lampTwoImage, 120 - bgScrollNear, 160, 20);
            aGraphics.drawImage(lampTwoImage, -bgScrollNear, 160, 20);
            aGraphics.drawImage(cloudImages[0], 8 - cloudScroll, 81, 20);
            aGraphics.drawImage(cloudImages[1], 160 - cloudScroll, 105, 20);
            aGraphics.drawImage(cloudImages[2], 72 - cloudScroll, 110, 20);
            aGraphics.drawImage(cloudImages[0], 8 - cloudScroll + screenWidth, 81, 20);
            aGraphics.drawImage(cloudImages[1], 160 - cloudScroll + screenWidth, 105, 20);
            aGraphics.drawImage(cloudImages[2], 72 - cloudScroll + screenWidth, 110, 20);
            aGraphics.drawImage(balloonImage, 10 + frameCount * 240 / 750, 76, 20);
            break;
        }
        // Near layers move 2 + level pixels per paint (4 at level 2), and clouds move 1. All
        // offsets wrap at the screen width to match the doubled drawing above.
        bgScrollNear += 2 + level;
        bgScrollNear = bgScrollNear % screenWidth;
        cloudScroll++;
        cloudScroll = cloudScroll % screenWidth;
    }

    private void drawLevelOver(Graphics aGraphics) {
        aGraphics.drawImage(levelOverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * A 240-wide grey band over the bottom 58 pixels, with five 30 by 2 white dashes spaced 48
     * pixels apart from aX + 5.
     */
    private void drawGroundStrip(Graphics aGraphics, int aX) {
        aGraphics.setColor(0x666666);
        aGraphics.fillRect(aX, screenHeight - 58, 240, 58);
        aGraphics.setColor(0xFFFFFF);
        for (int i = 0; i < 5; i++) {
            aGraphics.fillRect(aX + 5 + i * 48, screenHeight - 32, 30, 2);
        }
    }

    /**
     * Markers float above idle players and are hidden on frame 6, the jump frame. Each player is
     * bottom-anchored 25 pixels above the screen bottom and raised by its jump offset; the left
     * one sits at x 10 and the right one at x 50.
     */
    private void drawPlayerPins(Graphics aGraphics, int aFrameA, int aOffsetA, int aFrameB, int aOffsetB) {
        if (aFrameA != 6) {
            aGraphics.drawImage(leftMarkerImage, leftPlayerImages[aFrameA].getWidth() / 2 + 10, screenHeight - 110, Graphics.HCENTER | Graphics.TOP);
        }
        if (aFrameB != 6) {
            aGraphics.drawImage(rightMarkerImage, rightPlayerImages[aFrameB].getWidth() / 2 + 50, screenHeight - 110, Graphics.HCENTER | Graphics.TOP);
        }
        aGraphics.drawImage(leftPlayerImages[aFrameA], 10, screenHeight - aOffsetA - 25, Graphics.LEFT | Graphics.BOTTOM);
        aGraphics.drawImage(rightPlayerImages[aFrameB], 50, screenHeight - aOffsetB - 25, Graphics.LEFT | Graphics.BOTTOM);
    }

    private void drawBalloons(Graphics aGraphics) {
        for (int i = 0; i < 4; i++) {
            drawBalloon(aGraphics, balloons[i]);
        }
    }

    private void drawBalloon(Graphics aGraphics, Balloon aBalloon) {
        if (aBalloon.giftIndex != -1) {
            aGraphics.drawImage(giftImages[aBalloon.giftIndex], aBalloon.x, aBalloon.y, Graphics.LEFT | Graphics.BOTTOM);
        }
    }

    /**
     * When the panel image is missing, this paint only loads it and does not draw it, so the panel
     * reappears from the next paint. The scores are drawn either way.
     */
    private void drawPanel(Graphics aGraphics, int aScoreA, int aScoreB) {
        if (panelImage != null) {
            aGraphics.drawImage(panelImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            panelImage = loadImage("/panel/panel.png");
        }
        aGraphics.setColor(0xFF0000);
        drawNumber(aGraphics, aScoreA, 112, 53);
        drawNumber(aGraphics, aScoreB, 196, 53);
    }

    private void drawTimer(Graphics aGraphics, int aTime) {
        // Maps ticks to a countdown: tick 0 shows 80, tick 500 shows 40 and tick 1000 shows 0.
        // Only the ones and tens digits are drawn, with the ones digit on the right.
        int seconds = 80 - aTime * 80 / 1000;
        aGraphics.drawImage(timeImage, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
        aGraphics.drawImage(digitImages[seconds % 10], screenWidth - 78 + 66, screenHeight - 19 + 5, Graphics.LEFT | Graphics.TOP);
        aGraphics.drawImage(digitImages[(seconds / 10) % 10], screenWidth - 78 + 56, screenHeight - 19 + 5, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The digit count comes from dividing by 10 while the quotient is nonzero; ten passes cover
     * any int. Digits are 10 pixels wide and drawn right to left with the leftmost at aX. For
     * example, 250 has 3 digits, so 0 is drawn at aX+20, 5 at aX+10 and 2 at aX. aNumber must not
     * be negative, since its remainder indexes digitImages.
     */
    private void drawNumber(Graphics aGraphics, int aNumber, int aX, int aY) {
        int temp = aNumber;
        int digits = 1;
        for (int i = 0; i < 10; i++) {
            if (temp / 10 != 0) {
                digits++;
                temp /= 10;
            }
        }
        for (int i = 0; i < digits; i++) {
            aGraphics.drawImage(digitImages[aNumber % 10], aX + digits * 10 - 10 * i - 10, aY, Graphics.LEFT | Graphics.TOP);
            aNumber /= 10;
        }
    }

    /**
     * Digits are 8 pixels wide here. HCENTER shifts the start left by half the width and RIGHT by
     * the full width; any other anchor treats aX as the left edge. For example, 1500 centred on
     * 120 gives 4 digits and a start of 104, so 1 lands at 104, 5 at 112, 0 at 120 and 0 at 128.
     */
    private void drawNumberAligned(Graphics aGraphics, int aNumber, int aX, int aY, int aAlign) {
        int digits = 1;
        int temp = aNumber;
        for (int i = 0; i < 10; i++) {
            temp /= 10;
            if (temp != 0) digits++;
        }
        switch (aAlign) {
        case Graphics.HCENTER:
            aX = aX - digits * 4;
            break;
        case Graphics.RIGHT:
            aX = aX - digits * 8;
            break;
        }
        for (int i = 0; i < digits; i++) {
            aGraphics.drawImage(digitImages[aNumber % 10], aX + digits * 8 - 8 * i - 8, aY, Graphics.LEFT | Graphics.TOP);
            aNumber /= 10;
        }
    }

    /**
     * A 158 by 20 filled box with a black outline, centred horizontally on aX with its top edge at
     * aY.
     */
    private static void drawButton(Graphics aGraphics, int aX, int aY) {
        aGraphics.setColor(0xEE0048);
        aGraphics.fillRect(aX - 79, aY, 158, 20);
        aGraphics.setColor(0);
        aGraphics.drawRect(aX - 79, aY, 158, 20);
    }

    /**
     * When no menu image is held, this paint frees every gameplay image, loads the menu background
     * and draws nothing. Drawing resumes on the next paint. The menu image then stays loaded until
     * loadLevelImages drops it.
     */
    private void drawMenuBackground(Graphics aGraphics) {
        if (menuImage != null) {
            aGraphics.drawImage(menuImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        } else {
            gameOverImage = null;
            levelImage = null;
            panelImage = null;
            releaseLevelImages();
            menuImage = loadImage("/menu.png");
        }
    }

    /**
     * Same lazy pattern as the menu background: the first paint frees the level images and loads
     * the picture, and later paints draw it centred.
     */
    private void drawGameOverBackground(Graphics aGraphics) {
        if (gameOverImage != null) {
            aGraphics.drawImage(gameOverImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        } else {
            releaseLevelImages();
            gameOverImage = loadImage("/go.png");
        }
    }

    /**
     * Returns null on an IOException after printing the path, so every caller must cope with a
     * null image.
     */
    private static Image loadImage(String aPath) {
        Image image = null;
        try {
            image = Image.createImage(aPath);
        } catch (IOException ioe) {
            System.out.println(aPath);
        }
        return image;
    }
}
