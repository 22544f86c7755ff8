/*
 * Drives the hub's seven screens, the system menu, shortcut setup and the mall with key presses
 * from play. The tests check the screen on top, GameState.state, hero figures, menu labels, and
 * private fields read by reflection. newGame resets static menu cursors and flags that would
 * otherwise carry over between tests. clean drains payment answers and deletes the save store;
 * ListDialogTest and PaymentTest reuse it. The hub helper opens a hub cell by its index, and the
 * answer helper replies to a dialog once it has grown.
 */
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

/** The hub's seven screens, the system menu, shortcut setup and the mall, driven with keys from play. */
public class MenuTest extends Phone {

    /**
     * Key masks as Input takes them.
     */
    static final int FIRE = 16384, LEFT_SOFT = 4096, BACK = 8192, UP = 1, DOWN = 2, LEFT = 4, RIGHT = 8;

    /** A new game in play, no dialog or payment left over, menu cursors at their start. */
    @Before
    public void newGame() {
        GameMenu.dialogOpen = GameMenu.disabled = false;
        GameMenu.hubCursor[0] = 0;
        GameMenu.atlasCursor = 0;
        GameMenu.shortcutCursor = 0;
        GameMenu.resetCursor(GameMenu.buffer);
        GameState.newGame();
        // One tick lets the new game enter play before the first key.
        Phone.ticks(1);
    }

    /** Leaves no dialog, payment or save behind for other tests. */
    @After
    public void clean() {
        GameMenu.dialogOpen = GameMenu.disabled = false;
        // Polling until -2 empties any queued payment answers, so none reaches the next test.
        while (SmsPayment.poll() != -2) {
            // drain
        }
        try {
            // Deleting fails when no save exists; that exception is ignored.
            RecordStore.deleteRecordStore("DS_RMS_GAME");
        } catch (Exception e) {
            // no saves
        }
    }



    static String dialogText() {
        return (String) field(GameMenu.class, "dialogText");
    }

    static void keys(int... masks) {
        for (int m : masks) {
            Phone.press(m);
        }
    }

    /** Waits out the dialog's growing, answers it with a key; the screen reads the answer next tick. */
    static void answer(int mask) {
        Phone.ticks(7);
        Phone.press(mask);
        Phone.ticks(1);
    }

    /** Opens hub cell c (属性 装备 物品 技能 图鉴 任务 系统) from play. */
    static Hero hub(int c) {
        // newGame puts the hub cursor on cell 0, so c presses of RIGHT land on cell c.
        Phone.press(LEFT_SOFT);
        for (int i = 0; i < c; i++) {
            Phone.press(RIGHT);
        }
        Phone.press(FIRE);
        return GameState.hero;
    }

    @Test
    public void hubOpensEachOfItsSevenScreensAndBackReturns() {
        // Screen ids expected for the seven hub cells, in order.
        int[] ids = {0, 1, 21, 6, 3, 2, 9};
        Phone.press(LEFT_SOFT);
        assertEquals(7, GameState.state);
        for (int i = 0; i < ids.length; i++) {
            assertEquals(14, screen());
            Phone.press(FIRE);
            assertEquals("cell " + i, ids[i], screen());
            // Holding BACK for one tick closes the screen and shows the hub again.
            Phone.hold(BACK, 1);
            assertEquals("back from cell " + i, 14, screen());
            Phone.press(RIGHT);
        }
        // BACK on the hub itself returns to play, state 8.
        Phone.press(BACK);
        assertEquals(8, GameState.state);
    }

    @Test
    public void statusShowsTheHerosFigures() {
        // Worked figures: HP 70 of 140 shows as "70/140", and the new game's 2000 gold plus 345
        // shows as "2345".
        GameState.hero.stats[4] = 70;
        GameState.hero.addGold(345);
        hub(0);
        String[] l = GameMenu.menuLabels;
        assertEquals("1", l[6]);
        assertEquals("70/140", l[8]);
        assertEquals("2345", l[5]);
        assertEquals(String.valueOf(GameState.hero.stats[8]), l[0]);
    }

