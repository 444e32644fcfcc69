/* Stand-in for the host desktop's utilities: a child action with its label from the key-binding data. */
package com.mathworks.widgets.desk;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.binding.KeyBindingManager;

public class DTUtilities {
    public static MJAbstractAction createDTChildAction(DTMenuMergeTag tag, String context, String key, KeyBindingManager manager) {
        DTChildAction action = new DTChildAction(tag);
        manager.addKeyBindingAndActionInfo(context, key, action);
        return action;
    }
}
