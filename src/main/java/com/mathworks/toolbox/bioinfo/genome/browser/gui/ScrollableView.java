package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JViewport;

/**
 * A panel to hold different views.
 */
public class ScrollableView extends MJPanel {
    // The view name will be printed if necessary
    private String fViewName = "View";

    // View's tool
    private DataPanelListener fViewTool;

    public DataPanelListener getViewTool() {
        return fViewTool;
    }

    public void setViewTool(DataPanelListener viewTool) {
        fViewTool = viewTool;
    }

    /**
     * Falls back to the parent when not inside a JViewport. The parent must exist.
     */
    public int getViewportHeight() {
        JViewport viewport = getViewport();
        // Return the viewport height, or the parent's height without a viewport
        return (viewport == null) ? getParent().getHeight() : viewport.getHeight();
    }

    /**
     * Uses the viewport's view size, not its visible extent as the height does.
     */
    public int getViewportWidth() {
        JViewport viewport = getViewport();
        // Return the viewport's view width, or the parent's width without a viewport
        return (viewport == null) ? getParent().getWidth() :
                (int) (viewport.getViewSize().getWidth());
    }

    public int getScrollPaneWidth() {
        MJScrollPane scrollPane = getScrollPane();
        // Return the scroll pane width, or the parent's width without a scroll pane
        return (scrollPane == null) ? getParent().getWidth() : scrollPane.getWidth();
    }

    public int getScrollPaneHeight() {
        MJScrollPane scrollPane = getScrollPane();
        // Return the scroll pane height, or the parent's height without a scroll pane
        return (scrollPane == null) ? getParent().getHeight() : scrollPane.getHeight();
    }

    public JViewport getViewport() {
        JViewport viewport = null;
        Container parent = getParent();
        if (parent instanceof JViewport) {
            viewport = (JViewport) parent;
        }
        return viewport;
    }

    /**
     * Assumes the viewport sits in an MJScrollPane. Any other parent throws ClassCastException.
     */
    public MJScrollPane getScrollPane() {
        MJScrollPane scrollPane = null;
        JViewport viewport = getViewport();
        if (viewport != null) {
            scrollPane = (MJScrollPane) viewport.getParent();
        }
        return scrollPane;
    }

    /**
     * Change the heights of all components in the panel
     * and also change the height of the panel itself
     *
     * @param height the height to set
     */
    public void setHeight(int height) {
        // A negative height is clamped to 0.
        if (height < 0) {
            height = 0;
        }
        // Adjust all components
        // Make it heigher or shorter
        Dimension panelSize = new Dimension(getWidth(), height);
        // Change the panel first greedily
        setSize(panelSize);
        // Both size and preferred size are set, so later layouts keep the new height.
        setPreferredSize(panelSize);
        // Give every child the new height
        for (final Component child : getComponents()) {
            // Adjust next track
            final Dimension childSize = new Dimension(child.getWidth(), height);
            // Each child is resized in its own invokeAndWait call.
            GenomeUtils.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    child.setSize(childSize);
                    child.setPreferredSize(childSize);
                }
            });
        }
    }

    public String getViewName() {
        return fViewName;
    }

    public void setViewName(String viewName) {
        fViewName = viewName;
    }

}
