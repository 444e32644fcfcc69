/* Stand-in for the host's Swing class of this name: a plain JEditorPane. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJEditorPane extends javax.swing.JEditorPane {
    public MJEditorPane(java.lang.String a0, java.lang.String a1) {
        super(a0, a1);
    }
    public MJEditorPane(java.lang.String a0) throws java.io.IOException {
        super(a0);
    }
    public MJEditorPane(java.net.URL a0) throws java.io.IOException {
        super(a0);
    }
    public MJEditorPane() {
        super();
    }
}
