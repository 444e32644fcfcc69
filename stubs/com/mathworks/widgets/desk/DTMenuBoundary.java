/*
 * Stand-in for the host desktop's menu boundary: an invisible marker in a client's menu bar; the
 * Desktop stand-in skips it when it merges menus.
 */
package com.mathworks.widgets.desk;

import javax.swing.JMenu;

public class DTMenuBoundary extends JMenu {

    public DTMenuBoundary(DTMenuMergeTag tag) {
        setVisible(false);
    }
}
