package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.toolbox.bioinfo.sequence.util.Range;

/**
 * One open reading frame: its range on the direct strand (1-based, inclusive, start <= end for
 * every frame), its frame (1-3 direct strand, 4-6 reverse strand) and its amino-acid translation.
 */
public class ORFData extends Range {
    private final int fFrame;
    private final String fAATranslation;
    // Positions counted from the other end of the sequence (reverse-strand frames only).
    private int fStartFromEnd;
    private int fEndFromEnd;

    public ORFData(int start, int end, int frame, String aaTranslation) {
        super(start, end);
        fFrame = frame;
        fAATranslation = aaTranslation;
    }

    public ORFData(int start, int end, int startFromEnd, int endFromEnd, int frame, String aaTranslation) {
        this(start, end, frame, aaTranslation);
        fStartFromEnd = startFromEnd;
        fEndFromEnd = endFromEnd;
    }

    public int getFrame() {
        return fFrame;
    }

    public String getAATranslation() {
        return fAATranslation == null ? "" : fAATranslation;
    }
}
