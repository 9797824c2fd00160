/*
 * Turns key events into per-tick key state. pressKey, releaseKey and releaseAll queue snapshots of
 * the cumulative mask, and update takes one snapshot per call to derive held keys, new presses and
 * double taps. Queuing means a press and a release inside one tick still show up on separate
 * ticks.
 */
package unnamed;

public final class KeyState
{
	private static int heldKeys;

	private static int pressedKeys;

	private static int doubleTapKeys;

	private static int lastPressedKeys;

	private static int ticksSincePress;

	private static int pendingMask;

	// ring buffer of key masks waiting to be consumed by update()
	private static int[] keyQueue;

	private static int queueWriteIndex;

	private static int queueReadIndex;

	public static void reset()
	{
		heldKeys = 0;
		pressedKeys = 0;
		doubleTapKeys = 0;
		lastPressedKeys = 0;
		ticksSincePress = 0;
		pendingMask = 0;
		for (int index = 0; index < 6; index++)
		{
			keyQueue[index] = 0;
		}
		KeyState.queueReadIndex = 0;
		queueWriteIndex = 0;
	}

	private static void applyMask(int mask)
	{
		// A press counts only when ScriptPlayer.handleInput accepts it; releases always go
		// through.
		if (ScriptPlayer.getInstance().handleInput(mask))
		{
			pendingMask |= mask;
			enqueue(pendingMask);
		}
	}

	public static void pressKey(int key)
	{
		applyMask(keyToMask(key));
	}

	public static void releaseKey(int key)
	{
		pendingMask &= ~keyToMask(key);
		enqueue(pendingMask);
	}

	public static void releaseAll()
	{
		pendingMask = 0;
		enqueue(pendingMask);
	}

	private static boolean enqueue(int mask)
	{
		// One slot stays empty to tell full from empty, so at most five snapshots wait; a snapshot
		// arriving when full is dropped.
		if ((queueWriteIndex + 1) % 6 == KeyState.queueReadIndex)
		{
			return false;
		}
		keyQueue[queueWriteIndex] = mask;
		queueWriteIndex = (queueWriteIndex + 1) % 6;
		return true;
	}

	private static int dequeue()
	{
		if (queueWriteIndex == KeyState.queueReadIndex)
		{
			// An empty queue returns the live mask, so held keys persist.
			return pendingMask;
		}
		int mask = keyQueue[KeyState.queueReadIndex];
		KeyState.queueReadIndex = (KeyState.queueReadIndex + 1) % 6;
		return mask;
	}

	public static void update()
	{
		int state = dequeue();
		pressedKeys = ~heldKeys & state;
		heldKeys = state;
		KeyState.ticksSincePress++;
		if (pressedKeys != 0)
		{
			// The same mask pressed again while ticksSincePress is below 4 is a double tap: press,
			// release, press on three straight updates reaches 2. Clearing lastPressedKeys makes a
			// third tap start a new pair.
			if (lastPressedKeys != 0 && KeyState.ticksSincePress < 4 && lastPressedKeys == pressedKeys)
			{
				doubleTapKeys = pressedKeys;
				lastPressedKeys = 0;
			}
			else
			{
				KeyState.ticksSincePress = 0;
				doubleTapKeys = 0;
				lastPressedKeys = pressedKeys;
			}
		}
		else if (doubleTapKeys != 0)
		{
			doubleTapKeys = 0;
		}
	}

	public static boolean isHeld(int key)
	{
		if ((heldKeys & key) != 0)
		{
			return true;
		}
		return false;
	}

	public static boolean anyPressed()
	{
		if (pressedKeys != 0)
		{
			return true;
		}
		return false;
	}

	public static boolean isPressed(int key)
	{
		if (key == 0 && pressedKeys == 0)
		{
			return true;
		}
		if ((pressedKeys & key) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Paired codes share a bit; unlisted codes give 0, which sets and clears nothing.
	 */
	public static int keyToMask(int key)
	{
		switch (key)
		{
			case 50:
			case -1:
				return 1;
			case 56:
			case -2:
				return 2;
			case 52:
			case -3:
				return 4;
			case 54:
			case -4:
				return 8;
			case 49:
				return 32;
			case -6:
				return 65536;
			case 51:
				return 128;
			case -7:
				return 131072;
			case 55:
				return 2048;
			case 57:
				return 8192;
			case 35:
				return 32768;
			case 42:
				return 16384;
			case 48:
				return 16;
			case 53:
			case -5:
				return 262144;
		}
		return 0;
	}

	static
	{
		KeyState.keyQueue = new int[6];
	}
}
