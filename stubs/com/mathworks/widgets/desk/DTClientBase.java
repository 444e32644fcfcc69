/*
 * Stand-in for the host desktop's client base class: a panel with a title, a group and the menu
 * bar, tool bar and status bar that the Desktop stand-in shows with it. The host's docking flags
 * are accepted but not acted on.
 */
package com.mathworks.widgets.desk;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class DTClientBase extends JPanel implements DTClient {

    private String fTitle;
    private String fShortTitle;
    private DTGroup fGroup;
    private JMenuBar fMenuBar;
    private JComponent fToolBar;
    private JComponent fStatusBar;
    private Desktop fParentDesktop;

    public DTClientBase() {
        super();
    }

    public String getTitle() {
        return fTitle != null ? fTitle : (fShortTitle != null ? fShortTitle : "");
    }

    public void setTitle(String title) {
        fTitle = title;
        changed();
    }

    public String getShortTitle() {
        return fShortTitle != null ? fShortTitle : getTitle();
    }

    public void setShortTitle(String title) {
        fShortTitle = title;
        changed();
    }

    public String getLongTitle() {
        return getTitle();
    }

    public DTGroup getGroup() {
        return fGroup;
    }

    public void setGroup(DTGroup group) {
        fGroup = group;
    }

    public JMenuBar getMenuBar() {
        return fMenuBar;
    }

    public void setMenuBar(JMenuBar menuBar) {
        fMenuBar = menuBar;
        changed();
    }

    public JComponent getToolBar() {
        return fToolBar;
    }

    public void setToolBar(JComponent toolBar) {
        fToolBar = toolBar;
        changed();
    }

    public JComponent getStatusBar() {
        return fStatusBar;
    }

    public void setStatusBar(JComponent statusBar) {
        fStatusBar = statusBar;
        changed();
    }

    public Desktop getParentDesktop() {
        return fParentDesktop;
    }

    /** Called by the Desktop when the client is added (with the desktop) and closed (with null). */
    protected void setParentDesktop(Desktop desktop) {
        fParentDesktop = desktop;
    }

    private void changed() {
        if (fParentDesktop != null) {
            fParentDesktop.clientChanged(this);
        }
    }

    public void setPermitUserUndock(boolean b) {
    }

    public void setDockable(boolean b) {
    }

    public void setPermitUserClose(boolean b) {
    }

    public void setOfferToolBarToggles(boolean b) {
    }

    public void setDontReopen(boolean b) {
    }

    public void setMultipleInstances(boolean b) {
    }
}
