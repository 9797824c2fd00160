/*
 * A Unit that queues itself with ActionQueue when its animation is done and its bank returns 9 for
 * the current frame. While scripts are enabled, it also draws a quest-status icon above itself.
 */
package unnamed;

public final class ScriptedEvent extends Unit
{
	public static boolean scriptEnabled;

	private short[] valueBuffer;

	static
	{
		scriptEnabled = true;
	}

	public final void setupState()
	{
	}

	public final void updateAnim()
	{
		switch (stats[3])
		{
			case 1:
			{
				setAnim((short)0);
				return;
			}
		}
	}

	public final void reset()
	{
		// While the game is busy nothing runs, not even the AI update.
		if (GameCanvas.game.isBusy())
		{
			return;
		}
		preloadData();
		if (getBank() != null && isAnimDone())
		{
			reportComplete();
		}
	}

	private void reportComplete()
	{
		byte result;
		switch (result = getBank().getNibble3(stats[7], animTimers[0]))
		{
			case 9:
			{
				// The key keeps rangeY in the low four bits and rangeX above them: rangeX 2 and
				// rangeY 5 give 37.
				ActionQueue.getInstance().addUnit((short)(getRangeX() * 16 | getRangeY()), this);
				return;
			}
		}
	}

	private void preloadData()
	{
		switch (stats[3])
		{
			case 0:
			{
				if (stats.length > 16)
				{
					this.ai.update();
				}
				return;
			}
		}
	}

	public final void render(Painter painter, Point offset, boolean mirrored)
	{
		super.render(painter, offset, mirrored);
		if (scriptEnabled)
		{
			if (stats.length <= 17)
			{
				return;
			}
			byte slot;
			if ((slot = (byte)stats[17]) != -1)
			{
				if (valueBuffer == null)
				{
					valueBuffer = new short[2];
				}
				int frame = -1;
				byte status;
				int candidate;
				// Status 0 shows frame 5, status 2 frame 4, and any other status nothing; the icon
				// sits 75 pixels above the draw offset.
				switch (status = QuestManager.getInstance().getGroupStatus(slot))
				{
					case 0:
					{
						candidate = 5;
						frame = candidate;
						break;
					}
					case 2:
					{
						candidate = 4;
						frame = candidate;
						break;
					}
				}
				if (frame >= 0)
				{
					ResourceLoader.getInstance().drawAndUpdate(painter, 6, frame, offset.minus(new Point(0, 75)), valueBuffer, false);
				}
			}
		}
	}

	public final void showQuestGroup()
	{
		byte slot = (byte)stats[17];
		QuestManager.getInstance().showGroup(slot);
	}
}
