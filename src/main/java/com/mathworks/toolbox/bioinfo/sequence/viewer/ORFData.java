package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.toolbox.bioinfo.sequence.util.Range;

/**
 * One open reading frame: its range on the direct strand (1-based, inclusive, start <= end for
 * every frame) and its amino-acid translation. The viewer reads nothing else of an ORF, so the
 * frame and, for frames 4-6, the reverse-strand positions that the panel hands on are not kept.
 */
public class ORFData extends Range {
    private final String fAATranslation;

    public ORFData(int start, int end, int frame, String aaTranslation) {
        super(start, end);
        fAATranslation = aaTranslation;
    }

    public ORFData(int start, int end, int startFromEnd, int endFromEnd, int frame, String aaTranslation) {
        this(start, end, frame, aaTranslation);
    }

    public String getAATranslation() {
        return fAATranslation == null ? "" : fAATranslation;
    }
}
