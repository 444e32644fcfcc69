/*
 * Builds the genome browser's main panel for one BioMap: a header of overview, ruler, coverage and
 * reference-sequence panels above a scrolling data view, a details pane below, and the matching
 * toolbar and menu bar. The view registers with a BrowserController, which pushes model property
 * changes (reference name and length, x origin, scale, ranges, zoom) into modelPropertyChange. A
 * LoadXRange change outside the loaded range drives reloadTrackData, and track property changes
 * come back through one listener that calls refreshView. A ready counter reaches 3 after three
 * readiness events, such as a nonzero reference length, a start-position notice and a completed
 * load, and each reload drops it back to 2. Toolbar actions reach the view through one Observer
 * given to BrowserActionManager, and "Browser" preference changes go through an inner listener.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.mwswing.MJSplitPane;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.bioinfo.api.AbstractViewPanel;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIGenomeBrowserServices;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPrefEvent;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPrefListener;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.CoveragePanel;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.DataPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.DataScrollPane;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.DataView;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.DetailsPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.OverviewPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.ReferenceSequencePanel;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.RulePanel;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.ScrollableView;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.ZoomSlider;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AbstractTrack;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AlignmentTrack;
import com.mathworks.toolbox.bioinfo.genome.data.ReferenceDataModel;
import com.mathworks.toolbox.bioinfo.genome.util.BusyManager;
import com.mathworks.toolbox.bioinfo.sequence.util.InfoObserver;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.toolbox.bioinfo.util.ImageFileUtilities;
import com.mathworks.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Observable;
import java.util.Observer;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.RepaintManager;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Implements Printable so printSnapshot can hand the view itself to the printer job; print renders
 * the whole view as a single page.
 */
public class BrowserView extends AbstractViewPanel implements Printable {

	// Panels
	private OverviewPanel fOverview;
	private RulePanel fRuler;
	private CoveragePanel fCoveragePanel;
	private ReferenceSequencePanel fRefSequencePanel;
	private DataPanel fDataPanel;
	private DetailsPanel fDetailsPanel;
	// Containers
	private MJPanel fHeaderPanel;
	private MJPanel fCenterPanel; // Container for header and data scroll panes
	private MJScrollPane fHeaderScrollPane;
	private MJScrollPane fDataScrollPane;
	private ScrollableView fHeaderView;
	private ScrollableView fDetailsView;
	private DataView fDataView;
	/**
	 * Set by addStatusInfoObserver; notifyInfoObserver dereferences it without a check, so an
	 * observer must be added before any notification.
	 */
	private InfoObserver fStatusInfoObserver;
	private final BrowserActionManager fActionManager;
	private final BrowserViewCallback fViewCallback;
	private boolean fRequestFocusWhenActivated;

	// Top toolbar components
	private MJTextField fRefNameField = new MJTextField(30);
	private MJTextField fPositionRangeField = new MJTextField(30);
	private MJTextField fGotoPositionField;
	private ZoomSlider fZoomSlider;

	private ViewTrackModel fTrackModel = new ViewTrackModel();
	private BrowserViewModel fViewModel;
	/**
	 * Cached copies of the controller's XScale and XOrigin events; snapToGrid rounds the cached
	 * origin rather than querying the controller.
	 */
	private double fScale, fXOrigin;
	/**
	 * The range the tracks were last asked to load; it starts at 0–0, is replaced only when a
	 * LoadXRange event is neither equal to it nor contained in it, and is reused by the
	 * MappingQualityThreshold preference reload.
	 */
	private Range fDisplayRange = new Range(0, 0);
	private ReferenceDataModel fReferenceDataModel;
	private BrowserController fController;
	/**
	 * Created in a field initializer so it already exists when the constructor body calls
	 * createTracks and attaches it to the alignment track.
	 */
	private PropertyChangeListener fTrackDataLoadCompleteListener = createTrackDataLoadCompleteListener();
	/**
	 * Counts readiness events up to 3; isReady needs exactly 3, a blank view starts at 2, and
	 * resetReadyCount drops 3 to 2 on every reload.
	 */
	private int fReadyCount = 0;
	private BIPrefListener fPrefListener = new BrowserPrefListener();
	/**
	 * Starting directory for the save-snapshot dialog; it begins as the current MATLAB directory
	 * and follows the last directory the user saved into.
	 */
	private File fSaveSnapshotDir;
	private boolean fBlankView = false;
	private String fBioMapVarName, fRefSeqVarName;
	/**
	 * Incremented by every reloadTrackData call, so a LoadFailed event arriving while it is 1
	 * belongs to the first load and closes the browser.
	 */
	private int fReloadCount;
	/**
	 * Last XRange from the model; the position field shows its text, and a bad go-to entry
	 * restores the field from it.
	 */
	private Range fXRange;

