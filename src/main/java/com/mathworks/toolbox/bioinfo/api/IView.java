package com.mathworks.toolbox.bioinfo.api;

import java.beans.PropertyChangeEvent;

/**
 * A view of the model-view-controller triad: the controller hands it every property change of
 * every model it holds.
 */
public interface IView {
    void modelPropertyChange(PropertyChangeEvent evt);
}
