/*
 * Runs the viewer's analysis jobs end to end on sample records. Each test opens a panel through
 * SequenceViewerApi and fires an action or tree selection on the event thread with run(). It then
 * waits with waitFor() until the engine job's answer has reached the views, and only then checks
 * it. The helpers read panel state, partly by reflection on private fields, and recompute what a
 * job should produce, such as a strand's complement or the ORFs per frame. Workspace and download
 * tests read and write engine variables and count open viewers before and after.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.event;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.menuItem;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.onEDT;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.run;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.waitFor;

import com.mathworks.hostfunctions.sequence.viewer.SequenceRecords;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.sequence.util.CheckTreeNode;
import com.mathworks.toolbox.bioinfo.sequence.util.Selection;
import com.mathworks.toolbox.bioinfo.sequence.viewer.CDSData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;
import com.mathworks.toolbox.bioinfo.sequence.viewer.ORFData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceDocument;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerApi;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerMatlab;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.tree.TreePath;

import org.junit.Test;

/**
 * The sequence viewer's analysis, selection and workspace jobs, each run as the viewer
 * runs it: from an action or tree node, through the engine bridge, back onto the views.
 */
public class SequenceViewerJobsTest {

    /**
     * Relative to the working directory, so the tests must run from the project root.
     */
    private static final File DATA = new File("src/test/resources/sequence/viewer");

    // ---- helpers ----

    private static SequenceViewerPanel open(String file) throws Exception {
        return SequenceViewerApi.openSequenceViewerAndWait(SequenceRecords.read(new File(DATA, file)));
    }

    private static SequenceViewerPanel open(SequenceDocument doc) throws Exception {
        return SequenceViewerApi.openSequenceViewerAndWait(doc);
    }

    /** Clicks item i of one of the viewer's check-box menus, as the user does in its menu bar. */
    private static void clickMenuItem(SequenceViewerPanel panel, String menu, int i) throws Exception {
        // run() clicks the item on the event thread and waits, so its listeners have run when this
        // returns; tests that start an engine job still call waitFor afterwards.
        run(menuItem(panel, menu, i)::doClick);
    }

    /** The viewers open in any window (on the event thread). */
    private static int countViewers() {
        // Callers compare the count before and after a job rather than expecting an absolute
        // number, so viewers left by other tests do not matter.
        int count = 0;
        for (Window window : Window.getWindows()) {
            count += countViewers(window);
        }
        return count;
    }

