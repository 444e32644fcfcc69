package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import java.util.EventObject;

/**
 * Tells that the selection of an alignment view changed; the source is the view panel.
 */
public class ViewSelectionEvent extends EventObject {

    public ViewSelectionEvent(Object source) {
        super(source);
    }
}
