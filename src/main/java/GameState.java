import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Game state: the world (hero, actors, camera), the state machine with its per-tick update and
 * paint, saving and loading, and the game data the menus read.
 * States: 2 title, 4 chest event, 7 hub menu, 8 play, 12 menu without map, 15 mall,
 * 17 billing action, 24 craft, 34 shortcut setup.
 */
public final class GameState {

    public static Hero hero;
    // sprite sets: 1 UI, 2 hero, 3 hero water form, 4 DefenseStage (0 unused)
    public static Button[] buttons;
    public static Actor[] actors;
    public static int activeCount;
    public static int[] activeIndices;
    // per actor type (state[0]): bit 1 = can be attacked by the hero
    public static byte[] actorTypeFlags = {0, 1};
    public static Target[] targets;
    // camera in tiles {firstTileX, firstTileY, tilesAcross, tilesDown}
    public static short[] viewRect = new short[4];
    // camera top-left in pixels
    public static int viewX;
    public static int viewY;

    public static int lockMode;
    public static boolean lockCamera;
    public static boolean lockTarget;
    public static boolean inputLocked;
    public static boolean fistEnabled;

    public static byte state;
    public static byte previousState;
    public static int screenId;

    public static boolean[] slotUsed = new boolean[2];
    // record store the saves live in (GameMenu saves to the same one)
    private static final String RMS_NAME = "DS_RMS_GAME";

    public static boolean soundOn = true;
    public static int lastSoundId = -1;
    public static int lastSoundMode;

    public static int[] gameVars = new int[64];
    public static byte[] mainMenuCursor = new byte[9];
    // UI picture pack
    public static String uiPackPath = "/ui.pak";
    // {level cap, opened 0/1}
    public static int[][] levelLimits = {{25, 0}, {35, 0}};
    public static byte selectedLimit = -1;

    public static boolean chestOpen;
    public static boolean chestPending;
    public static boolean unlockSucceeded;
    public static boolean unlockFailed;
    public static boolean keyPrompt;
    public static int unlockRange;
    // the map's chest has been opened
    private static boolean chestOpened;

    // quests: activeQuests holds int[]{questId, progress, goal}; questTexts a title and a
    // description per quest; questStates 0 not accepted, 1 in progress, 99 done, 100 finished
    public static Vector activeQuests = new Vector();
    public static final String[] questTexts = {"寻找钥匙", "村口老人丢了一把铜钥匙，帮他找回来。",
            "清剿青狼", "消灭10只青狼后回村复命。"};
    public static byte[] questStates = new byte[2];

    public static final String[] titles = {"无名小卒", "初出茅庐", "小有名气", "一方豪侠", "武林宗师"};

    // title screen: cursor 0 new game, 1/2 the save slots
    private static int titleCursor;
    private static String[] titleLabels;

    // facing (0 left, 1 right, 2 up, 3 down) -> direction key mask
    private static final int[] FACING_KEYS = {4, 8, 1, 2};

    /**
     * Change state. previousState is kept only when the state changes; the entry action runs
     * every time.
     */
    public static final void setState(byte newState) {
        // Re-entering the current state keeps previousState, so a state never becomes its own
        // previous one.
        if (newState != state) {
            previousState = state;
        }
        state = newState;
        switch (newState) {
        case 2:
            GameMenu.clearStack();
            readSlotsUsed();
            titleLabels = loadNames();
            titleCursor = 0;
            break;
        case 4:
            // chest event: the bag picks a key, on its 物品 tab (keys); cancelled -> back to play
            if (chestOpen) {
                // startTab is 1 only for this push and is set back to 0 afterwards, so other bag
                // openings start on the first tab.
                GameMenu.startTab = 1;
                GameMenu.pushId(21);
                GameMenu.startTab = 0;
            } else {
                // Entered without an open chest: the pending chest is dropped and play resumes.
                chestPending = false;
                setState((byte) 8);
            }
            break;
        case 7:
        case 12:
            // States 7 and 12 push the same hub screen (14).
            GameMenu.pushId(14);
            break;
        case 8:
            GameMenu.clearStack();
            break;
        case 15:
            GameMenu.pushId(12);
            break;
        case 17:
            // State 17 bounces back at once. previousState holds the state before 17; this nested
            // call makes 17 the previous state and runs that state's entry action again.
            setState(previousState);
            break;
        case 24:
            GameMenu.pushId(10);
            break;
        case 34:
            GameMenu.pushId(11);
            break;
        }
    }

