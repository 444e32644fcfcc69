package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollBar;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.toolbox.bioinfo.icons.BioinfoIconEnumUtils;
import com.mathworks.toolbox.bioinfo.sequence.data.AlignmentSegment;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSADocument;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAMatlab;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAView;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAViewNames;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAViewerApi;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.SynchronizedSelectable;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageService;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.swing.JScrollBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

/**
 * AlignmentViewPanel is the representation of the whole GUI except for the
 * menu bars and the status bar.
 */
public class AlignmentViewPanel extends MJPanel implements SynchronizedSelectable, Printable {

	private static final String MESSAGE = "Communicating with MATLAB";

	// panels
	private SequencePanel fSeqPanel;
	private RulerPanel fRuler;
	private NamePanel fNamePanel;
	private ScorePanel fScorePanel;
	private OverviewPanel fOverview;
	private LabelPanel fLabelPanel;

	// scroll bars
	private JScrollBar fVScrollBar;
	private JScrollBar fHScrollBar;
	private JScrollBar fNScrollBar;

	// scroll panes
	private MJScrollPane fSeqScrollPane;
	private MJScrollPane fNameScrollPane;

	// panel holders
	private MJPanel fSequencePanelHolder;
	private MJPanel fNamePanelHolder;
	private MJPanel fSeqPanelHolder;
	private MJPanel fVBarHolder;
	private MJPanel fLabelPanelHolder;
	private MJPanel fOverviewPanelHolder;
	private MJPanel fVBarSpaceFiller;
	private MJPanel fScoreSpaceFiller;
	private MJPanel fRulerSpaceFiller;

	// viewports
	private JViewport fNameViewport;
	private JViewport fSeqViewport;

	// main view
	private MSAView fMSAView;

	// connected document
	private MSADocument fDoc;

	// settings
	private MSAViewSettings fSettings;

	// overall grid size
	private int fGridWidth;
	private int fGridHeight;
	private int fFixGridHeight;

	// our helper
	private AlignmentRenderer fRenderer; // a helper help draw visual effections

	// text startx
	private int fXStartPixel;

	// grid margins
	private int fXMargin;
	private int fYMargin;

	private int fDisplayColumn;
	private int fDisplayRow;
	private int fDragRow;

	// font measurement
	private FontMetrics fFMetrics;

	// viewing parameters
	private int fHExtent;
	private int fVExtent;
	private int fStartCol = 0;
	private int fEndCol = 0;
	private int fStartRow = 0;
	private int fEndRow = 0;

	// user selections
	private ViewSelection fSelection;
	private Vector fSelectionListeners;

	// rectangular selections
	protected Point selectionStart;
	protected Point selectionEnd;
	protected Point selectionWay;

	private boolean fShowMoveTip;

	// store other state
	private boolean fSelectionAdding = false;
	private boolean fSelectionRemoving = false;
	private boolean fMultiRowSelectionAdding = false;
	private int lastSelectedIndex = -1;
	private int lastSelectedCol = -1;
	private int lastSelectedConCol = -1;

	// bounds of the current rectangular selection
	private int fFirstRow;
	private int fLastRow;
	private int fFirstCol;
	private int fLastCol;

	private boolean fShowHandle = false;
	private boolean fShowTwoArrows = false;

	// Handles
	private Rectangle2D.Double fLHandle;
	private Rectangle2D.Double fRHandle;
	private Rectangle2D.Double fSelectedBox;

	// Useful when gap opertating bases are beyond the screen range
	private int fInsertedCol;

	// ============
	// Grabber Cursor
	// ============
	private Cursor fCursor = null;
	private BufferedImage fCursorImage = null;

	/**
	 * Constructs the alignment view panel and populates with all GUI controls.
	 * 
	 * @param view
	 */
	public AlignmentViewPanel(MSAView view) {
		// fDoc and fSettings must be set before initParameters, which reads the alignment size and
		// the font. initLayout later uses fGridWidth and fGridHeight for the scroll increments.
		fMSAView = view;
		fSettings = fMSAView.getSettings();
		fDoc = fMSAView.getViewDocument();
		fRenderer = new AlignmentRenderer(fSettings);
		initParameters();

		// create the major component
		fSeqPanel = new SequencePanel(fMSAView, this);
		fRuler = new RulerPanel(fMSAView, this);
		fNamePanel = new NamePanel(fMSAView, this);
		fScorePanel = new ScorePanel(fMSAView, this);
		fOverview = new OverviewPanel(fMSAView, this);
		fLabelPanel = new LabelPanel();

		// Note: all the names here should be corresponding to the names in the
		// enum MSAViewNames

		fSeqPanel.setName(MSAViewNames.SEQUENCE_PANEL.name());
		fRuler.setName(MSAViewNames.RULER_PANEL.name());
		fNamePanel.setName(MSAViewNames.NAME_PANEL.name());
		fScorePanel.setName(MSAViewNames.SCORE_PANEL.name());
		fOverview.setName(MSAViewNames.OVERVIEW_PANEL.name());
		fLabelPanel.setName(MSAViewNames.LABEL_PANEl.name());

		// layout
		initLayout();
		// Creates the listener list; notifySelectionChanged depends on it.
		initSelection();
	}

	/**
	 * Constructs the dummy alignment view panel and populates with all GUI
	 * controls.
	 * 
	 * @param settings
	 */
	public AlignmentViewPanel(MSAViewSettings settings) {
		// Only fSettings is set. fDoc, fSelection, fMSAView and the renderer stay null, so this
		// panel can only be shown, and cleanup returns at once.
		fSettings = settings;
		initBlankLayout();
	}

	private void initParameters() {
		// revalidateGrid must run first: the next line copies the starting grid height into
		// fFixGridHeight, which is kept for the consensus band through later zooms.
		revalidateGrid();

		// set the grid margin
		fFixGridHeight = fGridHeight;
		fXMargin = fSettings.getXMargin();
		fYMargin = fSettings.getYMargin();

		fXStartPixel = fXMargin;

		// misc parameters
		fDisplayColumn = -1;
		fDisplayRow = -1;
		fDragRow = -1;
		fVExtent = 0;
		fHExtent = 0;
		fShowMoveTip = true;

		// Initial values for start column, start row, end column, and end
		// row.
		fStartCol = 0;
		// With an empty document both end bounds start at -1.
		fEndCol = fDoc.getAlignmentWidth() - 1;
		fStartRow = 0;
		fEndRow = fDoc.getAlignmentHeight() - 1;

		// Prepare the variables for MouseEvent for the selection rectangle.
		selectionStart = new Point(-1, 0);
		selectionEnd = new Point(-1, 0);
		selectionWay = new Point(-1, 0);

		fLastCol = -1;

		// Initialize the drawing handles
		fLHandle = new Rectangle2D.Double();
		fRHandle = new Rectangle2D.Double();
		fSelectedBox = new Rectangle2D.Double();
	}

	/**
	 * Initializes the selection.
	 */
	private void initSelection() {
		fSelection = new ViewSelection(fDoc);

		for (int i = 0; i < fDoc.getNumOfSequences(); i++) {
			fSelection.add(fDoc.getSequence(i).getID());
		}

		// Create listener list
		fSelectionListeners = new Vector();
	}

	/**
	 * Cleans up resources used by the alignment view panel.
	 */
	public void cleanup() {
		// A panel built with only settings has no view and nothing to release.
		if (fMSAView == null) {
			return;
		}

		if (fSelection != null) {
			fSelection.clear();
		}

		// Explicitly release resources allocated by the renderer
		fRenderer.cleanup();
	}

	/**
	 * Revalidates the grid when the font size or font change.
	 */
	public void revalidateGrid() {
		// The cell size follows the sequence font. Example: a 'W' 9 pixels wide and an ascent of
		// 10 give a 15 x 21 grid.
		FontMetrics refFM = getFontMetrics(fSettings.getSeqFont());
		// Add some points in order to make character not overwhelming
		fGridWidth = refFM.charWidth('W') + 6;
		fGridHeight = refFM.getAscent() + 11;
	}

	/**
	 * Initializes layout.
	 */
	private void initLayout() {
		setLayout(new BorderLayout());

		fNamePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		fRuler.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

		MJPanel mainPanelLeft = new MJPanel(new BorderLayout());
		MJPanel mainPanelRight = new MJPanel(new BorderLayout());

		fSeqViewport = new JViewport();
		fNameViewport = new JViewport();

		// seq panel & ruler scroll pane
		fSequencePanelHolder = new MJPanel(new BorderLayout());
		fSequencePanelHolder.setMinimumSize(new Dimension(150, 150));

		// seq panel & ruler holder
		fSeqPanelHolder = new MJPanel(new BorderLayout());

		// Add a viewport to hold onto the panel as the panel changes size
		fSeqViewport.setView(fSeqPanel);

		// add child panels
		fSeqPanelHolder.add(fSeqViewport, BorderLayout.CENTER);
		fSeqPanelHolder.add(fRuler, BorderLayout.NORTH);

		// finally constructs the scroll pane
		fSequencePanelHolder.add(fScorePanel, BorderLayout.NORTH);
		fSequencePanelHolder.add(fSeqPanelHolder, BorderLayout.CENTER);

		int seqPanelWidth = fSeqPanel.getSeqPanelWidth();

		fSequencePanelHolder.setPreferredSize(new Dimension(seqPanelWidth, 0));

		// Create a new JScrollPane with the panel inside
		fSeqScrollPane = new MJScrollPane(fSequencePanelHolder,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Initialize and adjust the horizontal scroll bar
		fHScrollBar = fSeqScrollPane.getHorizontalScrollBar();
		fHScrollBar.setAutoscrolls(true);
		// One arrow click scrolls by exactly one column.
		fHScrollBar.setUnitIncrement(fGridWidth);

		// Get rid of any borders
		fSeqScrollPane.setBorder(null);

		// Initialize the vertical scroll bar
		fVScrollBar = new MJScrollBar(MJScrollBar.VERTICAL);
		fVScrollBar.setBorder(null);
		fVScrollBar.setUnitIncrement(fGridHeight);
		fVScrollBar.setBlockIncrement(fGridHeight);

		// Add adjust listeners
		fVScrollBar.addAdjustmentListener(new VScrollBarAdjustmentListener());
		// Two listeners on the vertical bar: one moves the viewports, the other updates the
		// visible rows and the overview box.
		fVScrollBar.addAdjustmentListener(new ScrollingAdjustmentListener());

		fHScrollBar.addAdjustmentListener(new ScrollingAdjustmentListener());

		// Now create a panel to hold the vertical scroll bar
		fVBarHolder = new MJPanel(new BorderLayout());
		fVBarHolder.setPreferredSize(new Dimension(fVScrollBar
				.getPreferredSize().width, 0));

		// create border to hold fhis fVScrollBar
		fRulerSpaceFiller = new MJPanel();
		fRulerSpaceFiller.setBackground(fSettings.getBGColor());

		// The fillers match the ruler and score heights so the vertical bar starts level with the
		// first sequence row.
		fRulerSpaceFiller.setPreferredSize(new Dimension(fVScrollBar
				.getPreferredSize().width, fRuler.getRulerPanelHeight()));

		fScoreSpaceFiller = new MJPanel();
		fScoreSpaceFiller.setBackground(fSettings.getBGColor());
		fScoreSpaceFiller.setPreferredSize(new Dimension(fVScrollBar
				.getPreferredSize().width, fScorePanel.getScorePanelHeight()));

		MJPanel vBarCenterPanel = new MJPanel(new BorderLayout());
		// add child panels
		vBarCenterPanel.add(fVScrollBar, BorderLayout.CENTER);
		vBarCenterPanel.add(fRulerSpaceFiller, BorderLayout.NORTH);

		// create space filler
		fVBarSpaceFiller = new MJPanel();
		// Matches the horizontal bar's height so the vertical bar ends where the sequence viewport
		// does.
		fVBarSpaceFiller.setPreferredSize(new Dimension(fVScrollBar
				.getPreferredSize().width, fSeqScrollPane
				.getHorizontalScrollBar().getPreferredSize().height));

		// fill the frame with all component panels
		fVBarHolder.add(fScoreSpaceFiller, BorderLayout.NORTH);
		fVBarHolder.add(vBarCenterPanel, BorderLayout.CENTER);
		fVBarHolder.add(fVBarSpaceFiller, BorderLayout.SOUTH);

		// Initialize the name panel.
		fNamePanelHolder = new MJPanel(new BorderLayout());
		fNamePanelHolder.setPreferredSize(new Dimension(fNamePanel
				.getNamePanelWidth(), 0));

		fNameViewport.setView(fNamePanel);

		fNamePanelHolder.add(fNameViewport, BorderLayout.CENTER);

		// Create a new JScrollPane with the panel inside
		fNameScrollPane = new MJScrollPane(fNamePanelHolder);

		fNameScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		fNameScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		fNameScrollPane.getHorizontalScrollBar().setAutoscrolls(true);

		// Get rid of any borders
		fNameScrollPane.setBorder(null);

		fNScrollBar = fNameScrollPane.getHorizontalScrollBar();

		// Initialize the labels panel.
		setLabelPanelPreferredSize(new Dimension(fNamePanel.getNamePanelWidth(),
				fRuler.getRulerPanelHeight() + fScorePanel.getScorePanelHeight()));

		fLabelPanelHolder = new MJPanel(new BorderLayout());

		// No border around the labels panel.
		fLabelPanelHolder.setBorder(null);

		// create the center label panel
		fLabelPanelHolder.add(fLabelPanel, BorderLayout.CENTER);

		// Overview panel holders
		// Initialize the overview panel.
		fOverviewPanelHolder = new MJPanel(new BorderLayout());
		fOverviewPanelHolder.add(fOverview, BorderLayout.CENTER);

		// assemble main panels
		mainPanelLeft.add(fLabelPanelHolder, BorderLayout.NORTH);
		mainPanelLeft.add(fNameScrollPane, BorderLayout.CENTER);

		mainPanelRight.add(fSeqScrollPane, BorderLayout.CENTER);
		mainPanelRight.add(fVBarHolder, BorderLayout.EAST);

		// Create a split pane that contains the fastas.
		MJSplitPane holder = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, true);
		holder.setLeftComponent(mainPanelLeft);
		holder.setRightComponent(mainPanelRight);
		holder.setResizeWeight(0);
		holder.setDividerLocation(0.15);

		// Anytime the bounds of that pane change, revalidate the vertical
		// scroll bar.
		holder.addComponentListener(new ComponentAdapter() {
			// The vertical range depends on the bar's height, so it is recomputed on every resize.
			public void componentResized(ComponentEvent e) {
				revalidateVerticalScrollBar();
			}
		});

		// Initialize the main panel that will contain the seqview panels.
		MJPanel seqViewPanel = new MJPanel(new BorderLayout());

		// Initialize the main panel that will contain the overview panel.
		MJPanel ovwPanel = new MJPanel(new BorderLayout());

		seqViewPanel.add(holder, BorderLayout.CENTER);
		ovwPanel.add(fOverviewPanelHolder, BorderLayout.CENTER);

		MJSplitPane seqSplitPane = new MJSplitPane(
				MJSplitPane.VERTICAL_SPLIT, false);
		seqSplitPane.setOneTouchExpandable(true);
		seqSplitPane.setResizeWeight(1);
		seqSplitPane.setDividerLocation(0.75);
		seqSplitPane.setTopComponent(seqViewPanel);
		seqSplitPane.setBottomComponent(ovwPanel);

		add(seqSplitPane);
		setRequestFocusEnabled(true);
	}