    private static int countViewers(Component c) {
        // Recurses through the whole component tree, so a panel nested at any depth is found.
        int count = c instanceof SequenceViewerPanel ? 1 : 0;
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                count += countViewers(child);
            }
        }
        return count;
    }

    private static String complement(String seq) {
        StringBuilder out = new StringBuilder();
        for (char c : seq.toCharArray()) {
            // Needs an upper-case A, C, G, T strand: each letter's index in ACGT picks its partner
            // in TGCA, so A becomes T and G becomes C.
            out.append("TGCA".charAt("ACGT".indexOf(c)));
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    private static Vector<Integer> complementCounts(SequenceViewerPanel panel) throws Exception {
        // The panel exposes no getter for these counts, so the private field is read by
        // reflection; renaming the field breaks this helper.
        Field field = SequenceViewerPanel.class.getDeclaredField("fComplementBaseCounts");
        field.setAccessible(true);
        return (Vector<Integer>) field.get(panel);
    }

    private static String orfs(DNASequence dna, int frame) {
        StringBuilder out = new StringBuilder();
        // The map is keyed "Frame1" to "Frame6"; each ORF is written as start-end:translation,
        // separated by spaces, so an empty frame gives "".
        for (Object o : (List<?>) dna.getORFALLFrames().get("Frame" + frame)) {
            ORFData orf = (ORFData) o;
            out.append(orf.getStart()).append('-').append(orf.getEnd()).append(':')
                    .append(orf.getAATranslation()).append(' ');
        }
        return out.toString().trim();
    }

    // ---- jobs ----

    @Test
    public void strandsComplementReverseComplementAndBack() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        String seq = panel.getSequence().getSequenceString();
        String comp = complement(seq);
        AbstractViewManager view = panel.getSeqViewManager();

        run(() -> panel.getComplementAction().actionPerformed(event()));
        // The complement arrives after the action returns, so the wait checks both the view's text
        // and that the counts have been filled.
        waitFor(() -> comp.equals(view.getDNAString()) && !complementCounts(panel).isEmpty());
        // complement counts in the struct's order A, C, G, T: A of the complement is T of the strand
        Vector<Integer> counts = complementCounts(panel);
        // Index 0 is A of the complement, which equals the number of T in the original strand;
        // index 1 is C, matching G.
        assertEquals((int) seq.chars().filter(c -> c == 'T').count(), (int) counts.get(0));
        assertEquals((int) seq.chars().filter(c -> c == 'G').count(), (int) counts.get(1));

        String reverse = new StringBuilder(comp).reverse().toString();
        run(() -> panel.getRevComplementAction().actionPerformed(event()));
        // The reverse complement is the complement read backwards, so reversing comp gives the
        // expected view text.
        waitFor(() -> reverse.equals(view.getDNAString()));

        // The assertion follows with no wait, so the test expects selecting the first tree node to
        // switch the view back to the original strand at once, on the event thread.
        run(() -> panel.fNavigationTree.setSelectionPath(
                new TreePath(((CheckTreeNode) panel.fRootNode.getChildAt(0)).getPath())));
        assertEquals(seq, onEDT(view::getDNAString));
    }

    @Test
    public void orfsInSixFramesMatchTheAnnotatedReverseCDS() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        DNASequence dna = (DNASequence) panel.getSequence();
        run(() -> panel.getORFAction().actionPerformed(event()));
        // The ORF map stays null until the job has stored its result, so a non-null map marks the
        // end of the search.
        waitFor(() -> dna.getORFALLFrames() != null);

        CDSData reverseCDS = dna.getCDS(1);
        // CDS 1 is the record's reverse-strand coding region; its range is still given in
        // direct-strand coordinates.
        assertEquals("301 - 453", reverseCDS.getCDSRange().toString());
        // the reverse-strand ORF of that CDS: direct-strand range, its own translation
        assertEquals("73-126:MPVHLPVLSQNRNVSHL 301-453:" + reverseCDS.getProteinTranslation()
                + " 499-513:MPVS", orfs(dna, 4));
        // an ORF still open at the end of the direct strand runs to the last base
        assertTrue(orfs(dna, 3).endsWith("501-540:MTRAYDWFTIVCP"));
    }

    @Test
    public void fullTranslationFollowsTheGeneticCode() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        DNASequence dna = (DNASequence) panel.getSequence();
        String seq = dna.getSequenceString();
        run(() -> panel.getTranslateAction().actionPerformed(event()));
        // getFullTranslation() holds one string per direct frame; index 0 is frame 1.
        waitFor(() -> panel.getFullTranslation()[0].length() > 0);

        // the first exon of the forward CDS starts at base 21: frame 3, residue 7
        String exon1 = dna.getCDS(0).getProteinTranslation().substring(0, 30);
        // Frames start at bases 1, 2 and 3, and 21 = 3 + 3 * 6, so the codon at base 21 is residue
        // 7 (index 6) of frame 3; 30 residues cover bases 21 to 110.
        assertEquals(exon1, panel.getFullTranslation()[2].substring(6, 36));
        // 540 bases give 180 whole codons in frame 1.
        assertEquals(180, panel.getFullTranslation()[0].length());

        String standard = panel.getFullTranslation()[0];
        // Item 1 of the genetic-code menu selects code 2.
        clickMenuItem(panel, "fGCMenuItems", 1); // Vertebrate Mitochondrial
        assertEquals(2, panel.getGeneticCode());
        // The comparison is by reference, so the wait ends as soon as the job stores a new
        // translation string.
        waitFor(() -> panel.getFullTranslation()[0] != standard);
        String mito = panel.getFullTranslation()[0];
        int changed = 0;
        // Rebuilds frame 1's codons from the strand. Under code 2, TGA reads W instead of stop,
        // and AGA and AGG become stops instead of R. ATA is left out because it reads M rather
        // than I, and every other codon must translate alike.
        for (int r = 0; r < mito.length(); r++) {
            String codon = seq.substring(3 * r, 3 * r + 3);
            if (codon.equals("TGA")) {
                assertEquals('*', standard.charAt(r));
                assertEquals('W', mito.charAt(r));
                changed++;
            } else if (codon.equals("AGA") || codon.equals("AGG")) {
                assertEquals('R', standard.charAt(r));
                assertEquals('*', mito.charAt(r));
                changed++;
            } else if (!codon.equals("ATA")) {
                assertEquals(standard.charAt(r), mito.charAt(r));
            }
        }
        // Makes sure the record holds at least one changed codon in frame 1; otherwise the loop
        // would prove nothing.
        assertTrue(changed > 0);
    }

    @Test
    public void findWordExactAndWithAmbiguitySymbols() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        Selection selection = panel.getSelection();
        // With true the word is matched as written, except for case: lower-case atgtac finds the
        // upper-case strand once, at 1-based positions 21 to 26.
        run(() -> panel.findWords("atgtac", true));
        waitFor(() -> selection.wordSelectionSize() == 1);
        assertEquals("21 - 26", selection.getWordRange(0).toString());

        // R = A/G and N = any base: every ATG followed by one base and AC
        run(() -> panel.findWords("RTGNAC", false));
        // The wait ends once the hit count differs from the one hit left by the exact search.
        waitFor(() -> selection.wordSelectionSize() != 1);
        String seq = panel.getSequence().getSequenceString();
        int expected = 0;
        // Counts each start i whose six letters fit RTGNAC: A or G first, TG at offsets 1-2, any
        // letter at offset 3, and AC at offsets 4-5.
        for (int i = 0; i + 6 <= seq.length(); i++) {
            String w = seq.substring(i, i + 6);
            if ("AG".indexOf(w.charAt(0)) >= 0 && w.startsWith("TG", 1) && w.startsWith("AC", 4)) {
                expected++;
            }
        }
        assertEquals(expected, selection.wordSelectionSize());
    }

    @Test
    public void exportToWorkspaceThenImportOpensAViewer() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        // The ends are given in reverse order; the export still reads bases 21 to 110, which is
        // substring(20, 110) in Java's 0-based indices.
        run(() -> panel.setSelectPositions(110, 21, panel));
        String exon = onEDT(panel::getExportSequence);
        assertEquals(panel.getSequence().getSequenceString().substring(20, 110), exon);

        // An empty answer means success; a name starting with a digit is not a valid variable name
        // and gets a non-empty error text.
        assertEquals("", SequenceViewerMatlab.export_to_ws("exon1", exon));
        assertEquals(exon, Matlab.getVariable("exon1"));
        assertTrue(SequenceViewerMatlab.export_to_ws("1exon", exon).length() > 0);

        int before = onEDT(SequenceViewerJobsTest::countViewers);
        // The new viewer opens later, so its window count is polled; an unknown name comes back
        // inside the error text.
        assertEquals("", SequenceViewerMatlab.open_from_ws("exon1"));
        waitFor(() -> countViewers() == before + 1);
        assertTrue(SequenceViewerMatlab.open_from_ws("noSuchVariable").contains("noSuchVariable"));
    }

    @Test
    public void downloadReadsTheLocalRecordOrAnswersNotFound() throws Exception {
        // Points record lookup at the test data folder. The system property stays set for any
        // later test in the same JVM.
        System.setProperty(SequenceRecords.RECORDS_PROPERTY, DATA.getAbsolutePath());
        int before = onEDT(SequenceViewerJobsTest::countViewers);
        assertEquals("", SequenceViewerMatlab.open_ncbi("SVP00001", "protein"));
        waitFor(() -> countViewers() == before + 1);
        // The folder holds SVT00001 as a .gb record, and both a protein request and an EMBL
        // request for it are expected to answer "not found".
        assertTrue(SequenceViewerMatlab.open_ncbi("SVT00001", "protein").contains("not found"));
        assertTrue(SequenceViewerMatlab.open_embl("SVT00001").contains("not found"));
    }

    @Test
    public void proteinPlotOpensAndCloses() throws Exception {
        SequenceViewerPanel panel = open("SVP00001.gp");
        // Counts showing frames whose title starts with "Protein Plot"; comparing with the count
        // taken before keeps plots left open elsewhere from mattering.
        Callable<Integer> plots = () -> {
            int n = 0;
            for (Frame f : Frame.getFrames()) {
                n += f.isShowing() && f.getTitle().startsWith("Protein Plot") ? 1 : 0;
            }
            return n;
        };
        int before = onEDT(plots);
        run(() -> panel.getProteinPlotAction().actionPerformed(event()));
        waitFor(() -> plots.call() == before + 1);
        // Called from the test thread rather than the event thread, so the closing is polled for.
        panel.closeProteinPlot();
        waitFor(() -> plots.call() == before);
    }

    // ---- rules ----

    /** A protein selection in three-letter mode counts letters: three to a residue. */
    @Test
    public void threeLetterSelectionEdgesCutTheOneLetterString() throws Exception {
        SequenceViewerPanel panel = open("SVP00001.gp");
        String seq = panel.getSequence().getSequenceString();
        // Item 0 of the letter-code menu switches to three-letter code, where residue k covers
        // letters 3k-2 to 3k.
        clickMenuItem(panel, "fLCMenuItems", 0); // three-letter code
        assertTrue(panel.isThreeletterCode());

        // Letters 4 to 9 are exactly residues 2 (letters 4-6) and 3 (letters 7-9), so the export
        // is the one-letter substring(1, 3).
        run(() -> panel.setSelectPositions(4, 9, panel));
        assertEquals(seq.substring(1, 3), onEDT(panel::getExportSequence));
        // Letters 2 to 4 touch residue 1 (letters 1-3) and residue 2 (letter 4), so the export
        // takes both residues: substring(0, 2).
        run(() -> panel.setSelectPositions(2, 4, panel)); // part residues count whole
        assertEquals(seq.substring(0, 2), onEDT(panel::getExportSequence));
        run(() -> panel.getSelectAllAction().actionPerformed(event()));
        assertEquals(seq, onEDT(panel::getExportSequence));

        clickMenuItem(panel, "fLCMenuItems", 1); // one-letter code
        // Back in one-letter code, a one-position selection on the last residue exports just that
        // letter.
        run(() -> panel.setSelectPositions(seq.length(), seq.length(), panel));
        assertEquals(seq.substring(seq.length() - 1), onEDT(panel::getExportSequence));
    }

    /**
     * Frames 1-3 read the direct strand from bases 1, 2, 3, frames 4-6 the reverse complement;
     * every ORF is given by its direct-strand range with its own translation, and an ORF without
     * a stop runs to the end of its strand (base 48 forward, base 1 in reverse).
     */
    @Test
    public void orfCoordinatesPerFrame() throws Exception {
        // Frame 1 example: ATG at bases 13-15, then GGA, then TGA at 19-21; the range 13-21
        // includes the stop codon, but the translation MG does not.
        String seq = "GTTTCCCATTGCATGGGATGATTATCTCAGTGGCATGCATTTTAATAA";
        DNASequence dna = new DNASequence("orf test", seq);
        SequenceViewerPanel panel = open(new SequenceDocument(dna,
                SequenceRecords.countStruct(seq, true), null, null, "orf", ""));
        run(() -> panel.getORFAction().actionPerformed(event()));
        waitFor(() -> dna.getORFALLFrames() != null);

        assertEquals("13-21:MG", orfs(dna, 1));
        assertEquals("35-48:MHFN", orfs(dna, 2));
        assertEquals("18-48:MIISVACILI", orfs(dna, 3));
        assertEquals("1-9:MGN 22-36:MPLR", orfs(dna, 4));
        assertEquals("1-14:MQWE", orfs(dna, 5));
        assertEquals("1-40:MHATEIIIPCNGK", orfs(dna, 6));
    }

    /** Each frame with the chosen code; ambiguity symbols resolve when all their codons agree. */
    @Test
    public void translationPerGeneticCode() throws Exception {
        // Frame 1 reads ATG TGA AGA ATA AAA CTG GCN. GCN still gives A because every GC? codon is
        // alanine. Frame 2 reads six codons, TGT GAA GAA TAA AAC TGG, with two bases left over.
        // Frame 3 reads GTG AAG AAT AAA ACT GGC, leaving the final N.
        String seq = "ATGTGAAGAATAAAACTGGCN";
        DNASequence dna = new DNASequence("code test", seq);
        SequenceViewerPanel panel = open(new SequenceDocument(dna,
                SequenceRecords.countStruct(seq, true), null, null, "code", ""));
        run(() -> panel.getTranslateAction().actionPerformed(event()));
        waitFor(() -> panel.getFullTranslation()[0].length() > 0);
        assertEquals("M*RIKLA", panel.getFullTranslation()[0]);
        assertEquals("CEE*NW", panel.getFullTranslation()[1]);
        assertEquals("VKNKTG", panel.getFullTranslation()[2]);

        // Menu item i + 1 selects code i + 2. Code 2 reads TGA as W, AGA as stop and ATA as M.
        // Code 3 also reads ATA as M and CTG as T, but keeps AGA as R. Code 4 changes only TGA, to
        // W.
        String[] expected = {"MW*MKLA", "MWRMKTA", "MWRIKLA"}; // codes 2, 3, 4
        for (int i = 0; i < expected.length; i++) {
            String before = panel.getFullTranslation()[0];
            clickMenuItem(panel, "fGCMenuItems", i + 1);
            waitFor(() -> panel.getFullTranslation()[0] != before);
            assertEquals(expected[i], panel.getFullTranslation()[0]);
        }
    }
}
