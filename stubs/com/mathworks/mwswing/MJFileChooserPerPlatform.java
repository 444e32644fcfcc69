/* Stand-in for the host's file chooser: a plain JFileChooser that keeps the answer of its last dialog. */
package com.mathworks.mwswing;

import java.awt.Component;
import java.awt.HeadlessException;
import javax.swing.JFileChooser;

public class MJFileChooserPerPlatform extends JFileChooser {

    private int fState = CANCEL_OPTION;

    public MJFileChooserPerPlatform() {
        super();
    }


    @Override
    public int showDialog(Component parent, String approveButtonText) throws HeadlessException {
        fState = super.showDialog(parent, approveButtonText);
        return fState;
    }

    /** The answer of the last dialog: APPROVE_OPTION (0), CANCEL_OPTION or ERROR_OPTION. */
    public int getState() {
        return fState;
    }
}
