package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.toolbox.bioinfo.sequence.util.ViewerDecoration;

import java.awt.BorderLayout;

/**
 * The sequence view: the record's title, the lines of letters with their features, scrolled by
 * lines, and the information fields below.
 */
public class SequenceView extends AbstractView {
    private final ViewerDecoration fTitle = new ViewerDecoration("Sequence");

    public SequenceView(SequenceViewManager.SequencePlotter plotter) {
        super(plotter, true);
        add(fTitle, BorderLayout.NORTH);
        add(fInfoPanel, BorderLayout.SOUTH);
    }

    public void setTitleText(String title) {
        fTitle.setText(title);
    }

    public String getTitleText() {
        return fTitle.getText();
    }
}
