/*
 * Runs the alignment viewer's edit and print jobs on a window opened from "nt.fasta", using the
 * open, panel and settle helpers of AlignmentFileJobsTest. Each test sets up a selection or mouse
 * state on the AlignmentViewPanel and runs an action inside SwingUtilities.invokeAndWait. It then
 * calls settle before reading the document and checks the rows, the width, the consensus length
 * and the scores. From the asserts, the file has 72 columns, 5 rows and one empty column at index
 * 12. The print test counts pages until print stops returning PAGE_EXISTS, then looks for coloured
 * pixels on the second page.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import static com.mathworks.toolbox.bioinfo.sequence.msaviewer.AlignmentFileJobsTest.open;
import static com.mathworks.toolbox.bioinfo.sequence.msaviewer.AlignmentFileJobsTest.panel;
import static com.mathworks.toolbox.bioinfo.sequence.msaviewer.AlignmentFileJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSADocument;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.util.Arrays;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The alignment viewer's edit and print jobs on a window opened from a file, with the mouse
 * positions given to the panel as its sub-panels give them.
 */
public class AlignmentEditJobsTest {

    /** A drag over the cells from (row0, col0) to (row1, col1), inclusive, as the sequence panel does it. */
    private static void dragCells(MSAView view, AlignmentViewPanel avp, int row0, int col0, int row1, int col1) {
        // A cell starts at margin + index * grid size. Both points sit 2 pixels inside their
        // cells, so neither lands on a cell border: with a margin of 5 and a grid width of 10,
        // column 20 gives x = 207.
        int xm = view.getSettings().getXMargin();
        int ym = view.getSettings().getYMargin();
        int gw = avp.getGridWidth();
        int gh = avp.getGridHeight();
        avp.selectionStart = new Point(xm + col0 * gw + 2, ym + row0 * gh + 2);
        avp.selectionEnd = new Point(xm + col1 * gw + gw - 2, ym + row1 * gh + gh - 2);
        // The points are written straight into the panel's fields, and this call turns them into
        // the selection that the actions read.
        avp.computeSequenceSelection();
    }

    @Test
    public void insertAndDeleteGapBeforeBlockRecomputesConsensus() throws Exception {
        MSAView view = open("nt.fasta");
        MSADocument doc = view.getViewDocument();
        AlignmentViewPanel avp = panel(view);
        String[] before = doc.getSeqStrings();

        // Selection and action both run on the event thread, and invokeAndWait returns only once
        // they are done.
        SwingUtilities.invokeAndWait(() -> {
            dragCells(view, avp, 0, 20, 1, 22);
            view.getInsertGapAction().actionPerformed(null);
        });
        settle();
        // Every read of the document in these tests comes after settle.
        String[] after = doc.getSeqStrings();
        // The block covers rows 0 and 1, columns 20 to 22. One gap goes in at its left edge,
        // column 20, in those two rows only. Row 2 is outside the block, so it just gains a
        // trailing '-' to match the new width of 73.
        assertEquals(73, doc.getAlignmentWidth());
        assertEquals(before[0].substring(0, 20) + "-" + before[0].substring(20), after[0]);
        assertEquals(before[1].substring(0, 20) + "-" + before[1].substring(20), after[1]);
        assertEquals(before[2] + "-", after[2]);
        // Consensus and scores are rebuilt to the new width rather than left at 72.
        assertEquals(73, doc.getConsensusSeqString().length());
        assertEquals(73, doc.getScores().length);

        // The block selection is still in place from the insert, and deleting the gap before it
        // gives back the original rows and a 72-column consensus.
        SwingUtilities.invokeAndWait(() -> view.getDeleteGapAction().actionPerformed(null));
        settle();
        assertEquals(Arrays.asList(before), Arrays.asList(doc.getSeqStrings()));
        assertEquals(72, doc.getConsensusSeqString().length());
    }

