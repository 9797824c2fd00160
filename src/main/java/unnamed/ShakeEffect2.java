/*
 * Shakes the camera vertically for shakeTicks updates by adding plus or minus amplitude to its y
 * offset, with the sign chosen by the tick's parity.
 */
package unnamed;

public final class ShakeEffect2 extends Screen {
    public int shakeTicks;
    public int amplitude;

    public ShakeEffect2() {
        this.shakeTicks = 0;
        this.amplitude = 0;
    }

    public final void update() {
        if (this.shakeTicks > 0) {
            --this.shakeTicks;
            if (this.shakeTicks > 0) {
                // The signs alternate, so the accumulated offset swings back and forth; with
                // amplitude 3 and ticks 4, 3, 2 the offset gets +3, -3, +3.
                Camera.getInstance().offset.y += this.shakeTicks % 2 == 0 ? this.amplitude : -this.amplitude;
            }
        }

    }

    public final void renderOverlay(Painter painter) {
    }

    public final void onEnter() {
        if (this.shakeTicks > 0) {
            Camera.getInstance().offset.y -= this.shakeTicks % 2 == 0 ? this.amplitude : -this.amplitude;
        }

    }

    public final void onExit() {
        this.shakeTicks = 0;
        this.amplitude = 0;
    }
}
