/* Stand-in for the host desktop's group event. */
package com.mathworks.widgets.desk;

import java.util.EventObject;

public class DTGroupEvent extends EventObject {
    private final DTGroup fGroup;

    public DTGroupEvent(Desktop desktop, DTGroup group) {
        super(desktop);
        fGroup = group;
    }

    public DTGroup getGroup() {
        return fGroup;
    }

    public Desktop getDesktop() {
        return (Desktop) getSource();
    }
}
