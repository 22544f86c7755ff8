/*
 * Runs the in-game menu screens as a stack of numbered menus. pushId records a menu id and runs
 * its load step, updateCurrent sends one tick of work to the top menu's update method, and
 * drawStack paints only that top menu. Scroll lists share 9-byte state arrays that are kept by
 * initScroll, setScrollCount, stepForward, stepBack and readInput, and drawItemList paints rows
 * from them. Every screen shares one modal dialog (showDialog, updateDialog, drawDialog): a screen
 * sets a flag when it opens the dialog and polls dialogResult on later ticks to clear that flag.
 * Shops, crafting, saving and paid items change Hero and GameState statics directly, and payments
 * go through SmsPayment and are settled in refreshPendingFlags.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All state is static, so the class holds a single menu session at a time, and screens pass data
 * to each other through these fields rather than through instances.
 */
public final class GameMenu {
 
	
	/**
	 * Set by showDialog and cleared by updateDialog when a closing key is pressed.
	 */
	public static boolean dialogOpen;


    /**
     * Width the dialog box has grown to so far. updateDialog adds 50 per call up to
     * dialogMaxWidth, and drawDialog draws only the frame until the box is fully grown.
     */
    private static int dialogWidth;


    private static int dialogHeight;


    /**
     * Stays 0 while a dialog is open. It becomes 1 for key 4096, 2 for key 8192, or 3 for key 128
     * or 16384. Screens poll dialogResult > 0 to learn that the player answered, then clear their
     * own notice flag.
     */
    public static int dialogResult;


    /**
     * Full size for the current style: 210x70 for style 0, 210x145 for style 1 and 238x318 for
     * style 3. Style 2 and unknown styles keep the size left by the previous dialog.
     */
    private static int dialogMaxWidth;


    private static int dialogMaxHeight;


    private static String dialogText;


    private static String dialogLeftText;


    private static String dialogRightText;


    /**
     * Vertical offset of the dialog text in pixels. It is never above 0, and a more negative value
     * shows lines further down.
     */
    private static int textScroll;


   /**
    * Full text height measured by the last drawDialog call. updateDialog uses it to limit
    * scrolling, so scrolling depends on at least one draw having run.
    */
   private static int textHeight;


    /**
     * Picks the maximum size in showDialog. Style 3 also starts its text 25 pixels lower, and keys
     * 128 and 16384 do not close a style-3 dialog.
     */
    public static int dialogStyle = 0;


    /**
     * Top-left corner that centres the opening box on the 240x320 screen; stepAnimation recomputes
     * it on every step.
     */
    public static int originX;


    public static int originY;


    /**
     * Animated size, which stepAnimation grows by 60 per call until it reaches targetWidth and
     * targetHeight.
     */
    public static int currentWidth;


    public static int currentHeight;


    public static int targetWidth;


    public static int targetHeight;


    /**
     * One row per sub-image: [0] index into images (negative means skip), [1..4] source x, y,
     * width and height, and an optional [5] transform.
     */
    public static short[][] frameTable;


    /**
     * Indexed [id][state][frame]. Each frame is a run of (sub-image id, x offset, y offset)
     * triplets that point into frameTable.
     */
    public static short[][][][] frameLayout;


    /**
     * Starts with 19 empty slots; loadImages replaces the whole array with one sized by the
     * picture pack.
     */
    public static Image[] images = new Image[19];


    /**
     * Menu id that updateCurrent drives and dispatchDraw paints, or -1 when the stack is empty.
     */
    private static int currentId;


    /**
     * Menu ids from bottom to top. There are 15 entries, so pushing a sixteenth distinct id throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[] idStack = new int[15];


    /**
     * Index of the top entry of idStack, or -1 when the stack is empty.
     */
    private static int stackTop = -1;


    /**
     * Hero whose stats, bag and parts every screen reads. setPlayerData must run before any screen
     * is drawn, or refreshInfoLines dereferences null.
     */
    private static Hero player;


    /**
     * Scratch rectangle [x, y, width, height] shared by the draw methods. Each use reloads it from
     * Layout first, so no value survives between methods.
     */
    private static short[] rect;

    private static int drawTick;


    /**
     * Text labels built by refreshInfoLines from hero stats. Index 5 is the gold amount that the
     * shops and the hub show.
     */
    public static String[] menuLabels = new String[12];


    /**
     * Animation state that drawSpriteAnimation passes to the portrait button on every draw.
     */
    private static short[] portraitAnimState = new short[2];


    /**
     * Scroll state for the five equipment slot rows; it has two columns so the equipped item name
     * shows on the right.
     */
    private static byte[] equipSlotScroll;


    /**
     * [slot][0] is the slot name followed by a colon. [slot][1] is either the equipped item in
     * colour markup or the placeholder text.
     */
    private static String[][] equipSlotRows;


    /**
     * Icon per slot row: 500 plus the item's attribute 20, or -1 when the slot is empty.
     */
    private static int[] equipSlotIcons;


    /**
     * One scroll state per equipment slot type. The state for selectedEquipSlot drives that slot's
     * item list while itemListOpen is set.
     */
    private static byte[][] scrollStates = new byte[5][9];


    /**
     * Bag index of the item equipped in each slot, or -1. The summary description is looked up
     * through it.
     */
    private static int[] equippedBagIndices;


    /**
     * Per slot, the bag index behind each list row. Row 0 holds the equipped item's index (or -1)
     * and is the unequip row; the remaining rows hold the unequipped items.
     */
    private static int[][] slotItemBagIndices = new int[5][];


    private static String[][][] slotItemRows = new String[5][][];


    private static int[][] slotItemIcons = new int[5][];


    /**
     * True while the item list of selectedEquipSlot is shown in place of the slot summary.
     */
    private static boolean itemListOpen;


    private static int selectedEquipSlot;


    /**
     * Working copy of the hero's quick slots. Indices 0-3 hold item bag indices, 4-5 hold skill
     * indices, and -1 marks an empty slot. Changes go back through player.restoreQuickSlots.
     */
    private static int[] quickSlots;


    private static boolean levelTooLowShown;


    private static boolean lotteryResultShown;


    private static boolean refinePickReady;


    private static boolean errorShown;


    /**
     * Scroll state of the four-row skill list.
     */
    private static byte[] skillScroll;


    /**
     * [skill][0] is the skill name for its current index, and [skill][1] is the learned or
     * not-learned status text.
     */
    private static String[][] skillRows;


    private static int[] skillIcons;


    /**
     * Skill under the cursor, copied from skillScroll every tick. updateShortcutSetup reads it
     * when assigningSkill is set.
     */
    private static int selectedSkill;


    /**
     * Scroll state of the quest list; the static block sizes it to as many font-height rows as fit
     * in 160 pixels.
     */
    public static byte[] questScroll = new byte[9];


    /**
     * [row][0] is the quest title and [row][1] its status text, in the same order as questIds.
     */
    public static String[][] questRows;


    /**
     * Text of the two save slots, as returned by GameState.loadNames.
     */
    private static String[] slotLabels;


    /**
     * Starts at 2 and drops by one after each successful save.
     */
    public static int saveCount = 2;


    public static boolean flagS = false;


    public static final String[] craftButtonLabels = {"装备", "血晶石", "精炼之血", "合成"};


    public static boolean craftFailed;


    /**
     * Frames since crafting started. The progress bar shows craftTimer / 100, and the result is
     * taken once the count passes 100.
     */
    private static int craftTimer;


    /**
     * Last value returned by player.completeSmelt. 3 means failure and 0 success. It starts at 0
     * and keeps its value after the craft screen closes.
     */
    private static int craftResult;


    /**
     * What the item list is picking for crafting: 3 equipment, 2 a crystal, 1 refine blood. It is
     * -1 until the craft menu sets it.
     */
    public static int craftPickKind = -1;


    private static final String[] tabNames = {"买入", "卖出"};


    /**
     * [tab][row] item name plus a second column: the price with a G on tab 0, the count with an X
     * on tab 1.
     */
    private static String[][][] itemNames;


    /**
     * [0] holds the items for sale in shopCategory and [1] the hero's sellable items. Either may
     * be null, which shows as an empty list.
     */
    private static Consumable[][] shopItems;


    /**
     * Amount in the quantity popup; the amount keys keep it between 1 and maxAmount.
     */
    private static int tradeAmount;


    /**
     * True while the quantity popup is open. Shop input then only changes tradeAmount, confirms or
     * cancels.
     */
    private static boolean choosingAmount;


    private static boolean buyFailed;


    private static boolean bagFull;


    public static boolean buySucceeded = false;


    public static boolean bagFullNotice = false;


    /**
     * Animation state of the coin icon that sits beside the gold amount in the trade popups.
     */
    public static short[] coinAnimState = new short[2];


    public static final String[] buttonLabels = {"买入", "卖出"};


    /**
     * Divides attribute 3 to give the sell price in the equipment shop list, and also the gold
     * paid when selling.
     */
    public static int equipSellDivisor = 2;


    /**
     * Equipment shop rows: [0] items for sale, [1] the hero's items that can be sold back.
     */
    public static String[][][] rows = new String[2][][];


    /**
     * True while the equipment shop's buy or sell confirmation popup is open.
     */
    private static boolean dealing;


    public static boolean confirmFlag = false;


    private static String description;


    /**
     * Copy of player.parts taken when a screen opens or after a change is kept. Previews write
     * into player.parts, then copy this back to undo.
     */
    private static short[] savedParts;


    public static boolean cancelFlag = false;


    public static boolean confirming = false;


    public static boolean dirty;


    public static boolean corruptFlag;


    public static final String[] hubLabels = {"属性", "装备", "物品", "技能", "图鉴", "任务", "系统"};


    /**
     * Hub cursor: [0] selected label, [1] label count, [2] axis 0.
     */
    public static byte[] hubCursor = new byte[3];


    /**
     * Scroll state of the mall list over the nine helpText rows.
     */
    public static byte[] buffer = new byte[9];


    /**
     * Mall rows. The second column is empty, so the two-column list draws nothing on the right.
     */
    public static final String[][] helpText = {
            {"1.神器商店", ""},
            {"2.道具商店", ""},
            {"3.开启等级限制", ""},
            {"4.开启双倍经验", ""},
            {"5.快速升级", ""},
            {"6.勇士银行", ""},
            {"7.装备强化", ""},
            {"8.技能商店", ""},
            {"9.彩票商店", ""}
    };


    /**
     * SMS price (yuan) of the paid mall rows 2-4: level limit, double experience, quick level-up.
     * The real tariffs are not known; these are stand-in values.
     */
    public static final int[] mallPrices = {0, 0, 2, 2, 2};


    public static boolean flagAq;


    public static boolean flagAr;


    /**
     * True while a payment is being sent. updateShopMenu, updateEquipmentShop, handleShop,
     * updateLevelLimit (after its all-open check) and updateMall return early, and
     * drawSendingIndicator shows its box.
     */
    public static boolean disabled;


    /**
     * Paid mall row (3 or 4) waiting for its payment result, or -1. refreshPendingFlags reads it
     * and then resets it.
     */
    public static int actionMode = -1;


    public static final short[] panelOffsets = {0, 238, 318};


    public static boolean flagAt;


    public static boolean flagAu;


    public static boolean flagAv = false;


    public static int intO = -1;


    public static boolean doubleExpFlag;


    public static boolean doubleExpConfirm;


    public static boolean doubleExpShown = false;


    /**
     * Counted up by increaseBlink.
     */
    public static int blinkCounter;


    public static boolean closeFlag = false;


    /**
     * Coin tiers as [gold granted, price sent]. initMenuLabels overwrites both values from
     * Messages each time the coin menu opens.
     */
    public static int[][] coinTiers = {{1000, 1}, {2600, 2}, {6000, 4}, {10000, 6}};


    /**
     * Coin menu list rows: [0] service name, [1] price text that initMenuLabels refreshes.
     */
    public static String[][] coinServices = {
            {"小额金币服务", "1"},
            {"小额金币服务", "2"},
            {"小额金币服务", "4"},
            {"小额金币服务", "6"}
    };


    /**
     * Description text per tier, shown under the coin list; initMenuLabels replaces it.
     */
    public static String[] coinAmounts = {"1000", "2600", "6000", "10000"};

    // tier whose payment SMS is being sent
    private static int coinTier;


    /**
     * Set after a coin purchase or failure dialog. It is cleared only when the player answers with
     * result 1.
     */
    public static boolean confirmPending = false;

    public static boolean cancelPending = false;


    public static int intQ = 0;


    /**
     * Bag lists for the item screen tabs. All of them are set to null when the screen closes, so
     * the next opening rebuilds them.
     */
    public static Consumable[] drugItems;


    public static Consumable[] goodsItems;


    public static Item[] equipItems;


    public static Consumable[] materialItems;


    /**
     * [tab][row] name and second column for the four item tabs, built by reloadItems.
     */
    public static String[][][] tabRows;


    public static final String[] goodsLabels = {"药品", "物品", "装备", "商店"};


    public static boolean materialShopMode = false;


    /**
     * Filter passed to player.findDrugs when building the medicine and goods tabs.
     */
    public static final short[] itemFilter = {0, 1, 8};


    public static boolean fromShortcutSetup = false;


    /**
     * Atlas grid cursor from 0 to 8, three cells per row.
     */
    public static int atlasCursor;


	/**
	 * Item attributes that updateStatDiff compares, one per statDiffLabels entry.
	 */
	public static final short[] comparedStats = new short[]{6, 7, 1, 2, 5, 8};

	/**
	 * For each compared stat, U or D followed by the amount, or an empty string. Drawn beside the
	 * equipment screen's stats.
	 */
	public static String[] statDiffLabels = new String[6];

	private static String equipDescription;

	/**
	 * Entry whose description the equipment screen draws this frame; it is cleared again right
	 * after drawing.
	 */
	private static Object describedEntry;


	private static boolean flagI = false;

	private static boolean notLearnedShown = false;

	/**
	 * Description text per skill, rebuilt by buildSkillRows and shown for selectedSkill.
	 */
	public static String[] hintTexts = new String[4];

	private static int hintScroll;

	private static int hintHeight;

	/**
	 * Ids of the active quests in list order. questTexts holds each title at id * 2 and its detail
	 * at id * 2 + 1.
	 */
	private static int[] questIds;

	private static boolean questDialogShown;


	/**
	 * Save slot picked on row 2, either 0 or 1. It is written to store slot currentSlot + 1.
	 */
	private static int currentSlot;


    public static int selectedIndex = 0;

    public static int menuState;

    public static int menuStep;

    public static int menuIndex;


    /**
     * Save menu cursor: [0] selected row, [1] row count.
     */
    private static byte[] saveMenuCursor = new byte[3];

    /**
     * Row order of the save menu: row 0 toggles sound, row 1 opens shortcut setup, row 2 saves,
     * and row 3 asks to return to the main menu.
     */
    private static String[] saveMenuLabels = {"声音", "快捷键设置", "存档", "退出"};


    /**
     * Modal flags of the save menu. While one is set, updateSaveMenu only waits for dialogResult
     * and ignores other keys.
     */
    private static boolean confirmOverwrite;

    private static boolean saveFailed;

    private static boolean saveBlocked;

    private static boolean saveSucceeded;

    private static boolean pendingConfirm;

    private static boolean noticeShown;

    private static boolean confirmLeave;


    /**
     * Craft menu cursor: [0] selected button.
     */
    public static byte[] craftMenuCursor = new byte[3];

    /**
     * Layout element ids of the craft menu buttons.
     */
    public static short[] craftButtonIds = {3, 5, 4, 15};

    /**
     * Set by a successful completeSmelt and cleared on the next update without waiting for an
     * answer.
     */
    public static boolean craftSucceeded;

    public static boolean equipmentMissingNotice;

    public static boolean crystalMissingNotice;

    /**
     * True while the crafting progress bar runs.
     */
    public static boolean crafting;

    /**
     * Set when the bag holds no item of drug id 8. It is cleared together with noCrystalAvailable
     * once the notice is answered.
     */
    public static boolean noRefineBloodAvailable = false;

    public static boolean noCrystalAvailable = false;


    /**
     * Shop tab cursor: [0] 0 = buy list, 1 = sell list.
     */
    private static byte[] shopTabCursor = new byte[3];

    /**
     * Scroll state for each item shop tab, indexed by shopTabCursor[0].
     */
    private static byte[][] shopListCursors = new byte[2][9];

    /**
     * Icon per item shop row, taken from the item's attribute 10.
     */
    private static int[][] shopItemIcons;

    /**
     * Store category used by both shops; setShopCategory sets it before the shop is pushed.
     */
    private static byte shopCategory;

    /**
     * Upper limit of tradeAmount: free bag slots times 1 or 9 when buying, the stack count when
     * selling.
     */
    private static int maxAmount;

    /**
     * Set when the mall opened the item shop, so leaving returns to state 15 instead of 8.
     */
    public static boolean itemShopFromMall;

    public static boolean shopNotice = false;

    public static boolean shopWarning = false;

    /**
     * Divisor applied to the price when selling.
     */
    private static int sellDivisor = 2;


    /**
     * Set while the return-to-main-menu question is shown; updateSaveMenu handles the answer.
     */
    private static boolean confirmExit;


    /**
     * Equipment shop tab cursor: [0] is 0 for buy and 1 for sell.
     */
    public static byte[] shopTab = new byte[3];

    /**
     * Scroll state for each equipment shop tab, allocated in the static block.
     */
    public static byte[][] shopLists = new byte[2][];

    public static int[][] shopEntryIcons = new int[2][];

    /**
     * Items behind each equipment shop row, in the same order as rows.
     */
    private static Item[][] shopEntries = new Item[2][];

    /**
     * Entry under the cursor. drawEquipmentShop sets it every frame, and the buy and sell code in
     * updateEquipmentShop uses it.
     */
    private static Item selectedEntry;

    /**
     * Set when the mall opened the equipment shop; it changes how many menus leaving pops and
     * which state follows.
     */
    public static boolean equipShopFromMall;

    /**
     * Height of the popup description from the last draw, used to limit descScroll.
     */
    private static int descHeight;

    private static int descScroll;

    /**
     * Horizontal shift of the hint text in the shop boxes; each draw advances it by one pixel.
     */
    public static int marqueeOffset;


    /**
     * Item-screen picking for the craft menu. refineMode is set while picking, refinePrompt until
     * the opening dialog is dealt with, and refineNotice while a notice is pending.
     */
    private static boolean refineMode, refinePrompt, refineNotice;

    /**
     * Set while the item screen is choosing a key for a chest. The tab is locked to goods while it
     * is set.
     */
    public static boolean pickingChestKey;

    /**
     * Craft button that started the pick (0 equipment, 1 crystal, 2 refine blood); it is passed to
     * player.assignSlot.
     */
    private static int refineType = 0;


    /**
     * Scroll state of the coin tier list, created by initState.
     */
    public static byte[] coinScroll;

    /**
     * Scroll state per item tab. It is null while the item screen is closed.
     */
    public static byte[][] tabScrolls;

    public static int[][] tabIcons;

    public static boolean useConfirm = false;

    public static boolean noDrugsNotice = false;

    public static boolean noItemsNotice = false;

    public static boolean noWeaponsNotice = false;

    /**
     * Tab that loadResources shows first when the item screen opens.
     */
    public static byte startTab = 0;


	public static int menuPage;


	/**
	 * Item screen tab cursor: [0] tab 0-3, [1] tab count, [2] axis 0.
	 */
	public static byte[] selectedTab = new byte[3];


	/**
	 * Shortcut cursor from 0 to 5. Positions 0-1 are the skill slots, and 2-5 are the item slots,
	 * which map to quick slots 0-3 by subtracting 2.
	 */
	public static byte shortcutCursor;

	/**
	 * Set when the skill menu sends a learned skill to shortcut setup to be placed. It stays set
	 * until back is pressed there.
	 */
	public static boolean assigningSkill = false;

	public static boolean skillOnlyNotice = false;


	/**
	 * Set while the level-limit payment result dialog is shown, and cleared when it is answered.
	 */
	public static boolean limitNoticeShown;

	public static boolean limitHintShown;

	public static boolean allLimitsOpenShown = false;


    static {
        // Row height is at least 20 pixels for the five scroll lists
        int rowHeight = FontMetrics.height + 1;
        // rowsPerPage must not be 0, so the font height has to stay under 55 pixels. With a
        // 16-pixel font the row is 20 pixels, 2 rows fit, and pageStep is 55 / 2 = 27.
        if (FontMetrics.height + 1 < 20) {
            rowHeight = 20;
        }
        int rowsPerPage = 55 / rowHeight;
        int pageStep = 55 / rowsPerPage;
        // All five equipment slot lists start empty (0 items), with flag -1 and one column.
        // buildEquipLists sets their real counts later.
        for (int n = 0; n < scrollStates.length; n++) {
            initScroll(scrollStates[n], 0, rowsPerPage, (byte) -1, (byte) 1, pageStep);
        }
        // Quest list: as many font-height rows as fit in 160 pixels, two columns.
        initScroll(questScroll, 0, 160 / FontMetrics.height, (byte) -1, (byte) 2, FontMetrics.height);
        // The save menu and craft buttons move on axis 1 and the shop tabs on axis 0, which
        // selects the key pair pollScrollKey reads.
        initScrollRange(saveMenuCursor, saveMenuLabels.length, 1);
        initScrollRange(craftMenuCursor, craftButtonLabels.length, 1);
        initScrollRange(shopTabCursor, tabNames.length, 0);
        for (int n = 0; n < shopListCursors.length; n++) {
            // Shop rows are at least 23 pixels high within 108, so a 16-pixel font gives 4 rows.
            // The cast binds to FontMetrics.height alone, so the ternary still yields the larger
            // of the height and 23.
            initScroll(shopListCursors[n], 0, 108 / (FontMetrics.height > 23 ? FontMetrics.height : 23),
                    (byte) -1, (byte) 2,
                    (byte) FontMetrics.height > 23 ? FontMetrics.height : 23);
        }
        initScrollRange(shopTab, buttonLabels.length, 0);
        // The equipment shop lists are allocated here and then set up the same way as the item
        // shop lists.
        for (int n = 0; n < shopLists.length; n++) {
            shopLists[n] = new byte[9];
            initScroll(shopLists[n], 0, 108 / (FontMetrics.height > 23 ? FontMetrics.height : 23),
                    (byte) -1, (byte) 2,
                    (byte) FontMetrics.height > 23 ? FontMetrics.height : 23);
        }
        initScrollRange(hubCursor, hubLabels.length, 0);
        // The mall list starts with all helpText rows. With a 16-pixel font, 9 rows fit in 159
        // pixels, so the list is one full page.
        initScroll(buffer, helpText.length, 159 / FontMetrics.height, (byte) -1, (byte) 2,
                FontMetrics.height);
        initScrollRange(selectedTab, goodsLabels.length, 0);
    }


