/*
 * Part of the Desktop stand-in: merges a group's or client's menu bar into a frame's menu bar by
 * merge tag. The source menus are never changed: their items are copied (same Action, same
 * listeners, check state kept in step with the original item).
 * - a DTMenuOmission in the source bar removes the frame menu of its tag; in a source menu it
 *   removes the frame item of its tag; a DTMenuBoundary is skipped;
 * - a source menu whose tag matches a frame menu puts its items at the top of that menu; an item
 *   whose tag is already there takes the place of that frame item, one whose Action is already
 *   there is left out; an unmatched menu is copied in before Desktop/Help.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

final class MenuMerger {

    private MenuMerger() {
    }

    static void merge(JMenuBar target, JMenuBar source) {
        for (int i = 0; i < source.getMenuCount(); i++) {
            JMenu menu = source.getMenu(i);
            if (menu instanceof DTMenuOmission) {
                JMenu omitted = find(target, ((DTMenuOmission) menu).getOmittedTag());
                if (omitted != null) {
                    target.remove(omitted);
                }
            } else if (menu != null && !(menu instanceof DTMenuBoundary)) {
                populate(menu);
                JMenu existing = find(target, DTMenuMergeTag.getTag(menu));
                if (existing != null) {
                    populate(existing);
                    mergeItems(existing, menu);
                } else {
                    JMenu copy = new JMenu(menu.getText());
                    copy.putClientProperty(DTMenuMergeTag.KEY, menu.getClientProperty(DTMenuMergeTag.KEY));
                    for (Component c : menu.getMenuComponents()) {
                        Component item = copyItem(c);
                        if (item != null) {
                            copy.add(item);
                        }
                    }
                    target.add(copy, insertionIndex(target));
                }
            }
        }
    }

    /** Drops leading, trailing and doubled separators of every menu. */
    static void tidy(JMenuBar bar) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu == null) {
                continue;
            }
            populate(menu);
            JPopupMenu popup = menu.getPopupMenu();
            boolean lastWasSeparator = true;
            for (int j = 0; j < popup.getComponentCount(); j++) {
                boolean separator = popup.getComponent(j) instanceof JSeparator;
                if (separator && lastWasSeparator) {
                    popup.remove(j--);
                } else {
                    lastWasSeparator = separator;
                }
            }
            int n = popup.getComponentCount();
            if (n > 0 && popup.getComponent(n - 1) instanceof JSeparator) {
                popup.remove(n - 1);
            }
        }
    }

    private static void populate(JMenu menu) {
        if (menu instanceof DTMenu) {
            ((DTMenu) menu).populateIfNecessary();
        }
    }

    private static int insertionIndex(JMenuBar bar) {
        for (int i = 0; i < bar.getMenuCount(); i++) {
            DTMenuMergeTag tag = DTMenuMergeTag.getTag(bar.getMenu(i));
            if (DTMenuMergeTag.DESKTOP.sameAs(tag) || DTMenuMergeTag.HELP.sameAs(tag)) {
                return i;
            }
        }
        return -1;
    }

    private static JMenu find(JMenuBar bar, DTMenuMergeTag tag) {
        if (tag == null) {
            return null;
        }
        for (int i = 0; i < bar.getMenuCount(); i++) {
            JMenu menu = bar.getMenu(i);
            if (menu != null && tag.sameAs(DTMenuMergeTag.getTag(menu))) {
                return menu;
            }
        }
        return null;
    }

    private static void mergeItems(JMenu target, JMenu source) {
        List<Component> added = new ArrayList<Component>();
        for (Component c : source.getMenuComponents()) {
            if (c instanceof DTMenuOmission) {
                removeTagged(target, ((DTMenuOmission) c).getOmittedTag());
                continue;
            }
            DTMenuMergeTag tag = DTMenuMergeTag.getTag(c);
            if ((tag != null && hasTagged(added, tag)) || hasAction(target, c)) {
                continue;
            }
            Component item = copyItem(c);
            int index = tag == null ? -1 : indexOfTagged(target, tag);
            if (item != null && index >= 0) {
                // the client's item takes the place of the frame's item of the same tag
                target.getPopupMenu().remove(index);
                target.getPopupMenu().insert(item, index);
            } else if (item != null) {
                added.add(item);
            }
        }
        if (!added.isEmpty() && target.getMenuComponentCount() > 0) {
            added.add(new JPopupMenu.Separator());
        }
        for (int i = 0; i < added.size(); i++) {
            target.getPopupMenu().insert(added.get(i), i);
        }
    }

    /** Whether the menu already has an item of the same Action as the item. */
    private static boolean hasAction(JMenu menu, Component item) {
        if (item instanceof JMenuItem && ((JMenuItem) item).getAction() != null) {
            for (Component c : menu.getMenuComponents()) {
                if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == ((JMenuItem) item).getAction()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int indexOfTagged(JMenu menu, DTMenuMergeTag tag) {
        Component[] items = menu.getMenuComponents();
        for (int i = 0; i < items.length; i++) {
            if (tag.sameAs(DTMenuMergeTag.getTag(items[i]))) {
                return i;
            }
        }
        return -1;
    }

    private static boolean hasTagged(List<Component> items, DTMenuMergeTag tag) {
        for (Component c : items) {
            if (tag.sameAs(DTMenuMergeTag.getTag(c))) {
                return true;
            }
        }
        return false;
    }

    private static void removeTagged(JMenu menu, DTMenuMergeTag tag) {
        for (Component c : menu.getMenuComponents()) {
            if (tag.sameAs(DTMenuMergeTag.getTag(c))) {
                menu.remove(c);
            }
        }
    }

    private static Component copyItem(Component c) {
        if (c instanceof JSeparator) {
            return new JPopupMenu.Separator();
        }
        if (c instanceof DTMenuOmission || c instanceof DTMenuBoundary || !(c instanceof JMenuItem) || !c.isVisible()) {
            return null;
        }
        if (c instanceof JMenu) {
            JMenu source = (JMenu) c;
            populate(source);
            JMenu copy = new JMenu(source.getText());
            for (Component sub : source.getMenuComponents()) {
                Component item = copyItem(sub);
                if (item != null) {
                    copy.add(item);
                }
            }
            return copy;
        }
        final JMenuItem source = (JMenuItem) c;
        final JMenuItem copy;
        if (source instanceof JCheckBoxMenuItem) {
            copy = source.getAction() != null ? new JCheckBoxMenuItem(source.getAction()) : new JCheckBoxMenuItem(source.getText());
            copy.setSelected(source.isSelected());
            copy.addItemListener(e -> source.setSelected(copy.isSelected()));
        } else {
            copy = source.getAction() != null ? new JMenuItem(source.getAction()) : new JMenuItem(source.getText(), source.getIcon());
        }
        if (source.getAction() == null) {
            copy.setEnabled(source.isEnabled());
            copy.setAccelerator(source.getAccelerator());
            for (final ActionListener l : source.getActionListeners()) {
                copy.addActionListener(l);
            }
        }
        copy.putClientProperty(DTMenuMergeTag.KEY, source.getClientProperty(DTMenuMergeTag.KEY));
        copy.setName(source.getName());
        return copy;
    }

}