    @Test
    public void equipmentEquipsUnequipsAndRefusesTooHighALevel() {
        Hero h = hub(1);
        int attack = h.stats[8];
        keys(FIRE, DOWN, FIRE); // weapon slot, 铁剑 (attack +8)
        assertSame(Hero.bag[0], h.equipSlots[0]);
        Phone.hold(BACK, 1);
        keys(LEFT, FIRE); // status
        // The status attack label rose by the sword's 8.
        assertEquals(String.valueOf(attack + 8), GameMenu.menuLabels[0]);
        Phone.hold(BACK, 1);
        keys(RIGHT, FIRE, FIRE, FIRE); // equipment again, weapon slot, 卸下
        assertNull(h.equipSlots[0]);
        assertEquals(attack, h.stats[8]);
        keys(DOWN, DOWN, FIRE); // 精钢剑 needs level 5
        assertTrue(GameMenu.dialogOpen);
        assertEquals("暂时还没有达到装备要求的级别", dialogText());
        assertNull(h.equipSlots[0]);
    }

    @Test
    public void bagUsesADrugPlaysTheLotteryAndNoticesAnEmptyTab() {
        Hero h = hub(2);
        h.stats[4] = 40;
        Phone.press(FIRE); // 小还丹: the popup asks first
        assertTrue(GameMenu.useConfirm);
        assertEquals(40, h.stats[4]);
        Phone.press(FIRE);
        // The drug restored 50 HP, 40 to 90, and its stack in bag[6] dropped to 2.
        assertEquals(90, h.stats[4]);
        assertEquals(2, ((Consumable) Hero.bag[6]).count);
        keys(RIGHT, DOWN); // tab 物品, 彩票
        ((Random) field(TextRenderer.class, "rnd")).setSeed(FIRST_PRIZE_SEED);
        Phone.press(FIRE);
        assertEquals(3000, h.getGold());
        assertNull(Hero.bag[12]);
        assertEquals("一等奖！获得1000金币。", dialogText());
        answer(LEFT_SOFT);
        Phone.press(BACK);
        assertEquals(14, screen());
        Hero.clearBag();
        // The hub kept its cursor on the bag cell, so FIRE reopens the bag and the second FIRE
        // finds the drug tab empty.
        keys(FIRE, FIRE);
        assertEquals("现在你背包中还没有药品", dialogText());
    }

    // a seed whose first random(100) is below 2
    static final long FIRST_PRIZE_SEED = seed();

    /**
     * Tries seeds from 0 upward and keeps the first whose first nextInt(100) is 0 or 1.
     */
    static long seed() {
        long s = 0;
        while (new Random(s).nextInt(100) >= 2) {
            s++;
        }
        return s;
    }

    @Test
    public void skillsConfirmOnALearnedSkillGoesOnToBindIt() {
        GameState.hero.stats[13] = 1; // 旋风斩 learned
        hub(3);
        Phone.press(FIRE); // 水遁术 is not learned
        assertEquals("还没有学会这个技能", dialogText());
        answer(LEFT_SOFT);
        // Confirming the learned skill opens shortcut setup (state 34, screen 11), and FIRE there
        // stores 1 in quickSlotItems[4].
        keys(DOWN, FIRE);
        assertEquals(34, GameState.state);
        assertEquals(11, screen());
        Phone.press(FIRE);
        assertEquals(1, Hero.quickSlotItems[4]);
    }

    @Test
    public void atlasCursorMovesOnTheGrid() {
        hub(4);
        // Trace: RIGHT 0 to 1, DOWN to 4, UP back to 1. UP again wraps to 7 and DOWN wraps back to
        // 1. LEFT goes to 0, and LEFT again wraps to the last cell, 8.
        int[] moves = {RIGHT, DOWN, UP, UP, DOWN, LEFT, LEFT};
        int[] cells = {1, 4, 1, 7, 1, 0, 8};
        for (int i = 0; i < moves.length; i++) {
            Phone.press(moves[i]);
            assertEquals("move " + i, cells[i], GameMenu.atlasCursor);
        }
    }

    @Test
    public void questsConfirmShowsTheDescription() {
        hub(5);
        // The second quest row's confirm shows questTexts[3] in a dialog.
        keys(DOWN, FIRE);
        assertTrue(GameMenu.dialogOpen);
        assertEquals(GameState.questTexts[3], dialogText());
    }

