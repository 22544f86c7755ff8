import javax.microedition.lcdui.Graphics;

public final class GameMenu {

    public static boolean menuActive;
    /**
     * Result of the last dialog: 1 or 3 confirm, 2 cancel, 0 still open.
     */
    public static int dialogResult;
    public static int selectedIndex = 0;
    public static int menuState;
    public static int menuStep;
    public static int menuIndex;

    private static Hero player;
    /**
     * Layout rectangle currently being drawn: x, y, width, height.
     */
    private static short[] rect;
    private static boolean itemPickActive;
    private static boolean itemPickStarted;
    private static int pickSource;

    public static String[] hintTexts;

    /**
     * Save menu cursor: [0] selected row, [1] row count.
     */
    private static byte[] saveMenuCursor;
    private static String[] saveMenuLabels;

    private static boolean confirmOverwrite;
    private static boolean saveFailed;
    private static boolean saveBlocked;
    private static boolean saveSucceeded;
    private static boolean pendingConfirm;
    private static boolean noticeShown;
    private static boolean confirmLeave;
    /**
     * Selected save slot (0 or 1).
     */
    private static int currentSlot;
    private static String[] optionLabels;
    public static int saveCount;

    public static final String[] equipLabels;

    /**
     * Craft menu cursor: [0] selected button.
     */
    public static byte[] craftMenuCursor;
    /**
     * Layout element ids of the craft menu buttons.
     */
    public static short[] craftButtonIds;
    public static boolean craftFailed;
    public static boolean craftSucceeded;
    public static boolean equipmentMissingNotice;
    public static boolean crystalMissingNotice;
    /**
     * True while the crafting progress bar runs.
     */
    public static boolean crafting;
    private static int craftTimer;
    private static int craftResult;
    public static int craftLevel;
    public static boolean noRefineBloodAvailable;
    public static boolean noCrystalAvailable;

    /**
     * Shop tab cursor: [0] 0 = buy list, 1 = sell list.
     */
    private static byte[] shopTabCursor;
    private static byte[][] shopListCursors;
    private static String[][][] itemNames;
    private static int[][] itemValues;
    private static byte shopCategory;
    /**
     * [0] items offered by the shop, [1] items the player can sell.
     */
    private static Consumable[][] shopItems;
    /**
     * Amount chosen for the pending purchase or sale.
     */
    private static int buyAmount;
    private static int maxAmount;
    private static boolean buyMode;
    private static boolean buyFailed;
    private static boolean bagFull;
    public static boolean returnToAlternate;
    public static boolean buySucceeded;
    public static boolean shopNotice;
    public static boolean shopWarning;
    public static boolean bagFullNotice;
    /**
     * Divisor applied to the price when selling.
     */
    private static int sellDivisor;
    public static boolean pendingAction;
    public static boolean confirmFlag;
    public static boolean cancelFlag;
    public static boolean confirming;
    public static boolean dirty;
    public static boolean corruptFlag;
    public static final String[] menuTexts;
    public static byte[] extraCursor;
    private static boolean confirmExit;
    public static boolean disabled;
    /**
     * Item kind offered by the item picker opened from the craft menu.
     */
    public static byte[] pickFilter;

