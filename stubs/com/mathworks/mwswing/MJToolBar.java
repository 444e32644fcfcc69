/* Stand-in for the host's Swing class of this name: a plain JToolBar. */
package com.mathworks.mwswing;

@SuppressWarnings({"rawtypes", "unchecked"})
public class MJToolBar extends javax.swing.JToolBar {
    public MJToolBar() {
        super();
    }

    /** Adds a toggle button for the action (its selected state follows the action's SELECTED_KEY). */
    public javax.swing.JToggleButton addToggle(javax.swing.Action action) {
        javax.swing.JToggleButton button = new javax.swing.JToggleButton(action);
        button.setFocusable(false);
        add(button);
        return button;
    }

    /** Drops the tool bar's components. */
    public void dispose() {
        removeAll();
    }
}
