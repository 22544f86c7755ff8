/**
 * 游戏数据: equipment, consumables, shops, skills and the monster atlas, as static tables.
 */
public final class Atlas {

    // ---------------------------------------------------------------- equipment (Item)
    // Item attributes (27 per row, -32768 = absent):
    // 0 kind (0 weapon, 1 armour, 2 shield, 3 boots, 4 hat, 5 mount), 1 attack, 2 defence,
    // 3 price, 4 required level, 5 stats[2] (+stats[34]), 6 max HP, 7 max MP, 8 stats[33],
    // 9 HP regen, 10-15 skill levels, 16-18 crit/dodge/hit %, 19 MP regen, 20 icon (500 + v),
    // 21 stats[37], 22 stats[21], 23 set id (recipes), 24-25 unused, 26 grade 0..5.
    // 1, 2, 5, 6, 7, 8 are the stats the equip screen compares (GameMenu.comparedStats).

    // Item attribute -> Hero.stats index, -1 = none
    public static final byte[] itemAttrToStat = {-1, 8, 9, -1, -1, 2, 5, 7, 33, 31,
            12, 13, 14, 15, 16, 17, 18, 19, 20, 32, -1, 37, 21, -1, -1, -1, -1};

    /**
     * itemNames, itemAttrs and itemTexts are indexed by item id. Keep all three the same length
     * and order.
     */
    public static final String[] itemNames = {"铁剑", "精钢剑", "屠龙刀", "布衣", "锁子甲", "木盾",
            "玄铁盾", "草鞋", "疾风靴", "布帽", "铁盔", "白马", "新手套装"};

    /**
     * Example, row 0 (pairs of attribute and value): kind 0 weapon, required level 1, price 100,
     * attack 8, icon 500. The last row's attribute 23 = 0 points to recipes[0].
     */
    public static final short[][] itemAttrs = {
            itemRow(new int[]{0, 0, 4, 1, 3, 100, 1, 8, 20, 0}),
            itemRow(new int[]{0, 0, 4, 5, 3, 400, 1, 20, 20, 1}),
            itemRow(new int[]{0, 0, 4, 20, 3, 3000, 1, 60, 16, 5, 20, 2}),
            itemRow(new int[]{0, 1, 4, 1, 3, 80, 2, 5, 6, 20, 20, 3}),
            itemRow(new int[]{0, 1, 4, 5, 3, 360, 2, 15, 6, 60, 20, 4}),
            itemRow(new int[]{0, 2, 4, 1, 3, 60, 2, 3, 20, 5}),
            itemRow(new int[]{0, 2, 4, 8, 3, 500, 2, 12, 6, 30, 20, 6}),
            itemRow(new int[]{0, 3, 4, 1, 3, 50, 5, 1, 20, 7}),
            itemRow(new int[]{0, 3, 4, 10, 3, 800, 5, 3, 17, 5, 20, 8}),
            itemRow(new int[]{0, 4, 4, 1, 3, 40, 2, 2, 7, 10, 20, 9}),
            itemRow(new int[]{0, 4, 4, 8, 3, 450, 2, 8, 7, 20, 20, 10}),
            itemRow(new int[]{0, 5, 4, 15, 3, 5000, 5, 5, 20, 11}),
            itemRow(new int[]{0, 0, 4, 1, 3, 150, 23, 0, 20, 12})
    };

    public static final String[] itemTexts = {
            "普通的铁剑。攻击+8",
            "精钢打造的长剑。攻击+20",
            "传说中的宝刀。攻击+60，暴击+5",
            "粗布做的衣服。防御+5，生命+20",
            "铁环编成的铠甲。防御+15，生命+60",
            "结实的木盾。防御+3",
            "玄铁铸成的盾牌。防御+12，生命+30",
            "草编的鞋子。速度+1",
            "轻如疾风的靴子。速度+3，闪避+5",
            "粗布做的帽子。防御+2，法力+10",
            "铁打的头盔。防御+8，法力+20",
            "日行千里的白马。速度+5",
            "铁剑、布衣、布帽各一件"
    };

