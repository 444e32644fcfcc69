/* Stand-in for the host's Swing class of this name: a plain JButton. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJButton extends javax.swing.JButton {
    public MJButton(javax.swing.Action a0) {
        super(a0);
    }
    public MJButton(java.lang.String a0) {
        super(a0);
    }
    public MJButton(javax.swing.Icon a0) {
        super(a0);
    }
}
