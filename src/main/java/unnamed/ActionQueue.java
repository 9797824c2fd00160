/*
 * Keeps one shared list of pending effects, each made from a kind code and a Unit or Character.
 * collectItems merges the live entities of all entries into one array and prunes entries with
 * none; clear destroys each entry, then empties the list.
 */
package unnamed;

import java.util.Vector;

public final class ActionQueue {
	private static ActionQueue instance;
	private Vector entries = new Vector();

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static ActionQueue getInstance() {
		if (instance == null)
			instance = new ActionQueue();
		
		return instance;
	}

	private ActionQueue() {}

	public final void addUnit(short kind, Unit unit) {
		this.entries.addElement(new PendingEffect(kind, unit));
	}
	
	public final void addItem(short kind, Character item) {
		this.entries.addElement(new PendingEffect(kind, item));
	}
	
	public final Character[] collectItems() {
		if (this.entries.size() > 0) {
			byte emptyCount = 0;
			byte[] emptyIndexes = new byte[this.entries.size()];
			int total = 0;
			// Scratch buffer of 512 slots; live entities are appended here, then trimmed to total.
			Renderable[] collected = new Renderable[512];
			byte index = 0;
			
			while (index < this.entries.size()) {
				PendingEffect effect;
				Character[] live;
				if ((live = (effect = (PendingEffect)this.entries.elementAt(index)).getLiveEntities()).length <= 0) {
					emptyIndexes[emptyCount++] = index;
				} else {
					System.arraycopy(live, 0, collected, total, live.length);
					total += live.length;
				}

				index++;
			}

			// Drop the entries that no longer hold anything, shifting for earlier removals
			for(index = 0; index < emptyCount; ++index) {
				// Example: empty indexes 1 and 3 remove positions 1 then 2.
				this.entries.removeElementAt(emptyIndexes[index] - index);
			}

			if (total > 0) {
				Character[] result = new Character[total];
				System.arraycopy(collected, 0, result, 0, total);
				return result;
			}
		}
		
		// Null, not an empty array, when nothing is queued or nothing is live.
		return null;
	}

	public final void clear() {
		if (this.entries.size() > 0) {
			byte index = 0;
			
			while(index < this.entries.size()) {
				PendingEffect effect;
				(effect = (PendingEffect)this.entries.elementAt(index)).destroy();
				++index;
			}

			this.entries.removeAllElements();
		}
	}
}
