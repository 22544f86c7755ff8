import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;

public final class GameMenu
{
	public static boolean menuVisible;
	public static int dialogResult;
	public static int scrollOffset = 0;
	public static int currentWidth;
	public static int currentHeight;
	public static int cursorY;
	public static short[][] cursorFrames;
	private static Hero player;
	private static short[] rect;
	public static String[] menuLabels;
	private static byte[] byteBufA;
	private static String[][] stringTableA;
	private static int[] intBufA;
	private static byte[][] scrollStates;
	private static int[] intBufB;
	private static int[][] intTableA;
	private static String[][][] stringTableB;
	private static int[][] intTableB;
	private static boolean flagA;
	private static int intCounterB;
	public static final short[] defaultRect;
	public static String[] menuLabels2;
	private static String stringA;
	private static Object stringB;
	private static int[] equippedIds;
	private static boolean flagB;
	public static boolean dialogOpen;
	private static byte[] byteBufB;
	private static String[][] stringTableC;
	private static int[] intArrayB;
	private static int intB;
	private static boolean flagI;
	private static boolean flagJ;
	public static String[] hintTexts;
	private static int intC;
	private static int intD;
	public static byte[] ruleBytes;
	public static String[][] ruleTexts;
	private static int[] intArrayC;
	private static boolean flagK;
	private static byte[] byteBufC;
	private static boolean flagL;
	private static boolean flagM;
	private static boolean flagN;
	private static boolean flagO;
	private static boolean flagP;
	private static boolean flagQ;
	private static boolean flagR;
	private static int currentSlot;
	private static String[] optionLabels;
	public static boolean flagY;
	public static boolean flagZ;
	public static boolean flagAd;
	public static boolean flagAe;
	public static boolean flagAf;
	public static boolean flagAg;
	public static boolean flagAh;
	public static boolean flagAi;
	public static short[] buttonRect;
	public static byte[] byteBufF;
	public static final String[] battleFormationLabels;
	public static int listOffset;
	public static byte[][] byteTableB;
	public static String[][][] stringTableD;
	public static int[][] intTableC;
	public static boolean flagAj;
	private static short[] undoBackup;
	public static byte byteD;
	public static boolean flagBh;
	public static boolean atlasOpen;
	
	public static final void fillRect(Graphics g, int x, int y, int width, int height, int color)
	{
		// The caller's colour is restored so drawing here does not change later drawing.
		int i = g.getColor();
		g.setColor(color);
		// One is added to both sizes so the fill covers the same pixels as drawRect's outline of
		// width by height.
		g.fillRect(x, y, width + 1, height + 1);
		g.setColor(i);
	}
	
	public static final void drawOutline(Graphics g, short[] box, int color)
	{
		drawOutline(g, box[0], box[1], box[2], box[3], color);
	}
	
	public static final void drawOutline(Graphics g, int x, int y, int width, int height, int color)
	{
		int i = g.getColor();
		g.setColor(color);
		g.drawRect(x, y, width, height);
		g.setColor(i);
	}
	
	// style 0 draws a raised edge, style 1 a sunken one
	public static final void drawBevel(Graphics graphics, short[] rectA, int i)
	{
		if(i == 0)
		{
			graphics.setColor(0xFFFFFF);
			graphics.drawLine(rectA[0], rectA[1], rectA[0], rectA[1] + rectA[3]);
			graphics.drawLine(rectA[0], rectA[1], rectA[0] + rectA[2], rectA[1]);
			graphics.setColor(0x142013);
			graphics.drawLine(rectA[0] + rectA[2], rectA[1], rectA[0] + rectA[2], rectA[1] + rectA[3]);
			graphics.drawLine(rectA[0], rectA[1] + rectA[3], rectA[0] + rectA[2], rectA[1] + rectA[3]);
		}
		else if(i == 1)
		{
			graphics.setColor(0x142013);
			graphics.drawLine(rectA[0], rectA[1], rectA[0], rectA[1] + rectA[3]);
			graphics.drawLine(rectA[0], rectA[1], rectA[0] + rectA[2], rectA[1]);
			graphics.setColor(0xFFFFFF);
			graphics.drawLine(rectA[0] + rectA[2], rectA[1], rectA[0] + rectA[2], rectA[1] + rectA[3]);
			graphics.drawLine(rectA[0], rectA[1] + rectA[3], rectA[0] + rectA[2], rectA[1] + rectA[3]);
		}
	}
	
