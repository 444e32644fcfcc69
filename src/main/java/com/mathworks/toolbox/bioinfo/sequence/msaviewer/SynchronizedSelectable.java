package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.ViewSelectionListener;

/**
 * A view whose selection follows the selection modes the keyboard sets: adding (Ctrl or +),
 * removing (-) and multi-row adding (Shift).
 */
public interface SynchronizedSelectable {

    void addSelectionListener(ViewSelectionListener listener);

    boolean isSelectionAdding();

    void setSelectionAdding(boolean selectionAdding);

    boolean isSelectionRemoving();

    void setSelectionRemoving(boolean selectionRemoving);

    void setMultiRowSelectionAdding(boolean selectionAdding);
}
