package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;

/**
 * Mouse and key listener of a view panel that sets the panel's cursor. Subclasses override the
 * events they handle and getCursor to change the cursor.
 */
public class ViewListener extends MouseAdapter implements KeyListener {

    private final Component fTarget;
    private final Cursor fCursor;
    private String fName;

    public ViewListener(Component target, Cursor cursor) {
        fTarget = target;
        fCursor = cursor;
    }

    public Cursor getCursor() {
        return fCursor;
    }

    /** Sets the target's cursor to getCursor(). */
    public void showCursor() {
        if (fTarget != null) {
            fTarget.setCursor(getCursor());
        }
    }

    public void setName(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }
}
