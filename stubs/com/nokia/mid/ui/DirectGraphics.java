/*
 * Replacement for the Nokia UI API's DirectGraphics, which no registry serves.
 * Only the two calls the game makes, drawn on the MIDP Graphics through ARGB images.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class DirectGraphics {
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** Fills the polygon with an ARGB colour, row by row (even-odd rule). */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int left = Integer.MAX_VALUE, right = Integer.MIN_VALUE, top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            left = Math.min(left, xPoints[xOffset + i]);
            right = Math.max(right, xPoints[xOffset + i]);
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
        if (right <= left || bottom <= top) {
            return;
        }
        int width = right - left;
        int[] argb = new int[width * (bottom - top)];
        int[] crossings = new int[nPoints];
        for (int y = top; y < bottom; y++) {
            int count = 0;
            for (int i = 0; i < nPoints; i++) {
                int j = (i + 1) % nPoints;
                int x1 = xPoints[xOffset + i], y1 = yPoints[yOffset + i];
                int x2 = xPoints[xOffset + j], y2 = yPoints[yOffset + j];
                if ((y1 <= y && y < y2) || (y2 <= y && y < y1)) {
                    crossings[count++] = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
                }
            }
            java.util.Arrays.sort(crossings, 0, count);
            for (int k = 0; k + 1 < count; k += 2) {
                java.util.Arrays.fill(argb, (y - top) * width + crossings[k] - left, (y - top) * width + crossings[k + 1] - left, argbColor);
            }
        }
        drawBlended(argb, left, top, width, bottom - top);
    }

    /** Draws 16-bit pixels; only the 4444 ARGB format the game uses. */
    public void drawPixels(short[] pixels, boolean transparency, int offset, int scanlength,
                           int x, int y, int width, int height, int manipulation, int format) {
        if (format != TYPE_USHORT_4444_ARGB) {
            throw new IllegalArgumentException("format " + format);
        }
        int[] argb = new int[width * height];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int p = pixels[offset + row * scanlength + col] & 0xFFFF;
                int a = transparency ? (p >> 12 & 15) * 0x11 : 0xFF;
                argb[row * width + col] = a << 24 | (p >> 8 & 15) * 0x11 << 16 | (p >> 4 & 15) * 0x11 << 8 | (p & 15) * 0x11;
            }
        }
        drawBlended(argb, x, y, width, height);
    }

    /**
     * Draws ARGB pixels blended over what is there. MicroEmulator's drawRGB neither clips nor
     * blends, so the pixels go through an RGB image, which it draws like any other image.
     */
    private void drawBlended(int[] argb, int x, int y, int width, int height) {
        if (width > 0 && height > 0) {
            graphics.drawImage(Image.createRGBImage(argb, width, height, true), x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
