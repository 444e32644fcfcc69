/*
 * Opens alignment files through MSAMatlab.open_file and finds the new viewer by comparing the
 * MSAView components before and after. It then checks consensus and scores, error messages, FASTA
 * saving, an error shown on save, workspace export and import, and the tree view. The public
 * helpers are shared with other tests. settle alternates the engine thread and the event thread,
 * and find walks every displayable window. Successful calls return an empty string and failures
 * return a message, which the tests check by content.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.sequence.data.AlignmentSegment;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.AlignmentViewPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The alignment viewer's file and workspace jobs, through MSAMatlab as the view's workers call it,
 * on the viewer windows that the host functions open.
 */
public class AlignmentFileJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // ---- helpers shared with the gui tests ----

    public static File data(String name) throws Exception {
        // Resources come from the classpath folder /sequence/msaviewer/.
        return new File(AlignmentFileJobsTest.class.getResource("/sequence/msaviewer/" + name).toURI());
    }

    /** Waits until the engine thread and then the event thread have run what was queued. */
    public static void settle() throws Exception {
        // Three rounds, each waiting up to ten seconds for a no-op on the engine thread and then
        // emptying the event queue. Work that one thread hands to the other gets a chance to
        // finish, up to three hand-offs.
        for (int i = 0; i < 3; i++) {
            CountDownLatch done = new CountDownLatch(1);
            Matlab.runOnEngineThread(done::countDown);
            assertTrue(done.await(10, TimeUnit.SECONDS));
            SwingUtilities.invokeAndWait(() -> { });
        }
    }

    public static <T> List<T> find(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Window w : Window.getWindows()) {
            // Disposed windows are skipped, so views closed earlier do not count in
            // before-and-after comparisons.
            if (w.isDisplayable()) {
                collect(w, type, found);
            }
        }
        return found;
    }

    /**
     * Adds the component itself before its children, so results follow depth-first component
     * order.
     */
    private static <T> void collect(Component c, Class<T> type, List<T> found) {
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    /** Opens the file as File > Open does and returns the new window's view. */
    public static MSAView open(String name) throws Exception {
        List<MSAView> before = find(MSAView.class);
        // An empty result means open_file accepted the file; the window it opens is looked for
        // only after settle.
        assertEquals("", MSAMatlab.open_file(data(name).getAbsolutePath()));
        settle();
        List<MSAView> after = find(MSAView.class);
        // removeAll leaves only the views that were not there before, and there must be exactly
        // one.
        after.removeAll(before);
        assertEquals(1, after.size());
        return after.get(0);
    }

    public static AlignmentViewPanel panel(MSAView view) {
        // Takes the first AlignmentViewPanel inside the given view; get throws if the view has
        // none.
        return find(AlignmentViewPanel.class).stream()
                .filter(p -> SwingUtilities.isDescendingFrom(p, view)).findFirst().get();
    }

    // ---- jobs ----

    @Test
    public void openFileShowsRowsAlphabetConsensusAndScores() throws Exception {
        MSADocument nt = open("nt.fasta").getViewDocument();
        assertEquals(5, nt.getAlignmentHeight());
        assertEquals(72, nt.getAlignmentWidth());
        assertEquals("NT1 sample 1", nt.getSeqNames()[0]);
        assertEquals("NT", nt.getAlphabetType());
        String consensus = nt.getConsensusSeqString();
        assertEquals(72, consensus.length());
        // column 1: G in every row; column 2: C in four rows, a gap in one; column 13: gaps only
        assertEquals("GC", consensus.substring(0, 2));
        // Column 2 has C in four of five rows, giving 4/5 = 0.8. An all-gap column gives '-' with
        // score 0.
        assertEquals(1.0, nt.getScores()[0], 1e-9);
        assertEquals(0.8, nt.getScores()[1], 1e-9);
        assertEquals('-', consensus.charAt(12));
        assertEquals(0.0, nt.getScores()[12], 1e-9);

        MSADocument aa = open("aa.fasta").getViewDocument();
        // The amino file reports sequence type 2, and its first column V V V M gives V with 3/4 =
        // 0.75.
        assertEquals(2, aa.getSeqType());
        // column 1: V V V M gives V at 3/4
        assertEquals('V', aa.consensusCharAt(0));
        assertEquals(0.75, aa.getScores()[0], 1e-9);
    }

    @Test
    public void openFileReportsMissingAndUnalignedFiles() throws Exception {
        int windows = find(MSAView.class).size();
        File missing = new File(tmp.getRoot(), "missing.fasta");
        // Each failure returns text naming the problem, such as the missing file's name or the row
        // U2. The window count taken at the start, checked again after settle, shows that none of
        // these failed opens added a window.
        assertTrue(((String) MSAMatlab.open_file(missing.getAbsolutePath())).contains("missing.fasta"));
        assertTrue(((String) MSAMatlab.open_file(data("unaligned.fasta").getAbsolutePath())).contains("U2"));
        File text = tmp.newFile("notes.fasta");
        Files.write(text.toPath(), "no records here\n".getBytes());
        assertTrue(((String) MSAMatlab.open_file(text.getAbsolutePath())).length() > 0);
        settle();
        assertEquals(windows, find(MSAView.class).size());
    }

    @Test
    public void saveFastaWritesAlignmentSelectionAndConsensus() throws Exception {
        MSAView view = open("nt.fasta");
        File all = tmp.newFile("all.fasta");
        // With nothing selected, argument 1 saves the whole alignment, and the output matches the
        // source file line for line.
        assertEquals("", MSAMatlab.save_fasta(all.getAbsolutePath(), view.getAlignmentStrings(1)));
        // the file is written as it was read: headers, gaps, lines of 60
        assertEquals(Files.readAllLines(data("nt.fasta").toPath()), Files.readAllLines(all.toPath()));

        AlignmentViewPanel avp = panel(view);
        SwingUtilities.invokeAndWait(() -> {
            // Selects columns 4 to 8 of the second row. The saved header gives them one-based as
            // "5-8", and 8 − 4 = 4 letters are written.
            avp.getSelection().addToSegments(new AlignmentSegment(view.getViewDocument().getSeqID(1), 4, 8));
        });
        File part = tmp.newFile("part.fasta");
        assertEquals("", MSAMatlab.save_fasta(part.getAbsolutePath(), view.getAlignmentStrings(1)));
        assertEquals(Arrays.asList(">NT2 sample 2 5-8", "AAGA"), Files.readAllLines(part.toPath()));

        File cons = tmp.newFile("cons.fasta");
        // Argument 2 saves the consensus. Its 72 columns wrap after 60, so the two lines joined
        // give the whole string.
        assertEquals("", MSAMatlab.save_fasta(cons.getAbsolutePath(), view.getAlignmentStrings(2)));
        List<String> lines = Files.readAllLines(cons.toPath());
        assertEquals(">Consensus 1-72", lines.get(0));
        assertEquals(view.getViewDocument().getConsensusSeqString(), lines.get(1) + lines.get(2));
    }

    @Test
    public void saveFastaShowsAnEngineError() throws Exception {
        MSAView view = open("nt.fasta");
        // Swaps in an engine function that throws and keeps the previous one, so the finally block
        // can restore it for later tests.
        Matlab.Function saveFasta = Matlab.register("msaviewer.save_fasta", (args, nlhs) -> {
            throw new Exception("Out of disk space.");
        });
        try {
            File target = new File(tmp.getRoot(), "failed.fasta");
            // invokeLater lets the modal file chooser open without blocking the test thread;
            // settle then gives it time to appear.
            SwingUtilities.invokeLater(() -> view.doSaveAlignment(1));
            settle();
            JFileChooser chooser = find(JFileChooser.class).get(0);
            SwingUtilities.invokeAndWait(() -> {
                chooser.setSelectedFile(target);
                chooser.approveSelection();
            });
            settle();
            List<JOptionPane> panes = find(JOptionPane.class);
            assertEquals(1, panes.size());
            // The engine's exception message must appear unchanged in a single option pane. The
            // dialog is then disposed so it does not linger, and the target file must not exist.
            assertEquals("Out of disk space.", panes.get(0).getMessage());
            SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(panes.get(0)).dispose());
            assertFalse(target.exists());
        } finally {
            Matlab.register("msaviewer.save_fasta", saveFasta);
        }
    }

    @Test
    public void workspaceExportThenImportOpensTheSameRows() throws Exception {
        MSAView view = open("aa.fasta");
        String[][] rows = view.getAlignmentStrings(1);
        assertEquals("", MSAMatlab.export_to_ws("aln", rows));
        // A name starting with a digit is rejected, and the message contains the name.
        assertTrue(((String) MSAMatlab.export_to_ws("1x", rows)).contains("1x"));
        assertTrue(Arrays.asList(MSAMatlab.get_ws_alignment_names()).contains("aln"));

        List<MSAView> before = find(MSAView.class);
        assertEquals("", MSAMatlab.import_from_ws("aln"));
        settle();
        List<MSAView> after = find(MSAView.class);
        after.removeAll(before);
        // Importing "aln" opens a new window whose rows equal the exported ones.
        assertArrayEquals(rows, after.get(0).getViewDocument().getAlignmentStringArray());

        // An empty name and an unknown name both return a message.
        assertTrue(((String) MSAMatlab.import_from_ws("")).length() > 0);
        assertTrue(((String) MSAMatlab.import_from_ws("nosuch")).contains("nosuch"));
    }

    @Test
    public void viewTreeShowsTheTreeOfAllRows() throws Exception {
        MSAView view = open("nt.fasta");
        SwingUtilities.invokeAndWait(() -> view.getViewTreeAction().actionPerformed(null));
        settle();
        JTextArea tree = null;
        // The tree frame is found by its title and disposed as soon as its text area is taken, so
        // it does not stay open for later tests.
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && "Phylogenetic Tree".equals(f.getTitle())) {
                tree = find(JTextArea.class).stream()
                        .filter(a -> SwingUtilities.isDescendingFrom(a, f)).findFirst().get();
                f.dispose();
            }
        }
        assertNotNull(tree);
        String text = tree.getText().trim();
        assertTrue(text.endsWith(";"));
        // Each row name must appear with its spaces turned into underscores and followed by a
        // colon, for example "NT1 sample 1" as NT1_sample_1:.
        for (int i = 1; i <= 5; i++) {
            assertTrue(text.contains("NT" + i + "_sample_" + i + ":"));
        }
    }
}
