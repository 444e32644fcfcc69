/* Stand-in for the host's registry of desktops that can be activated: it only keeps the list. */
package com.mathworks.widgets.desk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DTWindowRegistry {
    private static final DTWindowRegistry sInstance = new DTWindowRegistry();
    private final List<Desktop> fActivators = new CopyOnWriteArrayList<Desktop>();

    public static DTWindowRegistry getInstance() {
        return sInstance;
    }

    public void addActivator(Desktop desktop) {
        if (!fActivators.contains(desktop)) {
            fActivators.add(desktop);
        }
    }

    public void removeActivator(Desktop desktop) {
        fActivators.remove(desktop);
    }

    public List<Desktop> getActivators() {
        return fActivators;
    }
}
