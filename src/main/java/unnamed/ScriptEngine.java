/*
 * Runs the level's event scripts as a single shared interpreter. processEvents checks a unit's
 * event entries against a trigger gate and a list of conditions. When one passes, startScript
 * points currentScript at the unit's animator, saves the current screen and switches to a
 * GameStateHooks screen. update is then called each tick: it waits for active walkers, then
 * pending animation timers, then waitTicks, and only then calls executeCommands. executeCommands
 * reads commands from the script's secondary frame, using loopCount as the read cursor, and yields
 * whenever a command has to wait. When the script ends, update restores the saved screen.
 * setLevelData must be called before processEvents, because levelData supplies the event tables.
 */
package unnamed;

import java.util.Vector;

public final class ScriptEngine {

    /**
     * Source of the per-unit-kind event tables read by processEvents; it is null until
     * setLevelData is called.
     */
    private FeatureFlags levelData;
    private static ScriptEngine instance;
    /**
     * In this class it is only reset to zero, by setLevelData.
     */
    public static int cursor;
    /**
     * Number of commands of currentScript run so far; executeCommands stops when it reaches
     * commandCount.
     */
    public int executedCount;
    /**
     * Total command count, taken from byte 0 of the script's secondary frame by startScript.
     */
    public int commandCount;
    /**
     * Animator of the unit whose event fired; its loopCount is the byte cursor into the command
     * stream, and it is null between scripts.
     */
    public SpriteFrame currentScript;
    /**
     * ItemSlot entries created by command 5; while any remain, update only advances them and runs
     * no commands.
     */
    private Vector timers;
    /**
     * Ticks left to pause, set by command 26 and counted down by update.
     */
    private int waitTicks;
    /**
     * Screen that was current when the script started; update switches back to it when the script
     * finishes.
     */
    public GameScreen resumeState;

    private ScriptEngine() {
        this.timers = new Vector();
    }

    /**
     * Creates the instance on the first call and returns the same object after that.
     */
    public static ScriptEngine getInstance() {
        if (instance == null) {
            instance = new ScriptEngine();
        }
        return instance;
    }

    /**
     * Also resets the static cursor to zero, so a newly loaded level starts from a fresh value.
     */
    public final void setLevelData(FeatureFlags levelData) {
        this.levelData = levelData;
        cursor = 0;
    }

    /**
     * Scans the unit's event entries starting at animator.nextEvent and fires only the first entry
     * whose gate and conditions both pass. Firing sets nextEvent to the following entry, wrapping
     * around. For example, with 4 entries, firing entry 3 gives (3 + 1) % 4 = 0. If nothing fires,
     * frameIndex is restored and nextEvent is reset to 0, so the next call scans the whole table.
     */
    public final void processEvents(Unit unit) {
        int savedIndex = unit.animator.frameIndex;
        byte[][] commands = this.levelData.getConditions(unit.getKind());
        for (int i = unit.animator.nextEvent; i < commands.length; ++i) {
            // frameIndex is moved to each candidate before it is checked, and put back to
            // savedIndex if nothing fires.
            unit.animator.frameIndex = i;
            byte[] cmd = commands[i];
            // The first byte selects the trigger gate checked before the conditions
            switch (cmd[0]) {
                case 0: {
                    if (!isPlayerNear(unit)) continue;
                    break;
                }
                case 1: {
                    // Gate 1 needs both the key mask 0x40000 held and the player nearby.
                    if (!KeyState.isPressed(0x40000) || !isPlayerNear(unit)) continue;
                    break;
                }
                case 2: {
                    if (!GameCanvas.game.player.flags.hasFlags(0x4000)) continue;
                    break;
                }
                case 3: {
                    // Gate 3 consumes the unit's 0x4000 flag, even if the conditions below then
                    // fail, so it passes only once for each time the flag is set.
                    if (!unit.flags.hasFlags(0x4000)) continue;
                    unit.flags.removeFlags(0x4000);
                    break;
                }
                case 5: {
                    // Gate 5 is the inverse of gate 0: it passes only while the player is not
                    // near. Gate values without a case have no gate.
                    if (isPlayerNear(unit)) continue;
                    break;
                }
            }
            // The condition read position is reset to 1 so that each candidate is parsed from the
            // same start.
            unit.animator.conditionPos = 1;
            if (!this.checkConditions(unit)) continue;
            unit.animator.nextEvent = (short)((i + 1) % commands.length);
            unit.animator.triggered = true;
            unit.animator.frameIndex = i;
            this.startScript(unit.animator);
            return;
        }
        unit.animator.frameIndex = savedIndex;
        unit.animator.nextEvent = 0;
    }