	private static final void refreshView()
	{
		openView();
	}
	
	private static void openView()
	{
		pushId(GameState.screenId);
		refreshInfoLines();
	}
	
	private static final void handleBackKey()
	{
		// Any of the three back keys leaves this screen for menu 14; clearing input stops the same
		// press acting there.
		if(Input.isHeld(8192) || Input.isHeld(4096) || Input.isHeld(32768))
		{
			popId();
			pushId(14);
			Input.clear();
		}
	}
	
	private static final void drawStatusScreen(Graphics g)
	{
		int j;
		drawBackground(g);
		for(j = 4; j <= 12; j++)
			Layout.drawPanel(g, 0, j);
		for(j = 22; j <= 23; j++)
			Layout.drawPanel(g, 0, j);
		Layout.drawSlot(g, 0, 1, -1, 0xB1B2A9, -1, null);
		Layout.drawSlot(g, 0, 2, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 18, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 13, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 14, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 15, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 16, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 17, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 20, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 19, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 18, 0x1F1D17, 0x353821, -1, null);
		Layout.drawSlot(g, 0, 21, 0x1F1D17, 0x353821, -1, null);
		Layout.drawText(g, menuLabels[6], Layout.getRect((short)0, (short)13), 2);
		Layout.drawText(g, menuLabels[8], Layout.getRect((short)0, (short)15), 2);
		Layout.drawText(g, menuLabels[9], Layout.getRect((short)0, (short)16), 2);
		Layout.drawText(g, menuLabels[7], Layout.getRect((short)0, (short)14), 2);
		Layout.drawText(g, menuLabels[0], Layout.getRect((short)0, (short)17), 2);
		Layout.drawText(g, menuLabels[1], Layout.getRect((short)0, (short)19), 2);
		Layout.drawText(g, menuLabels[2], Layout.getRect((short)0, (short)21), 2);
		Layout.drawText(g, menuLabels[3], Layout.getRect((short)0, (short)18), 2);
		Layout.drawText(g, menuLabels[4], Layout.getRect((short)0, (short)20), 2);
		drawSelection(g, Layout.getRect((short)0, (short)2));
		rect = Layout.getRect((short)0, (short)3);
		String s = GameState.formatValue(player.stats[3]);
		j = g.getColor();
		g.setColor(0xFFFFFF);
		if(s != null)
			g.drawString(s, rect[0] + (rect[2] >> 1), rect[1], 17);
		drawFrame(g);
		g.setColor(j);
	}
	
	private static final void initEquipMenu()
	{
		int i;
		pushId(GameState.screenId);
		intBufB = new int[5];
		byteBufA = new byte[9];
		i = TextStyle.lineHeight + 1;
		if(TextStyle.lineHeight + 1 < 20)
			i = 20;
		// Rows that fit in the 55-pixel list height, with a row at least 20 pixels tall; a
		// 14-pixel font still gives 55 / 20 = 2 rows, while a 26-pixel font gives 55 / 27 = 2.
		i = 55 / i;
		initScroll(byteBufA, 5, i, (byte)0, (byte)2, 55 / i);
		stringTableA = new String[5][2];
		intBufA = new int[5];
		backupGear();
		buildEquipLists();
		flagA = false;
	}
	
