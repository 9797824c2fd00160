package unnamed;

import java.io.IOException;

/**
 * The world of one scene: its map, its units with the hero in slot 0,
 * its scripts and strings, and the per-frame step that runs them.
 * <p>
 * Scene file /res/maps/N.scene (big-endian):
 * byte display flags (TileMap.configureScale), byte borderX, byte borderY,
 * the map header (TileMap.loadHeader), short toggle, short aim,
 * short n, n unit records (short len, short x len),
 * short n, n scripts (short events, per event: short len, conditions, short len, actions),
 * short n, n strings (UTF),
 * byte n, n stage scoring records (short len, short x len), one per difficulty.
 */
public final class SaveState {

    public static byte difficulty;
    public static int deadUnits;

    public int sceneId;
    public Hero player;
    public Unit[] units;
    public int[] unitOrder;
    public int unitCount;
    public short[][] unitRecords;
    public FeatureFlags levelData;
    public String[] strings;
    public TileMap map;
    public short toggle;
    public short aim;
    private short[][] stageStats;
    /**
     * Starts empty, so render before the first refreshUnits draws the map but no units.
     */
    private Renderable[] drawList = new Renderable[0];
    public int monsterCount;
    public int killCount;
    private long stageTime;

    public SaveState(int scene) {
        this.sceneId = scene;
    }

    public static void onUnitDeath() {
        // Static, so the count carries across scenes until something sets it.
        ++deadUnits;
    }

    public static void onUnitRevive() {
        --deadUnits;
    }

