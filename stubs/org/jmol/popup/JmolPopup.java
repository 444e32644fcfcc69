/*
 * Stand-in for the old Jmol context menu (org.jmol.popup.JmolPopup): a plain popup menu over the
 * viewer's display whose items send script commands to the viewer stand-in (reset, background,
 * console) and whose Model menu lists the models of the loaded file.
 */
package org.jmol.popup;

import java.awt.EventQueue;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.jmol.api.JmolViewer;

public class JmolPopup {

    private final JmolViewer fViewer;
    private final JPopupMenu fPopup = new JPopupMenu();
    private final JMenu fModelMenu = new JMenu("Model");

    private JmolPopup(JmolViewer viewer) {
        fViewer = viewer;
        fPopup.add(fModelMenu);
        fPopup.addSeparator();
        fPopup.add(item("Reset View", "reset"));
        JMenu background = new JMenu("Background");
        for (String color : new String[] {"black", "white", "gray", "blue"})
            background.add(item(color.substring(0, 1).toUpperCase() + color.substring(1), "background " + color));
        fPopup.add(background);
        fPopup.addSeparator();
        fPopup.add(item("Console...", "console"));
        updateComputedMenus();
    }

    public static JmolPopup newJmolPopup(JmolViewer viewer, boolean doTranslate, String menuStructure) {
        return new JmolPopup(viewer);
    }

    private JMenuItem item(String label, String script) {
        JMenuItem item = new JMenuItem(label);
        item.setActionCommand(script);
        item.addActionListener(e -> fViewer.evalString(e.getActionCommand()));
        return item;
    }

    /** Rebuilds the Model menu from the models the viewer holds now. */
    public void updateComputedMenus() {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(this::updateComputedMenus);
            return;
        }
        fModelMenu.removeAll();
        int count = fViewer.getModelCount();
        for (int k = 0; k < count; k++)
            fModelMenu.add(item(fViewer.getModelName(k), "frame " + fViewer.getModelNumber(k)));
        if (count > 1)
            fModelMenu.add(item("All", "frame all"));
        fModelMenu.setEnabled(count > 0);
    }

    public void show(int x, int y) {
        fPopup.show(fViewer.getDisplay(), x, y);
    }
}
