/*
 * Screen that lets only Hero units update while enabled is set; leaving the screen clears the
 * flag, and entering does not set it again.
 */
package unnamed;

public final class GuardBehavior extends Screen {

    public boolean enabled;

    @Override
    public final void onEnter() {
    }

    @Override
    public final void onExit() {
        enabled = false;
    }

    @Override
    public final void update() {
    }

    @Override
    public final void renderOverlay(Painter painter) {
    }

    @Override
    public final boolean allowsUnitUpdate(Unit unit) {
        if (!this.enabled || unit instanceof Hero) {
            return true;
        } else {
            return false;
        }
    }
}
