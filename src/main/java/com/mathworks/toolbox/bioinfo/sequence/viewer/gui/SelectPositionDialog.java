/*
 * Reads a start and an optional end position and checks both against the sequence length. Input
 * outside that range reopens the dialog with the text kept and a hint. Reversed ends are swapped.
 * For a protein shown in three-letter code, residue numbers become letter positions. The result is
 * selected in the sequence view manager's view, which then scrolls to the lower position.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;

import java.awt.GridLayout;

/**
 * Go To: asks for a position (or a start and an end), selects it and scrolls the sequence view to
 * it. Positions are residues; in three-letter code they are turned into letter positions.
 */
public class SelectPositionDialog {
    private final SequenceViewerPanel fPanel;

    public SelectPositionDialog(SequenceViewerPanel panel) {
        fPanel = panel;
    }

    public void showAsDialog() {
        show("", "", null);
    }

    private void show(String start, String end, String message) {
        // Read on every showing; it sets both the label's range and the valid range.
        int length = fPanel.getSequence().getLength();
        MJTextField startField = new MJTextField(start, 10);
        FindWordDialog.focusOnShow(startField);
        MJTextField endField = new MJTextField(end, 10);
        MJPanel content = new MJPanel(new GridLayout(0, 2, 5, 5));
        if (message != null) {
            content.add(new MJLabel(message));
            // An empty label fills the second column so the rows below stay paired.
            content.add(new MJLabel(""));
        }
        content.add(new MJLabel("Position (1 - " + length + "):"));
        content.add(startField);
        content.add(new MJLabel("End position (optional):"));
        content.add(endField);
        int answer = MJOptionPane.showConfirmDialog(fPanel, content, "Go To",
                                                    MJOptionPane.OK_CANCEL_OPTION, MJOptionPane.PLAIN_MESSAGE);
        if (answer != MJOptionPane.OK_OPTION) {
            return;
        }
        String startText = startField.getText().trim();
        String endText = endField.getText().trim();
        int first = parsePosition(startText, length);
        // A blank end means a single position: the end equals the start.
        int last = endText.length() == 0 ? first : parsePosition(endText, length);
        // Either bad value reopens the dialog with both texts kept.
        if (first < 0 || last < 0) {
            show(startText, endText, "Enter a whole number between 1 and " + length + ".");
            return;
        }
        // Ends given in either order work: start 20 and end 5 select 5..20.
        int low = Math.min(first, last);
        int high = Math.max(first, last);
        // Residue n takes letters 3n-2..3n, so residues 2..4 become letters 4..12.
        if (!fPanel.isDNASequence() && fPanel.isThreeletterCode()) {
            low = 3 * low - 2;
            high = 3 * high;
        }
        AbstractViewManager manager = fPanel.getSeqViewManager();
        fPanel.setSelectPositions(low, high, manager.getView());
        // Scrolls by the lower end of the selection.
        manager.setTopIndexByPosition(low);
    }

    /**
     * The position in 1..length, or -1 when the text is not such a number.
     */
    static int parsePosition(String text, int length) {
        // With length 100, "100" gives 100, while "0", "101" and "12a" give -1.
        try {
            int position = Integer.parseInt(text);
            return position >= 1 && position <= length ? position : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
