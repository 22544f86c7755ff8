import javax.microedition.lcdui.Graphics;

public final class GameMenu {
    public static boolean dialogOpen;
    public static int dialogResult;
    public static int cursor = 0;
    public static int currentWidth, currentHeight;
    public static int cursorY;
    public static short[][] frameTable;
    public static short[][][][] frameLayout;
    private static Hero player;
    private static short[] rect;
    public static String[] menuLabels;
    private static byte[] richTextScroll;
    private static byte[][] scrollStates;
    private static int[] equippedIds;
    private static boolean awaitingUse;
    private static boolean refineMode, confirmStep, refinePrompt, errorShown, refineNotice;
    public static boolean hasPendingInput;
    private static int refineType;
    public static String[] hintTexts;
    public static boolean craftFailed;
    public static boolean confirmPending2;
    public static int craftLevel;
    public static byte[][] listScrolls;
    public static boolean flagAq, flagAr;
    public static boolean disabled;
    public static byte[] coinScroll;
    public static int[][] coinTiers;
    public static String[][] coinServices;
    public static String[] coinAmounts;
    public static boolean confirmPending;
    public static boolean cancelPending;
    public static byte[][] tabScrolls;
    public static Consumable[] bagItems;
    public static Consumable[] potionItems;
    public static Item[] equipItems;
    public static Consumable[] materialItems;
    public static String[][][] itemDescs;
    public static int[][] itemIcons;

    public static final void initMenuLabels() {
        for (int i = 0; i < coinTiers.length; i++) {
            coinTiers[i][0] = Messages.shopValues[18 + i];
            coinTiers[i][1] = Messages.shopPrices[18 + i];
        }
        for (int i = 0; i < coinAmounts.length; i++) {
            coinAmounts[i] = Messages.shopTexts[19 + i];
        }
        for (int i = 0; i < coinServices.length; i++) {
            coinServices[i][1] = "" + Messages.shopPrices[18 + i];
        }
    }

    public static final void initState() {
        initMenuLabels();
        coinScroll = new byte[9];
        initScroll(coinScroll, coinServices.length, 4, (byte) -1, (byte) 2, (byte) FontMetrics.height + 3);
    }

    public static final void handleInput() {
        if (confirmPending && dialogResult == 1) {
            confirmPending = false;
        }
        if (cancelPending && dialogResult == 1) {
            cancelPending = false;
        }
        boolean nextCursor = false;
        if (Input.isPressed(4096)) { nextCursor = true; }
        int ret = readInput(coinScroll);

        if (ret == -1 && nextCursor) {
            disabled = true;
        } else if (ret == -2) {
            popId();
            GameState.setState((byte) 15);
        }
    }

    public static final void paintMenu(Graphics g) {
        drawBackground(g);
        rect = Layout.getRect((short) 12, (short) 4);
        drawBorder(g, rect, 7426865);
        drawPanelEdge(g, rect, 15975757);
        rect = Layout.getRect((short) 12, (short) 6);
        Layout.drawTitle(g, menuLabels[5], rect, 2);
        rect = Layout.getRect((short) 12, (short) 8);
        drawItemList(g, rect, coinScroll, coinServices, null, true);
        drawPanelEdge(g, rect, 15975757);
        rect = Layout.getRect((short) 12, (short) 9);
        g.setColor(16777215);
        TextRenderer.drawWrapped(g, coinAmounts[scrollPosition(coinScroll)], rect, 17);
        drawPanelEdge(g, rect, 15975757);
        Layout.drawPart(g, 12, 1);
        Layout.drawPart(g, 12, 2);
        Layout.drawPart(g, 12, 7);
        drawFrame(g);
        drawSendingIndicator(g);
    }

