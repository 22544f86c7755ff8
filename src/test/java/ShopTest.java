import static org.junit.Assert.*;

import org.junit.*;

/** The mall's item shop (道具商店) and equipment shop (神器商店), played with the keys. */
public class ShopTest extends Phone {
    Hero h;

    @Before
    public void start() {
        GameMenu.dialogOpen = false;
        GameState.newGame();
        h = GameState.hero;
    }

    // a dialog is up: let it grow, close it with fire, then one tick for the screen to see it
    static void ok() {
        // A missing popup fails here, before fire reaches the shop screen instead.
        assertTrue("dialog", GameMenu.dialogOpen);
        Phone.ticks(6);
        Phone.press(16384);
        Phone.ticks(1);
    }

    static void row(byte[] list, int r) {
        // The 40-press cap ends the loop on a list that never reaches r, and the assert then
        // reports it.
        for (int i = 0; i < 40 && GameMenu.scrollPosition(list) != r; i++) Phone.press(2);
        assertEquals(r, GameMenu.scrollPosition(list));
    }

    // from play: right soft key opens the mall, fire opens its row r
    static void mall(int r) {
        Phone.press(8192);
        assertEquals(15, GameState.state);
        row(GameMenu.buffer, r);
        Phone.press(16384);
    }

    // the item shop's buy list (its cursor is not reset to the top when the shop reopens)
    static byte[] buyList() {
        // This is a private field read through reflection; the cursor survives reopening, so tests
        // move to row 0 first.
        return ((byte[][]) field(GameMenu.class, "shopListCursors"))[0];
    }

    static void keys(int mask, int n) {
        for (int i = 0; i < n; i++) Phone.press(mask);
    }

    // back out of a shop and the mall to play
    static void leave() {
        // The first back closes the shop into the mall (15), and the second returns to play (8).
        Phone.press(8192);
        assertEquals(15, GameState.state);
        Phone.press(8192);
        assertEquals(8, GameState.state);
    }

    @Test
    public void itemShopBuysAnAmountAndSellsForHalf() throws Exception {
        mall(1);
        row(buyList(), 0);
        Phone.press(16384); // 小还丹 20G: amount popup
        keys(1, 2); // amount 3
        Phone.press(16384);
        ok();
        // Three at 20G: 2000 - 60 = 1940, and the stock of 3 becomes 6.
        assertEquals(2000 - 60, h.getGold());
        assertEquals(6, h.findDrugById(0).count);
        Phone.press(8); // 卖出: 小还丹 is the first row
        Phone.press(16384);
        Phone.press(1); // amount 2
        Phone.press(16384);
        // Two sold at half of 20G: 1940 + 20 = 1960.
        assertEquals(1940 + 2 * 20 / 2, h.getGold());
        assertEquals(4, h.findDrugById(0).count);
        leave();
    }

    @Test
    public void equipmentShopBuysAndSells() {
        mall(0);
        row(GameMenu.shopLists[0], 3); // 锁子甲 360G
        // One fire chooses the row and the second confirms.
        keys(16384, 2);
        ok();
        assertEquals(2000 - 360, h.getGold());
        assertNotNull(h.findItemsById(4));
        Phone.press(8); // 卖出: the 铁剑 (100G) is the first row
        keys(16384, 2);
        // The 铁剑 sells for half of 100G: 1640 + 50 = 1690.
        assertEquals(1640 + 50, h.getGold());
        assertNull(h.findItemsById(0));
        leave();
    }

    @Test
    public void shopsRefuseWithoutGoldOrRoom() throws Exception {
        // 2000 - 1990 leaves 10 gold, half the price of one 小还丹.
        h.addGold(-1990);
        mall(1);
        row(buyList(), 0);
        keys(16384, 2); // 小还丹 for 10 gold: refused
        ok();
        assertEquals(10, h.getGold());
        assertEquals(3, h.findDrugById(0).count);
        Phone.press(8192);
        h.addGold(990);
        while (h.countFreeSlots() > 3) h.addEquipment(0);
        row(buyList(), 6); // 新手礼包 100G, 4 kinds: needs 4 free slots
        keys(16384, 2);
        ok();
        assertEquals(1000, h.getGold());
        // This frees the fourth slot.
        Hero.removeFromBag(20);
        keys(16384, 2);
        ok();
        assertEquals(900, h.getGold());
        // The pack adds 5 to the 3 of id 0 and gives 3 of id 5; the price is 1000 - 100 = 900.
        assertEquals(8, h.findDrugById(0).count);
        assertEquals(3, h.findDrugById(5).count);
        while (h.addEquipment(0)) {
        }
        Phone.press(16384); // bag full
        ok();
        assertEquals(900, h.getGold());
        leave();
        // Two free slots is one short of the set's three.
        for (int i = 126; i > 124; i--) Hero.removeFromBag(i);
        mall(0);
        row(GameMenu.shopLists[0], 9); // 新手套装 150G: 铁剑 布衣 布帽, needs 3 free slots
        keys(16384, 2);
        ok();
        assertEquals(900, h.getGold());
        Hero.removeFromBag(124);
        keys(16384, 2);
        ok();
        assertEquals(750, h.getGold());
        assertEquals(0, h.countFreeSlots());
        assertEquals(2, h.findItemsById(9).length);
        leave();
    }
}
