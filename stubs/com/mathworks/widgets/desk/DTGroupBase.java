/*
 * Stand-in for the host desktop's group base class: a title, the group's menu bar (merged into the
 * frame's menus by the Desktop stand-in) and the host's layout flags (accepted, not acted on except
 * hide-title-when-solo).
 */
package com.mathworks.widgets.desk;

import javax.swing.JMenuBar;

public class DTGroupBase implements DTGroup {

    private String fTitle;
    private JMenuBar fMenuBar;
    private boolean fHideTitleWhenSolo;

    public DTGroupBase() {
    }

    public String getTitle() {
        return fTitle;
    }

    public void setTitle(String title) {
        fTitle = title;
    }

    public JMenuBar getMenuBar() {
        return fMenuBar;
    }

    public void setMenuBar(JMenuBar menuBar) {
        fMenuBar = menuBar;
    }

    /** The host tells a group its desktop; nothing here asks a group for it, so it is not kept. */
    protected void setParentDesktop(Desktop desktop) {
    }

    public void setHideTitleWhenSolo(boolean b) {
        fHideTitleWhenSolo = b;
    }

    public boolean isHideTitleWhenSolo() {
        return fHideTitleWhenSolo;
    }

    public void setPermitUserFloat(boolean b) {
    }

    public void setPermitUserTile(boolean b) {
    }

    public void setPermitUserUndock(boolean b) {
    }

    public void setPermitUserClose(boolean b) {
    }
}
