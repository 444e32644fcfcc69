package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.toolbox.bioinfo.api.AbstractViewPanel;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.FontManager;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.RenderUtils;
import com.mathworks.toolbox.bioinfo.genome.util.RulerTickSpacing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.event.MouseInputAdapter;

/**
 * A ruler over the data panel with BP tick labels, an arrow span showing the visible length and a
 * mouse position line. A click centers the view there, and mouse position events update the status
 * base position.
 */
public class RulePanel extends AbstractViewPanel {
    // Span span
    private boolean fDrawSpan = true;

    // Listener
    private BrowserController fViewController;
    private RulerMouseAdapter fRulerMouseAdapter;

    // Tick text font
    private Font fTickFont = FontManager.getRulerFont();
    // Span span text font
    private Font fSpanFont = FontManager.getRulerFont();

    // Panel width & view parameter from listener
    private int fDataPanelWidth;
    private double fXScale;
    private double fXOrigin;

    // Scale
    private boolean fScaleInKBP = false;

    // Mouse cursor position
    private int fDataPanelMouseX = -1;

    // Major tick spacing
    private RulerTickSpacing fTickSpacing = new RulerTickSpacing(0, false);

    /**
     * While true, paintComponent draws only the background. It changes only through the BlankView
     * event.
     */
    private boolean fBlankView = true;

    // Constructors
    public RulePanel(BrowserController viewController) {
        // set the controller
        fViewController = viewController;
        fViewController.addView(this);
        // view settings
        initView();
    }

    private void initView() {
        setName(BrowserComponentNames.RULE_PANEL.name());
        // Use a white color
        setBackground(Color.WHITE);
        setLayout(new BorderLayout());
        setPreferredSize(new Dimension(200, 75));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        setToolTipText("Testing ruler panel.");
        // MouseListener and MouseMotionListener
        fRulerMouseAdapter = new RulerMouseAdapter();
        addMouseListener(fRulerMouseAdapter);
        addMouseMotionListener(fRulerMouseAdapter);
    }

