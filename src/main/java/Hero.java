/*
 * Keeps the player actor's bag, equipment, quick slots, timed item effects, smelting staging and
 * level progression, and drives its control each tick. selectAction turns key presses into a
 * pendingAction code and a pendingFacing, which dispatchPendingAction, updateWalk, updateSpecial
 * and updateCombat turn into state changes through onEnterState. Equipping and unequipping add and
 * remove item attributes in the inherited stats array, with matching caps and floors. The bag,
 * quick slots, effect slots, smelting fields and transformed are static, so every instance shares
 * them. load reads exactly what save writes, and loadQuickSlots resolves bag indices, so the bag
 * must be loaded first.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * 主角类
 */
public final class Hero extends Actor {

    /**
     * Animation frames are indexed as animFrames[state[3]][(variant << 2) + state[15]], so each
     * group of four entries is one variant across the four facings. Only row 5 holds more than one
     * group: its 20 entries cover variants 0 to 4. Example: state 5, variant 3, facing 1 gives
     * index 13, which holds frame 18. updateFrame reads this table while transformed is false.
     */
    public static final short[][] animFrames = new short[][]{
    new short[]{0, 0, 1, 2},
    new short[]{3, 3, 4, 5},
    new short[]{0, 0, 1, 2},
    new short[]{0, 0, 1, 2},
    new short[]{3, 3, 4, 5},
    new short[]{ 9, 9, 10, 11, 12, 12, 13, 14, 15, 15, 16, 17, 18, 18, 19, 20, 21, 21 ,21,21},
    new short[]{25, 25, 26, 27},
    new short[]{0, 0, 1, 2},
    new short[]{28, 28, 29, 30},
    new short[]{3, 3, 4, 5},
    };
    /**
     * Same layout as animFrames, read by updateFrame while transformed is true. Row 5 here holds
     * only the four entries of variant 0, so while transformed only variant 0 may be used in state
     * 5. selectAction and dispatchPendingAction keep the skill variants from starting in that
     * form.
     */
    public static final short[][] animFramesTransformed = new short[][]{
    new short[]{0, 0, 1, 2},
    new short[]{3, 3, 4, 5},
    new short[]{0, 0, 1, 2},
    new short[]{0, 0, 1, 2},
    new short[]{3, 3, 4, 5},
    new short[]{9, 9, 10, 11},
    new short[]{25, 25, 26, 27},
    new short[]{0, 0, 1, 2},
    new short[]{28, 28, 29, 30},
    new short[]{3, 3, 4, 5},
    };
    /**
     * Counts tickTurn calls. Every 14th call applies the regeneration amounts in stats[31] and
     * stats[32]. save writes it and load restores it.
     */
    public int tickCount;
    /**
     * The action chosen by selectAction for this tick, or -1 for none. dispatchPendingAction maps
     * 1 to state 1, 2 to state 9, and 3, 5, 6 and 7 to state 5 with variants 0, 3, 4 and 2. Code 4
     * is a combo press that updateCombat handles.
     */
    private short pendingAction;
    /**
     * The facing requested by selectAction, 0 to 3, or -1 to keep the current state[15]. The
     * update methods apply it through setFacing before they move or act.
     */
    private short pendingFacing;
    
    /**
     * Set when a level is gained. paint then plays frame 38 of GameState.buttons[2], advancing
     * healEffectPos on each paint until both entries are 0, which clears this flag.
     */
    public boolean healEffectActive;
    public short[] healEffectPos = new short[2];
    /**
     * Set by useDrug when a drug restores the stat at index 4 or 6. paint plays frame 39 and
     * clears the flag once recoverEffectPos returns to 0,0.
     */
    public boolean recoverEffectActive;
    public short[] recoverEffectPos = new short[2];
    /**
     * Static, so every instance shares it. equipItem sets it for kind 5, and enterMode and load
     * also set it. unequipItem clears it for kind 5, and exitMode and load also clear it. While it
     * is true, updateFrame uses animFramesTransformed, and dispatchPendingAction starts nothing
     * but walking.
     */
    public static boolean transformed;
    /**
     * When true, gainExp doubles the experience taken from the defeated actor's stats[10].
     */
    public static boolean doubleExp = false;
    /**
     * Grace counter for state 9. selectAction sets it to 5 while a non-backward direction is held,
     * and to 0 when the backward direction is held. updateSpecial counts it down on ticks with no
     * pending action and returns to state 0 once it reaches 0 or less.
     */
    private int idleCounter;
 
    /**
     * Worn items, indexed by item kind (attribute 0), 0 to 5. The matching stats slot (25 to 30)
     * stores the same kind number, or -1 when it is empty. save stores each entry as its bag
     * index, and load resolves it back through the bag.
     */
    public Item[] equipSlots = new Item[6];
    /**
     * 动作执行标志
     */
    public boolean actionQueued=false;
    /**
     * 冷却时间
     */
    private short[] cooldowns = new short[15];
    /**
     * 瞬间物品效果计数器和内容
     */
    private static int[] effectTimers = new int[5];
    /**
     * effectTimers[i] and effectSources[i] form five static effect slots. tickEffects counts each
     * timer down in ticks and calls the source's endEffect when it reaches 0. A slot counts as
     * free when its timer is 0 or below, whatever effectSources holds for it.
     */
    private static Consumable[] effectSources = new Consumable[5];
  
    /**
     * The number of leading bag entries that addToBag fills and countFreeSlots counts. useDrug
     * raises it by 6 for drug type 7 while it is below 127, and save and load carry it as a short.
     */
    public static int bagCapacity=127;    //最大包裹数127

    /**
     * Shared bag of Item and Consumable objects, with null for an empty place. Each stored object
     * records its own position in bagIndex. addToBag stamps that index, and restoreQuickSlots
     * stamps it again for consumables. Equipment and quick slots refer to entries by that index.
     */
    public static Object[] bag=new Object[127];	
    /**
     * Key masks tested by pollQuickSlots. The position in this array is the quick slot number, so
     * the first four masks use drugs and the last two pick skills.
     */
    public static final int[] KEY_MASKS = new int[]{
        32,
        64,
        256,
        512,
        1024,
        2048};
    // 快捷栏:0-3为消耗品,4-5为技能
    public static int[] quickSlotItems = new int[6];
    /**
     * Consumable objects for quick slots 0 to 3, kept alongside quickSlotItems. That array holds a
     * bag index for slots 0 to 3 and a skill id for slots 4 and 5, with -1 for an empty slot.
     */
    public static Consumable[] quickSlotDrugs = new Consumable[6];
    /**
     * clearQuickSlots resets each entry to -1, and saveQuickSlots and loadQuickSlots carry the
     * array in the stream.
     */
    public static int[] quickSlotExtra = new int[6];
    //快速物品的位置（坐标点+大小）           
    public static short[][] quickSlotBounds = new short[6][5];
    // 炼化辅材
    public static Vector smeltHelpers = new Vector();  
    // 待炼化的物品
    public static Item smeltItem = null;  
    // 炼化器
    public static Consumable smeltCrystal = null;

    /**
     * 获取包裹里空余的件数
     * 
     * @return 剩余的件数
     */
    public final int countFreeSlots() {
        // Only the first bagCapacity entries are counted, so places above the current capacity are
        // never reported as free.
        int freeSlots = 0;
        for (int j = 0; j < bagCapacity; j++) {
            if (bag[j] == null) {
                freeSlots += 1;
            }
        }
        return freeSlots;
    }

    /**
     * 添加装备
     * 
     * @param itemId
     *            装备ID
     * @return 是否添加成功,若包裹以满,添加失败
     */
    public final boolean addEquipment(int itemId) {
        // addToBag returns 0 on success, 1 when no place is free and -1 for a null object. Only
        // the full-bag case shows the message, and a null from Item.create returns false with no
        // message.
        byte result;
        if ((result = addToBag(Item.create(itemId))) == 0) {
            return true;
        }
        if (result == 1) {
            showMessage(0, "没有空间了!");
            return false;
        }
        return false;
    }

    /**
     * 添加一件消耗品
     * 
     * @param itemId
     *            道具ID
     * @return 是否添加成功,若包裹以满,添加失败
     */
    public final boolean addDrug(int itemId) {
        // Results are handled as in addEquipment. addToBag merges a consumable into an existing
        // stack with the same id, so this can succeed even when countFreeSlots is 0.
        byte result;
        if ((result = addToBag(Consumable.create(itemId))) == 0) {
            return true;
        }
        if (result == 1) {
           showMessage(0, "没有空间了!");
            return false;
        }
        return false;
    }

    /**
     * 获取金钱
     * 
     * @param amount
     *            金钱值
     */
    public final boolean addGold(int amount) {
        // The sum is clamped to 0..999999, so a negative amount spends gold without going below
        // zero, and large gains stop at the top. Example: 999990 plus 20 stores 999999. The result
        // is always true.
        int gold;
        if ((gold = getGold() + amount) > 999999) {
            gold = 999999;
        } else if (gold < 0) {
            gold = 0;
        }
        stats[11] = gold;
        return true;
    }

    /**
     * 获取当前金钱
     * 
     * @return 当前金钱
     */
    public final int getGold() { // 取得当前金钱
        return stats[11];
    }

