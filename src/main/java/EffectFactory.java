import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A drop on the map (kind 0 consumable id, 1 equipment id, 2 gold amount), picked up when the
 * hero's body touches it.
 */
public final class EffectFactory {

    /**
     * Fill colour per kind. kind indexes this array directly, so drawAll needs kind 0, 1 or 2.
     */
    private static final int[] COLORS = {0x40E040, 0x60A0FF, 0xFFD700};

    /**
     * Drops now on the map, shared by all code; clear() empties it whenever a world is created.
     */
    private static Vector live = new Vector();

    public byte kind;
    public int id;
    public short x;
    public short y;

    public static EffectFactory create(byte kind, int id) {
        EffectFactory e = new EffectFactory();
        e.kind = kind;
        e.id = id;
        return e;
    }

    /** Puts the drop on the map; (x, y) is the top-left of its 14 x 14 px pick-up area. */
    public void spawn(short x, short y) {
        this.x = x;
        this.y = y;
        live.addElement(this);
    }

    /** The hero takes every drop he touches; a drop stays while the bag has no room. */
    public static void updateAll() {
        Hero hero = GameState.hero;
        short[] body = hero.getBodyArea();
        // Walks backwards so removing element i leaves the indices still to visit unchanged.
        for (int i = live.size() - 1; i >= 0; i--) {
            EffectFactory e = (EffectFactory) live.elementAt(i);
            if (!TextRenderer.intersects(body, new short[]{e.x, e.y, 14, 14})) {
                continue;
            }
            String got;
            if (e.kind == 0) {
                // The bag is full, so the drop stays. It is tried again on every tick the hero
                // still touches it.
                if (!hero.addDrug(e.id)) {
                    continue;
                }
                got = Consumable.create(e.id).name;
            } else if (e.kind == 1) {
                if (!hero.addEquipment(e.id)) {
                    continue;
                }
                got = Item.create(e.id).name;
            } else {
                // Gold is always taken. For kind 2, id is the amount.
                hero.addGold(e.id);
                got = e.id + "\u91d1";
            }
            hero.showMessage(0, "\u83b7\u5f97" + got);
            live.removeElementAt(i);
        }
    }

    /** A small plain box per drop, side by side by kind. */
    public static void drawAll(Graphics g, int viewX, int viewY) {
        for (int i = 0; i < live.size(); i++) {
            EffectFactory e = (EffectFactory) live.elementAt(i);
            g.setColor(COLORS[e.kind]);
            // Offset by kind * 5, so the three kinds sit at x+0, x+5 and x+10, 4 px below the top
            // of the pick-up area.
            g.fillRect(e.x - viewX + e.kind * 5, e.y - viewY + 4, 5, 6);
        }
    }

    public static void clear() {
        live.removeAllElements();
    }
}
