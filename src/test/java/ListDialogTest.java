/*
 * Checks the scroll state GameMenu keeps for lists: paging items into rows, wrapping the cursor at
 * both ends, shrinking the item count, the codes its key readers return, dialog keys while the
 * dialog grows, and the menu id stack. Each test starts from a new game with the hub opened. Each
 * test ends with MenuTest's cleanup. The list helper builds a nine-byte list state. The key helper
 * feeds one key mask to the reader that matches the array and clears Input afterwards, so no key
 * carries over to the next read.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules every menu rests on: list paging and wrapping, shrinking lists, dialog keys, the menu stack. */
public class ListDialogTest extends Phone {

    @Before
    public void hub() {
        GameMenu.dialogOpen = false;
        GameState.newGame();
        // The left soft key opens the hub from play, so the stack already holds one menu before
        // any test pushes more.
        Phone.press(4096);
    }

    @After
    public void clean() {
        // Reuses MenuTest's cleanup, which drains pending payment answers and deletes the save
        // store.
        new MenuTest().clean();
    }

    /**
     * Builds a nine-byte list state for the given item and row counts, then steps the cursor
     * forward `at` times. Every list in these tests shares the -1, 2 and 20 arguments.
     */
    static byte[] list(int items, int rows, int at) {
        byte[] s = new byte[9];
        GameMenu.initScroll(s, items, rows, (byte) -1, (byte) 2, 20);
        for (int i = 0; i < at; i++) {
            GameMenu.stepForward(s);
        }
        return s;
    }

    static int key(byte[] s, int mask) {
        Input.keyPressed(mask);
        // A nine-byte array is a list state read by readInput. Any other length, such as the
        // three-byte range state, goes to pollScrollKey.
        int r = s.length == 9 ? GameMenu.readInput(s) : GameMenu.pollScrollKey(s);
        Input.clear();
        return r;
    }

    @Test
    public void pagingCountsEveryRowAndWrapsAtBothEnds() {
        byte[] s = list(23, 5, 0);
        assertEquals(5, s[2]); // pages
        assertEquals(3, s[4]); // rows on the last page
        assertEquals(23, GameMenu.scrollCount(s));
        // Twenty-three steps forward visit positions 1 to 22 and then 23 % 23 = 0, back at the
        // top. The loop below then wraps from 0 to 22 first.
        for (int i = 1; i <= 23; i++) {
            GameMenu.stepForward(s);
            assertEquals(i % 23, GameMenu.scrollPosition(s));
        }
        for (int i = 22; i >= 0; i--) {
            GameMenu.stepBack(s);
            assertEquals(i, GameMenu.scrollPosition(s));
        }
        assertEquals(5, list(10, 5, 0)[4]); // an exact multiple fills the last page
        // Three items fit on one page. UP (mask 1) at position 0 returns -4 and wraps to the last
        // row, 2. DOWN (2) returns -5 and wraps back to 0.
        assertEquals(-4, key(s = list(3, 5, 0), 1));
        assertEquals(2, GameMenu.scrollPosition(s)); // one page wraps too
        assertEquals(-5, key(s, 2));
        assertEquals(0, GameMenu.scrollPosition(s));
        s = list(0, 5, 0);
        assertEquals(0, GameMenu.scrollCount(s));
        assertEquals(-3, key(s, 2)); // an empty list does not move
        // FIRE still answers -1 and 32768 answers -2 on an empty list.
        assertEquals(-1, key(s, 16384));
        assertEquals(-2, key(s, 32768));
        // A three-byte range state over 7 values. LEFT (4) from 0 returns -7 and wraps to 6. RIGHT
        // (8) returns -6 and wraps back to 0. The left soft key gives -1.
        byte[] c = new byte[3];
        GameMenu.initScrollRange(c, 7, 0);
        assertEquals(-7, key(c, 4));
        assertEquals(6, c[0]);
        assertEquals(-6, key(c, 8));
        assertEquals(0, c[0]);
        assertEquals(-1, key(c, 4096));
    }

