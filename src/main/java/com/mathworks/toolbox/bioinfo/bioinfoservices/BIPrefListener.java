package com.mathworks.toolbox.bioinfo.bioinfoservices;

import java.util.EventListener;

/**
 * Told when a toolbox preference changes.
 */
public interface BIPrefListener extends EventListener {
    void prefChanged(BIPrefEvent event);
}
