/*
 * Loads ComboTracker entries from a binary file, then on each choose call advances every entry and
 * returns the value of a finished entry, preferring higher kinds. The file holds a count byte,
 * then for each entry a step-count byte, that many ints, and bytes for kind, hold, value, timeout
 * and delay.
 */
package unnamed;

import java.io.IOException;

public final class Sequencer
{
	private ComboTracker[] entries;

	public Sequencer(String path)
	{
		DataReader reader = new DataReader(path);

		// A read IOException is only printed, not rethrown.
		try
		{
			this.entries = new ComboTracker[reader.readByte()];

			for (int i = 0; i < this.entries.length; ++i)
			{
				byte stepCount = reader.readByte();
				int[] steps = new int[stepCount];
				byte step = 0;

				while (step < stepCount)
				{
					steps[step] = reader.readInt();
					++step;
				}

				byte kind = reader.readByte();
				// Only a byte of exactly 1 sets hold.
				boolean hold = reader.readByte() == 1;
				byte value = reader.readByte();
				byte timeout = reader.readByte();
				byte delay = reader.readByte();
				this.entries[i] = new ComboTracker(steps, kind, hold, value, timeout, delay);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// The reader is closed whether the reads succeeded or failed.
			try
			{
				reader.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}

		}

	}

	private void tickAll()
	{
		for (int i = 0; i < this.entries.length; ++i)
		{
			this.entries[i].advance();
		}

	}

	/**
	 * Returns 0 when no entry has finished.
	 */
	public final short choose()
	{
		short value = 0;
		this.tickAll();
		int best = -1;

		// a later finished entry wins only with a higher kind
		for (int i = 0; i < this.entries.length; ++i)
		{
			if (this.entries[i].isFinished())
			{
				// A nonzero value marks that a winner already exists, so a finished entry with
				// value 0 can be replaced regardless of kind.
				if (value != 0)
				{
					if (this.entries[i].getKind() <= this.entries[best].getKind())
					{
						continue;
					}

					// Reached only for a strictly higher kind, e.g. kind 3 after kind 1.
					this.entries[i].reset();
				}

				best = i;
				value = this.entries[i].getValue();
				this.entries[i].checkHold();
			}
		}

		return value;
	}
}
