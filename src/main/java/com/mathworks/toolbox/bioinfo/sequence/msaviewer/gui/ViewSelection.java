package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.toolbox.bioinfo.sequence.data.AlignmentSegment;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSADocument;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * The selection of an alignment view. Whole rows (by ID), whole columns, consensus columns and
 * blocks of cells can be selected. The cells selected in a row are the union of the row (if
 * selected), the selected columns and the blocks of that row; they are given as segments, one
 * per run of consecutive cells (start inclusive, end exclusive, 0-based columns).
 */
public class ViewSelection {

    private final MSADocument fDoc;

    // the blocks of each registered row
    private final HashMap<Integer, TreeSet<AlignmentSegment>> fBlocks =
            new HashMap<Integer, TreeSet<AlignmentSegment>>();

    private final TreeSet<Integer> fRows = new TreeSet<Integer>();
    private final TreeSet<Integer> fCols = new TreeSet<Integer>();
    private final TreeSet<Integer> fCons = new TreeSet<Integer>();

    // segments of each row, computed when asked for after a change, for the width they were computed at
    private HashMap<Integer, TreeSet<AlignmentSegment>> fSegments;
    private int fSegmentsWidth;

    public ViewSelection(MSADocument doc) {
        fDoc = doc;
    }

    // registers a row of the alignment
    public void add(Integer id) {
        if (!fBlocks.containsKey(id)) {
            fBlocks.put(id, new TreeSet<AlignmentSegment>());
        }
        changed();
    }

    // ---- clearing ----

    public void clear() {
        for (TreeSet<AlignmentSegment> set : fBlocks.values()) {
            set.clear();
        }
        fRows.clear();
        fCols.clear();
        fCons.clear();
        changed();
    }

    // forgets a row that leaves the alignment
    public void clear(Integer id) {
        fRows.remove(id);
        fBlocks.remove(id);
        changed();
    }

    // drops the row selection and the blocks of one row
    public void clearRow(Integer id) {
        fRows.remove(id);
        TreeSet<AlignmentSegment> set = fBlocks.get(id);
        if (set != null) {
            set.clear();
        }
        changed();
    }

    public void clearCol(int col) {
        fCols.remove(Integer.valueOf(col));
        changed();
    }

    public void clearCons(int col) {
        fCons.remove(Integer.valueOf(col));
        changed();
    }

    public void clearConsSelection() {
        fCons.clear();
        changed();
    }

    // ---- adding ----

    public void addToRowSelection(Integer id) {
        fRows.add(id);
        changed();
    }

    public void addToColumnSelection(int col) {
        fCols.add(Integer.valueOf(col));
        changed();
    }

    public void addToConsSelection(int col) {
        fCons.add(Integer.valueOf(col));
        changed();
    }

    public void addToSegments(AlignmentSegment seg) {
        add(seg.getSeqID());
        fBlocks.get(seg.getSeqID()).add(seg);
        changed();
    }

    /**
     * Moves the selected columns and blocks one column right (forward) or left, after a gap
     * was inserted or deleted in front of them.
     */
    public void updateSegments(boolean forward) {
        int shift = forward ? 1 : -1;
        TreeSet<Integer> cols = new TreeSet<Integer>();
        for (Integer c : fCols) {
            if (c.intValue() + shift >= 0) {
                cols.add(Integer.valueOf(c.intValue() + shift));
            }
        }
        fCols.clear();
        fCols.addAll(cols);
        for (TreeSet<AlignmentSegment> set : fBlocks.values()) {
            ArrayList<AlignmentSegment> moved = new ArrayList<AlignmentSegment>();
            for (AlignmentSegment seg : set) {
                int start = Math.max(0, seg.getSegmentStart() + shift);
                int end = seg.getSegmentEnd() + shift;
                if (end > start) {
                    moved.add(new AlignmentSegment(seg.getSeqID(), start, end));
                }
            }
            set.clear();
            set.addAll(moved);
        }
        changed();
    }

    // ---- sizes ----

    // the number of rows with a selected cell
    public int size() {
        int n = 0;
        for (Integer id : fDoc.getAlignIDs()) {
            if (containsID(id)) {
                n++;
            }
        }
        return n;
    }