    private boolean checkConditions(Unit unit) {
        boolean result = true;
        int count = 0;
        // The first condition byte is the number of conditions. They are ANDed: the loop stops at
        // the first false result, and later conditions are not evaluated. A count of 0 returns
        // true. For example, with a count of 2 where the first stat check fails, the loop exits
        // after one pass and returns false.
        int modeType = unit.animator.getPrimaryFrame()[unit.animator.conditionPos++];
        conditions:
        while (result && count < modeType) {
            ++count;
            int opcode = unit.animator.getPrimaryFrame()[unit.animator.conditionPos++];
            switch (opcode) {
                case 0: {
                    ScriptEngine.readOperand(unit, opcode, 0);
                    int mode = ScriptEngine.readOperand(unit, opcode, 1);
                    int questIndex = ScriptEngine.readOperand(unit, opcode, 2);
                    // The operand packs zone and level as zone*100 + level; for example, 1203
                    // gives zone 12 and level 3.
                    int zoneId = questIndex / 100;
                    int levelId = questIndex % 100;
                    Quest quest = QuestManager.getInstance().getQuest(zoneId, levelId);
                    // A missing quest leaves result unchanged, so the condition counts as passing.
                    if (quest == null) continue conditions;
                    // Mode 0 needs quest state 3, mode 2 needs state 2 and mode 4 needs state 1;
                    // any other mode fails.
                    boolean match = mode == 0 && quest.state == 3 || mode == 2 && quest.state == 2 || mode == 4 && quest.state == 1;
                    result = match;
                    continue conditions;
                }
                case 1: {
                    // A unit with no stats, or a stat index past the end of its stats, fails the
                    // condition instead of being compared.
                    if (unit.levelStats == null) {
                        result = false;
                        continue conditions;
                    }
                    int statIndex = ScriptEngine.readOperand(unit, opcode, 0);
                    int comparator = ScriptEngine.readOperand(unit, opcode, 1);
                    int threshold = ScriptEngine.readOperand(unit, opcode, 2);
                    if (statIndex >= unit.levelStats.length) {
                        result = false;
                        continue conditions;
                    }
                    // The stat is narrowed to short before GameUtils.compareOp applies the
                    // comparator operand to the threshold.
                    short statValue = (short)unit.levelStats[statIndex];
                    result = GameUtils.compareOp(statValue, comparator, threshold);
                    continue conditions;
                }
                case 2: {
                    int op = ScriptEngine.readOperand(unit, opcode, 0);
                    int comparator = ScriptEngine.readOperand(unit, opcode, 1);
                    int threshold = ScriptEngine.readOperand(unit, opcode, 2);
                    // Compares a global stored value, read from FeatureFlags by id, rather than
                    // anything belonging to the unit.
                    short stateValue = FeatureFlags.getValue(op);
                    result = GameUtils.compareOp(stateValue, comparator, threshold);
                    continue conditions;
                }
                case 3: {
                    // Condition type 3 always fails.
                    result = false;
                    continue conditions;
                }
                case 4: {
                    int op = ScriptEngine.readOperand(unit, opcode, 0);
                    int comparator = ScriptEngine.readOperand(unit, opcode, 1);
                    int threshold = ScriptEngine.readOperand(unit, opcode, 2);
                    // Passes when the player's bag count of the given id satisfies the comparator
                    // against the threshold.
                    result = GameUtils.compareOp(GameCanvas.game.player.bag.getCount(op), comparator, threshold);
                    continue conditions;
                }
                case 5: {
                    ScriptEngine.readOperand(unit, opcode, 0);
                    int keyMode = ScriptEngine.readOperand(unit, opcode, 1);
                    // Values 0..9 test the matching digit key, for example 7 tests the mask of
                    // '7'. Any other value passes if any key is pressed.
                    if (keyMode >= 0 && keyMode <= 9) {
                        int keyBit = KeyState.keyToMask('0' + keyMode);
                        result = KeyState.isPressed(keyBit);
                        continue conditions;
                    }
                    result = KeyState.anyPressed();
                    continue conditions;
                }
                case 6: {
                    int unitId = ScriptEngine.readOperand(unit, opcode, 0);
                    int statIndex = ScriptEngine.readOperand(unit, opcode, 1);
                    int comparator = ScriptEngine.readOperand(unit, opcode, 2);
                    int threshold = ScriptEngine.readOperand(unit, opcode, 3);
                    Unit remote = GameCanvas.game.getUnit(unitId);
                    // If the referenced unit does not exist, the condition passes; if it exists
                    // but has no such stat, the condition fails.
                    if (remote == null) continue conditions;
                    if (remote.levelStats == null || statIndex >= remote.levelStats.length) {
                        result = false;
                        continue conditions;
                    }
                    short statValue = (short)remote.levelStats[statIndex];
                    result = GameUtils.compareOp(statValue, comparator, threshold);
                    continue conditions;
                }
                case 7: {
                    int unitId = ScriptEngine.readOperand(unit, opcode, 0);
                    int state = ScriptEngine.readOperand(unit, opcode, 1);
                    int whichState = ScriptEngine.readOperand(unit, opcode, 2);
                    Unit remote = GameCanvas.game.getUnit(unitId);
                    if (remote == null) continue conditions;
                    // whichState 0 compares the remote unit's primaryState; any other value
                    // compares its secondaryState.
                    if (whichState == 0) {
                        result = remote.animator.primaryState == state;
                        continue conditions;
                    }
                    result = remote.animator.secondaryState == state;
                    continue conditions;
                }
                case 8: {
                    int unitId = ScriptEngine.readOperand(unit, opcode, 0);
                    int angle = ScriptEngine.readOperand(unit, opcode, 1);
                    int radius = ScriptEngine.readOperand(unit, opcode, 2);
                    // Its three operands are still read, but the result is always false.
                    result = ScriptEngine.never();
                    continue conditions;
                }
                case 9: {
                    int op = ScriptEngine.readOperand(unit, opcode, 0);
                    int comparator = ScriptEngine.readOperand(unit, opcode, 1);
                    StringTable.getInstance();
                    int stringId = StringTable.getFlag(op);
                    // Passes when the StringTable flag for the operand equals the second operand
                    // exactly.
                    result = stringId == comparator;
                    continue conditions;
                }
                default: {
                    // Unknown condition opcodes read no operands and leave result as it is.
                    continue conditions;
                }
            }
        }
        return result;
    }

