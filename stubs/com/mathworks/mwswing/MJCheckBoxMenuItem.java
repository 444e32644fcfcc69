/* Stand-in for the host's Swing class of this name: a plain JCheckBoxMenuItem. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJCheckBoxMenuItem extends javax.swing.JCheckBoxMenuItem {
    public MJCheckBoxMenuItem(javax.swing.Action a0) {
        super(a0);
    }
    public MJCheckBoxMenuItem(java.lang.String a0, javax.swing.Icon a1) {
        super(a0, a1);
    }
    public MJCheckBoxMenuItem(java.lang.String a0, boolean a1) {
        super(a0, a1);
    }
    public MJCheckBoxMenuItem(java.lang.String a0, javax.swing.Icon a1, boolean a2) {
        super(a0, a1, a2);
    }
    public MJCheckBoxMenuItem() {
        super();
    }
    public MJCheckBoxMenuItem(javax.swing.Icon a0) {
        super(a0);
    }
    public MJCheckBoxMenuItem(java.lang.String a0) {
        super(a0);
    }
}
