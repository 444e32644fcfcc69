/* Stand-in for the host's Swing class of this name: a plain JSpinner. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJSpinner extends javax.swing.JSpinner {
    public MJSpinner(javax.swing.SpinnerModel a0) {
        super(a0);
    }
}
