/*
 * Abstract base for map units that holds a shared stats array, a position, flags, an AI walker and
 * animation timers, and gives subclasses drawing, movement and box queries. Drawing picks an
 * animation bank from stats slot 6 and the animation from slot 7, and it advances animTimers. Hit
 * and body boxes come from the current frame's table rows and are mirrored when the unit faces
 * left. move applies map-edge limits and per-axis blocking. Level stats come from cubic
 * coefficient groups. init must run first, since most fields are null before it, and release sets
 * them back to null.
 */
package unnamed;

public abstract class Unit implements Renderable, Resettable {
    /**
     * Slots used here: 0 sprite set, 1 kind, 2 initial flags, 3 direction, 4 layer, 5 speed, 6
     * bank index, 7 animation id, 8 and 9 position, 10 onward bounds, and 15 and 16 move direction
     * and facing only in arrays long enough to hold them.
     */
    public short[] stats;
    /**
     * Holds 10 values; it is not allocated here, so it must be set before computeLevelStats writes
     * into it.
     */
    public int[] levelStats;
    public Walker ai;
    public LabelBox flags;
    public Point position;
    public Rect bounds;
    public SpriteFrame animator;
    public boolean mirrored;
    public short level;
    /**
     * Slot 0 is the current frame and slot 1 the tick within it; both 0 means the animation has
     * just started.
     */
    public short[] animTimers = new short[2];
    /**
     * -1 means no effect is playing.
     */
    public int effectId = -1;
    public short[] effectTimers;

    public int stateTimer;

    /**
     * Keeps the data array itself, so setters such as setDirection and setFacing write back into
     * it. setupState runs last, once all fields are set.
     */
    public final void init(short[] data) {
        this.stats = data;
        this.animator = new SpriteFrame(this);
        this.ai = new Walker(this);
        this.flags = new LabelBox(data[2]);
        this.position = new Point(data[8], data[9]);
        this.bounds = new Rect(data, 10);
        this.mirrored = this.getSpriteSet().hasFlags(1);
        this.setupState();
    }


    /**
     * Each coefficient is divided by 100 before it is multiplied, so the remainders are lost: c
     * 250, a 1000, k 500 at level 3 give 2*27 + 10*3 + 5 = 89.
     */
    public final void computeLevelStats(int group) {
        for (int i = 0; i < 10; i++) {
            // 读取4个系数
            short c = GameData.effectGroups[group][i][0]; // 立方项系数
            short b = GameData.effectGroups[group][i][1]; // 平方项系数
            short a = GameData.effectGroups[group][i][2]; // 一次项系数
            short k = GameData.effectGroups[group][i][3]; // 常数项

            // 计算属性值（整数除法）：L(t) = c/100*t^3 + b/100*t^2 + a/100*t + k/100
            levelStats[i] = c / 100 * level * level * level +
                    b / 100 * level * level +
                    a / 100 * level +
                    k / 100;
        }
    }

    /**
     * Returns, for each of the 10 stats, the value at toLevel minus the value at fromLevel, using
     * the same truncated cubic as computeLevelStats. For example, a linear coefficient of 1000
     * alone adds 10 per level.
     */
    public static final int[] computeStatDiff(int fromLevel, int toLevel, int group) {
        int[] diff = new int[10];

        int b;
        int a;
        int k;
        int fromValue;
        int toValue;

        // The difference is stored in the loop update, after the body has computed both values for
        // index i.
        for(int i = 0; i < 10; diff[i++] = toValue - fromValue) {
            short c = GameData.effectGroups[group][i][0];
            b = GameData.effectGroups[group][i][1];
            a = GameData.effectGroups[group][i][2];
            k = GameData.effectGroups[group][i][3];
            fromValue = c / 100 * fromLevel * fromLevel * fromLevel + b / 100 * fromLevel * fromLevel + a / 100 * fromLevel + k / 100;
            toValue = c / 100 * toLevel * toLevel * toLevel + b / 100 * toLevel * toLevel + a / 100 * toLevel + k / 100;
        }

        return diff;
    }

    public abstract void setupState();

