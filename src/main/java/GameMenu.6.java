import javax.microedition.lcdui.Graphics;

public final class GameMenu {
	public static boolean alertShown;
	public static int dialogResult;
	public static int cursor = 0;
	public static int menuState;
	public static int menuPage;
	public static int menuIndex;
	public static short[][] frameTable;
	private static Hero player;
	private static short[] rect;
	public static String[] menuLabels;
	public static final short[] defaultRect;
	private static int[] equippedIds;
	private static int selectedSkill;
	public static String[] hintTexts;
	public static boolean atlasReady;
	public static boolean battleActive;
	public static boolean atlasOpen;
	public static int craftLevel;
	private static int buyAmount;
	private static int maxBuyAmount;
	private static boolean buyMode;
	private static boolean buyFailed;
	private static boolean bagFull;
	public static boolean buySucceeded;
	public static boolean noticeShown;
	public static boolean messageShown;
	public static boolean bagFullNotice;
	public static short[] buttonRect;
	public static final String[][] helpText;
	public static boolean dialogOpen;
	public static boolean disabled;
	public static byte[][] listStates;
	public static Consumable[] bagItems;
	public static Consumable[] potionItems;
	public static Item[] equipItems;
	public static Consumable[] materialItems;
	public static String[][][] itemDescs;
	public static int[][] listValues;
	public static final String[] goodsLabels;
	public static byte[] selectedTab;
	public static boolean statusPopupOpen;
	public static boolean materialTabSelected;
	public static byte shortcutCursor;
	public static boolean assigningSkill;
	public static boolean skillOnlyNotice;
	public static boolean fromShortcutMenu;
	public static boolean limitNoticeShown;
	public static boolean limitHintShown;
	public static boolean allLimitsOpenShown;
	public static int atlasCursor;

