/* Stand-in for the host desktop's client event. */
package com.mathworks.widgets.desk;

import java.util.EventObject;

public class DTClientEvent extends EventObject {
    private final DTClient fClient;

    public DTClientEvent(Desktop desktop, DTClient client) {
        super(desktop);
        fClient = client;
    }

    public DTClient getClient() {
        return fClient;
    }
}
