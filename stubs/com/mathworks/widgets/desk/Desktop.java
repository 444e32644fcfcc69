/*
 * Stand-in for the host's desktop framework: a plain desktop, not the host's docking desktop.
 * - addClient shows a client in a frame: the main frame once initMainFrame has run, else one frame
 *   per group made by createUndockedFrame(group). A client's group (setGroup) joins the desktop with
 *   its first client. The frame shows the selected client with its tool bar and status bar, and a
 *   menu bar made of createMenuBar(frame, client, group) (populated) with the group's and the
 *   client's menus merged in by merge tag (MenuMerger).
 * - Events: clientOpened on add; clientActivated on selection; clientClosing then
 *   clientClosed on closeClient; groupClosed on closeGroup and close. Listeners are kept by group
 *   title (addClientListener(String, ...)) or by client (addClientListener(Component, ...)).
 * - closeClient closes a client once: a nested call for a client already closing is ignored. The
 *   client keeps its location (getClientLocation) while clientClosing runs and loses it before
 *   clientClosed; a closing client is no longer "last selected".
 * - close(force) closes every client (their location cleared first, so no one replaces them), fires
 *   groupClosed for each group and disposes the frames; it runs once.
 * All methods are meant to be called on the event thread.
 */
package com.mathworks.widgets.desk;

import java.awt.Component;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import javax.swing.JMenuBar;

public class Desktop {

    private final String fTitle;
    private DTMultipleClientFrame fMainFrame;
    private final Map<DTGroup, DTMultipleClientFrame> fGroupFrames = new LinkedHashMap<DTGroup, DTMultipleClientFrame>();
    private final Map<DTClient, DTGroup> fClients = new LinkedHashMap<DTClient, DTGroup>();
    private final Map<DTClient, DTMultipleClientFrame> fLocations = new IdentityHashMap<DTClient, DTMultipleClientFrame>();
    private final List<DTGroup> fGroups = new ArrayList<DTGroup>();
    private final LinkedList<DTClient> fSelectionOrder = new LinkedList<DTClient>();
    private final List<DTClient> fClosing = new ArrayList<DTClient>();
    private final Map<String, List<DTClientListener>> fGroupClientListeners = new LinkedHashMap<String, List<DTClientListener>>();
    private final Map<String, List<DTGroupListener>> fGroupListeners = new LinkedHashMap<String, List<DTGroupListener>>();
    private final Map<Component, List<DTClientListener>> fClientListeners = new IdentityHashMap<Component, List<DTClientListener>>();
    private DTClient fActive;
    private boolean fClosed;

    public Desktop(String title, boolean unused) {
        fTitle = title;
    }

    // ---- frames ----

    public void initMainFrame(boolean show) {
        if (fMainFrame == null && !fClosed) {
            fMainFrame = createMainFrame();
            fMainFrame.setJMenuBar(buildMenuBar(fMainFrame, null, null));
            if (show) {
                fMainFrame.setVisible(true);
            }
        }
    }

    public boolean hasMainFrame() {
        return fMainFrame != null;
    }

    public DTFrame getMainFrame() {
        return fMainFrame;
    }

