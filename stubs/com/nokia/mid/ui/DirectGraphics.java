/*
 * Stand-in for the phone's Nokia UI API (com.nokia.mid.ui), which no package registry serves.
 * Only the members that the MIDlet calls, drawing on the MIDP Graphics it wraps.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {

    public static final int FLIP_VERTICAL = 16384;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws the image, flipped top to bottom for FLIP_VERTICAL. Anchor 0 means top left.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        int transform = manipulation == FLIP_VERTICAL ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y,
                anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * Fills the polygon (even-odd rule, pixel centres) with the colour blended by its alpha byte.
     */
    public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
        for (int i = 0; i < nPoints; i++) {
            minX = Math.min(minX, xPoints[xOffset + i]);
            maxX = Math.max(maxX, xPoints[xOffset + i]);
            minY = Math.min(minY, yPoints[yOffset + i]);
            maxY = Math.max(maxY, yPoints[yOffset + i]);
        }
        int w = maxX - minX, h = maxY - minY;
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Doubled coordinates put the pixel centre (x + 0.5, y + 0.5) on whole numbers.
            long py = 2L * (minY + y) + 1;
            for (int x = 0; x < w; x++) {
                long px = 2L * (minX + x) + 1;
                boolean inside = false;
                for (int i = 0, j = nPoints - 1; i < nPoints; j = i++) {
                    long xi = 2L * xPoints[xOffset + i], yi = 2L * yPoints[yOffset + i];
                    long xj = 2L * xPoints[xOffset + j], yj = 2L * yPoints[yOffset + j];
                    if ((yi > py) != (yj > py) && px < xi + (xj - xi) * (py - yi) / (yj - yi)) {
                        inside = !inside;
                    }
                }
                if (inside) {
                    pixels[y * w + x] = argbColor;
                }
            }
        }
        g.drawRGB(pixels, 0, w, minX, minY, w, h, true);
    }

    /**
     * Sets the colour for what is drawn next. MIDP colours are opaque, so the alpha byte is dropped.
     */
    public void setARGBColor(int argbColor) {
        g.setColor(argbColor & 0xffffff);
    }
}
