package unnamed;

/**
 * Thin subclass of BitFlags.
 */
public final class TabScreen extends BitFlags {
 /**
  * Adds nothing to BitFlags. The flags go straight to its constructor.
  */
 public TabScreen(int flags)
 {
  super(flags);
 }
}
