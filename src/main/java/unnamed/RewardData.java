/*
 * Holds one reward read from a data stream, formats it as display text and pays it out to the
 * player's money and bag.
 */
package unnamed;

import java.io.IOException;

public final class RewardData 
{
	public boolean done;

	public byte type;

	public int points;

	public int bonusPoints;

	public String title;

	public String description;

	public int gold;

	public short itemCount;

	public short[] itemIds;

	public short[] itemCounts;

	public final void read(DataReader reader) 
	{
		try
		{
			this.type = reader.readByte();
			this.points = reader.readInt();
			this.bonusPoints = reader.readInt();
			this.title = reader.readString();
			this.description = reader.readString();
			this.gold = reader.readInt();
			this.itemCount = reader.readShort();
			this.itemIds = new short[this.itemCount];
			this.itemCounts = new short[this.itemCount];
			// Ids and counts are interleaved per item, so both arrays share indices.
			for(int index = 0; index < this.itemCount; index++)
			{
				this.itemIds[index] = reader.readShort();
				this.itemCounts[index] = reader.readShort();
			}
			return;
		}
		catch(IOException e)
		{
			// A read error leaves fields read so far set and the rest unchanged.
			e.printStackTrace();
		}
	}

	public final String describe() 
	{
		// No gold and no items gives an empty string, with no heading.
		if(this.gold <= 0 && this.itemCount <= 0)
		{
			return "";
		}
		StringBuffer buffer = new StringBuffer();
		buffer.append("Phan thuong: \n");
		if(this.gold > 0)
		{
			buffer.append(" Tien vang x").append(this.gold);
		}
		if(this.itemCount > 0)
		{
			for(int index = 0; index < this.itemCount; index++)
			{
				// Each item line takes column 0 of GameData.mapNames for the item id, then x and
				// the count.
				buffer.append("\n").append(GameData.mapNames[this.itemIds[index]][0]).append("x").append(this.itemCounts[index]);
			}
		}
		return buffer.toString();
	}

	public final void grant()
	{
		if(this.gold > 0)
		{
			GameCanvas.game.player.addMoney(this.gold);
		}
		for(int index = 0; index < this.itemCount; index++)
		{
			GameCanvas.game.player.bag.addCount(this.itemIds[index], this.itemCounts[index]);
		}
	}
}
