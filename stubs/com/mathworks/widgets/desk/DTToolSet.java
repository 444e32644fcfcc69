/* Stand-in for the host desktop's tool set: actions by key, for a tool bar built from a configuration. */
package com.mathworks.widgets.desk;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.Action;

public class DTToolSet {
    private final Map<String, Action> fTools = new LinkedHashMap<String, Action>();

    public void add(String key, Action action) {
        fTools.put(key, action);
    }

    public Action get(String key) {
        return fTools.get(key);
    }
}
