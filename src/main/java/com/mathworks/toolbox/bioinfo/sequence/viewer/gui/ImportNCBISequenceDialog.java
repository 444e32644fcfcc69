/*
 * Asks for an accession number and an NCBI database in a two-column form. A blank accession makes
 * the form ask again. Otherwise it passes the trimmed accession and the database string to
 * SequenceViewerMatlab.open_ncbi inside an SVMatlabWorker. A non-empty returned string is reported
 * as an error and does not reopen the form.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerMatlab;

import java.awt.GridLayout;

/**
 * Download from NCBI: an accession number and the database; the host fetches the record and
 * opens it in a new viewer.
 */
public class ImportNCBISequenceDialog {
    /**
     * The combo box entries; the chosen one is passed to open_ncbi exactly as written.
     */
    private static final String[] DATABASES = {"nucleotide", "protein"};

    private final SequenceViewerPanel fPanel;

    public ImportNCBISequenceDialog(SequenceViewerPanel panel) {
        fPanel = panel;
    }

    public void showAsDialog() {
        MJTextField accessionField = new MJTextField(15);
        FindWordDialog.focusOnShow(accessionField);
        MJComboBox databaseBox = new MJComboBox(DATABASES);
        // Zero rows means as many rows as needed, so each label and its field share one row of two
        // columns.
        MJPanel content = new MJPanel(new GridLayout(0, 2, 5, 5));
        content.add(new MJLabel("Accession number:"));
        content.add(accessionField);
        content.add(new MJLabel("Database:"));
        content.add(databaseBox);
        int answer = MJOptionPane.showConfirmDialog(fPanel, content, "Download from NCBI",
                                                    MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        final String accession = accessionField.getText().trim();
        // The cast holds because the combo box is not editable and holds only DATABASES strings.
        final String database = (String) databaseBox.getSelectedItem();
        if (SVMessageUtil.isOnlyWhiteSpace(accession)) {
            SVMessageUtil.error(fPanel, "Download from NCBI", "Enter an accession number.");
            // The new form starts over with an empty field and the first database, so an earlier
            // choice of "protein" is not kept.
            showAsDialog();
            return;
        }
        new SVMatlabWorker() {
            // Starts empty, so finished reports only a message that open_ncbi actually returned.
            private String fError = "";

            public void construct() {
                fError = SequenceViewerMatlab.open_ncbi(accession, database);
            }

            public void finished() {
                // Null and empty both mean the download went through.
                if (fError != null && fError.length() > 0) {
                    SVMessageUtil.error(fPanel, "Download from NCBI", fError);
                }
            }
        }.start();
    }
}
