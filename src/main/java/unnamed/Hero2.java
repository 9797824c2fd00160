package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Stage progress: six regions of stages, three difficulties each, 0 to 5 stars.
 * Names and points come from /res/stages.bin: per region UTF title, short scene,
 * byte stage count, per stage UTF name, short tileX, short tileY; then the town
 * point (short x, short y, pixels) where the hero arrives in scene 4.
 */
public final class Hero2 {
    public static String[] regionNames;
    public static String[][] stageNames;
    public static Point[][] spawnPoints;
    public static int[] sceneIds;
    public static Point respawnPoint;
    /** The town tile the saved game continues on. */
    public static Point current = new Point();

    private static boolean[][] unlocked;
    private static byte[][][] stars;
    private static int choiceRegion;
    private static int choiceStage;
    private static int choiceLevel;
    private static int heroMode;
    private static boolean heroActive = true;

    public static void prepare() {
        // Loads only once; later calls keep the tables and the progress already held.
        if (regionNames != null) {
            return;
        }
        DataReader reader = new DataReader("/res/stages.bin");
        try {
            regionNames = new String[6];
            stageNames = new String[6][];
            spawnPoints = new Point[6][];
            sceneIds = new int[6];
            for (int r = 0; r < 6; r++) {
                regionNames[r] = reader.readString();
                sceneIds[r] = reader.readShort();
                // The stage count is a signed byte, so a region may list at most 127 stages.
                stageNames[r] = new String[reader.readByte()];
                spawnPoints[r] = new Point[stageNames[r].length];
                for (int s = 0; s < stageNames[r].length; s++) {
                    stageNames[r][s] = reader.readString();
                    // Java evaluates arguments left to right, so tileX is read before tileY, as in
                    // the file.
                    spawnPoints[r][s] = new Point(reader.readShort(), reader.readShort());
                }
            }
            respawnPoint = new Point(reader.readShort(), reader.readShort());
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        reset();
    }

    /** Back to a new game: the town and the first stage open, no stars. */
    public static void reset() {
        unlocked = new boolean[6][];
        stars = new byte[6][][];
        for (int r = 0; r < 6; r++) {
            unlocked[r] = new boolean[stageNames[r].length];
            stars[r] = new byte[stageNames[r].length][3];
        }
        // Regions 0 and 1 start open at their first stage; everything else opens through
        // recordStars.
        unlocked[0][0] = true;
        unlocked[1][0] = true;
        heroMode = 0;
        heroActive = true;
    }

    public static boolean isAvailable(int region) {
        return isUnlocked(region, 0);
    }

    public static boolean isUnlocked(int region, int stage) {
        // A stage past the region's count reads as locked instead of throwing; region must still
        // be 0 to 5.
        return stage < unlocked[region].length && unlocked[region][stage];
    }

    public static int getStars(int region, int stage, int level) {
        return stars[region][stage][level];
    }

    public static void setChoice(int region, int stage, byte level) {
        choiceRegion = region;
        choiceStage = stage;
        choiceLevel = level;
    }

    /** Keeps the best stars of the stage just played and opens the one after it. */
    public static void recordStars(byte rank) {
        byte[] best = stars[choiceRegion][choiceStage];
        // Stars only ever rise: replaying at a lower rank keeps the best.
        best[choiceLevel] = (byte)Math.max(best[choiceLevel], rank);
        // Clearing a region's last stage opens the next region's first stage. An empty next
        // region, or the last region, opens nothing.
        if (choiceStage + 1 < unlocked[choiceRegion].length) {
            unlocked[choiceRegion][choiceStage + 1] = true;
        } else if (choiceRegion + 1 < 6 && unlocked[choiceRegion + 1].length > 0) {
            unlocked[choiceRegion + 1][0] = true;
        }
        Achievements.getInstance().onStarsRecorded();
    }

    public static void setHeroMode(int mode) {
        heroMode = mode;
    }

    public static void setHeroActive(boolean active) {
        heroActive = active;
    }

    /** While a script holds the hero out of play or in a mode other than 0, he loses no HP or MP. */
    public static boolean isProtected() {
        return heroMode != 0 || !heroActive;
    }

    /**
     * Per stage: one boolean, then exactly three star bytes; read must mirror this order. The
     * stage counts come from stages.bin, so changing that file breaks older saves.
     */
    public static void write(DataOutputStream out) throws IOException {
        for (int r = 0; r < 6; r++) {
            for (int s = 0; s < unlocked[r].length; s++) {
                out.writeBoolean(unlocked[r][s]);
                out.write(stars[r][s]);
            }
        }
        // a game saved outside the town continues at the town arrival point
        Point at = GameCanvas.game.sceneId == 4 ? GameCanvas.game.player.position : respawnPoint;
        // Pixels become tiles. For example x 232 on 16-pixel tiles saves 14.
        out.writeShort(at.x / GameCanvas.game.map.tileWidth);
        out.writeShort(at.y / GameCanvas.game.map.tileHeight);
    }

    public static void read(DataInputStream in) throws IOException {
        for (int r = 0; r < 6; r++) {
            for (int s = 0; s < unlocked[r].length; s++) {
                unlocked[r][s] = in.readBoolean();
                in.readFully(stars[r][s]);
            }
        }
        // Kept in tiles, as written; the hero is placed from it when a saved game continues.
        current = new Point(in.readShort(), in.readShort());
    }
}