    /**
     * 装备指定的道具
     * 
     * @param index
     *            道具在包裹中的位置
     * @return 0:成功 1:等级不足 2:无法装备
     */
    public final byte equipItem(int index) { // 装备道具
        // The entry at index must be an Item, because it is cast without a check. The method
        // returns 1 when stats[0] is below attribute 4 (GameMenu is given the required level), 2
        // for kind 5 while GameState.fistEnabled is false, and 0 otherwise.
        Item item;
        item = (Item) getBagItem(index);
        // 等级判定
        int requiredLevel = item.getAttr(4);
        if (stats[0] < requiredLevel) {
            GameMenu.setMenuMode(requiredLevel, 2, index);
            return 1;
        }
        int kind;
        // Kind maps to a stats slot: 0 to 26, 1 to 27, 2 to 25, 3 to 28, 4 to 29 and 5 to 30.
        // unequipItem repeats this table, so both must change together. A kind outside 0 to 5
        // leaves statSlot at -1, and the stats access below then throws.
        kind = item.getAttr(0);
        if ((kind == 5) && (!GameState.fistEnabled)) {
            return 2;
        }
        int statSlot = -1;
        switch (kind) {
        case 0:
            statSlot = 26;
            break;
        case 1:
            statSlot = 27;
            break;
        case 2:
            statSlot = 25;
            break;
        case 3:
            statSlot = 28;
            break;
        case 4:
            statSlot = 29;
            break;
        case 5:
            statSlot = 30;
            break;
        default:
        }
        // 已经装备
        if (stats[statSlot] != -1) {
            // The slot stores the item's kind, which is also its index into equipSlots. This is
            // why equipSlots[stats[statSlot]] finds the item that was worn.
            unequipItem(equipSlots[stats[statSlot]].bagIndex);
        }
        // 修改主角的状态
        stats[statSlot] = kind;
        // Attributes are applied only after any earlier item of this kind has been taken off. Its
        // bonuses are removed first, so bonuses for the same kind never stack.
        this.applyItemStats(item);
        equipSlots[kind] = item;
        item.equipped = true;
        // Equipping kind 5 turns the hero into the other form, switching to the animFramesTransformed
        // frame table, and resets the hero to state 0.
        if (statSlot == 30) {  // 变身
            transformed = true;
            // Item 114 also sets state[6] to 3, the index setSkillSlot uses into GameState.buttons
            // when it creates parts. Other ids leave state[6] unchanged.
            switch (item.id) {
            case 114:
                state[6] = 3;
                
                break;
            default:
            }
            onEnterState((short) 0);
        }
        // 处理附加buff
        if (item.buff != null) {
            // An item's buff is a {slot, type, level} triple that applyBuff packs into parts. A
            // negative slot means there is no buff.
            applyBuff(item.buff);
        }
        return 0;
    }

    /**
     * 卸下指定的道具
     * 
     * @param itemIndex
     *            道具在包裹中的位置
     * @return 总是0
     */
    public final int unequipItem(int itemIndex) {
        // bag[itemIndex] must hold an Item. The stats slot is set to -1 and the equipSlots entry
        // is cleared before the attributes are removed.
        Item item;
        item = (Item) bag[itemIndex];
        item.equipped = false;
        int kind = item.getAttr(0);
        int statSlot = -1;
        switch (kind) {
        case 0:
            statSlot = 26;
            break;
        case 1:
            statSlot = 27;
            break;
        case 2:
            statSlot = 25;
            break;
        case 3:
            statSlot = 28;
            break;
        case 4:
            statSlot = 29;
            break;
        case 5:
            statSlot = 30;
            break;
        default:
        }
        stats[statSlot] = -1;
        equipSlots[kind] = null;
        // 卸下道具
        removeItemStats(item);
        // 重新计算其余装备的属性
        for (int k = 0; k < 5; k++) {
            // Each remaining worn item in slots 0 to 4 is removed and applied again, so capped
            // attributes are recomputed. Example: two worn items each give +3 to a cap-4
            // attribute, stored as 4. Removing one leaves 1. The other's remove then gives 0 after
            // the floor, and applying it again gives 3, the right total.
            if (equipSlots[k] != null) {
                Item wornItem;
                wornItem = equipSlots[k];
                removeItemStats(wornItem);
              applyItemStats(wornItem);
            }
        }
        // Kind 5 sets state[6] back to 2 and re-enters state 0, the reverse of equipItem.
        if (statSlot == 30) {  //主角变回人
            transformed = false;
            state[6] = 2;
            onEnterState((short) 0);
        }
        // 恢复该部位的默认buff
        if (Atlas.slotDefaultBuffs[kind] != null) {
            applyBuff(Atlas.slotDefaultBuffs[kind]);
        }
        // Removing bonuses can lower stats[5] and stats[7] below stats[4] and stats[6]. These
        // checks keep each of those values at or below its partner.
        if (stats[4] > stats[5]) {
            stats[4] = stats[5];
        }
        if (stats[6] > stats[7]) {
            stats[6] = stats[7];
        }
        return 0;
    }

    /**
     * 应用道具的属性
     * 
     * @param item
     *            应用道具
     */
    public final void applyItemStats(Item item) {
        // Walks every attribute index that Atlas.itemAttrs defines for item.id, skipping -32768,
        // which marks an unused attribute. Attribute 5 adds to its mapped stat and to stats[34],
        // each capped at 15. Attributes 10 to 15 cap at 4 and 16 to 18 cap at 100. The rest add
        // with no cap when Atlas.itemAttrToStat is not -1. Example: a stat at 13 plus 5 from
        // attribute 5 is stored as 15.
        for (int i = 0; i < Atlas.itemAttrs[item.id].length; i++) {
            if (item.getAttr(i) != -32768) {
                switch (i) {
                case 5:
                    stats[Atlas.itemAttrToStat[i]] += item.getAttr(i);
                    stats[34] += item.getAttr(i);
                    if (stats[34] > 15) {
                        stats[34] = 15;
                    }
                    if (stats[Atlas.itemAttrToStat[i]] > 15) {
                        stats[Atlas.itemAttrToStat[i]] = 15;
                    }
                    break;
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    stats[Atlas.itemAttrToStat[i]] += item.getAttr(i);
                    if (stats[Atlas.itemAttrToStat[i]] > 4) {
                        stats[Atlas.itemAttrToStat[i]] = 4;
                    }
                    break;
                case 16:
                case 17:
                case 18:
                    stats[Atlas.itemAttrToStat[i]] += item.getAttr(i);
                    if (stats[Atlas.itemAttrToStat[i]] > 100) {
                        stats[Atlas.itemAttrToStat[i]] = 100;
                    }
                    break;
                default:
                    short statIndex;
                    if ((statIndex = Atlas.itemAttrToStat[i]) != -1) {
                        stats[statIndex] += item.getAttr(i);
                    }
                }
            }
        }
    }

    /**
     * 道具属性的卸下
     * 
     * @param item
     *            道具
     */
    public final void removeItemStats(Item item) {
        // Mirror of applyItemStats. Capped attributes are subtracted and floored at 0, while
        // uncapped ones are simply subtracted. A cap may have cut off part of a bonus, so a
        // subtraction can land lower than before the item was equipped. That is why unequipItem
        // applies the other worn items again.
        for (int i = 0; i < Atlas.itemAttrs[item.id].length; i++) {
            if (item.getAttr(i) != -32768) {
                switch (i) {
                case 5:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                    stats[Atlas.itemAttrToStat[i]] -= item.getAttr(i);
                    if (stats[Atlas.itemAttrToStat[i]] < 0) {
                        stats[Atlas.itemAttrToStat[i]] = 0;
                    }
                    // For attribute 5, stats[34] and stats[2] are floored at state[19] and
                    // state[16], the base values resetState copies into them. Removing a bonus
                    // therefore never drops them below base.
                    if (i == 5) {
                        stats[34] -= item.getAttr(i);
                        if (stats[2] < state[16]) {
                            stats[2] = state[16];
                        }
                        if (stats[34] < state[19]) {
                            stats[34] = state[19];
                        }
                    }
                    break;
                default:
                    short statIndex;
                    if ((statIndex = Atlas.itemAttrToStat[i]) != -1) {
                        stats[statIndex] -= item.getAttr(i);
                    }
                }
            }
        }
    }

    /**
     * 根据道具类型获得道具
     * 
     * @param type
     *            道具类型
     * @param filter
     *            1:全部 2:仅未装备的
     * @return 返回Item列表
     */
    public final Item[] findItemsByType(int type, int filter) {
        // Scans the whole bag array, not just bagCapacity. filter 1 returns every Item of the type
        // and filter 2 only unequipped ones; any other filter matches nothing. An empty result
        // comes back as null rather than an empty array, so callers must check for null.
        Vector vector;			//向量
        vector = new Vector();
        for (int j = 0; j < bag.length; j++) {
            Object obj = bag[j]; // 临时的item对象
            if (obj != null && obj instanceof Item) {
                Item item = (Item) obj;
                if (item.getAttr(0) == type) {
                    if (filter == 1) {
                        vector.addElement(item);
                    } else if ((filter == 2) && (item.equipped == false)) {
                        vector.addElement(item);
                    }
                }
            }
        }
        // 加入数组
        Item inventory[] = new Item[vector.size()];
        for (int j = 0; j < inventory.length; j++) {
            inventory[j] = (Item) vector.elementAt(j);
        }
        if (inventory.length == 0) {
            inventory = null;
        }
        return inventory;
    }

    /**
     * 获取道具清单
     * 
     * @return 返回道具清单
     */
    public final Item[] listAllItems() { // 取得物品清单
        // Returns only Item objects, in bag order, skipping consumables. Returns null when there
        // are none.
        Vector vector;
        vector = new Vector();
        for (int j = 0; j < bag.length; j++) {
            Object obj = bag[j]; // 临时的item对象
            if (obj != null) {
                if (obj instanceof Item) {
                    vector.addElement(obj);
                }
            }
        }
        // 加入数组
        Item inventory[] = new Item[vector.size()];
        for (int j = 0; j < inventory.length; j++) {
            inventory[j] = (Item) vector.elementAt(j);
        }
        if (inventory.length == 0) {
            inventory = null;
        }
        return inventory;
    }

    /**
     * 取得物品
     * 
     * @param id
     *            物品ID
     */
    public final Item[] findItemsById(int id) { // 找出指定id的道具
        // Returns the Items with a matching id in bag order, or null when there are none.
        // Consumables with that id are ignored.
        Vector vector;
        vector = new Vector();
        for (int j = 0; j < bag.length; j++) {
            Object obj = bag[j];
            if (obj != null) {
                if (obj instanceof Item) {
                    Item item = (Item) obj;
                    if (item.id == id) {
                        vector.addElement(item);
                    }
                }
            }
        }
        Item inventory[] = new Item[vector.size()];
        for (int j = 0; j < inventory.length; j++) {
            inventory[j] = (Item) vector.elementAt(j);
        }
        if (inventory.length == 0) {
            inventory = null;
        }
        return inventory;
    }

