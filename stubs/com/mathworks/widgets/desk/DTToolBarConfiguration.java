/* Stand-in for the host desktop's tool bar configuration: the keys of the tools in order; "Tool Bar Separator Key" is a separator. */
package com.mathworks.widgets.desk;

import java.util.ArrayList;
import java.util.List;

public class DTToolBarConfiguration {
    public static final String SEPARATOR_KEY = "Tool Bar Separator Key";
    private final List<String> fKeys;

    public DTToolBarConfiguration(List<String> keys) {
        fKeys = new ArrayList<String>(keys);
    }

    public List<String> getKeys() {
        return fKeys;
    }
}