    private static boolean never() {
        return false;
    }

    /**
     * Reads an operand of a condition through the unit's animator; slot is the opcode, and offset
     * is the operand's index within that opcode.
     */
    private static int readOperand(Unit unit, int slot, int offset) {
        return FeatureFlags.readArgument(unit.animator, slot, offset);
    }

    private int readValue(int slot, int offset) {
        // Same as readOperand but reads from currentScript, so it needs a running script.
        return FeatureFlags.readArgumentAt(this.currentScript, slot, offset);
    }

    /**
     * Units with mirrored set use their bounds rectangle. All other units use a Manhattan distance
     * under 32: dx 20 and dy 11 gives 31, which is near, while 20 and 12 gives 32, which is not.
     */
    private static boolean isPlayerNear(Unit unit) {
        Unit player = GameCanvas.game.player;
        if (unit.mirrored) {
            Rect rect = unit.bounds;
            return rect.contains(player.position);
        }
        if (unit.position.minus(player.position).manhattanLength() < 32) {
            return true;
        }
        return false;
    }

    private void startScript(SpriteFrame script) {
        this.currentScript = script;
        this.executedCount = 0;
        // The cursor restarts at 0, byte 0 becomes commandCount, and the post-increment leaves
        // loopCount at 1, which is the first opcode.
        script.loopCount = 0;
        this.commandCount = script.getSecondaryFrame()[script.loopCount++];
        // The current screen must be saved before the switch, because update hands it back when
        // the script completes.
        this.resumeState = ScreenManager.getInstance().current;
        ScreenManager.getInstance().setScreen(new GameStateHooks());
    }