    public abstract void updateAnim();

    /**
     * A negative slot 6 means the unit has no animation bank, and render then draws nothing.
     */
    public MeshData getBank() {
        if (this.stats[6] < 0) {
            return null;
        } else {
            return ResourceLoader.getInstance().animations[this.stats[6]];
        }
    }

    /**
     * Units with a facing slot face left when it is 0; shorter stats arrays use flag bit 1
     * instead.
     */
    public boolean isFacingLeft() {
        if (this.stats.length > 16) {
            return this.stats[16] == 0;
        } else {
            return this.flags.hasFlags(1);
        }
    }

    /**
     * With no bank it returns before the effect is drawn. Otherwise the effect is drawn 50 pixels
     * above pos unless flag 8192 is set.
     */
    public void render(Painter ctx, Point pos, boolean advance) {
        MeshData bank = getBank();
        if (bank == null) {
            return;
        }
        bank.draw(ctx, stats[7], animTimers[0], pos, isFacingLeft());

        if (advance) {
            applyAnim();
        }
        if (!flags.hasFlags(8192)) {
            drawEffect(ctx, new Point(pos.x, pos.y - 50));
        }
    }

    /**
     * Setting the same id again keeps the current timers, so a running effect is not restarted.
     */
    public final void setEffect(int id) {
        if (this.effectId != id) {
            this.effectId = id;
            this.effectTimers = new short[2];
        }

    }

    /**
     * The effect clears itself when drawAndUpdate returns true.
     */
    public final void drawEffect(Painter painter, Point pos) {
        if (this.effectId != -1) {
            ResourceLoader loader = ResourceLoader.getInstance();
            if (loader.drawAndUpdate(painter, 0, this.effectId, pos, this.effectTimers, false)) {
                this.setEffect(-1);
            }
        }

    }

    /**
     * Also restarts stateTimer and lets the subclass pick the animation for the new direction.
     */
    public void setDirection(short direction) {
        this.stats[3] = direction;
        this.stateTimer = 0;
        this.updateAnim();
    }

    public final void setPosition(short x, short y) {
        this.position.x = x;
        this.position.y = y;
    }

    public final Point getPosition() {
        return this.position;
    }

    public final int getX() {
        return this.position.x;
    }

    public final int getY2() {
        return this.position.y;
    }

    public final void setX(int x) {
        this.position.x = x;
    }

    public final void setY(int y) {
        this.position.y = y;
    }

    /**
     * Same value as getY2, but narrowed to short for the Renderable interface.
     */
    public short getY() {
        return (short)this.position.y;
    }

    public final short getAnimId() {
        return this.stats[7];
    }

    public final short getKind() {
        return this.stats[1];
    }

    public final short getLayer() {
        return this.stats[4];
    }

    public final short getSpeed() {
        return this.stats[5];
    }

    /**
     * Without slot 15, flag bit 1 maps to 0 and a clear bit maps to 1.
     */
    public final short getMoveDirection() {
        if (this.stats.length <= 15) {
            return (short)(this.flags.hasFlags(1) ? 0 : 1);
        } else {
            return this.stats[15];
        }
    }

    public final void setMoveDirection(short side) {
        if (this.stats.length > 15) {
            this.stats[15] = side;
            this.updateAnim();
        }

    }

    public final short getFacing() {
        return this.stats.length <= 16 ? 0 : this.stats[16];
    }

    public final void setFacing(short facing) {
        if (this.stats.length > 16) {
            this.stats[16] = facing;
        }

    }

    /**
     * Directions that decrease x in move (0, 4 and 6) set facing 0, and those that increase x (1,
     * 5 and 7) set facing 1. Directions 2 and 3 keep the current facing.
     */
    public final void updateFacing(short direction) {
        short facing = this.getFacing();
        switch(direction) {
            case 0:
            case 4:
            case 6:
                facing = 0;
                break;
            case 1:
            case 5:
            case 7:
                facing = 1;
        }

        this.setFacing(facing);
    }

