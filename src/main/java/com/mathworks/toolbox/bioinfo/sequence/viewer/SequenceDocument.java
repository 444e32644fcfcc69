package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;

/**
 * One opened record: the sequence (a DNASequence for nucleotides), its letter counts as a host
 * struct (one field per letter), the feature and comment text, the label and the accession.
 */
public class SequenceDocument {
    // Frame bounds {x, y, width, height} of a viewer window.
    private static final int[] LAYOUT = {60, 40, 1000, 820};

    private final Sequence fSequence;
    private final MLArrayRef fBaseCounts;
    private final String[] fFeatures;
    private final String[] fComments;
    private final String fLabel;
    private final String fAccession;

    public SequenceDocument(Sequence seq, MLArrayRef baseCounts, String[] features, String[] comments,
                            String label, String accession) {
        fSequence = seq;
        fBaseCounts = baseCounts;
        fFeatures = features;
        fComments = comments;
        fLabel = label == null ? "" : label;
        fAccession = accession == null ? "" : accession;
    }

    public static int[] getLayout() {
        return LAYOUT.clone();
    }

    public Sequence getSequence() {
        return fSequence;
    }

    public boolean isDNASequence() {
        return fSequence instanceof DNASequence;
    }

    public MLArrayRef getBaseCounts() {
        return fBaseCounts;
    }

    public String[] getFeatures() {
        return fFeatures;
    }

    public String[] getComments() {
        return fComments;
    }

    public String getSeqLabel() {
        return fLabel;
    }

    public String getAccession() {
        return fAccession;
    }
}
