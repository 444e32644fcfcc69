package com.mathworks.toolbox.bioinfo.genome.data;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of packed reads: reads that do not overlap, in the order they are added (by start).
 */
public class ReadAlignmentRow {

    private final int fRowNumber;
    private final List<Alignment> fAlignments = new ArrayList<Alignment>();

    public ReadAlignmentRow(int rowNumber) {
        fRowNumber = rowNumber;
    }

    public int getRowNumber() {
        return fRowNumber;
    }

    public void addAlignment(ReadAlignment alignment) {
        fAlignments.add(alignment);
    }

    public List<Alignment> getAlignments() {
        return fAlignments;
    }
}
