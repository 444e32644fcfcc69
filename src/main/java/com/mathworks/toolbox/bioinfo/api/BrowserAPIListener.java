package com.mathworks.toolbox.bioinfo.api;

import java.util.EventListener;

/**
 * Listener of a browser API.
 */
public interface BrowserAPIListener extends EventListener {
}
