package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.bioinfo.api.Browser;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.BrowserStatusBar;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTClientListener;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.Component;

/**
 * The BrowserViewClient is the DTClient wrapping the underlying BrowserView object.
 * It wraps and manages the data components contents of the BrowserView (Menu/Content/Details panel).
 *
 * This allows multiple BrowserView's to be open into a single group.
 *
 */
public class BrowserViewClient extends DTClientBase {

    private String fBioMapVarName;
    private String fRefSeqVarName;
    private BrowserView fBrowserView;
    private GenomeBrowser fBrowser;

    private MJMenuBar fMenuBar;

    private BrowserStatusBar fStatusBar;
    private MJToolBar fToolBar;
    /**
     * Set by a field initializer, before the constructor body runs, so it already exists when
     * setParentDesktop registers it.
     */
    private DTClientListener fDTClientListener = createDTClientListener();

    private BrowserController fController;

    /**
     * Standard constructor.
     *
     * @param bioMapName The name of the bioMap variable to visualize.
     * @param refSequence The name of the reference sequence variable.
     */
    public BrowserViewClient(String bioMapName, String refSequence) {
        // The controller must exist before initViewClient, which passes it to the BrowserView and
        // the status bar.
        fController = new BrowserController();

        fBioMapVarName = bioMapName;
        fRefSeqVarName = refSequence;

        // initViewClient builds the title and view from the variable names, so they are assigned
        // first.
        initViewClient();
        setPermitUserUndock(false);
        setDockable(true);
        setPermitUserClose(true);
        setOfferToolBarToggles(false);
        setDontReopen(true);
    }

    private void initViewClient() {
        setName(BrowserComponentNames.BROWSER_VIEW_CLIENT.name());
        setShortTitle(handleTitle());
        setLayout(new BorderLayout());

        // The view is built before the menu and tool bars because both are obtained from it.
        fBrowserView = new BrowserView(fBioMapVarName, fRefSeqVarName, fController, createBrowserViewCallback());
        add(fBrowserView, BorderLayout.CENTER);

        createMenuBar();
        createToolBar();
        createStatusBar();

        setMultipleInstances(true);
        // The first call creates the BrowserGroup singleton, which registers its desktop
        // listeners.
        setGroup(BrowserGroup.getInstance());
        // Created last, once the view and bars exist.
        fBrowser = new GenomeBrowser(this);
    }

    /**
     * Set the parent desktop for this client.
     *
     * @param d The Desktop to add this client to.
     */
    protected void setParentDesktop(Desktop d) {
        super.setParentDesktop(d);
        // The listener is added only when a desktop is given.
        if (d != null) {
            d.addClientListener(this, fDTClientListener);
        }
    }

    /**
     * Immediately closes this Genome Browser instance.
     */
    public void close() {
        // Let the BrowserGroup deal with updating the browser count.
        Desktop aDesktop = getParentDesktop();
        // A client without a parent desktop is neither disposed nor closed here.
        if (aDesktop != null) {
            // When a close goes through BrowserGroup, dispose runs more than once. It nulls the
            // menu bar, view and browser, so later passes skip them.
            dispose();
            aDesktop.closeClient(this);
        }
    }

    /**
     * Return the underlying view object.
     * @return The underlying view object.
     */
    public BrowserView getBrowserView() {
        return fBrowserView;
    }

    /**
     * Return the encapsulating browser.
     * @return The encapsulating browser.
     */
    public Browser getBrowser() {
        return fBrowser;
    }

    /**
     * Return the name of the BioMap object which this Browser will display.
     *
     * @return The name of the BioMap object which this Browser will display.
     */
    public String getBioMapVarName() {
        return fBioMapVarName;
    }

    /**
     * Return the name of the RefSeq object which this Browser will display.
     *
     * @return The name of the RefSeq object which this Browser will display.
     */
    public String getRefSeqVarName() {
        return fRefSeqVarName;
    }

