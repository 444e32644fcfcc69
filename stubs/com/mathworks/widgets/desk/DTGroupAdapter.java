/* Stand-in for the host desktop's group listener adapter: every method does nothing. */
package com.mathworks.widgets.desk;

public class DTGroupAdapter implements DTGroupListener {
    public void groupClosed(DTGroupEvent e) {
    }
}
