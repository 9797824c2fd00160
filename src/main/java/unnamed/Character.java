/*
 * Drives one spawned object tied to an owning Unit. Each reset() call is one tick: it counts down
 * the start cooldown, steps the animation picked by attribute d[1], fires frame events, updates
 * visibility, reports hit boxes to the owner and moves the object. Per-kind numbers come from
 * ParticleData.getAttr(kind, variant) and are reread on each use. Flag 64 mirrors the object, flag
 * 128 switches to the ending animation d[6] and stops movement and hits, and flag 256 stops both
 * reset and render.
 */
package unnamed;

public final class Character implements Renderable, Resettable {

    public Unit owner;
    public short kind;
    public short variant;
    /**
     * Ticks left before the object animates, moves or draws, taken from attribute d[12].
     */
    public short cooldown;
    public Point position;
    public Point velocity;
    /**
     * Animation cursor advanced by the mesh; index 0 selects the table row, and both entries at
     * zero are tested as the start by isIdle and updateBlocking.
     */
    public short[] state;
    public ResultBox flags;

    public Character(short kind, Unit owner, short variant) {
        this.kind = kind;
        this.owner = owner;
        this.variant = variant;

        short[] d = loadData();
        this.cooldown = d[12];
        // Speed d[5] times the table value is divided by 100; y is negated so a positive sine
        // moves the object up the screen.
        this.velocity = new Point(
                d[5] * TrigTable.cos(d[4]) / 100,
                -d[5] * TrigTable.sin(d[4]) / 100
        );
        this.state = new short[2];
        this.flags = new ResultBox(d[11]);
        this.position = new Point(this.owner.position.x, this.owner.position.y);

        // Owner facing 0 sets flag 64, which mirrors x velocity, hit boxes and draw offsets for
        // the object's whole life.
        if (this.owner.getFacing() == 0) {
            this.flags.addFlags(64);
        }
    }

    public Character(short kind, Character parent, short variant) {
        this.kind = kind;
        this.owner = parent.owner;
        this.variant = variant;

        short[] d = loadData();
        this.cooldown = d[12];
        this.velocity = new Point(
                d[5] * TrigTable.cos(d[4]) / 100,
                -d[5] * TrigTable.sin(d[4]) / 100
        );
        this.state = new short[2];
        this.flags = new ResultBox(d[11]);
        this.position = new Point(parent.position.x, parent.position.y);

        if (this.owner.getFacing() == 0) {
            this.flags.addFlags(64);
        }
    }

    /**
     * A non-null listener switches to the ending animation and rewinds the cursor unless flag 2 is
     * set; a null argument does nothing.
     */
    public final void interrupt(EntityListener warrior) {
        if (warrior != null && !this.flags.hasFlags(2)) {
            this.flags.addFlags(128);
            this.state[0] = 0;
            this.state[1] = 0;
        }
    }

    /**
     * Ending animation d[6] once flag 128 is set, else main animation d[2]; the value -1 makes
     * reset skip advancing and render skip drawing.
     */
    private short getFrame() {
        return this.loadData()[
                this.flags.hasFlags(128) ? 6 : 2];
    }

    /* Load attributes of the skill/ weapon/ actor */
    private short[] loadData() {
        return ParticleData.getAttr(this.kind, this.variant);
    }

    /* Advances by one frame */
    public final void reset() {
        if (!this.flags.hasFlags(256)) {
            if (this.cooldown > 0) {
                this.cooldown--;
            } else {
                MeshData behavior = this.getMesh();
                if (getFrame() != -1) {
                    behavior.advance(getFrame(), this.state);
                    // Events fire only when the mesh marks the current frame and state[1] is zero.
                    if (canAct()) {
                        byte nibble = behavior.getNibble3(getFrame(), this.state[0]);

                        switch (nibble) {
                            case 2: // Shake
                                GameController.getInstance().startDecayingShake();
                                break;
                            case 9:
                                // The action id packs the two nibbles as first*16 | second, so
                                // first 3 and second 5 give 53.
                                ActionQueue.getInstance().addItem(
                                        (short) (this.readFirstParam(behavior) *
                                                16
                                                | this.readSecondParam(behavior)),
                                        this);
                                break;
                        }
                    }
                }
                // Visibility is settled before hits, so an object that has just switched to its
                // ending animation reports no hit this tick.
                this.updateBlocking();
                this.checkHits();
                // Position moves by the old velocity before acceleration d[7], d[8] is added, so
                // the first moving tick uses exactly the launch velocity.
                if (!this.flags.hasFlags(128)) {
                    this.position = this.position
                            .plus(new Point(this.flags
                                    .hasFlags(64) ? -this.velocity.x
                                    : this.velocity.x, this.velocity.y));
                    this.velocity = this.velocity.plus(
                            new Point(this.loadData()[7],
                                    this.loadData()[8]));
                }
            }
        }
    }