    private static final void updateSaveMenu() {
        if (confirmExit) {
            if (dialogResult == 1 || dialogResult == 3) {
                popScreen();
                GameState.setState((byte) 2);
                confirmExit = false;
            } else if (dialogResult == 2) {
                confirmExit = false;
            }
            return;
        }

        if (saveSucceeded) {
            if (dialogResult > 0) {
                saveSucceeded = false;
            }
            return;
        }

        if (pendingConfirm) {
            if (dialogResult == 1) {
                GameState.setState((byte) 17);
                setActionMode(4, -1, -1, -1);
            } else if (dialogResult == 2) {
                pendingConfirm = false;
            }
            return;
        }

        if (noticeShown) {
            if (dialogResult > 0) {
                noticeShown = false;
            }
            return;
        }

        if (confirmLeave) {
            if (dialogResult == 1) {
                popScreen();
                GameState.setState((byte) 17);
                confirmLeave = false;
            } else if (dialogResult == 2) {
                confirmLeave = false;
            }
            return;
        }

        if (saveBlocked) {
            if (dialogResult > 0) {
                saveBlocked = false;
            }
            return;
        }

        if (confirmOverwrite) {
            if (dialogResult == 1 || dialogResult == 3) {
                if (GameState.saveGame("DS_RMS_GAME", currentSlot + 1)) {
                    saveState();
                    confirmOverwrite = false;
                    saveCount--;
                    saveSucceeded = true;
                    showDialog("保存成功！", "确定", null, 0);
                } else {
                    saveFailed = true;
                    showDialog("保存时出现错误！", "确认", null, 0);
                }
            } else if (dialogResult == 2) {
                confirmOverwrite = false;
            }
            return;
        }

        if (saveFailed) {
            if (dialogResult > 0) {
                saveFailed = false;
            }
            return;
        }

        if (Input.isPressed(8192) || Input.isPressed(32768)) {
            popScreen();
            popScreen();
            pushScreen(14);
            Input.clear();
        }

        // the cursor only moves between rows while the first row is selected
        int i = pollScrollKey(saveMenuCursor), j;
        if ((j = saveMenuCursor[0]) != 0) {
        } else if (i == -7 || i == -4) {
            j--;
            j = j < 0 ? saveMenuCursor[1] - 1 : j;
            saveMenuCursor[0] = (byte) j;

        } else if (i == -6 || i == -5) {
            j++;
            j = j > saveMenuCursor[1] - 1 ? 0 : j;
            saveMenuCursor[0] = (byte) j;

        }
        if (j == 0) {
            if (Input.isPressed(8)) {

                GameState.soundOn = false;
                Input.clear();
            }
            if (Input.isPressed(4)) {
                boolean flag = GameState.soundOn;
                GameState.soundOn = true;
                if (!flag && GameState.lastSoundId >= 0) {
                    GameState.playSound(GameState.lastSoundId, GameState.lastSoundMode);
                }
                Input.clear();
            }
        } else if (j == 2) {
            if (Input.isPressed(8)) {

                TextRenderer.scrollOffset = TextRenderer.scrollLine = 0;
                currentSlot = 1;
                Input.clear();
            }
            if (Input.isPressed(4)) {
                TextRenderer.scrollOffset = TextRenderer.scrollLine = 0;
                currentSlot = 0;
                Input.clear();
            }
            if (Input.isPressed(20480)) {

                if (GameState.gameVars[60] == 0) {
                    if (GameState.slotUsed[currentSlot]) {
                        confirmOverwrite = true;
                        showDialog("是否覆盖存档？", "覆盖", "取消", 0);

                    } else if (GameState.saveGame("DS_RMS_GAME", currentSlot + 1)) {
                        saveState();
                        saveCount--;
                        saveSucceeded = true;
                        showDialog("保存成功！", "确定", null, 0);
                    } else {
                        saveFailed = true;
                        showDialog("保存时出现错误！", "确认", null, 0);
                    }
                } else {
                    saveBlocked = true;
                    showDialog("当前无法保存记录！", "确认", null, 0);
                }

                Input.clear();
            }
        } else if (j == 1) {
            if (Input.isPressed(20480)) {
                popScreen();
                GameState.setState((byte) 34);
            }
        } else if (j == 3) {
            if (Input.isPressed(20480)) {
                showDialog("是否返回主菜单？&(未保存的游戏将丢失)", "确定", "取消", 0);

                confirmExit = true;
            }
        }
    }

    private static final void drawSaveMenu(Graphics g) {
        drawBackground(g);

        g.setColor(16768390);

        rect = Layout.getRect((short) 6, (short) 5);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 15975757);
        int c = saveMenuCursor[0] == 2 ? 0xFF0000 : 0xFFFFFF;
        TextRenderer.drawString(
                g,
                saveMenuLabels[2],
                rect[0] + 10,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                20,
                c,
                0);

