/*
 * Wraps an MIDP Graphics for a fixed 240x320 screen. It draws plain, flipped and clipped images,
 * and draws text through BitmapFont with inline colour tags and wrapping by measured width. It
 * also has a translucent effect that reads image pixels in chunks into a shared static buffer,
 * blends them and draws them back. Every drawing method uses the current graphics field, which the
 * default constructor leaves null, so setGraphics or the one-argument constructor must come first.
 */
package unnamed;

import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Painter
{
    public Graphics graphics;
    /**
     * setGraphics applies this font to each Graphics it receives; the one-argument constructor
     * does not.
     */
    private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Rect screenBounds = new Rect(0, 0, 240, 320);
    /**
     * A 50000-int scratch buffer, allocated on the first drawTranslucent call and shared by every
     * Painter.
     */
    private static int[] pixelBuffer;

    public final void setGraphics(Graphics graphics)
    {
        this.graphics = graphics;
        if (this.graphics != null)
        {
            this.graphics.setFont(font);
        }
    }

    public Painter() { }

    public Painter(Graphics graphics)
    {
        this.graphics = graphics;
    }

    public final void fillScreen(int color)
    {
        this.graphics.setColor(color);
        // The fixed size matches screenBounds.
        this.graphics.fillRect(0, 0, 240, 320);
    }

    public final void fillTranslucentRect(int color, Rect rect)
    {
        int[] xPoints = {
            rect.x, rect.right,
            rect.right, rect.x
        };
        int[] yPoints = {
            rect.y, rect.y,
            rect.bottom, rect.bottom
        };
        // DirectGraphics.fillPolygon takes an ARGB colour, so the alpha byte of color makes the
        // fill translucent, which Graphics.fillRect would ignore.
        DirectUtils.getDirectGraphics(this.graphics).fillPolygon(
                xPoints, 0, yPoints, 0, xPoints.length,
                color);
    }

    public static int getLineHeight()
    {
        return 14;
    }

    public static final int getCharHeight()
    {
        return 14;
    }

    public static final int measureWidth(String str, int start, int end)
    {
        return measureText(str.substring(start, end));
    }

    private static int measureText(String text)
    {
        return BitmapFont.getTextWidth(text);
    }

    public final void drawString(String str, int x, int y, int anchor)
    {
        // Text uses the graphics' current colour, which the colour tags in drawColoredString
        // change.
        BitmapFont.drawText(this.graphics, str, x, y, anchor, this.graphics.getColor());
    }

    private void drawSubstring(String str, int start, int end, int x, int y, int anchor)
    {
        drawString(str.substring(start, end), x, y, anchor);
    }

    public final int drawWrapped(String[] lines, int x, int y, int max_width, int anchor)
    {
        int line_height = getLineHeight();
        int text_height = 0;
        for (int i = 0; i < lines.length; ++i)
        {
            int sub_start = 0;
            int sub_end = 0;
            // sub_end may reach the string length, so the whole tail is measured.
            while (sub_end <= lines[i].length())
            {
                if (measureColoredWidth(lines[i], sub_start, sub_end) > max_width)
                {
                    // Steps back to the last end that still fitted.
                    sub_end -= 1;
                    drawColoredSubstring(lines[i], sub_start, sub_end, x, y + (text_height++) * line_height, anchor);
                    sub_start = sub_end;
                }
                else ++sub_end;
            }
            // Once the loop ends, sub_end is length + 1, so sub_end - 1 is the end of the string.
            if (sub_start < lines[i].length())
            {
                drawColoredSubstring(lines[i], sub_start, sub_end - 1, x, y + (text_height++) * line_height, anchor);
            }
        }
        return text_height * line_height;
    }

    // "[c:RRGGBB]" tags inside the text switch the drawing colour
    public final void drawColoredString(String str, int x, int y, int anchor) {
        int sub_start = 0;
        String pattern = "[c:";
        int search_start = 0;
        int match_pos;
        while ((match_pos = str.indexOf(pattern, search_start)) != -1) {
            drawSubstring(str, sub_start, match_pos, x, y, anchor);
            // x is moved by the width of the untagged run just drawn, so the next run continues
            // after it.
            x += measureWidth(str, sub_start, match_pos);
            sub_start = str.indexOf(']', match_pos);
            graphics.setColor(Integer.parseInt(str.substring(match_pos + 3, sub_start), 16));
            sub_start++;
            search_start = sub_start;
        }
        if (sub_start < str.length()) {
            drawSubstring(str, sub_start < 0 ? 0 : sub_start, str.length(), x, y, anchor);
        }
    }

    private void drawColoredSubstring(String str, int start, int end, int x, int y, int anchor)
    {
        drawColoredString(str.substring(start, end), x, y, anchor);
    }

    public static int measureColoredWidth(String str, int start, int end)
    {
        // Strips tags before measuring, so the width counts only visible characters. A tag without
        // ']' is removed to the end of the text.
        StringBuffer sb = new StringBuffer(str.substring(start, end));
        int tag;
        while ((tag = sb.toString().indexOf("[c:")) != -1)
        {
            int endTag = sb.toString().indexOf(']', tag);
            if (endTag == -1)
            {
                endTag = sb.length() - 1;
            }
            sb.delete(tag, endTag + 1);
        }
        return measureText(sb.toString());
    }

    /**
     * Rotating by 180 degrees flips both axes. With anchor 0, the x, y shift by the image size
     * makes x, y the lower right corner.
     */
    public final void drawImageFlipped(Image img, int x, int y, int anchor)
    {
        this.graphics.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(),
                Sprite.TRANS_ROT180, x - img.getWidth(), y - img.getHeight(), anchor);
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            graphics.drawImage(image, x, y, anchor);
        }
    }

    public final void setClip(Rect clip)
    {
        this.graphics.setClip(clip.x, clip.y, clip.width, clip.height);
    }

    /**
     * Clamps the source rectangle to the image, since drawRegion rejects one that leaves it. For
     * example, with a 100-pixel-wide image, imgx 90 and width 20, the width becomes 10.
     */
    public final void drawImageRegion(Image src, int imgx, int imgy, int width, int height, int transform, int x, int y, int anchor)
    {
        imgx = Math.max(0, imgx);
        imgy = Math.max(0, imgy);
        width = Math.min(width, src.getWidth() - imgx);
        height = Math.min(height, src.getHeight() - imgy);
        graphics.drawRegion(src, imgx, imgy, width, height, transform, x, y, anchor);
    }

    /**
     * Shows the width-by-height part of image that starts at ref_x, ref_y, at x, y. The clip is
     * reset to the full screen afterwards, so any earlier clip is lost.
     */
    public final void clipDrawImage(int x, int y, Image image, int ref_x, int ref_y, int width, int height)
    {
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image, x - ref_x, y - ref_y, 0);
        setClip(screenBounds);
    }

    public final void drawTranslucent(Image image, int x, int y, int width, int height,
                                      int opacity, int tint_amount, int mode) {
        if (pixelBuffer == null) {
            pixelBuffer = new int[50000];
        }
        int[] rowBuffer = pixelBuffer;
        // blendPixels uses opacity as a fraction of 128.
        opacity %= 128;
        // width must be positive. With width 240, 50000 / 240 gives 208 rows per chunk.
        int maxRows = pixelBuffer.length / width;
        int currentRow = 0;
        boolean lastChunk = false;

        while (!lastChunk) {
            int chunkHeight = height - currentRow;
            if (chunkHeight > maxRows) {
                // Chunks that are not last take maxRows - 1 rows. For height 320 and width 240,
                // the first chunk is 207 rows and the remaining 113 fit as the last.
                chunkHeight = maxRows - 1;
            } else {
                lastChunk = true;
            }
            int area = width * chunkHeight;
            // Pixels come from the image at the same x, y where they are later drawn on screen.
            image.getRGB(rowBuffer, 0, width, x, y + currentRow, width, chunkHeight);
            blendPixels(area, rowBuffer, opacity, tint_amount, mode);
            // processAlpha is false, so the blended pixels are drawn opaque.
            graphics.drawRGB(rowBuffer, 0, width, x, y + currentRow, width, chunkHeight, false);
            currentRow += chunkHeight;
        }
    }

    // Bit 1 of mode: smear the pixels backwards; bit 2: smear them forwards and pull each towards grey by tint_amount
    private static final void blendPixels(int area, int[] rowBuffer, int opacity, int tint_amount, int mode) {
        // The carried previous values start at 0 on every call, so the smear begins from black at
        // the start of each chunk.
        int red = 0, green = 0, blue = 0, prevRb = 0, prevRed = 0, prevGreen = 0, prevBlue = 0;
        int rb, g;
        int i;

        if ((mode & 1) == 1) {
            for (i = area - 1; i >= 0; --i) {
                int c0 = rowBuffer[i];
                rb = c0 & 0xff00ff;
                g = c0 & 0x00ff00;
                // Red and blue share one int and one multiply; the mask drops carry bits that
                // cross between channels. With opacity 64, previous 0 and red 0x80, red becomes
                // 0x80 - 0x40 = 0x40. Each result becomes the next pixel's previous value.
                prevRb = rb + ((prevRb - rb) * opacity >> 7) & 0xff00ff;
                prevGreen = g + ((prevGreen - g) * opacity >> 7) & 0x00ff00;
                rowBuffer[i] = prevRb | prevGreen;
            }
        }

        if ((mode & 2) == 2) {
            for (i = 0; i < area; ++i) {
                int c0 = rowBuffer[i];
                red = c0 & 0xff0000;
                green = c0 & 0x00ff00;
                blue = c0 & 0x0000ff;
                prevRed = red + ((prevRed - red) * opacity >> 7);
                prevGreen = green + ((prevGreen - green) * opacity >> 7);
                prevBlue = blue + ((prevBlue - blue) * opacity >> 7);
                // Adds the three channels and 16, then shifts right by 2: with all channels 200
                // this gives (600 + 16) >> 2 = 154.
                int ave = (prevRed >> 16) + (prevGreen >> 8) + prevBlue + 16 >> 2;
                // Each channel moves towards ave by tint_amount/128: 0 leaves it unchanged and 128
                // replaces it with ave.
                rowBuffer[i] = prevRed + ((((ave << 16) - prevRed) * tint_amount) >> 7) & 0xff0000
                        | prevGreen + ((((ave << 8) - prevGreen) * tint_amount) >> 7) & 0x00ff00
                        | prevBlue + ((ave - prevBlue) * tint_amount >> 7);
            }
        }
    }
}
