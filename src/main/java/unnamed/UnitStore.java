/*
 * Keeps numbered stat records for one item id in a Hashtable keyed by the decimal string of each
 * record's id. A record is a 12-short array: entries 0 to 8 are stats, 9 is a bonus count, 10 is
 * the level it was made for and 11 is an active flag. register hands out ids from lastId, which
 * only grows, while count tracks how many records are stored. save and load write and read that
 * same layout.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class UnitStore {
	public int itemId;
	public int count;
	public int lastId;
	public Hashtable entries;
	/**
	 * One row per tier; each value is the percent chance for the next bonus roll.
	 */
	private static final byte[][] CHANCES = new byte[][] { { 30, 20, 10, 10, 10 }, { 100, 50, 40, 30, 20 } };

	public UnitStore(int itemId) {
		this.itemId = itemId;
		this.entries = new Hashtable();
	}

	public final int createEntry(int entryLevel, byte tier) {
		short[] stats = generateByTier(this.itemId, entryLevel, tier);
		return this.register(stats);
	}

	public final int register(short[] stats) {
		++this.lastId;
		++this.count;
		this.entries.put(String.valueOf(this.lastId), stats);
		return this.lastId;
	}

	/**
	 * tier selects a CHANCES row, so it must be 0 or 1. Rolls stop at the first failure; for
	 * example, tier 1 always gets its first bonus and gets a second one half the time.
	 */
	private static short[] generateByTier(int itemId, int entryLevel, byte tier) {
		short bonusCount = 0;

		// Each further bonus needs the previous roll to have succeeded
		for (int i = 0; i < CHANCES[tier].length && GameUtils.chance100(CHANCES[tier][i]); ++i) {
			++bonusCount;
		}

		return generateStats(itemId, entryLevel, bonusCount);
	}

	/**
	 * baseStats must hold at least 12 shorts. Entry 9 starts from the base value, so base bonuses
	 * also add to the percent scaling.
	 */
	public static final short[] generateStats(int itemId, int entryLevel, short bonusCount) {
		short[] stats = new short[12];
		short[] baseStats = GameData.itemListB[itemId];
		short itemLevel = GameData.itemStats[itemId][GameData.ITEM_2];
		System.arraycopy(baseStats, 0, stats, 0, stats.length);

		for (int i = 0; i < bonusCount; ++i) {
			++stats[9];

			int stat;
			while ((stat = GameUtils.nextRandom(9)) == 7)
				;

			// Draws again while the result is 7, so stat 7 never gains a bonus. Stats 0 and 1 gain
			// 20*level/3 and the rest gain 3*level/5, plus an extra of at least 1; at level 30
			// that is 200 or 18 before the extra.
			int multiplier = stat != 0 && stat != 1 ? 3 : 20;
			int divisor = stat != 0 && stat != 1 ? 5 : 3;
			int extra = Math.max(1, GameUtils.nextRandom(itemLevel));
			stats[stat] = (short) (stats[stat] + (multiplier * entryLevel / divisor + extra));
		}

		// Scales stats 0 to 8 by 3% per bonus with integer truncation; for example, two bonuses
		// give 106%, turning 200 into 212.
		if (stats[9] > 0) {
			int percent = stats[9] * 3;

			for (int i = 0; i < 9; ++i) {
				stats[i] = (short) ((100 + percent) * stats[i] / 100);
			}
		}

		stats[10] = (short) entryLevel;
		return stats;
	}

	public final void remove(int id) {
		--this.count;
		this.entries.remove(String.valueOf(id));
	}

	/**
	 * This lookup tolerates a missing id. markActive, isActive and the stat methods below read the
	 * table directly and expect the id to be present.
	 */
	public final short[] get(short id) {
		return this.entries.containsKey(String.valueOf(id)) ? (short[]) this.entries.get(String.valueOf(id))
				: null;
	}

	public final short getBonusCount(short id) {
		short[] stats;
		if ((stats = this.get(id)) != null) {
			return stats[9];
		}
		return 0;
	}

	public final void markActive(int id) {
		((short[]) this.entries.get(String.valueOf(id)))[11] = 1;
	}

	public final void markInactive(int id) {
		((short[]) this.entries.get(String.valueOf(id)))[11] = 0;
	}

	public final boolean isActive(int id) {
		return ((short[]) this.entries.get(String.valueOf(id)))[11] == 1;
	}

	public final void applyStats(int id, int[] target) {
		short[] stats = (short[]) this.entries.get(String.valueOf(id));

		for (int i = 0; i < 9; ++i) {
			Hero.applyStat(target, i, stats[i]);
		}

	}

	public static void applyStatsTo(short[] stats, int[] target) {
		for (int i = 0; i < 9; ++i) {
			Hero.applyStat(target, i, stats[i]);
		}

	}

	/**
	 * Passes each of the nine stats, negated, to Hero.applyStat; it is the counterpart of
	 * applyStats.
	 */
	public final void removeStats(int id, int[] target) {
		short[] stats = (short[]) this.entries.get(String.valueOf(id));

		for (int i = 0; i < 9; ++i) {
			Hero.applyStat(target, i, -stats[i]);
		}

	}

	/**
	 * Fails at once when count is below needed. Otherwise it succeeds as soon as needed records
	 * have a bonus count of at least minBonus.
	 */
	public final boolean hasEnough(int needed, int minBonus) {
		if (this.count >= needed) {
			for (Enumeration keys = this.entries.keys(); keys.hasMoreElements();) {
				short[] stats;
				if ((stats = (short[]) this.entries.get(keys.nextElement()))[9] >= minBonus
						&& --needed <= 0) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * count and lastId are saved as stored, separately from the entries, and each record writes
	 * all of its shorts.
	 */
	public final void save(DataOutputStream out) throws IOException {
		out.writeInt(this.itemId);
		out.writeInt(this.count);
		out.writeInt(this.lastId);
		out.writeInt(this.entries.size());
		Enumeration keys = this.entries.keys();

		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			short[] stats = (short[]) this.entries.get(key);
			out.writeInt(Integer.parseInt(key));

			for (int i = 0; i < stats.length; ++i) {
				out.writeShort(stats[i]);
			}
		}

	}

	/**
	 * Reads exactly 12 shorts per record, so only 12-long arrays round-trip. Records are added to
	 * the existing table without clearing it.
	 */
	public final void load(DataInputStream in) throws IOException {
		this.itemId = in.readInt();
		this.count = in.readInt();
		this.lastId = in.readInt();
		int size = in.readInt();

		for (int i = 0; i < size; ++i) {
			int id = in.readInt();
			short[] stats = new short[12];

			for (int j = 0; j < 12; ++j) {
				stats[j] = in.readShort();
			}

			this.entries.put(String.valueOf(id), stats);
		}

	}
}
