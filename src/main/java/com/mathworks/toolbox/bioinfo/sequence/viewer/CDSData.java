package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.toolbox.bioinfo.sequence.util.Range;

/**
 * One annotated coding sequence: its exons (1-based, inclusive, direct-strand positions in
 * ascending order), the introns between them, its strand, codon start, protein translation and the
 * display layer that keeps overlapping CDS apart.
 */
public class CDSData {
    private final String fName;
    private final boolean fOnTopStrand;
    private final int fCodonStart;
    private final Range[] fExons;
    private final String fTranslation;
    private final String[] fExonTranslations;
    private int fLayer = 0;

    public CDSData(String name, boolean onTopStrand, int codonStart, Range[] exons, String proteinTranslation) {
        fName = name == null ? "" : name;
        fOnTopStrand = onTopStrand;
        fCodonStart = Math.max(1, codonStart);
        fExons = exons.clone();
        fTranslation = proteinTranslation == null ? "" : proteinTranslation;
        fExonTranslations = splitTranslation();
    }

    /**
     * Gives each exon the residues whose codons start in it, in the left-to-right order in which
     * they are drawn under the exon (reversed on the bottom strand).
     */
    private String[] splitTranslation() {
        String[] parts = new String[fExons.length];
        int skip = fCodonStart - 1; // bases that do not begin a codon at the start of the next exon
        int residue = 0;
        for (int n = 0; n < fExons.length; n++) {
            int i = fOnTopStrand ? n : fExons.length - 1 - n;
            int length = fExons[i].getLength();
            int count = length > skip ? (length - skip + 2) / 3 : 0;
            int from = Math.min(residue, fTranslation.length());
            int to = Math.min(residue + count, fTranslation.length());
            String part = fTranslation.substring(from, to);
            parts[i] = fOnTopStrand ? part : new StringBuilder(part).reverse().toString();
            residue += count;
            skip = length > skip ? (3 - (length - skip) % 3) % 3 : skip - length;
        }
        return parts;
    }

    public String getName() {
        return fName;
    }

    public boolean isOnTopStrand() {
        return fOnTopStrand;
    }

    public int getCodonStart() {
        return fCodonStart;
    }

    public Range getCDSRange() {
        return new Range(fExons[0].getStart(), fExons[fExons.length - 1].getEnd());
    }

    public int getExonCount() {
        return fExons.length;
    }

    public Range getExonRange(int i) {
        return fExons[i];
    }

    public int getIntronCount() {
        return fExons.length - 1;
    }

    /**
     * The bases between exon i and exon i+1; (0,0) when the two exons touch.
     */
    public Range getIntronRange(int i) {
        int start = fExons[i].getEnd() + 1;
        int end = fExons[i + 1].getStart() - 1;
        return start > end ? new Range(0, 0) : new Range(start, end);
    }

    public boolean hasProteinTranslation() {
        return fTranslation.length() > 0;
    }

    public String getProteinTranslation() {
        return fTranslation;
    }

    public String getExonTranslation(int exon) {
        return fExonTranslations[exon];
    }

    public int getCDSLayer() {
        return fLayer;
    }

    void setCDSLayer(int layer) {
        fLayer = layer;
    }
}
