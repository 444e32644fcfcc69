package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJCheckBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * Asks for a word to find in the displayed strand (or the protein) and whether it must match
 * exactly; without an exact match, ambiguity symbols match the letters they stand for.
 */
public class FindWordDialog {
    private final SequenceViewerPanel fPanel;

    public FindWordDialog(SequenceViewerPanel panel) {
        fPanel = panel;
    }

    public void showAsDialog() {
        show("", null);
    }

    /**
     * Shows the message (e.g. the word was not found) and asks again, with the word filled in.
     */
    public void showAgain(String word, String message) {
        show(word, message);
    }

    /**
     * Gives the field the keyboard focus once its dialog shows (an option pane focuses its button).
     */
    static void focusOnShow(final JComponent field) {
        field.addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        field.requestFocusInWindow();
                    }
                });
            }

            public void ancestorRemoved(AncestorEvent e) {
            }

            public void ancestorMoved(AncestorEvent e) {
            }
        });
    }

    private void show(String word, String message) {
        MJTextField wordField = new MJTextField(word, 25);
        focusOnShow(wordField);
        MJCheckBox exactBox = new MJCheckBox("Exact match (no ambiguity symbols)", true);
        MJPanel content = new MJPanel(new BorderLayout(5, 5));
        if (message != null) {
            content.add(new MJLabel(message), BorderLayout.NORTH);
        }
        content.add(new MJLabel("Word:"), BorderLayout.WEST);
        content.add(wordField, BorderLayout.CENTER);
        content.add(exactBox, BorderLayout.SOUTH);
        int answer = MJOptionPane.showConfirmDialog(fPanel, content, "Find Word",
                                                    MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        String text = wordField.getText().trim();
        if (SVMessageUtil.isOnlyWhiteSpace(text)) {
            show("", "Enter a word to find.");
        } else {
            fPanel.findWords(text, exactBox.isSelected());
        }
    }
}
