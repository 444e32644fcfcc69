package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import java.util.ArrayList;
import java.util.EventListener;

/**
 * Listens to the changes of the rows of an MSADocument.
 */
public interface SequenceChangeListener extends EventListener {

    // the display order changed; seqArray holds the row IDs in the new order
    void alignmentOrderChanged(ArrayList seqArray);

    void sequenceAdded(SequenceChangeEvent e);

    void sequenceRemoved(SequenceChangeEvent e);

    // columns (or gap cells) were removed from the rows
    void emptycolumnRemoved(SequenceChangeEvent e);
}
