/* Stand-in for the host's Swing class of this name: a plain JRadioButton. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJRadioButton extends javax.swing.JRadioButton {
    public MJRadioButton(java.lang.String a0) {
        super(a0);
    }
}
