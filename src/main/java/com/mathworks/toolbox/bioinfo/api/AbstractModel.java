package com.mathworks.toolbox.bioinfo.api;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base of the models: holds their property-change listeners. As with PropertyChangeSupport, an
 * event whose old and new values are equal and non-null is not fired, so callers pass a null old
 * value to force one.
 */
public abstract class AbstractModel {

    protected PropertyChangeSupport fPropertyChangeSupport;

    public AbstractModel() {
        fPropertyChangeSupport = new PropertyChangeSupport(this);
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        fPropertyChangeSupport.removePropertyChangeListener(listener);
    }

    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        fPropertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
}
