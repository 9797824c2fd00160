/*
 * Shows one level's animation from a resource pack and returns to the previous screen once a pass
 * finishes. start loads the world's mesh set and sprite sheets into static fields, onTick advances
 * the animation and goes back when flag 4 appears, and onLeave releases every loaded buffer and
 * sheet.
 */
package unnamed;

public final class ResourceScene extends GameScreen
{
	private static short worldId;
	private static short levelId;
	private static MeshData[] tiles;
	private static SpriteSheet[] sprites;
	public static Animation board;

	public static void start(short world, short level)
	{
		load(120, 160, world, level);
	}

	private static void load(int x, int y, short world, short level)
	{
		worldId = world;
		levelId = level;
		tiles = new MeshData[5];
		sprites = new SpriteSheet[20];
		ResourceLoader.loadPack("/res/res.bin", new int[] {worldId}, tiles, sprites);
		// The world id indexes the five-slot tiles array, so it must be below 5; the level id
		// becomes the sequence.
		board = new Animation(tiles[worldId], x, y, levelId);
	}

	public static void updateScene()
	{
		board.advance();
	}

	public static void drawScene(Painter painter)
	{
		// draw with this scene's sprites, then restore the shared ones
		SpriteSheet[] previous = MeshData.models;
		MeshData.models = sprites;
		board.draw(painter);
		MeshData.models = previous;
	}

	public static void unload()
	{
		int i;
		if (tiles != null)
		{
			for (i = 0; i < tiles.length; ++i)
			{
				if (tiles[i] != null)
				{
					tiles[i].releaseBuffers();
					tiles[i] = null;
				}
			}

			tiles = null;
		}

		if (sprites != null)
		{
			for (i = 0; i < sprites.length; ++i)
			{
				if (sprites[i] != null)
				{
					sprites[i].release();
					sprites[i] = null;
				}
			}

			sprites = null;
		}

		board = null;
	}

	public final void onEnter()
	{
	}

	public final void onLeave()
	{
		unload();
	}

	public final void onTick()
	{
		updateScene();
		if (board.playFlags.hasFlags(4))
		{
			ScreenManager.getInstance().goBack();
		}
	}

	public final void onPaint(Painter painter)
	{
		drawScene(painter);
	}
}
