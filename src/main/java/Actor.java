import javax.microedition.lcdui.Graphics;

/**
 * Base of the map actors (Hero, DefenseStage): template data, the state machine, animation,
 * hits and damage, movement on the tile map and the floating message.
 */
public abstract class Actor {

    /** Ticks a floating message stays up (rising 1 px a tick). */
    private static final int MESSAGE_TICKS = 14;

    /**
     * Template and runtime data: [0] type, [2] flags, [3] state, [6] sprite set, [7] action,
     * [8]/[9] x/y in pixels (the foot point), [15] facing, [16..45] template values.
     */
    public short[] state;
    /** Derived stats: [0] level, [2] speed, [4]/[5] HP, [6]/[7] MP, [8] attack, [9] defence, [10] exp, [11] gold. */
    public int[] stats;
    /** [0] frame of the current action, [1] tick within that frame. */
    public short[] animPos = new short[2];
    /** Part table, (type << 8) | level per part. */
    public short[] parts;
    /** Status effects: on flag, timer and strength; [2] = stunned. */
    public boolean[] statusOn = new boolean[3];
    public int[] bonusTable = new int[3];
    public short[] dataBuffer = new short[3];
    public byte actionVariant;
    public byte variantIndex;
    /** Ticks spent in the current state (counted by the state hooks). */
    public int frameCount;
    public boolean bonusApplied;
    public short attackerFacing;
    /** Hit type of the current hurt state: 0 hit-stun, else knockback. */
    public byte hitType;
    public int delay;
    /** Cooldown, counted down every tick. */
    public short cooldown;
    /** Hits are ignored in the hurt state while this is above 0. */
    public int guardTimer;

    private int hitFrame = -1;
    private boolean hitReady;
    private String message;
    private int messageColor;
    private int messageTimer;

    /** One 70 ms tick. */
    public void tick() {
        // Flag 256 means the actor is gone: it takes no more ticks, and paint draws nothing for
        // it. Only updateDying sets it, once the dying action has played.
        if (hasFlag(256)) {
            return;
        }
        // A true result skips the state hooks only. updateFrame, refresh and the three countdowns
        // still run that tick.
        if (!handleInput()) {
            switch (state[3]) {
            case 0:
                dispatchPendingAction();
                break;
            case 1:
                updateWalk();
                break;
            case 5:
                updateCombat();
                break;
            case 6:
                updateHurt();
                break;
            case 7:
                defend();
                break;
            case 8:
                updateDying();
                break;
            }
        }
        // This runs after the state hook, so a state changed this tick picks its action before the
        // animation steps.
        updateFrame();
        refresh();
        if (cooldown > 0) {
            cooldown--;
        }
        if (guardTimer > 0) {
            guardTimer--;
        }
        if (messageTimer > 0) {
            messageTimer--;
        }
    }

    // ---- hooks (overridden by the subclasses) ----

    /** Before the state hooks; true if the state was fully handled. */
    public boolean handleInput() {
        return false;
    }

    /** Chooses the action (state[7]) for the state, variant and facing. */
    public void updateFrame() {
    }

    /** State 0 (idle). */
    public void dispatchPendingAction() {
    }

    /** State 1 (walk). */
    public void updateWalk() {
    }

    /** Every tick, after the state hooks. */
    public void refresh() {
        advanceAnimation();
    }

    /** State 5 (attack). */
    public void updateCombat() {
    }

    /** State 6 (hurt). */
    public void updateHurt() {
    }

    /** State 7 (block). */
    public void defend() {
    }

    /** State 8 (dying): once the action has played, the actor is gone. */
    public void updateDying() {
        if (isActionFinished()) {
            setStatusFlag(256);
        }
    }

    /** Builds stats from the template. */
    public void resetState() {
    }

    public int getAttack() {
        return stats[8];
    }

    // ---- state and animation ----

    public void onEnterState(short newState) {
        // Entering a state, even the current one, restarts the animation and frameCount. Clearing
        // hitFrame to -1 lets frame 0 of the new state count as a fresh hit frame.
        state[3] = newState;
        animPos[0] = 0;
        animPos[1] = 0;
        frameCount = 0;
        bonusApplied = false;
        hitFrame = -1;
        updateFrame();
    }

    public void setAction(short action) {
        // Setting the action already playing keeps its frame and tick. Only a real change restarts
        // at frame 0.
        if (state[7] != action) {
            state[7] = action;
            animPos[0] = 0;
            animPos[1] = 0;
        }
    }

    public void advanceAnimation() {
        if (state[6] == -1) {
            return;
        }
        Button b = GameState.buttons[state[6]];
        if (++animPos[1] >= b.ticks) {
            animPos[1] = 0;
            // Actions loop back to frame 0 after the last frame. The end of an action is only seen
            // through isActionFinished.
            if (++animPos[0] >= b.counts[state[7]]) {
                animPos[0] = 0;
            }
        }
    }

