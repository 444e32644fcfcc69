package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

/**
 * Draws the pieces of an alignment view: cells, characters, names, ruler marks, score bars,
 * the selection box and the handle of a selected block.
 */
public class AlignmentRenderer {

    // colour of the score bars that are not selected
    private static final Color SCORE_COLOR = new Color(70, 130, 180);

    private static final Stroke DASHED = new BasicStroke(1f, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10f, new float[] {3f, 3f}, 0f);

    private MSAViewSettings fSettings;

    public AlignmentRenderer(MSAViewSettings settings) {
        fSettings = settings;
    }

    public void cleanup() {
        fSettings = null;
    }

    public void drawGridBackground(Graphics2D g, int x, int y, int w, int h, Color color) {
        g.setPaint(color);
        g.fillRect(x, y, w, h);
    }

    // a character centred in a cell of width cellW, on the baseline y
    public void drawGridChar(Graphics2D g, char c, int x, int y, int cellW, Color color, FontMetrics fm) {
        g.setPaint(color);
        g.drawString(String.valueOf(c), x + (cellW - fm.charWidth(c)) / 2, y);
    }

    public void drawName(Graphics2D g, String name, int x, int y, Color color) {
        g.setPaint(color);
        g.drawString(name, x, y);
    }

    // a name over a filled background rectangle
    public void drawName(Graphics2D g, String name, int x, int y, Color color,
            int bgX, int bgY, int bgW, int bgH, Color bgColor) {
        drawGridBackground(g, bgX, bgY, bgW, bgH, bgColor);
        drawName(g, name, x, y, color);
    }

    // the outline of a row being dragged, from x to the width less x
    public void drawOutline(Graphics2D g, int x, int y, int w, int h) {
        g.setPaint(fSettings.getHairLineColor());
        g.drawRect(x, y, w - 2 * x - 1, h - 1);
        g.drawRect(x + 1, y + 1, w - 2 * x - 3, h - 3);
    }

    public void drawOutLineBox(Graphics2D g, Rectangle2D.Double box, Color color) {
        Stroke old = g.getStroke();
        g.setStroke(new BasicStroke(2f));
        g.setPaint(fSettings.getHairLineColor());
        g.draw(box);
        g.setStroke(DASHED);
        g.setPaint(color);
        g.draw(box);
        g.setStroke(old);
    }

    // the handle of a block that can move both ways: arrows left and right
    public void drawHandle(Graphics2D g, Rectangle2D.Double r) {
        drawHandleBox(g, r);
        int cy = (int) Math.round(r.getCenterY());
        int cx = (int) Math.round(r.getCenterX());
        int a = (int) Math.max(2, r.height / 4);
        g.fillPolygon(new Polygon(new int[] {cx - 1, cx - 1, cx - 1 - a}, new int[] {cy - a, cy + a, cy}, 3));
        g.fillPolygon(new Polygon(new int[] {cx + 1, cx + 1, cx + 1 + a}, new int[] {cy - a, cy + a, cy}, 3));
    }

    // the handle of a block that can only move right
    public void drawRightArrowHandle(Graphics2D g, Rectangle2D.Double r) {
        drawHandleBox(g, r);
        int cy = (int) Math.round(r.getCenterY());
        int x = (int) Math.round(r.getX() + 1);
        int a = (int) Math.max(2, r.height / 4);
        g.fillPolygon(new Polygon(new int[] {x, x, x + a}, new int[] {cy - a, cy + a, cy}, 3));
    }

    private void drawHandleBox(Graphics2D g, Rectangle2D.Double r) {
        g.setPaint(Color.white);
        g.fill(r);
        g.setPaint(fSettings.getHairLineColor());
        g.draw(r);
    }

    // a ruler number whose text starts at x on the baseline y
    public void drawMarker(Graphics2D g, int number, int x, int y, Color color) {
        g.setPaint(color);
        g.drawString(String.valueOf(number), x, y);
    }

    // a ruler tick ending at y
    public void drawTick(Graphics2D g, int x, int y, Color color) {
        g.setPaint(color);
        g.drawLine(x, y - 5, x, y);
    }

    /**
     * A score bar above the consensus cell whose top is y: score 0..1 (clamped) of the full
     * height barHeight, standing 2 pixels above the cell.
     */
    public void drawScore(Graphics2D g, double score, int x, int y, int w, int barHeight, boolean selected) {
        double s = Double.isNaN(score) ? 0 : Math.max(0, Math.min(1, score));
        int h = (int) Math.round(s * barHeight);
        if (h <= 0) {
            return;
        }
        g.setPaint(selected ? fSettings.getXORModeColor() : SCORE_COLOR);
        g.fillRect(x + 1, y - 2 - h, Math.max(1, w - 2), h);
    }

    // the rubber band of a selection being dragged
    public void drawSelectingBox(Graphics2D g, int x, int y, int w, int h) {
        Stroke old = g.getStroke();
        g.setStroke(DASHED);
        g.setPaint(fSettings.getHairLineColor());
        g.drawRect(x, y, w, h);
        g.setStroke(old);
    }
}
