import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveLoadTest extends Phone {

    /** What the status screen, bag, equipment screen and quick bar show of the hero. */
    private static String hero() {
        // Each counter is labelled in the string, so a value lost on save or load shows as a
        // difference between two snapshots.
        Hero h = GameState.hero;
        StringBuilder b = new StringBuilder("lv" + h.stats[0] + " exp" + h.stats[10] + " hp" + h.stats[4] + "/"
                + h.stats[5] + " atk" + h.stats[8] + " at" + h.state[8] + "," + h.state[9] + " gold" + h.stats[11]);
        for (int i = 0; i < Hero.bag.length; i++) {
            Object o = Hero.bag[i];
            if (o instanceof Consumable) {
                b.append(" " + i + ":d" + ((Consumable) o).id + "x" + ((Consumable) o).count);
            } else if (o instanceof Item) {
                b.append(" " + i + ":e" + ((Item) o).id + (((Item) o).equipped ? "*" : ""));
            }
        }
        for (Item it : h.equipSlots) {
            // Equipment slots are recorded by bag index, with -1 for empty, so the link from slot
            // to bag position must also survive the load.
            b.append(" eq" + (it == null ? -1 : it.bagIndex));
        }
        return b + " quick" + Arrays.toString(Hero.quickSlotItems);
    }

    /** Lets a dialog open, then confirms it with fire; one more tick for the screen to read it. */
    private static void confirm() {
        Phone.ticks(5);
        Phone.press(16384);
        Phone.ticks(1);
    }

    @Test
    public void saveThenContinueGivesBackTheSameHero() throws Exception {
        try {
            // Slot 1 must start empty for the "存档1 空" check; the exception is ignored when no
            // store exists yet.
            RecordStore.deleteRecordStore("DS_RMS_GAME");
        } catch (Exception e) {
            // no saves yet
        }
        Input.clear();
        GameMenu.dialogOpen = false;
        GameState.newGame();
        Hero h = GameState.hero;
        // Forty experience reaches level 3, which the slot label later shows as 等级3.
        h.stats[10] = 40;
        h.checkLevelUp();
        // Hp below its maximum lets the quick-bar drug prove at the end that it still heals.
        h.stats[4] -= 30;
        h.equipItem(0);
        h.restoreQuickSlots(new int[]{6, -1, 8, -1, 0, -1});
        Phone.hold(2, 5);
        Phone.hold(8, 3);
        String saved = hero();
        assertEquals("存档1 空", GameState.loadNames()[0]);

        // hub (left soft key) -> 系统 (left from the first cell wraps to the last) -> save row -> slot 1
        Phone.press(4096);
        GameMenu.hubCursor[0] = 0;
        Phone.press(4);
        Phone.press(16384);
        Phone.press(2);
        Phone.press(16384);
        confirm();
        assertEquals("存档1 等级3", GameState.loadNames()[0]);
        assertEquals("存档2 空", GameState.loadNames()[1]);

        // back to play, walk, lose gold and items, then leave to the title through 系统
        Phone.press(8192);
        Phone.press(8192);
        assertEquals(8, GameState.state);
        Phone.hold(8, 6);
        // These changes after saving make the final equality show that loading replaced them.
        h.addGold(-500);
        Hero.removeFromBag(6);
        Hero.removeFromBag(2);
        assertNotEquals(saved, hero());
        Phone.press(4096);
        Phone.press(16384);
        Phone.press(2);
        Phone.press(2);
        Phone.press(16384);
        confirm();
        assertEquals(2, GameState.state);

        // the empty slot 2 does not load; slot 1 does
        Phone.press(1);
        Phone.press(16384);
        assertEquals(2, GameState.state);
        Phone.press(1);
        Phone.press(16384);
        assertEquals(8, GameState.state);
        assertEquals(saved, hero());
        // the quick bar still uses its drug
        Phone.press(32);
        assertEquals(2, ((Consumable) Hero.bag[6]).count);
        assertEquals(GameState.hero.stats[5], GameState.hero.stats[4]);
    }
}
