/*
 * Tests the alphabet configuration, both the shared default from getInstance and instances parsed
 * from text with the Reader constructor. The default gives colour schemes, including one named
 * "NT", score matrices such as BLOSUM50 and NUC44, and the static lineLength table. The parsed
 * texts use "scheme", "score", "identity", "min", "columns" and "end" lines. Parse errors arrive
 * as IOException, and their message names the 1-based line as "line N:".
 */
package com.mathworks.toolbox.bioinfo.sequence.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.io.IOException;
import java.io.StringReader;
import java.util.Set;

import org.junit.Test;

public class AlphabetPropertiesTest {

    @Test
    public void defaultFileGivesTheSchemesTheViewersList() {
        AlphabetProperties props = AlphabetProperties.getInstance();
        // The table holds strings, and entry 2 is "60".
        assertEquals("60", AlphabetProperties.lineLength[2]);
        Set names = props.getColorSchemeNameSet();
        assertTrue(names.contains("NT"));
        assertTrue(props.getAAColorSchemeNames().length >= 1);
        assertArrayEquals(new String[] {"NT"}, props.getNTColorSchemeNames());
        // The viewer removes "NT" from the set it gets; the configuration keeps it.
        names.remove("NT");
        assertNotNull(props.getNTColorScheme());
        assertTrue(props.getColorSchemeNameSet().contains("NT"));
        // BLOSUM50 is a score scheme, so the colour-scheme lookup returns null while
        // getScoreScheme finds it.
        assertNull(props.getColorScheme("BLOSUM50"));
    }

    @Test
    public void letterColoursIgnoreCaseAndMissLettersOutsideTheScheme() {
        ColorScheme nt = AlphabetProperties.getInstance().getNTColorScheme();
        // The char and String lookups agree and ignore case, 'u' takes the colour of 'T', and a
        // gap has no colour.
        assertEquals(nt.getColor('A'), nt.getColor("a"));
        assertEquals(nt.getColor('T'), nt.getColor('u'));
        assertNull(nt.getColor('-'));
    }

    @Test
    public void scoreSchemesHoldTheSubstitutionMatrices() {
        AlphabetProperties props = AlphabetProperties.getInstance();
        ColorScheme blosum = props.getScoreScheme("BLOSUM50");
        assertEquals(15, blosum.getScore('W', 'W'));
        // Lookups ignore case, and the matrix gives the same score in both directions.
        assertEquals(-5, blosum.getScore('c', 'w'));
        assertEquals(blosum.getScore('D', 'N'), blosum.getScore('N', 'D'));
        ColorScheme nuc = props.getScoreScheme("NUC44");
        assertEquals(5, nuc.getScore('U', 't'));
        assertEquals(-4, nuc.getScore('A', 'C'));
        // A letter outside the matrix scores Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, nuc.getScore('A', '-'));
    }

    @Test
    public void scoreColourFollowsIdentityThenThresholds() throws IOException {
        // Score scheme S covers only A and C, with blue for identity, green from score 1 and red
        // from score 3.
        AlphabetProperties props = new AlphabetProperties(new StringReader(
                "score S NT\nidentity #0000FF\nmin 1 #00FF00\nmin 3 #FF0000\n"
                + "columns A C\nA 5 3\nC 3 -1\nend\n"));
        ColorScheme s = props.getScoreScheme("S");
        // 'C' against 'c' counts as identical, so it is blue even though its score is -1.
        assertEquals(Color.BLUE, s.getScoreColor('C', 'c'));
        // A against C scores 3, which meets both thresholds, and the higher one, red, wins.
        assertEquals(Color.RED, s.getScoreColor('A', 'C'));
        assertNull(s.getScoreColor('A', '-'));
        // A score scheme is not listed among the colour schemes, so this text gives none.
        assertEquals(0, props.getColorSchemeNameSet().size());
    }

    @Test
    public void badLinesAreReportedWithTheirNumber() {
        String[] bad = {
            "scheme X AA\nA red\nend\n",
            "scheme X AA\nA #FF0000\n",
            "score S NT\ncolumns A C\nA 1 2\nend\n",
            "score S NT\ncolumns A C\nC 1 2\nA 1 2\nend\n",
            "colour A #FF0000\n",
        };
        int[] lines = {2, 2, 4, 3, 1};
        for (int i = 0; i < bad.length; i++) {
            try {
                new AlphabetProperties(new StringReader(bad[i]));
                fail("accepted: " + bad[i]);
            } catch (IOException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("line " + lines[i] + ":"));
            }
        }
    }
}
