import javax.microedition.lcdui.Graphics;

/**
 * One sprite set (GameState.buttons[set]): 1 UI, 2 hero, 3 hero water form, 4 DefenseStage.
 * No art ships with the game: every frame is drawn as a plain box.
 */
public final class Button {

    // Hero actions (sets 2 and 3): 0-2 stand, 3-5 walk, 9-11 attack, 12-14 combo, 15-21 skills,
    // 25-27 hurt, 28-30 die, 38 heal effect, 39 recover effect; each triple is left/right, up, down.
    private static final short[] HERO_COUNTS = {2, 2, 2, 4, 4, 4, 1, 1, 1, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6,
            6, 6, 1, 1, 1, 3, 3, 3, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 6, 6};
    // bit f set: frame f is a hit frame
    private static final short[] HERO_HITS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 4, 4, 20, 20, 20, 20, 20,
            20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // 0 hit-stun, 2 knockback
    private static final short[] HERO_TYPES = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    // look of the placeholder: 0 stand, 1 walk, 2 attack, 3 hurt, 4 die, 5 effect
    private static final byte[] HERO_LOOKS = {0, 0, 0, 1, 1, 1, 0, 0, 0, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2,
            2, 2, 0, 0, 0, 3, 3, 3, 4, 4, 4, 0, 0, 0, 0, 0, 0, 0, 5, 5};

    // DefenseStage actions: 0 stand (also block), 1 frozen, 2 attack, 3 heavy attack, 4 attack 2,
    // 5 cooldown, 6 hurt, 7 die
    private static final short[] DS_COUNTS = {2, 2, 5, 6, 5, 2, 3, 4};
    /**
     * Bit f marks a hit frame. 8 is frame 3 of the 5-frame attack; 16 is frame 4 of the heavy
     * attack. In HERO_HITS, 4 is frame 2 and 20 is frames 2 and 4.
     */
    private static final short[] DS_HITS = {0, 0, 8, 16, 8, 0, 0, 0};
    private static final short[] DS_TYPES = {0, 0, 0, 2, 0, 0, 0, 0};
    private static final byte[] DS_LOOKS = {0, 0, 2, 2, 2, 0, 3, 4};

    // UI: 21 coin
    private static final short[] UI_COUNTS = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 4};
    /**
     * Every UI action has no hit frames and hit type 0.
     */
    private static final short[] UI_ZERO = new short[22];
    private static final byte[] UI_LOOKS = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 5};

    // per set: ticks per frame, box width, height, colour
    private static final int[][] SETS = {null, {3, 10, 10, 0xFFD700}, {2, 16, 24, 0x3060E0},
            {2, 20, 12, 0x40C0E0}, {3, 18, 24, 0xC03030}};

    // per-frame displacement (px a tick) of hurt slides and the block slide (DS stand)
    private static final short[][] HERO_ROLLS = new short[40][];
    private static final short[][] DS_ROLLS = new short[8][];
    static {
        // The three hurt actions share one array: 3, 2, 1 px on frames 0-2, then 0.
        HERO_ROLLS[25] = HERO_ROLLS[26] = HERO_ROLLS[27] = new short[]{3, 2, 1};
        DS_ROLLS[6] = new short[]{3, 2, 1};
        DS_ROLLS[0] = new short[]{2, 1};
    }

    /** Frames per action. */
    public short[] counts;
    /** Hit type per action (getAttackType). */
    public short[] hitTypes;
    /** Ticks per frame. */
    public int ticks;
    private short[] hits;
    private byte[] looks;
    private short[][] rolls;
    private int set;

    public Button(int set) {
        this.set = set;
        // SETS[0] is null, so only sets 1 to 4 can be built.
        ticks = SETS[set][0];
        switch (set) {
        case 1:
            counts = UI_COUNTS;
            hits = hitTypes = UI_ZERO;
            looks = UI_LOOKS;
            // All rolls are null, so roll gives 0 for every UI action.
            rolls = new short[22][];
            break;
        case 4:
            counts = DS_COUNTS;
            hits = DS_HITS;
            hitTypes = DS_TYPES;
            looks = DS_LOOKS;
            rolls = DS_ROLLS;
            break;
        default:
            counts = HERO_COUNTS;
            hits = HERO_HITS;
            hitTypes = HERO_TYPES;
            looks = HERO_LOOKS;
            rolls = HERO_ROLLS;
        }
    }

    public boolean isHitFrame(int action, int frame) {
        // Example: hits 20 on frame 4 gives 20 >> 4 = 1, a hit frame.
        return (hits[action] >> frame & 1) != 0;
    }

    public int roll(int action, int frame) {
        short[] r = rolls[action];
        return r == null || frame >= r.length ? 0 : r[frame];
    }

    /** Default part table (six parts, all type 0 level 0); a fresh copy each call. */
    public short[] defaultParts() {
        return new short[6];
    }

    /** Steps a stand-alone effect: st = {frame, tick}; back to {0, 0} when it has played. */
    public void updateEffect(short anim, short[] st) {
        if (++st[1] >= ticks) {
            st[1] = 0;
            // Wraps like advanceAnimation, so {0, 0} after the last frame marks the effect as
            // played.
            if (++st[0] >= counts[anim]) {
                st[0] = 0;
            }
        }
    }

    /** Placeholder frame: a plain box standing on (x, y) (UI: centred), a tick mark on the facing side. */
    public void drawFrame(Graphics g, int anim, int frame, int x, int y, boolean flip) {
        int w = SETS[set][1];
        int h = SETS[set][2];
        int color = SETS[set][3];
        switch (looks[anim]) {
        case 1:
            // Walk frames bob 1 px up on odd frames.
            y -= frame & 1;
            break;
        case 3:
            color = 0xFFFFFF;
            break;
        case 4:
            // Dying shrinks the box. Example: 4 frames of height 24 give 24, 18, 12, 6.
            h = h * (counts[anim] - frame) / counts[anim];
            break;
        case 5:
            if (set == 1) {
                // coin: turns by narrowing
                w -= 3 * frame;
                y += h / 2;
            } else {
                // effect over the head, rising
                w = h = 6;
                y -= 28 + 3 * frame;
                color = anim == 38 ? 0x40FF40 : 0xFFFF40;
            }
            break;
        }
        g.setColor(color);
        g.fillRect(x - w / 2, y - h, w, h);
        g.setColor(0);
        // One pixel less in each direction, so the outline covers the same pixels as the fill.
        g.drawRect(x - w / 2, y - h, w - 1, h - 1);
        if (set == 1 || looks[anim] == 5) {
            return;
        }
        // flip is true when facing right (paint passes state[15] == 1), so the mark goes on the
        // right edge.
        int side = flip ? x + w / 2 : x - w / 2 - 3;
        g.setColor(0xFFFFFF);
        if (looks[anim] == 2) {
            // attack: a stub growing toward the facing side
            int len = 3 + 2 * frame;
            // The stub grows 2 px a frame: 3 px on frame 0, 13 px on frame 5.
            g.fillRect(flip ? x + w / 2 : x - w / 2 - len, y - h / 2 - 1, len, 3);
        } else {
            g.fillRect(side, y - h / 2 - 1, 3, 3);
        }
    }
}
