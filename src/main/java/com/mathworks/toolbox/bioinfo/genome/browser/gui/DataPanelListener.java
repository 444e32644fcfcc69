/*
 * Turns mouse gestures on the browser's data and coverage panels into controller calls: drags pan
 * horizontally or scroll vertically, clicks zoom, and moves report the pointer's pixel. The
 * listener registers as a controller view, and modelPropertyChange caches zoom, maximum zoom,
 * clicked position and x origin for the mouse handlers to read. A press starts a drag and captures
 * the start point and scroll components; each drag picks an axis by comparing total horizontal and
 * vertical travel; release rounds the x origin to a whole value.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.toolbox.bioinfo.api.IView;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AbstractTrack;

import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;

import javax.swing.JScrollBar;
import javax.swing.JViewport;

/**
 * DataPanelListener is the listener class for DataPanel
 * It extends ViewListener to change the cursor when mouse is moved over DataPanel, double clicked, 
 * mouse moved...
 */
public class DataPanelListener extends ViewListener implements IView {


    /**
     * Set on every press but cleared on release only when the source is a DataPanel or
     * CoveragePanel; while true, getCursor returns the hand cursor.
     */
    private boolean isDragging = false;
    private Container panel;
    private Cursor dragCursor;

    private JViewport viewport;
    private JScrollBar vScrollbar;
    private Point lastMousePoint;
    /**
     * Vertical scrolling measures from this press position, not from the previous drag event.
     */
    private int lastMousePressedY;

    private int cumulativeDeltaX; // distance dragged since mouse pressed
    private int cumulativeDeltaY; // distance dragged since mouse pressed
    /**
     * Sign of the last vertical offset, +1 or -1, and 0 until the first vertical drag step.
     */
    private int lastYDirection = 0;

    private BrowserController fController;
	private int currZoom;
	private double locationClicked;
	/**
	 * Cached from the XOrigin event and rounded on release by snapToGrid.
	 */
	private double fXOrigin;
	private int maxZoom;

