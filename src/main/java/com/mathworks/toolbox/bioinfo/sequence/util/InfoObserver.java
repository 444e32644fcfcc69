package com.mathworks.toolbox.bioinfo.sequence.util;

/**
 * Told to refresh the information it shows (position, status) when the view it watches changes.
 */
public interface InfoObserver {

    void update();
}
