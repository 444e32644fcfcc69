/* Stand-in for the host desktop's client (a document or tool shown in a desktop frame). */
package com.mathworks.widgets.desk;

public interface DTClient {
    String getTitle();

    String getShortTitle();

    String getLongTitle();
}
