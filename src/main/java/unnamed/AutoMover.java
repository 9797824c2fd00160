/*
 * Drives a follower that moves by itself. reset runs a small step machine and then moves the
 * follower, while render draws the animation for the current step and advances it. updateState
 * chooses the step from the head of EffectQueue and from the player's distance. moveStep then
 * shifts position toward destination by the animation's per-frame step length, kept inside the map
 * by moveBy. The animTimers array is shared with the animation handler: setStep zeroes it, render
 * passes it to advance, and isIdle and canStep read it, so the waits in steps 1 and 3 depend on
 * render being called with advance set.
 */
package unnamed;

public final class AutoMover implements Renderable, Resettable {

    /**
     * Two counters handed to the animation handler: index 0 goes with step into draw, hasFlag and
     * getNibble2, and index 1 must be zero for canStep.
     */
    private short[] animTimers = new short[2];
    /**
     * Written only by setDestination and read only by isFacingLeft, so the facing changes when a
     * destination is set, not on each moved step.
     */
    private short direction;
    private int step;
    /**
     * Decides where step 2 leads on arrival: step 3 when true, step 0 when the walk was toward the
     * player.
     */
    private boolean fetchingDrop;
    public Point position;
    private Point destination;

    /**
     * Loads animation slot 12 only while the shared ResourceLoader entry is still null, so all
     * instances draw from one MeshData.
     */
    public AutoMover() {
        this.position = new Point();
        if (getHandler() == null) {
            ResourceLoader.getInstance().loadAnimationData(12);
        }
    }

    private static MeshData getHandler() {
        return ResourceLoader.getInstance().animations[12];
    }

    public final Point getPosition() {
        return this.position;
    }

    public final short getY() {
        return (short) this.position.y;
    }

    public final short getLayer() {
        return 0;
    }

    /**
     * Directions 0, 4 and 6 are the moveBy cases that decrease x, and they are the ones drawn
     * flipped.
     */
    private boolean isFacingLeft() {
        if (this.direction != 0 && this.direction != 6 && this.direction != 4) {
            return false;
        }
        return true;
    }

    /**
     * Draws the current frame, then lets the handler change animTimers only when advance is true;
     * without advancing, the timers that the idle checks read stay put.
     */
    public final void render(Painter painter, Point offset, boolean advance) {
        getHandler().draw(painter, this.step, this.animTimers[0], offset, isFacingLeft());
        if (advance) {
            getHandler().advance(this.step, this.animTimers);
        }
    }

    /**
     * Zeroing both timers restarts the new step's animation and makes isIdle true until the
     * handler advances them again.
     */
    private void setStep(int step) {
        this.step = step;
        this.animTimers[1] = this.animTimers[0] = 0;
    }

    /**
     * Keeps the Point reference itself, not a copy, so a destination taken from the player's
     * position sees later changes made to that same object.
     */
    private void setDestination(Point point) {
        this.destination = point;
        this.direction = (short) Direction.getDirection(this.position, this.destination);
    }

    /**
     * Movement happens only on frames the handler flags for the current step, and only while
     * animTimers[1] is zero.
     */
    private boolean canStep() {
        boolean hasFlag = getHandler().hasFlag(this.step, this.animTimers[0]);
        if (hasFlag && this.animTimers[1] == 0) {
            return true;
        }
        return false;
    }

    private boolean isIdle() {
        if (this.animTimers[0] == 0 && this.animTimers[1] == 0) {
            return true;
        }
        return false;
    }

    private byte getStepLength() {
        return getHandler().getNibble2(this.step, this.animTimers[0]);
    }

    /**
     * Recomputes the direction from the current position on every step and uses the frame's length
     * on both axes, so a diagonal step of length 3 shifts x and y by 3 each; a length of 0 skips
     * the move.
     */
    private void moveStep() {
        short amount;
        if ((amount = getStepLength()) != 0) {
            moveBy(Direction.getDirection(this.position, this.destination), amount, amount);
        }
    }

