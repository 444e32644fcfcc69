/* Stand-in for the host desktop's group listener. */
package com.mathworks.widgets.desk;

public interface DTGroupListener {
    void groupClosed(DTGroupEvent e);
}
