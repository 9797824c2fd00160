package unnamed;

/**
 * This class provides methods for determining directional flags based on
 * coordinate differences.
 */
public final class Direction {

    /**
     * Returns a flag indicating whether the given value is greater than or
     * equal to a threshold.
     *
     * <p>If value >= threshold then returns 1, otherwise 0.
     *
     * @param threshold The reference threshold value
     * @param value     The value to compare
     * @return 1 if value >= threshold, otherwise 0
     */
    public static byte compareFlag(int threshold, int value) {
        if (value >= threshold) {
            return 1;
        }
        return 0;
    }

    /**
     * Computes a directional code representing the relative direction of the
     * 'to' point with respect to the 'from' point.
     *
     * <p>Offsets of at most 4 on an axis count as no movement on that axis.
     *
     * <p>Direction codes:
     * <ul>
     *   <li>7 — down-right</li>
     *   <li>6 — down-left</li>
     *   <li>3 — straight down</li>
     *   <li>5 — up-right</li>
     *   <li>4 — up-left</li>
     *   <li>2 — straight up</li>
     *   <li>1 — right only</li>
     *   <li>0 — left only</li>
     *   <li>-1 — no direction</li>
     * </ul>
     *
     * @param from The origin coordinate
     * @param to   The destination coordinate
     * @return A directional byte code (-1 to 7)
     */

    public static final byte getDirection(Point from, Point to) {
        int horizontal = -1;

        if (Math.abs(to.x - from.x) <= 4) {
            horizontal = -1; // no left or right direction
        } else if (to.x > from.x) {
            horizontal = 1; // right direction
        } else if (to.x < from.x) {
            horizontal = 0; // left direction
        }

        if (Math.abs(to.y - from.y) <= 4) {
            return (byte) horizontal;
        } else if (to.y > from.y) {
            if (horizontal == 1) {
                return 7; // down right
            } else if (horizontal == 0) {
                return 6; // down left
            } else {
                return 3; // down
            }
        } else if (horizontal == 1) {
            return 5; // up right
        } else if (horizontal == 0) {
            return 4; // up left
        } else {
            return 2; // up
        }
    }
}
