/* Stand-in for the host's Swing class of this name: a plain JToggleButton. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJToggleButton extends javax.swing.JToggleButton {
    public MJToggleButton(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }
    public MJToggleButton(javax.swing.Action a0) {
        super(a0);
    }
    public MJToggleButton(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }
    public MJToggleButton(java.lang.String a0, javax.swing.Icon a1, boolean a2) {
        super(a0, a1, a2);
    }
    public MJToggleButton() {
        super();
    }
    public MJToggleButton(javax.swing.Icon a0) {
        super(a0);
    }
    public MJToggleButton(javax.swing.Icon a0, boolean a1) {
        super(a0, a1);
    }
    public MJToggleButton(java.lang.String a0) {
        super(a0);
    }
}
