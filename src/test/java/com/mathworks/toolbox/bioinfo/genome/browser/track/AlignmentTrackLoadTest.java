/*
 * Loads alignment tracks built on the workspace variable bm, read from a small SAM file, and
 * checks what comes back: reads packed in rows on 1-based inclusive positions, the reference
 * sequence, deletions and insertions, coverage, the mapping-quality filter, and empty and failing
 * answers. Each load goes through load or loadOn, which start loadData on the event thread and
 * block on a latch until the track fires the awaited property as true. The threshold is set to 20
 * before the tests; a test that changes it, the host function or bm puts it back in a finally
 * block. The counts and positions asserted are those of the test files.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mathworks.hostfunctions.genome.BioMap;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport;
import com.mathworks.toolbox.bioinfo.genome.data.Alignment;
import com.mathworks.toolbox.bioinfo.genome.data.Coverage;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignment;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignmentRow;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.awt.Window;
import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data path of the genome browser: an alignment track loads a range of the reads of a small SAM
 * file and its reference from a FASTA file through the host functions, as the browser does.
 */
public class AlignmentTrackLoadTest {

    private static final String SAM = "src/test/resources/genome/reads.sam";
    /**
     * Made absolute before it is handed to a track as the reference.
     */
    private static final String FASTA = new File("src/test/resources/genome/ref.fa").getAbsolutePath();

    @BeforeClass
    public static void putReadsInWorkspace() throws Exception {
        // bm is the workspace name every track here is built on; the read counts below assume the
        // threshold of 20.
        Matlab.setVariable("bm", BioMap.read(new File(SAM)));
        BIPreference.setMappingQualityThreshold(20);
    }

    /** Loads RANGE on a new track (on the reads alone when REF is null) and waits for LoadComplete or LoadFailed. */
    private static AlignmentTrack load(String ref, Range range, String awaited) throws Exception {
        final AlignmentTrack[] track = new AlignmentTrack[1];
        // The track is made on the event thread; a null REF takes the one-argument constructor,
        // and one test passes bm itself as REF.
        SwingUtilities.invokeAndWait(() -> track[0] = ref == null ? new AlignmentTrack("bm") : new AlignmentTrack("bm", ref));
        return loadOn(track[0], range, awaited);
    }

    /** Loads RANGE on TRACK and waits for AWAITED to turn true. */
    private static AlignmentTrack loadOn(AlignmentTrack track, Range range, String awaited) throws Exception {
        // One count is enough: the first true value of the awaited property releases the wait,
        // while other properties and false values are ignored.
        final CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeAndWait(() -> {
            // The listener is added before loadData in the same event-thread task, so an event
            // fired at once cannot be missed.
            track.addPropertyChangeListener(e -> {
                if (e.getPropertyName().equals(awaited) && Boolean.TRUE.equals(e.getNewValue())) {
                    done.countDown();
                }
            });
            track.loadData(range);
        });
        // await returns false after 10 seconds without the event, which fails the assertion.
        assertTrue(awaited + " within 10 s", done.await(10, TimeUnit.SECONDS));
        return track;
    }

    @Test
    public void loadsReadsInRowsOnTheReferencePositions() throws Exception {
        // Range 1-400 covers the whole reference, so the loaded reference spans exactly 1 to 400.
        AlignmentTrack track = load(FASTA, new Range(1, 400), "LoadComplete");
        Sequence ref = track.getRefSequenceTrack().getSequence();
        assertEquals(1, ref.getSeqStart());
        assertEquals(400, ref.getSeqEnd());

        List<ReadAlignmentRow> rows = track.getAlignmentRows();
        int reads = 0;
        int mismatches = 0;
        for (ReadAlignmentRow row : rows) {
            // With lastEnd at 0 the first read needs a start above 1. Each later read must start
            // at least two past the last end: after an end of 40, the next starts at 42 or later.
            int lastEnd = 0;
            for (Alignment read : row.getAlignments()) {
                reads++;
                // packed rows: sorted by start, no two reads of a row touching
                assertTrue(read.getStart() > lastEnd + 1);
                lastEnd = read.getEnd();
                char[] bases = read.getBases();
                // One char for each reference position, deletions included as '-', so the length
                // is end - start + 1.
                assertEquals(read.getEnd() - read.getStart() + 1, bases.length);
                // one convention (1-based, end inclusive): the read's bases lie on the reference's
                for (int pos = read.getStart(); pos <= read.getEnd(); pos++) {
                    char base = bases[pos - read.getStart()];
                    // Deleted bases are skipped; every other base is compared with the reference
                    // at the same position.
                    if (base != '-' && base != ref.getCharAt(pos)) {
                        mismatches++;
                    }
                }
            }
        }
        // 27 mapped reads, one left out by the mapping-quality threshold (20); one read has 2
        // mismatches and one starts with a soft clip that is not drawn
        assertEquals(26, reads);
        assertEquals(2, mismatches);
        assertEquals(11, rows.get(0).getAlignments().get(0).getStart());
    }

