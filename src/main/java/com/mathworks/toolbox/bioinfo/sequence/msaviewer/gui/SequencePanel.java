/*
 * Paints the alignment cells through the alignment view panel and turns left-button input into two
 * gestures that share its selection points. The first is a rubber band, finished by
 * computeSequenceSelection. The second moves a single selected block by its handle: each drag
 * calls doGapOperations and the release calls resetViewAfterGapOpts. fMovingBlock, set only by a
 * press on the handle, decides which gesture drag and release run, and fSelecting records that a
 * rubber band actually moved. Drags and plain moves report the cell under the mouse to the view.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * The cells of the alignment. A click selects a cell, a drag selects a block of cells; with
 * a single block selected, dragging the handle at its left edge moves the block by inserting
 * or deleting gaps in front of it. Moving the mouse updates the status line.
 */
class SequencePanel extends MJPanel {

    private final MSAView fView;
    private final AlignmentViewPanel fAVP;

    // dragging a rubber band
    private boolean fSelecting = false;

    // dragging the block handle
    private boolean fMovingBlock = false;

    SequencePanel(MSAView view, AlignmentViewPanel avp) {
        fView = view;
        fAVP = avp;
        setBackground(view.getSettings().getBGColor());
        // Sized once, here, from the margins and the alignment's text size.
        setPreferredSize(new Dimension(getSeqPanelWidth(), getSeqPanelHeight()));
        MouseHandler handler = new MouseHandler();
        addMouseListener(handler);
        addMouseMotionListener(handler);
    }

    // the width of the cells and the margins
    int getSeqPanelWidth() {
        return 2 * fView.getSettings().getXMargin() + fAVP.getSeqTextWidth();
    }

    private int getSeqPanelHeight() {
        return 2 * fView.getSettings().getYMargin() + fAVP.getSeqTextHeight();
    }

    boolean isSelecting() {
        return fSelecting;
    }

    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        Graphics2D g = (Graphics2D) graphics;
        Rectangle clip = g.getClipBounds();
        // With no clip, the visible area bounds the cells drawn.
        if (clip == null) {
            clip = getVisibleRect();
        }
        // cells are drawn from the origin, so the range starts at 0 and ends past the clip
        int endCol = Math.min(fView.getViewDocument().getAlignmentWidth(),
                (clip.x + clip.width) / fAVP.getGridWidth() + 1);
        // One past the last row the clip touches: a clip ending at y = 100 with grid height 12
        // gives 100 / 12 + 1 = 9 rows, capped at the alignment height.
        int endRow = Math.min(fView.getViewDocument().getAlignmentHeight(),
                (clip.y + clip.height) / fAVP.getGridHeight() + 1);
        fAVP.paintAlignment(g, 0, endCol, 0, endRow);
    }

    private class MouseHandler extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            fView.requestFocusInWindow();
            if (showPopup(e) || !SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            Point p = e.getPoint();
            // the handle of a single selected block starts a move
            Point start = fAVP.isSingleSelection() ? fAVP.getSingleSelectionStartPoint() : null;
            // Only a single selected block has a handle, and the press must land on it to start a
            // move.
            if (start != null) {
                fAVP.checkOverSelection(start);
                if (fAVP.handleContains(p)) {
                    fMovingBlock = true;
                    // The block's start column is recorded before any gap is inserted or deleted.
                    fAVP.setInsertedCol(start.x);
                    fAVP.selectionWay = p;
                    setCursor(fAVP.getOpenHandCursor());
                    // Returning skips the clearing below, so the block stays selected while it
                    // moves.
                    return;
                }
                // A press off the handle hides it and falls through to an ordinary selection
                // press.
                fAVP.setShowHandle(false);
            }
            if (!fAVP.isSelectionAdding() && !fAVP.isSelectionRemoving() && !fAVP.isMultiRowSelectionAdding()) {
                fAVP.clearSelection();
            }
            fAVP.selectionStart = p;
            fAVP.selectionWay = p;
            fAVP.selectionEnd = new Point(-1, 0);
        }

        public void mouseDragged(MouseEvent e) {
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            Point p = e.getPoint();
            // Both gestures and the status update use the point as it stands after this call.
            fAVP.checkMousePointerPostion(getVisibleRect(), p, true);
            if (fMovingBlock) {
                fAVP.selectionWay = p;
                // Runs on every drag event and reads the way point set just before it.
                fAVP.doGapOperations();
                repaint();
            } else if (fAVP.selectionStart != null) {
                fSelecting = true;
                fAVP.selectionWay = p;
                repaint();
            }
            updateStatus(p);
        }

        public void mouseReleased(MouseEvent e) {
            if (showPopup(e) || !SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            // A move ends without computing a selection, so the moved block remains the selection.
            if (fMovingBlock) {
                fMovingBlock = false;
                setCursor(Cursor.getDefaultCursor());
                fAVP.resetViewAfterGapOpts();
                return;
            }
            if (fAVP.selectionStart != null) {
                Point p = e.getPoint();
                // Only a real drag adjusts the end point; a click keeps the raw one.
                if (fSelecting) {
                    fAVP.checkMousePointerPostion(getVisibleRect(), p, false);
                }
                fAVP.selectionEnd = p;
                fSelecting = false;
                fAVP.computeSequenceSelection();
            }
            // Cleared even when no gesture started, so a later drag selects nothing until the next
            // press.
            fAVP.selectionStart = null;
            fAVP.selectionEnd = new Point(-1, 0);
            fAVP.selectionWay = new Point(-1, 0);
            repaint();
        }

        public void mouseMoved(MouseEvent e) {
            Point p = e.getPoint();
            updateStatus(p);
            if (fAVP.isSingleSelection()) {
                Point cell = fAVP.transformIntoGrid(p);
                fAVP.checkOverSelection(cell);
                Point start = fAVP.getSingleSelectionStartPoint();
                // The open hand shows only when the hovered cell is in the block's start column
                // and the mouse is inside the handle.
                boolean over = start != null && cell.x == start.x && fAVP.handleContains(p);
                setCursor(over ? fAVP.getOpenHandCursor() : Cursor.getDefaultCursor());
                // Repaints on every move while a single block is selected.
                repaint();
            }
        }

        private void updateStatus(Point p) {
            if (fView.getViewDocument().getAlignmentHeight() == 0) {
                return;
            }
            Point cell = fAVP.transformIntoGrid(p);
            // Row and column are reported 1-based, and only when they change.
            if (cell.y + 1 != fView.getCurrentRow()) {
                fView.setCurrentRow(cell.y + 1);
            }
            if (cell.x + 1 != fView.getCurrentCol()) {
                fView.setCurrentCol(cell.x + 1);
            }
        }

        private boolean showPopup(MouseEvent e) {
            if (e.isPopupTrigger() && fView.getSeqPopupMenu() != null) {
                fView.getSeqPopupMenu().show(SequencePanel.this, e.getX(), e.getY());
                return true;
            }
            return false;
        }
    }
}
