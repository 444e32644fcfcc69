/* Stand-in for the host's Swing class of this name: a plain JRadioButton. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJRadioButton extends javax.swing.JRadioButton {
    public MJRadioButton(java.lang.String a0) {
        super(a0);
    }
    public MJRadioButton(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }
    public MJRadioButton(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }
    public MJRadioButton(java.lang.String a0, javax.swing.Icon a1, boolean a2) {
        super(a0, a1, a2);
    }
    public MJRadioButton() {
        super();
    }
    public MJRadioButton(javax.swing.Icon a0) {
        super(a0);
    }
    public MJRadioButton(javax.swing.Action a0) {
        super(a0);
    }
    public MJRadioButton(javax.swing.Icon a0, boolean a1) {
        super(a0, a1);
    }
}
