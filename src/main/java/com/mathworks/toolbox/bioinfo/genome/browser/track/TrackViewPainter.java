package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.toolbox.bioinfo.api.AbstractController;
import com.mathworks.toolbox.bioinfo.api.IView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

/**
 * Base of the painters of a track: a view of the track's controller that keeps the graphics,
 * origin and scale the track fires, and draws with them.
 */
public abstract class TrackViewPainter implements IView {

    protected Graphics2D fCurrentG2D;
    protected double fCurrentOrigin;
    protected double fCurrentScale = 1.0;
    protected Color fColor = Color.BLACK;
    protected String fDisplayName;
    protected Rectangle fVisibleRectangle;

    public TrackViewPainter(AbstractController controller) {
        controller.addView(this);
    }

    public abstract void modelPropertyChange(PropertyChangeEvent evt);
}
