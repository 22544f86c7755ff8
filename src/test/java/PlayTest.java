import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class PlayTest extends Phone {

    /** Fixes TextRenderer's dice, so the rolls of a test come out the same every run. */
    private static void seed(long s) {
        ((Random) field(TextRenderer.class, "rnd")).setSeed(s);
    }

    /** A new game in play with fixed dice, no key held and no dialog or bag notice left over. */
    private static Hero newGame(long s) throws Exception {
        // Seeding before newGame also fixes any rolls made during setup.
        seed(s);
        // A key still held from an earlier test would act in this one.
        Input.clear();
        GameMenu.dialogOpen = GameMenu.useConfirm = false;
        GameMenu.noDrugsNotice = GameMenu.noItemsNotice = GameMenu.noWeaponsNotice = false;
        GameState.newGame();
        return GameState.hero;
    }

    private static int count(int bagIndex) {
        // An empty cell counts as zero drugs.
        return Hero.bag[bagIndex] == null ? 0 : ((Consumable) Hero.bag[bagIndex]).count;
    }

    @Test
    public void heroKillsAnEnemyGainsItsExperienceAndPicksUpTheDrop() throws Exception {
        Hero h = newGame(1);
        DefenseStage e = (DefenseStage) GameState.actors[1];
        int gold = h.stats[11];
        int lowest = h.stats[4];
        // lock mode 2: the view holds, and an attack turns the hero to the nearest enemy
        Phone.press(16);
        Phone.press(16);
        assertEquals(2, GameState.lockMode);
        // LEFT turns him away (state[15] becomes 0); the attack then turns him back toward the
        // enemy (1).
        Phone.press(4);
        assertEquals(0, h.state[15]);
        Phone.press(16384);
        assertEquals(1, h.state[15]);
        // as a player: close in, strike while it cools down after its attack, step up again
        for (int t = 0; t < 400 && !e.hasFlag(256); t++) {
            // Waits while the hero is mid-action, or while the enemy is ready to strike and within
            // 30. Otherwise it walks right when out of reach and attacks when in reach.
            if (h.state[3] > 1 || e.cooldown <= 0 && e.state[8] - h.state[8] <= 30) {
                Phone.ticks(1);
            } else if (e.state[8] - h.state[8] > 30) {
                Phone.hold(8, 1);
            } else {
                Phone.press(16384);
            }
            lowest = Math.min(lowest, h.stats[4]);
        }
        assertTrue(e.hasFlag(256));
        // 140 is full HP at level 1, so he was hit at least once.
        assertTrue(lowest < 140);
        // Level 1 costs 15, so 5 exp left means the kill paid 20. Level 2's 160 HP is full again.
        assertEquals(2, h.stats[0]);
        assertEquals(5, h.stats[10]);
        assertEquals(160, h.stats[4]);
        // walk to where it fell
        for (int t = 0; t < 30 && h.state[8] < e.state[8]; t++) {
            Phone.hold(8, 1);
        }
        // The drop is 50 gold, one more drug in bag[6] (3 to 4) and item 3 in bag[17].
        assertEquals(gold + 50, h.stats[11]);
        assertEquals(4, count(6));
        assertEquals(3, ((Item) Hero.bag[17]).id);
        assertEquals(0, GameState.viewX);
        // modes 3 (the view still holds) and 0 (it follows the hero again)
        Phone.press(16);
        assertEquals(0, GameState.viewX);
        Phone.press(16);
        // Following again keeps the hero 120 px, half the screen width, from the view's left edge.
        assertEquals(h.state[8] - 120, GameState.viewX);
    }

    @Test
    public void heroesDeathEndsPlayOnTheTitleAndContinueWorks() throws Exception {
        Hero h = newGame(6);
        // The save is what the title's continue loads back.
        assertTrue(GameState.saveGame("DS_RMS_GAME", 1));
        h.stats[4] = 1;
        // Placed within the enemy's reach with a single HP left.
        h.state[8] = 130;
        // the enemy's first hit leaves him dying, its next one kills him
        for (int t = 0; t < 400 && GameState.state == 8; t++) {
            Phone.ticks(1);
        }
        assertEquals(2, GameState.state);
        assertTrue(h.hasFlag(256));
        // DOWN then FIRE on the title continues from the save, with full 140 HP.
        Phone.press(2);
        Phone.press(16384);
        assertEquals(8, GameState.state);
        assertEquals(140, GameState.hero.stats[4]);
        assertFalse(GameState.hero.hasFlag(128));
        javax.microedition.rms.RecordStore.deleteRecordStore("DS_RMS_GAME");
    }

    @Test
    public void killsCollectHalvesOfTheEnemyKindsAtlasCard() throws Exception {
        Hero h = newGame(7);
        assertEquals(0, Atlas.collectState[0]);
        int first = 0;
        for (int i = 1; i < GameState.actors.length && Atlas.collectState[0] != 3; i++) {
            Actor e = GameState.actors[i];
            // One HP left, so one hit kills.
            e.stats[4] = 1;
            e.receiveAttack(h, 0);
            first = first == 0 ? Atlas.collectState[0] : first;
            // The first kill gives one half (1 or 2). After that the card stays at that half or
            // becomes 3 once both are in.
            assertTrue(Atlas.collectState[0] == first || Atlas.collectState[0] == 3);
        }
        assertTrue(first == 1 || first == 2);
        assertEquals(3, Atlas.collectState[0]);
        assertEquals("青狼&成群出没于山林的狼。", Atlas.describe(0, Atlas.collectState[0]));
    }

    @Test
    public void enemyBlocksByWhereTheHeroStandsCountersAndCoolsDown() throws Exception {
        Hero h = newGame(2);
        DefenseStage e = (DefenseStage) GameState.actors[1];
        // hero in front (25 %), behind (a third: 8 %), beside (two thirds: 16 %), in front but stunned
        int[][] cases = {{-20, 0, 25}, {20, 0, 8}, {0, -30, 16}, {-20, 0, 0}};
        for (int[] c : cases) {
            h.state[8] = (short) (e.state[8] + c[0]);
            h.state[9] = (short) (e.state[9] + c[1]);
            e.statusOn[2] = c[2] == 0;
            int blocks = 0;
            for (int i = 0; i < 1000; i++) {
                // Reset before every try: facing, idle state, a cooldown so it cannot counter, and
                // 50 HP.
                e.setFacing(0);
                e.onEnterState((short) 0);
                e.cooldown = 50;
                e.stats[4] = 50;
                if (!e.hitBy(h)) {
                    // A block puts it in state 7 and costs no HP.
                    assertEquals(7, e.state[3]);
                    assertEquals(50, e.stats[4]);
                    blocks++;
                }
            }
            // blocks / 10 turns 1000 tries into a percentage, with 4 points of tolerance.
            assertEquals(c[2], blocks / 10.0, 4);
        }
        // cooldown over: it counters instead of being hurt
        e.statusOn[2] = false;
        e.onEnterState((short) 0);
        e.stats[4] = 50;
        e.cooldown = 0;
        // false here means it was not hurt; state 5 is the counter.
        assertFalse(e.hitBy(h));
        assertEquals(5, e.state[3]);
        assertEquals(50, e.stats[4]);
        // cooling down (state 11) it stays until the count reaches 0, then idles
        e.onEnterState((short) 11);
        e.cooldown = 3;
        for (int i = 0; i < 3; i++) {
            e.tick();
        }
        assertEquals(11, e.state[3]);
        e.tick();
        assertEquals(0, e.state[3]);
    }

    @Test
    public void levelUpCarriesExpRaisesStatsAndStopsAtTheCap() throws Exception {
        Hero h = newGame(3);
        DefenseStage e = (DefenseStage) GameState.actors[1];
        e.stats[10] = 40;
        h.gainExp(e);
        // 40 pays level 1 (15) and level 2 (15); 10 left, short of level 3's 17
        assertEquals(3, h.stats[0]);
        assertEquals(10, h.stats[10]);
        assertEquals(180, h.stats[5]);
        assertEquals(180, h.stats[4]);
        assertEquals(26, h.stats[7]);
        assertEquals(29, h.stats[8]);
        assertEquals(13, h.stats[9]);
        Hero.doubleExp = true;
        // The same 40 exp counted double carries him from level 3 to 6.
        h.gainExp(e);
        assertEquals(6, h.stats[0]);
        Hero.doubleExp = false;
        // setLevel keeps the 28 exp left over from before.
        h.setLevel((short) 45, false);
        assertEquals(1020, h.stats[5]);
        // level 45 costs 7305: paid, but no level 46
        e.stats[10] = 8000;
        h.gainExp(e);
        assertEquals(45, h.stats[0]);
        // 28 + 8000 - 7305 = 723 stays as exp at the cap.
        assertEquals(28 + 8000 - 7305, h.stats[10]);
    }

    @Test
    public void chestAsksForAKeyAndItsRollDecides() throws Exception {
        Hero h = newGame(4);
        int gold = h.stats[11];
        // Six ticks of LEFT bring him to x 72, next to the chest.
        Phone.hold(4, 6);
        assertEquals(72, h.state[8]);
        // the key's power is 50: seed 1 rolls 85 of 100 (fails), seed 2 rolls 8 (opens)
        for (int s = 1; s <= 2; s++) {
            // stepping into the chest opens the bag on its items tab
            Phone.press(4);
            assertEquals(4, GameState.state);
            assertTrue(GameMenu.pickingChestKey);
            // items tab: refine blood, lottery ticket, key, ...; not a key -> asks for one
            Phone.press(16384);
            assertTrue(GameState.keyPrompt);
            Phone.ticks(5);
            Phone.press(16384);
            Phone.press(2);
            Phone.press(2);
            // Seeding just before the confirm fixes the roll that decides the chest.
            seed(s);
            boolean opens = s == 2;
            Phone.press(16384);
            Phone.ticks(1);
            assertEquals(8, GameState.state);
            assertEquals(opens ? gold + 300 : gold, h.stats[11]);
            // the key (2 in the bag) is used up either way; the chest's equipment takes the freed cell
            assertEquals(opens ? Item.class : Consumable.class, Hero.bag[13].getClass());
        }
        // The chest is gone, so LEFT no longer opens the bag.
        Phone.press(4);
        assertEquals(8, GameState.state);
    }

    @Test
    public void quickSlotKeysUseADrugAndSwitchFormAtTheWater() throws Exception {
        Hero h = newGame(5);
        // Slot 0 holds drug 6 and slot 4 holds skill 0.
        h.restoreQuickSlots(new int[]{6, -1, -1, -1, 0, -1});
        h.stats[4] = 10;
        // 10 + 50 = 60 HP, and 3 drugs become 2.
        Phone.press(32);
        assertEquals(60, h.stats[4]);
        assertEquals(2, count(6));
        Phone.press(32);
        Phone.press(32);
        // 60 to 110, then capped at the 140 maximum.
        assertEquals(140, h.stats[4]);
        // the last one used frees the slot; its key then does nothing
        assertEquals(0, count(6));
        assertEquals(-1, Hero.quickSlotItems[0]);
        h.stats[4] = 10;
        Phone.press(32);
        assertEquals(10, h.stats[4]);

        // 水遁术秘籍 teaches skill 0
        h.addDrug(12);
        h.useDrug(h.findDrugById(12).bagIndex);
        // away from water skill 0 does nothing
        Phone.press(1024);
        assertFalse(Hero.transformed);
        // next to the water (tile 14,20) it turns him into the water form (5 MP), which swims
        h.state[8] = 13 * 16 + 8;
        h.state[9] = 20 * 16 + 8;
        int mp = h.stats[6];
        Phone.press(1024);
        assertTrue(Hero.transformed);
        assertEquals(3, h.state[6]);
        assertEquals(mp - 5, h.stats[6]);
        // Six ticks to the right leave him on a tile 0, where the next cast turns him back.
        Phone.hold(8, 6);
        assertEquals(0, TileMap.getTile(h.state[8], h.state[9]));
        Phone.ticks(1);
        Phone.press(1024);
        assertFalse(Hero.transformed);
        assertEquals(2, h.state[6]);
    }
}
