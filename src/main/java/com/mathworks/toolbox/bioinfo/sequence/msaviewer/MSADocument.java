package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import com.mathworks.toolbox.bioinfo.sequence.data.AlignmentSegment;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The rows of a multiple sequence alignment: each row has a name, a gapped sequence and an
 * Integer ID. The document also keeps the display order of the rows, the alphabet, and the
 * consensus with its per-column scores. Every row has the alignment width; edits pad rows
 * with gaps at their end to keep it so.
 */
public class MSADocument {

    private static final char GAP = '-';

    // rows by ID
    private final HashMap<Integer, Sequence> fRows = new HashMap<Integer, Sequence>();

    // row IDs in display order; the view edits this list in place
    private final ArrayList<Integer> fOrder = new ArrayList<Integer>();

    // "NT" or "AA"
    private final String fAlphabetType;

    // title of the window showing the document, null for the default one
    private String fTitle;

    private String fConsensus = "";
    private double[] fScores = new double[0];

    // the consensus as a row, made again when the consensus or the width changes
    private Sequence fConsensusSeq;

    private final CopyOnWriteArrayList<SequenceChangeListener> fListeners =
            new CopyOnWriteArrayList<SequenceChangeListener>();

    /**
     * Builds the document from rows given in display order. Row i gets ID i. '.' is read as a
     * gap and short rows are padded with gaps to the longest one.
     *
     * @param names the row names
     * @param gappedSeqs the gapped sequences
     * @param alphabetType "NT" for nucleotides or "AA" for amino acids (case ignored)
     */
    public MSADocument(String[] names, String[] gappedSeqs, String alphabetType) {
        fAlphabetType = "AA".equalsIgnoreCase(alphabetType) ? "AA" : "NT";
        int type = getSeqType();
        for (int i = 0; i < gappedSeqs.length; i++) {
            Integer id = Integer.valueOf(i);
            fRows.put(id, new Sequence(id, names[i], gappedSeqs[i].replace('.', GAP), type));
            fOrder.add(id);
        }
        padRows();
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        fTitle = title;
    }

    // ---- listeners ----

    public void addSequenceChangeListener(SequenceChangeListener l) {
        fListeners.add(l);
    }

    private void fireSequenceRemoved(Integer[] ids) {
        SequenceChangeEvent e = new SequenceChangeEvent(this, ids);
        for (SequenceChangeListener l : fListeners) {
            l.sequenceRemoved(e);
        }
    }

    private void fireEmptyColumnRemoved() {
        SequenceChangeEvent e = new SequenceChangeEvent(this, new Integer[0]);
        for (SequenceChangeListener l : fListeners) {
            l.emptycolumnRemoved(e);
        }
    }

    // ---- size and alphabet ----

    public int getAlignmentHeight() {
        return fOrder.size();
    }

    public int getNumOfSequences() {
        return fOrder.size();
    }

    // the number of columns: every row has this length
    public int getAlignmentWidth() {
        return fOrder.isEmpty() ? 0 : fRows.get(fOrder.get(0)).getLength();
    }

    // 2 for amino acids, 1 for nucleotides
    public int getSeqType() {
        return "AA".equals(fAlphabetType) ? 2 : 1;
    }

    public String getAlphabetType() {
        return fAlphabetType;
    }

    // ---- rows ----

    public Sequence getSequence(int index) {
        return fRows.get(fOrder.get(index));
    }

    public Sequence getSequenceBySeqID(Integer id) {
        return fRows.get(id);
    }

    public Integer getSeqID(int index) {
        return fOrder.get(index);
    }

    // display position of a row, -1 when the ID is not in the document
    public int getSeqIndex(Integer id) {
        return fOrder.indexOf(id);
    }

    public Integer[] getAlignIDs() {
        return fOrder.toArray(new Integer[fOrder.size()]);
    }

    // the live display order
    public ArrayList<Integer> getOrder() {
        return fOrder;
    }

    public String[] getSeqNames() {
        String[] names = new String[fOrder.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = getSequence(i).getName();
        }
        return names;
    }

    public synchronized String[] getSeqStrings() {
        String[] seqs = new String[fOrder.size()];
        for (int i = 0; i < seqs.length; i++) {
            seqs[i] = getSequence(i).getSequenceString();
        }
        return seqs;
    }

    // {name, gapped sequence} of each row in display order
    public String[][] getAlignmentStringArray() {
        String[][] res = new String[fOrder.size()][2];
        for (int i = 0; i < res.length; i++) {
            res[i][0] = getSequence(i).getName();
            res[i][1] = getSequence(i).getSequenceString();
        }
        return res;
    }

    // ---- consensus ----

    /**
     * Sets the consensus and the conservation score of each column (0 to 1).
     */
    public synchronized void setConsensus(String consensus, double[] scores) {
        fConsensus = consensus;
        fScores = scores;
        fConsensusSeq = null;
    }

    // the consensus fitted to the alignment width: a column it does not cover reads as a gap
    public synchronized String getConsensusSeqString() {
        int width = getAlignmentWidth();
        if (fConsensus.length() >= width) {
            return fConsensus.substring(0, width);
        }
        return padded(fConsensus, width);
    }

    public synchronized Sequence getConsensusSeq() {
        if (fConsensusSeq == null || fConsensusSeq.getLength() != getAlignmentWidth()) {
            fConsensusSeq = new Sequence(null, "Consensus", getConsensusSeqString(), getSeqType());
        }
        return fConsensusSeq;
    }

    public synchronized char consensusCharAt(int col) {
        return col < fConsensus.length() ? fConsensus.charAt(col) : GAP;
    }

    public char getConsensusAt(int col) {
        return consensusCharAt(col);
    }

