/*
 * Drives one genome browser through view changes made the way a user makes them: a double click, a
 * drag on the overview, a preference change and the File > Open action. The browser is opened once
 * on the reads of a SAM file, put in the workspace as bmViews, with a FASTA reference. Events are
 * dispatched on the event thread through onEDT, and results that arrive later are polled with
 * waitFor until the position field, the track or a dialog shows them. The view and its first track
 * sit in static fields set once before the tests, so each test starts from the view the one before
 * it left.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.dialogMessage;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.find;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.findInDialogs;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.onEDT;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.waitFor;

import com.mathworks.hostfunctions.genome.BioMap;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIGenomeBrowserServices;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.DataPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AlignmentTrack;
import com.mathworks.toolbox.bioinfo.genome.data.Alignment;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignmentRow;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Jobs that change the view of a browser opened on a small SAM file and FASTA reference: mouse
 * zoom from the first view, dragging the overview box, a new mapping-quality preference, and
 * File > Open. The first test needs the view as it opened, so the order is fixed.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GenomeBrowserViewChangesTest {

    /**
     * Relative to the working directory the tests run in; both the SAM file and the reference are
     * read from here.
     */
    private static final String DIR = "src/test/resources/genome/";
    /**
     * Set once in openOnData and shared by every test, so a later test sees the zoom and position
     * an earlier one left.
     */
    private static BrowserView sView;
    /**
     * The first track of the data panel, cast to an alignment track; hasRead and the load waits go
     * through its rows and load state.
     */
    private static AlignmentTrack sTrack;

    /** The text of the position-range field (on the event thread). */
    private static String positionField() {
        // Looked up by component name on each call, so the text is always the field's current one;
        // it reads start - end, e.g. 1 - 400, which the tests split on " - ".
        return find(GenomeDesktop.getInstance().getMainFrame(), JTextField.class,
                BrowserComponentNames.REFERNCE_POSITION_TEXTFIELD.name()).getText();
    }

    /**
     * Whether any loaded read's details carry that read name; the trailing newline keeps a name
     * such as lowq from matching a longer name that begins with it.
     */
    private static boolean hasRead(String name) {
        for (ReadAlignmentRow row : sTrack.getAlignmentRows()) {
            for (Alignment read : row.getAlignments()) {
                if (read.getDetailsString().contains("Read name = " + name + "\n")) {
                    return true;
                }
            }
        }
        return false;
    }

    @BeforeClass
    public static void openOnData() throws Exception {
        // The reads go into the workspace under bmViews, the name the browser is opened on and
        // later looked up by.
        Matlab.setVariable("bmViews", BioMap.read(new File(DIR + "reads.sam")));
        BIGenomeBrowserServices.openBrowser("bmViews", new File(DIR + "ref.fa").getAbsolutePath());
        // The view is fetched only once isBrowserReady reports true, polled on the event thread
        // every 50 ms for up to 15 seconds.
        waitFor("the browser to be ready", () -> BIGenomeBrowserServices.isBrowserReady("bmViews"));
        sView = onEDT(() -> ((BrowserViewClient) GenomeBrowserAPI.getInstance().getBrowser("bmViews").getComponent()).getBrowserView());
        sTrack = onEDT(() -> (AlignmentTrack) sView.getDataPanel().getAllTracks().get(0));
    }

    @AfterClass
    public static void closeDesktop() throws Exception {
        GenomeBrowserTestSupport.closeDesktop();
    }

    @Test
    public void aDoubleClickOnTheFirstViewZoomsInAndThePositionFieldFollows() throws Exception {
        // wide enough for a minimum zoom above 0: the first view is raised to it
        onEDT(() -> {
            GenomeDesktop.getInstance().getMainFrame().setSize(1600, 700);
            GenomeDesktop.getInstance().getMainFrame().validate();
            return null;
        });
        // Waits for both the layout and the field: 1 - 400 is the whole 400-base reference, shown
        // once the wider panel is taken in.
        waitFor("the wide view", () -> sView.getDataPanel().getWidth() >= 1400 && "1 - 400".equals(positionField()));
        final DataPanel panel = sView.getDataPanel();
        onEDT(() -> {
            // near the left end, so the origin stays at 1
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0, 0, 2, panel.getHeight() - 5, 2, false));
            return null;
        });
        // dispatchEvent runs the listeners at once on this thread, so the field can be read on the
        // next event-thread call without a wait.
        String field = onEDT(() -> positionField());
        assertTrue(field, field.startsWith("1 - "));
        // The prefix "1 - " is four characters, so the rest is the end; 1 - 200 passes, while the
        // unchanged 1 - 400 fails.
        int end = Integer.parseInt(field.substring(4));
        assertTrue(field, end > 100 && end < 300);
    }

    @Test
    public void draggingTheOverviewBoxMovesTheViewAsFar() throws Exception {
        final JComponent overview = sView.getOverview();
        // The start before the drag; it comes after the zoom, so it need not be 1.
        int start = Integer.parseInt(onEDT(() -> positionField()).split(" - ")[0]);
        final int width = onEDT(() -> overview.getWidth());
        java.awt.Rectangle dirty = onEDT(() -> {
            // painted first: the overview takes its bases per pixel from the paint
            overview.paintImmediately(overview.getVisibleRect());
            int y = overview.getHeight() / 2;
            // Pressed at a tenth of the width and dragged through a quarter to a half: four tenths
            // of the width in all.
            overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, width / 10, y, 1, false));
            overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, width / 4, y, 1, false));
            RepaintManager manager = RepaintManager.currentManager(overview);
            // Clearing the dirty region after the first drag step leaves only what the second step
            // asks to repaint.
            manager.markCompletelyClean(overview);
            overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK, width / 2, y, 1, false));
            // the box follows the mouse while it is dragged
            java.awt.Rectangle toPaint = manager.getDirtyRegion(overview);
            // Released at the last drag point, so the release adds no movement.
            overview.dispatchEvent(new MouseEvent(overview, MouseEvent.MOUSE_RELEASED, 0, 0, width / 2, y, 1, false));
            return toPaint;
        });
        assertFalse(dirty.isEmpty());
        // dragged 40% of the reference's 400 bases to the right
        int moved = Integer.parseInt(onEDT(() -> positionField()).split(" - ")[0]) - start;
        // Four tenths of 400 bases is 160; the delta of 3 allows for rounding of the bases per
        // pixel.
        assertEquals(160, moved, 3);
    }

    @Test
    public void aNewMappingQualityThresholdRefetchesTheReadsAndCompletesTheLoad() throws Exception {
        // At the threshold in force when the test starts, the read named lowq is not among the
        // loaded reads.
        assertFalse(hasRead("lowq"));
        try {
            onEDT(() -> {
                BIPreference.setMappingQualityThreshold(0);
                return null;
            });
            // The wait also needs isLoadComplete, so lowq must be present in a finished load and
            // not only while the load is still running.
            waitFor("the reads of mapping quality 0", () -> sTrack.isLoadComplete() && hasRead("lowq"));
        } finally {
            onEDT(() -> {
                BIPreference.setMappingQualityThreshold(20);
                return null;
            });
        }
        // Outside the finally: after the reset the track must load again and drop lowq.
        waitFor("the reads above 20 again", () -> sTrack.isLoadComplete() && !hasRead("lowq"));
    }

    /** Chooses FILE in the dialog of File > Open. */
    private static void openFile(final File file) throws Exception {
        // Queued rather than waited for, so this thread stays free to find the chooser the action
        // shows and answer it.
        SwingUtilities.invokeLater(() -> BrowserAction.OPEN_FILE_ACTION.getBrowserAction()
                .actionPerformed(new ActionEvent(sView, 0, "")));
        // Selecting the file and approving it closes the chooser as if Open were pressed; polling
        // goes on until a shown dialog holds a chooser.
        waitFor("the open dialog", () -> {
            JFileChooser chooser = findInDialogs(JFileChooser.class);
            if (chooser != null) {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
            return chooser != null;
        });
    }

    @Test
    public void fileOpenShowsTheChosenFileOrTellsWhyNot() throws Exception {
        // A temporary .sam file whose text is not SAM, deleted when the JVM exits.
        File bad = File.createTempFile("genomeViews", ".sam");
        bad.deleteOnExit();
        java.nio.file.Files.write(bad.toPath(), "not a SAM file\n".getBytes());
        openFile(bad);
        // The failure comes back as a message dialog, which dialogMessage closes; the message must
        // name the file.
        String message = dialogMessage();
        assertTrue(message, message.contains(bad.getName()));

        // the reads of a SAM file open in a browser named after it
        openFile(new File(DIR + "reads.sam").getAbsoluteFile());
        // The new browser is named reads, the file's name without .sam; it must be both open and
        // ready before it is closed.
        waitFor("the browser on the file", () -> GenomeBrowserAPI.getInstance().isBrowserOpen("reads")
                && GenomeBrowserAPI.getInstance().isBrowserReady("reads"));
        // Closed here so that only the bmViews browser is left when the desktop closes after the
        // class.
        BIGenomeBrowserServices.closeBrowser("reads");
    }
}
