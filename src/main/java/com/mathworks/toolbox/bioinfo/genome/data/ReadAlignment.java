/*
 * Holds one aligned read as fixed data plus a mutable selection flag. Flag queries test single
 * bits of fFlags. Position queries turn a reference position into an array index by subtracting
 * fStart, and yield a blank or leave out text when that index falls outside the arrays.
 */
package com.mathworks.toolbox.bioinfo.genome.data;

/**
 * A short read aligned to the reference, as the host hands it over. The flags are the SAM flag
 * bits of the read.
 */
public class ReadAlignment implements Alignment {

    /**
     * Only these four bits are read; any other bits in the flags are kept but ignored.
     */
    public static final int FLAG_PAIRED = 0x1;
    public static final int FLAG_UNMAPPED = 0x4;
    public static final int FLAG_MATE_UNMAPPED = 0x8;
    public static final int FLAG_DUPLICATE = 0x400;

    private final String fName;
    private final int fStart;
    private final int fEnd;
    private final String fReadSequence;
    private final char[] fBases;
    private final int[] fBaseQualities;
    private final int[] fInsertionStarts;
    private final Strand fStrand;
    private final int fMappingQuality;
    private final int fFlags;
    private final String fDetails;
    private boolean fSelected;

    public ReadAlignment(String name, int start, int end, String readSequence, char[] bases,
            int[] baseQualities, int[] insertionStarts, Strand strand, int mappingQuality, int flags,
            String details) {
        fName = name;
        fStart = start;
        fEnd = end;
        fReadSequence = readSequence;
        // Arrays are stored as passed and returned as-is by the getters, so a change made through
        // any holder of them shows in this read.
        fBases = bases;
        fBaseQualities = baseQualities;
        fInsertionStarts = insertionStarts;
        fStrand = strand;
        fMappingQuality = mappingQuality;
        fFlags = flags;
        fDetails = details;
    }

    public int getStart() {
        return fStart;
    }

    public int getEnd() {
        return fEnd;
    }

    public int getLength() {
        // The end is inclusive: a read on positions 100 to 149 has length 50.
        return fEnd - fStart + 1;
    }

    public String getReadSequence() {
        return fReadSequence;
    }

    public Strand getStrand() {
        return fStrand;
    }

    public int getMappingQuality() {
        return fMappingQuality;
    }

    public char[] getBases() {
        return fBases;
    }

    public int[] getBaseQualities() {
        return fBaseQualities;
    }

    public int[] getInsertionStarts() {
        return fInsertionStarts;
    }

    public boolean isPairedEnd() {
        return (fFlags & FLAG_PAIRED) != 0;
    }

    /**
     * A read counts as mapped unless bit 0x4 is set, so flags 0 means mapped.
     */
    public boolean isMapped() {
        return (fFlags & FLAG_UNMAPPED) == 0;
    }

    public boolean isDuplicate() {
        return (fFlags & FLAG_DUPLICATE) != 0;
    }

    public Mate getReadMate() {
        // The bit is read now, so the returned Mate is fixed; each call makes a new Mate object,
        // so compare isMapped results, not the objects.
        final boolean mateMapped = (fFlags & FLAG_MATE_UNMAPPED) == 0;
        return new Mate() {
            public boolean isMapped() {
                return mateMapped;
            }
        };
    }

    public boolean isSelected() {
        return fSelected;
    }

    public void setSelected(boolean selected) {
        fSelected = selected;
    }

    /** The aligned base at reference position pos, or ' ' outside the read. */
    private char getBaseAt(double pos) {
        // floor maps any point inside a base's cell to that base: with fStart 100, pos 100.7 gives
        // index 0, while pos 99.9 gives -1 and thus a blank.
        int index = (int) Math.floor(pos) - fStart;
        return (fBases != null && index >= 0 && index < fBases.length) ? fBases[index] : ' ';
    }

    public String getValueString(double pos) {
        int index = (int) Math.floor(pos) - fStart;
        StringBuilder buf = new StringBuilder();
        buf.append("Read name = ").append(fName);
        buf.append("<br>Alignment start = ").append(fStart);
        buf.append("<br>Alignment end = ").append(fEnd);
        buf.append("<br>Strand = ").append(fStrand);
        buf.append("<br>Mapping quality = ").append(fMappingQuality);
        buf.append("<br>Base = ").append(getBaseAt(pos));
        // The quality line appears only when the index falls inside the qualities array, so it is
        // left out for a position off the read or for a read without qualities.
        if (fBaseQualities != null && index >= 0 && index < fBaseQualities.length) {
            buf.append("<br>Base quality = ").append(fBaseQualities[index]);
        }
        return buf.toString();
    }

    public String getDetailsString() {
        // Without stored details, this falls back to the name line alone.
        return fDetails != null ? fDetails : "Read name = " + fName;
    }
}