    @Test
    public void removeEmptyColumnsAndSelectedGaps() throws Exception {
        MSAView view = open("nt.fasta");
        MSADocument doc = view.getViewDocument();
        AlignmentViewPanel avp = panel(view);
        // Index 12 (0-based) is the only column that is a gap in every row of the file.
        assertEquals(Collections.singletonList(12), doc.getEmptyColumns());
        String row = doc.getSeqStrings()[0];

        SwingUtilities.invokeAndWait(avp::doDeleteEmptyColumns);
        settle();
        assertFalse(doc.hasEmptyColumn());
        assertEquals(71, doc.getAlignmentWidth());
        // Row 0 loses its character at index 12, and nothing is added at the end, because the
        // width itself drops to 71.
        assertEquals(row.substring(0, 12) + row.substring(13), doc.getSeqStrings()[0]);
        assertEquals(71, doc.getConsensusSeqString().length());

        // NT1 has a gap at column 6 (1-based): selecting that cell and deleting it closes the row
        String row1 = doc.getSeqStrings()[0];
        SwingUtilities.invokeAndWait(() -> {
            // Row 0, column 5 (0-based) is that single gap cell.
            dragCells(view, avp, 0, 5, 0, 5);
            // The check confirms the chosen cell is a gap, so the next assertion tests a real
            // deletion.
            assertTrue(avp.isGapsOnlySelection());
            view.getDeleteSelGapsAction().actionPerformed(null);
        });
        settle();
        // The row closes over index 5 and gets a '-' at the end, keeping the width at 71.
        assertEquals(row1.substring(0, 5) + row1.substring(6) + "-", doc.getSeqStrings()[0]);
    }

    @Test
    public void rowUnderPointerCountsTheMargin() throws Exception {
        MSAView view = open("nt.fasta");
        AlignmentViewPanel avp = panel(view);
        // Row 0 covers y from ym to ym + gh - 1, and the two probes sit either side of the
        // boundary at ym + gh.
        int ym = view.getSettings().getYMargin();
        int gh = avp.getGridHeight();
        SwingUtilities.invokeAndWait(() -> {
            avp.getSelection().addToRowSelection(view.getViewDocument().getSeqID(0));
            // the last pixel of the first row, and the first pixel of the second
            assertTrue(avp.isOverRowSelection(new Point(3, ym + gh - 1)));
            assertFalse(avp.isOverRowSelection(new Point(3, ym + gh + 1)));
        });
    }

    @Test
    public void printPagesTheAlignmentWithoutAnExtraPage() throws Exception {
        MSAView view = open("nt.fasta");
        AlignmentViewPanel avp = panel(view);
        BufferedImage image = new BufferedImage(1200, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D probe = image.createGraphics();
        // The scratch Graphics2D only supplies font metrics for the sequence font. The longest
        // name width plus 5 is the left offset before the first cell, which this test mirrors.
        int startLeft = avp.getLongestNameWidth(probe.getFontMetrics(view.getSettings().getSeqFont())) + 5;
        probe.dispose();

        // room for exactly 36 of the 72 columns and for all 5 rows: two pages across, one down
        Paper paper = new Paper();
        // The imageable width holds exactly 36 cells after the names plus half a pixel, so a 37th
        // does not fit. The 72 columns therefore need two pages across, and a height of 1200 holds
        // every row.
        paper.setSize(startLeft + 36 * avp.getGridWidth() + 1, 1200);
        paper.setImageableArea(0, 0, startLeft + 36 * avp.getGridWidth() + 0.5, 1200);
        PageFormat format = new PageFormat();
        format.setPaper(paper);

        int pages = 0;
        // Page indexes are tried from 0 until print stops returning PAGE_EXISTS, so pages ends as
        // the count of printable pages. A spare empty page would make it 3.
        while (avp.print(image.createGraphics(), format, pages) == Printable.PAGE_EXISTS) {
            pages++;
        }
        assertEquals(2, pages);

        // the second page holds cells: some pixel below the bands is neither white nor black
        image = new BufferedImage(1200, 1200, BufferedImage.TYPE_INT_RGB);
        avp.print(image.createGraphics(), format, 1);
        boolean coloured = false;
        for (int x = startLeft; x < image.getWidth() && !coloured; x++) {
            for (int y = 60; y < 200 && !coloured; y++) {
                Color c = new Color(image.getRGB(x, y));
                // White, black and greys have equal red, green and blue, so only a coloured cell
                // background sets the flag. For example, (255, 255, 255) does not.
                coloured = c.getRed() != c.getGreen() || c.getGreen() != c.getBlue();
            }
        }
        assertTrue(coloured);
    }
}
