package com.mathworks.toolbox.bioinfo.sequence;

import com.mathworks.widgets.desk.DTMenuMergeTag;

/**
 * Menu merge tags of the sequence tools, for the items the desktop tags do not name.
 */
public class SEQMenuMergeTag extends DTMenuMergeTag {

    private SEQMenuMergeTag(String tag) {
        super(tag);
    }

    static public final SEQMenuMergeTag IMPORT = new SEQMenuMergeTag("Import");
}
