/* Stand-in for the host's Swing class of this name: a plain JTextField. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJTextField extends javax.swing.JTextField {
    public MJTextField(javax.swing.text.Document a0, java.lang.String a1, int a2) {
        super(a0, a1, a2);
    }
    public MJTextField(java.lang.String a0, int a1) {
        super(a0, a1);
    }
    public MJTextField(int a0) {
        super(a0);
    }
    public MJTextField(java.lang.String a0) {
        super(a0);
    }
    public MJTextField() {
        super();
    }
}
