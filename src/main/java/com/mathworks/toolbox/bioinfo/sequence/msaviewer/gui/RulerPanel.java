/*
 * Paints the column ruler through the alignment view panel and turns mouse input on it into column
 * selection and column hover. Press, drag and release fill the alignment view panel's shared
 * selectionStart, selectionWay and selectionEnd points, which computeColumnSelection reads on
 * release. A null selectionStart means no gesture is under way. Hovering records the column under
 * the mouse and reports it to the view.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * The column numbers above the cells. A click selects a column (Ctrl/+ toggles, Shift
 * extends from the last one), a drag selects a range of columns. The column under the mouse
 * is outlined in the cells.
 */
class RulerPanel extends MJPanel {

    private static final int HEIGHT = 30;

    private final MSAView fView;
    private final AlignmentViewPanel fAVP;

    private boolean fSelecting = false;
    private int fMouseOverColumn = -1;

    RulerPanel(MSAView view, AlignmentViewPanel avp) {
        fView = view;
        fAVP = avp;
        setBackground(view.getSettings().getBGColor());
        // Same formula as SequencePanel.getSeqPanelWidth, so the ruler and the cells are equally
        // wide.
        setPreferredSize(new Dimension(2 * view.getSettings().getXMargin() + avp.getSeqTextWidth(), HEIGHT));
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    int getRulerPanelHeight() {
        return HEIGHT;
    }

    // the column under the mouse, -1 for none
    int getMouseOverColumn() {
        return fMouseOverColumn;
    }

    boolean isSelecting() {
        return fSelecting;
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        fAVP.paintRuler((Graphics2D) graphics);
    }

    private class MouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            // Focus goes to the view before the checks, so even a right click or an empty
            // alignment moves keyboard input there.
            fView.requestFocusInWindow();
            if (!SwingUtilities.isLeftMouseButton(e) || fView.getViewDocument().getAlignmentWidth() == 0) {
                return;
            }
            // A plain press replaces the selection; in any adding or removing mode the old
            // selection stays, for computeColumnSelection to change.
            if (!fAVP.isSelectionAdding() && !fAVP.isSelectionRemoving() && !fAVP.isMultiRowSelectionAdding()) {
                fAVP.clearSelection();
            }
            fAVP.selectionStart = e.getPoint();
            fAVP.selectionWay = e.getPoint();
            // (-1, 0) marks an end not yet known, the same value the release resets it to.
            fAVP.selectionEnd = new Point(-1, 0);
        }

        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e) || fAVP.selectionStart == null) {
                return;
            }
            // Marks a real drag, so the release knows to pass its end point through scrolled.
            fSelecting = true;
            fAVP.selectionWay = scrolled(e.getPoint());
            repaint();
        }

        public void mouseReleased(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e) || fAVP.selectionStart == null) {
                return;
            }
            fAVP.selectionEnd = fSelecting ? scrolled(e.getPoint()) : e.getPoint();
            fSelecting = false;
            fAVP.computeColumnSelection();
            // With no start, later drags and releases are ignored until the next left press.
            fAVP.selectionStart = null;
            fAVP.selectionEnd = new Point(-1, 0);
            fAVP.selectionWay = new Point(-1, 0);
            repaint();
        }

        public void mouseMoved(MouseEvent e) {
            if (fView.getViewDocument().getAlignmentWidth() == 0) {
                return;
            }
            int col = fAVP.transformIntoGrid(e.getPoint()).x;
            if (col != fMouseOverColumn) {
                fMouseOverColumn = col;
                fAVP.repaintColumnView(col);
                // The grid column is 0-based and the view's current column 1-based; both update
                // only when the column changes, not on every pixel.
                fView.setCurrentCol(col + 1);
            }
        }

        public void mouseExited(MouseEvent e) {
            fMouseOverColumn = -1;
            fAVP.repaintColumnView(-1);
        }

        // scrolls sideways while the mouse is beyond the visible columns; the point is kept inside
        private Point scrolled(Point p) {
            Rectangle r = getVisibleRect();
            // The y is moved to the middle of the visible area so only x can lead to scrolling;
            // the original y is put back in the result.
            Point q = new Point(p.x, r.y + r.height / 2);
            fAVP.checkMousePointerPostion(r, q, true);
            return new Point(q.x, p.y);
        }
    }
}
