/*
 * Tests ViewSelection on a document of three equal six-letter rows. selection() registers every
 * row id with add before any selecting, and segments() prints each segment as "id:start-end". As
 * the asserts show, the end is one past the last column: a whole row is 0-6. The tests cover how
 * columns, blocks and whole rows combine into segments, clearing, the shift of segments when a gap
 * is inserted or deleted before them, and how the segment order follows the document's live order.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.bioinfo.sequence.data.AlignmentSegment;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSADocument;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The selection of rows, columns, consensus columns and blocks, and the segments it gives.
 */
public class ViewSelectionTest {

    private static final Integer R0 = Integer.valueOf(0);
    private static final Integer R1 = Integer.valueOf(1);
    private static final Integer R2 = Integer.valueOf(2);

    /**
     * Column selections apply to every row added here: two columns give six segments over three
     * rows.
     */
    private static ViewSelection selection(MSADocument doc) {
        ViewSelection s = new ViewSelection(doc);
        for (Integer id : doc.getAlignIDs()) {
            s.add(id);
        }
        return s;
    }

    private static MSADocument doc() {
        return new MSADocument(new String[] {"a", "b", "c"}, new String[] {"ACGTAC", "ACGTAC", "ACGTAC"}, "NT");
    }

    // the segments as "id:start-end"
    private static List<String> segments(ViewSelection s) {
        List<String> res = new ArrayList<String>();
        for (AlignmentSegment seg : s.getAlignmentSegments()) {
            res.add(seg.getSeqID() + ":" + seg.getSegmentStart() + "-" + seg.getSegmentEnd());
        }
        return res;
    }

    @Test
    public void rowsColumnsAndBlocksJoinIntoSegments() {
        ViewSelection s = selection(doc());
        s.addToColumnSelection(1);
        s.addToColumnSelection(2);
        s.addToSegments(new AlignmentSegment(R0, 3, 5));
        s.addToRowSelection(R2);
        // row 0: columns 1-2 and the block 3-5 join; row 2 is whole
        assertEquals(List.of("0:1-5", "1:1-3", "2:0-6"), segments(s));
        assertEquals(3, s.numSegments());
        assertEquals(3, s.size());
        assertTrue(s.contains(R1, 2));
        // Row 1 covers columns 1 and 2 only, since its end of 3 is excluded.
        assertFalse(s.contains(R1, 3));
        // Column 0 is not in the column selection, but row 2's whole-row selection covers it.
        assertTrue(s.containsCol(0));
        // Only rows added with addToRowSelection are reported, not rows that hold column or block
        // segments.
        assertArrayEquals(new Integer[] {R2}, s.getSequenceSelectionIDs());

        // two separate columns give two segments a row
        s.clear();
        s.addToColumnSelection(0);
        s.addToColumnSelection(4);
        // Columns 0 and 4 are not adjacent, so they stay apart: 2 segments for each of 3 rows.
        assertEquals(6, s.numSegments());
        assertEquals(2, s.getSeqSelectionSet(R1).size());
        assertTrue(s.getSeqSelectionSet(R1).first() instanceof AlignmentSegment);
    }

    @Test
    public void clearingRowsColumnsAndConsensus() {
        MSADocument doc = doc();
        ViewSelection s = selection(doc);
        s.addToRowSelection(R0);
        s.addToRowSelection(R1);
        s.addToConsSelection(4);
        // Clearing row 0 does not touch the consensus selection at column 4.
        s.clearRow(R0);
        assertFalse(s.containsID(R0));
        assertEquals(1, s.getSelectedRowSize());
        assertEquals(1, s.getSelectedConsSize());
        s.clearConsSelection();
        assertEquals(0, s.getSelectedConsSize());

        // a removed row leaves the selection
        s.clear(R1);
        // Row 1 is cleared from the selection before the document removes it.
        doc.removeSequence(new Integer[] {R1});
        assertEquals(0, s.numSegments());
        // The set for a removed id is empty rather than missing.
        assertEquals(0, s.getSeqSelectionSet(R1).size());
    }

    @Test
    public void segmentsFollowAGapInsertedOrDeletedBeforeThem() {
        ViewSelection s = selection(doc());
        s.addToSegments(new AlignmentSegment(R1, 0, 2));
        s.addToColumnSelection(3);
        // An inserted gap shifts every segment right by one: the block 0-2 becomes 1-3, and the
        // column 3-4 becomes 4-5 in each row.
        s.updateSegments(true);
        assertEquals(List.of("0:4-5", "1:1-3", "1:4-5", "2:4-5"), segments(s));
        s.updateSegments(false);
        // Two deletions shift everything left by two, so 4-5 becomes 2-3. The block goes 1-3, then
        // 0-2, then 0-1: its start stops at 0 while its end still moves.
        s.updateSegments(false);
        // the block stops at the first column
        assertEquals(List.of("0:2-3", "1:0-1", "1:2-3", "2:2-3"), segments(s));
    }

    @Test
    public void segmentsComeInDisplayOrder() {
        MSADocument doc = doc();
        ViewSelection s = selection(doc);
        s.addToRowSelection(R0);
        s.addToRowSelection(R2);
        doc.getOrder().remove(R2);
        // The selection itself is unchanged, yet the ids come back in the new display order, with
        // 2 before 0.
        doc.getOrder().add(0, R2);
        assertArrayEquals(new Integer[] {R2, R0}, s.getSequenceSelectionIDs());
        assertEquals("2:0-6", segments(s).get(0));
    }
}
