/*
 * Renders strings with a square monochrome bitmap font that is read once from /res/fontLib.bin
 * into static arrays. loadFont fills a sorted table of character codes and a parallel block of
 * packed glyph bitmaps. drawText turns the anchor into a top-left position, and drawTextInternal
 * rasterises each glyph into a fresh ARGB 4444 pixel array that is drawn in one DirectGraphics
 * call. Codes below 127 advance the pen by half the font size and all others by the full size, and
 * getTextWidth uses the same rule, so measured width and drawn layout agree.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {

    private static byte fontSize;
    /**
     * Sorted ascending for findGlyphIndex; entry i owns bytes i*glyphBytes up to
     * (i+1)*glyphBytes-1 of glyphBits.
     */
    private static short[] charCodes;
    private static byte[] glyphBits;
    /**
     * Bytes per glyph: fontSize squared bits packed eight to a byte, e.g. 32 bytes for a 16-pixel
     * font.
     */
    private static int glyphBytes;
    private static short[] pixelBuffer;

    static {
        // Loading in the static initialiser means the font tables are filled before any static
        // method of the class runs.
        BitmapFont.loadFont();
    }

    public static void loadFont() {
        // Once the code table exists, further calls do nothing; a read failure is only reported on
        // the console.
        if (BitmapFont.charCodes == null) {
            short i;
            DataReader dataReader = new DataReader("/res/fontLib.bin");
            try {
                fontSize = dataReader.readByte();
                BitmapFont.charCodes = new short[i = dataReader.readShort()];
                for (int i2 = 0; i2 < i; ++i2) {
                    BitmapFont.charCodes[i2] = dataReader.readShort();
                }
                BitmapFont.glyphBytes = BitmapFont.fontSize * BitmapFont.fontSize >> 3;
                BitmapFont.glyphBits = new byte[i * BitmapFont.glyphBytes];
                for (int i3 = 0; i3 < i; ++i3) {
                    dataReader.readFully(BitmapFont.glyphBits, i3 * BitmapFont.glyphBytes, BitmapFont.glyphBytes);
                }
                dataReader.close();
            } catch (Exception ex) {
                System.out.println("\u5b57\u5e93\u521d\u59cb\u5316\u5931\u8d25\uff01");
            }
        }
    }

    public static final int getTextWidth(String string) {
        if (string == null) {
            return 0;
        }
        int width = 0;
        // ASCII glyphs take half the font width
        for (int i = string.length() - 1; i >= 0; --i) {
            // With fontSize 16, "Ab" followed by one non-ASCII character measures 8 + 8 + 16 = 32
            // pixels.
            width += string.charAt(i) < 127 ? fontSize >> 1 : fontSize;
        }
        return width;
    }

    public static void drawText(Graphics graphics, String text, int x,
            int y, int anchor, int color) {
        // Anchor bits follow the MIDP Graphics constants: HCENTER shifts left by half the width
        // and RIGHT by all of it, BOTTOM lifts the text by the full font height, and VCENTER or
        // BASELINE lift it by half.
        x -= BitmapFont.getXOffset(anchor, BitmapFont.getTextWidth(text));
        y -= BitmapFont.getYOffset(anchor, fontSize);
        BitmapFont.drawTextInternal(graphics, text, x, y, color);
    }

    private static void drawTextInternal(Graphics graphics, String string, int x, int y, int color) {
        int penX = 0;
        int length = string.length();
        int textWidth = getTextWidth(string);
        // The old buffer is dropped before the new one is allocated; entries left at 0 are fully
        // transparent in ARGB 4444, so only set glyph bits show.
        BitmapFont.pixelBuffer = null;
        BitmapFont.pixelBuffer = new short[textWidth * fontSize];
        short rgb444 = BitmapFont.toArgb4444(color);
        for (int i = 0; i < length; ++i) {
            int glyphIndex;
            char ch = string.charAt(i);
            // A character missing from the font leaves a blank gap of its normal advance.
            if ((glyphIndex = BitmapFont.findGlyphIndex((short) ch)) == -1) {
                penX += ch < 127 ? fontSize >> 1 : fontSize;
                continue;
            }
            int glyphOffset = glyphIndex * glyphBytes;
            for (int row = 0; row < fontSize; ++row) {
                int rowStart = row * textWidth;
                for (int col = 0; col < fontSize; ++col) {
                    // Glyph bits are row-major and least-significant-bit first: in a 16-pixel
                    // font, row 2 column 3 is bit 35, which is bit 3 of byte 4.
                    int bit = row * fontSize + col;
                    if ((glyphBits[glyphOffset + (bit / 8)] & 1 << bit % 8) == 0) {
                        continue;
                    }
                    // Rows are textWidth apart, the same stride that drawPixels receives as its
                    // scan length.
                    BitmapFont.pixelBuffer[rowStart + col + penX] = rgb444;
                }
            }
            penX = ch == -1 ? 0 : (ch < 127 ? penX + (fontSize >> 1) : penX + fontSize);
        }
        BitmapFont.drawPixels(graphics, BitmapFont.pixelBuffer, 0, textWidth, x, y, textWidth, fontSize);
    }

    // binary search over the sorted character codes
    private static int findGlyphIndex(short s) {
        // Requires loadFont to have filled charCodes; the returned index also selects the glyph's
        // slot in glyphBits, and -1 means the code is absent.
        int low = 0;
        int high = charCodes.length - 1;
        int mid = 0;
        while (low <= high) {
            mid = low + high >> 1;
            if (BitmapFont.charCodes[mid] == s) {
                return mid;
            }
            if (BitmapFont.charCodes[mid] > s) {
                high = mid - 1;
                continue;
            }
            if (BitmapFont.charCodes[mid] >= s) {
                continue;
            }
            low = mid + 1;
        }
        return -1;
    }

    private static final int getXOffset(int align, int textWidth) {
        if ((align & 1) != 0) {
            return textWidth >> 1;
        }
        if ((align & 8) != 0) {
            return textWidth;
        }
        return 0;
    }

    private static final int getYOffset(int align, int textHeight) {
        if ((align & 2) != 0) {
            return textHeight >> 1;
        }
        if ((align & 32) != 0) {
            return textHeight;
        }
        if ((align & 64) != 0) {
            return textHeight >> 1;
        }
        return 0;
    }

    private static void drawPixels(Graphics graphics, short[] array, int offset, int scanLength, int x, int y, int width, int height) {
        // Format 4444 declares the shorts as ARGB 4444, and true enables their alpha channel, so
        // unset pixels stay transparent.
        DirectUtils.getDirectGraphics(graphics).drawPixels(array, true, offset, scanLength, x, y, width, height, 0, 4444);
    }

    // converts 0xAARRGGBB (alpha 0 treated as opaque) to ARGB 4444
    private static short toArgb4444(int color) {
        // Example: 0x00FF8000 has alpha 0, becomes 0xFFFF8000, and keeping the top nibble of each
        // channel gives 0xFF80.
        int argb = (color & 0xFF000000) == 0 ? 0xFF000000 | color : color;
        return (short) ((argb & 0xFF000000) >>> 24 >> 4 << 12
                | (argb >> 16 & 0xFF) >> 4 << 8 | (argb >> 8 & 0xFF) >> 4 << 4 | (argb & 0xFF) >> 4);
    }
}
