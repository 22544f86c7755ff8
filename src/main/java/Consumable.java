import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 消耗品 (stackable items). Attributes per Atlas.drugAttrs; Integer.MIN_VALUE marks an absent one.
 */
public final class Consumable {
    // 模板ID
    public short id;
    // 数量
    public short count = 1;
    // 包裹中的位置, -1 = not in the bag
    public short bagIndex = -1;
    // 快捷栏位置, -1 = none
    public byte quickSlot = -1;
    public String name;

    /**
     * 根据ID创建消耗品 (count 1)
     * 
     * @return new consumable, null for an unknown id
     */
    public static final Consumable create(int id) {
        // An unknown id gives null, which shop arrays then hold as an empty entry.
        if (id < 0 || id >= Atlas.drugAttrs.length) {
            return null;
        }
        Consumable consumable = new Consumable();
        consumable.id = (short) id;
        consumable.name = Atlas.drugNames[id];
        return consumable;
    }

    /**
     * 取得属性
     * 
     * @return the value, Integer.MIN_VALUE when absent or out of range
     */
    public final int getAttr(int i) {
        // All rows are 14 long, so any i of 14 or more reads as absent.
        if (i < 0 || i >= Atlas.drugAttrs[id].length) {
            return Integer.MIN_VALUE;
        }
        return Atlas.drugAttrs[id][i];
    }

    public final String getDescription() {
        return Atlas.drugTexts[id];
    }

    /**
     * 描绘图标 (icon = attribute 10), the count at the bottom right if asked
     */
    public final void draw(Graphics g, short[] rect, boolean showCount, boolean centred) {
        int icon = getAttr(10);
        if (centred) {
            // rect is {x, y, w, h}; centred draws the icon at its middle.
            Layout.drawIcon(g, icon, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
        } else {
            Layout.drawIcon(g, icon, rect);
        }
        if (showCount) {
            TextRenderer.drawText(g, String.valueOf(count), rect[0] + rect[2], rect[1] + rect[3],
                    Graphics.BOTTOM | Graphics.RIGHT, 0xFFFFFF, 0);
        }
    }

    /**
     * 时效结束: undoes what Hero.useDrug started (kind 1 invincibility flag; kinds 0 and 11 the
     * stats its default branch added).
     */
    public final void endEffect() {
        Hero h = GameState.hero;
        int kind = getAttr(0);
        if (kind == 1) {
            // This clears bit 0x1000 outright, even if another effect had also set it.
            h.state[2] &= ~0x1000;
        } else if (kind == 0 || kind == 11) {
            for (int j = 0; j < 14; j++) {
                int stat = Atlas.drugAttrToStat[j];
                // HP, MP, experience and skill learning were one-off effects and are not taken
                // back. Example: 大力丸 gives attack 10, so stats[8] loses 10.
                if (getAttr(j) != Integer.MIN_VALUE && stat != -1 && stat != 4 && stat != 6 && stat != 10
                        && stat != 24) {
                    h.stats[stat] -= getAttr(j);
                }
            }
        }
    }

    // Record after the id that Hero writes: count, bagIndex, quickSlot.
    public final void save(DataOutputStream stream) throws IOException {
        // Field order must match load. The id comes before these and is read by Hero.
        stream.writeShort(count);
        stream.writeShort(bagIndex);
        stream.writeByte(quickSlot);
    }

    public final void load(DataInputStream stream) throws IOException {
        count = stream.readShort();
        bagIndex = stream.readShort();
        quickSlot = stream.readByte();
    }
}
