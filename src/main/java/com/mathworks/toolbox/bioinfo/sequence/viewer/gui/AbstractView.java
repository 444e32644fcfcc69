/*
 * Lays out one sequence view and hands its painting and sizing to the manager given by
 * setViewManager: the drawing panel, ruler and label panel each take their size from the manager's
 * preferred view size and draw through the plotter passed to the constructor, drawing nothing
 * until a manager is set. With scrollsByLine the drawing panel stays as tall as the viewport, and
 * vertical scrolling runs through a separate bar whose pixel value the manager turns into a top
 * line. Otherwise the scroll pane scrolls the full-height panel and shows the label panel as row
 * header. revalidateView reads the manager's grid height, line counts and top line, so it has to
 * run after they change for the bar and the panel sizes to match them. Read-only fields show
 * length, mouse position, selection and word hits passed in through the public setters.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;

/**
 * A view of a sequence: a drawing panel (SequencePanel) with a ruler above it in a scroll pane,
 * and a line of information fields (length, position under the mouse, selection, word hits).
 * The drawing is done by the plotter of the view manager. A view whose panel follows the height
 * of the window (the sequence view) scrolls by lines with its own vertical scroll bar.
 */
public abstract class AbstractView extends MJPanel {
    /**
     * Fixed height of the ruler strip; its width is the manager's view width.
     */
    private static final int RULER_HEIGHT = 20;

    protected AbstractViewManager fViewManager;
    protected final AbstractViewManager.AbstractPlotter fPlotter;
    /**
     * Chosen once in the constructor; it decides which bar fVerticalBar is and how the drawing
     * panel sizes its height.
     */
    private final boolean fScrollsByLine;

    private final SequencePanel fSequencePanel;
    private final MJPanel fRulerPanel;
    private final MJPanel fLabelPanel;
    protected final MJScrollPane fScrollPane;
    /**
     * Either a separate bar east of the scroll pane (line scrolling) or the scroll pane's own
     * vertical bar; its value is in pixels, one line being the manager's grid height.
     */
    private final JScrollBar fVerticalBar;
    protected final MJPanel fInfoPanel;
    private final MJTextField fLengthField = createInfoField(7);
    private final MJTextField fIndexField = createInfoField(7);
    private final MJTextField fSelectionField = createInfoField(16);
    private final MJTextField fWordField = createInfoField(5);

