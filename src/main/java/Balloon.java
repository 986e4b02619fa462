/**
 * One gift slot. x and y are the gift's bottom-left corner; giftIndex -1 marks a free slot.
 */
public final class Balloon {
    int x;
    int y;
    int giftIndex = -1;

    int screenWidth;
    int screenHeight;

    public Balloon(int aWidth, int aHeight) {
        screenWidth = aWidth;
        screenHeight = aHeight;
    }

    /**
     * The gift enters at the right edge, its bottom 115 px above the screen's bottom, give or take
     * aDy. Players stand with their feet 25 px up and are 50 px tall, so a jump of 21..60 px
     * reaches it.
     */
    void spawn(int aDy, int aGift) {
        x = screenWidth;
        y = screenHeight - 115 + aDy;
        giftIndex = aGift;
    }

    void move(int aSpeed) {
        if (giftIndex != -1) {
            x -= aSpeed;
            // Gifts are 20 px wide; once fully past the left edge the slot is free again.
            if (x <= -20) {
                giftIndex = -1;
            }
        }
    }

    int checkLeft(int aJump, int aGiftWidth) {
        return check(10, aJump, aGiftWidth);
    }

    int checkRight(int aJump, int aGiftWidth) {
        return check(50, aJump, aGiftWidth);
    }

    /**
     * The player's 30x50 frame stands at aPlayerX, raised by aJump. A caught gift is moved out of
     * sight at the left edge, and the next move frees its slot.
     */
    private int check(int aPlayerX, int aJump, int aGiftWidth) {
        int feet = screenHeight - 25 - aJump;
        if (x < aPlayerX + 30 && x + aGiftWidth > aPlayerX && y > feet - 50 && y - aGiftWidth < feet) {
            x = -aGiftWidth;
            return giftIndex < 6 ? 100 : -50;
        }
        return 0;
    }
}
