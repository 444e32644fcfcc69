/* Stand-in for the host's Swing class of this name: a plain JMenu. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJMenu extends javax.swing.JMenu {
    public MJMenu(java.lang.String a0) {
        super(a0);
    }
}
