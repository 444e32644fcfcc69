/*
 * Stand-in for the host desktop's supplier of the main frame's tool bars. The plain Desktop
 * stand-in shows no main tool bar, so nothing asks a supplier for its tool bars.
 */
package com.mathworks.widgets.desk;

public abstract class DTMainToolBarSupplier {

    public DTMainToolBarSupplier(Desktop desktop) {
    }

    protected abstract DTToolBarInfo[] getToolBarInfo();
}