    /** True on the last tick of the last frame of the current action. */
    public boolean isActionFinished() {
        if (state[6] == -1) {
            return true;
        }
        Button b = GameState.buttons[state[6]];
        // Example: with 6 frames at 2 ticks, this is true at frame 5 tick 1, the tick just before
        // the wrap.
        return animPos[0] >= b.counts[state[7]] - 1 && animPos[1] >= b.ticks - 1;
    }

    /** Extra ticks added at the start of an attack; no data gives one, so 0. */
    public int getAttackBonus() {
        return 0;
    }

    public boolean isHitFrame() {
        return state[6] != -1 && GameState.buttons[state[6]].isHitFrame(state[7], animPos[0]);
    }

    /** Marks the current hit frame as handled; canHitTargets is true once per hit frame. */
    public void advanceHit() {
        // This is true only on the first call in a new frame. A second call in the same frame
        // gives false.
        hitReady = hitFrame != animPos[0];
        hitFrame = animPos[0];
    }

    public boolean canHitTargets() {
        return hitReady;
    }

    public int getAttackType() {
        return state[6] == -1 ? 0 : GameState.buttons[state[6]].hitTypes[state[7]];
    }

    public void updateHitStun() {
    }

    /** Slides away in the attacker's facing by the action's per-frame roll. */
    public void updateKnockback() {
        int speed = stats[2];
        // Speed is swapped for the roll so moveInDirection moves by the roll, then restored.
        // Frames past the roll table give 0, so the slide stops.
        stats[2] = GameState.buttons[state[6]].roll(state[7], animPos[0]);
        moveInDirection(attackerFacing);
        stats[2] = speed;
    }

    // ---- position and direction ----

    /** Moves stats[2] px toward dir unless the foot box (12 x 6 px) would touch a blocked tile. */
    public void moveInDirection(int dir) {
        int x = state[8];
        int y = state[9];
        switch (dir) {
        case 0:
            x -= stats[2];
            break;
        case 1:
            x += stats[2];
            break;
        case 2:
            y -= stats[2];
            break;
        case 3:
            y += stats[2];
            break;
        }
        // The corners are x-6..x+5 and y-6..y-1. If any corner is blocked there is no move at all,
        // not even a shorter one.
        if (isBlocked(x - 6, y - 6) || isBlocked(x + 5, y - 6) || isBlocked(x - 6, y - 1) || isBlocked(x + 5, y - 1)) {
            return;
        }
        state[8] = (short) x;
        state[9] = (short) y;
    }

    /** Chest, wall and the map edge block; water blocks all but the hero in water form (or already in water). */
    private boolean isBlocked(int px, int py) {
        switch (TileMap.getTile(px, py)) {
        case 2:
        case 3:
            return true;
        case 0:
            // The second test uses the actor's current foot point, not the new one. So a hero
            // already standing on water can keep moving over water.
            return !(this == GameState.hero && (Hero.transformed || TileMap.getTile(state[8], state[9]) == 0));
        }
        return false;
    }

    public void setFacing(int dir) {
        state[15] = (short) dir;
    }

    /** The direction behind the actor. */
    public int backDirection() {
        // Facings are 0 left, 1 right, 2 up, 3 down. XOR with 1 swaps 0 with 1 and 2 with 3.
        return state[15] ^ 1;
    }

    /** The direction (facing code) from this actor toward other. */
    public int directionTo(Actor other) {
        int dx = other.state[8] - state[8];
        int dy = other.state[9] - state[9];
        // Ties go horizontal, so the same spot on both axes gives 1 (right).
        if (Math.abs(dx) >= Math.abs(dy)) {
            return dx < 0 ? 0 : 1;
        }
        return dy < 0 ? 2 : 3;
    }

    /** Orientation argument of TextRenderer.inRange: the facing itself. */
    public static int orientationOf(int facing) {
        return facing;
    }

    /** Body {x, y, w, h}: 16 x 24 px standing on the foot point. */
    public short[] getBodyArea() {
        return new short[]{(short) (state[8] - 8), (short) (state[9] - 24), 16, 24};
    }

    /** Attack box {x, y, w, h}: 28 px from the body centre toward the facing, 24 px across. */
    public short[] getAttackArea() {
        int cx = state[8];
        int cy = state[9] - 12;
        switch (state[15]) {
        case 0:
            return new short[]{(short) (cx - 28), (short) (cy - 12), 28, 24};
        case 1:
            return new short[]{(short) cx, (short) (cy - 12), 28, 24};
        case 2:
            return new short[]{(short) (cx - 12), (short) (cy - 28), 24, 28};
        default:
            return new short[]{(short) (cx - 12), (short) cy, 24, 28};
        }
    }

