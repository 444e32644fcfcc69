package com.mathworks.toolbox.bioinfo.sequence.util;

/**
 * A range of sequence positions, 1-based and inclusive at both ends. Range(0, 0) is the
 * "no range" value used by the viewers: its length is 0.
 */
public class Range {

    private int fStart;
    private int fEnd;

    public Range(int start, int end) {
        fStart = start;
        fEnd = end;
    }

    public int getStart() {
        return fStart;
    }

    public int getEnd() {
        return fEnd;
    }

    public void setStart(int start) {
        fStart = start;
    }

    public void setEnd(int end) {
        fEnd = end;
    }

    /**
     * Number of positions covered: 5..7 holds 3. The empty Range(0, 0), and a range whose
     * end lies before its start, hold none.
     */
    public int getLength() {
        if (fStart == 0 && fEnd == 0) {
            return 0;
        }
        return Math.max(0, fEnd - fStart + 1);
    }

    public boolean contains(int pos) {
        return pos >= fStart && pos <= fEnd;
    }

    /**
     * True when the given range lies wholly inside this one.
     */
    public boolean contains(Range range) {
        return range != null && range.getStart() >= fStart && range.getEnd() <= fEnd;
    }

    /**
     * True when the two ranges share at least one position.
     */
    public boolean overlaps(Range range) {
        return range != null && range.getStart() <= fEnd && range.getEnd() >= fStart;
    }

    /**
     * The positions shared with the given range, or null when they share none.
     */
    public Range getOverlap(Range range) {
        if (!overlaps(range)) {
            return null;
        }
        return new Range(Math.max(fStart, range.getStart()), Math.min(fEnd, range.getEnd()));
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Range)) {
            return false;
        }
        Range other = (Range) obj;
        return other.getStart() == fStart && other.getEnd() == fEnd;
    }

    public int hashCode() {
        return 31 * fStart + fEnd;
    }

    public String toString() {
        return fStart + " - " + fEnd;
    }
}
