/* Stand-in for the host's Swing class of this name: a plain JEditorPane. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJEditorPane extends javax.swing.JEditorPane {
    public MJEditorPane() {
        super();
    }
}
