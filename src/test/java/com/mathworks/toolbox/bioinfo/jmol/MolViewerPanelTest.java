/*
 * Drives one MolViewerPanel, built on the event thread through MolViewerInitializer and shown in a
 * frame with its control panel. The tests cover loading, display styles, colouring, show options,
 * model switching, the script console, export, printing and cleanup. Every callback the panel
 * offers feeds one shared list, cleared before each test, so tests can check what was posted and
 * in which order. Scripts and label updates are queued, so tests call flush or state before
 * reading results, and most begin with loadPdb to start from the same two-model file with an empty
 * list.
 */
package com.mathworks.toolbox.bioinfo.jmol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.mwswing.MJFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openscience.jmol.app.ScriptWindow;

/**
 * The molecule viewer's jobs, run as the host runs them: the panel is built behind the licence
 * check through MolViewerInitializer, placed with its control panel in a frame, and driven
 * through its public methods and its controls.
 */
public class MolViewerPanelTest {

    /**
     * Created once in openViewer and disposed in closeViewer, so each test sees whatever display
     * state earlier tests left unless it reloads a file.
     */
    private static MolViewerPanel sPanel;
    private static MJFrame sFrame;
    /**
     * Copy-on-write so the test thread can read and clear the list while callbacks add to it.
     */
    private static final List<Object> sPosted = new CopyOnWriteArrayList<>();

    @Rule
    public TemporaryFolder fFolder = new TemporaryFolder();

    @BeforeClass
    public static void openViewer() throws Exception {
        sPanel = newPanel();
        // Each listener keeps only the first element of the payload array it receives.
        sPanel.getShowCallback().addListener(d -> sPosted.add(d[0]));
        sPanel.getModelInfoCallback().addListener(d -> sPosted.add(d[0]));
        sPanel.getNotifyFileLoadedCallback().addListener(d -> sPosted.add(d[0]));
        sPanel.getNotifyFileFailLoadedCallback().addListener(d -> sPosted.add(d[0]));
        // The frame is built and shown on the event thread; waitFor then polls isViewerReady, so
        // no test starts before the viewer reports ready.
        SwingUtilities.invokeAndWait(() -> {
            sFrame = new MJFrame("Molecule Viewer");
            sFrame.getContentPane().add(sPanel, BorderLayout.CENTER);
            sFrame.getContentPane().add(sPanel.getControlPanel(), BorderLayout.SOUTH);
            sFrame.setSize(800, 700);
            sFrame.setVisible(true);
        });
        waitFor(sPanel::isViewerReady);
    }

