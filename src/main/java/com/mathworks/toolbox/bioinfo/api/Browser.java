/*
 * Declares what one browser window offers its callers: its lifecycle (open, ready, close,
 * dispose), its Swing component and enclosing frame, status text, menu refresh and raising the
 * window, and a key-value property store whose changes can be heard by all listeners or only by
 * listeners of one property name.
 */
package com.mathworks.toolbox.bioinfo.api;

import java.awt.Component;
import java.awt.Frame;
import java.beans.PropertyChangeListener;

/**
 * One browser window: its view, state and property map.
 */
public interface Browser {
    void dispose();

    void close();

    String getTitle();

    boolean isOpen();

    boolean isReady();

    Component getComponent();

    Frame getContainingFrame();

    void setStatusText(String text);

    void refreshMenus();

    void bringToFront();

    Object getProperty(Object key);

    void putProperty(String key, Object value);

    void addPropertyChangeListener(PropertyChangeListener listener);

    void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

    void firePropertyChange(String propertyName, Object oldValue, Object newValue);

    void removePropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
