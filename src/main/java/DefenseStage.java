/*
 * An enemy actor that waits, attacks when the hero enters a zone in front of it, and may block
 * incoming hits with a chance that depends on its facing. resetState copies configuration from
 * state into stats and sets a start delay. advance counts that delay down, then enters state 5
 * when isTriggered passes and cooldown allows it. updateCombat runs the attack, applies hits
 * through hitTargets and, when the attack ends, either sets cooldown and enters state 11 or
 * returns to state 0. hitBy and canAct share one block-chance rule and enter state 7 on a
 * successful roll, while defend, updateHurt and updateDying drive the remaining states tick by
 * tick.
 */
import javax.microedition.lcdui.Graphics;

public final class DefenseStage extends Actor {

    /**
     * Indexed by state[3], then by row times four plus facing; state 5 has three rows, so for
     * actionVariant 2 with facing 1 the index is (2<<2)+1 = 9, which gives frame 4.
     */
    public static final short[][] frameTable = {{0, 0, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}, {1, 1, 1, 1}, {2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4}, {6, 6, 6, 6}, {0, 0, 0, 0}, {7, 7, 7, 7}, {1, 1, 1, 1}, {1, 1, 1, 1}, {5, 5, 5, 5}};

    /**
     * Allocates a fresh 33-entry stats array on each call, so any slot not copied here reads zero;
     * the delay of 25 holds off advance for 25 ticks.
     */
    public final void resetState() {
        stats = new int[33];
        state[15] = state[15];
        stats[8] = state[23];
        stats[9] = state[24];
        stats[26] = state[22];
        stats[27] = state[21];
        stats[24] = state[20];
        stats[25] = state[19];
        stats[2] = state[16];
        stats[3] = state[17];
        stats[21] = state[18];
        stats[29] = state[25];
        stats[32] = state[26];
        stats[28] = state[27];
        stats[31] = state[29];
        stats[30] = state[30];
        stats[12] = state[35];
        stats[18] = state[36];
        stats[13] = state[37];
        stats[19] = state[38];
        stats[14] = state[39];
        stats[20] = state[40];
        // Both slots receive the same source value.
        stats[4] = stats[5] = state[44];
        stats[10] = state[45];
        delay = 25;
    }

    /**
     * Only state 5 uses a non-zero row; every other state uses row 0, so state[3] must stay within
     * 0..11 and state[15] within 0..3 to index frameTable.
     */
    public final void updateFrame() {
        byte row = 0;
        switch (state[3]) {
            case 5:
                row = actionVariant;
                break;
            case 6:
                row = 0;
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            default:
                break;
        }
        // each row of a state's frames holds four entries, one per facing
        super.setAction(frameTable[state[3]][(row << 2) + state[15]]);
    }

    /**
     * Returns true when the superclass handles the input, or while in state 9 or 10.
     */
    public final boolean handleInput() {
        if (super.handleInput()) {
            return true;
        } else {
            switch (state[3]) {
                case 9:
                    return true;
                case 10:
                    return true;
                // State 11 falls through to return false after reset, which only restarts state 0
                // when cooldown is zero or below.
                case 11:
                    reset();
                default:
                    return false;
            }
        }
    }

    /**
     * Does nothing while cooldown is positive; otherwise it returns to state 0 and restarts the
     * 25-tick delay, so the trigger check waits again.
     */
    public final void reset() {
        if (cooldown <= 0) {
            onEnterState((short) 0);
            delay = 25;
        }

    }

    /**
     * The delay is checked first, so isTriggered is evaluated only once the delay reaches zero,
     * and it is evaluated even while cooldown is still positive.
     */
    public final void advance() {
        if (delay > 0) {
            --delay;
        } else if (isTriggered()) {
            // Attacks are ignored while the delay counts down; after that, each tick only starts
            // state 5 if the hero is within range and cooldown is already zero or below.
            if (cooldown <= 0) {
                // The roll against stats[28] picks actionVariant 2 or 1, which updateCombat later
                // reads to choose between state 11 and state 0 when the state ends.
                if (TextRenderer.chance(stats[28])) {
                    actionVariant = 2;
                } else {
                    actionVariant = 1;
                }

                onEnterState((short) 5);
            }
        }

    }

