/* Stand-in for the host's Swing class of this name: a plain JDialog. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJDialog extends javax.swing.JDialog {
    public MJDialog(java.awt.Window a0) {
        super(a0);
    }
    public MJDialog(java.awt.Dialog a0, java.lang.String a1, boolean a2, java.awt.GraphicsConfiguration a3) {
        super(a0, a1, a2, a3);
    }
    public MJDialog(java.awt.Dialog a0, java.lang.String a1, boolean a2) {
        super(a0, a1, a2);
    }
    public MJDialog(java.awt.Dialog a0, java.lang.String a1) {
        super(a0, a1);
    }
    public MJDialog(java.awt.Window a0, java.lang.String a1, java.awt.Dialog.ModalityType a2, java.awt.GraphicsConfiguration a3) {
        super(a0, a1, a2, a3);
    }
    public MJDialog(java.awt.Window a0, java.lang.String a1, java.awt.Dialog.ModalityType a2) {
        super(a0, a1, a2);
    }
    public MJDialog(java.awt.Window a0, java.lang.String a1) {
        super(a0, a1);
    }
    public MJDialog(java.awt.Window a0, java.awt.Dialog.ModalityType a1) {
        super(a0, a1);
    }
    public MJDialog(java.awt.Frame a0, java.lang.String a1) {
        super(a0, a1);
    }
    public MJDialog(java.awt.Frame a0, boolean a1) {
        super(a0, a1);
    }
    public MJDialog(java.awt.Frame a0) {
        super(a0);
    }
    public MJDialog() {
        super();
    }
    public MJDialog(java.awt.Dialog a0, boolean a1) {
        super(a0, a1);
    }
    public MJDialog(java.awt.Dialog a0) {
        super(a0);
    }
    public MJDialog(java.awt.Frame a0, java.lang.String a1, boolean a2, java.awt.GraphicsConfiguration a3) {
        super(a0, a1, a2, a3);
    }
    public MJDialog(java.awt.Frame a0, java.lang.String a1, boolean a2) {
        super(a0, a1, a2);
    }
}
