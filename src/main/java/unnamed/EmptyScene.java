package unnamed;

/**
 * A {@link BitFlags} subclass that adds nothing of its own.
 */
public final class EmptyScene extends BitFlags { }
