import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameMenu { 
	
	public static boolean enabled;

    private static int dialogWidth;

    private static int dialogHeight;

    public static int dialogResult;

    private static int dialogMaxWidth;

    private static int dialogMaxHeight;

    private static String dialogTitle;

    private static String dialogLeftText;

    private static String dialogRightText;

    private static int textScroll;

   private static int textHeight;

    public static int cursor = 0;

    public static int originX;

    public static int originY;

    public static int currentWidth;

    public static int currentHeight;

    public static int targetWidth;

    public static int cursorY;

    public static short[][] frameTable;

    public static short[][][][] frameLayout;

    public static Image[] images = new Image[19];

    private static int currentId;

    private static int[] idStack = new int[15];

    private static int stackTop = -1;

    private static Hero player;

    private static short[] rect;
    private static int drawTick;

    public static String[] menuLabels = new String[12];

    private static short[] cursorPos = new short[2];

    private static byte[] byteBufA;

    private static String[][] stringTableA;

    private static int[] intBufA;

    private static byte[][] scrollStates = new byte[5][9];

    private static int[] intBufB;

    private static int[][] intTableA = new int[5][];

    private static String[][][] stringTableB = new String[5][][];

    private static int[][] intTableB = new int[5][];

    private static boolean flagA;

    private static int intCounterB;

    public static final short[] statOffsets = new short[]{6, 7, 1, 2, 5, 8};

    public static String[] statLabels = new String[6];

    private static String tooltipText;

    private static Object lockObject;

    private static int[] equippedIds;

    private static boolean flagB;

    private static boolean awaitingUse;

    private static boolean flagD;

    private static boolean confirmStep;

    private static boolean flagF;

    private static boolean errorShown;

    private static boolean flagH;

    public static boolean ready;

    private static int intA = 0;

    private static byte[] byteBufB;

    private static String[][] stringTableC;

    private static int[] intArrayB;

    private static int intB;

    private static boolean learnLocked = false;

    private static boolean learnBlocked = false;

    public static String[] optionNames = new String[4];

	private static int scrollPos;

    private static int viewHeight;

    public static byte[] ruleBytes = new byte[9];

    public static String[][] ruleTexts;

    private static int[] taskIds;

    private static boolean taskMessageShown;

    private static byte[] byteBufC = new byte[3];

    private static String[] buttonLabels2 = {"声音", "快捷键设置", "存档", "退出"};

    private static boolean hasTarget;

    private static boolean inCombat;

    private static boolean dirtyA;

    private static boolean dirtyB;

    private static boolean dirtyC;

    private static boolean dirtyD;

    private static boolean dirtyE;

    private static int phase;

    private static String[] optionLabels;

    public static int saveCount = 2;

    public static boolean flagS = false;

    public static final String[] equipLabels = {"装备", "血晶石", "精炼之血", "合成"};

    public static byte[] byteBufD = new byte[3];

    public static short[] equipTabValues = {3, 5, 4, 15};

    public static boolean craftFailed;

    public static boolean confirmPending2;

    public static boolean atlasReady;

    public static boolean battleActive;

    public static boolean alertShown;

    private static int craftTimer;

    private static int craftResult;

    public static int craftLevel = -1;

    public static boolean flagY = false;

    public static boolean flagZ = false;

    private static byte[] byteBufE = new byte[3];

    private static final String[] tabNames = {"买入", "卖出"};

    private static byte[][] byteTableA = new byte[2][9];

    private static String[][][] itemNames;

    private static int[][] intTableC;

    private static byte byteA;

    private static Consumable[][] shopItems;

    private static int buyAmount;

    private static int intI;

    private static boolean buyMode;

    private static boolean buyFailed;

    private static boolean bagFull;

    public static boolean flagAd;

    public static boolean buySucceeded = false;

    public static boolean flagAf = false;

    public static boolean flagAg = false;

    public static boolean bagFullNotice = false;

    private static int intJ = 2;

    public static short[] buttonRect = new short[2];

    public static byte[] byteBufF = new byte[3];

    public static final String[] buttonLabels = {"买入", "卖出"};

    public static int listOffset = 2;

    public static byte[][] byteTableB = new byte[2][];

    public static String[][][] rows = new String[2][][];

    public static int[][] rowCounts = new int[2][];

    private static Item[][] menuTableA = new Item[2][];

    private static Item menuA;

    private static boolean dealing;

    public static boolean flagAj;

    public static boolean confirmFlag = false;

    private static String description;

    private static int intK;

    private static int intL;

    private static short[] savedRect;

    public static boolean cancelFlag = false;

    public static boolean confirming = false;

    public static boolean dirty;

    public static boolean corruptFlag;

    public static final String[] attributeLabels = {"属性", "装备", "物品", "技能", "图鉴", "任务", "系统"};

    public static byte[] auxBuffer = new byte[3];

    private static boolean drawPaused;

    public static byte[] buffer = new byte[9];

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

    public static boolean flagAq;

    public static boolean flagAr;

    public static boolean disabled;

    public static int intM;

    public static int actionMode = -1;

    public static final short[] panelOffsets = {0, 238, 318};

    public static boolean flagAt;

    public static boolean flagAu;

    public static boolean flagAv = false;

    public static int intO = -1;

    public static boolean doubleExpFlag;

    public static boolean doubleExpConfirm;

    public static boolean doubleExpShown = false;

    public static int blinkCounter;

    public static boolean closeFlag = false;

    public static byte[] byteBufI;

    public static int[][] coinTiers = {{1000, 1}, {2600, 2}, {6000, 4}, {10000, 6}};

    public static String[][] coinServices = {
            {"小额金币服务", "1"},
            {"小额金币服务", "2"},
            {"小额金币服务", "4"},
            {"小额金币服务", "6"}
    };

    public static String[] coinAmounts = {"1000", "2600", "6000", "10000"};

    public static boolean confirmPending = false;
    public static boolean cancelPending = false;

    public static int intQ = 0;

    public static byte[][] byteTableC;

    public static Consumable[] bagItems;

    public static Consumable[] potionItems;

    public static Item[] equipItems;

    public static Consumable[] materialItems;

    public static String[][][] itemDescs;

    public static int[][] intTableE;

    public static byte byteC = 0;

    public static final String[] goodsLabels = {"药品", "物品", "装备", "商店"};

    public static byte[] byteBufJ = new byte[3];

    public static boolean flagBc = false;
    public static boolean equipMode = false;

    public static boolean flagBe = false;
    public static boolean flagBf = false;
    public static boolean flagBg = false;

    public static final short[] itemFilter = {0, 1, 8};

    public static byte byteD;
    public static boolean flagBh = false;
    public static boolean flagBi = false;
    public static boolean atlasOpen = false;
    public static boolean flagBk;

    public static boolean flagBl;

    public static boolean flagBm = false;

    public static int atlasCursor;

    static {
        short[] screenRect = {0, 0, 240, 320};
        // Row height is at least 20 pixels for the five scroll lists
        int rowHeight = FontMetrics.charHeight + 1;
        if (FontMetrics.charHeight + 1 < 20) {
            rowHeight = 20;
        }
        int rowsPerPage = 55 / rowHeight;
        int pageStep = 55 / rowsPerPage;
        for (int n = 0; n < scrollStates.length; n++) {
            initScroll(scrollStates[n], 0, rowsPerPage, (byte) -1, (byte) 1, (byte) pageStep);
        }
        String[] shortcutLabels = {"升级", "快捷"};
        initScroll(ruleBytes, 0, 160 / FontMetrics.charHeight, (byte) -1, (byte) 2, FontMetrics.charHeight);
        initScrollRange(byteBufC, buttonLabels2.length, 1);
        initScrollRange(byteBufD, equipLabels.length, 1);
        initScrollRange(byteBufE, tabNames.length, 0);
        for (int n = 0; n < byteTableA.length; n++) {
            initScroll(byteTableA[n], 0, 108 / (FontMetrics.charHeight > 23 ? FontMetrics.charHeight : 23),
                    (byte) -1, (byte) 2,
                    (byte) FontMetrics.charHeight > 23 ? FontMetrics.charHeight : 23);
        }
        initScrollRange(byteBufF, 2, 0);
        for (int n = 0; n < byteTableB.length; n++) {
            byteTableB[n] = new byte[9];
            initScroll(byteTableB[n], 0, 108 / (FontMetrics.charHeight > 23 ? FontMetrics.charHeight : 23),
                    (byte) -1, (byte) 2,
                    (byte) FontMetrics.charHeight > 23 ? FontMetrics.charHeight : 23);
        }
        initScrollRange(auxBuffer, attributeLabels.length, 0);
        initScroll(buffer, helpText.length, 159 / FontMetrics.charHeight, (byte) -1, (byte) 2,
                FontMetrics.charHeight);
        byte[] emptyPair = {0, 0};
        short[] upArrowRect = {191, 133, 9, 9};
        short[] downArrowRect = {191, 195, 9, 9};
        short[] leftKeyRect = {34, 249, 26, 17};
        short[] rightKeyRect = {182, 247, 26, 17};
        initScrollRange(byteBufJ, goodsLabels.length, 0);
    }

    /**
     * Fills a 9-byte scroll state: [0] cursor row on the page, [1] page index, [2] page count, [3]
     * rows per page, [4] rows on the last page, [5] and [6] the flags passed in, [7] the page size
     * argument, [8] a row offset. visibleCount must be non-zero or the division throws. Example:
     * 23 items at 5 per page give 5 pages with 3 rows on the last.
     */
    public static final void initScroll(
        byte[] scrollData, int itemCount,
        int visibleCount, byte wrapAround,
        byte mode, int pageSize) {
        scrollData[0] = scrollData[1] = 0;
        scrollData[7] = (byte) pageSize;
        byte pages = (byte) (itemCount
            / visibleCount);
        if (itemCount % visibleCount != 0) pages++;
        scrollData[2] = pages;
        scrollData[3] = (byte) visibleCount;
        scrollData[4] = (byte) (itemCount % visibleCount);
        // An exact multiple leaves a remainder of 0, so the last page is marked full instead. With
        // zero items the remainder stays 0, which makes scrollCount report 0.
        if (itemCount != 0
            && itemCount % visibleCount == 0)
            scrollData[4] = scrollData[3];
        scrollData[5] = wrapAround;
        scrollData[6] = mode;
        scrollData[8] = 0;
    }

    /**
     * Reset scroll position to 0.
     */
    public static final void resetScroll(
        byte[] scrollData) {
        scrollData[0] = 0;
        scrollData[1] = 0;
    }

    /**
     * Re-fits an existing scroll state to a new item count, keeping the cursor near its old
     * absolute position. The old position is read first because the steps below change [0], [1]
     * and [8].
     */
    public static final void setScrollPage(
        byte[] scrollData, int itemCount) {
        byte pos = scrollPosition(scrollData);
        // An empty list clears the cursor, the page count and the last-page size, and leaves the
        // rows per page alone so the state can be reused.
        if (itemCount == 0) {
            scrollData[0] = scrollData[1] = 0;
            scrollData[2] = 0;
            scrollData[4] = 0;
            return;
        }
        int n = 0;
        byte pageCount = scrollData[2];
        byte pages = (byte) (itemCount / scrollData[3]);
        if (itemCount % scrollData[3] != 0) pages++;
        scrollData[2] = pages;

        // The list shrank, measured against the old page count, so the cursor moves back one row.
        // Which of [0], [1] or [8] gives way depends on where the cursor sits; [1] and [8] are
        // clamped at 0.
        if (itemCount < (pageCount - 1)
                * scrollData[3] + scrollData[4]) {
            byte si = scrollData[0];
            if (si == 0) {
                scrollData[8]--;
                if (scrollData[8] < 0) {
                    scrollData[8] = 0;
                    scrollData[1]--;
                    scrollData[1] = scrollData[1] < 0
                        ? 0 : scrollData[1];
                }
            } else if (scrollData[2] == 1) {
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

        scrollData[4] = (byte) (itemCount
            % scrollData[3]);
        if (itemCount % scrollData[3] == 0)
            scrollData[4] = scrollData[3];

        // If the cursor is still past the new end, the state is rebuilt from scratch and stepped
        // forward to the old position. The steps stop at the item count when the old position is
        // past it.
        if (scrollPosition(scrollData)
            > (scrollData[2] - 1)
                * scrollData[3]
                + scrollData[4]) {
            initScroll(scrollData, itemCount,
                scrollData[3], scrollData[5],
                scrollData[6], scrollData[7]);
            if (pos >= itemCount) {
                for (n = 0; n < itemCount; n++)
                    stepForward(scrollData);
            } else {
                for (n = 0; n < pos; n++)
                    stepForward(scrollData);
            }
        }
    }

    /**
     * Total number of items tracked by the scroll state.
     */
    public static final int scrollCount(
        byte[] scrollData) {
        if (scrollData[2] == 0) {
            return 0;
        }
        return (scrollData[2] - 1)
            * scrollData[3] + scrollData[4];
    }

    /**
     * Number of items on the current page.
     */
    public static final byte lastPageSize(
        byte[] scrollData) {
        // On the last page only [4] rows exist; every other page holds [3].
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
        // Row offset [8] is added to page times rows per page plus the on-page row. The result is
        // cut to a byte, so positions above 127 wrap negative.
        return (byte) (scrollData[1]
            * scrollData[3]
            + scrollData[8] + scrollData[0]);
    }

    /**
     * Draw a scrollbar inside rect.
     * @param graphics target Graphics
     * @param begin total item count
     * @param beginIndex first visible item
     * @param rect [x, y, width, height]
     * @param color unused
     */
    public static final void drawScrollBar(
        Graphics graphics, int begin,
        int beginIndex, short[] rect, int color) {
        // Guards the division by the item count below.
        if (begin <= 0) {
            return;
        }
        short barX = rect[0];
        short barY = rect[1];
        int n = 0;
        int h = rect[3];
        drawScrollTrack(graphics, rect, 11645609);
        // Thumb height is the track height split evenly among items, using integer division.
        // Example: a 100-pixel track with 8 items gives a 12-pixel thumb at y + 100*index/8.
        n = h / begin;
        drawRectangle(graphics, barX, barY
            + h * beginIndex / begin,
            rect[2], n, 11645609);
    }

    /**
     * Initialize a cursor state.
     * @param s cursor state: [0] index, [1] item count, [2] key axis
     * @param m item count
     * @param n key axis (0 or 1)
     */
    public static final void initScrollRange(
        byte[] s, int m, int n) {
        s[0] = 0;
        s[1] = (byte) m;
        s[2] = (byte) n;
    }

    /**
     * Reset scroll data index to frame 0.
     */
    public static final void resetScrollIndex(
        byte[] s) {
        s[0] = 0;
    }

    /**
     * Move the cursor on key input, wrapping around.
     * @return -3 when nothing happened, a negative action code otherwise.
     */
    public static final int pollScrollKey(
        byte[] scrollData) {
        int key = -3;

        // Axis 0 moves on keys 4 and 8, axis 1 on keys 1 and 2. Moving back from index 0 wraps to
        // count-1, and moving forward past the end wraps to 0.
        if (scrollData[2] == 0 && Input.isPressed(4)
            || scrollData[2] == 1 && Input.isPressed(1)) {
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

        if (scrollData[2] == 0 && Input.isPressed(8)
            || scrollData[2] == 1 && Input.isPressed(2)) {
            scrollData[0]++;
            scrollData[0] = scrollData[0] > scrollData[1] - 1
                ? (byte) 0
                : scrollData[0];

            if (scrollData[2] == 0) {
                key = (-6);
            }

            if (scrollData[2] == 1) {
                key = (-5);
            }
        }

        // A confirm or cancel key overrides any movement code set above in the same poll. -1 means
        // confirm and -2 means back.
        if (Input.isPressed(16384 + 4096)) {
            key = (-1);
        } else if (Input.isPressed(8192)
            || Input.isPressed(32768)) {
            key = (-2);
        }

        return key;
    }

    // ===== Dialog (styled tooltip) =====

    /**
     * Show a dialog with title and text labels.
     */
    public static final void showDialog(String title,
                                        String leftLabel,
                                        String rightLabel,
                                        int style) {
        dialogTitle = title;
        dialogLeftText = leftLabel;
        dialogRightText = rightLabel;
        dialogHeight = 0;
        dialogWidth = 0;
        dialogResult = 0;
        enabled = true;
        textScroll = 0;

        // Style 2 and unknown styles keep the previous max size, so the dialog grows to whatever
        // the last dialog used.
        cursor = style;
        switch (cursor) {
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

        // These key rects are built but not stored.
        short[] leftKey = {
            -1, (short) ((240 - dialogMaxWidth) >> 1),
            (short) (((320 + dialogMaxHeight) >> 1)
                - FontMetrics.charHeight),
            (short) ((FontMetrics.charWidth) << 2), 320};
        short[] rightKey = {
            -1,
            (short) (((240 + dialogMaxWidth) >> 1)
                - ((FontMetrics.charWidth) << 2)),
            (short) (((320 + dialogMaxHeight) >> 1)
                - FontMetrics.charHeight),
            (short) ((FontMetrics.charWidth) << 2), 320};
    }

    /**
     * Draw the dialog box with text.
     */
    public static final void drawDialog(
        Graphics graphics) {
        int dialogX = (240 - dialogWidth) / 2;
        int dialogY = (320 - dialogHeight) / 2;
        Painter.fillPanel(graphics, dialogX - 1,
            dialogY - 1,
            dialogWidth + 2,
            dialogHeight + 2, 3487777);

        graphics.setColor(16777215);
        graphics.drawRect(dialogX, dialogY,
            dialogWidth - 1, dialogHeight - 1);

        // While the grow animation runs, only the empty frame is drawn. Text appears once both
        // sizes reach their maximum.
        if (dialogWidth < dialogMaxWidth
            || dialogHeight < dialogMaxHeight) {
            return;
        }

        graphics.setColor(16776960);

        if (dialogTitle != null) {
            int scrollY = 0;
            if (cursor == 3) {
                scrollY += 25;
            }
            textHeight = Painter.drawWrappedText(graphics,
                dialogTitle, textScroll,
                dialogX + 3, dialogY + scrollY,
                dialogWidth - 8,
                dialogHeight - 25 - scrollY,
                17);
            // textScroll runs from 0 down to negative values. A negative value means content lies
            // above the view, so the up arrow is shown. The down arrow is shown while unseen text
            // remains below.
            if (textScroll < 0) {
                Icons.drawIcon(graphics, 2002,
                    dialogX + dialogWidth - 5,
                    dialogY + 5);
            }
            if (textScroll > dialogHeight - 25
                - textHeight) {
                Icons.drawIcon(graphics, 2003,
                    dialogX + dialogWidth - 5,
                    dialogY + (dialogHeight - 25) - 3);
            }
        }

        if (dialogLeftText != null) {
            Painter.drawLabel(graphics, dialogLeftText,
                dialogX + 4,
                dialogY + dialogHeight,
                36, 16777215, 0);
        }
        if (dialogRightText != null) {
            Painter.drawLabel(graphics, dialogRightText,
                dialogX + dialogWidth,
                dialogY + dialogHeight,
                40, 16777215, 0);
        }
    }

    /**
     * Update dialog animation and input.
     */
    public static final void updateDialog() {
        // Grows 50 pixels per axis per frame and clears input, so key presses made during the
        // opening are discarded.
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

        if (Input.isPressed(4096)) {
            dialogResult = 1;
            enabled = false;
            Input.clear();
            return;
        }
        if (Input.isPressed(8192)) {
            dialogResult = 2;
            enabled = false;
            Input.clear();
            return;
        }
        // Style 3 ignores these keys and only closes through the result 1 or 2 keys.
        if (Input.isPressed(128) || Input.isPressed(16384)) {
            if (cursor != 3) {
                dialogResult = 3;
                enabled = false;
                Input.clear();
            }
            return;
        }

        if (Input.isHeld(1)) {
            // Scroll up
            if (textHeight < dialogHeight - 25) {
                return;
            }
            textScroll += 6;
            if (textScroll > 0) {
                textScroll = 0;
            }
        } else if (Input.isHeld(2)) {
            // Scroll down
            if (textHeight < dialogHeight - 25) {
                return;
            }
            textScroll -= 6;
            // Clamps so the last line of the text stays at the bottom of the view.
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
        // The target height is stored in cursorY, which stepAnimation and isAnimationDone read as
        // the height goal.
        GameMenu.targetWidth = targetWidth;
        GameMenu.cursorY = targetHeight;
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
            && currentHeight >= cursorY) {
            return false;
        }
        // Each frame grows both axes by 60 pixels, capped at the target, and recentres on the
        // 240x320 screen.
        currentWidth += 60;
        currentHeight += 60;
        if (currentWidth > targetWidth) {
            currentWidth = targetWidth;
        }
        if (currentHeight > cursorY) {
            currentHeight = cursorY;
        }
        originX = (240 - currentWidth) / 2;
        originY = (320 - currentHeight) / 2;
        return true;
    }

    /**
     * Check if opening animation is done.
     * @return true when opening is complete.
     */
    public static final boolean isAnimationDone() {
        if (currentWidth == targetWidth
            && currentHeight == cursorY) {
            return true;
        }
        return false;
    }

    public static final void loadImages(String path) {
        byte[][] data = readPicData(path);
        images = new Image[data.length];
        // Null entries in the picture data leave a null image slot; drawFrame then logs the ids
        // but still draws.
        for (int i = 0; i < data.length; i++) {
            if (data[i] != null)
                images[i] = Image.createImage(
                    data[i], 0, data[i].length);
        }
    }

    public static final void drawAnimatedFrame(
        Graphics graphics, int id,
        int state, int x, int y) {
        // The key packs id, state and frame into bytes as id<<16 | state<<8 | frame. Each of the
        // three must be below 256.
        drawFrame(graphics,
            (id << 16) + (state << 8)
                + Game.frameCounters[id], x, y);
        // Each id has its own frame counter, which advances once per draw and loops back to 0
        // after the state's last frame.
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
        int id = key >> 16 & 0xFF;
        int state = key >> 8 & 0xFF;
        int frameID = key >> 0 & 0xFF;
        int cx = x, cy = y;
        short[] frame = frameLayout[id][state]
            [frameID];
        short[] header;
        int pos = 0;
        int end = frame.length;

        // A frame is a flat list of triples: sub-image id, x offset, y offset. A sub-image with a
        // negative image index is skipped, along with its two offsets.
        while (pos < end) {
            short subID = frame[pos++];
            header = frameTable[subID];
            if (header[0] < 0) {
                pos++;
                pos++;
                continue;
            }
            short transform;
            // The transform is optional, in a sixth header slot, and defaults to 0.
            if (header.length > 5) {
                transform = header[5];
            } else {
                transform = 0;
            }
            short offsetX = frame[pos++];
            short offsetY = frame[pos++];
            if (images[header[0]] == null) {
                System.out.println(
                    "UI image=null! subImgID="
                        + subID);
                System.out.println(
                    "\tid=" + id + "  state="
                        + state
                        + "  frameID=" + frameID);
            }
            // Offsets give the part's centre, so half the width and half the height are subtracted
            // to get the top-left corner.
            Game.drawImageRegion(graphics,
                images[header[0]],
                header[1], header[2],
                header[3], header[4],
                cx + offsetX
                    - (header[3] >> 1),
                cy + offsetY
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

    public static final void restoreCurrent() {
        dispatchNextAction(currentId);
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
        // If the id is already on the stack, everything above it is dropped and it becomes
        // current. Otherwise it is pushed; the stack holds 15 entries, and a 16th push overflows
        // the array. Both paths run the load action.
        int n = 0;
        boolean found = false;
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
        if (!found) {
            currentId = id;
            idStack[++stackTop] = currentId;
        }
        dispatchLoadAction(currentId);
    }

    /**
     * Pop the top menu from the stack.
     */
    public static final void popId() {
        // Popping the last entry leaves no current menu, with currentId set to -1, and stackTop
        // never goes below -1.
        stackTop--;
        if (stackTop >= 0) {
            currentId = idStack[stackTop];
            if (stackTop > 0) {
                return;
            }
            return;
        }
        currentId = -1;
        if (stackTop < -1) {
            stackTop = -1;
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
        // The caller's colour is restored afterwards, so drawing state does not leak.
        int temp = graphics.getColor();
        graphics.setColor(color);
        graphics.drawLine(x1, y, x2, y);
        graphics.setColor(temp);
    }

    /**
     * Draw the selection button inside rect.
     * @param graphics target Graphics
     * @param rect [x, y, width, height]
     */
    public static final void drawSelection(
        Graphics graphics, short[] rect) {
        drawItemEntry(graphics, rect,
            (short) 2, (short) 5,
            cursorPos, player.extraStats);
    }

    /**
     * Draw a button centred at the bottom of rect.
     * @param rect [x, y, width, height]
     * @param buttonID index into the button table
     * @param locale state passed to the button
     * @param stateData button state; [0] is passed on when drawing
     * @param context unused
     */
    public static final void drawItemEntry(
        Graphics graphics, short[] rect,
        short buttonID, short locale,
        short[] stateData, short[] context) {
        Button button =
            Game.buttons[buttonID];
        button.update(locale, stateData);
        button.draw(graphics,
            locale,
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
        // State 12 draws on black instead of the game scene.
        if (Game.state != 12) {
            Game.drawScene(graphics);
        } else {
            graphics.setColor(0);
            graphics.setClip(0, 0, 240, 320);
            graphics.fillRect(0, 0, 240, 320);
        }
        graphics.setColor(592136);
        graphics.fillRect(34, 58, 172, 204);
    }

    /**
     * Draw a border rectangle.
     * @param graphics target Graphics
     * @param rect [x, y, width, height]
     * @param strokeColor border colour
     */
    public static final void drawBorder(
        Graphics graphics,
        short[] rect,
        int strokeColor) {
        drawRectangle(graphics,
            rect[0], rect[1],
            rect[2], rect[3],
            strokeColor);
    }

}
