/*
 * Paints the consensus row through the alignment view panel and handles the mouse like the column
 * ruler, using the same shared selection points, but finishes a left gesture with
 * computeConsensusSelection. Popup triggers are checked on both press and release, since platforms
 * differ in which event reports MouseEvent.isPopupTrigger. Hovering only updates the view's
 * current column, with no outline.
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
 * The consensus band with the score bars above it. A click selects a consensus column, a
 * drag a range of them; the right button shows the score popup menu.
 */
class ScorePanel extends MJPanel {

    private static final int HEIGHT = 50;

    private final MSAView fView;
    private final AlignmentViewPanel fAVP;

    ScorePanel(MSAView view, AlignmentViewPanel avp) {
        fView = view;
        fAVP = avp;
        setBackground(view.getSettings().getBGColor());
        // Same width formula as the ruler and the cells.
        setPreferredSize(new Dimension(2 * view.getSettings().getXMargin() + avp.getSeqTextWidth(), HEIGHT));
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    int getScorePanelHeight() {
        return HEIGHT;
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // The width is read on each paint; a zero width would make the end column -1.
        int width = fView.getViewDocument().getAlignmentWidth();
        if (width > 0) {
            // the consensus cells sit on the bottom edge
            fAVP.paintConsensus((Graphics2D) graphics, 0, width - 1, getHeight());
        }
    }

    private class MouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            fView.requestFocusInWindow();
            // The popup check comes first, so a right click shows the menu without touching the
            // selection.
            if (showPopup(e) || !SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // A plain press replaces the selection; adding or removing modes keep it, for
            // computeConsensusSelection to change.
            if (!fAVP.isSelectionAdding() && !fAVP.isSelectionRemoving() && !fAVP.isMultiRowSelectionAdding()) {
                fAVP.clearSelection();
            }
            fAVP.selectionStart = e.getPoint();
            fAVP.selectionWay = e.getPoint();
            fAVP.selectionEnd = new Point(-1, 0);
        }

        public void mouseDragged(MouseEvent e) {
            // Unlike the ruler, there is no drag flag and no repaint here; only the way point
            // moves.
            if (SwingUtilities.isLeftMouseButton(e) && fAVP.selectionStart != null) {
                fAVP.selectionWay = scrolled(e.getPoint());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (showPopup(e) || !SwingUtilities.isLeftMouseButton(e) || fAVP.selectionStart == null) {
                return;
            }
            Point p = e.getPoint();
            // Less than one pixel from the start counts as a click and keeps the raw point;
            // otherwise the end goes through scrolled, like the drag points.
            fAVP.selectionEnd = p.distance(fAVP.selectionStart) < 1.0 ? p : scrolled(p);
            fAVP.computeConsensusSelection();
            fAVP.selectionStart = null;
            fAVP.selectionEnd = new Point(-1, 0);
            fAVP.selectionWay = new Point(-1, 0);
            repaint();
        }

        public void mouseMoved(MouseEvent e) {
            if (fView.getViewDocument().getAlignmentWidth() > 0) {
                // Grid columns are 0-based and the view's current column is 1-based.
                int col = fAVP.transformIntoGrid(e.getPoint()).x + 1;
                if (col != fView.getCurrentCol()) {
                    fView.setCurrentCol(col);
                }
            }
        }

        private Point scrolled(Point p) {
            Rectangle r = getVisibleRect();
            Point q = new Point(p.x, r.y + r.height / 2);
            fAVP.checkMousePointerPostion(r, q, true);
            return new Point(q.x, p.y);
        }

        private boolean showPopup(MouseEvent e) {
            // Without a menu the event falls through, and a right button then stops at the
            // left-button test.
            if (e.isPopupTrigger() && fView.getScorePopupMenu() != null) {
                fView.getScorePopupMenu().show(ScorePanel.this, e.getX(), e.getY());
                return true;
            }
            return false;
        }
    }
}
