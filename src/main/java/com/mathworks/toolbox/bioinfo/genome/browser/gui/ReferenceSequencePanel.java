/*
 * Draws the reference sequence track in a strip of the genome browser, with a mouse position line
 * over it. The panel registers with the controller when built, and property events update the
 * cached data panel width and mouse x and then repaint it. The track comes separately through
 * setSequenceTrack, so nothing but the mouse line is drawn until one is set and visible.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.toolbox.bioinfo.api.AbstractViewPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.RenderUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.track.SequenceTrack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

public class ReferenceSequencePanel extends AbstractViewPanel {
    private BrowserController fViewController;

    private SequenceTrack fSequenceTrack;

    private int fDataPanelWidth;

    /**
     * Stays -1 until a "MousePositionInPixels" event arrives, and is passed unchanged to
     * RenderUtils.drawMousePositionLine.
     */
    private int fDataPanelMouseX = -1;

    // Constructor
    public ReferenceSequencePanel(BrowserController viewController) {
        // set the controller
        fViewController = viewController;
        fViewController.addView(this);
        // view settings
        initView();
    }

    private void initView() {
        setName(BrowserComponentNames.REFERENCE_SEQUENCE_PANEL.name());
        // Use a white color
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(200, 20));
    }

    @Override
    protected void paintComponent(Graphics outerGraphics) {
        super.paintComponent(outerGraphics);
        // Create a self-owned graphics
        Graphics2D g = (Graphics2D) outerGraphics.create();
        try {
            if (fSequenceTrack != null) {
                int trackHeight = fSequenceTrack.getHeight();
                int offset = 5;
                int startX = 0;
                if (fSequenceTrack.isVisible()) {
                    // Draw the dna track
                    // Grow the size when scrolling
                    int heightWithOffset = Math.max(getHeight() - offset, trackHeight - 2);
                    Rectangle dnaBounds = new Rectangle(startX, offset, fDataPanelWidth,
                            heightWithOffset);
                    fSequenceTrack.render(g, dnaBounds);
                }
            }
            // Draw a mouse position indicator
            RenderUtils.drawMousePositionLine(g, fDataPanelMouseX, getHeight());
        } finally {
            g.dispose();
        }
    }

    public void setSequenceTrack(SequenceTrack track) {
        fSequenceTrack = track;
    }

    private void updateDataPanelMouseX(int dataPanelMouseX) {
        fDataPanelMouseX = dataPanelMouseX;
    }

    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
        // Any other property name still reaches the revalidate and repaint below.
        if (evt.getPropertyName().equals("DataPanelWidth")) {
            fDataPanelWidth = ((Integer) evt.getNewValue()).intValue();
        } else if (evt.getPropertyName().equals("MousePositionInPixels")) {
            updateDataPanelMouseX(((Integer) evt.getNewValue()).intValue());
        }
        revalidate();
        repaint();
    }

}// class
