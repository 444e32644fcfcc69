package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.matlab.api.menus.MenuGroupID;

/**
 * This interface defines the groupings of menu items for the genome browser.
 * Typically the menu is organized along the following lines:
 * File, View, Help
 */
public enum BrowserMenuGroupID implements MenuGroupID {
    // File menu groups:
    FILE_OPEN_CLOSE_GROUP,
    FILE_SESSION_GROUP,
    FILE_IMAGE_GROUP,
    FILE_WORKSPACE_GROUP,
    // View menu groups:
    VIEW_READ_SELECT_GROUP,
    VIEW_READ_FLAG_GROUP,
    VIEW_READS_COLOR_GROUP,
    VIEW_REFRESH_GROUP,
    // Help menu groups:
    HELP_BIOINFO_GROUP,
    HELP_BROWSER_GROUP,
    HELP_DEMO_GROUP,
    HELP_FEEDBACK_GROUP,
    HELP_ABOUT_GROUP,
    // Context menu groups:
    CONTEXT_COPY_GROUP,
    CONTEXT_SELECT_GROUP,
    /**
     * Java allows the trailing comma after the last constant; it adds no constant.
     */
    CONTEXT_VIEW_GROUP,
}
