/* Stand-in for the host's Swing class of this name: a plain JPanel. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJPanel extends javax.swing.JPanel {
    public MJPanel() {
        super();
    }
    public MJPanel(java.awt.LayoutManager a0) {
        super(a0);
    }
}
