/*
 * Drives the viewer as a user would. Dialogs are found by title and answered by typing into their
 * text fields and pressing OK; menu items are clicked, and mouse and key events are dispatched
 * straight to the view panels. Results are read back from the selection, the clipboard, written
 * files, painted pixels or the list of drawn features. Each test opens its viewer through open()
 * or openMade(), which store it in fOpened so that close() can send it a window-closing event
 * afterwards. Error tests swap a host function for one that answers null, to bring up the error
 * dialogs.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.event;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.menuItem;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.onEDT;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.run;
import static com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerTestSupport.waitFor;

import com.mathworks.hostfunctions.sequence.viewer.SequenceRecords;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVToolTipHolder;
import com.mathworks.toolbox.bioinfo.sequence.viewer.CDSData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;
import com.mathworks.toolbox.bioinfo.sequence.viewer.ORFData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerApi;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The sequence viewer's jobs as a user does them: dialogs answered, menu items clicked, mouse
 * events on the views; each checked by what the viewer then shows, selects, copies or writes.
 */
public class SequenceViewerUserJobsTest {

    /**
     * Relative to the working directory, so the tests must run from the project root.
     */
    private static final File DATA = new File("src/test/resources/sequence/viewer");

    /**
     * Set by open() and openMade() and read by close() after each test, so every test needs to
     * open its viewer through one of them.
     */
    private SequenceViewerPanel fOpened;

    private SequenceViewerPanel open(String file) throws Exception {
        fOpened = SequenceViewerApi.openSequenceViewerAndWait(SequenceRecords.read(new File(DATA, file)));
        return fOpened;
    }

    /** Closes the viewers' window, as the user does. */
    @After
    public void close() throws Exception {
        // A WINDOW_CLOSING event goes through the window's own close handling, as the user's close
        // button does, rather than disposing of the window directly.
        run(() -> {
            Window window = SwingUtilities.getWindowAncestor(fOpened);
            window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
        });
    }

    private static String selection(SequenceViewerPanel panel) throws Exception {
        // String.valueOf turns an empty selection into "null", which the ctrl-drag test compares
        // against.
        return onEDT(() -> String.valueOf(panel.getSelection().getSelectionRange()));
    }

