package unnamed;

public final class SpriteFrame {

    public Unit owner;
    public short offsetX;
    public short offsetY;
    public short frameCount;
    public int frameIndex;
    public short delay;
    public short loopCount;
    public boolean triggered;

    public SpriteFrame(Unit owner) {
        this.owner = owner;
    }

    public final byte[] getPrimaryFrame() {
        return GameObject.game.spriteData.getPrimaryFrames(owner.getKind())[frameIndex];
    }

    public final byte[] getSecondaryFrame() {
        return GameObject.game.spriteData.getSecondaryFrames(owner.getKind())[frameIndex];
    }

    public final boolean tryTrigger() {
        if (owner.getKind() > -1 && !this.triggered
                && !owner.flags.isSet(2048)) {
            ScriptEngine.getInstance().addUnit(owner);
            return this.triggered;
        }
        return false;
    }
}