    /** A scripted walk sets its walking animation, which gives the step length; -1 keeps the current one. */
    public final void setWalkAnim(short animId) {
        if (animId >= 0) {
            this.setAnim(animId);
        }
    }

    /**
     * Clears the freeze flag 4096 and restarts both timers, so the new animation plays from its
     * first frame.
     */
    public final void setAnim(short animId) {
        if (this.flags.hasFlags(4096)) {
            this.flags.removeFlags(4096);
        }

        this.stats[7] = animId;
        this.animTimers[1] = 0;
        this.animTimers[0] = 0;
    }

    public final void setAnimTimers(short frame, short tick) {
        this.animTimers[0] = frame;
        this.animTimers[1] = tick;
    }

    /**
     * Jumps to the last tick of the last frame: 4 frames with a last-frame duration of 5 give
     * frame 3, tick 4. With freeze set, flag 4096 stops applyAnim from advancing.
     */
    public final void resetAnimFrame(boolean freeze) {
        MeshData bank = this.getBank();
        int count = bank.getCount(this.stats[7]);
        this.setAnimTimers((short)(count - 1), (short)(bank.getFrameDuration(this.stats[7], count - 1) - 1));
        if (freeze) {
            this.flags.addFlags(4096);
        }

    }

    public boolean isAnimIdle() {
        return this.animTimers[0] == 0 && this.animTimers[1] == 0;
    }

    public final TabScreen getSpriteSet() {
        return ResourceLoader.loadEntry(this.stats[0]);
    }

    /**
     * Does nothing for mirrored units, for frozen ones (flag 4096) or when no animation is set.
     */
    public final void applyAnim() {
        if (!this.mirrored) {
            if (!this.flags.hasFlags(4096)) {
                if (this.stats[7] >= 0) {
                    MeshData bank = this.getBank();
                    if (bank != null) {
                        bank.advance(this.stats[7], this.animTimers);
                    }

                }
            }
        }
    }

    /**
     * Table 2 of the current frame gives the box relative to the unit. Facing left swaps and
     * negates the horizontal edges, so -5..20 becomes -20..5 before the position is added.
     */
    public final Rect getHitBox() {
        short[] box = this.getBank().getTableRow((byte)2, this.stats[7], this.animTimers[0]);
        if (this.isFacingLeft()) {
            short left = box[0];
            box[0] = (short) -box[2];
            box[2] = (short) -left;
        }

        GameUtils.applyOffset(box, this.position);
        return new Rect(box);
    }

    public final Rect getBodyBox() {
        if (this.getBank() == null) {
            return new Rect();
        } else {
            short[] box = this.getBank().getTableRow((byte)1, this.stats[7], this.animTimers[0]);
            if (this.isFacingLeft()) {
                short left = box[0];
                box[0] = (short) -box[2];
                box[2] = (short) -left;
            }

            GameUtils.applyOffset(box, this.position);
            return new Rect(box);
        }
    }

    public final byte getFrameA() {
        return this.getBank().getGroupKind(this.stats[7]);
    }

    public final byte getFrameB() {
        return this.getBank().getGroupSubkind(this.stats[7]);
    }

    public final byte getFrameC() {
        return this.getBank().getGroupParam(this.stats[7]);
    }

    /**
     * True only on the first tick of a frame that the bank flags.
     */
    public final boolean isAnimDone() {
        boolean flagged = this.getBank().hasFlag(this.stats[7], this.animTimers[0]);
        return this.animTimers[1] == 0 && flagged;
    }

    public final boolean isIdleHit() {
        return this.animTimers[1] == 0 && this.getHitBox().isValid();
    }

    public final byte getRangeX() {
        return this.getBank().getNibble0(this.stats[7], this.animTimers[0]);
    }

    public final byte getRangeY() {
        return this.getBank().getNibble1(this.stats[7], this.animTimers[0]);
    }

    public final byte getRangeZ() {
        return this.getBank().getNibble2(this.stats[7], this.animTimers[0]);
    }

