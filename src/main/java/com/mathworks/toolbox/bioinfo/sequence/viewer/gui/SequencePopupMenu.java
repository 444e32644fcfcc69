package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJPopupMenu;

/**
 * Context menu of the sequence and map views; it shares the panel's actions, so their enabled
 * state follows the menus.
 */
public class SequencePopupMenu extends MJPopupMenu {

    public SequencePopupMenu(SequenceViewerPanel panel) {
        add(panel.getCopyAction());
        add(panel.getSelectAllAction());
        addSeparator();
        add(panel.getFindAction());
        add(panel.getGotoAction());
        add(panel.getClearWordAction());
        addSeparator();
        add(panel.getZoomInAction());
        add(panel.getZoomOutAction());
    }
}
