/*
 * Maps each browser command to the string used both as its key binding action name and as
 * BrowserAction's action ID, and getID returns that string. The comment headings group the
 * constants by session, help, view, read and alignment commands.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

public enum BrowserActionID {

    // -------------------------------------------------------------------------
    // Session
    // -------------------------------------------------------------------------

    OPEN ("open-new"),

    CLOSE_GENOME_DESKTOP ("close-genome-desktop"),

    IMPORT_FROM_WS ("import-from-workspace"),

    LOAD_SESSION ("load-session"),

    SAVE_SESSION ("save-session"),

    PRINT_IMAGE ("print-image"),

    SAVE_IMAGE ("save-image"),

    // -------------------------------------------------------------------------
    // Help
    // -------------------------------------------------------------------------

    BIOINFO_HELP ("bioinfo-help"),

    BROWSER_HELP ("browser-help"),

    BIOINFO_DEMOS ("bioinfo-demos"),

    BIOINFO_ABOUT ("bioinfo-about"),

    BIOINFO_FEEDBACK ("bioinfo-feedback"),

    // -------------------------------------------------------------------------
    // View
    // -------------------------------------------------------------------------

    REFERENCE_NAME ("reference-name"),

    /**
     * Its string is "reference-position"; only this string reaches the key binding manager, not
     * the constant's name.
     */
    REFERENCE_POSTION ("reference-position"),

    GOTO_POSITION ("goto-position"),

    NEXT_REGION ("next-region"),

    PREVIOUS_REGION ("previous-region"),

    REFRESH ("refresh"),

    // -------------------------------------------------------------------------
    // Read
    // -------------------------------------------------------------------------

    SELECT_READ ("select-read"),

    DESELECT_READ ("deselect-read"),

    COPY_READ_DETAILS ("copy-read-details"),

    CLEAR_READ_SELECTIONS ("clear-read-selections"),

    SHOW_DUPLICATED_READS ("show-duplicated-reads"),

    FLAG_UNMAPPED_PAIRS ("flag-unmapped-pairs"),

    // -------------------------------------------------------------------------
    // Alignments
    // -------------------------------------------------------------------------

    SHOW_ALL_BASES ("show-all-bases"),

    COLOR_BASE_BG ("color-base-background"),

    SHADE_BASES_BY_QUALITY ("shade-bases-by-quality"),

    COLOR_BY_STRAND ("color-by-strand");

    /**
     * Set only by the constructor, one value per constant.
     */
    private String fID;

    public String getID() {
        return fID;
    }

    /**
     * Enum constructors are implicitly private, so only the constants above ever supply a string.
     */
    BrowserActionID(String fID) {
        this.fID = fID;
    }
}
