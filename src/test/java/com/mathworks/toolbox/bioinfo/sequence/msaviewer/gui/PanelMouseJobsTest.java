/*
 * Opens a viewer on a four-row, eight-column document before each test, then finds the MSAView
 * showing that document and its AlignmentViewPanel and records the grid size. Tests send made-up
 * mouse events straight to the named sub-panels and key events to the view, all inside
 * invokeAndWait. They then check the selection, the row order, the enabled state of actions, the
 * popups or the rows of the document. Shift, Ctrl and Plus are given only as key presses on the
 * view, never as mouse modifiers, since every call here passes 0 for those. x() and y() place
 * points on the assumption of a 5-pixel margin before the first cell.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSADocument;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAViewerApi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 * The mouse and keys on the panels of an alignment window, given as the panels receive them.
 */
public class PanelMouseJobsTest {

    /**
     * Set by findView in openWindow. The overview test also resets it to the second viewer it
     * opens.
     */
    private MSAView fView;
    private AlignmentViewPanel fAVP;
    private int fGW;
    private int fGH;

    @Before
    public void openWindow() throws Exception {
        // Rows 0 and 2 both have gaps at columns 2 and 3, which the block-dragging test closes.
        final MSADocument doc = new MSADocument(new String[] {"r0", "r1", "r2", "r3"},
                new String[] {"AC--GTAC", "ACG-GTAC", "AC--GAAC", "ACGTGTAC"}, "NT");
        // One zero score per column, so the score panel has a consensus to select from.
        doc.setConsensus("ACG-GTAC", new double[8]);
        // Opening runs in its own invokeAndWait, so the window already exists when the next block
        // searches for it.
        SwingUtilities.invokeAndWait(() -> MSAViewerApi.openAlignmentViewer(doc));
        SwingUtilities.invokeAndWait(() -> {
            // The search matches by document identity, so it picks this test's window even if
            // windows from earlier tests are still listed by getWindows.
            for (Window w : Window.getWindows()) {
                findView(w, doc);
            }
            fAVP = find(fView, AlignmentViewPanel.class);
            fGW = fAVP.getGridWidth();
            fGH = fAVP.getGridHeight();
        });
    }

    /**
     * Walks the tree depth first and does not stop at a match, so the last matching view wins. It
     * does not search inside a view it has matched.
     */
    private void findView(Container c, MSADocument doc) {
        for (Component k : c.getComponents()) {
            if (k instanceof MSAView && ((MSAView) k).getViewDocument() == doc) {
                fView = (MSAView) k;
            } else if (k instanceof Container) {
                findView((Container) k, doc);
            }
        }
    }

