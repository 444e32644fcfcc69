/*
 * Collects a workspace variable name in a modal dialog and passes the view's alignment strings to
 * the host's export function under that name. showAsDialog builds the widgets and then blocks in
 * setVisible until the dialog is disposed. Enter in the field and the Export button both run
 * doExport. doExport reads the name and the strings on the calling thread, then runs the host call
 * in an SVMatlabWorker, whose finished step either shows the error text over the dialog or
 * disposes it.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAMatlab;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAViewerApi;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;

/**
 * Asks for a variable name and stores the alignment (type 1: the selection, or all rows when
 * nothing is selected) or its consensus (type 2) in the host's workspace under that name.
 */
public class ExportAlignmentDialog {

    private final MSAView fView;
    private MJDialog fDialog;
    private MJTextField fNameField;

    public ExportAlignmentDialog(MSAView view) {
        fView = view;
    }

    public void showAsDialog(final int type) {
        // With a null view, or a view inside no Frame, the dialog has no owner, and
        // setLocationRelativeTo(null) then centres it on the screen.
        Frame owner = fView == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, fView);
        // Any type other than 2 gets the workspace-export title and default name, not only type 1.
        final String title = MSAViewerApi.getResourceString(type == 2 ? "ExportConsensus.Title" : "ExportWS.Title");
        // Modal, so the setVisible call at the end blocks until Cancel or a successful export
        // disposes the dialog.
        fDialog = new MJDialog(owner, title, true);
        fDialog.setName("EXPORT_ALIGNMENT_DIALOG");

        fNameField = new MJTextField(MSAViewerApi.getResourceString(type == 2 ? "ExportConsensus.Default" : "ExportWS.Default"), 20);
        fNameField.setName("EXPORT_VARIABLE_TEXTFIELD");
        // One listener serves both the field's Enter key and the Export button, so both export
        // with the same type and title.
        ActionListener export = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doExport(type, title);
            }
        };
        fNameField.addActionListener(export);

        MJButton exportButton = new MJButton(MSAViewerApi.getResourceString("ExportWS.Button"));
        exportButton.setName("EXPORT_BUTTON");
        exportButton.addActionListener(export);
        MJButton cancelButton = new MJButton(MSAViewerApi.getResourceString("Dialog.Cancel"));
        cancelButton.setName("CANCEL_BUTTON");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fDialog.dispose();
            }
        });

        MJPanel namePanel = new MJPanel(new BorderLayout(5, 5));
        namePanel.add(new MJLabel(MSAViewerApi.getResourceString("ExportWS.Label")), BorderLayout.WEST);
        namePanel.add(fNameField, BorderLayout.CENTER);
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(exportButton);
        buttons.add(cancelButton);
        MJPanel content = new MJPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(namePanel, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        fDialog.getContentPane().add(content);
        fDialog.getRootPane().setDefaultButton(exportButton);
        fDialog.pack();
        fDialog.setLocationRelativeTo(owner);
        fDialog.setVisible(true);
    }

    // stores the strings under the name; an error keeps the dialog open
    private void doExport(int type, final String title) {
        final String name = fNameField.getText().trim();
        // The name and the strings are read here, before the worker starts, so construct uses only
        // these captured values and reads no Swing component.
        final String[][] data = fView.getAlignmentStrings(type);
        new SVMatlabWorker() {
            private String msg = "";

            public void construct() {
                try {
                    Object result = MSAMatlab.export_to_ws(name, data);
                    // The host returns "" on success, and a null result is treated the same way.
                    msg = result == null ? "" : (String) result;
                } catch (Exception e) {
                    msg = e.getMessage();
                }
            }

            public void finished() {
                // An exception without a message leaves msg null, which closes the dialog just as
                // success does.
                if (msg != null && !msg.equals("")) {
                    SVMessageUtil.error(fDialog, title, SVMessageUtil.getFinalErrorMessage(msg));
                } else {
                    fDialog.dispose();
                }
            }
        }.start();
    }
}
