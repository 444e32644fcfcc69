/*
 * Asks for a workspace variable name and exports the value chosen by the variant. The variant
 * picks both the default name in the field and what getExportValue returns. A blank name asks
 * again with the default. If the name is already in use, the export goes ahead only after an
 * overwrite confirmation. If export_to_ws returns a message, the prompt reopens with the typed
 * name so it can be corrected.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerMatlab;

import java.awt.BorderLayout;

/**
 * Export to workspace: asks for a variable name and puts into it the sequence or selection
 * (variant 1), the translation of the selected ORF or CDS (variant 2) or the full translation in
 * three frames (variant 3).
 */
public class ExportToWSDialog {
    /**
     * Indexed by the variant; index 0 gives an empty field, and a variant outside 0..3 makes
     * showAsDialog throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] DEFAULT_NAMES = {"", "Seq", "SeqTrans", "SeqFullTrans"};

    private final SequenceViewerPanel fPanel;
    private final int fVariant;

    public ExportToWSDialog(SequenceViewerPanel panel, int variant) {
        fPanel = panel;
        fVariant = variant;
    }

    /**
     * The value that the variant exports.
     */
    Object getExportValue() {
        // Variant 3 gives the full translation and 2 the translated sequence; any other variant, 0
        // and 1 included, gives the plain export sequence.
        if (fVariant == 3) {
            return fPanel.getFullTranslation();
        } else if (fVariant == 2) {
            return fPanel.getExportTransSequence();
        }
        return fPanel.getExportSequence();
    }

    public void showAsDialog() {
        show(DEFAULT_NAMES[fVariant]);
    }

    private void show(String name) {
        MJTextField nameField = new MJTextField(name, 20);
        FindWordDialog.focusOnShow(nameField);
        MJPanel content = new MJPanel(new BorderLayout(5, 5));
        content.add(new MJLabel("Variable name:"), BorderLayout.WEST);
        content.add(nameField, BorderLayout.CENTER);
        int answer = MJOptionPane.showConfirmDialog(fPanel, content, "Export to Workspace",
                                                    MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        String varName = nameField.getText().trim();
        if (SVMessageUtil.isOnlyWhiteSpace(varName)) {
            SVMessageUtil.error(fPanel, "Export to Workspace", "Enter a variable name.");
            // Reopens with the default name, not the blank text that was rejected.
            show(name);
            return;
        }
        // Confirmation is only asked when the variable exists; any answer other than 0 leaves
        // without exporting.
        if (SequenceViewerMatlab.is_wsvariable(varName)
            && SVMessageUtil.confirm(fPanel, "Export to Workspace",
                                     "Variable " + varName + " already exists. Overwrite it?") != 0) {
            return;
        }
        // The value is fetched only here, after all checks have passed.
        String error = SequenceViewerMatlab.export_to_ws(varName, getExportValue());
        if (error != null && error.length() > 0) {
            SVMessageUtil.error(fPanel, "Export to Workspace", error);
            // Reopens with the name just tried so the user can change it.
            show(varName);
        }
    }
}
