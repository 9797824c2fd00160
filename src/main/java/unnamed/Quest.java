/*
 * Holds one quest definition read from a DataReader together with the player's progress on it, and
 * drives the availability checks, on-screen text, kill counting, reward payout and saving of that
 * progress. readFrom fills the conditions, rewards and branches arrays, so it must run before any
 * other method, each of which reads those arrays. The state byte and each condition's progress are
 * the mutable part: countKill raises progress, meetsConditions and the text methods read it,
 * applyRewards and the two reset methods clear it, and writeTo and readProgressFrom persist it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Quest {
	public String description;
	public String name;

	public byte type; // 0 == main quest, otherwise side quest

	public short minLevel;

	/**
	 * A value of -1 switches off the flag requirement in isAvailable; otherwise the flag's current
	 * value is compared with reqFlagValue using reqFlagOp.
	 */
	public short reqFlagId;

	public byte reqFlagOp;

	public short reqFlagValue;

	/**
	 * With prevQuestIndex this locates a prerequisite quest in QuestManager; if either is -1, no
	 * prerequisite is checked.
	 */
	public byte prevQuestGroup;

	public byte prevQuestIndex;

	/**
	 * Same -1 convention as reqFlagId, but checked by meetsConditions when the quest is turned in
	 * rather than when it is offered.
	 */
	public short conditionId;

	public byte conditionOp;

	public short conditionValue;

	public QuestEntry[] conditions;

	public byte state; // 0 == not yet taken, 3 == done

	/**
	 * Dialogue steps, each tagged with the quest state it belongs to; getBranchesForState picks
	 * them.
	 */
	public QuestStep[] branches;

	public int expReward;

	public int goldReward;

	public QuestEntry[] rewards;

	public Quest() {
	}

	/**
	 * Fields are read in the exact order of the binary layout, so reordering any read shifts every
	 * later value. Each count is a signed byte, so a list holds at most 127 entries.
	 */
	public final Quest readFrom(DataReader reader) {
		try {
			type = reader.readByte();
			name = reader.readString();
			description = reader.readString();
			minLevel = reader.readShort();
			reqFlagId = reader.readShort();
			reqFlagOp = reader.readByte();
			reqFlagValue = reader.readShort();
			prevQuestGroup = reader.readByte();
			this.prevQuestIndex = reader.readByte();
			conditionId = reader.readShort();
			conditionOp = reader.readByte();
			conditionValue = reader.readShort();
			byte conditionCount = reader.readByte();
			conditions = new QuestEntry[conditionCount];
			for (int i = 0; i < conditionCount; i++) {
				conditions[i] = new QuestEntry().readFrom(reader);
			}
			expReward = reader.readInt();
			goldReward = reader.readInt();
			byte rewardCount = reader.readByte();
			rewards = new QuestEntry[rewardCount];
			for (int i = 0; i < rewardCount; i++) {
				rewards[i] = new QuestEntry().readFrom(reader);
			}
			byte branchCount = reader.readByte();
			branches = new QuestStep[branchCount];
			for (int i = 0; i < branchCount; i++) {
				branches[i] = new QuestStep().readFrom(reader);
			}
		} catch (IOException e) {
			// After a read failure the quest is still returned, with the fields read so far kept.
			e.printStackTrace();
		}
		return this;
	}

	/**
	 * A finished quest is never offered and a started one always is; requirements are checked only
	 * at state 0. Example: minLevel 10 and player level 9 gives false even when the flag and
	 * prerequisite pass.
	 */
	public final boolean isAvailable() {
		if (state == 3) {
			return false;
		}
		if (state != 0) {
			return true;
		}
		if ((reqFlagId != -1) && (!GameUtils.compareOp(FeatureFlags.getValue(reqFlagId), reqFlagOp, reqFlagValue))) {
			return false;
		}
		if (GameCanvas.game.player.level < minLevel) {
			return false;
		}
		if ((prevQuestGroup != -1) && (prevQuestIndex != -1)
				&& (QuestManager.getInstance().getQuest(prevQuestGroup, prevQuestIndex).state != 3)) {
			return false;
		}
		return true;
	}

	/**
	 * Joins each condition's label with its progress suffix, one per line, with no trailing
	 * newline.
	 */
	private String conditionsText() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < conditions.length; i++) {
			sb.append(conditions[i].toString());
			sb.append(conditions[i].progressText());
			if (i != conditions.length - 1) {
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	/**
	 * A newline is added only once text exists, so no blank first line appears. Example: no item
	 * rewards, expReward 50 and goldReward 0 give a single experience line.
	 */
	public final String rewardsText() {
		StringBuffer sb = new StringBuffer();
		if (rewards.length > 0) {
			for (int i = 0; i < rewards.length; i++) {
				if (i != 0) {
					sb.append('\n');
				}
				sb.append(rewards[i].toString());
				sb.append(" x ").append(rewards[i].required);
			}
		}
		if (expReward > 0) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append("Kinh nghiem +").append(expReward);
		}
		if (goldReward > 0) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append("Tien vang +").append(goldReward);
		}
		return sb.toString();
	}

	public final String title() {
		StringBuffer sb = new StringBuffer();
		sb.append(name);
		sb.append(type == 0 ? "( Chu tuyen )" : "( Phu tuyen )");
		return sb.toString();
	}

	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[c:FF18] Nhiem vu:");
		sb.append("[c:FFFFFF]");
		sb.append(title());
		sb.append('\n');

		sb.append("[c:FF18] Noi dung:");
		sb.append("[c:7D7D7D]");
		sb.append(description);
		sb.append('\n');

		// The condition block is left out entirely when the quest has no conditions.
		if (conditions.length > 0) {
			sb.append("[c:FF0000] Dieu kien: \n");
			sb.append("[c:BFBFBF]");
			sb.append(conditionsText());
			sb.append('\n');
		}

		sb.append("[c:DC7020] Phan thuong: \n");
		sb.append("[c:BFBFBF]");
		sb.append(rewardsText());
		return sb.toString();
	}

	/**
	 * True for a quest with conditionId -1 and no conditions; otherwise the flag test and every
	 * entry must pass.
	 */
	public final boolean meetsConditions() {
		if ((conditionId != -1)
				&& (!GameUtils.compareOp(FeatureFlags.getValue(conditionId), conditionOp, conditionValue))) {
			return false;
		}
		for (int i = 0; i < conditions.length; i++) {
			if (!conditions[i].isSatisfied()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Only monster entries whose id and elite byte both match are counted, and progress is not
	 * capped at required.
	 */
	public final void countKill(int monsterType, int elite) {
		for (int i = 0; i < conditions.length; i++) {
			QuestEntry entry;
			if (((entry = conditions[i]).kind == 0) && (entry.id == monsterType)
					&& (entry.extra == elite)) {
				entry.progress += 1;
			}
		}
	}

	/**
	 * Keeps the branches' original order; returns null rather than an empty array when no branch
	 * matches the current state, so callers must check for null.
	 */
	public final QuestStep[] getBranchesForState() {
		int count = 0;
		int[] candidates = new int[branches.length];
		for (int i = 0; i < branches.length; i++) {
			if (branches[i].state == state) {
				candidates[(count++)] = i;
			}
		}
		if (count > 0) {
			QuestStep[] matches = new QuestStep[count];
			for (int i = 0; i < count; i++) {
				matches[i] = branches[candidates[i]];
			}
			return matches;
		}
		return null;
	}

	/**
	 * Monster conditions have their kill progress zeroed and item conditions have the required
	 * count taken out of the bag before rewards are paid. For an equipment reward, required is the
	 * number of pieces, each generated with stats for the player's current level.
	 */
	public final void applyRewards() {
		for (int i = 0; i < conditions.length; i++) {
			QuestEntry cond;
			switch ((cond = conditions[i]).kind) {
			case 0:
				cond.progress = 0;
				break;
			case 1:
				GameCanvas.game.player.bag.addCount(cond.id, -cond.required);
			}
		}
		if (expReward != 0) {
			GameCanvas.game.player.gainExperience(expReward);
		}
		if (goldReward != 0) {
			GameCanvas.game.player.addMoney(goldReward);
		}
		for (int i = 0; i < rewards.length; i++) {
			QuestEntry reward;
			switch ((reward = rewards[i]).kind) {
			case 1:
				GameCanvas.game.player.bag.addCount(reward.id, reward.required);
				break;
			case 2:
				for (int j = 0; j < reward.required; j++) {
					short[] arr = UnitStore.generateStats(reward.id, GameCanvas.game.player.level, (short) reward.extra);
					GameCanvas.game.player.bag.bindPoolShorts(reward.id, arr);
				}
				break;
			}
		}
	}

	/**
	 * Only monster kill counters are cleared here, unlike reset, which clears every condition.
	 */
	public final void resetProgress() {
		state = 0;
		for (int i = 0; i < conditions.length; i++) {
			QuestEntry entry;
			if ((entry = conditions[i]).kind == 0) {
				entry.progress = 0;
			}
		}
	}

	/**
	 * Writes one state byte then one short per condition with no count, so readProgressFrom must
	 * run on a quest loaded from the same definition, or the stream misaligns.
	 */
	public final void writeTo(DataOutputStream out) throws IOException {
		out.writeByte(state);
		for (int i = 0; i < conditions.length; i++) {
			out.writeShort(conditions[i].progress);
		}
	}

	public final void readProgressFrom(DataInputStream in) throws IOException {
		state = in.readByte();
		for (int i = 0; i < conditions.length; i++) {
			conditions[i].progress = in.readShort();
		}
	}

	public final void reset() {
		state = 0;
		for (int i = 0; i < conditions.length; i++) {
			conditions[i].progress = 0;
		}
	}

	/**
	 * Serves as both a condition and a reward line; for rewards, required is the quantity granted.
	 */
	public static final class QuestEntry {
		public byte kind; // 0 == monster, 1 == item, 2 == equipment

		public short id;

		public byte extra;

		public short required;

		public short progress;

		public QuestEntry() {
		}

		/**
		 * Progress always starts at zero; saved progress arrives later through readProgressFrom.
		 */
		public final QuestEntry readFrom(DataReader reader) {
			try {
				kind = reader.readByte();
				id = reader.readShort();
				extra = reader.readByte();
				required = reader.readShort();
				this.progress = 0;
			} catch (IOException e) {
				e.printStackTrace();
			}
			return this;
		}

		/**
		 * For monsters extra 1 adds an elite marker, and for equipment extra indexes the colour
		 * name table. An unknown kind yields null.
		 */
		private String describeTarget() {
			switch (kind) {
			case 0:
				StringBuffer sb = new StringBuffer();
				sb.append(GameData.effectNames[id][0]);
				if (extra == 1) {
					sb.append("( Tinh anh )");
				}
				return sb.toString();
			case 1:
				return GameData.mapNames[id][0];
			case 2:
				StringBuffer sb2 = new StringBuffer();
				sb2.append(GameData.itemNames[id][0]);
				sb2.append('(').append(HudPainter.colorNames[extra]).append(')');
				return sb2.toString();
			}
			return null;
		}

		/**
		 * Monsters show the stored kill count, items show the live bag count, and equipment gets
		 * an empty suffix.
		 */
		public final String progressText() {
			StringBuffer sb = new StringBuffer();
			switch (kind) {
			case 0:
				sb.append("(").append(progress).append("/").append(required).append(")");
				break;
			case 1:
				sb.append("(").append(GameCanvas.game.player.bag.getCount(id)).append("/").append(required).append(")");
			}
			return sb.toString();
		}

		/**
		 * Any kind other than 0 or 1 gets the equipment label.
		 */
		private String kindName() {
			if (kind == 0)
				return "Quai vat";
			if (kind == 1) {
				return "Vat pham";
			}
			return "Trang bi";
		}

		public final String toString() {
			if (id == -1)
				return "";
			StringBuffer sb = new StringBuffer();
			sb.append(kindName());
			sb.append('\uff1a');
			sb.append(describeTarget());
			return sb.toString();
		}

		/**
		 * Returns false when no player exists yet. Item and equipment checks ask the bag directly
		 * instead of using progress.
		 */
		public final boolean isSatisfied() {
			if (GameCanvas.game.player == null) {
				return false;
			}
			switch (kind) {
			case 0:
				return progress >= required;
			case 1:
				return GameCanvas.game.player.bag.hasCount(id, required);
			case 2:
				return GameCanvas.game.player.bag.hasEquipment(id, required, (short) extra);
			}
			return false;
		}
	}

	public static final class QuestStep {
		public String text;

		public byte state;

		public byte dialogType;

		public byte dialogStyle;

		public byte portrait;

		public QuestStep() {
		}

		/**
		 * Reads seven values, discarding two bytes to keep the stream aligned with the next step.
		 */
		public final QuestStep readFrom(DataReader reader) {
			try {
				this.state = reader.readByte();
				text = reader.readString();
				// unused byte
				reader.readByte();
				this.dialogType = reader.readByte();
				this.dialogStyle = reader.readByte();
				// unused byte
				reader.readByte();
				this.portrait = reader.readByte();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return this;
		}
	}
}
