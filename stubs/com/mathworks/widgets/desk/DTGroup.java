/* Stand-in for the host desktop's client group: the clients of one kind, shown in one frame. */
package com.mathworks.widgets.desk;

public interface DTGroup {
    String getTitle();
}
