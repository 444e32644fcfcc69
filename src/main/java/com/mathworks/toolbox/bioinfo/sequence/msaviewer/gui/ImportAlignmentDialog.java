/*
 * Lets the user pick or type the name of a workspace alignment and asks the host to open it in a
 * new window. showAsDialog builds a modal dialog, starts loadNames to fill the list, and then
 * blocks in setVisible until the dialog is disposed. Choosing a list entry copies its name into
 * the text field, and the field's text is what doImport sends. Enter, the Import button and a
 * double-click on the list all call doImport. Both host calls run inside
 * SVMatlabWorker.construct(), so they stay off the event thread, as MSAMatlab asks of its callers.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJList;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lists the alignments of the host's workspace and opens the one named in a new window.
 */
public class ImportAlignmentDialog {

    private final MSAView fView;
    private MJDialog fDialog;
    private MJTextField fNameField;
    private MJList fList;

    public ImportAlignmentDialog(MSAView view) {
        fView = view;
    }

    // shows the dialog; it stays open until an alignment opens or it is cancelled
    public void showAsDialog() {
        // With a null view, or a view inside no Frame, the dialog has no owner, and
        // setLocationRelativeTo(null) then centres it on the screen.
        Frame owner = fView == null ? null : (Frame) SwingUtilities.getAncestorOfClass(Frame.class, fView);
        fDialog = new MJDialog(owner, MSAViewerApi.getResourceString("ImportWS.Title"), true);
        fDialog.setName("IMPORT_ALIGNMENT_DIALOG");

        fList = new MJList();
        fList.setName("IMPORT_VARIABLE_LIST");
        // The text field follows the list. Each new selection writes the chosen name into it, so a
        // later Enter or Import uses that name unless the user edits the field first.
        fList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // The selected value is null when the selection is cleared, and the field then
                // keeps whatever text it had.
                if (fList.getSelectedValue() != null) {
                    fNameField.setText(fList.getSelectedValue().toString());
                }
            }
        });
        fList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The first click of a double-click has already selected the row and copied its
                // name, so doImport opens the entry that was double-clicked.
                if (e.getClickCount() == 2) {
                    doImport();
                }
            }
        });
        // The list's listener reads this field. The field exists before any selection can happen,
        // because the list stays empty until loadNames finishes.
        fNameField = new MJTextField(20);
        fNameField.setName("IMPORT_VARIABLE_TEXTFIELD");
        ActionListener importAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doImport();
            }
        };
        fNameField.addActionListener(importAction);

        MJButton importButton = new MJButton(MSAViewerApi.getResourceString("ImportWS.Button"));
        importButton.setName("IMPORT_BUTTON");
        importButton.addActionListener(importAction);
        MJButton cancelButton = new MJButton(MSAViewerApi.getResourceString("Dialog.Cancel"));
        cancelButton.setName("CANCEL_BUTTON");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fDialog.dispose();
            }
        });

        MJPanel namePanel = new MJPanel(new BorderLayout(5, 5));
        namePanel.add(new MJLabel(MSAViewerApi.getResourceString("ImportWS.Label")), BorderLayout.WEST);
        namePanel.add(fNameField, BorderLayout.CENTER);
        MJPanel buttons = new MJPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(importButton);
        buttons.add(cancelButton);
        MJPanel south = new MJPanel(new BorderLayout());
        south.add(namePanel, BorderLayout.NORTH);
        south.add(buttons, BorderLayout.SOUTH);

        MJPanel content = new MJPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new MJScrollPane(fList), BorderLayout.CENTER);
        content.add(south, BorderLayout.SOUTH);
        fDialog.getContentPane().add(content);
        fDialog.getRootPane().setDefaultButton(importButton);
        // A fixed size is used instead of pack, because the list is still empty when the layout is
        // done and the names arrive later.
        fDialog.setSize(360, 300);
        fDialog.setLocationRelativeTo(owner);

        // The worker starts before setVisible because setVisible blocks on this modal dialog. The
        // list is filled once the worker finishes, while the dialog is open.
        loadNames();
        fDialog.setVisible(true);
    }

    // fills the list with the workspace's alignments
    private void loadNames() {
        new SVMatlabWorker() {
            private String[] names = new String[0];

            public void construct() {
                try {
                    names = MSAMatlab.get_ws_alignment_names();
                } catch (Exception e) {
                    // A failed host call gives an empty list and no error message, and the user
                    // can still type a name by hand.
                    names = new String[0];
                }
            }

            public void finished() {
                fList.setListData(names);
            }
        }.start();
    }

    // opens the named variable in a new window; an error keeps the dialog open
    private void doImport() {
        // The trimmed text is sent as it is, and nothing is checked here before the host call.
        final String name = fNameField.getText().trim();
        new SVMatlabWorker() {
            private String msg = "";

            public void construct() {
                try {
                    Object result = MSAMatlab.import_from_ws(name);
                    // The host returns "" on success, and a null result counts as success too.
                    msg = result == null ? "" : (String) result;
                } catch (Exception e) {
                    msg = e.getMessage();
                }
            }

            public void finished() {
                // An exception without a message gives a null msg, so the dialog closes just as it
                // does on success.
                if (msg != null && !msg.equals("")) {
                    SVMessageUtil.error(fDialog, MSAViewerApi.getResourceString("ImportWS.Title"),
                            SVMessageUtil.getFinalErrorMessage(msg));
                } else {
                    fDialog.dispose();
                }
            }
        }.start();
    }
}
