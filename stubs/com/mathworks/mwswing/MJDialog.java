/* Stand-in for the host's Swing class of this name: a plain JDialog. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJDialog extends javax.swing.JDialog {
    public MJDialog(java.awt.Frame a0, boolean a1) {
        super(a0, a1);
    }
    public MJDialog(java.awt.Frame a0, java.lang.String a1, boolean a2) {
        super(a0, a1, a2);
    }
}
