package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;

/**
 * The popup menu of the cells: the view's own actions, so menus, tool bar and popup stay in step.
 */
public class SequencePanelPopupMenu extends MJPopupMenu {

    public SequencePanelPopupMenu(MSAView view) {
        add(view.getCopyAction());
        addSeparator();
        add(view.getSelectAllAction());
        add(view.getDeselectAllAction());
        addSeparator();
        add(view.getInsertGapAction());
        add(view.getDeleteGapAction());
        add(view.getDeleteSelGapsAction());
        addSeparator();
        add(view.getZoominAction());
        add(view.getZoomoutAction());
        add(view.getResetAction());
    }
}