	private static final void buildEquipLists()
	{
		int j, k;
		Item[] arrayA;
		int l = -1;
		for(j = 0; j < stringTableA.length; j++)
		{
			// Every slot starts as "label:" plus the empty marker; equipped items overwrite the
			// second column below.
			stringTableA[j][0] = new StringBuffer().append(Atlas.slotNames[j]).append(":").toString();
			stringTableA[j][1] = "\u7a7a";
		}
		for(j = 0; j < intBufA.length; j++)
			intBufA[j] = -1;
		for(j = 0; j < intBufB.length; j++)
			intBufB[j] = -1;
		for(j = 0; j < scrollStates.length; j++)
		{
			if((arrayA = player.findItemsByType(j, 1)) != null)
			{
				Vector vector = new Vector();
				for(k = 0; k < arrayA.length; k++)
					if(arrayA[k].equipped)
					{
						l = k;
						intBufB[j] = arrayA[k].id;
						stringTableA[j][1] = new StringBuffer().append("[/c=").append(Atlas.colorCodes[arrayA[k].getStat(26)])
							.append("]")
							.append(arrayA[k].name)
							.append("[/c=16777215]")
							.toString();
						// Values of 500 and up pick the icon drawn beside the row, offset by the
						// item's icon stat.
						intBufA[j] = 500 + arrayA[k].getStat(20);
					}
					else
					{
						vector.addElement(arrayA[k]);
					}
				// Index 0 of each per-slot table is reserved for the unequip row, so other owned
				// items start at index 1 and every table is one longer than the unequipped list.
				intTableA[j] = new int[vector.size() + 1];
				stringTableB[j] = new String[vector.size() + 1][2];
				intTableB[j] = new int[vector.size() + 1];
				// Column 0 holds the currently equipped id, or -1 when the slot is empty; the
				// confirm handler reads it to know what to unequip.
				intTableA[j][0] = -1;
				stringTableB[j][0][0] = "\u5378\u4e0b";
				intTableB[j][0] = -1;
				if(l != -1)
					intTableA[j][0] = arrayA[l].id;
				// With nothing else to offer, the tables shrink back to the single unequip row so
				// the slot list never shows blank rows.
				if(vector.size() == 0)
				{
					intTableA[j] = new int[1];
					stringTableB[j] = new String[1][2];
					intTableB[j] = new int[1];
					intTableA[j][0] = -1;
					stringTableB[j][0][0] = "\u5378\u4e0b";
					intTableB[j][0] = -1;
					if(l != -1)
						intTableA[j][0] = arrayA[l].id;
				}
				else
				{
					for(k = 0; k < vector.size(); k++)
					{
						Item item = (Item)vector.elementAt(k);
						intTableA[j][k + 1] = item.id;
						stringTableB[j][k + 1][0] = new StringBuffer().append("[/c=")
							.append(Atlas.colorCodes[item
								.getStat(26)])
							.append("]")
							.append(
								item
								.name)
							.append("[/c=16777215]")
							.toString();
						intTableB[j][k + 1] = 500 + item.getStat(20);
					}
				}
				setScrollPage(scrollStates[j], stringTableB[j].length);
			}
			else
			{
				intTableA[j] = new int[1];
				stringTableB[j] = new String[1][2];
				intTableB[j] = new int[1];
				intTableA[j][0] = -1;
				stringTableB[j][0][0] = "\u5378\u4e0b";
				intTableB[j][0] = -1;
				setScrollPage(scrollStates[j], stringTableB[j].length);
			}
			// The equipped index is per slot, so it is reset before the next slot or a previous
			// slot's item would be reported as equipped.
			l = -1;
		}
		refreshInfoLines();
	}
	
	private static final void backupGear()
	{
		if(player.gear != null)
		{
			// A copy of the gear array is kept so browsing can preview an item and then restore
			// the real gear on cancel or on moving off.
			undoBackup = new short[player.gear.length];
			System.arraycopy(player.gear, 0, undoBackup, 0, undoBackup.length);
		}
		else
		{
			// Without any gear yet, both the backup and the live gear take the layout's defaults
			// so later restores have an array of matching length.
			undoBackup = GameState.menuLayouts[2].getDefaultGear();
			player.gear = GameState.menuLayouts[2].getDefaultGear();
		}
	}
	
