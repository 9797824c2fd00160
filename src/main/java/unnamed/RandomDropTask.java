/*
 * A collectable drop. render plays its appear sprite (40 in bank 3) and, when that animation
 * finishes, switches to sprite 41 and marks the drop ready. touchesPlayer tests the ready sprite's
 * box against the player's body, and grant hands out a random reward and marks the drop claimed,
 * which stops it drawing.
 */
package unnamed;

public final class RandomDropTask implements Renderable 
{
	public Point position;

	private int typeIndex;

	private int bonusAmount;

	private short[] rewardBuffer;

	private boolean highlighted;

	private boolean claimed;

	public RandomDropTask(Point position, int typeIndex, int bonusAmount) 
	{
		this.position = position;
		this.typeIndex = typeIndex;
		this.bonusAmount = bonusAmount;
		this.rewardBuffer = new short[2];
		this.highlighted = false;
		this.claimed = false;
	}

	public final boolean isUnclaimed()
	{
		if(!this.claimed)
		{
			return true;
		}
		return false;
	}

	public final boolean isReady()
	{
		if(this.highlighted && !this.claimed)
		{
			return true;
		}
		return false;
	}

	public final boolean touchesPlayer()
	{
		if(isReady())
		{
			short[] packet;
			// The box is a table row of bank 3 for the current sprite at frame rewardBuffer[0],
			// shifted by the drop's position.
			GameUtils.applyOffsetRaw(packet = ResourceLoader.getInstance().getAnimation(3).getTableRow((byte)1, getSpriteIndex(), this.rewardBuffer[0]), (short)this.position.x, (short)this.position.y);
			return new Rect(packet).intersects(GameCanvas.game.player.getBodyBox());
		}
		return false;
	}

	public final void grant()
	{
		// A negative typeIndex skips the random reward; the money bonus still applies.
		if(this.typeIndex >= 0)
		{
			int roll;
			// Rolls up to 60 add one item from npcListC, 61 to 90 bind a pool from npcListB at the
			// player's level, and higher rolls teach a skill from npcListA; an empty list gives
			// nothing in that band.
			if((roll = GameUtils.nextRandom(100)) <= 60)
			{
				if(GameData.npcListC[this.typeIndex].length > 0)
				{
					short pick = (short)GameUtils.nextRandom(GameData.npcListC[this.typeIndex].length);
					short item = GameData.npcListC[this.typeIndex][pick];
					GameCanvas.game.player.bag.addCount(item, 1);
				}
			}
			else if(roll <= 90)
			{
				if(GameData.npcListB[this.typeIndex].length > 0)
				{
					short pick = (short)GameUtils.nextRandom(GameData.npcListB[this.typeIndex].length);
					short item = GameData.npcListB[this.typeIndex][pick];
					GameCanvas.game.player.bag.bindPool((int)item, (int)GameCanvas.game.player.level);
				}
			}
			else if(GameData.npcListA[this.typeIndex].length > 0)
			{
				short pick = (short)GameUtils.nextRandom(GameData.npcListA[this.typeIndex].length);
				short item = GameData.npcListA[this.typeIndex][pick];
				GameCanvas.game.player.bag.learnSkill(item);
			}
		}
		if(this.bonusAmount > 0)
		{
			GameCanvas.game.player.addMoney(this.bonusAmount);
		}
		// grant does not test claimed, so each call rewards again.
		this.claimed = true;
		Achievements.getInstance().onDrop();
	}

	private int getSpriteIndex()
	{
		return (short)(this.highlighted ? 41 : 40);
	}

	public final Point getPosition()
	{
		return this.position;
	}

	public final short getY()
	{
		return (short)this.position.y;
	}

	public final short getLayer()
	{
		return 0;
	}

	public final void render(Painter painter, Point offset, boolean mirrored)
	{
		if (!this.claimed && ResourceLoader.getInstance().drawAndUpdate(painter, 3, getSpriteIndex(), offset, this.rewardBuffer, false) && !this.highlighted)
		{
			this.highlighted = true;
		}
	}
}
