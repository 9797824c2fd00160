/*
 * A BitFlags subtype that can be built empty or from a given flags value.
 */
package unnamed;

public final class ResultBox extends BitFlags
{
	public ResultBox()
	{
	}

	public ResultBox(int flags)
	{
		super(flags);
	}
}