	// Fills the per-stat change markers ("U" up, "D" down) between two items
	private static final void updateStatDiff(Item currentItem, Item nextItem)
	{
		for(int i = 0; i < menuLabels2.length; i++)
		{
			int diff;
			// With neither item present every marker is cleared; with only one present its raw
			// stat counts as the whole change.
			if(nextItem != null || currentItem != null)
			{
				if(currentItem == null)
					diff = nextItem.getStat(defaultRect[i]);
				else if(nextItem == null)
					diff = currentItem.getStat(defaultRect[i]);
				else
					diff = nextItem.getStat(defaultRect[i]) - currentItem.getStat(defaultRect[i]);
			}
			else
				diff = 0;
			// getStat returns -32768 when an item lacks the stat; treating it as 0 makes the slot
			// show no marker rather than "D32768".
			if(diff == -32768)
				diff = 0;
			// A zero difference blanks the label, so a stale marker from the previous comparison
			// never lingers.
			if(diff == 0)
				menuLabels2[i] = "";
			if(diff == -32768)
				menuLabels2[i] = "";
			else if(diff < 0)
				menuLabels2[i] = new StringBuffer().append("D").append(String.valueOf(-diff)).toString();
			else if(diff > 0)
				menuLabels2[i] = new StringBuffer().append("U").append(String.valueOf(diff)).toString();
		}
	}
	
	private static final void handleEquipInput()
	{
		byte pos;
		Item item, newItem;
		int selectedId, currentId;
		int i1 = 0;
		if(flagA)
		{
			if(flagB && dialogResult > 0)
				flagB = false;
			switch(i1 = readInput(scrollStates[intCounterB]))
			{
			// Moving the cursor previews the highlighted item against the equipped one; on the
			// unequip row the gear is restored from the backup instead.
			case -5: 
			case -4: 
				item = (Item)Hero.getBagItem(intTableA[intCounterB][GameMenu.scrollPosition(scrollStates[intCounterB])]);
				newItem = (Item)Hero.getBagItem(intBufB[intCounterB]);
				if(item != null)
				{
					if(item.getStat(0) != 5 && item.linked != null)
						player.removeItemStats(item.linked);
				}
				else
					System.arraycopy(undoBackup, 0, player.gear, 0, player.gear.length);
				// With the unequip row highlighted there is nothing to compare, so the equipped
				// item is dropped and the markers clear.
				if(item == null)
					newItem = null;
				updateStatDiff(newItem, item);
				TextRenderer.scrollY = 0;
				TextRenderer.scrollX = 0;
				break;
			case -3: 
				break;
			// Cancelling the sub-list restores the saved gear so any previewed change is undone.
			case -2: 
				flagA = false;
				System.arraycopy(undoBackup, 0, player.gear, 0, player.gear.length);
				updateStatDiff((Item)null, (Item)null);
				break;
			case -1:
				pos = scrollPosition(scrollStates[intCounterB]);
				selectedId = intTableA[intCounterB][pos];
				currentId = intTableA[intCounterB][0];
				// Row 0 is the unequip row; confirming it with nothing equipped simply closes the
				// sub-list.
				if(pos == 0)
				{
					if(currentId != -1)
					{
						player.unequipItem(currentId);
						buildEquipLists();
						backupGear();
						updateStatDiff((Item)null, (Item)null);
					}
					else
						flagA = false;
				}
				else
				{
					// 0 means equipped, 1 a level too low, 2 a mount not allowed on this map; only
					// success rebuilds lists and refreshes the backup.
					switch(player.equipItem(selectedId))
					{
					case 1: 
						showDialog("\u6682\u65f6\u8fd8\u6ca1\u6709\u8fbe\u5230\u88c5\u5907\u8981\u6c42\u7684\u7ea7\u522b", "\u786e\u5b9a", "", 0);
						// Input stays blocked on the level-requirement dialog until a positive
						// dialogResult clears this flag.
						flagB = true;
						break;
					case 2: 
						showDialog("\u65e0\u6cd5\u5728\u672c\u5730\u56fe\u4f7f\u7528\u5750\u9a91\uff01", "\u786e\u5b9a", null, 0);
						break;
					case 0: 
						buildEquipLists();
						backupGear();
						flagA = false;
						break;
					}
					updateStatDiff((Item)null, (Item)null);
				}
				break;
			}
			// Every handled key except "no action" rebuilds the lists so names and equipped
			// markers follow the current gear.
			if(i1 != -3)
				buildEquipLists();
			return;
		}
		switch(i1 = readInput(byteBufA))
		{
		case -3: 
			break;
		case -2: 
			popId();
			pushId(14);
			Input.clear();
			break;
		case -1:
			// The chosen slot row becomes the index into the per-slot scroll states and tables
			// used while the sub-list is open.
			intCounterB = scrollPosition(byteBufA);
			resetCursor(scrollStates[intCounterB]);
			flagA = true;
			break;
		}
		if(i1 == -4 || i1 == -5)
		{
			// Moving within the slot list resets the description scroll so the new text starts at
			// its top.
			TextRenderer.scrollY = 0;
			TextRenderer.scrollX = 0;
		}
	}
	
