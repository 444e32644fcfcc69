package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.DTGroupAdapter;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTGroupEvent;
import com.mathworks.widgets.desk.DTGroupListener;
import com.mathworks.widgets.desk.Desktop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The BrowserGroup manages the behavior of the groups of BrowserClients.
 * In particular it manages the menubar for the group and closing down
 * all the clients when the group closes.
 *
 */
public class BrowserGroup extends DTGroupBase {
    /**
     * These listeners are static, yet each new instance replaces them in addToDesktop, and cleanup
     * sets them to null.
     */
    private static DTClientListener fDTClientListener;
    private static DTGroupListener fDTGroupListener;
    private List<BrowserViewClient> fBrowserViewClients = new ArrayList<BrowserViewClient>();

    /**
     * cleanup resets this to null, so getInstance after a group close builds and registers a fresh
     * group.
     */
    private static BrowserGroup sInstance = null;

    /**
     * Private to enforce 'singleness'.
     */
    private BrowserGroup() {
        super();
        // getTitle reads the same resource key, and cleanup removes the group by that title, so
        // both must stay in step.
        setTitle(GenomeUtils.getResourceString("NGSBrowser.GroupTitle"));
        setHideTitleWhenSolo(true);
        setPermitUserFloat(false);
        setPermitUserTile(false);
        setPermitUserUndock(false);
        setPermitUserClose(false);
        // Listeners are registered during construction, so the group receives client events as
        // soon as it exists.
        addToDesktop();
    }

    /**
     * Check if we have instance yet
     * @return flag
     */
    public static synchronized boolean hasInstance() {
        return sInstance != null;
    }

    /**
     * Add this to the parent desktop as appropriate
     */
    private void addToDesktop() {
        Desktop parentDesktop = GenomeBrowserRegistrar.getParentDesktop();
        fDTClientListener = createDTClientListener();
        fDTGroupListener = createDTGroupListener();
        parentDesktop.addClientListener(GenomeUtils
                .getGenomeGroupName(), fDTClientListener);
        parentDesktop.addGroupListener(GenomeUtils
                .getGenomeGroupName(), fDTGroupListener);

        // Set the menu bar for this frame.
        setMenuBar(BrowserActionManager.createGroupMenuBar());
    }

    /**
     * Return the singleton instance of the browser group.
     *
     * @return A shared instance of the browser group.
     */
    public static synchronized BrowserGroup getInstance() {
        // Synchronized so that only one group is built; a second instance would register a second
        // pair of desktop listeners.
        if (sInstance == null) {
            sInstance = new BrowserGroup();
        }
        return sInstance;
    }

    /**
     * Set the parent desktop for this client.
     *
     * @param d The Desktop to add this client to.
     */
    protected void setParentDesktop(Desktop d) {
        super.setParentDesktop(d);
    }

    /**
     * Return the group's title.
     *
     * @return The name to use as the group title.
     */
    public String getTitle() {
        return GenomeUtils.getResourceString("NGSBrowser.GroupTitle");
    }

    /**
     * Return the list of open browsers currently associated with the GenomeBrowser.
     *
     * @return An unmodifiable list of the open browsers associated with this.
     */
    public List<BrowserViewClient> getOpenBrowserViewClients() {
        // The list is copied before wrapping, so callers iterate a snapshot that later opens and
        // closes do not change.
        return Collections.unmodifiableList(new ArrayList<BrowserViewClient>(fBrowserViewClients));
    }

    /**
     * Return the count of open browsers currently associated with the GenomeBrowser.
     *
     * @return The number of open browsers associated with this.
     */
    public int getOpenBrowserCount() {
        return fBrowserViewClients.size();
    }

    /**
     * Inform the GenomeBrowser that a new BrowserClient is opened that it should be tracking.
     *
     * @param aClient The newly opened BrowserClient.
     */
    public void doBrowserViewClientOpened(BrowserViewClient aClient) {
        fBrowserViewClients.add(aClient);
    }

    /**
     * Inform the GenomeBrowser that an open BrowserClient has been closed.
     *
     * @param aClient The BrowserClient which has been closed.
     */
    public void doBrowserViewClientClosed(BrowserViewClient aClient) {
        fBrowserViewClients.remove(aClient);
        // Terminate the browser once no clients remain.
        if (fBrowserViewClients.isEmpty()) {
            terminateBrowser();
        }
    }

    /**
     * Terminate the browser.
     */
    private void terminateBrowser() {
        // The null test covers a list that cleanup has already set to null.
        if (fBrowserViewClients != null && !fBrowserViewClients.isEmpty()) {
            fBrowserViewClients.clear();
        }
        GenomeDesktop.getInstance().doClose();
    }

    /**
     * Check if any browser is open
     * @return flag
     */
    public boolean hasOpenedBrowsers() {
        return fBrowserViewClients.size() > 0;
    }

    /**
     * Create a listener to react to events from this group.
     *
     * @return A listener that handles events from this group.
     */
    private DTGroupListener createDTGroupListener() {
        return new DTGroupAdapter() {

            /**
             * a group has been closed.
             *
             * @param e
             *            DTGroupEvent the group event
             */
            public void groupClosed(DTGroupEvent e) {
                cleanup();
            }

        };
    }

    /**
     * Create a listener used to handle client events within this group.
     *
     * @return A DT client listener for events in this Browser group.
     */
    private DTClientListener createDTClientListener() {
        return new DTClientAdapter() {
            public void clientOpened(DTClientEvent e) {
                // Every client in this group is cast to BrowserViewClient; any other client type
                // throws ClassCastException.
                doBrowserViewClientOpened((BrowserViewClient)e.getClient());
            }

            /**
             * A client of this group is closing.
             *
             * If the closing client no longer has a location in the desktop,
             * it has been closed already and nothing is done. If it is the
             * last open view and not a blank one, a new browser is opened
             * after closing it.
             *
             * @param e
             *            DTClientEvent the client event
             */
            public void clientClosing(DTClientEvent e) {
                BrowserViewClient client = (BrowserViewClient)e.getClient();

                GenomeDesktop desktop = GenomeDesktop.getInstance();
                if (desktop.getClientLocation(client) == null) {
                    return;
                }

                // The count is read before this client closes, so 1 means it is the last view.
                // "-1" marks a blank view, which is closed without a replacement.
                if ( (getOpenBrowserCount() == 1) && !client.getBioMapVarName().equals("-1") ) {
                    client.dispose();
                    client.close();
                    GenomeBrowserAPI.getInstance().newBrowser();
                } else {
                    client.dispose();
                    client.close();
                }
            }


            public void clientClosed(DTClientEvent e) {
                doBrowserViewClientClosed((BrowserViewClient)e.getClient());
            }
        };
    }

    /**
     * Cleans up resources by removing listeners.
     */
    public synchronized void cleanup() {
        // After this runs the client list is null, so only a new instance from getInstance should
        // be used.
        GenomeBrowserRegistrar.getParentDesktop().removeClientListener(GenomeUtils.getGenomeGroupName(), fDTClientListener);
        GenomeBrowserRegistrar.getParentDesktop().removeGroupListener(GenomeUtils.getGenomeGroupName(), fDTGroupListener);
        fDTClientListener = null;
        fDTGroupListener = null;
        fBrowserViewClients = null;
        GenomeBrowserRegistrar.getParentDesktop().removeGroup(getTitle());
        sInstance = null;
        // Runs after the singleton reference is cleared.
        clearAllBrowserMDataMap();
    }

    private void clearAllBrowserMDataMap() {
        GenomeUtils.doFeval("bioinfoservices.browserFunc", new Object[] { "clearAll" } );
    }

}
