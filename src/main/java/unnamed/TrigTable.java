/*
 * Folds any angle into one quarter-wave table with 91 entries, indices 0 to 90, by symmetry. cos
 * is sin shifted by 90 degrees.
 */
package unnamed;

/**
 * Sine and cosine of whole degrees (counter-clockwise), scaled by 100.
 */
public final class TrigTable {
    private static final byte[] QUARTER = {
        0, 2, 3, 5, 7, 9, 10, 12, 14, 16, 17, 19, 21, 22, 24, 26, 28, 29, 31, 33,
        34, 36, 37, 39, 41, 42, 44, 45, 47, 48, 50, 52, 53, 54, 56, 57, 59, 60, 62, 63,
        64, 66, 67, 68, 69, 71, 72, 73, 74, 75, 77, 78, 79, 80, 81, 82, 83, 84, 85, 86,
        87, 87, 88, 89, 90, 91, 91, 92, 93, 93, 94, 95, 95, 96, 96, 97, 97, 97, 98, 98,
        98, 99, 99, 99, 99, 100, 100, 100, 100, 100, 100
    };

    public static int sin(int angle) {
        // Java's % keeps the sign, so -30 stays -30 and becomes 330 below, which gives
        // -QUARTER[30].
        angle %= 360;
        if (angle < 0) {
            angle += 360;
        }
        if (angle <= 90) {
            return QUARTER[angle];
        }
        // For example, 135 mirrors to index 45 and 200 to -QUARTER[20].
        if (angle <= 180) {
            return QUARTER[180 - angle];
        }
        if (angle <= 270) {
            return -QUARTER[angle - 180];
        }
        return -QUARTER[360 - angle];
    }

    public static int cos(int angle) {
        return sin(angle + 90);
    }
}