    // 外观 {part, style, level} per item, null = none
    public static final short[][] itemBuffs = new short[itemAttrs.length][];

    // 卸下装备后该部位的默认外观, by kind
    public static final short[][] slotDefaultBuffs = new short[6][];

    /**
     * Indexed by item kind 0..5, which is attribute 0.
     */
    public static final String[] slotNames = {"武器", "衣服", "盾牌", "鞋子", "帽子", "坐骑"};

    // 品质颜色 by grade 0..5: white, green, blue, purple, orange, red
    public static final int[] qualityColors = {16777215, 65280, 3381759, 13395711, 16750848, 16711680};

    // 套装 [set id][i] = {item id, count}
    public static final short[][][] recipes = {{{0, 1}, {3, 1}, {9, 1}}};

    // 神器商店 stock by shop id
    public static final short[][] gearStock = {{0, 1, 3, 4, 5, 7, 9, 10, 11, 12}};

    // ---------------------------------------------------------------- consumables
    // Consumable attributes (14 per row, Integer.MIN_VALUE = absent):
    // 0 kind (0 drug, 1 invincible, 2 lottery, 3 teleport, 4 blood crystal, 5 key,
    // 6 refine blood, 7 bag +6, 8 map, 9 pet fruit, 10 gift pack, 11 stat drug), 1 price,
    // 2 key power, 3 defence, 4 HP, 5 MP, 6 experience, 7 learn skill, 8 timed seconds,
    // 9 attack, 10 icon, 11 quick bar (0 = allowed), 12 stack rule (0: 1, 1: 9 per slot),
    // 13 bundle id (bundles).

    // Consumable attribute -> Hero.stats index, -1 = none (4 HP, 6 MP, 10 exp, 24 learn skill)
    public static final byte[] drugAttrToStat = {-1, -1, -1, 9, 4, 6, 10, 24, -1, 8, -1, -1, -1, -1};

    /**
     * drugNames, drugAttrs and drugTexts are indexed by consumable id and must stay in step.
     */
    public static final String[] drugNames = {"小还丹", "小回气丹", "大还丹", "无敌药水", "彩票", "铜钥匙",
            "经验丹", "血晶石", "精炼之血", "旋风斩秘籍", "大力丸", "新手礼包", "水遁术秘籍", "烈焰刀秘籍", "冰魄掌秘籍"};

    /**
     * Example, row 0: kind 0 drug, price 20, HP 50, icon 10, stack rule 1. Row 3 is kind 1 with 10
     * timed seconds.
     */
    public static final int[][] drugAttrs = {
            drugRow(new int[]{0, 0, 1, 20, 4, 50, 10, 0, 11, 0, 12, 1}),
            drugRow(new int[]{0, 0, 1, 20, 5, 30, 10, 1, 11, 0, 12, 1}),
            drugRow(new int[]{0, 0, 1, 80, 4, 200, 5, 50, 10, 2, 11, 0, 12, 1}),
            drugRow(new int[]{0, 1, 1, 300, 8, 10, 10, 3, 11, 0, 12, 0}),
            drugRow(new int[]{0, 2, 1, 10, 10, 4, 12, 1}),
            drugRow(new int[]{0, 5, 1, 30, 2, 50, 10, 5, 12, 1}),
            drugRow(new int[]{0, 11, 1, 100, 6, 200, 10, 6, 12, 1}),
            drugRow(new int[]{0, 4, 1, 500, 10, 7, 12, 0}),
            drugRow(new int[]{0, 6, 1, 100, 10, 8, 12, 1}),
            drugRow(new int[]{0, 11, 1, 300, 7, 1, 10, 9, 12, 0}),
            drugRow(new int[]{0, 0, 1, 60, 9, 10, 8, 30, 10, 10, 11, 0, 12, 1}),
            drugRow(new int[]{0, 10, 1, 100, 13, 0, 10, 11}),
            // the other three skill books, priced as 旋风斩秘籍
            drugRow(new int[]{0, 11, 1, 300, 7, 0, 10, 12, 12, 0}),
            drugRow(new int[]{0, 11, 1, 300, 7, 2, 10, 13, 12, 0}),
            drugRow(new int[]{0, 11, 1, 300, 7, 3, 10, 14, 12, 0})
    };

