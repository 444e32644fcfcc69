package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import java.util.EventListener;

/**
 * Listens to the selection changes of an alignment view.
 */
public interface ViewSelectionListener extends EventListener {

    void selectionChanged(ViewSelectionEvent e);
}
