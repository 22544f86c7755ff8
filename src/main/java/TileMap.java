import javax.microedition.lcdui.Graphics;

/**
 * The map: 30 x 40 tiles, its spawn points and the actors' state templates.
 * Tile codes: 0 water, 1 ground, 2 chest, 3 wall, 16 shore/bridge; outside the map is 3.
 */
public final class TileMap {

    private static final int COLS = 30;
    private static final int ROWS = 40;

    // '#' wall, '.' ground, '~' water, '=' shore/bridge, 'C' chest
    private static final String[] MAP = {
        "##############################",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#..C.........................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#.............========.......#",
        "#.............~~~=~~~~.......#",
        "#.............~~~=~~~~.......#",
        "#.............~~~=~~~~.......#",
        "#.............~~~=~~~~.......#",
        "#.............~~~=~~~~.......#",
        "#.............~~~=~~~~.......#",
        "#.............~~~=~~~~.......#",
        "#.............~~~=~~~~.......#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "#............................#",
        "##############################",
    };

    /**
     * Indexed [row][column], that is [y][x].
     */
    private static final byte[][] tiles = new byte[ROWS][COLS];

    static {
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                switch (MAP[y].charAt(x)) {
                case '~':
                    tiles[y][x] = 0;
                    break;
                case 'C':
                    tiles[y][x] = 2;
                    break;
                case '#':
                    tiles[y][x] = 3;
                    break;
                case '=':
                    tiles[y][x] = 16;
                    break;
                default:
                    tiles[y][x] = 1;
                }
            }
        }
    }

    /** {type, x, y}: type 0 the hero's start, type 1 a DefenseStage; x, y the foot point in px. */
    public static final short[][] spawns = {
        {0, 88, 104},
        {1, 152, 104},
        {1, 232, 104},
        {1, 152, 184},
        {1, 232, 184},
    };

    // State templates by type (46 entries). Hero: [6] set 2, [15] facing right, [16] speed 4,
    // [19] state-9 speed 6. DefenseStage: [2] flag 8 (hittable), [6] set 4, [15] facing left,
    // [16] speed 2, [21]/[22] trigger width/reach 24/36, [23] attack 30, [24] defence 6,
    // [25] cooldown 80 ticks, [27] heavy attack 70 %, [29] counter after a block 30 %,
    // [30] block 25 %, [31] drop chance 100 %, [32] equipment 3, [33] consumable 0, [34] gold 50,
    // [41] atlas entry 0 (青狼), [44] HP 50, [45] experience 20.
    private static final short[][] templates = {
        {0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 1,
         4, 0, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {1, 0, 8, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0,
         2, 0, 0, 0, 0, 24, 36, 30, 6, 80, 0, 30, 0, 30, 25, 100,
         3, 0, 50, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 20},
    };

    /** A fresh copy of the type's state template. */
    public static short[] template(int type) {
        // A copy, so an actor may change its state without touching the shared template; an
        // unknown type throws.
        short[] t = new short[templates[type].length];
        System.arraycopy(templates[type], 0, t, 0, t.length);
        return t;
    }

    /** Tile code at a pixel position; outside the map is wall. */
    public static byte getTile(int px, int py) {
        // Needed before dividing: a small negative px like -1 would truncate to column 0.
        if (px < 0 || py < 0 || px >= pixelWidth() || py >= pixelHeight()) {
            return 3;
        }
        return tiles[py / GridMap.tileHeight()][px / GridMap.tileWidth()];
    }

    public static int pixelWidth() {
        return COLS * GridMap.tileWidth();
    }

    public static int pixelHeight() {
        return ROWS * GridMap.tileHeight();
    }

    /** Fills each tile in the clip with a plain colour by code. */
    public static void draw(Graphics g, int viewX, int viewY) {
        int tw = GridMap.tileWidth();
        int th = GridMap.tileHeight();
        // The clip is in screen pixels, so viewX and viewY turn it into map pixels before picking
        // tiles.
        int x0 = Math.max((viewX + g.getClipX()) / tw, 0);
        int y0 = Math.max((viewY + g.getClipY()) / th, 0);
        // The -1 takes the tile of the last clipped pixel, not the one past it; e.g. tile width
        // 16, clip x 0, width 176 gives x1 = 10.
        int x1 = Math.min((viewX + g.getClipX() + g.getClipWidth() - 1) / tw, COLS - 1);
        int y1 = Math.min((viewY + g.getClipY() + g.getClipHeight() - 1) / th, ROWS - 1);
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                switch (tiles[y][x]) {
                case 0:
                    g.setColor(0x2060C0);
                    break;
                case 2:
                    g.setColor(0xC08020);
                    break;
                case 3:
                    g.setColor(0x606060);
                    break;
                case 16:
                    g.setColor(0xC0B080);
                    break;
                default:
                    g.setColor(0x70A040);
                }
                // Back to screen coordinates by subtracting the view.
                g.fillRect(x * tw - viewX, y * th - viewY, tw, th);
            }
        }
    }
}
