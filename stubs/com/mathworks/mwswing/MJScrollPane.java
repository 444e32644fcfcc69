/* Stand-in for the host's Swing class of this name: a plain JScrollPane. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJScrollPane extends javax.swing.JScrollPane {
    public MJScrollPane() {
        super();
    }
    public MJScrollPane(java.awt.Component a0) {
        super(a0);
    }
    public MJScrollPane(java.awt.Component a0, int a1, int a2) {
        super(a0, a1, a2);
    }
}