    /**
     * 查找指定的消耗品
     * 
     * @param kinds
     *            指定类型数组
     * @param include
     *            true:取出类型在数组中的消耗品,false:取出类型不在数组中的消耗品
     * @return
     */
    public final Consumable[] findDrugs(short[] kinds, boolean include) { // 找到指定的药品
        // With include true, a consumable is added once for every entry of kinds equal to its
        // attribute 0, so a kind listed twice lists the consumable twice. With include false, a
        // consumable is kept only if no entry matches. Returns null when nothing is found.
        Vector vector;
        vector = new Vector();
        for (int i = 0; i < bag.length; i++) {
            Object obj = bag[i];
            if (obj != null) {
                if (obj instanceof Consumable) {
                    Consumable consumable = (Consumable) obj;
                    if (include) {
                        int item_type;
                        item_type = consumable.getAttr(0);
                        for (int j = 0; j < kinds.length; j++) {
                            if (item_type == kinds[j]) {
                                vector.addElement(consumable);
                            }
                        }
                    } else {
                        // 排除类型出现在数组中的物品
                        boolean add = true;
                        for (int j = 0; j < kinds.length; j++) {
                            if (consumable.getAttr(0) == kinds[j]) {
                                add = false;
                            }
                        }
                        if (add) {
                            vector.addElement(consumable);
                        }
                    }
                }
            }
        }
        Consumable inventory[] = new Consumable[vector.size()];
        for (int j = 0; j < inventory.length; j++) {
            inventory[j] = (Consumable) vector.elementAt(j);
        }
        if (inventory.length == 0) {
            inventory = null;
        }
        return inventory;
    }

    /**
     * 根据ID取得指定药品
     * 
     * @param id
     *            ID值
     * @return 对应的消耗品,没有则为null
     */
    public final Consumable findDrugById(int id) {
        // Returns the first consumable with this id in bag order. addToBag relies on this to find
        // the stack to merge into.
        for (int i = 0; i < bag.length; i++) {
            Object object = bag[i];
            if (object != null && object instanceof Consumable) {
                Consumable consumable = (Consumable) object;
                if (consumable.id == id) {
                    return consumable;
                }
            }
        }
        return null;
    }

    /**
     * 获取未放入快捷栏的可用消耗品
     * 
     * @return 返回消耗品列表
     */
    public final Consumable[] findAvailableDrugs() {
        // Lists consumables whose quickSlot is -1 (not on a quick slot) and whose attribute 11 is
        // 0. Returns null when there are none.
        Vector vector;
        vector = new Vector();
        for (int j = 0; j < bag.length; j++) {
            Object object = bag[j];
            if (object != null) {
                if (object instanceof Consumable) {
                    if (((Consumable) object).quickSlot == -1) {
                        if (((Consumable) object).getAttr(11) == 0) {
                            vector.addElement(object);
                        }
                    }
                }
            }
        }
        Consumable inventory[] = new Consumable[vector.size()];
        for (int j = 0; j < inventory.length; j++) {
            inventory[j] = (Consumable) vector.elementAt(j);
        }
        if (inventory.length == 0) {
            inventory = null;
        }
        return inventory;
    }

    /**
     * 设置特定的技能
     * 
     * @param skillPos
     *            技能的位置
     * @param skill_type
     *            技能的ID
     * @param skill_level
     *            技能的等级
     */
    public final void setSkillSlot(int skillPos, int skill_type, int skill_level) {
        // parts is created lazily from the default parts of GameState.buttons[state[6]]. With
        // state[6] at -1 and no parts, the call does nothing. Each entry packs the type in the
        // high byte and the level in the low byte; for example, type 3 and level 2 give 0x0302,
        // which is 770.
        if (parts == null && state[6] != -1) {
            parts = GameState.buttons[state[6]]
                    .defaultParts();
        }
        if (parts == null) {
            return;
        }
        parts[skillPos] = (short) ((skill_type) << 8 | skill_level & 0xff);
    }

    /**
     * 应用Buff
     * 
     * @param buffs
     *            要应用的buffs
     */
    public final void applyBuff(short[] buffs) {
        // buffs is {slot, type, level}, and a negative slot means no buff. Each pass of the loop
        // writes the same packed value, so the result is the same as one call.
        if (buffs[0] < 0) {
            return;
        }
        for (int i = 0; i < buffs.length; i++) {
            setSkillSlot(buffs[0], buffs[1], buffs[2]);
        }
    }

    /**
     * 使用一个消耗品
     * 
     * @param index
     *            消耗品背包索引
     * @return 状态
     */
    public final int useDrug(int index) {
        // The entry at index must be a Consumable. Returns 0 when the drug is used, 3 when drug
        // type 7 finds the capacity already at 127, and 4 when the drug is timed (attribute 8
        // above 0) and all five effect slots are busy. Neither refusal lowers the count.
        Consumable consumable;
        consumable = (Consumable) getBagItem(index);
        // A timed drug needs a free effect slot; with all five running it is not used.
        if (consumable.getAttr(8) > 0 && findFreeEffectSlot() < 0) {
            return 4;
        }
        switch (consumable.getAttr(0)) {
        case 0: 
        case 11: {
            int statIndex = 0;
            // Type 0 and type 11 drugs map attributes 0 to 13 through Atlas.drugAttrToStat. Stats
            // 4 and 6 go through recoverHp and recoverMp and start the recover overlay. Stat 10 is
            // added and then checked for level-ups. Stat 24 teaches the skill id when it is
            // non-negative. Any other stat is added directly.
            for (int j = 0; j < 14; j++) {
                if (consumable.getAttr(j) != Integer.MIN_VALUE) {
                    if ((statIndex = Atlas.drugAttrToStat[j]) != -1) {
                        switch (statIndex) {
                        case 4:
                            recoverHp(consumable.getAttr(j));
                            recoverEffectActive = true;
                            break;
                        case 6: 
                            recoverMp(consumable.getAttr(j));
                            recoverEffectActive = true;
                            break;
                        case 10: 
                            stats[statIndex] += consumable.getAttr(j);
                            checkLevelUp();
                            break;
                        case 24:
                            int skillId;
                            if ((skillId = consumable.getAttr(j)) >= 0) {
                               Atlas.learnSkill((byte) skillId);
                            }
                            break;
                        default:
                            stats[statIndex] += consumable.getAttr(j);
                            break;
                        }
                    }
                }
            }
        }
       break;   
        case 1: {
            // Fills stats[4] and stats[6] from their partners at 5 and 7, and sets flag 4096, the
            // same value as the 0x1000 bit that hitBy tests in state[2] before it applies damage.
            stats[4] = stats[5];
            stats[6] = stats[7];
            setStatusFlag(4096);
            showMessage(0, "无敌效果开始");
        }
        break;
        case 2:
        case 5: 
        break;
        case 3: 
           System.out.println("传送卷轴没有效果!");
       
        break;
        case 4: {
            System.out.println("钻石不应该在这里使用!");
        }
        break;
        case 6: {
            System.out.println("幸运宝石不应该在这里使用!");
        }
        break;
        case 7:
            // 增加包裹栏6
            if (bagCapacity < 127) {
                bagCapacity += 6;
            } else {
                return 3;
            }
        break;
        case 8:
            // Type 8 ends status 1, but only when that status is active.
            if (statusOn[1]) {
                endStatus((byte) 1);
            }  
        break;    
        case 9:
        System.out.println("宠物果实不应该在这里使用!");
        break;    
        default:
            System.out.println("WARN:XHero->useDrug(): drug's type is invalidation!");
        }
        int seconds;
        // A timed drug takes the first free effect slot, which the check at the top made sure
        // exists. The duration is in ticks, seconds * 1000 / 70, so 10 seconds gives 142 ticks.
        if ((seconds = consumable.getAttr(8)) > 0) {
            int slot;
            clearEffect(slot = findFreeEffectSlot());
            setEffect(slot, consumable, seconds * 1000 / 70);
        }
        // Using the last unit removes the entry, and removeFromBag also unlinks its quick slot.
        consumable.count--;
        if (consumable.count == 0) {
            removeFromBag(index);
        }
        return 0;
    }

    /**
     * 计数,每14次回复一次HP和MP
     */
    public final void tickTurn() {
        // handleInput calls this once per input tick while flags 128 and 256 are clear. On every
        // 14th tick, stats[31] and stats[32] are restored through recoverHp and recoverMp.
        tickCount++;
        if (tickCount % 14 == 0) {
            recoverHp(stats[31]);
            recoverMp(stats[32]);
        }
    }

    /**
     * 获取次要技能
     * 
     * @return 技能值
     */
    public final short getSkillMpCost(int skillPos) {
        // stats[12 + skillPos] holds the skill's level. A level of 0 or below returns 0; otherwise
        // the method returns column 1 of Atlas.skillLevels[skillPos][level - 1]. Example: level 3
        // reads row 2.
        int level;
        if ((level = stats[12 + skillPos]) > 0) {
            return Atlas.skillLevels[skillPos][level - 1][1];
        }
        return 0;
    }

    /**
     * 获取主要技能
     * 
     * @param skillPos
     * @return
     */
    public final short getSkillPower(int skillPos) { 
        // Same lookup as getSkillMpCost, but it reads column 0.
        int level;
        if ((level = stats[12 + skillPos]) > 0) {
            return Atlas.skillLevels[skillPos][level - 1][0];
        }
        return 0;
    }

