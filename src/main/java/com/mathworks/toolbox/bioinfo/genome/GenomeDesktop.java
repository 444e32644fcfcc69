/*
 * Runs one desktop window that hosts the genome browser clients, with its own menu bar, toolbar
 * supplier, refresh action and preferences action. Static synchronized methods create that single
 * instance lazily, register it as an activator with the window registry and build its main frame
 * on the event thread, while close unregisters it and clears the instance so a later open builds a
 * new desktop. The main frame and each undocked frame share one window listener whose
 * windowClosing calls doClose, which defers cleanup and close to a later event-thread turn. Each
 * frame gets its own menu bar, whose menus and items carry merge tags.
 */
package com.mathworks.toolbox.bioinfo.genome;

import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mlservices.MLPrefsDialogServices;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserAction;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserActionManager;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserGroup;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserViewClient;
import com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserAPI;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTDesktopMenu;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTMainToolBarSupplier;
import com.mathworks.widgets.desk.DTMenu;
import com.mathworks.widgets.desk.DTMenuBar;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.DTToolBarInfo;
import com.mathworks.widgets.desk.DTWindowRegistry;
import com.mathworks.widgets.desk.Desktop;

import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class GenomeDesktop extends Desktop {

    /**
     * Shared by every frame's View menu; the constructor attaches the observer that performs the
     * refresh.
     */
    private MJAbstractAction fRefreshAction = BrowserAction.REFRESH_VIEW_ACTION.getBrowserAction();
    private Action fPrefAction = new PreferenceAction();

    // Singleton design pattern.
    private static GenomeDesktop sInstance;
    
    /**
     * Set to null by cleanup, so undocked frames created after cleanup get no listener.
     */
    private MyWindowListener fWindowListener = new MyWindowListener();

    /**
     * Set once by doClose and never reset; a desktop opened after close is a new instance with its
     * own flag.
     */
    private boolean fClosing = false;
    
    // Do not allow external instantiation
    private GenomeDesktop() {
        super(GenomeUtils.getResourceString("GenomeDesktop.Title"), false);
        // The desktop's View > Refresh (shown where no client brings its own) refreshes the
        // browser selected last.
        GenomeUtils.setObserver(fRefreshAction, (o, arg) -> {
            // When no browser view client has been active, this is null and the refresh does
            // nothing.
            BrowserViewClient client = GenomeBrowserAPI.getLastActiveBrowserViewClient();
            if (client != null) {
                client.getBrowserView().refreshView();
            }
        });
    }

    // Return single GenomeDesktop instance.
    public static synchronized GenomeDesktop getInstance() {
        // Runs under the class lock, so concurrent callers all receive the same instance.
        if (sInstance==null) {
            sInstance = new GenomeDesktop();
        }
        return sInstance;
    }
    
    public static synchronized boolean hasInstance() {
        return sInstance!=null;
    }

    // Opens the desktop, or brings its main frame to the front if it is already open.
    public static synchronized void openDesktop() {
        // hasInstance locks the same class monitor again, which Java allows because the lock is
        // reentrant.
        if (!hasInstance()) {
            // Register as activator with the window registry.
            sInstance = getInstance();
            DTWindowRegistry.getInstance().addActivator(sInstance);
            
            // On the event thread the frame is built at once; from any other thread it is queued,
            // and the queued task checks sInstance again because close may have cleared it before
            // the task runs.
            if (SwingUtilities.isEventDispatchThread()) {
                sInstance.initMainFrame(false);
            }else {
                SwingUtilities.invokeLater(new Runnable() {
                     public void run() {
                         synchronized(GenomeDesktop.class) {
                             if (sInstance!=null) {
                                 sInstance.initMainFrame(false);
                             }
                        }
                     }
                });
            };
        }else if (sInstance.hasMainFrame()) {
            // When an instance exists but has no main frame yet, this call does nothing.
            sInstance.getMainFrame().toFront();
        }
    }
    
    
// Static inner class to define new group tags for menu items to merge in child frames.
    public static class MenuMergeTag extends DTMenuMergeTag {
        /**
         * Private, so the tags are limited to the constants declared below.
         */
        private MenuMergeTag(String tag) {
            super(tag);
        }

        /**
         * VIEW tags the View menu and REFRESH tags its refresh item, so child frames can merge
         * their entries with them.
         */
        static public final MenuMergeTag VIEW           = new MenuMergeTag("View");

        static public final MenuMergeTag REFRESH        = new MenuMergeTag("Refresh");
         
        static public final MenuMergeTag ABOUT      = new MenuMergeTag("About");
        static public final MenuMergeTag BROWSER_HELP      = new MenuMergeTag("BrowserHelp");
        static public final MenuMergeTag FEEDBACK = new MenuMergeTag("Feedback");
        
    }
    
    
    protected DTMultipleClientFrame createMainFrame() {
        DTMultipleClientFrame frame = super.createMainFrame();
        frame.setName(GenomeUtils.getResourceString("GenomeDesktop.Title"));
        // Closing the main frame closes the whole desktop, as closing an undocked frame does.
        frame.addWindowListener(fWindowListener);
        return frame;
    }   
    
    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        DTMultipleClientFrame frame = super.createUndockedFrame(group);
        // Null after cleanup, so frames undocked while closing are not hooked to doClose again.
        if (fWindowListener!=null) {
            frame.addWindowListener(fWindowListener);
        }
        return frame;
    }

    public void close(boolean force) {
        // The superclass closes first, then the activator is removed, and sInstance is cleared
        // last under the class lock, so getInstance or openDesktop called afterwards creates a
        // fresh desktop.
        super.close(force);
        DTWindowRegistry.getInstance().removeActivator(this);
        synchronized(GenomeDesktop.class) {
            sInstance = null;
        }
    }
    
    private class GenomeDesktopMenuBar extends DTMenuBar {

        public GenomeDesktopMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
            super(desktop, frame, client, group);
        }

        protected void populate() {
            // Add each menu
            add(new FileMenu());
            add(new ViewMenu());
            DTDesktopMenu desktopMenu = fFrame.getDesktopMenu();
            // The Desktop menu is added only when this is the main frame or the desktop already
            // has one, and only then is it tagged for merging.
            if (fFrame.isMainFrame() || fDesktop.hasMainFrame()) {
                add(desktopMenu);
                DTMenuMergeTag.DESKTOP.setTag(desktopMenu);
            }
            add(new HelpMenu());
                
        }
        
        private class FileMenu extends DTMenu {
            FileMenu() {
                super(GenomeUtils.getResourceString("Browser.FileMenu"), true);
                populateIfNecessary();
                DTMenuMergeTag.FILE.setTag(this);
            }
            
            protected void populate() {
               // Import, preferences and close options for the client
                add(BrowserAction.IMPORT_WS_ACTION.getBrowserAction());
            
                addSeparator();
                add(fPrefAction);
                addSeparator();
                    
                // Close items are omitted when there is no client or the client's title equals the
                // blank title resource.
                if (fClient!=null && !fClient.getTitle().equals(GenomeUtils.getResourceString("Blank.Title"))) {
                    addFileCloseItems(this);
                    addSeparator();
                }
                // Add exit option on main frame
                if (fFrame.isMainFrame()) {
                    // Only the main frame offers the exit item; it is tagged EXIT so it merges
                    // with the desktop's exit position.
                    BrowserAction.ObservableAction action = BrowserAction.CLOSE_GENOME_DESKTOP_ACTION.getBrowserAction();
                    DTMenuMergeTag.EXIT.setTag(action);
                    add(action); 
                }   
            }
        }
        
        private class ViewMenu extends DTMenu {
            ViewMenu() {
                super(GenomeUtils.getResourceString("Browser.ViewMenu"));
                MenuMergeTag.VIEW.setTag(this);
            }

            protected void populate() {
                add(fRefreshAction);
                // The tag lands on the shared action, so every frame's refresh item carries the
                // same REFRESH tag.
                MenuMergeTag.REFRESH.setTag(fRefreshAction);
            }
        }
        
       private class HelpMenu extends DTMenu {
        HelpMenu() {
            super(GenomeUtils.getResourceString("Browser.HelpMenu"));
            DTMenuMergeTag.HELP.setTag(this);
        }

        // Define the Help menu
        protected void populate() {            
            // Help, demos and about appear in that order, separated, so each sits in its own
            // group.
            add(BrowserAction.BIOINFO_HELP_ACTION.getBrowserAction());
            addSeparator();
            add(BrowserAction.BIOINFO_DEMOS_ACTION.getBrowserAction());
            addSeparator();
            add(BrowserAction.BIOINFO_ABOUT_ACTION.getBrowserAction());
            
        }
    }

    }
    
   class GBMainToolBarSupplier extends DTMainToolBarSupplier {
        public GBMainToolBarSupplier(Desktop desktop) {
            super(desktop);
        }

        protected DTToolBarInfo[] getToolBarInfo() {
            // Every frame's toolbar uses the layout built by BrowserActionManager.
            return BrowserActionManager.createMainToolBarInfo();
        }
    }

   /**
    * Closes all browsers and cleans up the browser group before close tears down the frames, then
    * drops the window listener.
    */
   void cleanup() {
       GenomeBrowserAPI.getInstance().closeBrowsers();
       BrowserGroup.getInstance().cleanup();
       // The null check lets a repeated call pass without effect.
       if (fWindowListener!=null) {
           fWindowListener = null;
       }

    }

    /**
     * Cleanup and close run later on the event thread, after the current window event finishes;
     * close clears sInstance, so the browsers closed by cleanup still find this desktop. A second
     * request while this desktop is closing does nothing.
     */
    public void doClose() {
        if (fClosing) {
            return;
        }
        // Set before the task is queued, so a second windowClosing from another frame returns at
        // the check above instead of queuing a second cleanup.
        fClosing = true;
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                cleanup();
                close(false); 
            }
        });
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        // Called with each frame, so every frame builds its own menu bar from its frame, client
        // and group.
        return new GenomeDesktopMenuBar(this, frame, client, group);
    }
    
    
    class PreferenceAction extends MJAbstractAction {
        PreferenceAction() {
            // Register the show-preferences key binding for this action.
            MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("MATLABDesktop", "show-preferences", this);
            // The name and the PREFERENCES merge tag let this item take the desktop's standard
            // Preferences position.
            setComponentName("Preferences");
            MLMenuMergeTag.PREFERENCES.setTag(this);
        }

        public void actionPerformed(ActionEvent e) {
            // Show the "last" Preferences dialog for this toolbox.
            MLPrefsDialogServices.showLastPrefsDialog("Bioinformatics Tools");
        }
    }
    

    /**
     * Only windowClosing acts; the other overrides are empty and leave those events unhandled.
     */
    class MyWindowListener extends WindowAdapter {

        public void windowClosed(WindowEvent e) {
        }

        public void windowActivated(WindowEvent e) {
        }

        /**
         * Closing the main frame or any undocked frame closes the whole desktop.
         */
        public void windowClosing(WindowEvent e) {
            // Every frame that has this listener closes the whole desktop, not just itself.
            doClose();
        }

        public void windowDeactivated(WindowEvent e) {
        }
    }

}
