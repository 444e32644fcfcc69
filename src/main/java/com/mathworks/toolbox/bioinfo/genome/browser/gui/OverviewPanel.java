package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.toolbox.bioinfo.api.AbstractViewPanel;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.FontManager;
import com.mathworks.toolbox.bioinfo.genome.util.RulerTickSpacing;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * Overview of the whole reference sequence. It prints the total length, draws a band across the
 * data panel width and, when only part of the reference is in view, a box on the band that marks
 * the visible span. Clicks, double clicks and drags on the band move or zoom the view through the
 * controller. All view values arrive through modelPropertyChange.
 */
public class OverviewPanel extends AbstractViewPanel {
    // Overview/Browser panel
    private BrowserController fViewController;

    // Add mouse adapter
    private OverviewMouseAdapter fOverviewMouseAdapter;
    /**
     * True from the first mouseDragged until mouseReleased. While it is true, fViewOrigin (in BP)
     * follows the mouse and the indicator draws from it. The controller is told only once, on
     * release.
     */
    private boolean fDragging = false;
    private int fLastMousePressX;
    private double fViewOrigin; // Origin in BP for variable/dragging calculation

    // Reference variables
    // fRefLength = The length of the reference sequence
    // fRef(BP)Scale = The scale of the reference geome wrt the screen pixels
    private int fRefLength;
    /**
     * BP per band pixel, recomputed on every paint as fRefLength / fDataPanelWidth. For example,
     * 1,000,000 bp over 500 px gives 2000. The mouse handlers use the value from the last paint,
     * so it is 0 until a reference has been painted.
     */
    private double fRefScale;

    // Band related
    private static int BAND_HEIGHT = 12;
    private static int HEIGHT_OFFSET = 2;
    // Length string font
    private Font fStrFont = FontManager.getScalableRulerFont(Font.BOLD, 10);

    private RulerTickSpacing fTickSpacing;
    /**
     * -1 means the mouse is not in the data panel. The position line is drawn only for values
     * above 0.
     */
    private int fDataPanelMouseX = -1;

    // Panel width & view parameter from listener
    private int fDataPanelWidth = 1;

    /**
     * View origin in BP and BP per data panel pixel. fMaxPixels is only compared with
     * fDataPanelWidth to decide whether the indicator is drawn.
     */
    private double fXOrigin;
    private double fXScale;
    private double fMaxPixels;

    // Constructors
    public OverviewPanel(BrowserController viewController) {
        // set the controller
        fViewController = viewController;
        fViewController.addView(this);

        // view settings
        setBackground(Color.white);
        setLayout(null);
        setPreferredSize(new Dimension(200, 55));
        initView();
    }

    private void initView() {
        setName(BrowserComponentNames.OVERVIEW_PANEL.name());
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setToolTipText("Testing ruler panel.");

        // add mouse adapter
        fOverviewMouseAdapter = new OverviewMouseAdapter();
        addMouseListener(fOverviewMouseAdapter);
        addMouseMotionListener(fOverviewMouseAdapter);
    }

    @Override
    protected void paintComponent(Graphics outerGraphics) {
        super.paintComponent(outerGraphics);

        // fTickSpacing stays null until a ReferenceLength event arrives. Returning while the
        // length is 0 keeps getBPString from being called on it.
        if (fRefLength == 0) {
            return;
        }

        // Draw on a copy so font, paint, stroke and composite changes do not reach the caller's
        // Graphics.
        Graphics2D g = (Graphics2D) outerGraphics.create();
        try {
            // Set the color and font
            g.setFont(fStrFont);
            Color strColor = new Color(100, 100, 100);
            g.setColor(strColor);
            // Center align the strings
            String strLength = fTickSpacing.getBPString(fRefLength);
            // Centered over the data panel width, not the panel width. This goes negative when the
            // string is wider.
            int centerX = (fDataPanelWidth - g.getFontMetrics().stringWidth(strLength)) / 2;
            g.drawString(strLength, centerX, 15);
            //
            // Draw an overview panel
            //
            Rectangle band = new Rectangle(0, 30, fDataPanelWidth, BAND_HEIGHT);
            // Cyclic gradient from the band top to its middle, so the lower half mirrors the upper
            // half.
            g.setPaint(new GradientPaint(band.x, band.y, new Color(51, 51, 204),
                    band.x, band.y + band.height / 2, new Color(255, 255, 204), true));
            g.fill(band);
            // Calculate the reference scale, which is constant
            // fXScale*fDataPanelWidth = MaxWidthInBP
            // fDataPanelWidth = # of pixels in the Data Panel
            // fRefLength = Length of reference sequence
            fRefScale = ((double) fRefLength) / ((double) fDataPanelWidth);

            // Only draw the viewing indicator when the visible length is less than
            // the visible data panel width
            if (fMaxPixels > fDataPanelWidth) {
                // The indicator is drawn only when the reference needs more pixels than the panel
                // shows.
                drawViewPositionIndicater(g, band);
            }
        } finally {
            g.dispose();
        }
    }

