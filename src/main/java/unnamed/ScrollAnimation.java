/*
 * A screen that scrolls the camera to a target and then goes back. Each tick it moves a tracked
 * point, moves the camera, redraws the map and units, and on arrival restores camera controls.
 * Positions are the camera offset plus (120, 160). Script icons stay off while it runs.
 */
package unnamed;

public final class ScrollAnimation extends GameScreen
{
	public static byte mode;

	public int speed;

	public int remaining;

	public int targetX;

	public int targetY;

	public int offsetX;

	public int offsetY;

	public ScrollAnimation(int targetX, int targetY, int speed) 
	{
		this.targetX = targetX;
		this.targetY = targetY;
		this.speed = speed;
		this.remaining = 0;
	}

	public final void onEnter() 
	{
		this.offsetX = Camera.getInstance().offset.x + 120;
		this.offsetY = Camera.getInstance().offset.y + 160;
		Camera.getInstance().saveControls();
		if(ScrollAnimation.mode == 0)
		{
			// Mode 0 moves at a fixed speed: offsetX 100 to targetX 40 at speed 4 gives -15,
			// flipped to 15 steps of -4. A gap smaller than speed gives 0 steps, so the scroll
			// ends at once without moving.
			this.remaining = (this.targetX - this.offsetX) / this.speed;
			if(this.remaining < 0)
			{
				this.speed = -this.speed;
				this.remaining = -this.remaining;
			}
		}
		ScriptedEvent.scriptEnabled = false;
	}

	public final void onLeave() 
	{
		ScriptedEvent.scriptEnabled = true;
	}

	public final void onTick()
	{
		switch(ScrollAnimation.mode)
		{
			case 0:
			{
				if(this.remaining <= 0)
				{
					break;
				}
				this.offsetX += this.speed;
				// Y closes its gap evenly over the steps left, and the last step snaps both axes.
				this.offsetY += (this.targetY - this.offsetY) / this.remaining;
				this.remaining -= 1;
				if(this.remaining == 0)
				{
					this.offsetX = this.targetX;
					this.offsetY = this.targetY;
				}
				break;
			}
			case 1:
			{
				int dx;
				// Mode 1 eases: each tick covers gap/speed, so gap 100 at speed 4 moves 25, then
				// 18; a step rounding to 0 or overshooting snaps to the target.
				int stepX = (dx = this.targetX - this.offsetX) / this.speed;
				this.offsetX += stepX;
				if(stepX == 0)
				{
					this.offsetX = this.targetX;
				}
				if(dx < 0 && this.targetX - this.offsetX > 0 || dx > 0 && this.targetX - this.offsetX < 0)
				{
					this.offsetX = this.targetX;
				}
				int dy;
				int stepY = (dy = this.targetY - this.offsetY) / this.speed;
				this.offsetY += stepY;
				if(stepY == 0)
				{
					this.offsetY = this.targetY;
				}
				if(dy < 0 && this.targetY - this.offsetY > 0 || dy > 0 && this.targetY - this.offsetY < 0)
				{
					this.offsetY = this.targetY;
				}
				break;
			}
		}
		Camera.getInstance().moveTo(this.offsetX - 120, this.offsetY - 160);
		GameCanvas.game.beginFrame();
		GameCanvas.game.map.updateView(Camera.getInstance().offset, false);
		GameCanvas.game.refreshUnits();
		int done = 0;
		switch(ScrollAnimation.mode)
		{
			case 0:
			{
				done = this.remaining <= 0 ? 1 : 0;
				break;
			}
			case 1:
			{
				done = this.offsetX == this.targetX && this.offsetY == this.targetY ? 1 : 0;
				break;
			}
		}
		if(done != 0)
		{
			Camera.getInstance().restoreControls();
			ScreenManager.getInstance().goBack();
		}
	}

	public final void onPaint(Painter painter)
	{
		GameCanvas.game.render(painter);
	}
}
