package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;

/**
 * The popup menu of the consensus band: the view's own actions, so menus, tool bar and popup stay in step.
 */
public class ScorePanelPopupMenu extends MJPopupMenu {

    public ScorePanelPopupMenu(MSAView view) {
        add(view.getCopyAction());
        addSeparator();
        add(view.getSaveConsensusAction());
        add(view.getExportConsensusAction());
    }
}