    // Draw a small indicator on the reference sequence ruler
    private void drawViewPositionIndicater(Graphics2D g, Rectangle band) {
        // Calculate the position
        int startX = (int) ((fDragging ? fViewOrigin : fXOrigin) / fRefScale);
        // Visible BP divided by BP per band pixel. With 500 px, 200 bp per px and a scale of 2000,
        // that is 100,000 / 2000 = 50 px.
        int width = (int) (fDataPanelWidth * fXScale / fRefScale);

        // Draw extra boarder on the band, so the view indicator is on top of the
        // boarder
        // Add 2 pixels to the boarder
        int y = band.y - HEIGHT_OFFSET / 2;
        // The box starts 1 px above the band and is 2 px taller, so it covers the band's top and
        // bottom edges.
        int height = band.height + HEIGHT_OFFSET;
        // Draw indicator
        drawSelectingBox(g, startX, y, width, height);
        // Show the selecting position out of the visible area
        if (width < 2) {
            // A view under 2 px wide gets an outer outline 2 px out on each side, so it stays
            // visible.
            g.drawRect(startX - 2, y - 2, width + 4, height + 4);
        }
        // Draw a mouse position indicater
        drawMousePositionLine(g, startX, band.y, band.y + band.height);
    }

    /**
     * The stroke and paint are left changed for later drawing. Only the composite is restored.
     */
    public void drawSelectingBox(Graphics2D g, int startX, int y, int width, int height) {
        g.setStroke(new BasicStroke(1.75f));
        g.setPaint(new Color(255, 51, 51));
        g.drawRect(startX, y, width, height);
        // Filled
        Composite origComposite = g.getComposite();
        // A half transparent fill, so the band shows through the box.
        g.setComposite(makeComposite(0.5f));
        g.setPaint(new Color(204, 255, 255));
        g.fillRect(startX, y, width, height);
        // Restore the composite
        g.setComposite(origComposite);
    }

    /**
     * SRC_OVER with the given alpha. AlphaComposite.getInstance rejects values outside 0 to 1.
     */
    protected AlphaComposite makeComposite(float alpha) {
        int compositeRule = AlphaComposite.SRC_OVER;
        return (AlphaComposite.getInstance(compositeRule, alpha));
    }

