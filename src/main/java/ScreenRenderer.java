/*
 * Holds the menu and text-page state (current list, selection, scroll and quiz question) and draws
 * it with the bitmap font. showScreen picks the list or text and resets selection and scroll, the
 * key handlers move within it, and the draw methods paint it. graphics must be set before any
 * drawing, and textImage before drawText; drawChoices sets textImage itself.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the words of the menus, text screens, legend and quiz with the bitmap font. The font strip
 * holds ASCII 32..126 in 7x10 px cells in one row.
 */
public final class ScreenRenderer {
    Graphics graphics;
    Image textImage;
    int selectedItem;
    String[] choices;

    int screenWidth;
    int screenHeight;
    /**
     * Quiz question number: QUIZ[question * 4] is its text and the next three entries are its
     * answers.
     */
    int question;
    int scroll;
    /**
     * Set by drawTextPage; scrollDown needs it, so a page must be drawn before it scrolls.
     */
    int pageLines;
    String[] text;

    /**
     * Not static, because setSound rewrites item 2 in place, and while choices points here the new
     * label shows at once.
     */
    String[] mainMenu = new String[] {
        "Start", "Help", "Sound: on", "Top 5", "Global scorecard", "About", "Exit"
    };
    static final String[] PAUSE_MENU = new String[] {
        "Resume", "Restart", "Main menu", "Exit"
    };
    static final String[] HELP = new String[] {
        "HELP", "", "1: left player jumps", "2: right player jumps", "",
        "Good gifts: +100", "Bad gifts: -50", "A score never goes below 0", "",
        "A round lasts 80 seconds.", "Under 1000 in a round", "ends the game, else a quiz:",
        "a right answer adds 500.", "", "*: pause menu", "#: pause", "", "FIRE: back"
    };
    static final String[] ABOUT = new String[] {
        "ABOUT", "", "JNJ Balloon Gifts", "Version 1.0.0", "",
        "Two players catch gifts", "over five cities.", "", "FIRE: back"
    };
    // Each question is followed by its three answers; the right one stands where answerTable says.
    static final String[] QUIZ = new String[] {
        "Level 1 takes place in?", "Sydney", "Singapore", "Taipei",
        "Shanghai is in?", "China", "Japan", "Korea",
        "Taipei lies on?", "Hainan", "Taiwan", "Luzon",
        "Sydney is in?", "New Zealand", "Fiji", "Australia",
        "Hong Kong pays in?", "Yen", "Hong Kong dollars", "Euros",
        "Singapore's symbol is the?", "Kangaroo", "Merlion", "Panda",
        "Sydney is known for its?", "Opera House", "Big Ben", "Eiffel Tower",
        "Shanghai's river is the?", "Huangpu", "Thames", "Nile"
    };

    public ScreenRenderer(int aWidth, int aHeight) {
        screenWidth = aWidth;
        screenHeight = aHeight;
        choices = mainMenu;
    }

    /**
     * 0 main menu, 1 pause menu, 2 help, 3 the global-scorecard question, 4 about, 5 the
     * end-of-game question, 6 the gift legend, 7 the quiz on the current question.
     */
    void showScreen(int aScreen) {
        // Screens 3, 5 and 6 change nothing but selection and scroll, keeping the last choices and
        // text.
        selectedItem = 0;
        scroll = 0;
        switch (aScreen) {
        case 0: choices = mainMenu; break;
        case 1: choices = PAUSE_MENU; break;
        case 2: text = HELP; break;
        case 4: text = ABOUT; break;
        // Example: question 2 takes QUIZ[9..11], which are Hainan, Taiwan and Luzon.
        case 7:
            choices = new String[3];
            for (int i = 0; i < 3; i++) {
                choices[i] = QUIZ[question * 4 + i + 1];
            }
            break;
        }
    }

    void moveUp() {
        // Wraps at both ends: in the seven-item main menu, up from 0 goes to 6.
        selectedItem = selectedItem == 0 ? choices.length - 1 : selectedItem - 1;
    }

    void moveDown() {
        selectedItem = selectedItem == choices.length - 1 ? 0 : selectedItem + 1;
    }

    void setSound(boolean aOn) {
        mainMenu[2] = aOn ? "Sound: on" : "Sound: off";
    }

