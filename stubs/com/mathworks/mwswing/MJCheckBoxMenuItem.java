/* Stand-in for the host's Swing class of this name: a plain JCheckBoxMenuItem. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem {
    public MJCheckBoxMenuItem(javax.swing.Action a0) {
        super(a0);
    }
}
