/*
 * Base model for one genome-browser track: it holds the track's names, color, height, selection,
 * visibility and load status, plus the current drawing state (graphics, origin, scale, visible
 * rectangle). Most setters report the change through firePropertyChange with old and new values,
 * so listeners registered on the model can react. Subclasses do the actual loading and drawing
 * through loadData, reloadData, render and renderBorder. A track joins a TrackController via
 * addToController, and cleanup disposes the stored graphics once drawing is done.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.toolbox.bioinfo.api.AbstractModel;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

public abstract class AbstractTrack extends AbstractModel {
	private static final int INITIAL_TRACK_HEIGHT = 15;
	
	private String fTrackName;
	private String fDisplayName; 
	/**
	 * Starts at -1 only until the constructor calls setHeight(INITIAL_TRACK_HEIGHT), so that first
	 * event reports a change from -1 to 15.
	 */
	private int fHeight = -1;
	private Color fColor;
	private boolean fSelected = false;
	private boolean fVisible = true;
	private boolean fExpanded = false;
	
	private String fDataMatlabVariableName;
	
	/**
	 * A new track counts as fully loaded, with no load range and no failure, until a subclass or
	 * caller sets otherwise.
	 */
	private boolean fLoadComplete = true;
	private Range fLoadRange = null;
	private boolean fLoadFailed = false;		
	
	private double fCurrentScale;
	private double fCurrentOrigin;
	private Graphics2D fGraphics;
	private Rectangle fVisibleRect = new Rectangle();
	
	public AbstractTrack(String trackName) {
		super();
		fTrackName = trackName;
		// The display name starts equal to the track name; setTrackName later does not update it.
		fDisplayName = fTrackName;
		setHeight(INITIAL_TRACK_HEIGHT);
	}
	
	public void addToController(TrackController controller) {
		controller.addModel(this);
	}
	
	/**
	 * Only the graphics held at the time is disposed; setCurrentGraphics replaces the field
	 * without disposing the previous object.
	 */
	public void cleanup() {
		if (fGraphics != null) {
			fGraphics.dispose();
		}
	}
	
    public abstract void loadData(Range visibleRange);
    
    public abstract void reloadData(Range visibleRange);
    
    public abstract void render(Rectangle currentRect);
    
    public abstract void renderBorder(Rectangle currentRect);
    
    public void preloadData(String sequenceName, int start, int stop,
			int zoomLevel) {
    }
    
    public boolean handleClick(MouseEvent e) { return false; }
	
	public String getValueStringAt(String sequenceName, double position,
			int row, double width) {
		return "testing";
	}
	
	public StringBuffer getDetailsStringBuffer() { return null; }

	public String getTrackName() {
		return fTrackName;
	}

	public void setTrackName(String trackName) {
		String oldTrackName = fTrackName;
		fTrackName = trackName;
		firePropertyChange("TrackName", oldTrackName, fTrackName);
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public void setDisplayName(String displayName) {
		String oldDisplayName = fDisplayName;
		fDisplayName = displayName;
		firePropertyChange("DisplayName", oldDisplayName, fDisplayName);
	}

	public Color getColor() {
		return fColor;
	}

	public void setColor(Color color) {
		Color oldColor = fColor;
		fColor = color;
		firePropertyChange("Color", oldColor, fColor);
	}

	public int getHeight() {
		return fHeight;
	}

	/**
	 * The Integer is unboxed into the int field, so passing null throws NullPointerException; the
	 * Boolean and Double setters below behave the same way.
	 */
	public void setHeight(Integer height) {
		int oldHeight = fHeight;
		fHeight = height;
		firePropertyChange("Height", oldHeight, fHeight);
	}

	public boolean isExpanded() {
		return fExpanded;
	}

	public void setExpanded(Boolean expanded) {
		boolean oldExpanded = fExpanded;
		fExpanded = expanded;
		firePropertyChange("Expanded", oldExpanded, fExpanded);
	}

	public boolean isSelected() {
		return fSelected;
	}

	public void setSelected(Boolean selected) {
		boolean oldSelected = fSelected;
		fSelected = selected;
		firePropertyChange("Selected", oldSelected, fSelected);
	}
	
	public boolean isVisible() {
		return fVisible;
	}

	public void setVisible(Boolean visible) {
		boolean oldVisible = fVisible;
		fVisible = visible;
		firePropertyChange("Visible", oldVisible, fVisible);
	}

	public Range getLoadRange() {
		return fLoadRange;
	}

	/**
	 * Unlike most setters, this one and setDataMatlabVariable fire no event, so listeners are not
	 * told of the change.
	 */
	public void setLoadRange(Range loadRange) {
		fLoadRange = loadRange;
	}

	public String getDataMatlabVariable() {
		return fDataMatlabVariableName;
	}

	public void setDataMatlabVariable(String dataMatlab) {
		fDataMatlabVariableName = dataMatlab;
	}

	public boolean isLoadComplete() {
		return fLoadComplete;
	}

	public void setLoadComplete(Boolean loadComplete) {
		boolean oldLoadComplete = fLoadComplete;
		fLoadComplete = loadComplete;
		firePropertyChange("LoadComplete", oldLoadComplete, fLoadComplete);
	}
	
	public boolean isLoadFailed() {
		return fLoadFailed;
	}

	/**
	 * An event fires only when the flag becomes true, with a null old value; resetting it to false
	 * changes the flag without notice.
	 */
	public void setLoadFailed(Boolean loadFailed) {
		fLoadFailed = loadFailed;
		if (fLoadFailed) {
		    firePropertyChange("LoadFailed", null, fLoadFailed);
		}
	}
	
	
	/**
	 * Always true; setRepaintTrack stores nothing and only acts as a signal.
	 */
	public boolean isRepaintTrack() {
		return true;
	}
	/**
	 * Fires a repaint request with old value false, e.g. setRepaintTrack(true) sends false to
	 * true; passing false sends identical old and new values.
	 */
	public void setRepaintTrack(Boolean repaintTrack) {
		firePropertyChange("RepaintTrack", false, repaintTrack);
	}
	
	
	/**
	 * Re-announces the current view state with null old values, so listeners receive the values
	 * even when none changed since the last event.
	 */
	public void fireTrackViewModelProperty() {
		firePropertyChange("CurrentGraphics", null, fGraphics);
		firePropertyChange("CurrentOrigin", null, fCurrentOrigin);
		firePropertyChange("CurrentScale", null, fCurrentScale);
		firePropertyChange("VisibleRectangle", null, fVisibleRect);
	}

	public double getCurrentScale() {
		return fCurrentScale;
	}

	public void setCurrentScale(Double currentScale) {
		double oldScale = fCurrentScale;
		fCurrentScale = currentScale;
		firePropertyChange("CurrentScale", oldScale, fCurrentScale);
	}

	public double getCurrentOrigin() {
		return fCurrentOrigin;
	}

	public void setCurrentOrigin(Double currentOrigin) {
		double oldOrigin = fCurrentOrigin;
		fCurrentOrigin = currentOrigin;
		firePropertyChange("CurrentOrigin", oldOrigin, fCurrentOrigin);
	}

	public void setCurrentGraphics(Graphics2D graphics) {
		Graphics2D oldGraphics = fGraphics;
		fGraphics = graphics;
		firePropertyChange("CurrentGraphics", oldGraphics, fGraphics);
	}
	
	public Rectangle getVisibleRectangle() {
		return fVisibleRect;
	}
	
	public void setVisibleRectangle(Rectangle visibleRect) {
		Rectangle oldVisibleRect = fVisibleRect;
		fVisibleRect = visibleRect;
		firePropertyChange("VisibleRectangle", oldVisibleRect, fVisibleRect);
	}
	
	/* Updates all view model properties at once, firing a change for each. */
	public void updateTrackViewModelProperties(Graphics2D graphics, double origin, double scale, Rectangle visibleRect) {
		// Each setter fires its own event in this order, so a listener reacting to the graphics
		// change still sees the previous origin, scale and rectangle.
		setCurrentGraphics(graphics);
		setCurrentOrigin(origin);
		setCurrentScale(scale);
		setVisibleRectangle(visibleRect);
	}

}