	/**
	 * Initializes blank layout.
	 */
	private void initBlankLayout() {
		setLayout(new BorderLayout());

		MJPanel seqPanel = new MJPanel();
		MJPanel rulerPanel = new MJPanel();
		MJPanel namePanel = new MJPanel();
		MJPanel scorePanel = new MJPanel();
		MJPanel ovwPanel = new MJPanel();
		MJPanel labelPanel = new MJPanel();

		// re-decorate the fasta view panel background
		seqPanel.setBackground(fSettings.getBGColor());
		rulerPanel.setBackground(fSettings.getBGColor());

		namePanel.setBackground(fSettings.getBGColor());
		scorePanel.setBackground(fSettings.getBGColor());
		ovwPanel.setBackground(fSettings.getBGColor());
		labelPanel.setBackground(fSettings.getBGColor());

		MJPanel mainPanelLeft = new MJPanel(new BorderLayout());
		MJPanel mainPanelRight = new MJPanel(new BorderLayout());

		// seq panel & ruler panel
		MJPanel seqPanelHolder = new MJPanel(new BorderLayout());
		seqPanelHolder.setMinimumSize(new Dimension(150, 150));

		// seq panel & ruler holder
		MJPanel seqPanelHolder2 = new MJPanel(new BorderLayout());

		// add child panels
		seqPanelHolder2.add(seqPanel, BorderLayout.CENTER);
		seqPanelHolder2.add(rulerPanel, BorderLayout.NORTH);

		// finally constructs the scroll pane
		seqPanelHolder.add(scorePanel, BorderLayout.NORTH);
		seqPanelHolder.add(seqPanelHolder2, BorderLayout.CENTER);
		seqPanelHolder.setPreferredSize(new Dimension(200, 0));

		// Create a new JScrollPane with the panel inside
		MJScrollPane seqScrollPane = new MJScrollPane(seqPanelHolder,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		// Initialize and adjust the horizontal scroll bar
		seqScrollPane.getHorizontalScrollBar().setAutoscrolls(true);

		// Get rid of any borders
		seqScrollPane.setBorder(null);

		// Now create a panel to hold the vertical scroll bar
		JScrollBar vBar = new MJScrollBar(MJScrollBar.VERTICAL);
		vBar.setBorder(null);

		MJPanel vBarHolder = new MJPanel(new BorderLayout());
		vBarHolder.setPreferredSize(new Dimension(
				vBar.getPreferredSize().width, 0));

		// create border to hold fhis fVScrollBar
		MJPanel vRulerBorder = new MJPanel();
		vRulerBorder.setBackground(fSettings.getBGColor());
		vRulerBorder.setPreferredSize(new Dimension(vBar.getPreferredSize().width, 30));

		MJPanel vScoreBorder = new MJPanel();
		vScoreBorder.setBackground(fSettings.getBGColor());
		vScoreBorder.setPreferredSize(new Dimension(vBar
				.getPreferredSize().width, 50));

		MJPanel vBarCenterPanel = new MJPanel(new BorderLayout());
		// add child panels
		vBarCenterPanel.add(vBar, BorderLayout.CENTER);
		vBarCenterPanel.add(vRulerBorder, BorderLayout.NORTH);

		// create space filler
		MJPanel fillerPanel = new MJPanel();
		fillerPanel.setPreferredSize(new Dimension(
				vBar.getPreferredSize().width, seqScrollPane
						.getHorizontalScrollBar().getPreferredSize().height));

		// fill the frame with all component panels
		vBarHolder.add(vScoreBorder, BorderLayout.NORTH);
		vBarHolder.add(vBarCenterPanel, BorderLayout.CENTER);
		vBarHolder.add(fillerPanel, BorderLayout.SOUTH);

		// Initialize the name panel.
		MJPanel nameScrollContainer = new MJPanel(new BorderLayout());
		nameScrollContainer.setPreferredSize(new Dimension(100, 0));

		MJScrollPane nameScrollPane;

		nameScrollContainer.add(namePanel, BorderLayout.CENTER);

		// Create a new JScrollPane with the panel inside
		nameScrollPane = new MJScrollPane(nameScrollContainer);

		nameScrollPane
				.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
		nameScrollPane
				.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		nameScrollPane.getHorizontalScrollBar().setAutoscrolls(true);

		// Get rid of any borders
		nameScrollPane.setBorder(null);

		// Initialize the labels panel.
		labelPanel.setPreferredSize(new Dimension(100, 80));

		// assemble main panels
		mainPanelLeft.add(labelPanel, BorderLayout.NORTH);
		mainPanelLeft.add(nameScrollPane, BorderLayout.CENTER);

		mainPanelRight.add(seqScrollPane, BorderLayout.CENTER);
		mainPanelRight.add(vBarHolder, BorderLayout.EAST);

		// Create a split pane that contains the fastas.
		MJSplitPane holder = new MJSplitPane(MJSplitPane.HORIZONTAL_SPLIT, true);
		holder.setLeftComponent(mainPanelLeft);
		holder.setRightComponent(mainPanelRight);
		holder.setResizeWeight(0);
		holder.setDividerLocation(0.15);

		// Initialize the main panel that will contain the seqview panels.
		MJPanel seqViewPanel = new MJPanel(new BorderLayout());

		// Initialize the main panel that will contain the overview panel.
		MJPanel ovwPanel2 = new MJPanel(new BorderLayout());

		seqViewPanel.add(holder, BorderLayout.CENTER);
		ovwPanel2.add(ovwPanel, BorderLayout.CENTER);

		MJSplitPane seqSplitPane = new MJSplitPane(
				MJSplitPane.VERTICAL_SPLIT, false);
		seqSplitPane.setOneTouchExpandable(true);
		seqSplitPane.setResizeWeight(1);
		seqSplitPane.setDividerLocation(0.75);
		seqSplitPane.setTopComponent(seqViewPanel);
		seqSplitPane.setBottomComponent(ovwPanel2);

		add(seqSplitPane);
		setRequestFocusEnabled(true);
	}

	/**
	 * Repaints the panel.
	 */
	public void repaint() {
		super.repaint();
	}

	/**
	 * Repaints all panels.
	 */
	public void repaintAll() {
		repaint();
		repaintOverview();
	}

	/**
	 * Sets the preferred size of the label panel.
	 * 
	 * @param dim
	 */
	private void setLabelPanelPreferredSize(Dimension dim) {
		 fLabelPanel.setPreferredSize(dim);		
	}

	/**
	 * Revalidates the vertical scroll bar.
	 */
	private void revalidateVerticalScrollBar() {
		// The range covers both margins and all rows. With content 1000 pixels tall and a
		// 400-pixel bar, the value is clamped to 600, so the last rows end at the bottom edge.
		int height = fVScrollBar.getHeight();

		int bigHeight = 2 * fSettings.getYMargin() + getSeqTextHeight();

		// Content that fits gets maximum 0, so the bar cannot move.
		if ((height < bigHeight) && (bigHeight != 0)) {
			fVScrollBar.setEnabled(true);
			// Adjust the scroll bar.
			int val = Math.min(fVScrollBar.getValue(), bigHeight - height);
			fVScrollBar.setValues(val,
				// The extent: the model keeps the value from exceeding
				// the maximum minus the extent.
			    height,
				// Real numbers
				0, bigHeight);

		} else {
			// If this doesn't really require a scrollbar, empty its range.
			fVScrollBar.setMaximum(0);
		}
	}

	/**
	 * Resets all panels.
	 */
	public void resetAllPanel() {

		// Content size is the text plus a margin on each side: 100 columns at grid 15 with margin
		// 5 give 1510 pixels.
		Dimension d = new Dimension(2 * fSettings.getXMargin()
				+ getSeqTextWidth(), 2 * fSettings.getYMargin()
				+ getSeqTextHeight());
		fSeqPanel.setPreferredSize(d);

		// adjust the score panel
		fScorePanel.setPreferredSize(new Dimension(d.width, fScorePanel.getHeight()));

		// adjust ruler panel
		fRuler.setPreferredSize(new Dimension(d.width, fRuler.getHeight()));

		// Force the holder to have the total width of the fastas.
		Dimension dx = fSequencePanelHolder.getPreferredSize();

		fSequencePanelHolder.setPreferredSize(new Dimension(d.width, dx.height));

		// Reset the size of the name panel to follow the font size.
		Dimension b = new Dimension(fNamePanel.getNamePanelWidth(), 2
				* fSettings.getYMargin() + getSeqTextHeight());

		fNamePanel.setPreferredSize(b);

		// Reset the scroll units to match the new adjustment
		fVScrollBar.setUnitIncrement(fGridHeight);
		// Arrow clicks and block clicks both scroll by exactly one row.
		fVScrollBar.setBlockIncrement(fGridHeight);
	}

	/**
	 * Revalidates all panels.
	 */
	public void revalidateAll() {
		// Preferred sizes must be reset before the viewports revalidate, or they keep the old
		// panel size.
		resetAllPanel();

		// revalidate the two viewports in order for them to
		// accept the new panel size
		fNameViewport.revalidate();
		fSeqViewport.revalidate();

		// The vertical scroll bar is updated after the layouts have been
		// validated.

		try {
			// Deferred so it runs after the pending layout; reading the scroll bars now would give
			// the old extents.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					fVScrollBar.revalidate();
					revalidateVerticalScrollBar();

					fVScrollBar.repaint();

					// Now change the viewing rows and columns if necessary.
					int position = fVScrollBar.getValue();
					// Scroll values are pixels; dividing by the cell size gives the first visible
					// row, and below, the first visible column.
					AlignmentViewPanel.this
							.setViewingRows(position / fGridHeight);

					// Do the same for the horizontal scroll bar.
					position = fHScrollBar.getValue();
					AlignmentViewPanel.this
							.setViewingColumns(position / fGridWidth);

					// Update the overview panel
					fOverview.setBoxPosition();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		repaintAll();
	}

	/**
	 * Returns the width of a fixed width font containing a character.
	 * 
	 * @return int
	 */
	public int getGridWidth() {
		return fGridWidth;
	}

	public int getHalfGridWidth() {
		// Rounds up, so half of 15 is 8.
		return (int) Math.ceil(fGridWidth / 2.0);
	}

	public int getHalfGridHeight() {
		return (int) Math.ceil(fGridHeight / 2.0);
	}

	public double getHandleWidth() {
		return fGridWidth / 2.0;
	}

	public double getHandleHeight() {
		return fGridHeight / 1.5;
	}

	/**
	 * Returns the height of a fixed height font containing a character.
	 * 
	 * @return int
	 */
	public int getGridHeight() {
		return fGridHeight;
	}

	public int getXStartPixel() {
		return fXStartPixel;
	}

	public void setXStartPixel(int pixel) {
		fXStartPixel = pixel;
	}

	/**
	 * Returns the index of the start column.
	 * 
	 * @return int
	 */
	public int getStartCol() {
		return fStartCol;
	}

	/**
	 * Returns the index of the end column.
	 * 
	 * @return int
	 */
	public int getEndCol() {
		return fEndCol;
	}

	/**
	 * Sets the index of the start column.
	 * 
	 * @param startCol
	 *            The fStartCol to set
	 */
	public void setStartCol(int startCol) {
		fStartCol = startCol;
	}

	/**
	 * Sets the index of the end column.
	 * 
	 * @param endCol
	 *            The fEndCol to set
	 */
	public void setEndCol(int endCol) {
		// Values past the last index become the last index; negatives become 0.
		if (endCol > fDoc.getAlignmentWidth() - 1) {
			endCol = fDoc.getAlignmentWidth() - 1;
		}
		if (endCol < 0) {
			endCol = 0;
		}
		fEndCol = endCol;
	}

	/**
	 * Returns the start row.
	 * 
	 * @return int
	 */
	public int getStartRow() {
		return fStartRow;
	}

	/**
	 * Returns the end row.
	 * 
	 * @return int
	 */
	public int getEndRow() {
		return fEndRow;
	}

	/**
	 * Sets the start row.
	 * 
	 * @param startRow
	 *            The fStartRow to set
	 */
	public void setStartRow(int startRow) {
		fStartRow = startRow;
	}

	/**
	 * Sets the end row.
	 * 
	 * @param endRow
	 *            The fEndRow to set
	 */
	public void setEndRow(int endRow) {
		// Clamped to 0..height - 1; an empty alignment ends at 0.
		if (endRow > fDoc.getAlignmentHeight() - 1) {
			endRow = fDoc.getAlignmentHeight() - 1;
		}
		if (endRow < 0) {
			endRow = 0;
		}
		fEndRow = endRow;
	}

	/**
	 * Sets the column where the latest insertion were placed.
	 * 
	 * @param column
	 *            the column where the latest insertion were placed.
	 */
	public void setInsertedCol(int column) {
		fInsertedCol = column;
	}

	/**
	 * Sets the column where the last inserstion occured.
	 * 
	 * @param mouse
	 */
	public void setInsertedCol(Point mouse) {
		// The mouse position is converted to a clamped grid column first.
		Point selected = transformIntoGrid(mouse);
		fInsertedCol = selected.x;
	}

	public boolean handleContains(Point mouse) {
		if (fLHandle.contains(mouse.getX(), mouse.getY())
				|| fRHandle.contains(mouse.getX(), mouse.getY()))
			return true;
		else
			return false;
	}

	/**
	 * Sets the displaying columns
	 * 
	 * @param position
	 */
	private void setViewingColumns(int position) {
		// A visible amount of 0 (before layout) or one wider than the text falls back to the full
		// text width.
		int endWidth = fHScrollBar.getVisibleAmount();

		// The end column rounds up so a partly visible column counts. Example: 300 pixels at grid
		// 15 from position 4 gives end 4 + 20 - 1 = 23.
		if (endWidth > getSeqTextWidth() || endWidth == 0) {
			endWidth = getSeqTextWidth();
		}

		// Set the start column.
		setStartCol(position);
		// Set the end column. (Note that if truncated, this is the full width
		// of the fastas.)
		setEndCol((position + (int) Math.ceil(((double) endWidth) / fGridWidth)) - 1);
	}

	/**
	 * Sets the displaying rows.
	 * 
	 * @param position
	 */
	private void setViewingRows(int position) {
		// Same rounding as setViewingColumns, applied to rows.
		int endHeight = fVScrollBar.getVisibleAmount();

		if (endHeight > getSeqTextHeight() || endHeight == 0) {
			endHeight = getSeqTextHeight();
		}

		// Set the start row.
		setStartRow(position);
		// Set the end row. (Note that if truncated, this is the full height of
		// the fastas.)
		setEndRow((position + (int) Math.ceil(((double) endHeight) / fGridHeight)) - 1);
	}

	/**
	 * Sets the scroll values for the supplied start and end positions.
	 * 
	 * @param start
	 * @param position
	 */
	public void setScrollValues(int start, int position) {
		// Ensure that the end column reported is a bit larger than reality, to
		// ensure that
		// a right scroll can be seen.
		int endWidth = fHScrollBar.getVisibleRect().width;

		// The end column rounds up so a partly visible column counts as visible.
		setEndCol(start + (int) Math.ceil(((double) endWidth) / fGridWidth) - 1);

		// Compute the extent.
		fHExtent = endWidth / fGridWidth;
		fVExtent = fVScrollBar.getVisibleRect().height / fGridHeight;

		// Extents are capped at the alignment size, then start is pulled back so start + extent
		// stays inside: width 100, extent 20 and start 90 give start 80.
		if (fHExtent > fDoc.getAlignmentWidth()) {
			fHExtent = fDoc.getAlignmentWidth();
		}

		if (fVExtent > fDoc.getAlignmentHeight()) {
			fVExtent = fDoc.getAlignmentHeight();
		}

		if (fHExtent + start > fDoc.getAlignmentWidth()) {
			start = fDoc.getAlignmentWidth() - fHExtent;
		}

		if (fVExtent + position > fDoc.getAlignmentHeight()) {
			position = fDoc.getAlignmentHeight() - fVExtent;
		}

		// Make sure they're >= 0.
		if (position < 0) {
			position = 0;
		}
		if (start < 0) {
			start = 0;
		}

		// Set the actual values in the vertical and horizontal scroll bars
		fHScrollBar.setValue(start * fGridWidth);
		fVScrollBar.setValue(position * fGridHeight);
		// The fVscrollbar needs a little encouragement
		revalidateVerticalScrollBar();
	}

	/**
	 * Returns the open-hand mouse cursor.
	 * 
	 * @return
	 */
	public Cursor getOpenHandCursor() {
		// Built once and cached. Any failure to load the image, including a missing resource,
		// leaves a blank image of the best cursor size.
		if (fCursor == null) {
			Dimension nd = Toolkit.getDefaultToolkit().getBestCursorSize(16,16);

			if (fCursorImage == null) {
				fCursorImage = new BufferedImage(nd.width, nd.height,BufferedImage.TYPE_INT_RGB);
				try {
					// Now actually get the image itself.
					String fname = MSAViewerApi.getResourceString("Openhand.Icon");
					fCursorImage = ImageIO.read(BioinfoIconEnumUtils.class.getResource(fname));
				} catch (Exception e1) {
					// If we cannot read the cursor from the file, we will
					// leave it blank.
				}
			}
			
			// Hotspot at the image centre: a 32 x 32 best size gives 16,16.
			Point cp = new Point(nd.width / 2, nd.height / 2);
			fCursor = Toolkit.getDefaultToolkit().createCustomCursor(fCursorImage, cp, "openhand_cursor");
		}
		
		return fCursor;
	}

	/**
	 * Checks that the mouse pointer is within the rectangle. If the mouse
	 * pointer is outside the rectangle, the corresponding scroll bar is
	 * scrolled.
	 * 
	 * @param r
	 *            the rectangle
	 * @param p
	 *            the mouse pointer position
	 * @param scroll
	 *            Tells if we have to adjust the scroll bars
	 */
	public void checkMousePointerPostion(Rectangle r, Point p, boolean scroll) {
		// p is changed in place: it is clamped to the rectangle for the caller.
		if (p.getX() < 0) {
			p.x = 0;
		}
		if (p.getY() < 0) {
			p.y = 0;
		}

		// x
		if (p.x < r.x) {
			p.x = r.x;

			// While the pointer stays outside, each call scrolls one more block increment, which
			// is one row vertically.
			if (scroll) {
				// Adjust the scroll bar
				int value = fHScrollBar.getValue() - fHScrollBar.getBlockIncrement();
				fHScrollBar.setValue(value);
			}

		} else if (p.x > r.x + r.width) {
			p.x = r.x + r.width;

			if (scroll) {
				// Adjust the scroll bar
				int value = fHScrollBar.getValue() + fHScrollBar.getBlockIncrement();
				fHScrollBar.setValue(value);
			}
		}

		// y
		if (p.y <= r.y) {
			// Uses <= so a pointer exactly on the top edge also scrolls up.
			p.y = r.y;

			if (scroll) {
				// Adjust the scroll bar.
				int value = fVScrollBar.getValue() - fVScrollBar.getBlockIncrement();
				fVScrollBar.setValue(value);
			}
		} else if (p.y > r.y + r.height) {
			p.y = r.y + r.height;

			if (scroll) {
				// Adjust the scroll bar.
				int value = fVScrollBar.getValue() + fVScrollBar.getBlockIncrement();
				fVScrollBar.setValue(value);
			}
		}
	}

	/**
	 * Returns the width of the sequences.
	 * 
	 * @return int
	 */
	int getSeqTextWidth() {
		return fDoc.getAlignmentWidth() * fGridWidth;
	}

	/**
	 * Returns the height of the sequences.
	 * 
	 * @return int
	 */
	int getSeqTextHeight() {
		return fDoc.getAlignmentHeight() * fGridHeight;
	}

	/**
	 * Returns the horizontal scrollbar.
	 * 
	 * @return JScrollBar
	 */
	public JScrollBar getHScrollBar() {
		return fHScrollBar;
	}

	/**
	 * Returns the vertical scrollbar.
	 * 
	 * @return JScrollBar
	 */
	public JScrollBar getVScrollBar() {
		return fVScrollBar;
	}

	/**
	 * Gets the horizontal scrollbar of the name panel.
	 * 
	 * @return fNScrollBar
	 */
	public JScrollBar getNScrollBar() {
		return fNScrollBar;
	}

	/**
	 * Tells if there is a move tip.
	 * 
	 * @return
	 */
	boolean isShowMoveTip() {
		return fShowMoveTip;
	}

	/**
	 * Sets a move tip flag.
	 * 
	 * @param showMoveTip
	 */
	void setShowMoveTip(boolean showMoveTip) {
		fShowMoveTip = showMoveTip;
	}

	/**
	 * Gets the column displayed.
	 * 
	 * @return
	 */
	public int getDisplayColumn() {
		return fDisplayColumn;
	}

	/**
	 * Gets the row displayed.
	 * 
	 * @return int
	 */
	public int getDisplayRow() {
		return fDisplayRow;
	}

	/**
	 * Gets the drag row displayed.
	 * 
	 * @return
	 */
	public int getDragRow() {
		return fDragRow;
	}

	/**
	 * Tells if there was a selection adding.
	 * 
	 * @return
	 */
	public boolean isSelectionAdding() {
		return fSelectionAdding;
	}

	/**
	 * Sets a selection adding.
	 * 
	 * @param selectionAdding
	 *            whether selections are being added
	 */
	public void setSelectionAdding(boolean selectionAdding) {
		// Reset the name panel cursor only when the option is turned off
		if (fSelectionAdding != selectionAdding && !selectionAdding) {
			fNamePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		fSelectionAdding = selectionAdding;
	}

	/**
	 * Tells if there was a multiple row selection adding.
	 * 
	 * @return
	 */
	public boolean isMultiRowSelectionAdding() {
		return fMultiRowSelectionAdding;
	}

	/**
	 * Sets a multiple selection adding.
	 * 
	 * @param selectionAdding
	 *            whether multiple rows can be selected at once
	 */
	public void setMultiRowSelectionAdding(boolean selectionAdding) {
		// Reset the name panel cursor only when the option is turned off
		if (fMultiRowSelectionAdding != selectionAdding && !selectionAdding) {
			fNamePanel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		fMultiRowSelectionAdding = selectionAdding;
	}

	/**
	 * @param showHandle
	 *            Tells if the graphical handle is shown
	 */
	public void setShowHandle(boolean showHandle) {
		fShowHandle = showHandle;
	}

	/**
	 * @param showTwoArrows
	 *            The fShowTwoArrows to set.
	 */
	public void setShowTwoArrows(boolean showTwoArrows) {
		fShowTwoArrows = showTwoArrows;
	}

	/**
	 * Tells if there was a selection removing.
	 * 
	 * @return
	 */
	public boolean isSelectionRemoving() {
		return fSelectionRemoving;
	}

	/**
	 * Sets a selection removing.
	 * 
	 * @param selectionRemoving
	 *            whether selections are being removed
	 */
	public void setSelectionRemoving(boolean selectionRemoving) {
		fSelectionRemoving = selectionRemoving;
	}

	/**
	 * Gets the view top selections.
	 * 
	 * @return fSelection
	 */
	public ViewSelection getSelection() {
		return fSelection;
	}

	/**
	 * Gets the consensus selection as a String 2D Array with 2 columns: [1]
	 * Name and positions [2] Sequence
	 * 
	 * @return String[][]
	 */
	public String[][] getSelectedConStringArray() {
		// the result list should be like
		// [1] Name Count
		// [2] Consensus

		String header = "Consensus";
		String seqString = "";

		// Record the consensus names and counts

		String res[][] = new String[1][2];

		if (hasConsSelection()) {
			int index[] = fSelection.getSelectedConsensus();
			Arrays.sort(index);
			// make sure that the indexes are consecutive.
			int last = index[0];
			// Sorted indices are folded into runs of consecutive columns. Example: {2,3,4,7} gives
			// Range(2,4) and Range(7,7), labelled "Consensus 3-5, 8" with consensus columns 2..4
			// and 7 joined.
			int first = index[0];
			Vector vec = new Vector();
			for (int i = 1; i < index.length; i++) {
				// Look for break in consecutive positions.
				if ((index[i] - last) == 1) {
					last = index[i];

				} else {
					// Record the old segment
					vec.add(new Range(first, last));
					// Reset for the new segment
					first = index[i];
					last = index[i];
				}
				if (i == index.length - 1) {
					// Complete the final sub-sequence
					vec.add(new Range(first, last));
				}

			}
			// With one index the loop body never runs, so the single run is added here.
			if (index.length == 1) {
				// A single position never enters the loop above
				vec.add(new Range(first, last));
			}

			// Vector is the selected positions for each sequence displayed
			for (int k = 0; k < vec.size(); k++) {
				Range r = (Range) vec.get(k);
				// Labels are 1-based and inclusive, while getConsensusSubstring takes a 0-based
				// start and an exclusive end, hence the + 1 on both sides.
				int posStart = r.getStart() + 1;
				int posEnd = r.getEnd() + 1;

				if (posStart == posEnd) {
					if (k == 0) {
						header += " " + posStart;
					} else
						header += ", " + posEnd;

				} else {
					if (k == 0)
						header += " " + posStart + "-" + posEnd;
					else
						header += ", " + posStart + "-" + posEnd;
				}

				seqString += fDoc.getConsensusSubstring(r.getStart(), r.getEnd() + 1);

			}

		} else {

			// With no consensus selection the whole consensus is returned, labelled 1 through its
			// length.
			seqString = fDoc.getConsensusSeqString();
			header += " " + 1 + "-" + seqString.length();
			res[0][0] = header;
			res[0][1] = seqString;
			return res;

		}

		res[0][0] = header;
		res[0][1] = seqString;
		return res;

	}

	/**
	 * Gets the selection as a String 2D Array with 2 columns: [1] Name [2]
	 * Sequence
	 * 
	 * @param withPosition
	 *            ~ does the name added position into the result
	 * @return String[][]
	 */
	public String[][] getSelectedStringArray(boolean withPosition) {
		// the result list should be like
		// [1] Name Count
		// [2] AGCTCCAGCTCCAGCTCC

		String header = "";
		String seqString = "";

		AlignmentSegment[] selpos = fSelection.getAlignmentSegments();
		String res[][];

		// No more segments than rows means one result row per segment. More segments than rows
		// (for example several separate column picks) switches to one result row per sequence,
		// with that sequence's segments concatenated.
		if (selpos.length <= fDoc.getAlignmentHeight()) {
			// Row selection
			res = new String[selpos.length][2];

			for (int i = 0; i < selpos.length; i++) {
				Integer rowID = selpos[i].getSeqID();
				Sequence row = fDoc.getSequenceBySeqID(rowID);
				// Segment ends are exclusive, so start + 1 and end give the 1-based inclusive
				// label. Example: start 4, end 9 is labelled "5-9" and takes seqSubstring(4, 9); a
				// single cell 4..5 is labelled "5".
				int posStart = selpos[i].getSegmentStart() + 1;
				int posEnd = selpos[i].getSegmentEnd();

				if (withPosition) {
					if (posStart == posEnd)
						header = row.getName() + " " + posStart;
					else
						header = row.getName() + " " + posStart + "-" + posEnd;

				} else {
					header = row.getName();
				}

				seqString = row.seqSubstring(posStart - 1, posEnd);
				res[i][0] = header;
				res[i][1] = seqString;
			}

		} else {

			res = new String[fDoc.getAlignmentHeight()][2];
			Integer[] rowIDs = fDoc.getAlignIDs();

			for (int i = 0; i < rowIDs.length; i++) {
				// Selected segments for each sequence displayed

				TreeSet segments = fSelection.getSeqSelectionSet(rowIDs[i]);
				Sequence row = fDoc.getSequenceBySeqID(rowIDs[i]);
				String name = row.getName();
				String subSeq = "";

				int k = 0;
				for (Iterator it = segments.iterator(); it.hasNext();) {
					AlignmentSegment range = (AlignmentSegment) it.next();
					int posStart = range.getSegmentStart() + 1;
					int posEnd = range.getSegmentEnd();

					if (posStart == posEnd) {
						if (k == 0) {
							name += " " + posStart;
						} else
							name += ", " + posStart;

					} else {
						if (k == 0)
							name += " " + posStart + "-" + posEnd;
						else
							name += ", " + posStart + "-" + posEnd;
					}

					subSeq += row.seqSubstring(posStart - 1, posEnd);
					k++;
				}
				res[i][0] = name;
				res[i][1] = subSeq;

			}

		}

		return res;

	}

	/**
	 * Repaints the column view.
	 * 
	 * @param index
	 */
	public void repaintColumnView(int index) {
		fDisplayColumn = index;
		fSeqPanel.repaint();
		fRuler.repaint();
	}

	/**
	 * Repaints the row view.
	 * 
	 * @param index
	 */
	public void repaintRowView(int index) {
		fDisplayRow = index;
		fSeqPanel.repaint();
		fNamePanel.repaint();
	}

	/**
	 * Repaints the dragged row view.
	 * 
	 * @param index
	 */
	public void repaintDragRowView(int index) {
		fDragRow = index;
		fNamePanel.repaint();
	}

	/**
	 * Repaints the row view.
	 * 
	 * @param rdex
	 * @param ddex
	 */
	public void repaintRowView(int rdex, int ddex) {
		fDisplayRow = rdex;
		fDragRow = ddex;
		fSeqPanel.repaint();
		fNamePanel.repaint();
	}

	/**
	 * Repaints the overview panel.
	 */
	public void repaintOverview() {
		fOverview.updateOverviewCanvas();
	}

	/**
	 * Paints the alignment background.
	 * 
	 * @param g
	 * @param colStart
	 * @param colEnd
	 * @param rowStart
	 * @param rowEnd
	 */
	public void paintAlignmentBG(Graphics2D g, int colStart, int colEnd, int rowStart, int rowEnd) {
		g.setFont(fSettings.getSeqFont());
		// skipText and bg are both true, so only cell backgrounds are drawn, from pixel 0,0 with
		// no margins.
		drawAlignment(g, colStart, colEnd, rowStart, rowEnd, true, true);
	}

	/**
	 * Paints the alignment
	 * 
	 * @param g
	 */
	public void paintAlignment(Graphics2D g, int startCol, int endCol, int startRow, int endRow) {
		// Keep the font in sync. with the settings.
		g.setFont(fSettings.getSeqFont());

		// Get the font metrics in case needed.
		fFMetrics = g.getFontMetrics();

		boolean svPaintBackground;
		boolean svSelected = false;
		Color backgroundColor = fSettings.getBGColor();
		Color textColor = fSettings.getSeqTextColor();

		int startx = fSettings.getXMargin();
		int starty = fSettings.getYMargin();

		// Text baseline offset within a cell
		int ytext = (fGridHeight + (fFMetrics.getHeight() / 2)) / 2;

		// The outer loop is on row, and the inner on column.
		Sequence seq;
		// Rows and columns are end-exclusive here, unlike printAlignment. ytext is the baseline
		// offset inside a cell: grid 21 and font height 14 give (21 + 7) / 2 = 14.
		for (int i = startRow; i < endRow; i++) {
			seq = fDoc.getSequence(i);

			// Make sure not to go off the edge.
			endCol = Math.min(seq.getLength(), endCol);

			// The Math.min above reassigns endCol itself, so a short row also lowers the column
			// bound for every row after it.
			for (int j = startCol; j < endCol; j++) {
				// Selection colours win over gap and residue colours, and selected cells always
				// get a background even when backgrounds are turned off.
				if (fSelection.contains(seq.getID(), j)) {
					// highlight request
					svSelected = true;
					backgroundColor = fSettings.getXORModeColor();
					textColor = fSettings.getSelectionColor();
				} else {
					// normal request
					svSelected = false;

					if (seq.seqCharAt(j) == '-') {
						backgroundColor = fSettings.getGapColor();

					} else {
						// check to see if we're using a scoring settings or
						// not
						if (fMSAView.isScoringColorScheme()) {
							if (fDoc.consensusCharAt(j) == '-') {
								// If the consensus is an indel and the current
								// cell is not, just use the gap color
								backgroundColor = fSettings.getGapColor();

							} else {
								backgroundColor = fSettings.getCharColor(
										fDoc.consensusCharAt(j), seq.seqCharAt(j),
										fDoc.getSeqType());
							}
						} else {
							backgroundColor = fSettings.getCharColor(String
									.valueOf(seq.seqCharAt(j)));
						}
					}

					textColor = fSettings.getSeqTextColor();
					svSelected = false;
				}

				// Backgrounds are drawn when enabled or for selected cells.
				svPaintBackground = fMSAView.showBackground() || svSelected;

				if (svPaintBackground) {
					fRenderer.drawGridBackground(g, startx, starty, fGridWidth,
							fGridHeight, backgroundColor);
				}

				fRenderer.drawGridChar(g, seq.seqCharAt(j), startx, starty + ytext,
						fGridWidth, textColor, fFMetrics);

				startx = startx + fGridWidth;
			}
			startx = fSettings.getXMargin();
			starty = starty + fGridHeight;
		}

		// If relevant, draw a hairline rectangle around the column cells
		// corresponding to the current menu position.
		if (getDisplayColumn() != -1) {
			// Two nested rectangles give a two-pixel outline around the whole column.
			int x = fSettings.getXMargin() + fDisplayColumn * fGridWidth;
			int y = fSettings.getYMargin();
			g.setPaint(fSettings.getHairLineColor());
			g.drawRect(x, y, getGridWidth(), getSeqTextHeight());
			g.drawRect(x + 1, y + 1, getGridWidth() - 2, getSeqTextHeight() - 2);
		}

		// If relevant, draw a hairline rectangle around the row cells
		// corresponding to the current menu position.
		if (getDisplayRow() != -1) {
			int x = fSettings.getXMargin();
			int y = fSettings.getYMargin() + getDisplayRow() * fGridHeight;
			g.setPaint(fSettings.getHairLineColor());
			g.drawRect(x, y, getSeqTextWidth(), fGridHeight);
			g.drawRect(x + 1, y + 1, getSeqTextWidth() - 2, fGridHeight - 2);
		}

		// Draw the Select Handles in SeqView
		if (fShowHandle) {

			// Only the left handle is drawn. It becomes a right arrow when the cells to its left
			// are not all gaps, i.e. when the block cannot move left.
			fRenderer.drawOutLineBox(g, fSelectedBox, Color.white);

			if (isMoveLeftAllowed()) {
				fRenderer.drawHandle(g, fLHandle);
			} else {
				// ---whether the handle can move left
				fRenderer.drawRightArrowHandle(g, fLHandle);
			}
		}

		// if we're in the middle of a selection, then draw the selection
		// rectangle as we go along
		if (fSeqPanel.isSelecting()) {
			paintSelectionRectangle(g);
		}
	}

	/**
	 * Draws the alignment.
	 * 
	 * @param g
	 * @param colStart
	 * @param colEnd
	 * @param rowStart
	 * @param rowEnd
	 * @param skipText
	 *            when true, the characters are not drawn
	 * @param bg
	 *            when true, the cell backgrounds are drawn
	 */
	private void drawAlignment(Graphics2D g, int colStart, int colEnd, int rowStart, int rowEnd, boolean skipText, boolean bg) {
		// Keep the font in sync. with the settings.
		g.setFont(fSettings.getSeqFont());

		// Get the font metrics in case needed.
		fFMetrics = g.getFontMetrics();

		Color backgroundColor = fSettings.getBGColor();
		Color textColor = fSettings.getSeqTextColor();

		// Unlike paintAlignment, this starts at 0,0 without margins and ignores the selection.
		int startx = 0;
		int starty = 0;

		// Text baseline offset within a cell
		int ytext = (fGridHeight + (fFMetrics.getHeight() / 2)) / 2;

		// The outer loop is on row, and the inner on column.
		Sequence seq;
		for (int i = rowStart; i < rowEnd; i++) {
			seq = fDoc.getSequence(i);

			// Make sure not to go off the edge, since this could be called by
			// the scrolling routine.
			colEnd = Math.min(seq.getLength(), colEnd);

			for (int j = colStart; j < colEnd; j++) {

				if (seq.seqCharAt(j) == '-') {
					backgroundColor = fSettings.getGapColor();
				} else {

					if (fMSAView.isScoringColorScheme()) {
						if (fDoc.consensusCharAt(j) == '-') {
							// If the consensus is an indel and the current cell
							// is not, just use the gap color
							backgroundColor = fSettings.getGapColor();

						} else {
							backgroundColor = fSettings.getCharColor(fDoc
									.consensusCharAt(j), seq.seqCharAt(j), fDoc
									.getSeqType());
						}
					} else {
						backgroundColor = fSettings.getCharColor(String
								.valueOf(seq.seqCharAt(j)));
					}
				}

				// With skipText set, textColor keeps its initial value and no characters are
				// drawn.
				if (!skipText) {
					textColor = fSettings.getSeqTextColor();
				}
				if (bg) {
					fRenderer.drawGridBackground(g, startx, starty, fGridWidth,
							fGridHeight, backgroundColor);
				}
				if (!skipText) {
					fRenderer.drawGridChar(g, seq.seqCharAt(j), startx, starty + ytext,
							fGridWidth, textColor, fFMetrics);
				}
				startx = startx + fGridWidth;
			}
			startx = 0;
			starty = starty + fGridHeight;
		}
	}

	/**
	 * Paints the names.
	 * 
	 * @param g
	 */
	public void paintNames(Graphics2D g) {
		// Keep the font in sync. with the settings.
		g.setFont(fSettings.getNameFont());

		// Set the text color.
		g.setPaint(fSettings.getSeqTextColor());

		// Get the font metrics in case needed.
		fFMetrics = g.getFontMetrics();

		// Compute the initial startx.
		int startx = fSettings.getXMargin();

		// Left edge of the highlighted row backgrounds
		int bgx = 0;

		// Compute the initial starty.
		int starty = fSettings.getYMargin();

		// Width of the name panel, used for the row highlighting.
		int baseWidth = fNamePanel.getWidth();

		String name = "";

		// Set the starting y for the text.
		int ypos = starty + (getGridHeight() + (fFMetrics.getHeight() / 2)) / 2;

		if (fDoc.getNumOfSequences() > 0) {
			for (int i = 0; i < fDoc.getNumOfSequences(); i++) {
				// Name correspond to the row index order
				name = fDoc.getSequence(i).getName();
				Integer rowID = fDoc.getSeqID(i);

				// Three tiers: the whole row selected, part of the row selected (grey), or
				// neither. The hover row is then drawn again on top in the hairline colour.
				if (fSelection.rowSelectionContains(rowID)) {

					fRenderer.drawName(g, name, startx, ypos,
							fSettings.getSelectionColor(), bgx, starty,
							baseWidth, fGridHeight, fSettings.getXORModeColor());

				} else if (fSelection.containsID(rowID) && !fSelection.rowSelectionContains(rowID)) {
					// grey color highlighting
					fRenderer.drawName(g, name, startx, ypos,
							fSettings.getSeqTextColor(), bgx, starty,
							baseWidth, fGridHeight, fSettings.getSemiSelectColor());

				} else {
					fRenderer.drawName(g, name, startx, ypos, fSettings.getSeqTextColor());
				}

				if (fDisplayRow != -1 && i == fDisplayRow) {
					// highlight the row under the current menu position
					fRenderer.drawName(g, name, startx, ypos, fSettings.getHairLineColor(),
							bgx, starty, baseWidth, fGridHeight, fSettings
									.getSemiSelectColor());
				}

				// Increment it by one grid height.
				ypos = ypos + fGridHeight;

				// Move the row top down by one grid height.
				starty += fGridHeight;

			}
		}

		if (fDragRow != -1) {
			// Draw the outline rect at drag row position
			int xdrag = startx / 2;
			// fDragRow is passed straight through as the y argument, and the outline starts at
			// half the x margin.
			int ydrag = fDragRow;

			fRenderer.drawOutline(g, xdrag, ydrag, baseWidth, fGridHeight);

		}
	}

	/**
	 * Paints the ruler.
	 * 
	 * @param g
	 */
	public void paintRuler(Graphics2D g) {
		Rectangle visRect = fRuler.getVisibleRect();

		// assemble some ruler parameters
		int startx = fSettings.getXMargin();
		int starty = 0;

		// y positions of the numbers and of the tick ends
		int yNum = visRect.height - 11;
		int yStick = visRect.height - 1;

		// I need to compute a move over that centers the stick, a computation
		// I'll repeat for the numbers.
		int move = (int) Math.ceil(fGridWidth / 2);

		// In move, fGridWidth / 2 is integer division, so Math.ceil has nothing to round: a
		// 15-pixel grid gives 7.
		Color markColor = fSettings.getRulerColor();
		Color redrawColor = null;

		int mouseOvr = fRuler.getMouseOverColumn();
		// long number waiting to be redrawn in the next column
		int startHr = -1;
		int startHx = 0;
		// long mouse-over number waiting to be redrawn in the next column
		int endHr = -1;
		int endHx = 0;
		int mouseX = 0;
		g.setFont(fSettings.getRulerFont());

		fFMetrics = g.getFontMetrics();
		for (int i = 1; i <= fDoc.getAlignmentWidth(); i++) {
			// Compute the xposition of the markers.
			int xMar = fGridWidth / 2 - fFMetrics.stringWidth(String.valueOf(i))
					/ 2;

			// i is the 1-based label; i - 1 is the 0-based column checked against the selection.
			if (fSelection.colSelectionContains(i - 1)) {
				fRenderer.drawGridBackground(g, startx, starty, fGridWidth,
						visRect.height, fSettings.getXORModeColor());

			} else if (!fSelection.colSelectionContains(i - 1)
					&& fSelection.containsCol(i - 1)) {
				// grey color highlighting
				fRenderer.drawGridBackground(g, startx, starty, fGridWidth,
						visRect.height, fSettings.getSemiSelectColor());

			} else {
				markColor = fSettings.getRulerColor();
			}

			// Numbers of the previous column may have been covered by the new
			// background, so they are drawn again.
			if (fSelection.numSegments() != 0 && endHr > -1) {
				fRenderer.drawMarker(g, endHr, endHx, yNum,
						fSettings.getHairLineColor());
				endHr = -1;
			}

			// The pending long number is drawn again in the colour recorded when it was queued, or
			// in the current ruler colour if none was recorded.
			if (startHr > -1) {
				if (redrawColor == null) {
					redrawColor = markColor;
				}
				fRenderer.drawMarker(g, startHr, startHx, yNum, redrawColor);
				startHr = -1;
				redrawColor = null;
			}

			// The hovered column gets a grey band; its number is drawn in the hairline colour
			// further down.
			if (mouseOvr == i - 1) {
				mouseX = fSettings.getXMargin() + mouseOvr * getGridWidth();
				fRenderer.drawGridBackground(g, mouseX, 0, fGridWidth, visRect.height,
						fSettings.getSemiSelectColor());
			}

			// mod up front for readability.
			if (i % 10 == 0 || i == 1) {
				// Small tick at the top
				fRenderer.drawTick(g, startx + move, 6, markColor);
				// Put the number in place
				fRenderer.drawMarker(g, i, startx + xMar, yNum, markColor);
				// Put a big tick in place
				fRenderer.drawTick(g, startx + move, yStick, markColor);
				// From 100 on, a label is wider than one cell, so the next column's background
				// would cover its tail; it is queued and drawn again after that background.
				// Example: "100" spills into column 101.
				if (i >= 100) {
					// Long numbers are redrawn in the next column
					startHr = i;
					startHx = startx + xMar;
					redrawColor = markColor;
				}

			} else if (i % 5 == 0 && i % 10 != 0) {
				fRenderer.drawTick(g, startx + move, yStick, markColor);
			}

			// Draw the number of the column under the mouse
			if (mouseOvr == i - 1) {
				redrawColor = fSettings.getHairLineColor();
				fRenderer.drawMarker(g, i, mouseX + xMar, yNum, redrawColor);

				if (i >= 100) {
					endHr = i;
					endHx = mouseX + xMar;
				}
			}
			startx = startx + fGridWidth;
		}

		g.setPaint(fSettings.getRulerColor());
		// draw a line for ruler
		g.drawLine(fSettings.getXMargin(), visRect.height - 1, getSeqTextWidth()
				+ fSettings.getXMargin(), visRect.height - 1);

		// if we're in the middle of a selection, then draw the selection
		// rectangle as we go along
		if (fRuler.isSelecting()) {
			paintSelectionRectangle(g);
		}
	}

	/**
	 * Paints the consensus as a bar graph and a consensus sequence. The bar
	 * graph is drawn above the consensus sequence.
	 * 
	 * @param g
	 * @param startCol
	 * @param endCol
	 * @param startRow
	 */
	public void paintConsensus(Graphics2D g, int startCol, int endCol, int startRow) {
		// Keep the font in sync. with the settings.
		g.setFont(fSettings.getConsensusFont());

		// Get the font metrics in case needed.
		FontMetrics consensusFM = g.getFontMetrics();

		// retrieve current alignment score and its consensus sequence
		double[] scores = fDoc.getScores();

		// Columns start at fXStartPixel, not at the margin, so horizontal offset is controlled by
		// setXStartPixel.
		int startx = fXStartPixel;

		// startRow is a y pixel here: the consensus cell sits one fixed grid height above it, and
		// score bars end 5 pixels above the cell. fFixGridHeight keeps its construction-time
		// value, so zoom does not resize this band.
		int y = startRow - fFixGridHeight;
		int barHeight = startRow - fFixGridHeight - 5;

		// endCol is inclusive, and scores must have an entry for every column in range.
		for (int i = startCol; i <= endCol; i++) {
			if (fSelection.consSelectionContains(i)) {
				fRenderer.drawScore(g, scores[i], startx, y, fGridWidth, barHeight,
						true);
				fRenderer.drawGridBackground(g, startx, y, fGridWidth, fFixGridHeight,
						fSettings.getXORModeColor());
				fRenderer.drawGridChar(g, fDoc.getConsensusSeq().seqCharAt(i), startx,
						startRow - 3, fGridWidth, fSettings.getSelectionColor(),
						consensusFM);

			} else {
				fRenderer.drawScore(g, scores[i], startx, y, fGridWidth, barHeight,
						false);
				fRenderer.drawGridBackground(g, startx, y, fGridWidth, fFixGridHeight,
						fSettings.getConsensusColor());
				fRenderer.drawGridChar(g, fDoc.getConsensusSeq().seqCharAt(i), startx,
						startRow - 3, fGridWidth, fSettings.getSeqTextColor(), consensusFM);
			}
			startx += fGridWidth;
		}

	}

	/**
	 * Paints the rectangle of a selection event.
	 * 
	 * @param g
	 */
	public void paintSelectionRectangle(Graphics2D g) {
		if (selectionStart == null || (selectionWay.distance(selectionStart) < 1)) {
			// nothing to draw without a started, moved selection
			return;
		}

		int x1 = (int) selectionStart.getX();
		int x2 = (int) selectionWay.getX();
		int y1 = (int) selectionStart.getY();
		int y2 = (int) selectionWay.getY();

		// Orders the corners so the box always has a non-negative width and height, whichever way
		// the mouse was dragged.
		if (x1 < x2) {
			if (y1 < y2) {
				fRenderer.drawSelectingBox(g, x1, y1, x2 - x1, y2 - y1);
			} else {
				fRenderer.drawSelectingBox(g, x1, y2, x2 - x1, y1 - y2);
			}
		} else {
			if (y1 < y2) {
				fRenderer.drawSelectingBox(g, x2, y1, x1 - x2, y2 - y1);
			} else {
				fRenderer.drawSelectingBox(g, x2, y2, x1 - x2, y1 - y2);
			}
		}
	}

	/**
	 * Prints the alignment
	 * 
	 * @param g
	 * @param startCol
	 * @param endCol
	 * @param startRow
	 * @param endRow
	 * @param width
	 * @param height
	 */
	public void printAlignment(Graphics2D g, int startCol, int endCol,
			int startRow, int endRow, int width, int height) {

		// Get the font metrics in case needed.
		fFMetrics = g.getFontMetrics();

		boolean svPaintBackground;
		boolean svSelected = false;
		Color backgroundColor = fSettings.getBGColor();
		Color textColor = fSettings.getSeqTextColor();

		int startx = 0;
		int starty = 0;

		// Text baseline offset within a cell
		int ytext = (height + (fFMetrics.getHeight() / 2)) / 2;

		// The outer loop is on row, and the inner on column.
		Sequence seq;
		// Bounds are inclusive here, unlike paintAlignment, and each cell is width x height.
		for (int i = startRow; i <= endRow; i++) {
			seq = fDoc.getSequence(i);
			for (int j = startCol; j <= endCol; j++) {
				if (fSelection.contains(seq.getID(), j)) {
					// highlight request
					svSelected = true;
					backgroundColor = fSettings.getXORModeColor();
					textColor = fSettings.getSelectionColor();
				} else {
					// normal request
					svSelected = false;

					if (seq.seqCharAt(j) == '-') {
						backgroundColor = fSettings.getGapColor();

					} else {
						// check to see if we're using a scoring settings or
						// not
						if (fMSAView.isScoringColorScheme()) {
							if (fDoc.consensusCharAt(j) == '-') {
								// If the consensus is an indel and the current
								// cell is not, just use the gap color
								backgroundColor = fSettings.getGapColor();

							} else {
								backgroundColor = fSettings.getCharColor(
										fDoc.consensusCharAt(j), seq.seqCharAt(j),
										fDoc.getSeqType());
							}
						} else {
							backgroundColor = fSettings.getCharColor(String
									.valueOf(seq.seqCharAt(j)));
						}
					}

					textColor = fSettings.getSeqTextColor();
					svSelected = false;
				}

				// Backgrounds are drawn when enabled or for selected cells.
				svPaintBackground = fMSAView.showBackground() || svSelected;

				if (svPaintBackground) {
					fRenderer.drawGridBackground(g, startx, starty, width, height,
							backgroundColor);
				}

				// A failed character draw is reported and skipped, and the rest of the page still
				// prints.
				try {
					fRenderer.drawGridChar(g, seq.seqCharAt(j), startx, starty
							+ ytext, width, textColor, fFMetrics);
				} catch (Exception ex) {
					System.out.println(" Here " + j + seq.seqCharAt(j));
					ex.printStackTrace();
				}
				startx = startx + width;
			}
			startx = 0;
			starty = starty + height;
		}
	}

	/**
	 * Prints the sequence names.
	 * 
	 * @param g
	 * @param startRow
	 * @param endRow
	 * @param startLeft
	 * @param height
	 */
	public void printNames(Graphics2D g, int startRow, int endRow, int startLeft,
			int height) {
		// Set the text color.
		g.setPaint(fSettings.getSeqTextColor());

		fFMetrics = g.getFontMetrics();
		// Names start at x 0; the caller has already moved the origin below the bands.
		int ypos = (height + (fFMetrics.getHeight() / 2)) / 2;
		int startx = 0;
		String name = "";

		for (int i = startRow; i <= endRow; i++) {
			// Name correspond to the row index order
			name = fDoc.getSequence(i).getName();
			fRenderer.drawName(g, name, startx, ypos, fSettings.getSeqTextColor());
			// Increment it by one grid height.
			ypos = ypos + height;
		}
	}

	/**
	 * Prints the ruler.
	 * 
	 * @param g
	 * @param startCol
	 * @param endCol
	 * @param dHeight
	 * @param width
	 */
	public void printRuler(Graphics2D g, int startCol, int endCol, int dHeight,
			int width) {
		int startx = 0;
		int starty = 0;
		int moveby;

		// I need to compute a move over that centers the stick, a computation
		// I'll repeat for the numbers.
		moveby = (int) Math.ceil(width / 2);

		// y positions of the numbers and of the tick ends
		int ypos = dHeight - 11;
		int yStick = dHeight - 1;

		Color markColor = fSettings.getRulerColor();

		fFMetrics = g.getFontMetrics();
		// Labels are 1-based: columns startCol..endCol print as startCol + 1..endCol + 1.
		for (int i = startCol + 1; i <= endCol + 1; i++) {
			// Compute the xposition of the markers.
			int xpos = width / 2 - fFMetrics.stringWidth(String.valueOf(i)) / 2;

			markColor = fSettings.getRulerColor();

			// mod up front for readability.
			if (i % 10 == 0 || i == 1) {
				// Put the number in place
				fRenderer.drawMarker(g, i, startx + xpos, ypos, markColor);
				// Put a big tick in place
				fRenderer.drawTick(g, startx + moveby, yStick, markColor);

			} else if (i % 5 == 0 && i % 10 != 0) {
				fRenderer.drawTick(g, startx + moveby, yStick, markColor);
			}

			startx = startx + width;
		}

		g.setPaint(fSettings.getRulerColor());
		// draw a line under the ruler to separate the consensus
		g.drawLine(0, dHeight - 1, (endCol - startCol + 1) * width, dHeight - 1);
	}

	/**
	 * Prints the consensus.
	 * 
	 * @param g
	 * @param startCol
	 * @param endCol
	 * @param dHeight
	 * @param width
	 * @param height
	 */
	public void printConsensus(Graphics2D g, int startCol, int endCol,
			int dHeight, int width, int height) {
		// Get the font metrics in case needed.
		FontMetrics consensusFM = g.getFontMetrics();

		// retrieve current alignment score and its consensus sequence
		double[] scores = fDoc.getScores();

		int startx = 0;

		int y = dHeight - height;
		int barHeight = dHeight - height - 5;

		for (int i = startCol; i <= endCol; i++) {
			if (fSelection.consSelectionContains(i)) {
				fRenderer.drawScore(g, scores[i], startx, y, width, barHeight, true);
				fRenderer.drawGridBackground(g, startx, y, width, height, fSettings
						.getXORModeColor());
				fRenderer.drawGridChar(g, fDoc.getConsensusSeq().seqCharAt(i),
						startx, dHeight - 3, width, fSettings.getSelectionColor(),
						consensusFM);

			} else {
				fRenderer.drawScore(g, scores[i], startx, y, width, barHeight, false);
				fRenderer.drawGridChar(g, fDoc.getConsensusSeq().seqCharAt(i),
						startx, dHeight - 3, width, fSettings.getSeqTextColor(),
						consensusFM);
			}
			startx += width;

		}

		g.drawLine(0, dHeight - 2, (endCol - startCol + 1) * width, dHeight - 2);
	}

	/**
	 * Prints the consensus label
	 * 
	 * @param g
	 * @param dHeight
	 * @param startLeft
	 */
	private void printConsensusLabel(Graphics2D g, int dHeight, int startLeft) {
		g.setPaint(fSettings.getSeqTextColor());
		fFMetrics = g.getFontMetrics();

		// Centres the label in the name column, clamped to 0 when the label is wider than the
		// column.
		int startx = (startLeft - fFMetrics.stringWidth("CONSENSUS")) / 2;

		if (startx < 0) {
			startx = 0;
		}

		g.drawString("CONSENSUS ", startx, dHeight / 2 + fFMetrics.getHeight() / 2);
	}

	/**
	 * Translates point to align coords.
	 * 
	 * @param pt
	 * @return
	 */
	protected Point transformToAlignCoords(Point pt) {
		Point newpt = new Point();
		// Be sure we're never looking back too far. One unit back is too far!
		newpt.x = (int) Math.max(0.0, Math.ceil(((double) pt.x - fXMargin)
				/ fGridWidth));
		newpt.y = (int) Math.max(0.0, Math.ceil(((double) pt.y - fYMargin)
				/ fGridHeight));
		return newpt;
	}

	/**
	 * Returns the column and row index from a mouse event.
	 * 
	 * @param pt
	 * @return Point(int, int)
	 */
	Point transformIntoGrid(Point pt) {
		// transformToAlignCoords returns the column and row one greater than
		// the actual index.
		Point newpt = transformToAlignCoords(pt);

		// Subtract 1 from both x and y to restore the correct position
		// information.
		int x, y;

		// Undo the 1-based offset, then clamp into the alignment. With an empty alignment the
		// upper clamps give -1.
		x = newpt.x - 1;
		y = newpt.y - 1;

		if (y < 0) {
			y = 0;
		}

		if (x < 0) {
			x = 0;
		}

		if (x >= fDoc.getAlignmentWidth()) {
			x = fDoc.getAlignmentWidth() - 1;
		}

		if (y >= fDoc.getAlignmentHeight()) {
			y = fDoc.getAlignmentHeight() - 1;
		}

		return new Point(x, y);
	}

	/**
	 * It tells whether the requirement for single selection is needed.
	 * 
	 * @return boolean
	 */
	public boolean isSingleSelection() {
		// no sequences, no selection of course
		if (fDoc.getNumOfSequences() <= 0) {
			return false;
			// nothing selected, or whole rows selected
		} else if (fSelection.size() == 0 || fSelection.getSelectedRowSize() > 0) {
			return false;
			// more than one column selected in a drag
		} else if (fSelection.getSelectedColSize() > 1
				&& fSelection.numSegments() != fDoc.getAlignmentHeight()) {
			return false;
		}

		// Reaching here means sequences exist, no whole rows are picked, and at most one column is
		// selected unless every row holds a segment.
		return true;
	}

	/**
	 * Tells whether the selection contains gaps only.
	 * 
	 * @return
	 */
	public boolean isGapsOnlySelection() {
		// An empty selection counts as gaps only. Segment ends are exclusive.
		AlignmentSegment[] segs = fSelection.getAlignmentSegments();
		for (int i = 0; i < segs.length; i++) {
			Sequence seq = fDoc.getSequenceBySeqID(segs[i].getSeqID());

			for (int j = segs[i].getSegmentStart(); j < segs[i].getSegmentEnd(); j++) {
				if (!seq.isGap(seq.seqCharAt(j))) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Check out whether the mouse point are over the selections
	 * 
	 * @param pt
	 */
	public void checkOverSelection(Point pt) {
		// Handles are computed only for a single block selection, and both flags are cleared
		// before the checks. pt is in grid cells (column, row index), not pixels.
		if (!isSingleSelection())
			return;
		fShowHandle = false;
		fShowTwoArrows = false;
		// Check to make sure that the row is actually in
		// the selection
		if (!fSelection.containsID(fDoc.getSeqID(pt.y)))
			return;

		if (fSelection.containsCol(pt.x)) {
			// Compute the handle position
			AlignmentSegment[] segs = fSelection.getAlignmentSegments();

			if (segs.length > 0) {
				int left = segs[0].getSegmentStart();
				if (pt.x == left) {

					fShowHandle = true;

					int lowerindex = getLowestSeqIndexFromCurrentOrder(segs);

					// Compute the drawing square
					double xSelectedTranslation = left * fGridWidth
							+ fSettings.getXMargin() + 0.5;
					// Worked example: start column 3, grid 15, margin 5 gives x = 50.5. Four
					// columns give a width of 59; two rows at grid 21 give a height of 41.
					double ySelectedTranslation = lowerindex * fGridHeight
							+ fSettings.getYMargin() + 0.5;
					int selectedWidth = segs[0].segmentLength() * fGridWidth - 1;
					int selectedHeight = segs.length * fGridHeight - 1;

					fSelectedBox.setRect(xSelectedTranslation, ySelectedTranslation,
							selectedWidth, selectedHeight);

					// The handles are centred on the left and right edges of the box, halfway
					// down. At grid 15 x 21 each is 7.5 by 14.
					fLHandle.setRect(xSelectedTranslation - (getHandleWidth() / 2),
							ySelectedTranslation + selectedHeight / 2
									- (getHandleHeight() / 2), getHandleWidth(),
							getHandleHeight());
					fRHandle.setRect(xSelectedTranslation + selectedWidth
							- (getHandleWidth() / 2), ySelectedTranslation
							+ (selectedHeight / 2) - (getHandleHeight() / 2),
							getHandleWidth(), getHandleHeight());
				}
			}

		}
	}

	/**
	 * Gets the lowest row index of the selected segments in the current order.
	 * 
	 * @param selectedSegments
	 * @return
	 */
	private int getLowestSeqIndexFromCurrentOrder(AlignmentSegment[] selectedSegments) {

		// Returns the smallest display index, not ID, so it follows row reordering. The array must
		// not be empty.
		int lowerindex = fDoc.getSeqIndex(selectedSegments[0].getSeqID());

		for (int i = 1; i < selectedSegments.length; i++) {
			lowerindex = Math.min(lowerindex, fDoc.getSeqIndex(selectedSegments[i]
					.getSeqID()));
		}
		return lowerindex;

	}

	/**
	 * The the start point of a selection
	 * 
	 * @return Point
	 */
	protected Point getSingleSelectionStartPoint() {
		int x = -1;
		int y = -1;

		// Returns null with no segments; otherwise the top-left cell of the block as (column, row
		// index).
		if (fSelection.numSegments() == 0) {
			return null;
		}

		AlignmentSegment[] sels = fSelection.getAlignmentSegments();

		if (sels.length > 0) {
			x = sels[0].getSegmentStart();
			y = getLowestSeqIndexFromCurrentOrder(sels);

		}

		return new Point(x, y);
	}

	/**
	 * Compute the selection given rows for drag or click events.
	 */
	public void computeRowSelection() {
		if (fDoc.getAlignmentHeight() == 0)
			return;

		// A press and release less than one pixel apart counts as a click; anything longer is
		// treated as a drag rectangle.
		if (selectionEnd.distance(selectionStart) < 1.0) {

			// Get the column and row corresponding to the mouse press.
			Point pt = transformToAlignCoords(selectionStart);
			int row = pt.y - 1;

			if (row >= 0 && row < fDoc.getAlignmentHeight()) {

				// With multi-row adding, the click extends the selection from the previous row to
				// this one, in either direction. Example: last 2, click 6 selects rows 2..6; last
				// 6, click 1 selects rows 1..6. The end of the range becomes the new anchor.
				if (fMultiRowSelectionAdding && lastSelectedIndex != -1) {
					// Select every row between the last selected one and this
					int spans = row - lastSelectedIndex;

					int start, end;
					if (spans > 0) {
						start = lastSelectedIndex;
					} else {
						start = row;
					}

					end = start + Math.abs(spans);
					if (end >= fDoc.getAlignmentHeight())
						end = fDoc.getAlignmentHeight() - 1;

					for (int i = start; i <= end; i++) {
						Integer rowID = fDoc.getSeqID(i);
						fSelection.addToRowSelection(rowID);
					}
					lastSelectedIndex = end;

				} else {
					Integer rowID = fDoc.getSeqID(row);
					// A plain click toggles the row. Deselecting clears the anchor, so a following
					// range click behaves as a plain click.
					if (fSelection.rowSelectionContains(rowID)) {
						fSelection.clearRow(rowID);
						lastSelectedIndex = -1;
					} else {
						fSelection.addToRowSelection(rowID);
						lastSelectedIndex = row;
					}
				}

			} else if (!fSelectionAdding && !fMultiRowSelectionAdding) {
				// A click outside the rows clears everything unless an adding mode is on.
				clearSelection();
			}

			notifySelectionChanged();

		} else {
			// There was movement between a start and end point for the
			// selection
			// Mouse positions may be in any location, so sort them out.
			if (selectionStart.y > selectionEnd.y) {
				// Swap so the start is the upper corner; transformToAlignCoords expects start <=
				// end for the row range.
				int dum = selectionStart.y;
				selectionStart.y = selectionEnd.y;
				selectionEnd.y = dum;
			}

			Point pt = transformToAlignCoords(selectionStart);
			Point pt2 = transformToAlignCoords(selectionEnd);

			// All position are based on a starting index of 0
			fFirstRow = Math.max(0, pt.y - 1);
			fLastRow = (pt2.y - 1);

			// Refine the selection to include only those cells
			// between cell range
			gridCorrection(2);

			// Both row bounds are inclusive, and the last clicked row becomes the anchor for later
			// range clicks.
			for (int i = fFirstRow; i <= fLastRow; i++) {
				Integer rowID = fDoc.getSeqID(i);
				fSelection.addToRowSelection(rowID);
			}
			lastSelectedIndex = fLastRow;

			notifySelectionChanged();
		}
	}

	/**
	 * Tells whether the point is over a selected row.
	 * 
	 * @param selectedPoint
	 */
	protected boolean isOverRowSelection(Point selectedPoint) {
		// currentIndex is 1-based; valid values are 1..height.
		int currentIndex = (int) Math.ceil((double) (selectedPoint.y - fYMargin) / fGridHeight);

		// Beyond valid range
		if (currentIndex < 1 || currentIndex > fDoc.getAlignmentHeight())
			return false;

		Integer rowID = fDoc.getSeqID(currentIndex - 1);
		return fSelection.rowSelectionContains(rowID);
	}

	/**
	 * Moves the selected sequences one position up or down.
	 * 
	 * @param direction ~ true: up , false: down
	 */
	public void doSwapSequencePositions(boolean direction) {

		// Only the first selected ID sets the reference index; swapSequencePositions then moves
		// all selected rows by one.
		Integer[] selectedRows = fSelection.getSequenceSelectionIDs();
		int index = fDoc.getSeqIndex(selectedRows[0]);
		int srcIndex = index + 1;

		if (direction) {
			srcIndex = index - 1;
		}
		this.swapSequencePositions(index, srcIndex);

	}

	/**
	 * Swap the sequence positions based on the drag operation
	 */
	public void doSwapSequencePositions() {

		if (!fNamePanel.isDragNames())
			return;

		// Pixel y becomes a row index after the margin: at margin 5 and grid 21, y = 35 gives
		// ceil(1.43) - 1 = 1.
		int startIndex = (int) Math.ceil((double) (selectionStart.y - fYMargin) / fGridHeight) - 1;
		int endIndex = (int) Math.ceil((double) (selectionEnd.y - fYMargin) / fGridHeight) - 1;

		this.swapSequencePositions(startIndex, endIndex);

	}

	/**
	 * Moves the selected sequences by the distance between the two indexes.
	 * 
	 * @param startIndex
	 * @param endIndex
	 */
	protected void swapSequencePositions(int startIndex, int endIndex) {

		// Moves every selected row by the offset endIndex - startIndex in the display order.
		// Bounds are checked only on startIndex and endIndex; selected rows that would land past
		// either end are stacked against that end instead.
		if (fDoc.getNumOfSequences() == 0)
			return;

		// Beyond the valid range
		if (startIndex < 0 || endIndex > fDoc.getNumOfSequences() - 1) {
			return;
		}

		// Record the changes
		int offset = endIndex - startIndex;

		// Reads go to this copy because the live order shifts with every remove and add below;
		// indexing the live list would skip or repeat rows.
		ArrayList oldSequenceOrder = (ArrayList) fDoc.getOrder().clone();

		int copyrows = oldSequenceOrder.size();
		int count = 0;

		Integer row;
		if (startIndex < endIndex) {
			// Moving down walks from the bottom so rows not yet handled keep their indices. count
			// is the number of rows already pinned at the end. Example: order A,B,C,D,E with B and
			// D selected, offset +2: D goes to index 4 (A,B,C,E,D), then B lands at index 3
			// (A,C,E,B,D).
			for (int i = copyrows - 1; i >= 0; i--) {
				row = (Integer) oldSequenceOrder.get(i);
				if (!fSelection.rowSelectionContains(row))
					continue;

				fDoc.getOrder().remove(i);
				if (i + offset >= copyrows - 1 - count) {
					fDoc.getOrder().add(copyrows - 1 - count, row);
					count++;
				} else {
					fDoc.getOrder().add(i + offset, row);
				}
			}
		} else {
			// Moving up walks from the top; rows whose target is at or above count pile up at the
			// start in their original order. Example: A,B,C,D,E with B and D selected, offset -2
			// gives B,D,A,C,E.
			for (int i = 0; i < copyrows; i++) {
				// Read from the copy, because the order itself is being
				// changed.
				row = (Integer) oldSequenceOrder.get(i);

				if (!fSelection.rowSelectionContains(row))
					continue;

				fDoc.getOrder().remove(i);

				if (i + offset <= count) {
					fDoc.getOrder().add(count, row);
					count++;
				} else {
					fDoc.getOrder().add(i + offset, row);
				}

			}
		}
		notifySelectionChanged();
		repaintOverview();
	}

	/**
	 * Compute the selection given columns for drag or click events.
	 */
	public void computeColumnSelection() {
		if (fDoc.getAlignmentWidth() == 0)
			return;

		if (selectionEnd.distance(selectionStart) < 1.0) {

			// Get the column and row corresponding to the mouse press.
			Point pt = transformToAlignCoords(selectionStart);
			int column = pt.x - 1;

			if (column >= 0 && column < fDoc.getAlignmentWidth()) {

				// Same anchor rules as computeRowSelection, applied to columns, with
				// lastSelectedCol as the anchor.
				if (fMultiRowSelectionAdding && lastSelectedCol != -1) {
					int spans = column - lastSelectedCol;

					int start, end;
					if (spans > 0) {
						start = lastSelectedCol;
					} else {
						start = column;
					}

					end = start + Math.abs(spans);
					if (end >= fDoc.getAlignmentWidth())
						end = fDoc.getAlignmentWidth() - 1;

					for (int j = start; j <= end; j++) {
						fSelection.addToColumnSelection(j);
					}
					lastSelectedCol = end;

				} else {

					if (fSelection.colSelectionContains(column)) {
						fSelection.clearCol(column);
						lastSelectedCol = -1;
					} else {
						fSelection.addToColumnSelection(column);
						lastSelectedCol = column;
					}

				}

			} else if (!fSelectionAdding && !fMultiRowSelectionAdding) {
				clearSelection();
			}

			notifySelectionChanged();

		} else {

			// There was movement between a start and end point for the
			// selection
			// Mouse positions may be in any location, so sort them out.
			if (selectionStart.x > selectionEnd.x) {
				int dum = selectionStart.x;
				selectionStart.x = selectionEnd.x;
				selectionEnd.x = dum;
			}

			Point pt = transformToAlignCoords(selectionStart);
			Point pt2 = transformToAlignCoords(selectionEnd);
			// All position are based on a starting index of 0
			fFirstCol = Math.max(0, pt.x - 1);
			fLastCol = pt2.x - 1;

			// Refine the selection to include only those cells
			// between cell range
			gridCorrection(1);

			// fLastCol is exclusive here, after gridCorrection has rounded both ends to the
			// nearest cell edge.
			for (int j = fFirstCol; j < fLastCol; j++) {
				fSelection.addToColumnSelection(j);
			}

			notifySelectionChanged();
		}
	}

	/**
	 * Compute the selection given columns for drag or click events on
	 * consensuse cells.
	 */
	public void computeConsensusSelection() {
		// Consensus picks follow the column rules and keep their own anchor, lastSelectedConCol,
		// so row, column and consensus ranges do not share anchors.
		if (fDoc.getNumOfSequences() <= 0)
			return;

		if (selectionEnd.distance(selectionStart) < 1.0) {

			// Get the column and row corresponding to the mouse press.
			Point pt = transformToAlignCoords(selectionStart);

			int column = pt.x - 1;

			if (column >= 0 && column < fDoc.getAlignmentWidth()) {

				if (fMultiRowSelectionAdding && lastSelectedConCol != -1) {
					int spans = column - lastSelectedConCol;

					int start, end;
					if (spans > 0) {
						start = lastSelectedConCol;
					} else {
						start = column;
					}

					end = start + Math.abs(spans);
					if (end >= fDoc.getAlignmentWidth())
						end = fDoc.getAlignmentWidth() - 1;

					for (int j = start; j <= end; j++) {
						fSelection.addToConsSelection(j);
					}
					lastSelectedConCol = end;

				} else {

					if (fSelection.consSelectionContains(column)) {
						fSelection.clearCons(column);
						lastSelectedConCol = -1;
					} else {
						fSelection.addToConsSelection(column);
						lastSelectedConCol = column;
					}

				}

			} else if (!isSelectionAdding() && !fMultiRowSelectionAdding)
				clearSelection();

			notifySelectionChanged();

		} else {
			// There was movement between a start and end point for the
			// selection
			// Mouse positions may be in any location, so sort them out.
			if (selectionStart.x > selectionEnd.x) {
				int dum = selectionStart.x;
				selectionStart.x = selectionEnd.x;
				selectionEnd.x = dum;
			}

			Point pt = transformToAlignCoords(selectionStart);
			Point pt2 = transformToAlignCoords(selectionEnd);

			// All position are based on a starting index of 0
			fFirstCol = Math.max(0, pt.x - 1);
			fLastCol = pt2.x - 1;

			// Refine the selection to include only those cells
			// between cell range
			gridCorrection(1);

			for (int j = fFirstCol; j < fLastCol; j++) {
				fSelection.addToConsSelection(j);
			}

			notifySelectionChanged();
		}
	}

	/**
	 * Compute the selection given cells for drag or click events
	 */
	public void computeSequenceSelection() {
		if (fDoc.getAlignmentHeight() == 0)
			return;

		if (selectionEnd.distance(selectionStart) < 1.0) {

			// Get the column and row corresponding to the mouse press.
			Point pt = transformToAlignCoords(selectionStart);
			int row = pt.y - 1;
			int column = pt.x - 1;

			if (row >= 0
					&& row < fDoc.getAlignmentHeight()
					&& column >= 0
					&& column < fDoc.getAlignmentWidth()) {

				Integer rowID = fDoc.getSeqID(row);

				// A click adds the single cell [column, column + 1) and never removes it; clicking
				// outside the grid always clears, whatever the adding flags say.
				if (!fSelection.contains(rowID, column)) {
					fSelection.addToSegments(new AlignmentSegment(rowID, column,
							column + 1));
				}

			} else {
				clearSelection();
			}

			notifySelectionChanged();

		} else {
			// There was movement between a start and end point for the
			// selection
			// Mouse positions may be in any location, so sort them out.
			if (selectionStart.y > selectionEnd.y) {
				int dum = selectionStart.y;
				selectionStart.y = selectionEnd.y;
				selectionEnd.y = dum;
			}
			if (selectionStart.x > selectionEnd.x) {
				int dum = selectionStart.x;
				selectionStart.x = selectionEnd.x;
				selectionEnd.x = dum;
			}

			Point pt = transformToAlignCoords(selectionStart);
			Point pt2 = transformToAlignCoords(selectionEnd);

			// All position are based on a starting index of 0
			fFirstRow = Math.max(0, pt.y - 1);
			fLastRow = pt2.y - 1;
			fFirstCol = Math.max(0, pt.x - 1);
			fLastCol = pt2.x - 1;

			// Refine the selection to include only those cells
			// between cell range
			gridCorrection(0);

			Integer rowID;
			for (int i = fFirstRow; i <= fLastRow; i++) {
				// New selection instance for each row
				rowID = fDoc.getSeqID(i);
				// One segment per row, covering columns fFirstCol up to but not including
				// fLastCol.
				fSelection.addToSegments(new AlignmentSegment(rowID,
						fFirstCol, fLastCol));

			}

			notifySelectionChanged();
		}
	}

	/**
	 * Adjusts selections at small factional movements direction: columns (1),
	 * rows (2), and Both (0)
	 * 
	 * @param direction
	 */
	private void gridCorrection(int direction) {
		int xPos;
		int yPos;
		int halfWidth = getHalfGridWidth();
		int halfHeight = getHalfGridHeight();

		if (direction == 0 || direction == 1) {
			xPos = fXMargin + fFirstCol * fGridWidth;
			// A drag that starts more than half a cell into fFirstCol skips that column. The ceil
			// in getHalfGridWidth makes half of 15 equal 8.
			if (selectionStart.x > xPos + halfWidth) {
				fFirstCol++;
			}

			// A drag that ends past the middle of column fLastCol - 1 takes one more column.
			// Example with margin 5 and grid 15, dragging x 12 to 52: first 0, last 3, and 52 > 35
			// + 8 bumps last to 4, so columns 0..3 are selected (callers stop before fLastCol).
			xPos = fXMargin + (fLastCol - 1) * fGridWidth;
			if (selectionEnd.x > xPos + halfWidth) {
				fLastCol++;
			}

			// fLastCol is an exclusive bound for columns, so the alignment width itself is its
			// largest allowed value.
			fLastCol = Math.min(fDoc.getAlignmentWidth(), fLastCol);

		}
		if (direction == 0 || direction == 2) {
			// For rows, fFirstRow is skipped when the drag starts past the middle of that row, and
			// one more row is taken when it ends past the middle of the row after fLastRow.
			yPos = fYMargin + fFirstRow * fGridHeight;
			if (selectionStart.y > yPos + halfHeight) {
				fFirstRow++;
			}

			yPos = fYMargin + (fLastRow + 1) * fGridHeight;
			if (selectionEnd.y > yPos + halfHeight) {
				fLastRow++;
			}

			// fLastRow is an inclusive index, so it is capped at height - 1, unlike fLastCol.
			fLastRow = Math.min(fDoc.getAlignmentHeight() - 1, fLastRow);
		}
	}

	/**
	 * Moves the selection to the column under the current mouse position.
	 */
	public void doGapOperations() {

		// Get the column corresponding to the mouse position.
		Point pt = transformToAlignCoords(selectionWay);
		// Negative columns are clamped to 0; the width itself is allowed as a target, one past the
		// last column.
		int column = pt.x - 1;
		if (column < 0)
			column = 0;
		if (column > fDoc.getAlignmentWidth())
			column = fDoc.getAlignmentWidth();

		computeGapInsert(column);
	}

	/**
	 * Handle the gap insert case or delete case by moving the selection one
	 * column forward or backward.
	 */
	public void doGapOperations(boolean forward) {
		Point pt = getSingleSelectionStartPoint();

		// For drag single selection case
		if (pt != null) {
			// fInsertedCol is seeded first, because computeGapInsert does nothing while it is -1.
			// Afterwards end gaps are trimmed and the consensus is recomputed.
			setInsertedCol(pt.x);
			if (forward) {
				computeGapInsert(pt.x + 1);
			} else {
				computeGapInsert(pt.x - 1);
			}
			this.resetViewAfterGapOpts();
		}
		return;

	}

	/**
	 * Updates the selection handle for the current selection start and
	 * repaints the sequence panel.
	 */
	public void doMouseOverShowHandle() {

		Point pt = this.getSingleSelectionStartPoint();

		if (pt != null) {
			checkOverSelection(pt);
			fSeqPanel.repaint();
		}

	}

	/**
	 * Inserts or deletes gaps in front of the selected segments to move them
	 * toward the destination column.
	 * 
	 * @param desCol
	 *            This method only applied to single selection with forward or
	 *            backward direction
	 */
	private void computeGapInsert(int desCol) {

		// Moves the selected block one column toward desCol by inserting or deleting gaps in each
		// selected row. An fInsertedCol of -1, or one already equal to desCol, stops the move.
		if (fDoc.getNumOfSequences() <= 0 || !this.hasSelection()) {
			return;
		}
		// No gap inserted beyond current range yet
		if (this.fInsertedCol == -1 || this.fInsertedCol == desCol) {
			return;
		}
		AlignmentSegment[] singleSegments = fSelection.getAlignmentSegments();

		// fInsertedCol is resynced to the first segment's start so the move is measured from where
		// the selection really begins.
		if (singleSegments.length > 0
				&& this.fInsertedCol != singleSegments[0].getSegmentStart()) {
			this.setInsertedCol(singleSegments[0].getSegmentStart());
		}

		// Determine the direction of label moving
		boolean forward = true;
		// Backward only when the target lies inside the alignment and left of the start; a target
		// at or beyond the width is always treated as forward.
		if (desCol < fDoc.getAlignmentWidth() && desCol < this.fInsertedCol) {
			forward = false;

		}

		// Afterwards fInsertedCol takes the final desCol: start + 1 when moving forward, start - 1
		// when moving back, or unchanged at column 0. revalidateAll then runs because inserted
		// gaps can widen the alignment.
		if (desCol != this.fInsertedCol) {

			if (singleSegments == null) {
				this.fInsertedCol = -1;
				return;

			} else {
				if (this.fInsertedCol != singleSegments[0].getSegmentStart()) {
					this.fInsertedCol = singleSegments[0].getSegmentStart();
				}

			}

			// Moving backward needs gaps in front of the selection
			if (!forward) {
				boolean hasGap = false;
				for (int i = 0; i < singleSegments.length; i++) {
					Sequence seq = fDoc.getSequenceBySeqID(singleSegments[i]
							.getSeqID());
					// Each residue found moves desCol just past it. hasGap ends up reflecting only
					// the cell directly before the selection in the last segment's row; a residue
					// there aborts the move and resets fInsertedCol to -1.
					for (int j = desCol; j < this.fInsertedCol; j++) {
						if (!seq.isGap(seq.seqCharAt(j))) {
							desCol = j + 1;
							hasGap = false;
							continue;

						} else {
							hasGap = true;
						}
					}
				}

				if (!hasGap) {
					this.fInsertedCol = -1;
					return;
				}

			}

			// Go through all the elements without any change of selections
			for (int i = 0; i < singleSegments.length; i++) {
				if (forward) {
					// A forward step inserts exactly one gap at the selection start in every
					// selected row, pushing the selected cells one column right.
					desCol = this.fInsertedCol + 1;

					for (int j = this.fInsertedCol; j < desCol; j++) {
						fDoc.insertGap(singleSegments[i].getSeqID(), j);

						// Called only while handling the first row, so updateSegments runs once
						// per inserted column, not once per selected row.
						if (i == 0) {
							// Update the selection
							fSelection.updateSegments(true);

						}
					}
					this.doMouseOverShowHandle();
				} else {
					// At column 0 desCol equals fInsertedCol, so the delete loop below runs zero
					// times.
					if (this.fInsertedCol - 1 < 0) {
						desCol = this.fInsertedCol;
					} else {
						desCol = this.fInsertedCol - 1;
					}

					// Deletes the gap directly left of the selection in this row, moving the block
					// one column left.
					for (int j = desCol; j < this.fInsertedCol; j++) {
						fDoc.deleteGap(singleSegments[i].getSeqID(), j);

						if (i == 0) {
							// Update the selection
							fSelection.updateSegments(false);

						}

					}
					this.doMouseOverShowHandle();

				}

			}
			// Fire the selection change
			this.notifySelectionChanged();

		}
		// Keep the last insterted gap position
		this.fInsertedCol = desCol;

		// Sequence max length may be changed
		this.revalidateAll();

		return;

	}

	/**
	 * Tells whether the selection can move left, i.e. all cells left of it
	 * are gaps.
	 * 
	 * @return
	 */
	public boolean isMoveLeftAllowed() {
		AlignmentSegment[] segs = fSelection.getAlignmentSegments();
		// Requires at least one segment; paintAlignment calls this only while a handle is shown,
		// which checkOverSelection sets only when segments exist.
		int start = segs[0].getSegmentStart();

		if (start == 0)
			return false;

		for (int i = 0; i < segs.length; i++) {
			Sequence seq = fDoc.getSequenceBySeqID(segs[i].getSeqID());

			// Every selected row must have a gap just left of the block.
			char gap = seq.seqCharAt(start - 1);
			if (!seq.isGap(gap)) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Delete all selected areas if there are any
	 */
	public void doDeleteSelectedGaps() {

		// Selected columns take precedence; segments are used only when no column is selected.
		if (this.fSelection.getSelectedColSize() > 0) {
			int[] columns = this.fSelection.getSelectedColumns();
			fDoc.deleteEmptyColumns(columns);
		} else {
			AlignmentSegment[] segments = this.fSelection
					.getAlignmentSegments();
			fDoc.deleteGapBlocks(segments);
		}

		// Clear the original selection
		this.clearSelection();

	}

	/**
	 * Cleaning the unwanted gaps and update the consensus once there is deletion
	 * actions
	 */
	public void resetViewAfterGapOpts() {
		fDoc.cleanEndGaps();
		this.computeConsensus();
		// Update all panels
		this.revalidateAll();
	}

	/**
	 * Computes the consensus in MATLAB on a worker thread.
	 */
	public synchronized void computeConsensus() {

		// Sequences and alphabet are read now, so the worker uses a snapshot of this moment.
		String[] seqs = fDoc.getSeqStrings();
		String type = fDoc.getAlphabetType();
		// Flag the busy MATLAB computation
		SVMessageService.getService().publish("MSAView",
				"MATLABbusy", "", MESSAGE, 0);

		// Start the thread
		SVMatlabWorker thread = new SVMatlabWorker() {

			// fields
			private Object[] result;
			private boolean success;
			private String error;

			{
				error = "";
				success = true;
			}

			// construct
			public void construct() {
				// The second output holds the consensus string and the scores
				result = MSAMatlab.get_consensus(type, seqs);
				// A valid result has exactly two elements. On failure the first element, when
				// present, is the error text.
				if (result == null || result.length != 2) {
					success = false;

					if (result == null) {
						error = "Error while computing consensus";
					} else {
						// set error
						error = (String) result[0];
					}

				} else {
					// The second output wraps an array whose first element holds the consensus
					// string and a per-column score array.
					Object[] s = (Object[]) result[1];
					Object[] r = (Object[]) s[0];
					String consensus = (String) r[0];
					double[] scores = (double[]) r[1];
					// The document is updated here, before finished runs; finished only clears the
					// busy message and repaints.
					fDoc.setConsensus(consensus, scores);
				}
			}

			public void finished() {
				SVMessageService.getService().publish(
						"MSAView", "MATLABdone", "", MESSAGE, 0);

				// The busy message is cleared whether the call succeeded or not.
				if (!success) {
					SVMessageUtil.error(
							(MJFrame) SwingUtilities.getAncestorOfClass(
									Frame.class, fMSAView),
							"Compute Consensus Error",
							error);

				} else {
					AlignmentViewPanel.this.repaintAll();

				}

			}
		};
		thread.start();

	}

	/**
	 * Tells whether anything is selected.
	 * 
	 * @return
	 */
	public boolean hasSelection() {
		return fSelection.numSegments() != 0;
	}

	/**
	 * Tells whether a column is selected
	 * 
	 * @return boolean
	 */
	protected boolean hasColSelection() {
		return fSelection.getSelectedColSize() > 0;
	}

	/**
	 * Tells whether any rows are selected.
	 * 
	 * @return boolean
	 */
	public boolean hasRowSelection() {
		return fSelection.getSelectedRowSize() > 0;
	}

	/**
	 * Tells whether the consensus is selected.
	 * 
	 * @return boolean
	 */
	public boolean hasConsSelection() {
		return fSelection.getSelectedConsSize() > 0;
	}

	/**
	 * Tells whether nothing is selected.
	 * 
	 * @return boolean
	 */
	public boolean hasNoSelection() {
		return fSelection.numSegments() == 0
				&& fSelection.getSelectedConsSize() == 0;
	}

	/**
	 * Clears the selection.
	 */
	public void clearSelection() {
		// Returns early so listeners are not notified when nothing was selected.
		if (fSelection.numSegments() == 0
				&& fSelection.getSelectedConsSize() == 0)
			return;
		fSelection.clear();
		lastSelectedIndex = -1;
		// Leave out the handle of arrow
		fShowHandle = false;
		notifySelectionChanged();
	}

	/**
	 * Clears the consensus selection.
	 */
	public void clearConsensusSelection() {
		if (fSelection.getSelectedConsSize() == 0)
			return;
		fSelection.clearConsSelection();
		notifySelectionChanged();
	}

	/**
	 * Selects all the rows.
	 */
	public void selectAll() {
		// Starts from an empty selection, then selects every row in display order.
		fSelection.clear();
		for (int i = 0; i < fDoc.getNumOfSequences(); i++) {
			fSelection.addToRowSelection(fDoc.getSeqID(i));
		}
		notifySelectionChanged();
	}

	/**
	 * Selects all the consensus.
	 */
	public void selectAllConsensus() {
		fSelection.clear();

		for (int j = 0; j < fDoc.getAlignmentWidth(); j++) {
			fSelection.addToConsSelection(j);
		}
		notifySelectionChanged();
	}

	/**
	 * Deletes all selected sequences.
	 */
	public void deleteSequences() {

		Integer[] rowIDs = fSelection.getSequenceSelectionIDs();

		// IDs are cleared from the selection before the sequences are removed from the document.
		for (int i = 0; i < rowIDs.length; i++) {
			fSelection.clear(rowIDs[i]);
		}

		// Update document
		fDoc.removeSequence(rowIDs);

		notifySelectionChanged();
		// Update all panels
		this.revalidateAll();
	}

	/**
	 * Copies the current selection to the clipboard. The current selection can
	 * be sequences (row select), column, cell or consensus.
	 */
	public void copySelectionToClipboard() {
		// Nothing is copied when no segments and no consensus columns are selected.
		if (fSelection.numSegments() == 0
				&& fSelection.getSelectedConsSize() == 0)
			return;

		int[] index;
		StringBuffer buf = new StringBuffer();

		// Consensus characters are copied only when no segments exist, sorted by column.
		if (fSelection.numSegments() == 0) {
			// Consensus selected
			index = fSelection.getSelectedConsensus();
			Arrays.sort(index);

			for (int i = 0; i < index.length; i++) {
				buf.append(fDoc.getConsensusAt(index[i]));
			}

		} else {
			// sequences in rows
			AlignmentSegment[] selected = fSelection.getAlignmentSegments();
			Sequence row;
			// One line per segment (end exclusive); more segments than rows switches to one line
			// per sequence built from the selected columns.
			if (selected.length <= fDoc.getAlignmentHeight()) {

				for (int i = 0; i < selected.length; i++) {

					if (i != 0) {
						// If there's something to put above, put a newline
						buf.append("\n");
					}

					Integer rowID = selected[i].getSeqID();
					row = fDoc.getSequenceBySeqID(rowID);

					buf
							.append(row.seqSubstring(selected[i].getSegmentStart(),
									selected[i].getSegmentEnd()));
				}

			} else {

				index = fSelection.getSelectedColumns();
				Integer[] rowIDs = fDoc.getAlignIDs();

				for (int i = 0; i < rowIDs.length; i++) {

					if (i != 0) {
						// If there's something to put above, put a newline
						buf.append("\n");
					}
					row = fDoc.getSequenceBySeqID(rowIDs[i]);
					for (int j = 0; j < index.length; j++) {
						buf.append(row.seqCharAt(index[j]));
					}
				}

			}

		}

		// Create a String selection
		StringSelection ss = new StringSelection(buf.toString());

		// Place it on the clipboard
		Toolkit.getDefaultToolkit().getSystemClipboard()
				.setContents(ss, ss);
	}

	/**
	 * Adds a selection listener.
	 * 
	 * @param selectedListener
	 */
	public void addSelectionListener(ViewSelectionListener selectedListener) {
		fSelectionListeners.addElement(selectedListener);
	}

	/**
	 * Notifies the selection change
	 */
	protected void notifySelectionChanged() {
		// Broadcast the change
		for (int i = 0; i < fSelectionListeners.size(); i++) {
			// Each listener gets a new event object.
			ViewSelectionListener listener = (ViewSelectionListener) fSelectionListeners
					.elementAt(i);
			listener.selectionChanged(new ViewSelectionEvent(this));
		}
	}

	/**
	 * Zooms in font size
	 */
	public void zoomIn() {

		int fontSize = fSettings.getSeqFont().getSize();
		// Font sizes stay within 5..40. The cast truncates, so with a factor of 1.2 size 9 becomes
		// 10; with a factor of 1.1, size 5 would stay 5.
		if (fontSize == 40)
			return;

		fontSize = Math.min(40, (int) (fontSize * fSettings
				.getZoomFactor()));
		// Updates settings, preferences are not updated
		fSettings.setSeqFontSize(fontSize);
		// revalidateGrid must precede revalidateAll, which sizes the panels from the new grid.
		this.revalidateGrid();
		this.revalidateAll();
		// Update the overview panel
		this.repaintOverview();

	}

	/**
	 * Zooms out font size
	 */
	public void zoomOut() {

		int fontSize = fSettings.getSeqFont().getSize();
		if (fontSize == 5)
			return;

		// Truncation here rounds down: 9 / 1.2 = 7.5 gives 7.
		fontSize = Math.max(5, (int) (fontSize / fSettings
				.getZoomFactor()));
		// Updates settings, preferences are not updated
		fSettings.setSeqFontSize(fontSize);
		this.revalidateGrid();
		this.revalidateAll();
		// Update the overview panel
		this.repaintOverview();
	}

	/**
	 * Resets font size to original one
	 */
	public void resetFontSize() {
		// Size 9 is also the font size used after a reset, whatever the preferences hold.
		fSettings.setSeqFontSize(MSAViewSettings.DEFAULT_FONT_SIZE);
		this.revalidateGrid();
		this.revalidateAll();
		// Update the overview panel
		this.repaintOverview();
	}

	/**
	 * Deletes all empty columns.
	 */
	public void doDeleteEmptyColumns() {
		// Modify visual model
		fDoc.deleteAllEmptyColumns();
		// Reset the selection model
		this.clearSelection();
		// Update all panels
		this.revalidateAll();

	}

	/**
	 * Prints the alignment and its labels. The header consists of the column
	 * labels.
	 * 
	 * @param graphics
	 * @param pageFormat
	 * @param pageIndex
	 * @throws PrinterException
	 */
	public int print(Graphics graphics, PageFormat pageFormat, int pageIndex)
			throws PrinterException {
		Graphics2D g = (Graphics2D) graphics;
		// We know what the dimensions of the page are.
		g.translate((int) pageFormat.getImageableX(), (int) pageFormat
				.getImageableY());
		int status = printUnwrappedAlignment(g,
				(int) pageFormat.getImageableWidth(), (int) pageFormat
						.getImageableHeight(), pageIndex);
		g.dispose();
		return (status);
	}

	public int getLongestNameWidth(FontMetrics refFM) {
		// Returns 0 when there are no sequences.
		int longestWidth = 0;
		String[] names = fDoc.getSeqNames();

		for (int i = 0; i < names.length; i++) {
			if (refFM.stringWidth(names[i]) > longestWidth) {
				longestWidth = refFM.stringWidth(names[i]);
			}
		}

		return longestWidth;
	}

	/**
	 * Print the alignment as a continuous stretch without line breaks.
	 * 
	 * @param g
	 * @param width
	 * @param height
	 * @return
	 * @throws PrinterException
	 */
	public int printUnwrappedAlignment(Graphics2D g, int width, int height, int pageIndex)
			throws PrinterException {
		// The page is split into a consensus band 50 pixels tall (consensusHeight), a ruler band dHeight
		// tall, and the alignment; names sit in a left column startLeft wide.
		g.setColor(Color.white);
		g.fillRect(0, 0, width, height);
		g.setFont(fSettings.getSeqFont());
		fFMetrics = g.getFontMetrics();

		int startLeft = getLongestNameWidth(fFMetrics) + 5;
		int dHeight = fFMetrics.getHeight() + fFMetrics.getDescent() + 5;
		int consensusHeight = 50;
		int cellWidth = getGridWidth();
		int cellHeight = getGridHeight();

		// The page must be wider than startLeft plus one cell and taller than both bands plus one
		// row; otherwise colsPerPage or rowsPerPage is 0 and the divisions below throw.
		int colsPerPage = (width - startLeft) / cellWidth;
		int rowsPerPage = (height - dHeight - consensusHeight) / cellHeight;
		// Example: imageable width 500, longest name 95 (startLeft 100), grid 15 gives 26 columns
		// per page; a 60-column alignment gives ceil(60 / 26) = 3 pages across.
		int pagesWide = (fDoc.getAlignmentWidth() + colsPerPage - 1) / colsPerPage;
		int pagesTall = (fDoc.getAlignmentHeight() + rowsPerPage - 1) / rowsPerPage;

		// Page indices run across the columns first, then down the rows: with 3 pages across, page
		// 4 covers columns 26..51 of the second band of rows.
		int startCol = (pageIndex % pagesWide) * colsPerPage;
		int endCol = startCol + colsPerPage - 1;

		if (endCol > fDoc.getAlignmentWidth() - 1) {
			endCol = fDoc.getAlignmentWidth() - 1;
		}

		// Pages run across the columns first, then down the rows
		int startRow = (pageIndex / pagesWide % pagesTall) * rowsPerPage;
		int endRow = startRow + rowsPerPage - 1;

		if (endRow > fDoc.getAlignmentHeight() - 1) {
			endRow = fDoc.getAlignmentHeight() - 1;
		}

		// Checked after the ranges are computed but before anything is drawn, so an out-of-range
		// index draws nothing.
		if (pageIndex >= pagesWide * pagesTall) {
			return (Printable.NO_SUCH_PAGE);
		}
		printConsensusLabel(g, consensusHeight, startLeft);
		g.translate(startLeft, 0);
		printConsensus(g, startCol, endCol, consensusHeight, cellWidth, cellHeight);
		// Each translate pair returns x to the left edge and moves y down past the band just
		// drawn, so the names, ruler and alignment start at the right offsets.
		g.translate(-startLeft, consensusHeight);
		g.translate(startLeft, 0);
		printRuler(g, startCol, endCol, dHeight, cellWidth);
		g.translate(-startLeft, dHeight);
		printNames(g, startRow, endRow, startLeft, cellHeight);
		g.translate(startLeft, 0);
		// The last translate is never undone; print disposes of g right after this returns.
		printAlignment(g, startCol, endCol, startRow, endRow, cellWidth, cellHeight);
		return (Printable.PAGE_EXISTS);
	}

	// handle scrolling
	class VScrollBarAdjustmentListener implements AdjustmentListener {

		public void adjustmentValueChanged(AdjustmentEvent e) {
			// Events during a thumb drag are ignored, so both viewports jump only when the drag
			// ends or the value is set in code.
			if (e.getValueIsAdjusting()) {
				return;
			}
			int value = e.getValue();

			// Synchronize the name and sequence viewports with the vertical
			// scroll bar
			fNameViewport.setViewPosition(new Point(
					fNameViewport.getViewPosition().x, value));
			// The name and sequence viewports share one vertical value so their rows stay level;
			// each keeps its own x.
			fSeqViewport.setViewPosition(new Point(fSeqViewport
					.getViewPosition().x, value));

			// Update the two viewport to make the scroll smooth
			fNameViewport.repaint();
			fSeqViewport.repaint();
		}
	}

	/*
	 * These adjust listeners handle the setting of viewing parameters.
	 */
	class ScrollingAdjustmentListener implements AdjustmentListener {

		Dimension lastSize = null;

		public void adjustmentValueChanged(AdjustmentEvent e) {
			// Update the viewable columns and rows.
			if (e.getSource() == fHScrollBar) {
				// Unlike the viewport sync, this runs during drags, so the visible range and the
				// overview box track the thumb live.
				int start = fHScrollBar.getValue();
				AlignmentViewPanel.this
						.setViewingColumns(start / fGridWidth);
			}

			if (e.getSource() == fVScrollBar) {
				int pos = fVScrollBar.getValue();
				AlignmentViewPanel.this.setViewingRows(pos / fGridHeight);
			}
			// Now update the position of the overlay box into the overview panel
			fOverview.setBoxPosition();
		}

	}

	class LabelPanel extends MJPanel implements MouseMotionListener, MouseListener {

		private int iSelect = -1;

		public LabelPanel() {
			setBackground(fSettings.getBGColor());
			initLabelPanelParameters();
		
			addMouseListener(this);
			addMouseMotionListener(this);
		}

		private void initLabelPanelParameters() {
			// fFMetrics is shared with the outer panel and is replaced each time any paint method
			// runs.
			fFMetrics = getFontMetrics(fSettings.getLabelFont());
		}

		public void paintComponent(Graphics graphics) {
			 super.paintComponent(graphics);
			 paintConsensusLabel((Graphics2D) graphics);
		}

		public void paintConsensusLabel(Graphics2D g) {
			if (fDoc.getAlignmentHeight() == 0) {
				return;
			}

			Rectangle visRect = getVisibleRect();
			g.setFont(fSettings.getLabelFont());
			fFMetrics = g.getFontMetrics();

			// The label text sits 35 pixels above the bottom; mousePointerWithinBound tests the
			// same band, extended 10 pixels each way.
			int starty = visRect.height - 35;
			int cstarty = visRect.height - 35 - fFMetrics.getAscent() / 2 - fGridHeight / 2;

			if (iSelect != -1) {
				// mouse over the label area
				g.setPaint(fSettings.getSemiSelectColor());
				g.fillRect(0, cstarty, visRect.width, fGridHeight);
				paintLabelText(g, starty, fSettings.getHairLineColor());
				// The hover flag lasts one paint; mouseMoved sets it again and repaints on every
				// move.
				iSelect = -1;

			} else {
				g.setPaint(fSettings.getConsensusColor());
				g.fillRect(0, cstarty, visRect.width, fGridHeight);
				paintLabelText(g, starty, fSettings.getSeqTextColor());

			}

			// Show whether the consensus is partly or fully selected
			if (fSelection.getSelectedConsSize() > 0
					&& fSelection.getSelectedConsSize() < fDoc.getAlignmentWidth()) {
				// The selection state is drawn after the hover state and covers it: grey for a
				// partial consensus selection, selection colours for all of it.
				g.setPaint(fSettings.getSemiSelectColor());
				g.fillRect(0, cstarty, visRect.width, fGridHeight);
				paintLabelText(g, starty, fSettings.getSeqTextColor());

			} else if (fSelection.getSelectedConsSize() == fDoc.getAlignmentWidth()) {
				g.setPaint(fSettings.getXORModeColor());
				g.fillRect(0, cstarty, visRect.width, fGridHeight);
				paintLabelText(g, starty, fSettings.getSelectionColor());
			}

			g.setPaint(fSettings.getRulerColor());
			// draw a line for ruler
			g.drawLine(0, visRect.height - 1, visRect.width, visRect.height - 1);

		}

		private void paintLabelText(Graphics2D g, int y, Color textColor) {
			g.setPaint(textColor);
			g.drawString("CONSENSUS ", fSettings.getXMargin(), fSettings
					.getYMargin()
					+ y);
		}

		public void computeAllConsensusSelection() {
			if (!mousePointerWithinBound(selectionEnd)) {
				return;
			}
			selectAllConsensus();
		}

		private boolean mousePointerWithinBound(Point p) {
			// Rules of pointer postion
			Rectangle visRect = getVisibleRect();

			if (p.x > visRect.x && p.x < (visRect.width - 2)
					&& p.y > visRect.height - 35 - fGridHeight - 10
					&& p.y < (visRect.height - 35) + 10) {
				return true;
			}
			return false;
		}

		public void mouseClicked(MouseEvent e) {
			if (preProcessMouseEvent(e)) {
				e.consume();
				return;
			}

			// double clicks are consumed
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (e.getClickCount() >= 2) {
					e.consume();
				}
			}

		}

		public void mousePressed(MouseEvent e) {
			if (preProcessMouseEvent(e)) {
				e.consume();
				return;
			}

			if (SwingUtilities.isLeftMouseButton(e)) {
				// Shares selectionStart and selectionWay with the outer panel. Pressing clears any
				// selection, so releasing over the label selects the whole consensus afresh.
				selectionStart = e.getPoint();
				selectionWay = e.getPoint();
				clearSelection();

			}
		}

		public void mouseEntered(MouseEvent e) {

		}

		public void mouseExited(MouseEvent e) {
			iSelect = -1;
		}

		public void mouseReleased(MouseEvent e) {
			if (preProcessMouseEvent(e)) {
				e.consume();
				return;
			}

			if (SwingUtilities.isLeftMouseButton(e)) {
				if (selectionStart != null) {
					selectionEnd = e.getPoint();
					computeAllConsensusSelection();

				}

			}
			// Reset even for non-left buttons, so a later drag without a new press does nothing.
			selectionStart = null;
			selectionEnd = new Point(-1, 0);
			selectionWay = new Point(-1, 0);
			iSelect = -1;

		}

		public void mouseDragged(MouseEvent e) {
			if (SwingUtilities.isLeftMouseButton(e)) {
				if (selectionStart != null) {
					selectionWay = e.getPoint();
					if (selectionWay.getX() < 0)
						selectionWay.x = 0;
					if (selectionWay.getY() < 0)
						selectionWay.y = 0;
				}
			}
		}

		public void mouseMoved(MouseEvent e) {
			if (mousePointerWithinBound(e.getPoint())) {
				// highlight the label while the mouse is over it
				iSelect = 1;
			}
			repaint();

		}

		private boolean preProcessMouseEvent(MouseEvent e) {
			// Checked on press, release and click because platforms raise the popup trigger on
			// different events; the event is consumed so no selection starts.
			if (e.isPopupTrigger()) {
				// Shows the popup menu
				if (fMSAView.getScorePopupMenu() != null) {
					fMSAView.getScorePopupMenu().show(this,
							e.getPoint().x, e.getPoint().y);
				}
				return true;
			}
			return false;
		}

	}
}
