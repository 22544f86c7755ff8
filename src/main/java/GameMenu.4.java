import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameMenu
{
    public static boolean dialogOpen;
    public static int dialogResult;
    public static int cursor = 0;
    public static int currentWidth;
    public static int currentHeight;
    public static int cursorY;
    private static Hero player;
    private static short[] rect;
    public static String[] menuLabels;
    public static String[] hintTexts;

    private static int currentSlot;
    private static String[] optionLabels;
    public static final String[] equipLabels;
    public static byte[] byteBufD;
    private static byte[] bagTab;
    private static final String[] tabNames;
    private static byte[][] bagLists;
    private static String[][][] itemNames;
    private static int[][] bagRowValues;
    private static byte shopId;
    private static Consumable[][] shopItems;
    private static int buyAmount;
    private static boolean buyMode;
    private static boolean buyFailed;
    private static boolean bagFull;
    private static int sellDivisor;
    public static short[] buttonRect;
    public static byte[] shopTab;
    public static final String[] buttonLabels;
    public static int listOffset;
    public static byte[][] shopLists;
    public static String[][][] rows;
    public static int[][] rowValues;
    private static Item[][] shopEntries;
    private static Item selectedEntry;
    private static boolean dealing;
    public static boolean returnFlag;
    public static boolean confirmFlag;
    private static String description;
    private static int descHeight;
    private static int descScroll;
    private static short[] savedRect;
    public static boolean cancelFlag;
    public static boolean confirming;
    public static boolean dirty;
    public static boolean corruptFlag;
    public static byte[] buffer;
    public static final String[][] helpText;
    public static boolean disabled;
    public static int marqueeOffset;

    /**
     * Draws the bag-side trade screen: tab strip, item list for the active tab, detail text and,
     * when buyMode is set, the quantity/price popup. Every row lookup uses bagTab[0] as the tab
     * index.
     */
    private static final void drawBuyScreen(Graphics g)
    {
        drawBackground(g);
        rect = Layout.rect((short)8, (short)7);
        g.setColor(3487777);
        g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        g.setColor(15975757);
        g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        // Only the selected tab is filled; the others are drawn clipped, and the clip is put back
        // to the full 240x320 screen afterwards so later drawing is not cut off.
        for(int i = 0; i < tabNames.length; i++)
        {
            rect = Layout.rect((short)8, (short)(4 + i));
            if(bagTab[0] == i)
            {
                drawHighlight(g, rect, 15975757);
                g.setColor(3487777);
                // The fill reaches 2px below the tab so it covers the panel border and the tab
                // appears joined to the panel underneath.
                g.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - 1, rect[3] + 2);
                g.setColor(15975757);
                if(i == 0)
                    g.drawLine(rect[0], rect[1], rect[0], rect[1] + rect[3] + 10);
                TextRenderer.drawText(g, tabNames[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffffff, 0);
            } else
            {
                g.setClip(rect[0] + 2, rect[1] - 2, rect[2], rect[3]);
                g.setColor(0);
                g.drawRect(rect[0], rect[1], rect[2], rect[3]);
                g.setColor(0xa0a0a0);
                g.drawString(tabNames[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
                g.setClip(0, 0, 240, 320);
            }
        }

        // The tab and scroll position are read once here and used for every lookup below, so the
        // list, scroll bar and detail text all show the same row.
        byte tab = bagTab[0];
        byte currentPos = scrollPosition(bagLists[tab]);
        rect = Layout.rect((short)8, (short)9);
        drawItemList(g, rect, bagLists[tab], itemNames[tab], bagRowValues[tab], true);
        drawScrollBar(g, scrollCount(bagLists[tab]), currentPos, Layout.rect((short)8, (short)12), 8);
        rect = Layout.rect((short)8, (short)8);
        drawBorder(g, rect, 7426865);
        drawHighlight(g, rect, 15975757);
        Consumable consumable;
        // shopItems[tab] may be null for a tab with no goods; in that case the detail text is
        // simply not drawn.
        if(shopItems[tab] != null && (consumable = shopItems[tab][currentPos]) != null)
        {
            g.setColor(0xffffff);
            TextRenderer.drawWrapped(g, consumable.getLabel(), Layout.rect((short)8, (short)10), 20);
        }
        rect = Layout.rect((short)8, (short)6);
        Layout.drawLabel(g, menuLabels[5], rect, 2);
        drawScrollBar(g, scrollCount(bagLists[tab]), currentPos, Layout.rect((short)8, (short)12), 8);
        rect = Layout.rect((short)8, (short)11);
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        Font font = g.getFont();
        String info = "\u6309*\u952E\u5207\u6362\u5230\u80CC\u5305";
        int width = font.stringWidth(info);
        // scrolling hint text: restart once it has passed the whole box
        if(marqueeOffset++ > rect[2] + width)
            marqueeOffset = 0;
        g.drawString(info, (rect[0] + rect[2]) - marqueeOffset, rect[1] + rect[3], 36);
        // Restoring the clip to the full screen is the step that matters; later drawing relies on
        // it.
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        g.setClip(0, 0, 240, 320);
        Layout.drawTile(g, 8, 1);
        Layout.drawTile(g, 8, 3);
        Layout.drawTile(g, 8, 2);
        drawFrame(g);

        if(buyMode)
        {
            drawBorder(g, Layout.rect((short)13, (short)1), 592136);
            drawHighlight(g, Layout.rect((short)13, (short)1), 16768390);
            // In buyMode this indexes shopItems without the null check used above, so buyMode is
            // only valid while the current tab has an entry at the cursor.
            String name = shopItems[bagTab[0]][scrollPosition(bagLists[bagTab[0]])].name;
            int price = shopItems[bagTab[0]][scrollPosition(bagLists[bagTab[0]])].priceOf(1);
            rect = Layout.rect((short)13, (short)2);
            TextRenderer.drawText(g, name, rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffffff, 0);
            // Tab 0 buys, at buyAmount * unit price. Any other tab sells, at price * buyAmount /
            // sellDivisor. That is integer division after the multiply, so with price 15, amount 3
            // and divisor 2 the total is 45 / 2 = 22.
            if(bagTab[0] == 0)
            {
                rect = Layout.rect((short)13, (short)5);
                
                g.drawString("\u8D2D\u4E70", rect[0] + rect[2], rect[1] + (rect[3] - FontMetrics.height) / 2, 24);
                rect = Layout.rect((short)13, (short)7);
                g.drawString("\u4E2A", rect[0], rect[1] + (rect[3] - FontMetrics.height) / 2, 20);
                rect = Layout.rect((short)13, (short)6);
                int c = g.getColor();
                g.setColor(3487777);
                g.fillRect(rect[0], rect[1], rect[2], rect[3]);
                g.setColor(c);

                TextRenderer.drawText(g, (new StringBuffer()).append(buyAmount).append("").toString(), rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffff00, 0);
                rect = Layout.rect((short)13, (short)4);
                
                g.drawString((new StringBuffer()).append("\u603B\u4EF7\uFF1A").append(buyAmount * price).append("\u91D1").toString(), rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
                rect = Layout.rect((short)13, (short)3);
                Layout.drawLabel(g, String.valueOf(player.stats[11]), rect, 2);
                Button button = GameState.buttons[1];
                button.drawButton(g, 21, buttonRect[0], rect[0], rect[1] + (rect[3] >> 1), false);
                // handleKey is called from the draw pass, so the button's key handling happens
                // once per rendered frame while this popup is shown.
                button.handleKey((short)21, buttonRect);
                rect = Layout.rect((short)13, (short)1);
                TextRenderer.drawText(g, "\u8D2D\u4E70", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
                TextRenderer.drawText(g, "\u53D6\u6D88", rect[0] + rect[2], rect[1] + rect[3], 40, 0xffffff, 0);
            } else
            {
                rect = Layout.rect((short)13, (short)5);
                
                g.drawString("\u5356\u51FA", rect[0] + rect[2], rect[1] + (rect[3] - FontMetrics.height) / 2, 24);
                rect = Layout.rect((short)13, (short)7);
                g.drawString("\u4E2A", rect[0], rect[1] + (rect[3] - FontMetrics.height) / 2, 20);
                rect = Layout.rect((short)13, (short)6);
                TextRenderer.drawText(g, (new StringBuffer()).append(buyAmount).append("").toString(), rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffff00, 0);
                Layout.drawIconInRect(g, 67585, rect);
                rect = Layout.rect((short)13, (short)4);
                
                g.drawString((new StringBuffer()).append("\u603B\u4EF7\uFF1A").append(price * buyAmount / sellDivisor).append("\u91D1").toString(), rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
                rect = Layout.rect((short)13, (short)1);
                TextRenderer.drawText(g, "\u5356\u51FA", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
                TextRenderer.drawText(g, "\u53D6\u6D88", rect[0] + rect[2], rect[1] + rect[3], 40, 0xffffff, 0);
            }
        }
        drawSendingIndicator(g);
    }

    /**
     * Rebuilds both list tabs and resets every scroll position. It also takes a snapshot of
     * player.skillSlots into savedRect, so leaving or cancelling can copy the original slots back.
     */
    public static final void loadShop()
    {
        buildRows();
        resetScrollIndex(shopTab);
        for(int i = 0; i < shopLists.length; i++)
            resetScroll(shopLists[i]);

        if(player.skillSlots != null)
        {
            // This is a copy, not a shared reference, so later previews that write into
            // player.skillSlots do not change the snapshot.
            savedRect = new short[player.skillSlots.length];
            System.arraycopy(player.skillSlots, 0, savedRect, 0, savedRect.length);
        } else
        {
            // With no slots yet, both fields take the value from buttons[2].getRect(). Whether
            // they end up as the same array depends on getRect.
            savedRect = GameState.buttons[2].getRect();
            player.skillSlots = GameState.buttons[2].getRect();
        }
    }

    /**
     * Fills tab 0 from the shop's stock and tab 1 from the player's items. For each row it sets
     * the label text, a price column and an icon value of 500 + stat 20. shopEntries holds the
     * items in the same order, so list index and entry index line up.
     */
    private static final void buildRows() {
        refreshInfoLines();
        Item[] items = Atlas.itemsOf(shopId);
        rows[0] = new String[items.length][2];
        rowValues[0] = new int[items.length];
        shopEntries[0] = items;
        for(int i = 0; i < rows[0].length; i++)
        {
            rows[0][i][0] = (new StringBuffer()).append(items[i].name).append("[/c=").append(1677215).append("]").toString();
            rows[0][i][1] = (new StringBuffer()).append(items[i].getStat(3)).append("").toString();
            // The list draws the icon from rowValues, offset by 500 into the item icon range.
            rowValues[0][i] = 500 + items[i].getStat(20);
        }

        // The scroll page length must match the new row count, or the cursor could point past the
        // end of the list.
        setScrollPage(shopLists[0], rows[0].length);
        Item weapons[] = player.findItemsByType(0, 2);
        Item armor[] = player.findItemsByType(1, 2);
        Item boots[] = player.findItemsByType(3, 2);
        Item hats[] = player.findItemsByType(4, 2);
        Item offhands[] = player.findItemsByType(2, 2);
        Item magicItems[] = player.findItemsByType(5, 2);
        // First pass only counts the items, so each array is allocated once at its exact size. A
        // null type list counts as zero.
        int count = 0;
        if(weapons != null)
            count += weapons.length;
        if(armor != null)
            count += armor.length;
        if(boots != null)
            count += boots.length;
        if(hats != null)
            count += hats.length;
        if(offhands != null)
            count += offhands.length;
        if(magicItems != null)
            count += magicItems.length;
        rows[1] = new String[count][2];
        rowValues[1] = new int[count];
        shopEntries[1] = new Item[count];
        // The second pass fills the rows in a fixed order: weapons, offhands, armor, boots, hats,
        // magic items. This differs from the order they were fetched in.
        count = 0;
        if(weapons != null)
        {
            for(int i = 0; i < weapons.length; i++)
            {
                // Only weapons get a colour prefix taken from Atlas.colors by stat 26. The other
                // types show the bare name.
                rows[1][count][0] = (new StringBuffer()).append("[/c=").append(Atlas.colors[weapons[i].getStat(26)]).append("]").append(weapons[i].name).append("[/c=").append(1677215).append("]").toString();
                // The sell price shown is stat 3 divided by listOffset. This must match the gold
                // paid in updateInput, which uses the same division.
                rows[1][count][1] = (new StringBuffer()).append(weapons[i].getStat(3) / listOffset).append("").toString();
                rowValues[1][count] = 500 + weapons[i].getStat(20);
                shopEntries[1][count] = weapons[i];
                count++;
            }

        }
        if(offhands != null)
        {
            for(int i = count; i < count + offhands.length; i++)
            {
                rows[1][i][0] = offhands[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(offhands[i - count].getStat(3) / listOffset).append("").toString();
                rowValues[1][i] = 500 + offhands[i - count].getStat(20);
                shopEntries[1][i] = offhands[i - count];
            }

            count += offhands.length;
        }
        if(armor != null)
        {
            for(int i = count; i < count + armor.length; i++)
            {
                rows[1][i][0] = armor[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(armor[i - count].getStat(3) / listOffset).append("").toString();
                rowValues[1][i] = 500 + armor[i - count].getStat(20);
                shopEntries[1][i] = armor[i - count];
            }

            count += armor.length;
        }
        if(boots != null)
        {
            for(int i = count; i < count + boots.length; i++)
            {
                rows[1][i][0] = boots[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(boots[i - count].getStat(3) / listOffset).append("").toString();
                rowValues[1][i] = 500 + boots[i - count].getStat(20);
                shopEntries[1][i] = boots[i - count];
            }

            count += boots.length;
        }
        if(hats != null)
        {
            for(int i = count; i < count + hats.length; i++)
            {
                rows[1][i][0] = hats[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(hats[i - count].getStat(3) / listOffset).append("").toString();
                rowValues[1][i] = 500 + hats[i - count].getStat(20);
                shopEntries[1][i] = hats[i - count];
            }

            count += hats.length;
        }
        if(magicItems != null)
        {
            for(int i = count; i < count + magicItems.length; i++)
            {
                rows[1][i][0] = magicItems[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(magicItems[i - count].getStat(3) / listOffset).append("").toString();
                rowValues[1][i] = 500 + magicItems[i - count].getStat(20);
                shopEntries[1][i] = magicItems[i - count];
            }

        }
        setScrollPage(shopLists[1], rows[1].length);
    }

    /**
     * Handles shop input. Open dialogs, the confirm popup (dealing) and list navigation are tried
     * in that order, and each branch returns early so a key press drives only one of them.
     */
    private static final void updateInput()
    {
        if(disabled)
            return;
        // A dialog result above zero means the open dialog was answered, so the pending flags are
        // cleared.
        if(cancelFlag && dialogResult > 0)
            cancelFlag = false;
        if(confirming && dialogResult > 0)
            confirming = false;
        byte s = shopTab[0];
        // While the bag-full message is up, all input is swallowed until it is dismissed.
        if(bagFull)
        {
            if(dialogResult > 0)
                bagFull = false;
            return;
        }
        if(dealing)
        {
            if(buyFailed)
            {
                if(dialogResult > 0)
                {
                    // After the not-enough-gold message is closed, the skill slots go back to the
                    // snapshot taken when the shop was opened.
                    System.arraycopy(savedRect, 0, player.skillSlots, 0, player.skillSlots.length);
                    buyFailed = false;
                }
                return;
            }
            // Held up/down scroll the description 4px per frame. The draw pass clamps the value to
            // the text height.
            if(Input.isHeld(1))
            {
                descScroll += 4;
                return;
            }
            if(Input.isHeld(2))
            {
                descScroll -= 4;
                return;
            }
            if(Input.isPressed(0x5000))
            {
                if(s == 0)
                {
                    // Stat 3 is the price. The gold check runs before the bag-space check, so the
                    // gold message wins when both fail.
                    if(player.stats[11] < selectedEntry.getStat(3))
                    {
                        buyFailed = true;
                        showDialog("\u4F60\u6CA1\u6709\u8DB3\u591F\u7684\u91D1\u5E01", "\u786E\u5B9A", "", 0);
                    } else
                    if(player.countFreeSlots() <= 0)
                    {
                        dealing = false;
                        bagFull = true;
                        showDialog("\u80CC\u5305\u6CA1\u6709\u7A7A\u95F4\u4E86\uFF01", "\u786E\u5B9A", null, 0);
                    } else
                    if(selectedEntry.getStat(23) >= 0)
                    {
                        int formula = selectedEntry.getStat(23);
                        int count = 0;
                        for(int k = 0; k < Atlas.recipes[formula].length; k++)
                            count += Atlas.recipes[formula][k][1];

                        if(player.countFreeSlots() < count)
                        {
                            dealing = false;
                            bagFull = true;
                            showDialog("\u80CC\u5305\u6CA1\u6709\u8DB3\u591F\u7684\u7A7A\u95F4\u6765\u76DB\u653E\u5305\u88F9\u4E2D\u6240\u6709\u7684\u7269\u54C1\uFF01", "\u786E\u5B9A", null, 0);
                        } else
                        {
                            // The recipe is read again from a fresh Item.byId copy rather than
                            // from the listed entry.
                            Item src = Item.byId(selectedEntry.id);
                            int recipe = src.getStat(23);
                            for(int k = 0; k < Atlas.recipes[recipe].length; k++)
                            {
                                for(int n = 0; n < Atlas.recipes[recipe][k][1]; n++)
                                {
                                    Item i = Item.byId(Atlas.recipes[recipe][k][0]);
                                    player.addToBag(i);
                                }

                            }

                            // Gold is taken only after every bundle item has been added. The rows
                            // are then rebuilt so the bag tab shows the new items.
                            player.addGold(-selectedEntry.getStat(3));
                            buildRows();
                            showDialog("\u8D2D\u4E70\u6210\u529F\uFF01", "\u786E\u5B9A", null, 0);
                            dealing = false;
                        }
                    } else
                    {
                        Item item = Item.byId(selectedEntry.id);
                        player.addToBag(item);
                        player.addGold(-selectedEntry.getStat(3));
                        buildRows();
                        showDialog("\u8D2D\u4E70\u6210\u529F\uFF01", "\u786E\u5B9A", null, 0);
                        dealing = false;
                    }
                } else
                if(s == 1)
                {
                    dealing = false;
                    // Selling removes the item by its bag index and pays stat 3 / listOffset, the
                    // same figure shown in the list column.
                    Hero.removeFromBag(selectedEntry.index);
                    player.addGold(selectedEntry.getStat(3) / listOffset);
                    buildRows();
                }
                // The input is cleared after a deal so the same press is not read again on the
                // next frame.
                Input.clear();
                return;
            }
            if(Input.isPressed(0x2000))
            {
                dealing = false;
                Input.clear();
            }
            return;
        }
        if(Input.isPressed(0x2000))
        {
            // Leaving the shop puts the skill slots back from the snapshot. The next state depends
            // on returnFlag and confirmFlag, with one or two ids popped.
            System.arraycopy(savedRect, 0, player.skillSlots, 0, player.skillSlots.length);
            popId();
            if(returnFlag)
            {
                if(confirmFlag)
                {
                    confirmFlag = false;
                    popId();
                    GameState.setState((byte)4);
                } else
                {
                    popId();
                    GameState.setState((byte)15);
                }
                returnFlag = false;
            } else
            {
                GameState.setState((byte)8);
            }
            Input.clear();
        }
        pollScrollKey(shopTab);
        // An empty tab allows only tab switching; the list keys are ignored.
        if(shopEntries[s] == null || shopEntries[s].length <= 0)
            return;
        int key;
        // -1 from readInput means the row was chosen: the confirm popup opens at the top of the
        // item's text. selectedEntry is the value set by the last draw pass.
        if((key = readInput(shopLists[s])) == -1)
        {
            descScroll = 0;
            dealing = true;
            description = selectedEntry.getText(0);
            Input.clear();
            return;
        }
        if(key == -2)
        {
            Input.clear();
            return;
        }
        if(key == -5 || key == -4)
        {
            TextRenderer.scrollX = 0;
            TextRenderer.scrollY = 0;
            return;
        } else
        {
            return;
        }
    }

    /**
     * Draws the shop screen. It also sets selectedEntry from the current tab and cursor, which
     * updateInput then uses, so a draw must happen before input refers to it.
     */
    private static final void drawSellScreen(Graphics g)
    {
        byte s = shopTab[0];
        if(shopEntries[s] != null && shopEntries[s].length > 0)
            selectedEntry = shopEntries[s][scrollPosition(shopLists[s])];
        else
            selectedEntry = null;

        drawBackground(g);
        rect = Layout.rect((short)9, (short)7);
        g.setColor(3487777);
        g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        g.setColor(15975757);
        g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        for(int i = 0; i < buttonLabels.length; i++)
        {
            rect = Layout.rect((short)9, (short)(4 + i));
            if(s == i)
            {
                drawHighlight(g, rect, 15975757);
                g.setColor(3487777);
                g.fillRect(rect[0] + 1, rect[1] + 1, rect[2] - 1, rect[3] + 2);
                g.setColor(15975757);
                if(i == 0)
                    g.drawLine(rect[0], rect[1], rect[0], rect[1] + rect[3] + 3);
                TextRenderer.drawText(g, buttonLabels[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffffff, 0);
            } else
            {
                g.setClip(rect[0] + 2, rect[1] - 2, rect[2], rect[3]);
                g.setColor(0);
                g.drawRect(rect[0], rect[1], rect[2], rect[3]);
                g.setColor(0xa0a0a0);
                g.drawString(buttonLabels[i], rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
                g.setClip(0, 0, 240, 320);
            }
        }

        rect = Layout.rect((short)9, (short)9);
        drawItemList(g, rect, shopLists[s], rows[s], rowValues[s], true);
        rect = Layout.rect((short)9, (short)8);
        drawBorder(g, rect, 7426865);
        drawHighlight(g, rect, 15975757);
        rect = Layout.rect((short)9, (short)6);
        Layout.drawLabel(g, menuLabels[5], rect, 2);
        rect = Layout.rect((short)9, (short)12);
        drawScrollBar(g, rows[s].length, scrollPosition(shopLists[s]), rect, 8);
        if(shopEntries[s] != null && shopEntries[s].length > 0)
        {
            // Each frame the slots are put back from the snapshot before the selected item's buff
            // is applied. This way the preview shows only the current item's buff and buffs do not
            // stack.
            System.arraycopy(savedRect, 0, player.skillSlots, 0, player.skillSlots.length);
            Item item;
            if((item = selectedEntry).buff != null)
                player.applyBuff(item.buff);
            g.setColor(0xffffff);
            rect = Layout.rect((short)9, (short)10);
            TextRenderer.drawWrapped(g, item.getText(0), rect, 20);
        }

        rect = Layout.rect((short)9, (short)11);
        Font font = g.getFont();
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        int width = font.stringWidth("\u6309*\u952E\u5207\u6362\u5230\u80CC\u5305");
        if(marqueeOffset++ > rect[2] + width)
            marqueeOffset = 0;
        g.drawString("\u6309*\u952E\u5207\u6362\u5230\u80CC\u5305", (rect[0] + rect[2]) - marqueeOffset, rect[1] + rect[3], 36);
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        g.setClip(0, 0, 240, 320);
        Layout.drawTile(g, 9, 1);
        Layout.drawTile(g, 9, 2);
        Layout.drawTile(g, 9, 3);
        drawFrame(g);
        if(dealing)
        {
            rect = Layout.rect((short)14, (short)1);
            drawBorder(g, rect, 592136);
            drawHighlight(g, rect, 16768390);
            if(s == 0)
                TextRenderer.drawText(g, "\u8D2D\u4E70", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
            else
            if(s == 1)
                TextRenderer.drawText(g, "\u5356\u51FA", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
            TextRenderer.drawText(g, "\u53D6\u6D88", rect[0] + rect[2], rect[1] + rect[3], 40, 0xffffff, 0);
            rect = Layout.rect((short)14, (short)2);
            drawBorder(g, rect, 3487777);
            TextRenderer.drawText(g, selectedEntry.name, rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffff00, 0);
            
            rect = Layout.rect((short)14, (short)3);
            drawBorder(g, rect, 3487777);
            g.setColor(0);
            g.drawLine(rect[0], rect[1], rect[0] + rect[2], rect[1]);
            g.drawLine(rect[0], rect[1], rect[0], rect[1] + rect[3]);
            g.setColor(0xffffff);
            g.drawLine(rect[0] + rect[2], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
            g.drawLine(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3]);
            g.setColor(0xffffff);
            // keep the description scroll within the text height
            if(descScroll > 0)
                descScroll = 0;
            if(descScroll < rect[3] - descHeight)
                descScroll = rect[3] - descHeight;
            descHeight = TextRenderer.drawWrapped(g, description, descScroll, rect, 20);
            
            rect = Layout.rect((short)14, (short)4);
            // The up arrow is shown when the text has been scrolled; the down arrow is shown while
            // more text remains below.
            if (descScroll < 0) {
                Layout.drawIconAt(g, 2002, rect[0], rect[1]);
            }
            
            rect = Layout.rect((short)14, (short)3);
            if (descScroll > rect[3] - descHeight) {
                Layout.drawIconAt(g, 2003, rect[0] + 1, rect[1] + rect[3]);
            }
			
            rect = Layout.rect((short)14, (short)4);
            
            // Buying shows the full stat 3 price; selling divides it by sellDivisor. The sale
            // itself pays stat 3 / listOffset, so this only matches when the two values are equal.
            int price = selectedEntry.getStat(3);
            if(s == 1)
                price /= sellDivisor;
            g.drawString((new StringBuffer()).append("\u603B\u4EF7\uFF1A").append(price).append("\u91D1").toString(), rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
            rect = Layout.rect((short)14, (short)5);
            Layout.drawLabel(g, String.valueOf(player.stats[11]), rect, 2);
            Button button = GameState.buttons[1];
            button.drawButton(g, 21, buttonRect[0], rect[0], rect[1] + (rect[3] >> 1), false);
            button.handleKey((short)21, buttonRect);
        }
        drawSendingIndicator(g);
    }

    /**
     * Clears the save-state flags and slot index, then reloads the option labels after
     * GameState.reset so they reflect the reset state.
     */
    public static final void reset()
    {
        dirty = false;
        corruptFlag = false;
        currentSlot = 0;
        GameState.reset();
        optionLabels = GameState.loadNames();
    }
}
