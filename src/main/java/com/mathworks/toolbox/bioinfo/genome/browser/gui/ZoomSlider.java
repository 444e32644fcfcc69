/*
 * Keeps a slider in step with the controller's zoom events and turns finished user moves into
 * controller calls. Slider position v is treated as zoom level fMinZoom + v. Each event updates a
 * cached bound and then the slider, and the fUpdating flag stops those programmatic updates from
 * echoing back to the controller.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.api.IView;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;

import javax.swing.BoxLayout;
import javax.swing.JSlider;

/**
 * The zoom control of the tool bar: a slider over the zoom levels from the minimum to the maximum
 * zoom, with a zoom-out and a zoom-in button. It follows the Zoom, MinimumZoom and MaximumZoom
 * events; moving it zooms about the view's centre.
 */
public class ZoomSlider extends MJPanel implements IView {

    private final BrowserController fController;
    /**
     * Starts with the single-position range 0..0 until the first zoom event arrives.
     */
    private final JSlider fSlider = new JSlider(0, 0, 0);
    private int fMinZoom;
    private int fMaxZoom;
    private int fZoom;
    /**
     * True only while modelPropertyChange is setting the slider, so the change listener ignores
     * those changes.
     */
    private boolean fUpdating;

    public ZoomSlider(BrowserController controller) {
        fController = controller;
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        setName(BrowserComponentNames.ZOOM_SLIDER_PANEL.name());

        MJButton zoomOut = new MJButton("-");
        zoomOut.setName(BrowserComponentNames.ZOOM_OUT_BUTTON.name());
        zoomOut.setToolTipText("Zoom out");
        zoomOut.setFocusable(false);
        // The buttons step the zoom by one level through the controller; being unfocusable, they
        // leave keyboard focus where it was.
        zoomOut.addActionListener(e -> fController.changeIncrementZoom(-1));

        MJButton zoomIn = new MJButton("+");
        zoomIn.setName(BrowserComponentNames.ZOOM_IN_BUTTON.name());
        zoomIn.setToolTipText("Zoom in");
        zoomIn.setFocusable(false);
        zoomIn.addActionListener(e -> fController.changeIncrementZoom(1));

        fSlider.setSnapToTicks(true);
        fSlider.setMajorTickSpacing(1);
        fSlider.setPaintTicks(true);
        fSlider.setFocusable(false);
        fSlider.setPreferredSize(new Dimension(100, fSlider.getPreferredSize().height));
        fSlider.addChangeListener(e -> {
            // Acts only on a finished move to a position other than the current zoom: with min 2
            // and zoom 5, position 3 is ignored and position 4 calls the controller.
            if (!fUpdating && !fSlider.getValueIsAdjusting() && fSlider.getValue() != fZoom - fMinZoom) {
                fController.changeZoomAndCenterAdjusted(fSlider.getValue());
            }
        });

        add(zoomOut);
        add(fSlider);
        add(zoomIn);
        // Pins the panel at its preferred size for layouts that honour minimum and maximum sizes.
        setMinimumSize(getPreferredSize());
        setMaximumSize(getPreferredSize());
        // From here on, every property change of the controller's models reaches
        // modelPropertyChange.
        fController.addView(this);
    }

    public void modelPropertyChange(PropertyChangeEvent evt) {
        String name = evt.getPropertyName();
        if (name.equals("Zoom")) {
            fZoom = (Integer) evt.getNewValue();
        } else if (name.equals("MinimumZoom")) {
            fMinZoom = (Integer) evt.getNewValue();
        } else if (name.equals("MaximumZoom")) {
            fMaxZoom = (Integer) evt.getNewValue();
        } else {
            return;
        }
        fUpdating = true;
        // Clamped at 0, so a bound arriving before the other one gives no negative range; for
        // example, MinimumZoom 3 while fMaxZoom is still 0 gives 0, not -3.
        fSlider.setMaximum(Math.max(0, fMaxZoom - fMinZoom));
        // The zoom is capped at the maximum and shifted by the minimum: with min 2 and max 8, zoom
        // 5 gives 3, zoom 10 gives 6, and zoom 1 gives 0.
        fSlider.setValue(Math.max(0, Math.min(fZoom, fMaxZoom) - fMinZoom));
        fUpdating = false;
    }
}