    /**
     * One 70 ms tick of the current state; the key edges are used up at its end.
     */
    public static final void tick() {
        switch (state) {
        case 2:
            if (Input.isKeyPressed(1)) {
                // Up adds 2 mod 3, which steps back with wrap: 0 -> 2 -> 1 -> 0.
                titleCursor = (titleCursor + 2) % 3;
            } else if (Input.isKeyPressed(2)) {
                titleCursor = (titleCursor + 1) % 3;
            } else if (Input.isKeyPressed(20480)) {
                if (titleCursor == 0) {
                    newGame();
                } else {
                    loadGame(titleCursor);
                }
            }
            break;
        case 4:
            updateMenu();
            // the bag popped after using a key
            if (unlockSucceeded) {
                hero.addGold(300);
                hero.addEquipment(4);
                hero.showMessage(0, "宝箱打开了!金钱+300");
                chestOpened = true;
            } else if (unlockFailed) {
                hero.showMessage(0, "开锁失败");
            }
            if (unlockSucceeded || unlockFailed) {
                // Both flags are used up here, so the reward or the message comes only once.
                unlockSucceeded = unlockFailed = false;
                chestOpen = false;
                setState((byte) 8);
            }
            break;
        case 7:
        case 12:
        case 15:
        case 24:
        case 34:
            updateMenu();
            break;
        case 8:
            updatePlay();
            break;
        }
        // Runs after every state, including one that changed this tick. The press that caused the
        // change is therefore not seen again by the new state.
        Input.update();
    }

    /**
     * A menu state: the dialog if one is up, else the current menu screen.
     */
    private static void updateMenu() {
        GameMenu.refreshPendingFlags();
        if (GameMenu.dialogOpen) {
            GameMenu.updateDialog();
        } else {
            GameMenu.updateCurrent();
        }
    }

    private static void updatePlay() {
        // the chest: fire or a step toward a chest tile in front of the hero
        int facing = hero.state[15];
        int x = hero.state[8];
        int y = hero.state[9];
        if (facing == 0) {
            x -= GridMap.tileWidth();
        } else if (facing == 1) {
            x += GridMap.tileWidth();
        } else if (facing == 2) {
            y -= GridMap.tileHeight();
        } else {
            y += GridMap.tileHeight();
        }
        // Tile 2 is the chest. Fire, or pressing toward the facing direction, starts the event,
        // once per game (chestOpened is saved).
        if (!chestOpened && TileMap.getTile(x, y) == 2
                && (Input.isKeyPressed(16384) || Input.isKeyPressed(FACING_KEYS[facing]))) {
            chestPending = chestOpen = true;
            GameMenu.pickingChestKey = true;
            unlockRange = 100;
            setState((byte) 4);
            // Returns before anything else updates, so nothing moves on the tick the chest event
            // starts.
            return;
        }
        // Drops are picked up before the effect timers and the actors run.
        EffectFactory.updateAll();
        Hero.tickEffects();
        for (int j = 0; j < activeCount; j++) {
            actors[activeIndices[j]].tick();
        }
        // the hero is gone (died): play ends on the title screen
        if (hero.hasFlag(256)) {
            setState((byte) 2);
            return;
        }
        // Rebuilt after the actor ticks, so an actor gone this tick is no longer ticked from the
        // next tick on.
        updateActive();
        if (!lockCamera) {
            updateCamera();
        }
        // The soft keys are read after the world has ticked: left opens the hub (7), right the
        // mall (15).
        if (Input.isKeyPressed(4096)) {
            setState((byte) 7);
        } else if (Input.isKeyPressed(8192)) {
            setState((byte) 15);
        }
    }

