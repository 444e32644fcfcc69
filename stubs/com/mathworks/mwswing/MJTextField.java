/* Stand-in for the host's Swing class of this name: a plain JTextField. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJTextField extends javax.swing.JTextField {
    public MJTextField(java.lang.String a0, int a1) {
        super(a0, a1);
    }
    public MJTextField(int a0) {
        super(a0);
    }
    public MJTextField() {
        super();
    }
}