    @AfterClass
    public static void closeViewer() throws Exception {
        // cleanup runs before dispose, both on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            sPanel.cleanup();
            sFrame.dispose();
        });
    }

    @Before
    public void clearPosted() {
        // Drops payloads left by the previous test, so counts and indices in each test start at
        // zero.
        sPosted.clear();
    }

    private static MolViewerPanel newPanel() throws Exception {
        // The initializer runs on the event thread and its result is cast back to the panel type.
        return (MolViewerPanel) AWTUtilities.invokeAndWait(new MolViewerPanel.MolViewerInitializer());
    }

    private static String path(String name) throws Exception {
        // Resolves a resource next to this class to a file-system path, the form loadModelFile
        // takes.
        return new File(MolViewerPanelTest.class.getResource(name).toURI()).getPath();
    }

    private static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 250 times at 20 ms, about five seconds, then asserts once more, so a
        // condition still false fails with "timed out".
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets the event thread run what was queued (the scripts and label updates). */
    private static void flush() throws Exception {
        // Two empty round trips: the first waits for what is already queued, the second for
        // anything that work posted in turn.
        SwingUtilities.invokeAndWait(() -> { });
        SwingUtilities.invokeAndWait(() -> { });
    }

    private static String state() throws Exception {
        flush();
        // The state is script text, so tests check settings by substring, for example "spacefill
        // 100%;".
        return sPanel.getJmolViewer().getStateInfo();
    }

    /**
     * Depth-first search for the first component of the type. With text null any match is taken;
     * otherwise only a button or label whose text equals it matches, so find(controlPanel,
     * AbstractButton.class, "Cartoon") returns the first button labelled Cartoon in component
     * order.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                    || (c instanceof JLabel && text.equals(((JLabel) c).getText()))))
                return type.cast(c);
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    private static AbstractButton control(String label) {
        // Fails with the label as the message when no control has that text.
        AbstractButton button = find(sPanel.getControlPanel(), AbstractButton.class, label);
        assertNotNull(label, button);
        return button;
    }

    private static void click(String label) throws Exception {
        // doClick runs on the event thread, and invokeAndWait returns only after the click's
        // listeners have run.
        SwingUtilities.invokeAndWait(() -> control(label).doClick());
    }

    private static void loadPdb() throws Exception {
        // Loads the two-model PDB and flushes, then clears the posted list so each test checks
        // only what its own actions post.
        sPanel.loadModelFile(path("twomodels.pdb"));
        flush();
        sPosted.clear();
    }

    /** What the callbacks posted, of one payload type. */
    private static <T> List<T> posted(Class<T> type) {
        // Filters by runtime class and keeps posting order; after a PDB load,
        // posted(Boolean.class) is expected to hold a single TRUE.
        return sPosted.stream().filter(type::isInstance).map(type::cast).collect(java.util.stream.Collectors.toList());
    }

    private static ScriptWindow scriptWindow(MolViewerPanel panel) throws Exception {
        // The script window is reached through the private field fScriptWindow by reflection, so
        // renaming that field breaks these tests.
        Field field = MolViewerPanel.class.getDeclaredField("fScriptWindow");
        field.setAccessible(true);
        return (ScriptWindow) field.get(panel);
    }

    private static String consoleText() throws Exception {
        flush();
        // Reads the text area of the first showing ScriptWindow; with no console showing it
        // returns an empty string, and the later contains checks fail.
        for (Window w : Window.getWindows())
            if (w instanceof ScriptWindow && w.isShowing())
                return find((ScriptWindow) w, JTextArea.class, null).getText();
        return "";
    }

    @Test
    public void licenceServiceRefusesTheViewer() {
        // The static entry point is expected to return 1 here rather than a panel.
        assertEquals(1, MolViewerPanel.getMolViewerPanel());
    }

    @Test
    public void loadPdbFillsModelListLabelAndCallbacks() throws Exception {
        sPanel.loadModelFile(path("twomodels.pdb"));
        flush();
        // One model-info payload is posted for the load, and the last payload posted is Boolean
        // TRUE.
        assertEquals(1, posted(MolViewerPanel.ModelInfoData.class).size());
        MolViewerPanel.ModelInfoData info = posted(MolViewerPanel.ModelInfoData.class).get(0);
        assertEquals("1TST", info.name);
        assertTrue(info.isunitcell);
        assertTrue(info.ispdb);
        assertEquals(Arrays.asList(Boolean.TRUE), posted(Boolean.class));
        assertEquals(Boolean.TRUE, sPosted.get(sPosted.size() - 1));

        // getModelSetInfo must return exactly this string, and a label in the panel must show it;
        // the runs of five spaces are part of the check.
        String expected = "1TST (2 models)     Atoms: 7  Bonds: 5  Groups: 3  Chains: 1  Polymer: 1  Model: 1     ";
        assertEquals(expected, sPanel.getModelSetInfo());
        assertNotNull(find(sPanel, JLabel.class, expected));
        assertTrue(sPanel.getControlPanel().isVisible());
        JList list = find(sPanel.getControlPanel(), JList.class, null);
        // Two models give three list entries: one per model, then "All Models" last.
        assertEquals(3, list.getModel().getSize());
        assertEquals("Model 2", ((AbstractButton) list.getModel().getElementAt(1)).getText());
        assertEquals("All Models", ((AbstractButton) list.getModel().getElementAt(2)).getText());
        assertTrue(control("Unit Cell").isEnabled());
        assertTrue(control("Cartoon").isEnabled());
    }

    @Test
    public void loadXyzDisablesStructuresAndUnitCell() throws Exception {
        loadPdb();
        // Loading an XYZ file after the PDB checks that the PDB-only controls turn off and that
        // nothing of the earlier file remains in the model list or the console title.
        sPanel.loadModelFile(path("water.xyz"));
        flush();
        MolViewerPanel.ModelInfoData info = posted(MolViewerPanel.ModelInfoData.class).get(0);
        assertEquals("water", info.name);
        assertFalse(info.isunitcell);
        assertFalse(info.ispdb);
        assertEquals("water     Atoms: 3  Bonds: 2  Groups: 0  Chains: 0  Polymer: 0       ", sPanel.getModelSetInfo());
        assertFalse(control("Unit Cell").isEnabled());
        assertFalse(control("Cartoon").isEnabled());
        // A single-model file leaves the list with one entry.
        assertEquals(1, find(sPanel.getControlPanel(), JList.class, null).getModel().getSize());
        String title = scriptWindow(sPanel).getTitle();
        assertTrue(title, title.endsWith(": water") && !title.contains("1TST"));
    }

    @Test
    public void failedLoadPostsFailureAndNamesTheFile() throws Exception {
        // Two kinds of failure: a path that does not exist in the temporary folder, and a resource
        // that exists but is not a structure. The list is cleared for each file because each load
        // must post exactly one failure payload.
        for (String file : new String[] {new File(fFolder.getRoot(), "missing.pdb").getPath(), path("notastructure.txt")}) {
            sPosted.clear();
            sPanel.loadModelFile(file);
            flush();
            assertEquals(1, sPosted.size());
            MolViewerPanel.NotifyFileFailLoadedData failure = posted(MolViewerPanel.NotifyFileFailLoadedData.class).get(0);
            assertEquals(file, failure.filename);
            assertFalse(failure.errormsg.isEmpty());
            assertFalse(failure.loaded);
            // The failure also appears as a label naming the file path.
            assertNotNull(find(sPanel, JLabel.class, "Load " + file + " failed."));
        }
    }

    @Test
    public void displayStylesSetAtomsAndBonds() throws Exception {
        loadPdb();
        click("Spacefill");
        // Each style is checked by the spacefill and wireframe pair it writes into the state:
        // Spacefill gives 100% with wireframe off, so Atoms is selected and Bonds is not.
        assertTrue(state().contains("spacefill 100%;\nwireframe off;"));
        assertTrue(control("Atoms").isSelected());
        assertFalse(control("Bonds").isSelected());
        click("Stick");
        assertTrue(state().contains("spacefill off;\nwireframe 0.3;"));
        click("Wireframe");
        assertTrue(state().contains("spacefill off;\nwireframe on;"));
        click("Ball and Stick");
        assertTrue(state().contains("spacefill 23%;\nwireframe 0.15;"));
        // Clicking Bonds from ball and stick turns bonds off and keeps the 23% atom size.
        click("Bonds");
        assertTrue(state().contains("spacefill 23%;\nwireframe off;"));
    }

    @Test
    public void structureHidesAtomsAndBondsUntilNoneIsShown() throws Exception {
        loadPdb();
        // Showing any structure switches atoms and bonds off. They return at ball-and-stick size
        // only after the last structure is turned off: here Cartoon goes off first and atoms stay
        // hidden until Trace goes off too.
        click("Cartoon");
        click("Trace");
        String s = state();
        assertTrue(s.contains("cartoon on;") && s.contains("trace on;"));
        assertTrue(s.contains("spacefill off;\nwireframe off;"));
        assertFalse(control("Atoms").isSelected());
        click("Cartoon");
        assertTrue(state().contains("cartoon off;"));
        assertFalse(control("Atoms").isSelected());
        click("Trace");
        assertTrue(state().contains("spacefill 23%;\nwireframe 0.15;"));
        assertTrue(control("Atoms").isSelected() && control("Bonds").isSelected());
    }

    @Test
    public void colourSchemeGoesToTheChosenTargetAndIsRemembered() throws Exception {
        loadPdb();
        JComboBox combo = find(sPanel.getControlPanel(), JComboBox.class, null);
        // The combo box chooses which target the scheme buttons colour, and each target keeps its
        // own choice. Switching targets back reselects Chain for Cartoon and Amino for Atoms.
        // Structure was clicked before Chain, but only Chain remains in the state.
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("Cartoon"));
        click("Structure");
        click("Chain");
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("Atoms"));
        click("Amino");
        String s = state();
        assertTrue(s.contains("color atoms amino;") && s.contains("color cartoon chain;"));
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("Cartoon"));
        assertTrue(control("Chain").isSelected());
        SwingUtilities.invokeAndWait(() -> combo.setSelectedItem("Atoms"));
        assertTrue(control("Amino").isSelected());
    }

    @Test
    public void showCheckBoxesSendScriptsAndPostTheirItem() throws Exception {
        loadPdb();
        SwingUtilities.invokeAndWait(() -> {
            // Items set through setShowCheckBox post payloads just as clicks do, so the posted
            // items come back in call order, 1, 3, 4, then 5 and 2 from the two clicks, each with
            // state "on".
            sPanel.setShowCheckBox(1, true);
            sPanel.setShowCheckBox(3, true);
            sPanel.setShowCheckBox(4, true);
        });
        click("Dot Surface");
        click("Bounding Box");
        String s = state();
        for (String on : new String[] {"axes on;", "boundbox on;", "unitcell on;", "dots on;", "selectionHalos on;"})
            assertTrue(on, s.contains(on));
        // The cast assumes every payload here is ShowCallbackData; any other payload type would
        // make it throw.
        int[] items = sPosted.stream().mapToInt(d -> ((MolViewerPanel.ShowCallbackData) d).item).toArray();
        assertArrayEquals(new int[] {1, 3, 4, 5, 2}, items);
        assertEquals("on", ((MolViewerPanel.ShowCallbackData) sPosted.get(0)).state);
        assertTrue(control("Axes").isSelected());
        click("Axes");
        assertTrue(state().contains("axes off;"));
        // Clicking Axes off posts a sixth payload, at index 5, with state "off".
        assertEquals("off", ((MolViewerPanel.ShowCallbackData) sPosted.get(5)).state);
    }

    @Test
    public void modelListSwitchesTheFrameAndTheLabel() throws Exception {
        loadPdb();
        JList list = find(sPanel.getControlPanel(), JList.class, null);
        // Index 1 is Model 2 and index 2 is All Models. Each press lands five pixels into the cell
        // at mid-height, so the list's own mouse handling makes the choice.
        for (int index : new int[] {1, 2}) {
            SwingUtilities.invokeAndWait(() -> {
                Rectangle cell = list.getCellBounds(index, index);
                list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
                    cell.x + 5, cell.y + cell.height / 2, 1, false, MouseEvent.BUTTON1));
            });
            flush();
            if (index == 1) {
                assertTrue(state().startsWith("frame 2;"));
                // Model 2 alone has 6 atoms. All models together give 13 atoms, 10 bonds and 5
                // groups, which is Model 1's 7, 5 and 3 plus Model 2's 6, 5 and 2.
                assertTrue(sPanel.getModelSetInfo().endsWith("Atoms: 6  Bonds: 5  Groups: 2  Chains: 1  Polymer: 1  Model: 2     "));
            } else {
                assertTrue(state().startsWith("frame all;"));
                assertTrue(sPanel.getModelSetInfo().contains("Atoms: 13  Bonds: 10  Groups: 5"));
                assertTrue(sPanel.getModelSetInfo().endsWith("Model: all     "));
            }
            assertNotNull(find(sPanel, JLabel.class, sPanel.getModelSetInfo()));
        }
    }

    @Test
    public void consoleShowsScriptsEchoesAndErrors() throws Exception {
        loadPdb();
        SwingUtilities.invokeAndWait(sPanel::openConsole);
        // The console must show the started script, the echo and the error for the unknown
        // command; consoleText flushes before reading, so all three have arrived.
        sPanel.evalMVScript("background white; echo hello console");
        sPanel.evalMVScript("nonsense 1");
        String text = consoleText();
        assertTrue(text.contains("script started: background white; echo hello console"));
        assertTrue(text.contains("hello console"));
        assertTrue(text.contains("unrecognized command: nonsense"));
        assertTrue(state().contains("background white;"));
    }

    @Test
    public void haltStopsARunningScriptOrSaysNoneRuns() throws Exception {
        loadPdb();
        SwingUtilities.invokeAndWait(sPanel::openConsole);
        // With nothing running, halt only prints a notice. The delay then keeps the next script
        // running long enough for halt to stop it before axes on, so the state keeps axes off.
        sPanel.executeScript("halt");
        assertTrue(consoleText().contains("no script was executing"));
        sPanel.evalMVScriptT("delay 20; axes on");
        waitFor(sPanel.getJmolViewer()::isScriptExecuting);
        sPanel.evalMVScriptT("halt");
        waitFor(() -> !sPanel.getJmolViewer().isScriptExecuting());
        assertTrue(consoleText().contains("script execution halted with halt"));
        assertTrue(state().contains("axes off;"));
    }

    @Test
    public void rightClickShowsThePopup() throws Exception {
        loadPdb();
        // A right-button press with the popup-trigger flag set at (40, 40). The popup must be the
        // first element of the menu selection path, which is cleared afterwards so later tests do
        // not inherit an open menu.
        SwingUtilities.invokeAndWait(() -> sPanel.dispatchEvent(new MouseEvent(sPanel, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK, 40, 40, 1, true, MouseEvent.BUTTON3)));
        flush();
        MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
        assertTrue(path.length > 0 && path[0] instanceof JPopupMenu && ((JPopupMenu) path[0]).isVisible());
        SwingUtilities.invokeAndWait(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    @Test
    public void resetReturnsToTheHomeView() throws Exception {
        loadPdb();
        sPanel.evalMVScript("zoom 300; rotate y 45");
        // The state records the zoom and whether the orientation differs from home, so
        // resetHomePosition is checked by zoom 100 and "orientation home".
        assertTrue(state().contains("zoom 300;\n# orientation rotated"));
        SwingUtilities.invokeAndWait(sPanel::resetHomePosition);
        assertTrue(state().contains("zoom 100;\n# orientation home"));
    }

    @Test
    public void exportWritesEachImageFormatPdfAndClipboard() throws Exception {
        loadPdb();
        // Exported sizes are compared with the viewer's screen size, so each export must render at
        // the displayed size.
        int w = sPanel.getJmolViewer().getScreenWidth(), h = sPanel.getJmolViewer().getScreenHeight();
        File jpeg = fFolder.newFile("view.jpg"), png = fFolder.newFile("view.png"), ppm = fFolder.newFile("view.ppm");
        File pdf = fFolder.newFile("view.pdf");
        sPanel.saveViewImage(jpeg.getPath(), "JPEG");
        sPanel.saveViewImage(png.getPath(), "PNG");
        sPanel.saveViewImage(ppm.getPath(), "ppm");
        sPanel.saveViewPDF(pdf.getPath());
        for (File f : new File[] {jpeg, png}) {
            BufferedImage image = ImageIO.read(f);
            assertEquals(w, image.getWidth());
            assertEquals(h, image.getHeight());
        }
        byte[] bytes = Files.readAllBytes(ppm.toPath());
        // A binary PPM starts with the text header "P6", the width and height, and the maximum
        // value 255, followed by three bytes per pixel. For an 800 by 600 view that is the header
        // length plus 1,440,000 bytes.
        String header = "P6\n" + w + " " + h + "\n255\n";
        assertEquals(header, new String(bytes, 0, header.length(), StandardCharsets.US_ASCII));
        assertEquals(header.length() + 3 * w * h, bytes.length);
        byte[] pdfBytes = Files.readAllBytes(pdf.toPath());
        assertEquals("%PDF", new String(pdfBytes, 0, 4, StandardCharsets.US_ASCII));
        // Only the PDF signature and a minimum size are checked.
        assertTrue(pdfBytes.length > 500);

        SwingUtilities.invokeAndWait(sPanel::copyImageToClipboard);
        // The read throws if the copy did not put an image flavour on the system clipboard.
        Image copied = (Image) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.imageFlavor);
        assertEquals(w, copied.getWidth(null));
    }

    @Test
    public void printableDrawsOnePageShrunkToFit() throws Exception {
        loadPdb();
        JmolPanel display = find(sPanel, JmolPanel.class, null);
        sPanel.evalMVScript("background black");
        flush();
        // The page is 400 by 400 with a 100-wide, 200-tall imageable area at (10, 10). After the
        // black background, pixel (15, 15) inside the area must be black, while (150, 15) outside
        // it stays white. Page index 1 must return NO_SUCH_PAGE.
        PageFormat format = new PageFormat();
        Paper paper = new Paper();
        paper.setSize(400, 400);
        paper.setImageableArea(10, 10, 100, 200);
        format.setPaper(paper);
        BufferedImage page = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = page.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 400, 400);
        assertEquals(Printable.PAGE_EXISTS, display.print(g, format, 0));
        assertEquals(Printable.NO_SUCH_PAGE, display.print(g, format, 1));
        g.dispose();
        assertEquals(0xff000000, page.getRGB(15, 15));
        assertEquals(0xffffffff, page.getRGB(150, 15));
    }

    @Test
    public void cleanupDetachesTheMouseAndClosesTheConsole() throws Exception {
        // Uses a separate panel so the shared one stays open for other tests. The console is
        // captured before cleanup and opened just before it, so the check is that cleanup makes
        // that same showing window undisplayable and removes every mouse listener.
        MolViewerPanel panel = newPanel();
        assertTrue(panel.getMouseListeners().length > 0);
        ScriptWindow console = scriptWindow(panel);
        SwingUtilities.invokeAndWait(() -> {
            panel.openConsole();
            panel.cleanup();
        });
        assertEquals(0, panel.getMouseListeners().length);
        assertFalse(console.isDisplayable());
    }
}
