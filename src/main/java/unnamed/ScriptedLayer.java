/*
 * Declares a BitFlags subclass that adds only a no-argument constructor.
 */
package unnamed;

public final class ScriptedLayer extends BitFlags {

	public ScriptedLayer() {}
}