    public DataPanelListener(Component component, BrowserController controller) {

        super(component, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        fController = controller;
    	// Registration makes modelPropertyChange receive the zoom, position and origin values used
    	// by the click and release handlers.
    	fController.addView(this);
        dragCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
        setName(BrowserComponentNames.DATAPANEL_LISTENER_TOOL.name());
    }

    public Cursor getCursor() {
        if (isDragging) {
            return dragCursor;
        }
        else {
            return super.getCursor();
        }
    }

    /**
     * getLocationClicked
     *
     * @return clicked location
     */
    public double getLocationClicked() {

        return locationClicked;

    }

    /**
     * mousePressed
     *
     * @param evt MouseEvent
     */
    public void mousePressed(MouseEvent evt) {

        isDragging = true;
        panel = (Container) evt.getSource();
        panel.setCursor(dragCursor);
        lastMousePoint = evt.getPoint();
        lastMousePressedY = evt.getY();

        cumulativeDeltaX = 0; // reset cumulative delta
        cumulativeDeltaY = 0; // reset cumulative delta

        // Only a DataPanel supplies the scrollbar and viewport; because release nulls the
        // viewport, vertical drags begun on a CoveragePanel do nothing.
        if (panel != null && panel instanceof DataPanel) {
            DataPanel dataPanel = (DataPanel) panel;
            vScrollbar = dataPanel.getVerticalScrollbar();
            ScrollableView scrollView = (ScrollableView) panel.getParent();
            viewport = scrollView.getViewport();
        }
    }

    /**
     * mouseReleased
     *
     * @param evt MouseEvent
     */
    public void mouseReleased(MouseEvent evt) {
        // Clearing this turns off vertical scrolling until the next press on a DataPanel.
        viewport = null;

        if (isDragging) {
            panel = (Container) evt.getSource();

            if (panel != null && (panel instanceof DataPanel
                                  || panel instanceof CoveragePanel)) {
            	snapToGrid();
                isDragging = false;
            }
        }
        showCursor();
    }

    private void snapToGrid(){
    	// Math.round gives the nearest whole value, for example 1234.6 becomes 1235.
    	fController.changeXOrigin(Math.round(fXOrigin));
    }
    
    /**
     * mouseDragged
     *
     * @param evt MouseEvent
     */
    public final void mouseDragged(MouseEvent evt) {

        double deltaX;
        double deltaY;

        try {
            // A drag with no recorded point only records this one and moves nothing.
            if (lastMousePoint == null) {
                lastMousePoint = evt.getPoint();
                return;
            }

            // Positive when the pointer moves left or up; for example, last x 200 and now 190
            // gives deltaX 10 for changeShiftXOrigin.
            deltaX = lastMousePoint.getX() - evt.getX();
            deltaY = lastMousePoint.getY() - evt.getY();
            // Absolute sums compare total travel in each direction; 30 horizontal against 12
            // vertical pans in x, and ties go to vertical scrolling.
            cumulativeDeltaX += Math.abs(deltaX);
            cumulativeDeltaY += Math.abs(deltaY);

            // scroll x
            if (cumulativeDeltaX > cumulativeDeltaY) {
                // The drag became more horizontal. Use x only

                panel = (Container) evt.getSource();
                if (panel != null && (panel instanceof DataPanel
                                      || panel instanceof CoveragePanel)) {
                    fController.changeShiftXOrigin(deltaX);

                }
            } else {
                // scroll y
                int deltaIntY = lastMousePressedY - evt.getY();

                if (viewport != null) {
                    if (deltaIntY != 0) {
                        try {
                            // Gives +1 or -1, since deltaIntY is nonzero here.
                            int dir = deltaIntY / Math.abs(deltaIntY);
                            // A direction flip skips this step, but the finally block still
                            // records the new direction, so the next event in that direction
                            // scrolls.
                            if (lastYDirection != 0 && dir != lastYDirection) {
                                // The drag passed through the recording point. Return.
                                // This will be resolved when the user continues dragging
                                return;
                            }
                        }
                        finally {
                            lastYDirection = deltaIntY / Math.abs(deltaIntY);
                        }

                        if (vScrollbar != null) {
                            // Each event adds the full offset since the press, so with a press at
                            // y 100 and the pointer at 90, every event adds 10 to the scroll
                            // value.
                            int newValue = vScrollbar.getValue() + deltaIntY;
                            vScrollbar.setValue(newValue);
                        }
                    }
                }
            } // else vertical
        }
        finally {
            // Runs on every exit, including the early returns, so the next delta is taken from
            // this event.
            lastMousePoint = evt.getPoint();
        }
    }

    /**
     * mouseClicked
     *
     * @param evt MouseEvent
     */
    public void mouseClicked(MouseEvent evt) {

        Object source = evt.getSource();
        
        if(source instanceof DataPanel){
        	DataPanel dp = (DataPanel)source;
        	// The track under the pointer gets the click first; if it handles it, no zoom happens.
        	AbstractTrack t = dp.getTrack(evt.getX(), evt.getY());
        	if(t!=null){
        		if(t.handleClick(evt)){
        			return;
        		}
        	}
        }

		if (evt.isShiftDown() || evt.isAltDown() || evt.getClickCount() > 1) {

            // Alt zooms out one level, never below 0, Shift zooms in three and a plain
            // double-click zooms in one, all capped at maxZoom; with currZoom 5, maxZoom 7 and
            // Shift held, the result is min(7, 8) = 7.
            int newZoom = Math.min(maxZoom, evt.isAltDown() ? Math.max(currZoom - 1, 0) :
                    evt.isShiftDown() ? currZoom + 3 : currZoom + 1);
            // Reports the clicked pixel to the controller; the runnable below recenters on
            // locationClicked, which the PositionByPixel event sets.
            fController.changePositionByPixel(evt.getX());

            GenomeUtils.invokeAndWait(new Runnable() {
                public void run() {
                	fController.changeZoomAndScale(newZoom);
                	// Runs after the zoom change, so recentering happens at the new zoom level.
                	fController.changeXCenter(locationClicked);
                }
            });
        }
    }

    /**
     * mouseMoved
     *
     * @param evt MouseEvent
     */
    public void mouseMoved(MouseEvent evt) {
        panel = (Container) evt.getSource();

        if (panel != null && (panel instanceof DataPanel
        					|| panel instanceof CoveragePanel)) {
            fController.changeMousePositionInPixels(evt.getX());
        }
        else {
            // -1 means the pointer is not over a data or coverage panel, and mouseExited sends the
            // same value.
            fController.changeMousePositionInPixels(-1);
        }
    }

    /**
     * mouseExited
     *
     * @param evt MouseEvent
     */
    public void mouseExited(MouseEvent evt) {
    	fController.changeMousePositionInPixels(-1);
    }


	/**
	 * The casts expect Integer values for the zoom properties and Double values for the position
	 * properties; any other property name is ignored.
	 */
	public void modelPropertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("Zoom")) {
            currZoom = (Integer)evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("MaximumZoom")) {
            maxZoom = (Integer)evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("PositionByPixel")) {
            locationClicked = (Double)evt.getNewValue();
        }
    	else if(evt.getPropertyName().equals("XOrigin")){
        	fXOrigin = (Double)evt.getNewValue();
    	}
	}
}
