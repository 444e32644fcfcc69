/* Stand-in for the host's Swing class of this name: a plain JSplitPane. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJSplitPane extends javax.swing.JSplitPane {
    public MJSplitPane(int a0, java.awt.Component a1, java.awt.Component a2) {
        super(a0, a1, a2);
    }
    public MJSplitPane(int a0, boolean a1) {
        super(a0, a1);
    }

    // a proportional divider location asked for before the pane had a size
    private double fPendingProportion = -1;

    /** A proportion given before the pane has a size is applied when it is first laid out. */
    public void setDividerLocation(double proportionalLocation) {
        if (getWidth() <= 0 || getHeight() <= 0) {
            fPendingProportion = proportionalLocation;
        } else {
            super.setDividerLocation(proportionalLocation);
        }
    }

    public void doLayout() {
        if (fPendingProportion >= 0 && getWidth() > 0 && getHeight() > 0) {
            double proportion = fPendingProportion;
            fPendingProportion = -1;
            super.setDividerLocation(proportion);
        }
        super.doLayout();
    }
}
