/*
 * Checks three data rules. A Sequence block is read by absolute positions, with a space outside
 * its range. AlignmentSegment sorts by row, then columns, and equal segments collapse in a
 * TreeSet. changeToUpperCase rewrites the stored letters.
 */
package com.mathworks.toolbox.bioinfo.sequence.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.TreeSet;

import org.junit.Test;

public class SequenceTest {

    @Test
    public void blockIsAddressedByAbsolutePositions() {
        // Letters span 101 to 104 inclusive, so 'A' sits at 101 and one position past either end
        // reads as a space.
        Sequence block = new Sequence("RefSeq", "ACGT", 101, 104);
        assertEquals('A', block.getCharAt(101));
        assertEquals('T', block.getCharAt(104));
        assertEquals(' ', block.getCharAt(100));
        assertEquals(' ', block.getCharAt(105));
        assertEquals(104, block.getSeqEnd());
    }

    @Test
    public void segmentsSortByRowThenColumns() {
        TreeSet<AlignmentSegment> set = new TreeSet<AlignmentSegment>();
        set.add(new AlignmentSegment(1, 0, 4));
        set.add(new AlignmentSegment(0, 5, 6));
        set.add(new AlignmentSegment(0, 2, 3));
        // The repeated segment compares equal, so the set keeps three. Row 1's segment, columns 0
        // to 4, sorts last, and its length is 4 − 0 = 4.
        set.add(new AlignmentSegment(0, 2, 3));
        assertEquals(3, set.size());
        assertEquals(new AlignmentSegment(0, 2, 3), set.first());
        assertEquals(4, set.last().segmentLength());
    }

    @Test
    public void caseChangesTheStoredLetters() {
        Sequence seq = new Sequence("p", "MKv", Sequence.AMINO_ACID);
        assertTrue(!seq.isSequenceUpperCase());
        seq.changeToUpperCase();
        assertEquals("MKV", seq.getSequenceString());
        assertTrue(seq.isSequenceUpperCase());
    }
}
