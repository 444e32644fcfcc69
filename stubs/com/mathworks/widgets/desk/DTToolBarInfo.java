/* Stand-in for the host desktop's tool bar description; build() makes the tool bar it describes. */
package com.mathworks.widgets.desk;

import javax.swing.Action;
import javax.swing.JToolBar;

public class DTToolBarInfo {
    private final String fKey;
    private final String fLabel;
    private final DTToolSet fToolSet;
    private final DTToolBarConfiguration fConfiguration;

    public DTToolBarInfo(String key, String label, DTToolSet toolSet, DTToolBarConfiguration configuration) {
        fKey = key;
        fLabel = label;
        fToolSet = toolSet;
        fConfiguration = configuration;
    }

    public String getKey() {
        return fKey;
    }

    public String getLabel() {
        return fLabel;
    }

    public JToolBar build() {
        JToolBar bar = new JToolBar(fLabel);
        bar.setName(fKey);
        bar.setFloatable(false);
        for (String key : fConfiguration.getKeys()) {
            Action action = fToolSet.get(key);
            if (DTToolBarConfiguration.SEPARATOR_KEY.equals(key)) {
                bar.addSeparator();
            } else if (action != null) {
                bar.add(action);
            }
        }
        return bar;
    }
}