	/**
	 * The order of steps matters: the reference model and BioMap name are set before setupView,
	 * setupView creates the panels that createTracks wires tracks into, and the view and track
	 * model are registered with the controller before the action observers and preference listener
	 * are attached.
	 */
	public BrowserView(String biomapvarname, String refseqvarname, BrowserController ctrl,
			BrowserViewCallback vc) {

		fBioMapVarName = biomapvarname;
		fRefSeqVarName = refseqvarname;
		fController = ctrl;
		fViewCallback = vc;
		fActionManager = new BrowserActionManager();
		/**
		 * Build blank view if "-1"
		 */
		if (biomapvarname.equals("-1")) {
			fBlankView = true;
		} else {
			fBlankView = false;
			// The reference data model is only created for a real BioMap; a blank view leaves it
			// null.
			fReferenceDataModel = new ReferenceDataModel(fController, refseqvarname);
			// The model asks the host for the reference's name and length once it knows the BioMap.
			fController.changeBioMapName(biomapvarname);
		}
		// Setup the view
		setupView();

		if (!fBlankView) {
			// The zoom slider must exist before createToolBar, which adds it to the non-blank
			// toolbar.
			fZoomSlider = new ZoomSlider(fController);
			createTracks(biomapvarname, refseqvarname);
		}
		fController.addView(this);
		fController.addModel(fTrackModel);
		// Create BrowserViewModel
		fViewModel = new BrowserViewModel(fController, fBioMapVarName);

		// Listen to actions in the Browser.
		createActionObservers();
		BIPreference.addPrefListener(fPrefListener, "Browser");
		fController.changeBlankView(fBlankView);
		// A blank view loads no tracks, so it starts at 2, one event short of ready.
		if (fBlankView) {
			fReadyCount = 2;
		}
		// keep track of number of data loads; a failure on the first one closes the browser
		fReloadCount = 0;
		this.setName(BrowserComponentNames.BROWSER_VIEW.name());
	}

	/**
	 * Creates the single alignment track, attaches the load listener, builds its actions and adds
	 * it to the track model; its coverage and reference-sequence sub-tracks are handed to the
	 * header panels so those panels draw the same data.
	 */
	private void createTracks(String biomapvarname, String refseqvarname) {

		// get first alignment track and add to model
		AlignmentTrack track = new AlignmentTrack(biomapvarname, refseqvarname);
		track.addPropertyChangeListener(fTrackDataLoadCompleteListener);
		fActionManager.createAlignmentTrackActions(track);
		fTrackModel.addTrack(track);
		/*
		 * The Coverage and Reference sequence panels display the data of this
		 * alignment track
		 */
		fCoveragePanel.setCoverageTrack(track.getCoverageTrack());
		fRefSequencePanel.setSequenceTrack(track.getRefSequenceTrack());
		contributeToContextMenus();
	}

	/*
	 * Create track based on BIOMap Variable name: BIOMapName.
	 */
	private void createTracks() {
		AlignmentTrack track = new AlignmentTrack(fBioMapVarName);
		track.addPropertyChangeListener(fTrackDataLoadCompleteListener);
		fActionManager.createAlignmentTrackActions(track);
		fTrackModel.addTrack(track);
		/*
		 * The Coverage and Reference sequence panels display the data of this
		 * alignment track
		 */
		fCoveragePanel.setCoverageTrack(track.getCoverageTrack());
		fRefSequencePanel.setSequenceTrack(track.getRefSequenceTrack());
		contributeToContextMenus();
	}

	private void contributeToContextMenus() {
		fActionManager.contributeToAlignmentTrackContextMenu(fDataPanel.getContextMenu());
	}

