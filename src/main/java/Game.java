import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's Canvas (full screen, 240x320): feeds the keys to Input and paints GameState.
 */
public final class Game extends Canvas {

    // frame counter per UI animation id (ids are packed in a byte, GameMenu.drawAnimatedFrame)
    public static int[] frameCounters = new int[256];

    public Game() {
        // Full screen, so the whole 240x320 area the layouts assume can be drawn on.
        setFullScreenMode(true);
    }

    protected void paint(Graphics g) {
        // This is the lock the game thread holds for a tick, and the one Input's static
        // synchronized methods take. A paint therefore never sees half a tick.
        synchronized (Input.class) {
            GameState.paint(g);
        }
    }

    protected void keyPressed(int keyCode) {
        Input.keyPressed(keyMask(keyCode));
    }

    protected void keyReleased(int keyCode) {
        Input.keyReleased(keyMask(keyCode));
    }

    /**
     * Phone key to Input mask. MicroEmulator sends -1..-4 for the arrows, -5 select, -6/-7 the
     * soft keys, -8 clear, and the digit/star/pound codes (PC keys: arrows, Enter, F1, F2, 0-9).
     *   up / 2 -> 1, down / 8 -> 2, left / 4 -> 4, right / 6 -> 8, select (FIRE) / 5 -> 16384,
     *   0 -> 16 (lock toggle), 1, 3, 7, 9, *, # -> 32, 64, 256, 512, 1024, 2048 (quick slots 0..5),
     *   left soft -6 -> 4096, right soft -7 -> 8192, clear -8 -> 32768 (back).
     */
    private int keyMask(int keyCode) {
        // Digit keys are matched before getGameAction, so 2/4/6/8/5 give the same masks whatever
        // game actions a phone assigns them.
        switch (keyCode) {
        case KEY_NUM2:
            return 1;
        case KEY_NUM8:
            return 2;
        case KEY_NUM4:
            return 4;
        case KEY_NUM6:
            return 8;
        case KEY_NUM5:
            return 16384;
        case KEY_NUM0:
            return 16;
        case KEY_NUM1:
            return 32;
        case KEY_NUM3:
            return 64;
        case KEY_NUM7:
            return 256;
        case KEY_NUM9:
            return 512;
        case KEY_STAR:
            return 1024;
        case KEY_POUND:
            return 2048;
        case -6:
            return 4096;
        case -7:
            return 8192;
        case -8:
            return 32768;
        }
        switch (getGameAction(keyCode)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 16384;
        }
        // Unmapped keys give 0, which leaves Input's masks unchanged.
        return 0;
    }

    /**
     * Draw a region of an image; nothing when the image is missing.
     */
    public static final void drawImageRegion(Graphics g, Image img, int sx, int sy, int w, int h,
            int dx, int dy, int anchor, int transform) {
        if (img == null) {
            return;
        }
        g.drawRegion(img, sx, sy, w, h, transform, dx, dy, anchor);
    }

    /**
     * The map, the drops and the actors (sorted by y), without the HUD.
     */
    public static final void drawScene(Graphics g) {
        int vx = GameState.viewX;
        int vy = GameState.viewY;
        g.setClip(0, 0, 240, 320);
        TileMap.draw(g, vx, vy);
        EffectFactory.drawAll(g, vx, vy);
        Actor[] actors = GameState.actors;
        // order collects the indices of the actors not gone; n counts them.
        int[] order = new int[actors.length];
        int n = 0;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null || actors[i].hasFlag(256)) {
                continue;
            }
            // insertion by y
            int j = n++;
            // The strict > keeps actors with equal y in array order. Smaller y comes first, so
            // actors lower on the screen are painted later, on top.
            while (j > 0 && actors[order[j - 1]].state[9] > actors[i].state[9]) {
                order[j] = order[j - 1];
                j--;
            }
            order[j] = i;
        }
        for (int i = 0; i < n; i++) {
            Actor a = actors[order[i]];
            // state[8] and state[9] are map pixels; subtracting the view gives screen coordinates.
            a.paint(g, a.state[8] - vx, a.state[9] - vy);
        }
    }
}
