import static org.junit.Assert.*;

import java.io.*;
import org.junit.*;

/** Items in the bag and on the hero: equipping, stacking, gold, caps, refining, timed drugs. */
public class ItemTest extends Phone {
    Hero h;

    @Before
    public void start() {
        // These fields are static and outlive each test, so each test starts a new game.
        GameMenu.dialogOpen = false;
        GameState.newGame();
        h = GameState.hero;
    }

    // an Item of id 0 whose attributes are overridden by (index, value) pairs, read back as saved
    static Item item(int... kv) throws IOException {
        Item it = Item.create(0);
        short[] a = new short[27];
        // Start from the item's own attributes so only the listed pairs change.
        for (int i = 0; i < 27; i++) a[i] = (short) it.getAttr(i);
        for (int i = 0; i < kv.length; i += 2) a[kv[i]] = (short) kv[i + 1];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        // Same layout load reads: a short, a flag, the attribute count 27, then the attributes.
        o.writeShort(-1);
        o.writeBoolean(false);
        o.writeByte(27);
        for (short s : a) o.writeShort(s);
        it.load(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        return it;
    }

    int[] figures() {
        int[] s = h.stats;
        return new int[]{s[8], s[9], s[4], s[5], s[6], s[7], s[2], s[34]};
    }

    @Test
    public void equipReplacesClampsAndCaps() throws IOException {
        int[] before = figures();
        h.equipItem(0); // 铁剑 attack +8
        h.stats[0] = 15;
        assertEquals(0, h.equipItem(1)); // 精钢剑 attack +20 replaces it
        assertFalse(((Item) Hero.bag[0]).equipped);
        assertEquals(before[0] + 20, h.stats[8]);
        assertEquals(0, h.equipItem(2)); // 布衣 HP +20: taking it off pulls HP under the max
        // HP at its maximum, so taking off the +20 item must clamp it.
        h.stats[4] = h.stats[5];
        h.unequipItem(2);
        h.unequipItem(1);
        assertArrayEquals(before, figures());
        // caps: attribute 5 at 15 (stats 2 and 34), skill levels at 4, percentages at 100;
        // removing floors them at 0 and the base values of stats 2 and 34
        Item big = item(5, 20, 10, 9, 16, 150);
        h.applyItemStats(big);
        assertEquals(15, h.stats[2]);
        assertEquals(15, h.stats[34]);
        assertEquals(4, h.stats[12]);
        assertEquals(100, h.stats[18]);
        h.removeItemStats(big);
        assertEquals(h.state[16], h.stats[2]);
        assertEquals(h.state[19], h.stats[34]);
        assertEquals(0, h.stats[12]);
        assertEquals(0, h.stats[18]);
    }

    @Test
    public void bagStacksFillsAndGoldClamps() {
        int free = h.countFreeSlots();
        Consumable pill = h.findDrugById(0);
        assertTrue(h.addDrug(0));
        // It joins the held stack, so no slot is used.
        assertEquals(4, pill.count);
        assertEquals(free, h.countFreeSlots());
        while (h.addEquipment(0)) {
        }
        assertEquals(0, h.countFreeSlots());
        assertTrue(h.addDrug(0)); // a held drug still stacks
        assertEquals(5, pill.count);
        // Drug 11 is not held and no slot is free.
        assertFalse(h.addDrug(11));
        assertNull(h.findDrugById(11));
        assertFalse(h.addEquipment(99)); // unknown ids
        assertFalse(h.addDrug(99));
        Hero.removeFromBag(pill.bagIndex);
        assertEquals(1, h.countFreeSlots());
        assertEquals(-1, pill.bagIndex);
        assertTrue(h.addDrug(11));
        // Gold is clamped to 0..999999 in both directions.
        h.addGold(999999);
        assertEquals(999999, h.getGold());
        h.addGold(-1000000);
        assertEquals(0, h.getGold());
    }

    @Test
    public void upgradeRaisesTheGradeUpToFiveAndSavingKeepsIt() throws IOException {
        Item sword = Item.create(1); // 精钢剑 attack 20
        assertEquals(0, sword.upgrade());
        assertEquals(1, sword.getAttr(26));
        // Grade 1 raises attack 20 to 22.
        assertEquals(22, sword.getAttr(1));
        assertEquals(0, sword.getAttr(2)); // zero attributes stay zero
        for (int i = 0; i < 4; i++) assertEquals(0, sword.upgrade());
        assertEquals(5, sword.getAttr(26));
        int attack = sword.getAttr(1);
        // At grade 5 upgrade returns 1 and changes nothing.
        assertEquals(1, sword.upgrade());
        assertEquals(5, sword.getAttr(26));
        assertEquals(attack, sword.getAttr(1));
        assertEquals(0, Item.create(1).getAttr(26)); // the template is untouched
        sword.bagIndex = 4;
        sword.equipped = true;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        sword.save(new DataOutputStream(b));
        Item back = Item.create(1);
        back.load(new DataInputStream(new ByteArrayInputStream(b.toByteArray())));
        assertEquals(5, back.getAttr(26));
        assertEquals(attack, back.getAttr(1));
        assertEquals(4, back.bagIndex);
        assertTrue(back.equipped);
        Item iron = Item.create(0); // attack 8: small values rise by at least 1
        iron.upgrade();
        // 8 would gain under 1, so it gains exactly 1.
        assertEquals(9, iron.getAttr(1));
    }

    @Test
    public void timedDrugsRunOut() {
        int attack = h.stats[8];
        h.useDrug(h.findDrugById(10).bagIndex); // 大力丸: attack +10 for 30 s
        assertEquals(attack + 10, h.stats[8]);
        // The only one held is used up and leaves the bag.
        assertNull(h.findDrugById(10));
        h.stats[4] = 1;
        h.useDrug(h.findDrugById(3).bagIndex); // 无敌药水: full HP, invincible for 10 s
        assertEquals(h.stats[5], h.stats[4]);
        assertTrue((h.state[2] & 0x1000) != 0);
        // At 70 ms per tick, 10 s is 142 ticks and 30 s is 428.
        for (int i = 0; i < 10 * 1000 / 70; i++) Hero.tickEffects();
        assertEquals(0, h.state[2] & 0x1000);
        assertEquals(attack + 10, h.stats[8]);
        for (int i = 10 * 1000 / 70; i < 30 * 1000 / 70; i++) Hero.tickEffects();
        assertEquals(attack, h.stats[8]);
        for (int i = 0; i < 6; i++) h.addDrug(10);
        for (int i = 0; i < 5; i++) h.useDrug(h.findDrugById(10).bagIndex);
        assertEquals(4, h.useDrug(h.findDrugById(10).bagIndex)); // a sixth timed drug waits for a slot
        // Five doses stack to +50 while the sixth is refused.
        assertEquals(attack + 50, h.stats[8]);
    }
}
