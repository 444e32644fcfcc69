package com.mathworks.toolbox.bioinfo.genome.browser.renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * Drawing helpers of the browser's panels and painters.
 */
public final class RenderUtils {

    private static final Color MOUSE_LINE_COLOR = new Color(255, 0, 0, 128);

    private RenderUtils() {
    }

    /** Draws the text centred in the rectangle. */
    public static void drawCenteredText(String text, Rectangle rect, Graphics2D g) {
        FontMetrics fm = g.getFontMetrics();
        int x = rect.x + (rect.width - fm.stringWidth(text)) / 2;
        int y = rect.y + (rect.height - fm.getHeight()) / 2 + fm.getAscent();
        g.drawString(text, x, y);
    }

    /** Draws the text centred on x with its baseline at y, if it fits in width. */
    public static void drawUpCenteredText(Graphics2D g, String text, int x, int y, int width) {
        FontMetrics fm = g.getFontMetrics();
        int textWidth = fm.stringWidth(text);
        if (textWidth <= width) {
            g.drawString(text, x - textWidth / 2, y);
        }
    }

    /** Draws the character centred in the cell at (x, y) of the given width and height. */
    public static void drawCenteredChar(Graphics2D g, char c, int x, int y, int w, int h) {
        FontMetrics fm = g.getFontMetrics();
        int cx = x + (w - fm.charWidth(c)) / 2;
        int cy = y + (h - fm.getHeight()) / 2 + fm.getAscent();
        g.drawString(String.valueOf(c), cx, cy);
    }

    /** Draws the vertical line of the mouse position; a negative x draws none. */
    public static void drawMousePositionLine(Graphics2D g, int x, int height) {
        if (x >= 0) {
            Color oldColor = g.getColor();
            g.setColor(MOUSE_LINE_COLOR);
            g.drawLine(x, 0, x, height);
            g.setColor(oldColor);
        }
    }

    /** Draws a line with the given (dashed) stroke and puts the former stroke back. */
    public static void drawDashedLine(Graphics2D g, BasicStroke stroke, int x1, int y1, int x2, int y2) {
        Stroke oldStroke = g.getStroke();
        g.setStroke(stroke);
        g.drawLine(x1, y1, x2, y2);
        g.setStroke(oldStroke);
    }
}
