/*
 * Stand-in for the host desktop's frame of several clients. Each client is shown with its tool bar
 * above and its status bar below; several clients are shown as tabs (one alone without a tab when
 * its group hides the title when solo). The frame's menu bar is rebuilt by the Desktop for the
 * selected client. Closing the window, when no one else listens to it, closes the desktop (main
 * frame) or the frame's clients.
 */
package com.mathworks.widgets.desk;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class DTMultipleClientFrame extends DTFrame {

    private final Map<DTClient, JPanel> fWrappers = new LinkedHashMap<DTClient, JPanel>();
    private DTClient fSelected;
    private JTabbedPane fTabs;
    private boolean fLayingOut;

    public DTMultipleClientFrame(Desktop desktop, String title, boolean mainFrame) {
        super(desktop, title, mainFrame);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        java.awt.Rectangle screen = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        setSize(Math.min(1600, screen.width), Math.min(950, screen.height));
        addWindowListener(new OwnCloser());
    }

    private final class OwnCloser extends WindowAdapter {
        public void windowClosing(WindowEvent e) {
            for (WindowListener l : getWindowListeners()) {
                if (!(l instanceof OwnCloser)) {
                    return; // someone else handles the closing of this frame
                }
            }
            if (isMainFrame()) {
                getDesktop().close(false);
            } else {
                for (DTClient client : getClients()) {
                    getDesktop().closeClient(client);
                }
            }
        }

        public void windowActivated(WindowEvent e) {
            if (fSelected != null) {
                getDesktop().clientSelectedInFrame(DTMultipleClientFrame.this, fSelected);
            }
        }
    }

    public DTClient getSelectedClient() {
        return fSelected;
    }

    public List<DTClient> getClients() {
        return new ArrayList<DTClient>(fWrappers.keySet());
    }

    void addClient(DTClient client) {
        fWrappers.put(client, new JPanel(new BorderLayout()));
        refreshClient(client);
        fSelected = client;
        layoutClients();
    }

    void removeClient(DTClient client) {
        JPanel wrapper = fWrappers.remove(client);
        if (wrapper != null) {
            wrapper.removeAll();
        }
        if (fSelected == client) {
            fSelected = fWrappers.isEmpty() ? null : fWrappers.keySet().iterator().next();
        }
        layoutClients();
    }

    void selectClient(DTClient client) {
        if (fWrappers.containsKey(client)) {
            fSelected = client;
            if (fTabs != null) {
                fLayingOut = true;
                fTabs.setSelectedComponent(fWrappers.get(client));
                fLayingOut = false;
            }
        }
    }

    /**
     * Puts the client with its current tool bar and status bar into its place. Parts already in
     * place are left alone (removing a component drops its pending events, e.g. its first resize).
     */
    void refreshClient(DTClient client) {
        JPanel wrapper = fWrappers.get(client);
        if (wrapper == null) {
            return;
        }
        BorderLayout layout = (BorderLayout) wrapper.getLayout();
        JComponent toolBar = client instanceof DTClientBase ? ((DTClientBase) client).getToolBar() : null;
        JComponent statusBar = client instanceof DTClientBase ? ((DTClientBase) client).getStatusBar() : null;
        place(wrapper, layout, toolBar, BorderLayout.NORTH);
        place(wrapper, layout, statusBar, BorderLayout.SOUTH);
        place(wrapper, layout, (Component) client, BorderLayout.CENTER);
        if (fTabs != null) {
            int index = fTabs.indexOfComponent(wrapper);
            if (index >= 0) {
                fTabs.setTitleAt(index, client.getShortTitle());
            }
        }
        wrapper.revalidate();
        wrapper.repaint();
    }

    private static void place(JPanel wrapper, BorderLayout layout, Component part, String where) {
        Component current = layout.getLayoutComponent(where);
        if (current != part) {
            if (current != null) {
                wrapper.remove(current);
            }
            if (part != null) {
                wrapper.add(part, where);
            }
        }
    }

    private void layoutClients() {
        fLayingOut = true;
        Container content = getContentPane();
        content.removeAll();
        fTabs = null;
        DTClient solo = fWrappers.size() == 1 ? fWrappers.keySet().iterator().next() : null;
        DTGroup group = solo == null ? null : getDesktop().getGroupOf(solo);
        if (solo != null && !(group instanceof DTGroupBase && !((DTGroupBase) group).isHideTitleWhenSolo())) {
            content.add(fWrappers.get(solo), BorderLayout.CENTER);
        } else if (!fWrappers.isEmpty()) {
            fTabs = new JTabbedPane();
            for (Map.Entry<DTClient, JPanel> entry : fWrappers.entrySet()) {
                fTabs.addTab(entry.getKey().getShortTitle(), entry.getValue());
            }
            if (fSelected != null) {
                fTabs.setSelectedComponent(fWrappers.get(fSelected));
            }
            fTabs.addChangeListener(e -> {
                if (!fLayingOut && fTabs != null && fTabs.getSelectedComponent() != null) {
                    for (Map.Entry<DTClient, JPanel> entry : fWrappers.entrySet()) {
                        if (entry.getValue() == fTabs.getSelectedComponent()) {
                            fSelected = entry.getKey();
                            getDesktop().clientSelectedInFrame(this, fSelected);
                        }
                    }
                }
            });
            content.add(fTabs, BorderLayout.CENTER);
        }
        fLayingOut = false;
        content.validate();
        content.repaint();
    }
}
