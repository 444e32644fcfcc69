/*
 * Stand-in for the host desktop's menu: a menu whose items are added by populate(), once, the first
 * time it is shown or merged (or at once through populateIfNecessary).
 */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DTMenu extends MJMenu {

    private boolean fPopulated;

    public DTMenu(String text) {
        this(text, false);
    }

    public DTMenu(String text, boolean unused) {
        super(text);
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                populateIfNecessary();
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }

    protected void populate() {
    }

    public void populateIfNecessary() {
        if (!fPopulated) {
            fPopulated = true;
            populate();
        }
    }
}
