/* Stand-in for the host's Swing class of this name: a plain JFrame. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJFrame extends javax.swing.JFrame {
    public MJFrame(java.lang.String a0) {
        super(a0);
    }
}