    public String getConsensusSubstring(int start, int end) {
        return getConsensusSeqString().substring(start, end);
    }

    // one score per column; a column the scores do not cover scores 0
    public synchronized double[] getScores() {
        int width = getAlignmentWidth();
        return fScores.length == width ? fScores : Arrays.copyOf(fScores, width);
    }

    // ---- edits ----

    /**
     * Inserts a gap in one row before the column; the other rows get a gap at their end.
     */
    public synchronized void insertGap(Integer id, int col) {
        Sequence seq = fRows.get(id);
        String s = seq.getSequenceString();
        col = Math.min(col, s.length());
        seq.setSequenceString(s.substring(0, col) + GAP + s.substring(col));
        padRows();
    }

    /**
     * Deletes the gap at the column of one row; the row gets a gap at its end. A residue is
     * left in place.
     */
    public synchronized void deleteGap(Integer id, int col) {
        Sequence seq = fRows.get(id);
        String s = seq.getSequenceString();
        if (col < 0 || col >= s.length() || !seq.isGap(s.charAt(col))) {
            return;
        }
        seq.setSequenceString(s.substring(0, col) + s.substring(col + 1) + GAP);
    }

    /**
     * Pads the rows to the same width and drops the trailing columns that hold only gaps.
     */
    public synchronized void cleanEndGaps() {
        padRows();
        int width = getAlignmentWidth();
        int last = width;
        while (last > 0 && isEmptyColumn(last - 1)) {
            last--;
        }
        if (last < width) {
            for (Sequence seq : fRows.values()) {
                seq.setSequenceString(seq.getSequenceString().substring(0, last));
            }
        }
    }

    public boolean hasEmptyColumn() {
        return !getEmptyColumns().isEmpty();
    }

    // 0-based positions of the columns that hold only gaps, ascending
    public synchronized ArrayList<Integer> getEmptyColumns() {
        ArrayList<Integer> cols = new ArrayList<Integer>();
        if (fRows.isEmpty()) {
            return cols;
        }
        int width = getAlignmentWidth();
        for (int j = 0; j < width; j++) {
            if (isEmptyColumn(j)) {
                cols.add(Integer.valueOf(j));
            }
        }
        return cols;
    }

    public void deleteAllEmptyColumns() {
        ArrayList<Integer> empty = getEmptyColumns();
        int[] cols = new int[empty.size()];
        for (int i = 0; i < cols.length; i++) {
            cols[i] = empty.get(i).intValue();
        }
        deleteEmptyColumns(cols);
    }

    /**
     * Deletes the given columns (0-based) from every row.
     */
    public void deleteEmptyColumns(int[] cols) {
        synchronized (this) {
            TreeSet<Integer> set = new TreeSet<Integer>();
            for (int c : cols) {
                set.add(Integer.valueOf(c));
            }
            for (Sequence seq : fRows.values()) {
                seq.setSequenceString(removePositions(seq.getSequenceString(), set, false, seq));
            }
        }
        fireEmptyColumnRemoved();
    }

    /**
     * Deletes the gaps inside the segments; each row closes up to the left and gets gaps at its
     * end.
     */
    public void deleteGapBlocks(AlignmentSegment[] segments) {
        synchronized (this) {
            HashMap<Integer, TreeSet<Integer>> byRow = new HashMap<Integer, TreeSet<Integer>>();
            for (AlignmentSegment seg : segments) {
                TreeSet<Integer> set = byRow.get(seg.getSeqID());
                if (set == null) {
                    set = new TreeSet<Integer>();
                    byRow.put(seg.getSeqID(), set);
                }
                for (int j = seg.getSegmentStart(); j < seg.getSegmentEnd(); j++) {
                    set.add(Integer.valueOf(j));
                }
            }
            for (Map.Entry<Integer, TreeSet<Integer>> row : byRow.entrySet()) {
                Sequence seq = fRows.get(row.getKey());
                if (seq == null) {
                    continue;
                }
                String s = seq.getSequenceString();
                seq.setSequenceString(padded(removePositions(s, row.getValue(), true, seq), s.length()));
            }
        }
        fireEmptyColumnRemoved();
    }

    /**
     * Removes the rows from the document.
     */
    public void removeSequence(Integer[] ids) {
        synchronized (this) {
            for (Integer id : ids) {
                fRows.remove(id);
                fOrder.remove(id);
            }
        }
        fireSequenceRemoved(ids);
    }

    // ---- helpers ----

    private boolean isEmptyColumn(int col) {
        for (Sequence seq : fRows.values()) {
            if (col < seq.getLength() && !seq.isGap(seq.seqCharAt(col))) {
                return false;
            }
        }
        return true;
    }

    // drops the positions of s (only its gaps when gapsOnly)
    private static String removePositions(String s, TreeSet<Integer> positions, boolean gapsOnly, Sequence seq) {
        StringBuilder buf = new StringBuilder(s.length());
        for (int j = 0; j < s.length(); j++) {
            boolean drop = positions.contains(Integer.valueOf(j)) && (!gapsOnly || seq.isGap(s.charAt(j)));
            if (!drop) {
                buf.append(s.charAt(j));
            }
        }
        return buf.toString();
    }

    // pads every row with gaps to the width of the longest
    private void padRows() {
        int width = 0;
        for (Sequence seq : fRows.values()) {
            width = Math.max(width, seq.getLength());
        }
        for (Sequence seq : fRows.values()) {
            if (seq.getLength() < width) {
                seq.setSequenceString(padded(seq.getSequenceString(), width));
            }
        }
    }

    // s with gaps appended up to the width
    private static String padded(String s, int width) {
        StringBuilder buf = new StringBuilder(s);
        while (buf.length() < width) {
            buf.append(GAP);
        }
        return buf.toString();
    }
}