    protected DTMultipleClientFrame createMainFrame() {
        return new DTMultipleClientFrame(this, fTitle, true);
    }

    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        return new DTMultipleClientFrame(this, group != null && group.getTitle() != null ? group.getTitle() : fTitle, false);
    }

    /** The desktop's own menus of a frame; null means none. */
    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return null;
    }

    public DTFrame getContainingFrame(Component client) {
        return client instanceof DTClient ? fLocations.get(client) : null;
    }

    // ---- clients ----

    public void addClient(DTClient client) {
        addClient(client, client.getTitle(), true, null, true);
    }

    public void addClient(DTClient client, String title, boolean show, Object location, boolean select) {
        if (fClosed || fLocations.containsKey(client)) {
            return;
        }
        if (title != null && client instanceof DTClientBase) {
            ((DTClientBase) client).setTitle(title);
        }
        DTGroup group = client instanceof DTClientBase ? ((DTClientBase) client).getGroup() : null;
        if (group != null && !fGroups.contains(group)) {
            fGroups.add(group);
        }
        DTMultipleClientFrame frame = fMainFrame;
        if (frame == null) {
            frame = fGroupFrames.get(group);
            if (frame == null) {
                frame = createUndockedFrame(group);
                fGroupFrames.put(group, frame);
            }
        }
        fClients.put(client, group);
        fLocations.put(client, frame);
        if (client instanceof DTClientBase) {
            ((DTClientBase) client).setParentDesktop(this);
        }
        if (show && !frame.isVisible()) {
            frame.setVisible(true);
        }
        frame.addClient(client);
        fireClientEvent(client, group, 0);
        if (select || fActive == null) {
            setClientSelected((Component) client, true);
        } else {
            frame.setJMenuBar(buildMenuBar(frame, frame.getSelectedClient(), group));
        }
    }

    public Object getClientLocation(DTClient client) {
        return fLocations.get(client);
    }

    public List<DTClient> getClients() {
        return new ArrayList<DTClient>(fLocations.keySet());
    }

    public DTGroup getGroupOf(DTClient client) {
        return fClients.get(client);
    }

    /** Callable from any thread: the frames are changed on the event thread. */
    public void closeClient(DTClient client) {
        if (!EventQueue.isDispatchThread()) {
            try {
                EventQueue.invokeAndWait(() -> closeClient(client));
            } catch (InterruptedException | InvocationTargetException e) {
                throw new RuntimeException(e);
            }
            return;
        }
        if (!fClients.containsKey(client) || fClosing.contains(client)) {
            return;
        }
        DTGroup group = fClients.get(client);
        fClosing.add(client);
        fSelectionOrder.remove(client);
        try {
            fireClientEvent(client, group, 1);
            DTMultipleClientFrame frame = fLocations.remove(client);
            fClients.remove(client);
            if (fActive == client) {
                fActive = null;
            }
            if (frame != null) {
                frame.removeClient(client);
                DTClient next = frame.getSelectedClient();
                if (next != null) {
                    setClientSelected((Component) next, true);
                } else {
                    frame.setJMenuBar(buildMenuBar(frame, null, null));
                    if (frame != fMainFrame) {
                        fGroupFrames.values().remove(frame);
                        frame.dispose();
                    }
                }
            }
            fireClientEvent(client, group, 2);
            if (client instanceof DTClientBase) {
                ((DTClientBase) client).setParentDesktop(null);
            }
            fClientListeners.remove(client);
        } finally {
            fClosing.remove(client);
        }
    }

    public void setClientSelected(Component component, boolean selected) {
        DTMultipleClientFrame frame = fLocations.get(component);
        if (frame == null || !selected) {
            return;
        }
        frame.selectClient((DTClient) component);
        clientSelectedInFrame(frame, (DTClient) component);
        frame.toFront();
    }

    public boolean isClientSelected(Component component) {
        return component != null && component == fActive;
    }

    /** The last selected client of the group with this title that is open and not closing. */
    public DTClient getLastDocumentSelectedInGroup(String groupTitle) {
        for (DTClient client : fSelectionOrder) {
            DTGroup group = fClients.get(client);
            if (group != null && groupTitle != null && groupTitle.equals(group.getTitle())) {
                return client;
            }
        }
        return null;
    }

    void clientSelectedInFrame(DTMultipleClientFrame frame, DTClient client) {
        if (!fLocations.containsKey(client) || fClosing.contains(client)) {
            return;
        }
        fSelectionOrder.remove(client);
        fSelectionOrder.addFirst(client);
        frame.setJMenuBar(buildMenuBar(frame, client, fClients.get(client)));
        frame.validate();
        if (fActive != client) {
            fActive = client;
            fireClientEvent(client, fClients.get(client), 3);
        }
    }

    /** A client's title, tool bar, status bar or menu bar has changed. */
    void clientChanged(DTClientBase client) {
        DTMultipleClientFrame frame = fLocations.get(client);
        if (frame != null) {
            frame.refreshClient(client);
            if (frame.getSelectedClient() == client) {
                frame.setJMenuBar(buildMenuBar(frame, client, fClients.get(client)));
                frame.validate();
            }
        }
    }

    // ---- groups ----

    public void closeGroup(String groupTitle) {
        DTGroup group = findGroup(groupTitle);
        if (group == null) {
            return;
        }
        for (DTClient client : new ArrayList<DTClient>(fClients.keySet())) {
            if (fClients.get(client) == group) {
                closeClient(client);
            }
        }
        fireGroupClosed(group);
        removeGroup(groupTitle);
    }

    public void removeGroup(String groupTitle) {
        DTGroup group = findGroup(groupTitle);
        if (group != null) {
            fGroups.remove(group);
            DTMultipleClientFrame frame = fGroupFrames.remove(group);
            if (frame != null && frame.getClients().isEmpty()) {
                frame.dispose();
            }
        }
    }

    private DTGroup findGroup(String groupTitle) {
        for (DTGroup group : fGroups) {
            if (groupTitle != null && groupTitle.equals(group.getTitle())) {
                return group;
            }
        }
        return null;
    }

    // ---- listeners ----

    public void addClientListener(String groupTitle, DTClientListener listener) {
        fGroupClientListeners.computeIfAbsent(groupTitle, k -> new ArrayList<DTClientListener>()).add(listener);
    }

    public void removeClientListener(String groupTitle, DTClientListener listener) {
        List<DTClientListener> list = fGroupClientListeners.get(groupTitle);
        if (list != null) {
            list.remove(listener);
        }
    }

    public void addClientListener(Component client, DTClientListener listener) {
        fClientListeners.computeIfAbsent(client, k -> new ArrayList<DTClientListener>()).add(listener);
    }

    public void addGroupListener(String groupTitle, DTGroupListener listener) {
        fGroupListeners.computeIfAbsent(groupTitle, k -> new ArrayList<DTGroupListener>()).add(listener);
    }

    public void removeGroupListener(String groupTitle, DTGroupListener listener) {
        List<DTGroupListener> list = fGroupListeners.get(groupTitle);
        if (list != null) {
            list.remove(listener);
        }
    }

    /** kind: 0 opened, 1 closing, 2 closed, 3 activated. */
    private void fireClientEvent(DTClient client, DTGroup group, int kind) {
        List<DTClientListener> listeners = new ArrayList<DTClientListener>();
        List<DTClientListener> own = fClientListeners.get(client);
        if (own != null) {
            listeners.addAll(own);
        }
        List<DTClientListener> ofGroup = group == null ? null : fGroupClientListeners.get(group.getTitle());
        if (ofGroup != null) {
            listeners.addAll(ofGroup);
        }
        DTClientEvent event = new DTClientEvent(this, client);
        for (DTClientListener l : listeners) {
            switch (kind) {
                case 0: l.clientOpened(event); break;
                case 1: l.clientClosing(event); break;
                case 2: l.clientClosed(event); break;
                default: l.clientActivated(event); break;
            }
        }
    }

    private void fireGroupClosed(DTGroup group) {
        List<DTGroupListener> list = fGroupListeners.get(group.getTitle());
        if (list != null) {
            DTGroupEvent event = new DTGroupEvent(this);
            for (DTGroupListener l : new ArrayList<DTGroupListener>(list)) {
                l.groupClosed(event);
            }
        }
    }

    // ---- closing ----

    public void close(boolean force) {
        if (fClosed) {
            return;
        }
        fClosed = true;
        List<DTClient> clients = new ArrayList<DTClient>(fClients.keySet());
        fLocations.clear();
        for (DTClient client : clients) {
            closeClient(client);
        }
        for (DTGroup group : new ArrayList<DTGroup>(fGroups)) {
            fireGroupClosed(group);
            removeGroup(group.getTitle());
        }
        for (DTMultipleClientFrame frame : new ArrayList<DTMultipleClientFrame>(fGroupFrames.values())) {
            frame.dispose();
        }
        fGroupFrames.clear();
        if (fMainFrame != null) {
            fMainFrame.dispose();
        }
    }

    // ---- menus ----

    JMenuBar buildMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        DTMenuBar own = createMenuBar(frame, client, group);
        JMenuBar bar = own;
        if (own != null) {
            own.populate();
        } else {
            bar = new JMenuBar();
        }
        if (group instanceof DTGroupBase && ((DTGroupBase) group).getMenuBar() != null) {
            MenuMerger.merge(bar, ((DTGroupBase) group).getMenuBar());
        }
        if (client instanceof DTClientBase && ((DTClientBase) client).getMenuBar() != null) {
            MenuMerger.merge(bar, ((DTClientBase) client).getMenuBar());
        }
        MenuMerger.tidy(bar);
        return bar;
    }
}