    void drawText(String aText, int aX, int aY) {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        // Centres on aX at 7 px a glyph: "GAME OVER" has 9 glyphs, 63 / 2 = 31, so it starts at aX
        // - 31.
        int x = aX - aText.length() * 7 / 2;
        for (int i = 0; i < aText.length(); i++) {
            int glyph = aText.charAt(i) - 32;
            if (glyph < 0 || glyph > 94) {
                glyph = '?' - 32;
            }
            // The cell is clipped to 7x10 px within the caller's clip, and the strip is drawn
            // shifted left by glyph * 7 so only that glyph lands in it; '!' is glyph 1, shifted 7
            // px.
            graphics.setClip(x, aY, 7, 10);
            graphics.clipRect(clipX, clipY, clipWidth, clipHeight);
            graphics.drawImage(textImage, x - glyph * 7, aY, Graphics.LEFT | Graphics.TOP);
            x += 7;
        }
        // Restores the caller's clip.
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    void drawChoices(int aY, int aStep, Image aSelectedImage, Image aOtherImage) {
        for (int i = 0; i < choices.length; i++) {
            textImage = i == selectedItem ? aSelectedImage : aOtherImage;
            drawText(choices[i], screenWidth / 2, aY + i * aStep);
        }
    }

    void drawTextPage(int aY, int aStep, int aLines) {
        pageLines = aLines;
        for (int i = 0; i < aLines && scroll + i < text.length; i++) {
            drawText(text[scroll + i], screenWidth / 2, aY + i * aStep);
        }
    }

    void scrollUp() {
        if (scroll > 0) scroll--;
    }

    void scrollDown() {
        // Stops when the last line is on the page: HELP's 18 lines on a 10-line page allow scroll
        // 0..8, and ABOUT's 9 lines never scroll.
        if (scroll + pageLines < text.length) scroll++;
    }

    void drawPromptText() {
        drawText("Show the global", screenWidth / 2, 130);
        drawText("scorecard?", screenWidth / 2, 148);
        drawSoftKeys();
    }

    void drawConfirmText() {
        drawText("GAME OVER", screenWidth / 2, 112);
        drawText("Send your score to", screenWidth / 2, 130);
        drawText("the global scorecard?", screenWidth / 2, 148);
        drawSoftKeys();
    }

    private void drawSoftKeys() {
        drawText("Yes (*)", 30, screenHeight - 14);
        drawText("No (#)", screenWidth - 27, screenHeight - 14);
    }

    void drawLegendText(int aPage) {
        drawText(aPage == 0 ? "GOOD GIFTS" : "BAD GIFTS", screenWidth / 2, 96);
        for (int i = 0; i < 6; i++) {
            // Six rows 26 px apart, from y 111 to 241.
            drawText(aPage == 0 ? "+100" : "-50", screenWidth / 2, 111 + i * 26);
        }
        drawText(aPage == 0 ? "FIRE: next" : "FIRE: play", screenWidth / 2, 292);
    }

    void drawAnswers() {
        drawText(QUIZ[question * 4], screenWidth / 2, 120);
        for (int i = 0; i < 3; i++) {
            // Numbers stand at x 30 and answers are centred at x 130, in rows 22 px apart from y
            // 150.
            drawText(String.valueOf(i + 1), 30, 150 + i * 22);
            drawText(choices[i], 130, 150 + i * 22);
        }
        graphics.setColor(0xFFFF00);
        // With item 1 selected the frame spans y 165 to 189, around the answer text at 172.
        graphics.drawRect(49, 143 + selectedItem * 22, 161, 24);
    }

    void drawCorrectMark() {
        graphics.setColor(0x00C000);
        // The same 30x30 square at 105,225 holds this tick and the cross of drawWrongMark.
        graphics.fillRect(105, 225, 30, 30);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(111, 240, 118, 248);
        graphics.drawLine(118, 248, 130, 230);
    }

    void drawWrongMark() {
        graphics.setColor(0xD00000);
        graphics.fillRect(105, 225, 30, 30);
        graphics.setColor(0xFFFFFF);
        graphics.drawLine(111, 231, 129, 249);
        graphics.drawLine(129, 231, 111, 249);
    }
}
