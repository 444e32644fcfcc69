/*
 * Shows short-read alignments from a MATLAB variable as a per-bin coverage view and a row-packed
 * pileup view, and answers mouse queries (tooltips, status bar, selection, clipboard) over the
 * loaded reads. loadData either refreshes coverage for an already loaded range or sets a new load
 * range, and loadDataFromMatlab starts a coverage fetch first. When fCallFromLoadData is set,
 * CoverageHandler chains into getAlignmentFromMatlab, whose AlignmentHandler packs the returned
 * reads into rows. fIsLoading is set before each worker starts and cleared by each handler, so a
 * new coverage request is refused while one is pending. render records the pileup bounds that
 * getAlignmentAt later uses to turn a mouse y into a row.
 */
package com.mathworks.toolbox.bioinfo.genome.track;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.genome.GenomeController;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.BrowserUIConstants;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.panel.CoverageView;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.panel.PileupView;
import com.mathworks.toolbox.bioinfo.genome.browser.gui.panel.TrackPanel;
import com.mathworks.toolbox.bioinfo.genome.data.Alignment;
import com.mathworks.toolbox.bioinfo.genome.data.Coverage;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignment;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignmentRow;
import com.mathworks.toolbox.bioinfo.genome.settings.CoverageSettingsPanel;
import com.mathworks.toolbox.bioinfo.genome.settings.PileupSettingsPanel;
import com.mathworks.toolbox.bioinfo.genome.track.renderer.CoverageViewRenderer;
import com.mathworks.toolbox.bioinfo.genome.track.renderer.PileupViewRender;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlignmentTrack extends AbstractTrack {

    // ---------------------------------------------------------------------
    // Static constants
    // ---------------------------------------------------------------------
    // Views:
    public static final String PILEUP_VIEW_NAME = "Pileup View";
    public static final String COVERAGE_VIEW_NAME = "Coverage View";

    public static final String MAPPING_QUALITY_THRESHOLD = "MappingQualityThreshold";
    public static final String MAXIMUM_READ_DEPTH_PROPERTY = "MaximumReadDepth";

    public static final int DEFAULT_MAXIMUM_READ_DEPTH = 1000;
    public static final int DEFAULT_MAPPING_QUALITY_THRESHOLD = 20;
    public static final boolean DEFAULT_SHOW_DUPLICATEDREADS = true;
    public static final boolean DEFAULT_FLAG_UNMAPPEDPAIRS = true;
    public static final boolean DEFAULT_SHADE_MISMATCH_BASES = true;

    public static final int DEFAULT_MINIMUM_BASE_QUALITY = 5;
    public static final int DEFAULT_MAXIMUM_BASE_QUALITY = 30;

    public static final boolean DEFAULT_COLOR_BY_STRAND = true;
    public static final double DEFAULT_MAXIMUM_COVERAGE_PERCENT = 100;
    public static final double DEFAULT_MINIMUM_COVERAGE_PERCENT = 0;

    public static final boolean DEFAULT_SHOW_ALLBASES = true;

    /**
     * Pixel height of one pileup row; getRowHeight picks this or COLLAPSED_ROW_HEIGHT, and both
     * height and hit-testing depend on it.
     */
    static public int EXPANDED_ROW_HEIGHT = 14;
    static public int COLLAPSED_ROW_HEIGHT = 4;

    public static Color DEFAULT_SHOW_DUPLICATEDREADS_COLOR = BrowserUIConstants.ALIGNMENT_SHOW_DUPLICATEDREADS_DEFAULT_COLOR;
    public static Color DEFAULT_FLAG_UNMAPPEDPAIRS_COLOR = BrowserUIConstants.ALIGNMENT_FLAG_UNMAPPEDPAIRS_DEFAULT_COLOR;

    // ---------------------------------------------------------------------
    // Private data members
    // ---------------------------------------------------------------------
    // Data
    private List<ReadAlignmentRow> fAlignmentRows;
    /**
     * Binned counts from the most recent successful coverage fetch; stays null until the first one
     * succeeds, and render shows a zoom-in message while it is null.
     */
    private Coverage fCoverageCounts;

    // Renderers:
    private PileupViewRender fTrackRenderPileup;
    private CoverageViewRenderer fCoverageRenderer;

    // Internal data
    private Rectangle fAlignmentRenderRect;
    /**
     * Read last found under the mouse by the tooltip lookup; kept for getMouseOverAlignment.
     */
    private Alignment fMouseOverAlignment;

    // Track specific options.
    private int fMaxReadDepth = DEFAULT_MAXIMUM_READ_DEPTH;
    private int fMappingQualityThreshold = DEFAULT_MAPPING_QUALITY_THRESHOLD;

    private boolean fShowDuplicatedReads = DEFAULT_SHOW_DUPLICATEDREADS;
    private boolean fFlagUnmappedPairs = DEFAULT_FLAG_UNMAPPEDPAIRS;
    private Color fFlagUnmappedPairsColor = DEFAULT_FLAG_UNMAPPEDPAIRS_COLOR;
    private Color fShowDuplicatedReadsColor = DEFAULT_SHOW_DUPLICATEDREADS_COLOR;
    private Color fForwardStrandColor = BrowserUIConstants.FORWARD_STRAND_DEFAULT_COLOR;
    private Color fReverseStrandColor = BrowserUIConstants.REVERSE_STRAND_DEFAULT_COLOR;
    private boolean fShadeMismatchBases = DEFAULT_SHADE_MISMATCH_BASES;

    private int fMinBaseQuality = DEFAULT_MINIMUM_BASE_QUALITY;
    private int fMaxBaseQuality = DEFAULT_MAXIMUM_BASE_QUALITY;

    private double fMinCoveragePercent = DEFAULT_MINIMUM_COVERAGE_PERCENT;
    private double fMaxCoveragePercent = DEFAULT_MAXIMUM_COVERAGE_PERCENT;

    // Status:
    private boolean fIsLoading = false;
    /**
     * Stays false until setShowAllBases changes it, so DEFAULT_SHOW_ALLBASES does not feed this
     * field.
     */
    private boolean fShowAllBases = false;
    private boolean fColorBaseBG = false;
    private boolean fColorByStrand = false;
    private boolean fShowingPileupView = false;
    private boolean fShowingCoverageView = false;
    /**
     * Set only when a new load range starts with a coverage fetch; tells CoverageHandler to go on
     * and fetch alignments afterwards.
     */
    private boolean fCallFromLoadData = false;

    // MATLAB operation:
    private AlignmentWorker fAlignmentWorker = new AlignmentWorker();
    private CoverageWorker fCoverageWorker = new CoverageWorker();

    private final int fAlignmentNLSH = 3;
    private final int fCoverageNLSH = 5;

    /**
     * Bin width of the last coverage request; CoverageHandler builds Coverage with it, so it must
     * not change between the request and its completion.
     */
    private int fBinWidth;

    public AlignmentTrack(String displayName) {
        super(displayName);
        setTrackType(TrackType.SHORT_READ);
        setDataMatlabVariable(displayName);

        setTrackPanel(new TrackPanel(this));

        // Load flag for visible views
        setShowingPileupView(true);
        setShowingCoverageView(true);

        setupTrackSettingPanelList();

        setupDataView();
    }

    // Track setting components
    private void setupTrackSettingPanelList() {
        addSettingsPanel(new CoverageSettingsPanel());
        addSettingsPanel(new PileupSettingsPanel());
    }

    /**
     * Coverage view is inserted at index 0 so it sits before the pileup view whatever order the
     * views are added in.
     */
    public void setupDataView() {
        ArrayList dv = new ArrayList<>();
        if (isShowingCoverageView()) {
            dv.add(0, new CoverageView(getTrackPanel()));
        }

        if (isShowingPileupView()) {
            dv.add(new PileupView(getTrackPanel()));
        }

        getTrackPanel().addDataViews(dv);

    }

    public void repaintPileupView() {
        if (getTrackPanel() != null) {
            getTrackPanel().repaintView(PILEUP_VIEW_NAME);
        }

    }

    public void repaintCoverageView() {
        if (getTrackPanel() != null) {
            getTrackPanel().repaintView(COVERAGE_VIEW_NAME);
        }

    }

    /**
     * Runs the superclass cleanup first, then empties the rows and disposes the coverage counts
     * before unloading.
     */
    public void dispose() {
        super.dispose();
        if (fAlignmentRows != null) {
            fAlignmentRows.clear();
        }

        if (fCoverageCounts != null) {
            fCoverageCounts.dispose();
        }
        
        unload();
    }

    /**
     * Either reuses the current load range and only refreshes coverage, or starts a full fetch for
     * the new range.
     */
    public void loadData(Range range) {
        // Nothing is fetched when the request lies outside the data or a fetch is already running;
        // the load is marked complete so callers are not left waiting.
        if (!(getDataRange().overlaps(range)) || fIsLoading) {
            fIsLoading = false;
            setLoadComplete(true);
            return;
        }

        // The condition reduces to: the load range contains the request and at least one pileup
        // row is loaded. Example: load range 1000–5000 with rows loaded and a request for
        // 2000–3000 only refreshes coverage, since its bins follow the current x-range.
        if ((getLoadRange() != null) && getLoadRange().contains(range) && ((!getLoadRange().contains(range)) || ((fAlignmentRows != null && fAlignmentRows.size() != 0)))) {
            fCallFromLoadData = false;
            loadCoverage();
        } else {
            // Reset load complete state
            setLoadComplete(false);
            // Load data in this range
            loadDataFromMatlab(range);
        }
    }

    /**
     * A new load range always begins with coverage when that view is shown, and alignments follow
     * from CoverageHandler; without the coverage view, alignments are fetched directly.
     */
    private void loadDataFromMatlab(Range range) {

        if (setLoadRange(range)) {
            if (isShowingCoverageView()) {
                fCallFromLoadData = true;
                loadCoverage();
            } else {
                getAlignmentFromMatlab();
            }

        } else {
            // When setLoadRange returns false, only the coverage is fetched again, with no
            // alignment fetch chained.
            fIsLoading = false;
            fCallFromLoadData = false;
            loadCoverage();
        }
    }

    // Load coverage data
    public void loadCoverage() {

        // Guard against overlapping fetches; a coverage request made while another fetch is
        // running is dropped, not queued.
        if (!fIsLoading) {
            getCoverageFromMatlab();
        } 

    }

    private void getCoverageFromMatlab() {

        // Set before the worker starts so that a loadCoverage call made before the handler runs is
        // refused.
        fIsLoading = true;
        
        // Get xRange: it is not necessary load out of visualrange for coverage
        Range xRange = GenomeController.getViewContext().getXRange();
        // Coverage covers only the visible x-range, while alignments use the whole load range.
        fBinWidth = GenomeController.getViewContext().getIntXScale();

        // The bin width never exceeds the data length. Example: a scale of 8000 bases per bin over
        // 3000 bases of data falls back to the width that getRangeBinWidth gives for the data
        // range.
        if (fBinWidth > this.getDataRange().getLength()) {
            fBinWidth = GenomeController.getViewContext().getRangeBinWidth(this.getDataRange());
        }

        // The MATLAB call gets an operation name, the data variable, the visible start and end,
        // and the bin width.
        Object[] args = { "getCoverage", getDataMatlabVariable(), xRange.getStart(), xRange.getEnd(), fBinWidth };

        fCoverageWorker.setMatlabArgs(args);
        fCoverageWorker.start();

    }

    /**
     * Worker that runs the coverage request and reports to a CoverageHandler.
     */
    private class CoverageWorker extends TrackWorker {

        public CoverageWorker() {
            super(new CoverageHandler(), fCoverageNLSH);
        }

    }

    private class CoverageHandler implements CompletionObserver {

        /**
         * fIsLoading is cleared first, on every path, so a later request can start even after a
         * failure.
         */
        public void completed(int status, Object obj) {
            fIsLoading = false;

            if (Matlab.getExecutionStatus(status) != 0) {
                GenomeUtils.log("AlignmentCoverage", 1, "Load coverage failed");
                // The load ends here: no alignment fetch follows a failed coverage fetch.
                fCallFromLoadData = false;
                setLoadComplete(true);
                return;
            } else {
                GenomeUtils.log("AlignmentCoverage", 2, "Load coverage succeed");
            }

            // Result layout: [0] counts per bin, [1] start, [2] end, [3] maximum count, [4] error
            // message, which is empty on success.
            Object[] result = (Object[]) obj;
            // Check is there an error
            if (result[4].equals("")) {
                double[] start = (double[]) result[1];
                double[] end = (double[]) result[2];
                Double maxCount = ((double[]) result[3])[0];
                fCoverageCounts = new Coverage(GenomeUtils.converToIntArray((double[]) result[0]), (int) start[0], (int) end[0], fBinWidth,
                        maxCount.intValue());
            } else {
                // On an error message the earlier fCoverageCounts is kept and the message is shown
                // in a dialog.
                String errMessage = (String) result[4];
                SVMessageUtil.error(GenomeController.getContainingFrame(), GenomeUtils.getResourceString("LOAD.Error"), errMessage);
            }

            if (fCallFromLoadData) {
                // Alignments are fetched only when some bin has a count above zero; with none the
                // load ends here and the track is repainted.
                if (fCoverageCounts != null && fCoverageCounts.getMaxCount() > 0) {
                    getAlignmentFromMatlab();
                } else {
                    setLoadComplete(true);
                
                    // repaint alignment track
                    repaintTrack();
                }
            } else {
                setLoadComplete(true);
                
                // repaint alignment track
                repaintTrack();
            }
        }
    }

    /**
     * Builds the tooltip HTML for the view under the mouse; the coverage form "Counts: …
     * <br>Location: …" is what setStatusText later cuts apart.
     */
    private String getValueStringAt(String viewName, double position, int y) {
        if (viewName.equals(PILEUP_VIEW_NAME)) {
            // Also records the read under the mouse for getMouseOverAlignment, or null when none
            // is there.
            fMouseOverAlignment = getAlignmentAt(position, y);
            return (fMouseOverAlignment == null) ? "" : fMouseOverAlignment.getValueString(position);
        } else if (viewName.equals(COVERAGE_VIEW_NAME) && (fCoverageCounts != null)) {
            return "Counts: " + GenomeUtils.LOCATION_FORMATTER.format(fCoverageCounts.getCount((int) position)) + " <br>Location: "
                    + GenomeUtils.LOCATION_FORMATTER.format((int) position);
        }
        return "";
    }

    public int getHeight() {
        // Visible rows are capped at the maximum read depth, with 90 pixels added and 100 as the
        // floor. Example: 50 expanded rows give 50*14+90 = 790; with no rows loaded, 1*4+90 = 94
        // collapsed, which is raised to 100.
        return Math.max(100, Math.min(getNLevels(), getMaximumReadDepth()) * getRowHeight() + 20 + 70);
    }

    private int getNLevels() {
        // Counts one level when no rows are loaded, so the height never drops to the bare margins.
        return (fAlignmentRows == null) ? 1 : fAlignmentRows.size();
    }

    private int getRowHeight() {
        return isExpanded() ? EXPANDED_ROW_HEIGHT : COLLAPSED_ROW_HEIGHT;
    }

    /**
     * Returns null until a pileup has been rendered, because the row is measured from the last
     * render rectangle.
     */
    public Alignment getAlignmentAt(double position, int y) {
        if ((fAlignmentRows == null) || fAlignmentRows.isEmpty() || (fAlignmentRenderRect == null)) {
            return null;
        }

        int rowHeight = getRowHeight();
        // Example: render rectangle top at 20, mouse y at 50, expanded rows of 14 pixels give row
        // (50-20)/14 = 2.
        int row = (y - fAlignmentRenderRect.y) / rowHeight;

        if (row < 0 || row >= fAlignmentRows.size()) {
            return null;
        }

        List<Alignment> alignments = fAlignmentRows.get(row).getAlignments();

        // xScale is bases per pixel, as the pixel-to-base conversions in this class show, so every
        // read gets a hit width of at least two pixels and very short reads can still be picked.
        double labelWidth = 2.0 * GenomeController.getViewContext().getXScale();
        return getAlignmentFeatureAt(position, labelWidth, alignments);
    }

    /**
     * Binary search over a row's reads, ordered by start, for the read whose span (at least
     * labelWidth) covers position; an empty list returns null.
     */
    private Alignment getAlignmentFeatureAt(double position, double labelWidth, List<Alignment> features) {
        int start = 0;
        int end = features.size();
        while (start != end) {
            int mid = (start + end) / 2;
            Alignment feature = features.get(mid);
            double s = feature.getStart();
            // Reads at or right of mid start at or before position, so the search moves right
            // unless this read covers it.
            if (position >= s) {
                if (position <= s + Math.max(labelWidth, feature.getLength())) {
                    return features.get(mid);
                } else if (mid == start) {
                    return null;
                }
                start = mid;
            } else {
                end = mid;
            }
        }
        return null;
    }

    public List<ReadAlignmentRow> getAlignmentRows() {
        return fAlignmentRows;
    }

    // Get alignment data from matlab:
    private void getAlignmentFromMatlab() {
        // Cleared here so that this fetch's completion never triggers another chained fetch.
        fCallFromLoadData = false;
        fIsLoading = true;
        // Replaces the rows with an empty list so the pileup shows nothing old while the fetch
        // runs; the capacity is only a size hint.
        fAlignmentRows = new ArrayList<ReadAlignmentRow>(fMaxReadDepth);

        Object[] args = { "getCompactAlignment", getDataMatlabVariable(), getLoadRange().getStart(), getLoadRange().getEnd() };
        fAlignmentWorker.setMatlabArgs(args);

        // Wake up MATLAB data fetching thread
        fAlignmentWorker.start();
    }

    /**
     * Worker that runs the alignment request and reports to an AlignmentHandler.
     */
    private class AlignmentWorker extends TrackWorker {

        public AlignmentWorker() {
            super(new AlignmentHandler(), fAlignmentNLSH);
        }
    }

    private class AlignmentHandler implements CompletionObserver {

        public void completed(int status, Object obj) {
            // Load completion is signalled on every path, failed or not, at the end of this
            // method.
            fIsLoading = false;
            // Handle Matlab execution error
            if (Matlab.getExecutionStatus(status) != 0) {
                GenomeUtils.log("AlignmentTrack", 1, "Load alignments failted");
            } else {
                GenomeUtils.log("AlignmentTrack", 2, "Load alignments successed");
                // Result layout: [0] reads, [1] row numbers as packed by packAlignments, [2] error
                // message, which is empty on success.
                Object[] result = (Object[]) obj;
                if (result[2].equals("")) {
                    packAlignments((ReadAlignment[]) result[0], 
                    		GenomeUtils.converToIntArray((double[]) result[1]));
                } else if (!result[2].equals("No reads found")) {
                	String errMessage = (String)result[2];
                	SVMessageUtil.error(GenomeController.getContainingFrame(), GenomeUtils.getResourceString("LOAD.Error"), errMessage);
                }
            }

            setLoadComplete(true);

        }

    }

    // Packs alignment data into rows; row[0] holds the row count, row[i + 1] the 1-based row of alignment i
    private void packAlignments(ReadAlignment[] alignments, int[] row) {
        GenomeUtils.log("Load alignment",1,"AlignmentLoad: " + alignments[0].getReadSequence()); 
        
        // The count is only used as the list capacity; rows are added as reads name them.
        int rowAmount = row[0];
        fAlignmentRows = new ArrayList<ReadAlignmentRow>(rowAmount);
        ReadAlignmentRow curRow = new ReadAlignmentRow(0);
        // Row 0 always exists, even if no read is assigned to it.
        fAlignmentRows.add(0, curRow);
        
        for (int i=0; i < alignments.length; i++) {
            // Row numbers from MATLAB are 1-based and become 0-based list indices here.
            int m = row[i + 1] - 1;
            if (m < fAlignmentRows.size()) {
                curRow = fAlignmentRows.get(m);
                if (curRow == null) {
                    curRow = new ReadAlignmentRow(m);
                    fAlignmentRows.add(curRow);
                }
            } else {
                curRow = new ReadAlignmentRow(m);
                fAlignmentRows.add(curRow);
            }
            curRow.addAlignment(alignments[i]);
        }

    }

    public void render(String viewName, Graphics2D g, Rectangle rect) {
        if (viewName.equals(PILEUP_VIEW_NAME)) {
            // A copy of the pileup bounds is saved before any drawing, even when only the zoom-in
            // message is drawn, because getAlignmentAt measures rows from it.
            fAlignmentRenderRect = new Rectangle(rect);
            if ((isShowingPileupView() && (getTrackPanel() != null))) {
                // Reads are drawn only inside the view context's visible range; otherwise a
                // zoom-in message is shown.
                if ((fAlignmentRows != null) && GenomeController.getViewContext().isWithinVisibleRange()) {
                    renderPileupView(g, rect);
                } else {
                    g.drawString(GenomeUtils.getResourceString("pileup_view_need_to_zoomin_message"), 100, 30);
                }
            }
        } else if (viewName.equals(COVERAGE_VIEW_NAME) && isShowingCoverageView()) {
            if (fCoverageCounts == null) {
                g.drawString(GenomeUtils.getResourceString("coverage_view_need_to_zoomin_message"), 100, 10);
            } else {
                renderCoverageView(g, rect);
            }
        }
    }

    // Render Pileup View
    private void renderPileupView(Graphics2D g, Rectangle rect) {
        // The renderer is created on first use and then reused for every paint.
        if (fTrackRenderPileup == null) {
            fTrackRenderPileup = new PileupViewRender(this);
        }
        fTrackRenderPileup.render(g, rect, fAlignmentRows);
    }

    // Render Coverage View
    private void renderCoverageView(Graphics2D g, Rectangle rect) {
        if (fCoverageRenderer == null) {
            fCoverageRenderer = new CoverageViewRenderer(this);
        }
        // The fourth argument is passed as 1 on every call, and the minimum and maximum percents
        // come from the coverage settings.
        fCoverageRenderer.render(g, rect, fCoverageCounts, 1, getMinimumCoveragePercent(), getMaximumCoveragePercent());
    }

    // Pop up menu options
    // Copy Read Detail
    public void copyReadDetailsToClipboard(int x, int y) {

        // Turns the mouse x pixel into a base position: origin plus bases per pixel times x.
        int basePos = (int) (GenomeController.getViewContext().getXOrigin() + GenomeController.getViewContext().getXScale() * x);
        Alignment feature = getAlignmentAt(basePos, y);
        if (feature != null) {
            StringBuffer details = new StringBuffer();
            // The tooltip text is turned from HTML line breaks into plain newlines for the
            // clipboard.
            details.append(feature.getValueString(basePos).replace("<br>", "\n"));
            details.append("\n");
            details.append("Alignment start position = ");
            details.append(GenomeController.getGenomeModel().getReferenceName());
            details.append(":");
            // The start is shown as getStart() + 1, the same way getDetailsStringBuffer shows it.
            details.append(feature.getStart() + 1);
            details.append("\n");
            details.append(feature.getReadSequence());
            StringSelection selection = new StringSelection(details.toString());
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            clipboard.setContents(selection, null);
        }

    }

    // Highlight reads
    public void selectRead(boolean on, int x, int y) {
        int bp = (int) (GenomeController.getViewContext().getXOrigin() + GenomeController.getViewContext().getXScale() * x);
        Alignment t = getAlignmentAt(bp, y);
        if (t != null) {
            t.setSelected(on);
        }
    }

    /**
     * Toggles the selection of the clicked read; clicking empty space changes nothing.
     */
    public void selectClickedRead(int x, int y) {

        int basePos = (int) (GenomeController.getViewContext().getXOrigin() + GenomeController.getViewContext().getXScale() * x);
        Alignment feature = getAlignmentAt(basePos, y);
        if (feature != null) {
            feature.setSelected(!feature.isSelected());

        }
    }

    // Update status bar
    public void setStatusText(String viewName, String value, int basePosition) {
        if (viewName.equals(PILEUP_VIEW_NAME)) {
            int indexName = value.indexOf("Read name");
            int indexBreak1 = value.indexOf("<br>", indexName);
            int indexBase = value.indexOf("<br>Alignment start");
            // A value with no read name, such as empty space, resets the status bar to the track
            // label.
            if (indexName < 0) {
                GenomeController.getInstance().changeStatusReadName("Alignment track");
                GenomeController.getInstance().changeStatusReadBase(" ");
            } else {
                // The name starts 12 characters after the "Read name" label, which skips the label
                // and its separator, and ends at the next "<br>".
                GenomeController.getInstance().changeStatusReadName(value.substring(indexName + 12, indexBreak1));
                if (indexBase > 0) {
                    int indexShown = value.indexOf("Base = ");
                    if (indexShown > 0) {
                        // Shows the single character after "Base = ", which is 7 characters long.
                        GenomeController.getInstance().changeStatusReadBase(value.substring(indexShown + 7, indexShown + 8));
                    } else {
                        GenomeController.getInstance().changeStatusReadBase(" ");
                    }
                } else {
                    GenomeController.getInstance().changeStatusReadBase(" ");
                }
                GenomeController.getInstance().changeStatusBasePosition(GenomeUtils.LOCATION_FORMATTER.format(basePosition));
            }
        } else if (viewName.equals(COVERAGE_VIEW_NAME)) {
            int indexCounts = value.indexOf("Counts:");
            int indexPos = value.indexOf("<br>Location:");
            if (indexCounts < 0) {
                GenomeController.getInstance().changeStatusReadName("Alignment track");
                GenomeController.getInstance().changeStatusReadBase(" ");
            } else {
                // Everything before "<br>Location:" goes to the status bar, for example "Counts:
                // 12 ".
                GenomeController.getInstance().changeStatusReadName(value.substring(0, indexPos));
                GenomeController.getInstance().changeStatusReadBase(" ");
                GenomeController.getInstance().changeStatusBasePosition(GenomeUtils.LOCATION_FORMATTER.format(basePosition));
            }
        }
    }

    /**
     * Returns an empty buffer when no read is selected; the header is added only with the first
     * selected read. Needs loaded rows, because fAlignmentRows is read without a null check.
     */
    public StringBuffer getDetailsStringBuffer() {
        StringBuffer temp = new StringBuffer();

        Iterator<ReadAlignmentRow> it = fAlignmentRows.iterator();
        while (it.hasNext()) {

            ReadAlignmentRow row = it.next();

            Iterator<Alignment> it1 = row.getAlignments().iterator();
            while (it1.hasNext()) {
                Alignment fea = it1.next();
                if (fea.isSelected()) {
                    if (temp.length() == 0) {
                        temp = new StringBuffer("Details of selected reads:");
                    }
                    temp.append("\n\n");
                    temp.append(fea.getDetailsString());
                    temp.append("\n");
                    temp.append("Alignment start position = " + GenomeController.getGenomeModel().getReferenceName());
                    temp.append(":");
                    temp.append(fea.getStart() + 1);
                    temp.append("\n");
                    temp.append(fea.getReadSequence());
                    temp.append("\n\n");

                }

            }

        }
        return temp;
    }

    public Alignment getMouseOverAlignment() {
        return fMouseOverAlignment;
    }

    public String getTrackTooltipText(String viewName, Point p) {
        double basePos = GenomeController.getViewContext().getXOrigin() + GenomeController.getViewContext().getXScale() * p.x;
        StringBuffer tip = new StringBuffer();
        tip.append("<html>");
        String tipValue = getValueStringAt(viewName, basePos, p.y);
        // Falls back to the track name and the base position when nothing lies under the mouse.
        if ((tipValue == null) || tipValue.equals("")) {
            tip.append(getDisplayName() + "<br>");
            tip.append("<br>Location: ");
            tip.append(GenomeUtils.LOCATION_FORMATTER.format((int) basePos));
        } else {
            tip.append(tipValue);
        }
        tip.append("</html>");
        return tip.toString();
    }

    /**
     * Clears the selection of every loaded read; does nothing before any rows exist.
     */
    public void clearAllSelections() {
        if (fAlignmentRows == null) {
            return;
        }

        Iterator<ReadAlignmentRow> it = fAlignmentRows.iterator();
        while (it.hasNext()) {

            ReadAlignmentRow row = it.next();
            Iterator<Alignment> it1 = row.getAlignments().iterator();
            while (it1.hasNext()) {
                Alignment fea = it1.next();
                if (fea.isSelected()) {
                    fea.setSelected(false);
                }
            }
        }

    }

    /*********************************************************************************************************************************************************
     * Display options of this alignment track
     * 
     *********************************************************************************************************************************************************/
    public Color getShowDuplicatedReadsColor() {
        return fShowDuplicatedReadsColor;
    }

    public void setShowDuplicatedReadsColor(Color color) {
        fShowDuplicatedReadsColor = color;
    }

    public Color getFlagUnmappedPairsColor() {
        return fFlagUnmappedPairsColor;
    }

    public void setFlagUnMappedPairsColor(Color color) {
        fFlagUnmappedPairsColor = color;
    }

    public Color getForwardStrandColor() {
        return fForwardStrandColor;
    }

    public void setForwardStrandColor(Color color) {
        fForwardStrandColor = color;
    }

    public Color getReverseStrandColor() {
        return fReverseStrandColor;
    }

    public void setReverseStrandColor(Color color) {
        fReverseStrandColor = color;
    }

    public boolean isShowDuplicatedReads() {
        return fShowDuplicatedReads;
    }

    /**
     * The Boolean argument is unboxed, so passing null throws NullPointerException; the same holds
     * for each Boolean or Integer setter below.
     */
    public void setShowDuplicatedReads(Boolean show) {
        fShowDuplicatedReads = show;
    }

    public boolean isFlagUnmappedPairs() {
        return fFlagUnmappedPairs;
    }

    public void setFlagUnmappedPairs(Boolean flag) {
        fFlagUnmappedPairs = flag;
    }

    public boolean isShadeMismatchBases() {
        return fShadeMismatchBases;
    }

    public void setShadeMismatchBases(Boolean shade) {
        fShadeMismatchBases = shade;
    }

    public boolean isShowAllBases() {
        return fShowAllBases;
    }

    public void setShowAllBases(Boolean show) {
        fShowAllBases = show;
    }

    public boolean isColorByStrand() {
        return fColorByStrand;
    }

    public void setColorByStrand(Boolean colorByStrand) {
        fColorByStrand = colorByStrand;
    }

    public boolean isColorBaseBG() {
        return fColorBaseBG;
    }

    public void setColorBaseBG(Boolean colorBaseBG) {
        boolean toRepaint = fColorBaseBG;
        fColorBaseBG = colorBaseBG;
        if (toRepaint != fColorBaseBG) {
        }
    }

    public boolean isShowingPileupView() {
        return fShowingPileupView;
    }

    public void setShowingPileupView(Boolean showing) {
        fShowingPileupView = showing;

    }

    public boolean isShowingCoverageView() {
        return fShowingCoverageView;
    }

    public void setShowingCoverageView(Boolean showing) {
        fShowingCoverageView = showing;
    }

    public int getMappingQualityThreshold() {
        return fMappingQualityThreshold;
    }

    public void setMappingQualityThreshold(Integer mappingQualityThreshold) {
        // Listeners are told only on a real change, and the old value is always sent as null.
        if (fMappingQualityThreshold != mappingQualityThreshold) {
            fMappingQualityThreshold = mappingQualityThreshold;
            firePropertyChange(MAPPING_QUALITY_THRESHOLD, null, fMappingQualityThreshold);
        }
    }

    public int getMaximumReadDepth() {
        return fMaxReadDepth;
    }

    /**
     * Only a real change fires MAXIMUM_READ_DEPTH_PROPERTY; the new depth also caps the row count
     * that getHeight uses.
     */
    public void setMaximumReadDepth(int maxReads) {
        if (fMaxReadDepth != maxReads) {
            fMaxReadDepth = maxReads;
            firePropertyChange(MAXIMUM_READ_DEPTH_PROPERTY, null, fMaxReadDepth);
        }
    }

    public int getMaximumBaseQuality() {
        return fMaxBaseQuality;
    }

    /**
     * Unlike the threshold and depth setters, the base-quality and coverage-percent setters fire
     * no property change.
     */
    public void setMaximumBaseQuality(int fMaxBaseQuality) {
        this.fMaxBaseQuality = fMaxBaseQuality;
    }

    public int getMinimumBaseQuality() {
        return fMinBaseQuality;
    }

    public void setMinimumBaseQuality(int fMinBaseQuality) {
        this.fMinBaseQuality = fMinBaseQuality;
    }

    /**
     * Passed to the coverage renderer on each paint, so a change shows at the next repaint.
     */
    public double getMinimumCoveragePercent() {
        return fMinCoveragePercent;
    }

    public void setMinimumCoveragePercent(double fMinCoveragePercent) {
        this.fMinCoveragePercent = fMinCoveragePercent;
    }

    public double getMaximumCoveragePercent() {
        return fMaxCoveragePercent;
    }

    public void setMaximumCoveragePercent(double fMaxCoveragePercent) {
        this.fMaxCoveragePercent = fMaxCoveragePercent;
    }

}
