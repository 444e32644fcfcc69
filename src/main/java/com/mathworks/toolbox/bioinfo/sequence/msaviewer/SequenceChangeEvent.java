package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import java.util.EventObject;

/**
 * Event fired by an MSADocument when rows or columns are removed.
 */
public class SequenceChangeEvent extends EventObject {

    // IDs of the rows concerned; empty when the change is about columns
    private final Integer[] fSeqIDs;

    public SequenceChangeEvent(Object source, Integer[] seqIDs) {
        super(source);
        fSeqIDs = seqIDs;
    }

    public Integer[] getSeqIDs() {
        return fSeqIDs;
    }
}