    // indices of the actors not gone (flag 256)
    private static void updateActive() {
        activeCount = 0;
        for (int i = 0; i < actors.length; i++) {
            // Every entry is read, so actors must hold no null. activeIndices has room for
            // actors.length indices.
            if (!actors[i].hasFlag(256)) {
                activeIndices[activeCount++] = i;
            }
        }
    }

    // camera centred on the hero, kept inside the map
    private static void updateCamera() {
        // Example for a 640 px wide map: hero at x 100 gives 100 - 120 = -20, so 0; at x 600 it
        // gives 480, clamped to 400. A map narrower than 240 px gives 0.
        viewX = Math.max(0, Math.min(hero.state[8] - 120, TileMap.pixelWidth() - 240));
        viewY = Math.max(0, Math.min(hero.state[9] - 160, TileMap.pixelHeight() - 320));
        int tw = GridMap.tileWidth();
        int th = GridMap.tileHeight();
        viewRect[0] = (short) (viewX / tw);
        viewRect[1] = (short) (viewY / th);
        // Counts the tiles touched by columns viewX to viewX+239. viewX 8 covers tiles 0 to 15, so
        // 16 across; viewX 0 gives 15.
        viewRect[2] = (short) ((viewX + 239) / tw - viewRect[0] + 1);
        viewRect[3] = (short) ((viewY + 319) / th - viewRect[1] + 1);
    }

    /**
     * Paint the current state.
     */
    public static final void paint(Graphics g) {
        g.setClip(0, 0, 240, 320);
        switch (state) {
        case 2:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setFont(Font.getDefaultFont());
            for (int i = 0; i < 3; i++) {
                g.setColor(i == titleCursor ? 0xFFFF00 : 0xFFFFFF);
                // titleLabels is filled on entering state 2, so state 2 must be entered through
                // setState before it is painted.
                g.drawString(i == 0 ? "新游戏" : titleLabels[i - 1], 120, 120 + i * 30,
                        Graphics.HCENTER | Graphics.TOP);
            }
            break;
        case 4:
        case 7:
        case 12:
        case 15:
        case 24:
        case 34:
            GameMenu.drawStack(g);
            if (GameMenu.dialogOpen) {
                GameMenu.drawDialog(g);
            }
            break;
        case 8:
            Game.drawScene(g);
            int[] s = hero.stats;
            int h = Font.getDefaultFont().getHeight();
            g.setFont(Font.getDefaultFont());
            drawHudLine(g, "HP " + s[4] + "/" + s[5] + "  MP " + s[6] + "/" + s[7], 2);
            drawHudLine(g, "等级 " + s[0] + "  金钱 " + s[11], 2 + h);
            Hero.drawQuickSlots(g);
            break;
        }
    }

