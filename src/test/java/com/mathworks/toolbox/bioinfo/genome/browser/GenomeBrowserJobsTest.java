/*
 * Opens one browser on a small SAM file and a FASTA reference, then exercises it through its real
 * Swing components and actions. The browser is opened once for the class, through the same service
 * calls the host uses, and the view and first alignment track are kept in static fields. Every
 * test shares that one browser, so zoom, selection and toggle state left by one test is what the
 * next one sees. Component work runs on the event dispatch thread through onEDT, and asynchronous
 * results are polled with waitFor.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.find;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.findInDialogs;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.messageOf;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.onEDT;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.waitFor;

import com.mathworks.hostfunctions.genome.BioMap;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIGenomeBrowserServices;
import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.DataPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.DetailsPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AlignmentTrack;
import com.mathworks.toolbox.bioinfo.genome.data.Alignment;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The browser's jobs on data, tried on a browser opened on a small SAM file and FASTA
 * reference as the host opens it: reads under the mouse in the status bar, read selection and
 * details, going to a position (and its messages), zoom keys and regions, toggles in step.
 */
public class GenomeBrowserJobsTest {

    /**
     * Resolved against the working directory when the class loads, so the tests must run from the
     * project root.
     */
    private static final String FASTA = new File("src/test/resources/genome/ref.fa").getAbsolutePath();
    /**
     * Set once in openOnData and shared by every test. JUnit does not fix method order, so each
     * test reads the current scale and origin instead of assuming them.
     */
    private static BrowserViewClient sClient;
    private static BrowserView sView;
    private static AlignmentTrack sTrack;

    @BeforeClass
    public static void openOnData() throws Exception {
        // The BioMap is stored as the host variable bmJobs; the browser is opened and looked up by
        // that name.
        Matlab.setVariable("bmJobs", BioMap.read(new File("src/test/resources/genome/reads.sam")));
        BIGenomeBrowserServices.openBrowser("bmJobs", FASTA);
        // Readiness is reached asynchronously, so it is polled rather than assumed after
        // openBrowser returns.
        waitFor("the browser to be ready", () -> BIGenomeBrowserServices.isBrowserReady("bmJobs"));
        sClient = onEDT(() -> (BrowserViewClient) GenomeBrowserAPI.getInstance().getBrowser("bmJobs").getComponent());
        sView = sClient.getBrowserView();
        // The first track is cast to AlignmentTrack; a different first track fails here with a
        // ClassCastException.
        sTrack = onEDT(() -> (AlignmentTrack) sView.getDataPanel().getAllTracks().get(0));
        // The hover and zoom tests convert between pixels and positions, so they need a scale
        // above zero and laid-out rows; both exist only once the reads have been drawn.
        waitFor("the reads to be drawn", () -> sTrack.getCurrentScale() > 0 && sTrack.getAlignmentRows() != null);
    }

    @AfterClass
    public static void closeDesktop() throws Exception {
        // Closes the shared desktop after the last test.
        GenomeBrowserTestSupport.closeDesktop();
    }