    /**
     * Moves the cursor of a 9-byte scroll state up one row. Index 0 is the cursor row on the
     * visible window, 1 the page, 2 the page count, 3 and 4 the rows per page, 8 an extra row
     * offset inside the page. Only when the cursor row and the offset are both at zero does it
     * move to the previous page.
     */
    public static final void stepBack(byte[] state) {
        if (state[0] < 1) {
            if (state[8] < 1) {
                --state[1];
                // Stepping back from the first page wraps to the end of the list. With one page
                // the cursor goes to the last row of page 0. With more pages it goes to page count
                // minus 2, and the offset is set to state[4] so the window reaches the last rows.
                if (state[1] < 0) {
                    if (state[2] == 1) {
                        state[1] = (byte) (state[2] - 1);
                        state[0] = (byte) (lastPageSize(state) - 1);
                        state[8] = 0;
                    } else {
                        state[1] = (byte) (state[2] - 2);
                        state[0] = (byte) (lastPageSize(state) - 1);
                        state[8] = state[4];
                    }
                } else {
                    // Entering an earlier page puts the window offset at its bottom, so the cursor
                    // lands on the row just above the one it left.
                    state[8] = (byte) (lastPageSize(state) - 1);
                }

            } else {
                --state[8];
            }
        } else {
            --state[0];
        }
    }

    /**
     * Moves the cursor of a scroll state down one row. The cursor row moves first. When it sits on
     * the last visible row the window offset moves instead, and after that the page. Reaching the
     * end of the list, shown by scrollPosition against scrollCount, always wraps the state back to
     * row 0 of page 0.
     */
    public static final void stepForward(byte[] state) {
        if (state[0] > lastPageSize(state) - 2) {
            if (state[8] <= lastPageSize(state) - 2) {
                // With a single page, or at the last item, the offset does not move; the list
                // wraps to the top instead.
                if (state[2] == 1 || scrollPosition(state) >= scrollCount(state) - 1) {
                    state[0] = 0;
                    state[8] = 0;
                    state[1] = 0;
                    return;
                }

                ++state[8];
            } else {
                // The offset has passed the page, so it resets and the page advances. A page at or
                // past the item count wraps to the top.
                state[8] = 0;
                ++state[1];
                if (scrollPosition(state) >= scrollCount(state)) {
                    state[0] = 0;
                    state[8] = 0;
                    state[1] = 0;
                }
            }
        } else {
            if (scrollPosition(state) >= scrollCount(state) - 1) {
                state[0] = 0;
                state[8] = 0;
                state[1] = 0;
            } else {
                ++state[0];
            }
        }
    }

    /**
     * Reads one key event for a scroll state and gives a code: -5 means moved down, -4 moved up,
     * -1 confirm, -2 back, -3 nothing handled. The checks run in order, so down wins over up, and
     * up wins over confirm, when several keys are pressed in the same frame.
     */
    public static final int readInput(byte[] state) {
        if (Input.isPressed(2)) {
            // An empty list (page count 0) does not move and reports -3, so callers never step an
            // empty state.
            if (state[2] > 0) {
                stepForward(state);
                return -5;
            } else {
                return -3;
            }
        } else if (Input.isPressed(1)) {
            if (state[2] > 0) {
                stepBack(state);
                return -4;
            } else {
                return -3;
            }
        } else if (Input.isPressed(20480)) {
            return -1;
        } else {
            // Either of the two back keys gives -2.
            return Input.isPressed(8192) || Input.isPressed(32768) ? -2 : -3;
        }
    }

