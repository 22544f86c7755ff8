/*
 * Drives the paid mall rows against SmsPayment, which answers unpaid unless answerPaid(true) was
 * called. GameMenu.disabled stays set while a payment is sending. awaitAnswer ticks until it
 * clears, for at most 40 ticks, and fails if it does not clear. pixel paints one frame into a
 * 240x320 image and reads a single colour from it. unpaid resets the answer to unpaid and runs
 * MenuTest's cleanup, so every test starts unpaid.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The SMS payment stand-in behind the coin service, the level limit and the paid mall rows. */
public class PaymentTest extends Phone {

    static final int FIRE = 16384, LEFT_SOFT = 4096, BACK = 8192, DOWN = 2;

    @Before
    public void newGame() {
        GameMenu.dialogOpen = GameMenu.disabled = false;
        GameMenu.resetCursor(GameMenu.buffer);
        GameState.newGame();
        Phone.ticks(1);
    }

    @After
    public void unpaid() {
        SmsPayment.answerPaid(false);
        new MenuTest().clean();
    }

    /** Opens mall row r from play. */
    static void mall(int r) {
        // BACK opens the mall from play, and r presses of DOWN move to row r.
        Phone.press(BACK);
        for (int i = 0; i < r; i++) {
            Phone.press(DOWN);
        }
        Phone.press(FIRE);
    }

    /** Runs ticks while the payment is being sent; true if it was still sending after the first. */
    static boolean awaitAnswer() {
        // Sampled before any tick, so the result says whether the payment was already sending when
        // called.
        boolean sending = GameMenu.disabled;
        for (int i = 0; i < 40 && GameMenu.disabled; i++) {
            Phone.ticks(1);
        }
        assertFalse("answered", GameMenu.disabled);
        return sending;
    }

    /** Colour of a screen pixel as the game paints it now. */
    static int pixel(int x, int y) {
        Image img = Image.createImage(240, 320);
        GameState.paint(img.getGraphics());
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        // The mask drops alpha so the colour compares as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void coinServiceUnpaidAddsNoGoldAndTheMallAnswersAgain() {
        mall(5);
        assertEquals(7, screen());
        assertNotEquals(0x353821, pixel(178, 170));
        // The left soft key starts the payment, which sets disabled and draws the sending box.
        Phone.press(LEFT_SOFT);
        assertTrue(GameMenu.disabled);
        assertEquals(0x353821, pixel(178, 170)); // the "发送中…" box
        Phone.press(BACK);
        // While the payment is sending, FIRE in the mall does not open the row, so the mall stays
        // on screen 12.
        Phone.press(FIRE); // the mall waits for the answer
        assertEquals(12, screen());
        assertTrue(awaitAnswer());
        assertTrue(GameMenu.dialogOpen);
        assertEquals("支付未完成，没有获得金币", MenuTest.dialogText());
        // Unpaid leaves the new game's 2000 gold.
        assertEquals(2000, GameState.hero.getGold());
        MenuTest.answer(LEFT_SOFT);
        Phone.press(FIRE);
        assertEquals(7, screen());
    }

    @Test
    public void coinServicePaidAddsTheTiersGold() {
        SmsPayment.answerPaid(true);
        mall(5);
        Phone.press(DOWN); // second tier: 2600
        Phone.press(LEFT_SOFT);
        assertTrue(awaitAnswer());
        // The second tier adds 2600 to the starting 2000 gold.
        assertEquals(4600, GameState.hero.getGold());
    }

    @Test
    public void levelLimitUnpaidStaysLocked() {
        mall(2);
        assertEquals(8, screen());
        Phone.press(FIRE);
        // FIRE selects limit 0 and starts paying. Unpaid, that limit stays 0 and the selection
        // returns to -1.
        assertEquals(0, GameState.selectedLimit);
        assertTrue(awaitAnswer());
        assertEquals("支付未完成，级别限制没有开启", MenuTest.dialogText());
        assertEquals(0, GameState.levelLimits[0][1]);
        assertEquals(-1, GameState.selectedLimit);
        MenuTest.answer(LEFT_SOFT);
        // With both limits already open, FIRE only shows a notice and starts no payment.
        GameState.levelLimits[0][1] = GameState.levelLimits[1][1] = 1;
        Phone.press(FIRE);
        assertEquals("所有的级别限制都已开启", MenuTest.dialogText());
        assertFalse(GameMenu.disabled);
        MenuTest.answer(LEFT_SOFT);
        assertNotEquals(8, screen());
    }

    @Test
    public void unpaidDoubleExperienceAndQuickLevelUpChangeNothing() {
        // Rows 3 and 4 start paying as soon as they open. Unpaid, the hero keeps level 1 and 0
        // experience, and double experience stays off.
        for (int row = 3; row <= 4; row++) {
            newGame();
            mall(row);
            assertTrue(awaitAnswer());
            assertEquals("支付未完成", MenuTest.dialogText());
            assertFalse(Hero.doubleExp);
            assertEquals(1, GameState.hero.stats[0]);
            assertEquals(0, GameState.hero.stats[10]);
        }
    }
}
