/* Stand-in for the host's Swing class of this name: a plain JTextArea. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJTextArea extends javax.swing.JTextArea {
    public MJTextArea(javax.swing.text.Document a0, java.lang.String a1, int a2, int a3) {
        super(a0, a1, a2, a3);
    }
    public MJTextArea(javax.swing.text.Document a0) {
        super(a0);
    }
    public MJTextArea(java.lang.String a0, int a1, int a2) {
        super(a0, a1, a2);
    }
    public MJTextArea() {
        super();
    }
    public MJTextArea(java.lang.String a0) {
        super(a0);
    }
    public MJTextArea(int a0, int a1) {
        super(a0, a1);
    }
}