    private void updateBlankView(boolean value) {
        fBlankView = value;
        if (!fBlankView) {
            setBackground(new Color(204, 255, 255));
        } else {
            setBackground(Color.WHITE);
        }
    }

    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("DataPanelWidth")) {
            fDataPanelWidth = ((Integer) evt.getNewValue()).intValue();
        } else if (evt.getPropertyName().equals("XScale")) {
            fXScale = ((Double) evt.getNewValue()).doubleValue();
        } else if (evt.getPropertyName().equals("XOrigin")) {
            fXOrigin = ((Double) evt.getNewValue()).doubleValue();
        }// MousePositionInPixels
        else if (evt.getPropertyName().equals("MousePositionInPixels")) {
            fDataPanelMouseX = ((Integer) evt.getNewValue()).intValue();
            // fTickSpacing starts as a plain formatter; drawTicks replaces it on each non-blank paint.
            updateStatusPosition();
        }
        // Blank view
        else if (evt.getPropertyName().equals("BlankView")) {
            updateBlankView(((Boolean) evt.getNewValue()).booleanValue());
        }
        revalidate();
        repaint();
    }

    private void updateStatusPosition() {
        // Calculate the current base position
        int basePosition = (int) (Math.max(fXOrigin, 1) + fXScale * fDataPanelMouseX);
        // -1: the mouse has left the data panel, so no position is shown.
        fViewController
                .changeStatusBasePosition(fDataPanelMouseX < 0 ? " " : fTickSpacing.getBPString(basePosition));
    }

    @Override
    protected void paintComponent(Graphics outerGraphics) {
        super.paintComponent(outerGraphics);
        // Blank view: only the background painted by super.
        if (fBlankView) {
            return;
        }
        // Create a self-owned graphics
        Graphics2D g = (Graphics2D) outerGraphics.create();
        try {
            // Set the paint
            g.setPaint(new Color(120, 120, 120));
            // Draw the ticks
            drawTicks(g);
            // Draw the span on the ruler
            if (fDrawSpan) {
                drawSpan(g);
            }
            // Draw a mouse position indicator
            RenderUtils.drawMousePositionLine(g, fDataPanelMouseX, getHeight());
        } finally {
            g.dispose();
        }
    }

    private void drawSpan(Graphics2D g) {
        g.setFont(fSpanFont);
        // Draw the span line
        // Get the current length by | OriginX - MaxXInView |
        int length = (int) ((fXScale * fDataPanelWidth));
        // A separate spacing object is used only to format the length string.
        String strLength = (new RulerTickSpacing(length, fScaleInKBP)).getBPString(length);
        // Get the font center position for the span
        int centerX = (fDataPanelWidth - g.getFontMetrics().stringWidth(strLength)) / 2;
        int height = g.getFontMetrics().getAscent();
        // Draw the line from the start to xCenter - 10, the notch size is 10
        int y = getHeight() - 35 - height / 2;
        // Leaves a 10 px gap before the label. The right line starts 10 px after it.
        g.drawLine(0, y, centerX - 10, y);
        // Draw the arrow
        int[] leftArrowX = {0, 10, 10};
        int[] leftArrowY = {y, y + 3, y - 3};
        g.fillPolygon(leftArrowX, leftArrowY, leftArrowX.length);
        // Draw the line from the end of the string + notch to the right margin
        g.drawLine((fDataPanelWidth + g.getFontMetrics().stringWidth(strLength)) / 2 + 10, y,
                fDataPanelWidth, y);
        // Draw the arrow
        int[] rightArrowX = {fDataPanelWidth, fDataPanelWidth - 10,
                fDataPanelWidth - 10};
        // Reuses leftArrowY, since both arrows share the same y shape.
        g.fillPolygon(rightArrowX, leftArrowY, rightArrowX.length);
        // Draw the string
        g.drawString(strLength, centerX, getHeight() - 35);
    }

    private void drawTicks(Graphics2D g) {
        g.setFont(fTickFont);
        // The visible length in BP. The spacing is rebuilt on every paint and later reused by
        // updateStatusPosition.
        int length = (int) (fDataPanelWidth * fXScale);
        // Get the tick spacing
        fTickSpacing = new RulerTickSpacing(length, fScaleInKBP);
        double majorTickSpacing = fTickSpacing.getMajorTick();
        // Calulate the first major tick. Make it start before view origin
        // to have enough space for string drawing
        int majorTickIndex = (int) Math.round(fXOrigin / majorTickSpacing);
        int drawTick = (int) (majorTickIndex * majorTickSpacing);
        // Calculate the position of the tick
        int tickPosition = getPixelPosition(drawTick);
        int xOffSet = 0;
        // Runs until a tick passes the panel's own width. tickPosition is recomputed at the top of
        // each pass.
        while (tickPosition < getWidth()) {
            drawTick = (int) (majorTickIndex * majorTickSpacing);
            tickPosition = getPixelPosition(drawTick);
            // Handle 1bp situation
            if ((drawTick == 0) && (majorTickSpacing < 1)) {
                xOffSet = 1;
                majorTickIndex += 2;
            }
            drawTick = drawTick + xOffSet;
            // Get the text length for the current tick value
            String tickValue = fTickSpacing.getBPString(drawTick);
            // Align the text's center with the tick
            int stringPos = tickPosition - g.getFontMetrics().stringWidth(tickValue)
                    / 2;
            // Make sure the first few ticks align from left
            stringPos = Math.max(stringPos, 0);

            // Draw the text
            if (((majorTickIndex % 2 == 0) || (drawTick == 2 && xOffSet == 1))
                    && tickPosition >= 0) {
                // Only even indices get a label, plus value 2 after the shift. A value of 0 is
                // printed as 1.
                if (drawTick == 0) {
                    tickValue = fTickSpacing.getBPString(1);
                }
                g.drawString(tickValue, stringPos, getHeight() - 12);
            }
            g.drawLine(tickPosition, getHeight() - 7, tickPosition, getHeight() - 2);
            majorTickIndex++;
        }// while
    }

    // Return the position in the current panel
    private int getPixelPosition(double drawTick) {
        // (BP - origin + 0.5) / fXScale, truncated. Tick 1000, origin 900 and 2 bp per px give 50.
        return (int) ((drawTick - fXOrigin + 0.5) / fXScale);
    }

    // -----------------------------------------------------------
    // Inner Class RulerMouseAdapter
    // -----------------------------------------------------------
    class RulerMouseAdapter extends MouseInputAdapter {
        @Override
        public void mouseClicked(final MouseEvent evt) {
            GenomeUtils.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    // Set the new view center
                    fViewController.changeXCenter(evt.getX() * fXScale + fXOrigin);
                }
            });
        }

        @Override
        public void mouseEntered(MouseEvent evt) {
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            // Set a informative tooltip
            setToolTipText(GenomeUtils.getResourceString("Ruler.Tooltip"));
        }
    }
}// class