    /**
     * Directions 0 to 7 are left, right, up, down, up-left, up-right, down-left and down-right. An
     * axis step is skipped when it would reach or pass an edge, so at x 5 with dx 8 direction 0
     * leaves x alone. Direction -1 adds dx and dy freely and then clamps.
     */
    public final boolean move(int direction, int dx, int dy) {
        int oldX = this.getX();
        int oldY = this.getY2();
        int newX = oldX;
        int newY = oldY;
        if (direction != -1) {
            switch(direction) {
                case 0:
                    if (newX > dx) {
                        newX -= dx;
                    }
                    break;
                case 1:
                    if (newX < GameCanvas.game.map.pixelWidth - dx) {
                        newX += dx;
                    }
                    break;
                case 2:
                    if (newY > dy) {
                        newY -= dy;
                    }
                    break;
                case 3:
                    if (newY < GameCanvas.game.map.pixelHeight - dy) {
                        newY += dy;
                    }
                    break;
                case 4:
                    if (newY > dy) {
                        newY -= dy;
                    }

                    if (newX > dx) {
                        newX -= dx;
                    }
                    break;
                case 5:
                    if (newY > dy) {
                        newY -= dy;
                    }

                    if (newX < GameCanvas.game.map.pixelWidth - dx) {
                        newX += dx;
                    }
                    break;
                case 6:
                    if (newY < GameCanvas.game.map.pixelHeight - dy) {
                        newY += dy;
                    }

                    if (newX > dx) {
                        newX -= dx;
                    }
                    break;
                case 7:
                    if (newY < GameCanvas.game.map.pixelHeight - dy) {
                        newY += dy;
                    }

                    if (newX < GameCanvas.game.map.pixelWidth - dx) {
                        newX += dx;
                    }
            }
        } else {
            // An overshoot lands 8 pixels inside: x 3 with dx -5 gives -2, which becomes 8.
            newX += dx;
            newY += dy;
            if (newX <= 0) {
                newX = 8;
            } else if (newX >= GameCanvas.game.map.pixelWidth) {
                newX = (short)(GameCanvas.game.map.pixelWidth - 8);
            }

            if (newY <= 0) {
                newY = 8;
            } else if (newY >= GameCanvas.game.map.pixelHeight) {
                newY = (short)(GameCanvas.game.map.pixelHeight - 8);
            }
        }

        boolean blockedX = false;
        boolean blockedY = false;
        // Layer 100 and flag 2048 both skip the blocking checks.
        if (this.stats[4] != 100 && !this.flags.hasFlags(2048)) {
            if (oldX != newX) {
                // Each axis is tested against the other axis's old value, so a diagonal move
                // blocked on one axis can still slide along the other.
                blockedX = GameCanvas.game.map.isBlockedAtPixel(newX, oldY);
            }

            if (oldY != newY) {
                blockedY = GameCanvas.game.map.isBlockedAtPixel(oldX, newY);
            }
        }

        if (!blockedX) {
            this.setX(newX);
        }

        if (!blockedY) {
            this.setY(newY);
        }

        // True unless both axes were blocked, so a call that moved nothing still returns true.
        return !blockedX || !blockedY;
    }

    /**
     * Moves by the current frame's third nibble along the move direction, with dy 0, so vertical
     * directions do not change y.
     */
    public void applyFrameStep() {
        short range = this.getRangeZ();
        if (range != 0) {
            this.move(this.getMoveDirection(), range, 0);
        }
    }

    /**
     * Compares only y, with a tolerance of 20 pixels.
     */
    public final boolean isNear(Renderable other) {
        return Math.abs(other.getY() - this.getY()) <= 20;
    }

    public abstract void reset();

    public void onHit(Rect area, Character source) {
    }

    public void gainExperience(int amount) {
    }

    /**
     * Sets bits 8 and 16.
     */
    public void resetFlags() {
        this.flags.addFlags(24);
    }

    /**
     * After this, any call that uses position, flags or stats throws NullPointerException until
     * init runs again.
     */
    public final void release() {
        this.animator = null;
        this.ai = null;
        this.flags = null;
        this.position = null;
        this.bounds = null;
        this.stats = null;
        this.levelStats = null;
        this.animTimers = null;
        this.effectTimers = null;
    }
}
