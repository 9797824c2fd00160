/*
 * A BitFlags subtype that is always built from a given flags value.
 */
package unnamed;

public final class LabelBox extends BitFlags
{
	public LabelBox(int flags)
	{
		super(flags);
	}
}
