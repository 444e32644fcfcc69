package com.mathworks.toolbox.bioinfo.genome.browser.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignment;
import com.mathworks.toolbox.bioinfo.genome.data.Strand;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.util.Arrays;

import org.junit.Test;

/**
 * How the alignment track's painter draws reads, painted on an image in one row, the view starting
 * at reference position 1.
 */
public class AlignmentTrackViewPainterTest {

    private final BufferedImage fImage = new BufferedImage(140, 20, BufferedImage.TYPE_INT_RGB);
    private final AlignmentTrackViewPainter fPainter = new AlignmentTrackViewPainter(new TrackController());

    private void set(String property, Object value) {
        fPainter.modelPropertyChange(new PropertyChangeEvent(this, property, null, value));
    }

    /** Paints READS in a row HEIGHT pixels high at SCALE bases per pixel. */
    private void paint(double scale, int height, ReadAlignment... reads) {
        set("CurrentGraphics", fImage.createGraphics());
        set("CurrentOrigin", 1.0);
        set("CurrentScale", scale);
        fPainter.renderAlignments(Arrays.asList(reads), new Rectangle(0, 0, fImage.getWidth(), height));
    }

    /** A read of mapping quality 60 whose bases all have quality 0. */
    private static ReadAlignment read(int start, String bases, Strand strand, int flags) {
        return new ReadAlignment("r", start, start + bases.length() - 1, bases, bases.toCharArray(),
                new int[bases.length()], new int[0], strand, 60, flags, "");
    }

    private void assertColorNear(Color expected, int x, int y) {
        Color actual = new Color(fImage.getRGB(x, y));
        assertTrue(expected + " at x " + x + ", not " + actual, Math.abs(expected.getRed() - actual.getRed()) <= 4
                && Math.abs(expected.getGreen() - actual.getGreen()) <= 4 && Math.abs(expected.getBlue() - actual.getBlue()) <= 4);
    }

    @Test
    public void aCollapsedReadWhoseMateIsUnmappedIsOutlined() {
        boolean flag = BIPreference.isFlagUnmappedPairs();
        BIPreference.setFlagUnmappedPairs(true);
        try {
            // a collapsed row is too low for the arrow shape: the read is drawn as a plain bar
            paint(1.0, AlignmentTrack.COLLAPSED_ROW_HEIGHT,
                    read(11, "ACGTACGTACGTACGTACGT", Strand.FORWARD, ReadAlignment.FLAG_PAIRED | ReadAlignment.FLAG_MATE_UNMAPPED));
            assertEquals(BIPreference.getFlagUnmappedPairsColor().getRGB(), fImage.getRGB(10, 1));
        } finally {
            BIPreference.setFlagUnmappedPairs(flag);
        }
    }

    @Test
    public void shadedMismatchesOnColoredBackgroundsBlendWithTheirOwnReadsColor() {
        boolean shade = BIPreference.isShadeMismatchBases();
        BIPreference.setShadeMismatchBases(true);
        try {
            set("Sequence", new Sequence("RefSeq", "CCCCCCCC", 1, 8));
            set("ColorBaseBG", true);
            set("ColorByStrand", true);
            // 20 pixels a base; each read's first base, an A on a C, starts a cell at x 0 and at x 80
            paint(0.05, AlignmentTrack.EXPANDED_ROW_HEIGHT, read(1, "AA", Strand.FORWARD, 0), read(5, "AA", Strand.REVERSE, 0));
            // quality 0 gives shade 0.1: nine tenths of the read's color (forward 240,170,170, reverse
            // 170,170,240) and one tenth of the light A (170,225,170) at the cell's left edge
            assertColorNear(new Color(233, 176, 170), 1, 4);
            assertColorNear(new Color(170, 176, 233), 81, 4);
        } finally {
            BIPreference.setShadeMismatchBases(shade);
        }
    }
}