    public final void load() {
        DataReader reader = new DataReader("/res/maps/" + this.sceneId + ".scene");
        try {
            // Every read below must follow the scene file order in the class comment; one missed
            // field shifts all later ones.
            TileMap.configureScale(new DisplayConfig(reader.readByte()));
            this.map = new TileMap();
            this.map.borderX = reader.readByte();
            this.map.borderY = reader.readByte();
            this.map.loadHeader(reader);
            this.toggle = reader.readShort();
            this.aim = reader.readShort();

            this.unitRecords = new short[reader.readShort()][];
            for (int i = 0; i < this.unitRecords.length; i++) {
                this.unitRecords[i] = readShorts(reader);
            }

            byte[][][] conditions = new byte[reader.readShort()][][];
            byte[][][] actions = new byte[conditions.length][][];
            for (int i = 0; i < conditions.length; i++) {
                conditions[i] = new byte[reader.readShort()][];
                actions[i] = new byte[conditions[i].length][];
                for (int j = 0; j < conditions[i].length; j++) {
                    // Each length short is read before its bytes; the array is allocated and then
                    // filled in one step.
                    reader.readFully(conditions[i][j] = new byte[reader.readShort()]);
                    reader.readFully(actions[i][j] = new byte[reader.readShort()]);
                }
            }
            this.levelData = new FeatureFlags(conditions, actions);

            this.strings = new String[reader.readShort()];
            for (int i = 0; i < this.strings.length; i++) {
                this.strings[i] = reader.readString();
            }

            // A byte count, one record per difficulty; zero records means this scene is no stage.
            this.stageStats = new short[reader.readByte()][];
            for (int i = 0; i < this.stageStats.length; i++) {
                this.stageStats[i] = readShorts(reader);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.map.load();

        ResourceLoader loader = ResourceLoader.getInstance();
        // One bit per animation, all set, so every animation loads. For example 130 animations
        // need 130 / 64 + 1 = 3 longs.
        long[] meshBits = new long[loader.animationCount / 64 + 1];
        for (int i = 0; i < meshBits.length; i++) {
            meshBits[i] = -1L;
        }
        ResourceLoader.loadAnimations(loader.animations, meshBits);
        // Only atoms marked by the loaded animations are loaded, so animations must load first.
        long[] atomBits = new long[loader.atomCount / 64 + 1];
        for (int i = 0; i < loader.animations.length; i++) {
            if (loader.animations[i] != null) {
                loader.animations[i].fillBitSet(atomBits);
            }
        }
        ResourceLoader.loadAtoms(loader.atoms, atomBits);

        // Sized to the records, slot 0 included; setupLevel puts the hero there instead of
        // building one.
        this.units = new Unit[this.unitRecords.length];
        this.unitOrder = new int[this.units.length];
        this.unitCount = 0;
        this.monsterCount = 0;
        this.stageTime = 0;
    }

    private static short[] readShorts(DataReader reader) throws IOException {
        short[] values = new short[reader.readShort()];
        for (int i = 0; i < values.length; i++) {
            values[i] = reader.readShort();
        }
        return values;
    }

    /** Builds the scene's units from its records; the hero stays in slot 0. */
    public final void setupLevel() {
        // player must be set before this runs; record 0 is never built into a unit.
        this.units[0] = this.player;
        ResourceLoader loader = ResourceLoader.getInstance();
        for (int i = 1; i < this.unitRecords.length; i++) {
            Unit unit;
            // The record's first short indexes the entry kinds; any kind not listed becomes an
            // ItemCell.
            switch (loader.entryKinds[this.unitRecords[i][0]]) {
                case 1:
                    unit = new ScriptedEvent();
                    break;
                case 2:
                    unit = new Monster();
                    break;
                case 3:
                    unit = new TaskActionScreen();
                    break;
                case 4:
                    unit = new MonsterBehavior();
                    break;
                default:
                    unit = new ItemCell();
                    break;
            }
            unit.init(this.unitRecords[i]);
            this.units[i] = unit;
        }
        this.refreshUnits();
    }

    public final Unit getUnit(int id) {
        return id >= 0 && id < this.units.length ? this.units[id] : null;
    }

    /** Starts a frame: takes back last frame's screen effects. */
    public final void beginFrame() {
        GameController.getInstance().onEnter();
    }

    /** Runs one frame of every unit, the pet and the projectiles; a unit that opens a screen ends it. */
    public final void runUnits() {
        GameController controller = GameController.getInstance();
        GameScreen screen = ScreenManager.getInstance().current;
        // Integer milliseconds per frame. At 15 fps each frame adds 66 ms, losing about 0.67 ms.
        this.stageTime += 1000 / GameCanvas.frameRate;
        Rect area = Camera.getInstance().updateArea;
        // The loop stops as soon as a unit changes the current screen.
        for (int i = 0; i < this.units.length && ScreenManager.getInstance().current == screen; i++) {
            Unit unit = this.units[i];
            if (unit != null && !unit.flags.hasFlags(8192) && area.contains(unit.position)
                    && controller.canPass(unit) && controller.allowsUnitUpdate(unit)) {
                // monsters try their own triggers; a started script takes over the frame
                if (!(unit instanceof Monster) && unit.animator.tryTrigger()) {
                    // Returning here also skips the companion, the items and the death check for
                    // this frame.
                    return;
                }
                unit.reset();
            }
        }
        if (this.player.companion != null) {
            this.player.companion.reset();
        }
        Character[] items = ActionQueue.getInstance().collectItems();
        for (int i = 0; items != null && i < items.length; i++) {
            items[i].reset();
        }
        // Flag 8192 on the hero, checked after every unit has run, opens the death dialog.
        if (this.player.flags.hasFlags(8192)) {
            GameScreen.transitionEnding = true;
            ScreenManager.getInstance().setScreen(new DeathDialog());
        }
    }

    /** Applies this frame's screen effects and rebuilds the visible, Y-sorted draw order and the hero's targets. */
    public final void refreshUnits() {
        GameController.getInstance().update();
        Rect area = Camera.getInstance().drawArea;
        Character[] items = ActionQueue.getInstance().collectItems();
        RandomDropTask[] drops = EffectQueue.getInstance().collectUnclaimed();
        // One slot per unit, one for the companion, then items and drops: the most that can be
        // visible.
        Renderable[] list = new Renderable[this.units.length + 1
                + (items == null ? 0 : items.length) + (drops == null ? 0 : drops.length)];
        int count = 0;
        this.unitCount = 0;
        for (int i = 0; i < this.units.length; i++) {
            Unit unit = this.units[i];
            if (unit != null && unit.flags.hasFlags(16) && !unit.flags.hasFlags(8192)
                    && area.contains(unit.position)) {
                // unitOrder holds only other visible units; the hero is drawn but never listed as
                // a target.
                if (unit != this.player) {
                    this.unitOrder[this.unitCount++] = i;
                }
                list[count++] = unit;
            }
        }
        if (this.player.companion != null) {
            list[count++] = this.player.companion;
        }
        for (int i = 0; items != null && i < items.length; i++) {
            list[count++] = items[i];
        }
        for (int i = 0; drops != null && i < drops.length; i++) {
            list[count++] = drops[i];
        }
        // insertion sort by Y, so nearer things are drawn last
        for (int i = 1; i < count; i++) {
            Renderable r = list[i];
            int j = i - 1;
            while (j >= 0 && list[j].getY() > r.getY()) {
                list[j + 1] = list[j];
                j--;
            }
            list[j + 1] = r;
        }
        this.drawList = new Renderable[count];
        System.arraycopy(list, 0, this.drawList, 0, count);
    }

    public final void render(Painter painter) {
        Point offset = Camera.getInstance().offset;
        this.map.draw(painter, offset.x, offset.y);
        for (int i = 0; i < this.drawList.length; i++) {
            // Screen position is world position minus the camera offset.
            this.drawList[i].render(painter, this.drawList[i].getPosition().minus(offset), true);
        }
        GameController.getInstance().render(painter);
    }

    /** Draws the screen effects over the given area of the HUD. */
    public final void drawOverlay(Painter painter, Rect area) {
        painter.setClip(area);
        GameController.getInstance().renderOverlay(painter);
        painter.setClip(Painter.screenBounds);
    }

    /** The hero may not act while a screen effect holds the game. */
    public final boolean isBusy() {
        return !GameController.getInstance().canLeave();
    }

    public final void registerMonster() {
        ++this.monsterCount;
    }

    public final void unregisterMonster() {
        --this.monsterCount;
    }

    public final void onKill(int hitType) {
        ++this.killCount;
    }

    /** Hands the time played in this scene to the stage result. */
    public final void update() {
        ResultPanel.addTime(this.stageTime);
        // Cleared after handing on, so the same time is never added twice.
        this.stageTime = 0;
    }

    /** The scoring record of the chosen difficulty, or null outside a stage. */
    public final short[] getStats() {
        if (this.stageStats == null || this.stageStats.length == 0) {
            return null;
        }
        // A difficulty past the last record uses the last one. For example, with two records
        // difficulty 2 uses record 1.
        return this.stageStats[Math.min(difficulty, this.stageStats.length - 1)];
    }
}