    @Test
    public void mappingQualityThresholdDecidesWhichReadsAreFetched() throws Exception {
        // Threshold 0 lets reads of mapping quality 0 through; the finally block restores 20.
        BIPreference.setMappingQualityThreshold(0);
        try {
            AlignmentTrack track = load(FASTA, new Range(240, 290), "LoadComplete");
            boolean found = false;
            for (ReadAlignmentRow row : track.getAlignmentRows()) {
                for (Alignment read : row.getAlignments()) {
                    // Found when any read in 240-290 starts at 250 with mapping quality 0.
                    found |= read.getStart() == 250 && read.getMappingQuality() == 0;
                }
            }
            assertTrue(found);
        } finally {
            BIPreference.setMappingQualityThreshold(20);
        }
    }

    @Test
    public void readsKeepDeletionsAndInsertions() throws Exception {
        AlignmentTrack track = load(FASTA, new Range(100, 160), "LoadComplete");
        Alignment deletion = null;
        Alignment insertion = null;
        for (ReadAlignmentRow row : track.getAlignmentRows()) {
            for (Alignment read : row.getAlignments()) {
                if (read.getStart() == 110) {
                    deletion = read;
                } else if (read.getStart() == 130) {
                    insertion = read;
                }
            }
        }
        assertNotNull(deletion);
        // The deletions at 125 and 126 sit at indices 15 and 16 of the bases (125 - 110 = 15), and
        // the end of 141 counts them as reference positions.
        assertEquals(141, deletion.getEnd());
        assertEquals('-', deletion.getBases()[125 - 110]);
        assertEquals('-', deletion.getBases()[126 - 110]);
        assertNotNull(insertion);
        assertEquals(156, insertion.getEnd());
        // The insertion is kept apart from the bases: the read at 130 ends at 156, and its first
        // insertion starts at 142.
        assertEquals(142, insertion.getInsertionStarts()[0]);
    }

    @Test
    public void coverageCountsAlignedBasesOverTheRange() throws Exception {
        // Calls the host function directly, asking for 5 outputs; out[0] holds the counts and
        // out[1] and out[2] the start and end, all as doubles.
        Object[] out = (Object[]) Matlab.feval("bioinfoservices.browserFunc",
                new Object[] {"getCoverage", "bm", 0, 130}, 5);
        double[] start = (double[]) out[1];
        double[] end = (double[]) out[2];
        // Coverage takes ints, so the counts are cast; start and end come from the first element
        // of each array.
        Coverage coverage = new Coverage(toInts((double[]) out[0]), (int) start[0], (int) end[0]);
        assertEquals(1, (int) start[0]);
        // Nothing covers 10, and 11 is where the first read of the first row starts; 131 lies one
        // past the range asked for.
        assertEquals(0, coverage.getCount(10));
        assertEquals(1, coverage.getCount(11));
        assertEquals(2, coverage.getCount(15));
        // the read with two deleted bases at 125-126 counts again from 127
        assertEquals(coverage.getCount(126) + 1, coverage.getCount(127));
        assertEquals(3, coverage.getCount(130));
        assertEquals(0, coverage.getCount(131));
    }

