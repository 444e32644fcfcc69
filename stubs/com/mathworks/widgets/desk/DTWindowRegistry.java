/*
 * Stand-in for the host's registry of desktops that can be activated. The host activates the
 * registered desktops from its own windows; with no host here, registering does nothing.
 */
package com.mathworks.widgets.desk;

public class DTWindowRegistry {
    private static final DTWindowRegistry sInstance = new DTWindowRegistry();

    public static DTWindowRegistry getInstance() {
        return sInstance;
    }

    public void addActivator(Desktop desktop) {
    }

    public void removeActivator(Desktop desktop) {
    }
}