    /**
     * Fills a 9-byte scroll state: [0] cursor row on the page, [1] page index, [2] page count, [3]
     * rows per page, [4] rows on the last page, [5] the wrap flag and [6] the column count passed
     * in, [7] the row height, [8] a row offset. visibleCount must be non-zero or the division
     * throws. Example: 23 items at 5 per page give 5 pages with 3 rows on the last.
     */
    public static final void initScroll(
        byte[] scrollData, int itemCount,
        int visibleCount, byte wrapAround,
        byte columns, int rowHeight) {
        scrollData[0] = scrollData[1] = 0;
        scrollData[7] = (byte) rowHeight;
        // The page count rounds up: 23 / 5 is 4, plus one page for the remainder.
        byte pages = (byte) (itemCount
            / visibleCount);
        if (itemCount % visibleCount != 0) pages++;
        scrollData[2] = pages;
        scrollData[3] = (byte) visibleCount;
        // A remainder of 0 means the last page is full, so it holds visibleCount rows. With 0
        // items the page count and [4] both stay 0.
        scrollData[4] = (byte) (itemCount % visibleCount);
        if (itemCount != 0
            && itemCount % visibleCount == 0)
            scrollData[4] = scrollData[3];
        scrollData[5] = wrapAround;
        scrollData[6] = columns;
        scrollData[8] = 0;
    }


    /**
     * Reset scroll position to 0.
     */
    public static final void resetScroll(
        byte[] scrollData) {
        // Only the cursor and page are cleared. The offset [8] is kept, unlike in resetCursor, so
        // the position afterwards is offset alone.
        scrollData[0] = 0;
        scrollData[1] = 0;
    }


    /**
     * Changes the item count of a scroll state and tries to keep the cursor usable. A shorter list
     * moves the window up one row. A cursor left past the new end is rebuilt from the top with
     * stepForward.
     */
    public static final void setScrollCount(
        byte[] scrollData, int itemCount) {
        // Position before the change, replayed at the end if it no longer fits.
        byte pos = scrollPosition(scrollData);
        // An empty list zeroes the cursor, page, page count and last-page size. Rows per page,
        // flags and row height are kept for the next count.
        if (itemCount == 0) {
            scrollData[0] = scrollData[1] = 0;
            scrollData[2] = 0;
            scrollData[4] = 0;
            return;
        }
        // Old page count, needed to rebuild the old item count in the shrink test below.
        byte pageCount = scrollData[2];
        byte pages = (byte) (itemCount / scrollData[3]);
        if (itemCount % scrollData[3] != 0) pages++;
        scrollData[2] = pages;

        // The old count is (pages - 1) * rows + last-page size. When the list shrank, the window
        // moves up one row: through the offset [8], or through the page once the offset is 0.
        if (itemCount < (pageCount - 1)
                * scrollData[3] + scrollData[4]) {
            if (scrollData[0] == 0) {
                scrollData[8]--;
                if (scrollData[8] < 0) {
                    scrollData[8] = 0;
                    scrollData[1]--;
                    scrollData[1] = scrollData[1] < 0
                        ? 0 : scrollData[1];
                }
            } else if (scrollData[2] == 1) {
                // On a single page the cursor row moves up one as well.
                scrollData[8]--;
                if (scrollData[8] < 0)
                    scrollData[8] = 0;
                scrollData[0]--;
                scrollData[0] = scrollData[0] < 0
                    ? (byte) (scrollData[3] - 1)
                    : scrollData[0];
            } else {
                scrollData[8]--;
                if (scrollData[8] < 0) {
                    scrollData[1]--;
                    scrollData[1] = scrollData[1] < 0
                        ? 0 : scrollData[1];
                    scrollData[8] = 0;
                }
            }
        }

        // Last-page size for the new count; a count that divides evenly gives a full page.
        scrollData[4] = (byte) (itemCount
            % scrollData[3]);
        if (itemCount % scrollData[3] == 0)
            scrollData[4] = scrollData[3];

        // If the cursor now points past the last item, the state is rebuilt at the top and stepped
        // forward to the old position. An old position at or past the new count steps itemCount
        // times instead.
        if (scrollPosition(scrollData)
            >= (scrollData[2] - 1)
                * scrollData[3]
                + scrollData[4]) {
            initScroll(scrollData, itemCount,
                scrollData[3], scrollData[5],
                scrollData[6], scrollData[7]);
            if (pos >= itemCount) {
                for (int n = 0; n < itemCount; n++)
                    stepForward(scrollData);
            } else {
                for (int n = 0; n < pos; n++)
                    stepForward(scrollData);
            }
        }
    }


    /**
     * Total number of items tracked by the scroll state.
     */
    public static final int scrollCount(
        byte[] scrollData) {
        // A state with no pages, as set for 0 items, reports 0 rather than computing (-1) * rows.
        if (scrollData[2] == 0) {
            return 0;
        }
        return (scrollData[2] - 1)
            * scrollData[3] + scrollData[4];
    }


    /**
     * Number of items on the current page.
     */
    public static final byte currentPageSize(
        byte[] scrollData) {
        // Only the last page can be short: with 23 items at 5 per page, page index 4 reports 3.
        if (scrollData[1] == scrollData[2] - 1) {
            return scrollData[4];
        }
        return scrollData[3];
    }


    /**
     * Absolute item index of the cursor.
     */
    public static final byte scrollPosition(
        byte[] scrollData) {
        // The window top is page * rows + offset, and the cursor row adds to it: page 1, offset 2,
        // cursor 3 at 5 per page is item 10. The byte cast keeps positions meaningful only up to
        // 127.
        return (byte) (scrollData[1]
            * scrollData[3]
            + scrollData[8] + scrollData[0]);
    }


    /**
     * Draw a scrollbar inside rect.
     * @param graphics target Graphics
     * @param itemCount total item count
     * @param position item index of the cursor
     * @param rect [x, y, width, height]
     * @param color unused
     */
    public static final void drawScrollBar(
        Graphics graphics, int itemCount,
        int position, short[] rect, int color) {
        // Nothing is drawn for an empty list, which also keeps the divisions below from dividing
        // by zero.
        if (itemCount <= 0) {
            return;
        }
        short barX = rect[0];
        short barY = rect[1];
        int h = rect[3];
        drawOutline(graphics, rect, 11645609);
        // The thumb height is the bar height divided by the item count, and its top follows the
        // cursor's share. A 100-pixel bar with 8 items and the cursor on 3 gives a 12-pixel thumb
        // placed 37 pixels down.
        int thumbHeight = h / itemCount;
        fillRect(graphics, barX, barY
            + h * position / itemCount,
            rect[2], thumbHeight, 11645609);
    }


    /**
     * Initialize a cursor state.
     * @param scrollData cursor state: [0] index, [1] item count, [2] key axis
     * @param itemCount item count
     * @param axis key axis (0 or 1)
     */
    public static final void initScrollRange(
        byte[] scrollData, int itemCount, int axis) {
        scrollData[0] = 0;
        scrollData[1] = (byte) itemCount;
        scrollData[2] = (byte) axis;
    }


    /**
     * Reset scroll data index to frame 0.
     */
    public static final void resetScrollIndex(
        byte[] scrollData) {
        scrollData[0] = 0;
    }


    /**
     * Move the cursor on key input, wrapping around.
     * @return -3 when nothing happened, a negative action code otherwise.
     */
    public static final int pollScrollKey(
        byte[] scrollData) {
        int key = -3;

        // Axis 0 moves with key masks 4 (back) and 8 (forward) and reports -7 or -6. Axis 1 uses
        // masks 1 and 2 and reports -4 or -5. Both wrap: with 4 entries, moving back from 0 lands
        // on 3.
        if (scrollData[2] == 0 && Input.isKeyPressed(4)
            || scrollData[2] == 1 && Input.isKeyPressed(1)) {
            scrollData[0]--;
            scrollData[0] = scrollData[0] < 0
                ? (byte) (scrollData[1] - 1)
                : scrollData[0];

            if (scrollData[2] == 0) {
                key = (-7);
            }

            if (scrollData[2] == 1) {
                key = (-4);
            }
        }

        if (scrollData[2] == 0 && Input.isKeyPressed(8)
            || scrollData[2] == 1 && Input.isKeyPressed(2)) {
            scrollData[0]++;
            scrollData[0] = scrollData[0] > scrollData[1] - 1
                ? 0
                : scrollData[0];

            if (scrollData[2] == 0) {
                key = (-6);
            }

            if (scrollData[2] == 1) {
                key = (-5);
            }
        }

        // Confirm and back are tested after movement, so -1 or -2 replaces a move code set in the
        // same call.
        if (Input.isKeyPressed(16384 + 4096)) {
            key = (-1);
        } else if (Input.isKeyPressed(8192)
            || Input.isKeyPressed(32768)) {
            key = (-2);
        }

        return key;
    }


    // ===== Dialog (styled tooltip) =====

    /**
     * Show a dialog with title and text labels.
     */
    public static final void showDialog(String text,
                                        String leftLabel,
                                        String rightLabel,
                                        int style) {
        dialogText = text;
        dialogLeftText = leftLabel;
        dialogRightText = rightLabel;
        // The box restarts at zero size so updateDialog animates it open again. Setting
        // dialogResult to 0 marks the answer as pending for the screen that opened it.
        dialogHeight = 0;
        dialogWidth = 0;
        dialogResult = 0;
        dialogOpen = true;
        textScroll = 0;

        dialogStyle = style;
        // Style 2 and any unknown style leave dialogMaxWidth and dialogMaxHeight from the previous
        // dialog.
        switch (dialogStyle) {
            case 0:
                dialogMaxWidth = 210;
                dialogMaxHeight = 70;
                break;
            case 1:
                dialogMaxWidth = 210;
                dialogMaxHeight = 145;
                break;
            case 2:
            default:
                break;
            case 3:
                dialogMaxWidth = 238;
                dialogMaxHeight = 318;
                break;
        }
    }


    /**
     * Draw the dialog box with text.
     */
    public static final void drawDialog(
        Graphics graphics) {
        // The box is centred on the 240x320 screen using its current animated size, so it grows
        // from the middle.
        int dialogX = (240 - dialogWidth) / 2;
        int dialogY = (320 - dialogHeight) / 2;
        fillRect(graphics, dialogX - 1,
            dialogY - 1,
            dialogWidth + 2,
            dialogHeight + 2, 3487777);

        graphics.setColor(16777215);
        graphics.drawRect(dialogX, dialogY,
            dialogWidth - 1, dialogHeight - 1);

        // While the box is still growing only the frame is drawn; the text and button labels
        // appear once both sizes reach their maximum.
        if (dialogWidth < dialogMaxWidth
            || dialogHeight < dialogMaxHeight) {
            return;
        }

        graphics.setColor(16776960);

        if (dialogText != null) {
            int topMargin = 0;
            // Style 3 starts the text 25 pixels lower. Every style keeps its bottom 25 pixels for
            // the button labels.
            if (dialogStyle == 3) {
                topMargin += 25;
            }
            // drawRichText returns the full text height, which is stored so updateDialog can limit
            // scrolling.
            textHeight = TextRenderer.drawRichText(graphics,
                dialogText, textScroll,
                dialogX + 3, dialogY + topMargin,
                dialogWidth - 8,
                dialogHeight - 25 - topMargin,
                17);
            // Icon 2002 appears when the text is scrolled below its top, and icon 2003 when more
            // text lies beyond the visible area.
            if (textScroll < 0) {
                Layout.drawIcon(graphics, 2002,
                    dialogX + dialogWidth - 5,
                    dialogY + 5);
            }
            if (textScroll > dialogHeight - 25
                - textHeight) {
                Layout.drawIcon(graphics, 2003,
                    dialogX + dialogWidth - 5,
                    dialogY + (dialogHeight - 25) - 3);
            }
        }

        if (dialogLeftText != null) {
            TextRenderer.drawText(graphics, dialogLeftText,
                dialogX + 4,
                dialogY + dialogHeight,
                36, 16777215, 0);
        }
        if (dialogRightText != null) {
            TextRenderer.drawText(graphics, dialogRightText,
                dialogX + dialogWidth,
                dialogY + dialogHeight,
                40, 16777215, 0);
        }
    }


    /**
     * Update dialog animation and input.
     */
    public static final void updateDialog() {
        // Each call grows both sizes by 50 up to the maximum, so style 0 (210x70) needs five calls
        // for its width. Input is cleared while the box grows, so a key pressed before the box
        // opened cannot answer it.
        if (dialogWidth < dialogMaxWidth
            || dialogHeight < dialogMaxHeight) {
            dialogWidth += 50;
            if (dialogWidth > dialogMaxWidth) {
                dialogWidth = dialogMaxWidth;
            }
            dialogHeight += 50;
            if (dialogHeight > dialogMaxHeight) {
                dialogHeight = dialogMaxHeight;
            }
            Input.clear();
            return;
        }

        // Keys are tested in this order: when several are pressed, key 4096 wins with result 1,
        // then key 8192 with result 2.
        if (Input.isKeyPressed(4096)) {
            dialogResult = 1;
            dialogOpen = false;
            Input.clear();
            return;
        }
        if (Input.isKeyPressed(8192)) {
            dialogResult = 2;
            dialogOpen = false;
            Input.clear();
            return;
        }
        // Keys 128 and 16384 close the dialog with result 3, except in style 3, where the call
        // returns and the dialog stays open.
        if (Input.isKeyPressed(128) || Input.isKeyPressed(16384)) {
            if (dialogStyle != 3) {
                dialogResult = 3;
                dialogOpen = false;
                Input.clear();
            }
            return;
        }

        // Scrolling runs while key 1 or 2 is held, 6 pixels per call, and only when the text is
        // taller than the box minus its 25-pixel label strip.
        if (Input.isKeyHeld(1)) {
            // Scroll up
            if (textHeight < dialogHeight - 25) {
                return;
            }
            textScroll += 6;
            if (textScroll > 0) {
                textScroll = 0;
            }
        } else if (Input.isKeyHeld(2)) {
            // Scroll down
            if (textHeight < dialogHeight - 25) {
                return;
            }
            textScroll -= 6;
            // The lower limit is the visible height minus the text height: a 145-pixel box shows
            // 120 pixels, so with 200 pixels of text textScroll stops at -80.
            if (Math.abs(textScroll)
                + (dialogHeight - 25) > textHeight) {
                textScroll = dialogHeight - 25
                    - textHeight;
            }
        }
    }


    // ===== Opening/closing animation =====

    /**
     * Start the opening animation.
     */
    public static final void startAnimation(
        int targetWidth, int targetHeight) {
        GameMenu.targetWidth = targetWidth;
        GameMenu.targetHeight = targetHeight;
        // Sizes restart at zero so stepAnimation grows the box outward from the screen centre.
        originX = 0;
        originY = 0;
        currentHeight = 0;
        currentWidth = 0;
    }


    /**
     * Animate opening one step per frame.
     * @return true when opening is still in progress.
     */
    public static final boolean stepAnimation() {
        if (currentWidth >= targetWidth
            && currentHeight >= targetHeight) {
            return false;
        }
        // Both sizes grow by 60 per call and are clamped. A 200x300 target takes 4 calls for the
        // width and 5 for the height, and the method returns true until both match.
        currentWidth += 60;
        currentHeight += 60;
        if (currentWidth > targetWidth) {
            currentWidth = targetWidth;
        }
        if (currentHeight > targetHeight) {
            currentHeight = targetHeight;
        }
        // The origin is re-centred on the 240x320 screen after every step.
        originX = (240 - currentWidth) / 2;
        originY = (320 - currentHeight) / 2;
        return true;
    }


    /**
     * Check if opening animation is done.
     * @return true when opening is complete.
     */
    public static final boolean isAnimationDone() {
        // Exact equality works because stepAnimation clamps each size onto its target.
        if (currentWidth == targetWidth
            && currentHeight == targetHeight) {
            return true;
        }
        return false;
    }


