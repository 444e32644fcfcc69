/*
 * Drives the host-facing calls of BIGenomeBrowserServices: opening the blank browser (registered
 * under "-1"), opening one on a BioMap variable, asking whether it is ready, and closing browsers
 * or the window. Each test builds its own desktop. The @After method closes it and waits until the
 * frame is no longer displayable and neither a BrowserGroup nor a GenomeDesktop instance exists,
 * so the next test starts without one. The menu and button labels are collected on the event
 * dispatch thread through onEDT.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.onEDT;
import static com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserTestSupport.waitFor;

import com.mathworks.hostfunctions.genome.BioMap;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIGenomeBrowserServices;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.RepaintManager;

import org.junit.After;
import org.junit.Test;

/**
 * The browser's jobs of the host: open a blank browser, open one on a BioMap variable, ask whether
 * it is ready, close it; each through BIGenomeBrowserServices as the host calls them.
 */
public class GenomeBrowserOpenCloseTest {

    private static final String FASTA = new File("src/test/resources/genome/ref.fa").getAbsolutePath();

    private static JFrame mainFrame() throws Exception {
        // Null when no desktop exists, so closeDesktop skips the closing steps.
        return onEDT(() -> GenomeDesktop.hasInstance() ? (JFrame) GenomeDesktop.getInstance().getMainFrame() : null);
    }

