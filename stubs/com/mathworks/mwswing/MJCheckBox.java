/* Stand-in for the host's Swing class of this name: a plain JCheckBox. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJCheckBox extends javax.swing.JCheckBox {
    public MJCheckBox(javax.swing.Action a0) {
        super(a0);
    }
    public MJCheckBox(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }
    public MJCheckBox(java.lang.String a0) {
        super(a0);
    }
}