    private boolean canAct() {
        boolean flagged = this.getMesh().hasFlag(this.getFrame(),
                this.state[0]);
        if ((this.state[1] == 0) && flagged) {
            return true;
        }
        return false;
    }

    /* Get action attribute */
    private byte readFirstParam(MeshData behavior) {
        return behavior.getNibble0(getFrame(), this.state[0]);
    }

    private byte readSecondParam(MeshData behavior) {
        return behavior.getNibble1(getFrame(), this.state[0]);
    }

    private MeshData getMesh() {
        return ResourceLoader.getInstance().animations[this
                .loadData()[1]];
    }

    /* If the character was idle? */
    private boolean isIdle() {
        // Idle means flag 128 is set and either the cursor is back at (0, 0) or there is no ending
        // animation.
        if (this.flags.hasFlags(128)) {
            if (((this.state[0] == 0) && (this.state[1] == 0))
                    || this.loadData()[6] == -1) {
                return true;
            }
        }
        return false;
    }

    /* Set the flag of the visibility of the character */
    private void updateBlocking() {
        if (this.isIdle()) {
            this.flags.addFlags(256);
        } else {
            if (this.flags.hasFlags(128)) {
                return;
            }
            short index = this.loadData()[1];
            short[] data;

            // Row type 1 of the current frame, shifted by the object's position, is the box tested
            // against the camera viewport; leaving it sets flag 256.
            GameUtils.applyOffsetRaw(data = ResourceLoader.getInstance().animations[index]
                            .getTableRow((byte) 1, this.getFrame(), this.state[0]),
                    (short) this.position.x,
                    (short) this.position.y);
            if (!new Rect(data).intersects(Camera.getInstance().viewport)) {
                this.flags.addFlags(256);
            } else {
                // Without flag 16, a main animation whose cursor is back at (0, 0) switches to the
                // ending phase.
                if ((!this.flags.hasFlags(16)) && this.state[0] == 0 &&
                        this.state[1] == 0) {
                    this.flags.addFlags(128);
                }
            }
        }
    }

    /* Damage logics */
    private void checkHits() {
        if (!this.flags.hasFlags(128)) {
            short index = this.loadData()[1];
            short[] data;

            // Row type 2 holds left, top, right, bottom of the hit box; equal left and right or
            // equal top and bottom means no hit box on this frame.
            if ((data = ResourceLoader.getInstance().animations[index]
                            .getTableRow((byte) 2, this.loadData()[2], this.state[0]))[0] !=
                    data[2]) {
                if (data[1] != data[3]) {
                    Rect rect = new Rect(data);
                    // Mirroring sets x to -x - width: a box at x -10 with width 30 becomes x -20,
                    // spanning -20 to 10, and the offset d[9] is negated to match.
                    if (this.flags.hasFlags(64)) rect.mirror();
                    Point offset = this.flags.hasFlags(64) ?
                            new Point(this.position.x, this.position.y)
                                    .plus(new Point(-this.loadData()[9],
                                            this.loadData()[10]))
                            : new Point(this.position.x, this.position.y)
                            .plus(new Point(this.loadData()[9],
                                    this.loadData()[10]));
                    rect.setX(rect.x + offset.x);
                    rect.setY(rect.y + offset.y);
                    this.owner.onHit(rect, this);
                }
            }
        }
    }

    @Override
    public final Point getPosition() {
        return this.position;
    }

    /* Get the current layer of the actor */
    @Override
    public final short getLayer() {
        return 0;
    }

    /* Draws at the given point, shifted by the configured offset */
    @Override
    public final void render(Painter g, Point camera, boolean flipped) {
        // Nothing is drawn during cooldown, after flag 256, when the frame is -1 or when the
        // animation slot is null.
        if (this.cooldown <= 0 && !this.flags.hasFlags(256)) {
            short index = this.loadData()[1];
            MeshData mesh;
            if (this.getFrame() != -1) {
                if ((mesh = ResourceLoader.getInstance().animations[index]) != null) {
                    mesh.draw(g, this.getFrame(), this.state[0], camera
                            .plus(this.flags.hasFlags(64) ?
                                    new Point(-this.loadData()[9], this.loadData()[10])
                                    : new Point(this.loadData()[9],
                                    this.loadData()[10])), this.flags
                            .hasFlags(64));
                    return;
                }
            }
        }
    }

    @Override
    public final short getY() {
        return (short) this.position.y;
    }

    /**
     * After this, reset and render would dereference null fields, so the object must not be
     * stepped or drawn again.
     */
    public final void dispose() {
        this.position = null;
        this.velocity = null;
        this.state = null;
        this.flags = null;
    }
}
