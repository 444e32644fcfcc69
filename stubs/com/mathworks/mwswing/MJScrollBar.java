/* Stand-in for the host's Swing class of this name: a plain JScrollBar. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJScrollBar extends javax.swing.JScrollBar {
    public MJScrollBar(int a0) {
        super(a0);
    }
    public MJScrollBar(int a0, int a1, int a2, int a3, int a4) {
        super(a0, a1, a2, a3, a4);
    }
    public MJScrollBar() {
        super();
    }
}
