/*
 * Checks the Selection model. A cleared selection reads as a null range with zero start and
 * length, and the viewing range falls back to 0-0. An added range is held as a copy, word hits are
 * kept in separate lists per strand, and removeAll() empties every part.
 */
package com.mathworks.toolbox.bioinfo.sequence.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectionTest {

    @Test
    public void noSelectionReadsAsNullAndZero() {
        Selection selection = new Selection();
        // A length of 3 shows that both ends count: positions 3, 4 and 5.
        selection.addSelectionRange(3, 5);
        assertEquals(3, selection.getSelectionLength());
        selection.removeSelectionRange();
        assertNull(selection.getSelectionRange());
        assertEquals(0, selection.getSelectionStart());
        assertEquals(0, selection.getSelectionLength());
        assertEquals(new Range(0, 0), selection.getViewingRange());
    }

    @Test
    public void selectionKeepsItsOwnCopyOfTheRange() {
        Selection selection = new Selection();
        Range feature = new Range(10, 20);
        selection.addSelectionRange(feature);
        // Changing the caller's Range after adding it must not move the selection's end.
        feature.setEnd(30);
        assertEquals(20, selection.getSelectionEnd());
    }

    @Test
    public void wordHitsAreKeptPerStrand() {
        Selection selection = new Selection();
        selection.addToWordSelections(new Range(1, 3));
        // The complement list is separate from the reverse-complement list, so the
        // reverse-complement list stays empty below.
        selection.addToComplentWords(new Range(4, 6));
        selection.addToComplentWords(new Range(8, 10));
        assertTrue(selection.isRevComplementWordsEmpty());
        assertEquals(2, selection.complementWordSize());
        assertEquals(new Range(8, 10), selection.getComplementWordRange(1));
        // Clearing the complement words leaves the direct-strand word list untouched.
        selection.removeComplementWords();
        assertTrue(selection.isComplementWordsEmpty());
        assertEquals(1, selection.wordSelectionSize());
    }

    @Test
    public void removeAllClearsEveryPart() {
        Selection selection = new Selection();
        selection.addSelectionRange(1, 2);
        selection.addSelectingRange(1, 4);
        selection.setViewingRange(new Range(1, 60));
        selection.addToRevComplementWords(new Range(5, 6));
        selection.removeAll();
        assertNull(selection.getSelectionRange());
        assertNull(selection.getSelectingRange());
        assertEquals(new Range(0, 0), selection.getViewingRange());
        assertTrue(selection.isRevComplementWordsEmpty());
    }
}