    // white text with a black shadow
    private static void drawHudLine(Graphics g, String text, int y) {
        // The shadow is drawn first, 1 px right and down, so the white text stays on top.
        g.setColor(0);
        g.drawString(text, 5, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xFFFFFF);
        g.drawString(text, 4, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * Start a new game: fresh game data, the world from the map's spawns, the starting items,
     * then play.
     */
    public static final void newGame() {
        // resetData must come before createWorld, and the starting items after it. The bag lives
        // in Hero's statics, and createWorld makes the hero object.
        resetData();
        createWorld();
        hero.addEquipment(0);
        hero.addEquipment(1);
        hero.addEquipment(3);
        hero.addEquipment(5);
        hero.addEquipment(7);
        hero.addEquipment(9);
        for (int i = 0; i < 3; i++) {
            hero.addDrug(0);
            hero.addDrug(1);
            hero.addDrug(2);
            hero.addDrug(8);
        }
        hero.addDrug(3);
        hero.addDrug(10);
        hero.addDrug(4);
        hero.addDrug(5);
        hero.addDrug(5);
        hero.addDrug(6);
        hero.addDrug(7);
        hero.addDrug(9);
        hero.addGold(2000);
        setState((byte) 8);
    }

    /**
     * Continue from save slot 1 or 2; false (and nothing changes) when the slot is empty.
     */
    public static final boolean loadGame(int slot) {
        byte[] data = readRecord(slot);
        if (data == null) {
            return false;
        }
        // The world is rebuilt before parsing. A record that fails to parse returns false with the
        // data and world already reset and the state left as it was.
        resetData();
        createWorld();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            // The level short, written first for the slot label, is skipped here.
            in.readShort();
            // Fields are read in exactly the order saveGame writes them, so a change to one method
            // must be made to both.
            hero.load(in);
            Hero.loadQuickSlots(in);
            gameVars = TextRenderer.readInts(in);
            for (int i = 0; i < levelLimits.length; i++) {
                levelLimits[i][1] = in.readInt();
            }
            in.readFully(questStates);
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                activeQuests.addElement(TextRenderer.readInts(in));
            }
            for (int i = 0; i < Atlas.collectState.length; i++) {
                Atlas.collectState[i] = in.readByte();
            }
            for (int i = 0; i < Atlas.skillSlots.length; i++) {
                Atlas.skillSlots[i][2] = in.readByte();
            }
            Hero.doubleExp = in.readBoolean();
            lockMode = in.readByte();
            lockCamera = in.readBoolean();
            lockTarget = in.readBoolean();
            chestOpened = in.readBoolean();
        } catch (Exception e) {
            return false;
        }
        // The camera is set after loading because the hero's position comes from the record.
        updateCamera();
        setState((byte) 8);
        return true;
    }

    /**
     * Save the game to slot 1 or 2 (record 1 or 2 of the record store rms).
     */
    public static final boolean saveGame(String rms, int slot) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            // level first, for the slot label
            out.writeShort(hero.stats[0]);
            hero.save(out);
            Hero.saveQuickSlots(out);
            TextRenderer.writeInts(gameVars, out);
            for (int i = 0; i < levelLimits.length; i++) {
                out.writeInt(levelLimits[i][1]);
            }
            out.write(questStates);
            out.writeInt(activeQuests.size());
            for (int i = 0; i < activeQuests.size(); i++) {
                TextRenderer.writeInts((int[]) activeQuests.elementAt(i), out);
            }
            for (int i = 0; i < Atlas.collectState.length; i++) {
                out.writeByte(Atlas.collectState[i]);
            }
            for (int i = 0; i < Atlas.skillSlots.length; i++) {
                out.writeByte(Atlas.skillSlots[i][2]);
            }
            out.writeBoolean(Hero.doubleExp);
            out.writeByte(lockMode);
            out.writeBoolean(lockCamera);
            out.writeBoolean(lockTarget);
            out.writeBoolean(chestOpened);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(rms, true);
            // RecordStore ids start at 1 and are not reused. Empty records pad the store up to
            // slot, so setRecord has an id to write to. Readers treat these size-0 records as
            // empty slots.
            while (rs.getNextRecordID() <= slot) {
                rs.addRecord(null, 0, 0);
            }
            rs.setRecord(slot, data, 0, data.length);
            rs.closeRecordStore();
            slotUsed[slot - 1] = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Re-read from the record store which save slots are used.
     */
    public static final void readSlotsUsed() {
        for (int i = 0; i < 2; i++) {
            slotUsed[i] = readRecord(i + 1) != null;
        }
    }

