/*
 * Tests MSADocument on small documents built from plain row strings. Each test builds a document
 * with doc(), edits it, then checks the padded row strings, the mapping between ids and display
 * indexes, and, through listen(), the order of the events the document fires. Row positions follow
 * the live list from getOrder(), so changing that list changes what the index-based getters
 * return. Segment ends and consensus substring ends are one past the last column.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.mathworks.toolbox.bioinfo.sequence.data.AlignmentSegment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * The rows of MSADocument: order, padding, the gap and column edits and their events.
 */
public class MSADocumentTest {

    /**
     * Names are "r" plus the original index, so a name shows which id a row had when it was built:
     * three rows give r0, r1 and r2.
     */
    private static MSADocument doc(String... seqs) {
        String[] names = new String[seqs.length];
        for (int i = 0; i < seqs.length; i++) {
            names[i] = "r" + i;
        }
        return new MSADocument(names, seqs, "NT");
    }

    // the events a document fires, as text
    private static ArrayList<String> listen(MSADocument doc) {
        // The list is final so the anonymous listener can append to it, and it keeps the events in
        // firing order so a test can compare the whole sequence at once.
        final ArrayList<String> events = new ArrayList<String>();
        doc.addSequenceChangeListener(new SequenceChangeListener() {
            public void alignmentOrderChanged(ArrayList seqArray) {
                events.add("order");
            }
            public void sequenceAdded(SequenceChangeEvent e) {
                events.add("added");
            }
            public void sequenceRemoved(SequenceChangeEvent e) {
                // The removed ids go into the text, so a test can check which rows went, for
                // example "removed[1]".
                events.add("removed" + Arrays.toString(e.getSeqIDs()));
            }
            public void emptycolumnRemoved(SequenceChangeEvent e) {
                events.add("columns");
            }
        });
        return events;
    }

    @Test
    public void rowsArePaddedAndFollowTheLiveOrder() {
        // The widest row sets the width to 6, and shorter rows are padded with '-' on the right.
        // As asserted, "AC.T" becomes "AC-T--" and "A" becomes "A-----".
        MSADocument d = doc("AC.T", "ACGTTA", "A");
        assertEquals(6, d.getAlignmentWidth());
        assertArrayEquals(new String[] {"AC-T--", "ACGTTA", "A-----"}, d.getSeqStrings());

        // the view reorders the rows by editing the live order
        d.getOrder().remove(Integer.valueOf(2));
        // Moving id 2 to the front gives the order [2, 0, 1], so index 0 now maps to id 2 and id 0
        // sits at index 1.
        d.getOrder().add(0, Integer.valueOf(2));
        assertEquals(Integer.valueOf(2), d.getSeqID(0));
        assertEquals(1, d.getSeqIndex(Integer.valueOf(0)));
        assertEquals("r2", d.getSequence(0).getName());
        assertArrayEquals(new Integer[] {2, 0, 1}, d.getAlignIDs());
        // Element [0][0] of the string array is the name of the row shown first, not the row built
        // first.
        assertEquals("r2", d.getAlignmentStringArray()[0][0]);
    }

    @Test
    public void gapEditsKeepRowsOfOneWidth() {
        MSADocument d = doc("AC-GT", "ACAGT");
        // The gap goes in at column 2 of id 1, so "ACAGT" becomes "AC-AGT", and row 0 gains a
        // trailing '-' so both rows stay 6 wide.
        d.insertGap(Integer.valueOf(1), 2);
        assertArrayEquals(new String[] {"AC-GT-", "AC-AGT"}, d.getSeqStrings());
        // a residue is not deleted
        d.deleteGap(Integer.valueOf(1), 3);
        assertArrayEquals(new String[] {"AC-GT-", "AC-AGT"}, d.getSeqStrings());
        // Column 2 of row 0 is a gap, so it closes and the row is padded at the end: "AC-GT-"
        // becomes "ACGT--".
        d.deleteGap(Integer.valueOf(0), 2);
        assertArrayEquals(new String[] {"ACGT--", "AC-AGT"}, d.getSeqStrings());
        d.deleteGap(Integer.valueOf(1), 2);
        assertArrayEquals(new String[] {"ACGT--", "ACAGT-"}, d.getSeqStrings());
        // the trailing column of gaps goes
        d.cleanEndGaps();
        assertArrayEquals(new String[] {"ACGT-", "ACAGT"}, d.getSeqStrings());
    }

    @Test
    public void columnEditsRemoveGapsAndTellTheListeners() {
        // Columns 1 and 4 are gaps in all three rows, so both count as empty.
        MSADocument d = doc("A--C-G", "A-TC-G", "A-TC-G");
        ArrayList<String> events = listen(d);
        assertEquals(Arrays.asList(1, 4), d.getEmptyColumns());

        // a block over gaps and residues drops only the gaps
        d.deleteGapBlocks(new AlignmentSegment[] {new AlignmentSegment(Integer.valueOf(0), 1, 4)});
        assertArrayEquals(new String[] {"AC-G--", "A-TC-G", "A-TC-G"}, d.getSeqStrings());
        // Column 1 now holds row 0's 'C', so only column 4 is still empty in every row.
        assertEquals(Arrays.asList(4), d.getEmptyColumns());

        // Column 4 goes from every row, taking the width from 6 to 5.
        d.deleteAllEmptyColumns();
        assertArrayEquals(new String[] {"AC-G-", "A-TCG", "A-TCG"}, d.getSeqStrings());
        assertFalse(d.hasEmptyColumn());

        d.removeSequence(new Integer[] {Integer.valueOf(1)});
        assertEquals(2, d.getNumOfSequences());
        // An id that has been removed maps to index -1.
        assertEquals(-1, d.getSeqIndex(Integer.valueOf(1)));
        // Each of the two column edits fires one emptycolumnRemoved, and the removal reports the
        // removed ids. No order event is recorded.
        assertEquals(Arrays.asList("columns", "columns", "removed[1]"), events);
    }

    @Test
    public void consensusIsFittedToTheWidth() {
        MSADocument d = doc("ACGT", "ACGA");
        // The three-letter consensus is padded with '-' to the width of 4, and the scores are
        // lengthened to 4 as well.
        d.setConsensus("ACG", new double[] {1, 1, 1});
        assertEquals("ACG-", d.getConsensusSeqString());
        assertEquals(4, d.getScores().length);
        assertEquals('-', d.consensusCharAt(3));
        // The end index is excluded, as in String.substring: columns 1 to 2 give "CG".
        assertEquals("CG", d.getConsensusSubstring(1, 3));
    }
}
