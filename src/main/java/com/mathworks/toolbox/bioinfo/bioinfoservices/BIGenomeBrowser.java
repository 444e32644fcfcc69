package com.mathworks.toolbox.bioinfo.bioinfoservices;

/**
 * The genome browser as the toolbox's functions see it.
 */
public interface BIGenomeBrowser {
    void openBrowser();

    void openBrowser(String varName);

    void openBrowser(String varName, String refName);

    boolean isBrowserReady(String varName);

    void closeBrowser(String varName);
}