	/**
	 * A blank view gets only the help button; otherwise the order is reference name and range
	 * fields, three display toggles, the go-to field, the action manager's buttons, the zoom
	 * slider and help, each group split by separators.
	 */
	public MJToolBar createToolBar() {
		MJToolBar toolBar = new MJToolBar();
		if (fBlankView) {
			toolBar.add(BrowserAction.BROWSER_HELP_ACTION.getBrowserAction());
		} else {
			fRefNameField.setAction(fActionManager.getRefNameAction());
			fRefNameField.setName(BrowserComponentNames.REFERENCE_NAME_TEXTFIELD.name());
			fRefNameField.setBackground(Color.WHITE);
			fRefNameField.setEditable(false);
			fPositionRangeField.setName(BrowserComponentNames.REFERNCE_POSITION_TEXTFIELD.name());
			fPositionRangeField.setBackground(Color.WHITE);
			fPositionRangeField.setEditable(false);

			fGotoPositionField = new MJTextField(15);
			fGotoPositionField.setName(BrowserComponentNames.GOTO_POSITION_TEXTFIELD.name());
			// Pressing Enter in the go-to field runs searchPosition, which validates the text and
			// recenters the view.
			fGotoPositionField.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					searchPosition();
				}
			});
			toolBar.add(buildToolBarRefInfoPanel());
			toolBar.addSeparator();
			// show all bases
			toolBar.addToggle(fActionManager.getShowAllBasesAction());
			// color background of bases
			toolBar.addToggle(fActionManager.getColorBaseBGAction());
			// color by strand
			toolBar.addToggle(fActionManager.getColorStrandAction());
			toolBar.addSeparator();
			toolBar.add(buildToolBarGotoPanel());
			toolBar.addSeparator();
			// The action manager returns the toolbar it appended to, so later additions must go on
			// the returned instance.
			toolBar = fActionManager.createBrowserViewToolBar(toolBar);
			// An index of -1 appends the slider at the end, after the action manager's buttons.
			toolBar.add(fZoomSlider, -1);
			toolBar.addSeparator();
			toolBar.add(BrowserAction.BROWSER_HELP_ACTION.getBrowserAction());
			toolBar.addSeparator();
		}
		return toolBar;
	}

	public MJMenuBar createMenuBar() {
		if (fBlankView) {
			return fActionManager.createBlankMenuBar();
		} else {
			return fActionManager.createMenuBar();
		}

	}

	private JComponent buildToolBarGotoPanel() {
		// Columns are label, 2dlu gap, field and a 1dlu trailing gap; the 2dlu first row is a top
		// spacer, so both components sit in row 2.
		PanelBuilder builder = new PanelBuilder(new FormLayout("p, 2dlu, p, 1dlu", "2dlu, p"));
		CellConstraints cc = new CellConstraints();
		builder.add(new MJLabel("Go to:"), cc.xy(1, 2));
		builder.add(fGotoPositionField, cc.xy(3, 2));
		return builder.getPanel();
	}

	private JComponent buildToolBarRefInfoPanel() {
		PanelBuilder builder = new PanelBuilder(new FormLayout("70dlu, 3dlu, 70dlu", "2dlu, p"));
		CellConstraints cc = new CellConstraints();
		builder.add(fRefNameField, cc.xy(1, 2));
		builder.add(fPositionRangeField, cc.xy(3, 2));
		return builder.getPanel();
	}

	/**
	 * True only at exactly 3; updateReadyCount never goes past 3 and resetReadyCount lowers it on
	 * each reload.
	 */
	public boolean isReady() {
		return fReadyCount == 3;
	}

	private void updateReadyCount() {
		if (fReadyCount >= 3) {
			return;
		}
		++fReadyCount;
	}

	/**
	 * Example: a ready view at 3 drops to 2 on reload and returns to 3 on the next LoadComplete; a
	 * count of exactly 1 is left unchanged, and 0 stays 0.
	 */
	private void resetReadyCount() {
		if (fReadyCount > 1) {
			fReadyCount = 2;
		} else if (fReadyCount < 1) {
			fReadyCount = 0;
		}
	}

	/**
	 * Builds the panel layout first, hooks the resize listener only for a real BioMap, then seeds
	 * the snapshot directory from the current MATLAB directory.
	 */
	private void setupView() {
		/** setup layout of FE components */
		initLayout();
		// Setup data panel layer controller
		if (!fBlankView) {
			setupDataPanel();
		}
		setDefaultSaveSnapshotDirectory(MatlabPath.getCurrentDirectory());
	}

	public ZoomSlider getZoomSlider() {
		return fZoomSlider;
	}

	/*
	 * Layout panels
	 */
	private void initLayout() {
		setPreferredSize(new Dimension(500, 300));
		setLayout(new BorderLayout());
		fOverview = new OverviewPanel(fController);
		fRuler = new RulePanel(fController);
		fCoveragePanel = new CoveragePanel(fController);
		fRefSequencePanel = new ReferenceSequencePanel(fController);
		fDataView = new DataView(fController, fTrackModel);
		fDataPanel = fDataView.getDataPanel();
		fDetailsPanel = new DetailsPanel(fController);

		fRuler.setMinimumSize(new Dimension(100, 65));
		fRuler.setPreferredSize(new Dimension(100, 65));
		// A null layout means the ruler's children are placed at absolute coordinates.
		fRuler.setLayout(null);// Absolute positioning

		// A blank view shows untitled panels; otherwise titles come from the resource bundle.
		String strOverviewTitle = fBlankView ? "" : GenomeUtils.getResourceString("Overview.Title");
		String strCoverageTitle = fBlankView ? "" : GenomeUtils.getResourceString("Coverage.Title");
		String strDetailsTitle = fBlankView ? "" : GenomeUtils.getResourceString("Details.Title");

		if (!fBlankView) {
			// The coverage panel reports through the data panel's view listener, so its
			// interactions go the same way as the data panel's.
			fCoveragePanel.setViewListener(fDataPanel.getViewListener());
		}

		// ----------------------------------------------
		// Setup border for all main panels

		fOverview.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(),
				strOverviewTitle, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.ABOVE_TOP));
		fRuler.setBorder(BorderFactory.createMatteBorder(1, 0, 1, 0, Color.gray));
		fCoveragePanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEmptyBorder(), strCoverageTitle));

		fRefSequencePanel.setBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.gray));
		fDetailsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEmptyBorder(), strDetailsTitle));
		// ----------------------------------------------
		fHeaderPanel = new MJPanel(); // Contains overview, ruler, coverage and reference sequence panels
		fHeaderPanel.setLayout(new BoxLayout(fHeaderPanel, BoxLayout.PAGE_AXIS));
		fHeaderPanel.add(fOverview);
		fHeaderPanel.add(fRuler);
		fHeaderPanel.add(fCoveragePanel);
		fHeaderPanel.add(fRefSequencePanel);
		fHeaderView = new ScrollableView();
		fHeaderView.setLayout(new BorderLayout());
		fHeaderView.add(fHeaderPanel, BorderLayout.CENTER);
		// The header scrolls vertically only, with its bar always shown, which matches the data
		// scroll pane's policies set below.
		fHeaderScrollPane = new MJScrollPane(fHeaderView,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		fHeaderScrollPane.setBorder(BorderFactory.createMatteBorder(1, 1, 0, 1, Color.gray));

		fHeaderScrollPane.setMinimumSize(new Dimension(160, 100));

		fHeaderScrollPane.setDoubleBuffered(true);

		fHeaderScrollPane.setPreferredSize(new Dimension(1000, 190));

		fDataScrollPane = new DataScrollPane();
		fDataScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		fDataScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		fDataScrollPane.setFocusTraversalPolicyProvider(true);
		fDataScrollPane.setDoubleBuffered(true);
		fDataScrollPane.setMinimumSize(new Dimension(100, 100));
		fDataScrollPane.setPreferredSize(new Dimension(1000, 300));
		fDataScrollPane.setOpaque(false);
		fDataScrollPane.setViewportView(fDataView);

		/** Assign details to details panel */
		fDetailsView = new ScrollableView();
		fDetailsView.setLayout(new BorderLayout());
		fDetailsView.add(fDetailsPanel, BorderLayout.CENTER);

		/** Center panel contains header scroll pane and data scroll pane */
		fCenterPanel = new MJPanel();
		fCenterPanel.setLayout(new BorderLayout());
		fCenterPanel.add(fHeaderScrollPane, BorderLayout.PAGE_START);
		fCenterPanel.add(fDataScrollPane, BorderLayout.CENTER);
		MJSplitPane centerDetailSplitPane = new MJSplitPane(
				MJSplitPane.VERTICAL_SPLIT, false);
		centerDetailSplitPane.setOneTouchExpandable(true);
		// A resize weight of 1.0 gives all extra height to the top (header and data) and keeps the
		// details pane's height fixed; the divider starts at 75 percent.
		centerDetailSplitPane.setResizeWeight(1.0);//Extra space would be allocated to data panel
		centerDetailSplitPane.setDividerLocation(0.75);
		centerDetailSplitPane.setTopComponent(fCenterPanel);
		centerDetailSplitPane.setBottomComponent(fDetailsView);
		this.add(centerDetailSplitPane,BorderLayout.CENTER);

	}

	/**
	 * Dispatches track events by property name: a true LoadComplete counts toward readiness and
	 * redraws; RepaintTrack and ColorBaseBG only redraw; DetailsStringBuffer feeds the details
	 * pane; a true LoadFailed hides the busy cursor, redraws, and closes the browser when it
	 * follows the first reload.
	 */
	private PropertyChangeListener createTrackDataLoadCompleteListener() {
		return new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent e) {
				if (e.getPropertyName().equals("LoadComplete")) {
					if (((Boolean) e.getNewValue()).booleanValue()) {
						updateReadyCount();
						refreshView();
					}
				} else if (e.getPropertyName().equals("RepaintTrack")) {
					refreshView();
				} else if (e.getPropertyName().equals("ColorBaseBG")) {
					refreshView();
				} else if (e.getPropertyName().equals("DetailsStringBuffer")) {
					fDetailsPanel.setDetailsStringBuffer((StringBuffer) e.getNewValue());
				} else if (e.getPropertyName().equals("LoadFailed")) {
					if (((Boolean) e.getNewValue()).booleanValue()) {
						BusyManager.showBrowserBusy(false);
						// the header panels show what the failed load left (no reads)
						refreshView();
						// close the browser if the first load fails
						if (fReloadCount == 1) {
							BIGenomeBrowserServices.closeBrowser(fBioMapVarName);
						}

					}
				}
			}
		};
	}

	@Override
	public void modelPropertyChange(PropertyChangeEvent event) {
		if (event.getPropertyName().equals("ReferenceName")) {
			updataRefNameTextField((String) event.getNewValue());
		} else if (event.getPropertyName().equals("ReferenceLength")) {
			Integer refLength = (Integer) event.getNewValue();
			fController.changeXReferenceLength(refLength);
			// A zero reference length is forwarded to the controller but does not count toward
			// readiness.
			if (!refLength.equals(0)) {
				updateReadyCount();
			}
		} else if (event.getPropertyName().equals("XOrigin")) {
			fXOrigin = ((Double) event.getNewValue()).doubleValue();

		} else if (event.getPropertyName().equals("XScale")) {
			fScale = ((Double) event.getNewValue()).doubleValue();
		} else if (event.getPropertyName().equals("XRange")) {
			fXRange = (Range) event.getNewValue();
			updataRefPositionTextField();
		} else if (event.getPropertyName().equals("LoadXRange")) {
			Range newRange = (Range) event.getNewValue();
			// Example: with tracks loaded for 1–5000, a new range 1000–2000 is contained and
			// triggers no reload, while 4000–9000 replaces the load range and reloads.
			if (!fDisplayRange.equals(newRange) && !fDisplayRange.contains(newRange)) {
				fDisplayRange = newRange;
				reloadTrackData();
			}

		} else if (event.getPropertyName().equals("Zoom")) {
			int zoom = ((Integer) event.getNewValue()).intValue();
			updateZoom(zoom);
		} else if (event.getPropertyName().equals("StartPositionReady")) {
			updateReadyCount();

		}
		this.revalidate();
		this.repaint();
	}

	/**
	 * Limits the range length to the visible range threshold (in thousands of bases).
	 */
	private Range getAdjustedDisplayRange(Range range) {
		if (range.getLength() > (int) BIPreference.getVisibleRangeThreshold() * 1000) {
			return new Range(range.getStart(), range.getStart()
					+ (int) BIPreference.getVisibleRangeThreshold() * 1000);
		}
		return range;
	}

	private void updataRefPositionTextField() {
		fPositionRangeField.setText(fXRange.toString());
	}

	/**
	 * Names longer than 30 characters are cut at the first space; example: a 40-character name
	 * beginning "chr1 " shows as "chr1". A long name with no space, or one starting with a space,
	 * is shown whole.
	 */
	private void updataRefNameTextField(String refName) {

		if (refName.length() > 30) {
			int space = refName.indexOf(" ");
			// keep only the first word of a long name
			fRefNameField.setText(space > 0 ? refName.substring(0, space) : refName);
		} else {
			fRefNameField.setText(refName);
		}

	}

	private void checkFocus() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				if (((GenomeBrowserRegistrar.getParentDesktop()).isClientSelected(fViewCallback
						.getDesktopClient()))) {
					requestFocus();
				} else {
					fRequestFocusWhenActivated = true;
				}
			}
		});
	}

	/**
	 * Returns null when no containing frame is set; refreshView checks for null before validating.
	 */
	private Container getContainingContentPane() {
		if (GenomeBrowserAPI.getInstance().getContainingFrame() != null) {
			return GenomeBrowserAPI.getInstance().getContainingFrame().getContentPane();
		} else {
			return null;
		}

	}

	private Component getViewSnapshotComponent() {
		return this;
	}

	public RulePanel getRuler() {
		return fRuler;
	}

	public DataPanel getDataPanel() {
		return fDataPanel;
	}

	/**
	 * Scale the trackPanel whenever the dataViewPort changes
	 */
	public void setupDataPanel() {
		fDataView.addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent ce) {
				DataView dataView = (DataView) ce.getComponent();
				DataPanel dataPanel = dataView.getDataPanel();
				fController.changeDataPanelWidth(dataPanel.getWidth());
				fController.changeXScaleValid(false);
				snapToGrid();
			}
		});
	}

	/*
	 * Round the x origin to a whole position
	 */
	private void snapToGrid() {
		fController.changeXOrigin(Math.round(fXOrigin));
	}

	public OverviewPanel getOverview() {
		return fOverview;
	}

	public BrowserActionManager getActionManager() {
		return fActionManager;
	}

	public void addStatusInfoObserver(InfoObserver observer) {
		fStatusInfoObserver = observer;
	}

	public void notifyInfoObserver() {
		fStatusInfoObserver.update();
	}

	/**
	 * Resets readiness, clears the track model and controller, stops listening to preferences,
	 * releases the host-side BioMap and hides the busy cursor.
	 */
	public void dispose() {
		fReadyCount = 0;
		fTrackModel.clear();
		fController.clear();
		fHeaderView = null;
		fDetailsView = null;
		BIPreference.removePrefListener(fPrefListener, "Browser");
		// dispose BioMap
		clearBioMap();
		BusyManager.showBrowserBusy(false); // Hide busy cursor
	}

	/**
	 * Shifts the origin by one data-panel width; example: with an 800-pixel panel, forward shifts
	 * by +800 and back by -800.
	 */
	public void goToNewRegion(final boolean isForward) {

		GenomeUtils.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				if (isForward) {
					fController.changeShiftXOrigin(fDataPanel.getWidth());
				} else {
					fController.changeShiftXOrigin(-fDataPanel.getWidth());
				}
			}
		});
	}

	/**
	 * Blank input, a negative number and non-numeric text each show an error dialog and return;
	 * only a parsed non-negative integer recenters the view through the controller, and a parse
	 * failure also restores the position field from the last XRange.
	 */
	public void searchPosition() {
		final String strPos = fGotoPositionField.getText();
		if (SVMessageUtil.isOnlyWhiteSpace(strPos)) {
			SVMessageUtil.error(GenomeBrowserAPI.getInstance().getContainingFrame(), GenomeUtils
					.getResourceString("Search.Error.Title"), "A position must be specified.");
			return;
		}
		try {
			int pos = Integer.parseInt(strPos);
			if (pos < 0) {
				SVMessageUtil.error(GenomeBrowserAPI.getInstance().getContainingFrame(), GenomeUtils
						.getResourceString("Search.Error.Title"), strPos
						+ " is not a positive integer value.");
				return;
			}
			fController.changeXCenter(pos);

		} catch (NumberFormatException nfe) {
			SVMessageUtil.error(GenomeBrowserAPI.getInstance().getContainingFrame(), GenomeUtils
					.getResourceString("Search.Error.Title"), strPos
					+ " is not a valid integer value.");
			updataRefPositionTextField();
		}

	}

	public void closeView() {

	}

	/**
	 * Shows the configuration error when there is no printer job or no print service; otherwise
	 * prints one copy named after the BioMap variable, and only after the user confirms the print
	 * dialog.
	 */
	public void printSnapshot() {
		PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
		aset.add(new Copies(1));
		aset.add(new JobName(fBioMapVarName, null));
		PrinterJob job = PrinterJob.getPrinterJob();
		PrintService[] printServices = PrinterJob.lookupPrintServices();
		if (job == null || printServices == null || printServices.length <= 0) {
			showPrinterConfigurationMessage();
		} else {
			try {
				job.setPrintable(this);
				// Falls back to the first listed service when the system has no default printer.
				PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
				if (defaultService == null) {
					defaultService = printServices[0];
				}
				job.setPrintService(defaultService);
				if (job.printDialog(aset)) {
					job.print(aset);
				}
			} catch (PrinterException pe) {
				Log.logException(pe);
				showPrinterConfigurationMessage();
			}
		}
	}

	private void showPrinterConfigurationMessage() {
		MJOptionPane.showMessageDialog(MJOptionPane.getFrameForComponent(this), GenomeUtils
				.getResourceString("Print.Error.Message"), GenomeUtils
				.getResourceString("Print.Error.Title"), MJOptionPane.ERROR_MESSAGE);
	}

	public void setDefaultSaveSnapshotDirectory(File dir) {
		fSaveSnapshotDir = dir;
	}

	public File getDefaultSaveSnapshotDirectory() {
		return fSaveSnapshotDir;
	}

	/**
	 * Offers a PNG filter with "Untitled.png" in the remembered directory; after approval it
	 * appends an extension when the name has none, remembers the chosen directory, and writes the
	 * snapshot.
	 */
	public void saveSnapshot() {
		MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();
		fc.addChoosableFileFilter(new ImageFileUtilities.ImageFileFilter(
				ImageFileUtilities.ImageFileType.PNG));
		fc.setSelectedFile(new File(fSaveSnapshotDir.getAbsolutePath(), "Untitled.png"));
		fc.setDialogTitle(GenomeUtils.getResourceString("Save.Snapshot.Title"));
		fc.showSaveDialog(this);
		if (fc.getState() == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
			File selectedFile = fc.getSelectedFile();
			if (ImageFileUtilities.getFileExtension(selectedFile.getAbsolutePath()) == null) {
				FileFilter f = fc.getFileFilter();
				String ext; 
				// With no extension typed and a non-image filter selected, PNG is used; otherwise
				// the chosen image filter's extension is appended.
				if(!(f instanceof ImageFileUtilities.ImageFileFilter)){ //no extension entered and no image filter chosen => PNG
					ext = ImageFileUtilities.ImageFileType.PNG.getExtension();
				} else{
					ext = ((ImageFileUtilities.ImageFileFilter)f).getExtension(); //extract extension
				}
				// set selected file with extension included if not present
				selectedFile = new File(selectedFile.getAbsolutePath() + ext);
			}
			setDefaultSaveSnapshotDirectory(fc.getCurrentDirectory());
			doSnapshotFile(getViewSnapshotComponent(), selectedFile);
		}
	}

	/**
	 * Any exception while writing is logged and shown in an error dialog that names the file and
	 * the exception message.
	 */
	private void doSnapshotFile(final Component target, final File selectedFile) {
		GenomeUtils.invokeAndWait(new Runnable() {

			@Override
			public void run() {
				try {
					if (selectedFile == null) {
						return;
					}
					createSnapshot(target, selectedFile);
				} catch (Exception exc) {
					Log.logException(exc);
					SVMessageUtil.error(GenomeBrowserAPI.getInstance().getContainingFrame(), GenomeUtils
							.getResourceString("Save.Snapshot.Title"), selectedFile + ": " + exc.getMessage());
				}

			}
		});
	}

	/**
	 * Writes nothing when the extension maps to the NULL file type; double buffering is turned off
	 * while the component is captured, and the finally block turns it back on even if writing
	 * throws.
	 */
	private void createSnapshot(Component target, File selectedFile) {
		ImageFileUtilities.ImageFileType imageFileType = ImageFileUtilities.getSnapshotFileType(ImageFileUtilities
				.getFileExtension(selectedFile.getAbsolutePath()));
		if (imageFileType != ImageFileUtilities.ImageFileType.NULL) {
			try {
				RepaintManager.currentManager(getContainingContentPane())
						.setDoubleBufferingEnabled(false);
				ImageFileUtilities.doComponentSnapshot(target, selectedFile, imageFileType);
			} finally {
				RepaintManager.currentManager(getContainingContentPane())
						.setDoubleBufferingEnabled(true);
			}
		}
	}

	/**
	 * Refresh the whole view Need to call this method when data panel width
	 * changes and all tracks need a redraw
	 */
	public void refreshView() {
		if (fDataPanel != null) {

			GenomeUtils.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					try {
						updateTrackPanel();
						Container contentPane = getContainingContentPane();
						if (contentPane != null) {
							contentPane.validate();
							contentPane.repaint();
						}
					} finally {
						resetStatusMessage();
					}
					BusyManager.showBrowserBusy(false); // Hide busy cursor
				}
			});
		}
	}

	public void resetStatusMessage() {

	}

	/**
	 * Call this method when there is any change directly related to the data
	 * display.
	 */
	public final void updateTrackPanel() {
		GenomeUtils.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				if (fDataPanel != null) {
					fDataPanel.doResize();
					fDataPanel.validate();
					fDataPanel.repaint();
				}
			}
		});
	}

	public void flagUnmappedPairs() {

	}

	public void showDuplicatedRead() {

	}

	@Override
	public int print(Graphics g, PageFormat pageFormat, int pageIndex) throws PrinterException {
		Graphics2D g2d = (Graphics2D) g;
		if (pageIndex > 0)
			return (Printable.NO_SUCH_PAGE);

		// Determine if we need to scale the image
		int imgW = getViewSnapshotComponent().getWidth();
		int imgH = getViewSnapshotComponent().getHeight();

		// Get the image
		Image printImage = getViewImage();

		// Get the imageable size of the page
		int pageX = (int) pageFormat.getImageableX();
		int pageY = (int) pageFormat.getImageableY();
		// The imageable width and height is the width and height of the page
		// that you can actually print on. This would take into account margins
		// and such...
		int pageWidth = (int) pageFormat.getImageableWidth();
		int pageHeight = (int) pageFormat.getImageableHeight();

		// Calculate the X/Y scale ratios of the image
		float xRatio = (float) pageWidth / (float) imgW;
		float yRatio = (float) pageHeight / (float) imgH;

		// Use the smallest of the ratios to scale the image...
		float ratio = xRatio < yRatio ? xRatio : yRatio;

		// Only do this if the ratio is less than 1...
		if (ratio < 1) {

			int width = (int) ((float) imgW * ratio);
			int height = (int) ((float) imgH * ratio);

			// Set better rendering quality methods...
			g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
					RenderingHints.VALUE_INTERPOLATION_BICUBIC);

			// Render the scaled image
			g2d.drawImage(printImage, pageX, pageY, width, height, null);
		} else {
			// We don't need to scale the image just render onto graphics context
			g2d.drawImage(printImage, pageX, pageY, null);
		}

		return (Printable.PAGE_EXISTS);
	}

	/**
	 * Paints the whole view into an image of its current size; the view must be laid out with a
	 * nonzero size, since BufferedImage rejects zero dimensions, and the indexed type limits the
	 * result to a 256-colour palette.
	 */
	private Image getViewImage() {
		int width = getViewSnapshotComponent().getWidth();
		int height = getViewSnapshotComponent().getHeight();
		BufferedImage im = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_INDEXED);
		Graphics2D g2 = im.createGraphics();
		getViewSnapshotComponent().paintAll(g2);
		g2.dispose();
		return im;
	}

	private void releaseViewImage(Image image) {
		if (image != null) {
			image.flush();
		}
	}

	/**
	 * Requests that this view shall be the active view - i.e ready to respond
	 * to user input.
	 */
	public void setActive() {
		if (fRequestFocusWhenActivated) {
			fRequestFocusWhenActivated = false;
			requestFocus();
		}
	}

	/**
	 * Connects browser actions to this view
	 */
	private void createActionObservers() {

		// One observer serves every registered action, choosing its work by the ActionEvent id.
		final Observer browserViewActionObserver = new Observer() {

			@Override
			public void update(Observable o, Object arg) {
				int id = ((ActionEvent) arg).getID();
				if (id == BrowserAction.REF_POSITION_ACTION.getID()) {
					updateReferencePosition();
				} else if (id == BrowserAction.PREVIOUS_REGION_ACTION.getID()) {
					goToNewRegion(false);
				} else if (id == BrowserAction.NEXT_REGION_ACTION.getID()) {
					goToNewRegion(true);
				} else if (id == BrowserAction.PRINT_IMAGE_ACTION.getID()) {
					printSnapshot();

				} else if (id == BrowserAction.SAVE_IMAGE_ACTION.getID()) {
					saveSnapshot();
				} else if (id == BrowserAction.REFRESH_VIEW_ACTION.getID()) {
					refreshView();
				} else if (id == BrowserAction.REF_NAME_ACTION.getID()) {
					updateReferenceName();
				}

			}
		};
		/*
		 * Provide action manager with observer
		 */
		fActionManager.setRefPositionObserver(browserViewActionObserver);
		fActionManager.setPrevRegionObserver(browserViewActionObserver);
		fActionManager.setNextRegionObserver(browserViewActionObserver);
		fActionManager.setPrintImageObserver(browserViewActionObserver);
		fActionManager.setSaveImageObserver(browserViewActionObserver);
		fActionManager.setRefreshObserver(browserViewActionObserver);
	}

	public void updateReferencePosition() {
		fController.changePositionRange(new Range(1, 1000));

	}

	public void updateReferenceName() {

	}

	/**
	 * Display-only preferences trigger a redraw; MappingQualityThreshold reloads every track over
	 * the current load range first; other keys are ignored.
	 */
	private class BrowserPrefListener implements BIPrefListener {
		@Override
		public void prefChanged(BIPrefEvent event) {

			String key = event.getPrefKey();

			if (key.equals("FlagUnmappedPairs")
					|| key.equals("FlagUnmappedPairsColor")
					|| key.equals("ShadeMismatchBases")
					|| key.equals("ShowDuplicatedReads")
					|| key.equals("ShowDuplicatedReadsColor")
					|| key.equals("MaxReadDepth")
					|| key.equals("MinimumBaseQuality")
					|| key.equals("MaximumBaseQuality")) {
				refreshView();
			} else if (key.equals("MappingQualityThreshold")) {
				// The threshold filters reads host-side, so the tracks fetch their data again.
				for (AbstractTrack track : fTrackModel.getTrackList()) {
					track.reloadData(fDisplayRange);
				}
				refreshView();
			} else if (key.equals("VisibleRangeThreshold")) {
				refreshView();
			}

		}
	}

	/**
	 * Reload track data and repaint after an origin change
	 */
	private void updateXOrigin() {
		reloadTrackData();
		repaintDataAndHeaderPanels();
		repaintStatusAndZoomSlider();
	}

	private void updateZoom(int zoom) {
		GenomeUtils.log("BrowserView", 3, "Zoom change to: " + zoom);
		repaintStatusAndZoomSlider();
	}

	/**
	 * Load the current display range into the visible tracks only
	 */
	private void reloadTrackData() {
		// Show busy cursor for user when loading data
		BusyManager.showBrowserBusy(true);
		fReloadCount++;
		// Must reset ready count to reloading references
		resetReadyCount();
		Rectangle viewRect = fDataPanel.getVisibleRect();
		int yPos = 0;
		for (AbstractTrack track : fTrackModel.getTrackList()) {

			int trackHeight = track.getHeight();
			if (viewRect == null) {
				continue;
			} else if (yPos > viewRect.y + viewRect.height) {
				break;
			} else if (yPos + trackHeight < viewRect.y) {
				yPos += trackHeight;
				continue;
			}

			if (track.isVisible()) {
				track.loadData(fDisplayRange);
				yPos += track.getHeight();
			} else {
				continue;
			}
		}
	}

	public void repaintDataPanel() {

	}

	public void repaintDataAndHeaderPanels() {
	}

	public void repaintStatusAndZoomSlider() {

	}

	public void doDataValueUpdated() {
		updateReferencePosition();
		refreshView();
	}

	/**
	 * Clear bioMap
	 */
	private void clearBioMap(){
		if(!fBioMapVarName.equals("-1")){
			GenomeUtils.doFeval("bioinfoservices.browserFunc",new Object[]{"clearBioMap",fBioMapVarName,fRefSeqVarName});
		}
	}
}
