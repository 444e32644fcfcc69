/*
 * Tests Range, whose two ends are both inclusive, through its length, its containment of a
 * position or of another range, its overlap with another range, and equality by value.
 */
package com.mathworks.toolbox.bioinfo.sequence.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RangeTest {

    @Test
    public void lengthCountsBothEndsAndTheEmptyRangeHasNone() {
        // Length is end - start + 1, so 61 to 120 gives 60. Range(0, 0) is treated as empty and
        // gives 0, unlike (7, 7), and a reversed range such as (9, 3) also gives 0.
        assertEquals(1, new Range(7, 7).getLength());
        assertEquals(60, new Range(61, 120).getLength());
        assertEquals(0, new Range(0, 0).getLength());
        assertEquals(0, new Range(9, 3).getLength());
    }

    @Test
    public void containmentIsInclusive() {
        Range line = new Range(61, 120);
        assertTrue(line.contains(61));
        assertTrue(line.contains(120));
        assertFalse(line.contains(121));
        assertTrue(line.contains(new Range(61, 120)));
        // 60 lies outside 61 to 120, so the inner range is not wholly contained.
        assertFalse(line.contains(new Range(60, 70)));
    }

    @Test
    public void overlapIsTheSharedPart() {
        Range line = new Range(61, 120);
        assertEquals(new Range(100, 120), line.getOverlap(new Range(100, 200)));
        // Sharing a single end position gives a one-position overlap, while ranges that do not
        // touch give null and overlaps() returns false.
        assertEquals(new Range(120, 120), line.getOverlap(new Range(120, 130)));
        assertFalse(line.overlaps(new Range(121, 130)));
        assertNull(line.getOverlap(new Range(1, 60)));
    }

    @Test
    public void equalityIsByValue() {
        assertEquals(new Range(0, 0), new Range(0, 0));
        // Equal ranges hash alike, so they can serve as keys in hash-based sets and maps.
        assertEquals(new Range(3, 9).hashCode(), new Range(3, 9).hashCode());
        assertFalse(new Range(3, 9).equals(new Range(3, 10)));
    }
}
