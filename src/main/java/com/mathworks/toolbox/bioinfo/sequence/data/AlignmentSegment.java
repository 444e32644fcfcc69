/*
 * Describes a half-open run of columns in one alignment row and orders such runs; equals and
 * hashCode use the same three fields as compareTo, so a segment behaves the same in sorted and
 * hashed collections.
 */
package com.mathworks.toolbox.bioinfo.sequence.data;

/**
 * A run of columns of one alignment row: from the 0-based column start up to, but not
 * including, end. Segments sort by row ID, then start, then end.
 */
public class AlignmentSegment implements Comparable<AlignmentSegment> {

    private final Integer fSeqID;
    private final int fStart;
    private final int fEnd;

    public AlignmentSegment(Integer seqID, int start, int end) {
        fSeqID = seqID;
        fStart = start;
        fEnd = end;
    }

    public Integer getSeqID() {
        return fSeqID;
    }

    public int getSegmentStart() {
        return fStart;
    }

    public int getSegmentEnd() {
        return fEnd;
    }

    /**
     * With start 3 and end 7 this gives 4, covering columns 3 to 6, which matches contains.
     */
    public int segmentLength() {
        return fEnd - fStart;
    }

    public boolean contains(int column) {
        return column >= fStart && column < fEnd;
    }

    public int compareTo(AlignmentSegment other) {
        int byID = compareIDs(fSeqID, other.fSeqID);
        if (byID != 0) {
            return byID;
        }
        if (fStart != other.fStart) {
            return fStart < other.fStart ? -1 : 1;
        }
        return fEnd == other.fEnd ? 0 : (fEnd < other.fEnd ? -1 : 1);
    }

    /**
     * A null ID sorts before any other and two nulls are equal, so segments without an ID can
     * still be compared.
     */
    private static int compareIDs(Integer a, Integer b) {
        if (a == null) {
            return b == null ? 0 : -1;
        }
        return b == null ? 1 : a.compareTo(b);
    }

    public boolean equals(Object obj) {
        return obj instanceof AlignmentSegment && compareTo((AlignmentSegment) obj) == 0;
    }

    /**
     * Combines the fields compareTo checks, so segments equal by compareTo hash alike.
     */
    public int hashCode() {
        return 31 * (31 * (fSeqID == null ? 0 : fSeqID.hashCode()) + fStart) + fEnd;
    }

    public String toString() {
        return fSeqID + ":" + fStart + "-" + fEnd;
    }
}
