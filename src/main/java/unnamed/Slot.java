/*
 * A typed, positioned, directed entry with two short values, a bank that defaults to 3, and
 * visibility on by default.
 */
package unnamed;

public class Slot
{
	public byte type;
	public Point position;
	public byte direction;
	public short[] values;
	public boolean active;
	public int bank;
	public boolean visible;

	/**
	 * This constructor leaves values null, so values must be assigned before reset is called.
	 */
	public Slot()
	{
		this.visible = true;
		this.bank = 3;
	}

	public Slot(byte type, Point position, byte direction)
	{
		this(type, position, direction, 3);
	}

	public Slot(byte type, Point position, byte direction, int bank)
	{
		this.visible = true;
		this.type = type;
		this.position = position;
		this.direction = direction;
		this.values = new short[2];
		this.bank = bank;
	}

	public final void reset()
	{
		this.values[1] = 0;
		this.values[0] = 0;
	}
}