	private static final void drawEquipScreen(Graphics graphics)
	{
		drawBackground(graphics);
		graphics.setColor(65280);
		rect = Layout.getRect((short)1, (short)28);
		drawBorder(graphics, rect, 0x353821);
		drawOutline(graphics, rect, 0xB1B2A9);
		rect = Layout.getRect((short)1, (short)2);
		drawSelection(graphics, rect);
		int l;
		for(l = 22; l <= 27; l++)
			Layout.drawPanel(graphics, 1, l);
		for(l = 0; l <= 5; l++)
		{
			rect = Layout.getRect((short)1, (short)(3 + l));
			drawBorder(graphics, rect, 0x353821);
			rect = Layout.getRect((short)1, (short)(9 + l));
			Layout.drawText(graphics, menuLabels2[l], rect, 1);
		}
		Layout.drawText(graphics, menuLabels[8], Layout.getRect((short)1, (short)3), 1);
		Layout.drawText(graphics, menuLabels[9], Layout.getRect((short)1, (short)4), 1);
		Layout.drawText(graphics, menuLabels[0], Layout.getRect((short)1, (short)5), 1);
		Layout.drawText(graphics, menuLabels[1], Layout.getRect((short)1, (short)6), 1);
		Layout.drawText(graphics, menuLabels[3], Layout.getRect((short)1, (short)7), 1);
		Layout.drawText(graphics, menuLabels[4], Layout.getRect((short)1, (short)8), 1);
		drawOutline(graphics, Layout.getRect((short)1, (short)15), 0xB1B2A9);
		drawBorder(graphics, Layout.getRect((short)1, (short)18), 0x353821);
		drawOutline(graphics, Layout.getRect((short)1, (short)18), 0xB1B2A9);
		Layout.drawPanel(graphics, 1, 19);
		Layout.drawPanel(graphics, 1, 20);
		if(flagA)
		{
			// Holds whichever object the highlighted row refers to; non-Item results show an error
			// string and it is cleared after drawing.
			stringB = Hero.getBagItem(intTableA[intCounterB][GameMenu.scrollPosition(scrollStates[intCounterB])]);
			drawItemList(graphics, Layout.getRect((short)1, (short)17), scrollStates[intCounterB], stringTableB[intCounterB], intTableB[intCounterB], true);
			drawScrollBar(graphics, scrollCount(scrollStates[intCounterB]), scrollPosition(scrollStates[intCounterB]), Layout.getRect((short)1, (short)16), 8);
		}
		else
		{
			stringB = Hero.getBagItem(intBufB[scrollPosition(byteBufA)]);
			drawItemList(graphics, Layout.getRect((short)1, (short)17), byteBufA, stringTableA, intBufA, true);
			drawScrollBar(graphics, scrollCount(byteBufA), scrollPosition(byteBufA), Layout.getRect((short)1, (short)16), 8);
		}
		if(stringB != null)
		{
			if(stringB instanceof Item)
				stringA = ((Item)stringB).getText(0);
			else
				stringA = "\u9519\u8bef!!!";
			graphics.setColor(0xFFFFFF);
			rect = Layout.getRect((short)1, (short)21);
			TextRenderer.drawTextLine(graphics, stringA, rect, 20);
			stringB = null;
		}
		drawFrame(graphics);
		drawSendingIndicator(graphics);
	}
	
