/* Stand-in for the host's Swing class of this name: a plain JOptionPane. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJOptionPane extends javax.swing.JOptionPane {
}
