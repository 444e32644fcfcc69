package com.mathworks.toolbox.bioinfo.bioinfoservices;

/**
 * Hands out the registered genome browser.
 */
public interface BIGenomeBrowserRegistrar {
    BIGenomeBrowser getGenomeBrowser();
}