        // the two save slots
        for (int i = 0; i <= 1; i++) {
            rect = Layout.getRect((short) 6, (short) (7 + i));
            if (saveMenuCursor[0] == 2) {
                int color = 3487777;
                if (i == currentSlot) {
                    color = 16768390;
                }
                fillPanel(g, rect, 0x000000);
                fillBox(g, rect[0], rect[1], rect[2], rect[3], 3487777);
                drawBox(
                        g,
                        rect[0] + 1,
                        rect[1] + 1,
                        rect[2] - 2,
                        rect[3] - 2,
                        color);
                drawBox(g, rect[0], rect[1], rect[2], rect[3], color);
                rect = Layout.getRect((short) 6, (short) (7 + i));
                g.setColor(0xFFFFFF);
                if (i == currentSlot) {
                    TextRenderer.drawScrolling(
                            g,
                            optionLabels[i],
                            new short[]{
                                    rect[0], rect[1], rect[2], rect[3]
                            },
                            17);
                } else {
                    TextRenderer.drawInRect(
                            g,
                            optionLabels[i],
                            0,
                            new short[]{
                                    rect[0], rect[1], rect[2], rect[3]
                            },
                            17);
                }
            } else {
                fillPanel(g, rect, 3487777);
                drawBorder(g, rect, 3487777);
                rect = Layout.getRect((short) 6, (short) (7 + i));
                g.setColor(0xFFFFFF);
                TextRenderer.drawInRect(
                        g,
                        optionLabels[i],
                        0,
                        new short[]{
                                rect[0], rect[1], rect[2], rect[3]
                        },
                        17);
            }
        }

