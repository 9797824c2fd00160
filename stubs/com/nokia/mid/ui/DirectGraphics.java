/*
 * Replacement for the Nokia UI API's DirectGraphics, which no registry serves.
 * Only the two calls the game makes, drawn with MIDP 2.0 Graphics.drawRGB.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectGraphics {
    public static final int TYPE_USHORT_4444_ARGB = 4444;

    private final Graphics graphics;

    DirectGraphics(Graphics graphics) {
        this.graphics = graphics;
    }

    /** Fills the polygon with an ARGB colour, row by row (even-odd rule). */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int top = Integer.MAX_VALUE;
        int bottom = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            top = Math.min(top, yPoints[yOffset + i]);
            bottom = Math.max(bottom, yPoints[yOffset + i]);
        }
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
                int width = crossings[k + 1] - crossings[k];
                if (width > 0) {
                    int[] row = new int[width];
                    java.util.Arrays.fill(row, argbColor);
                    drawClipped(row, 0, width, crossings[k], y, width, 1);
                }
            }
        }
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
                int a = (p >> 12 & 15) * 0x11;
                if (!transparency) {
                    a = 0xFF;
                }
                argb[row * width + col] = a << 24 | (p >> 8 & 15) * 0x11 << 16 | (p >> 4 & 15) * 0x11 << 8 | (p & 15) * 0x11;
            }
        }
        drawClipped(argb, 0, width, x, y, width, height);
    }

    /** drawRGB inside the clip only: the host's drawRGB does not clip. */
    private void drawClipped(int[] argb, int offset, int scan, int x, int y, int width, int height) {
        int left = Math.max(x, graphics.getClipX());
        int top = Math.max(y, graphics.getClipY());
        int right = Math.min(x + width, graphics.getClipX() + graphics.getClipWidth());
        int bottom = Math.min(y + height, graphics.getClipY() + graphics.getClipHeight());
        if (right > left && bottom > top) {
            graphics.drawRGB(argb, offset + (top - y) * scan + (left - x), scan, left, top, right - left, bottom - top, true);
        }
    }
}
