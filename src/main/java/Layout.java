import javax.microedition.lcdui.Graphics;

/**
 * Menu layouts on the 240x320 screen. rects[l][e] is element e of layout l as {x, y, w, h};
 * captions[l][e] its caption and icons[l][e] its icon id (0 = none), both drawn by drawPart.
 * Element 0 is never used. A caption "a&b" is a soft-key pair: a at the rect's bottom-left
 * corner, b at its bottom-right. List areas are as high as their scroll states were built for
 * (55, 85, 160, 108, 65, 4 * (font height + 3), 159).
 */
public final class Layout {

    /**
     * 24 layouts; the unused ones (16, 18-20, 22) stay null.
     */
    static final short[][][] rects = new short[24][][];
    static final String[][] captions = new String[24][];
    static final int[][] icons = new int[24][];

    static {
        // Menu panel (34,58,172,204): title bar on top, soft-key bar at the bottom.
        short[] title = {34, 58, 172, 16};
        // title spans y 58-74 and keys y 246-262, the panel's top and bottom (58 + 204 = 262).
        // Every layout using them holds these same arrays.
        short[] keys = {34, 246, 172, 16};
        int i;

        // 0 status: frame, portrait, rank; captions 4-12 beside value boxes 13-21
        rects[0] = new short[24][];
        rects[0][1] = new short[]{36, 76, 168, 168};
        rects[0][2] = new short[]{40, 96, 50, 56};
        rects[0][3] = new short[]{40, 80, 50, 14};
        for (i = 0; i < 9; i++) {
            // Rows every 18 px from y 80. The ninth ends at 80 + 8 * 18 + 16 = 240, inside frame 1
            // (76-244).
            rects[0][4 + i] = new short[]{94, (short) (80 + 18 * i), 30, 16};
            rects[0][13 + i] = new short[]{126, (short) (80 + 18 * i), 74, 16};
        }
        rects[0][22] = title;
        rects[0][23] = keys;
        captions[0] = new String[]{null, null, null, null, "等级", "经验", "生命", "法力", "攻击", "速度", "防御", "敏捷",
            "幸运", null, null, null, null, null, null, null, null, null, "属性", "&返回"};

        // 1 equipment: panel 28 (portrait, values 3-8, markers 9-14, captions 22-27),
        // list frame 15 / scroll bar 16 / list 17 (55 high), description box 18 / text 21
        rects[1] = new short[29][];
        rects[1][2] = new short[]{40, 79, 40, 80};
        for (i = 0; i < 6; i++) {
            // Six rows every 14 px from y 79. The last ends at 79 + 5 * 14 + 12 = 161, inside
            // panel 28 (76-162).
            rects[1][3 + i] = new short[]{112, (short) (79 + 14 * i), 62, 12};
            rects[1][9 + i] = new short[]{176, (short) (79 + 14 * i), 26, 12};
            rects[1][22 + i] = new short[]{84, (short) (79 + 14 * i), 26, 12};
        }
        rects[1][15] = new short[]{36, 164, 168, 58};
        rects[1][16] = new short[]{194, 166, 6, 55};
        rects[1][17] = new short[]{38, 166, 152, 55};
        rects[1][18] = new short[]{36, 224, 168, 20};
        rects[1][19] = title;
        rects[1][20] = keys;
        rects[1][21] = new short[]{38, 226, 164, 16};
        rects[1][28] = new short[]{36, 76, 168, 86};
        captions[1] = new String[]{null, null, null, null, null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, "装备", "确定&返回", null, "生命", "法力", "攻击", "防御", "速度", "敏捷", null};

        // 2 skills: list background 1, list 2 (85 high), hint box 3 (arrows at x+w+3)
        rects[2] = new short[][]{null, {36, 76, 168, 89}, {38, 78, 164, 85}, {36, 170, 160, 72}, title, keys};
        captions[2] = new String[]{null, null, null, null, "技能", "确定&返回"};

        // 3 bag: tabs 2-5, decorations 6-9 (6 = gold caption), list background 10, list 11
        // (65 high), scroll bar 12, description box 13 / text 14, title 15, keys 16-17, gold 18
        rects[3] = new short[19][];
        for (i = 0; i < 4; i++) {
            // Tabs at x 38, 80, 122 and 164, each 40 wide with 2 px gaps.
            rects[3][2 + i] = new short[]{(short) (38 + 42 * i), 78, 40, 18};
        }
        rects[3][6] = new short[]{38, 226, 48, 16};
        rects[3][7] = new short[]{36, 96, 168, 1};
        rects[3][8] = new short[]{36, 168, 168, 1};
        rects[3][9] = new short[]{36, 224, 168, 1};
        rects[3][10] = new short[]{36, 98, 168, 69};
        rects[3][11] = new short[]{38, 100, 152, 65};
        rects[3][12] = new short[]{194, 100, 6, 65};
        rects[3][13] = new short[]{36, 170, 168, 52};
        rects[3][14] = new short[]{38, 172, 164, 48};
        rects[3][15] = title;
        rects[3][16] = keys;
        // The same rect twice: element 16 draws the left half "确定&" and element 17 the right half
        // "&返回".
        rects[3][17] = keys;
        rects[3][18] = new short[]{88, 226, 112, 16};
        captions[3] = new String[]{null, null, "药品", "物品", "装备", "商店", "金币", null, null, null, null, null, null,
            null, null, "物品", "确定&", "&返回", null};

        // 4 atlas: title panel 1, square 3x3 cells 2-10, description 12, keys 13-14
        rects[4] = new short[15][];
        rects[4][1] = title;
        for (i = 0; i < 9; i++) {
            // Cells at x 56/100/144 and y 78/122/166. The grid spans x 56-184, 22 px in from both
            // panel edges.
            rects[4][2 + i] = new short[]{(short) (56 + 44 * (i % 3)), (short) (78 + 44 * (i / 3)), 40, 40};
        }
        rects[4][12] = new short[]{36, 210, 168, 32};
        rects[4][13] = keys;
        rects[4][14] = keys;
        captions[4] = new String[]{null, "图鉴", null, null, null, null, null, null, null, null, null, null, null, null, "&返回"};

        // 5 quests: list frame 3, scroll bar 4, list 5 (160 high)
        rects[5] = new short[][]{null, title, keys, {36, 76, 168, 166}, {196, 78, 6, 160}, {38, 78, 154, 160}};
        captions[5] = new String[]{null, "任务", "确定&返回", null, null, null};

        // 6 system: rows 6 快捷键设置, 5 存档 (slots 7, 8 under it), 4 退出
        rects[6] = new short[][]{null, title, keys, null, {44, 202, 152, 22}, {44, 112, 152, 22}, {44, 84, 152, 22},
            {54, 140, 132, 26}, {54, 170, 132, 26}};
        captions[6] = new String[]{null, "系统", "确定&返回", null, null, null, null, null, null};

        // 7 craft: slot 16 + button 3 + level 10; slot 18 + button 5; slot 17 + button 4 + "X" 7
        // + count 6; rate box 11 + button 15; divider lines 12-14; decoration 9
        rects[7] = new short[][]{null, title, keys, {80, 85, 72, 22}, {80, 173, 72, 22}, {80, 129, 72, 22},
            {168, 173, 32, 22}, {156, 173, 12, 22}, null, {36, 76, 168, 168}, {156, 85, 44, 22},
            {40, 212, 104, 26}, {38, 118, 166, 0}, {38, 162, 166, 0}, {38, 206, 166, 0}, {150, 212, 50, 26},
            {42, 80, 32, 32}, {42, 168, 32, 32}, {42, 124, 32, 32}};
        captions[7] = new String[]{null, "炼化", "确定&返回", null, null, null, null, null, null, null, null, null, null,
            null, null, null, null, null, null};
        icons[7] = new int[19];
        icons[7][17] = 8; // refine blood

        // 8 consumable shop / 9 equipment shop: tabs 4-5, gold 6, panel 7, description box 8,
        // list 9 (108 high), description 10, marquee 11, scroll bar 12
        rects[8] = new short[][]{null, title, {34, 246, 60, 16}, {146, 246, 60, 16}, {38, 78, 44, 18},
            {84, 78, 44, 18}, {132, 78, 70, 18}, {38, 96, 164, 118}, {36, 216, 168, 26}, {42, 100, 150, 108},
            {38, 218, 164, 22}, {96, 246, 48, 16}, {196, 100, 5, 108}};
        captions[8] = new String[]{null, "商店", "确定&", "&返回", null, null, null, null, null, null, null, null, null};
        // The same array: both shops share every rect, and only their captions differ.
        rects[9] = rects[8];
        captions[9] = new String[]{null, "神器", "确定&", "&返回", null, null, null, null, null, null, null, null, null};

        // 10 hub: frame 1, title 2, keys 3, cells 4-10 (4 + 3), info line 11
        rects[10] = new short[12][];
        rects[10][1] = new short[]{36, 76, 168, 168};
        rects[10][2] = title;
        rects[10][3] = keys;
        for (i = 0; i < 7; i++) {
            // The first row has 4 cells at x 40, 81, 122 and 163 (y 110). The second row has 3
            // cells shifted 20 px, at x 60, 101 and 142 (y 150), so they sit between the cells
            // above.
            rects[10][4 + i] = new short[]{(short) (i < 4 ? 40 + 41 * i : 60 + 41 * (i - 4)), (short) (i < 4 ? 110 : 150), 37, 30};
        }
        rects[10][11] = new short[]{40, 200, 160, 36};
        captions[10] = new String[]{null, null, "菜单", "确定&返回", null, null, null, null, null, null, null, null};

        // 11 shortcut setup: skill group 1 (caption 9, slots 3-4, key labels 13-14),
        // drug group 2 (caption 10, slots 5-8, key labels 15-18)
        rects[11] = new short[19][];
        rects[11][1] = new short[]{36, 78, 168, 72};
        rects[11][2] = new short[]{36, 154, 168, 88};
        rects[11][3] = new short[]{70, 100, 28, 28};
        rects[11][4] = new short[]{142, 100, 28, 28};
        rects[11][9] = new short[]{38, 80, 164, 16};
        rects[11][10] = new short[]{38, 156, 164, 16};
        rects[11][11] = title;
        rects[11][12] = keys;
        rects[11][13] = new short[]{70, 130, 28, 16};
        rects[11][14] = new short[]{142, 130, 28, 16};
        for (i = 0; i < 4; i++) {
            // Four drug slots at x 46, 86, 126 and 166, each with its key label 30 px below.
            rects[11][5 + i] = new short[]{(short) (46 + 40 * i), 176, 28, 28};
            rects[11][15 + i] = new short[]{(short) (46 + 40 * i), 206, 28, 16};
        }
        captions[11] = new String[]{null, null, null, null, null, null, null, null, null, null, null, "快捷键",
            "确定&返回", "*", "#", "1", "3", "7", "9"};

        // 12 coin service / level limit: side bar 3, panel 4, limit message 5, gold 6 with its
        // caption 7, coin list 8 (4 * (font height + 3) high), coin description 9
        int listHeight = 4 * (FontMetrics.height + 3);
        // Description 9 starts 4 px below the list and is 134 - listHeight high, so it always ends
        // at y 238 (104 + 76 + 58 for height 16).
        rects[12] = new short[][]{null, title, keys, {36, 76, 10, 166}, {50, 76, 154, 166}, {54, 100, 146, 138},
            {100, 80, 100, 16}, {54, 80, 44, 16}, {54, 100, 146, (short) listHeight},
            {54, (short) (104 + listHeight), 146, (short) (134 - listHeight)}};
        captions[12] = new String[]{null, "商城", "确定&返回", null, null, null, null, "金币", null, null};

        // 13 amount popup: frame 1, name 2, gold 3, total 4, verb 5, amount 6, "个" 7
        rects[13] = new short[][]{null, {50, 108, 140, 104}, {54, 112, 132, 18}, {70, 132, 116, 16},
            {54, 178, 132, 16}, {54, 154, 42, 20}, {100, 152, 40, 24}, {144, 154, 30, 20}};

        // 14 equipment deal popup: frame 1, name 2, description 3, total 4, gold 5
        rects[14] = new short[][]{null, {44, 90, 152, 140}, {48, 94, 144, 18}, {48, 116, 144, 60},
            {48, 180, 144, 16}, {66, 198, 126, 14}};

        // 15 mall: list frame 3, list 4 (159 high), scroll bar 5
        rects[15] = new short[][]{null, title, keys, {36, 76, 168, 165}, {38, 78, 154, 159}, {196, 78, 6, 159}};
        captions[15] = new String[]{null, "商城", "确定&返回", null, null, null};

        // 17 craft progress: popup 1, bar 2
        rects[17] = new short[][]{null, {50, 130, 140, 50}, {60, 160, 120, 10}};

        // 21 full screen frame
        rects[21] = new short[][]{null, {0, 0, 240, 320}};
        // Two nulls: element 1 has no caption.
        captions[21] = new String[2];

        // 23 "use?" popup: frame 1, HP/MP captions 2-3, keys 4-5, rank 6, HP bar 7 / text 8 /
        // marker 10, MP marker 9 / text 11 / bar 12
        rects[23] = new short[][]{null, {46, 100, 148, 116}, {50, 122, 30, 16}, {50, 154, 30, 16},
            {46, 198, 148, 18}, {46, 198, 148, 18}, {50, 104, 140, 16}, {82, 124, 80, 10}, {82, 136, 80, 14},
            {166, 154, 26, 16}, {166, 122, 26, 16}, {82, 168, 80, 14}, {82, 156, 80, 10}};
        captions[23] = new String[]{null, null, "生命", "法力", "使用&", "&取消", null, null, null, null, null, null, null};
    }

