/*
 * Checks the shared BIPreference store and the genome browser's preferences panel. A listener
 * registered under "Browser" should receive the key of each value that really changes, once per
 * change, and nothing for a repeated value. The panel should write an edited value only when it is
 * committed with true. Before each test the four values the tests may touch are read and the
 * listener is added. Afterwards the listener is removed, the values are written back and saved, so
 * the stored preferences end as they began.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPrefEvent;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPrefListener;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Preference notification: each changed value tells the browser's listeners its key, once; an
 * unchanged value tells nothing. The preferences panel's OK commits the edited values.
 */
public class BrowserPreferenceTest {

    /**
     * Keys in the order the listener received them; its toString gives the "[a, b]" form that the
     * assertions compare.
     */
    private final List<String> fKeys = new ArrayList<String>();
    private final BIPrefListener fListener = new BIPrefListener() {
        public void prefChanged(BIPrefEvent event) {
            fKeys.add(event.getPrefKey());
        }
    };
    /**
     * Saved copies of the preferences, taken before each test. New values are derived from them
     * (for example threshold + 1), so every set in a test is a real change.
     */
    private double fThreshold;
    private int fDepth;
    private Color fDupColor;
    private boolean fShade;

    @Before
    public void listen() {
        fThreshold = BIPreference.getVisibleRangeThreshold();
        fDepth = BIPreference.getMaxReadDepth();
        fDupColor = BIPreference.getShowDuplicatedReadsColor();
        fShade = BIPreference.isShadeMismatchBases();
        BIPreference.addPrefListener(fListener, "Browser");
    }

    @After
    public void restore() {
        // The listener goes first, so the restoring sets below are not recorded and no listener
        // from a finished test stays on the static store.
        BIPreference.removePrefListener(fListener, "Browser");
        BIPreference.setVisibleRangeThreshold(fThreshold);
        BIPreference.setMaxReadDepth(fDepth);
        BIPreference.setShowDuplicatedReadsColor(fDupColor);
        BIPreference.setShadeMismatchBases(fShade);
        // Persists the restored values, so stored preferences end as they began.
        BIPreference.savePrefs();
    }

    @Test
    public void tellsTheKeyOfEachChangedValueOnce() {
        BIPreference.setVisibleRangeThreshold(fThreshold + 1);
        // The same value again: the expected list names VisibleRangeThreshold only once, so this
        // repeat must fire nothing.
        BIPreference.setVisibleRangeThreshold(fThreshold + 1);
        BIPreference.setMaxReadDepth(fDepth + 1);
        // XOR with 0xFFFFFF flips all three colour channels, so the new colour always differs from
        // the saved one; for example, 0x000000 becomes 0xFFFFFF.
        BIPreference.setShowDuplicatedReadsColor(new Color(fDupColor.getRGB() ^ 0xFFFFFF));
        // Keys arrive in the order of the sets; ShadeMismatchBases is never set here, so it must
        // be absent.
        assertEquals("[VisibleRangeThreshold, MaxReadDepth, ShowDuplicatedReadsColor]", fKeys.toString());
        assertEquals(fThreshold + 1, BIPreference.getVisibleRangeThreshold(), 0.0);
    }

    @Test
    public void thePanelCommitsOnlyValidatedValuesOnOk() throws Exception {
        // The panel is built and read on the event dispatch thread. invokeAndWait rethrows a
        // failure inside the lambda as an InvocationTargetException, so a failed assertion still
        // fails the test.
        javax.swing.SwingUtilities.invokeAndWait(() -> {
            GenomeBrowserPrefPanel panel = (GenomeBrowserPrefPanel) GenomeBrowserPrefPanel.createPrefsPanel();
            javax.swing.JTextField range = (javax.swing.JTextField) GenomeBrowserTestSupport.find(panel, BrowserComponentNames.PREF_MAX_VISIBLE_RANGE_TEXTFIELD.name());
            // Plus 2 differs from the stored value, so the commit below is a real change.
            range.setText(String.valueOf(fThreshold + 2));
            assertTrue(GenomeBrowserPrefPanel.validatePrefsPanel());
            // Committing with false must leave the stored threshold as it was; only the later
            // commit with true writes the edited text.
            GenomeBrowserPrefPanel.commitPrefsChanges(false);
            assertEquals(fThreshold, BIPreference.getVisibleRangeThreshold(), 0.0);
            GenomeBrowserPrefPanel.commitPrefsChanges(true);
            assertEquals(fThreshold + 2, BIPreference.getVisibleRangeThreshold(), 0.0);
            assertTrue(fKeys.contains("VisibleRangeThreshold"));
            // values left as shown are kept
            assertFalse(fKeys.toString(), fKeys.contains("MaxReadDepth") || fKeys.contains("ShadeMismatchBases"));
            assertEquals(fShade, BIPreference.isShadeMismatchBases());
        });
    }
}
