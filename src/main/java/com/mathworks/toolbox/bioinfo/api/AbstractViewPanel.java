package com.mathworks.toolbox.bioinfo.api;

import com.mathworks.mwswing.MJPanel;

import java.beans.PropertyChangeEvent;

/**
 * A panel that is a view of a controller.
 */
public abstract class AbstractViewPanel extends MJPanel implements IView {

    public AbstractViewPanel() {
        super();
    }

    public abstract void modelPropertyChange(PropertyChangeEvent evt);
}