    /**
     * Runs the same trigger logic as advance.
     */
    public final void dispatchPendingAction() {
        advance();
    }

    public final void updateCombat() {
        // The attack bonus is added to animPos[1] on each tick while bonusApplied is false, and
        // hitTargets sets bonusApplied to true once a hit lands.
        if (!bonusApplied && getAttackBonus() > 0) {
            animPos[1] += getAttackBonus();
        }

        if (isHitFrame()) {
            advanceHit();
            if (canHitTargets()) {
                bonusApplied = hitTargets();
            }
        }

        // With variant 1, event 4 fires when the animation sits at index 4 with sub-position 0.
        if (actionVariant == 1 && animPos[0] == 4 && animPos[1] == 0) {
            GameState.notifyEvent(4, 300);
        }

        // Variant 0, set by defend and hitBy, returns straight to state 0 with no cooldown;
        // variants 1 and 2, chosen in advance, load cooldown from stats[29] and go to state 11.
        if (isActionFinished()) {
            if (actionVariant == 1 || actionVariant == 2) {
                cooldown = (short) stats[29];
                onEnterState((short) 11);
            } else {
                onEnterState((short) 0);
            }
        }

    }

    public final void defend() {
        // The message is shown on the tick where frameCount reaches 1.
        ++frameCount;
        if (frameCount == 1) {
            showMessage(-1, "\u9632\u5fa1");
        }

        // temporarily replace the stored value with a rolled one while computing the bonus
        short speed = (short) stats[2];
        // roll replaces stats[2] only for the bonus calculation; the stored value is put back
        // right after, so later reads of stats[2] see the value set in resetState.
        stats[2] = GameState.buttons[state[6]].roll(state[7], animPos[0]);
        moveInDirection(backDirection());
        stats[2] = speed;
        // When the motion ends, a roll against stats[31] starts a variant-0 counterattack, which
        // updateCombat later ends in state 0 without cooldown.
        if (isActionFinished()) {
            if (TextRenderer.chance(stats[31])) {
                actionVariant = 0;
                onEnterState((short) 5);
            } else {
                onEnterState((short) 0);
            }
        }

    }

    /**
     * Hit type 0 runs stun and types 1 and 2 run knockback. Type 2 may also end early: once the
     * animation is on its last index and animPos[1] exceeds 20, a 1-in-100 roll on each tick ends
     * it. Both exit paths reset hitType to 0.
     */
    public final void updateHurt() {
        ++frameCount;
        boolean finished = false;
        switch (hitType) {
            case 0:
                updateHitStun();
                break;
            case 1:
                updateKnockback();
                break;
            case 2:
                updateKnockback();
                if (animPos[0] + 1 >= GameState.buttons[state[6]].counts[state[7]] && animPos[1] > 20) {
                    if (TextRenderer.chanceOf(1, 100)) {
                        finished = true;
                    }
                }
                break;
            default:
                break;
        }

        if (finished) {
            onEnterState((short) 0);
            hitType = 0;
        } else if (frameCount > 1 && isActionFinished()) {
            onEnterState((short) 0);
            hitType = 0;
        }

    }

