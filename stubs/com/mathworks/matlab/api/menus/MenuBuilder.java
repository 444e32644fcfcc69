/* Stand-in for the host's menu builder: items are added to named groups; the groups are shown in order, with separators between them. */
package com.mathworks.matlab.api.menus;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

public interface MenuBuilder {
    void add(MenuGroupID group, Action action);

    void add(MenuGroupID group, JMenuItem item);

    JMenu getMenu();
}
