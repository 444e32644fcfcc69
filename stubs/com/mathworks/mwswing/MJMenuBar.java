/* Stand-in for the host's Swing class of this name: a plain JMenuBar. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJMenuBar extends javax.swing.JMenuBar {
    public MJMenuBar() {
        super();
    }

    /** Drops the menu bar's menus. */
    public void dispose() {
        removeAll();
    }
}
