package com.mathworks.toolbox.bioinfo.genome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mathworks.hostfunctions.genome.BioMap;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.api.IView;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.RulePanel;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The view model's rules, driven through the controller as the panels drive it: zoom levels and
 * scale from the panel width and reference length, pixel/position conversions and the centre's
 * bounds, and the load range around the visible range.
 */
public class BrowserViewModelTest {

    private static final int LENGTH = 100000;
    private static final int WIDTH = 1400;

    private BrowserController fController;
    private final Map<String, Object> fLast = new HashMap<String, Object>();

    @BeforeClass
    public static void putReadsFarApart() throws Exception {
        // two reads 89 kb apart: the BioMap's range is wider than the visible-range threshold
        File sam = File.createTempFile("model", ".sam");
        sam.deleteOnExit();
        Files.write(sam.toPath(), ("@HD\tVN:1.6\tSO:coordinate\n@SQ\tSN:chr\tLN:" + LENGTH + "\n"
                + "r1\t0\tchr\t1001\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n"
                + "r2\t0\tchr\t90001\t60\t10M\t*\t0\t0\tACGTACGTAC\tIIIIIIIIII\n").getBytes("US-ASCII"));
        Matlab.setVariable("bmModel", BioMap.read(sam));
    }

    private void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    @Before
    public void openModel() throws Exception {
        run(() -> {
            fController = new BrowserController();
            fController.addView(new IView() {
                public void modelPropertyChange(PropertyChangeEvent evt) {
                    fLast.put(evt.getPropertyName(), evt.getNewValue());
                }
            });
            new BrowserViewModel(fController, "bmModel");
            fController.changeDataPanelWidth(WIDTH);
            fController.changeXReferenceLength(LENGTH);
        });
        // the BioMap's range comes back from the host and sets the starting centre
        long end = System.currentTimeMillis() + 10000;
        while (!fLast.containsKey("StartPositionReady")) {
            assertTrue("start position", System.currentTimeMillis() < end);
            Thread.sleep(20);
            run(() -> { });
        }
    }

    private double scale() {
        return (Double) fLast.get("XScale");
    }

    private double origin() {
        return (Double) fLast.get("XOrigin");
    }

    @Test
    public void zoomLevelsAndScaleFollowTheWidthAndLength() throws Exception {
        // 1400 pixels need two 700-pixel tiles: zoom 1 at least; 100 kb allows round(log2(2000)) + 1 = 12
        assertEquals(1, fLast.get("MinimumZoom"));
        assertEquals(12, fLast.get("MaximumZoom"));
        assertEquals(LENGTH / 1400.0, scale(), 1e-9);
        run(() -> fController.changeIncrementZoom(1));
        assertEquals(2, fLast.get("Zoom"));
        assertEquals(LENGTH / 2800.0, scale(), 1e-9);
        // the slider counts from the minimum zoom
        run(() -> fController.changeZoomAndCenterAdjusted(3));
        assertEquals(4, fLast.get("Zoom"));
        assertEquals(LENGTH / 11200.0, scale(), 1e-9);
        // never beyond the maximum
        run(() -> fController.changeZoomAndScale(40));
        assertEquals(12, fLast.get("Zoom"));
    }

    @Test
    public void convertsPixelsAndKeepsTheCentreInTheReference() throws Exception {
        run(() -> fController.changeIncrementZoom(2));
        double s = scale();
        run(() -> fController.changeXCenter(50000));
        assertEquals(Math.round(50000 - WIDTH / 2 * s), origin(), 0.0);
        Range range = (Range) fLast.get("XRange");
        assertEquals((int) origin(), range.getStart());
        assertEquals((int) Math.round(origin() + s * WIDTH - 1), range.getEnd());
        run(() -> fController.changePositionByPixel(100));
        assertEquals(origin() + 100 * s, (Double) fLast.get("PositionByPixel"), 1e-9);

        run(() -> fController.changeXCenter(10));
        assertEquals(1.0, origin(), 0.0);
        run(() -> fController.changeXCenter(LENGTH - 10));
        assertEquals(LENGTH - (int) (WIDTH * s) + 1, origin(), 0.0);
        // the last base is in view
        assertEquals(LENGTH, ((Range) fLast.get("XRange")).getEnd());
        // a drag of 100 pixels to the left moves the origin by 100 pixels' worth of positions
        run(() -> fController.changeXCenter(50000));
        double before = origin();
        run(() -> fController.changeShiftXOrigin(-100));
        assertEquals(before - 100 * s, origin(), 1e-9);
    }

    @Test
    public void theRulerTellsTheBaseUnderTheMouseBeforeItIsPainted() throws Exception {
        run(() -> {
            new RulePanel(fController);
            fController.changeIncrementZoom(1);
            fController.changeMousePositionInPixels(100);
        });
        assertEquals(java.text.NumberFormat.getIntegerInstance().format((int) (origin() + scale() * 100)),
                fLast.get("StatusBasePosition"));
    }

    @Test
    public void loadsAroundTheVisibleRangeAndOnlyWhenItLeavesTheLoadedOne() throws Exception {
        // zoom in until the visible range is under the threshold
        run(() -> fController.changeZoomAndScale(6));
        int threshold = (int) (BIPreference.getVisibleRangeThreshold() * 1000);
        run(() -> fController.changeXCenter(50000));
        Range visible = (Range) fLast.get("XRange");
        Range load = (Range) fLast.get("LoadXRange");
        assertTrue(visible.getLength() <= threshold);
        assertTrue(load + " holds " + visible, load.contains(visible));
        assertTrue(load.getLength() >= threshold);

        // a move inside the loaded range loads nothing
        fLast.remove("LoadXRange");
        run(() -> fController.changeShiftXOrigin(10));
        assertTrue(load.contains((Range) fLast.get("XRange")));
        assertNull(fLast.get("LoadXRange"));

        // a move out of it loads around the new visible range
        run(() -> fController.changeXCenter(80000));
        Range moved = (Range) fLast.get("LoadXRange");
        assertTrue(moved + " holds " + fLast.get("XRange"), moved.contains((Range) fLast.get("XRange")));
    }
}