    @Test
    public void systemSavesAsksBeforeOverwritingAndBeforeLeaving() {
        // Cleaning first removes any save left by another test, so slot 1 reads empty.
        clean();
        hub(6);
        assertEquals("存档1 空", slot1());
        GameState.gameVars[60] = 1; // the story blocks saving
        keys(DOWN, FIRE); // 存档, slot 1
        assertEquals("当前无法保存记录！", dialogText());
        answer(LEFT_SOFT);
        assertEquals("存档1 空", slot1());
        GameState.gameVars[60] = 0;
        // The cursor is still on slot 1, so FIRE saves there, and the label then shows level 1.
        Phone.press(FIRE);
        assertEquals("保存成功！", dialogText());
        assertEquals("存档1 等级1", slot1());
        answer(LEFT_SOFT);
        // A used slot asks before overwriting. BACK declines, and the save stays.
        Phone.press(FIRE);
        assertEquals("是否覆盖存档？", dialogText());
        answer(BACK);
        keys(DOWN, FIRE); // 退出
        assertTrue(GameMenu.dialogOpen);
        assertEquals(7, GameState.state);
        // Confirming the quit dialog leaves for state 2.
        answer(LEFT_SOFT);
        assertEquals(2, GameState.state);
    }

    @Test
    public void aFailedOverwriteIsToldAndClosedWithoutTryingAgain() {
        clean();
        hub(6);
        keys(DOWN, FIRE); // 存档, slot 1
        answer(LEFT_SOFT);
        // Swaps the emulator's record store manager for one reporting no free space, so the
        // overwrite fails. The finally block puts the old one back.
        Common phone = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager rms = phone.getRecordStoreManager();
        phone.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                return 0; // the phone's storage is full
            }
        });
        try {
            Phone.press(FIRE);
            answer(LEFT_SOFT); // 覆盖
            assertEquals("保存时出现错误！", dialogText());
            // Answering the error closes the dialog without another save attempt.
            answer(LEFT_SOFT);
            assertFalse(GameMenu.dialogOpen);
        } finally {
            phone.setRecordStoreManager(rms);
        }
    }

    static String slot1() {
        return ((String[]) field(GameMenu.class, "slotLabels"))[0];
    }

    @Test
    public void shortcutSetupBindsASkillAndADrugForTheQuickBar() {
        Hero h = GameState.hero;
        h.stats[13] = 1;
        hub(6);
        Phone.press(FIRE); // 快捷键设置
        assertEquals(34, GameState.state);
        keys(FIRE, DOWN, FIRE); // skill slot *: 旋风斩
        assertEquals(1, Hero.quickSlotItems[4]);
        keys(RIGHT, RIGHT, FIRE, FIRE); // drug slot 1: 小还丹
        assertEquals(6, Hero.quickSlotItems[0]);
        assertEquals(11, screen());
        // Three BACK presses leave the slot screen, the system menu and the hub, back to play.
        keys(BACK, BACK, BACK);
        assertEquals(8, GameState.state);
        h.stats[4] = 40;
        // Quick key 1 (mask 32) uses the bound drug: 40 + 50 = 90.
        Phone.press(32); // quick key 1
        assertEquals(90, h.stats[4]);
    }

    @Test
    public void mallOpensItsScreensAndTheSkillAndLotteryShops() {
        // BACK from play opens the mall (state 15, screen 12), and BACK again returns to play.
        Phone.press(BACK);
        assertEquals(15, GameState.state);
        assertEquals(12, screen());
        Phone.press(BACK);
        assertEquals(8, GameState.state);
        // Each pair is a mall row and the screen id it opens. Rows 3 and 4 start payments and are
        // tested in PaymentTest.
        int[][] rows = {{0, 5}, {1, 4}, {2, 8}, {5, 7}, {6, 10}, {7, 4}, {8, 4}};
        for (int[] r : rows) {
            // Each row starts from a fresh game, back in play with the cursors reset.
            newGame();
            Phone.press(BACK);
            for (int i = 0; i < r[0]; i++) {
                Phone.press(DOWN);
            }
            Phone.press(FIRE);
            assertEquals("row " + r[0], r[1], screen());
        }
        // rows 8 and 9: the item shop on the four skill books, and on the lottery ticket
        String[][] lottery = ((String[][][]) field(GameMenu.class, "itemNames"))[0];
        // The loop left the shop from its last row open, which lists one item. BACK, UP and FIRE
        // reopen it from the row above, which lists four books.
        assertEquals(1, lottery.length);
        assertEquals("彩票", lottery[0][0]);
        keys(BACK, UP, FIRE);
        String[][] books = ((String[][][]) field(GameMenu.class, "itemNames"))[0];
        String[] names = {"水遁术秘籍", "旋风斩秘籍", "烈焰刀秘籍", "冰魄掌秘籍"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], books[i][0]);
        }
    }
}
