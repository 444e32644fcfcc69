/*
 * Acts as the single entry point for opening, finding and closing genome browsers on the Genome
 * desktop, where each browser is keyed by the name of its BioMap variable and "-1" names a blank
 * browser. Lookups scan the open view clients of BrowserGroup; opening runs the lookup-or-create
 * step on the event thread through GenomeUtils.invokeAndWait, adds a new BrowserViewClient to
 * GenomeDesktop, then closes any unused blank browser and brings the result to the front. The
 * constructor registers one observer with BrowserActionManager that turns the open-file,
 * import-from-workspace and close-desktop actions into dialogs or a desktop close. closerBrowser
 * clears the shared instance so the next getInstance builds a new one.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.toolbox.bioinfo.api.Browser;
import com.mathworks.toolbox.bioinfo.api.BrowserAPI;
import com.mathworks.toolbox.bioinfo.api.BrowserAPIListener;
import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.ImportBioMapDialog;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.util.Log;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.Desktop;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class GenomeBrowserAPI implements BrowserAPI
{   
    /**
     * Created when the class loads, so its observers are registered before any caller asks for the
     * instance.
     */
    private static GenomeBrowserAPI sInstance = new GenomeBrowserAPI();
    
    private GenomeBrowserAPI()
    {
        setUPObservers();
    }
    
    public static GenomeBrowserAPI getInstance()
    {
        // Null only after closerBrowser; the new instance registers its observers again through
        // the constructor.
        if (sInstance == null)
            sInstance = new GenomeBrowserAPI();
        
        return sInstance;
    }
    
    public Browser newBrowser()
    {
        // Reuses the last selected browser in the group rather than opening a second one; only
        // when none is selected is a blank browser opened under the name "-1".
        Browser result = getActiveBrowser();
        if (result != null)
            result.bringToFront();
        else 
            result = openBrowser("-1", "");
        
        return result;        
    }

    public Browser openBrowser(final String varName)
    {
        return openBrowser(varName, "");
    }
    
    public Browser openBrowser(final String varName, final String refName) 
    {
        Browser result = null;  
        // createBrowserViewClient wraps any failure in a RuntimeException, so an OutOfMemoryError
        // cause is detected here and turned into a silent null, while every other runtime failure
        // is logged and rethrown to the caller.
        try
        {
            result = doOpenBrowserOnEDT(varName, refName);
        }
        catch (RuntimeException e)
        {
            // If this came from an OutOfMemoryError, don't log it.
            if (e.getCause() == null || e.getCause().getClass() != OutOfMemoryError.class)
            {   
                Log.logException(e);
                throw e;
            }
            return null;
        }
        catch (OutOfMemoryError e)
        {
            // There's nothing to do.
            return null;            
        }

        return result;
    }

    public Browser getBrowser(final String varName)
    {
        // Unlike findBrowser, which returns null for an unknown name, this throws.
        if (!isBrowserOpen(varName)) {
            throw new IllegalArgumentException("A browser backed by the given variable is not open: " + varName);
        }
        
        return findBrowser(varName);
    }

    public Browser getActiveBrowser()
    {
        BrowserViewClient activeBVC = getLastActiveBrowserViewClient();
        return (activeBVC == null) ? null : activeBVC.getBrowser();
    }
    
    public DTFrame getContainingFrame()
    {
        return GenomeDesktop.getInstance().getMainFrame();
    }    
    
    public Browser findBrowser(final String varName)
    {
        BrowserViewClient result = findBrowserViewClient(varName);
        return (result == null) ? null : result.getBrowser();
    }
    
    public List<Browser> getOpenBrowsers() 
    {
        // The list is built on the event thread and wrapped read-only; it holds one Browser per
        // open view client, in the group's order.
        return Collections.unmodifiableList((List<Browser>)GenomeUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput()
            {
                List<Browser> result = new ArrayList<Browser>();
                for (BrowserViewClient bvc : BrowserGroup.getInstance().getOpenBrowserViewClients()) {
                    result.add(bvc.getBrowser());
                }
                return result;
            }
        }));
    }    
    
    public boolean isBrowserOpen(String varName)
    {
        return findBrowserViewClient(varName) != null;        
    }
    
    public boolean isBrowserReady(String varName)
    {
        boolean result = false;
        // The open check comes first because getBrowser throws for a name that has no browser.
        if (isBrowserOpen(varName)) {
            result = getBrowser(varName).isReady();
        }
        
        return result;
    }
    
    private BrowserViewClient findBrowserViewClient(String varName) 
    {
        BrowserViewClient result = null;
        // Checking hasInstance first avoids creating the group just to search it; with no group
        // the result is null, and otherwise the first client whose variable name matches wins.
        if (BrowserGroup.hasInstance())
        {
            for (BrowserViewClient bvc : BrowserGroup.getInstance().getOpenBrowserViewClients()) 
            {
                if (bvc.getBioMapVarName().equals(varName)) 
                {
                    result = bvc;
                    break;
                }
            }
        }
        
        return result;
    }        

    public void close()
    {
        // Closes the whole desktop group by its title, taking every browser with it, rather than
        // closing browsers one at a time as closeBrowsers does.
        GenomeBrowserRegistrar.getParentDesktop().closeGroup(BrowserGroup.getInstance().getTitle());
    }

    public void closeBrowser(final String varName)
    {
        // An unknown name throws IllegalArgumentException from getBrowser before the close is
        // reached.
        final Browser b = getBrowser(varName);
        if (b != null) b.close();
    }

    public void closeBrowsers()
    {
        // getOpenBrowsers returns a new list, so closing browsers inside the loop does not change
        // the list being iterated.
        for (final Browser b : getOpenBrowsers())
        {
            if (b != null) {
                b.close();
            }
        }
    }
    
    public static void closeBrowserGroup() {
        GenomeBrowserRegistrar.getParentDesktop().closeGroup(BrowserGroup.getInstance().getTitle());        
    }

    public void addBrowserAPIListener(BrowserAPIListener listener)
    {
        // TODO: add implementation.
    }

    public void removerBrowserAPIListener(BrowserAPIListener listener)
    {
        // TODO: add implementation.
    }
     
    public static BrowserViewClient getLastActiveBrowserViewClient() 
    {
        final Desktop parentDesktop = GenomeBrowserRegistrar.getParentDesktop();
        final String groupTitle = BrowserGroup.getInstance().getTitle();
        // The desktop reports the last document selected in the browser group, or null when there
        // is none; the cast assumes that group holds only BrowserViewClient documents.
        return (BrowserViewClient)parentDesktop.getLastDocumentSelectedInGroup(groupTitle);
    }
    
    private void setUPObservers()
    {
        // One observer serves all three actions, choosing its work by the ActionEvent ID; the
        // argument must be an ActionEvent, and any other ID is ignored.
        Observer obs = new Observer() {
            public void update(Observable o, Object arg)
            {
                final int id = ((ActionEvent)arg).getID();
                if (id == BrowserAction.OPEN_FILE_ACTION.getID()) 
                {
                    doOpenFileDialog();
                }
                else if (id == BrowserAction.CLOSE_GENOME_DESKTOP_ACTION.getID()) 
                {
                    GenomeDesktop.getInstance().doClose();            
                }
                else if (id == BrowserAction.IMPORT_WS_ACTION.getID()) 
                {
                    doImportFromWorkspace();
                }
            }
        };
        BrowserActionManager.setOpenFileObserver(obs);
        BrowserActionManager.setImportWSObserver(obs);
        BrowserActionManager.setCloseDesktopObserver(obs);
    }

    private void doOpenFileDialog()
    {
        // Opens the chosen short-read file the way Import does: ngsbrowser reads it and opens a
        // browser on it (with no reference file, the reads' consensus is shown).
        MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
        fc.setCurrentDirectory(MatlabPath.getCurrentDirectory());
        fc.showOpenDialog(getContainingFrame());
        // Nothing happens when the dialog is cancelled or no file is chosen.
        if (fc.getState() == MJFileChooserPerPlatform.APPROVE_OPTION && fc.getSelectedFile() != null) {
            // Calls ngsbrowser with the file path, an empty reference name and IsVariable set to
            // false, asking for one output; a non-empty string result is treated as an error
            // message and shown in a dialog.
            GenomeUtils.doFeval("ngsbrowser",
                    new Object[] {fc.getSelectedFile().getAbsolutePath(), "", "IsVariable", Boolean.FALSE}, 1,
                    new CompletionObserver() {
                        public void completed(int status, Object result) {
                            if (result instanceof String && !result.equals("")) {
                                SVMessageUtil.error(getContainingFrame(), GenomeUtils.getResourceString("IMPORT.Error.Title"),
                                        SVMessageUtil.getFinalErrorMessage((String) result));
                            }
                        }
                    });
        }
    }
    
    private void doImportFromWorkspace()
    {
        // Bring up a dialog to import a BioMap variable from the workspace.
        new ImportBioMapDialog(getContainingFrame()).show();
    }

    private static Browser doNewBrowser()
    {
        return new BrowserViewClient("-1", "").getBrowser();
    }

    private Browser doOpenBrowserOnEDT(final String varName, final String refName) 
    {
        // Runs on the event thread and waits; a browser already open for the name is returned
        // instead of a duplicate being created.
        Browser result = (Browser)GenomeUtils.invokeAndWait(new AWTUtilities.InvocationRunnable() {
            public Object runWithOutput() 
            {
                return isBrowserOpen(varName)? getBrowser(varName):
                                               doOpenUnopenedBrowser(varName, refName);               
            }
        });
        
        // If a blank browser was opened, but not used, then close it. But don't do this if
        // we were trying to open the blank browser.
        if (isBrowserOpen("-1") && !varName.equals("-1"))
        {
            this.closeBrowser("-1");
        }          
        // Applies to both a reused and a newly created browser, and runs after the event-thread
        // block has returned.
        if (result != null) result.bringToFront();
        
        return result;        
    }

    private Browser doOpenUnopenedBrowser(final String varName, final String refName)
    {
        return createBrowserViewClient(varName, refName).getBrowser();
    }

    private BrowserViewClient createBrowserViewClient(String varName, String refName)
    {
        Exception e = null;
        try {
            // The client is built and then added to the desktop under its long title; an exception
            // from either step is caught below and rethrown wrapped.
            final BrowserViewClient result = new BrowserViewClient(varName, refName);            
            GenomeDesktop.getInstance().addClient(result, result.getLongTitle(), true, null, true);
            
            return result;
        }
        catch (Exception e2) {
            e = e2;
        }
        
        // If we got an exception, throw a RuntimeException wrapping the original exception.
        throw new RuntimeException(e);
    }
    
    public static void closerBrowser()
    {
        // Clears the shared instance; the next getInstance call builds a new one, whose
        // constructor registers its observers again.
        sInstance = null;
    }
}
