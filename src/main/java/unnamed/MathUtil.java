/*
 * Integer helpers: clamp bounds value to [min, max]; abs negates negatives.
 */
package unnamed;

public final class MathUtil {

    public static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(value, max));
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }
}