    /**
     * Maps the data panel mouse x to BP (x * fXScale), then to band pixels past startX. At 250 px,
     * 200 bp per px and a scale of 2000, the line lands 25 px right of startX.
     */
    private void drawMousePositionLine(Graphics2D g, int startX, int startY,
                                       int endY) {
        // Only draw the mouse position line if the mouse is in the data panel
        if (fDataPanelMouseX > 0) {
            // Calculate the X position
            int xPos = startX + (int) ((fDataPanelMouseX * fXScale) / fRefScale);
            // Draw a line atop all the items
            g.setStroke(new BasicStroke(0.75f));
            g.setPaint(Color.red);
            g.drawLine(xPos, startY, xPos, endY);
        }
    }

    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
        // Unknown property names still trigger revalidate and repaint. A value of a different
        // boxed type throws ClassCastException.
        if (evt.getPropertyName().equals("DataPanelWidth")) {
            fDataPanelWidth = ((Integer) evt.getNewValue()).intValue();
        } else if (evt.getPropertyName().equals("XOrigin")) {
            fXOrigin = ((Double) evt.getNewValue()).doubleValue();
        } else if (evt.getPropertyName().equals("XScale")) {
            fXScale = ((Double) evt.getNewValue()).doubleValue();
        } else if (evt.getPropertyName().equals("ReferenceLength")) {
            fRefLength = ((Integer) evt.getNewValue()).intValue();
            // Rebuilt for each reference length. Here it only formats the total length string.
            fTickSpacing = new RulerTickSpacing(fRefLength, false);
        } else if (evt.getPropertyName().equals("MaximumPixels")) {
            fMaxPixels = ((Double) evt.getNewValue()).doubleValue();
        } else if (evt.getPropertyName().equals("MousePositionInPixels")) {
            fDataPanelMouseX = ((Integer) evt.getNewValue()).intValue();
        }
        revalidate();
        repaint();
    }

    // -----------------------------------------------------------
    // Inner Class OverviewMouseAdapter
    // -----------------------------------------------------------
    class OverviewMouseAdapter extends MouseInputAdapter {
        @Override
        public void mouseClicked(MouseEvent evt) {
            // Record the click position
            fLastMousePressX = evt.getX();
            GenomeUtils.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    double changedX = evt.getX() * fRefScale;
                    // Only double clicks zoom, centered at the clicked BP. Every click also ends
                    // in mouseReleased, which recenters on that position.
                    if (evt.getClickCount() > 1) {
                        fViewController.changeIncrementZoomAndCenterTo(changedX);
                    }
                }
            });
        }

        @Override
        public void mousePressed(MouseEvent evt) {
            // Record the click position
            fLastMousePressX = evt.getX();
        }

        @Override
        public void mouseReleased(MouseEvent evt) {
            // A finished drag commits fViewOrigin once. A release without a drag centers the view
            // on the BP under the mouse.
            if (fDragging) {
                GenomeUtils.invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        fViewController.changeXOrigin(fViewOrigin);
                    }
                });
                // Cleared after the commit, so the next plain release recenters instead of
                // committing.
                fDragging = false;
            } else {
                // Set view origin
                fViewController.changeXCenter(fRefScale * evt.getX());
            }
        }

        @Override
        public void mouseDragged(MouseEvent evt) {
            // The first time the mouse is dragged, start from the current view origin
            if (!fDragging) {
                // The drag starts from the view's current origin, so the box moves by the mouse
                // delta rather than jumping to the cursor.
                fDragging = true;
                fViewOrigin = fXOrigin;
            }
            // Make sure the new x position does not ensure the selection to be
            // out of the bounds
            // (a pixel bound: the origin's bound in bases is applied below)
            int xPos = (int) Math.max(
                    0,
                    Math.min(evt.getX(), fDataPanelWidth));
            // The pixel delta since the last drag event. fLastMousePressX is updated below, so the
            // deltas add up step by step.
            int disX = xPos - fLastMousePressX;
            // Avoid no update change events
            if (disX != 0 && fRefScale > 0) {
                // Moves the origin by disX * fRefScale BP and keeps it between 0 and the reference
                // length minus the visible length. With 500 px, a scale of 2000 and 200 bp per px,
                // the maximum is 500 * 1800 = 900,000. Skipped while fRefScale is still 0.
                fViewOrigin = Math.max(0,
                        Math.min(fViewOrigin + disX * fRefScale,
                                fDataPanelWidth * (fRefScale - fXScale)));
            }
            fLastMousePressX = xPos;
            repaint();
        }

        // Change the cursor to a selection cursor when the cursor enters this panel
        // Change the tooltip text
        @Override
        public void mouseEntered(MouseEvent evt) {
            // The tooltip set in initView shows only until the mouse first enters.
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Set a informative tooltip
            setToolTipText("Click on a location to center the view.");
        }

        @Override
        public void mouseExited(MouseEvent evt) {
        }
    } // OverviewMouseAdapter

}// class