    /** Element e of layout l: the table row itself (not to be written into). */
    public static final short[] getRect(int layout, int element) {
        // Writing into the returned row changes every layout holding it (title, keys, and layouts
        // 8 and 9).
        return rects[layout][element];
    }

    /** A new copy of the element's rect, inset by 2 on every side. */
    public static final short[] getCell(int layout, int element) {
        short[] r = rects[layout][element];
        // Example: {36, 76, 168, 168} becomes {38, 78, 164, 164}.
        return new short[]{(short) (r[0] + 2), (short) (r[1] + 2), (short) (r[2] - 4), (short) (r[3] - 4)};
    }

    /** Draws the element's caption (centred, or a soft-key pair at the bottom corners) or icon. */
    public static final void drawPart(Graphics g, int layout, int element) {
        short[] r = rects[layout][element];
        // Layouts 13, 14 and 17 have no captions array; that means no caption.
        String s = captions[layout] != null ? captions[layout][element] : null;
        if (s != null) {
            int split = s.indexOf('&');
            if (split < 0) {
                // 17, 36, 40 and 20 (below) equal the Graphics anchors HCENTER|TOP, LEFT|BOTTOM,
                // RIGHT|BOTTOM and LEFT|TOP. In a rect lower than the font, the centred text
                // starts above the rect.
                TextRenderer.drawText(g, s, r[0] + r[2] / 2, r[1] + (r[3] - FontMetrics.height) / 2, 17, 0xFFFFFF, 0);
            } else {
                // "&返回" has nothing before the &, and "确定&" nothing after it; an empty half is
                // skipped.
                if (split > 0) {
                    TextRenderer.drawText(g, s.substring(0, split), r[0] + 2, r[1] + r[3], 36, 0xFFFFFF, 0);
                }
                if (split < s.length() - 1) {
                    TextRenderer.drawText(g, s.substring(split + 1), r[0] + r[2] - 2, r[1] + r[3], 40, 0xFFFFFF, 0);
                }
            }
        }
        // Most layouts have no icons array; an icon id of 0 also means none.
        if (icons[layout] != null && icons[layout][element] != 0) {
            drawIcon(g, icons[layout][element], r);
        }
    }

