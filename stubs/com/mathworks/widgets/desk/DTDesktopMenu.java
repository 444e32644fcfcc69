/* Stand-in for the host desktop's Desktop menu: lists the desktop's open clients; choosing one selects it. */
package com.mathworks.widgets.desk;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DTDesktopMenu extends JMenu {

    public DTDesktopMenu(final Desktop desktop) {
        super("Desktop");
        addMenuListener(new MenuListener() {
            public void menuSelected(MenuEvent e) {
                removeAll();
                for (final DTClient client : desktop.getClients()) {
                    JMenuItem item = new JMenuItem(client.getTitle());
                    item.addActionListener(ev -> desktop.setClientSelected((java.awt.Component) client, true));
                    add(item);
                }
            }

            public void menuDeselected(MenuEvent e) {
            }

            public void menuCanceled(MenuEvent e) {
            }
        });
    }
}