	private static final void drawInventory(Graphics graphics) {
		drawBackground(graphics);

		int index;
		// 分类页签
		for (index = 0; index < goodsLabels.length; ++index) {
			rect = Layout.getRect((short) 3, (short) (2 + index));
			if (index == selectedTab[0]) {
				drawBorder(graphics, rect, 11645609);
			} else {
				drawBorder(graphics, rect, 3487777);
			}

			drawInnerOutline(graphics, rect, 1);
			Layout.drawPart(graphics, 3, (short) (2 + index));
		}

		Consumable consumable = null;
		Item item = null;

		for (index = 6; index <= 9; ++index) {
			Layout.drawPart(graphics, 3, index);
		}

		rect = Layout.getRect((short) 3, (short) 10);
		drawBorder(graphics, rect, 3487777);
		drawInnerOutline(graphics, rect, 1);
		rect = Layout.getRect((short) 3, (short) 13);
		drawBorder(graphics, rect, 3487777);
		drawInnerOutline(graphics, rect, 1);
		Layout.drawLabel(graphics, String.valueOf(player.stats[11]), Layout.getRect((short) 3, (short) 18), 2);
		// The scroll position indexes into whichever array belongs to the selected tab, so the
		// list state and the array must stay the same length.
		index = scrollPosition(listStates[selectedTab[0]]);
		switch (selectedTab[0]) {
			case 0:
				if (bagItems != null) {
					consumable = bagItems[index];
				}
				break;
			case 1:
				if (potionItems != null) {
					consumable = potionItems[index];
				}
				break;
			case 2:
				if (equipItems != null) {
					item = equipItems[index];
				}
				break;
			case 3:
				if (materialItems != null) {
					consumable = materialItems[index];
				}
		}

		String description = null;
		if (item != null) {
			description = item.getText(0);
		} else if (consumable != null) {
			description = consumable.getDescription();
		}

		rect = Layout.getRect((short) 3, (short) 14);
		if (description != null) {
			TextRenderer.drawWrapped(graphics, description, rect, 20);
		}

		// Rows, descriptions and values are all chosen by the same tab index, so all four per-tab
		// tables have to stay in step.
		drawItemList(graphics, Layout.getRect((short) 3, (short) 11), listStates[selectedTab[0]], itemDescs[selectedTab[0]], listValues[selectedTab[0]], true);
		drawScrollBar(graphics, scrollCount(listStates[selectedTab[0]]), scrollPosition(listStates[selectedTab[0]]), Layout.getRect((short) 3, (short) 12), -1);
		Layout.drawPart(graphics, 3, 15);
		Layout.drawPart(graphics, 3, 17);
		Layout.drawPart(graphics, 3, 16);
		drawFrame(graphics);
		// 角色状态浮窗：两条数值条、所选物品的属性变化和称号
		if (statusPopupOpen) {
			consumable = null;
			switch (selectedTab[0]) {
				case 0:
					// This lookup has no null check, unlike the one above, so the popup must only
					// open while the array for the selected tab exists. Tab 2 sets nothing, which
					// leaves consumable null.
					consumable = bagItems[scrollPosition(listStates[selectedTab[0]])];
					break;
				case 1:
					consumable = potionItems[scrollPosition(listStates[selectedTab[0]])];
					break;
				case 3:
					consumable = materialItems[scrollPosition(listStates[selectedTab[0]])];
			}

			drawBorder(graphics, Layout.getRect((short) 23, (short) 1), 3487777);
			drawOutline(graphics, Layout.getRect((short) 23, (short) 1), 15975757);
			int hp = player.stats[4];
			int maxHp = player.stats[5];
			int mp = player.stats[6];
			int maxMp = player.stats[7];
			rect = Layout.getRect((short) 23, (short) 7);
			drawBorder(graphics, rect, 0);
			// Bar width scales by current/max: with a width of 60, hp 30 and maxHp 120 give 15
			// pixels. A max of zero would throw ArithmeticException here.
			drawFilledFrame(graphics, rect[0], rect[1], rect[2] * hp / maxHp, rect[3], -649966);
			drawOutline(graphics, rect, 0);
			rect = Layout.getRect((short) 23, (short) 12);
			drawBorder(graphics, rect, 0);
			// Same proportional fill for the second bar, using the mp pair from stats 6 and 7.
			drawFilledFrame(graphics, rect[0], rect[1], rect[2] * mp / maxMp, rect[3], 55553012);
			drawOutline(graphics, rect, 0);
			rect = Layout.getRect((short) 23, (short) 8);
			Layout.drawLabel(graphics, menuLabels[8], rect, 2);
			rect = Layout.getRect((short) 23, (short) 11);
			Layout.drawLabel(graphics, menuLabels[9], rect, 2);
			// A positive attribute gets a "U" prefix, a negative one "D", and zero draws an empty
			// label.
			int value = consumable.getAttr(4);
			String fourthAttrText = null;
			if (value > 0) {
				fourthAttrText = "U" + value;
			} else if (value < 0) {
				// The negative branch reads attribute -4 rather than the value just fetched, so
				// the number shown can differ from the one tested.
				fourthAttrText = "D" + consumable.getAttr(-4);
			} else {
				fourthAttrText = "";
			}

			value = consumable.getAttr(5);
			String fifthAttrText = null;
			if (value > 0) {
				fifthAttrText = "U" + value;
			} else if (value < 0) {
				fifthAttrText = "D" + value;
			} else {
				fifthAttrText = "";
			}

			rect = Layout.getRect((short) 23, (short) 10);
			Layout.drawLabel(graphics, fourthAttrText, rect, 2);
			rect = Layout.getRect((short) 23, (short) 9);
			Layout.drawLabel(graphics, fifthAttrText, rect, 2);
			String title = GameState.levelTitle(player.stats[3]);
			rect = Layout.getRect((short) 23, (short) 6);
			if (title != null) {
				TextRenderer.drawOutlined(graphics, title, rect[0] + (rect[2] >> 1), rect[1], 17, 3487777, 16777215);
			}

			Layout.drawPart(graphics, 23, 2);
			Layout.drawPart(graphics, 23, 3);
			Layout.drawPart(graphics, 23, 5);
			Layout.drawPart(graphics, 23, 4);
		}

		if (buyMode) {
			// The buy dialog always draws from the material items, whichever tab is selected.
			drawShopDialog(graphics, listStates[selectedTab[0]], materialItems);
		}

	}

