/*
 * Stand-in for the host desktop's frame: a window of a Desktop. It knows whether it is the main
 * frame and which client is selected in it, and owns its Desktop menu.
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJFrame;

public class DTFrame extends MJFrame {

    private final Desktop fDesktop;
    private final boolean fMainFrame;
    private DTDesktopMenu fDesktopMenu;

    public DTFrame(Desktop desktop, String title, boolean mainFrame) {
        super(title);
        fDesktop = desktop;
        fMainFrame = mainFrame;
    }

    public Desktop getDesktop() {
        return fDesktop;
    }

    public boolean isMainFrame() {
        return fMainFrame;
    }

    public DTDesktopMenu getDesktopMenu() {
        if (fDesktopMenu == null) {
            fDesktopMenu = new DTDesktopMenu(fDesktop);
        }
        return fDesktopMenu;
    }

    /** The client selected in this frame, or null. */
    public DTClient getSelectedClient() {
        return null;
    }
}
