/*
 * Builds the Genome Browser preference panel: a threshold grid with a visible-range field and
 * spinners for read depth and mapping quality, then checkbox and colour-picker pairs plus minimum
 * and maximum base-quality fields, all filled from BIPreference. The static methods act on the
 * panel most recently made by createPrefsPanel. validatePrefsPanel parses the text fields into
 * cached values, commitPrefsChanges writes those cached values and the other controls back to
 * BIPreference when OK is pressed, and setOptions reloads every control from the stored
 * preferences. Validation must run before the commit, because saveOptions writes the cached
 * numbers rather than the field text.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.mlservices.MLHelpServices;
import com.mathworks.mlwidgets.graphics.ColorPicker;
import com.mathworks.mwswing.MGridLayout;
import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJSpinner;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SpinnerNumberModel;

public class GenomeBrowserPrefPanel extends MJPanel
{
    /**
     * Free text, parsed as a double only when validateOptions runs.
     */
    private MJTextField fVisibleRangeThreshold;
    private MJLabel fVisibleRangeThresholdLabel;
    /**
     * Limited by its model to whole numbers from 1 to 10000.
     */
    private MJSpinner fMaxReadDepth;
    private MJLabel fMaxReadDepthLabel;
    /**
     * Limited by its model to whole numbers from 0 to 100.
     */
    private MJSpinner fMappingQualityThreshold;
    private MJLabel fMappingQualityThresholdLabel;
    private MJCheckBox fShowDuplicatedReads;
    private ColorPicker fShowDuplicatedReadsColor;
    private MJCheckBox fFlagUnmappedPairs;
    private ColorPicker fFlagUnmappedPairsColor;
    private MJCheckBox fShadeMismatchBases;
    private MJTextField fMinBaseQualityField;
    private MJTextField fMaxBaseQualityField;
    
    /**
     * The panel the static validate, commit and reload methods work on; each createPrefsPanel call
     * replaces it, and it stays null until the first call.
     */
    private static GenomeBrowserPrefPanel sPrefsPanel = null;
    
    /**
     * These hold the values parsed by validateOptions, and saveOptions writes these instead of the
     * text fields. The defaults are saved only if validation never ran.
     */
    private double fVisibleRangeThresholdValue = BrowserViewModel.DEFAULT_VISIBLERANGE_THRESHOLD;
    private int fMinBaseQualityValue = BrowserViewModel.DEFAULT_MINIMUM_BASE_QUALITY;
    private int fMaxBaseQualityValue = BrowserViewModel.DEFAULT_MAXIMUM_BASE_QUALITY;
    
    public GenomeBrowserPrefPanel()
    {
        this.setName(BrowserComponentNames.GENOME_BROWSER_PREF_PANEL.name());
        setLayout(new MGridLayout(0, 1, 10, 12, 131072));
        
        layoutPanels();
    }
    
    private void layoutPanels() 
    {
        // Holds the threshold grid first and the read-option form below it.
        MJPanel alignmetPanel = new MJPanel(new MGridLayout(0, 1, 8, 9, 131072));
        alignmetPanel.setBorder(BorderFactory.createTitledBorder(GenomeUtils.getResourceString("prefs.AlignmentBrowser")));
        add(alignmetPanel);
        // Controls are added as label then control, so the label and its field share a row, in the
        // order range, depth, mapping quality.
        MJPanel readPanel = new MJPanel(new MGridLayout(3, 2, 5, 6, 
                  196608, Integer.valueOf(0), null));
        readPanel.setBorder(BorderFactory.createTitledBorder(GenomeUtils.getResourceString("prefs.threshold")));

        alignmetPanel.add(readPanel);
        fVisibleRangeThreshold = new MJTextField();
        fVisibleRangeThreshold.setName(BrowserComponentNames.PREF_MAX_VISIBLE_RANGE_TEXTFIELD.name());
        fVisibleRangeThreshold.setColumns(10);
        // Shows the stored double threshold as text; the value is checked only on validation.
        fVisibleRangeThreshold.setText(BIPreference.getVisibleRangeThreshold() + "");
        
        fVisibleRangeThresholdLabel = new MJLabel(GenomeUtils.getResourceString("prefs.MaxVisibleRange"));
        readPanel.add(fVisibleRangeThresholdLabel);
        readPanel.add(fVisibleRangeThreshold);
        
        // SpinnerNumberModel throws IllegalArgumentException if the stored depth lies outside 1 to
        // 10000; because the model is built from ints, its values are Integer, which saveOptions
        // relies on when it casts.
        fMaxReadDepth = new MJSpinner(new SpinnerNumberModel(BIPreference.getMaxReadDepth(), 1, 10000, 1));
        fMaxReadDepth.setEnabled(true);
        fMaxReadDepth.setName(BrowserComponentNames.PREF_MAX_READ_DEPTH_SPINNER.name());
        
        fMaxReadDepthLabel = new MJLabel(GenomeUtils.getResourceString("prefs.MaxReadDepth"));
        readPanel.add(fMaxReadDepthLabel);
        readPanel.add(fMaxReadDepth);
        
        // The stored mapping-quality threshold must lie within 0 to 100, or the model constructor
        // throws.
        fMappingQualityThreshold = new MJSpinner(new SpinnerNumberModel(BIPreference.getMappingQualityThreshold(), 0, 100, 1));
        fMappingQualityThreshold.setEnabled(true);
        fMappingQualityThreshold.setName(BrowserComponentNames.PREF_MAPPING_QUALITY_SPINNER.name());
        
        fMappingQualityThresholdLabel = new MJLabel(GenomeUtils.getResourceString("prefs.MappingQualityThreshold"));
        readPanel.add(fMappingQualityThresholdLabel);
        readPanel.add(fMappingQualityThreshold);
        
        fShowDuplicatedReads = new MJCheckBox(GenomeUtils.getResourceString("prefs.ShowDuplicatedReads"));
        fShowDuplicatedReads.setName(BrowserComponentNames.PREF_DUPLICATED_READS_CHECKBOX.name());
        fShowDuplicatedReads.setSelected(BIPreference.isShowDuplicatedReads());
        fShowDuplicatedReadsColor = new 
                ColorPicker(ColorPicker.PickerOption.NO_OPTIONS, com.mathworks.widgets.color.ColorPicker.PickerIcon.NONE);
        fShowDuplicatedReadsColor.setValue(BIPreference.getShowDuplicatedReadsColor());
        fShowDuplicatedReadsColor.getAccessibleContext().setAccessibleName(GenomeUtils.getResourceString("prefs.ColorPicker"));
        // The picker is enabled only while the checkbox is selected, and follows each click.
        fShowDuplicatedReadsColor.setEnabled(fShowDuplicatedReads.isSelected());
        
        fShowDuplicatedReads.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                fShowDuplicatedReadsColor.setEnabled(fShowDuplicatedReads.isSelected());
            }
        });
                
        fFlagUnmappedPairs = new MJCheckBox(GenomeUtils.getResourceString("prefs.FlagUnmappedPairs"));
        fFlagUnmappedPairs.setName(BrowserComponentNames.PREF_UNMAPPED_PAIRS_CHECKBOX.name());
        fFlagUnmappedPairs.setSelected(BIPreference.isFlagUnmappedPairs());
        fFlagUnmappedPairsColor = new 
                ColorPicker(ColorPicker.PickerOption.NO_OPTIONS, com.mathworks.widgets.color.ColorPicker.PickerIcon.NONE);
        fFlagUnmappedPairsColor.setValue(BIPreference.getFlagUnmappedPairsColor());
        fFlagUnmappedPairsColor.getAccessibleContext().setAccessibleName(GenomeUtils.getResourceString("prefs.ColorPicker"));
        // Follows the same rule as the duplicated-reads picker: enabled only while its checkbox is
        // selected.
        fFlagUnmappedPairsColor.setEnabled(fFlagUnmappedPairs.isSelected());
        
        fFlagUnmappedPairs.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                fFlagUnmappedPairsColor.setEnabled(fFlagUnmappedPairs.isSelected());
            }
        });
        
        // The checkbox takes its label from the shared shade-mismatch action, its state from the preference.
        fShadeMismatchBases = new MJCheckBox(BrowserActionManager.getShadeMismatchBasesAction());
        // Sets the checkbox from the stored preference after it is built from the shared action.
        fShadeMismatchBases.setSelected(BIPreference.isShadeMismatchBases());
        // Both quality fields are plain text; their numbers are checked only by validateOptions.
        fMinBaseQualityField = new MJTextField(5);
        fMinBaseQualityField.setText(BIPreference.getMinimumBaseQuality() + "");
        fMaxBaseQualityField = new MJTextField(5);
        fMaxBaseQualityField.setText(BIPreference.getMaximumBaseQuality() + "");

        alignmetPanel.add(buildReadOptionPanel());
    }

    private JComponent buildReadOptionPanel()
    {
        // Two preferred-size columns with a 3 dialog-unit gap, and content rows 1, 3 and 5
        // separated by 6 dialog-unit gap rows, so each checkbox sits in column 1 with its partner
        // in column 3.
        PanelBuilder topBuilder = new PanelBuilder(new FormLayout("p, 3dlu, p", "p, 6dlu, p, 6dlu, p"));
        CellConstraints cc = new CellConstraints();
        
        topBuilder.add(fShowDuplicatedReads, cc.xy(1, 1));
        topBuilder.add(fShowDuplicatedReadsColor, cc.xy(3, 1));
        
        topBuilder.add(fFlagUnmappedPairs, cc.xy(1, 3));
        topBuilder.add(fFlagUnmappedPairsColor, cc.xy(3, 3));
        
        topBuilder.add(fShadeMismatchBases, cc.xy(1, 5));
        // A nested row of Min label, field, Max label and field at columns 1, 3, 5 and 7, placed
        // beside the shade-mismatch checkbox in row 5, column 3.
        PanelBuilder builder = new PanelBuilder(new FormLayout("p, 2dlu, p, 4dlu, p, 2dlu, p", "p"));
        builder.add(new MJLabel("Min:"), cc.xy(1, 1));
        builder.add(fMinBaseQualityField, cc.xy(3, 1));
        builder.add(new MJLabel("Max:"), cc.xy(5, 1));
        builder.add(fMaxBaseQualityField, cc.xy(7, 1));
        topBuilder.add(builder.getPanel(), cc.xy(3, 5));

        
        return topBuilder.getPanel();
    }
    
    public static MJPanel createPrefsPanel()
    {
        // The previous panel is dropped, so later static calls touch only the new one.
        if (sPrefsPanel != null) {
            sPrefsPanel = null;
        }
        sPrefsPanel = new GenomeBrowserPrefPanel();
        return sPrefsPanel;
    }

    public static boolean validatePrefsPanel()
    {
        // With no panel there is nothing to check and the result is true; otherwise bad input
        // shows an error dialog and returns false.
        return (sPrefsPanel == null) || sPrefsPanel.validateOptions();
    }
    
    public static void commitPrefsChanges(boolean okButtonPressed)
    {
        // Only OK saves; any other close leaves the stored preferences as they were.
        if (okButtonPressed)
        {
            if (sPrefsPanel != null) 
            {
                sPrefsPanel.saveOptions();
                BIPreference.savePrefs();
            }
        }
    }
    
    public static void setOptions()
    {
        if (sPrefsPanel != null) 
        {
            // setSelected does not fire action listeners, so the picker enable states are set here
            // directly instead of through the checkbox listeners.
            sPrefsPanel.fVisibleRangeThreshold.setText(BIPreference.getVisibleRangeThreshold() + "");
            sPrefsPanel.fMaxReadDepth.setValue(BIPreference.getMaxReadDepth());
            sPrefsPanel.fMappingQualityThreshold.setValue(BIPreference.getMappingQualityThreshold());
            sPrefsPanel.fShowDuplicatedReads.setSelected(BIPreference.isShowDuplicatedReads());
            sPrefsPanel.fShowDuplicatedReadsColor.setValue(BIPreference.getShowDuplicatedReadsColor());
            sPrefsPanel.fShowDuplicatedReadsColor.setEnabled(BIPreference.isShowDuplicatedReads());
            sPrefsPanel.fFlagUnmappedPairs.setSelected(BIPreference.isFlagUnmappedPairs());
            sPrefsPanel.fFlagUnmappedPairsColor.setValue(BIPreference.getFlagUnmappedPairsColor());
            sPrefsPanel.fFlagUnmappedPairsColor.setEnabled(BIPreference.isFlagUnmappedPairs());
            sPrefsPanel.fShadeMismatchBases.setSelected(BIPreference.isShadeMismatchBases());
            sPrefsPanel.fMinBaseQualityField.setText(BIPreference.getMinimumBaseQuality() + "");
            sPrefsPanel.fMaxBaseQualityField.setText(BIPreference.getMaximumBaseQuality() + "");
            
            // Re-lays out and repaints so the reloaded values show at once.
            sPrefsPanel.validate();
            sPrefsPanel.repaint();
        }        
    }    
    
    private void saveOptions()
    {
        // Writes the values cached by validateOptions, so text typed after the last validation is
        // not saved; if validation never ran, the field defaults are written.
        BIPreference.setVisibleRangeThreshold(fVisibleRangeThresholdValue);
        BIPreference.setMaxReadDepth((Integer)fMaxReadDepth.getValue());
        BIPreference.setMappingQualityThreshold((Integer)fMappingQualityThreshold.getValue());
        BIPreference.setShowDuplicatedReads(fShowDuplicatedReads.isSelected());
        BIPreference.setShowDuplicatedReadsColor((Color)fShowDuplicatedReadsColor.getValue());
        BIPreference.setFlagUnmappedPairs(fFlagUnmappedPairs.isSelected());
        BIPreference.setFlagUnmappedPairsColor((Color)fFlagUnmappedPairsColor.getValue());
        BIPreference.setShadeMismatchBases(fShadeMismatchBases.isSelected());
        BIPreference.setMinimumBaseQuality(fMinBaseQualityValue);
        BIPreference.setMaximumBaseQuality(fMaxBaseQualityValue);
        BIPreference.savePrefs();        
    }

    private boolean validateOptions()
    {
        try 
        {
            // Each cached value is updated as soon as it parses, so a later failure leaves earlier
            // ones changed; for example a threshold of "5" with a minimum of "abc" caches 5 and
            // then returns false.
            fVisibleRangeThresholdValue = Double.parseDouble(String.valueOf(fVisibleRangeThreshold.getText()));
            // Zero is allowed and only negative values are rejected, the same as for both quality
            // bounds; the maximum quality may not be below the minimum.
            if (fVisibleRangeThresholdValue < 0) throw new NumberFormatException();
            fMinBaseQualityValue = Integer.parseInt(String.valueOf(fMinBaseQualityField.getText()));
            if (fMinBaseQualityValue < 0) throw new NumberFormatException();
            fMaxBaseQualityValue = Integer.parseInt(String.valueOf(fMaxBaseQualityField.getText()));
            // For example, minimum 20 with maximum 10 is rejected, while 0 and 0 are accepted;
            // every rejection, including text that does not parse, ends in the dialog below.
            if (fMaxBaseQualityValue < 0 || fMaxBaseQualityValue < fMinBaseQualityValue) throw new NumberFormatException();
        }
        catch (NumberFormatException e) {
            final String errMsg = GenomeUtils.getResourceString("prefs.validate.errMsg");
            // A modal error dialog, parented to the frame that holds this panel.
            MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this),
                    errMsg, GenomeUtils.getResourceString("prefs.errorTitle"), MJOptionPane.ERROR_MESSAGE);
            
            return false;
        }
        
        return true;
    }
    
    /**
     * Returns an array of help info needed to jump to this section
     * in the online help.
     * The first String is the mapfile.
     * The second String is the main topic.
     *
     * @return String[] help info
     */
    public static String[] getHelpInfo()
    {
        String helpTopic = "toolbox_preferences_help";
        return new String[]{MLHelpServices.getMapfileName("bioinfo", "bioinfo"), helpTopic};
    }
}