	/**
	 * This method checks one dialog per call. A pending purchase success, notice or message takes
	 * precedence, and no input is read until the player closes it (dialogResult > 0).
	 */
	public static final void handleShop(byte[] listState, Consumable[] items, byte[] tabState) {
		if (disabled) {
			return;
		}
		int choice = 0;
		// The item lists are reloaded only once the success dialog is dismissed, so they don't
		// change while it is still on screen.
		if (buySucceeded) {
			if (dialogResult > 0) {
				buySucceeded = false;
				reloadItems();
			}

		} else if (noticeShown) {
			if (dialogResult > 0) {
				noticeShown = false;
			}

		} else if (messageShown) {
			if (dialogResult > 0) {
				messageShown = false;
			}

		} else {
			if (buyMode) {
				if (bagFullNotice && dialogResult > 0) {
					bagFullNotice = false;
				}

				if (buyFailed) {
					if (dialogResult > 0) {
						buyFailed = false;
					}

				} else if (Input.isPressed(8192)) {
					Input.clear();
					buyMode = false;
				} else if (Input.isPressed(20480)) {
					Input.clear();
					Consumable selected = items[scrollPosition(listState)];
					int price = selected.getAttr(1);
					// Total cost is price × amount: 3 at 40 costs 120, and the purchase is refused
					// when that exceeds the gold in stats 11.
					if (price * buyAmount > player.stats[11]) {
						buyFailed = true;
						showDialog("你没有足够的金币", "确认", "", 0);
					} else if (selected.getAttr(13) >= 0) {
						// 礼包：按内容逐个放入背包
						int bundle = selected.getAttr(13);
						int bundleSize = Atlas.bundles[bundle].length;
						// The test is strictly greater than, so a 3-item bundle needs at least 4
						// free slots.
						if (player.freeSlots() > bundleSize) {
							for (int i = 0; i < Atlas.bundles[bundle].length; ++i) {
								// Each bundle entry is a pair of item id and count.
								Consumable content = Consumable.create(Atlas.bundles[bundle][i][0]);
								content.count = Atlas.bundles[bundle][i][1];
								player.addItem(content);
							}

							// The bundle charges buyAmount × price. The amount keys leave
							// buyAmount unchanged for bundles, so it stays at the 1 set when the
							// dialog opened.
							player.addGold(-buyAmount * selected.getAttr(1));
							buySucceeded = true;
							showDialog("购买成功", "确定", (String) null, 0);
						} else {
							bagFullNotice = true;
							showDialog("你的背包没有足够的空间来盛放包裹里所有的物品", "确定", (String) null, 0);
						}
					} else {
						short id = selected.id;
						Consumable bought = Consumable.create(id);
						// The count is truncated to short. maxBuyAmount limits the amount to free
						// slots × 9.
						bought.count = (short) buyAmount;
						player.addItem(bought);
						player.addGold(-buyAmount * selected.getAttr(1));
						buySucceeded = true;
						showDialog("购买成功", "确定", (String) null, 0);
					}

					// Buy mode closes after a success or a full-bag notice, and stays open only
					// after the not-enough-gold dialog.
					if (!buyFailed) {
						buyMode = false;
					}

				} else {
					Consumable current;
					if (Input.isPressed(1)) {
						current = items[scrollPosition(listState)];
						// For bundles the amount keys do nothing, and the early return skips the
						// rest of this frame.
						if (current.getAttr(13) >= 0) {
							return;
						}

						// The amount keys keep buyAmount between 1 and maxBuyAmount. Left and
						// right jump straight to those ends.
						if (maxBuyAmount > buyAmount) {
							++buyAmount;
						}
					} else if (Input.isPressed(2)) {
						current = items[scrollPosition(listState)];
						if (current.getAttr(13) >= 0) {
							return;
						}

						if (buyAmount > 1) {
							--buyAmount;
						}
					} else if (Input.isPressed(4)) {
						current = items[scrollPosition(listState)];
						if (current.getAttr(13) < 0) {
							buyAmount = maxBuyAmount;
						}
						Input.clear();
					} else if (Input.isPressed(8)) {
						current = items[scrollPosition(listState)];
						if (current.getAttr(13) < 0) {
							buyAmount = 1;
						}

						Input.clear();
					}
				}
			} else {
				if (bagFull) {
					if (dialogResult > 0) {
						bagFull = false;
					}

				} else {
					if (Input.isPressed(8192)) {
						// Going back here doesn't return, so the tab and list input below still
						// runs in this same frame.
						popId();
						GameState.setState((byte) 7);
					}

					pollScrollKey(tabState);
					if (tabState[0] == 3) {
						materialTabSelected = true;
					} else {
						materialTabSelected = false;
					}

					if (scrollCount(listState) > 0) {
						choice = readInput(listState);

						// A result of -1 opens the buy dialog. The amount restarts at 1, and a bag
						// with no free slot gives a notice in its place.
						if (choice == -1) {
							Input.clear();
							buyAmount = 1;
							int freeSlots = player.freeSlots();
							int stackSize = 1;

							if (freeSlots < 1) {
								bagFull = true;
								showDialog("背包已经满了！", "确认", (String) null, 0);
							} else {
								// 可购买上限 = 空格子数 × 每格可堆叠数
								switch (items[scrollPosition(listState)].getAttr(12)) {
								case 0:
									stackSize = 1;
									break;
								case 1:
									stackSize = 9;
								}

								maxBuyAmount = freeSlots * stackSize;
								buyMode = true;
							}
						} else if (choice == -2) {
							Input.clear();
						} else if (choice == -4 || choice == -5) {
							// Results -4 and -5 reset the description text scroll so the new
							// item's text starts at the top.
							TextRenderer.scrollOffset = 0;
							TextRenderer.scrollLine = 0;
						}
					}

				}
			}
		}
	}

