/*
 * Asks for an EMBL accession number in a modal OK/Cancel prompt and asks again while the entry is
 * blank. Otherwise it passes the trimmed accession to SequenceViewerMatlab.open_embl inside an
 * SVMatlabWorker. Any non-empty string that call returns is shown as an error over the panel. A
 * failed download only reports its message and does not reopen the prompt.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerMatlab;

import java.awt.BorderLayout;

/**
 * Download from EMBL: an accession number; the host fetches the record and opens it in a new
 * viewer.
 */
public class DownloadEMBLDialog {
    /**
     * Parent component for the prompt and for every error message.
     */
    private final SequenceViewerPanel fPanel;

    public DownloadEMBLDialog(SequenceViewerPanel panel) {
        fPanel = panel;
    }

    public void showAsDialog() {
        MJTextField accessionField = new MJTextField(15);
        // Makes the field, not the option pane's button, take the keyboard focus when the prompt
        // appears, so typing goes straight into it.
        FindWordDialog.focusOnShow(accessionField);
        MJPanel content = new MJPanel(new BorderLayout(5, 5));
        content.add(new MJLabel("Accession number:"), BorderLayout.WEST);
        content.add(accessionField, BorderLayout.CENTER);
        int answer = MJOptionPane.showConfirmDialog(fPanel, content, "Download from EMBL",
                                                    MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        // Surrounding blanks are dropped before the check and before the download, so " X1 " is
        // sent as "X1".
        final String accession = accessionField.getText().trim();
        if (SVMessageUtil.isOnlyWhiteSpace(accession)) {
            SVMessageUtil.error(fPanel, "Download from EMBL", "Enter an accession number.");
            // Asks again with an empty field, and the return keeps this call from going on to
            // start a download.
            showAsDialog();
            return;
        }
        new SVMatlabWorker() {
            // Starts empty, so finished shows nothing unless open_embl stored a non-empty message
            // here.
            private String fError = "";

            public void construct() {
                fError = SequenceViewerMatlab.open_embl(accession);
            }

            public void finished() {
                // Both null and an empty string count as success.
                if (fError != null && fError.length() > 0) {
                    SVMessageUtil.error(fPanel, "Download from EMBL", fError);
                }
            }
        }.start();
    }
}
