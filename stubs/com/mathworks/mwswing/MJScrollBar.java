/* Stand-in for the host's Swing class of this name: a plain JScrollBar. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJScrollBar extends javax.swing.JScrollBar {
    public MJScrollBar(int a0) {
        super(a0);
    }
}
