/*
 * Keeps a static list of media players, indexed in the order they were loaded. loadSound creates,
 * realizes and prefetches a player from a resource and returns its index. play starts that player
 * with a loop count only while sound is enabled. disable clears the flag and stops every player
 * that is not closed. A load that fails after the resource is found still takes an index, holding
 * null, and play and disable skip such entries.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class SoundPlayer {
    private static boolean enabled;
    private static Vector players;

    /**
     * Returns -1 when the resource cannot be opened; otherwise returns the new list index, even if
     * creating the player failed.
     */
    public static int loadSound(String resourcePath, String type) {
        InputStream in;
        if ((in = resourcePath.getClass().getResourceAsStream(resourcePath)) == null) {
            return -1;
        }
        Player player = null;
        try {
            player = Manager.createPlayer(in, type);
            player.realize();
            player.prefetch();
        }
        catch (MediaException | IOException e) {
            e.printStackTrace();
            try {
                in.close();
            }
            catch (IOException closeError) {
                closeError.printStackTrace();
            }
        }
        int index = players.size();
        players.insertElementAt(player, index);
        return index;
    }

    /**
     * Does nothing while disabled, for an index past the end, for a null entry, or when the player
     * is already started.
     */
    public static void play(int idx, int loopCount) {
        if (!enabled) {
            return;
        }
        if (idx >= players.size()) {
            return;
        }
        Player player;
        if ((player = (Player)players.elementAt(idx)) != null && player.getState() != Player.STARTED) {
            player.setLoopCount(loopCount);
            try {
                player.start();
            }
            catch (MediaException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void enable() {
        enabled = true;
    }

    /**
     * Clearing the flag first means that later play calls are ignored while the players are being
     * stopped.
     */
    public static void disable() {
        enabled = false;
        for (int i = 0; i < players.size(); ++i) {
            Player player;
            if ((player = (Player)players.elementAt(i)) == null || player.getState() == Player.CLOSED) continue;
            try {
                player.stop();
            }
            catch (MediaException | IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    static {
        // Created once when the class loads, so loadSound can append to it before any other call.
        players = new Vector(10);
    }
}
