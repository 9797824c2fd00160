/*
 * Plays one sequence of a MeshData frame set at a fixed point. The constructor picks the sequence,
 * advance is called once per tick to count time and step the frame forwards or backwards, and draw
 * paints the frame that advance left. playFlags steers direction, pausing and end-of-pass
 * behaviour, and the static fast switch is shared by every instance.
 */
package unnamed;

public final class Animation
{
	private int x;
	private int y;
	public MeshData frames;
	public int sequence;
	public int elapsed;
	public int frame;
	public boolean flip;
	// flag 1 pauses, flag 2 plays backwards, flag 4 marks a finished pass, flag 8 holds the last frame
	public ScriptedLayer playFlags = new ScriptedLayer();
	public static boolean fast = false;

	public Animation(MeshData frames, int x, int y, int sequence)
	{
		this.frames = frames;
		this.x = x;
		this.y = y;
		this.setSequence(sequence);
	}

	public final boolean setSequence(int sequence)
	{
		boolean valid;
		if ((valid = sequence >= 0) == true)
		{
			this.sequence = sequence;
			// Reverse playback starts on the last frame, so a 4-frame sequence starts at frame 3;
			// forward playback starts at 0.
			this.frame = this.playFlags.hasFlags(2) ? this.frames.getCount(this.sequence) - 1 : 0;
			this.elapsed = this.playFlags.hasFlags(1) ? -1 : 0;
			this.playFlags.removeFlags(4);
		}

		return valid;
	}

	private void drawFrame(Painter painter, int sequence, int frame, int x, int y, boolean flip)
	{
		this.frames.draw(painter, sequence, frame, new Point(x, y), flip);
	}

	private static int stepDelay()
	{
		return fast ? 1 : 3;
	}

	public final void advance()
	{
		if (this.sequence >= 0)
		{
			if (this.playFlags.hasFlags(2))
			{
				if (this.playFlags.hasFlags(1))
				{
					this.playFlags.addFlags(4);
				}
				else
				{
					this.elapsed += stepDelay();
				}

				// A frame lasts its duration times 3 units: with duration 2 the threshold is 6,
				// reached after 2 ticks at delay 3, or after 6 ticks when fast gives delay 1.
				if (this.elapsed < this.frames.getFrameDuration(this.sequence, this.frame) * 3)
				{
					return;
				}

				this.elapsed = 0;
				--this.frame;
				if (this.frame < 0)
				{
					this.playFlags.addFlags(4);
					if (this.playFlags.hasFlags(8))
					{
						++this.frame;
					}
					else
					{
						this.frame = this.frames.getCount(this.sequence) - 1;
					}
				}
			}
			else
			{
				if (this.playFlags.hasFlags(1))
				{
					this.playFlags.addFlags(4);
				}
				else
				{
					this.elapsed += stepDelay();
				}

				if (this.elapsed < this.frames.getFrameDuration(this.sequence, this.frame) * 3)
				{
					return;
				}

				this.elapsed = 0;
				++this.frame;
				if (this.frame >= this.frames.getCount(this.sequence))
				{
					this.playFlags.addFlags(4);
					if (this.playFlags.hasFlags(8))
					{
						--this.frame;
					}
					else
					{
						this.frame = 0;
					}
				}
			}

		}
	}

	public final void draw(Painter painter)
	{
		this.drawFrame(painter, this.sequence, this.frame, this.x, this.y, this.flip);
	}
}
