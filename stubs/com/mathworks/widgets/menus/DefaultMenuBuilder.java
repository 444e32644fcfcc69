/*
 * Stand-in for the host's menu builder: builds a menu (labelled and tagged by its merge tag) or fills
 * a popup menu; items go to their group, groups are in the given order with a separator between
 * two non-empty groups. Items added straight to
 * getMenu() stay after the groups.
 */
package com.mathworks.widgets.menus;

import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class DefaultMenuBuilder implements MenuBuilder {

    private final JMenu fMenu;
    private final JPopupMenu fPopup;
    private final List<MenuGroupID> fOrder;
    private final List<List<JMenuItem>> fGroups = new ArrayList<List<JMenuItem>>();
    private final List<Component> fOwn = new ArrayList<Component>();

    public DefaultMenuBuilder(DTMenuMergeTag tag, MenuGroupID[] order) {
        fMenu = new JMenu(tag.getName());
        tag.setTag(fMenu);
        fPopup = fMenu.getPopupMenu();
        fOrder = Arrays.asList(order);
        for (int i = 0; i < order.length; i++) {
            fGroups.add(new ArrayList<JMenuItem>());
        }
    }

    public DefaultMenuBuilder(JPopupMenu popup, MenuGroupID[] order) {
        fMenu = null;
        fPopup = popup;
        fOrder = Arrays.asList(order);
        for (int i = 0; i < order.length; i++) {
            fGroups.add(new ArrayList<JMenuItem>());
        }
    }

    public void add(MenuGroupID group, Action action) {
        add(group, new JMenuItem(action));
    }

    public void add(MenuGroupID group, JMenuItem item) {
        int g = fOrder.indexOf(group);
        if (g < 0) {
            fPopup.add(item);
            return;
        }
        fGroups.get(g).add(item);
        for (Component own : fOwn) {
            fPopup.remove(own);
        }
        fOwn.clear();
        for (List<JMenuItem> items : fGroups) {
            if (!items.isEmpty() && !fOwn.isEmpty()) {
                fOwn.add(new JPopupMenu.Separator());
            }
            fOwn.addAll(items);
        }
        for (int i = 0; i < fOwn.size(); i++) {
            fPopup.insert(fOwn.get(i), i);
        }
    }

    public JMenu getMenu() {
        return fMenu;
    }
}
