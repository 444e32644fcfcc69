/* Stand-in for the host's key-binding service: hands out the one key-binding manager. */
package com.mathworks.services.binding;

import com.mathworks.mwswing.binding.KeyBindingManager;

public class MatlabKeyBindings {
    private static KeyBindingManager sManager;

    public static synchronized KeyBindingManager getManager() {
        if (sManager == null) {
            sManager = new KeyBindingManager();
        }
        return sManager;
    }
}
