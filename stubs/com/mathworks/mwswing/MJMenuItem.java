/* Stand-in for the host's Swing class of this name: a plain JMenuItem. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJMenuItem extends javax.swing.JMenuItem {
    public MJMenuItem(javax.swing.Action a0) {
        super(a0);
    }
}
