package com.mathworks.toolbox.bioinfo.sequence.data;

import com.mathworks.toolbox.bioinfo.sequence.util.Range;

/**
 * A named sequence string. Its letters stand for the positions getSeqStart() to getSeqEnd()
 * (1-based): a whole record starts at 1, a block of a reference read by the genome browser
 * starts where the block starts. getType() tells the kind of letters: 1 nucleotide, 2 amino
 * acid, 3 a record without sequence data. Rows of an alignment carry an ID.
 */
public class Sequence {

    public static final int NUCLEOTIDE = 1;
    public static final int AMINO_ACID = 2;
    public static final int NO_SEQUENCE = 3;

    private Integer fID = null;
    private String fName;
    private String fSequence;
    private int fType;
    private int fSeqStart;
    private int fSeqEnd = -1;

    /**
     * A block of nucleotides standing for the positions start to end.
     */
    public Sequence(String name, String seq, int start, int end) {
        this(name, seq, NUCLEOTIDE);
        fSeqStart = start;
        fSeqEnd = end;
    }

    /**
     * A whole record of the given type; its positions run from 1 to its length.
     */
    public Sequence(String definition, String seq, int type) {
        fName = definition == null ? "" : definition;
        fSequence = seq == null ? "" : seq;
        fType = type;
        fSeqStart = 1;
    }

    /**
     * A row of an alignment, identified by id.
     */
    public Sequence(Integer id, String name, String seq, int type) {
        this(name, seq, type);
        fID = id;
    }

    public Integer getID() {
        return fID;
    }

    public String getName() {
        return fName;
    }

    public String getDefinition() {
        return fName;
    }

    public int getType() {
        return fType;
    }

    public String getSequenceString() {
        return fSequence;
    }

    public void setSequenceString(String seq) {
        fSequence = seq == null ? "" : seq;
    }

    public int getLength() {
        return fSequence.length();
    }

    public int getSeqStart() {
        return fSeqStart;
    }

    /**
     * The last position: the end given for a block, else the last letter's position.
     */
    public int getSeqEnd() {
        if (fSeqEnd >= 0) {
            return fSeqEnd;
        }
        return fSeqStart + fSequence.length() - 1;
    }

    public Range getRange() {
        return new Range(getSeqStart(), getSeqEnd());
    }

    /**
     * The letter at an absolute position, or ' ' when the position is outside this sequence.
     */
    public char getCharAt(int pos) {
        int index = pos - fSeqStart;
        if (index < 0 || index >= fSequence.length()) {
            return ' ';
        }
        return fSequence.charAt(index);
    }

    /**
     * The letter at a 0-based index of the string.
     */
    public char seqCharAt(int index) {
        return fSequence.charAt(index);
    }

    /**
     * The letters from the 0-based index begin up to, but not including, end.
     */
    public String seqSubstring(int begin, int end) {
        return fSequence.substring(begin, end);
    }

    public boolean isGap(char c) {
        return c == '-' || c == '.';
    }

    /**
     * True when the string holds no lower-case letter.
     */
    public boolean isSequenceUpperCase() {
        for (int i = 0; i < fSequence.length(); i++) {
            if (Character.isLowerCase(fSequence.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public void changeToLowerCase() {
        fSequence = fSequence.toLowerCase();
    }

    public void changeToUpperCase() {
        fSequence = fSequence.toUpperCase();
    }

    public String toString() {
        return fName;
    }
}
