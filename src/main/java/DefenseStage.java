import javax.microedition.lcdui.Graphics;

public final class DefenseStage extends Actor {

    public static final short[][] frameTable = {{0, 0, 0, 0}, {1, 1, 1, 1}, {0, 0, 0, 0}, {0, 0, 0, 0}, {1, 1, 1, 1}, {2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4}, {6, 6, 6, 6}, {0, 0, 0, 0}, {7, 7, 7, 7}, {1, 1, 1, 1}, {1, 1, 1, 1}, {5, 5, 5, 5}};

    public final void initState() {
        tabIndex = new int[33];
        stats[15] = stats[15];
        tabIndex[8] = stats[23];
        tabIndex[9] = stats[24];
        tabIndex[26] = stats[22];
        tabIndex[27] = stats[21];
        tabIndex[24] = stats[20];
        tabIndex[25] = stats[19];
        tabIndex[2] = stats[16];
        tabIndex[3] = stats[17];
        tabIndex[21] = stats[18];
        tabIndex[29] = stats[25];
        tabIndex[32] = stats[26];
        tabIndex[28] = stats[27];
        tabIndex[31] = stats[29];
        tabIndex[30] = stats[30];
        tabIndex[12] = stats[35];
        tabIndex[18] = stats[36];
        tabIndex[13] = stats[37];
        tabIndex[19] = stats[38];
        tabIndex[14] = stats[39];
        tabIndex[20] = stats[40];
        // Two entries are filled from the same stat.
        tabIndex[4] = tabIndex[5] = stats[44];
        tabIndex[10] = stats[45];
        delay = 25;
    }

