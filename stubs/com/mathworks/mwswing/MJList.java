/* Stand-in for the host's Swing class of this name: a plain JList. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJList extends javax.swing.JList {
    public MJList() {
        super();
    }
    public MJList(java.util.Vector a0) {
        super(a0);
    }
    public MJList(java.lang.Object[] a0) {
        super(a0);
    }
    public MJList(javax.swing.ListModel a0) {
        super(a0);
    }
}