	public static final void drawShopDialog(Graphics graphics, byte[] listState, Consumable[] items) {
		// 大框子
		rect = Layout.getRect((short) 13, (short) 1);
		drawBorder(graphics, rect, 592136);
		drawOutline(graphics, rect, 16768390);
		int position = scrollPosition(listState);
		Consumable selected = items[position];
		String name = selected.name;
		// 物品价格
		int price = selected.getAttr(1);

		// 物品名称
		rect = Layout.getRect((short) 13, (short) 2);
		// This centers the text: the x is the middle of the rect, and the y offsets the font
		// height into the rect's height.
		int x = rect[0] + rect[2] / 2;
		int y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		TextRenderer.drawOutlined(graphics, name, x, y, 17, 16777215, 0);

		rect = Layout.getRect((short) 13, (short) 5);
		x = rect[0] + rect[2];
		y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		graphics.drawString("购买", x, y, 24);

		rect = Layout.getRect((short) 13, (short) 7);
		x = rect[0];
		y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		graphics.drawString("个", x, y, 20);

		// 数量选择框
		rect = Layout.getRect((short) 13, (short) 6);
		// The current color is saved and restored around the arrow images, so later string drawing
		// keeps its color.
		int color = graphics.getColor();
		graphics.setColor(3487777);
		Layout.drawImage(graphics, 2002, rect[0] + rect[2] / 2, rect[1] + 3);
		Layout.drawImage(graphics, 2003, rect[0] + rect[2] / 2 + 1, rect[1] + FontMetrics.height + 3);
		graphics.setColor(color);

		TextRenderer.drawOutlined(graphics, buyAmount + "", rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 16776960, 0);

		rect = Layout.getRect((short) 13, (short) 4);
		x = rect[0] + (rect[2] >> 1);
		y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		String total = "总价：" + buyAmount * price + "金";
		graphics.drawString(total, x, y, 17);

		rect = Layout.getRect((short) 13, (short) 3);
		Layout.drawLabel(graphics, String.valueOf(player.stats[11]), rect, 2);
		Button button = GameState.buttons[1];
		button.draw(graphics, 21, buttonRect[0], rect[0], rect[1] + (rect[3] >> 1), false);
		button.update((short) 21, buttonRect);

		rect = Layout.getRect((short) 13, (short) 1);
		TextRenderer.drawOutlined(graphics, "购买", rect[0] + 3, rect[1] + rect[3], 36, 16777215, 0);
		TextRenderer.drawOutlined(graphics, "取消", rect[0] + rect[2], rect[1] + rect[3], 40, 16777215, 0);
		drawSendingIndicator(graphics);
	}

