package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.toolbox.bioinfo.api.Browser;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.widgets.desk.DTFrame;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of this class is the model for the corresponding browser GUI.
 * <p>
 * The view (the {@code Component} returned by the {@linkplain getComponent method} 
 * is the browser document window.
 * <p>
 * The data is represented in a property map whose contents can be accessed using 
 * {@linkplain getProperty}, {@linkplain putProperty}. Changes to the contents
 * of the property map can be listened to using {@linkplain addPropertyChangeListener},
 * {@linkplain removePropertyChangeListener}, and {@linkplain firePropertyChange}.
 */
public class GenomeBrowser implements Browser {
    
    private final BrowserViewClient fBrowserViewClient; // the document window view
    /**
     * Reads accept any key, but putProperty stores only String keys.
     */
    private final Map<Object, Object> fPropertyMap = new HashMap<Object, Object>();
    private PropertyChangeSupport fPropertyChangeSupport;
    
    private boolean fHasBeenDisposed = false;

    public GenomeBrowser(BrowserViewClient browserViewClient) {
        
        // Check before use that object has valid state (not null)
        if (browserViewClient == null) {
            // Rejected at construction because most methods dereference the client.
            throw new IllegalArgumentException("The given BrowserViewClient cannot be null.");
        }
        
        fBrowserViewClient = browserViewClient;       
    }
    
    /**
     * Reclaims resources used by this {@code GenomeBrowser}.
     */
    public void dispose() {
        // drop data references so that GC can perform
        fPropertyMap.clear();
        // After this, getProperty throws IllegalStateException.
        fHasBeenDisposed = true;
    }
    
    public void close() {
        // Disposal and closing happen only while a browser view exists, with disposal first.
        if (isOpen()) {
            dispose();
            fBrowserViewClient.close();
        }
    }
    
    public String getTitle() { return fBrowserViewClient.getLongTitle(); }
    
    /**
     * Returns {@code true} if the model and view corresponding to this model are
     * currently open; otherwise returns {@code false}.
     */
    public boolean isOpen() { 
        
        return fBrowserViewClient.getBrowserView() != null; 
    }
    
    /**
     * Returns {@code true} if this model has finished loading all of its data;
     * otherwise returns {@code false}.
     */
    public boolean isReady() { 
        
        // Call only while isOpen is true; with no browser view this dereferences null.
        return fBrowserViewClient.getBrowserView().isReady();
    }
    
    //=========================================================================||
    //   UI METHODS                                                            ||
    //=========================================================================||
    
    /** 
     * Returns the view component for this browser. 
     */
    public Component getComponent() { return fBrowserViewClient; }
    
    public DTFrame getContainingFrame() {
        
        return GenomeBrowserRegistrar.getParentDesktop().getContainingFrame(fBrowserViewClient);
    }
    
    public void setStatusText(String s) { fBrowserViewClient.setStatusText(s); } 
    
    public void refreshMenus() { fBrowserViewClient.refreshMenuBar(); }
    
    /**
     * Moves this browser to the front of the desktop display (setting focus on it). 
     */
    public void bringToFront() { 
        
        GenomeUtils.invokeAndWait(new Runnable() {
            public void run() {
                GenomeBrowserRegistrar.getParentDesktop().setClientSelected(fBrowserViewClient, true);
            }
        });
    }
   
    //=========================================================================||
    //   DATA RELATED METHODS                                                  ||
    //=========================================================================||
   
    public Object getProperty(Object key) {
        
        checkBrowserHasNotBeenDisposed();
        return fPropertyMap.get(key);
    }
    
    public void putProperty(String key, Object value) { fPropertyMap.put(key, value); }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener(listener);
    }
    
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChangeSupport().addPropertyChangeListener(propertyName, listener);
    }
    
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        getPropertyChangeSupport().firePropertyChange(propertyName, oldValue, newValue);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        getPropertyChangeSupport().removePropertyChangeListener(propertyName, listener);
    }
       
    private PropertyChangeSupport getPropertyChangeSupport() {
        
        if (fPropertyChangeSupport == null) {
            // Created on first use by any listener or fire method, with this browser as the event
            // source. PropertyChangeSupport does not fire when the old and new values are equal
            // and non-null.
            fPropertyChangeSupport = new PropertyChangeSupport(this);
        }
        
        return fPropertyChangeSupport;
    }
    
    private void checkBrowserHasNotBeenDisposed() {
        if (fHasBeenDisposed) {
            throw new IllegalStateException("This browser is closed.");
        }
    }
}
