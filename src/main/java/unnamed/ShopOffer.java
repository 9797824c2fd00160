/*
 * Holds one shop offer read from a DataReader and applies it to the player in GameCanvas.game.
 * Kind 0 takes its name, icon and description from GameData's map tables and kind 1 from its item
 * tables; other kinds give null or 0. canAfford checks money first and then each Requirement.
 * apply charges the cost, consumes the requirements, then adds the offer to the player's bag.
 */
package unnamed;

import java.io.IOException;

public final class ShopOffer {
	public byte kind;
	public short id;
	public int cost;
	public ShopOffer.Requirement[] ingredients;

	public final ShopOffer readFrom(DataReader reader) {
		try {
			this.kind = reader.readByte();
			this.id = reader.readShort();
			this.cost = reader.readInt();
			// A four-byte field is read and dropped so that the ingredient count after it is read
			// from the right place.
			reader.readInt();
			byte count = reader.readByte();
			this.ingredients = new ShopOffer.Requirement[count];

			for (int i = 0; i < count; ++i) {
				this.ingredients[i] = (new ShopOffer.Requirement()).readFrom(reader);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return this;
	}

	public final String getName() {
		return lookupName(this.kind, this.id);
	}

	public final short getIconId() {
		switch (this.kind) {
		case 0:
			return GameData.mapStats[this.id][GameData.MAP_0];
		case 1:
			return GameData.itemStats[this.id][GameData.ITEM_0];
		default:
			return 0;
		}
	}

	public final String getDescription() {
		switch (this.kind) {
		case 0:
			return GameData.mapNames[this.id][1];
		case 1:
			StringBuffer buffer;
			(buffer = new StringBuffer()).append(GameData.itemNames[this.id][1]).append('\n');
			buffer.append(PlayerState.describeStats(this.id));
			return buffer.toString();
		default:
			return null;
		}
	}

	public static String lookupName(byte kind, int id) {
		switch (kind) {
		case 0:
			return GameData.mapNames[id][0];
		case 1:
			return GameData.itemNames[id][0];
		default:
			return null;
		}
	}

	/**
	 * Joins the colored text of each requirement with newlines, with no trailing newline; an offer
	 * with no ingredients gives an empty string.
	 */
	public final String describeEffects() {
		StringBuffer buffer = new StringBuffer();

		for (int i = 0; i < this.ingredients.length; ++i) {
			buffer.append(this.ingredients[i]);
			if (i != this.ingredients.length - 1) {
				buffer.append('\n');
			}
		}

		return buffer.toString();
	}

	public final boolean canAfford() {
		if (GameCanvas.game.player.money < this.cost) {
			return false;
		} else {
			for (int i = 0; i < this.ingredients.length; ++i) {
				if (!this.ingredients[i].isMet()) {
					return false;
				}
			}

			return true;
		}
	}

	/**
	 * Deducts the cost without checking canAfford, so callers must check first. Kind 0 adds one to
	 * the bag count, and kind 1 binds a pool entry at the player's level with the byte 1.
	 */
	public final void apply() {
		GameCanvas.game.player.addMoney(-this.cost);

		for (int i = 0; i < this.ingredients.length; ++i) {
			this.ingredients[i].apply();
		}

		switch (this.kind) {
		case 0:
			GameCanvas.game.player.bag.addCount(this.id, 1);
			break;
		case 1:
			GameCanvas.game.player.bag.bindPoolEntry(this.id, GameCanvas.game.player.level, (byte) 1);
		}

	}

	public static final class Requirement {
		public byte kind;
		public short id;
		public short amount;

		public final ShopOffer.Requirement readFrom(DataReader reader) {
			try {
				this.kind = reader.readByte();
				this.id = reader.readShort();
				this.amount = reader.readShort();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return this;
		}

		/**
		 * Shows the name after a color tag, then a second tag chosen by isMet, then held/needed;
		 * for example, 3 held of 5 needed ends in (3/5) with the unmet color.
		 */
		public final String toString() {
			StringBuffer buffer;
			(buffer = new StringBuffer()).append("[c:7A7A7A]");
			buffer.append(ShopOffer.lookupName(this.kind, this.id));
			buffer.append(this.isMet() ? "[c:FF00]" : "[c:FF0000]");
			buffer.append('(');
			buffer.append(this.currentValue()).append('/').append(this.amount);
			buffer.append(')');
			return buffer.toString();
		}

		private int currentValue() {
			switch (this.kind) {
			case 0:
				return GameCanvas.game.player.bag.getCount(this.id);
			case 1:
				return GameCanvas.game.player.bag.getPoolCount(this.id);
			default:
				return 0;
			}
		}

		public final boolean isMet() {
			return this.currentValue() >= this.amount;
		}

		/**
		 * Only kind 0 requirements are consumed; kind 1 requirements are checked by isMet but left
		 * in place.
		 */
		public final void apply()
		{
			switch(this.kind)
			{
				case 0:
					GameCanvas.game.player.bag.addCount(this.id, (-this.amount));
					break;
			}
		}
	}
}
