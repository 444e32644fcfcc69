/*
 * Draws the whole alignment scaled into the panel, outlines the columns and rows the alignment
 * view panel currently shows, and turns left-button presses and drags into scroll requests to that
 * panel. The scaled picture is cached in an image that is rebuilt only when dropped or when the
 * panel size changes. The box is recomputed from the visible range on every paint. A press fixes
 * the grab offset and sets the view's pressed flag, each drag scrolls by that offset, and a
 * release clears the flag.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSADocument;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;

import java.awt.BasicStroke;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.SwingUtilities;

/**
 * The whole alignment shrunk to the panel, with a box around the part the cells show.
 * Dragging the box, or clicking beside it, scrolls the cells there.
 */
class OverviewPanel extends MJPanel {

    private final MSAView fView;
    private final AlignmentViewPanel fAVP;

    // the shrunk alignment, drawn again when the panel size or the alignment changes
    private BufferedImage fCanvas;

    // where the box was grabbed, in columns and rows from its corner
    private int fGrabCol;
    private int fGrabRow;

    OverviewPanel(MSAView view, AlignmentViewPanel avp) {
        fView = view;
        fAVP = avp;
        setBackground(view.getSettings().getBGColor());
        setPreferredSize(new Dimension(200, 80));
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    // the box follows the visible rows and columns
    void setBoxPosition() {
        repaint();
    }

    void updateOverviewCanvas() {
        // Dropping the image makes the next paint rebuild it even when the panel size is
        // unchanged.
        fCanvas = null;
        repaint();
    }

    private MSADocument getDoc() {
        return fView.getViewDocument();
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        MSADocument doc = getDoc();
        int w = getWidth();
        int h = getHeight();
        // An empty alignment would divide by zero in the scale factors, and BufferedImage rejects
        // a size of zero or less.
        if (doc.getAlignmentWidth() == 0 || doc.getAlignmentHeight() == 0 || w <= 0 || h <= 0) {
            return;
        }
        Graphics2D g = (Graphics2D) graphics;
        if (fCanvas == null || fCanvas.getWidth() != w || fCanvas.getHeight() != h) {
            fCanvas = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            Graphics2D ig = fCanvas.createGraphics();
            ig.setPaint(fView.getSettings().getBGColor());
            ig.fillRect(0, 0, w, h);
            // Maps the alignment's full size in grid units onto the panel: 1000 columns at grid
            // width 10 on a 200-pixel panel give 200 / 10000 = 0.02.
            ig.scale((double) w / (doc.getAlignmentWidth() * fAVP.getGridWidth()),
                    (double) h / (doc.getAlignmentHeight() * fAVP.getGridHeight()));
            fAVP.paintAlignmentBG(ig, 0, doc.getAlignmentWidth(), 0, doc.getAlignmentHeight());
            ig.dispose();
        }
        g.drawImage(fCanvas, 0, 0, null);
        Rectangle box = getBox();
        g.setPaint(fView.getSettings().getHairLineColor());
        g.setStroke(new BasicStroke(2f));
        // A 2-pixel stroke straddles its path, so the rectangle is inset by 1 and shrunk by 2 to
        // keep the line inside the box; the minimum of 1 keeps a tiny box visible.
        g.drawRect(box.x + 1, box.y + 1, Math.max(1, box.width - 2), Math.max(1, box.height - 2));
    }

    // the visible part of the alignment in panel pixels
    private Rectangle getBox() {
        MSADocument doc = getDoc();
        // Pixels per column and row: a 200-pixel panel over 1000 columns gives sx = 0.2, so
        // visible columns 100 to 149 give x0 = 20 and x1 = ceil(150 * 0.2) = 30.
        double sx = (double) getWidth() / doc.getAlignmentWidth();
        double sy = (double) getHeight() / doc.getAlignmentHeight();
        int x0 = (int) Math.floor(fAVP.getStartCol() * sx);
        int x1 = (int) Math.ceil((fAVP.getEndCol() + 1) * sx);
        int y0 = (int) Math.floor(fAVP.getStartRow() * sy);
        int y1 = (int) Math.ceil((fAVP.getEndRow() + 1) * sy);
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }

    private int colAt(int x) {
        // Inverts getBox's scale, so x = 45 in that panel gives column 225; Math.max guards a
        // panel not yet laid out, and points left of the panel give negative columns.
        return (int) Math.floor((double) x * getDoc().getAlignmentWidth() / Math.max(1, getWidth()));
    }

    private int rowAt(int y) {
        return (int) Math.floor((double) y * getDoc().getAlignmentHeight() / Math.max(1, getHeight()));
    }

    private class MouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e) || getDoc().getAlignmentWidth() == 0
                    || getDoc().getAlignmentHeight() == 0) {
                return;
            }
            Point p = e.getPoint();
            int cols = fAVP.getEndCol() - fAVP.getStartCol() + 1;
            int rows = fAVP.getEndRow() - fAVP.getStartRow() + 1;
            if (getBox().contains(p)) {
                fGrabCol = colAt(p.x) - fAVP.getStartCol();
                fGrabRow = rowAt(p.y) - fAVP.getStartRow();
            } else {
                // the box is centred on the point
                fGrabCol = cols / 2;
                fGrabRow = rows / 2;
                // Scroll values are the new first column and row: with 50 visible columns, a click
                // at column 300 gives offset 25 and first column 275.
                fAVP.setScrollValues(colAt(p.x) - fGrabCol, rowAt(p.y) - fGrabRow);
            }
            // The flag lives on the view and gates mouseDragged; this panel sets it only after a
            // left press passes the checks, and any release clears it.
            fView.setViewingBoxPressed(true);
        }

        public void mouseDragged(MouseEvent e) {
            if (fView.isViewingBoxPressed()) {
                fAVP.setScrollValues(colAt(e.getX()) - fGrabCol, rowAt(e.getY()) - fGrabRow);
            }
        }

        public void mouseReleased(MouseEvent e) {
            fView.setViewingBoxPressed(false);
        }
    }
}
