package com.mathworks.toolbox.bioinfo.sequence.viewer;

/**
 * Names given to the sequence viewer's components, so that they can be found by name.
 */
public enum SequenceViewerNames {
    SEQUENCE_VIEWER_PANEL,
    SEQUENCE_TREE
}
