/* Stand-in for the host's Swing class of this name: a plain JToggleButton. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJToggleButton extends javax.swing.JToggleButton {
    public MJToggleButton(javax.swing.Action a0) {
        super(a0);
    }
}
