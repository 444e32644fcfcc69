package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.toolbox.bioinfo.bioinfoservices.BIGenomeBrowser;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIGenomeBrowserRegistrar;
import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;
import com.mathworks.widgets.desk.Desktop;

/**
 * Registers the Genome Browser with Bioinformatics Toolbox, so other Bioinformatics Toolbox
 * functions can retrieve it and open or close browsers.
 */
public final class GenomeBrowserRegistrar implements BIGenomeBrowserRegistrar,
                                                     BIGenomeBrowser
                                                     
{
    /**
     * This one object serves as both the registrar and the browser it hands out.
     */
    public BIGenomeBrowser getGenomeBrowser()
    {
        return this;
    }    

    /**
     * Opens the desktop and shows a Genome Browser, reusing the active one if there is one.
     */    
    public void openBrowser() 
    {        
        // The desktop is opened before a browser is requested, so the browser client has a desktop
        // to join.
        GenomeDesktop.openDesktop();
        GenomeBrowserAPI.getInstance().newBrowser();
    }
    
    /**
     * Displays a Genome Browser viewing the given BioMap.
     */
    public void openBrowser(String varName) 
    {
        GenomeDesktop.openDesktop();
        GenomeBrowserAPI.getInstance().openBrowser(varName);
    }   
    
    public void openBrowser(String varName, String refName)
    {
        GenomeDesktop.openDesktop();
        GenomeBrowserAPI.getInstance().openBrowser(varName, refName);
    }
    
    /**
     * Returns whether the browser backed by given var name is open and ready.
     */
    public boolean isBrowserReady(String varName)
    {
        // Does not open the desktop. Returns false when no browser shows varName.
        return GenomeBrowserAPI.getInstance().isBrowserReady(varName);
    }

    /**
     * Closes the Browser whose BioMap variable is named <code>varName</code>.
     */
    public void closeBrowser(final String varName)
    {                    
        // Throws IllegalArgumentException when no open browser shows varName.
        GenomeBrowserAPI.getInstance().closeBrowser(varName);  
    }
    
    /**
     * Desktop that holds the browser group, used for group lookups and closing.
     */
    public static Desktop getParentDesktop()
    {
        return GenomeDesktop.getInstance();
    }
}