    /**
     * Draws the visible rows of a list. items[i][0] is the label, items[i][1] the value drawn on
     * the right edge. Only rows whose absolute index, page * rows + offset + row, is below the
     * item count are drawn. For example, page 1, 4 rows, offset 2 gives index 6 on the first row.
     */
    public static final void drawItemList(Graphics g, short[] bounds, byte[] state, String[][] items, int[] icons, boolean highlight) {
        byte cursorRow = state[0];
        byte page = state[1];
        byte offset = state[8];
        byte rows = state[3];
        int count = scrollCount(state);
        // An empty list shows one centred placeholder and no rows. rowHeight is never computed in
        // that case.
        if (count == 0) {
            g.setColor(16777215);
            g.drawString("空", bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2 - FontMetrics.height / 2, 17);
            return;
        }

        int rowHeight = bounds[3] / rows;

        for (int row = 0; row < rows; ++row) {
            int index;
            // The last page can be short, so drawing stops at the first index past the end.
            if ((index = page * rows + offset + row) >= count) {
                return;
            }

            short left = bounds[0];
            int top = row * rowHeight + bounds[1];
            short width = bounds[2];
            int color;
            if (row == cursorRow) {
                if (highlight) {
                    TextRenderer.fillHighlight(g, left, top, width, rowHeight, 11645609);
                    color = 16711680;
                } else {
                    color = 16777215;
                }
            } else {
                color = 16777215;
            }
            g.setColor(color);

            // The value column is drawn only for states set up with more than one column
            // (state[6]).
            if (state[6] > 1) {
                int tagEnd = items[index][1].indexOf("]");
                int tagStart = -1;
                if (tagEnd != -1) {
                    tagStart = items[index][1].indexOf("[", tagEnd);
                }

                g.getFont().stringWidth("汉字");
                int valueWidth;
                if (tagStart != -1) {
                    valueWidth = g.getFont().stringWidth(items[index][1].substring(tagEnd, tagStart));
                } else {
                    valueWidth = g.getFont().stringWidth(items[index][1]);
                }

                // Only the rich-text list draws its value with markup, right-aligned by the
                // measured width. Other lists anchor the plain string at the right edge.
                if (!state.equals(richTextScroll)) {
                    g.drawString(items[index][1], left + width, top + (state[7] - g.getFont().getHeight() >> 1), 24);
                } else {
                    TextRenderer.drawRichText(g, items[index][1], 0, left + width - valueWidth, top + (state[7] - g.getFont().getHeight() >> 1), valueWidth, g.getFont().getHeight(), 20);
                }
            }

            if (state.equals(richTextScroll)) {
                TextRenderer.drawRichText(g, items[index][0], 0, left, top + (state[7] - g.getFont().getHeight() >> 1), bounds[3], g.getFont().getHeight(), 20);
                // The tag end is searched in the value column, but that index is then used to cut
                // the label. Both columns are read here, so changing either format affects this
                // width.
                int tagEnd = items[index][1].indexOf("]");
                int tagStart = -1;
                if (tagEnd != -1) {
                    tagStart = items[index][0].indexOf("[", tagEnd);
                }

                // The width of two wide characters is the default label width when no tag pair is
                // found. The icon is placed 18 pixels past it.
                int nameWidth = g.getFont().stringWidth("汉字");
                if (tagStart != -1) {
                    nameWidth = g.getFont().stringWidth(items[index][0].substring(tagEnd, tagStart));
                }

                if (icons != null && icons[index] != -1) {
                    Layout.drawIcon(g, icons[index], left + nameWidth + 18, top + rowHeight / 2);
                }
            } else if (icons != null && icons[index] != -1) {
                // Lists known to hold colour markup are drawn through the rich-text renderer; any
                // other list draws plain text. A new list that carries markup must be added to
                // this test and to the one below, or its tags will show as text.
                if ((scrollStates == null || scrollStates[0] != state && scrollStates[1] != state && scrollStates[2] != state && scrollStates[3] != state && scrollStates[4] != state) && state != richTextScroll && state != listScrolls[1] && state != listScrolls[0] && (tabScrolls == null || tabScrolls[2] == null || state != tabScrolls[2])) {
                    g.drawString(items[index][0], left + 25, top + (state[7] - g.getFont().getHeight() >> 1), 20);
                } else {
                    TextRenderer.drawRichText(g, items[index][0], 0, left + 25, top + (state[7] - g.getFont().getHeight() >> 1), bounds[3], g.getFont().getHeight(), 20);
                }

                // Icon lists shift the label 25 pixels right; the icon sits centred at 13.
                Layout.drawIcon(g, icons[index], left + 13, top + rowHeight / 2);
            } else if ((scrollStates == null || scrollStates[0] != state && scrollStates[1] != state && scrollStates[2] != state && scrollStates[3] != state && scrollStates[4] != state) && state != richTextScroll && state != listScrolls[1] && state != listScrolls[0] && (tabScrolls == null || tabScrolls[2] == null || state != tabScrolls[2])) {
                g.drawString(items[index][0], left, top + (state[7] - g.getFont().getHeight() >> 1), 20);
            } else {
                TextRenderer.drawRichText(g, items[index][0], 0, left, top + (state[7] - g.getFont().getHeight() >> 1), bounds[3], g.getFont().getHeight(), 20);
            }
        }

    }

