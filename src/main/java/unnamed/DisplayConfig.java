package unnamed;

/**
 * A scene's display flags: 2 and 4 draw the back layer scaled (parallax).
 */
public final class DisplayConfig extends BitFlags {

    public DisplayConfig(int flags) {
        super(flags);
    }

    public final boolean hasFlag(int flag) {
        return hasFlags(flag);
    }
}
