/* Stand-in for the host's Swing class of this name: a plain JPopupMenu. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJPopupMenu extends javax.swing.JPopupMenu {
    public MJPopupMenu() {
        super();
    }
}