    public static final void resetCursor(byte[] state) {
        state[1] = 0;
        state[0] = 0;
        state[8] = 0;
    }

    /**
     * Builds the bag screen. It depends on the player, the tab labels and tabState being set
     * first. One scroll state, description table and icon table is made per tab, and the first tab
     * shown is startTab.
     */
    private static final void loadResources() {
        loadImages(GameState.bagData);
        bagItems = player.findDrugs(itemFilter, true);
        potionItems = player.findDrugs(itemFilter, false);
        equipItems = player.listAllItems();
        materialItems = Atlas.itemsOfKind((byte) 13);
        itemDescs = new String[goodsLabels.length][][];
        itemIcons = new int[goodsLabels.length][];
        tabScrolls = new byte[goodsLabels.length][9];
        GameMenu.resetScrollIndex(tabState);
        reloadItems();
        tabState[0] = startTab;
    }

    /**
     * Copies names into column 0. Mode 1 puts the count in column 1, mode 2 attribute 1. Any other
     * mode leaves column 1 untouched. The icon comes from attribute 10.
     */
    private static void fillItemRows(Consumable[] items, String[][] names, int[] values, int mode) {
        for (int i = 0; i < items.length; i++) {
            names[i][0] = items[i].name;
            if (mode == 1) {
                names[i][1] = " " + items[i].count;
            } else if (mode == 2) {
                names[i][1] = " " + items[i].attr(1);
            }
            values[i] = 0 + items[i].attr(10);
        }
    }

