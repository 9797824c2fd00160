/*
 * Lazily created singleton that plays one of several input-driven scenes read from a data file.
 * load must run before play, because play reads the scene array that load builds. handleInput
 * hands keys to the current scene. advance then moves that scene on and stops playback once it
 * finishes.
 */
package unnamed;

import java.io.IOException;

public final class ScriptPlayer 
{
	private static ScriptPlayer instance;

	private SequencePlayer[] scenes;

	private boolean playing;

	private int currentIndex;

	private ScriptPlayer() 
	{
	}

	public static ScriptPlayer getInstance() 
	{
		if (ScriptPlayer.instance == null)
		{
			ScriptPlayer.instance = new ScriptPlayer();
		}
		return ScriptPlayer.instance;
	}

	public final void load(String path) 
	{
		DataReader reader = new DataReader(path);
		try
		{
			// The first byte is the scene count, and each scene then reads its own data from the
			// same reader, in file order.
			byte count = reader.readByte();
			this.scenes = new SequencePlayer[count];
			for (int index = 0; index < count; index++)
			{
				this.scenes[index] = new SequencePlayer();
				this.scenes[index].load(reader);
			}
			return;
		}
		catch(IOException e)
		{
			IOException error = e;
			e.printStackTrace();
			return;
		}
	}

	public final void play(int index) 
	{
		if(index >= 0 && index < this.scenes.length)
		{
			GameScreen.clearMessages();
			this.playing = true;
			this.currentIndex = index;
			this.scenes[index].start();
		}
	}

	private void advance() 
	{
		// The shown message is dismissed before the scene steps, so whatever the update shows
		// stays visible.
		GameScreen.dismissMessage();
		this.scenes[this.currentIndex].update();
		if(this.scenes[this.currentIndex].isFinished())
		{
			this.playing = false;
		}
	}

	/**
	 * Returns true when nothing is playing. Otherwise it returns the current scene's answer and
	 * advances only when that scene took the key.
	 */
	public final boolean handleInput(int key) 
	{
		if(!this.playing)
		{
			return true;
		}
		boolean handled;
		if(handled = this.scenes[this.currentIndex].handleInput(key))
		{
			advance();
		}
		return handled;
	}
}