    /** Moves the mouse over the middle of the first read of the first row. */
    private static Alignment hoverFirstRead() throws Exception {
        return onEDT(() -> {
            Alignment read = sTrack.getAlignmentRows().get(0).getAlignments().get(0);
            DataPanel panel = sView.getDataPanel();
            // Pixel = (position − origin) / scale, aimed 5 positions into the read. With start
            // 100, origin 1 and scale 0.5 this gives (100 + 5 − 1) / 0.5 = 208.
            int x = (int) ((read.getStart() + 5 - sTrack.getCurrentOrigin()) / sTrack.getCurrentScale());
            // dispatchEvent delivers the move at once, before onEDT returns. y = 4 lies near the
            // top of the panel, where the first row is drawn.
            panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, x, 4, 0, false));
            return read;
        });
    }

    @Test
    public void theReadUnderTheMouseShowsInTheStatusBarAndItsSelectionInTheDetails() throws Exception {
        final Alignment read = hoverFirstRead();
        String name = onEDT(() -> ((javax.swing.JLabel) find(sClient.getStatusBar(), "SelectedReadName")).getText());
        // The read's value string must name the same read as the status bar; it is also the
        // failure message, to show what was compared.
        assertTrue(read.getValueString(read.getStart()), read.getValueString(read.getStart()).contains("Read name = " + name + "<br>"));

        onEDT(() -> {
            // No read is passed: the action acts on the read under the mouse from the hover above,
            // as the later isSelected check confirms.
            sTrack.getSelectReadAction().actionPerformed(new ActionEvent(sView.getDataPanel(), 0, ""));
            return null;
        });
        String details = onEDT(() -> ((JTextComponent) find(sView, BrowserComponentNames.DETAILS_EDITORPANE.name())).getText());
        assertTrue(details, details.contains(read.getDetailsString()));
        // seq1 is the reference name expected from the test SAM file.
        assertTrue(details, details.contains("Alignment start position = seq1:" + read.getStart()));
        assertTrue(read.isSelected());

        onEDT(() -> {
            // Clearing must deselect the read and empty the details pane; trim allows leftover
            // whitespace in the pane.
            sTrack.getClearReadSelectionsAction().actionPerformed(new ActionEvent(sView.getDataPanel(), 0, ""));
            return null;
        });
        assertFalse(read.isSelected());
        assertEquals("", onEDT(() -> ((JTextComponent) find(sView, BrowserComponentNames.DETAILS_EDITORPANE.name())).getText()).trim());
    }

    @Test
    public void aFailedLongHostCallTellsItsErrorAndEndsTheBusyCursor() throws Exception {
        // Registers a host function that always throws. The long-running call must show its
        // message in a dialog and return the main frame to the default cursor.
        Matlab.register("failingLongCall", (args, nlhs) -> {
            throw new Exception("The call failed.");
        });
        GenomeUtils.doLongRunningFeval("failingLongCall", null);
        assertEquals("The call failed.", GenomeBrowserTestSupport.dialogMessage());
        assertEquals(java.awt.Cursor.DEFAULT_CURSOR,
                (int) onEDT(() -> GenomeDesktop.getInstance().getMainFrame().getCursor().getType()));
    }

    @Test
    public void theDetailsShowAnHtmlDetailsTextAndLeaveItsBufferAlone() throws Exception {
        // The buffer is passed as the event's new value; the last assertion checks that the panel
        // did not modify it.
        final StringBuffer text = new StringBuffer("<html>Read name = r1<br>Location: 5");
        String shown = onEDT(() -> {
            DetailsPanel details = (DetailsPanel) find(sView, BrowserComponentNames.DETAILS_PANEL.name());
            // The event goes straight to the panel, without the controller, to test only how the
            // panel renders DetailsText.
            details.modelPropertyChange(new java.beans.PropertyChangeEvent(sView, "DetailsText", null, text));
            javax.swing.text.Document doc = ((JTextComponent) details.getTextPanel()).getDocument();
            return doc.getText(0, doc.getLength());
        });
        // The document holds the rendered text, not the HTML source, so the tags must be gone
        // while the text remains.
        assertTrue(shown, shown.contains("Read name = r1") && !shown.contains("<"));
        assertEquals("<html>Read name = r1<br>Location: 5", text.toString());
    }

    @Test
    public void goesToAPositionAndTellsWhatIsWrongWithOne() throws Exception {
        final JTextField field = onEDT(() -> (JTextField) find(sView.getParent().getParent(), BrowserComponentNames.GOTO_POSITION_TEXTFIELD.name()));
        final DataPanel panel = sView.getDataPanel();
        // zoom in three steps with the + key, so the view shows a part of the reference
        double scale = sTrack.getCurrentScale();
        // Key listeners are called directly, three + presses in one EDT call, and the panel is
        // painted at once in the same call before the scale is polled.
        onEDT(() -> {
            for (int i = 0; i < 3; i++) {
                for (KeyListener l : panel.getKeyListeners()) {
                    l.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_PLUS, '+'));
                }
            }
            panel.paintImmediately(panel.getVisibleRect());
            return null;
        });
        // Only requires the scale to drop below half of its starting value.
        waitFor("the zoom", () -> sTrack.getCurrentScale() < scale / 2);

        onEDT(() -> {
            field.setText("300");
            // postActionEvent fires the field's action listeners, as pressing Enter would.
            field.postActionEvent();
            panel.paintImmediately(panel.getVisibleRect());
            return null;
        });
        double origin = sTrack.getCurrentOrigin();
        // Centre = origin + scale × width / 2. With origin 250, scale 0.1 and width 1000 this
        // gives 300.
        double centre = origin + sTrack.getCurrentScale() * panel.getWidth() / 2;
        // The tolerance of 2 × scale + 1 allows for rounding of the origin to whole pixels and
        // positions.
        assertEquals(300, centre, 2 * sTrack.getCurrentScale() + 1);

        // the next region starts where this one ended
        onEDT(() -> {
            // With false, the origin is expected to move back by one panel width of positions
            // (origin − scale × width), to within 1.
            sView.goToNewRegion(false);
            panel.paintImmediately(panel.getVisibleRect());
            return null;
        });
        assertEquals(origin - sTrack.getCurrentScale() * panel.getWidth(), sTrack.getCurrentOrigin(), 1.0);

        // Blank, non-integer and negative entries must each produce the quoted message.
        assertEquals("A position must be specified.", messageOf(() -> {
            field.setText(" ");
            field.postActionEvent();
        }));
        assertEquals("12x is not a valid integer value.", messageOf(() -> {
            field.setText("12x");
            field.postActionEvent();
        }));
        assertEquals("-5 is not a positive integer value.", messageOf(() -> {
            field.setText("-5");
            field.postActionEvent();
        }));
    }

    @Test
    public void theToolBarMenuAndContextMenuTogglesStayInStep() throws Exception {
        final JFrame frame = onEDT(() -> (JFrame) GenomeDesktop.getInstance().getMainFrame());
        AbstractButton toggle = onEDT(() -> {
            for (Component c : sClient.getToolBar().getComponents()) {
                // The toolbar toggle is found by its text; null when missing, which assertNotNull
                // reports.
                if (c instanceof AbstractButton && "Show All Bases".equals(((AbstractButton) c).getText())) {
                    return (AbstractButton) c;
                }
            }
            return null;
        });
        assertNotNull(toggle);
        onEDT(() -> {
            // doClick is called on the EDT; it fires the toggle's action listeners, just as a real
            // click does.
            toggle.doClick();
            return null;
        });
        assertTrue(sTrack.isShowAllBases());
        // The same setting must appear as a checked item in the menu bar. getMenu returns null for
        // entries that are not a JMenu, hence the guard.
        boolean inMenu = onEDT(() -> {
            for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
                JMenu menu = frame.getJMenuBar().getMenu(i);
                for (Component item : menu == null ? new Component[0] : menu.getMenuComponents()) {
                    if (item instanceof JCheckBoxMenuItem && "Show All Bases".equals(((JCheckBoxMenuItem) item).getText())) {
                        return ((JCheckBoxMenuItem) item).isSelected();
                    }
                }
            }
            return false;
        });
        assertTrue(inMenu);
        // The data panel's context menu must show the same checked state.
        boolean inContextMenu = onEDT(() -> {
            for (Component item : sView.getDataPanel().getContextMenu().getComponents()) {
                if (item instanceof JCheckBoxMenuItem && "Show All Bases".equals(((JCheckBoxMenuItem) item).getText())) {
                    return ((JCheckBoxMenuItem) item).isSelected();
                }
            }
            return false;
        });
        assertTrue(inContextMenu);
        onEDT(() -> {
            // Clicking again switches it off, so the shared browser returns to its earlier state
            // for the other tests.
            toggle.doClick();
            return null;
        });
        assertFalse(sTrack.isShowAllBases());
    }

    @Test
    public void aRenderAsksForNoOtherWhileSwitchingColorBaseBackgroundDoes() throws Exception {
        // ColorBaseBG makes the view refresh, which renders again
        final java.util.List<String> fired = new java.util.ArrayList<>();
        // Records the name of every property change the track fires.
        java.beans.PropertyChangeListener listener = e -> fired.add(e.getPropertyName());
        onEDT(() -> {
            sTrack.addPropertyChangeListener(listener);
            // One render must fire ShowAllBases but not ColorBaseBG.
            sView.getDataPanel().paintImmediately(sView.getDataPanel().getVisibleRect());
            return null;
        });
        assertTrue(fired.toString(), fired.contains("ShowAllBases") && !fired.contains("ColorBaseBG"));
        onEDT(() -> {
            // Setting true and then false returns the track to its earlier state. The count of
            // exactly 2 shows that the render triggered by each switch adds no further ColorBaseBG
            // event.
            sTrack.setColorBaseBG(true);
            sTrack.setColorBaseBG(false);
            sTrack.removePropertyChangeListener(listener);
            return null;
        });
        assertEquals(2, java.util.Collections.frequency(fired, "ColorBaseBG"));
    }

    @Test
    public void savesThePictureToAPngFileAndPrintsItOnOnePage() throws Exception {
        // The nanoTime suffix keeps the name unique; no extension is typed.
        final File png = new File(System.getProperty("java.io.tmpdir"), "genomeJobs-" + System.nanoTime());
        // invokeLater leaves the test thread free to find and answer the file chooser while
        // saveSnapshot waits on it.
        SwingUtilities.invokeLater(() -> sView.saveSnapshot());
        waitFor("the save dialog", () -> {
            javax.swing.JFileChooser chooser = findInDialogs(javax.swing.JFileChooser.class);
            if (chooser != null) {
                // no extension typed: the PNG filter's is added
                chooser.setSelectedFile(png);
                chooser.approveSelection();
            }
            return chooser != null;
        });
        // The file written is expected to be the chosen name with ".png" added.
        final File written = new File(png.getPath() + ".png");
        // Polled because the file is written only after the dialog is approved.
        waitFor("the picture", () -> written.length() > 0);
        java.awt.image.BufferedImage image = javax.imageio.ImageIO.read(written);
        written.delete();
        assertEquals(sView.getWidth(), image.getWidth());

        java.awt.image.BufferedImage page = new java.awt.image.BufferedImage(600, 800, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.print.PageFormat format = new java.awt.print.PageFormat();
        // Page 0 must exist and page 1 must not, so the picture fits on one page.
        int first = onEDT(() -> sView.print(page.createGraphics(), format, 0));
        int second = onEDT(() -> sView.print(page.createGraphics(), format, 1));
        assertEquals(java.awt.print.Printable.PAGE_EXISTS, first);
        assertEquals(java.awt.print.Printable.NO_SUCH_PAGE, second);
        // something was drawn on the page
        int white = page.getRGB(0, 0);
        boolean drawn = false;
        for (int x = 0; x < 600 && !drawn; x += 3) {
            for (int y = 0; y < 800 && !drawn; y += 3) {
                drawn = page.getRGB(x, y) != white;
            }
        }
        assertTrue(drawn);
    }

    @Test
    public void importsFromTheWorkspaceAndTellsWhatIsMissing() throws Exception {
        final JFrame frame = onEDT(() -> (JFrame) GenomeDesktop.getInstance().getMainFrame());
        // invokeLater keeps the test thread free while the import dialog is open.
        SwingUtilities.invokeLater(() -> BrowserAction.IMPORT_WS_ACTION.getBrowserAction()
                .actionPerformed(new ActionEvent(frame, 0, "")));
        final JDialog[] dialog = new JDialog[1];
        waitFor("the import dialog", () -> {
            for (Window w : Window.getWindows()) {
                // The import dialog is recognised by the import button it contains.
                if (w instanceof JDialog && w.isShowing() && find((JDialog) w, BrowserComponentNames.IMPORT_BUTTON.name()) != null) {
                    dialog[0] = (JDialog) w;
                }
            }
            return dialog[0] != null;
        });
        final JTextField bioMap = (JTextField) find(dialog[0], BrowserComponentNames.BIOMAP_VARIABLE_TEXTFIELD.name());
        final JTextField source = (JTextField) find(dialog[0], BrowserComponentNames.SEQUENCE_FILE_TEXTFIELD.name());
        final AbstractButton importButton = (AbstractButton) find(dialog[0], BrowserComponentNames.IMPORT_BUTTON.name());
        // Clicking with no BioMap name must report it. Next, an unknown variable with a valid
        // FASTA file must report the host's undefined-variable message.
        assertEquals("No BioMap variable name is specified.", messageOf(() -> importButton.doClick()));
        assertEquals("Undefined variable 'noSuchMap'.", messageOf(() -> {
            bioMap.setText("noSuchMap");
            source.setText(FASTA);
            importButton.doClick();
        }));
        // The same BioMap under a new name, so the import opens a second browser.
        Matlab.setVariable("bmImport", Matlab.getVariable("bmJobs"));
        onEDT(() -> {
            bioMap.setText("bmImport");
            importButton.doClick();
            return null;
        });
        // The import succeeded once the new browser is open and the dialog is no longer showing.
        waitFor("the imported browser", () -> GenomeBrowserAPI.getInstance().isBrowserOpen("bmImport") && !dialog[0].isShowing());
        BIGenomeBrowserServices.closeBrowser("bmImport");
        // After the imported browser closes, the shared client must be the selected one again.
        assertTrue(onEDT(() -> GenomeDesktop.getInstance().isClientSelected(sClient)));
    }
}
