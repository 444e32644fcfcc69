/*
 * Stand-in for the host desktop's menu omission: an invisible placeholder that tells the Desktop
 * stand-in to leave out the frame's menu (in a menu bar) or menu item (in a menu) of its tag.
 */
package com.mathworks.widgets.desk;

import javax.swing.JMenu;

public class DTMenuOmission extends JMenu {
    private final DTMenuMergeTag fTag;

    public DTMenuOmission(DTMenuMergeTag tag) {
        fTag = tag;
        setVisible(false);
    }

    public DTMenuMergeTag getOmittedTag() {
        return fTag;
    }
}
