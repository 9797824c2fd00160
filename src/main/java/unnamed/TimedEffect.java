/*
 * Counts down a number of turns; while turns remain, render fills the screen in alternating
 * colors, allowsUnit passes only Monster and Hero units, and canLeave is false. onExit zeroes the
 * count.
 */
package unnamed;

public final class TimedEffect extends Screen {

    public int remainingTurns;

    public int color;

    public int altColor;

    /**
     * Stops at zero, so repeated calls never go negative.
     */
    public final void update() {
        if (this.remainingTurns > 0) {
            this.remainingTurns--;
        }
    }

    public final boolean canLeave() {
        if (this.remainingTurns > 0) {
            return false;
        }
        return true;
    }

    public final boolean allowsUnit(Unit unit) {
        if (this.remainingTurns > 0) {
            if (unit instanceof Monster || unit instanceof Hero) {
                return true;
            }
            return false;
        }
        return true;
    }

    // alternates between the two colors while turns remain
    public final void render(Painter painter) {
        // An even count fills with color and an odd count with altColor, falling back to color
        // when altColor is -1: with 3 left the fill is altColor, with 2 it is color.
        if (this.remainingTurns > 0) {
            Painter target;
            int color;
            if (this.remainingTurns % 2 == 0) {
                target = painter;
                color = this.color;
            } else {
                target = painter;
                color = this.altColor == -1 ? this.color : this.altColor;
            }
            target.fillScreen(color);
        }
    }

    public final void renderOverlay(Painter painter) {
    }

    public final void onEnter() {
    }

    public final void onExit() {
        this.remainingTurns = 0;
    }
}
