/*
 * Declares the manager of browser windows, each keyed by a variable name: callers open or look up
 * a browser by that name, get the active or all open ones, test whether one is open or ready,
 * close one or all, and manage listeners.
 */
package com.mathworks.toolbox.bioinfo.api;

import java.awt.Frame;
import java.util.List;

/**
 * Opens, finds and closes browsers, each known by the name of the variable behind it.
 */
public interface BrowserAPI {
    Browser newBrowser();

    Browser openBrowser(String varName);

    Browser openBrowser(String varName, String refName);

    Browser getBrowser(String varName);

    Browser getActiveBrowser();

    Browser findBrowser(String varName);

    List<Browser> getOpenBrowsers();

    boolean isBrowserOpen(String varName);

    boolean isBrowserReady(String varName);

    Frame getContainingFrame();

    void close();

    void closeBrowser(String varName);

    void closeBrowsers();

    void addBrowserAPIListener(BrowserAPIListener listener);

    void removerBrowserAPIListener(BrowserAPIListener listener);
}