    // moves within the map bounds; directions 4..7 are diagonals
    private boolean moveBy(int direction, int dx, int dy) {
        int x = this.position.x;
        int y = this.position.y;
        // An axis moves only if the result stays strictly inside the map: going left from x=10 by
        // 4 gives 6, but from x=4 by 4 the move is dropped rather than clipped. Diagonals test
        // each axis on its own, so one axis can move while the other is blocked.
        switch (direction) {
            case 0:
                if (x > dx) {
                    x -= dx;
                    break;
                }
                break;
            case 1:
                if (x < GameCanvas.game.map.pixelWidth - dx) {
                    x += dx;
                    break;
                }
                break;
            case 2:
                if (y > dy) {
                    y -= dy;
                    break;
                }
                break;
            case 3:
                if (y < GameCanvas.game.map.pixelHeight - dy) {
                    y += dy;
                    break;
                }
                break;
            case 4:
                if (y > dy) {
                    y -= dy;
                }
                if (x > dx) {
                    x -= dx;
                    break;
                }
                break;
            case 5:
                if (y > dy) {
                    y -= dy;
                }
                if (x < GameCanvas.game.map.pixelWidth - dx) {
                    x += dx;
                    break;
                }
                break;
            case 6:
                if (y < GameCanvas.game.map.pixelHeight - dy) {
                    y += dy;
                }
                if (x > dx) {
                    x -= dx;
                    break;
                }
                break;
            case 7:
                if (y < GameCanvas.game.map.pixelHeight - dy) {
                    y += dy;
                }
                if (x < GameCanvas.game.map.pixelWidth - dx) {
                    x += dx;
                    break;
                }
                break;
            default:
                break;
        }
        this.position.x = x;
        this.position.y = y;
        // Returns true even when both axes were blocked.
        return true;
    }

    /**
     * Step 0 moves to step 1 when the queue has a head. Otherwise it starts a walk when the player
     * is 48 or more pixels away on either axis: player at (100,50) and mover at (60,40) give dx=40
     * and dy=10, both under 48, so nothing changes.
     */
    private void updateState() {
        switch (this.step) {
            case 0:
                if (EffectQueue.getInstance().peekFirst() != null) {
                    setStep(1);
                    return;
                }
                Point heroPos = GameCanvas.game.player.position;
                int dx = heroPos.x - this.position.x;
                int dy = heroPos.y - this.position.y;
                if (MathUtil.abs(dx) >= 48 || MathUtil.abs(dy) >= 48) {
                    this.fetchingDrop = false;
                    setDestination(heroPos);
                    setStep(2);
                    return;
                }
                return;
            case 1:
                // Waits for both timers to read zero, then walks to the queue head if one is still
                // there; otherwise it returns to step 0.
                if (isIdle()) {
                    RandomDropTask drop = EffectQueue.getInstance().peekFirst();
                    if (drop != null) {
                        this.fetchingDrop = true;
                        setDestination(drop.position);
                        this.setStep(2);
                    } else {
                        this.setStep(0);
                    }
                    return;
                }
                return;
            case 2:
                // Arrival means within 32 horizontally and 16 vertically. When x is close but y is
                // not, the direction is recomputed toward the same destination, which refreshes
                // the facing.
                if (MathUtil.abs(this.destination.x - this.position.x) <= 32) {
                    if (MathUtil.abs(this.destination.y - this.position.y) <= 16) {
                        if (this.fetchingDrop) {
                            setStep(3);
                        } else {
                            setStep(0);
                        }
                    } else {
                        this.setDestination(this.destination);
                    }
                    return;
                }
                return;
            case 3:
                // Grants the head drop only if it reports ready. Step 0 follows either way, so a
                // drop that is not ready is sought again through step 1.
                if (this.isIdle()) {
                    RandomDropTask drop = EffectQueue.getInstance().peekFirst();
                    if (drop != null && drop.isReady()) {
                        drop.grant();
                    }
                    setStep(0);
                }
                break;
            default:
                return;
        }
    }

    /**
     * Updates the step first, so that any movement in the same call uses the step and destination
     * just chosen.
     */
    public final void reset() {
        updateState();
        if (canStep()) {
            moveStep();
        }
    }
}
