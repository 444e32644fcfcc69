/* Stand-in for the host's Swing class of this name: a plain JLabel. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJLabel extends javax.swing.JLabel {
    public MJLabel(java.lang.String a0, int a1) {
        super(a0, a1);
    }
    public MJLabel(java.lang.String a0) {
        super(a0);
    }
}