    public static final String[] drugTexts = {
            "恢复50点生命",
            "恢复30点法力",
            "恢复200点生命和50点法力",
            "10秒内刀枪不入",
            "试试手气，最高可得1000金币",
            "可以打开宝箱的钥匙",
            "增加200点经验",
            "炼化装备必需的血晶石",
            "炼化时加入可提高成功率，最多9个",
            "学会旋风斩",
            "30秒内攻击+10",
            "内含小还丹5个、小回气丹5个、彩票2张、铜钥匙1把",
            "学会水遁术",
            "学会烈焰刀",
            "学会冰魄掌"
    };

    // 礼包 [bundle id][i] = {drug id, count}
    public static final short[][][] bundles = {{{0, 5}, {1, 5}, {4, 2}, {5, 1}}};

    // 道具商店 stock by shop category: 0 item shop, 1 skill shop, 2 lottery shop, 13 the bag's shop tab
    public static final short[][] shopStock = {
            {0, 1, 2, 3, 4, 5, 11}, {12, 9, 13, 14}, {4}, null, null, null, null,
            null, null, null, null, null, null, {0, 1, 4, 7, 8, 11}
    };

    // ---------------------------------------------------------------- skills
    // Skill s has level GameState.hero.stats[12 + s] (0 = not learned, at most 4).

    public static final String[][] skillNames = {
            {"水遁术 一重", "水遁术 二重", "水遁术 三重", "水遁术 四重"},
            {"旋风斩 一重", "旋风斩 二重", "旋风斩 三重", "旋风斩 四重"},
            {"烈焰刀 一重", "烈焰刀 二重", "烈焰刀 三重", "烈焰刀 四重"},
            {"冰魄掌 一重", "冰魄掌 二重", "冰魄掌 三重", "冰魄掌 四重"}
    };

    // [skill][level - 1] = {power, MP cost}
    public static final short[][][] skillLevels = {
            {{0, 5}, {0, 4}, {0, 3}, {0, 2}},
            {{15, 8}, {25, 10}, {40, 12}, {60, 15}},
            {{20, 10}, {35, 12}, {55, 15}, {80, 20}},
            {{25, 12}, {40, 15}, {60, 18}, {90, 22}}
    };

    /**
     * Indexed by skill id, like skillNames and skillLevels.
     */
    public static final String[] skillTexts = {"切换水上形态", "攻击周围的敌人", "向前方劈出火焰", "冰冻前方敌人"};

    // [skill] = {skill id, 0, 1 if on quick key 4/5 else -1}
    public static final byte[][] skillSlots = {{0, 0, -1}, {1, 0, -1}, {2, 0, -1}, {3, 0, -1}};

    // ---------------------------------------------------------------- atlas
    public static final String[] atlasNames = {"青狼", "野猪", "山贼", "蛇妖", "树精", "石魔", "火鸦", "冰蛛", "魔王"};

    /**
     * atlasNames, atlasTexts, atlasIcons and collectState are all indexed by atlas entry, 9 each.
     */
    public static final String[] atlasTexts = {
            "成群出没于山林的狼。",
            "横冲直撞的野猪。",
            "拦路抢劫的山贼。",
            "修炼成精的蛇。",
            "吸取灵气的老树。",
            "山石化成的魔物。",
            "口吐火焰的乌鸦。",
            "寒洞中的毒蜘蛛。",
            "统领群魔的魔王。"
    };

    public static final short[] atlasIcons = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    // 0 not collected, 1 top half, 2 bottom half, 3 complete
    public static byte[] collectState = new byte[9];

