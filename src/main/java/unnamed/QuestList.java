/*
 * Loads a byte-counted list of quests and lets callers pick out those that isAvailable currently
 * allows.
 */
package unnamed;

import java.io.IOException;

public final class QuestList {
	public byte count;
	public Quest[] quests;

	public QuestList() {
	}

	public final QuestList readFrom(DataReader reader) {
		try {
			this.count = reader.readByte();
			this.quests = new Quest[count];
			for (byte i = 0; i < quests.length; i = (byte) (i + 1)) {
				quests[i] = new Quest().readFrom(reader);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * Two passes: record the indices that pass, then copy them in order. Yields an empty array,
	 * not null, when none pass.
	 */
	public final Quest[] getAvailableQuests() {
		int availableCount = 0;
		byte[] indices = new byte[this.count];
		for (byte i = 0; i < count; i = (byte) (i + 1)) {
			if (quests[i].isAvailable()) {
				indices[(availableCount++)] = i;
			}
		}
		Quest[] results = new Quest[availableCount];
		for (byte i = 0; i < availableCount; i = (byte) (i + 1)) {
			results[i] = quests[indices[i]];
		}
		return results;
	}
}