    /** Waits for the modal dialog, types the texts into its fields, presses OK; returns its labels. */
    private static String answer(String title, String... texts) throws Exception {
        Dialog[] dialog = new Dialog[1];
        // The action that opens the dialog was queued with invokeLater, so the dialog appears only
        // later and is polled for by exact title; if several match, the last one found is used.
        waitFor(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle().equals(title)) {
                    dialog[0] = (Dialog) w;
                }
            }
            return dialog[0] != null;
        });
        return onEDT(() -> {
            StringBuilder labels = new StringBuilder();
            int field = 0;
            AbstractButton ok = null;
            // Walks the dialog's components depth first. Text fields get the texts in turn, and
            // fields beyond them keep their contents. Each label's text is followed by a '|', and
            // the OK button is remembered.
            for (Component c : all(dialog[0])) {
                if (c instanceof JTextField && field < texts.length) {
                    ((JTextField) c).setText(texts[field++]);
                } else if (c instanceof JLabel) {
                    labels.append(((JLabel) c).getText()).append('|');
                } else if (c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())) {
                    ok = (AbstractButton) c;
                }
            }
            // The labels are gathered before OK is pressed, so the text returned is what the
            // dialog showed while waiting for this answer, including an error from the previous
            // one.
            ok.doClick();
            return labels.toString();
        });
    }

    private static java.util.List<Component> all(Component c) {
        // Puts the component itself first, then all its descendants depth first.
        java.util.List<Component> list = new java.util.ArrayList<>();
        list.add(c);
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                list.addAll(all(child));
            }
        }
        return list;
    }

    private static void mouse(JComponent target, int id, Point p, int modifiers, int clicks) {
        // dispatchEvent delivers the event to the component at once, bypassing the system queue,
        // so a caller on the event thread sees the handler's effects right away; the button is
        // always BUTTON1.
        target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, p.x, p.y,
                                            clicks, false, MouseEvent.BUTTON1));
    }

    /** Paints the panel, which also lists the features it draws. */
    private static BufferedImage paint(JComponent component) {
        // A zero width or height makes the BufferedImage constructor throw, so the component must
        // already be laid out.
        BufferedImage image = new BufferedImage(component.getWidth(), component.getHeight(), BufferedImage.TYPE_INT_RGB);
        component.paint(image.getGraphics());
        return image;
    }

    private static int colouredPixels(JComponent component) {
        BufferedImage image = paint(component);
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int rgb = image.getRGB(x, y);
                // A pixel counts as coloured when its brightest and darkest channels differ by
                // more than 60, so black, white and greys never count.
                int r = (rgb >> 16) & 255, g = (rgb >> 8) & 255, b = rgb & 255;
                count += Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b)) > 60 ? 1 : 0;
            }
        }
        return count;
    }

    /** Clicks the centre of the first drawn feature holding that object. */
    private static void clickFeature(AbstractViewManager manager, Object feature) throws Exception {
        onEDT(() -> {
            JComponent view = manager.getView().getSequencePanel();
            // Painting fills the manager's list of drawn features, which getViewFeature reads; the
            // feature is then matched by identity, not by equals.
            paint(view);
            for (int i = 0; i < manager.getViewFeatureSize(); i++) {
                SVToolTipHolder holder = manager.getViewFeature(i);
                if (holder.getObject() == feature) {
                    Rectangle r = holder.getShape().getBounds();
                    mouse(view, MouseEvent.MOUSE_CLICKED, new Point(r.x + r.width / 2, r.y + r.height / 2), 0, 1);
                    return null;
                }
            }
            throw new AssertionError("not drawn: " + feature);
        });
    }

    @Test
    public void goToSelectsAndScrollsOrAsksAgainOnABadPosition() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        // invokeLater rather than run(): the action waits in a modal dialog, so invokeAndWait
        // would block the test before answer() could reach the dialog.
        SwingUtilities.invokeLater(() -> panel.getGotoAction().actionPerformed(event()));
        // 700 is past the record's 540 bases, so the dialog comes back with a range error. The
        // second answer gives the larger number first and is still selected as 400 - 420.
        answer("Go To", "700");
        assertTrue(answer("Go To", "420", "400").contains("Enter a whole number between 1 and 540."));
        waitFor(() -> panel.getSelection().getSelectionRange() != null);
        assertEquals("400 - 420", selection(panel));
        assertTrue(onEDT(() -> panel.getSelection().getViewingRange().contains(400)));
    }

    @Test
    public void copyAndSaveAsFastaTakeTheSelectionSixtyALine() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        String seq = panel.getSequence().getSequenceString();
        // Before any selection the header comes from the record; once a selection exists it
        // becomes generated text, as checked below.
        String header = onEDT(panel::getDefaultFastaHeader);
        assertEquals("gb|SVT00001| Synthetic test construct svt1, two coding regions.", header);
        run(() -> {
            panel.setSelectPositions(130, 5, panel);
            panel.getCopyAction().actionPerformed(event());
        });
        // Positions 5 to 130 are 126 bases, cut at 60 a line: 0-based 4-64, 64-124 and the last
        // six, 124-130. The clipboard text begins with a newline before them.
        String lines = seq.substring(4, 64) + "\n" + seq.substring(64, 124) + "\n" + seq.substring(124, 130);
        assertEquals("\n" + lines, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        assertTrue(onEDT(panel::getDefaultFastaHeader).startsWith("Generated by MATLAB "));

        File file = File.createTempFile("svsel", ".fa");
        file.deleteOnExit();
        // The file holds '>' and the given header, then the same 60-letter lines, each ending in a
        // newline.
        new SaveFastaDialog(panel, 1).writeFasta(file, header);
        assertEquals(">" + header + "\n" + lines + "\n", new String(Files.readAllBytes(file.toPath())));
    }

    /** The ORF of the reverse CDS in the map, then the CDS in the sequence view. */
    @Test
    public void clickOnAnOrfOrCdsSelectsItForItsTranslation() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        DNASequence dna = (DNASequence) panel.getSequence();
        // CDS 1 is the reverse-strand region 301-453, and its ORF is the second entry of frame 4,
        // after 73-126.
        CDSData cds = dna.getCDS(1);
        run(() -> panel.getORFAction().actionPerformed(event()));
        waitFor(() -> dna.getORFALLFrames() != null);
        ORFData orf = (ORFData) ((java.util.List<?>) dna.getORFALLFrames().get("Frame4")).get(1);
        clickFeature(panel.getMapViewManager(), orf);
        assertEquals("301 - 453", selection(panel));
        // The export dialog built with 2 is expected to offer the protein of the clicked ORF,
        // which equals the CDS's own translation.
        assertEquals(cds.getProteinTranslation(), new ExportToWSDialog(panel, 2).getExportValue());

        run(() -> {
            panel.fNavigationTree.setSelectionPath(new javax.swing.tree.TreePath(
                    ((javax.swing.tree.DefaultMutableTreeNode) panel.fRootNode.getChildAt(0).getChildAt(2)).getPath()));
            panel.getSeqViewManager().setTopIndexByLine(0); // the ORF click scrolled to it
        });
        clickFeature(panel.getSeqViewManager(), dna.getCDS(0));
        // 21 - 263 is CDS 0's whole range, and the export gives its protein translation.
        assertEquals("21 - 263", selection(panel));
        assertEquals(dna.getCDS(0).getProteinTranslation(), onEDT(panel::getExportTransSequence));
    }

    /** A viewer on a made DNA sequence of that many bases, with those CDS. */
    private SequenceViewerPanel openMade(int length, CDSData... cds) throws Exception {
        StringBuilder bases = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // i * 7 % 4 cycles through 0, 3, 2, 1, so the made bases repeat ATGC.
            bases.append("ACGT".charAt(i * 7 % 4));
        }
        fOpened = SequenceViewerApi.openSequenceViewerAndWait(
                SequenceRecords.makeDocument("made", bases.toString(), true, java.util.Arrays.asList(cds), null, null, "made", ""));
        return fOpened;
    }

    /** All three lines fit: Go To on the last line leaves the top line where the scroll bar is. */
    @Test
    public void goToNearTheEndTakesTheTopLineTheScrollBarShows() throws Exception {
        SequenceViewerPanel panel = openMade(123);
        SwingUtilities.invokeLater(() -> panel.getGotoAction().actionPerformed(event()));
        answer("Go To", "110", "100");
        waitFor(() -> panel.getSelection().getSelectionRange() != null);
        assertEquals(0, (int) onEDT(() -> panel.getSeqViewManager().getTopIndex()));
        assertEquals(1, (int) onEDT(() -> panel.getSelection().getViewingRange().getStart()));
    }

    @Test
    public void mapDoubleClickAndCtrlDragScrollTheSequenceView() throws Exception {
        // At 60 letters a line, 12000 bases make 200 lines.
        SequenceViewerPanel panel = openMade(12000); // 200 lines: more than any screen shows
        AbstractViewManager view = panel.getSeqViewManager();
        MapViewManager map = (MapViewManager) panel.getMapViewManager();
        JComponent mapPanel = onEDT(() -> map.getView().getSequencePanel());
        for (int i = 0; i < 10; i++) {
            // Ten zoom steps make each base wide enough that x = xOffset + (p - 0.5) * fGridWidth
            // lands inside base p alone.
            run(map::zoomIn); // up to 12 pixels a base: each position has its own pixels
        }
        int y = map.getYOffset() + map.getGridHeight() / 2;
        // Evaluated when called, so it uses the viewing range after the double click has scrolled;
        // it gives the left edge of the base 31 positions after the first one in view, on the
        // map's middle row.
        Callable<Point> at = () -> new Point((int) (map.getXOffset() + (panel.getSelection().getViewingRange().getStart()
                + 30) * map.fGridWidth), y);

        // the last base of a line out of view goes to the top line
        int end = onEDT(() -> panel.getSelection().getViewingRange().getEnd());
        // The view ends at a line end, so twice that is also a line's last base, past the view.
        // For example, a view ending at 1200 gives target 2400, and the expected top line is 2399
        // / 60 = 39.
        int target = 2 * end;
        run(() -> mouse(mapPanel, MouseEvent.MOUSE_CLICKED, new Point((int) (map.getXOffset() + (target - 0.5f)
                * map.fGridWidth), y), 0, 2));
        assertEquals((target - 1) / view.getLineWidth(), (int) onEDT(view::getTopIndex));
        assertTrue(onEDT(() -> panel.getSelection().getViewingRange().contains(target)));
        int top = onEDT(view::getTopIndex);

        onEDT(() -> {
            // Ctrl is pressed on the panel before the drag, and every mouse event carries
            // CTRL_DOWN_MASK; the test expects this drag to scroll and leave no selection.
            panel.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_CONTROL,
                                          KeyEvent.CHAR_UNDEFINED));
            Point p = at.call();
            mouse(mapPanel, MouseEvent.MOUSE_PRESSED, p, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, 1);
            // 130 bases are two full lines of 60 plus 10, and the expected top line moves back by
            // exactly 2.
            p.x -= (int) (130 * map.fGridWidth);
            mouse(mapPanel, MouseEvent.MOUSE_DRAGGED, p, InputEvent.BUTTON1_DOWN_MASK | InputEvent.CTRL_DOWN_MASK, 0);
            mouse(mapPanel, MouseEvent.MOUSE_RELEASED, p, InputEvent.CTRL_DOWN_MASK, 1);
            return null;
        });
        assertEquals(top - 2, (int) onEDT(view::getTopIndex)); // two lines of 60 back
        assertEquals("null", selection(panel));
    }

    /** Has the host function answer null, as a failed engine call may; the task returned restores it. */
    private static Runnable answerNull(String name) {
        // register returns the function it replaced, and the task returned puts that function
        // back; callers run it in finally so later tests see the real host function.
        Matlab.Function host = Matlab.register(name, (args, nlhs) -> null);
        return () -> Matlab.register(name, host);
    }

    @Test
    public void aFailedTranslationIsShownAndCanBeAskedForAgain() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        Runnable restore = answerNull("get_fulltranslation");
        try {
            // Queued with invokeLater because the error dialog is modal.
            SwingUtilities.invokeLater(() -> panel.getTranslateAction().actionPerformed(event()));
            // With no texts, answer() only reads the labels and presses OK.
            assertTrue(answer("Full Translation Error").contains("Error while translating."));
        } finally {
            restore.run();
        }
        // After the failure, the test expects selecting the first tree node and translating again
        // to produce a translation.
        run(() -> {
            panel.fNavigationTree.setSelectionPath(new javax.swing.tree.TreePath(
                    ((javax.swing.tree.DefaultMutableTreeNode) panel.fRootNode.getChildAt(0)).getPath()));
            panel.getTranslateAction().actionPerformed(event());
        });
        waitFor(() -> panel.getFullTranslation()[0].length() > 0);
    }

    @Test
    public void aFailedOrfSearchIsShownAndLeavesNoOrfDisplay() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        Runnable restore = answerNull("get_orf");
        try {
            SwingUtilities.invokeLater(() -> panel.getORFAction().actionPerformed(event()));
            assertTrue(answer("Find ORF Error").contains("Error while finding ORFs."));
        } finally {
            restore.run();
        }
        // The failed search must leave the viewer with its ORF display off.
        assertFalse(onEDT(panel::isWithORF));
    }

    /** The y of each drawn CDS part of that feature, line by line. */
    private static java.util.List<Double> featureYs(AbstractViewManager manager, Object feature) throws Exception {
        return onEDT(() -> {
            paint(manager.getView().getSequencePanel());
            java.util.List<Double> ys = new java.util.ArrayList<>();
            for (int i = 0; i < manager.getViewFeatureSize(); i++) {
                if (manager.getViewFeature(i).getObject() == feature) {
                    ys.add(manager.getViewFeature(i).getShape().getBounds2D().getY());
                }
            }
            return ys;
        });
    }

    /** With translations on, a lower CDS without protein still leaves room for the upper one's row. */
    @Test
    public void cdsTranslationRowsKeepTheNextLineBelowThem() throws Exception {
        // Both CDS cover bases 1-180, three 60-base lines. The upper one has a 60-residue protein
        // and the lower one has none, so only the upper one has translation rows.
        CDSData upper = new CDSData("a", true, 1, new Range[] {new Range(1, 180)}, "M".repeat(60));
        CDSData lower = new CDSData("b", true, 1, new Range[] {new Range(1, 180)}, null);
        SequenceViewerPanel panel = openMade(180, upper, lower);
        run(() -> panel.fNavigationTree.setSelectionPath(new javax.swing.tree.TreePath(
                ((javax.swing.tree.DefaultMutableTreeNode) panel.fRootNode.getChildAt(0).getChildAt(3)).getPath())));
        AbstractViewManager view = panel.getSeqViewManager();
        double lowerOnLine1 = featureYs(view, lower).get(0);
        double upperOnLine2 = featureYs(view, upper).get(1);
        // line 2's letters, a row above its first CDS, must lie below line 1's lower CDS
        assertTrue(upperOnLine2 - view.getGridHeight() > lowerOnLine1);
    }

    /** Letters of the three-letter text stand for residues: selection, word hits, line numbers. */
    @Test
    public void threeLetterCodeKeepsTheResidues() throws Exception {
        SequenceViewerPanel panel = open("SVP00001.gp");
        // Residue 5 becomes letters 13 to 15 (3 * 5 - 2 to 3 * 5) in three-letter code; switching
        // back below restores 5 - 5.
        run(() -> panel.setSelectPositions(5, 5, panel));
        run(menuItem(panel, "fLCMenuItems", 0)::doClick);
        assertEquals("13 - 15", selection(panel));
        run(() -> panel.findWords("KMPE", true));
        waitFor(() -> panel.getSelection().wordSelectionSize() == 1);

        SequenceViewManager view = (SequenceViewManager) panel.getSeqViewManager();
        JComponent seqPanel = onEDT(() -> view.getView().getSequencePanel());
        int[] wordX = onEDT(() -> {
            BufferedImage image = paint(seqPanel);
            // Scans the middle row of the first line for pixels in the word-hit colour (WORD_COLOR
            // darkened, alpha ignored) to find the hit's leftmost and rightmost pixel.
            int y = view.getGridHeight() / 2;
            int first = -1, last = -1;
            for (int x = 0; x < image.getWidth(); x++) {
                if ((image.getRGB(x, y) & 0xffffff) == (AbstractViewManager.WORD_COLOR.darker().getRGB() & 0xffffff)) {
                    first = first < 0 ? x : first;
                    last = x;
                }
            }
            return new int[] {first, last};
        });
        // KMPE are residues 11-14: letters 31-42 of "LysMetProGlu"
        assertEquals(31, view.transformToSequenceCoords(new Point(wordX[0] + 2, 5), 0).x);
        // Each edge is moved 2 pixels inward, so the point falls inside the first or last letter
        // cell of the hit.
        assertEquals(42, view.transformToSequenceCoords(new Point(wordX[1] - 2, 5), 0).x);
        // the last line starts at residue 101: the number column has room for three digits
        assertEquals(3, view.fMaxLineNumDigit);

        run(menuItem(panel, "fLCMenuItems", 1)::doClick);
        assertEquals("5 - 5", selection(panel));
    }

    @Test
    public void aminoAcidColourSchemesRecolourTheProteinAndNoneLeavesItPlain() throws Exception {
        SequenceViewerPanel panel = open("SVP00001.gp");
        JComponent seqPanel = onEDT(() -> panel.getSeqViewManager().getView().getSequencePanel());
        RepaintManager repaints = RepaintManager.currentManager(seqPanel);
        // Before each click the panel is left with no pending repaint, so a dirty region seen
        // right after doClick comes from the scheme change; None must then colour no pixel, and
        // Zappo more than 100.
        for (int item : new int[] {0, 4}) { // None, Zappo
            waitFor(() -> repaints.getDirtyRegion(seqPanel).isEmpty());
            JMenuItem scheme = menuItem(panel, "fCSMenuItems", item);
            assertTrue(onEDT(() -> {
                scheme.doClick();
                return !repaints.getDirtyRegion(seqPanel).isEmpty();
            }));
            int coloured = onEDT(() -> colouredPixels(seqPanel));
            assertTrue(item == 0 ? coloured == 0 : coloured > 100);
        }
    }

    /** The panels of every open viewer whose sequence is that string. */
    private static int viewersOf(String seq) {
        int n = 0;
        for (Window w : Window.getWindows()) {
            for (Component c : all(w)) {
                // The case-insensitive comparison counts a viewer whatever case it shows the bases
                // in; panels with no sequence are skipped.
                n += c instanceof SequenceViewerPanel && ((SequenceViewerPanel) c).getSequence() != null
                     && seq.equalsIgnoreCase(((SequenceViewerPanel) c).getSequence().getSequenceString()) ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void importFromWorkspaceAsksAgainForAnEmptyOrUnknownName() throws Exception {
        SequenceViewerPanel panel = open("SVT00001.gb");
        // The import dialog is answered first with an empty name, then with an unknown one, then
        // with the real variable. After each bad name the dialog comes back with an error label,
        // and the bare answer() reads it and presses OK, which brings the dialog back for the next
        // try.
        Matlab.setVariable("svImport", "MKVLAAGIW");
        SwingUtilities.invokeLater(() -> panel.getImportWSAction().actionPerformed(event()));
        answer("Import from Workspace", "");
        assertTrue(answer("Import from Workspace").contains("Enter the name of a workspace variable."));
        answer("Import from Workspace", "svNothing");
        assertTrue(answer("Import from Workspace").contains("Undefined variable 'svNothing'."));
        answer("Import from Workspace", "svImport");
        waitFor(() -> viewersOf("MKVLAAGIW") == 1);
    }

    @Test
    public void emblDownloadFromTheDialogOpensTheRecord() throws Exception {
        // Written as an EMBL flat file: the regex adds a space after every ten letters, then come
        // the base count 60 and the "//" terminator.
        String seq = "gctaaagacaattacataacatgtacgtaactctggggcaatataacgcgaagatgcctg";
        File folder = Files.createTempDirectory("svembl").toFile();
        File record = new File(folder, "SVE00001.embl");
        Files.write(record.toPath(), ("ID   SVE00001; SV 1; linear; genomic DNA; STD; SYN; 60 BP.\nXX\nAC   SVE00001;\nXX\n"
                + "DE   EMBL stand-in record.\nXX\nSQ   Sequence 60 BP;\n     " + seq.replaceAll("(.{10})", "$1 ")
                + "     60\n//\n").getBytes());
        record.deleteOnExit();
        folder.deleteOnExit();
        // Points record lookup at the temporary folder; the accession is typed in lower case in
        // the dialog and is expected to find SVE00001.embl.
        System.setProperty(SequenceRecords.RECORDS_PROPERTY, folder.getPath());
        SequenceViewerPanel panel = open("SVP00001.gp");
        SwingUtilities.invokeLater(() -> panel.getDownloadEMBLAction().actionPerformed(event()));
        answer("Download from EMBL", "sve00001");
        // viewersOf compares without case, so the lower-case bases match however the new viewer
        // stores them.
        waitFor(() -> viewersOf(seq) == 1);
    }
}
