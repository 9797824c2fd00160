/*
 * Queues short-lived animated effects and plays each from renderOverlay until its animation
 * reports finished, then drops it. Spawn methods append to the pending list. showHeldNumber fills
 * a separate held list that stays on screen until releaseHeld lets its animations end; when that
 * list empties, the static callback, if set, gets refresh(). Each spawn copies the caller's Point
 * because processList moves a slot's stored position every frame.
 */
package unnamed;

import java.util.Vector;

public final class EffectManager extends Screen 
{
	private Vector pending;

	private Vector active;

	public static Callback callback;

	public interface Callback
	{
		void refresh();
	}

	public EffectManager()
	{
		this.pending = new Vector();
		this.active = new Vector();
	}

	public final void spawnParticle(Point position)
	{
		Point copy = new Point(position.x, position.y);
		Slot slot = new Slot((byte)(2 + GameUtils.nextRandom(5)), copy, (byte)0);
		this.pending.insertElementAt(slot, this.pending.size());
	}

	public final void spawnDigits(int style, int value, Point position, byte direction)
	{
		DigitSprite[] sprites = DigitSprite.layoutLeft(style, value, position, direction);
		for(int index = 0; index < sprites.length; index++)
		{
			this.pending.insertElementAt(sprites[index], this.pending.size());
		}
	}

	public final Slot getOrCreate(int bank, int type, Point position)
	{
		// A pending slot with the same bank and type is rewound and returned instead of adding a
		// second copy; only the first match counts.
		for(int index = 0; index < this.pending.size(); index++)
		{
			Slot slot;
			if((slot = (Slot)this.pending.elementAt(index)).bank == bank && slot.type == type)
			{
				slot.reset();
				return slot;
			}
		}
		Point copy = new Point(position.x, position.y);
		Slot slot = new Slot((byte)type, copy, (byte)0);
		this.pending.insertElementAt(slot, this.pending.size());
		return slot;
	}

	public final void addEffect(int type, Point position)
	{
		Point copy = new Point(position.x, position.y);
		Slot slot = new Slot((byte)type, copy, (byte)0);
		this.pending.insertElementAt(slot, this.pending.size());
	}

	public final void addEffect(int bank, int type, Point position)
	{
		Point copy = new Point(position.x, position.y);
		Slot slot = new Slot((byte)type, copy, (byte)0, bank);
		this.pending.insertElementAt(slot, this.pending.size());
	}

	public final void showHeldNumber(int value, Point position) 
	{
		this.active.removeAllElements();
		Point copy = new Point(position.x, position.y);
		Slot slot;
		(slot = new Slot((byte)0, copy, (byte)0)).active = true;
		// With visible false, processList skips the camera subtraction, so the number stays at the
		// given screen position while the world scrolls.
		slot.visible = false;
		this.active.insertElementAt(slot, this.active.size());
		DigitSprite[] sprites = DigitSprite.layoutRight(0, value, copy, (byte)0);
		for(int index = 0; index < sprites.length; index++)
		{
			sprites[index].active = true;
			sprites[index].visible = false;
			this.active.insertElementAt(sprites[index], this.active.size());
		}
	}

	public final void releaseHeld()
	{
		if(this.active.size() > 0)
		{
			// Clearing active moves each held slot onto the drawAndUpdate path in processList, so
			// it is removed once its animation ends and the callback fires when the last one goes.
			for(int index = 0; index < this.active.size(); index++)
			{
				Slot slot;
				(slot = (Slot)this.active.elementAt(index)).active = false;
			}
		}
	}

	public final void clearHeld()
	{
		if(this.active.size() > 0)
		{
			this.active.removeAllElements();
		}
	}

	public final void update() 
	{
	}

	public final void renderOverlay(Painter painter) 
	{
		if(this.pending.size() > 0)
		{
			processList(painter, this.pending);
		}
		if(this.active.size() > 0)
		{
			processList(painter, this.active);
			if(this.active.size() == 0 && callback != null)
			{
				callback.refresh();
			}
		}
	}

	// draws every slot in the list and removes the ones whose animation has finished
	private static void processList(Painter painter, Vector list)
	{
		Point cameraOffset = Camera.getInstance().offset;
		byte count = 0;
		int[] toRemove = new int[list.size()];
		for(int index = 0; index < list.size(); index++)
		{
			Slot slot;
			(slot = (Slot)list.elementAt(index)).position.y += slot.direction;
			Point pos = new Point(slot.position.x, slot.position.y);
			if(slot.visible)
			{
				pos = pos.minus(cameraOffset);
			}
			// Held slots are drawn and removed only when isAnimationDone is false and
			// updateAnimation returns true; other slots are removed when drawAndUpdate returns
			// true.
			if(slot.active)
			{
				ResourceLoader.getInstance().drawAnimation(painter, slot.bank, slot.type, pos, slot.values, false);
				if(!ResourceLoader.getInstance().isAnimationDone(slot.bank, slot.type, slot.values) && ResourceLoader.getInstance().updateAnimation(slot.bank, slot.type, slot.values))
				{
					byte slotIndex = count;
					count++;
					toRemove[slotIndex] = index;
				}
				continue;
			}
			if(ResourceLoader.getInstance().drawAndUpdate(painter, slot.bank, slot.type, pos, slot.values, false))
			{
				byte slotIndex = count;
				count++;
				toRemove[slotIndex] = index;
			}
		}
		for(int index = 0; index < count; index++)
		{
			// Indices were stored in ascending order and each removal shifts later elements left
			// by one, so the k-th index drops by k: stored 2 and 5 remove elements 2 and then 4.
			list.removeElementAt(toRemove[index] - index);
		}
	}

	public final void onEnter() 
	{
	}

	public final void onExit() 
	{
	}
}
