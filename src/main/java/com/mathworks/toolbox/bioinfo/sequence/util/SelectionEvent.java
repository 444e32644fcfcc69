package com.mathworks.toolbox.bioinfo.sequence.util;

import java.util.EventObject;

/**
 * Tells a SelectionListener that the selection or the selected feature changed.
 */
public class SelectionEvent extends EventObject {

    public SelectionEvent(Object source) {
        super(source);
    }
}
