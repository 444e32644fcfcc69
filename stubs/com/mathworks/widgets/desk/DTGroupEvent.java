/* Stand-in for the host desktop's group event. */
package com.mathworks.widgets.desk;

import java.util.EventObject;

public class DTGroupEvent extends EventObject {
    public DTGroupEvent(Desktop desktop) {
        super(desktop);
    }
}
