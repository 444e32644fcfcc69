/*
 * Draws the visible part of a reference sequence, one cell per base, using the origin and scale
 * (bases per pixel) received through modelPropertyChange. With fColorBaseBG set, each base gets a
 * gradient background in its nucleotide colour, and its letter is drawn in the default colour.
 * Otherwise the letter is drawn in the nucleotide colour, or a solid bar of that colour when cells
 * are too narrow. Letters appear only when a base is more than 8 pixels wide.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.toolbox.bioinfo.api.AbstractController;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.FontManager;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.ReadAlignPaintColor;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.RenderUtils;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;

import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

/**
 * This class renders the reference sequence track.
 */
public class SequenceTrackViewPainter extends TrackViewPainter {


    /**
     * The state of color/base background or white/color fasta.
     */
    boolean fColorBaseBG;

    /**
     * Font for View.
     */
    private Font fSeqFont;

    /**
     * Constructor with a view controller.
     */
    public SequenceTrackViewPainter(AbstractController controller) {
        super(controller);
    }

    public void render(Rectangle rectangle, Sequence sequence) {
        if (sequence != null) {
            this.drawSequence(rectangle, sequence);
        }

    }

    public void render(Graphics2D g2d, Rectangle rectangle, Sequence sequence) {
        this.fCurrentG2D = g2d;
        this.render(rectangle, sequence);
    }

    public void drawSequence(Rectangle rectangle, Sequence sequence) {
        this.drawSequenceWithColor(sequence, rectangle);
    }

    public void drawSequenceWithColor(Sequence sequence, Rectangle rectangle) {
        int startLoc = (int) this.fCurrentOrigin;
        // The last base is the visible end or the sequence end, whichever is smaller.
        int endLoc = Math.min((int) (this.fCurrentOrigin + rectangle.getWidth() * this.fCurrentScale), sequence.getSeqEnd());
        // Cells are inset 3 pixels from the top and end 2 pixels above the bottom.
        int top = (int) rectangle.getY() + 3;
        int height = (int) rectangle.getHeight() - 5;

        // pixel width of one base
        int baseWidth = (int) Math.max(1, 1 / this.fCurrentScale);
        int previousX = -1;

        for (int i = startLoc; i <= endLoc; ++i) {
            char base = sequence.getCharAt(i);
            int x = (int) (rectangle.getX() + (i - this.fCurrentOrigin) / this.fCurrentScale);
            if (x > rectangle.getMaxX()) {
                break;
            }

            // Zoomed out, only the first base mapped to each pixel column is drawn; bases returned
            // as a space are skipped but still advance previousX.
            if (x > previousX && base != ' ') {
                if (this.fColorBaseBG) {
                    // The gradient runs from the light to the full nucleotide colour across the
                    // cell.
                    GradientPaint paint = new GradientPaint(x, top, ReadAlignPaintColor.getLightNTColor(base), (float) (x + baseWidth), top, ReadAlignPaintColor.getNTColor(base));
                    this.fCurrentG2D.setPaint(paint);
                    this.fCurrentG2D.fillRect(x, top, baseWidth, height);
                }

                if (this.fColorBaseBG) {
                    // Over a coloured background the letter uses the default colour; without one,
                    // the nucleotide colour carries the base identity.
                    this.fColor = ReadAlignPaintColor.getDefaultColor();
                } else {
                    this.fColor = ReadAlignPaintColor.getNTColor(base);
                }

                this.fCurrentG2D.setColor(this.fColor);
                if (baseWidth > 8) {
                    // The font grows with the cell width but is capped at 12.
                    this.fCurrentG2D.setFont(FontManager.getScalableFont(Font.BOLD, Math.min(baseWidth, 12)));
                    RenderUtils.drawCenteredChar(this.fCurrentG2D, base, x, top, baseWidth, height);
                } else if (!this.fColorBaseBG) {
                    this.fCurrentG2D.fillRect(x, top, baseWidth, height);
                }
            }

            previousX = x;
        }

    }

    public void renderBorder(Rectangle rectangle) {
    }

    public void modelPropertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("CurrentGraphics")) {
            this.fCurrentG2D = (Graphics2D) event.getNewValue();
        } else if (event.getPropertyName().equals("CurrentScale")) {
            this.fCurrentScale = ((Double) event.getNewValue()).doubleValue();
        } else if (event.getPropertyName().equals("CurrentOrigin")) {
            this.fCurrentOrigin = ((Double) event.getNewValue()).doubleValue();
        } else if (event.getPropertyName().equals("DisplayName")) {
            this.fDisplayName = (String) event.getNewValue();
        } else if (event.getPropertyName().equals("VisibleRectangle")) {
            this.fVisibleRectangle = (Rectangle) event.getNewValue();
        } else if (event.getPropertyName().equals("ColorBaseBG")) {
            // The mode takes effect on the next render.
            this.fColorBaseBG = ((Boolean) event.getNewValue()).booleanValue();
        }

    }
}
