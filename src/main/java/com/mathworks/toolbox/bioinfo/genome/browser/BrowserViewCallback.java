package com.mathworks.toolbox.bioinfo.genome.browser;

import java.awt.Component;

/**
 * This is an attempt to provide a way to encapsulate anything requiring the desktop client.
 *
 */
public interface BrowserViewCallback {

    /**
     * Set status text.
     *
     * @param message - message to display.
     */
    public void setStatusText(String message);

    /**
     * Return the desktop client associated with this interface.
     *
     * @return The desktop client for this view.
     */
    public Component getDesktopClient();

}
