package unnamed;

/**
 * Music and sound playback through SoundPlayer.
 */
public final class MusicPlayer
{
    private static final String[] musicFiles = { "/sounds/music.mid" };

    public static void playMusic()
    {
        int type = 0;
        int arrLength = musicFiles.length;

        for (int i = 0; i < arrLength; ++i)
        {
            SoundPlayer.loadSound(musicFiles[i], i == 0 ? "audio/midi" : "audio/wav");
        }
    }


    public static void stopMusic()
    {
        SoundPlayer.play(0, -1);
    }

    public static void playGameMusic(boolean request)
    {
        byte id = 0;
        if (request)
        {
            id = 3;
            SoundPlayer.play(id, 1);
        }
        else
            {
            id = 1;
            SoundPlayer.play(id + GameUtils.nextRandom(2), 1);
        }
    }

    public static void playRandomMusic()
    {
        SoundPlayer.play(4 + GameUtils.nextRandom(2), 1);
    }

    public static void playStartJingle()
    {
        SoundPlayer.play(7, 1);
    }

    public static void playLoseJingle()
    {
        SoundPlayer.play(6, 1);
    }

    public static void playWinJingle()
    {
        SoundPlayer.play(8, 1);
    }

    public static void stopAll()
    {
        SoundPlayer.enable();
        stopMusic();
    }

        public static void pauseMusic() {
        SoundPlayer.disable();
    }

}
