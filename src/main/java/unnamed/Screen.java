/*
 * Base for screens: subclasses supply the enter, exit, update and overlay hooks, while render does
 * nothing and the leave and unit checks allow everything.
 */
package unnamed;

public abstract class Screen
{
	public abstract void onEnter();

	public abstract void onExit();

	public abstract void update();

	public void render(Painter painter)
	{
	}

	public abstract void renderOverlay(Painter painter);

	public boolean canLeave()
	{
		return true;
	}

	public boolean allowsUnit(Unit unit)
	{
		return true;
	}

	public boolean allowsUnitUpdate(Unit unit)
	{
		return true;
	}
}
