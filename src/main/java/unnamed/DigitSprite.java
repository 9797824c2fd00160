/*
 * Turns an int into one sprite per decimal digit, each typed by its kind's base offset plus the
 * digit's value and placed from an origin at that kind's fixed spacing.
 */
package unnamed;

public final class DigitSprite extends Slot {
    public static final byte[] offsets = {10, 20, 30};
    public static final byte[] spacing = {20, 10, 20};

    public DigitSprite() {
    }

    private DigitSprite(int kind, char digit, Point position, byte direction) {
        // The type is the kind's base plus the digit value, so kind 1 with digit '7' gives 20 + 7
        // = 27.
        this.type = (byte) (offsets[kind] + (byte) (digit - '0'));
        this.position = position;
        this.direction = direction;
        this.values = new short[2];
    }

    public static DigitSprite[] layoutLeft(int kind, int value, Point origin, byte direction) {
        String text = String.valueOf(value);
        DigitSprite[] digits = new DigitSprite[text.length()];
        for (int i = 0; i < text.length(); i++) {
            Point point = new Point(origin.x + i * spacing[kind], origin.y);
            digits[i] = new DigitSprite(kind, text.charAt(i), point, direction);
        }
        return digits;
    }

    public static DigitSprite[] layoutRight(int kind, int value, Point origin, byte direction) {
        String text = String.valueOf(value);
        DigitSprite[] digits = new DigitSprite[text.length()];
        for (int i = 0; i < text.length(); i++) {
            // Right-aligned placement: for "42" with kind 0, the x values are origin.x - 40 and
            // origin.x - 20, so the last digit ends one step left of the origin.
            Point point = new Point(origin.x - (text.length() - i) * spacing[kind], origin.y);
            digits[i] = new DigitSprite(kind, text.charAt(i), point, direction);
        }
        return digits;
    }
}