    public int numSegments() {
        int n = 0;
        for (TreeSet<AlignmentSegment> set : getSegments().values()) {
            n += set.size();
        }
        return n;
    }

    public int getSelectedRowSize() {
        return fRows.size();
    }

    public int getSelectedColSize() {
        return fCols.size();
    }

    public int getSelectedConsSize() {
        return fCons.size();
    }

    // ---- contents ----

    public int[] getSelectedConsensus() {
        return toArray(fCons);
    }

    public int[] getSelectedColumns() {
        return toArray(fCols);
    }

    // the selected rows in display order
    public Integer[] getSequenceSelectionIDs() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        Integer[] order = fDoc.getAlignIDs();
        for (int i = 0; i < order.length; i++) {
            if (fRows.contains(order[i])) {
                ids.add(order[i]);
            }
        }
        return ids.toArray(new Integer[ids.size()]);
    }

    // the segments of all rows, rows in display order
    public AlignmentSegment[] getAlignmentSegments() {
        ArrayList<AlignmentSegment> all = new ArrayList<AlignmentSegment>();
        Integer[] order = fDoc.getAlignIDs();
        for (int i = 0; i < order.length; i++) {
            all.addAll(getSeqSelectionSet(order[i]));
        }
        return all.toArray(new AlignmentSegment[all.size()]);
    }

    // the segments of one row; empty when nothing of it is selected
    public TreeSet getSeqSelectionSet(Integer id) {
        TreeSet<AlignmentSegment> set = getSegments().get(id);
        return set == null ? new TreeSet<AlignmentSegment>() : set;
    }

    // ---- membership ----

    public boolean contains(Integer id, int col) {
        if (fRows.contains(id) || fCols.contains(Integer.valueOf(col))) {
            return true;
        }
        TreeSet<AlignmentSegment> set = fBlocks.get(id);
        if (set != null) {
            for (AlignmentSegment seg : set) {
                if (seg.contains(col)) {
                    return true;
                }
            }
        }
        return false;
    }

    // some cell of the row is selected
    public boolean containsID(Integer id) {
        if (fRows.contains(id) || !fCols.isEmpty()) {
            return true;
        }
        TreeSet<AlignmentSegment> set = fBlocks.get(id);
        return set != null && !set.isEmpty();
    }

    // some cell of the column is selected
    public boolean containsCol(int col) {
        if (!fRows.isEmpty() || fCols.contains(Integer.valueOf(col))) {
            return true;
        }
        for (TreeSet<AlignmentSegment> set : fBlocks.values()) {
            for (AlignmentSegment seg : set) {
                if (seg.contains(col)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean rowSelectionContains(Integer id) {
        return fRows.contains(id);
    }

    public boolean colSelectionContains(int col) {
        return fCols.contains(Integer.valueOf(col));
    }

    public boolean consSelectionContains(int col) {
        return fCons.contains(Integer.valueOf(col));
    }

    // ---- helpers ----

    private void changed() {
        fSegments = null;
    }

    private HashMap<Integer, TreeSet<AlignmentSegment>> getSegments() {
        int width = fDoc.getAlignmentWidth();
        if (fSegments == null || fSegmentsWidth != width) {
            fSegments = new HashMap<Integer, TreeSet<AlignmentSegment>>();
            fSegmentsWidth = width;
            for (Integer id : fDoc.getAlignIDs()) {
                TreeSet<AlignmentSegment> segs = new TreeSet<AlignmentSegment>();
                if (containsID(id)) {
                    // runs of consecutive selected cells
                    int start = -1;
                    for (int j = 0; j <= width; j++) {
                        boolean in = j < width && contains(id, j);
                        if (in && start < 0) {
                            start = j;
                        } else if (!in && start >= 0) {
                            segs.add(new AlignmentSegment(id, start, j));
                            start = -1;
                        }
                    }
                }
                fSegments.put(id, segs);
            }
        }
        return fSegments;
    }

    private static int[] toArray(TreeSet<Integer> set) {
        int[] res = new int[set.size()];
        int i = 0;
        for (Integer v : set) {
            res[i++] = v.intValue();
        }
        return res;
    }
}
