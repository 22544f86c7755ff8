import static org.junit.Assert.*;

import java.util.Random;
import org.junit.*;

/** Smelting (合成, craft menu 10 in state 24): equipment + 血晶石 + up to nine 精炼之血. */
public class SmeltTest extends Phone {
    Hero h;

    @Before
    public void start() {
        GameMenu.dialogOpen = false;
        GameState.newGame();
        h = GameState.hero;
    }

    // craft button c (0 装备, 1 血晶石, 2 精炼之血, 3 合成) and fire
    static void button(int c) {
        // With four buttons, at most four presses visit each one.
        for (int i = 0; i < 4 && GameMenu.craftMenuCursor[0] != c; i++) Phone.press(2);
        Phone.press(16384);
    }

    // the craft button's notice, then the bag on its tab: fire n times on the row of drug id
    // (or on the first equipment when id < 0), back to the craft screen
    void pick(int c, int id, int n) {
        button(c);
        ShopTest.ok();
        assertEquals(21, screen());
        int r = 0;
        while (id >= 0 && GameMenu.goodsItems[r].id != id) r++;
        // Tab 2 lists equipment and tab 1 lists drugs.
        ShopTest.row(GameMenu.tabScrolls[id < 0 ? 2 : 1], r);
        ShopTest.keys(16384, n);
        // If fire left the bag open, back returns to the craft screen (10).
        if (screen() == 21) Phone.press(8192);
        assertEquals(10, screen());
    }


    @Test
    public void craftMenuRaisesTheGradeAndGivesTheItemBack() {
        h.addDrug(8);
        // Three at the start plus two makes five: 50 + 5 x 10 = 100% at grade 0, so the roll
        // cannot fail.
        h.addDrug(8); // five refine bloods: 50% + 5 x 10%
        ShopTest.mall(6);
        assertEquals(24, GameState.state);
        pick(0, -1, 1); // 铁剑, attack 8
        pick(1, 7, 1);
        pick(2, 8, 5);
        assertEquals(5, Hero.smeltHelpers.size());
        assertEquals(100, h.calcSmeltChance(Hero.smeltItem.getAttr(26)));
        button(3);
        Phone.ticks(101);
        ShopTest.ok();
        assertEquals(1, Hero.smeltItem.getAttr(26));
        // Grade 1 raises the 铁剑's attack from 8 to 9.
        assertEquals(9, Hero.smeltItem.getAttr(1));
        assertNull(h.findDrugById(7));
        assertNull(h.findDrugById(8));
        Phone.press(8192);
        assertEquals(8, GameState.state);
        assertEquals(1, h.findItemsById(0)[0].getAttr(26));
    }

    @Test
    public void smeltRulesRatesAndCancel() throws Exception {
        // Chance falls by 10 per grade from 50%: 50, 40, 30, 20, 10, and 0 at the top grade 5.
        for (int g = 0; g <= 5; g++) assertEquals(g < 5 ? 50 - 10 * g : 0, h.calcSmeltChance(g));
        // completeSmelt returns 1 when empty, 2 without a crystal and 3 on a failed roll.
        assertEquals(1, h.completeSmelt()); // nothing loaded
        Item sword = (Item) Hero.bag[0];
        int attack = h.stats[8];
        h.equipItem(0);
        Consumable crystal = h.findDrugById(7), blood = h.findDrugById(8);
        // assignSlot returns 0 when accepted, 1 when full, 2 at the top grade and 3 for the wrong
        // kind.
        assertEquals(3, h.assignSlot(0, crystal)); // wrong kinds
        assertEquals(3, h.assignSlot(1, blood));
        assertEquals(3, h.assignSlot(2, crystal));
        assertEquals(0, h.assignSlot(0, sword)); // taken off and out of the bag
        assertFalse(sword.equipped);
        assertEquals(attack, h.stats[8]);
        assertNull(h.findItemsById(0));
        assertEquals(2, h.completeSmelt()); // no crystal
        assertEquals(0, h.assignSlot(1, crystal));
        for (int i = 0; i < 3; i++) assertEquals(0, h.assignSlot(2, blood));
        assertNull(h.findDrugById(7));
        assertNull(h.findDrugById(8));
        // 50 + 3 x 10 = 80.
        assertEquals(80, h.calcSmeltChance(0));
        h.cancelSmelt(); // everything comes back
        assertSame(sword, h.findItemsById(0)[0]);
        assertEquals(1, h.findDrugById(7).count);
        assertEquals(3, h.findDrugById(8).count);
        assertNull(Hero.smeltItem);
        assertNull(Hero.smeltCrystal);
        assertEquals(0, Hero.smeltHelpers.size());
        for (int i = 0; i < 7; i++) h.addDrug(8);
        for (int i = 0; i < 9; i++) assertEquals(0, h.assignSlot(2, h.findDrugById(8)));
        // 3 + 7 = 10 bloods; the tenth is refused and stays in the bag.
        assertEquals(1, h.assignSlot(2, h.findDrugById(8))); // nine at most
        assertEquals(1, h.findDrugById(8).count);
        // 10% at grade 4 + 9 x 10% = 100.
        assertEquals(100, h.calcSmeltChance(4));
        h.cancelSmelt();
        Item top = Item.create(0);
        for (int i = 0; i < 5; i++) top.upgrade();
        h.addToBag(top);
        assertEquals(2, h.assignSlot(0, top)); // top grade
        assertSame(top, Hero.bag[top.bagIndex]);
        // a failed roll (60 against 50%) uses up the crystal and keeps the grade
        h.assignSlot(0, sword);
        h.assignSlot(1, h.findDrugById(7));
        ((Random) field(TextRenderer.class, "rnd")).setSeed(0);
        assertEquals(3, h.completeSmelt());
        assertNull(Hero.smeltCrystal);
        assertNull(h.findDrugById(7));
        assertSame(sword, Hero.smeltItem);
        assertEquals(0, sword.getAttr(26));
    }
}
