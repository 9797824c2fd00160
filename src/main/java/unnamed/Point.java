/*
 * A mutable integer 2D point whose plus and minus build new points from both operands'
 * coordinates, leaving the operands unchanged.
 */
package unnamed;

public final class Point
{
	public int x;
	public int y;

	public Point()
	{
	}

	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	private static Point sum(Point first, Point second)
	{
		Point result = new Point();
		result.x = first.x + second.x;
		result.y = first.y + second.y;
		return result;
	}

	/**
	 * The sum of the absolute coordinates, e.g. (3, -4) gives 3 + 4 = 7.
	 */
	public final int manhattanLength()
	{
		return Math.abs(this.x) + Math.abs(this.y);
	}

	public final Point plus(Point other)
	{
		return sum(this, other);
	}

	private static Point difference(Point first, Point second)
	{
		Point result = new Point();
		result.x = first.x - second.x;
		result.y = first.y - second.y;
		return result;
	}

	public final Point minus(Point other)
	{
		return difference(this, other);
	}
}
