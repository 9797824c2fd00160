/*
 * Static wrappers over SoundPlayer that load musicFiles at startup, loop the music and play
 * effects by fixed index. Swing and hit sounds add GameUtils.nextRandom(2) to a base index to vary
 * the clip.
 */
package unnamed;

/**
 * Music and sound playback through SoundPlayer.
 */
public final class MusicPlayer
{
    private static final String[] musicFiles = { "/sounds/music.mid" };

    public static void loadSounds()
    {
        for (int i = 0; i < musicFiles.length; ++i)
        {
            // Index 0 is registered as MIDI and any later file as WAV.
            SoundPlayer.loadSound(musicFiles[i], i == 0 ? "audio/midi" : "audio/wav");
        }
    }


    public static void playMusic()
    {
        SoundPlayer.play(0, -1);
    }

    public static void playSwingSound(boolean request)
    {
        if (request)
        {
            SoundPlayer.play(3, 1);
        }
        else
            {
            SoundPlayer.play(1 + GameUtils.nextRandom(2), 1);
        }
    }

    public static void playHitSound()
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

    public static void enableSound()
    {
        SoundPlayer.enable();
        // Enabling sound also restarts the music.
        playMusic();
    }

        public static void disableSound() {
        SoundPlayer.disable();
    }

}
