import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * 装备 (equipment). Attributes per Atlas.itemAttrs; -32768 marks an absent attribute.
 */
public final class Item {
    // 模板ID
    public short id;
    // 包裹中的位置, -1 = not in the bag
    public short bagIndex = -1;
    public boolean equipped;
    // 外观 {part, style, level} or null
    public short[] buff;
    public String name;
    // own copy of the template row, upgrade() changes it
    private short[] attrs;
    // attributes raised by upgrade(): attack, defence, max HP, max MP
    private static final byte[] UPGRADED = {1, 2, 6, 7};

    /**
     * 根据ID创建装备
     * 
     * @param id
     *            模板ID
     * @return new item, null for an unknown id
     */
    public static final Item create(int id) {
        if (id < 0 || id >= Atlas.itemAttrs.length) {
            return null;
        }
        Item item = new Item();
        item.id = (short) id;
        // Own copy, so upgrade() changes this item only, not the template row or other items with
        // the same id.
        item.attrs = new short[Atlas.itemAttrs[id].length];
        System.arraycopy(Atlas.itemAttrs[id], 0, item.attrs, 0, item.attrs.length);
        item.name = Atlas.itemNames[id];
        // buff and name are the template's own objects, shared by every item with this id.
        item.buff = Atlas.itemBuffs[id];
        return item;
    }

    /**
     * 取得属性
     * 
     * @return the value, -32768 when absent or out of range
     */
    public final int getAttr(int i) {
        // Negative or out-of-row indices read like an absent attribute.
        if (i < 0 || i >= attrs.length) {
            return -32768;
        }
        return attrs[i];
    }

    public final String getDescription() {
        return Atlas.itemTexts[id];
    }

    /**
     * 描绘图标 (icon 500 + attribute 20)
     */
    public final void draw(Graphics g, short[] rect, boolean centred) {
        // Adding 500 puts equipment icons in drawIcon's 500+ range.
        int icon = 500 + getAttr(20);
        if (centred) {
            Layout.drawIcon(g, icon, rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
        } else {
            Layout.drawIcon(g, icon, rect);
        }
    }

    /**
     * 炼化升级: grade (26) +1, attack, defence, HP and MP (1, 2, 6, 7) +10% (at least 1) where set.
     * 
     * @return 0 upgraded, 1 already at the top grade 5
     */
    public final int upgrade() {
        // The grade is attribute 26; at 5 or above nothing changes.
        if (attrs[26] >= 5) {
            return 1;
        }
        attrs[26]++;
        for (int j = 0; j < UPGRADED.length; j++) {
            int attr = UPGRADED[j];
            // Only positive values grow, so absent (-32768) and zero attributes stay as they are.
            // Example: attack 25 gains 25/10 = 2 to become 27; attack 5 gains 0, raised to 1, to
            // become 6.
            if (attrs[attr] > 0) {
                attrs[attr] += Math.max(1, attrs[attr] / 10);
            }
        }
        return 0;
    }

    // Record after the id that Hero writes: bagIndex, equipped, attributes.
    public final void save(DataOutputStream stream) throws IOException {
        stream.writeShort(bagIndex);
        stream.writeBoolean(equipped);
        // The length goes as one byte ahead of the values; load reads in this same order.
        stream.writeByte(attrs.length);
        for (int i = 0; i < attrs.length; i++) {
            stream.writeShort(attrs[i]);
        }
    }

    public final void load(DataInputStream stream) throws IOException {
        // Only bagIndex, equipped and attrs come from the stream; name and buff stay as the object
        // already had them.
        bagIndex = stream.readShort();
        equipped = stream.readBoolean();
        attrs = new short[stream.readByte()];
        for (int i = 0; i < attrs.length; i++) {
            attrs[i] = stream.readShort();
        }
    }
}
