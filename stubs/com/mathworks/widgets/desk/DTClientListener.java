/* Stand-in for the host desktop's client listener. */
package com.mathworks.widgets.desk;

public interface DTClientListener {
    void clientOpened(DTClientEvent e);

    void clientClosing(DTClientEvent e);

    void clientClosed(DTClientEvent e);

    void clientActivated(DTClientEvent e);
}