    /**
     * 复原状态
     */
    public final void resetState() { // 复原状态
        // A new 38-entry array zeroes everything, so setLevel(1, true) below must skip subtracting
        // old-level bonuses. stats[2], [3], [21], [34] and [35] take their base values from
        // state[16] to state[20]. The equipment slots 25 to 30 become -1, the empty marker that
        // equipItem tests.
        stats = new int[38];
        stats[2] = state[16];
        stats[34] = state[19];
        state[15] = state[15];
        stats[10] = 0; // 经验＝0
        stats[3] = state[17];
        stats[21] = state[18];
        // 装备位清空
        stats[26] = -1;
        stats[27] = -1;
        stats[28] = -1;
        stats[29] = -1;
        stats[25] = -1;
        stats[30] = -1;
        stats[31] = 0;
        stats[32] = 0;
        stats[12] = 0;
        stats[13] = 0;
        stats[14] = 0;
        stats[18] = 0;
        stats[19] = 0;
        stats[20] = 0;
        stats[15] = 0;
        stats[16] = 0;
        stats[17] = 0;
        setLevel((short) 1, true);
        clearCooldowns();
        stats[35] = state[20];
        stats[36] = 0;
        stats[37] = 15;
    }

    /**
     * 绘制主角图像
     * 
     * @param graphics
     *            MIDP中用于绘图的图形对象
     * @param x
     *            X坐标
     * @param y
     *            Y坐标
     */
    public final void paint(Graphics graphics, int x, int y)
 {
        // The base actor is drawn first, then the level-up and recovery overlays on top of it.
        super.paint(graphics, x, y);
        if (healEffectActive) {
            Button button;
            button=GameState.buttons[2];
            button.updateEffect((short) 38, healEffectPos);
            if ((healEffectPos[0] == 0) && (healEffectPos[1] == 0)) {
                healEffectActive = false;
            } else {
                button.drawFrame(graphics, 38, healEffectPos[0], x, y,false);
            }
        }
        if (recoverEffectActive) {
            Button button;
            button=GameState.buttons[2];
            button.updateEffect((short) 39, recoverEffectPos);
            if ((recoverEffectPos[0] == 0) && (recoverEffectPos[1] == 0)) {
                recoverEffectActive = false;
            } else {
                button.drawFrame(graphics, 39, recoverEffectPos[0], x, y,false);
            }
        }
    }

