package unnamed;

public final class MapScene extends GameScreen {
    private int kind;

    public MapScene() {
        this(-1);
    }

    public MapScene(int kind) {
        this.kind = kind;
    }

    public final void onEnter() {
    }

    public final void onLeave() {
    }

    public final void onTick() {
    }

    public final void onPaint(Painter g) {
    }
}
