package com.mathworks.toolbox.bioinfo.sequence.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The selection state of a sequence view: the selected range, the range being dragged, the range
 * in view, and the word hits found on each of the three strands. Positions are 1-based.
 */
public class Selection {

    private static final Range NO_RANGE = new Range(0, 0);

    private Range fSelectionRange = null;
    private Range fSelectingRange = null;
    private Range fViewingRange = NO_RANGE;

    private final List<Range> fWords = new ArrayList<Range>();
    private final List<Range> fComplementWords = new ArrayList<Range>();
    private final List<Range> fRevComplementWords = new ArrayList<Range>();

    public Selection() {
    }

    // ---- selected range ----

    public void addSelectionRange(int start, int end) {
        fSelectionRange = new Range(start, end);
    }

    public void addSelectionRange(Range range) {
        fSelectionRange = (range == null) ? null : new Range(range.getStart(), range.getEnd());
    }

    /**
     * The selected range, or null when nothing is selected.
     */
    public Range getSelectionRange() {
        return fSelectionRange;
    }

    public int getSelectionStart() {
        return fSelectionRange == null ? 0 : fSelectionRange.getStart();
    }

    public int getSelectionEnd() {
        return fSelectionRange == null ? 0 : fSelectionRange.getEnd();
    }

    public int getSelectionLength() {
        return fSelectionRange == null ? 0 : fSelectionRange.getLength();
    }

    public void removeSelectionRange() {
        fSelectionRange = null;
    }

    // ---- range being dragged ----

    public void addSelectingRange(int start, int end) {
        fSelectingRange = new Range(start, end);
    }

    /**
     * The range of a drag under way, or null when there is none.
     */
    public Range getSelectingRange() {
        return fSelectingRange;
    }

    public void removeSelectingRange() {
        fSelectingRange = null;
    }

    // ---- range in view ----

    public void setViewingRange(Range range) {
        fViewingRange = (range == null) ? NO_RANGE : new Range(range.getStart(), range.getEnd());
    }

    /**
     * The range shown in the sequence view; Range(0, 0) when nothing is shown. Never null.
     */
    public Range getViewingRange() {
        return fViewingRange;
    }

    // ---- word hits, one list per strand ----

    public void addToWordSelections(Range range) {
        fWords.add(range);
    }

    public void addToComplentWords(Range range) {
        fComplementWords.add(range);
    }

    public void addToRevComplementWords(Range range) {
        fRevComplementWords.add(range);
    }

    public void removeWordSelection() {
        fWords.clear();
    }

    public void removeComplementWords() {
        fComplementWords.clear();
    }

    public void removeRevComplementWords() {
        fRevComplementWords.clear();
    }

    public boolean isWordSelectionEmpty() {
        return fWords.isEmpty();
    }

    public boolean isComplementWordsEmpty() {
        return fComplementWords.isEmpty();
    }

    public boolean isRevComplementWordsEmpty() {
        return fRevComplementWords.isEmpty();
    }

    public int wordSelectionSize() {
        return fWords.size();
    }

    public int complementWordSize() {
        return fComplementWords.size();
    }

    public int revComplementWordSize() {
        return fRevComplementWords.size();
    }

    public Range getWordRange(int index) {
        return fWords.get(index);
    }

    public Range getComplementWordRange(int index) {
        return fComplementWords.get(index);
    }

    public Range getRevComplementWordRange(int index) {
        return fRevComplementWords.get(index);
    }

    /**
     * Clears everything: the selected and dragged ranges, the viewing range and all word hits.
     */
    public void removeAll() {
        fSelectionRange = null;
        fSelectingRange = null;
        fViewingRange = NO_RANGE;
        fWords.clear();
        fComplementWords.clear();
        fRevComplementWords.clear();
    }
}