    public int getTileX() {
        // Integer division: pixels 0..tileWidth-1 are tile 0.
        return state[8] / GridMap.tileWidth();
    }

    public int getTileY() {
        return state[9] / GridMap.tileHeight();
    }

    public boolean hasFlag(int mask) {
        return (state[2] & mask) != 0;
    }

    public void setStatusFlag(int mask) {
        state[2] |= mask;
    }

    // ---- hits and damage ----

    /** Is hit by attacker; true if the hit was taken. */
    public boolean hitBy(Actor attacker) {
        return takeHit(attacker);
    }

    /** Is hit through a Target (its owner is the attacker). */
    public boolean canAct(Target t) {
        return takeHit(t.owner);
    }

    private boolean takeHit(Actor attacker) {
        // No hit is taken while dying (state 8 or flag 128) or once gone (flag 256).
        if (state[3] == 8 || hasFlag(128) || hasFlag(256)) {
            return false;
        }
        // The shown number and the HP lost come from the same calcDamage inputs. extra is 0 here,
        // so they match.
        showMessage(calcDamage(attacker.getAttack(), stats[9]), null);
        receiveAttack(attacker, 0);
        // A non-hero killed by this hit is already in state 8; returning keeps the hurt state from
        // replacing it. The hero at 0 HP still enters state 6.
        if (state[3] == 8) {
            return true;
        }
        attackerFacing = attacker.state[15];
        hitType = (byte) attacker.getAttackType();
        guardTimer = 4;
        onEnterState((short) 6);
        recordAttacker(attacker);
        return true;
    }

    /**
     * Takes the damage. At 0 HP the actor is marked dying (flag 128); any actor but the hero goes
     * to state 8 at once, and if the hero struck the blow he gains its experience and a half
     * (top or bottom, at random) of its kind's atlas card (template [41]).
     */
    public void receiveAttack(Actor attacker, int extra) {
        // extra is added after the defence cut, so defence does not reduce it. HP never goes below
        // 0.
        stats[4] -= calcDamage(attacker.getAttack(), stats[9]) + extra;
        if (stats[4] <= 0) {
            stats[4] = 0;
            setStatusFlag(128);
            if (this != GameState.hero) {
                onEnterState((short) 8);
                if (attacker == GameState.hero) {
                    GameState.hero.gainExp(this);
                    // This sets bit 1 or bit 2. OR keeps a half already held, so holding both
                    // halves gives 3, complete.
                    Atlas.collectState[state[41]] |= 1 + TextRenderer.random(2);
                }
            }
        }
    }

    /** Attack less half the defence, at least 1. */
    public int calcDamage(int atk, int def) {
        // Example: attack 20 against defence 15 gives 20 - 7 = 13. Attack 5 against defence 20
        // gives -5, raised to 1.
        int d = atk - def / 2;
        return d < 1 ? 1 : d;
    }

    /** Hero tells who hit him; nothing in the game reads it, so nothing is kept. */
    public void recordAttacker(Actor a) {
    }

    public void recoverHp(int n) {
        // HP is capped at stats[5]. There is no lower bound, so a negative n can take HP below 0.
        stats[4] = Math.min(stats[4] + n, stats[5]);
    }

    public void recoverMp(int n) {
        stats[6] = Math.min(stats[6] + n, stats[7]);
    }

    /** Ends status effect i. */
    public void endStatus(byte i) {
        statusOn[i] = false;
        bonusTable[i] = 0;
        dataBuffer[i] = 0;
    }

    // ---- drawing ----

    /** Floating text over the actor: the number value when text is null (damage), else text. */
    public void showMessage(int value, String text) {
        message = text == null ? String.valueOf(value) : text;
        // Damage shows red. Text shows yellow with a negative value, otherwise white.
        messageColor = text == null ? 0xFF4040 : (value < 0 ? 0xFFFF00 : 0xFFFFFF);
        messageTimer = MESSAGE_TICKS;
    }

    /** x, y: the foot point on the screen. */
    public void paint(Graphics g, int x, int y) {
        if (hasFlag(256)) {
            return;
        }
        if (state[6] != -1) {
            GameState.buttons[state[6]].drawFrame(g, state[7], animPos[0], x, y, state[15] == 1);
        }
        if (messageTimer > 0) {
            // The text starts 26 px above the foot point and rises 1 px a tick, up to 13 px higher
            // on its last tick.
            TextRenderer.drawText(g, message, x, y - 26 - (MESSAGE_TICKS - messageTimer),
                    Graphics.BOTTOM | Graphics.HCENTER, messageColor, 0);
        }
    }
}
