/* Stand-in for the host's Swing class of this name: a plain JComboBox. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJComboBox extends javax.swing.JComboBox {
    public MJComboBox() {
        super();
    }
    public MJComboBox(java.lang.Object[] a0) {
        super(a0);
    }
}
