/* Stand-in for the host desktop's own menu merge tags (the tags of DTMenuMergeTag are inherited). */
package com.mathworks.mde.desk;

import com.mathworks.widgets.desk.DTMenuMergeTag;

/**
 * Adds fixed named merge tags on top of those inherited from DTMenuMergeTag.
 */
public class MLMenuMergeTag extends DTMenuMergeTag {
    protected MLMenuMergeTag(String name) {
        super(name);
    }

    public static final MLMenuMergeTag PREFERENCES = new MLMenuMergeTag("Preferences");
    public static final MLMenuMergeTag DEBUG = new MLMenuMergeTag("Debug");
    public static final MLMenuMergeTag IMPORT = new MLMenuMergeTag("Import Data");
    public static final MLMenuMergeTag PAGE_SETUP = new MLMenuMergeTag("Page Setup");
    public static final MLMenuMergeTag PRINT_SELECTION = new MLMenuMergeTag("Print Selection");
    public static final MLMenuMergeTag SAVE_WORKSPACE = new MLMenuMergeTag("Save Workspace");
    public static final MLMenuMergeTag CLOSE_SELECT = new MLMenuMergeTag("Close Selected");
}