    /**
     * Called once per tick. Each branch returns, so only one stage runs per tick: while walkers
     * move, the world is stepped but no command runs; while timers exist, they are advanced. Only
     * when both are idle does waitTicks count down or the next batch of commands run.
     */
    public final void update() {
        if (Walker.activeCount > 0) {
            GameCanvas.game.beginFrame();
            GameCanvas.game.runUnits();
            Camera.getInstance().follow();
            GameCanvas.game.map.updateView(Camera.getInstance().offset, false);
            GameCanvas.game.refreshUnits();
            return;
        }
        if (this.timers.size() > 0) {
            int i = this.timers.size();
            // Iterates from the end so that removeElementAt(i) does not shift entries that have
            // not been visited yet.
            while (--i >= 0) {
                int delay;
                ItemSlot timer = (ItemSlot)this.timers.elementAt(i);
                // delay counts down and the animation starts on the tick when the old value was 1.
                // For example, delay 2 counts down to 1 on one tick, then to 0 on the next, and
                // sets the animation on that second tick.
                if ((delay = timer.delay) > 0) {
                    --timer.delay;
                    if (delay == 1) {
                        timer.target.setAnim((short)timer.anim);
                    }
                    continue;
                }
                // After the delay, each time the target's animation is idle uses up one repeat.
                // With repeats 1, the entry ends on the first idle.
                if (!timer.target.isAnimIdle()) continue;
                --timer.repeats;
                if (timer.repeats > 0) continue;
                // keepAnim 0 restores the animation saved when the command ran; any other value
                // keeps the new animation and resets its frame.
                if (timer.keepAnim == 0) {
                    timer.target.setAnim(timer.prevAnim);
                } else {
                    timer.target.resetAnimFrame(true);
                }
                this.timers.removeElementAt(i);
            }
            return;
        }
        if (this.waitTicks <= 0) {
            // Screen and script state are cleared only if the script's own GameStateHooks screen
            // is still current; otherwise both are left as they are.
            if (this.executeCommands() && ScreenManager.getInstance().current instanceof GameStateHooks) {
                if (this.currentScript != null) {
                    this.currentScript.triggered = false;
                    this.currentScript = null;
                }
                ScreenManager.getInstance().setScreen(this.resumeState);
            }
        } else if (this.waitTicks > 0) {
            --this.waitTicks;
        }
    }