	private static final void initSkillMenu()
	{
		byteBufB = new byte[9];
		// Rows are at least 20 pixels tall, so 85 pixels holds at most 4 rows; a 30-pixel line
		// height gives 85 / 30 = 2.
		initScroll(byteBufB, 4, 85 / (TextStyle.lineHeight > 20 ? TextStyle.lineHeight : 20), (byte)-1, (byte)2, (byte)TextStyle.lineHeight > 20 ? TextStyle.lineHeight : 20);
		stringTableC = new String[4][2];
		intArrayB = new int[4];
		buildSkillRows();
		intB = 0;
		intC = 0;
		intD = 0;
	}
	
	private static final void buildSkillRows()
	{
		for(int i = 0; i < stringTableC.length; i++)
		{
			stringTableC[i][0] = Atlas.skillNames[i][Atlas.getSkillIndex((byte)i)];
			if(Atlas.isLearned((byte)i))
				stringTableC[i][1] = "\u5df2\u5b66\u4f1a";
			else
				stringTableC[i][1] = "\u672a\u5b66\u4f1a";
		}
		for(int i = 0; i < intArrayB.length; i++)
			intArrayB[i] = 2500 + i;
		refreshInfoLines();
		for(int i = 0; i < 4; i++)
			hintTexts[i] = Atlas.getSkillLabel((byte)i);
	}
	
	private static final void handleSkillInput()
	{
		// While a dialog from this screen is showing, all list input waits until the dialog
		// returns a positive result.
		if(flagI || flagJ)
		{
			if(dialogResult > 0)
				flagI = flagJ = false;
		}
		else
		{
			int i = readInput(byteBufB);
			intB = scrollPosition(byteBufB);
			switch(i)
			{
			case -5: 
			case -4: 
				TextRenderer.scrollX = 0;
				TextRenderer.scrollY = 0;
				break;
			case -3: 
				break;
			case -2: 
				popId();
				if(atlasOpen)
					GameState.setState((byte)34);
				else
					pushId(14);
				Input.clear();
				return;
			case -1:
				// binding a skill to a quick slot
				if(atlasOpen)
				{
					if(Atlas.isLearned((byte)intB))
					{
						// One skill may sit in only one of the quick slots 4 and 5, so any earlier
						// binding is cleared before the new one is set.
						for(int j = 4; j <= 5; j++)
							if(equippedIds[j] == intB)
								equippedIds[j] = -1;
						// byteD picks which of the two skill quick slots is being bound.
						equippedIds[byteD + 4] = intB;
						player.restoreQuickSlots(equippedIds);
						atlasOpen = false;
						GameState.setState((byte)34);
					}
					else if(!Atlas.isLearned((byte)intB))
					{
						flagJ = true;
						showDialog("\u8fd8\u6ca1\u5b66\u4f1a\u6b64\u6280\u80fd", "\u786e\u5b9a", "", 0);
					}
					Input.clear();
					return;
				}
				if(Atlas.isLearned((byte)intB))
				{
					flagBh = true;
					GameState.setState((byte)34);
				}
				else if(!Atlas.isLearned((byte)intB))
				{
					flagJ = true;
					showDialog("\u8fd8\u6ca1\u6709\u5b66\u4f1a\u8fd9\u4e2a\u6280\u80fd", "\u786e\u5b9a", "", 0);
				}
				Input.clear();
				return;
				}
		}
	}
	
	private static final void drawSkillScreen(Graphics graphics)
	{
		drawBackground(graphics);
		Layout.drawSlot(graphics, 2, 1, 0x1F1D17, -1, -1, null);
		drawBevel(graphics, Layout.getRect((short)2, (short)1), 1);
		drawItemList(graphics, Layout.getRect((short)2, (short)2), byteBufB, stringTableC, intArrayB, true);
		rect = Layout.getRect((short)2, (short)3);
		drawBorder(graphics, rect, 0x353821);
		drawOutline(graphics, rect, 0xF3C54D);
		// Clamps the hint scroll between 0 and (box height - content height); arrows appear only
		// when text lies beyond either edge.
		if(intC > 0)
			intC = 0;
		if(intC < rect[3] - intD)
			intC = rect[3] - intD;
		graphics.setColor(0xFFFFFF);
		TextRenderer.drawTextBox(graphics, hintTexts[intB], rect, 17);
		if(intC < 0)
			Layout.drawArrow(graphics, 2002, rect[0] + rect[2] + 3, rect[1]);
		if(intC > rect[3] - intD)
			Layout.drawArrow(graphics, 2003, rect[0] + rect[2] + 3, rect[1] + rect[3]);
		Layout.drawPanel(graphics, 2, 4);
		Layout.drawPanel(graphics, 2, 5);
		drawFrame(graphics);
		drawSendingIndicator(graphics);
	}
	
