package com.mathworks.toolbox.bioinfo.genome.data;

/**
 * One read aligned to the reference. Positions are 1-based reference positions with the end
 * included, so getBases() holds getEnd() - getStart() + 1 aligned bases ('-' marks a deletion).
 */
public interface Alignment {

    int getStart();

    int getEnd();

    int getLength();

    String getReadSequence();

    Strand getStrand();

    int getMappingQuality();

    char[] getBases();

    int[] getBaseQualities();

    /** Reference positions of the bases that follow each insertion; may be null. */
    int[] getInsertionStarts();

    boolean isPairedEnd();

    boolean isMapped();

    boolean isDuplicate();

    /** The mate of a paired read. */
    Mate getReadMate();

    boolean isSelected();

    void setSelected(boolean selected);

    /**
     * HTML text of the read at reference position pos: it holds "Read name = NAME<br>Alignment
     * start..." and "Base = X" with the base at pos.
     */
    String getValueString(double pos);

    /** Multi-line plain text of the read. */
    String getDetailsString();

    /** The mate of a paired read, as far as the read tells of it. */
    interface Mate {
        boolean isMapped();
    }
}