    /** Fill (unless -1), outline (unless -1), then drawPart; extra and content are unused. */
    public static final void drawSlot(Graphics g, int layout, int element, int fill, int border, int extra, Object content) {
        short[] r = rects[layout][element];
        // Fill first, then the outline over it, then the caption on top.
        if (fill != -1) {
            GameMenu.fillRect(g, r[0], r[1], r[2], r[3], fill);
        }
        if (border != -1) {
            GameMenu.drawOutline(g, r[0], r[1], r[2], r[3], border);
        }
        drawPart(g, layout, element);
    }

    /** s vertically centred in r, left-aligned (mode 1) or centred (mode 2); null draws nothing. */
    public static final void drawText(Graphics g, String s, short[] r, int mode) {
        if (s == null) {
            return;
        }
        int y = r[1] + (r[3] - FontMetrics.height) / 2;
        if (mode == 1) {
            TextRenderer.drawText(g, s, r[0] + 2, y, 20, 0xFFFFFF, 0);
        } else {
            TextRenderer.drawText(g, s, r[0] + r[2] / 2, y, 17, 0xFFFFFF, 0);
        }
    }

    /**
     * Icon centred on (x, y): 2002/2003 up/down arrows, UI frame keys (>= 0x10000) through
     * GameMenu.drawFrame (blank without the picture pack); everything else is a 16x16
     * placeholder box coloured by its range (0-499 drugs, 500+ equipment, 2500+ skills, 3500+ atlas).
     */
    public static final void drawIcon(Graphics g, int id, int x, int y) {
        // The caller's colour is restored at the end.
        int c = g.getColor();
        // Checked before the ranges because 2002 and 2003 fall in the 500+ range. 2002 puts the
        // tip at y-3 (pointing up), 2003 at y+3 (pointing down).
        if (id == 2002 || id == 2003) {
            int d = id == 2002 ? -3 : 3;
            g.setColor(0xF3C54D);
            g.fillTriangle(x, y + d, x - 4, y - d, x + 4, y - d);
        } else if (id >= 0x10000) {
            // Without frameLayout, frame icons draw nothing.
            if (GameMenu.frameLayout != null) {
                GameMenu.drawFrame(g, id, x, y);
            }
        } else {
            // The highest range is checked first, so each id gets the colour of the range it falls
            // in.
            if (id >= 3500) {
                g.setColor(0x8C7A3C);
            } else if (id >= 2500) {
                g.setColor(0x3C7A8C);
            } else if (id >= 500) {
                g.setColor(0x5A5AA0);
            } else {
                g.setColor(0xA04646);
            }
            g.fillRect(x - 8, y - 8, 16, 16);
        }
        g.setColor(c);
    }

    /** Icon centred in the rect r. */
    public static final void drawIcon(Graphics g, int id, short[] r) {
        drawIcon(g, id, r[0] + r[2] / 2, r[1] + r[3] / 2);
    }
}
