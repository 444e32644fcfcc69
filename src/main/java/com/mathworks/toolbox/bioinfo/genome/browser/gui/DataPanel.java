/*
 * Draws the genome browser's tracks as a vertical stack in a Swing panel, and turns mouse and key
 * input into tooltips, status-bar text and controller calls. The controller pushes origin, scale,
 * reference name, mouse position and map range through modelPropertyChange, which caches them and
 * repaints. paintComponent then renders the tracks through DataPanelPainter and rebuilds the hit
 * rectangles (MouseableRegion). Mouse moves look up those rectangles to build the details text.
 * Every setSize/setBounds call replaces the requested width with one that reaches the viewport's
 * right edge.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.bioinfo.api.AbstractViewPanel;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.ViewTrackModel;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.FontManager;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.RenderUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AbstractTrack;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

public class DataPanel extends AbstractViewPanel {

	private DataPanelListener fDataPanelListener;
	int fDragX;
	int fDragY;
	/**
	 * The listener currently attached to key, mouse and motion events; fDefaultViewListener is the
	 * first one ever set and is restored when null is passed.
	 */
	private ViewListener fViewListener;
	private ViewListener fDefaultViewListener;
	private BrowserController fController;
	private ViewTrackModel fTrackModel;
	/**
	 * Position shown at pixel 0; a pixel x maps to fXOrigin + fXScale * x, so fXScale is positions
	 * per pixel.
	 */
	private double fXOrigin;
	private double fXScale;
	private String fReferenceName;
	/**
	 * -1 means no mouse position; receiving -1 also resets the status bar.
	 */
	private int fMousePositionX = -1;
	private int fCurrentWidth = -1;
	private DataView fDataView;
	/**
	 * Last point from mouseMoved, reused in place; null until the mouse first moves.
	 */
	private Point fTooltipTextPoint;
	/**
	 * Re-entrancy guard: updateToolTipText calls setToolTipText, so a nested getToolTipText during
	 * that update skips recomputing.
	 */
	private boolean fWaitingForToolTipText = false;
	private StringBuffer fOldDetailsText;
	
	/**
	 * One formatter is shared by all panels; it uses the default-locale DecimalFormat pattern.
	 */
	private static DecimalFormat fLocationFormatter = new DecimalFormat();
	private MJPopupMenu fPopupMenu;
	/**
	 * Created at the start of each full paintComponent and disposed at its end; DataPanelPainter
	 * draws through it, so the painter is only usable inside paintComponent.
	 */
	private Graphics2D fG2D;
	/**
	 * Starts with length 0, so isSmallBioMapRange is false until a BioMapRange event arrives.
	 */
	private Range fBioMapRange = new Range(0, 0);

	/**
	 * initView runs before fMouseableRegions is created, so nothing in it may touch the region
	 * list; the panel then registers with the controller and reports its current width.
	 */
	public DataPanel(BrowserController controller, ViewTrackModel trackModel) {
		fController = controller;
		fTrackModel = trackModel;
		setFocusable(true);
		setAutoscrolls(true);
		setToolTipText("Data Panel");
		initView();
		fMouseableRegions = new ArrayList<MouseableRegion>();
		fController.addView(this);
		fController.changeDataPanelWidth(getWidth());
	}

	/**
	 * Because fDefaultViewListener is still null here, the DataPanelListener becomes the permanent
	 * default view listener. The 700-pixel minimum width is also the floor in getAdjustedWidth.
	 */
	private void initView() {
		setName(BrowserComponentNames.DATA_PANEL.name());
		fDataPanelListener = new DataPanelListener(this, fController);
		setViewListener(fDataPanelListener);
		setBackground(Color.white);
		setMinimumSize(new Dimension(700, 0));
		setRequestFocusEnabled(false);
		setLayout(new BorderLayout());
		addKeyListener(new DataPanelKeyAdapter());
		DataPanelMouseAdapter mouseAdapter = new DataPanelMouseAdapter();
		addMouseMotionListener(mouseAdapter);
		addMouseListener(mouseAdapter);
		fPopupMenu =  new MJPopupMenu();
        fPopupMenu.setName(BrowserComponentNames.DATAPANEL_POPUPMENU.name());
	}

	/**
	 * Only the hit regions are released; listeners and controller registration stay in place.
	 */
	public void dispose() {
		if (fMouseableRegions != null) {
			fMouseableRegions.clear();
		}
	}

	/**
	 * Rounds the origin to the nearest whole position, e.g. 1234.6 becomes 1235.
	 */
	public void snapToGrid() {
		fController.changeXOrigin(Math.round(fXOrigin));
	}

	/**
	 * The parent is cast and cached on first use, so later reparenting is not seen.
	 */
	private DataView getDataView() {
		if (fDataView == null) {
			fDataView = (DataView) getParent();
		}
		return fDataView;
	}

	public int getVisibleHeight() {
		return getDataView().getVisibleRect().height;
	}

	public MJPopupMenu getContextMenu() {
		return fPopupMenu;
	}

	/**
	 * Walks up the ancestors to the nearest JScrollPane; returns null if there is none.
	 */
	public JScrollBar getVerticalScrollbar() {
		Component parent = getParent();
		while (parent != null && !(parent instanceof JScrollPane)) {
			parent = parent.getParent();
		}
		return (parent == null) ? null : ((JScrollPane) parent)
				.getVerticalScrollBar();
	}

	/**
	 * Uses the regions from the last full paint; the first region containing the point wins, and
	 * null is returned before any paint or on a miss.
	 */
	public AbstractTrack getTrack(int clickX, int clickY) {
		for (MouseableRegion region : getMouseableRegions()) {
			if (region.containsPoint(clickX, clickY)) {
				return region.getTrack();
			}
		}
		return null;
	}

	/**
	 * Recomputes the tooltip for the last mouse point just before Swing reads it, so the text
	 * matches the current origin and scale.
	 */
	@Override
	public final String getToolTipText() {
		if (!fWaitingForToolTipText) {
			fWaitingForToolTipText = true;
			if (fTooltipTextPoint != null) {
				updateToolTipText(fTooltipTextPoint.x, fTooltipTextPoint.y);
			}
			fWaitingForToolTipText = false;
		}
		return super.getToolTipText();
	}

	/**
	 * Zoom events change no cached field but still trigger the revalidate and repaint, as every
	 * event does.
	 */
	public void modelPropertyChange(PropertyChangeEvent event) {
		if (!event.getPropertyName().equals("Zoom")) {
			if (event.getPropertyName().equals("XScale")) {
				fXScale = (Double) event.getNewValue();
			} else if (event.getPropertyName().equals("XOrigin")) {
				fXOrigin = (Double) event.getNewValue();
			} else if (event.getPropertyName().equals("ReferenceName")) {
				fReferenceName = (String) event.getNewValue();
			} else if (event.getPropertyName().equals("MousePositionInPixels")) {
				fMousePositionX = (Integer) event.getNewValue();
				if (fMousePositionX == -1) {
					resetStatus();
				}
			} else if (event.getPropertyName().equals("BioMapRange")) {
				fBioMapRange = (Range) event.getNewValue();
			}
		}
		revalidate();
		repaint();
	}

	/**
	 * Stacks visible tracks from y = 0 downward at full width; hidden tracks take no vertical
	 * space.
	 */
	class DataPanelPainter {
		void paint(List<AbstractTrack> tracks, int width, int height,
				Color background) {
			paint(tracks, width, height, background, null);
		}

		void paint(List<AbstractTrack> tracks, int width, int height,
				Color background, Rectangle visibleRect) {
			fG2D.setBackground(background);
			fG2D.clearRect(0, 0, width, height);
			fG2D.setColor(Color.BLACK);
			int x = 0;
			int y = 0;

			for (AbstractTrack absTrack : tracks) {

				// Each iterated track gets the current origin and scale before culling, so
				// off-screen tracks above the view stay in sync too.
				absTrack.updateTrackViewModelProperties(fG2D, fXOrigin,
						fXScale, getVisibleRect());

				int trackHeight = absTrack.getHeight();
				// Culling against the visible rectangle: tracks entirely above it still advance y
				// so later tracks keep their offsets, and drawing stops once y passes its bottom.
				// Example: view y 300 to 500 with 200-pixel tracks: the track at 0 is skipped, the
				// tracks at 200 and 400 are drawn, and the loop returns at 600.
				if (visibleRect != null) {
					if (y > visibleRect.y + visibleRect.height) {
						return;
					} else if (y + trackHeight < visibleRect.y) {
						if (absTrack.isVisible()) {
							y += trackHeight;
						}
						continue;
					}
				}
				if (absTrack.isVisible()) {
					Rectangle trackRect = new Rectangle(x, y, width, trackHeight);
					absTrack.render(trackRect);
					absTrack.renderBorder(trackRect);
					y += absTrack.getHeight();
				}
			}
		}
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);


		if (fTrackModel.getTrackList().size() == 0) {
			return;
		}
		
		// Nothing is drawn until every track has finished loading; the header panels, which draw
		// with the same painters, still get the current origin and scale.
		for (AbstractTrack track : getAllTracks()) {
			if (!track.isLoadComplete()) {
				track.updateTrackViewModelProperties((Graphics2D) g, fXOrigin, fXScale, getVisibleRect());
				return;
			}
		}
		
		// Works on a copy of g so the font and paint changes don't leak; both exit paths below
		// dispose it.
		fG2D = (Graphics2D) g.create();
		fG2D.setBackground(getBackground());
		fG2D.clearRect(0, 0, getWidth(), getHeight());
		
		
		// The threshold times 1000 is spread over 700 pixels to give the largest scale at which
		// tracks are drawn. For a threshold of 100 that is 100000 / 700 ≈ 142.9 positions per
		// pixel. At or above it a zoom-in message is drawn instead, unless the map range itself is
		// small.
		double wholeChromosomeZoomInLength = BIPreference.getVisibleRangeThreshold()*1000.0;
		
		if (fXScale >= (wholeChromosomeZoomInLength/700) && !isSmallBioMapRange()) {
			fG2D.setPaint(Color.BLACK);
			fG2D.setFont(FontManager.getScalableFont(14));
			RenderUtils.drawCenteredText(GenomeUtils.getResourceString("ZoomIn.Message"), getVisibleRect(), fG2D);
			fG2D.dispose();
			return;
		}
		
		
		int width = getWidth();
		int height = getHeight();
		
		// Regions are rebuilt right after painting so hit-testing uses the same heights, and the
		// mouse line is drawn last so it sits on top of the tracks.
		new DataPanelPainter().paint(getAllTracks(), width, height, getBackground(), getVisibleRect());
		computeMousableRegion();
		RenderUtils.drawMousePositionLine(fG2D, fMousePositionX, getHeight());
		fG2D.dispose();
	}
	
	/**
	 * True only for a non-empty range no longer than the threshold times 1000.
	 */
	private boolean isSmallBioMapRange() {
		return fBioMapRange.getLength() > 0 && fBioMapRange.getLength() <= BIPreference.getVisibleRangeThreshold()*1000.0;
	}

	public void updateToolTipText(int x, int y) {
		StringBuffer details = getDetailsTextBuffer(x, y);
		details.append("</html>");
		setToolTipText(details.toString());
	}

	/**
	 * Builds an html fragment without the closing tag; callers append it or use it as is. Example:
	 * origin 1000, scale 2.5, x = 41 gives 1102.5, shown as location 1102 after the int cast.
	 */
	private StringBuffer getDetailsTextBuffer(int x, int y) {
		StringBuffer details = new StringBuffer();
		double exactClick = fXOrigin + fXScale * x;
		details.append("<html>");
		for (MouseableRegion region : getMouseableRegions()) {
			if (region.containsPoint(x, y)) {
				AbstractTrack track = region.getTrack();
				if (track != null) {
					details.append(getDetailsText(track, exactClick, y));
				}
				break;
			}
		}
		details.append("<br>Location: ");
		details.append(fLocationFormatter.format((int) exactClick));
		return details;

	}

	/**
	 * Only the status bar is updated here; the tooltip itself is rebuilt lazily in getToolTipText.
	 */
	private void updateDetailsText() {
		if (fTooltipTextPoint != null) {
			StringBuffer newText = getDetailsTextBuffer(fTooltipTextPoint.x,
					fTooltipTextPoint.y);
			if (!newText.equals(fOldDetailsText)) {
				fOldDetailsText = newText;
			}
			updateStatus(newText.toString());
		}
	}

	/**
	 * Depends on the track's details text layout: the read name starts 12 characters after "Read
	 * name" and runs up to "<br>Alignment start". The base is the single character after "Base =
	 * ", which is 7 characters long.
	 */
	private void updateStatus(String newText) {
		// the read name and base are extracted from the details text
		int readNameLoc = newText.indexOf("Read name");
		int alignmentStartLoc = newText.indexOf("<br>Alignment start");

		if (readNameLoc < 0) {
			fController.changeStatusReadName("Alignment track");
			fController.changeStatusReadBase(" ");
		} else {
			fController.changeStatusReadName(newText.substring(readNameLoc + 12,
					alignmentStartLoc));

			int baseFirstLoc = newText.indexOf("Base = ");
			fController.changeStatusReadBase(newText.substring(baseFirstLoc + 7,
					baseFirstLoc + 8));

		}

	}

	private void resetStatus() {
			fController.changeStatusReadName("Alignment track");
			fController.changeStatusReadBase(" ");
	}

	/**
	 * Falls back to the track's display name when the track has no value at this position.
	 */
	private String getDetailsText(AbstractTrack absTrack, double exactClick,
			int y) {
		StringBuffer buffer = new StringBuffer();
		String stringAt = absTrack.getValueStringAt(fReferenceName, exactClick, y, fXScale);
		if (stringAt != null && !stringAt.equals("")) {
			buffer.append(stringAt);
		} else {
			buffer.append(absTrack.getDisplayName() + "<br>");
		}
		return buffer.toString();

	}

	/**
	 * Runs synchronously via GenomeUtils.invokeAndWait. The panel height is the viewport height,
	 * or the DataView's preferred panel height when tracks exist and that is taller.
	 */
	public void doResize() {
		GenomeUtils.invokeAndWait(new Runnable() {
			public void run() {
				DataView view = (DataView) getParent();
				if (view == null) {
					return;
				}
				if (getWidth() != fCurrentWidth) {
					fCurrentWidth = getWidth();
				}
				view.setHeight(computeResizeHeight());

			}
		});
	}

	/**
	 * Returns without action when nothing is selected; only a single selected track is offered the
	 * event.
	 */
	private void openPopupMenu(MouseEvent e) {
		// a single selected track may handle the popup itself
		Collection selectedTracks = fTrackModel.getSelectedTracks();
		if (selectedTracks.size() == 0) {
			return;
		}
		if (selectedTracks.size() == 1
				&& ((AbstractTrack) selectedTracks.iterator().next()).handleClick(e)) {
			// track has handled the popup
			return;
		}
		
		
	}

	/**
	 * Uses the same stacking as DataPanelPainter (hidden tracks take no space) but without
	 * culling, so every visible track gets a region. The two layouts must stay in step, or hits
	 * map to the wrong track.
	 */
	public void computeMousableRegion() {
		removeMousableRegions();
		int x = 0;
		int y = 0;
		for (AbstractTrack absTrack : getAllTracks()) {
			if (absTrack.isVisible()) {
				int width = getWidth();
				int heightHint = absTrack.getHeight();
				addMousableRegion(new MouseableRegion(new Rectangle(x, y, width,
						heightHint), absTrack));
				y += heightHint;
			}
		}
	}

	private List<MouseableRegion> fMouseableRegions;

	protected void addMousableRegion(MouseableRegion region) {
		fMouseableRegions.add(region);
	}

	protected void removeMousableRegions() {
		fMouseableRegions.clear();
	}

	protected List<MouseableRegion> getMouseableRegions() {
		return fMouseableRegions;
	}

	/**
	 * The old listener is removed from all three listener lists before the new one is added, so
	 * events are never delivered twice.
	 */
	public void setViewListener(final ViewListener listener) {
		GenomeUtils.invokeAndWait(new Runnable() {
			public void run() {
				if (fDefaultViewListener == null) {
					fDefaultViewListener = listener;
				}
				if (fViewListener != null) {
					removeKeyListener(fViewListener);
					removeMouseListener(fViewListener);
					removeMouseMotionListener(fViewListener);
				}
				fViewListener = (listener == null) ? fDefaultViewListener
						: listener;
				if (fViewListener != null) {
					fViewListener.showCursor();
					addKeyListener(fViewListener);
					addMouseListener(fViewListener);
					addMouseMotionListener(fViewListener);
				}
			}
		});
	}

	public ViewListener getViewListener() {
		return fViewListener;
	}

	/**
	 * The model's own list; its order is both the drawing order and the hit-test order.
	 */
	public List<AbstractTrack> getAllTracks() {
		return fTrackModel.getTrackList();
	}

	public boolean hasTracks() {
		return !getAllTracks().isEmpty();
	}

	class DataPanelMouseAdapter extends MouseInputAdapter {

		public DataPanelMouseAdapter() {
		}

		public void mouseEntered(MouseEvent e) {
		}

		public void MouseExited(MouseEvent e) {
		}

		/**
		 * Focus is only requested when the window is active. The popup check runs on both press
		 * and release because platforms differ on which event is the popup trigger.
		 */
		public void mousePressed(MouseEvent e) {
			if (SwingUtilities.getWindowAncestor(DataPanel.this).isActive()) {
				requestFocus();
			}

			if (preProcessMouseEvent(e)) {
				e.consume();
				return;
			}
		}

		public void mouseMoved(MouseEvent e) {
			int x = e.getX();
			int y = e.getY();
			if (fTooltipTextPoint == null) {
				fTooltipTextPoint = new Point();
			}
			fTooltipTextPoint.move(x, y);

			updateDetailsText();
		}
	

		
		public void mouseReleased(MouseEvent e) {
			if (preProcessMouseEvent(e)) {
				e.consume();
				return;
			}
		}
	}

	/**
	 * Returning true tells the caller to consume the event so no other handling follows the popup.
	 */
	private boolean preProcessMouseEvent(MouseEvent e) {
		if (e.isPopupTrigger()) {
			if (fPopupMenu != null) {
				fPopupMenu.show(DataPanel.this, e.getPoint().x, 
                        e.getPoint().y);
			}
			return true;
		}
		
		return false;

	}

	/**
	 * Plus and minus zoom by one step, the arrows shift the origin by 5, and Home and End shift it
	 * by a full panel width. All but the arrow keys run through invokeAndWait.
	 */
	class DataPanelKeyAdapter extends KeyAdapter {

		public void keyPressed(KeyEvent e) {
			if (e.getKeyChar() == '+' || e.getKeyCode() == KeyEvent.VK_PLUS) {
				GenomeUtils.invokeAndWait(new Runnable() {
					public void run() {
						fController.changeIncrementZoom(1);
					}
				});
			} else if (e.getKeyChar() == '-'
					|| e.getKeyCode() == KeyEvent.VK_MINUS) {
				GenomeUtils.invokeAndWait(new Runnable() {
					public void run() {
						fController.changeIncrementZoom(-1);
					}
				});
			} else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
				fController.changeShiftXOrigin(5);
			} else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
				fController.changeShiftXOrigin(-5);
			} else if (e.getKeyCode() == KeyEvent.VK_HOME) {
				GenomeUtils.invokeAndWait(new Runnable() {
					public void run() {
						fController.changeShiftXOrigin(-getWidth());
					}
				});
			} else if (e.getKeyCode() == KeyEvent.VK_END) {
				GenomeUtils.invokeAndWait(new Runnable() {
					public void run() {
						fController.changeShiftXOrigin(getWidth());
					}
				});
			}

		}
	}

	/**
	 * In effect the width becomes min(viewport width, parent width) - getX(), floored at the
	 * minimum width. Example: viewport 900, parent 850, x 20 gives 830.
	 */
	private int getAdjustedWidth() {
		int width = getWidth();
		Container parent = getParent();
		if (parent != null) {
			int dataViewWidth = getDataView().getViewportWidth();
			int parentWidth = ((MJPanel) parent).getWidth();
			if (parentWidth < dataViewWidth) {
				dataViewWidth = parentWidth;
			}
			final int rightOffset = dataViewWidth - (getX() + width);
			width = rightOffset + getWidth();
		}
		int min = getMinimumSize().width;
		if (width < min) {
			width = min;
		}
		return width;
	}

	/**
	 * Returns 0 when there is no DataView.
	 */
	private int computeResizeHeight() {
		if (getDataView() == null) {
			return 0;
		}

		final int viewportHeight = getDataView().getViewportHeight();
		if (hasTracks()) {
			final int minimumHeight = getDataView()
					.getPreferredPanelHeight();
			return minimumHeight < viewportHeight ? viewportHeight
					: minimumHeight;
		} else {
			return viewportHeight;
		}
	}

	/**
	 * These four overloads all discard the requested width, so a layout manager can set only the
	 * position and height.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, getAdjustedWidth(), height);
	}

	public void setBounds(Rectangle r) {
		super.setBounds(new Rectangle(r.x, r.y, getAdjustedWidth(), r.height));
	}

	public void setSize(int width, int height) {
		super.setSize(getAdjustedWidth(), height);
	}

	public void setSize(Dimension d) {
		super.setSize(new Dimension(getAdjustedWidth(), d.height));
	}
	
	
	/**
	 * Pairs a hit shape with a set of tracks; this panel always adds exactly one, so getTrack
	 * returns that track.
	 */
	class MouseableRegion {
	    private Shape iRegion;
	    private Set<AbstractTrack> iTracks;

	    public MouseableRegion(Shape region, AbstractTrack track) {
	        iRegion = region;
	        iTracks = new HashSet<AbstractTrack>();
	        iTracks.add(track);
	    }

	    public boolean containsPoint(double x, double y) {
	        return iRegion.contains(x, y);
	    }

	    public Rectangle getBounds() {
	        return iRegion.getBounds();
	    }

	    public boolean hasTracks() {
	        return (iTracks != null) && !iTracks.isEmpty();
	    }

	    public Set<AbstractTrack> getTracks() {
	        return iTracks;
	    }

	    public boolean contains(AbstractTrack absTrack) {
	        return iTracks.contains(absTrack);
	    }

	    public AbstractTrack getTrack() {
	        return iTracks.iterator().next();
	    }
	}

}
