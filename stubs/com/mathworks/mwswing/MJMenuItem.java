/* Stand-in for the host's Swing class of this name: a plain JMenuItem. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJMenuItem extends javax.swing.JMenuItem {
    public MJMenuItem(java.lang.String a0, int a1) {
        super(a0, a1);
    }
    public MJMenuItem(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }
    public MJMenuItem(javax.swing.Action a0) {
        super(a0);
    }
    public MJMenuItem() {
        super();
    }
    public MJMenuItem(javax.swing.Icon a0) {
        super(a0);
    }
    public MJMenuItem(java.lang.String a0) {
        super(a0);
    }
}