    /**
     * Casts each double to int, which truncates toward zero.
     */
    private static int[] toInts(double[] values) {
        int[] ints = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            ints[i] = (int) values[i];
        }
        return ints;
    }

    @Test
    public void withoutReferenceTheReadsGiveTheBases() throws Exception {
        // Here REF is bm, the reads' own name, so the sequence comes from the reads; it must match
        // the FASTA at every position from 100 to 160.
        AlignmentTrack track = load("bm", new Range(100, 160), "LoadComplete");
        Sequence consensus = track.getRefSequenceTrack().getSequence();
        AlignmentTrack withRef = load(FASTA, new Range(100, 160), "LoadComplete");
        Sequence ref = withRef.getRefSequenceTrack().getSequence();
        for (int pos = 100; pos <= 160; pos++) {
            assertEquals("position " + pos, ref.getCharAt(pos), consensus.getCharAt(pos));
        }
    }

    @Test
    public void aTrackOnTheReadsAloneTakesTheirConsensusAsReference() throws Exception {
        // Even with no reference argument, the reference track ends at the end of the range, 160.
        AlignmentTrack track = load(null, new Range(100, 160), "LoadComplete");
        assertEquals(160, track.getRefSequenceTrack().getSequence().getSeqEnd());
        assertFalse(track.getAlignmentRows().isEmpty());
    }

    @Test
    public void aRangeInsideTheLoadedOneCompletesOnTheReadsAlreadyLoaded() throws Exception {
        // The row list is kept before the second load; assertSame checks that the list object was
        // not replaced when 100-200 lies inside 1-400.
        AlignmentTrack track = load(FASTA, new Range(1, 400), "LoadComplete");
        List<ReadAlignmentRow> rows = track.getAlignmentRows();
        loadOn(track, new Range(100, 200), "LoadComplete");
        assertSame(rows, track.getAlignmentRows());
    }

    @Test
    public void anEmptyAnswerWithNoMessageLoadsNoReads() throws Exception {
        final Matlab.Function[] host = new Matlab.Function[1];
        // Wraps the host function: getCompactAlignment answers with no reads, a 0 and an empty
        // message, and every other call goes to the function register returned, held in host[0].
        host[0] = Matlab.register("bioinfoservices.browserFunc", (args, nlhs) -> args[0].equals("getCompactAlignment")
                ? new Object[] {new ReadAlignment[0], new double[] {0}, ""} : host[0].call(args, nlhs));
        try {
            AlignmentTrack track = load(FASTA, new Range(1, 400), "LoadComplete");
            assertFalse(track.isLoadFailed());
            for (ReadAlignmentRow row : track.getAlignmentRows()) {
                assertTrue(row.getAlignments().isEmpty());
            }
        } finally {
            // Registers that function again under the same name, so later tests reach the host as
            // before.
            Matlab.register("bioinfoservices.browserFunc", host[0]);
        }
    }

    @Test
    public void rangeWithoutReadsLoadsNoReadsAndNoMessage() throws Exception {
        // 392-400 holds no reads: the load completes, nothing fails, and the reference still ends
        // at 400.
        AlignmentTrack track = load(FASTA, new Range(392, 400), "LoadComplete");
        assertFalse(track.isLoadFailed());
        assertTrue(track.getAlignmentRows().isEmpty());
        assertEquals(400, track.getRefSequenceTrack().getSequence().getSeqEnd());
    }

    @Test
    public void aFailedLoadTellsItsMessage() throws Exception {
        final String[] message = new String[1];
        // Polls off the event thread every 50 ms, up to 200 times (about 10 s), for a shown dialog
        // holding an option pane; it records the message, queues dispose on the event thread and
        // stops once a message is set.
        Thread closer = new Thread(() -> {
            for (int i = 0; i < 200 && message[0] == null; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane pane = GenomeBrowserTestSupport.find((JDialog) w, JOptionPane.class, null);
                        if (pane != null) {
                            message[0] = String.valueOf(pane.getMessage());
                            SwingUtilities.invokeLater(w::dispose);
                        }
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.start();
        // bm is swapped for a string so the host answers with an error; the finally block restores
        // the reads.
        Object reads = Matlab.getVariable("bm");
        Matlab.setVariable("bm", "not reads");
        try {
            AlignmentTrack track = load(FASTA, new Range(1, 400), "LoadFailed");
            // Waits up to 10 s for the closer to finish after LoadFailed.
            closer.join(10000);
            assertEquals("'bm' is not a BioMap object.", message[0]);
            assertTrue(track.isLoadFailed());
        } finally {
            Matlab.setVariable("bm", reads);
        }
    }
}