	/** 刷新技能槽位 **/
	public static final void refreshSkillSlots() {
		equippedIds = player.getShortcuts(); // 已装备
	}

	public static final void updateSkillMenu() {
		if (skillOnlyNotice && dialogResult > 0) {
			skillOnlyNotice = false;
		}
		// 六个槽位按两列排列
		if (Input.isPressed(1)) {
			if (shortcutCursor - 2 >= 0) {
				shortcutCursor -= 2;
			} else {
				shortcutCursor = (byte) (6 + shortcutCursor - 2);
			}
		} else if (Input.isPressed(2)) {
			if (shortcutCursor < 4) {
				shortcutCursor += 2;
			} else {
				shortcutCursor = (byte) ((2 + shortcutCursor) % 6);
			}
		} else if (Input.isPressed(4)) {
			// Left and right step through all six slots in order, wrapping between 0 and 5.
			if (shortcutCursor > 0) {
				--shortcutCursor;
			} else {
				shortcutCursor = 5;
			}
		} else if (Input.isPressed(8)) {
			if (shortcutCursor < 5) {
				++shortcutCursor;
			} else {
				shortcutCursor = 0;
			}
		}

		if (Input.isPressed(20480)) {
			if (assigningSkill) {
				// 前两个槽位是技能框，对应快捷键的第 4、5 项
				if (shortcutCursor < 2) {
					// Any copy of the chosen skill is cleared from both skill slots first, so a
					// skill is never bound twice.
					for (int i = 4; i <= 5; ++i) {
						if (equippedIds[i] == selectedSkill) {
							equippedIds[i] = -1;
						}
					}

					// Cursor slots 0 and 1 map to shortcut entries 4 and 5.
					equippedIds[shortcutCursor + 4] = selectedSkill;
					player.setShortcuts(equippedIds);
					return;
				}
				skillOnlyNotice = true;
				showDialog("只能选择技能框", "确定", "", 0);
				return;
			}
			// Confirming on a skill slot opens menu 6, and any other slot opens menu 21. The
			// fromShortcutMenu flag records where the player came from.
			if (shortcutCursor < 2) {
				fromShortcutMenu = true;
				popId();
				pushId(6);
				return;
			}
			fromShortcutMenu = true;
			popId();
			pushId(21);
			return;
		}
		// Going back returns to menu 6 while a skill is being assigned, and to menu 9 otherwise.
		// Both paths clear the shortcut flags.
		if (Input.isPressed(8192) || Input.isPressed(32768)) {
			if (assigningSkill) {
				popId();
				fromShortcutMenu = false;
				assigningSkill = false;
				pushId(6);
				return;
			}
			popId();
			fromShortcutMenu = false;
			pushId(9);
		}

	}