    /**
     * 受到攻击
     * 
     * @param enemy
     *            攻击者
     * @return 攻击包括判定
     */
    public final boolean hitBy(Actor enemy) {
        // Hits are taken only in states 0, 1, 3 and 5. In other states the result is false, and
        // checkNearbyTargets does not count the target. With bit 0x1000 of state[2] set, no damage
        // is applied, yet the result is still true. With flag 128 the actor goes to state 8
        // instead of the hurt state 6.
        switch (state[3]) {
        case 0:
        case 1:
        case 3:
        case 5:
            int damage = 0;
            if ((state[2] & 0x1000) != 4096) {
                if ((damage = calcDamage(enemy.stats[8],
                        stats[9])) > 0) {
                    showMessage(damage, null);
                }
                if (hasFlag(128)) {
                    onEnterState((short) 8);
                } else {
                    attackerFacing = enemy.state[15];
                    hitType=(byte) enemy.getAttackType();
                    
                    if(hitType==2)
                        System.out.println("22");
                    // The attacker's facing and attack type are recorded before receiveAttack
                    // runs. updateHurt later reads hitType to choose between knockback and hit
                    // stun.
                    receiveAttack(enemy, 0);
                    onEnterState((short) 6);
                    recordAttacker(enemy);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * 是否可以动作
     * 
     * @param weapon
     *            武器
     * @return
     */
    public final boolean canAct(Target weapon) {
        // Allows the same four states as hitBy. It also refuses while GameState.inputLocked is
        // set.
        if (state[3] != 0
                && state[3] != 1
                && state[3] != 3
                && state[3] != 5) {
            return false;
        }
        if (GameState.inputLocked) {
            return false;
        }
        return super.canAct(weapon);
    }

    /**
     * 进入某状态
     * 
     * @param newStage
     *            新状态
     */
    public final void onEnterState(short newStage) {
        // When lockTarget is on and an attack starts (state 5), the hero turns toward the nearest
        // enemy before the state is entered, so the attack uses the new facing. actionQueued is
        // cleared after the base call, so a queued combo never carries into the next state.
        if (newStage == 5 && GameState.lockTarget) {
            faceNearestEnemy();
        }
        super.onEnterState(newStage);
        actionQueued = false;
    }

    /**
     * 更新主角显示
     */
    public final void updateFrame() {
        // 改变角色的动画帧
        byte variant = 0;
        // Only states 5 and 6 use a variant: actionVariant in state 5 and variantIndex in state 6.
        // Other states use 0. Example: state 5, variant 2, facing 3 reads entry 11.
        switch (state[3]) {
        case 5:
            variant = actionVariant;
            break;
        case 6:
            variant = variantIndex;
            break;
        }
        if (!transformed) {
            super.setAction(animFrames[state[3]][(variant << 2)
                    + state[15]]);
        } else {
            super.setAction(animFramesTransformed[state[3]][(variant << 2)
                    + state[15]]);
        }
    }

    /**
     * 进行输入操作
     * 
     * @return 操作成功标志
     */
    public final boolean handleInput() {
        // 操作部分
        if (!hasFlag(128) && !hasFlag(256)) {
            // Regeneration and key handling run only while flags 128 and 256 are clear.
            // pendingAction is reset first, so when selectAction is skipped (bit 0x2000 of
            // state[2] set, or statusOn[2]), no stale action is dispatched.
            tickTurn();
            pendingAction = -1;
            if ((state[2] 
                    & 0x2000) != 8192 && !statusOn[2]) {
                selectAction();
            }
        } 
       // The base handler decides first. Only when it returns false is state 9 handled here,
       // through updateSpecial.
       if(super.handleInput()) return true;
         
        switch (state[3]) {
        case 9:
            updateSpecial();
            return true;
        }
        return false;
    }

    /**
     * 执行动作
     */
    public final void dispatchPendingAction() {

        // 解析未来动作
        if ((pendingFacing != -1) && (state[15] != pendingFacing)) {
            // Facing is applied before the action, so a walk or attack starts in the requested
            // direction.
            setFacing(pendingFacing);
        }
        // While transformed, only walking (code 1) and attack code 3 survive this check, and code
        // 3 is refused again below, so only walking can start.
        if (transformed && (pendingAction != 1) && (pendingAction != 3)) {
            pendingAction = -1;
        }
        // Codes 3, 5, 6 and 7 enter state 5 with variants 0, 3, 4 and 2, unless flag 16384 is set.
        // Code 2 enters state 9.
        switch (pendingAction) {
        case 1:
            onEnterState((short) 1);
            return;
        case 2:
            onEnterState((short) 9);
            break;
        case 3:
            if (!hasFlag(16384) && !transformed) {
                actionVariant = 0;
                onEnterState((short) 5);
                return;
            }
            break;
        case 5:
            if (!hasFlag(16384) && !transformed) {
                actionVariant = 3;
                onEnterState((short) 5);
                return;
            }
            break;
        case 6:
            if (!hasFlag(16384) && !transformed) {
                actionVariant = 4;
                onEnterState((short) 5);
                return;
            }
            break;
        case 7:
            if (!hasFlag(16384) && !transformed) {
                actionVariant = 2;
                onEnterState((short) 5);
                return;
            }
            break;
        default:
        }
    }

    /**
     * 在空闲时候动作
     */
    public final void updateWalk() {
        // With no pending action the walk stops in state 0, and an attack press starts variant 0
        // of state 5. The hero moves only if it is still in state 1 afterwards.
        switch (pendingAction) {
        case -1:
            onEnterState((short) 0);
            break;
        case 3:
            if (!hasFlag(16384)) {
                actionVariant = 0;
                onEnterState((short) 5);
            }
            break;
        }
        if (state[3] != 1) {
            return;
        }
        if ((pendingFacing != -1) && (state[15] != pendingFacing)) {
            setFacing(pendingFacing);
        }
        moveInDirection(state[15]);
    }

    /**
     * 更新特技
     */
    public final void updateSpecial() {
        // Facing follows the held direction. With no pending action, idleCounter runs down to a
        // return to state 0. The move below happens only while state 9 lasts.
        frameCount++;
        if ((pendingFacing != -1) && (state[15] != pendingFacing)) {
            setFacing(pendingFacing);
        }
        if (pendingAction == -1) {
            idleCounter--;
            if (idleCounter <= 0) {
                onEnterState((short) 0);
            }
        }
        if (state[3] != 9) {
            return;
        }
        // 临时以stats[34]代替stats[2]进行移动
        int speed = stats[2];
        stats[2] = stats[34];
        moveInDirection(state[15]);
        // stats[2] is put back right after the move, so the swap is visible only inside
        // moveInDirection.
        stats[2] = speed;
    }

    /**
     * 刷新动作
     */
    public final void refresh() { // 主角
        advanceAnimation();
    }

    /**
     * 攻击更新
     */
    public final void updateCombat() {
        // A transformed hero drops the pending action, so no combo can be queued. Code 4 from
        // selectAction sets actionQueued and returns before this tick's hit checks. If flag 16384
        // is set, nothing else happens this tick.
        frameCount++;
        if (transformed) {
            pendingAction = -1;
        }
        if (pendingAction == 4) {
            if (!hasFlag(16384)) {
                actionQueued = true;
                return;
            }
        } else {
            // The attack bonus is added to animPos[1] once per attack. bonusApplied then
            // follows whether the last hit check connected.
            if (!bonusApplied && getAttackBonus() > 0) {
                animPos[1] += getAttackBonus();
                bonusApplied = true;
            }
            // ready to attack
            if (isHitFrame()) {
                // On a hit frame, the hit counter advances. When targets may be hit, every target
                // in the attack area is checked.
                advanceHit();
                if (canHitTargets()) {
                    bonusApplied = checkNearbyTargets();
                }
            }
            if (state[3] != 5) {
                return;
            }
            // A second press queued during the swing chains into variant 1 when animPos[0]
            // reaches 5.
            if (actionQueued && (animPos[0] == 5)) {
                actionVariant = 1;
                onEnterState((short) 5);
                return;
            }
            // With no chained attack, the swing returns to state 0 when the animation finishes.
            if (isActionFinished()) {
                onEnterState((short) 0);
            }
        }
       
    }
    /**
     * hitType 2, taken from the attacker in hitBy, uses knockback, and any other value uses hit
     * stun. When the animation finishes, the hero returns to state 0 with both variants reset to
     * 0.
     */
    public final void updateHurt() {
        switch (hitType) {
        case 2:
            updateKnockback();
            break;
        default:
            updateHitStun();
        }
        if (isActionFinished()) {
            onEnterState((short) 0);
            variantIndex = 0;
            actionVariant = 0;
        }
    }
    /**
     * 根据经验获得等级
     * 
     * @param experience
     *            经验
     * @param currentLevel
     *            基础等级
     * @return 等级
     */
    public final int levelForExp(int experience,int currentLevel)
    {
        // Consumes the cost of each level in turn (cost at level L is L*L*L*8/100 + 15, the same
        // formula setLevel stores in stats[23]) while experience stays non-negative, as
        // checkLevelUp does. Example: experience 20 at level 1 pays 15, leaving 5; 5 minus the
        // level-2 cost of 15 is negative, so 2 is returned.
        while ((experience -= currentLevel * currentLevel * currentLevel * 8
                / 100 + 15) >= 0) {
             currentLevel++;
        }
        return currentLevel;
    }

    /**
     * 检测是否升级
     * 
     * @return 升级后的等级,未升级为-1
     */
    public final int checkLevelUp() {
        // Returns the last level reached, or -1 if no level was gained. Each pass pays stats[23]
        // out of stats[10], and setLevel then sets the next cost. Example: at level 1 with 40
        // experience, paying 15 leaves 25 at level 2; paying 15 again leaves 10 at level 3, whose
        // cost is 17, so 3 is returned. At level 45 the experience is still paid, and setLevel
        // runs again with 45, which refills stats[4] and stats[6].
        int newLevel = -1;
        while ((stats[10] >= stats[23])
                && (stats[23] > 0)) {
            stats[10] = stats[10] - stats[23];
            newLevel = (short) stats[0];
            if (newLevel < 45) {
                newLevel++;
                showMessage(0, new StringBuffer().append("升至").append(newLevel).append(
                        "级").toString());
                healEffectActive = true;
            } else {
                showMessage(0, "已升至最高45等级");
            }
            setLevel((short) newLevel, false);
            healEffectActive = true;
        }
        return newLevel;
    }

    /**
     * 设置等级
     * 
     * @param newLevel
     *            新等级
     * @param skipOldBonus
     *            为true时不扣除旧等级带来的属性
     */
    public final void setLevel(short newLevel,boolean skipOldBonus) {
        // The bonuses of the old level are subtracted first so they do not stack; the skipOldBonus
        // true path is only for a freshly zeroed stats array, as resetState uses it. Example:
        // going from level 3 to level 4 adds 20 to max HP, since 4*20+120 minus 3*20+120 is 20.
        if (!skipOldBonus) {
            // 去除旧等级的数据
            int oldLevel = stats[0];
            // 生命力
            stats[5] -= oldLevel * 20 + 120;
            // 内力
            stats[7] -= oldLevel * 2 + 20;
            // 攻击
            stats[8] -= oldLevel * 3 + 20;
            // 防御
            stats[9] -= oldLevel * 1 + 10;
        }
        // 设置生命力
        stats[4] = (stats[5] += newLevel
                * 20 + 120);
        // 设置内力
        stats[6] = (stats[7] += newLevel
                * 2 + 20);
        // 设置攻击
        stats[8] += newLevel * 3
                + 20;
        // 设置防御
        stats[9] += newLevel * 1
                + 10;
        // 经验
        stats[0] = newLevel;
        // The experience needed for the next level; for example, level 10 needs 1000 * 8 / 100 +
        // 15 = 95. checkLevelUp stops looping when this value is 0 or less.
        stats[23] = (newLevel * newLevel * newLevel
                * 8 / 100) + 15;
    }

    /**
     * 检测附近可攻击的目标
     * 
     * @return 是否击中
     */
    public final boolean checkNearbyTargets() {
        // Every qualifying target is hit in a single call, not just the first. The result is true
        // when at least one target accepted the hit, and updateCombat stores it in bonusApplied.
        boolean found = false;

        short directionRect[] = getAttackArea(); // 攻击方向区域
        Actor target = null;

        // A target is hit only when all of these hold: it has flag 8, its type has bit 1, it has
        // neither flag 128 nor flag 256, the attack area intersects its body, it is in view, and
        // its hitBy call accepts the hit.
        for (int j = 0; j < GameState.activeCount; j++) {
            if ((target = GameState.actors[GameState.activeIndices[j]]) != null) {
            	 
               if ((target.hasFlag(8))
                        && (((GameState.actorTypeFlags[target.state[0]] & 1) == 1))
                        && !target.hasFlag(128) && !target.hasFlag(256)) {
            	   if (TextRenderer.intersects(directionRect, target.getBodyArea())
                            && TextRenderer.isInView(target.getTileX(),target.getTileY(), GameState.viewRect)
                            &&target.hitBy(this)) {
                          found = true;
                   } 
                }
            }
        }
      
   
        return found;
    }
    /**
     * 锁定目标: turns to the nearest living enemy in view, if there is one.
     */
    private void faceNearestEnemy() {
        // Measures Manhattan distance on state[8] and state[9], and among equal distances the
        // first actor in the active list wins. Only actors with type bit 1, without flag 128, and
        // in view are considered. If none qualify, the facing is unchanged.
        Actor nearest = null;
        int best = Integer.MAX_VALUE;
        for (int j = 0; j < GameState.activeCount; j++) {
            Actor actor = GameState.actors[GameState.activeIndices[j]];
            int distance = Math.abs(actor.state[8] - state[8]) + Math.abs(actor.state[9] - state[9]);
            if ((GameState.actorTypeFlags[actor.state[0]] & 1) == 1 && !actor.hasFlag(128) && distance < best
                    && TextRenderer.isInView(actor.getTileX(), actor.getTileY(), GameState.viewRect)) {
                nearest = actor;
                best = distance;
            }
        }
        if (nearest != null) {
            setFacing(directionTo(nearest));
        }
    }

    /**
     * Runs once per input tick from handleInput. The direction keys map the same way in states 0,
     * 1 and 9: mask 1 to facing 2, 2 to facing 3, 4 to facing 0, and 8 to facing 1.
     */
    public final void selectAction() {
        // 分析控制信号（输入）
        short actionFrame = animPos[0]; //当前动作帧
        pendingAction = -1;
        pendingFacing = -1;
      
        // Polling happens before the state switch, so drug keys work in every state. The return
        // value is the skill in quick slot 4 or 5, or -1.
        int selectedSkill = pollQuickSlots();
 
        switch (state[3]) {
        case 0:
            // In state 0 the order of the tests sets the priority: an attack press first, then a
            // held direction (walk), then a pressed direction (turn only), then a selected skill.
            if (Input.isKeyPressed(16384)) {
                pendingAction = 3;
                pendingFacing = state[15];
            } else if (Input.isKeyHeld(1)) {
                pendingAction = 1;
                pendingFacing = 2;
            } else if (Input.isKeyHeld(2)) {
                pendingAction = 1;
                pendingFacing = 3;
            } else if (Input.isKeyHeld(4)) {
                pendingAction = 1;
                pendingFacing = 0;
            } else if (Input.isKeyHeld(8)) {
                pendingAction = 1;
                pendingFacing = 1;
            } else if (Input.isKeyPressed(1)) {
                pendingFacing = 2;
            } else if (Input.isKeyPressed(2)) {
                pendingFacing = 3;
            } else if (Input.isKeyPressed(4)) {
                pendingFacing = 0;
            } else if (Input.isKeyPressed(8)) {
                pendingFacing = 1;
            } else if (selectedSkill >= 0
                    && (!hasFlag(16384) || selectedSkill == 0)
                    && (!transformed || selectedSkill == 0)) {
                // A skill needs stats[6] to be at least its Atlas.getSkillCost. Skill 0 is allowed
                // even with flag 16384 or while transformed, and it runs checkAutoSwitch. Skills 1
                // to 3 queue codes 7, 5 and 6. The cost is paid here whether or not
                // checkAutoSwitch actually switches.
                if (stats[6] >= Atlas.getSkillCost((byte) selectedSkill)) {
                    switch (selectedSkill) {
                    case 0:
                        checkAutoSwitch();
                        break;
                    case 1:
                        pendingAction = 7;
                        pendingFacing = state[15];
                        break;
                    case 2:
                        pendingAction = 5;
                        pendingFacing = state[15];
                        break;
                    case 3:
                        pendingAction = 6;
                        pendingFacing = state[15];
                        break;
                    }
                    stats[6] -= Atlas.getSkillCost((byte) selectedSkill);
                } else {
                    // When stats[6] is too low for the cost, GameMenu.increaseBlink is called and
                    // nothing is paid.
                    GameMenu.increaseBlink();
                }
            }
            
            break;
        case 1:
            // While walking, key 64 does nothing. Key 128 or 16384 starts an attack, and a held
            // direction keeps walking, so releasing every key leaves pendingAction at -1 and
            // updateWalk stops.
            if (Input.isKeyPressed(64)) {
                    System.out.println("hero press this key not act!"); 
            } else {
                if ((Input.isKeyPressed(128))
                        || (Input.isKeyPressed(16384))) {
                    pendingAction = 3;
                    pendingFacing = state[15];

                } else if (Input.isKeyHeld(1)) {
                    pendingAction = 1;
                    pendingFacing = 2;
                } else if (Input.isKeyHeld(2)) {
                    pendingAction = 1;
                    pendingFacing = 3;
                } else if (Input.isKeyHeld(4)) {
                    pendingAction = 1;
                    pendingFacing = 0;
                } else if (Input.isKeyHeld(8)) {
                    pendingAction = 1;
                    pendingFacing = 1;
                }
            }
            break;
        case 5:
            // Combo window: a second attack press during frames 0 to 5 of variant 0 sets code 4.
            // updateCombat turns that into variant 1 when animPos[0] reaches 5.
            if ((Input.isKeyPressed(16384))
                    && (actionVariant == 0) && (actionFrame >= 0)
                    && (actionFrame <= 5)) {
                pendingAction = 4;
                pendingFacing = state[15];
            }
            break;
        case 9:
            if (Input.isKeyPressed(64)) {
               System.out.println("hero press this key not act!");
            } else if (Input.isKeyPressed(16384)) {
                System.out.println("hero press this key not act!");
            } else if (Input.isKeyHeld(1)) {
                // In state 9, holding the direction that backDirection returns ends the grace at
                // once. Any other held direction renews state 9 with five ticks of grace.
                if (2 == backDirection()) {
                    idleCounter = 0;
                } else {
                    pendingAction = 2;
                    pendingFacing = 2;
                    idleCounter = 5;
                }
            } else if (Input.isKeyHeld(2)) {
                if (3 == backDirection()) {
                    idleCounter = 0;
                } else {
                    pendingAction = 2;
                    pendingFacing = 3;
                    idleCounter = 5;
                }
            } else if (Input.isKeyHeld(4)) {
                if (0 == backDirection()) {
                    idleCounter = 0;
                } else {
                    pendingAction = 2;
                    pendingFacing = 0;
                    idleCounter = 5;
                }
            } else if (Input.isKeyHeld(8)) {
                if (1 == backDirection()) {
                    idleCounter = 0;
                } else {    
                    pendingAction = 2;
                    pendingFacing = 1;
                    idleCounter = 5;
                }
            }
            break;
        }

        // 按键切换锁定模式
        if (Input.isKeyPressed(16)) {
        	
            // Key 16 cycles lockMode through 0 to 3: 0 locks nothing, 1 only the target, 2 both
            // target and camera, and 3 only the camera.
            GameState.lockMode += 1;
            if (GameState.lockMode > 3) {
                GameState.lockMode = 0;
            }
            switch (GameState.lockMode) {
            case 0:
                GameState.lockCamera = GameState.lockTarget = false;
                break;
            case 1:
                GameState.lockCamera = false;
                GameState.lockTarget = true;
                break;
            case 2:
                GameState.lockCamera = GameState.lockTarget = true;
                break;
            case 3:
                GameState.lockCamera = true;
                GameState.lockTarget = false;
                break;
            }
        }
    }
    /**
     * 获取经验值
     * 
     * @param enemy
     *            被击败的敌人
     */
    public final void gainExp( Actor enemy ) { // 取得经验
          
        // Experience comes from the defeated actor's stats[10] and is doubled while doubleExp is
        // set. checkLevelUp may then raise several levels at once.
        int extra = enemy.stats[10];    //经验获得
        if (doubleExp) {
            extra *= 2;
        }
        stats[10] += extra;
        // 检测升级
        checkLevelUp();
    }

    /**
     * 保存
     * 
     * @param stream
     *            数据输出流
     */
    public final void save(DataOutputStream stream) throws Exception {
        // The order must match load exactly: state, stats, tickCount, bagCapacity, then all 127
        // bag entries. Each entry is a tag byte (0 empty, 1 consumable, 2 item) followed by the id
        // and the object's own data. Then come six equipment bag indices, a parts marker, the
        // effect timers and source ids, one boolean/int/short triple per status, and transformed.
        TextRenderer.writeShorts(state, stream);
        TextRenderer.writeInts(stats, stream);
        stream.writeInt(tickCount);
        stream.writeShort(bagCapacity);//最大包裹数
        for (int i = 0; i < bag.length; i++) {
            Object obj;
            if ((obj = bag[i]) != null) {
                // Consumable标记为1
                if (obj instanceof Consumable) {
                    stream.writeByte(1);
                    stream.writeShort(((Consumable) obj).id);
                    ((Consumable) obj).save(stream);
                } else
 
                // Item标记为2
                if (obj instanceof Item) {
                    stream.writeByte(2);
                    stream.writeShort(((Item) obj).id);
                    ((Item) obj).save(stream);
                }
            } else {
                stream.writeByte(0);
            }
        }
        // 写入装备
        for (int i = 0; i < equipSlots.length; i++) {
            if (equipSlots[i] != null)
            {
                // Equipment is stored as a bag index rather than as data, so load must rebuild the
                // bag before resolving it.
                stream.writeShort(equipSlots[i].bagIndex);
            } else {
                stream.writeShort(-1);
            }
        }
        // 写入技能组
        if (parts != null) {
            stream.writeByte(1);
            TextRenderer.writeShorts(parts, stream);
        } else {
            stream.writeByte(-1);
        }
        // 写入瞬间物品
        TextRenderer.writeInts(effectTimers, stream);
        for (int i = 0; i < effectSources.length; i++) {
            if (effectSources[i] != null) {
                // Only the source's id is stored. load creates a new Consumable from that id
                // rather than linking the bag object.
                stream.writeShort(effectSources[i].id);
            } else {
                stream.writeShort(-1);
            }
        }
        for (int i = 0; i < statusOn.length; i++) {
            stream.writeBoolean(statusOn[i]);
            stream.writeInt(bonusTable[i]);
            stream.writeShort(dataBuffer[i]);
        }

        stream.writeBoolean(transformed);
    }

    /**
     * 读取
     * 
     * @param stream
     *            数据输入流
     */
    public final void load( DataInputStream stream) throws Exception {
        // 恢复数据
        state = TextRenderer.readShorts(stream);
        // The arrays read here replace state and stats, so their lengths come from the stream.
        stats = TextRenderer.readInts(stream);
        
        tickCount = stream.readInt();

        // 读取包裹数
        bagCapacity = stream.readShort();
        // 取得包裹
        for (int i = 0; i < bag.length; i++) {
            // A tag other than 0, 1 or 2 leaves bag[i] as it was.
            byte itemFlag = stream.readByte(); // 道具标记
            switch (itemFlag) {
            // 空
            case 0:
                bag[i] = null;
                continue;
            case 1:
                Consumable consumable;
                consumable = Consumable.create(stream.readShort());
                consumable.load(stream);
                bag[i] = consumable;
                continue;
            case 2:
                Item item;
                item = Item.create(stream.readShort());
                item.load(stream);
                bag[i] = item;
                continue;
            }
        }
        // 读取装备
        for (int i = 0; i < equipSlots.length; i++) {
            short index = stream.readShort();
            if (index >= 0) {
                // Equipment is resolved through the bag loaded above, so a non-negative index must
                // point at an Item.
                equipSlots[i] = (Item) bag[index];
            } else {
                equipSlots[i] = null;
            }
        }
        // 读取技能组
        if (stream.readByte() >= 0) {
            parts = TextRenderer.readShorts(stream);
        }
        // 读取瞬间物品
        clearEffectTimers();
        effectTimers = TextRenderer.readInts(stream);
        for (int i = 0; i < effectSources.length; i++) {
            short drugId = stream.readShort();
            if (drugId >= 0) {
                effectSources[i] = Consumable.create(drugId);
            } else {
                effectSources[i] = null;
            }
        }
        for (int i = 0; i < statusOn.length; i++) {
            statusOn[i] = stream.readBoolean();
            bonusTable[i] = stream.readInt();
            dataBuffer[i] = stream.readShort();
        }

        // transformed is static, so loading one instance changes it for all of them.
        transformed = stream.readBoolean();
    }

    /**
     * 清除冷却计数器
     */
    private void clearCooldowns() {
        // -1 marks each cooldown as unset. resetState calls this.
        for (int i = 0; i < cooldowns.length; i++) {
            cooldowns[i] = -1;
        }
    }
    // 计算在当前状态下是否站在地面上。
    public final boolean isGroundState() {
        // True for states 0, 1, 3, 4 and 9, and false for every other state.
        switch (state[3]) {
            case 0 :
            case 1 :
            case 3 :
            case 4 :
            case 9 :
                    return true;
                
            default :
                    return false;
        }           
    }
    /**
     * 获取攻击力
     * 
     * @return 攻击力
     */
    public final int getAttack() {
        // Only variants 2 to 4, the skill attacks, add Atlas.getSkillDamage for index variant - 2.
        // Example: quick-slot skill 2 queues code 5, which starts variant 3, so damage index 1 is
        // added to stats[8].
        if (actionVariant != 2 && actionVariant != 3 && actionVariant != 4) {
            return stats[8];
        } else {
            return stats[8]
                    + Atlas.getSkillDamage((byte) (actionVariant - 2),
                            (byte) 0);
        }
    }
       
    /**
     * 清除所有计数器
     */
    public static final void clearEffectTimers() {
        // Resets every slot without calling endEffect, so running effects are not reverted.
        for (int i = 0; i < effectTimers.length; i++) {
            clearEffect(i);
        }
    }
    /**
     * 清除指定序列的计数器
     * 
     * @param slot
     *            指定序列
     */
    public static final void clearEffect( int slot) {
        // Negative slots are ignored, so a -1 from findFreeEffectSlot does nothing here.
        if (slot < 0 || slot > effectTimers.length) {
            return;
        }
        effectTimers[slot] = 0;
        effectSources[slot] = null;
    }
    /**
     * 寻找空的计数器序号
     * 
     * @return 序号
     */
    public static final int findFreeEffectSlot() {
        // Returns the first slot whose timer is 0 or below, or -1 when all five are running.
        for (int i = 0; i < effectTimers.length; i++) {
            if (effectTimers[i] <= 0) {
                return i;
            }
        }
        return -1;
    }
    /**
     * 设置计数器
     * 
     * @param slot
     *            序号
     * @param source
     *            道具
     * @param time
     *            初始值
     */
    public static final void setEffect( int slot,
            Consumable source,  int time) {
        // time is in ticks, not seconds; useDrug does the conversion.
        effectTimers[slot] = time;
        effectSources[slot] = source;
    }
    /**
     * 应用计数器
     */
    public static final void tickEffects() {
        // Runs once per tick. A slot whose timer reaches exactly 0 calls endEffect on its source
        // to undo the effect, and is then freed. Timers already at 0 or below are left alone.
        for (int i = 0; i < effectTimers.length; i++) {
            if (effectTimers[i] > 0) {
                effectTimers[i]--;
                if (effectTimers[i] == 0) {
                    effectSources[i].endEffect();//复原
                    effectSources[i] = null;
                }
            }
        }
    }
    
    /**
     * 添加道具到包裹
     * 
     * @param item
     *            道具
     * @return 添加状态,0:成功 1:没有空位 -1:道具无效
     */
    
    public final byte addToBag(Object item) {
        // A consumable whose id already has a stack in the bag adds its count to that stack and is
        // not stored itself. Otherwise the object goes into the first empty place among the first
        // bagCapacity entries, and that position is recorded in bagIndex. Returns 0 on success, 1
        // when full, or -1 for null.
        if (item == null) {
            return -1;
        }
        // 同类消耗品已在包裹中则叠加数量
        Consumable existingStack;
        if (item instanceof Consumable) {
            // 找到药品
            if ((existingStack = findDrugById(((Consumable) item).id)) != null) {
                // 添加数目
                if ( existingStack.bagIndex > -1) {
                    ((Consumable) bag[existingStack.bagIndex]).count += ((Consumable) item).count;
                    return 0;
                }
            }
        }
        // 添加到第一个空位中
        for (int i = 0; i < bagCapacity; i++) {
            if (bag[i] == null) {
                bag[i] = item;
                if (item instanceof Consumable) {
                    ((Consumable) item).bagIndex = (short) i;
                } else if (item instanceof Item) {
                    ((Item) item).bagIndex = (short) i;
                }
                return 0;
            }
        }
        return 1;
    }
    
    
    /**
     * Consumables lose their bagIndex and their quick-slot link in quickSlotItems. Items keep the
     * bagIndex they had.
     */
    public static final void removeFromBag(int index) {
        if (bag[index] instanceof Consumable) {
            ((Consumable) bag[index]).bagIndex = -1;
            if (((Consumable) bag[index]).quickSlot != -1) {
                quickSlotItems[((Consumable) bag[index]).quickSlot] = -1;
            }
        }
        bag[index] = null;
    }
    
	 /**
	  * Clears all 127 entries regardless of bagCapacity. The removed objects keep their bagIndex
	  * values.
	  */
	 public static final void clearBag() {
	        for (int i = 0; i < bag.length; i++) {
	            bag[i] = null;
	        }
	    }
    
    
    /**
     * Returns null for a negative index and for an index above bagCapacity.
     */
    public static final Object getBagItem(int index) {
        if (index < 0 || index > bagCapacity) {
            return null;
        }
        return bag[index];
    }
    
    // 快捷栏的绘制位置
    static {
        // Quick slots 0 to 3 start at x 1 and step 22 (1, 23, 45, 67). Slots 4 and 5 sit at x 196
        // and 218. All slots are at y 299 and are 20 by 20. The fifth entry of each row stays 0.
        for (int i = 0; i < 4; i++) {
            quickSlotBounds[i][0] = (short) (1 + 22 * i);
            quickSlotBounds[i][1] = 299;
            quickSlotBounds[i][2] = 20;
            quickSlotBounds[i][3] = 20;
        }
        for (int i = 4; i <= 5; i++) {
            quickSlotBounds[i][0] = (short) (196 + 22 * (i - 4));
            quickSlotBounds[i][1] = 299;
            quickSlotBounds[i][2] = 20;
            quickSlotBounds[i][3] = 20;
        }
    }
    /**
     * 清除快捷栏
     */
    public static final void clearQuickSlots() {
        // -1 marks an empty slot throughout the quick-slot code.
        for (int i = 0; i < quickSlotItems.length; i++) {
            quickSlotItems[i] = -1;
            quickSlotDrugs[i] = null;
            quickSlotExtra[i] = -1;
        }
    }
    /**
     * 保存快捷栏到指定数据流中
     * 
     * @param stream
     *            数据流
     */
    public static final void saveQuickSlots(DataOutputStream stream) throws Exception {
        // Drugs are stored by bag index, so loadQuickSlots can resolve them only after the bag has
        // been restored.
        TextRenderer.writeInts(quickSlotItems, stream);
        TextRenderer.writeInts(quickSlotExtra, stream);
        for (int i = 0; i < quickSlotDrugs.length; i++) {
            if (quickSlotDrugs[i] != null) {
                stream.writeShort(quickSlotDrugs[i].bagIndex);
            } else {
                stream.writeShort(-1);
            }
        }
    }
    /**
     * 读取指定数据流的快捷栏信息
     * 
     * @param stream
     *            数据流
     */
    public static final void loadQuickSlots(DataInputStream stream) throws Exception {
        // The arrays read here replace quickSlotItems and quickSlotExtra. A drug is linked only
        // when its saved index now holds a Consumable.
        clearQuickSlots();
        quickSlotItems = TextRenderer.readInts( stream);
        quickSlotExtra = TextRenderer.readInts( stream);
        for (int i = 0; i < quickSlotDrugs.length; i++) {
            short index = stream.readShort();
            if(index >= 0 && bag[index] instanceof Consumable) {
                quickSlotDrugs[i] = (Consumable)bag[index];
            }
        }
    }
    
    /**
     * 快捷键检测,0-3号键使用快捷栏中的消耗品,4-5号键返回对应的技能
     * @return 选中的技能,没有则为-1
     */
    public final int pollQuickSlots(){
    	// All six keys are checked in one call, so several drugs may be used in the same tick. If
    	// both skill keys are pressed, slot 5 wins. For slots 0 to 3, quickSlotItems holds the bag
    	// index passed to useDrug.
    	int selectedSkill = -1;
    	for (int i = 0; i < KEY_MASKS.length; i++) {
            if(Input.isKeyPressed(KEY_MASKS[i])) {

                switch (i)
                {
                    case 0 :
                    case 1 :
                    case 2 :
                    case 3 :
                           if (quickSlotItems[i] != -1) {
                                   useDrug(quickSlotItems[i]);
                           }
                    break;
                    case 4 :
                    case 5 :
                           selectedSkill = quickSlotItems[i];
                    break;						
                }
            }
    	}
        return selectedSkill;	        
    }
    
    /**
     * 复制快捷栏数据
     * 
     * @return 快捷栏数据
     */
    public final int[] copyQuickSlots() {
        // Returns a new array, so later quick-slot changes do not touch the copy.
        int[] ret = new int[quickSlotItems.length];
        System.arraycopy(quickSlotItems, 0, ret, 0, ret.length);
        return ret;
    }
    
	 /**
	     * 恢复快捷栏数据
	     * 
	     * @param slots
	     *            快捷栏数据
	     */
	    public final void restoreQuickSlots( int[] slots) {
	        // slots must hold at least six entries, and entries 0 to 3 must be bag indices of
	        // consumables. Every consumable gets its bagIndex set again from its position and
	        // loses its quick-slot link, and every Atlas.skillSlots marker is reset to -1. Then
	        // the drugs in slots 0 to 3 are linked again, and the skills in slots 4 and 5 are
	        // marked with 1.
	        System.arraycopy(slots, 0, quickSlotItems, 0,
	                quickSlotItems.length);
	        for (int i = 0; i < bag.length; i++) {
	            if (bag[i] != null) {
	                if (bag[i] instanceof Consumable) {
	                    ((Consumable) bag[i]).bagIndex = (short) i;
	                    ((Consumable) bag[i]).quickSlot = -1;
	                }
	            }
	        }
	        for (int i = 0; i < Atlas.skillSlots.length; i++) {
	        	Atlas.skillSlots[i][2] = -1;
	        }
	        Consumable consumable;
	        for (int i = 0; i <= 3; i++) {
	            if (quickSlotItems[i] != -1
	                    && (consumable 
	                                 = (Consumable) bag[quickSlotItems[i]]) != null) {

	                quickSlotDrugs[i] = consumable;
	                consumable.quickSlot = (byte) i;
	            }
	        }
	        for (int i = 4; i <= 5; i++) {
	            if (quickSlotItems[i] != -1) {
	            	Atlas.skillSlots[quickSlotItems[i]][2] = 1;
	            }
	        }
	    }

	    /**
	     * 描绘快捷栏
	     * 
	     * @param graphics
	     *            MIDP图形类对象
	     */
	    public final static void drawQuickSlots( Graphics graphics) {
	        // Drawing also prunes: a drug slot whose consumable has no units left or has left the
	        // bag (bagIndex below 0) is emptied here.
	        for (int i = 0; i <= 3; i++) {
	            // 描绘格子
	            graphics.setColor(0x90908);
	            graphics.fillRect(quickSlotBounds[i][0], quickSlotBounds[i][1],
	                    20, 20);
	            graphics.setColor(0xB1B2A9);
	            graphics.drawRect(quickSlotBounds[i][0], quickSlotBounds[i][1],
	                    20, 20);
	            // 描绘物品
	            if (quickSlotItems[i] != -1) {
	                Consumable consumable;
	                if ((consumable = quickSlotDrugs[i]).count > 0
	                        &&  consumable.bagIndex >= 0) {
	                    consumable.draw(graphics, quickSlotBounds[i], true, false);
	                } else {
	                    quickSlotItems[i] = -1;
	                    quickSlotDrugs[i] = null;
	                }
	            }
	        }
	        for (int i = 4; i <= 5; i++) {
	            // 描绘格子
	            graphics.setColor(0x90908);
	            graphics.fillRect(quickSlotBounds[i][0], quickSlotBounds[i][1],
	                    20, 20);
	            graphics.setColor(0xB1B2A9);
	            graphics.drawRect(quickSlotBounds[i][0], quickSlotBounds[i][1],
	                    20, 20);
	            // 描绘技能图标
	            if (quickSlotItems[i] != -1) {
	                // Skill icons are drawn as icon 2500 plus the skill id.
	                Layout.drawIcon(graphics, 2500 + quickSlotItems[i],
	                        quickSlotBounds[i]);
	            }
	        }
	    }
	    
	    /**
	     * 指定炼金物
	     * 
	     * @param type
	     *            装备类型 0:待炼化装备 1:炼化器 2:辅材
	     * @param data
	     *            装备数据
	     * 
	     * @return 指定状态 0:成功 1:数量满 2:没有强化余地 3:装备类型或数据错误
	     */
	    public final int assignSlot(int type,Object data) {
	        // Returns 0 when staged, 1 when nine helpers are already staged, 2 when the item's
	        // attribute 26 is 5 or more, and 3 for a wrong type or wrong data. Type 0 stages an
	        // item: any item already staged goes back to the bag, and a worn item is unequipped
	        // first. unequipItem reads the item from the bag, so this must come before
	        // removeFromBag.
	        if (type ==  0) {// 待炼化装备
	            if (!(data instanceof Item)) {
	                return 3;
	            }
	            Item item = (Item) data;
	            if (item.getAttr(26) + 1 >= 6) {
	                return 2;
	            }
	            if (smeltItem != null) {
	                addToBag(smeltItem);
	            }
	            smeltItem = item;
	            if (smeltItem.equipped) {
	                unequipItem(smeltItem.bagIndex);
	            }
	            removeFromBag(item.bagIndex);
	        } else if (type == 1) {// 炼化器
	            // Type 1 accepts only consumables whose attribute 0 is 4. It stages a new one-unit
	            // copy, returns any earlier crystal to the bag, and takes one unit from the stack.
	            if (!(data instanceof Consumable)) {
	                return 3;
	            }
	            Consumable consumable = (Consumable) data;
	            if (consumable.getAttr(0)!=4) {
	                return 3;
	            }
	            if (smeltCrystal != null) {
	                addToBag(smeltCrystal);
	            }
	            smeltCrystal = Consumable.create(consumable.id);
	            smeltCrystal.count = 1;
	            consumable.count--;
	            if (consumable.count <= 0) {
	                removeFromBag(consumable.bagIndex);
	            }
	        } else if (type == 2) {
	            // 辅材
	            if (!(data instanceof Consumable)) {
	                return 3;
	            }
	            // Type 2 accepts only attribute 0 equal to 6. The stack object itself is added to
	            // smeltHelpers after one unit is taken from it.
	            Consumable consumable = (Consumable) data;
	            if (consumable.getAttr(0) != 6) {
	                return 3;
	            }
	            if (smeltHelpers.size() >= 9) {
	                return 1;
	            }
	            smeltHelpers.addElement(consumable);
	            consumable.count--;
	            if (consumable.count <= 0) {
	                removeFromBag(consumable.bagIndex);
	            }
	        } else {
	            return 3;
	        }
	        return 0;
	    }
	    /**
	     * 计算炼化成功率
	     * 
	     * @return 成功率,最高100
	     */
	    public final int calcSmeltChance(int smeltGrade) {
	        // The base chance by grade is 50, 40, 30, 20 and 10 for grades 0 to 4, and 0 for any
	        // other grade. Each helper adds 10, and the total is capped at 100. Example: grade 2
	        // with three helpers gives 60; grade 0 with nine helpers gives 140, cut to 100.
	        int success = 0;
	        switch ( smeltGrade) {
	        case 0:
	            success = 50;
	            break;
	        case 1:
	            success = 40;
	            break;
	        case 2:
	            success = 30;
	            break;
	        case 3:
	            success = 20;
	            break;
	        case 4:
	            success = 10;
	            break;
	        }
	        success = smeltHelpers.size() * 10 + success;
	        if (success > 100) {
	            success = 100;
	        }
	        return success;
	    }
	    /**
	     * 炼金完成
	     * 
	     * @return 状态 0:炼化成功 1:无待炼装备 2:无炼化器 3:炼化失败
	     */
	    public final int completeSmelt()
	    {
	        // Returns 1 with no staged item and 2 with no crystal. Otherwise the crystal and
	        // helpers are used up whether or not the roll succeeds. Status 0 needs both a
	        // successful chance roll and upgrade() returning 0. The item stays staged for another
	        // try unless it has reached grade 5, in which case it goes back to the bag.
	        if (smeltItem == null) {
	            return 1;
	        }
	        if (smeltCrystal == null) {
	            return 2;
	        }
	        int smeltGrade = smeltItem.getAttr(26);
	        // 炼化
	        byte status = 3;
	        // 计算成功率
	        if (TextRenderer.chance(this.calcSmeltChance(smeltGrade))) {

	            if (smeltItem.upgrade() == 0) {
	                status = 0;
	                if(smeltItem.getAttr(26)>= 5) {
	                    addToBag(smeltItem) ;
	                    smeltItem = null ;
	                }
	            }
	        }

	        
	        smeltCrystal = null;
	        smeltHelpers.removeAllElements();
	        return status;
	    }
	    /**
	     * 取消炼化,归还物品
	     */
	    public final void cancelSmelt( ) {	    	
	        // Returns the staged item and one crystal unit to the bag, and each helper as a new
	        // one-unit consumable with the same id. addToBag may merge these into existing stacks.
	        if (smeltItem != null) 
	        {
	            addToBag(smeltItem);
	        }
	        if (smeltCrystal != null) {
	            smeltCrystal.count = 1;
	            addToBag(smeltCrystal);
	        }
	        Consumable consumable = null;
	        if (smeltHelpers == null||smeltHelpers.size()==0) {
	        	consumable=null;
	        } 
	        else 
	        {
	            // Each helper goes back as one unit of its own id; addToBag stacks equal ids.
	            for (int i = 0; i < smeltHelpers.size(); i++) {
	                consumable = Consumable.create(((Consumable) smeltHelpers
	                        .elementAt(i)).id);
		            addToBag(consumable);
	            }
	        }
	        smeltItem = null;
	        smeltCrystal = null;
	        smeltHelpers.removeAllElements();
	    }
	    
	    
	    /**
	     * 模式数值,每行依次为:模式1的手持武器和模式值,模式2的手持武器和模式值
	     */
	 public static final int[][] modeTable = {
	        {3, 1, 2, 0},    
	        {1, 2, 3, 3},   
	        };

	/**
	 * 切换模式
	 * 
	 * @param index
	 *            modeTable中的行
	 * @param modeChoice
	 *            1或2,选择要使用的模式
	 */
	public final void setMode(int index , int modeChoice)
    { 
		// Any modeChoice other than 1 or 2 writes 0 to both state[6] and stats[36].
		// checkAutoSwitch reads stats[36], which is 1 after choice 1 of row 0 and 0 after choice
		// 2. Re-entering state 0 applies the change.
		int handWeapon = 0;
		int mode = 0;
		if (modeChoice == 1) {
			// A row of modeTable is {hand mode, mode value} for modeChoice 1, then the same for
			// modeChoice 2. Row 0 gives hand 3 with mode 1 when entering and hand 2 with mode 0
			// when leaving.
			handWeapon = modeTable[index][0];
			mode = modeTable[index][1];
		} else if (modeChoice == 2) {
			handWeapon = modeTable[index][2];
			mode = modeTable[index][3];
		}
		state[6] = (short) handWeapon;
		stats[36] = mode;
		onEnterState((short) 0);
    }
	/**
	 * Static switch checked by checkAutoSwitch. While it is false, skill 0 never changes mode.
	 */
	public static boolean autoSwitchEnabled = true;
	/**
	 * 判断是否需要自动切换模式,需要时执行切换
	 * 
	 * @return -1:未切换 0:退出模式 1:进入模式
	 */
	public final byte checkAutoSwitch() {
		// Returns -1 when nothing changes, 0 after leaving and 1 after entering. Switching needs
		// flag 32768 clear, autoSwitchEnabled set, and a state other than 5. The tiles 16 units
		// left, right, above and below, and the current tile, are read from TileMap. When any
		// neighbour is 0 and the current tile is not 16, stats[36] toggles between 1 and 0. Any
		// other stats[36] value is left alone.
		int switchResult = -1;
		if (!hasFlag(32768) && autoSwitchEnabled
				&& state[3] != 5) {
			byte left = TileMap.getTile(state[8] - 16, state[9]);
			byte right = TileMap.getTile(state[8] + 16, state[9]);
			byte up = TileMap.getTile(state[8], state[9] - 16);
			byte down = TileMap.getTile(state[8], state[9] + 16);
			byte currentTile = TileMap.getTile(state[8], state[9]);
			
			if ((left == 0 || right == 0 || up == 0 || down == 0)
					&& currentTile != 16) {
				if (stats[36] == 1) {
					exitMode();
					switchResult = 0;
				} else if (stats[36] == 0) {
					enterMode();
					switchResult = 1;

				}
			}
		}
		return (byte) switchResult;
	}
	


	/**
	 * 退出模式
	 */
	public final void exitMode() {
		// Clears transformed, then applies row 0 choice 2: state[6] becomes 2, stats[36] becomes
		// 0, and the hero re-enters state 0.
		transformed = false;
		setMode(0, 2);
	}

	/**
	 * 进入模式
	 */
	public final void enterMode() {
		// Sets transformed, then applies row 0 choice 1: state[6] becomes 3, stats[36] becomes 1,
		// and the hero re-enters state 0.
		transformed = true;
		setMode(0, 1);
	}   
}
