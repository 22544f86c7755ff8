/**
 * Key state as bit masks (1 up, 2 down, 4 left, 8 right, 16 lock toggle, 32/64/256/512/1024/2048
 * quick slots 0..5, 128 attack, 4096 left soft key, 8192 right soft key, 16384 fire, 32768 back).
 * The Canvas feeds it from the event thread; the game thread holds the Input class lock while a
 * tick runs, so a key never arrives in the middle of a tick.
 */
public final class Input {

    // keys that went down since the last update (edges)
    private static int pressed;
    // keys down now
    private static int held;

    /**
     * Did a key of mask go down this tick.
     */
    public static final boolean isKeyPressed(int mask) {
        // With several bits in mask, this is true when any of them went down.
        return (pressed & mask) != 0;
    }

    /**
     * Is a key of mask down now.
     */
    public static final boolean isKeyHeld(int mask) {
        return (held & mask) != 0;
    }

    /**
     * Forget the pressed and held keys.
     */
    public static final synchronized void clear() {
        // Held keys are dropped as well, so a key held through clear counts as up until it is
        // pressed again.
        pressed = 0;
        held = 0;
    }

    /**
     * A key went down (from the Canvas). The edge stays until the end of the next tick, so a key
     * pressed and released between two ticks still counts once.
     */
    public static final synchronized void keyPressed(int mask) {
        // A mask of 0 (an unmapped key) changes nothing.
        pressed |= mask;
        held |= mask;
    }

    /**
     * A key went up (from the Canvas).
     */
    public static final synchronized void keyReleased(int mask) {
        // Only held changes; the edge set by keyPressed stays until update.
        held &= ~mask;
    }

    /**
     * End of a tick: the edges have been seen.
     */
    public static final synchronized void update() {
        // Held keys stay; only the edges are cleared. GameState.tick calls this after each state
        // update.
        pressed = 0;
    }
}
