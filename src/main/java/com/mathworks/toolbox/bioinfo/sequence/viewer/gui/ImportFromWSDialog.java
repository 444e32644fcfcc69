/*
 * Offers the current workspace variables in an editable combo box, so a name can be picked or
 * typed. The chosen name goes to SequenceViewerMatlab.open_from_ws inside an SVMatlabWorker. When
 * that call returns a message, the message is shown and the dialog opens again. The variable list
 * is rebuilt each time, so it reflects the workspace at that moment.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerMatlab;

import java.awt.BorderLayout;

/**
 * Import from workspace: picks (or types) the name of a workspace variable holding a sequence; the
 * host opens it in a new viewer.
 */
public class ImportFromWSDialog {
    private final SequenceViewerPanel fPanel;

    public ImportFromWSDialog(SequenceViewerPanel panel) {
        fPanel = panel;
    }

    public void showAsDialog() {
        // Fetched on every call, including the reopening after an error.
        MJComboBox nameBox = new MJComboBox(SequenceViewerMatlab.get_wsvariables());
        nameBox.setEditable(true);
        MJPanel content = new MJPanel(new BorderLayout(5, 5));
        content.add(new MJLabel("Variable:"), BorderLayout.WEST);
        content.add(nameBox, BorderLayout.CENTER);
        int answer = MJOptionPane.showConfirmDialog(fPanel, content, "Import from Workspace",
                                                    MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        // Reads the editor's current item, so a typed name counts as well as one picked from the
        // list.
        Object item = nameBox.getEditor().getItem();
        // A null item becomes an empty name; there is no blank check, so an empty name is passed
        // on and any message it causes reopens the dialog.
        final String name = item == null ? "" : item.toString().trim();
        new SVMatlabWorker() {
            private String fError = "";

            public void construct() {
                fError = SequenceViewerMatlab.open_from_ws(name);
            }

            public void finished() {
                if (fError != null && fError.length() > 0) {
                    SVMessageUtil.error(fPanel, "Import from Workspace", fError);
                    // Unlike the download dialogs, a failure asks again.
                    showAsDialog();
                }
            }
        }.start();
    }
}
