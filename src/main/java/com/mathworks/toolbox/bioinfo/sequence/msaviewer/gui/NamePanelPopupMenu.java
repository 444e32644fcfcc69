package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;

/**
 * The popup menu of the names: the view's own actions, so menus, tool bar and popup stay in step.
 */
public class NamePanelPopupMenu extends MJPopupMenu {

    public NamePanelPopupMenu(MSAView view) {
        add(view.getCopyAction());
        addSeparator();
        add(view.getDeleteSeqAction());
        addSeparator();
        add(view.getSelectAllAction());
        add(view.getDeselectAllAction());
        addSeparator();
        add(view.getMoveupAction());
        add(view.getMovedownAction());
        addSeparator();
        add(view.getViewTreeSelAction());
    }
}