	private static final void initQuests()
	{
		buildQuestRows();
		flagK = false;
	}
	
	private static final void buildQuestRows()
	{
		// With no active quests the previous rows are kept and the list is not re-paged.
		if(GameState.activeQuests.size() > 0)
		{
			intArrayC = new int[GameState.activeQuests.size()];
			int i = 0;
			for(Enumeration enumeration = GameState.activeQuests.elements(); enumeration.hasMoreElements(); i++)
				intArrayC[i] = ((int[])enumeration.nextElement())[0];
			ruleTexts = new String[intArrayC.length][2];
			for(int j = 0; j < ruleTexts.length; j++)
			{
				// Quest text entries come in pairs: index 2n is the title and 2n + 1 the
				// description shown on confirm.
				ruleTexts[j][0] = GameState.questTexts[intArrayC[j] << 1];
				// 0 not accepted, 1 in progress, 99 done but not handed in, 100 finished; anything
				// else shows an error label.
				switch(GameState.questStates[intArrayC[j]])
				{
				case 0: 
					ruleTexts[j][1] = "\u672a\u63a5\u53d7";
					break;
				case 1: 
					ruleTexts[j][1] = "\u672a\u5b8c\u6210";
					break;
				case 99: 
					ruleTexts[j][1] = "\u672a\u63d0\u4ea4";
					break;
				case 100: 
					ruleTexts[j][1] = "\u5b8c\u6210";
					break;
				default: 
					ruleTexts[j][1] = "\u9519\u8bef";
					break;
				}
			}
			setScrollPage(ruleBytes, ruleTexts.length);
		}
	}
	
	private static final void handleQuestInput()
	{
		byte b;
		if(flagK)
		{
			if(dialogResult > 0)
				flagK = false;
		}
		else
		{
			if(Input.isHeld(8192) || Input.isHeld(32768))
			{
				popId();
				pushId(14);
				Input.clear();
			}
			// Confirm opens a description only when the list has rows, since an empty list has no
			// valid position.
			if(readInput(ruleBytes) == -1 && scrollCount(ruleBytes) > 0)
			{
				b = scrollPosition(ruleBytes);
				flagK = true;
				showDialog(GameState.questTexts[(intArrayC[b] << 1) + 1], "\u786e\u5b9a", null, 1);
			}
		}
	}
	
	private static final void drawQuestScreen(Graphics graphics)
	{
		drawBackground(graphics);
		graphics.setColor(0xFFDD86);
		rect = Layout.getRect((short)5, (short)3);
		graphics.drawLine(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3]);
		rect = Layout.getRect((short)5, (short)3);
		drawBorder(graphics, rect, 0x353821);
		drawBevel(graphics, rect, 1);
		rect = Layout.getRect((short)5, (short)5);
		drawItemList(graphics, rect, ruleBytes, ruleTexts, null, true);
		rect = Layout.getRect((short)5, (short)4);
		drawScrollBar(graphics, scrollCount(ruleBytes), scrollPosition(ruleBytes), rect, 8);
		Layout.drawPanel(graphics, 5, 1);
		Layout.drawPanel(graphics, 5, 2);
		drawFrame(graphics);
	}
	
	private static final void resetAll()
	{
		reloadOptions();
		// Only the first option is reset to 1; the cursor and all option-screen flags restart at
		// their defaults.
		byteBufC[0] = 1;
		currentSlot = 0;
		flagL = flagM = flagN = flagO = flagP = flagQ = flagR = false;
	}
	
	private static void reloadOptions()
	{
		GameState.resetOptions();
		optionLabels = GameState.loadOptionLabels();
	}
}
