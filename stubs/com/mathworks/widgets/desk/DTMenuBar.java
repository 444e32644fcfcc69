/*
 * Stand-in for the host desktop's frame menu bar: a subclass adds the desktop's own menus in
 * populate(); the Desktop stand-in then merges the group's and the selected client's menus into it.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJMenuBar;
import javax.swing.JMenu;

public abstract class DTMenuBar extends MJMenuBar {

    protected final Desktop fDesktop;
    protected final DTFrame fFrame;
    protected final DTClient fClient;
    protected final DTGroup fGroup;

    public DTMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
        fDesktop = desktop;
        fFrame = frame;
        fClient = client;
        fGroup = group;
    }

    protected abstract void populate();

    /** Adds the Close item of the frame's client (tagged CLOSE). */
    public void addFileCloseItems(JMenu menu) {
        if (fClient != null) {
            menu.add(new DTChildAction(DTMenuMergeTag.CLOSE));
        }
    }
}
