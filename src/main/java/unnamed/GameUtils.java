/*
 * Static helpers for loading images, sorting small arrays, decoding bytes, offsetting rectangles,
 * coded comparisons, random rolls, splitting strings and formatting times. All the random helpers
 * share one Random.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

public final class GameUtils {
    private static Random rng = new Random();

    /**
     * Returns null when the resource cannot be read, so callers must check the result.
     */
    public final static Image loadImage(String path) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Bubble sort in ascending order, in place; each pass carries the smallest remaining value
     * down to index i.
     */
    public static void sortInts(int[] values) {
        for (int i = 1; i < values.length; i++) {
            for (int j = values.length - 1; j >= i; j--) {
                if (values[j] < values[j - 1]) {
                    int temp = values[j - 1];
                    values[j - 1] = values[j];
                    values[j] = temp;
                }
            }
        }
    }

    /**
     * Example: bytes 0x01 0x02 with length 2 give 0x0102, which is 258. The result is meaningful
     * for lengths up to 4.
     */
    public static int readBigEndian(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value |= (data[offset + i] & 255) << (length - 1 - i) * 8;
        }
        return value;
    }

    public static void applyOffset(short[] values, Point offset) {
        if (values == null) {
            return;
        }
        applyOffsetRaw(values, (short) offset.x, (short) offset.y);
    }

    /**
     * Treats values as two x,y pairs: indices 0 and 2 take dx, and 1 and 3 take dy, so arrays need
     * at least four entries.
     */
    public static void applyOffsetRaw(short[] values, short dx, short dy) {
        if (values == null) {
            return;
        }
        values[0] += dx;
        values[1] += dy;
        values[2] += dx;
        values[3] += dy;
    }

    /**
     * Op codes 0 to 5 stand for >, >=, ==, <=, < and !=; any other code returns false.
     */
    public static boolean compareOp(short lhs, int op, int rhs) {
        switch (op) {
            case 0:
                return lhs > rhs;
            case 1:
                return lhs >= rhs;
            case 2:
                return lhs == rhs;
            case 3:
                return lhs <= rhs;
            case 4:
                return lhs < rhs;
            case 5:
                return lhs != rhs;
            default:
                return false;
        }
    }

    public static int nextRandom(int bound) {
        if (bound == 0) {
            return 0;
        }
        // The remainder lies strictly inside plus or minus bound, so the result is from 0 to
        // |bound|-1.
        return Math.abs(rng.nextInt() % bound);
    }

    public static boolean chance100(int max) {
        if (max >= 100) {
            return true;
        }
        if (max <= 0) {
            return false;
        }
        // Treats max as a percentage, e.g. 30 succeeds for 30 of the 100 possible rolls.
        return chance(max, 100);
    }

    public static boolean chance(int threshold, int range) {
        if (nextRandom(range) < threshold) {
            return true;
        }
        return false;
    }

    public final static String[] splitString(String text, char delimiter) {
        int count = 0;
        // Each delimiter is one character, so text.length() bounds how many pieces come before the
        // last one.
        String[] parts = new String[text.length()];
        String remaining = text;
        String last;
        while (true) {
            last = remaining;
            int idx;
            if ((idx = remaining.indexOf(delimiter)) == -1) {
                break;
            }
            parts[count++] = last.substring(0, idx);
            remaining = last.substring(idx + 1);
        }
        // The result always has one more entry than delimiters found and keeps empty pieces:
        // "a,,b" gives a, an empty string, and b.
        String[] result = new String[count + 1];
        System.arraycopy(parts, 0, result, 0, count);
        result[count] = last;
        return result;
    }

    /**
     * Hours appear only when non-zero and are not padded. Example: 3725000 ms gives 1:02:05, and
     * 65000 ms gives 01:05.
     */
    public final static String formatTime(long millis) {
        long total = millis / 1000L;
        StringBuffer sb = new StringBuffer();
        int hours;
        if ((hours = (int) (total / 3600L)) > 0) {
            sb.append(hours);
            sb.append(':');
            total %= 3600L;
        }
        byte minutes;
        if ((minutes = (byte) (total / 60L)) < 10) {
            sb.append('0');
        }
        sb.append(minutes);
        sb.append(':');
        byte seconds;
        if ((seconds = (byte) (total % 60L)) < 10) {
            sb.append('0');
        }
        sb.append(seconds);
        return sb.toString();
    }
}
