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
}