    /** The labels of the frame's menus and of every item in them, as "Menu>Item". */
    private static List<String> menuLabels(final JFrame frame) throws Exception {
        // Only visible menus are listed. Separators are not AbstractButtons, so they add no label.
        return onEDT(() -> {
            List<String> labels = new ArrayList<String>();
            JMenuBar bar = frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                if (menu != null && menu.isVisible()) {
                    labels.add(menu.getText());
                    for (Component item : menu.getMenuComponents()) {
                        if (item instanceof AbstractButton) {
                            labels.add(menu.getText() + ">" + ((AbstractButton) item).getText());
                        }
                    }
                }
            }
            return labels;
        });
    }

    private static List<String> buttonLabels(final Container root) throws Exception {
        return onEDT(() -> {
            List<String> labels = new ArrayList<String>();
            collectButtons(root, labels);
            return labels;
        });
    }

    /**
     * Depth-first walk that lists only buttons that are showing. Buttons are themselves
     * containers, so the walk also goes into them.
     */
    private static void collectButtons(Container c, List<String> labels) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && child.isShowing()) {
                labels.add(((AbstractButton) child).getText());
            }
            if (child instanceof Container) {
                collectButtons((Container) child, labels);
            }
        }
    }

    @After
    public void closeDesktop() throws Exception {
        final JFrame frame = mainFrame();
        if (frame != null) {
            onEDT(() -> {
                // After doClose, all three conditions are polled, so no desktop is left for the
                // next test.
                GenomeDesktop.getInstance().doClose();
                return null;
            });
            waitFor("the desktop to close", () -> !frame.isDisplayable() && !BrowserGroup.hasInstance()
                    && !GenomeDesktop.hasInstance());
        }
    }

    @Test
    public void opensTheBlankBrowserWithTheDesktopMenusAndLabelledActions() throws Exception {
        BIGenomeBrowserServices.openBrowser();
        // The blank browser is registered under the key "-1".
        waitFor("the blank browser", () -> GenomeBrowserAPI.getInstance().isBrowserOpen("-1"));
        JFrame frame = mainFrame();
        waitFor("the frame", () -> frame.isShowing());
        List<String> menus = menuLabels(frame);
        assertTrue(menus.toString(), menus.containsAll(java.util.Arrays.asList("File", "View", "Desktop", "Help",
                "File>Import from Workspace...", "File>Preferences...", "File>Exit Genome Browser",
                "Help>Genome Browser Help", "Help>Bioinformatics Toolbox Help", "Help>About Bioinformatics Toolbox")));
        // the blank client has no close item
        assertFalse(menus.toString(), menus.contains("File>Close"));
        // The help button lies in the frame's content pane, outside the menus.
        assertTrue(buttonLabels(frame.getContentPane()).contains("Genome Browser Help"));
    }

    @Test
    public void opensABrowserOnAVariableThatBecomesReadyAndClosesIt() throws Exception {
        Matlab.setVariable("bmOpen", BioMap.read(new File("src/test/resources/genome/reads.sam")));
        BIGenomeBrowserServices.openBrowser();
        waitFor("the blank browser", () -> GenomeBrowserAPI.getInstance().isBrowserOpen("-1"));

        // The browser is asserted open right after the call returns. The unused blank browser must
        // be gone at the same point.
        BIGenomeBrowserServices.openBrowser("bmOpen", FASTA);
        assertTrue(GenomeBrowserAPI.getInstance().isBrowserOpen("bmOpen"));
        // the unused blank browser is closed
        assertFalse(GenomeBrowserAPI.getInstance().isBrowserOpen("-1"));
        waitFor("the browser to be ready", () -> BIGenomeBrowserServices.isBrowserReady("bmOpen"));

        JFrame frame = mainFrame();
        List<String> menus = menuLabels(frame);
        assertTrue(menus.toString(), menus.containsAll(java.util.Arrays.asList("File>Close", "File>Save Image...",
                "File>Print Image...", "File>Open...", "View>Refresh", "View>Show All Bases", "View>Color by Strand")));
        assertTrue(buttonLabels(frame.getContentPane()).containsAll(java.util.Arrays.asList(
                "Previous Region", "Next Region", "Show All Bases")));

        // The data panel is kept from before the close, to check afterwards that it is no longer
        // repainted.
        final JComponent panel = onEDT(() -> ((BrowserViewClient) GenomeBrowserAPI.getInstance().getBrowser("bmOpen")
                .getComponent()).getBrowserView().getDataPanel());
        // closing the last data browser leaves a blank one in its place
        BIGenomeBrowserServices.closeBrowser("bmOpen");
        assertFalse(GenomeBrowserAPI.getInstance().isBrowserOpen("bmOpen"));
        waitFor("the blank browser", () -> GenomeBrowserAPI.getInstance().isBrowserOpen("-1"));
        // Exactly one open browser must remain: the blank one that replaces the closed data
        // browser.
        assertEquals(1, (int) onEDT(() -> BrowserGroup.getInstance().getOpenBrowserCount()));
        assertFalse(BIGenomeBrowserServices.isBrowserReady("bmOpen"));

        // the closed browser's view no longer follows the preferences
        final List<Component> repainted = new ArrayList<Component>();
        // The repaint manager is swapped for one that records repaint requests, and the original
        // is restored in finally. Raising the read depth and lowering it again fires two
        // preference changes but leaves the stored value as it was.
        onEDT(() -> {
            RepaintManager manager = RepaintManager.currentManager(panel);
            RepaintManager.setCurrentManager(new RepaintManager() {
                public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
                    repainted.add(c);
                    super.addDirtyRegion(c, x, y, w, h);
                }
            });
            try {
                BIPreference.setMaxReadDepth(BIPreference.getMaxReadDepth() + 1);
                BIPreference.setMaxReadDepth(BIPreference.getMaxReadDepth() - 1);
            } finally {
                RepaintManager.setCurrentManager(manager);
            }
            return null;
        });
        // The closed browser's panel must not be among the repaint requests.
        assertFalse(repainted.contains(panel));
    }

    @Test
    public void closingTheLastBlankBrowserEndsTheDesktopOnce() throws Exception {
        BIGenomeBrowserServices.openBrowser();
        waitFor("the blank browser", () -> GenomeBrowserAPI.getInstance().isBrowserOpen("-1"));
        final JFrame frame = mainFrame();
        assertNotNull(frame);

        // Closing the only, blank browser must end the whole desktop.
        BIGenomeBrowserServices.closeBrowser("-1");
        waitFor("the desktop to close", () -> !GenomeDesktop.hasInstance());
        assertDesktopGone(frame);
    }

    @Test
    public void closingTheWindowClosesTheBrowsersAndTheDesktopOnce() throws Exception {
        Matlab.setVariable("bmWindow", BioMap.read(new File("src/test/resources/genome/reads.sam")));
        BIGenomeBrowserServices.openBrowser("bmWindow", FASTA);
        final JFrame frame = mainFrame();
        onEDT(() -> {
            // Dispatching WINDOW_CLOSING does what the frame's close button does.
            frame.dispatchEvent(new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING));
            return null;
        });
        waitFor("the desktop to close", () -> !frame.isDisplayable());
        assertFalse(GenomeBrowserAPI.getInstance().isBrowserOpen("bmWindow"));
        assertDesktopGone(frame);
    }

    /**
     * Waits 300 ms and then checks that no group, desktop, frame or blank browser has come back,
     * so the close happened only once.
     */
    private static void assertDesktopGone(JFrame frame) throws Exception {
        // settle: no new desktop, group or browser comes back
        Thread.sleep(300);
        assertFalse(onEDT(() -> BrowserGroup.hasInstance()));
        assertFalse(onEDT(() -> GenomeDesktop.hasInstance()));
        assertFalse(onEDT(() -> frame.isDisplayable()));
        assertFalse(GenomeBrowserAPI.getInstance().isBrowserOpen("-1"));
    }
}