    protected AbstractView(AbstractViewManager.AbstractPlotter plotter, boolean scrollsByLine) {
        super(new BorderLayout());
        fPlotter = plotter;
        fScrollsByLine = scrollsByLine;
        setBackground(Color.white);

        fSequencePanel = new SequencePanel();
        fRulerPanel = new RulerPanel();
        fLabelPanel = new LabelPanel();

        // As column header the ruler scrolls sideways with the drawing panel but stays fixed
        // vertically.
        fScrollPane = new MJScrollPane(fSequencePanel);
        fScrollPane.setColumnHeaderView(fRulerPanel);
        fScrollPane.getViewport().setBackground(Color.white);
        fScrollPane.getHorizontalScrollBar().setUnitIncrement(10);
        if (scrollsByLine) {
            // The pane's own bar is hidden because in this mode the panel is never taller than the
            // viewport; which lines show is decided by the manager's top line instead.
            fScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
            fVerticalBar = new JScrollBar(JScrollBar.VERTICAL);
            fVerticalBar.addAdjustmentListener(new AdjustmentListener() {
                private int fLastValue = 0;

                public void adjustmentValueChanged(AdjustmentEvent e) {
                    // The bar also reports changes of its range; only a moved value scrolls.
                    if (fViewManager != null && e.getValue() != fLastValue) {
                        // Recorded before scrolling so that later range updates carrying the same
                        // value are ignored; the manager divides the pixel value by the grid
                        // height to get the top line.
                        fLastValue = e.getValue();
                        fViewManager.scrollToPixel(e.getValue());
                    }
                }
            });
            add(fVerticalBar, BorderLayout.EAST);
            // The wheel moves the line scroll bar.
            fScrollPane.setWheelScrollingEnabled(false);
            fSequencePanel.addMouseWheelListener(new MouseWheelListener() {
                public void mouseWheelMoved(MouseWheelEvent e) {
                    // One wheel notch moves three unit increments, and revalidateView sets the
                    // unit to one line height: with 15-pixel lines a notch down adds 45 pixels,
                    // and the bar's model keeps the value between 0 and maximum minus extent.
                    fVerticalBar.setValue(fVerticalBar.getValue()
                                          + e.getWheelRotation() * 3 * fVerticalBar.getUnitIncrement());
                }
            });
            // A new panel height changes how many lines fit, so the bar's extent and value are
            // computed again from the manager.
            fSequencePanel.addComponentListener(new ComponentAdapter() {
                public void componentResized(ComponentEvent e) {
                    revalidateView();
                }
            });
        } else {
            fVerticalBar = fScrollPane.getVerticalScrollBar();
            // The label panel is shown only here, as row header, so its rows scroll together with
            // the full-height drawing panel.
            fScrollPane.setRowHeaderView(fLabelPanel);
        }
        add(fScrollPane, BorderLayout.CENTER);

        fInfoPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 4, 1));
        fInfoPanel.setBackground(Color.white);
        addInfo("Length:", fLengthField);
        addInfo("Position:", fIndexField);
        addInfo("Selection:", fSelectionField);
        addInfo("Words found:", fWordField);
    }

    /**
     * Read-only, so the fields only report what is passed to the setters below.
     */
    private static MJTextField createInfoField(int columns) {
        MJTextField field = new MJTextField(columns);
        field.setEditable(false);
        field.setBackground(Color.white);
        field.setFont(SequenceViewerPreferences.INFO_LABEL_FONT);
        return field;
    }

    private void addInfo(String label, MJTextField field) {
        MJLabel infoLabel = new MJLabel(label);
        infoLabel.setFont(SequenceViewerPreferences.INFO_LABEL_FONT);
        fInfoPanel.add(infoLabel);
        fInfoPanel.add(field);
    }

    public void setViewManager(AbstractViewManager manager) {
        fViewManager = manager;
    }

    public MJPanel getSequencePanel() {
        return fSequencePanel;
    }

    public MJPanel getRulerPanel() {
        return fRulerPanel;
    }

    public JScrollBar getVerticalScrollBar() {
        return fVerticalBar;
    }

    public JScrollBar getSeqHorizontalScrollBar() {
        return fScrollPane.getHorizontalScrollBar();
    }

    public void setSeqLengthTextField(String text) {
        fLengthField.setText(text);
    }

    public void setSeqIndexTextField(String text) {
        fIndexField.setText(text);
    }

    public void setSelectionText(String text) {
        fSelectionField.setText(text);
    }

    public void setWordText(String text) {
        fWordField.setText(text);
    }

    /**
     * The extent of the vertical scroll bar: the pixels of the lines in view.
     */
    public void setLastExtent(int extent) {
        // Only a line-scrolling view changes its bar. The maximum never shrinks here and the value
        // is pulled back so value plus extent fits: maximum 400, value 350 and extent 100 give
        // value 300.
        if (fScrollsByLine) {
            int max = Math.max(fVerticalBar.getMaximum(), extent);
            fVerticalBar.setValues(Math.min(fVerticalBar.getValue(), Math.max(0, max - extent)), extent, 0, max);
            fVerticalBar.setBlockIncrement(Math.max(1, extent));
        }
    }

    /**
     * Takes the sizes from the manager again: panel and ruler size and the line scroll bar.
     */
    public void revalidateView() {
        if (fViewManager == null) {
            return;
        }
        if (fScrollsByLine) {
            // At least one pixel per line, so a grid height of zero still gives a valid bar; top
            // line t sits at value t times the line height.
            int lineHeight = Math.max(1, fViewManager.getGridHeight());
            int max = fViewManager.getPreferredViewSize().height;
            int lines = fViewManager.getSequenceLinesInView();
            // One row per line is counted here, and the extent covers at least one line.
            int extent = Math.max(lineHeight, lines * lineHeight);
            int value = Math.min(fViewManager.getTopIndex() * lineHeight, Math.max(0, max - extent));
            // Lines with features take more rows, so the extent can fall short of the pixels left
            // below the top line: with line height 15, maximum 600, 20 lines, top 15 and 5 lines
            // in view, extent 75 at value 225 grows to 375, which puts the bar at its end.
            if (fViewManager.getTopIndex() + lines >= fViewManager.getSequenceLines()) {
                // The last line is in view: nothing more to scroll to.
                extent = Math.max(extent, max - value);
            }
            // The maximum is kept at least as large as the extent, as the bar's range model needs.
            fVerticalBar.setValues(value, extent, 0, Math.max(max, extent));
            fVerticalBar.setUnitIncrement(lineHeight);
            fVerticalBar.setBlockIncrement(extent);
        }
        // Revalidating makes the scroll pane ask the panels again for their preferred sizes.
        fSequencePanel.revalidate();
        fRulerPanel.revalidate();
        fLabelPanel.revalidate();
        fScrollPane.revalidate();
    }

    public void repaintView() {
        fSequencePanel.repaint();
        fRulerPanel.repaint();
        fLabelPanel.repaint();
    }

    /**
     * Mouse listeners of a view listen to its drawing panel.
     */
    public void addMouseListener(MouseListener listener) {
        // The field is still null while the superclass constructor runs, so listeners added then
        // stay on this panel; every later listener goes to the drawing panel.
        if (fSequencePanel == null) {
            super.addMouseListener(listener);
        } else {
            fSequencePanel.addMouseListener(listener);
        }
    }

    public void addMouseMotionListener(MouseMotionListener listener) {
        if (fSequencePanel == null) {
            super.addMouseMotionListener(listener);
        } else {
            fSequencePanel.addMouseMotionListener(listener);
        }
    }

    /**
     * Each caller passes a copy made by g.create() and disposes it after plotting, so these hints
     * never reach the Graphics handed to paintComponent.
     */
    private static Graphics2D prepare(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g2;
    }

    /**
     * The drawing surface; mouse events come from it.
     */
    public class SequencePanel extends MJPanel implements Scrollable {
        SequencePanel() {
            setBackground(Color.white);
            setFocusable(true);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (fViewManager == null) {
                return;
            }
            Graphics2D g2 = prepare(g.create());
            // The hit list is emptied before plotting, so after each paint it holds only the
            // features that paint drew.
            fViewManager.clearViewFeatures();
            fPlotter.plotSequence(g2);
            g2.dispose();
        }

        public Dimension getPreferredSize() {
            if (fViewManager == null) {
                return super.getPreferredSize();
            }
            Dimension size = fViewManager.getPreferredViewSize();
            if (fScrollsByLine) {
                // When scrolling by lines the height is the viewport's, at least 1, so the pane
                // never scrolls vertically, while the manager's width still lets long lines scroll
                // sideways.
                size.height = Math.max(1, getParent() == null ? size.height : getParent().getHeight());
            }
            return size;
        }

        public Dimension getPreferredScrollableViewportSize() {
            return getPreferredSize();
        }

        public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
            return 10;
        }

        public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
            // A page moves the visible width less 20 pixels, at least 10: a 500-pixel-wide view
            // moves 480.
            return Math.max(10, visibleRect.width - 20);
        }

        public boolean getScrollableTracksViewportWidth() {
            // The panel stretches to fill a viewport wider than its preferred width; otherwise it
            // keeps that width and the horizontal bar appears.
            return getParent() != null && getParent().getWidth() > getPreferredSize().width;
        }

        public boolean getScrollableTracksViewportHeight() {
            // Always true when scrolling by lines, matching the viewport height taken in
            // getPreferredSize.
            return fScrollsByLine || (getParent() != null && getParent().getHeight() > getPreferredSize().height);
        }
    }

    private class RulerPanel extends MJPanel {
        RulerPanel() {
            setBackground(AbstractViewManager.RULER_BG_COLOR);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (fViewManager != null) {
                Graphics2D g2 = prepare(g.create());
                fPlotter.plotRuler(g2);
                g2.dispose();
            }
        }

        public Dimension getPreferredSize() {
            int width = fViewManager == null ? 0 : fViewManager.getPreferredViewSize().width;
            return new Dimension(width, RULER_HEIGHT);
        }
    }

    private class LabelPanel extends MJPanel {
        LabelPanel() {
            setBackground(Color.white);
        }

        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            if (fViewManager != null) {
                Graphics2D g2 = prepare(g.create());
                g2.setFont(SequenceViewerPreferences.INFO_LABEL_FONT);
                fPlotter.plotLabels(g2);
                g2.dispose();
            }
        }

        public Dimension getPreferredSize() {
            int height = fViewManager == null ? 0 : fViewManager.getPreferredViewSize().height;
            // A fixed 60-pixel width and the drawing panel's full height, so the row header
            // scrolls in step with it.
            return new Dimension(60, height);
        }
    }
}
