/*
 * Camera shake that alternates the vertical offset by the amplitude. update pushes it, onEnter
 * undoes the push, and the amplitude shrinks on even counts. Example: remaining 10 and amplitude 5
 * give remaining 9 and an offset of minus 5, which onEnter restores.
 */
package unnamed;

public final class ShakeEffect extends Screen 
{
	public int remaining;

	public int amplitude;

	public ShakeEffect() 
	{
		// The near-unbounded count means the shake lasts until the amplitude runs out.
		this.remaining = Integer.MAX_VALUE;
		this.amplitude = 5;
	}

	public final void update() 
	{
		if(this.remaining > 0)
		{
			this.remaining -= 1;
			Camera.getInstance().offset.y += (this.remaining % 2 == 0 ? this.amplitude : -this.amplitude);
		}
	}

	public final void renderOverlay(Painter painter) 
	{
	}

	public final void onEnter() 
	{
		if(this.remaining > 0)
		{
			Camera.getInstance().offset.y -= (this.remaining % 2 == 0 ? this.amplitude : -this.amplitude);
			if(this.remaining % 2 == 0)
			{
				this.amplitude -= 1;
			}
			else if(this.amplitude <= 0)
			{
				this.remaining = 0;
			}
		}
	}

	public final void onExit() 
	{
		this.remaining = 0;
		this.amplitude = 0;
	}
}
