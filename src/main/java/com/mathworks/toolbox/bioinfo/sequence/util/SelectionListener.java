package com.mathworks.toolbox.bioinfo.sequence.util;

import java.util.EventListener;

/**
 * Listens for changes of the selection range and for a selected feature.
 */
public interface SelectionListener extends EventListener {

    void rangeSelectionChanged(SelectionEvent evt);

    void featureSelected(SelectionEvent evt);
}
