/*
 * Stand-in for the host desktop's group base class: a title, the group's menu bar (merged into the
 * frame's menus by the Desktop stand-in) and the host's layout flags (kept, not acted on except
 * hide-title-when-solo).
 */
package com.mathworks.widgets.desk;

import javax.swing.JMenuBar;

public class DTGroupBase implements DTGroup {

    private String fTitle;
    private JMenuBar fMenuBar;
    private Desktop fParentDesktop;
    private boolean fHideTitleWhenSolo;
    private boolean fPermitUserFloat = true;
    private boolean fPermitUserTile = true;
    private boolean fPermitUserUndock = true;
    private boolean fPermitUserClose = true;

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

    public Desktop getParentDesktop() {
        return fParentDesktop;
    }

    /** Called by the Desktop when the group joins it (with the desktop) and leaves it (with null). */
    protected void setParentDesktop(Desktop desktop) {
        fParentDesktop = desktop;
    }

    public void setHideTitleWhenSolo(boolean b) {
        fHideTitleWhenSolo = b;
    }

    public boolean isHideTitleWhenSolo() {
        return fHideTitleWhenSolo;
    }

    public void setPermitUserFloat(boolean b) {
        fPermitUserFloat = b;
    }

    public void setPermitUserTile(boolean b) {
        fPermitUserTile = b;
    }

    public void setPermitUserUndock(boolean b) {
        fPermitUserUndock = b;
    }

    public void setPermitUserClose(boolean b) {
        fPermitUserClose = b;
    }
}
