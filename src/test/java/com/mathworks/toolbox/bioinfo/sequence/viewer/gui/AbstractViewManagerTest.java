package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.hostfunctions.sequence.viewer.SequenceRecords;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.viewer.CDSData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceDocument;

import org.junit.Before;
import org.junit.Test;

import java.awt.Point;

import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the sequence and map views rest on: pixels to positions in the line layout (blocks of
 * ten letters and a blank column), mouse ranges, the viewing range, scrolling to a position, the
 * three-letter code, and the CDS layers and per-exon translations that the CDS rows draw.
 */
public class AbstractViewManagerTest {
    private SequenceViewerPanel fPanel;
    private AbstractViewManager fManager;

    @Before
    public void setUp() throws Exception {
        StringBuilder bases = new StringBuilder();
        for (int i = 0; i < 250; i++) {
            bases.append("ACGT".charAt(i % 4));
        }
        final DNASequence dna = new DNASequence("layout", bases.toString());
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                fPanel = new SequenceViewerPanel(new SequenceDocument(dna,
                        SequenceRecords.countStruct(dna.getSequenceString(), true), null, null, "layout", ""));
                fPanel.createMenuBar();
            }
        });
        fManager = fPanel.getSeqViewManager();
        // A fixed grid: cells 10 x 20 pixels, 5 px offset, 3 digit columns, 60 letters a line.
        fManager.fGridWidth = 10f;
        fManager.fGridHeight = 20;
        fManager.fOffset = 5;
        fManager.fMaxLineNumDigit = 3;
        fManager.setLineWidth(6);
        fManager.setSequenceLines(250);
        fManager.fTopIndex = 0;
    }

    /** Centre of the cell in a grid column (digit columns not counted) of a row of the panel. */
    private static Point cell(int column, int row) {
        return new Point(2 * 5 + (3 + column) * 10 + 5, row * 20 + 10);
    }

    @Test
    public void pixelToPositionFollowsBlocksAndLines() {
        assertEquals(1, fManager.transformToSequenceCoords(cell(0, 0)).x);
        assertEquals(10, fManager.transformToSequenceCoords(cell(9, 0)).x);
        // the blank column after a block counts as the block's last letter
        assertEquals(10, fManager.transformToSequenceCoords(cell(10, 0)).x);
        assertEquals(11, fManager.transformToSequenceCoords(cell(11, 0)).x);
        assertEquals(60, fManager.transformToSequenceCoords(cell(64, 0)).x);
        assertEquals(60, fManager.transformToSequenceCoords(cell(80, 0)).x);
        Point secondLine = fManager.transformToSequenceCoords(cell(2, 1));
        assertEquals(63, secondLine.x);
        assertEquals(1, secondLine.y);
        // left of the letters (line numbers) is not a position
        assertTrue(fManager.transformToSequenceCoords(cell(-2, 0)).x <= 0);
        // past the end of the sequence: its last position
        assertEquals(250, fManager.transformToSequenceCoords(cell(30, 4)).x);
    }

    @Test
    public void scrolledLinesShiftPositions() {
        fManager.fTopIndex = 2;
        Point p = fManager.transformToSequenceCoords(cell(0, 0));
        assertEquals(2, p.y);
        assertEquals(121, p.x);

        fManager.setTopIndexByPosition(130);
        assertEquals(2, fManager.getTopIndex());
        fManager.setTopIndexByPosition(250);
        assertEquals(4, fManager.getTopIndex());
        fManager.setTopIndexByLine(99);
        assertEquals(4, fManager.getTopIndex());
    }

    @Test
    public void mouseRangesAreOrderedAndUseTheirOwnTopLine() {
        // pressed on line 1 (top line 0), released on the top row after scrolling two lines
        fManager.fSelectionStart = cell(5, 1);
        fManager.fStartTopIndex = 0;
        fManager.fSelectionEnd = cell(0, 0);
        fManager.fEndTopIndex = 2;
        fManager.computeRangeSelection();
        assertEquals(new Range(66, 121), fPanel.getSelection().getSelectionRange());

        fManager.fSelectionStart = cell(20, 0);
        fManager.fSelectionWay = cell(3, 0);
        fManager.fEndTopIndex = 0;
        fManager.fStartTopIndex = 0;
        fManager.computeSelectingRange();
        assertEquals(new Range(4, 20), fPanel.getSelection().getSelectingRange());
    }

    @Test
    public void viewingRangeIsTheLinesInView() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                fManager.getView().getSequencePanel().setSize(600, 65);
                fManager.fTopIndex = 1;
                fManager.computeViewingRange();
            }
        });
        // 65 px show three 20 px lines: positions 61..240
        assertEquals(new Range(61, 240), fPanel.getSelection().getViewingRange());
        fManager.fTopIndex = 3;
        fManager.computeViewingRange();
        assertEquals(new Range(181, 250), fPanel.getSelection().getViewingRange());
    }

    @Test
    public void threeLetterCodeHasThreeLettersPerResidue() {
        assertEquals("MetLysXaaEnd---", fManager.convertToThreeLetterCode("MK?*-"));
        assertEquals("alaTrp", fManager.convertToThreeLetterCode("aW"));
    }

    @Test
    public void cdsLayersAndExonTranslations() {
        DNASequence dna = new DNASequence("cds", "ACGT");
        CDSData first = new CDSData("a", true, 2, new Range[] {new Range(1, 10), new Range(21, 30)}, "ABCDEF");
        CDSData overlapping = new CDSData("b", false, 1, new Range[] {new Range(5, 9), new Range(25, 40)}, "ABCDEFG");
        CDSData apart = new CDSData("c", true, 1, new Range[] {new Range(50, 60)}, "");
        dna.addCDS(first);
        dna.addCDS(overlapping);
        dna.addCDS(apart);
        assertEquals(0, first.getCDSLayer());
        assertEquals(1, overlapping.getCDSLayer());
        assertEquals(0, apart.getCDSLayer());
        assertEquals(1, dna.getMaxCDSLayer());
        // codon start 2: exon 1 starts codons at 2, 5, 8 (ending at 10), exon 2 at 21, 24, 27, 30
        assertEquals("ABC", first.getExonTranslation(0));
        assertEquals("DEF", first.getExonTranslation(1));
        assertEquals(new Range(11, 20), first.getIntronRange(0));
        // bottom strand: read from the last exon backwards (six codons start in its 16 bases, the sixth
        // ends in the first exon), drawn left to right
        assertEquals("FEDCBA", overlapping.getExonTranslation(1));
        assertEquals("G", overlapping.getExonTranslation(0));
        assertEquals(new Range(5, 40), overlapping.getCDSRange());
    }
}