	public static final void drawSkillShortcuts(Graphics graphics) {
		drawBackground(graphics);
		Layout.drawPanel(graphics, 11, 1, 592136, 11645609, -1, null);
		Layout.drawPanel(graphics, 11, 2, 592136, 11645609, -1, null);

		int slot;
		for (slot = 3; slot <= 8; ++slot) {
			rect = Layout.getRect((short) 11, (short) slot);
			drawBorder(graphics, rect, 2039063);
			drawOutline(graphics, rect, 3487777);
		}

		rect = Layout.getRect((short) 11, (short) (shortcutCursor + 3));
		drawOutline(graphics, rect, 15975757);
		rect = Layout.getRect((short) 11, (short) 9);
		TextRenderer.drawInRect(graphics, "设置技能快捷键", 0, rect, 17);
		rect = Layout.getRect((short) 11, (short) 10);
		TextRenderer.drawInRect(graphics, "设置药品快捷键", 0, rect, 17);

		// 快捷键 0~3 为药品
		for (slot = 0; slot <= 3; ++slot) {
			Consumable item;
			// A potion shortcut holds an inventory index, and -1 means empty. The entry is drawn
			// only if that inventory cell is filled.
			if (Hero.shortcutSlots[slot] != -1 && (item = (Consumable) Hero.inventory[Hero.shortcutSlots[slot]]) != null) {
				rect = Layout.getCell(11, slot + 5);
				item.draw(graphics, rect, false, true);
			}
		}

		// 快捷键 4、5 为技能
		for (slot = 4; slot <= 5; ++slot) {
			if (Hero.shortcutSlots[slot] != -1) {
				rect = Layout.getRect((short) 11, (short) (slot - 1));
				// A skill shortcut stores the skill id, and its icon is resource 2500 plus that
				// id.
				Layout.drawImage(graphics, 2500 + Hero.shortcutSlots[slot], rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
			}
		}

		for (slot = 13; slot <= 18; ++slot) {
			Layout.drawPart(graphics, 11, slot);
		}

		Layout.drawPart(graphics, 11, 11);
		Layout.drawPart(graphics, 11, 12);

		drawFrame(graphics);
	}

	public static final void updateLevelLimit() {
		if (allLimitsOpenShown) {
			if (dialogResult > 0) {
				allLimitsOpenShown = false;
				GameState.setState(GameState.previousState);
			}
			return;
		}
		if (disabled) {
			return;
		}
		if (limitNoticeShown && dialogResult > 0) {
			limitNoticeShown = false;
		}
		if (limitHintShown && dialogResult > 0) {
			limitHintShown = false;
		}

		if (Input.isPressed(20480)) {
			byte found = -1;
			// 找到第一个尚未开启的级别限制
			for (int i = 0; i < GameState.levelLimits.length; ++i) {
				if (GameState.levelLimits[i][1] == 0) {
					found = (byte) i;
					GameState.selectedLimit = (byte) i;
					break;
				}
			}
			if (found == -1) {
				allLimitsOpenShown = true;
				showDialog("所有的级别限制都已开启", "确定", (String) null, 0);
			}
		} else if (Input.isPressed(8192)) {
			Input.clear();
			popId();
			GameState.setState((byte) 15);
		}

		refreshPendingFlags();
	}

	/** 等级限制 **/
	public static final void drawLevelLimit(Graphics graphics) {
		drawBackground(graphics);
		//旁边那条
		rect = Layout.getRect((short) 12, (short) 3);
		drawBorder(graphics, rect, 3487777);
		drawInnerOutline(graphics, rect, 1);

		//中间绘制
		rect = Layout.getRect((short) 12, (short) 4);
		drawBorder(graphics, rect, 7426865);
		drawOutline(graphics, rect, 15975757);

		//"级别限制"
		rect = Layout.getRect((short) 12, (short) 6);
		Layout.drawLabel(graphics, menuLabels[5], rect, 2);

		//"需开启xxx"
		rect = Layout.getRect((short) 12, (short) 5);
		byte found = -1;
		int messageIndex = 0;
		for (int i = 0; i < GameState.levelLimits.length; ++i) {
			if (GameState.levelLimits[i][1] == 0) {
				found = (byte) i;
				break;
			}
		}
		String text;
		if (found == -1) {
			text = "所有的级别限制都已开启";
		} else {
			// Only the first two limits have message texts (16 and 17). Any later one falls back
			// to message 0.
			if (found == 0) {
				messageIndex = 16;
			} else if (found == 1) {
				messageIndex = 17;
			}

			text = Messages.texts[messageIndex + 0];
		}

		TextRenderer.drawInRect(graphics, text, 0, rect, 20);
		Layout.drawPart(graphics, 12, 1);
		Layout.drawPart(graphics, 12, 2);
		Layout.drawPart(graphics, 12, 7);
		drawFrame(graphics);
		drawSendingOverlay(graphics);
	}

	public static final void updateAtlas() {
		// 九宫格，每行三个
		if (Input.isPressed(1)) {
			if (atlasCursor - 3 >= 0) {
				atlasCursor -= 3;
			} else {
				atlasCursor = (byte) (9 + atlasCursor - 3);
			}
		} else if (Input.isPressed(2)) {
			if (atlasCursor < 6) {
				atlasCursor += 3;
			} else {
				atlasCursor = (byte) ((3 + atlasCursor) % 9);
			}
		} else if (Input.isPressed(4)) {
			// Left and right run linearly over all 9 cells, wrapping between 8 and 0.
			if (atlasCursor > 0) {
				--atlasCursor;
			} else {
				atlasCursor = 8;
			}
		} else if (Input.isPressed(8)) {
			if (atlasCursor < 8) {
				++atlasCursor;
			} else {
				atlasCursor = 0;
			}
		}

		if (Input.isPressed(8192)) {
			// Two menu levels are popped before pushing 14, so back from the atlas skips the
			// screen that opened it.
			popId();
			popId();
			pushId(14);
			Input.clear();
		}

	}

	public static final void drawAtlas(Graphics graphics) {
		drawBackground(graphics);

		for (int cell = 2; cell <= 10; ++cell) {
			rect = Layout.getCell(4, cell);
			//画边框
			drawFilledFrame(graphics, rect[0], rect[1], rect[2], rect[3], 3487777);
			// Layout cells 2 to 10 map to atlas entries 0 to 8. Icons are resources 3500 and up.
			int icon = 3500 + Atlas.iconIndex(cell - 2, 0);

			// The collect state sets how much is revealed: 0 means not collected, drawn crossed
			// out; 1 shows only the top half; 2 shows only the bottom half; 3 shows the whole
			// icon.
			switch (Atlas.collectState[cell - 2]) {
				case 0:
					//黑框
					drawFilledFrame(graphics, rect[0], rect[1], rect[2], rect[3], 0);
					Layout.drawImageIn(graphics, icon, rect);
					drawFilledFrame(graphics, rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6, 0);
					graphics.setColor(16711680);
					graphics.drawLine(rect[0] + 3, rect[1] + 3, rect[0] + rect[2] - 3, rect[1] + rect[3] - 3);
					graphics.drawLine(rect[0] + 3, rect[1] + rect[2] - 3, rect[0] + rect[2] - 3, rect[1] + 3);
					break;
				case 1:
					// 遮住下半部分
					Layout.drawImageIn(graphics, icon, rect);
					drawFilledFrame(graphics, rect[0] + 3, 3 + rect[1] + (rect[3] >> 1), rect[2] - 6, (rect[3] >> 1) - 6, 3487777);
					break;
				case 2:
					// 遮住上半部分
					Layout.drawImageIn(graphics, icon, rect);
					drawFilledFrame(graphics, rect[0] + 3, 3 + rect[1], rect[2] - 6, (rect[3] >> 1) - 6, 3487777);
					break;
				case 3:
					Layout.drawImageIn(graphics, icon, rect);
			}
		}
		rect = Layout.getCell(4, atlasCursor + 2);
		drawBox(graphics, rect[0], rect[1], rect[2] - 1, rect[3] - 1, 1148433);

		rect = Layout.getRect((short) 4, (short) 12);
		drawBorder(graphics, rect, 3487777);
		String text = null;

		if (Atlas.collectState[atlasCursor] != 0) {
			text = Atlas.describe(atlasCursor, Atlas.collectState[atlasCursor]);
		} else {
			text = "???&还没有收集到这个图鉴";
		}

		graphics.setColor(16777215);
		TextRenderer.drawAligned(graphics, text, rect, 17);
		Layout.drawPanel(graphics, 4, 1, -1, 11645609, -1, null);//图鉴
		Layout.drawPart(graphics, 4, 13);
		Layout.drawPart(graphics, 4, 14);
		drawFrame(graphics);
	}

	public static final void drawFrame(Graphics graphics) {
		Layout.drawPanel(graphics, 21, 1, -1, -1, -1, null);
		short[] frame = Layout.getCell(21, 1);
		graphics.setColor(4211247);
		// The two nested rectangles shrink by 1 and 3 so the outer and inner lines sit inside the
		// cell without overlapping.
		graphics.drawRect(frame[0], frame[1], frame[2] - 1, frame[3] - 1);
		graphics.setColor(11645609);
		graphics.drawRect(frame[0] + 1, frame[1] + 1, frame[2] - 3, frame[3] - 3);
	}
}