    /**
     * The two slot labels: "存档N 等级L", or "存档N 空" for an empty slot.
     */
    public static final String[] loadNames() {
        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            byte[] data = readRecord(i + 1);
            if (data != null) {
                // Big-endian, as writeShort stores it: bytes 0x00, 0x0C give level 12.
                names[i] = "存档" + (i + 1) + " 等级" + (short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF));
            } else {
                names[i] = "存档" + (i + 1) + " 空";
            }
        }
        return names;
    }

    // the save of a slot, or null when it is empty
    private static byte[] readRecord(int slot) {
        try {
            // Creates the store if it does not exist yet, so the first run reads two empty slots.
            RecordStore rs = RecordStore.openRecordStore(RMS_NAME, true);
            byte[] data = null;
            // Ids never created would throw; padding records of size 0 also count as empty.
            if (slot < rs.getNextRecordID() && rs.getRecordSize(slot) > 0) {
                data = rs.getRecord(slot);
            }
            rs.closeRecordStore();
            return data;
        } catch (Exception e) {
            // Any record store error counts as an empty slot.
            return null;
        }
    }

    // fresh game data: Hero's statics, quests, limits, variables, atlas
    private static void resetData() {
        Hero.clearBag();
        Hero.clearQuickSlots();
        Hero.clearEffectTimers();
        Hero.bagCapacity = 127;
        Hero.doubleExp = false;
        Hero.transformed = false;
        Hero.smeltHelpers.removeAllElements();
        Hero.smeltItem = null;
        Hero.smeltCrystal = null;
        for (int i = 0; i < Atlas.skillSlots.length; i++) {
            Atlas.skillSlots[i][2] = -1;
        }
        for (int i = 0; i < Atlas.collectState.length; i++) {
            Atlas.collectState[i] = 0;
        }
        gameVars = new int[64];
        for (int i = 0; i < levelLimits.length; i++) {
            levelLimits[i][1] = 0;
        }
        selectedLimit = -1;
        // Quest 0 starts in progress at 0 of 1; quest 1 starts done (99) at 10 of 10.
        questStates[0] = 1;
        questStates[1] = 99;
        activeQuests.removeAllElements();
        activeQuests.addElement(new int[]{0, 0, 1});
        activeQuests.addElement(new int[]{1, 10, 10});
        lockMode = 0;
        lockCamera = lockTarget = false;
        chestOpen = chestPending = unlockSucceeded = unlockFailed = keyPrompt = false;
        chestOpened = false;
    }

    // sprite sets, the hero and the enemies from the map's spawn table
    private static void createWorld() {
        buttons = new Button[5];
        // Index 0 stays null; only sets 1 to 4 are built.
        for (int i = 1; i < 5; i++) {
            buttons[i] = new Button(i);
        }
        // Drops from the previous game are removed before the new world is made.
        EffectFactory.clear();
        hero = new Hero();
        actors = new Actor[TileMap.spawns.length];
        for (int i = 0; i < actors.length; i++) {
            short[] spawn = TileMap.spawns[i];
            // Spawn type 0 uses the hero object itself; every other type becomes a DefenseStage.
            Actor a = spawn[0] == 0 ? hero : new DefenseStage();
            // The template replaces the whole state array, and the position is written over it
            // before resetState.
            a.state = TileMap.template(spawn[0]);
            a.state[8] = spawn[1];
            a.state[9] = spawn[2];
            a.resetState();
            a.onEnterState((short) 0);
            actors[i] = a;
        }
        // activeIndices must exist before updateActive fills it. The camera comes last because it
        // needs the hero.
        activeIndices = new int[actors.length];
        targets = new Target[]{new Target(hero)};
        GameMenu.setPlayerData(hero);
        updateActive();
        updateCamera();
    }

    /**
     * The title for a rank (hero stats[3]); null outside the table.
     */
    public static final String levelTitle(int rank) {
        if (rank >= 0 && rank < titles.length) {
            return titles[rank];
        }
        return null;
    }

    /**
     * No audio: only remembers the last sound asked for.
     */
    public static final void playSound(int id, int mode) {
        lastSoundId = id;
        lastSoundMode = mode;
    }

    /**
     * Game events; 4 vibrates for arg ms, the others are ignored.
     */
    public static final void notifyEvent(int id, int arg) {
        if (id == 4 && GameMIDlet.display != null) {
            GameMIDlet.display.vibrate(arg);
        }
    }
}