    public final void setFrame() {
        byte row = 0;
        switch (stats[3]) {
            case 5:
                row = variant;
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
        super.setAnimFrame(frameTable[stats[3]][(row << 2) + stats[15]]);
    }

    public final boolean isDone() {
        if (super.isDone()) {
            return true;
        } else {
            switch (stats[3]) {
                case 9:
                    return true;
                case 10:
                    return true;
                // State 11 falls through to return false after reset, which only restarts state 0
                // when hp is zero or below.
                case 11:
                    reset();
                default:
                    return false;
            }
        }
    }

    public final void reset() {
        if (hp <= 0) {
            enterState((short) 0);
            delay = 25;
        }

    }

    public final void advance() {
        if (delay > 0) {
            --delay;
        } else if (isTriggered()) {
            // Attacks are ignored while the delay counts down; after that, each tick only starts
            // state 5 if the hero is within range and hp is already zero or below.
            if (hp <= 0) {
                // The roll against tabIndex[28] picks variant 2 or 1, which checkStatus later
                // reads to choose between state 11 and state 0 when the state ends.
                if (TextRenderer.chance(tabIndex[28])) {
                    variant = 2;
                } else {
                    variant = 1;
                }

                enterState((short) 5);
            }
        }

    }

    public final void update() {
        advance();
    }

    public final void checkStatus() {
        if (!hitDone && getBonus() > 0) {
            statOffsets[1] += getBonus();
        }

        if (hasTarget()) {
            resolveTarget();
            if (isReady()) {
                hitDone = isHitting();
            }
        }

        // This fires on every call while the condition holds, not once.
        if (variant == 1 && statOffsets[0] == 4 && statOffsets[1] == 0) {
            GameState.notifyEvent(4, 300);
        }

        if (isFinished()) {
            if (variant == 1 || variant == 2) {
                hp = (short) tabIndex[29];
                enterState((short) 11);
            } else {
                enterState((short) 0);
            }
        }

    }

    public final void defend() {
        ++showStatus;
        // The label is shown only on the first call after the counter starts at zero.
        if (showStatus == 1) {
            showLabel(-1, "\u9632\u5fa1");
        }

        // temporarily replace the stored value with a rolled one while computing the bonus
        short savedValue = (short) tabIndex[2];
        // roll replaces tabIndex[2] only for the bonus calculation; the stored value is put back
        // right after, so later reads of tabIndex[2] see the value set in initState.
        tabIndex[2] = GameState.layouts[stats[6]].roll(stats[7], statOffsets[0]);
        calcDefenseBonus(getIndex());
        tabIndex[2] = savedValue;
        if (isFinished()) {
            if (TextRenderer.chance(tabIndex[31])) {
                variant = 0;
                enterState((short) 5);
            } else {
                enterState((short) 0);
            }
        }

    }

    public final void attack() {
        ++showStatus;
        boolean finished = false;
        switch (phase) {
            case 0:
                showQuests();
                break;
            case 1:
                showSkills();
                break;
            case 2:
                showSkills();
                // Ending early needs both the last step of the layout count and a second offset
                // above 20, and even then succeeds only one time in a hundred.
                if (statOffsets[0] + 1 >= GameState.layouts[stats[6]].counts[stats[7]] && statOffsets[1] > 20) {
                    if (TextRenderer.chanceOf(1, 100)) {
                        finished = true;
                    }
                }
                break;
            default:
                break;
        }

        if (finished) {
            enterState((short) 0);
            phase = 0;
        } else if (showStatus > 1 && isFinished()) {
            enterState((short) 0);
            phase = 0;
        }

    }

    public final void spawnEffects() {
        if (isFinished()) {
            // snap the spawn point to the tile grid
            int spawnX = stats[8] / GridMap.tileWidth() * GridMap.tileWidth() + 1;
            int spawnY = stats[9] / GridMap.tileHeight() * GridMap.tileHeight() + 1;
            EffectFactory effect = null;
            if (TextRenderer.chance(stats[31]) && stats[33] >= 0) {
                effect = EffectFactory.create((byte) 0, stats[33]);
                effect.spawn((short) spawnX, (short) spawnY);
            }

            if (TextRenderer.chance(stats[31]) && stats[32] >= 0) {
                effect = EffectFactory.create((byte) 1, stats[32]);
                effect.spawn((short) spawnX, (short) spawnY);
            }

            // Unlike the two effects above, this one needs a value strictly above zero, so an id
            // of 0 never spawns it.
            if (TextRenderer.chance(stats[31]) && stats[34] > 0) {
                effect = EffectFactory.create((byte) 2, stats[34]);
                effect.spawn((short) spawnX, (short) spawnY);
            }

            GameState.notifyEvent(4, 300);
        }

        super.spawnEffects();
    }

    public final boolean isTriggered() {
        return TextRenderer.inRange(Actor.getGroup(stats[15]), stats[8], stats[9], tabIndex[26], tabIndex[27], GameState.hero.stats[8], GameState.hero.stats[9]);
    }

    public final boolean isHitting() {
        boolean hit = false;

        for (int i = 0; i < GameState.targets.length; ++i) {
            if (TextRenderer.intersects(getSlot(), GameState.targets[i].getPosition()) && GameState.targets[i].hit(this)) {
                hit = true;
            }
        }

        if (hit == true) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean tryAttack(Actor attacker) {
        if (hp <= 0) {
            variant = 0;
            enterState((short) 5);
            return false;
        } else if (stats[3] != 7 && stats[3] != 2 && (stats[3] != 6 || guardTimer <= 0)) {
            int blockChance;
            // Block odds depend on where the hero stands: the full value when the hero's slot
            // matches the facing, a third when it matches this actor's own index, two thirds
            // otherwise. Dividing first truncates, e.g. 10 gives 3 and 6.
            if (getSlotOf(GameState.hero) == stats[15]) {
                blockChance = tabIndex[30];
            } else if (getIndex() == getSlotOf(GameState.hero)) {
                blockChance = tabIndex[30] / 3;
            } else {
                blockChance = tabIndex[30] / 3 * 2;
            }

            // statusFlags[2] turns blocking off whatever the roll gives.
            if (TextRenderer.chance(blockChance) && !statusFlags[2]) {
                // The attacker's slot is kept so state 7 knows which side the block came from;
                // tryAttackTarget enters state 7 without setting it.
                setSkillSlot(getSlotOf(attacker));
                enterState((short) 7);
                return false;
            } else {
                return super.tryAttack(attacker);
            }
        } else {
            return false;
        }
    }

    public final boolean tryAttackTarget(Target target) {
        if (stats[3] != 7 && stats[3] != 2 && (stats[3] != 6 || guardTimer <= 0)) {
            int blockChance;
            if (getSlotOf(GameState.hero) == stats[15]) {
                blockChance = tabIndex[30];
            } else if (getIndex() == getSlotOf(GameState.hero)) {
                blockChance = tabIndex[30] / 3;
            } else {
                blockChance = tabIndex[30] / 3 * 2;
            }

            if (TextRenderer.chance(blockChance) && !statusFlags[2]) {
                enterState((short) 7);
                return false;
            } else {
                return super.tryAttackTarget(target);
            }
        } else {
            return false;
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        super.paint(graphics, x, y);
    }
}