    @Test
    public void shrinkingAListKeepsTheCursorOnIt() {
        // In the first case the cursor is on item 9 of 10, and cutting the list to 9 items moves
        // it to the new last item, 8. A cursor already inside the new count, as in the second
        // case, stays where it is.
        int[][] cases = { // items, rows per page, cursor, new count, cursor after (-1: anywhere on the list)
                {10, 4, 9, 9, 8}, {10, 4, 3, 9, 3}, {5, 4, 2, 8, 2}, {3, 4, 2, 1, 0}, {4, 2, 3, 2, -1}, {6, 4, 5, 3, -1}};
        for (int[] c : cases) {
            byte[] s = list(c[0], c[1], c[2]);
            GameMenu.setScrollCount(s, c[3]);
            String at = c[0] + " rows, cursor " + c[2] + ", down to " + c[3];
            int pos = GameMenu.scrollPosition(s);
            assertEquals(at, c[3], GameMenu.scrollCount(s));
            assertTrue(at + ": " + pos, c[4] < 0 ? pos >= 0 && pos < c[3] : pos == c[4]);
        }
        // Shrinking to zero items leaves both the count and the cursor at 0.
        byte[] s = list(5, 4, 3);
        GameMenu.setScrollCount(s, 0);
        assertEquals(0, GameMenu.scrollCount(s));
        assertEquals(0, GameMenu.scrollPosition(s));
    }

    @Test
    public void dialogAnswersOnlyOnceGrownWithItsKeys() {
        // Columns are dialog style, key mask and the expected dialogResult. Style 0 maps the left
        // soft, back and fire keys to 1, 2 and 3. Style 1 answers mask 128 with 3. Style 3 answers
        // fire with 0.
        int[][] cases = {{0, 4096, 1}, {0, 8192, 2}, {0, 16384, 3}, {1, 128, 3}, {3, 16384, 0}, {3, 4096, 1}};
        for (int[] c : cases) {
            GameMenu.showDialog("text", "ok", "no", c[0]);
            Phone.press(c[1]); // still growing: the key is dropped
            assertTrue(GameMenu.dialogOpen);
            // Seven ticks let the dialog finish growing, so this second press is the one that gets
            // read.
            Phone.ticks(7);
            Phone.press(c[1]);
            assertEquals("style " + c[0] + " key " + c[1], c[2], GameMenu.dialogResult);
            // The dialog stays open only when the answer is 0.
            assertEquals(c[2] == 0, GameMenu.dialogOpen);
        }
        // None of the dialogs left the hub state.
        assertEquals(7, GameState.state);
        GameMenu.showDialog("1&2&3&4&5&6&7&8", "ok", null, 0); // 45 px of text room
        Phone.ticks(7);
        // Holding DOWN for 40 ticks scrolls the text to its limit, the 45 px of room minus eight
        // lines of font height. Holding UP returns it to 0, and the dialog stays open throughout.
        Phone.hold(2, 40);
        int bottom = 45 - 8 * FontMetrics.height;
        assertEquals(bottom, field(GameMenu.class, "textScroll"));
        Phone.hold(1, 40);
        assertEquals(0, field(GameMenu.class, "textScroll"));
        assertTrue(GameMenu.dialogOpen);
    }

    @Test
    public void pushingAnIdOnTheStackCutsBackToIt() {
        // The hub is already on the stack, so pushing 6 and 21 puts the top at 2. Pushing 6 again
        // cuts back to its slot, 1. Pushing 14, the hub, cuts back to 0.
        GameMenu.pushId(6);
        GameMenu.pushId(21);
        assertEquals(2, top());
        GameMenu.pushId(6);
        assertEquals(1, top());
        assertEquals(6, screen());
        GameMenu.pushId(14);
        assertEquals(0, top());
        // Two pops empty the stack, leaving top and current id at -1. A push then starts again at
        // slot 0.
        GameMenu.popId();
        GameMenu.popId();
        assertEquals(-1, top());
        assertEquals(-1, screen());
        GameMenu.pushId(9);
        assertEquals(0, top());
    }

    static int top() {
        return (Integer) field(GameMenu.class, "stackTop");
    }
}
