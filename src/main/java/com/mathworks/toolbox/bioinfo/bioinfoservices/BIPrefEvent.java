package com.mathworks.toolbox.bioinfo.bioinfoservices;

import java.util.EventObject;

/**
 * A change of one preference, named by its key.
 */
public class BIPrefEvent extends EventObject {

    private final String fPrefKey;

    public BIPrefEvent(Object source, String prefKey) {
        super(source);
        fPrefKey = prefKey;
    }

    public String getPrefKey() {
        return fPrefKey;
    }
}
