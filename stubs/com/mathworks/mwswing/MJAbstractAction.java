/* Stand-in for the host's base action: a plain AbstractAction. */
package com.mathworks.mwswing;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class MJAbstractAction extends AbstractAction {
    public MJAbstractAction() {
        super();
    }

    public MJAbstractAction(String name) {
        super(name);
    }

    public MJAbstractAction(String name, Icon icon) {
        super(name, icon);
    }

    /** Sets the action's label (the NAME value). */
    public void setName(String name) {
        putValue(NAME, name);
    }

    /** The name given to the components made from this action (host: for tests and automation). */
    public void setComponentName(String name) {
        putValue("ComponentName", name);
    }
}
