/* Stand-in for the host's status bar: a row of text fields along the bottom of a window. */
package com.mathworks.mwswing;

import java.awt.FlowLayout;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class MJStatusBar extends JPanel {

    public MJStatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 6, 1));
    }

    private JLabel fMessage;

    /** Shows a message at the start of the bar. */
    public void setText(String text) {
        if (fMessage == null) {
            fMessage = new JLabel();
            add(fMessage, 0);
        }
        fMessage.setText(text);
        revalidate();
    }

    /** A field showing one text; the width is in characters. */
    public static class Field extends JLabel {
        public Field(String name, int width, boolean bordered) {
            setName(name);
            setPreferredSize(new java.awt.Dimension(width * 8, 18));
            if (bordered) {
                setBorder(BorderFactory.createLoweredBevelBorder());
            }
        }
    }

    /** A field showing "label: value" for each of its labels. */
    public static class LabeledField extends JPanel {
        private final String[] fLabels;
        private final JLabel[] fValues;

        public LabeledField(String[] labels, int[] widths, boolean bordered) {
            super(new FlowLayout(FlowLayout.LEFT, 4, 0));
            fLabels = labels.clone();
            fValues = new JLabel[labels.length];
            for (int i = 0; i < labels.length; i++) {
                add(new JLabel(labels[i] + ":"));
                fValues[i] = new JLabel(" ");
                fValues[i].setPreferredSize(new java.awt.Dimension(widths[i], 18));
                add(fValues[i]);
            }
            if (bordered) {
                setBorder(BorderFactory.createLoweredBevelBorder());
            }
        }

        public void setValue(int index, String value) {
            fValues[index].setText(value);
        }

        public String getValue(int index) {
            return fValues[index].getText();
        }

        public String getLabel(int index) {
            return fLabels[index];
        }
    }
}
