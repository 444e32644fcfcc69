package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

/**
 * The MSAViewNames contains the names of the components used in the
 * alignment viewer. LABEL_PANEl keeps the spelling its callers use.
 */
public enum MSAViewNames {
    ALIGNMENT_VIEW_PANEL,
    SEQUENCE_PANEL,
    RULER_PANEL,
    NAME_PANEL,
    SCORE_PANEL,
    OVERVIEW_PANEL,
    LABEL_PANEl,

    SEQ_POPUP_MENU,
    NAME_POPUP_MENU,
    SCORE_POPUP_MENU
}
