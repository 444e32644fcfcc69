/*
 * Draws a coverage track as a bar chart over a light green background, with one grey bar per
 * genome position in the visible window, each scaled against the display maximum. A vertical scale
 * tick is labelled with that maximum. The graphics context, scale (bases per pixel), origin (first
 * visible base) and display maximum come from modelPropertyChange. The graphics and mouse position
 * can also be supplied through the four-argument render. A count is shown as text only for the bar
 * under the mouse, and only when bars are wider than 8 pixels.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.toolbox.bioinfo.api.AbstractController;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.FontManager;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.RenderUtils;
import com.mathworks.toolbox.bioinfo.genome.data.Coverage;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

/**
 * This class renders coverage tracks.
 */
public class CoverageTrackPainter extends TrackViewPainter {

    /**
     * The max count of coverage, shown next to the count tick.
     */
    int fDisplayMaxCount = 100;

    /**
     * Mouse location on dataPanel for the coverageTrack
     */
    int fDataPanelMouseX = -1;

    /** Font for drawing coverage count. */
    Font fCountFont = FontManager.getScalableFont(9);

    /**
     * Color of coverage rectangle.
     */
    Color fRectColor = new Color(200, 200, 200);

    /**
     * Color of coverage count text
     */
    Color fCountColor = new Color(175, 175, 175);     // light gray

    /**
     * The range of loaded data
     */
    Range fLoadRange = new Range(0, 0);

    public CoverageTrackPainter(AbstractController controller) {
        super(controller);
    }

    public void render(Rectangle dataRectangle, Coverage coverage) {
        // Null or empty coverage draws nothing at all, not even the background or the tick.
        if (coverage != null && coverage.getLength() > 0) {
            drawCoverageCounts(dataRectangle, coverage);
            drawCountTick(dataRectangle);
        }

    }
    public void render(Graphics2D graphics2D, Rectangle dataRectangle, Coverage coverage, int mouseX) {
        this.fCurrentG2D = graphics2D;
        // The mouse position is stored for this frame so drawCoverageCounts can pick the bar to
        // label.
        this.fDataPanelMouseX=mouseX;
        render(dataRectangle,coverage);

    }

    private void drawCoverageCounts(Rectangle dataRectangle, Coverage coverage) {

        fCurrentG2D.setPaint(new Color(200, 255, 200));
        fCurrentG2D.fillRect(dataRectangle.x, dataRectangle.y, dataRectangle.width, dataRectangle.height);
        fCurrentG2D.setPaint(fRectColor);
        int previousX = -1;

        // The first base drawn is the origin truncated to an int, so a partly visible leftmost
        // base is still drawn.
        int startLoc = (int) fCurrentOrigin;
        // The last base is the visible end or the coverage end, whichever is smaller. For example,
        // an origin of 1000, a width of 500 pixels and 2 bases per pixel give 2000, which is
        // capped to 1800 if the coverage ends there.
        int endLoc = Math.min((int) (fCurrentOrigin + dataRectangle.getWidth() * fCurrentScale), coverage.getEnd());

        for (int i = startLoc; i <= endLoc; i++) {

            // vX is the pixel of base i, and gapLength is the pixel distance to the next base, at
            // least 1. At 0.1 bases per pixel each base spans 10 pixels, trimmed to 9 to leave a
            // 1-pixel gap between bars.
            int vX = (int) (dataRectangle.getX() + (i - fCurrentOrigin) / fCurrentScale);
            int gapLength = Math.max(1, (int) (dataRectangle.getX() + (i + 1 - fCurrentOrigin) / fCurrentScale) - vX);
            //Add some gaps to the rectangle
            if (gapLength > 3) {
                gapLength--;
            }
            // Stops once bars pass the right edge of the rectangle.
            if (vX > dataRectangle.getMaxX()) {
                break;
            }

            if ((vX + gapLength) >= 0) {
                // When zoomed out, several bases share one pixel column; only the first base
                // mapped to each column is drawn.
                if (vX > previousX) {
                    // draw rectangle
                    int count = coverage.getCount(i);
                    int vY = (int) dataRectangle.getMaxY() - 1;
                    // make sure the rectangle doesn't extend beyond the top of the coverage track
                    int boxHeight = (int) Math.min((count * dataRectangle.getHeight()) / fDisplayMaxCount, dataRectangle.height - 1);
                    vY -= boxHeight;
                    // Zero-height bars are skipped, but their count can still be labelled.
                    if (boxHeight > 0) {
                        fCurrentG2D.setPaint(fRectColor);
                        fCurrentG2D.fillRect(vX, vY, gapLength, boxHeight);
                    }
                    // draw count
                    // only draw the count when it under the mouse location
                    if (gapLength > 8) {
                        if(fDataPanelMouseX >= vX && fDataPanelMouseX <= vX + gapLength){
                            drawCount(fCurrentG2D, count, vX, vY, gapLength);
                        }

                    }
                }

                // Updated only for bars that reach pixel 0 or beyond, so later bases in the same
                // column are skipped.
                previousX = vX;
            }

        }
    }

    private void drawCount(Graphics2D g2d, int count, int x, int y, int width) {
        g2d.setFont(fCountFont);
        g2d.setPaint(fCountColor);
        RenderUtils.drawUpCenteredText(g2d, String.valueOf(count), x, y, width);
    }

    /*
    * Use color=black to draw the count tick and the max count label of coverage track.
    *
    * */
    private void drawCountTick(Rectangle dataRectangle) {

        // The tick sits at the horizontal centre of the rectangle. Its vertical line spans the
        // full height, with 3-pixel marks at the top (the display maximum) and at the middle (half
        // of it). The label's baseline is the track's top edge, so the text sits above the track.
        fCurrentG2D.setFont(fCountFont);
        fCurrentG2D.setPaint(new Color(0, 0, 0));
        fCurrentG2D.setStroke(new BasicStroke(0.75f));
        // draw tick in center of data rectangle
        int startLoc = (int) (dataRectangle.getX() + dataRectangle.getWidth() / 2.0);
        int startPosY = (int) dataRectangle.getY();
        int gapPixel = (int) dataRectangle.getHeight();

        fCurrentG2D.drawLine(startLoc, startPosY, startLoc, startPosY + gapPixel); // vertical
        fCurrentG2D.drawLine(startLoc, startPosY, startLoc + 3, startPosY);  // horizontal top
        fCurrentG2D.drawLine(startLoc, startPosY + gapPixel / 2, startLoc + 3, startPosY + gapPixel / 2); // horizontal middle
        fCurrentG2D.drawString(String.valueOf(fDisplayMaxCount), startLoc + 5, startPosY); // draw maxCount text
    }

    /**
     * Each named property is cast to a fixed type (Graphics2D, Double, Integer or Range); other
     * names are ignored. "MaximumCoverageCount" is the name CoverageTrack fires with its rounded
     * display maximum.
     */
    public void modelPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("CurrentGraphics")) {
            fCurrentG2D = (Graphics2D) evt.getNewValue();
        } else if (evt.getPropertyName().equals("CurrentScale")) {
            fCurrentScale = ((Double) evt.getNewValue()).doubleValue();
        } else if (evt.getPropertyName().equals("CurrentOrigin")) {
            fCurrentOrigin = ((Double) evt.getNewValue()).doubleValue();
        } else if (evt.getPropertyName().equals("MaximumCoverageCount")) {
            fDisplayMaxCount = ((Integer) evt.getNewValue()).intValue();
        } else if (evt.getPropertyName().equals("LoadRange")) {
            fLoadRange = (Range) evt.getNewValue();
        } 
    }

}