    /**
     * Return the BrowserActionManager.
     *
     * @return The BrowserActionManager.
     */
    public BrowserActionManager getBrowserActionManager() {
        return getBrowserView().getActionManager();
    }

    /**
     * Duplicate requirement from DTClient.
     * @return The long title.
     */
    public String getLongTitle() {
        return handleTitle();
    }

    /**
     * Method to get Title of the view which shows the BioMap variable name,
     * or the blank title when the name is "-1".
     *
     * @return the client title
     */
    private String handleTitle() {
        // "-1" is the name of a blank view, and BrowserGroup tests the same value. A null name
        // throws NullPointerException here.
        if (fBioMapVarName.equals("-1")) {
            return GenomeUtils.getResourceString("Blank.Title");

        }
        else
            return fBioMapVarName.trim();

    }

    /**
     * Create the toolbar for the BrowserViewClient.
     */
    private void createToolBar() {
        // Disposing the previous toolbar allows this to be called again; in the constructor it is
        // still null.
        if (fToolBar != null)
            fToolBar.dispose();

        fToolBar = getBrowserView().createToolBar();
        fToolBar.setFloatable(false);
        setToolBar(fToolBar);
    }

    /**
     * Create the menubar for the BrowserViewClient.
     */
    private void createMenuBar() {
        if (fMenuBar != null)
            fMenuBar.dispose();
        fMenuBar = getBrowserView().createMenuBar();
        setMenuBar(fMenuBar);
    }

    /**
     * Create the status bar for this client.
     */
    private void createStatusBar() {
        if (fStatusBar != null)
            fStatusBar.cleanup();
        fStatusBar = new BrowserStatusBar(fController);
        setStatusBar(fStatusBar);
    }

    /**
     * Force a refresh of the menu bar.
     */
    public void refreshMenuBar() {
        if (fMenuBar != null) {
            setMenuBar(fMenuBar);
        }
    }

    /**
     * Dispose of resources used by this browser client.
     */
    public void dispose() {
        // The status bar has no null check and is never cleared, so its cleanup runs on every
        // dispose call.
        fStatusBar.cleanup();

        if (fMenuBar != null) {
            fMenuBar.dispose();
            fMenuBar = null;
        }
        if (fToolBar != null) {
            fToolBar.dispose();
            fToolBar = null;
        }
        if (fBrowserView != null) {
            fBrowserView.dispose();
            fBrowserView = null;
        }
        if (fBrowser != null) {
            fBrowser.dispose();
            fBrowser = null;
        }
    }

    /**
     * Set this browser as the currently active browser.
     */
    private void setActive() {
        // Titles are recomputed on each activation from the variable name.
        setTitle(handleTitle());
        setShortTitle(handleTitle());
        if (fBrowserView != null)
            fBrowserView.setActive();
    }

    public void setStatusText(String text) {
        fStatusBar.setText(text);
    }


    /**
     * Create listener to handle events from this client.
     *
     * @return A DT client listener event handlers for this client.
     */
    private DTClientListener createDTClientListener() {
        return new DTClientAdapter() {

            /**
             * This client is being activated by the front-end.
             *
             * @param e DTClientEvent The activation event.
             */
            public void clientActivated(DTClientEvent e) {
                setActive();
            }

            /**
             * Nothing to do when this client has closed.
             *
             * @param e
             *            DTClientEvent the client event
             */
            public void clientClosed(DTClientEvent e) {
            }
        };
    }



    /**
     * Create an appropriate browser view callback.
     * @return A callback for use by internal BrowserView components.
     */
    private BrowserViewCallback createBrowserViewCallback() {
        return new BrowserViewCallback() {
            public void setStatusText(String message) {
                // The qualified this reaches the client; an unqualified call would resolve to this
                // callback method and recurse.
                BrowserViewClient.this.setStatusText(message);
            }

            public Component getDesktopClient() {
                return BrowserViewClient.this;
            }
        };
    }

}
