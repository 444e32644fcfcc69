/* Stand-in for the host desktop's client listener adapter: every method does nothing. */
package com.mathworks.widgets.desk;

public class DTClientAdapter implements DTClientListener {
    public void clientOpened(DTClientEvent e) {
    }

    public void clientClosing(DTClientEvent e) {
    }

    public void clientClosed(DTClientEvent e) {
    }

    public void clientActivated(DTClientEvent e) {
    }
}