    public final void updateDying() {
        if (isActionFinished()) {
            // snap the spawn point to the tile grid
            int spawnX = state[8] / GridMap.tileWidth() * GridMap.tileWidth() + 1;
            // For example, with a tile height of 16 and state[9] = 50, spawnY = 50/16*16+1 = 49.
            int spawnY = state[9] / GridMap.tileHeight() * GridMap.tileHeight() + 1;
            EffectFactory effect = null;
            // Each of the three drops rolls state[31] on its own, so zero to three effects can
            // spawn; types 0 and 1 accept an id of 0, while type 2 needs an id above 0.
            if (TextRenderer.chance(state[31]) && state[33] >= 0) {
                effect = EffectFactory.create((byte) 0, state[33]);
                effect.spawn((short) spawnX, (short) spawnY);
            }

            if (TextRenderer.chance(state[31]) && state[32] >= 0) {
                effect = EffectFactory.create((byte) 1, state[32]);
                effect.spawn((short) spawnX, (short) spawnY);
            }

            if (TextRenderer.chance(state[31]) && state[34] > 0) {
                effect = EffectFactory.create((byte) 2, state[34]);
                effect.spawn((short) spawnX, (short) spawnY);
            }

            // Fires only once the dying animation has finished, whereas super.updateDying runs on
            // every tick.
            GameState.notifyEvent(4, 300);
        }

        super.updateDying();
    }

    /**
     * Passes the facing's orientation, the actor's own position, stats[26] and stats[27] (copied
     * from state[22] and state[21]) and the hero's position to the range test.
     */
    public final boolean isTriggered() {
        return TextRenderer.inRange(Actor.orientationOf(state[15]), state[8], state[9], stats[26], stats[27], GameState.hero.state[8], GameState.hero.state[9]);
    }

    public final boolean hitTargets() {
        boolean hit = false;

        // The loop does not stop at the first hit, so every overlapping target receives hit(this);
        // short-circuit evaluation calls hit only when the areas intersect.
        for (int i = 0; i < GameState.targets.length; ++i) {
            if (TextRenderer.intersects(getAttackArea(), GameState.targets[i].getBodyArea()) && GameState.targets[i].hit(this)) {
                hit = true;
            }
        }

        if (hit == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * With cooldown at zero or below, the hit is not taken and a variant-0 counterattack starts
     * instead. States 7 and 2, and state 6 while guardTimer is positive, ignore the hit. Block
     * chance is the full stats[30] when facing the hero, a third when the hero is behind, and two
     * thirds otherwise; with 50 this gives 50, 16 and 32.
     */
    public final boolean hitBy(Actor attacker) {
        if (cooldown <= 0) {
            actionVariant = 0;
            onEnterState((short) 5);
            return false;
        } else if (state[3] != 7 && state[3] != 2 && (state[3] != 6 || guardTimer <= 0)) {
            int blockChance;
            if (directionTo(GameState.hero) == state[15]) {
                blockChance = stats[30];
            } else if (backDirection() == directionTo(GameState.hero)) {
                blockChance = stats[30] / 3;
            } else {
                blockChance = stats[30] / 3 * 2;
            }

            // statusOn[2] turns blocking off whatever the roll gives.
            if (TextRenderer.chance(blockChance) && !statusOn[2]) {
                // The attacker's slot is kept so state 7 knows which side the block came from;
                // canAct enters state 7 without setting it.
                setFacing(directionTo(attacker));
                onEnterState((short) 7);
                return false;
            } else {
                return super.hitBy(attacker);
            }
        } else {
            return false;
        }
    }

    /**
     * Applies the same exclusions and block roll as hitBy, but has no cooldown counterattack and
     * does not turn to face the attacker.
     */
    public final boolean canAct(Target target) {
        if (state[3] != 7 && state[3] != 2 && (state[3] != 6 || guardTimer <= 0)) {
            int blockChance;
            if (directionTo(GameState.hero) == state[15]) {
                blockChance = stats[30];
            } else if (backDirection() == directionTo(GameState.hero)) {
                blockChance = stats[30] / 3;
            } else {
                blockChance = stats[30] / 3 * 2;
            }

            if (TextRenderer.chance(blockChance) && !statusOn[2]) {
                onEnterState((short) 7);
                return false;
            } else {
                return super.canAct(target);
            }
        } else {
            return false;
        }
    }

    /**
     * Delegates drawing unchanged to Actor.
     */
    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
    }
}
