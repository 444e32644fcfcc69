/* Stand-in for the host's Swing class of this name: a plain JTextArea. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJTextArea extends javax.swing.JTextArea {
    public MJTextArea() {
        super();
    }
}
