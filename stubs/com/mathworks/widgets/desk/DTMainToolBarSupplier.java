/* Stand-in for the host desktop's supplier of the main frame's tool bars. */
package com.mathworks.widgets.desk;

public abstract class DTMainToolBarSupplier {
    private final Desktop fDesktop;

    public DTMainToolBarSupplier(Desktop desktop) {
        fDesktop = desktop;
    }

    protected Desktop getDesktop() {
        return fDesktop;
    }

    protected abstract DTToolBarInfo[] getToolBarInfo();
}