    // Runs script commands until one needs to wait; returns true when the script has finished
    private boolean executeCommands() {
        // Every case reads its operands through readValue. A case that continues runs the next
        // command in the same tick. A case that returns false yields, and the next update resumes
        // at the same loopCount. Opcodes with no case read nothing and do nothing.
        byte[] bytecode = this.currentScript.getSecondaryFrame();
        commands:
        while (this.executedCount < this.commandCount) {
            ++this.executedCount;
            int opcode = bytecode[this.currentScript.loopCount++];
            switch (opcode) {
                case 0: {
                    Unit target;
                    int unitId = this.readValue(opcode, 0);
                    int amount = this.readValue(opcode, 1);
                    this.readValue(opcode, 2);
                    this.readValue(opcode, 3);
                    // Operands 2 and 3 are read but unused; an amount of -1 or an unknown unit
                    // skips the call.
                    if ((target = GameCanvas.game.getUnit(unitId)) == null || amount == -1) continue commands;
                    target.gainExperience((short)amount);
                    continue commands;
                }
                case 1: {
                    int unitId = this.readValue(opcode, 0);
                    int relative = this.readValue(opcode, 1);
                    int targetTileX = this.readValue(opcode, 2);
                    int targetTileY = this.readValue(opcode, 3);
                    int moveDist = this.readValue(opcode, 4);
                    int direction = this.readValue(opcode, 5);
                    // The speed operand is stored with an offset of 1, so 0 becomes -1 here.
                    short speed = (short)(this.readValue(opcode, 6) - 1);
                    Unit target = GameCanvas.game.getUnit(unitId);
                    if (target != null) {
                        if (relative == 1) {
                            // A relative move with distance 0 only turns the unit and continues at
                            // once, without the batching check below.
                            if (moveDist == 0) {
                                target.setMoveDirection((short)direction);
                                target.updateFacing((short)direction);
                                target.gainExperience((short)1);
                                continue commands;
                            }
                            // The current tile comes from integer division of the unit's position
                            // by the tile size; then direction 0 or 1 changes x and direction 2 or
                            // 3 changes y by moveDist.
                            targetTileX = target.getX() / GameCanvas.game.map.tileWidth;
                            targetTileY = target.getY2() / GameCanvas.game.map.tileHeight;
                            switch (direction) {
                                case 0: {
                                    targetTileX -= moveDist;
                                    break;
                                }
                                case 1: {
                                    targetTileX += moveDist;
                                    break;
                                }
                                case 2: {
                                    targetTileY -= moveDist;
                                    break;
                                }
                                case 3: {
                                    targetTileY += moveDist;
                                }
                            }
                        }
                        // The target is the centre of the tile. With 16-pixel tiles, tile 5 gives
                        // 5*16 + 8 = 88.
                        int worldX = targetTileX * GameCanvas.game.map.tileWidth + (GameCanvas.game.map.tileWidth >> 1);
                        int worldY = targetTileY * GameCanvas.game.map.tileHeight + (GameCanvas.game.map.tileHeight >> 1);
                        target.ai.configure(worldX, worldY, direction, speed, true);
                    }
                    // A run of consecutive move commands is started in the same tick, so the units
                    // move together; the script yields after the last one.
                    if (this.executedCount < this.commandCount && bytecode[this.currentScript.loopCount] == 1) continue commands;
                    return false;
                }
                case 2: {
                    int levelId = this.readValue(opcode, 0);
                    int tileX = this.readValue(opcode, 1);
                    int tileY = this.readValue(opcode, 2);
                    short dir = (short)this.readValue(opcode, 3);
                    short worldX = (short)(tileX * GameCanvas.game.map.tileWidth + (GameCanvas.game.map.tileWidth >> 1));
                    short worldY = (short)(tileY * GameCanvas.game.map.tileHeight + (GameCanvas.game.map.tileHeight >> 1));
                    // Within the current scene, the player is moved and the camera and map are
                    // refreshed at once; for another scene, LoadingScreen takes over and the
                    // script yields.
                    if (levelId == GameCanvas.game.sceneId) {
                        GameCanvas.game.player.setPosition(worldX, worldY);
                        GameCanvas.game.player.setMoveDirection(dir);
                        GameCanvas.game.player.updateFacing(dir);
                        Camera.getInstance().follow();
                        GameCanvas.game.map.updateView(Camera.getInstance().offset, true);
                        continue commands;
                    }
                    LoadingScreen.startAt(levelId, worldX, worldY, dir);
                    return false;
                }
                case 3: {
                    int unitId = this.readValue(opcode, 0);
                    short tileX = (short)this.readValue(opcode, 1);
                    short tileY = (short)this.readValue(opcode, 2);
                    int dir = this.readValue(opcode, 3);
                    Unit unit = GameCanvas.game.getUnit(unitId);
                    if (unit == null) continue commands;
                    // Tile coordinates of -1,-1 keep the unit where it is, so only its flags and
                    // facing change.
                    short worldX = tileX == -1 && tileY == -1 ? (short)unit.getX() : (short)(tileX * GameCanvas.game.map.tileWidth + (GameCanvas.game.map.tileWidth >> 1));
                    short worldY = tileX == -1 && tileY == -1 ? (short)unit.getY2() : (short)(tileY * GameCanvas.game.map.tileHeight + (GameCanvas.game.map.tileHeight >> 1));
                    unit.resetFlags();
                    unit.setPosition(worldX, worldY);
                    unit.setMoveDirection((short)dir);
                    unit.updateFacing((short)dir);
                    GameCanvas.game.beginFrame();
                    GameCanvas.game.refreshUnits();
                    continue commands;
                }
                case 4: {
                    int unitId = this.readValue(opcode, 0);
                    Unit unit = GameCanvas.game.getUnit(unitId);
                    if (unit == null) continue commands;
                    // Adds flag bits 24 to the unit and refreshes the unit list; command 28 does
                    // the same for a list of units.
                    unit.flags.addFlags(24);
                    GameCanvas.game.refreshUnits();
                    continue commands;
                }
                case 5: {
                    int unitId = this.readValue(opcode, 0);
                    int anim = this.readValue(opcode, 1);
                    int keepAnim = this.readValue(opcode, 2);
                    int repeats = this.readValue(opcode, 3);
                    int delay = this.readValue(opcode, 4);
                    Unit unit = GameCanvas.game.getUnit(unitId);
                    if (unit == null) continue commands;
                    ItemSlot timer = new ItemSlot();
                    timer.target = unit;
                    // The current animation is saved so that update can restore it once the
                    // repeats run out, when keepAnim is 0.
                    timer.prevAnim = unit.getAnimId();
                    timer.anim = anim;
                    timer.repeats = repeats;
                    timer.keepAnim = keepAnim;
                    timer.delay = delay;
                    this.timers.insertElementAt(timer, this.timers.size());
                    // With delay 0 the animation starts now; otherwise update starts it when the
                    // delay expires.
                    if (delay == 0) {
                        unit.setAnim((short)anim);
                    }
                    // Consecutive animation commands are queued together, in the same way as
                    // consecutive moves.
                    if (this.executedCount < this.commandCount && bytecode[this.currentScript.loopCount] == 5) continue commands;
                    return false;
                }
                case 6: {
                    // Operands are read and discarded, so the read position moves past this
                    // command.
                    this.readValue(opcode, 0);
                    this.readValue(opcode, 1);
                    this.readValue(opcode, 2);
                    this.readValue(opcode, 3);
                    continue commands;
                }
                case 7: {
                    this.readValue(opcode, 0);
                    int itemId = this.readValue(opcode, 1);
                    int count = this.readValue(opcode, 2);
                    GameCanvas.game.player.bag.addCount((short)itemId, count);
                    continue commands;
                }
                case 8: {
                    this.readValue(opcode, 0);
                    int itemId = this.readValue(opcode, 1);
                    int count = this.readValue(opcode, 2);
                    for (int i2 = 0; i2 < count; ++i2) {
                        // Calls bindPool once per unit of count, each time with the player's
                        // current level.
                        GameCanvas.game.player.bag.bindPool(itemId, GameCanvas.game.player.level);
                    }
                    continue commands;
                }
                case 9: {
                    this.readValue(opcode, 0);
                    int varId = this.readValue(opcode, 1);
                    this.readValue(opcode, 2);
                    GameCanvas.game.player.bag.learnSkill((short)varId);
                    continue commands;
                }
                case 10: {
                    int dialogType = (byte)this.readValue(opcode, 0);
                    this.readValue(opcode, 1);
                    int speaker = (byte)this.readValue(opcode, 2);
                    // The portrait operand is stored with an offset of 1, so 0 becomes -1.
                    short portrait = (short)(this.readValue(opcode, 3) - 1);
                    short messageId = (short)this.readValue(opcode, 4);
                    String text = GameCanvas.game.strings[messageId];
                    // Dialog type 4 shows an inline message and continues; every other type opens
                    // a DialogScene and yields until it closes.
                    if (dialogType == 4) {
                        GameScreen.showMessage(text);
                        continue commands;
                    }
                    ScreenManager.getInstance().setScreen(new DialogScene((byte)dialogType, text, (byte)speaker, portrait));
                    return false;
                }
                case 11: {
                    this.readValue(opcode, 0);
                    this.readValue(opcode, 1);
                    this.readValue(opcode, 2);
                    this.readValue(opcode, 3);
                    continue commands;
                }
                case 12: {
                    int tileX = this.readValue(opcode, 0);
                    int tileY = this.readValue(opcode, 1);
                    int layer = this.readValue(opcode, 2);
                    // Layer 2 writes 0; every other layer writes -1.
                    int tileValue = layer == 1 ? -1 : (layer == 2 ? 0 : -1);
                    GameCanvas.game.map.setTile((byte)layer, tileX, tileY, (byte)tileValue);
                    continue commands;
                }
                case 14: {
                    this.readValue(opcode, 0);
                    continue commands;
                }
                case 15: {
                    this.readValue(opcode, 0);
                    this.readValue(opcode, 1);
                    this.readValue(opcode, 2);
                    continue commands;
                }
                case 16: {
                    int mode = this.readValue(opcode, 0);
                    int operation = this.readValue(opcode, 1);
                    int targetId = this.readValue(opcode, 2);
                    // Each listed mode either continues or returns, so only modes without a case
                    // reach the stored-value arithmetic below.
                    switch (mode) {
                        case 1: {
                            ScrollAnimation.mode = (byte)targetId;
                            continue commands;
                        }
                        case 2: {
                            Monster.paused = targetId == 1;
                            continue commands;
                        }
                        case 3: {
                            ScriptedEvent event;
                            if (!(this.currentScript.owner instanceof ScriptedEvent)) continue commands;
                            (event = (ScriptedEvent)this.currentScript.owner).showQuestGroup();
                            return false;
                        }
                        case 4: {
                            Quest quest = QuestManager.getInstance().getQuestAt(targetId);
                            if (quest == null) continue commands;
                            // Quests of type 0 are accepted at once; other types open a
                            // QuestScreen and yield.
                            if (quest.type == 0) {
                                QuestManager.getInstance().acceptQuest(quest);
                                continue commands;
                            }
                            ScreenManager.getInstance().setScreen(new QuestScreen(quest));
                            return false;
                        }
                        case 5: {
                            Quest quest = QuestManager.getInstance().getQuestAt(targetId);
                            QuestManager.getInstance();
                            QuestManager.deliverQuest(quest);
                            return false;
                        }
                        case 6: {
                            GameScreen.transitionEnding = true;
                            ScreenManager.getInstance().setScreen(new WheelScreen());
                            return false;
                        }
                        case 8: {
                            GameScreen.transitionEnding = true;
                            ScreenManager.getInstance().setScreen(new ResultPanel());
                            return false;
                        }
                        case 9: {
                            SaveManager.saveAll();
                            continue commands;
                        }
                        case 10: {
                            GameScreen.transitionEnding = true;
                            SceneManager sceneManager = new SceneManager();
                            ScreenManager.getInstance().setScreen(sceneManager);
                            sceneManager.switchTo(targetId);
                            return false;
                        }
                        case 11: {
                            Hero2.setHeroMode(targetId);
                            // Besides switching hero mode, modes 11 and 47 also store targetId
                            // under their own mode id.
                            FeatureFlags.setValue(mode, (short)targetId);
                            continue commands;
                        }
                        case 13: {
                            ScreenManager.getInstance().setScreen(new TradeScreen(targetId));
                            return false;
                        }
                        case 14: {
                            if (targetId == 1) {
                                GameCanvas.game.player.equipSlots();
                                Hero2.setHeroActive(true);
                                continue commands;
                            }
                            // Only targetId 1 and 0 have an effect here; other values are ignored.
                            if (targetId != 0) continue commands;
                            GameCanvas.game.player.bag.forgetSkills();
                            Hero2.setHeroActive(false);
                            continue commands;
                        }
                        case 15: {
                            ResultPanel.resetStats();
                            continue commands;
                        }
                        case 16: {
                            GameCanvas.game.player.removeCompanion();
                            continue commands;
                        }
                        case 29: {
                            ScriptPlayer.getInstance().play(targetId);
                            continue commands;
                        }
                        case 47: {
                            GameCanvas.game.player.applyAllSlots();
                            FeatureFlags.setValue(mode, (short)targetId);
                            continue commands;
                        }
                        case 48: {
                            GameScreen.startOverlayScreen(targetId, true);
                            continue commands;
                        }
                    }
                    // Any other id is a stored value: add, set, or add a random amount
                    short storedValue = FeatureFlags.getValue(mode);
                    int value;
                    if (operation == 0) {
                        // For example, stored value 5 with operation 0 and targetId 3 gives 8.
                        // Operation 1 sets the value outright, and any other operation adds a
                        // random amount bounded by targetId.
                        value = storedValue + (short)targetId;
                    } else if (operation == 1) {
                        value = targetId;
                    } else {
                        value = storedValue + (short)GameUtils.nextRandom(targetId);
                    }
                    FeatureFlags.setValue(mode, (short)value);
                    continue commands;
                }
                case 18: {
                    short messageId = (short)this.readValue(opcode, 0);
                    // The popup is placed 120,160 pixels from the camera offset.
                    GameController.getInstance().showPopupAt(7, messageId, Camera.getInstance().offset.plus(new Point(120, 160)));
                    continue commands;
                }
                case 20: {
                    int unitId = this.readValue(opcode, 0);
                    // The effect operand is stored with an offset of 1.
                    int effectId = this.readValue(opcode, 1) - 1;
                    Unit unit = GameCanvas.game.getUnit(unitId);
                    if (unit == null) continue commands;
                    unit.setEffect(effectId);
                    continue commands;
                }
                case 21: {
                    this.readValue(opcode, 0);
                    this.readValue(opcode, 1);
                    this.readValue(opcode, 2);
                    continue commands;
                }
                case 22: {
                    int effect = this.readValue(opcode, 0);
                    int amount = this.readValue(opcode, 1);
                    switch (effect) {
                        case 0: {
                            GameController.getInstance().setShake(0, amount);
                            continue commands;
                        }
                        case 1: {
                            GameController.getInstance().setShake(amount, 0);
                            continue commands;
                        }
                        case 2: {
                            // Cover effects choose between two modes: 1 selects modes 4 and 2, and
                            // any other amount selects 3 and 1.
                            if (amount == 1) {
                                GameController.getInstance().setCoverMode(4);
                                continue commands;
                            }
                            GameController.getInstance().setCoverMode(3);
                            continue commands;
                        }
                        case 3: {
                            if (amount == 1) {
                                GameController.getInstance().setCoverMode(2);
                                continue commands;
                            }
                            GameController.getInstance().setCoverMode(1);
                            continue commands;
                        }
                        case 4: {
                            GameController.getInstance().fadeOut(amount);
                            continue commands;
                        }
                        case 5: {
                            GameController.getInstance().fadeIn(amount);
                        }
                    }
                    continue commands;
                }
                case 23: {
                    int tileX = this.readValue(opcode, 0);
                    int tileY = this.readValue(opcode, 1);
                    int speed = this.readValue(opcode, 2);
                    // Scrolls to the centre of the given tile and yields until the ScrollAnimation
                    // screen finishes.
                    int centerX = tileX * GameCanvas.game.map.tileWidth + (GameCanvas.game.map.tileWidth >> 1);
                    int centerY = tileY * GameCanvas.game.map.tileHeight + (GameCanvas.game.map.tileHeight >> 1);
                    ScreenManager.getInstance().setScreen(new ScrollAnimation(centerX, centerY, speed));
                    return false;
                }
                case 24: {
                    int unitId = this.readValue(opcode, 0);
                    Unit unit = GameCanvas.game.getUnit(unitId);
                    Camera.getInstance().setFocus(unit, Camera.getInstance().controls.m_Flags);
                    continue commands;
                }
                case 25: {
                    int unitId = this.readValue(opcode, 0);
                    int speed = this.readValue(opcode, 1);
                    Unit unit = GameCanvas.game.getUnit(unitId);
                    if (unit == null) continue commands;
                    int cx = unit.getX();
                    int cy = unit.getY2();
                    ScrollAnimation scroll = new ScrollAnimation(cx, cy, speed);
                    ScreenManager.getInstance().setScreen(scroll);
                    return false;
                }
                case 26: {
                    // Yields. update then counts waitTicks down once per tick before it runs the
                    // next command.
                    this.waitTicks = this.readValue(opcode, 0);
                    return false;
                }
                case 27: {
                    this.readValue(opcode, 0);
                    continue commands;
                }
                case 28: {
                    int count = this.readValue(opcode, 0);
                    while (count > 0) {
                        --count;
                        // Unit ids follow inline as 2-byte big-endian values read straight from
                        // the bytecode, with loopCount moved past each one. For example, bytes
                        // 0x01 0x2C give 300.
                        int unitId = GameUtils.readBigEndian(bytecode, this.currentScript.loopCount, 2);
                        Unit unit = GameCanvas.game.getUnit(unitId);
                        if (unit != null) {
                            unit.flags.addFlags(24);
                        }
                        this.currentScript.loopCount += 2;
                    }
                    GameCanvas.game.refreshUnits();
                    continue commands;
                }
                case 29: {
                    int count = this.readValue(opcode, 0);
                    while (count > 0) {
                        --count;
                        // Each of the count entries is read with opcode 3's argument layout and
                        // placed exactly as in case 3; entries for unknown units are skipped.
                        int unitId = this.readValue(3, 0);
                        int tileX = this.readValue(3, 1);
                        int tileY = this.readValue(3, 2);
                        int dir = this.readValue(3, 3);
                        Unit unit = GameCanvas.game.getUnit(unitId);
                        if (unit == null) continue;
                        short worldX = tileX == -1 && tileY == -1 ? (short)unit.getX() : (short)(tileX * GameCanvas.game.map.tileWidth + (GameCanvas.game.map.tileWidth >> 1));
                        short worldY = tileX == -1 && tileY == -1 ? (short)unit.getY2() : (short)(tileY * GameCanvas.game.map.tileHeight + (GameCanvas.game.map.tileHeight >> 1));
                        unit.resetFlags();
                        unit.setPosition(worldX, worldY);
                        unit.setMoveDirection((short)dir);
                        unit.updateFacing((short)dir);
                    }
                    GameCanvas.game.refreshUnits();
                    continue commands;
                }
                case 30: {
                    // Yields only when the operand is positive; otherwise it moves on.
                    if (this.readValue(opcode, 0) <= 0) continue commands;
                    return false;
                }
                case 31: {
                    short savedIndex = (short)this.readValue(opcode, 0);
                    int waypoint = this.readValue(opcode, 1);
                    // A negative savedIndex skips ResourceScene.start, but a ResourceScene is
                    // opened and the script yields in both cases.
                    if (savedIndex >= 0) {
                        ResourceScene.start(savedIndex, (short)waypoint);
                    }
                    ScreenManager.getInstance().setScreen(new ResourceScene());
                    return false;
                }
                case 32: {
                    this.readValue(opcode, 0);
                    this.readValue(opcode, 1);
                    continue commands;
                }
                case 33: {
                    byte idx = (byte)this.readValue(opcode, 0);
                    ScreenManager.getInstance().setScreen(new DialogScene((byte)2, idx));
                    return false;
                }
                case 34: {
                    int tabIndex = this.readValue(opcode, 0);
                    GameScreen.transitionEnding = true;
                    ScreenManager.getInstance().setScreen(new MapScene(tabIndex));
                    return false;
                }
            }
        }
        // Reached only once executedCount equals commandCount, which signals update that the
        // script is over.
        return true;
    }
}