    // ---------------------------------------------------------------- row builders
    // Item row from (index, value) pairs; the compared stats 1, 2, 5, 6, 7, 8 and the grade 26
    // start at 0, everything else absent.
    private static short[] itemRow(int[] kv) {
        short[] r = new short[27];
        for (int i = 0; i < r.length; i++) {
            // -32768 marks an absent attribute, so no real item value may be -32768.
            r[i] = -32768;
        }
        // These start at 0 rather than absent, so a compared stat an item lacks reads as 0.
        r[1] = r[2] = r[5] = r[6] = r[7] = r[8] = r[26] = 0;
        for (int i = 0; i < kv.length; i += 2) {
            // A later pair for the same index overwrites an earlier one. An index of 27 or more
            // throws during class set-up.
            r[kv[i]] = (short) kv[i + 1];
        }
        return r;
    }

    // Consumable row from (index, value) pairs, everything else absent.
    private static int[] drugRow(int[] kv) {
        int[] r = new int[14];
        for (int i = 0; i < r.length; i++) {
            // Integer.MIN_VALUE marks an absent attribute for Consumable.getAttr.
            r[i] = Integer.MIN_VALUE;
        }
        for (int i = 0; i < kv.length; i += 2) {
            // An index of 14 or more throws during class set-up.
            r[kv[i]] = kv[i + 1];
        }
        return r;
    }

    // ---------------------------------------------------------------- shops
    /**
     * 道具商店的商品
     * 
     * @return new consumables for the category, null when it has no stock
     */
    public static final Consumable[] getShopItems(byte category) {
        // Returns null for an out-of-range or empty category. An unknown stock id still gives a
        // null entry from Consumable.create.
        if (category < 0 || category >= shopStock.length || shopStock[category] == null) {
            return null;
        }
        Consumable[] items = new Consumable[shopStock[category].length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Consumable.create(shopStock[category][i]);
        }
        return items;
    }

    /**
     * 神器商店的商品
     * 
     * @return new items for the shop, an empty array when it has no stock
     */
    public static final Item[] itemsOf(byte shopId) {
        // Unlike getShopItems, this returns an empty array, never null, for no stock.
        if (shopId < 0 || shopId >= gearStock.length || gearStock[shopId] == null) {
            return new Item[0];
        }
        Item[] items = new Item[gearStock[shopId].length];
        for (int i = 0; i < items.length; i++) {
            items[i] = Item.create(gearStock[shopId][i]);
        }
        return items;
    }

    // ---------------------------------------------------------------- skill helpers
    private static int skillLevel(byte skill) {
        return GameState.hero.stats[12 + skill];
    }

    // Column of skillNames for the skill's level
    public static final int getSkillIndex(byte skill) {
        // An unlearned skill (level 0) also gives column 0, the first rank's name.
        return Math.max(skillLevel(skill) - 1, 0);
    }

    public static final boolean isLearned(byte skill) {
        return skillLevel(skill) > 0;
    }

    public static final String getSkillLabel(byte skill) {
        return skillTexts[skill] + "&MP消耗:" + getSkillCost(skill);
    }

    // 学习技能: one level up, at most 4
    public static final void learnSkill(byte skill) {
        // Example: level 4 stays 4. Level 0 becomes 1, which learns the skill.
        GameState.hero.stats[12 + skill] = Math.min(skillLevel(skill) + 1, 4);
    }

    public static final int getSkillCost(byte skill) {
        int level = skillLevel(skill);
        // Example: 旋风斩 (skill 1) at level 2 costs 10 MP. A level of 0 gives 0.
        return level > 0 ? skillLevels[skill][level - 1][1] : 0;
    }

    public static final int getSkillDamage(byte skill, byte col) {
        int level = skillLevel(skill);
        // col 0 is the power and col 1 the MP cost. An unlearned skill gives 0.
        return level > 0 ? skillLevels[skill][level - 1][col] : 0;
    }

    // ---------------------------------------------------------------- atlas helpers
    public static final int iconIndex(int entry, int part) {
        return atlasIcons[entry] + part;
    }

    public static final String describe(int entry, int state) {
        // Only a complete card (3) shows the description. A single half shows the name only.
        if (state == 3) {
            return atlasNames[entry] + "&" + atlasTexts[entry];
        }
        return atlasNames[entry] + "&尚未收集完整";
    }
}