    /**
     * Queries the four item lists again and rebuilds their rows. The cursor position of the
     * medicine, goods and material tabs is kept by stepping forward again from the top, capped at
     * the new length, so a used-up item does not leave the cursor past the end. Equipment always
     * restarts at the top.
     */
    private static void reloadItems() {
        bagItems = player.findDrugs(itemFilter, true);
        potionItems = player.findDrugs(itemFilter, false);
        equipItems = player.listAllItems();
        materialItems = Atlas.itemsOfKind((byte) 13);

        // skip carries over between tabs. A tab whose scroll state is null reuses the previous
        // tab's position.
        byte skip = 0;
        if (bagItems != null) {
            // 药品
            if (tabScrolls[0] != null) {
                skip = scrollPosition(tabScrolls[0]);
            }
            itemDescs[0] = new String[bagItems.length][2];
            itemIcons[0] = new int[bagItems.length];
            // About 65 pixels of list height are divided by a row height of at least 20. For
            // example, a 20-pixel font gives 3 rows per page.
            initScroll(tabScrolls[0], bagItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            int min = (skip >= bagItems.length) ? bagItems.length : skip;
            for (int n = 0; n < min; n++) {
                stepForward(tabScrolls[0]);
            }
            fillItemRows(bagItems, itemDescs[0], itemIcons[0], 1);
        } else {
            setScrollPage(tabScrolls[0], 0);
        }

        if (potionItems != null) {
            // 物品
            if (tabScrolls[1] != null) {
                skip = scrollPosition(tabScrolls[1]);
            }

            itemDescs[1] = new String[potionItems.length][2];
            itemIcons[1] = new int[potionItems.length];
            initScroll(tabScrolls[1], potionItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            int min = (skip >= potionItems.length) ? potionItems.length : skip;
            for (int n = 0; n < min; n++) {
                stepForward(tabScrolls[1]);
            }
            fillItemRows(potionItems, itemDescs[1], itemIcons[1], 1);
        } else {
            setScrollPage(tabScrolls[1], 0);
        }

        if (equipItems != null) {
            // 装备
            itemDescs[2] = new String[equipItems.length][2];
            itemIcons[2] = new int[equipItems.length];
            initScroll(tabScrolls[2], equipItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            for (int n = 0; n < equipItems.length; n++) {
                // Equipment names are wrapped in a colour tag chosen by quality (attribute 26) and
                // closed with white, so this tab must draw as rich text.
                itemDescs[2][n][0] = "[/c=" + Atlas.qualityColors[equipItems[n].attr(26)] + "]" + equipItems[n].name + "[/c=16777215]";
                itemDescs[2][n][1] = " 1";
                itemIcons[2][n] = 500 + equipItems[n].attr(20);
            }
        } else {
            setScrollPage(tabScrolls[2], 0);
        }

        if (materialItems != null) {
            if (tabScrolls[3] != null) {
                skip = scrollPosition(tabScrolls[3]);
            }
            itemDescs[3] = new String[materialItems.length][2];
            itemIcons[3] = new int[materialItems.length];
            initScroll(tabScrolls[3], materialItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            int min = (skip >= materialItems.length) ? materialItems.length : skip;
            for (int n = 0; n < min; n++) {
                stepForward(tabScrolls[3]);
            }
            fillItemRows(materialItems, itemDescs[3], itemIcons[3], 2);
        } else {
            setScrollPage(tabScrolls[3], 0);
        }
        refreshInfoLines();
    }

    /**
     * Handles one frame of input on the bag screen. The pending modal states are checked first, in
     * a fixed order: the material shop, the use confirmation, "empty" notices, the lottery result,
     * then the refine prompts. Each returns early so the list underneath does not react while a
     * dialog is open.
     */
    private static final void handleItemAction() {
        if (equipMode) {
            handleShop(tabScrolls[tabState[0]], materialItems, tabState);
            return;
        }
        if (useConfirm) {
            byte idx = scrollPosition(tabScrolls[tabState[0]]);
            if (Input.isPressed(8192)) {
                useConfirm = false;
            }

            // The confirm key uses the selected medicine or goods item and then rebuilds all tabs.
            // A stale index is not used again after the list shrinks.
            if (Input.isPressed(20480)) {

                switch (tabState[0]) {
                    case 0:
                        Consumable drug = bagItems[idx];
                        player.useDrug2(drug.id);
                        bagItems = player.findDrugs(itemFilter, true);
                        useConfirm = false;
                        break;
                    case 1:
                        Consumable item = potionItems[idx];
                        player.useDrug2(item.id);
                        potionItems = player.findDrugs(itemFilter, false);
                        useConfirm = false;
                }

                reloadItems();
            }
            return;
        } else if (noDrugsNotice || noWeaponsNotice || noItemsNotice) {
            if (dialogResult > 0) {
                noDrugsNotice = noWeaponsNotice = noItemsNotice = false;
            }
            return;
        } else if (awaitingUse && dialogResult > 0) {
            awaitingUse = false;
            useConfirm = false;
            return;
        } else if (refineMode) {
            if (refineNotice) {
                if (dialogResult > 0) {
                    refineNotice = false;
                }
                return;
            }

            if (refinePrompt) {
                // At craft level 3 the refine prompt needs no dialog answer and goes straight to
                // the confirmation step.
                if (craftLevel == 3) {
                    refinePrompt = false;
                    confirmStep = true;
                    return;
                } else {
                    if (dialogResult > 0) {
                        refinePrompt = false;
                        confirmStep = true;
                    }

                    return;
                }
            }

            if (errorShown) {
                if (dialogResult > 0) {
                    errorShown = false;
                }
                return;
            }
        }

        if (hasPendingInput && (GameState.unlockFailed || GameState.unlockSucceeded || GameState.keyPrompt) && dialogResult > 0) {
            GameState.unlockFailed = false;
            GameState.unlockSucceeded = false;
            GameState.keyPrompt = false;
        }

        if (!atlasOpen && !refineMode && !hasPendingInput) {
            pollScrollKey(tabState);
        }

        int action = readInput(tabScrolls[tabState[0]]);
        byte selected = scrollPosition(tabScrolls[tabState[0]]);

        // The material tab hands control to the shop on the next frame. The key just read is not
        // handled here.
        if (tabState[0] == 3) {
            equipMode = true;
            return;
        }

        equipMode = false;

        switch (action) {
            case -5:
            case -4:
                TextRenderer.marqueeOffset = 0;
                TextRenderer.marqueeTimer = 0;
                break;
            case -1:
                switch (tabState[0]) {
                    case 0:
                        if (bagItems != null && bagItems[selected] != null) {
                            if (bagItems != null && bagItems[selected] != null) {
                                Consumable drug = bagItems[selected];
                                if (atlasOpen) {
                                    // remove the item from every other quick slot before placing it
                                    for (int slot = 0; slot <= 3; ++slot) {
                                        // An item may sit in only one quick slot; the target slot
                                        // is quickSlotIndex - 2.
                                        if (slot != quickSlotIndex - 2 && equippedIds[slot] == drug.id) {
                                            equippedIds[slot] = -1;
                                        }
                                    }

                                    equippedIds[quickSlotIndex - 2] = drug.id;
                                    player.restoreQuickSlots(equippedIds);
                                    popId();
                                    Input.reset();
                                    GameState.setState((byte) 34);
                                    // Leaving the bag releases all per-screen tables, so
                                    // loadResources must run again before the next draw.
                                    tabScrolls = (byte[][]) null;
                                    bagItems = null;
                                    potionItems = null;
                                    equipItems = null;
                                    materialItems = null;
                                    itemDescs = (String[][][]) null;
                                    itemIcons = (int[][]) null;
                                } else {
                                    useConfirm = true;
                                }
                            }
                        } else {
                            noDrugsNotice = true;
                            showDialog("现在你背包中还没有药品", "确定", "", 0);
                        }
                        break;
                    case 1:
                        if (potionItems == null || potionItems[selected] == null) {
                            noItemsNotice = true;
                            showDialog("现在你背包中还没有物品", "确定", "", 0);
                            break;
                        }

                        Consumable item;
                        // Kind 2 is a lottery ticket. One is used up before the roll, and at zero
                        // it is taken out of the bag. The roll is 0–99: below 2 pays 1000, below 7
                        // pays 500, below 20 pays 100, below 30 pays 50, and the rest pay nothing.
                        if ((item = potionItems[selected]).attr(0) == 2) {
                            item.count--;
                            if (item.count <= 0) {
                                Hero.removeFromBag(item.id);
                            }

                            reloadItems();
                            int roll;
                            if ((roll = TextRenderer.random(100)) < 2) {
                                showDialog("一等奖！获得1000金币。", "确定", null, 0);
                                player.addGold(1000);
                            } else if (roll < 7) {
                                showDialog("二等奖！获得500金币。", "确定", null, 0);
                                player.addGold(500);
                            } else if (roll < 20) {
                                showDialog("三等奖！获得100金币。", "确定", null, 0);
                                player.addGold(100);
                            } else if (roll < 30) {
                                showDialog("安慰奖！获得50金币。", "确定", null, 0);
                                player.addGold(50);
                            } else {
                                showDialog("很遗憾！没有中奖。", "确定", null, 0);
                            }

                            awaitingUse = true;
                            break;
                        }

                        if (refineMode) {
                            if (!confirmStep){
                                break;
                            }

                            int result = player.assignSlot(refineType, item);
                            reloadItems();
                            // assignSlot result: 3 means the wrong material kind, 1 means the cap
                            // was reached, 0 means success. Success leaves refine mode only for
                            // refine types 0 and 1.
                            if (result == 3) {
                                switch (refineType) {
                                    case 1:
                                        showDialog("错误，只能选择血晶石！", "确认", null, 0);
                                        break;
                                    case 2:
                                        showDialog("错误，只能选择精炼之血！", "确认", null, 0);
                                }

                                errorShown = true;
                                break;
                            }

                            if (result == 1) {
                                switch (refineType) {
                                    case 2:
                                        showDialog("错误，精炼之血最多只能选择9颗！", "确认", null, 0);
                                    // The fall-through is needed: every result-1 case sets
                                    // errorShown, but only type 2 opens a dialog.
                                    default:
                                        errorShown = true;
                                        break;
                                }
                                break;
                            }

                            if (result == 0) {
                                switch (refineType) {
                                    case 0:
                                    case 1:
                                        reloadItems();
                                        popId();
                                        switchScreen(10);
                                        refineMode = false;
                                        confirmStep = false;
                                    default:
                                }
                                break;
                            }
                            break;
                        }

                        if (hasPendingInput) {
                            if (item.attr(0) == 5) {
                                int keyPower = item.attr(2);
                                int roll;
                                // A key of kind 5 opens the chest when a roll below unlockRange is
                                // not above its power. The key is used up whether the unlock works
                                // or not.
                                if ((roll = TextRenderer.random(GameState.unlockRange)) <= keyPower) {
                                    GameState.chestPending = false;
                                    GameState.unlockSucceeded = true;
                                } else {
                                    GameState.chestPending = false;
                                    GameState.unlockFailed = true;
                                }

                                item.count--;
                                if (item.count <= 0) {
                                    Hero.removeFromBag(item.id);
                                }

                                hasPendingInput = false;
                                popId();
                            } else {
                                GameState.keyPrompt = true;
                                showDialog("请选择一个钥匙", "", "", 0);
                            }
                            break;
                        }

                        // In normal browsing only kinds 2, 10 and 11 ask for use confirmation; the
                        // others do nothing.
                        switch (potionItems[selected].attr(0)) {
                            case 2:
                            case 10:
                            case 11:
                                useConfirm = true;
                                return;
                            default:
                                return;
                        }
                    case 2:
                        if (equipItems != null && equipItems[selected] != null) {
                            if (refineMode && confirmStep && equipItems != null) {
                                Item equipment = equipItems[selected];
                                int result;

                                // For equipment, result 2 means the item is already at its highest
                                // level.
                                if ((result = player.assignEquipSlot(refineType, equipment)) == 2) {
                                    switch (refineType) {
                                        case 0:
                                            showDialog("这件装备已经到达顶级，无法再继续提升了！", "确认", null, 0);
                                        default:
                                            errorShown = true;
                                            break;
                                    }
                                    break;
                                }

                                if (result == 0) {
                                    switch (refineType) {
                                        case 0:
                                        case 1:
                                            reloadItems();
                                            popId();
                                            switchScreen(10);
                                            refineMode = false;
                                            confirmStep = false;
                                        default:
                                    }
                                }
                            }
                            break;
                        }

                        noWeaponsNotice = true;
                        showDialog("现在你背包中还没有武器", "确定", "", 0);
                }
                break;
            case -2:
                popId();
                // The screen that back returns to depends on which mode opened the bag. The else
                // branch calls popId a second time.
                if (atlasOpen) {
                    GameState.setState((byte) 34);
                    atlasOpen = false;
                } else if (refineMode) {
                    GameState.setState((byte) 24);
                    refineMode = false;
                } else if (hasPendingInput) {
                    hasPendingInput = false;
                    GameState.chestOpen = false;
                    GameState.setState((byte) 4);
                    Input.reset();
                } else {
                    popId();
                    switchScreen(14);
                    Input.reset();
                }

                tabScrolls = (byte[][]) null;
                bagItems = null;
                potionItems = null;
                equipItems = null;
                materialItems = null;
                itemDescs = (String[][][]) null;
                itemIcons = (int[][]) null;
        }

    }

    public static boolean equipMode;
    public static boolean useConfirm;
    public static boolean noDrugsNotice;
    public static boolean noItemsNotice;
    public static boolean noWeaponsNotice;
    public static final short[] itemFilter;
    public static byte startTab;
    public static final String[] goodsLabels;
    public static byte[] tabState;
    public static byte quickSlotIndex;
    public static boolean atlasOpen;

}
