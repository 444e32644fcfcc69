package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A nucleotide record: the sequence with its annotated CDS list and the ORF table once it has been
 * computed ("Frame1".."Frame6" to a Vector of ORFData).
 */
public class DNASequence extends Sequence {
    private final Vector<CDSData> fCDSList = new Vector<CDSData>();
    private Hashtable fORFAllFrames = null;
    private int fMaxLayer = 0;

    public DNASequence(String definition, String sequence) {
        super(definition, sequence, NUCLEOTIDE);
    }

    /**
     * Adds a CDS and puts it on the lowest layer where it overlaps no CDS added before.
     */
    public void addCDS(CDSData cds) {
        Range range = cds.getCDSRange();
        int layer = 0;
        boolean taken = true;
        while (taken) {
            taken = false;
            for (CDSData other : fCDSList) {
                if (other.getCDSLayer() == layer && other.getCDSRange().overlaps(range)) {
                    taken = true;
                    layer++;
                    break;
                }
            }
        }
        cds.setCDSLayer(layer);
        fMaxLayer = Math.max(fMaxLayer, layer);
        fCDSList.add(cds);
    }

    public int getCDSCount() {
        return fCDSList.size();
    }

    public CDSData getCDS(int i) {
        return fCDSList.get(i);
    }

    public Range getCDSCodingRange(int i) {
        return fCDSList.get(i).getCDSRange();
    }

    /**
     * The deepest layer index in use (0 when there is at most one layer).
     */
    public int getMaxCDSLayer() {
        return fMaxLayer;
    }

    public Hashtable getORFALLFrames() {
        return fORFAllFrames;
    }

    public void setORFALLFrames(Hashtable table) {
        fORFAllFrames = table;
    }
}
