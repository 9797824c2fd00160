/*
 * Renders 97 characters (U+FF1A, ASCII 32 to 126 and U+2030) in an 11-point monospaced font. Each
 * is drawn into a 12x12 cell and stored as 18 bytes of bits after the sorted code list.
 */
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;

/**
 * The bitmap font /res/fontLib.bin: size, sorted character codes, then per glyph
 * size*size bits (row-major, least significant bit first). Characters below 127
 * use the left half of the cell.
 */
class FontLib {
    static final int SIZE = 12;

    static void writeAll() throws IOException {
        // sorted as signed shorts: U+FF1A comes first
        StringBuilder chars = new StringBuilder("\uff1a");
        for (char c = 32; c < 127; c++) {
            chars.append(c);
        }
        // U+2030 is 8240 as a signed short, above 126, so appending it last keeps the order.
        chars.append('\u2030');
        MakeResources.W w = new MakeResources.W();
        w.b(SIZE).s(chars.length());
        for (int i = 0; i < chars.length(); i++) {
            w.s(chars.charAt(i));
        }
        Font font = new Font(Font.MONOSPACED, Font.PLAIN, 11);
        for (int i = 0; i < chars.length(); i++) {
            char c = chars.charAt(i);
            // ASCII glyphs are centred in 6 columns and the rest in 12; baseline y is 9.
            int width = c < 127 ? SIZE / 2 : SIZE;
            BufferedImage img = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            g.setFont(font);
            int cw = g.getFontMetrics().charWidth(c);
            g.drawString(String.valueOf(c), (width - cw) / 2, 9);
            g.dispose();
            byte[] bits = new byte[SIZE * SIZE / 8];
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < width; x++) {
                    // The RGB canvas starts black, so any drawn pixel sets a bit. Columns at or
                    // beyond width are never sampled and stay clear.
                    if ((img.getRGB(x, y) & 0xFFFFFF) != 0) {
                        // For example, pixel (3, 2) is bit 27, which is byte 3 with mask 1 << 3.
                        int bit = y * SIZE + x;
                        bits[bit / 8] |= 1 << bit % 8;
                    }
                }
            }
            w.bytes(bits);
        }
        w.save("res/fontLib.bin");
    }
}
