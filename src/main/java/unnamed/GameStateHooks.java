/*
 * Screen hooks for gameplay: entering ends the player's streak, if there is a player, and turns
 * scripted events off until leaving. Each tick updates the script engine, and each paint draws the
 * game.
 */
package unnamed;

public final class GameStateHooks extends GameScreen 
{
	public final void onEnter()
	{
		if (GameCanvas.game.player != null) 
		{
			GameCanvas.game.player.stopStreak();
		}
		ScriptedEvent.scriptEnabled = false;
	}
	   
	public final void onLeave()
	{
		ScriptedEvent.scriptEnabled = true;
	}
	
	public final void onTick() 
	{
		ScriptEngine.getInstance().update();
   	}

   	public final void onPaint(Painter painter) 
   	{
   		GameCanvas.game.render(painter);
   	}
}
