package com.mathworks.toolbox.bioinfo.genome.data;

/**
 * Read depth per reference position from start to end (1-based, end included).
 */
public class Coverage {

    private int[] fCounts;
    private final int fStart;
    private final int fEnd;

    public Coverage(int[] counts, int start, int end) {
        fCounts = counts;
        fStart = start;
        fEnd = end;
    }

    public int getEnd() {
        return fEnd;
    }

    public int getLength() {
        return fEnd - fStart + 1;
    }

    /** The depth at a reference position; 0 outside the covered range. */
    public int getCount(int position) {
        int index = position - fStart;
        return (fCounts != null && index >= 0 && index < fCounts.length) ? fCounts[index] : 0;
    }

    public void dispose() {
        fCounts = null;
    }
}
