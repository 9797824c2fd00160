/*
 * Replacement for the Nokia UI API's DirectUtils, which no registry serves.
 * Only what the game calls: a DirectGraphics that draws on the MIDP Graphics.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