        rect = Layout.getRect((short) 6, (short) 6);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 15975757);
        c = saveMenuCursor[0] == 1 ? 0xFF0000 : 0xFFFFFF;
        TextRenderer.drawString(
                g,
                saveMenuLabels[1],
                rect[0] + 10,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                20,
                c,
                0);

        rect = Layout.getRect((short) 6, (short) 4);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 15975757);
        c = saveMenuCursor[0] == 3 ? 0xFF0000 : 0xFFFFFF;
        TextRenderer.drawString(
                g,
                saveMenuLabels[3],
                rect[0] + 10,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                20,
                c,
                0);

        Layout.drawElement(g, 6, 1);
        Layout.drawElement(g, 6, 2);
        drawFrame(g);
    }

    private static final void clearCraftFlags() {
        resetState();
        craftFailed = false;
        craftSucceeded = false;
        equipmentMissingNotice = false;
        crystalMissingNotice = false;
        crafting = false;
        craftTimer = 0;
    }

    private static final void resetState() {
        refreshInfoLines();
    }

    private static final void updateCraftMenu() {
        if ((noCrystalAvailable
                || noRefineBloodAvailable) && dialogResult > 0) {
            noCrystalAvailable = false;
            noRefineBloodAvailable = false;
        }

        // progress bar runs for 100 frames before the result is known
        if (crafting) {
            craftTimer++;
            if (craftTimer > 100) {
                crafting = false;
                craftResult = player.performCraft();
                if (craftResult == 3) {
                    craftFailed = true;
                    showDialog("合成失败！", "确认", null, 0);
                }
                if (craftResult == 0) {
                    craftSucceeded = true;
                    showDialog("合成成功！", "确认", null, 0);
                }
            }
            return;
        }

        if (craftFailed) {
            if (dialogResult > 0) {
                craftFailed = false;
            }

            return;
        } else {
            if (equipmentMissingNotice) {
                if (dialogResult > 0) {
                    equipmentMissingNotice = false;
                }
                return;
            }
            if (crystalMissingNotice) {
                if (dialogResult > 0) {
                    crystalMissingNotice = false;
                }
                return;
            }
            if (craftSucceeded) {
                craftSucceeded = false;
                return;
            }
        }

        if (Input.isPressed(8192)) {

            player.endCraft();
            popScreen();
            if (GameState.previousState == 8) {
                if (craftResult == 0) {
                    GameState.gameVars[56] = 1;
                } else {
                    GameState.gameVars[56] = 2;
                }
                GameState.setState((byte) 8);
            } else {
                GameState.setState((byte) 8);
            }
            Input.clear();
        }
        int i;
        if ((i = pollScrollKey(craftMenuCursor)) == -1) {
            Consumable equipment = null;
            switch (craftMenuCursor[0]) {
                case 0:
                    showDialog("选择要熔炼的装备。", "知道了", null, 0);
                    popScreen();
                    pushScreen(21);
                    pickFilter[0] =
                            2;
                    pickSource =
                            craftMenuCursor[0];
                    itemPickActive =
                            true;
                    itemPickStarted =
                            true;
                    craftLevel =
                            3;
                    break;
                case 1:
                    craftLevel = 2;

                    if ((equipment
                            = player.findItemByType(7)) == null) {
                        noCrystalAvailable =
                                true;
                        popScreen();
                        pushScreen(10);
                        Input.clear();
                        showDialog("没有血晶石可以选择", "确定",
                                "", 0);
                    } else if (Hero.selectedCrystal == null) {
                        showDialog("选择一个血晶石", "知道了", null, 0);
                        popScreen();
                        pushScreen(21);
                        pickFilter[0] =
                                1;
                        pickSource =
                                craftMenuCursor[0];
                        itemPickActive =
                                true;
                        itemPickStarted =
                                true;
                        craftLevel =
                                2;

                    }
                    break;
                case 2:
                    craftLevel = 1;

                    if ((equipment
                            = player.findItemByType(8)) == null) {
                        noRefineBloodAvailable =
                                true;
                        popScreen();
                        pushScreen(10);
                        Input.clear();
                        showDialog("没有精炼之血可以选择", "确定",
                                "取消", 0);
                    } else {
                        showDialog("加入精炼之血，最多可放入9颗。", "知道了", null, 0);
                        popScreen();
                        pushScreen(21);

                        pickFilter[0] =
                                1;
                        pickSource =
                                craftMenuCursor[0];
                        itemPickActive =
                                true;
                        itemPickStarted =
                                true;
                        craftLevel =
                                1;

                    }
                    break;
                case 3:
                    if (Hero.selectedEquipment == null) {
                        showDialog("无法合成，没有选择装备！", "确认",
                                null, 0);
                        equipmentMissingNotice =
                                true;
                        break;
                    }
                    if (Hero.selectedCrystal == null) {
                        showDialog("无法合成，没有选择血晶石！",
                                "确认", null, 0);
                        crystalMissingNotice =
                                true;
                        break;
                    }

                    crafting = true;
                    craftTimer = 0;
                    break;
                default:
                    break;
            }

            Input.clear();
        }
    }

    private static final void drawCraftMenu(Graphics g) {
        drawBackground(g);

        g.setColor(16768390);

        rect
                = Layout.getRect((short) 7, (short) 3);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect,
                15975757);
        rect = Layout.getRect((short) 7, (short) 16);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 0xFFFFFF);
        rect = Layout.getRect((short) 7, (short) 12);
        drawHLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
        rect = Layout.getRect((short) 7, (short) 5);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 15975757);
        rect = Layout.getRect((short) 7, (short) 18);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 0xFFFFFF);
        rect = Layout.getRect((short) 7, (short) 17);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 0xFFFFFF);
        rect = Layout.getRect((short) 7, (short) 13);
        drawHLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
        rect = Layout.getRect((short) 7, (short) 4);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect,
                15975757);
        rect = Layout.getRect((short) 7, (short) 15);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect,
                15975757);
        rect = Layout.getRect((short) 7, (short) 14);
        drawHLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
        // success rate box
        rect = Layout.getRect((short) 7, (short) 11);
        fillPanel(g, rect, 3487777);
        drawBorder(g, rect, 0xFFFFFF);
        int color = 0xFFFFFF;

        for (int i = 0; i < craftButtonIds.length; i++) {

            rect
                    = Layout.getRect((short) 7, craftButtonIds[i]);
            if (craftMenuCursor[0] == i) {
                color = 0xFF0000;
                fillPanel(g, rect, 3487777);
                drawButton(g, rect, 1);
            } else {
                color = 0xFFFFFF;
                fillPanel(g, rect, 3487777);
                drawButton(g, rect, 0);
            }
            TextRenderer.drawString(g, equipLabels[i],
                    rect[0] + rect[2] / 2,
                    rect[1] + (rect[3] - FontMetrics.height) / 2,
                    17,
                    color,
                    0);
        }

        if (Hero.selectedEquipment
                != null) {

            rect
                    = Layout.getInnerRect(7, 16);
            Hero.selectedEquipment.drawIcon(g, rect, false);

            String str = "" + Hero.selectedEquipment.getStat(26);

            rect
                    = Layout.getRect((short) 7, (short) 10);

            Layout.drawText(g, str, rect,
                    2);
        }

        if (Hero.selectedCrystal
                != null) {

            rect
                    = Layout.getInnerRect(7, 18);
            Hero.selectedCrystal.drawItem(g, rect, false, false);
        }

        if (Hero.refineBloods != null
                && Hero.refineBloods.size() != 0) {
            Layout.drawElement(g, 7,
                    17);
        }

        int size = 0;
        if (Hero.refineBloods != null
                && Hero.refineBloods.size()
                > 0) {
            size
                    = Hero.refineBloods.size();
        }

        rect = Layout.getRect((short) 7, (short) 7);
        TextRenderer.drawString(
                g,
                "X",
                rect[0] + rect[2] / 2,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                17,
                0xFFFFFF,
                0);
        rect = Layout.getRect((short) 7, (short) 6);
        TextRenderer.drawString(
                g,
                "" + size,
                rect[0] + rect[2] / 2,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                17,
                0xFFFFFF,
                0);

        rect = Layout.getRect((short) 7, (short) 11);
        if (Hero.selectedEquipment != null) {
            TextRenderer.drawString(
                    g,
                    "成功率"
                            + player.getSuccessRate(Hero.selectedEquipment.getStat(26))
                            + "%",
                    rect[0] + rect[2] / 2,
                    rect[1] + (rect[3] - FontMetrics.height) / 2,
                    17,
                    0xFFFFFF,
                    0);
        }

        Layout.drawElement(g, 7, 1);
        Layout.drawElement(g, 7, 2);
        Layout.drawElement(g, 7, 9);
        drawFrame(g);

        // crafting progress bar
        if (crafting) {
            rect = Layout.getRect((short) 17, (short) 1);
            fillPanel(g, rect, 3487777);
            drawButton(g, rect, 0);
            rect = Layout.getRect((short) 17, (short) 2);
            fillPanel(g, rect, 0);
            g.setColor(15975757);
            g.fillRect(rect[0], rect[1], rect[2] * craftTimer / 100,
                    rect[3]);
            TextRenderer.drawString(g, "合成中",
                    rect[0] + rect[2] / 2,
                    rect[1] - 10,
                    33,
                    0xFFFFFF,
                    0);
        }

        drawStack(g);

    }

    /**
     * Reloads the shop lists and resets all shop cursors.
     */
    private static final void resetShop() {
        loadShopData();
        resetScroll(GameState.mainMenuCursor);

        resetTabs(shopTabCursor);

        resetScroll(shopListCursors[0]);
        resetScroll(shopListCursors[1]);
    }

    /**
     * Fills the buy and sell lists with item names and prices or counts.
     */
    private static final void loadShopData() {
        refreshInfoLines();
        shopItems = new
                Consumable[2][];
        shopItems[0] = Atlas.getShopItems(shopCategory);
        shopItems[1] = player.getSellableItems();

        itemNames = new String[2][][];
        itemValues = new int[2][];

        if (shopItems[0] != null) {
            itemNames[0] = new String[shopItems[0].length][2];
            itemValues[0] = new int[shopItems[0].length];
        }

        if (shopItems[1] != null) {
            itemNames[1] = new String[shopItems[1].length][2];
            itemValues[1] = new int[shopItems[1].length];
        }

        int itemPrice = 0;
        if (itemNames[0] != null) {
            for (int i = 0; i < itemNames[0].length; i++) {
                itemNames[0][i][0] = shopItems[0][i].name;
                itemNames[0][i][1] = shopItems[0][i].getProperty(1) + "G";
                itemValues[0][i] = itemPrice
                        + shopItems[0][i].getProperty(10);
            }

            setScrollPage(shopListCursors[0], itemNames[0].length);
        } else {
            setScrollPage(shopListCursors[0], 0);
        }

        if (itemNames[1] != null) {
            for (int i = 0; i < itemNames[1].length; i++) {
                itemNames[1][i][0] = shopItems[1][i].name;
                itemNames[1][i][1] = "X" + shopItems[1][i].count;
                itemValues[1][i] = itemPrice
                        + shopItems[1][i].getProperty(10);
            }

            setScrollPage(shopListCursors[1], itemNames[1].length);
        } else {
            setScrollPage(shopListCursors[1], 0);
        }
    }

    /**
     * Sets the category used when loading items from the store.
     */
    public static final void setShopCategory(byte category) {
        shopCategory = category;
    }

    private static final void updateShopMenu() {
        if (disabled) {
            return;
        }

        int iScrollDelta = 0;

        if (shopNotice) {
            if (dialogResult > 0) {
                shopNotice = false;
            }

            return;
        }

        if (shopWarning) {
            if (dialogResult > 0) {
                shopWarning = false;
            }

            return;
        }

        if (buySucceeded) {
            if (dialogResult > 0) {
                buySucceeded = false;
            }
        }

        // choosing the amount to buy or sell
        if (buyMode) {
            if (bagFullNotice) {
                if (dialogResult > 0) {
                    bagFullNotice = false;
                }
            }

            if (buyFailed) {
                if (dialogResult > 0) {
                    buyFailed = false;
                }

                return;
            }

            if (Input.isPressed(8192)) {
                Input.clear();
                buyMode = false;
                return;
            } else if (Input.isPressed(20480)) {
                Input.clear();
                byte menuNum = shopTabCursor[0];
                byte selected = getSelection(shopListCursors[menuNum]);
                Consumable item = shopItems[menuNum][selected];
                if (shopTabCursor[0] == 0) {
                    int totalCost = item.getProperty(1);
                    totalCost *= buyAmount;
                    if (totalCost > player.attributes[11]) {
                        buyFailed = true;
                        showDialog("你没有足够的金币", "确认", "", 0);
                    } else {
                        // a package puts all of its contents into the bag
                        if (item.getProperty(13) >= 0) {
                            int bagSize = 0;
                            int id = item.getProperty(13);
                            bagSize = Atlas.packageContents[id].length;
                            if (player.getFreeSlots() > bagSize) {
                                for (int i = 0; i < Atlas.packageContents[id].length; i++) {
                                    Consumable bagItem = Consumable.create(Atlas.packageContents[id][i][0]);
                                    bagItem.count = Atlas.packageContents[id][i][1];
                                    player.addItem(bagItem);
                                }

                                player.addGold(-buyAmount
                                        * item.getProperty(1));
                                buySucceeded = true;
                                showDialog("购买成功", "确定",
                                        null, 0);
                            } else {
                                bagFullNotice = true;
                                showDialog("你的背包没有足够的空间来盛放包裹里所有的物品",
                                        "确定", null, 0);
                            }
                        } else {
                            Consumable bagItem = Consumable.create(item.id);
                            bagItem.count = (short) buyAmount;
                            player.addItem(bagItem);

                            player.addGold(-buyAmount * item.getProperty(1));
                            buySucceeded = true;
                            showDialog("购买成功", "确定", null, 0);
                        }
                    }
                } else {
                    item.count -= buyAmount;
                    if (item.count <= 0) {
                        Hero.removeItem(item.slot);
                    }

                    player.addGold(buyAmount * item.getProperty(1) / sellDivisor);
                    resetScroll(shopListCursors[1]);
                }

                if (!buyFailed) {
                    buyMode = false;
                }
                loadShopData();
                return;
            } else if (Input.isPressed(1)) {
                byte menuNum = shopTabCursor[0];
                byte selected = getSelection(shopListCursors[menuNum]);
                if (shopItems[menuNum][selected].getProperty(13) < 0) {
                    if (maxAmount > buyAmount) {
                        buyAmount++;
                    }
                }
                return;
            } else if (Input.isPressed(2)) {
                byte menuNum = shopTabCursor[0];
                byte selected = getSelection(shopListCursors[menuNum]);
                if (shopItems[menuNum][selected].getProperty(13) < 0) {
                    if (buyAmount > 1) {
                        buyAmount--;
                    }
                }
                return;
            } else if (Input.isPressed(4)) {
                byte menuNum = shopTabCursor[0];
                byte selected = getSelection(shopListCursors[menuNum]);
                if (shopItems[menuNum][selected].getProperty(13) < 0) {
                    buyAmount = maxAmount;
                }

                Input.clear();
                return;
            } else if (Input.isPressed(8)) {
                byte menuNum = shopTabCursor[0];
                byte selected = getSelection(shopListCursors[menuNum]);
                if (shopItems[menuNum][selected].getProperty(13) < 0) {
                    buyAmount = 1;
                }

                Input.clear();
                return;
            }

            return;
        } else if (bagFull) {
            if (dialogResult > 0) {
                bagFull = false;
            }

            return;
        }

        if (Input.isPressed(8192)) {

            popScreen();
            if (returnToAlternate) {
                GameState.setState((byte) 15);
                Input.clear();
                returnToAlternate = false;
            } else {
                GameState.setState((byte) 8);
                Input.clear();
            }
        }

        pollScrollKey(shopTabCursor);

        if (getCount(shopListCursors
                [shopTabCursor[0]]) > 0) {

            if ((iScrollDelta
                    = pollListKey(shopListCursors
                    [shopTabCursor[0]])) == -1) {
                Input.clear();

                if (shopTabCursor[0] == 0) {
                    buyAmount = 1;
                    int bagAvailable
                            = player.getFreeSlots();
                    int multiplier = 1;

                    byte menuNum = shopTabCursor[0];

                    byte selected
                            = getSelection(shopListCursors
                            [menuNum]);

                    if (bagAvailable < 1) {
                        bagFull
                                = true;
                        showDialog("背包已经满了！", "确认", null, 0);

                    } else {
                        switch (shopItems[menuNum][selected].getProperty(12)) {
                            case 0:
                                multiplier = 1;
                                break;
                            case 1:

                                multiplier = 9;
                                break;
                            default:
                                break;
                        }

                        maxAmount = bagAvailable * multiplier;

                        buyMode = true;
                    }

                } else {
                    byte menuNum = shopTabCursor[0];
                    byte selected
                            = getSelection(shopListCursors
                            [menuNum]);

                    maxAmount = shopItems[menuNum][selected].count;

                    buyAmount = 1;
                    buyMode = true;
                }

                return;
            }

            if (iScrollDelta
                    == -2) {
                Input.clear();
                return;
            }

            if (iScrollDelta == -5 || iScrollDelta == -4) {
                TextRenderer.scrollOffset = 0;
                TextRenderer.scrollLine = 0;
            }
        }
    }
}