    /**
     * Returns the first component of the type in depth-first order, or null if there is none.
     */
    private static <T> T find(Container c, Class<T> type) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k)) {
                return type.cast(k);
            }
            T found = k instanceof Container ? find((Container) k, type) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Component panel(String name) {
        return named(fView, name);
    }

    /**
     * Matches on getName. A component that matches is returned before its children are searched,
     * and the result is null when nothing matches.
     */
    private static Component named(Container c, String name) {
        for (Component k : c.getComponents()) {
            Component found = name.equals(k.getName()) ? k : (k instanceof Container ? named((Container) k, name) : null);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * A popup press uses button 3 with its down mask and sets the popup-trigger flag. A
     * left-button release carries no button mask, since the button is up by then, while presses
     * and drags carry BUTTON1_DOWN_MASK. The click count is always 1.
     */
    private static void mouse(Component c, int id, int x, int y, int modifiers, boolean popup) {
        int button = popup ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1;
        int mask = popup ? InputEvent.BUTTON3_DOWN_MASK : (id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.BUTTON1_DOWN_MASK);
        c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask | modifiers, x, y, 1, popup, button));
    }

    /**
     * Only press and release are sent and no MOUSE_CLICKED, so the panels are tested on what they
     * do for press and release.
     */
    private static void click(Component c, int x, int y) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 0, false);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, 0, false);
    }

    private static void drag(Component c, int x, int y, int x2, int y2) {
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, 0, false);
        // The midpoint step means the handler sees at least one intermediate drag position before
        // the end point.
        mouse(c, MouseEvent.MOUSE_DRAGGED, (x + x2) / 2, (y + y2) / 2, 0, false);
        mouse(c, MouseEvent.MOUSE_DRAGGED, x2, y2, 0, false);
        mouse(c, MouseEvent.MOUSE_RELEASED, x2, y2, 0, false);
    }

    private void key(int id, int code) {
        // The modifiers are 0 and the char is undefined, so only the key code and the press or
        // release matter.
        fView.dispatchEvent(new KeyEvent(fView, id, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    // the centre of a cell
    private int x(int col) {
        // With a grid width of 10, x(2) = 5 + 20 + 5 = 30, the centre of column 2.
        return 5 + col * fGW + fGW / 2;
    }

    private int y(int row) {
        return 5 + row * fGH + fGH / 2;
    }

    @Test
    public void namesSelectRowsWithShiftAndCtrlAndDragThem() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component names = panel("NAME_PANEL");
            ViewSelection s = fAVP.getSelection();
            // Clicking row 1 and then Shift-clicking row 3 selects the range 1 to 3. The
            // Ctrl-click on row 2 below then toggles that row off, leaving [1, 3].
            click(names, 10, y(1));
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_SHIFT);
            click(names, 10, y(3));
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_SHIFT);
            assertArrayEquals(new Integer[] {1, 2, 3}, s.getSequenceSelectionIDs());
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);
            click(names, 10, y(2));
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
            assertArrayEquals(new Integer[] {1, 3}, s.getSequenceSelectionIDs());
            // a plain click keeps only the row clicked
            click(names, 10, y(3));
            assertArrayEquals(new Integer[] {3}, s.getSequenceSelectionIDs());
            // dragging the selected row to the top
            drag(names, 10, y(3), 10, y(0));
            assertEquals(java.util.Arrays.asList(3, 0, 1, 2), fView.getViewDocument().getOrder());
            assertTrue(fView.getDeleteSeqAction().isEnabled());
        });
    }

    @Test
    public void rulerAndConsensusSelectColumnsWithCtrlAndPlus() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ViewSelection s = fAVP.getSelection();
            Component ruler = panel("RULER_PANEL");
            // y = 15 is inside the ruler. Column 2 is clicked, Ctrl adds column 5, and the plain
            // drag that follows replaces both with columns 1 to 3.
            click(ruler, x(2), 15);
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);
            click(ruler, x(5), 15);
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
            assertArrayEquals(new int[] {2, 5}, s.getSelectedColumns());
            drag(ruler, x(1) - fGW / 2 + 1, 15, x(3), 15);
            assertArrayEquals(new int[] {1, 2, 3}, s.getSelectedColumns());

            Component score = panel("SCORE_PANEL");
            // y = 45 is inside the score panel. Plus is pressed and not released before the second
            // click, which adds column 6 to column 4. Selecting consensus columns leaves no
            // columns selected.
            click(score, x(4), 45);
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_PLUS);
            click(score, x(6), 45);
            assertArrayEquals(new int[] {4, 6}, s.getSelectedConsensus());
            assertEquals(0, s.getSelectedColSize());
        });
    }

    @Test
    public void cellsSelectABlockThatTheHandleMovesByGaps() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            Component cells = panel("SEQUENCE_PANEL");
            // columns 4-5 of rows 0 and 2, both with two gaps before them
            drag(cells, x(4) - fGW / 2 + 1, y(0) - fGH / 2 + 1, x(5), y(0) + fGH / 2 - 1);
            key(KeyEvent.KEY_PRESSED, KeyEvent.VK_CONTROL);
            drag(cells, x(4) - fGW / 2 + 1, y(2) - fGH / 2 + 1, x(5), y(2) + fGH / 2 - 1);
            key(KeyEvent.KEY_RELEASED, KeyEvent.VK_CONTROL);
            assertEquals(2, fAVP.getSelection().numSegments());
            // Both blocks have gaps to their left, and the delete-gap action is enabled.
            assertTrue(fView.getDeleteGapAction().isEnabled());
            // the handle on the left edge of the block, dragged two columns left
            int hx = 5 + 4 * fGW;
            int hy = 5 + fGH;
            mouse(cells, MouseEvent.MOUSE_PRESSED, hx, hy, 0, false);
            mouse(cells, MouseEvent.MOUSE_DRAGGED, x(3), hy, 0, false);
            mouse(cells, MouseEvent.MOUSE_DRAGGED, x(2), hy, 0, false);
            // Moving from the border to the centre of column 2 shifts the blocks two columns left,
            // closing both gaps in rows 0 and 2: "AC--GTAC" becomes "ACGTAC--" and "AC--GAAC"
            // becomes "ACGAAC--".
            mouse(cells, MouseEvent.MOUSE_RELEASED, x(2), hy, 0, false);
        });
        // The empty runnable returns only after the events already queued by the release have run,
        // so the rows are read after the edit.
        SwingUtilities.invokeAndWait(() -> { });
        assertArrayEquals(new String[] {"ACGTAC--", "ACG-GTAC", "ACGAAC--", "ACGTGTAC"},
                fView.getViewDocument().getSeqStrings());
    }

    @Test
    public void overviewBoxDraggedPastTheEndKeepsTheEndOnTheLastColumn() throws Exception {
        // 200 columns, more than the cells show at once
        String row = new String(new char[50]).replace("\0", "ACGT");
        final MSADocument doc = new MSADocument(new String[] {"w0", "w1"}, new String[] {row, row}, "NT");
        doc.setConsensus(row, new double[200]);
        SwingUtilities.invokeAndWait(() -> MSAViewerApi.openAlignmentViewer(doc));
        // Lets the events queued while the window opened run before the panel's sizes and columns
        // are read.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                findView(w, doc);
            }
            AlignmentViewPanel avp = find(fView, AlignmentViewPanel.class);
            // Scrolling to the maximum shows the last columns, and startCol > 0 confirms that 200
            // columns do not all fit.
            avp.getHScrollBar().setValue(avp.getHScrollBar().getMaximum());
            assertTrue(avp.getStartCol() > 0);
            // the box, already at the end, grabbed at its left edge and dragged to the right edge
            Component overview = panel("OVERVIEW_PANEL");
            // The overview spreads 200 columns over its width, so the box's left edge is at
            // startCol * width / 200, rounded up, plus 1 to land inside the box. A width of 400
            // and startCol 150 give 301.
            int x = (int) Math.ceil(avp.getStartCol() * overview.getWidth() / 200.0) + 1;
            int y = overview.getHeight() / 2;
            mouse(overview, MouseEvent.MOUSE_PRESSED, x, y, 0, false);
            for (; x < overview.getWidth(); x++) {
                mouse(overview, MouseEvent.MOUSE_DRAGGED, x, y, 0, false);
                // Each step right keeps the box at the end, with endCol fixed on the last index,
                // 199.
                assertEquals("dragged to " + x, 199, avp.getEndCol());
            }
            mouse(overview, MouseEvent.MOUSE_RELEASED, x, y, 0, false);
        });
    }

    @Test
    public void eachPanelShowsItsPopupMenu() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Each menu is hidden before the next press, so each assertion sees only the popup of
            // the panel just pressed.
            mouse(panel("SEQUENCE_PANEL"), MouseEvent.MOUSE_PRESSED, x(1), y(1), 0, true);
            assertTrue(fView.getSeqPopupMenu().isVisible());
            fView.getSeqPopupMenu().setVisible(false);
            mouse(panel("NAME_PANEL"), MouseEvent.MOUSE_PRESSED, 10, y(1), 0, true);
            assertTrue(fView.getNamePopupMenu().isVisible());
            fView.getNamePopupMenu().setVisible(false);
            mouse(panel("SCORE_PANEL"), MouseEvent.MOUSE_PRESSED, x(1), 45, 0, true);
            assertTrue(fView.getScorePopupMenu().isVisible());
            fView.getScorePopupMenu().setVisible(false);
        });
    }
}
