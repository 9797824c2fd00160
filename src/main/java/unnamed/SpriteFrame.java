/*
 * Holds one unit's script cursor, whose frame rows come from the level data for the owner's kind
 * at frameIndex.
 */
package unnamed;

public final class SpriteFrame {

    public Unit owner;
    public short primaryState;
    public short secondaryState;
    public short nextEvent;
    public int frameIndex;
    public short conditionPos;
    public short loopCount;
    public boolean triggered;

    public SpriteFrame(Unit owner) {
        this.owner = owner;
    }

    public final byte[] getPrimaryFrame() {
        return GameCanvas.game.levelData.getConditions(owner.getKind())[frameIndex];
    }

    public final byte[] getSecondaryFrame() {
        return GameCanvas.game.levelData.getActions(owner.getKind())[frameIndex];
    }

    public final boolean tryTrigger() {
        // Runs script events only for a unit with a kind that is not yet triggered and lacks flag
        // 2048; Monster.reset skips its tick when this returns true.
        if (owner.getKind() > -1 && !this.triggered
                && !owner.flags.hasFlags(2048)) {
            ScriptEngine.getInstance().processEvents(owner);
            return this.triggered;
        }
        return false;
    }
}