    /**
     * Builds one Image per pack entry. An entry with no bytes leaves its image null; drawFrame
     * logs such entries when it is asked to draw them.
     */
    public static final void loadImages(String path) {
        byte[][] data = readPicData(path);
        images = new Image[data.length];
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null)
                images[i] = Image.createImage(
                    data[i], 0, data[i].length);
        }
    }


    /**
     * Reads a picture pack: a short count, then per entry an int length and its bytes (length 0
     * leaves the entry null). Without the resource the pack has 19 empty entries.
     */
    private static final byte[][] readPicData(String path) {
        InputStream stream = GameMenu.class.getResourceAsStream(path);
        if (stream == null) {
            return new byte[19][];
        }
        // Fallback kept if readShort fails. Once the count has been read, a later IOException
        // returns the entries read so far and leaves the rest null.
        byte[][] data = new byte[19][];
        try {
            DataInputStream in = new DataInputStream(stream);
            data = new byte[in.readShort()][];
            for (int i = 0; i < data.length; i++) {
                int length = in.readInt();
                if (length > 0) {
                    data[i] = new byte[length];
                    in.readFully(data[i]);
                }
            }
            in.close();
        } catch (IOException e) {
        }
        return data;
    }


    /**
     * Draws the current frame of an animation, then advances Game.frameCounters[id], wrapping to 0
     * after the last frame of that state. Id, state and counter are packed into one key for
     * drawFrame, so each must fit in 8 bits.
     */
    public static final void drawAnimatedFrame(
        Graphics graphics, int id,
        int state, int x, int y) {
        drawFrame(graphics,
            (id << 16) + (state << 8)
                + Game.frameCounters[id], x, y);
        if (++Game.frameCounters[id] >=
            frameLayout[id][state].length) {
            Game.frameCounters[id] = 0;
        }
    }


    /**
     * Draw a composite frame key.
     * @param key [id, state, frameID]
     */
    public static final void drawFrame(
        Graphics graphics, int key,
        int x, int y) {
        // Unpacks the key built by drawAnimatedFrame: id 3, state 1 and frame 2 arrive as
        // 0x030102.
        int id = key >> 16 & 0xFF;
        int state = key >> 8 & 0xFF;
        int frameID = key >> 0 & 0xFF;
        short[] frame = frameLayout[id][state]
            [frameID];
        short[] header;
        int pos = 0;
        int end = frame.length;

        // The frame array is read as (sub-image, x offset, y offset) triplets.
        while (pos < end) {
            short subID = frame[pos++];
            header = frameTable[subID];
            // A negative image index skips that sub-image together with its two offsets.
            if (header[0] < 0) {
                pos++;
                pos++;
                continue;
            }
            short transform;
            if (header.length > 5) {
                transform = header[5];
            } else {
                transform = 0;
            }
            short offsetX = frame[pos++];
            short offsetY = frame[pos++];
            // A missing image is only logged; the draw call below still receives the null image.
            if (images[header[0]] == null) {
                System.out.println(
                    "UI image=null! subImgID="
                        + subID);
                System.out.println(
                    "\tid=" + id + "  state="
                        + state
                        + "  frameID=" + frameID);
            }
            // The offset marks the sub-image centre, so half its width and height are subtracted.
            // A 20x10 part at offset (5, 5) drawn from (100, 100) gets its top-left corner at (95,
            // 100).
            Game.drawImageRegion(graphics,
                images[header[0]],
                header[1], header[2],
                header[3], header[4],
                x + offsetX
                    - (header[3] >> 1),
                y + offsetY
                    - (header[4] >> 1),
                20, transform);
        }

    }


    /**
     * Set the player data source.
     * @param player Hero
     */
    public static final void setPlayerData(
        Hero player) {
        GameMenu.player = player;
    }


    /**
     * Refresh all 12 info labels from hero stats.
     */
    public static final void refreshInfoLines()
            {
        // Labels are kept as strings so the draw code can pass them straight to Layout.drawText.
        // Labels 7, 8 and 9 are "a/b" pairs, 10 is the bag capacity and 11 the free slot count.
        menuLabels[0] = String.valueOf(
            player.stats[8]);
        menuLabels[1] = String.valueOf(
            player.stats[9]);
        menuLabels[2] = String.valueOf(
            player.stats[37]);
        menuLabels[3] = String.valueOf(
            player.stats[2]);
        menuLabels[4] = String.valueOf(
            player.stats[33]);
        menuLabels[5] = String.valueOf(
            player.stats[11]);
        menuLabels[6] = String.valueOf(
            player.stats[0]);
        // Label 7 pairs stats 10 and 23, the two values that the paid level-up in
        // refreshPendingFlags adds together.
        menuLabels[7] = String.valueOf(
            player.stats[10])
                + "/"
                + String.valueOf(
                    player.stats[23]);
        menuLabels[8] = String.valueOf(
            player.stats[4])
                + "/"
                + String.valueOf(
                    player.stats[5]);
        menuLabels[9] = String.valueOf(
            player.stats[6])
                + "/"
                + String.valueOf(
                    player.stats[7]);
        menuLabels[10] = String.valueOf(
            Hero.bagCapacity);
                menuLabels[11] = String.valueOf(
            player.countFreeSlots());
    }


    /**
     * Runs one update tick of the top menu. With an empty stack currentId is -1 and no case
     * matches.
     */
    public static final void updateCurrent() {
        dispatchUpdate(currentId);
    }


    public static final void drawStack(
        Graphics graphics) {
        for (int n = 0; n <= stackTop; n++) {
            dispatchDraw(graphics, idStack[n]);
        }
    }


    /**
     * Push an ID onto the menu stack.
     * @param id Menu ID to push
     */
    public static final void pushId(int id) {
        int n = 0;
        boolean found = false;
        // An id already on the stack is brought back by cutting off everything above it: with [14,
        // 1, 21], pushId(1) leaves [14, 1].
        while (n <= stackTop) {
            if (idStack[n] != id) {
                n++;
            } else {
                found = true;
                stackTop = n;
                currentId = idStack[stackTop];
                if (stackTop > 0) {
                }
                break;
            }
        }
        // A new id goes on top, and it becomes the current menu.
        if (!found) {
            currentId = id;
            idStack[++stackTop] = currentId;
        }
        // The load action runs in both cases, so showing a menu again also reloads its data.
        dispatchLoadAction(currentId);
    }


    /**
     * Pop the top menu from the stack.
     */
    public static final void popId() {
        // Lowering stackTop is the only removal step; the old array slot is overwritten by the
        // next push.
        stackTop--;
        if (stackTop >= 0) {
            currentId = idStack[stackTop];
            if (stackTop > 0) {
                return;
            }
            return;
        }
        // Popping the last entry leaves no current menu, and further pops keep stackTop at -1.
        currentId = -1;
        if (stackTop < -1) {
            stackTop = -1;
        }
    }


    /**
     * Empties the menu stack (title screen and play).
     */
    public static final void clearStack() {
        stackTop = -1;
        currentId = -1;
    }


    /**
     * Runs the load action of a pushed menu. Status (0) and equipment (1) are opened by the hub
     * through refreshView and initEquipMenu, which push them, so their load does nothing.
     */
    private static final void dispatchLoadAction(int id) {
        switch (id) {
        case 2: initQuests(); break;
        case 4: resetShop(); break;
        case 5: loadEquipmentShop(); break;
        case 6: initSkillMenu(); break;
        case 7: initState(); break;
        case 9: resetSaveMenu(); break;
        case 10: clearCraftFlags(); break;
        case 11: initShortcutSetup(); break;
        case 12:
        // The mall and the hub only need fresh labels for their gold display.
        case 14: refreshInfoLines(); break;
        case 21:
            // The item screen always opens in normal bag mode; handleItemAction switches to the
            // material shop when tab 3 is chosen.
            materialShopMode = false;
            loadResources();
            // a chest key is picked on the items tab (the tab is locked while picking)
            if (pickingChestKey) {
                selectedTab[0] = 1;
            }
            break;
        }
    }


    /**
     * Runs one frame of the current menu's update.
     */
    private static final void dispatchUpdate(int id) {
        // Ids 13 and 15-20 have no case here, so a tick for them does nothing.
        switch (id) {
        case 0: handleBackKey(); break;
        case 1: handleEquipInput(); break;
        case 2: handleQuestInput(); break;
        case 3: updateAtlas(); break;
        case 4: updateShopMenu(); break;
        case 5: updateEquipmentShop(); break;
        case 6: handleSkillInput(); break;
        case 7: handleInput(); break;
        case 8: updateLevelLimit(); break;
        case 9: updateSaveMenu(); break;
        case 10: updateCraftMenu(); break;
        case 11: updateShortcutSetup(); break;
        case 12: updateMall(); break;
        case 14: updateHub(); break;
        case 21: handleItemAction(); break;
        }
    }


    /**
     * Draws one menu of the stack. Every screen paints its whole background, so only the current
     * one is drawn.
     */
    private static final void dispatchDraw(Graphics graphics, int id) {
        if (id != currentId) {
            return;
        }
        switch (id) {
        case 0: drawStatusScreen(graphics); break;
        case 1: drawEquipScreen(graphics); break;
        case 2: drawQuestScreen(graphics); break;
        case 3: drawAtlas(graphics); break;
        case 4: drawItemShop(graphics); break;
        case 5: drawEquipmentShop(graphics); break;
        case 6: drawSkillScreen(graphics); break;
        case 7: paintMenu(graphics); break;
        case 8: drawLevelLimit(graphics); break;
        case 9: drawSaveMenu(graphics); break;
        case 10: drawCraftMenu(graphics); break;
        case 11: drawShortcutSetup(graphics); break;
        case 12: drawMall(graphics); break;
        case 14: drawHub(graphics); break;
        case 21: drawInventory(graphics); break;
        }
    }


    /**
     * Draw a horizontal colored line.
     * @param graphics target Graphics
     * @param x1 start x
     * @param x2 end x
     * @param y y position
     * @param color line colour
     */
    public static final void drawHorizontalLine(
        Graphics graphics, int x1, int x2,
        int y, int color) {
        // The previous colour is restored afterwards so callers keep theirs; fillRect and
        // drawOutline do the same.
        int savedColor = graphics.getColor();
        graphics.setColor(color);
        graphics.drawLine(x1, y, x2, y);
        graphics.setColor(savedColor);
    }


    /**
     * Draw the hero's portrait (sprite set 2, animation 5) inside rect.
     * @param graphics target Graphics
     * @param rect [x, y, width, height]
     */
    public static final void drawPortrait(
        Graphics graphics, short[] rect) {
        drawSpriteAnimation(graphics, rect,
            (short) 2, (short) 5,
            portraitAnimState, player.parts);
    }


    /**
     * Draw a button centred at the bottom of rect.
     * @param rect [x, y, width, height]
     * @param buttonID index into the button table
     * @param anim animation passed to the button
     * @param stateData button state; [0] is passed on when drawing
     * @param context unused
     */
    public static final void drawSpriteAnimation(
        Graphics graphics, short[] rect,
        short buttonID, short anim,
        short[] stateData, short[] context) {
        Button button =
            GameState.buttons[buttonID];
        button.updateEffect(anim, stateData);
        // The sprite is anchored at the horizontal centre of rect, 15 pixels above its bottom
        // edge.
        button.drawFrame(graphics,
            anim,
            stateData[0],
            rect[0] + (rect[2] >> 1),
            rect[1] + rect[3] - 15,
            false);
    }


    /**
     * Draw the menu background.
     * @param graphics target Graphics
     */
    public static final void drawBackground(
        Graphics graphics) {
        // Outside state 12 the game scene stays visible behind the menu; in state 12 the whole
        // screen is cleared first.
        if (GameState.state != 12) {
            Game.drawScene(graphics);
        } else {
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
        // Every menu then gets the same 172x204 panel at (34, 58).
        graphics.setColor(592136);
        graphics.fillRect(34, 58, 172, 204);
    }


    /**
     * Fill a rectangle.
     * @param graphics target Graphics
     * @param rect [x, y, width, height]
     * @param color fill colour
     */
    public static final void fillRect(
        Graphics graphics,
        short[] rect,
        int color) {
        fillRect(graphics,
            rect[0], rect[1],
            rect[2], rect[3],
            color);
    }

	
	public static final void fillRect(Graphics g, int x, int y, int width, int height, int color)
	{
		int savedColor = g.getColor();
		g.setColor(color);
		// One pixel is added to the width and height because Graphics.drawRect covers width + 1 by
		// height + 1 pixels. A fill and an outline given the same rect therefore cover the same
		// area.
		g.fillRect(x, y, width + 1, height + 1);
		g.setColor(savedColor);
	}

	
	public static final void drawOutline(Graphics g, short[] box, int color)
	{
		drawOutline(g, box[0], box[1], box[2], box[3], color);
	}

	
	public static final void drawOutline(Graphics g, int x, int y, int width, int height, int color)
	{
		int savedColor = g.getColor();
		g.setColor(color);
		g.drawRect(x, y, width, height);
		g.setColor(savedColor);
	}

	
	// style 0 draws a raised edge, style 1 a sunken one
	public static final void drawBevel(Graphics graphics, short[] box, int style)
	{
		// Style 0 draws the top and left edges in 0xFFFFFF and the bottom and right in 0x142013;
		// style 1 swaps the two colours. Any other style draws nothing.
		if(style == 0)
		{
			graphics.setColor(0xFFFFFF);
			graphics.drawLine(box[0], box[1], box[0], box[1] + box[3]);
			graphics.drawLine(box[0], box[1], box[0] + box[2], box[1]);
			graphics.setColor(0x142013);
			graphics.drawLine(box[0] + box[2], box[1], box[0] + box[2], box[1] + box[3]);
			graphics.drawLine(box[0], box[1] + box[3], box[0] + box[2], box[1] + box[3]);
		}
		else if(style == 1)
		{
			graphics.setColor(0x142013);
			graphics.drawLine(box[0], box[1], box[0], box[1] + box[3]);
			graphics.drawLine(box[0], box[1], box[0] + box[2], box[1]);
			graphics.setColor(0xFFFFFF);
			graphics.drawLine(box[0] + box[2], box[1], box[0] + box[2], box[1] + box[3]);
			graphics.drawLine(box[0], box[1] + box[3], box[0] + box[2], box[1] + box[3]);
		}
	}

	
	private static final void refreshView()
	{
		openView();
	}

	
	private static void openView()
	{
		// Pushes the screen chosen in GameState.screenId, then refreshes the stat labels that
		// screen shows.
		pushId(GameState.screenId);
		refreshInfoLines();
	}

	
	private static final void handleBackKey()
	{
		// Checks held keys, not presses. Any of keys 8192, 4096 or 32768 leaves the status screen
		// for the hub, and input is cleared after the switch.
		if(Input.isKeyHeld(8192) || Input.isKeyHeld(4096) || Input.isKeyHeld(32768))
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
			Layout.drawPart(g, 0, j);
		for(j = 22; j <= 23; j++)
			Layout.drawPart(g, 0, j);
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
		// Labels are placed by Layout rect index: labels 6, 8, 9 and 7 go into rects 13-16, and
		// the single values go into rects 17-21.
		Layout.drawText(g, menuLabels[6], Layout.getRect(0, 13), 2);
		Layout.drawText(g, menuLabels[8], Layout.getRect(0, 15), 2);
		Layout.drawText(g, menuLabels[9], Layout.getRect(0, 16), 2);
		Layout.drawText(g, menuLabels[7], Layout.getRect(0, 14), 2);
		Layout.drawText(g, menuLabels[0], Layout.getRect(0, 17), 2);
		Layout.drawText(g, menuLabels[1], Layout.getRect(0, 19), 2);
		Layout.drawText(g, menuLabels[2], Layout.getRect(0, 21), 2);
		Layout.drawText(g, menuLabels[3], Layout.getRect(0, 18), 2);
		Layout.drawText(g, menuLabels[4], Layout.getRect(0, 20), 2);
		drawPortrait(g, Layout.getRect(0, 2));
		rect = Layout.getRect(0, 3);
		// The title is looked up from stats[3] and drawn centred at the top of rect 3, but only
		// when GameState.levelTitle returns one.
		String title = GameState.levelTitle(player.stats[3]);
		int savedColor = g.getColor();
		g.setColor(0xFFFFFF);
		if(title != null)
			g.drawString(title, rect[0] + (rect[2] >> 1), rect[1], 17);
		drawFrame(g);
		g.setColor(savedColor);
	}

	
	private static final void initEquipMenu()
	{
		// Pushes the equipment screen itself, which is why dispatchLoadAction has no case 1.
		pushId(GameState.screenId);
		equippedBagIndices = new int[5];
		equipSlotScroll = new byte[9];
		int rowHeight = FontMetrics.height + 1;
		if(FontMetrics.height + 1 < 20)
			rowHeight = 20;
		int rowsPerPage = 55 / rowHeight;
		// Five rows with flag 0 and two columns; the second column shows what each slot holds.
		initScroll(equipSlotScroll, 5, rowsPerPage, (byte)0, (byte)2, 55 / rowsPerPage);
		equipSlotRows = new String[5][2];
		equipSlotIcons = new int[5];
		// Parts are backed up before the lists are built, so later previews can restore
		// player.parts to the gear worn when the screen opened.
		backupGear();
		buildEquipLists();
		itemListOpen = false;
	}

	
	private static final void buildEquipLists()
	{
		int j, k;
		Item[] slotItems;
		int equippedIndex = -1;
		// Every slot row is reset to its name and the placeholder before the bag is scanned, so a
		// slot whose item is gone shows as empty.
		for(j = 0; j < equipSlotRows.length; j++)
		{
			equipSlotRows[j][0] = new StringBuffer().append(Atlas.slotNames[j]).append(":").toString();
			equipSlotRows[j][1] = "\u7a7a";
		}
		for(j = 0; j < equipSlotIcons.length; j++)
			equipSlotIcons[j] = -1;
		for(j = 0; j < equippedBagIndices.length; j++)
			equippedBagIndices[j] = -1;
		// One pass per slot type 0-4. findItemsByType(j, 1) returns that type's bag items, or
		// null.
		for(j = 0; j < scrollStates.length; j++)
		{
			if((slotItems = player.findItemsByType(j, 1)) != null)
			{
				Vector vector = new Vector();
				// Equipped items fill the slot summary and row 0; if several are marked equipped,
				// the last one wins. All the others become selectable rows.
				for(k = 0; k < slotItems.length; k++)
					if(slotItems[k].equipped)
					{
						equippedIndex = k;
						equippedBagIndices[j] = slotItems[k].bagIndex;
						// The name is wrapped in [/c=...] colour markup chosen by quality
						// attribute 26 and reset to 16777215 after it. drawItemList renders these
						// lists as rich text.
						equipSlotRows[j][1] = new StringBuffer().append("[/c=").append(Atlas.qualityColors[slotItems[k].getAttr(26)])
							.append("]")
							.append(slotItems[k].name)
							.append("[/c=16777215]")
							.toString();
						equipSlotIcons[j] = 500 + slotItems[k].getAttr(20);
					}
					else
					{
						vector.addElement(slotItems[k]);
					}
				// Each list gets one extra leading row. Selecting it unequips the item whose bag
				// index it holds, or closes the list when it holds -1.
				slotItemBagIndices[j] = new int[vector.size() + 1];
				slotItemRows[j] = new String[vector.size() + 1][2];
				slotItemIcons[j] = new int[vector.size() + 1];
				slotItemBagIndices[j][0] = -1;
				slotItemRows[j][0][0] = "\u5378\u4e0b";
				slotItemIcons[j][0] = -1;
				if(equippedIndex != -1)
					slotItemBagIndices[j][0] = slotItems[equippedIndex].bagIndex;
				// With no unequipped items, only the leading row remains.
				if(vector.size() == 0)
				{
					slotItemBagIndices[j] = new int[1];
					slotItemRows[j] = new String[1][2];
					slotItemIcons[j] = new int[1];
					slotItemBagIndices[j][0] = -1;
					slotItemRows[j][0][0] = "\u5378\u4e0b";
					slotItemIcons[j][0] = -1;
					if(equippedIndex != -1)
						slotItemBagIndices[j][0] = slotItems[equippedIndex].bagIndex;
				}
				else
				{
					for(k = 0; k < vector.size(); k++)
					{
						Item item = (Item)vector.elementAt(k);
						slotItemBagIndices[j][k + 1] = item.bagIndex;
						slotItemRows[j][k + 1][0] = new StringBuffer().append("[/c=")
							.append(Atlas.qualityColors[item
								.getAttr(26)])
							.append("]")
							.append(
								item
								.name)
							.append("[/c=16777215]")
							.toString();
						slotItemIcons[j][k + 1] = 500 + item.getAttr(20);
					}
				}
				// The slot's scroll state is resized to the new row count, keeping its cursor
				// where possible.
				setScrollCount(scrollStates[j], slotItemRows[j].length);
			}
			else
			{
				slotItemBagIndices[j] = new int[1];
				slotItemRows[j] = new String[1][2];
				slotItemIcons[j] = new int[1];
				slotItemBagIndices[j][0] = -1;
				slotItemRows[j][0][0] = "\u5378\u4e0b";
				slotItemIcons[j][0] = -1;
				setScrollCount(scrollStates[j], slotItemRows[j].length);
			}
			// Reset so that an equipped index found for one slot does not carry into the next
			// slot.
			equippedIndex = -1;
		}
		refreshInfoLines();
	}

	
	private static final void backupGear()
	{
		if(player.parts != null)
		{
			// A copy, so previews that write into player.parts leave the backup untouched.
			savedParts = new short[player.parts.length];
			System.arraycopy(player.parts, 0, savedParts, 0, savedParts.length);
		}
		else
		{
			// A hero without parts gets defaults in both the backup and player.parts.
			savedParts = GameState.buttons[2].defaultParts();
			player.parts = GameState.buttons[2].defaultParts();
		}
	}

	
	// Fills the per-stat change markers ("U" up, "D" down) between two items
	private static final void updateStatDiff(Item currentItem, Item nextItem)
	{
		for(int i = 0; i < statDiffLabels.length; i++)
		{
			int diff;
			// With both items present, the change is next minus current: 10 to 14 gives U4, and 14
			// to 10 gives D4.
			if(nextItem != null || currentItem != null)
			{
				if(currentItem == null)
					diff = nextItem.getAttr(comparedStats[i]);
				else if(nextItem == null)
					diff = currentItem.getAttr(comparedStats[i]);
				else
					diff = nextItem.getAttr(comparedStats[i]) - currentItem.getAttr(comparedStats[i]);
			}
			else
				diff = 0;
			// getAttr returns -32768 when an item lacks the stat; treating it as 0 makes the slot
			// show no marker rather than "D32768".
			if(diff == -32768)
				diff = 0;
			// A zero change leaves an empty label, so no marker is drawn for that stat.
			if(diff == 0)
				statDiffLabels[i] = "";
			if(diff == -32768)
				statDiffLabels[i] = "";
			else if(diff < 0)
				statDiffLabels[i] = new StringBuffer().append("D").append(String.valueOf(-diff)).toString();
			else if(diff > 0)
				statDiffLabels[i] = new StringBuffer().append("U").append(String.valueOf(diff)).toString();
		}
	}

	
	private static final void handleEquipInput()
	{
		byte pos;
		Item item, equippedItem;
		int selectedId, equippedId;
		int action = 0;
		if(itemListOpen)
		{
			// The level notice closes once the dialog reports any answer.
			if(levelTooLowShown && dialogResult > 0)
				levelTooLowShown = false;
			// While the list is open, every tick reads keys through the selected slot's own scroll
			// state.
			switch(action = readInput(scrollStates[selectedEquipSlot]))
			{
			case -5: 
			case -4: 
				// Moving the cursor previews the highlighted item. Its buff is applied to the hero
				// unless its type attribute 0 is 5, and a row with no item copies the saved parts
				// back.
				item = (Item)Hero.getBagItem(slotItemBagIndices[selectedEquipSlot][GameMenu.scrollPosition(scrollStates[selectedEquipSlot])]);
				equippedItem = (Item)Hero.getBagItem(equippedBagIndices[selectedEquipSlot]);
				if(item != null)
				{
					if(item.getAttr(0) != 5 && item.buff != null)
						player.applyBuff(item.buff);
				}
				else
					System.arraycopy(savedParts, 0, player.parts, 0, player.parts.length);
				// Without a highlighted item there is nothing to compare, so the markers clear.
				if(item == null)
					equippedItem = null;
				updateStatDiff(equippedItem, item);
				// TextRenderer's scroll counters restart so the new row's text starts from the
				// beginning.
				TextRenderer.scrollTicks = 0;
				TextRenderer.scrollOffset = 0;
				break;
			case -3: 
				break;
			// Closing the list undoes the preview by copying savedParts back, and clears the
			// markers.
			case -2: 
				itemListOpen = false;
				System.arraycopy(savedParts, 0, player.parts, 0, player.parts.length);
				updateStatDiff(null, null);
				break;
			case -1:
				pos = scrollPosition(scrollStates[selectedEquipSlot]);
				selectedId = slotItemBagIndices[selectedEquipSlot][pos];
				equippedId = slotItemBagIndices[selectedEquipSlot][0];
				// Row 0 unequips the current item; when the slot is empty, it just closes the
				// list.
				if(pos == 0)
				{
					if(equippedId != -1)
					{
						player.unequipItem(equippedId);
						buildEquipLists();
						// The backup is retaken after the change so later previews restore the new
						// gear rather than the old.
						backupGear();
						updateStatDiff(null, null);
					}
					else
						itemListOpen = false;
				}
				else
				{
					// equipItem returns 0 on success, and 1 or 2 for two refusals, each with its
					// own notice. Only the level refusal sets a flag that waits for the dialog.
					switch(player.equipItem(selectedId))
					{
					case 1: 
						showDialog("\u6682\u65f6\u8fd8\u6ca1\u6709\u8fbe\u5230\u88c5\u5907\u8981\u6c42\u7684\u7ea7\u522b", "\u786e\u5b9a", "", 0);
						levelTooLowShown = true;
						break;
					case 2: 
						showDialog("\u65e0\u6cd5\u5728\u672c\u5730\u56fe\u4f7f\u7528\u5750\u9a91\uff01", "\u786e\u5b9a", null, 0);
						break;
					case 0: 
						buildEquipLists();
						backupGear();
						itemListOpen = false;
						break;
					}
					updateStatDiff(null, null);
				}
				break;
			}
			// Any handled key rebuilds the lists so the rows and the summary follow the bag.
			if(action != -3)
				buildEquipLists();
			return;
		}
		switch(action = readInput(equipSlotScroll))
		{
		case -3: 
			break;
		case -2: 
			popId();
			pushId(14);
			Input.clear();
			break;
		case -1:
			// Confirm opens the chosen slot's list at its top.
			selectedEquipSlot = scrollPosition(equipSlotScroll);
			resetCursor(scrollStates[selectedEquipSlot]);
			itemListOpen = true;
			break;
		}
		// Moving between slots also restarts the text scroller.
		if(action == -4 || action == -5)
		{
			TextRenderer.scrollTicks = 0;
			TextRenderer.scrollOffset = 0;
		}
	}

	
	private static final void drawEquipScreen(Graphics graphics)
	{
		drawBackground(graphics);
		graphics.setColor(65280);
		rect = Layout.getRect(1, 28);
		fillRect(graphics, rect, 0x353821);
		drawOutline(graphics, rect, 0xB1B2A9);
		rect = Layout.getRect(1, 2);
		drawPortrait(graphics, rect);
		int l;
		for(l = 22; l <= 27; l++)
			Layout.drawPart(graphics, 1, l);
		// Stat values fill rects 3-8, and their change markers from statDiffLabels fill rects
		// 9-14.
		for(l = 0; l <= 5; l++)
		{
			rect = Layout.getRect(1, 3 + l);
			fillRect(graphics, rect, 0x353821);
			rect = Layout.getRect(1, 9 + l);
			Layout.drawText(graphics, statDiffLabels[l], rect, 1);
		}
		Layout.drawText(graphics, menuLabels[8], Layout.getRect(1, 3), 1);
		Layout.drawText(graphics, menuLabels[9], Layout.getRect(1, 4), 1);
		Layout.drawText(graphics, menuLabels[0], Layout.getRect(1, 5), 1);
		Layout.drawText(graphics, menuLabels[1], Layout.getRect(1, 6), 1);
		Layout.drawText(graphics, menuLabels[3], Layout.getRect(1, 7), 1);
		Layout.drawText(graphics, menuLabels[4], Layout.getRect(1, 8), 1);
		drawOutline(graphics, Layout.getRect(1, 15), 0xB1B2A9);
		fillRect(graphics, Layout.getRect(1, 18), 0x353821);
		drawOutline(graphics, Layout.getRect(1, 18), 0xB1B2A9);
		Layout.drawPart(graphics, 1, 19);
		Layout.drawPart(graphics, 1, 20);
		// The description follows the cursor: the row's bag item while the list is open, otherwise
		// the item equipped in the highlighted slot.
		if(itemListOpen)
		{
			describedEntry = Hero.getBagItem(slotItemBagIndices[selectedEquipSlot][GameMenu.scrollPosition(scrollStates[selectedEquipSlot])]);
			drawItemList(graphics, Layout.getRect(1, 17), scrollStates[selectedEquipSlot], slotItemRows[selectedEquipSlot], slotItemIcons[selectedEquipSlot], true);
			drawScrollBar(graphics, scrollCount(scrollStates[selectedEquipSlot]), scrollPosition(scrollStates[selectedEquipSlot]), Layout.getRect(1, 16), 8);
		}
		else
		{
			describedEntry = Hero.getBagItem(equippedBagIndices[scrollPosition(equipSlotScroll)]);
			drawItemList(graphics, Layout.getRect(1, 17), equipSlotScroll, equipSlotRows, equipSlotIcons, true);
			drawScrollBar(graphics, scrollCount(equipSlotScroll), scrollPosition(equipSlotScroll), Layout.getRect(1, 16), 8);
		}
		if(describedEntry != null)
		{
			// A bag entry that is not an Item shows a fixed error text instead.
			if(describedEntry instanceof Item)
				equipDescription = ((Item)describedEntry).getDescription();
			else
				equipDescription = "\u9519\u8bef!!!";
			graphics.setColor(0xFFFFFF);
			rect = Layout.getRect(1, 21);
			TextRenderer.drawWrapped(graphics, equipDescription, rect, 20);
			describedEntry = null;
		}
		drawFrame(graphics);
		drawSendingIndicator(graphics);
	}

	
	private static final void initSkillMenu()
	{
		skillScroll = new byte[9];
		// Four skills in rows of at least 20 pixels within 85 pixels. A 16-pixel font fits 4 rows,
		// so the list is one page.
		initScroll(skillScroll, 4, 85 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte)-1, (byte)2, (byte)FontMetrics.height > 20 ? FontMetrics.height : 20);
		skillRows = new String[4][2];
		skillIcons = new int[4];
		buildSkillRows();
		selectedSkill = 0;
		hintScroll = 0;
		hintHeight = 0;
	}

	
	private static final void buildSkillRows()
	{
		for(int i = 0; i < skillRows.length; i++)
		{
			// The name is picked from Atlas.skillNames by the index Atlas.getSkillIndex returns
			// for that skill.
			skillRows[i][0] = Atlas.skillNames[i][Atlas.getSkillIndex((byte)i)];
			if(Atlas.isLearned((byte)i))
				skillRows[i][1] = "\u5df2\u5b66\u4f1a";
			else
				skillRows[i][1] = "\u672a\u5b66\u4f1a";
		}
		// Skill icons are 2500 plus the skill index, the same base drawShortcutSetup uses for the
		// skill quick slots.
		for(int i = 0; i < skillIcons.length; i++)
			skillIcons[i] = 2500 + i;
		refreshInfoLines();
		for(int i = 0; i < hintTexts.length; i++)
			hintTexts[i] = Atlas.getSkillLabel((byte)i);
	}

	
	private static final void handleSkillInput()
	{
		// While a notice is open, the list ignores input until the dialog is answered.
		if(flagI || notLearnedShown)
		{
			if(dialogResult > 0)
				flagI = notLearnedShown = false;
		}
		else
		{
			int action = readInput(skillScroll);
			// selectedSkill follows the cursor every tick, so the hint text and shortcut setup
			// always see the current row.
			selectedSkill = scrollPosition(skillScroll);
			switch(action)
			{
			case -5: 
			case -4: 
				TextRenderer.scrollOffset = 0;
				TextRenderer.scrollTicks = 0;
				break;
			case -3: 
				break;
			case -2: 
				// Back returns to shortcut setup (state 34) when the list was opened from it,
				// otherwise to the hub.
				popId();
				if(fromShortcutSetup)
					GameState.setState((byte)34);
				else
					pushId(14);
				Input.clear();
				return;
			case -1:
				// binding a skill to a quick slot
				if(fromShortcutSetup)
				{
					if(Atlas.isLearned((byte)selectedSkill))
					{
						// A skill sits in at most one of quick slots 4 and 5, so any old copy is
						// cleared before binding.
						for(int j = 4; j <= 5; j++)
							if(quickSlots[j] == selectedSkill)
								quickSlots[j] = -1;
						// shortcutCursor picks which of the two skill quick slots is being bound.
						quickSlots[shortcutCursor + 4] = selectedSkill;
						player.restoreQuickSlots(quickSlots);
						fromShortcutSetup = false;
						GameState.setState((byte)34);
					}
					else if(!Atlas.isLearned((byte)selectedSkill))
					{
						notLearnedShown = true;
						showDialog("\u8fd8\u6ca1\u5b66\u4f1a\u6b64\u6280\u80fd", "\u786e\u5b9a", "", 0);
					}
					Input.clear();
					return;
				}
				// Outside shortcut setup, a learned skill sets assigningSkill and moves to state
				// 34, where updateShortcutSetup binds it to the slot the player picks.
				if(Atlas.isLearned((byte)selectedSkill))
				{
					assigningSkill = true;
					GameState.setState((byte)34);
				}
				else if(!Atlas.isLearned((byte)selectedSkill))
				{
					notLearnedShown = true;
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
		drawBevel(graphics, Layout.getRect(2, 1), 1);
		drawItemList(graphics, Layout.getRect(2, 2), skillScroll, skillRows, skillIcons, true);
		rect = Layout.getRect(2, 3);
		fillRect(graphics, rect, 0x353821);
		drawOutline(graphics, rect, 0xF3C54D);
		if(hintScroll > 0)
			hintScroll = 0;
		if(hintScroll < rect[3] - hintHeight)
			hintScroll = rect[3] - hintHeight;
		graphics.setColor(0xFFFFFF);
		// The hint shown is the description of selectedSkill.
		TextRenderer.drawWrapped(graphics, hintTexts[selectedSkill], rect, 17);
		if(hintScroll < 0)
			Layout.drawIcon(graphics, 2002, rect[0] + rect[2] + 3, rect[1]);
		if(hintScroll > rect[3] - hintHeight)
			Layout.drawIcon(graphics, 2003, rect[0] + rect[2] + 3, rect[1] + rect[3]);
		Layout.drawPart(graphics, 2, 4);
		Layout.drawPart(graphics, 2, 5);
		drawFrame(graphics);
		drawSendingIndicator(graphics);
	}

	
	private static final void initQuests()
	{
		buildQuestRows();
		questDialogShown = false;
	}

	
	private static final void buildQuestRows()
	{
		// The rows are rebuilt only when at least one quest is active.
		if(GameState.activeQuests.size() > 0)
		{
			questIds = new int[GameState.activeQuests.size()];
			int i = 0;
			// Each active quest entry is an int array whose [0] is the quest id.
			for(Enumeration enumeration = GameState.activeQuests.elements(); enumeration.hasMoreElements(); i++)
				questIds[i] = ((int[])enumeration.nextElement())[0];
			questRows = new String[questIds.length][2];
			for(int j = 0; j < questRows.length; j++)
			{
				// Titles sit at even indices of questTexts (id * 2); handleQuestInput reads the
				// detail from id * 2 + 1.
				questRows[j][0] = GameState.questTexts[questIds[j] << 1];
				// Status codes 0, 1, 99 and 100 each have a label; any other code shows an error
				// label.
				switch(GameState.questStates[questIds[j]])
				{
				case 0: 
					questRows[j][1] = "\u672a\u63a5\u53d7";
					break;
				case 1: 
					questRows[j][1] = "\u672a\u5b8c\u6210";
					break;
				case 99: 
					questRows[j][1] = "\u672a\u63d0\u4ea4";
					break;
				case 100: 
					questRows[j][1] = "\u5b8c\u6210";
					break;
				default: 
					questRows[j][1] = "\u9519\u8bef";
					break;
				}
			}
			setScrollCount(questScroll, questRows.length);
		}
	}

	
	private static final void handleQuestInput()
	{
		byte pos;
		if(questDialogShown)
		{
			if(dialogResult > 0)
				questDialogShown = false;
		}
		else
		{
			// Back returns to the hub, and input is cleared so the list read below sees no key.
			if(Input.isKeyHeld(8192) || Input.isKeyHeld(32768))
			{
				popId();
				pushId(14);
				Input.clear();
			}
			// Confirm on a non-empty list shows the quest detail in a style-1 dialog, the taller
			// 210x145 box.
			if(readInput(questScroll) == -1 && scrollCount(questScroll) > 0)
			{
				pos = scrollPosition(questScroll);
				questDialogShown = true;
				showDialog(GameState.questTexts[(questIds[pos] << 1) + 1], "\u786e\u5b9a", null, 1);
			}
		}
	}

	
	private static final void drawQuestScreen(Graphics graphics)
	{
		drawBackground(graphics);
		graphics.setColor(0xFFDD86);
		rect = Layout.getRect(5, 3);
		graphics.drawLine(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3]);
		rect = Layout.getRect(5, 3);
		fillRect(graphics, rect, 0x353821);
		drawBevel(graphics, rect, 1);
		rect = Layout.getRect(5, 5);
		drawItemList(graphics, rect, questScroll, questRows, null, true);
		rect = Layout.getRect(5, 4);
		drawScrollBar(graphics, scrollCount(questScroll), scrollPosition(questScroll), rect, 8);
		Layout.drawPart(graphics, 5, 1);
		Layout.drawPart(graphics, 5, 2);
		drawFrame(graphics);
	}

	
	private static final void resetSaveMenu()
	{
		reloadSlotLabels();
		// The cursor starts on row 1, and slot 0 is picked.
		saveMenuCursor[0] = 1;
		currentSlot = 0;
		confirmOverwrite = saveFailed = saveBlocked = saveSucceeded = pendingConfirm = noticeShown = confirmLeave = false;
	}

	
	private static void reloadSlotLabels()
	{
		// Slot usage is read first so that loadNames reflects the stored slots.
		GameState.readSlotsUsed();
		slotLabels = GameState.loadNames();
	}


    private static final void updateSaveMenu() {
        // Each modal flag below waits for its own dialog. Only one is handled per tick, and the
        // menu ignores keys until all of them are clear.
        if (confirmExit) {
            // Results 1 and 3 confirm leaving: the save menu is popped and the game moves to state
            // 2. Result 2 stays on the menu.
            if (dialogResult == 1 || dialogResult == 3) {
                popId();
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
                popId();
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

        // An overwrite confirmed with result 1 or 3 saves into store slot currentSlot + 1, then
        // replaces the question with a success or error notice.
        if (confirmOverwrite) {
            if (dialogResult == 1 || dialogResult == 3) {
                if (GameState.saveGame("DS_RMS_GAME", currentSlot + 1)) {
                    markSlotSaved();
                    confirmOverwrite = false;
                    saveCount--;
                    saveSucceeded = true;
                    showDialog("保存成功！", "确定", null, 0);
                } else {
                    confirmOverwrite = false;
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

        // Back pops two entries and pushes the hub. From [14, 9] that empties the stack, so the
        // hub comes back as a fresh entry and reloads its labels.
        if (Input.isKeyPressed(8192) || Input.isKeyPressed(32768)) {
            popId();
            popId();
            pushId(14);
            Input.clear();
        }

        // the cursor only moves between rows while the first row is selected
        int key = pollScrollKey(saveMenuCursor), row;
        if ((row = saveMenuCursor[0]) != 0) {
        } else if (key == -7 || key == -4) {
            row--;
            row = row < 0 ? saveMenuCursor[1] - 1 : row;
            saveMenuCursor[0] = (byte) row;

        } else if (key == -6 || key == -5) {
            row++;
            row = row > saveMenuCursor[1] - 1 ? 0 : row;
            saveMenuCursor[0] = (byte) row;

        }
        // On row 0, key 8 turns sound off and key 4 turns it on. Switching on replays the last
        // sound if one has been played.
        if (row == 0) {
            if (Input.isKeyPressed(8)) {

                GameState.soundOn = false;
                Input.clear();
            }
            if (Input.isKeyPressed(4)) {
                boolean wasSoundOn = GameState.soundOn;
                GameState.soundOn = true;
                if (!wasSoundOn && GameState.lastSoundId >= 0) {
                    GameState.playSound(GameState.lastSoundId, GameState.lastSoundMode);
                }
                Input.clear();
            }
        } else if (row == 2) {
            // On row 2, keys 8 and 4 pick slot 1 or slot 0 and restart the text scroller for the
            // new label.
            if (Input.isKeyPressed(8)) {

                TextRenderer.scrollOffset = TextRenderer.scrollTicks = 0;
                currentSlot = 1;
                Input.clear();
            }
            if (Input.isKeyPressed(4)) {
                TextRenderer.scrollOffset = TextRenderer.scrollTicks = 0;
                currentSlot = 0;
                Input.clear();
            }
            if (Input.isKeyPressed(20480)) {

                // Saving needs gameVars[60] to be 0. A used slot asks before overwriting, and an
                // empty one is written at once.
                if (GameState.gameVars[60] == 0) {
                    if (GameState.slotUsed[currentSlot]) {
                        confirmOverwrite = true;
                        showDialog("是否覆盖存档？", "覆盖", "取消", 0);

                    } else if (GameState.saveGame("DS_RMS_GAME", currentSlot + 1)) {
                        markSlotSaved();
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
        } else if (row == 1) {
            // Row 1 pops the save menu and moves to state 34, the state the skill and item pickers
            // return to when opened from shortcut setup.
            if (Input.isKeyPressed(20480)) {
                popId();
                GameState.setState((byte) 34);
            }
        } else if (row == 3) {
            if (Input.isKeyPressed(20480)) {
                // Row 3 asks before leaving; the confirmExit branch handles the answer on later
                // ticks.
                showDialog("是否返回主菜单？&(未保存的游戏将丢失)", "确定", "取消", 0);

                confirmExit = true;
            }
        }
    }


    private static final void drawSaveMenu(Graphics g) {
        drawBackground(g);

        g.setColor(16768390);

        rect = Layout.getRect(6, 5);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 15975757);
        // The selected row's label is drawn in 0xFF0000 and the others in 0xFFFFFF.
        int labelColor = saveMenuCursor[0] == 2 ? 0xFF0000 : 0xFFFFFF;
        TextRenderer.drawText(
                g,
                saveMenuLabels[2],
                rect[0] + 10,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                20,
                labelColor,
                0);

        // the two save slots
        for (int i = 0; i <= 1; i++) {
            rect = Layout.getRect(6, 7 + i);
            // While row 2 is selected, the picked slot gets a double outline and wraps its text.
            // The other slot, and both slots when another row is selected, draw their label in a
            // single rect.
            if (saveMenuCursor[0] == 2) {
                int color = 3487777;
                if (i == currentSlot) {
                    color = 16768390;
                }
                fillRect(g, rect, 0x000000);
                fillRect(g, rect[0], rect[1], rect[2], rect[3], 3487777);
                drawOutline(
                        g,
                        rect[0] + 1,
                        rect[1] + 1,
                        rect[2] - 2,
                        rect[3] - 2,
                        color);
                drawOutline(g, rect[0], rect[1], rect[2], rect[3], color);
                rect = Layout.getRect(6, 7 + i);
                g.setColor(0xFFFFFF);
                if (i == currentSlot) {
                    TextRenderer.drawWrapped(
                            g,
                            slotLabels[i],
                            new short[]{
                                    rect[0], rect[1], rect[2], rect[3]
                            },
                            17);
                } else {
                    TextRenderer.drawInRect(
                            g,
                            slotLabels[i],
                            0,
                            new short[]{
                                    rect[0], rect[1], rect[2], rect[3]
                            },
                            17);
                }
            } else {
                fillRect(g, rect, 3487777);
                drawOutline(g, rect, 3487777);
                rect = Layout.getRect(6, 7 + i);
                g.setColor(0xFFFFFF);
                TextRenderer.drawInRect(
                        g,
                        slotLabels[i],
                        0,
                        new short[]{
                                rect[0], rect[1], rect[2], rect[3]
                        },
                        17);
            }
        }

        rect = Layout.getRect(6, 6);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 15975757);
        labelColor = saveMenuCursor[0] == 1 ? 0xFF0000 : 0xFFFFFF;
        TextRenderer.drawText(
                g,
                saveMenuLabels[1],
                rect[0] + 10,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                20,
                labelColor,
                0);

        rect = Layout.getRect(6, 4);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 15975757);
        labelColor = saveMenuCursor[0] == 3 ? 0xFF0000 : 0xFFFFFF;
        TextRenderer.drawText(
                g,
                saveMenuLabels[3],
                rect[0] + 10,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                20,
                labelColor,
                0);

        Layout.drawPart(g, 6, 1);
        Layout.drawPart(g, 6, 2);
        drawFrame(g);
    }


    private static final void clearCraftFlags() {
        // Runs on every push of the craft menu, including the push again after a failed pick.
        // noCrystalAvailable and noRefineBloodAvailable are not reset here, so a notice set before
        // that push survives it.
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
        // Either missing-material notice closes on any answer.
        if ((noCrystalAvailable
                || noRefineBloodAvailable) && dialogResult > 0) {
            noCrystalAvailable = false;
            noRefineBloodAvailable = false;
        }

        // progress bar runs for 100 frames before the result is known
        if (crafting) {
            craftTimer++;
            // After 100 frames completeSmelt decides the outcome: 3 shows failure, 0 shows
            // success, and other results close the bar without a dialog.
            if (craftTimer > 100) {
                crafting = false;
                craftResult = player.completeSmelt();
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

        // craftFailed and the missing-item notices wait for an answer; craftSucceeded is cleared
        // on the next tick without waiting.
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

        if (Input.isKeyPressed(8192)) {

            // Leaving cancels the pending smelt before popping. When the previous state was 8,
            // gameVars[56] records 1 if craftResult is 0 and 2 otherwise; craftResult starts at 0
            // and keeps its last value.
            player.cancelSmelt();
            popId();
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
        // The craft buttons move on axis 1, and confirm acts on the selected button.
        if (pollScrollKey(craftMenuCursor) == -1) {
            switch (craftMenuCursor[0]) {
                case 0:
                    showDialog("选择要熔炼的装备。", "知道了", null, 0);
                    // Picking equipment swaps the craft menu for the item screen on the equipment
                    // tab. The tab is set after pushId(21) because that push's load step resets
                    // selectedTab to startTab.
                    popId();
                    pushId(21);
                    selectedTab[0] =
                            2;
                    refineType =
                            craftMenuCursor[0];
                    refineMode =
                            true;
                    refinePrompt =
                            true;
                    craftPickKind =
                            3;
                    break;
                case 1:
                    craftPickKind = 2;

                    // Crystals are drug id 7. With none in the bag, the craft menu is pushed again
                    // and a notice is shown. When a crystal is already chosen, this button does
                    // nothing.
                    if (player.findDrugById(7) == null) {
                        noCrystalAvailable =
                                true;
                        popId();
                        pushId(10);
                        Input.clear();
                        showDialog("没有血晶石可以选择", "确定",
                                "", 0);
                    } else if (Hero.smeltCrystal == null) {
                        showDialog("选择一个血晶石", "知道了", null, 0);
                        popId();
                        pushId(21);
                        selectedTab[0] =
                                1;
                        refineType =
                                craftMenuCursor[0];
                        refineMode =
                                true;
                        refinePrompt =
                                true;
                        craftPickKind =
                                2;

                    }
                    break;
                case 2:
                    craftPickKind = 1;

                    // Refine blood is drug id 8 and opens the item screen on the goods tab.
                    // handleItemAction keeps the screen open after each pick so several can be
                    // added.
                    if (player.findDrugById(8) == null) {
                        noRefineBloodAvailable =
                                true;
                        popId();
                        pushId(10);
                        Input.clear();
                        showDialog("没有精炼之血可以选择", "确定",
                                "取消", 0);
                    } else {
                        showDialog("加入精炼之血，最多可放入9颗。", "知道了", null, 0);
                        popId();
                        pushId(21);

                        selectedTab[0] =
                                1;
                        refineType =
                                craftMenuCursor[0];
                        refineMode =
                                true;
                        refinePrompt =
                                true;
                        craftPickKind =
                                1;

                    }
                    break;
                case 3:
                    // Crafting needs both an equipment piece and a crystal; otherwise a notice
                    // says which one is missing.
                    if (Hero.smeltItem == null) {
                        showDialog("无法合成，没有选择装备！", "确认",
                                null, 0);
                        equipmentMissingNotice =
                                true;
                        break;
                    }
                    if (Hero.smeltCrystal == null) {
                        showDialog("无法合成，没有选择血晶石！",
                                "确认", null, 0);
                        crystalMissingNotice =
                                true;
                        break;
                    }

                    // Starts the 100-frame progress bar; the smelt itself runs when the bar ends.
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
                = Layout.getRect(7, 3);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect,
                15975757);
        rect = Layout.getRect(7, 16);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 0xFFFFFF);
        rect = Layout.getRect(7, 12);
        drawHorizontalLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
        rect = Layout.getRect(7, 5);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 15975757);
        rect = Layout.getRect(7, 18);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 0xFFFFFF);
        rect = Layout.getRect(7, 17);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 0xFFFFFF);
        rect = Layout.getRect(7, 13);
        drawHorizontalLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
        rect = Layout.getRect(7, 4);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect,
                15975757);
        rect = Layout.getRect(7, 15);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect,
                15975757);
        rect = Layout.getRect(7, 14);
        drawHorizontalLine(g, rect[0], rect[0] + rect[2], rect[1], 15975757);
        // success rate box
        rect = Layout.getRect(7, 11);
        fillRect(g, rect, 3487777);
        drawOutline(g, rect, 0xFFFFFF);
        int color = 0xFFFFFF;

        // Buttons are drawn at the Layout ids in craftButtonIds. The selected one uses a sunken
        // bevel and 0xFF0000 text.
        for (int i = 0; i < craftButtonIds.length; i++) {

            rect
                    = Layout.getRect(7, craftButtonIds[i]);
            if (craftMenuCursor[0] == i) {
                color = 0xFF0000;
                fillRect(g, rect, 3487777);
                drawBevel(g, rect, 1);
            } else {
                color = 0xFFFFFF;
                fillRect(g, rect, 3487777);
                drawBevel(g, rect, 0);
            }
            TextRenderer.drawText(g, craftButtonLabels[i],
                    rect[0] + rect[2] / 2,
                    rect[1] + (rect[3] - FontMetrics.height) / 2,
                    17,
                    color,
                    0);
        }

        // The chosen equipment is drawn in cell 16, with its quality attribute 26 written in rect
        // 10.
        if (Hero.smeltItem
                != null) {

            rect
                    = Layout.getCell(7, 16);
            Hero.smeltItem.draw(g, rect, false);

            rect
                    = Layout.getRect(7, 10);

            Layout.drawText(g, "" + Hero.smeltItem.getAttr(26), rect,
                    2);
        }

        if (Hero.smeltCrystal
                != null) {

            rect
                    = Layout.getCell(7, 18);
            Hero.smeltCrystal.draw(g, rect, false, false);
        }

        if (Hero.smeltHelpers != null
                && Hero.smeltHelpers.size() != 0) {
            Layout.drawPart(g, 7,
                    17);
        }

        // Helper count for the X label; it is 0 when the vector is missing or empty.
        int size = 0;
        if (Hero.smeltHelpers != null
                && Hero.smeltHelpers.size()
                > 0) {
            size
                    = Hero.smeltHelpers.size();
        }

        rect = Layout.getRect(7, 7);
        TextRenderer.drawText(
                g,
                "X",
                rect[0] + rect[2] / 2,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                17,
                0xFFFFFF,
                0);
        rect = Layout.getRect(7, 6);
        TextRenderer.drawText(
                g,
                "" + size,
                rect[0] + rect[2] / 2,
                rect[1] + (rect[3] - FontMetrics.height) / 2,
                17,
                0xFFFFFF,
                0);

        rect = Layout.getRect(7, 11);
        // The success chance comes from player.calcSmeltChance for the item's quality.
        if (Hero.smeltItem != null) {
            TextRenderer.drawText(
                    g,
                    "成功率"
                            + player.calcSmeltChance(Hero.smeltItem.getAttr(26))
                            + "%",
                    rect[0] + rect[2] / 2,
                    rect[1] + (rect[3] - FontMetrics.height) / 2,
                    17,
                    0xFFFFFF,
                    0);
        }

        Layout.drawPart(g, 7, 1);
        Layout.drawPart(g, 7, 2);
        Layout.drawPart(g, 7, 9);
        drawFrame(g);

        // crafting progress bar
        if (crafting) {
            rect = Layout.getRect(17, 1);
            fillRect(g, rect, 3487777);
            drawBevel(g, rect, 0);
            rect = Layout.getRect(17, 2);
            fillRect(g, rect, 0);
            g.setColor(15975757);
            // The bar fills in step with craftTimer: at 50 frames, a 120-pixel bar has 60 pixels
            // filled.
            g.fillRect(rect[0], rect[1], rect[2] * craftTimer / 100,
                    rect[3]);
            TextRenderer.drawText(g, "合成中",
                    rect[0] + rect[2] / 2,
                    rect[1] - 10,
                    33,
                    0xFFFFFF,
                    0);
        }

        drawSendingIndicator(g);

    }


    /**
     * Reloads the shop lists and resets all shop cursors.
     */
    private static final void resetShop() {
        loadShopData();
        resetScroll(GameState.mainMenuCursor);

        resetScrollIndex(shopTabCursor);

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
        // The buy list comes from the store for shopCategory and the sell list from the hero's
        // bag. Either can be null, and then it shows as an empty list.
        shopItems[0] = Atlas.getShopItems(shopCategory);
        shopItems[1] = player.findAvailableDrugs();

        itemNames = new String[2][][];
        shopItemIcons = new int[2][];

        if (shopItems[0] != null) {
            itemNames[0] = new String[shopItems[0].length][2];
            shopItemIcons[0] = new int[shopItems[0].length];
        }

        if (shopItems[1] != null) {
            itemNames[1] = new String[shopItems[1].length][2];
            shopItemIcons[1] = new int[shopItems[1].length];
        }

        if (itemNames[0] != null) {
            for (int i = 0; i < itemNames[0].length; i++) {
                itemNames[0][i][0] = shopItems[0][i].name;
                // Prices come from attribute 1 and icons from attribute 10.
                itemNames[0][i][1] = shopItems[0][i].getAttr(1) + "G";
                shopItemIcons[0][i] = shopItems[0][i].getAttr(10);
            }

            setScrollCount(shopListCursors[0], itemNames[0].length);
        } else {
            setScrollCount(shopListCursors[0], 0);
        }

        if (itemNames[1] != null) {
            for (int i = 0; i < itemNames[1].length; i++) {
                itemNames[1][i][0] = shopItems[1][i].name;
                // Sell rows show the stack count instead of a price.
                itemNames[1][i][1] = "X" + shopItems[1][i].count;
                shopItemIcons[1][i] = shopItems[1][i].getAttr(10);
            }

            setScrollCount(shopListCursors[1], itemNames[1].length);
        } else {
            setScrollCount(shopListCursors[1], 0);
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

        int key = 0;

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

        // The success notice is cleared without returning, so the code below still runs on that
        // tick.
        if (buySucceeded) {
            if (dialogResult > 0) {
                buySucceeded = false;
            }
        }

        // choosing the amount to buy or sell
        if (choosingAmount) {
            // In the popup, the bag notice is cleared when answered. A failed purchase blocks the
            // popup until its dialog is answered.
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

            if (Input.isKeyPressed(8192)) {
                Input.clear();
                choosingAmount = false;
                return;
            } else if (Input.isKeyPressed(20480)) {
                Input.clear();
                byte tab = shopTabCursor[0];
                byte selected = scrollPosition(shopListCursors[tab]);
                Consumable item = shopItems[tab][selected];
                if (shopTabCursor[0] == 0) {
                    // Buying costs attribute 1 times tradeAmount and needs that much gold in
                    // stats[11].
                    int totalCost = item.getAttr(1);
                    totalCost *= tradeAmount;
                    if (totalCost > player.stats[11]) {
                        buyFailed = true;
                        showDialog("你没有足够的金币", "确认", "", 0);
                    } else {
                        // a package puts all of its contents into the bag
                        if (item.getAttr(13) >= 0) {
                            // Attribute 13 names a bundle. Each bundle entry is [item id, count],
                            // and the bag needs one free slot per entry before anything is added.
                            int bundleId = item.getAttr(13);
                            int bundleSize = Atlas.bundles[bundleId].length;
                            if (player.countFreeSlots() >= bundleSize) {
                                for (int i = 0; i < Atlas.bundles[bundleId].length; i++) {
                                    Consumable bagItem = Consumable.create(Atlas.bundles[bundleId][i][0]);
                                    bagItem.count = Atlas.bundles[bundleId][i][1];
                                    player.addToBag(bagItem);
                                }

                                player.addGold(-tradeAmount
                                        * item.getAttr(1));
                                buySucceeded = true;
                                showDialog("购买成功", "确定",
                                        null, 0);
                            } else {
                                bagFullNotice = true;
                                showDialog("你的背包没有足够的空间来盛放包裹里所有的物品",
                                        "确定", null, 0);
                            }
                        } else {
                            // A plain item is added as one bag entry whose count is tradeAmount.
                            Consumable bagItem = Consumable.create(item.id);
                            bagItem.count = (short) tradeAmount;
                            player.addToBag(bagItem);

                            player.addGold(-tradeAmount * item.getAttr(1));
                            buySucceeded = true;
                            showDialog("购买成功", "确定", null, 0);
                        }
                    }
                } else {
                    // Selling lowers the stack, removes it at 0, and pays price * amount /
                    // sellDivisor: one item priced 25 pays 12.
                    item.count -= tradeAmount;
                    if (item.count <= 0) {
                        Hero.removeFromBag(item.bagIndex);
                    }

                    player.addGold(tradeAmount * item.getAttr(1) / sellDivisor);
                    // The sell cursor goes back to the top, since the sold row may be gone.
                    resetScroll(shopListCursors[1]);
                }

                // After a failed purchase the popup stays open behind the notice.
                if (!buyFailed) {
                    choosingAmount = false;
                }
                // Both lists are reloaded after every trade so rows and counts match the bag.
                loadShopData();
                return;
            } else if (Input.isKeyPressed(1)) {
                byte tab = shopTabCursor[0];
                byte selected = scrollPosition(shopListCursors[tab]);
                // Amount keys: 1 adds one up to maxAmount, 2 subtracts one down to 1, 4 jumps to
                // maxAmount and 8 jumps to 1. Bundles keep their amount.
                if (shopItems[tab][selected].getAttr(13) < 0) {
                    if (maxAmount > tradeAmount) {
                        tradeAmount++;
                    }
                }
                return;
            } else if (Input.isKeyPressed(2)) {
                byte tab = shopTabCursor[0];
                byte selected = scrollPosition(shopListCursors[tab]);
                if (shopItems[tab][selected].getAttr(13) < 0) {
                    if (tradeAmount > 1) {
                        tradeAmount--;
                    }
                }
                return;
            } else if (Input.isKeyPressed(4)) {
                byte tab = shopTabCursor[0];
                byte selected = scrollPosition(shopListCursors[tab]);
                if (shopItems[tab][selected].getAttr(13) < 0) {
                    tradeAmount = maxAmount;
                }

                Input.clear();
                return;
            } else if (Input.isKeyPressed(8)) {
                byte tab = shopTabCursor[0];
                byte selected = scrollPosition(shopListCursors[tab]);
                if (shopItems[tab][selected].getAttr(13) < 0) {
                    tradeAmount = 1;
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

        // Back leaves for state 15 when the mall opened the shop, otherwise for state 8.
        if (Input.isKeyPressed(8192)) {

            popId();
            if (itemShopFromMall) {
                GameState.setState((byte) 15);
                Input.clear();
                itemShopFromMall = false;
            } else {
                GameState.setState((byte) 8);
                Input.clear();
            }
        }

        // Tab switching on axis 0 runs every tick; the list below then uses the new tab's own
        // scroll state.
        pollScrollKey(shopTabCursor);

        if (scrollCount(shopListCursors
                [shopTabCursor[0]]) > 0) {

            if ((key
                    = readInput(shopListCursors
                    [shopTabCursor[0]])) == -1) {
                Input.clear();

                if (shopTabCursor[0] == 0) {
                    tradeAmount = 1;
                    int bagAvailable
                            = player.countFreeSlots();
                    int multiplier = 1;

                    byte tab = shopTabCursor[0];

                    byte selected
                            = scrollPosition(shopListCursors
                            [tab]);

                    // Buying needs at least one free slot. The limit is free slots times 9 when
                    // attribute 12 is 1, otherwise times 1, so 3 free slots of a stackable item
                    // allow 27.
                    if (bagAvailable < 1) {
                        bagFull
                                = true;
                        showDialog("背包已经满了！", "确认", null, 0);

                    } else {
                        switch (shopItems[tab][selected].getAttr(12)) {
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

                        choosingAmount = true;
                    }

                } else {
                    byte tab = shopTabCursor[0];
                    byte selected
                            = scrollPosition(shopListCursors
                            [tab]);

                    // Selling is limited to the stack's count.
                    maxAmount = shopItems[tab][selected].count;

                    tradeAmount = 1;
                    choosingAmount = true;
                }

                return;
            }

            if (key
                    == -2) {
                Input.clear();
                return;
            }

            if (key == -5 || key == -4) {
                TextRenderer.scrollOffset = 0;
                TextRenderer.scrollTicks = 0;
            }
        }
    }


    /**
     * Draws the item shop: tab strip, item list for the active tab, detail text and,
     * when choosingAmount is set, the quantity/price popup. Every row lookup uses shopTabCursor[0]
     * as the tab index.
     */
    private static final void drawItemShop(Graphics g)
    {
        drawBackground(g);
        rect = Layout.getRect(8, 7);
        g.setColor(3487777);
        g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        g.setColor(15975757);
        g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        for(int i = 0; i < tabNames.length; i++)
        {
            rect = Layout.getRect(8, 4 + i);
            // The active tab is drawn as an open box joined to the panel below; inactive tabs are
            // clipped and labelled in 0xa0a0a0.
            if(shopTabCursor[0] == i)
            {
                drawOutline(g, rect, 15975757);
                g.setColor(3487777);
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

        byte tab = shopTabCursor[0];
        byte currentPos = scrollPosition(shopListCursors[tab]);
        rect = Layout.getRect(8, 9);
        drawItemList(g, rect, shopListCursors[tab], itemNames[tab], shopItemIcons[tab], true);
        drawScrollBar(g, scrollCount(shopListCursors[tab]), currentPos, Layout.getRect(8, 12), 8);
        rect = Layout.getRect(8, 8);
        fillRect(g, rect, 7426865);
        drawOutline(g, rect, 15975757);
        Consumable consumable;
        // The detail text follows the cursor of the active tab when that tab has items.
        if(shopItems[tab] != null && (consumable = shopItems[tab][currentPos]) != null)
        {
            g.setColor(0xffffff);
            TextRenderer.drawWrapped(g, consumable.getDescription(), Layout.getRect(8, 10), 20);
        }
        rect = Layout.getRect(8, 6);
        Layout.drawText(g, menuLabels[5], rect, 2);
        drawScrollBar(g, scrollCount(shopListCursors[tab]), currentPos, Layout.getRect(8, 12), 8);
        rect = Layout.getRect(8, 11);
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        Font font = g.getFont();
        String info = "\u6309*\u952E\u5207\u6362\u5230\u80CC\u5305";
        int width = font.stringWidth(info);
        // scrolling hint text: restart once it has passed the whole box
        if(marqueeOffset++ > rect[2] + width)
            marqueeOffset = 0;
        // The text moves left one pixel per frame from the right edge. With a 150-pixel box and
        // 100-pixel text, it restarts after the offset passes 250.
        g.drawString(info, (rect[0] + rect[2]) - marqueeOffset, rect[1] + rect[3], 36);
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        g.setClip(0, 0, 240, 320);
        Layout.drawPart(g, 8, 1);
        Layout.drawPart(g, 8, 3);
        Layout.drawPart(g, 8, 2);
        drawFrame(g);

        if(choosingAmount)
        {
            fillRect(g, Layout.getRect(13, 1), 592136);
            drawOutline(g, Layout.getRect(13, 1), 16768390);
            // While the amount is chosen this indexes shopItems without the null check used above,
            // so choosingAmount is only valid while the current tab has an entry at the cursor.
            String name = shopItems[shopTabCursor[0]][scrollPosition(shopListCursors[shopTabCursor[0]])].name;
            int price = shopItems[shopTabCursor[0]][scrollPosition(shopListCursors[shopTabCursor[0]])].getAttr(1);
            rect = Layout.getRect(13, 2);
            TextRenderer.drawText(g, name, rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffffff, 0);
            // Tab 0 buys, at tradeAmount * unit price. Any other tab sells, at price * tradeAmount /
            // sellDivisor. That is integer division after the multiply, so with price 15, amount 3
            // and divisor 2 the total is 45 / 2 = 22.
            if(shopTabCursor[0] == 0)
            {
                rect = Layout.getRect(13, 5);
                
                g.drawString("\u8D2D\u4E70", rect[0] + rect[2], rect[1] + (rect[3] - FontMetrics.height) / 2, 24);
                rect = Layout.getRect(13, 7);
                g.drawString("\u4E2A", rect[0], rect[1] + (rect[3] - FontMetrics.height) / 2, 20);
                rect = Layout.getRect(13, 6);
                int previousColor = g.getColor();
                g.setColor(3487777);
                g.fillRect(rect[0], rect[1], rect[2], rect[3]);
                g.setColor(previousColor);

                TextRenderer.drawText(g, (new StringBuffer()).append(tradeAmount).append("").toString(), rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffff00, 0);
                rect = Layout.getRect(13, 4);
                
                g.drawString((new StringBuffer()).append("\u603B\u4EF7\uFF1A").append(tradeAmount * price).append("\u91D1").toString(), rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
                rect = Layout.getRect(13, 3);
                Layout.drawText(g, String.valueOf(player.stats[11]), rect, 2);
                Button button = GameState.buttons[1];
                button.drawFrame(g, 21, coinAnimState[0], rect[0], rect[1] + (rect[3] >> 1), false);
                button.updateEffect((short)21, coinAnimState);
                rect = Layout.getRect(13, 1);
                TextRenderer.drawText(g, "\u8D2D\u4E70", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
                TextRenderer.drawText(g, "\u53D6\u6D88", rect[0] + rect[2], rect[1] + rect[3], 40, 0xffffff, 0);
            } else
            {
                rect = Layout.getRect(13, 5);
                
                g.drawString("\u5356\u51FA", rect[0] + rect[2], rect[1] + (rect[3] - FontMetrics.height) / 2, 24);
                rect = Layout.getRect(13, 7);
                g.drawString("\u4E2A", rect[0], rect[1] + (rect[3] - FontMetrics.height) / 2, 20);
                rect = Layout.getRect(13, 6);
                TextRenderer.drawText(g, (new StringBuffer()).append(tradeAmount).append("").toString(), rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffff00, 0);
                Layout.drawIcon(g, 67585, rect);
                rect = Layout.getRect(13, 4);
                
                g.drawString((new StringBuffer()).append("\u603B\u4EF7\uFF1A").append(price * tradeAmount / sellDivisor).append("\u91D1").toString(), rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
                rect = Layout.getRect(13, 1);
                TextRenderer.drawText(g, "\u5356\u51FA", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
                TextRenderer.drawText(g, "\u53D6\u6D88", rect[0] + rect[2], rect[1] + rect[3], 40, 0xffffff, 0);
            }
        }
        drawSendingIndicator(g);
    }


    /**
     * Rebuilds both list tabs and resets every scroll position. It also takes a snapshot of
     * player.parts into savedParts, so leaving or cancelling can copy the original slots back.
     */
    public static final void loadEquipmentShop()
    {
        // Rows are rebuilt before the scroll states are reset, and the parts snapshot is taken
        // afterwards from the hero as it stands when the shop opens.
        buildRows();
        resetScrollIndex(shopTab);
        for(int i = 0; i < shopLists.length; i++)
            resetScroll(shopLists[i]);

        if(player.parts != null)
        {
            // This is a copy, not a shared reference, so later previews that write into
            // player.parts do not change the snapshot.
            savedParts = new short[player.parts.length];
            System.arraycopy(player.parts, 0, savedParts, 0, savedParts.length);
        } else
        {
            // With no slots yet, both fields take the value from buttons[2].defaultParts(). Whether
            // they end up as the same array depends on defaultParts.
            savedParts = GameState.buttons[2].defaultParts();
            player.parts = GameState.buttons[2].defaultParts();
        }
    }


    private static final void buildRows() {
        refreshInfoLines();
        // Buy rows list the store items for shopCategory, with attribute 3 as the price; each name
        // carries a trailing colour tag.
        Item[] items = Atlas.itemsOf(shopCategory);
        rows[0] = new String[items.length][2];
        shopEntryIcons[0] = new int[items.length];
        shopEntries[0] = items;
        for(int i = 0; i < rows[0].length; i++)
        {
            rows[0][i][0] = (new StringBuffer()).append(items[i].name).append("[/c=").append(1677215).append("]").toString();
            rows[0][i][1] = (new StringBuffer()).append(items[i].getAttr(3)).append("").toString();
            // The list draws the icon from shopEntryIcons, offset by 500 into the item icon range.
            shopEntryIcons[0][i] = 500 + items[i].getAttr(20);
        }

        setScrollCount(shopLists[0], rows[0].length);
        // Items of types 0-5 are fetched with mode 2 and counted first, so the sell arrays can be
        // sized before they are filled.
        Item weapons[] = player.findItemsByType(0, 2);
        Item armor[] = player.findItemsByType(1, 2);
        Item boots[] = player.findItemsByType(3, 2);
        Item hats[] = player.findItemsByType(4, 2);
        Item offhands[] = player.findItemsByType(2, 2);
        Item mounts[] = player.findItemsByType(5, 2);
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
        if(mounts != null)
            count += mounts.length;
        rows[1] = new String[count][2];
        shopEntryIcons[1] = new int[count];
        shopEntries[1] = new Item[count];
        // The second pass fills the rows in a fixed order: weapons, offhands, armor, boots, hats,
        // mounts. This differs from the order they were fetched in.
        count = 0;
        if(weapons != null)
        {
            for(int i = 0; i < weapons.length; i++)
            {
                // Only weapons get a colour prefix taken from Atlas.qualityColors by stat 26. The other
                // types show the bare name.
                rows[1][count][0] = (new StringBuffer()).append("[/c=").append(Atlas.qualityColors[weapons[i].getAttr(26)]).append("]").append(weapons[i].name).append("[/c=").append(1677215).append("]").toString();
                // The sell price shown is stat 3 divided by equipSellDivisor. This must match the gold
                // paid in updateEquipmentShop, which uses the same division.
                rows[1][count][1] = (new StringBuffer()).append(weapons[i].getAttr(3) / equipSellDivisor).append("").toString();
                shopEntryIcons[1][count] = 500 + weapons[i].getAttr(20);
                shopEntries[1][count] = weapons[i];
                count++;
            }

        }
        if(offhands != null)
        {
            // Each later group starts at count, the next free row, and adds its length to count
            // afterwards.
            for(int i = count; i < count + offhands.length; i++)
            {
                rows[1][i][0] = offhands[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(offhands[i - count].getAttr(3) / equipSellDivisor).append("").toString();
                shopEntryIcons[1][i] = 500 + offhands[i - count].getAttr(20);
                shopEntries[1][i] = offhands[i - count];
            }

            count += offhands.length;
        }
        if(armor != null)
        {
            for(int i = count; i < count + armor.length; i++)
            {
                rows[1][i][0] = armor[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(armor[i - count].getAttr(3) / equipSellDivisor).append("").toString();
                shopEntryIcons[1][i] = 500 + armor[i - count].getAttr(20);
                shopEntries[1][i] = armor[i - count];
            }

            count += armor.length;
        }
        if(boots != null)
        {
            for(int i = count; i < count + boots.length; i++)
            {
                rows[1][i][0] = boots[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(boots[i - count].getAttr(3) / equipSellDivisor).append("").toString();
                shopEntryIcons[1][i] = 500 + boots[i - count].getAttr(20);
                shopEntries[1][i] = boots[i - count];
            }

            count += boots.length;
        }
        if(hats != null)
        {
            for(int i = count; i < count + hats.length; i++)
            {
                rows[1][i][0] = hats[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(hats[i - count].getAttr(3) / equipSellDivisor).append("").toString();
                shopEntryIcons[1][i] = 500 + hats[i - count].getAttr(20);
                shopEntries[1][i] = hats[i - count];
            }

            count += hats.length;
        }
        if(mounts != null)
        {
            for(int i = count; i < count + mounts.length; i++)
            {
                rows[1][i][0] = mounts[i - count].name;
                rows[1][i][1] = (new StringBuffer()).append(mounts[i - count].getAttr(3) / equipSellDivisor).append("").toString();
                shopEntryIcons[1][i] = 500 + mounts[i - count].getAttr(20);
                shopEntries[1][i] = mounts[i - count];
            }

        }
        setScrollCount(shopLists[1], rows[1].length);
    }


    private static final void updateEquipmentShop()
    {
        if(disabled)
            return;
        // These notice flags clear on any answer but do not stop the rest of the tick.
        if(cancelFlag && dialogResult > 0)
            cancelFlag = false;
        if(confirming && dialogResult > 0)
            confirming = false;
        byte tab = shopTab[0];
        if(bagFull)
        {
            if(dialogResult > 0)
                bagFull = false;
            return;
        }
        // In the confirmation popup, holding key 1 or 2 scrolls the description by 4 pixels per
        // tick; drawEquipmentShop clamps the value.
        if(dealing)
        {
            if(buyFailed)
            {
                if(dialogResult > 0)
                {
                    // A refused purchase undoes the preview once the notice is answered.
                    System.arraycopy(savedParts, 0, player.parts, 0, player.parts.length);
                    buyFailed = false;
                }
                return;
            }
            if(Input.isKeyHeld(1))
            {
                descScroll += 4;
                return;
            }
            if(Input.isKeyHeld(2))
            {
                descScroll -= 4;
                return;
            }
            if(Input.isKeyPressed(0x5000))
            {
                if(tab == 0)
                {
                    // Buying checks gold against attribute 3, then one free slot, then, for a
                    // package (attribute 23 at 0 or above), enough slots for all of its parts.
                    if(player.stats[11] < selectedEntry.getAttr(3))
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
                    if(selectedEntry.getAttr(23) >= 0)
                    {
                        int formula = selectedEntry.getAttr(23);
                        int count = 0;
                        // A package needs one slot per item. Recipe rows are [item id, count], so
                        // rows (10, 2) and (11, 3) need 5 free slots.
                        for(int k = 0; k < Atlas.recipes[formula].length; k++)
                            count += Atlas.recipes[formula][k][1];

                        if(player.countFreeSlots() < count)
                        {
                            dealing = false;
                            bagFull = true;
                            showDialog("\u80CC\u5305\u6CA1\u6709\u8DB3\u591F\u7684\u7A7A\u95F4\u6765\u76DB\u653E\u5305\u88F9\u4E2D\u6240\u6709\u7684\u7269\u54C1\uFF01", "\u786E\u5B9A", null, 0);
                        } else
                        {
                            // The recipe is read again from a fresh Item.create copy rather than
                            // from the listed entry.
                            int recipe = Item.create(selectedEntry.id).getAttr(23);
                            for(int k = 0; k < Atlas.recipes[recipe].length; k++)
                            {
                                for(int n = 0; n < Atlas.recipes[recipe][k][1]; n++)
                                {
                                    player.addToBag(Item.create(Atlas.recipes[recipe][k][0]));
                                }

                            }

                            player.addGold(-selectedEntry.getAttr(3));
                            // Rows are rebuilt after buying so the sell tab lists the new items.
                            buildRows();
                            showDialog("\u8D2D\u4E70\u6210\u529F\uFF01", "\u786E\u5B9A", null, 0);
                            dealing = false;
                        }
                    } else
                    {
                        Item item = Item.create(selectedEntry.id);
                        player.addToBag(item);
                        player.addGold(-selectedEntry.getAttr(3));
                        buildRows();
                        showDialog("\u8D2D\u4E70\u6210\u529F\uFF01", "\u786E\u5B9A", null, 0);
                        dealing = false;
                    }
                } else
                if(tab == 1)
                {
                    dealing = false;
                    // Selling removes the item by its bag index and pays stat 3 / equipSellDivisor, the
                    // same figure shown in the list column.
                    Hero.removeFromBag(selectedEntry.bagIndex);
                    player.addGold(selectedEntry.getAttr(3) / equipSellDivisor);
                    buildRows();
                }
                Input.clear();
                return;
            }
            // Key 0x2000 closes the popup without a trade.
            if(Input.isKeyPressed(0x2000))
            {
                dealing = false;
                Input.clear();
            }
            return;
        }
        if(Input.isKeyPressed(0x2000))
        {
            // Leaving the shop puts the skill slots back from the snapshot. The next state depends
            // on equipShopFromMall and confirmFlag, with one or two ids popped.
            System.arraycopy(savedParts, 0, player.parts, 0, player.parts.length);
            popId();
            if(equipShopFromMall)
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
                equipShopFromMall = false;
            } else
            {
                GameState.setState((byte)8);
            }
            Input.clear();
        }
        pollScrollKey(shopTab);
        // With an empty tab, the list keys are not read.
        if(shopEntries[tab] == null || shopEntries[tab].length <= 0)
            return;
        int key;
        // Confirm opens the popup for selectedEntry, which the last draw set, and resets the
        // description scroll.
        if((key = readInput(shopLists[tab])) == -1)
        {
            descScroll = 0;
            dealing = true;
            description = selectedEntry.getDescription();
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
            TextRenderer.scrollOffset = 0;
            TextRenderer.scrollTicks = 0;
            return;
        } else
        {
            return;
        }
    }


    /**
     * Draws the shop screen. It also sets selectedEntry from the current tab and cursor, which
     * updateEquipmentShop then uses, so a draw must happen before input refers to it.
     */
    private static final void drawEquipmentShop(Graphics g)
    {
        byte tab = shopTab[0];
        if(shopEntries[tab] != null && shopEntries[tab].length > 0)
            selectedEntry = shopEntries[tab][scrollPosition(shopLists[tab])];
        else
            selectedEntry = null;

        drawBackground(g);
        rect = Layout.getRect(9, 7);
        g.setColor(3487777);
        g.fillRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        g.setColor(15975757);
        g.drawRoundRect(rect[0], rect[1], rect[2], rect[3], 8, 8);
        for(int i = 0; i < buttonLabels.length; i++)
        {
            rect = Layout.getRect(9, 4 + i);
            if(tab == i)
            {
                drawOutline(g, rect, 15975757);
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

        rect = Layout.getRect(9, 9);
        drawItemList(g, rect, shopLists[tab], rows[tab], shopEntryIcons[tab], true);
        rect = Layout.getRect(9, 8);
        fillRect(g, rect, 7426865);
        drawOutline(g, rect, 15975757);
        rect = Layout.getRect(9, 6);
        Layout.drawText(g, menuLabels[5], rect, 2);
        rect = Layout.getRect(9, 12);
        drawScrollBar(g, rows[tab].length, scrollPosition(shopLists[tab]), rect, 8);
        if(shopEntries[tab] != null && shopEntries[tab].length > 0)
        {
            // The preview is rebuilt every frame from the snapshot, so buffs from rows passed
            // earlier do not pile up on player.parts.
            System.arraycopy(savedParts, 0, player.parts, 0, player.parts.length);
            Item item;
            if((item = selectedEntry).buff != null)
                player.applyBuff(item.buff);
            g.setColor(0xffffff);
            rect = Layout.getRect(9, 10);
            TextRenderer.drawWrapped(g, item.getDescription(), rect, 20);
        }

        rect = Layout.getRect(9, 11);
        Font font = g.getFont();
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        int width = font.stringWidth("\u6309*\u952E\u5207\u6362\u5230\u80CC\u5305");
        if(marqueeOffset++ > rect[2] + width)
            marqueeOffset = 0;
        g.drawString("\u6309*\u952E\u5207\u6362\u5230\u80CC\u5305", (rect[0] + rect[2]) - marqueeOffset, rect[1] + rect[3], 36);
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
        g.setClip(0, 0, 240, 320);
        Layout.drawPart(g, 9, 1);
        Layout.drawPart(g, 9, 2);
        Layout.drawPart(g, 9, 3);
        drawFrame(g);
        if(dealing)
        {
            rect = Layout.getRect(14, 1);
            fillRect(g, rect, 592136);
            drawOutline(g, rect, 16768390);
            if(tab == 0)
                TextRenderer.drawText(g, "\u8D2D\u4E70", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
            else
            if(tab == 1)
                TextRenderer.drawText(g, "\u5356\u51FA", rect[0] + 3, rect[1] + rect[3], 36, 0xffffff, 0);
            TextRenderer.drawText(g, "\u53D6\u6D88", rect[0] + rect[2], rect[1] + rect[3], 40, 0xffffff, 0);
            rect = Layout.getRect(14, 2);
            fillRect(g, rect, 3487777);
            TextRenderer.drawText(g, selectedEntry.name, rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 0xffff00, 0);
            
            rect = Layout.getRect(14, 3);
            fillRect(g, rect, 3487777);
            g.setColor(0);
            g.drawLine(rect[0], rect[1], rect[0] + rect[2], rect[1]);
            g.drawLine(rect[0], rect[1], rect[0], rect[1] + rect[3]);
            g.setColor(0xffffff);
            g.drawLine(rect[0] + rect[2], rect[1], rect[0] + rect[2], rect[1] + rect[3]);
            g.drawLine(rect[0], rect[1] + rect[3], rect[0] + rect[2], rect[1] + rect[3]);
            g.setColor(0xffffff);
            // keep the description scroll within the text height
            if(descScroll < rect[3] - descHeight)
                descScroll = rect[3] - descHeight;
            if(descScroll > 0)
                descScroll = 0;
            // descHeight is measured by this draw and used by the clamps above on the next one, so
            // the limit lags one frame behind the text.
            descHeight = TextRenderer.drawInRect(g, description, descScroll, rect, 20);
            
            rect = Layout.getRect(14, 4);
            // Icons 2002 and 2003 mark description text hidden above or below the box.
            if (descScroll < 0) {
                Layout.drawIcon(g, 2002, rect[0], rect[1]);
            }
            
            rect = Layout.getRect(14, 3);
            if (descScroll > rect[3] - descHeight) {
                Layout.drawIcon(g, 2003, rect[0] + 1, rect[1] + rect[3]);
            }
			
            rect = Layout.getRect(14, 4);
            
            // Buying shows the full stat 3 price; selling divides it by sellDivisor. The sale
            // itself pays stat 3 / equipSellDivisor, so this only matches when the two values are equal.
            int price = selectedEntry.getAttr(3);
            if(tab == 1)
                price /= sellDivisor;
            g.drawString((new StringBuffer()).append("\u603B\u4EF7\uFF1A").append(price).append("\u91D1").toString(), rect[0] + (rect[2] >> 1), rect[1] + (rect[3] - FontMetrics.height) / 2, 17);
            rect = Layout.getRect(14, 5);
            Layout.drawText(g, String.valueOf(player.stats[11]), rect, 2);
            Button button = GameState.buttons[1];
            button.drawFrame(g, 21, coinAnimState[0], rect[0], rect[1] + (rect[3] >> 1), false);
            button.updateEffect((short)21, coinAnimState);
        }
        drawSendingIndicator(g);
    }


    /**
     * Clears the save-state flags and slot index, then reloads the slot labels after
     * GameState.readSlotsUsed so they reflect the stored slots.
     */
    public static final void reset()
    {
        dirty = false;
        corruptFlag = false;
        currentSlot = 0;
        GameState.readSlotsUsed();
        slotLabels = GameState.loadNames();
    }


    public static final void initMenuLabels() {
        // Tiers read entries 18-21 of Messages.shopValues and Messages.shopPrices; the
        // descriptions read Messages.shopTexts entries 19-22.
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
        // Four tiers at four rows per page fit on one page; each row is the font height plus 3
        // pixels.
        initScroll(coinScroll, coinServices.length, 4, (byte) -1, (byte) 2, (byte) FontMetrics.height + 3);
    }


    public static final void handleInput() {
        // The purchase and failure notices clear only on result 1.
        if (confirmPending && dialogResult == 1) {
            confirmPending = false;
        }
        if (cancelPending && dialogResult == 1) {
            cancelPending = false;
        }
        boolean nextCursor = false;
        // A payment starts only when readInput reports confirm and key 4096 is also pressed.
        // disabled then blocks the paid screens until refreshPendingFlags sees the result.
        if (Input.isKeyPressed(4096)) { nextCursor = true; }
        int ret = readInput(coinScroll);

        if (ret == -1 && nextCursor) {
            disabled = true;
            coinTier = scrollPosition(coinScroll);
            // Only the tier's price, [1], is sent here; its gold, [0], is added after
            // refreshPendingFlags sees a success.
            SmsPayment.send(coinTiers[coinTier][1]);
        } else if (ret == -2) {
            // Back returns to the mall state, 15.
            popId();
            GameState.setState((byte) 15);
        }
    }


    public static final void paintMenu(Graphics g) {
        drawBackground(g);
        rect = Layout.getRect((short) 12, (short) 4);
        fillRect(g, rect, 7426865);
        drawOutline(g, rect, 15975757);
        rect = Layout.getRect((short) 12, (short) 6);
        Layout.drawText(g, menuLabels[5], rect, 2);
        rect = Layout.getRect((short) 12, (short) 8);
        drawItemList(g, rect, coinScroll, coinServices, null, true);
        drawOutline(g, rect, 15975757);
        rect = Layout.getRect((short) 12, (short) 9);
        g.setColor(16777215);
        // The description follows the tier under the cursor.
        TextRenderer.drawWrapped(g, coinAmounts[scrollPosition(coinScroll)], rect, 17);
        drawOutline(g, rect, 15975757);
        Layout.drawPart(g, 12, 1);
        Layout.drawPart(g, 12, 2);
        Layout.drawPart(g, 12, 7);
        drawFrame(g);
        drawSendingIndicator(g);
    }


    /**
     * Moves one item up. The cursor row moves first; at row 0 the window scrolls up through the
     * offset [8], then by page; before item 0 it wraps to the last item. For 23 items at 5 per
     * page the wrap gives page 3, offset 3, cursor 4, which is item 15 + 3 + 4 = 22. Going back
     * from item 10 at the top of page 2 gives page 1, offset 4, cursor 0: item 9.
     */
    public static final void stepBack(byte[] state) {
        if (state[0] < 1) {
            if (state[8] < 1) {
                --state[1];
                if (state[1] < 0) {
                    if (state[2] == 1) {
                        state[1] = (byte) (state[2] - 1);
                        state[0] = (byte) (currentPageSize(state) - 1);
                        state[8] = 0;
                    } else {
                        state[1] = (byte) (state[2] - 2);
                        state[0] = (byte) (currentPageSize(state) - 1);
                        state[8] = state[4];
                    }
                } else {
                    state[8] = (byte) (currentPageSize(state) - 1);
                }

            } else {
                --state[8];
            }
        } else {
            --state[0];
        }
    }


    /**
     * Moves one item down. The cursor row moves until the bottom row of the window; then the
     * window scrolls by offset, and once the offset has reached rows - 1 it moves to the next page
     * with offset 0. Past the last item, or at the bottom row of a single page, it wraps to item
     * 0. With 5 rows, item 8 is page 0, offset 4, cursor 4, and the next step gives page 1, offset
     * 0, cursor 4: item 9.
     */
    public static final void stepForward(byte[] state) {
        if (state[0] > currentPageSize(state) - 2) {
            if (state[8] <= currentPageSize(state) - 2) {
                if (state[2] == 1 || scrollPosition(state) >= scrollCount(state) - 1) {
                    state[0] = 0;
                    state[8] = 0;
                    state[1] = 0;
                    return;
                }

                ++state[8];
            } else {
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
     * Reads one list key per call, in this order: key 2 steps forward (-5), key 1 steps back (-4),
     * the combined mask 20480 is confirm (-1), and keys 8192 or 32768 are back (-2); otherwise it
     * returns -3. On a list with no pages, movement keys report -3 without moving.
     */
    public static final int readInput(byte[] state) {
        if (Input.isKeyPressed(2)) {
            if (state[2] > 0) {
                stepForward(state);
                return -5;
            } else {
                return -3;
            }
        } else if (Input.isKeyPressed(1)) {
            if (state[2] > 0) {
                stepBack(state);
                return -4;
            } else {
                return -3;
            }
        } else if (Input.isKeyPressed(20480)) {
            return -1;
        } else {
            return Input.isKeyPressed(8192) || Input.isKeyPressed(32768) ? -2 : -3;
        }
    }


    /**
     * Paints the visible rows of a scroll state: row r shows item page * rows + offset + r,
     * stopping at the item count. A second column (state[6] above 1) is drawn right-aligned. The
     * equipment slot lists, the slot summary, the equipment shop lists and the equipment item tab
     * hold colour markup and go through TextRenderer.drawRichText; all other lists use plain
     * drawString. The checks compare array references, since arrays inherit Object.equals.
     */
    public static final void drawItemList(Graphics g, short[] bounds, byte[] state, String[][] items, int[] icons, boolean highlight) {
        byte cursorRow = state[0];
        byte page = state[1];
        byte offset = state[8];
        byte rows = state[3];
        int count = scrollCount(state);
        // An empty list shows the text 空 centred in place of rows.
        if (count == 0) {
            g.setColor(16777215);
            g.drawString("空", bounds[0] + bounds[2] / 2, bounds[1] + bounds[3] / 2 - FontMetrics.height / 2, 17);
            return;
        }

        // Rows split the bounds height evenly, while text is centred on the row height stored in
        // state[7].
        int rowHeight = bounds[3] / rows;

        for (int row = 0; row < rows; ++row) {
            int index;
            if ((index = page * rows + offset + row) >= count) {
                return;
            }

            short left = bounds[0];
            int top = row * rowHeight + bounds[1];
            short width = bounds[2];
            int color;
            // Only the cursor row is filled, and only when highlight is true.
            if (row == cursorRow) {
                if (highlight) {
                    fillRect(g, left, top, width, rowHeight, 11645609);
                    color = 16711680;
                } else {
                    color = 16777215;
                }
            } else {
                color = 16777215;
            }
            g.setColor(color);

            if (state[6] > 1) {
                // The value width is measured from the first ] up to the next [, which covers the
                // visible text inside the colour markup plus the ] itself. Without markup, the
                // whole string is measured.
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

                // Plain lists draw the value at the right edge with anchor 24, TOP | RIGHT. The
                // slot summary draws rich text that ends at the right edge.
                if (!state.equals(equipSlotScroll)) {
                    g.drawString(items[index][1], left + width, top + (state[7] - g.getFont().getHeight() >> 1), 24);
                } else {
                    TextRenderer.drawRichText(g, items[index][1], 0, left + width - valueWidth, top + (state[7] - g.getFont().getHeight() >> 1), valueWidth, g.getFont().getHeight(), 20);
                }
            }

            if (state.equals(equipSlotScroll)) {
                TextRenderer.drawRichText(g, items[index][0], 0, left, top + (state[7] - g.getFont().getHeight() >> 1), bounds[2], g.getFont().getHeight(), 20);
                int tagEnd = items[index][0].indexOf("]");
                int tagStart = -1;
                if (tagEnd != -1) {
                    tagStart = items[index][0].indexOf("[", tagEnd);
                }

                // The icon follows the name: its x is the name width plus 18, and when there is no
                // markup the width of two characters is used instead.
                int nameWidth = g.getFont().stringWidth("汉字");
                if (tagStart != -1) {
                    nameWidth = g.getFont().stringWidth(items[index][0].substring(tagEnd, tagStart));
                }

                if (icons != null && icons[index] != -1) {
                    Layout.drawIcon(g, icons[index], left + nameWidth + 18, top + rowHeight / 2);
                }
            } else if (icons != null && icons[index] != -1) {
                if ((scrollStates == null || scrollStates[0] != state && scrollStates[1] != state && scrollStates[2] != state && scrollStates[3] != state && scrollStates[4] != state) && state != equipSlotScroll && state != shopLists[1] && state != shopLists[0] && (tabScrolls == null || tabScrolls[2] == null || state != tabScrolls[2])) {
                    g.drawString(items[index][0], left + 25, top + (state[7] - g.getFont().getHeight() >> 1), 20);
                } else {
                    TextRenderer.drawRichText(g, items[index][0], 0, left + 25, top + (state[7] - g.getFont().getHeight() >> 1), bounds[2] - 25, g.getFont().getHeight(), 20);
                }

                // Other lists draw the icon at x + 13 and start the text at x + 25.
                Layout.drawIcon(g, icons[index], left + 13, top + rowHeight / 2);
            } else if ((scrollStates == null || scrollStates[0] != state && scrollStates[1] != state && scrollStates[2] != state && scrollStates[3] != state && scrollStates[4] != state) && state != equipSlotScroll && state != shopLists[1] && state != shopLists[0] && (tabScrolls == null || tabScrolls[2] == null || state != tabScrolls[2])) {
                g.drawString(items[index][0], left, top + (state[7] - g.getFont().getHeight() >> 1), 20);
            } else {
                TextRenderer.drawRichText(g, items[index][0], 0, left, top + (state[7] - g.getFont().getHeight() >> 1), bounds[2], g.getFont().getHeight(), 20);
            }
        }

    }


    /**
     * Moves to item 0 by clearing the cursor, page and offset, unlike resetScroll, which keeps the
     * offset.
     */
    public static final void resetCursor(byte[] state) {
        state[1] = 0;
        state[0] = 0;
        state[8] = 0;
    }


    /**
     * Builds the bag screen. It depends on the player, the tab labels and selectedTab being set
     * first. One scroll state, description table and icon table is made per tab, and the first tab
     * shown is startTab.
     */
    private static final void loadResources() {
        // The UI picture pack is reloaded every time the item screen opens.
        loadImages(GameState.uiPackPath);
        drugItems = player.findDrugs(itemFilter, true);
        goodsItems = player.findDrugs(itemFilter, false);
        equipItems = player.listAllItems();
        materialItems = Atlas.getShopItems((byte) 13);
        tabRows = new String[goodsLabels.length][][];
        tabIcons = new int[goodsLabels.length][];
        // Fresh scroll states are made on each opening, so reloadItems starts every tab at item 0.
        tabScrolls = new byte[goodsLabels.length][9];
        GameMenu.resetScrollIndex(selectedTab);
        reloadItems();
        // startTab is applied after reloadItems. The craft menu and dispatchLoadAction then
        // override it for material and chest-key picks.
        selectedTab[0] = startTab;
    }


    /**
     * Mode 1 puts the count after a space, mode 2 puts the price attribute 1, and any other mode
     * leaves the second column null. Icons use attribute 10 with no offset, unlike the 500 offset
     * used for equipment.
     */
    private static void fillItemRows(Consumable[] items, String[][] names, int[] icons, int mode) {
        for (int i = 0; i < items.length; i++) {
            names[i][0] = items[i].name;
            if (mode == 1) {
                names[i][1] = " " + items[i].count;
            } else if (mode == 2) {
                names[i][1] = " " + items[i].getAttr(1);
            }
            icons[i] = 0 + items[i].getAttr(10);
        }
    }


    /**
     * Queries the four item lists again and rebuilds their rows. The cursor position of the
     * medicine, goods and material tabs is kept by stepping forward again from the top, capped at
     * the new last row, so a used-up item does not leave the cursor past the end. Equipment always
     * restarts at the top.
     */
    private static void reloadItems() {
        drugItems = player.findDrugs(itemFilter, true);
        goodsItems = player.findDrugs(itemFilter, false);
        equipItems = player.listAllItems();
        materialItems = Atlas.getShopItems((byte) 13);

        byte skip = 0;
        if (drugItems != null) {
            // 药品
            if (tabScrolls[0] != null) {
                skip = scrollPosition(tabScrolls[0]);
            }
            tabRows[0] = new String[drugItems.length][2];
            tabIcons[0] = new int[drugItems.length];
            initScroll(tabScrolls[0], drugItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            // For an empty list the step count comes out as -1, so no steps run.
            int min = (skip >= drugItems.length) ? drugItems.length - 1 : skip;
            for (int n = 0; n < min; n++) {
                stepForward(tabScrolls[0]);
            }
            fillItemRows(drugItems, tabRows[0], tabIcons[0], 1);
        } else {
            // A null list leaves an empty scroll state for that tab.
            setScrollCount(tabScrolls[0], 0);
        }

        if (goodsItems != null) {
            // 物品
            if (tabScrolls[1] != null) {
                skip = scrollPosition(tabScrolls[1]);
            }

            tabRows[1] = new String[goodsItems.length][2];
            tabIcons[1] = new int[goodsItems.length];
            initScroll(tabScrolls[1], goodsItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            int min = (skip >= goodsItems.length) ? goodsItems.length - 1 : skip;
            for (int n = 0; n < min; n++) {
                stepForward(tabScrolls[1]);
            }
            fillItemRows(goodsItems, tabRows[1], tabIcons[1], 1);
        } else {
            setScrollCount(tabScrolls[1], 0);
        }

        if (equipItems != null) {
            // 装备
            tabRows[2] = new String[equipItems.length][2];
            tabIcons[2] = new int[equipItems.length];
            initScroll(tabScrolls[2], equipItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            for (int n = 0; n < equipItems.length; n++) {
                // Equipment rows carry colour markup chosen by quality attribute 26 and always
                // show a count of 1; their icons are offset by 500.
                tabRows[2][n][0] = "[/c=" + Atlas.qualityColors[equipItems[n].getAttr(26)] + "]" + equipItems[n].name + "[/c=16777215]";
                tabRows[2][n][1] = " 1";
                tabIcons[2][n] = 500 + equipItems[n].getAttr(20);
            }
        } else {
            setScrollCount(tabScrolls[2], 0);
        }

        if (materialItems != null) {
            if (tabScrolls[3] != null) {
                skip = scrollPosition(tabScrolls[3]);
            }
            tabRows[3] = new String[materialItems.length][2];
            tabIcons[3] = new int[materialItems.length];
            initScroll(tabScrolls[3], materialItems.length, 65 / (FontMetrics.height > 20 ? FontMetrics.height : 20), (byte) -1, (byte) 2, (byte) FontMetrics.height > 20 ? FontMetrics.height : 20);
            int min = (skip >= materialItems.length) ? materialItems.length - 1 : skip;
            for (int n = 0; n < min; n++) {
                stepForward(tabScrolls[3]);
            }
            fillItemRows(materialItems, tabRows[3], tabIcons[3], 2);
        } else {
            setScrollCount(tabScrolls[3], 0);
        }
        refreshInfoLines();
    }


    private static final void handleItemAction() {
        // While tab 3 is active, the material shop takes all input.
        if (materialShopMode) {
            handleShop(tabScrolls[selectedTab[0]], materialItems, selectedTab);
            return;
        }
        // The use confirmation: back closes it, and confirm uses the item on tab 0 or 1 by its bag
        // index, then reloads the lists.
        if (useConfirm) {
            byte idx = scrollPosition(tabScrolls[selectedTab[0]]);
            if (Input.isKeyPressed(8192)) {
                useConfirm = false;
            }

            if (Input.isKeyPressed(20480)) {

                switch (selectedTab[0]) {
                    case 0:
                        Consumable drug = drugItems[idx];
                        player.useDrug(drug.bagIndex);
                        drugItems = player.findDrugs(itemFilter, true);
                        useConfirm = false;
                        break;
                    case 1:
                        Consumable item = goodsItems[idx];
                        player.useDrug(item.bagIndex);
                        goodsItems = player.findDrugs(itemFilter, false);
                        useConfirm = false;
                }

                reloadItems();
            }
            return;
        } else if (noDrugsNotice || noWeaponsNotice || noItemsNotice) {
            // Empty-tab notices wait for an answer before the list takes input again.
            if (dialogResult > 0) {
                noDrugsNotice = noWeaponsNotice = noItemsNotice = false;
            }
            return;
        } else if (lotteryResultShown && dialogResult > 0) {
            // The lottery result closes on any answer and also clears any pending use
            // confirmation.
            lotteryResultShown = false;
            useConfirm = false;
            return;
        } else if (refineMode) {
            // Craft picks wait first for any notice, then for the opening prompt, then for an
            // error to be answered.
            if (refineNotice) {
                if (dialogResult > 0) {
                    refineNotice = false;
                }
                return;
            }

            if (refinePrompt) {
                // For an equipment pick (kind 3) the refine prompt needs no dialog answer and goes straight to
                // the confirmation step.
                if (craftPickKind == 3) {
                    refinePrompt = false;
                    refinePickReady = true;
                    return;
                } else {
                    if (dialogResult > 0) {
                        refinePrompt = false;
                        refinePickReady = true;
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

        // Chest unlock notices raised through GameState are cleared on any answer.
        if (pickingChestKey && (GameState.unlockFailed || GameState.unlockSucceeded || GameState.keyPrompt) && dialogResult > 0) {
            GameState.unlockFailed = false;
            GameState.unlockSucceeded = false;
            GameState.keyPrompt = false;
        }

        // Tabs are locked while choosing a quick-slot item, a craft material or a chest key.
        if (!fromShortcutSetup && !refineMode && !pickingChestKey) {
            pollScrollKey(selectedTab);
        }

        int action = readInput(tabScrolls[selectedTab[0]]);
        byte selected = scrollPosition(tabScrolls[selectedTab[0]]);

        // Tab 3 hands control to handleShop from the next tick; this tick's list key has already
        // moved the cursor.
        if (selectedTab[0] == 3) {
            materialShopMode = true;
            return;
        }

        materialShopMode = false;

        switch (action) {
            case -5:
            case -4:
                TextRenderer.scrollOffset = 0;
                TextRenderer.scrollTicks = 0;
                break;
            case -1:
                switch (selectedTab[0]) {
                    case 0:
                        if (drugItems != null && drugItems[selected] != null) {
                            if (drugItems != null && drugItems[selected] != null) {
                                Consumable drug = drugItems[selected];
                                if (fromShortcutSetup) {
                                    // remove the item from every other quick slot before placing it
                                    for (int slot = 0; slot <= 3; ++slot) {
                                        // An item may sit in only one quick slot; the target slot
                                        // is shortcutCursor - 2.
                                        if (slot != shortcutCursor - 2 && quickSlots[slot] == drug.bagIndex) {
                                            quickSlots[slot] = -1;
                                        }
                                    }

                                    quickSlots[shortcutCursor - 2] = drug.bagIndex;
                                    player.restoreQuickSlots(quickSlots);
                                    popId();
                                    Input.clear();
                                    GameState.setState((byte) 34);
                                    // The lists are dropped because the item screen is closing;
                                    // the next opening rebuilds them.
                                    tabScrolls = null;
                                    drugItems = null;
                                    goodsItems = null;
                                    equipItems = null;
                                    materialItems = null;
                                    tabRows = null;
                                    tabIcons = null;
                                } else {
                                    // Outside shortcut setup, confirming a medicine opens the use
                                    // confirmation.
                                    useConfirm = true;
                                }
                            }
                        } else {
                            noDrugsNotice = true;
                            showDialog("现在你背包中还没有药品", "确定", "", 0);
                        }
                        break;
                    case 1:
                        if (goodsItems == null || goodsItems[selected] == null) {
                            noItemsNotice = true;
                            showDialog("现在你背包中还没有物品", "确定", "", 0);
                            break;
                        }

                        Consumable item;
                        // Goods with type attribute 0 equal to 2 are used here at once, before the
                        // pick modes below are checked. One is consumed, and a roll of
                        // TextRenderer.random(100) picks the prize: below 2 gives 1000 gold, below
                        // 7 gives 500, below 20 gives 100, below 30 gives 50, and anything else
                        // gives nothing.
                        if ((item = goodsItems[selected]).getAttr(0) == 2) {
                            item.count--;
                            if (item.count <= 0) {
                                Hero.removeFromBag(item.bagIndex);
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

                            lotteryResultShown = true;
                            break;
                        }

                        if (refineMode) {
                            if (!refinePickReady){
                                break;
                            }

                            // assignSlot returns 3 for the wrong kind of item, 1 for a refusal
                            // that shows the nine-item limit for refine blood, and 0 when the item
                            // is accepted.
                            int result = player.assignSlot(refineType, item);
                            reloadItems();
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
                                    default:
                                        errorShown = true;
                                        break;
                                }
                                break;
                            }

                            // An accepted crystal (type 1) returns to the craft menu at once,
                            // while refine blood (type 2) keeps the screen open for more picks.
                            if (result == 0) {
                                switch (refineType) {
                                    case 0:
                                    case 1:
                                        reloadItems();
                                        popId();
                                        pushId(10);
                                        refineMode = false;
                                        refinePickReady = false;
                                    default:
                                }
                                break;
                            }
                            break;
                        }

                        // A key (type 5) unlocks when TextRenderer.random(GameState.unlockRange)
                        // is at most its power attribute 2: power 30 succeeds on rolls of 30 or
                        // less. The key is used up either way.
                        if (pickingChestKey) {
                            if (item.getAttr(0) == 5) {
                                int keyPower = item.getAttr(2);
                                int roll;
                                if ((roll = TextRenderer.random(GameState.unlockRange)) <= keyPower) {
                                    GameState.chestPending = false;
                                    GameState.unlockSucceeded = true;
                                } else {
                                    GameState.chestPending = false;
                                    GameState.unlockFailed = true;
                                }

                                item.count--;
                                if (item.count <= 0) {
                                    Hero.removeFromBag(item.bagIndex);
                                }

                                pickingChestKey = false;
                                popId();
                            } else {
                                GameState.keyPrompt = true;
                                showDialog("请选择一个钥匙", "", "", 0);
                            }
                            break;
                        }

                        // Types 2, 10 and 11 open the use confirmation; other goods do nothing on
                        // confirm.
                        switch (goodsItems[selected].getAttr(0)) {
                            case 2:
                            case 10:
                            case 11:
                                useConfirm = true;
                                return;
                            default:
                                return;
                        }
                    // Equipment is only selectable as a craft pick. A result of 2 means the piece
                    // cannot be raised further, and 0 sends the player back to the craft menu.
                    case 2:
                        if (equipItems != null && equipItems[selected] != null) {
                            if (refineMode && refinePickReady && equipItems != null) {
                                Item equipment = equipItems[selected];
                                int result;

                                if ((result = player.assignSlot(refineType, equipment)) == 2) {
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
                                            pushId(10);
                                            refineMode = false;
                                            refinePickReady = false;
                                        default:
                                    }
                                }
                            }
                            break;
                        }

                        // Reached only when the equipment list is missing or the row is null.
                        noWeaponsNotice = true;
                        showDialog("现在你背包中还没有武器", "确定", "", 0);
                }
                break;
            // Back returns to where the screen came from: shortcut setup, state 24 (which the
            // mall's enhancement row also opens), the chest state 4, or the hub. The lists are
            // then dropped.
            case -2:
                popId();
                if (fromShortcutSetup) {
                    GameState.setState((byte) 34);
                    fromShortcutSetup = false;
                } else if (refineMode) {
                    GameState.setState((byte) 24);
                    refineMode = false;
                } else if (pickingChestKey) {
                    pickingChestKey = false;
                    GameState.chestOpen = false;
                    GameState.setState((byte) 4);
                    Input.clear();
                } else {
                    // A second pop removes the hub entry too, and pushId(14) reopens it with fresh
                    // labels.
                    popId();
                    pushId(14);
                    Input.clear();
                }

                tabScrolls = null;
                drugItems = null;
                goodsItems = null;
                equipItems = null;
                materialItems = null;
                tabRows = null;
                tabIcons = null;
        }

    }


	private static final void drawInventory(Graphics graphics) {
		drawBackground(graphics);

		int index;
		// 分类页签
		for (index = 0; index < goodsLabels.length; ++index) {
			rect = Layout.getRect(3, 2 + index);
			// The active tab is filled with 11645609 and the rest with 3487777, all with a sunken
			// bevel.
			if (index == selectedTab[0]) {
				fillRect(graphics, rect, 11645609);
			} else {
				fillRect(graphics, rect, 3487777);
			}

			drawBevel(graphics, rect, 1);
			Layout.drawPart(graphics, 3, (short) (2 + index));
		}

		Consumable consumable = null;
		Item item = null;

		for (index = 6; index <= 9; ++index) {
			Layout.drawPart(graphics, 3, index);
		}

		rect = Layout.getRect(3, 10);
		fillRect(graphics, rect, 3487777);
		drawBevel(graphics, rect, 1);
		rect = Layout.getRect(3, 13);
		fillRect(graphics, rect, 3487777);
		drawBevel(graphics, rect, 1);
		Layout.drawText(graphics, String.valueOf(player.stats[11]), Layout.getRect(3, 18), 2);
		// The description follows the cursor of the active tab; a missing list leaves it blank.
		index = scrollPosition(tabScrolls[selectedTab[0]]);
		switch (selectedTab[0]) {
			case 0:
				if (drugItems != null) {
					consumable = drugItems[index];
				}
				break;
			case 1:
				if (goodsItems != null) {
					consumable = goodsItems[index];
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
			description = item.getDescription();
		} else if (consumable != null) {
			description = consumable.getDescription();
		}

		rect = Layout.getRect(3, 14);
		if (description != null) {
			TextRenderer.drawWrapped(graphics, description, rect, 20);
		}

		drawItemList(graphics, Layout.getRect(3, 11), tabScrolls[selectedTab[0]], tabRows[selectedTab[0]], tabIcons[selectedTab[0]], true);
		drawScrollBar(graphics, scrollCount(tabScrolls[selectedTab[0]]), scrollPosition(tabScrolls[selectedTab[0]]), Layout.getRect(3, 12), -1);
		Layout.drawPart(graphics, 3, 15);
		Layout.drawPart(graphics, 3, 17);
		Layout.drawPart(graphics, 3, 16);
		drawFrame(graphics);
		// 角色状态浮窗：两条数值条、所选物品的属性变化和称号
		if (useConfirm) {
			consumable = null;
			switch (selectedTab[0]) {
				case 0:
					consumable = drugItems[scrollPosition(tabScrolls[selectedTab[0]])];
					break;
				case 1:
					consumable = goodsItems[scrollPosition(tabScrolls[selectedTab[0]])];
					break;
				case 3:
					consumable = materialItems[scrollPosition(tabScrolls[selectedTab[0]])];
			}

			fillRect(graphics, Layout.getRect(23, 1), 3487777);
			drawOutline(graphics, Layout.getRect(23, 1), 15975757);
			int hp = player.stats[4];
			int maxHp = player.stats[5];
			int mp = player.stats[6];
			int maxMp = player.stats[7];
			rect = Layout.getRect(23, 7);
			fillRect(graphics, rect, 0);
			// Bars fill by ratio: an 80-pixel bar showing 30 of 120 fills 20 pixels.
			fillRect(graphics, rect[0], rect[1], rect[2] * hp / maxHp, rect[3], -649966);
			drawOutline(graphics, rect, 0);
			rect = Layout.getRect(23, 12);
			fillRect(graphics, rect, 0);
			fillRect(graphics, rect[0], rect[1], rect[2] * mp / maxMp, rect[3], 55553012);
			drawOutline(graphics, rect, 0);
			rect = Layout.getRect(23, 8);
			Layout.drawText(graphics, menuLabels[8], rect, 2);
			rect = Layout.getRect(23, 11);
			Layout.drawText(graphics, menuLabels[9], rect, 2);
			// The item's attributes 4 and 5 are shown as U or D changes beside the two bars.
			int value = consumable.getAttr(4);
			String fourthAttrText = null;
			if (value > 0) {
				fourthAttrText = "U" + value;
			} else if (value < 0 && value != Integer.MIN_VALUE) {
				fourthAttrText = "D" + (-value);
			} else {
				fourthAttrText = "";
			}

			value = consumable.getAttr(5);
			String fifthAttrText = null;
			if (value > 0) {
				fifthAttrText = "U" + value;
			} else if (value < 0 && value != Integer.MIN_VALUE) {
				fifthAttrText = "D" + (-value);
			} else {
				fifthAttrText = "";
			}

			rect = Layout.getRect(23, 10);
			Layout.drawText(graphics, fourthAttrText, rect, 2);
			rect = Layout.getRect(23, 9);
			Layout.drawText(graphics, fifthAttrText, rect, 2);
			String title = GameState.levelTitle(player.stats[3]);
			rect = Layout.getRect(23, 6);
			if (title != null) {
				TextRenderer.drawText(graphics, title, rect[0] + (rect[2] >> 1), rect[1], 17, 3487777, 16777215);
			}

			Layout.drawPart(graphics, 23, 2);
			Layout.drawPart(graphics, 23, 3);
			Layout.drawPart(graphics, 23, 5);
			Layout.drawPart(graphics, 23, 4);
		}

		// The quantity popup here belongs to the material shop, so it reads materialItems.
		if (choosingAmount) {
			drawShopDialog(graphics, tabScrolls[selectedTab[0]], materialItems);
		}

	}


	/**
	 * Material shop input, run from the item screen while tab 3 is active. It buys from the items
	 * and list state passed in, following the same amount and bundle rules as updateShopMenu, and
	 * its back key goes to state 7.
	 */
	public static final void handleShop(byte[] listState, Consumable[] items, byte[] tabState) {
		if (disabled) {
			return;
		}
		int choice = 0;
		// Each notice clears on any answer; a success also reloads the lists so counts and gold
		// match.
		if (buySucceeded) {
			if (dialogResult > 0) {
				buySucceeded = false;
				reloadItems();
			}

		} else if (shopNotice) {
			if (dialogResult > 0) {
				shopNotice = false;
			}

		} else if (shopWarning) {
			if (dialogResult > 0) {
				shopWarning = false;
			}

		} else {
			if (choosingAmount) {
				if (bagFullNotice && dialogResult > 0) {
					bagFullNotice = false;
				}

				if (buyFailed) {
					if (dialogResult > 0) {
						buyFailed = false;
					}

				} else if (Input.isKeyPressed(8192)) {
					Input.clear();
					choosingAmount = false;
				} else if (Input.isKeyPressed(20480)) {
					Input.clear();
					Consumable selected = items[scrollPosition(listState)];
					int price = selected.getAttr(1);
					// The total cost is price times amount, checked against the gold in stats[11].
					if (price * tradeAmount > player.stats[11]) {
						buyFailed = true;
						showDialog("你没有足够的金币", "确认", "", 0);
					} else if (selected.getAttr(13) >= 0) {
						// 礼包：按内容逐个放入背包
						int bundle = selected.getAttr(13);
						int bundleSize = Atlas.bundles[bundle].length;
						// A 3-item bundle needs at least 3 free slots.
						if (player.countFreeSlots() >= bundleSize) {
							for (int i = 0; i < Atlas.bundles[bundle].length; ++i) {
								Consumable content = Consumable.create(Atlas.bundles[bundle][i][0]);
								content.count = Atlas.bundles[bundle][i][1];
								player.addToBag(content);
							}

							// The bundle charges tradeAmount × price. The amount keys leave
							// tradeAmount unchanged for bundles, so it stays at the 1 set when the
							// dialog opened.
							player.addGold(-tradeAmount * selected.getAttr(1));
							buySucceeded = true;
							showDialog("购买成功", "确定", null, 0);
						} else {
							bagFullNotice = true;
							showDialog("你的背包没有足够的空间来盛放包裹里所有的物品", "确定", null, 0);
						}
					} else {
						Consumable bought = Consumable.create(selected.id);
						// The count is truncated to short. maxAmount limits the amount to free
						// slots × 9.
						bought.count = (short) tradeAmount;
						player.addToBag(bought);
						player.addGold(-tradeAmount * selected.getAttr(1));
						buySucceeded = true;
						showDialog("购买成功", "确定", null, 0);
					}

					if (!buyFailed) {
						choosingAmount = false;
					}

				} else {
					Consumable current;
					if (Input.isKeyPressed(1)) {
						current = items[scrollPosition(listState)];
						if (current.getAttr(13) >= 0) {
							return;
						}

						// The amount keys keep tradeAmount between 1 and maxAmount. Left and
						// right jump straight to those ends.
						if (maxAmount > tradeAmount) {
							++tradeAmount;
						}
					} else if (Input.isKeyPressed(2)) {
						current = items[scrollPosition(listState)];
						if (current.getAttr(13) >= 0) {
							return;
						}

						if (tradeAmount > 1) {
							--tradeAmount;
						}
					} else if (Input.isKeyPressed(4)) {
						current = items[scrollPosition(listState)];
						if (current.getAttr(13) < 0) {
							tradeAmount = maxAmount;
						}
						Input.clear();
					} else if (Input.isKeyPressed(8)) {
						current = items[scrollPosition(listState)];
						if (current.getAttr(13) < 0) {
							tradeAmount = 1;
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
					// Back pops the item screen and moves to state 7. Tabs stay switchable here,
					// and leaving tab 3 hands input back to handleItemAction.
					if (Input.isKeyPressed(8192)) {
						popId();
						GameState.setState((byte) 7);
					}

					pollScrollKey(tabState);
					if (tabState[0] == 3) {
						materialShopMode = true;
					} else {
						materialShopMode = false;
					}

					if (scrollCount(listState) > 0) {
						choice = readInput(listState);

						if (choice == -1) {
							Input.clear();
							tradeAmount = 1;
							int freeSlots = player.countFreeSlots();
							int stackSize = 1;

							if (freeSlots < 1) {
								bagFull = true;
								showDialog("背包已经满了！", "确认", null, 0);
							} else {
								// 可购买上限 = 空格子数 × 每格可堆叠数
								switch (items[scrollPosition(listState)].getAttr(12)) {
								case 0:
									stackSize = 1;
									break;
								case 1:
									stackSize = 9;
								}

								maxAmount = freeSlots * stackSize;
								choosingAmount = true;
							}
						} else if (choice == -2) {
							Input.clear();
						} else if (choice == -4 || choice == -5) {
							TextRenderer.scrollOffset = 0;
							TextRenderer.scrollTicks = 0;
						}
					}

				}
			}
		}
	}


	/**
	 * Draws the material purchase popup for the row under listState's cursor: name, the amount
	 * between up and down arrows, the total price and the hero's gold.
	 */
	public static final void drawShopDialog(Graphics graphics, byte[] listState, Consumable[] items) {
		// 大框子
		rect = Layout.getRect(13, 1);
		fillRect(graphics, rect, 592136);
		drawOutline(graphics, rect, 16768390);
		// Reads items at the cursor without a null check, so it is only drawn while choosingAmount
		// is set for a non-empty list.
		int position = scrollPosition(listState);
		Consumable selected = items[position];
		String name = selected.name;
		// 物品价格
		int price = selected.getAttr(1);

		// 物品名称
		rect = Layout.getRect(13, 2);
		int x = rect[0] + rect[2] / 2;
		int y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		TextRenderer.drawText(graphics, name, x, y, 17, 16777215, 0);

		rect = Layout.getRect(13, 5);
		x = rect[0] + rect[2];
		y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		graphics.drawString("购买", x, y, 24);

		rect = Layout.getRect(13, 7);
		x = rect[0];
		y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		graphics.drawString("个", x, y, 20);

		// 数量选择框
		rect = Layout.getRect(13, 6);
		int color = graphics.getColor();
		graphics.setColor(3487777);
		Layout.drawIcon(graphics, 2002, rect[0] + rect[2] / 2, rect[1] + 3);
		Layout.drawIcon(graphics, 2003, rect[0] + rect[2] / 2 + 1, rect[1] + FontMetrics.height + 3);
		graphics.setColor(color);

		TextRenderer.drawText(graphics, tradeAmount + "", rect[0] + rect[2] / 2, rect[1] + (rect[3] - FontMetrics.height) / 2, 17, 16776960, 0);

		rect = Layout.getRect(13, 4);
		x = rect[0] + (rect[2] >> 1);
		y = rect[1] + (rect[3] - FontMetrics.height) / 2;
		String total = "总价：" + tradeAmount * price + "金";
		graphics.drawString(total, x, y, 17);

		rect = Layout.getRect(13, 3);
		Layout.drawText(graphics, String.valueOf(player.stats[11]), rect, 2);
		Button button = GameState.buttons[1];
		button.drawFrame(graphics, 21, coinAnimState[0], rect[0], rect[1] + (rect[3] >> 1), false);
		button.updateEffect((short) 21, coinAnimState);

		rect = Layout.getRect(13, 1);
		TextRenderer.drawText(graphics, "购买", rect[0] + 3, rect[1] + rect[3], 36, 16777215, 0);
		TextRenderer.drawText(graphics, "取消", rect[0] + rect[2], rect[1] + rect[3], 40, 16777215, 0);
		drawSendingIndicator(graphics);
	}


	/** 刷新技能槽位 **/
	public static final void initShortcutSetup() {
		quickSlots = player.copyQuickSlots(); // 已装备
	}


	public static final void updateShortcutSetup() {
		if (skillOnlyNotice && dialogResult > 0) {
			skillOnlyNotice = false;
		}
		// 六个槽位按两列排列
		if (Input.isKeyPressed(1)) {
			// Up moves two places and wraps from the top row to the bottom: 0 goes to 4 and 1 goes
			// to 5.
			if (shortcutCursor - 2 >= 0) {
				shortcutCursor -= 2;
			} else {
				shortcutCursor = (byte) (6 + shortcutCursor - 2);
			}
		} else if (Input.isKeyPressed(2)) {
			// Down moves two places, and 4 wraps to 0 and 5 to 1.
			if (shortcutCursor < 4) {
				shortcutCursor += 2;
			} else {
				shortcutCursor = (byte) ((2 + shortcutCursor) % 6);
			}
		} else if (Input.isKeyPressed(4)) {
			// Left and right step through all six places and wrap between 0 and 5.
			if (shortcutCursor > 0) {
				--shortcutCursor;
			} else {
				shortcutCursor = 5;
			}
		} else if (Input.isKeyPressed(8)) {
			if (shortcutCursor < 5) {
				++shortcutCursor;
			} else {
				shortcutCursor = 0;
			}
		}

		if (Input.isKeyPressed(20480)) {
			// With a skill waiting, only slots 0 and 1 accept it, as quick slots 4 and 5. Any
			// other slot shows a notice, and assigningSkill stays set until back is pressed.
			if (assigningSkill) {
				// 前两个槽位是技能框，对应快捷键的第 4、5 项
				if (shortcutCursor < 2) {
					for (int i = 4; i <= 5; ++i) {
						if (quickSlots[i] == selectedSkill) {
							quickSlots[i] = -1;
						}
					}

					quickSlots[shortcutCursor + 4] = selectedSkill;
					player.restoreQuickSlots(quickSlots);
					return;
				}
				skillOnlyNotice = true;
				showDialog("只能选择技能框", "确定", "", 0);
				return;
			}
			// Confirming on a skill slot opens menu 6, and any other slot opens menu 21. The
			// fromShortcutSetup flag records where the player came from.
			if (shortcutCursor < 2) {
				fromShortcutSetup = true;
				popId();
				pushId(6);
				return;
			}
			fromShortcutSetup = true;
			popId();
			pushId(21);
			return;
		}
		// Back during a skill assignment returns to the skill list; otherwise it reopens the save
		// menu (id 9).
		if (Input.isKeyPressed(8192) || Input.isKeyPressed(32768)) {
			if (assigningSkill) {
				popId();
				fromShortcutSetup = false;
				assigningSkill = false;
				pushId(6);
				return;
			}
			popId();
			fromShortcutSetup = false;
			pushId(9);
		}

	}


	public static final void drawShortcutSetup(Graphics graphics) {
		drawBackground(graphics);
		Layout.drawSlot(graphics, 11, 1, 592136, 11645609, -1, null);
		Layout.drawSlot(graphics, 11, 2, 592136, 11645609, -1, null);

		int slot;
		for (slot = 3; slot <= 8; ++slot) {
			rect = Layout.getRect(11, slot);
			fillRect(graphics, rect, 2039063);
			drawOutline(graphics, rect, 3487777);
		}

		// The cursor outline uses rect cursor + 3, so positions 0-5 are rects 3-8.
		rect = Layout.getRect(11, shortcutCursor + 3);
		drawOutline(graphics, rect, 15975757);
		rect = Layout.getRect(11, 9);
		TextRenderer.drawInRect(graphics, "设置技能快捷键", 0, rect, 17);
		rect = Layout.getRect(11, 10);
		TextRenderer.drawInRect(graphics, "设置药品快捷键", 0, rect, 17);

		// 快捷键 0~3 为药品
		for (slot = 0; slot <= 3; ++slot) {
			Consumable item;
			// Item quick slots 0-3 are drawn in cells 5-8 from the bag entry at each stored index.
			if (Hero.quickSlotItems[slot] != -1 && (item = (Consumable) Hero.bag[Hero.quickSlotItems[slot]]) != null) {
				rect = Layout.getCell(11, slot + 5);
				item.draw(graphics, rect, false, true);
			}
		}

		// 快捷键 4、5 为技能
		for (slot = 4; slot <= 5; ++slot) {
			if (Hero.quickSlotItems[slot] != -1) {
				// Skill quick slots 4 and 5 are drawn in rects 3 and 4, matching cursor positions
				// 0 and 1, with icon 2500 plus the skill index.
				rect = Layout.getRect(11, slot - 1);
				Layout.drawIcon(graphics, 2500 + Hero.quickSlotItems[slot], rect[0] + (rect[2] >> 1), rect[1] + (rect[3] >> 1));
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
		// Once every limit is open, answering the notice leaves for the state the game came from.
		if (allLimitsOpenShown) {
			if (dialogResult > 0) {
				allLimitsOpenShown = false;
				popId();
				GameState.setState(GameState.previousState);
			}
			return;
		}
		// A payment in progress blocks input.
		if (disabled) {
			return;
		}
		if (limitNoticeShown && dialogResult > 0) {
			limitNoticeShown = false;
		}
		if (limitHintShown && dialogResult > 0) {
			limitHintShown = false;
		}

		if (Input.isKeyPressed(20480)) {
			byte found = -1;
			// 找到第一个尚未开启的级别限制
			for (int i = 0; i < GameState.levelLimits.length; ++i) {
				if (GameState.levelLimits[i][1] == 0) {
					found = (byte) i;
					GameState.selectedLimit = (byte) i;
					// Only the first closed limit is offered. Its index waits in
					// GameState.selectedLimit for refreshPendingFlags, which opens it on success.
					SmsPayment.send(mallPrices[2]);
					disabled = true;
					break;
				}
			}
			if (found == -1) {
				allLimitsOpenShown = true;
				showDialog("所有的级别限制都已开启", "确定", (String) null, 0);
			}
		} else if (Input.isKeyPressed(8192)) {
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
		fillRect(graphics, rect, 3487777);
		drawBevel(graphics, rect, 1);

		//中间绘制
		rect = Layout.getRect((short) 12, (short) 4);
		fillRect(graphics, rect, 7426865);
		drawOutline(graphics, rect, 15975757);

		//"级别限制"
		rect = Layout.getRect((short) 12, (short) 6);
		Layout.drawText(graphics, menuLabels[5], rect, 2);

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
			// Limit 0 uses message 16 and limit 1 message 17; later limits fall back to message 0.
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
		drawSendingIndicator(graphics);
	}


	public static final void updateAtlas() {
		// 九宫格，每行三个
		if (Input.isKeyPressed(1)) {
			// Up moves by a row of three and wraps to the bottom row: 1 goes to 7.
			if (atlasCursor - 3 >= 0) {
				atlasCursor -= 3;
			} else {
				atlasCursor = (byte) (9 + atlasCursor - 3);
			}
		} else if (Input.isKeyPressed(2)) {
			// Down wraps the bottom row to the top: 7 goes to 1.
			if (atlasCursor < 6) {
				atlasCursor += 3;
			} else {
				atlasCursor = (byte) ((3 + atlasCursor) % 9);
			}
		} else if (Input.isKeyPressed(4)) {
			if (atlasCursor > 0) {
				--atlasCursor;
			} else {
				atlasCursor = 8;
			}
		} else if (Input.isKeyPressed(8)) {
			if (atlasCursor < 8) {
				++atlasCursor;
			} else {
				atlasCursor = 0;
			}
		}

		// Back pops twice and reopens the hub; from [14, 3], the hub comes back as a fresh entry.
		if (Input.isKeyPressed(8192)) {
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
			fillRect(graphics, rect[0], rect[1], rect[2], rect[3], 3487777);
			// Cells 2-10 show atlas entries 0-8, and each icon id is 3500 plus Atlas.iconIndex.
			int icon = 3500 + Atlas.iconIndex(cell - 2, 0);

			// collectState 0 draws a crossed box filled with 0, 1 covers the lower half of the
			// icon, 2 covers the upper half, and 3 shows the full icon.
			switch (Atlas.collectState[cell - 2]) {
				case 0:
					//黑框
					fillRect(graphics, rect[0], rect[1], rect[2], rect[3], 0);
					Layout.drawIcon(graphics, icon, rect);
					fillRect(graphics, rect[0] + 3, rect[1] + 3, rect[2] - 6, rect[3] - 6, 0);
					graphics.setColor(16711680);
					graphics.drawLine(rect[0] + 3, rect[1] + 3, rect[0] + rect[2] - 3, rect[1] + rect[3] - 3);
					graphics.drawLine(rect[0] + 3, rect[1] + rect[3] - 3, rect[0] + rect[2] - 3, rect[1] + 3);
					break;
				case 1:
					// 遮住下半部分
					Layout.drawIcon(graphics, icon, rect);
					fillRect(graphics, rect[0] + 3, 3 + rect[1] + (rect[3] >> 1), rect[2] - 6, (rect[3] >> 1) - 6, 3487777);
					break;
				case 2:
					// 遮住上半部分
					Layout.drawIcon(graphics, icon, rect);
					fillRect(graphics, rect[0] + 3, 3 + rect[1], rect[2] - 6, (rect[3] >> 1) - 6, 3487777);
					break;
				case 3:
					Layout.drawIcon(graphics, icon, rect);
			}
		}
		rect = Layout.getCell(4, atlasCursor + 2);
		drawOutline(graphics, rect[0], rect[1], rect[2] - 1, rect[3] - 1, 1148433);

		rect = Layout.getRect(4, 12);
		fillRect(graphics, rect, 3487777);
		String text = null;

		// Uncollected entries get placeholder text; the others get Atlas.describe for their state.
		if (Atlas.collectState[atlasCursor] != 0) {
			text = Atlas.describe(atlasCursor, Atlas.collectState[atlasCursor]);
		} else {
			text = "???&还没有收集到这个图鉴";
		}

		graphics.setColor(16777215);
		TextRenderer.drawWrapped(graphics, text, rect, 17);
		Layout.drawSlot(graphics, 4, 1, -1, 11645609, -1, null);//图鉴
		Layout.drawPart(graphics, 4, 13);
		Layout.drawPart(graphics, 4, 14);
		drawFrame(graphics);
	}


	public static final void drawFrame(Graphics graphics) {
		// Two nested outlines around cell 1 of layout 21. drawRect spans width + 1 pixels, hence
		// the -1 and -3.
		Layout.drawSlot(graphics, 21, 1, -1, -1, -1, null);
		short[] frame = Layout.getCell(21, 1);
		graphics.setColor(4211247);
		graphics.drawRect(frame[0], frame[1], frame[2] - 1, frame[3] - 1);
		graphics.setColor(11645609);
		graphics.drawRect(frame[0] + 1, frame[1] + 1, frame[2] - 3, frame[3] - 3);
	}


	/**
	 * Stand-in for the billing overlay: a small "发送中…" box while the payment SMS is sent.
	 */
	private static final void drawSendingIndicator(Graphics graphics) {
		if (disabled) {
			// A 120x28 box whose centre is at (120, 160), the middle of the 240x320 screen.
			fillRect(graphics, 60, 146, 120, 28, 3487777);
			drawOutline(graphics, 60, 146, 120, 28, 16768390);
			TextRenderer.drawText(graphics, "发送中…", 120, 160 - FontMetrics.height / 2, 17, 16777215, 0);
		}
	}


	/**
	 * Polls the payment SMS sent by the coin service, the level limit or a paid mall row; called
	 * every menu tick. While it is sending, disabled keeps those screens' input blocked.
	 */
	public static final void refreshPendingFlags() {
		int paid;
		// Nothing happens unless a payment is in flight and SmsPayment.poll has a result; a
		// negative poll means the result is still pending.
		if (!disabled || (paid = SmsPayment.poll()) < 0) {
			return;
		}
		disabled = false;
		// Results are routed by what sent the payment: a level limit first, then a paid mall row,
		// otherwise a coin tier.
		if (GameState.selectedLimit >= 0) {
			// For limits and coins only 1 counts as paid; for mall rows, any value except 0 does.
			if (paid == 1) {
				GameState.levelLimits[GameState.selectedLimit][1] = 1;
				limitNoticeShown = true;
				showDialog("级别限制已开启", "确定", null, 0);
			} else {
				limitHintShown = true;
				showDialog("支付未完成，级别限制没有开启", "确定", null, 0);
			}
			GameState.selectedLimit = -1;
		} else if (actionMode == 3 || actionMode == 4) {
			if (paid == 0) {
				showDialog("支付未完成", "确定", null, 0);
			} else if (actionMode == 3) {
				Hero.doubleExp = true;
				showDialog("双倍经验已开启", "确定", null, 0);
			} else {
				// exactly the experience the next level needs
				player.stats[10] += player.stats[23];
				player.checkLevelUp();
				showDialog("升级成功", "确定", null, 0);
			}
			actionMode = -1;
		} else if (paid == 1) {
			// coinTier is the row picked in the coin menu; tier 1 adds coinTiers[1][0], the value
			// initMenuLabels loaded from Messages.shopValues[19].
			player.addGold(coinTiers[coinTier][0]);
			confirmPending = true;
			showDialog("购买成功，获得" + coinTiers[coinTier][0] + "金币", "确定", null, 0);
		} else {
			cancelPending = true;
			showDialog("支付未完成，没有获得金币", "确定", null, 0);
		}
		// Labels are refreshed so the gold shown everywhere matches the new amount.
		refreshInfoLines();
	}


	/**
	 * Refreshes the save screen after a successful save.
	 */
	private static final void markSlotSaved() {
		// The slot is marked used before the names reload, so the next save to it asks to
		// overwrite.
		GameState.slotUsed[currentSlot] = true;
		slotLabels = GameState.loadNames();
	}


	/**
	 * Billing action run by state 17; only the mode is kept.
	 */
	public static final void setActionMode(int mode, int a, int b, int c) {
		actionMode = mode;
	}


	/**
	 * Called by Hero when the level is too low for an item. The equipment screen shows its own
	 * dialog, so nothing is done here.
	 */
	public static final void setMenuMode(int level, int mode, int index) {
	}


	/**
	 * Called by Hero when MP is short for a skill.
	 */
	public static final void increaseBlink() {
		blinkCounter++;
	}


	/**
	 * Hub (menu 14): left/right over hubLabels, confirm opens the screen, back returns to play.
	 */
	private static final void updateHub() {
		// The hub cursor moves on axis 0. Confirm opens the screen for the selected label, and
		// back leaves for state 8.
		switch (pollScrollKey(hubCursor)) {
			case -1:
				Input.clear();
				switch (hubCursor[0]) {
					case 0:
						// The status and equipment screens are pushed through GameState.screenId
						// by their openers; the other entries push their menu id directly.
						GameState.screenId = 0;
						refreshView();
						break;
					case 1:
						GameState.screenId = 1;
						initEquipMenu();
						break;
					case 2:
						pushId(21);
						break;
					case 3:
						pushId(6);
						break;
					case 4:
						pushId(3);
						break;
					case 5:
						pushId(2);
						break;
					case 6:
						pushId(9);
				}
				break;
			case -2:
				Input.clear();
				popId();
				GameState.setState((byte) 8);
		}
	}


	private static final void drawHub(Graphics graphics) {
		drawBackground(graphics);
		Layout.drawSlot(graphics, 10, 1, -1, 11645609, -1, null);
		for (int i = 0; i < hubLabels.length; ++i) {
			rect = Layout.getRect(10, 4 + i);
			fillRect(graphics, rect, 3487777);
			// The selected label gets a 15975757 outline and the others get 0.
			drawOutline(graphics, rect, hubCursor[0] == i ? 15975757 : 0);
			Layout.drawText(graphics, hubLabels[i], rect, 2);
		}
		rect = Layout.getRect(10, 11);
		fillRect(graphics, rect, 3487777);
		drawBevel(graphics, rect, 1);
		Layout.drawText(graphics, "金币:" + menuLabels[5], rect, 2);
		Layout.drawPart(graphics, 10, 2);
		Layout.drawPart(graphics, 10, 3);
		drawFrame(graphics);
	}


	/**
	 * Mall (menu 12, state 15): the rows of helpText. Rows 3 and 4 are paid by SMS; rows 7 and 8
	 * open the item shop on the skill books and the lottery ticket.
	 */
	private static final void updateMall() {
		// A payment in progress blocks the list.
		if (disabled) {
			return;
		}
		int row;
		switch (readInput(buffer)) {
			case -1:
				Input.clear();
				switch (row = scrollPosition(buffer)) {
					case 0:
						equipShopFromMall = true;
						setShopCategory((byte) 0);
						pushId(5);
						break;
					case 1:
					case 7:
					case 8:
						itemShopFromMall = true;
						// Rows 1, 7 and 8 open the item shop with categories 0, 1 and 2; from row
						// 7 on, the category is row - 6.
						setShopCategory((byte) (row < 7 ? 0 : row - 6));
						pushId(4);
						break;
					case 2:
						pushId(8);
						break;
					case 3:
					case 4:
						// Rows 3 and 4 send their price from mallPrices and leave actionMode set
						// to the row, so refreshPendingFlags knows what to grant.
						SmsPayment.send(mallPrices[row]);
						disabled = true;
						actionMode = row;
						break;
					case 5:
						pushId(7);
						break;
					case 6:
						GameState.setState((byte) 24);
						break;
				}
				break;
			case -2:
				Input.clear();
				popId();
				GameState.setState((byte) 8);
		}
	}


	private static final void drawMall(Graphics graphics) {
		drawBackground(graphics);
		rect = Layout.getRect((short) 15, (short) 3);
		fillRect(graphics, rect, 3487777);
		drawOutline(graphics, rect, 15975757);
		// helpText supplies the rows, and its empty second column draws nothing.
		drawItemList(graphics, Layout.getRect((short) 15, (short) 4), buffer, helpText, null, true);
		drawScrollBar(graphics, scrollCount(buffer), scrollPosition(buffer), Layout.getRect((short) 15, (short) 5), 8);
		Layout.drawPart(graphics, 15, 1);
		Layout.drawPart(graphics, 15, 2);
		drawFrame(graphics);
		drawSendingIndicator(graphics);
	}
}
