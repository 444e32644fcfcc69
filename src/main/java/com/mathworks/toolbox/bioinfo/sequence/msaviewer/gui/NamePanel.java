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
 * The names of the rows. A click selects a row (Ctrl/+ toggles, Shift extends from the last
 * one), a drag selects a range of rows, and dragging selected rows moves them to the row
 * where the mouse is released. The row under the mouse is outlined in the cells.
 */
class NamePanel extends MJPanel {

    private final MSAView fView;
    private final AlignmentViewPanel fAVP;

    // pressed on a selected row: a drag moves the selected rows
    private boolean fDragNames = false;
    private boolean fDragged = false;

    NamePanel(MSAView view, AlignmentViewPanel avp) {
        fView = view;
        fAVP = avp;
        setBackground(view.getSettings().getBGColor());
        setPreferredSize(new Dimension(getNamePanelWidth(),
                2 * view.getSettings().getYMargin() + avp.getSeqTextHeight()));
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    // wide enough for the longest name and the consensus label
    int getNamePanelWidth() {
        int names = fAVP.getLongestNameWidth(getFontMetrics(fView.getSettings().getNameFont()));
        int label = getFontMetrics(fView.getSettings().getLabelFont()).stringWidth("CONSENSUS ");
        return 2 * fView.getSettings().getXMargin() + Math.max(names, label);
    }

    boolean isDragNames() {
        return fDragNames;
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        fAVP.paintNames((Graphics2D) graphics);
    }

    // the row under the pixel y, kept within the rows
    private int rowAt(int y) {
        return fAVP.transformIntoGrid(new Point(0, y)).y;
    }

    private class MouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            fView.requestFocusInWindow();
            if (showPopup(e) || !SwingUtilities.isLeftMouseButton(e)
                    || fView.getViewDocument().getAlignmentHeight() == 0) {
                return;
            }
            Point p = e.getPoint();
            boolean modes = fAVP.isSelectionAdding() || fAVP.isSelectionRemoving() || fAVP.isMultiRowSelectionAdding();
            fDragNames = !modes && fAVP.isOverRowSelection(p);
            fDragged = false;
            if (!fDragNames && !modes) {
                fAVP.clearSelection();
            }
            fAVP.selectionStart = p;
            fAVP.selectionWay = p;
            fAVP.selectionEnd = new Point(-1, 0);
        }

        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e) || fAVP.selectionStart == null) {
                return;
            }
            Point p = scrolled(e.getPoint());
            fAVP.selectionWay = p;
            if (fDragNames) {
                fDragged = true;
                // the outline is drawn at the top pixel of the target row
                int yMargin = fView.getSettings().getYMargin();
                fAVP.repaintDragRowView(yMargin + rowAt(p.y) * fAVP.getGridHeight());
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (showPopup(e) || !SwingUtilities.isLeftMouseButton(e) || fAVP.selectionStart == null) {
                return;
            }
            Point p = e.getPoint();
            if (fDragNames && fDragged) {
                // the middle of the target row
                int yMargin = fView.getSettings().getYMargin();
                fAVP.selectionEnd = new Point(p.x, yMargin + rowAt(p.y) * fAVP.getGridHeight() + fAVP.getHalfGridHeight());
                fAVP.doSwapSequencePositions();
            } else {
                if (fDragNames) {
                    // a click on a selected row selects that row alone
                    fAVP.clearSelection();
                }
                fAVP.selectionEnd = p.distance(fAVP.selectionStart) < 1.0 ? p : scrolled(p);
                fAVP.computeRowSelection();
            }
            fDragNames = false;
            fDragged = false;
            fAVP.repaintDragRowView(-1);
            fAVP.selectionStart = null;
            fAVP.selectionEnd = new Point(-1, 0);
            fAVP.selectionWay = new Point(-1, 0);
        }

        public void mouseMoved(MouseEvent e) {
            if (fView.getViewDocument().getAlignmentHeight() == 0) {
                return;
            }
            int row = rowAt(e.getY());
            if (row != fAVP.getDisplayRow()) {
                fAVP.repaintRowView(row);
                fView.setCurrentRow(row + 1);
            }
        }

        public void mouseExited(MouseEvent e) {
            fAVP.repaintRowView(-1);
        }

        // scrolls up or down while the mouse is beyond the visible rows; the point is kept inside
        private Point scrolled(Point p) {
            Rectangle r = getVisibleRect();
            Point q = new Point(r.x + r.width / 2, p.y);
            fAVP.checkMousePointerPostion(r, q, true);
            return new Point(p.x, q.y);
        }

        private boolean showPopup(MouseEvent e) {
            if (e.isPopupTrigger() && fView.getNamePopupMenu() != null) {
                fView.getNamePopupMenu().show(NamePanel.this, e.getX(), e.getY());
                return true;
            }
            return false;
        }
    }
}
