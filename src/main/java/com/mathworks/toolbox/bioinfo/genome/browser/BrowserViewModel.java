package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.toolbox.bioinfo.api.AbstractModel;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.track.CoverageTrack;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

import java.awt.Color;

/**
 * Holds the horizontal view state: scale, origin, zoom and tiling, plus the display, load and
 * BioMap ranges. Every change is announced as a property event.
 */
public class BrowserViewModel extends AbstractModel {
    
    public static final double DEFAULT_VISIBLERANGE_THRESHOLD=10.0;
    
    public static final int DEFAULT_MAXIMUMREAD_DEPTH = 1000;
    
    public static final int DEFAULT_MAPPINGQUALITY_THRESHOLD = 20;
    
    public static final boolean DEFAULT_SHOW_DUPLICATEDREADS = true;
    
    public static final Color DEFAULT_SHOW_DUPLICATEDREADS_COLOR = Color.RED;
    
    public static final boolean DEFAULT_FLAG_UNMAPPEDPAIRS = true;

    public static final Color DEFAULT_FLAG_UNMAPPEDPAIRS_COLOR = Color.CYAN;
    
    public static final boolean DEFAULT_SHADE_MISMATCH_BASES = true;
    
    public static final int DEFAULT_MINIMUM_BASE_QUALITY = 5;
    
    public static final int DEFAULT_MAXIMUM_BASE_QUALITY = 30;
    
    public static final int DEFAULT_MAXIMUM_RANGE_WIDTH = 10000;
    
    public static final int REF_SEQUENCE_TRACK_HEIGHT = 14;  

    // Pixels per tile
    public static final int PIXELS_PER_TILE = 700;
    
    public static final Color DEFAULT_GRAY = new Color(102, 102, 102);
    
    /**
     * Divides natural logs to give base-2 logs for zoom levels.
     */
    private static double LN2 = Math.log(2.0);
    
    private boolean fIsXScaleValid = false;
    
    private boolean fIsStretched = false; // flag to indicate whether or not the data panel width is 
                                          // stretched beyond what is necessary to show max resolution,
                                          // in which case drawing routines need to draw the visible
                                          // region one base at a time
    
    // Plot one unit in X dimension for every xScale pixels
    private double fXOrigin = 0; // always in user-defined space
    /**
     * Reference units per pixel. computeXScale divides the reference length by a pixel count, so
     * 1,400,000 bases over 1400 pixels gives 1000.
     */
    private double fXScale;
    
    // Analog of tile number in 2D space
    // Analog of zoom in zooming camera lens in 3D space
    private int fMinZoom = 0;
    private int fZoom = 0;
    private int fMaxZoom;
    
    // Nr visible tiles = Math.pow(2, zoom)
    // on each zoom increment, double nr tiles, double scale
    private int fNTiles = 1;
    private double fMaxPixels; // number of pixels represented by the number of visible tiles
    
    // Location of current X value in units of pixels
    private double fPositionInPixel;
    
    /** Reference to controlling instance of class {@code BrowserController}. */
    private BrowserController fController;
    
    private Range fDisplayRange = new Range(0,0);
    
    private Range fLoadRange = new Range(0,0);
    
    private Range fBioMapRange = new Range(0,0);
    
    // Actual number of pixels visible in the data panel
    private int fDataPanelWidth;
    
    // Length of reference sequence
    private int fReferenceLength;
    
    // start reading data after two observes updating XRange finishes
    // (XScale for data panel, relative XSale for track panels) based on ReadyToPaint Flag 
    private boolean fReadyToPaint = false;
 
    // Mouse position in pixels
    private int fMousePositionInPixels;
    
    // Limiting the parameter XLoadRange 
    private int fLExpandLoadLength;
    /**
     * Expansions left by the last load-range computation. The next computation subtracts their sum
     * from its half-length before it recomputes them.
     */
    private int fRExpandLoadLength;
    
    private String fBioMapVarName;
    
    /**
     * While true, every display-range change in setXRange also recomputes the load range.
     */
    private boolean fResetLoadRange = true;
    
    /** Creates a new instance of {@code BrowserViewModel}. */
    public BrowserViewModel(BrowserController controller, String varName) {
        
        fController = controller;
        fController.addModel(this);
        initDefault();  
        fBioMapVarName = varName;
    }
    
    public void initDefault() {

        // Initialize all member variable defaults
        setMaximumZoom(25);
        // Here the panel width and reference length are still 0, so the scale comes out as 0 and
        // the origin as 1. setDataPanelWidth and setXReferenceLength supply the real values.
        setXScale(computeXScale());
        setXOrigin(1.0);
        setZoom(0);
        setXRange(computeXRange());
  
        setMaximumPixels(computeTotalTilePixels());
        
    }
    
    public boolean isReadyToPaint() { 
        return fReadyToPaint; 
    }
    
    public void setReadyToPaint(Boolean readyToPaint) {
        boolean oldReadyToPaint = this.fReadyToPaint;
        this.fReadyToPaint = readyToPaint;
        firePropertyChange("ReadyToPaint", oldReadyToPaint, this.fReadyToPaint);
    }
    
    private boolean isResetLoadRange() { return fResetLoadRange; }
    
    private void setResetLoadRange(boolean resetLoadRange) {
        this.fResetLoadRange = resetLoadRange;
    }
    
    public void setShiftXOrigin(Double shift) {
        double d = shift * getXScale();
        setXOrigin(fXOrigin + d);
    }
    
    public double getXOrigin() {
        return fXOrigin;
    }
    
    public void setShiftXCenter(Double shift) {
        double d = shift * getXScale();
        setXCenter(fXOrigin + d);
    }
    
    public void setXOrigin(Double xOrigin) {
        double oldXOrigin = this.fXOrigin;
        this.fXOrigin = computeXOrigin(xOrigin);
        // The XOrigin event fires only when clamping leaves a different origin; the range also
        // follows a zoom that leaves the origin where it was.
        if(this.fXOrigin != oldXOrigin) {
            setXRange(computeXRange());
            firePropertyChange("XOrigin", oldXOrigin, this.fXOrigin);
        } else if (!computeXRange().equals(fDisplayRange)) {
            setXRange(computeXRange());
        }
    }
    
    // Sets the origin without clamping it to the reference bounds
    public void setInitXOrigin(Double xOrigin) {
        double oldXOrigin = this.fXOrigin;
        // Unlike setXOrigin, this does not clamp, and the event fires even when the value is
        // unchanged.
        this.fXOrigin = xOrigin;
        setXRange(computeXRange());
        firePropertyChange("XOrigin", oldXOrigin, this.fXOrigin);
        
    }
    
    public Range getBioMapRange() {
        return fBioMapRange;
    }
    
    public void setBioMapRange(Range bioMapRange) {
        fBioMapRange = bioMapRange;
        firePropertyChange("BioMapRange", null, fBioMapRange);
    }
    
    private Range computeXRange() {
        return new Range((int)Math.round(getXOrigin()), (int)Math.round(getXEnd()));
    }
    
    public Range getXRange() {
        return fDisplayRange;
    }
    
    public void setXRange(Range displayRange) {
        // The display range is stored before setLoadXRange runs, because computeLoadRange centres
        // on it. Once the BioMap branch of setLoadXRange clears the reset flag, display changes
        // stop moving the load range until the first branch sets the flag again.
        Range oldDisplayRange = this.fDisplayRange;
        this.fDisplayRange = displayRange;
        
        // If use scroll bar to scroll DataPanel
        // No XLoadRange firing until BioMapRange returns or jump to BioMapRange        
        if (isResetLoadRange())
            setLoadXRange(this.fDisplayRange);

        firePropertyChange("XRange", oldDisplayRange, this.fDisplayRange);
        
    }
    
    // The XLoadRange recorded in BrowserViewModel acts as position 
    // that DataPanel remeber the display range (starting position),
    // This position should be show on DataPanel first after finishing reading BioMap.
    // ----------------------------------------------------------------------------
    // XLoadRange in other moddles only used in the other panels/track panels
    // The information includes BioBlock, Read, TrackPanelprefers
    // and ChromPlot(BioMap) range, the range is relative to BioMap Range.
    public void setLoadXRange(Range loadRange) {     
        // Scrolling DataPanel ByPixel only, setResetLaodRange might not work here
        if (!fLoadRange.equals(loadRange) && 
                !fLoadRange.contains(loadRange) &&
                (loadRange.getLength() <= BIPreference.getVisibleRangeThreshold()*1000)) { 
            // Reached only when the new range is neither equal to nor inside the current one, and
            // is no longer than threshold*1000 (10000 for a threshold of 10). A still-initial
            // (0,0) load range is replaced first, so its length seeds the computation.
            if (fLoadRange.equals(new Range(0,0)))
                fLoadRange = loadRange;
            fLoadRange = computeLoadRange(fLoadRange.getLength());
            setResetLoadRange(true);
            firePropertyChange("LoadXRange", null, fLoadRange);
        }
        else if ((fBioMapRange.getLength() > 0) &&
                fBioMapRange.getLength() <= BIPreference.getVisibleRangeThreshold()*1000)
            {          
            // Reached when the first test fails, including when loadRange is already covered,
            // provided the BioMap range is non-empty and within the threshold. The view is then
            // recentred on the BioMap range.
            Range oldLoadRange = fLoadRange;
            // On initialization, XLoadRage = DisplayRange(0,0) and BioMapRange(1,...)
            // Then expanded initialized XLoadRange = DisplayRange
            // Fire this new XLoadRange to other panels (MainPanel.java)
            if (fLoadRange.equals(new Range(0,0)))
                fLoadRange = fBioMapRange;
            // Compute expanded XLoadRange
            fLoadRange = computeBLoadRange(fBioMapRange);
            // This must be cleared before setXCenter below. That call reaches setXRange, which
            // with the flag false does not re-enter setLoadXRange.
            setResetLoadRange(false);
            // Update all other panels based on new XLoadRange
            firePropertyChange("LoadXRange", null, fLoadRange);
            // Move the center of DataPanel to the center of the BioMap range
              setXCenter(getRangeCenter(fBioMapRange));
        }
    }
    
    // Expand the load range to double side. 
    // InvisibleLength can be positive, 0, negative 
    // positive: InvisibleLength = (loadRange.getLength() - getDataPanelWidth())/2;
    // 0: When zoom to threshold range, InvisibleLength = 0 is larger bound, don't need to expand.
    // negative: When zoom in beyond threshold, invisibleLength = (DefaultLoadRange - FrameLength)/2;
    private Range computeLoadRange(int baseLength) {
        // The threshold (kb) is turned into bases before the cast, so 10.5 gives a minimum
        // half-length of 5250. invisibleLength uses the previous call's expansions, so
        // those are recomputed only afterwards.
        int facotr = 2, leftLimit = 0, rightLimit = getXReferenceLength();
        
        int invisibleLength = Math.max(baseLength/facotr - (fLExpandLoadLength 
                + fRExpandLoadLength), (int) (BIPreference.getVisibleRangeThreshold()*1000)/facotr);
        
        // Each side expands by half the display length, capped at 4000. Example with threshold 10,
        // no earlier expansions, a load length up to 10000, display start 20000 and length 2000:
        // expansions are 1000, left is 20000+1000-5000-1000=15000, and right is
        // 15000+10000+1000=26000.
        fLExpandLoadLength = Math.min(8000, 
                fDisplayRange.getLength())/facotr;
        fRExpandLoadLength = fLExpandLoadLength;
        
        // leftLoad, rightLoad Ranges can be constrained by either leftLimit and
        // rightLimit or threshold
        int leftRange = Math.max(leftLimit, fDisplayRange.getStart()
                + fDisplayRange.getLength()/facotr - invisibleLength - fLExpandLoadLength);
        int rightRange = Math.min(leftRange + 2*invisibleLength + fRExpandLoadLength, rightLimit); 
        //just 2*, avoid moving +-1
        
        if (leftRange == 0)
            fLExpandLoadLength = 0;
        
        // At a reference end the expansion is reset to what was actually added: 0 on the left, the
        // remainder past 2*invisibleLength on the right.
        if (rightRange == rightLimit)
            fRExpandLoadLength = rightLimit - leftRange - 2*invisibleLength;
        
                         
        return new Range(leftRange, rightRange);
    }
    
    // Base on BioMapRange
    private Range computeBLoadRange(Range bioMapRange) {
        // Same rule as computeLoadRange, but centred on the BioMap range, with expansions taken
        // from its length. The half-length still starts from the current load range, which the
        // caller may have just set to the BioMap range.
        int baseLength = fLoadRange.getLength();
        
        int facotr = 2, leftLimit = 0, rightLimit = getXReferenceLength();
        
        int invisibleLength = Math.max(baseLength/facotr - (fLExpandLoadLength 
                + fRExpandLoadLength), (int) (BIPreference.getVisibleRangeThreshold()*1000)/facotr);
        
        
        fLExpandLoadLength = Math.min(
                8000, 
                bioMapRange.getLength())/facotr;
        
        fRExpandLoadLength = fLExpandLoadLength;

        
        int leftRange = Math.max(leftLimit, bioMapRange.getStart()
                + bioMapRange.getLength()/facotr - invisibleLength - fLExpandLoadLength);
        
        int rightRange = Math.min(leftRange + 2*invisibleLength + fRExpandLoadLength, rightLimit); 
        //just 2*, avoid moving +-1
        
        if (leftRange == 0)
            fLExpandLoadLength = 0;
        
        if (rightRange == rightLimit)
            fRExpandLoadLength = rightLimit - leftRange - 2*invisibleLength;
        
                         
        return new Range(leftRange, rightRange);
    }
    

    // fXScale is data-panel window-coordinate-system-specific
    private double computeXOrigin(double xOrigin) {
        
        int numPixels = (int) Math.round(getDataPanelWidth()*getXScale());
        // numPixels is the visible span in reference units: 1000 pixels at scale 2 is 2000, so a
        // 10000 reference caps the origin at 8001, which shows the last base (1-based, end
        // included). max is applied last, so a reference shorter than the window yields 1.
        return Math.max(1, Math.min(xOrigin, getXReferenceLength() - numPixels + 1));
    }
    
    public double getXScale() {
        
        // A negative scale is reported and marked invalid but is still returned.
        if (fXScale < 0) {
            setXScaleValid(false);
            System.err.println("Negative scale");
        }
            
        return fXScale;
    }
    
    public void setXScale(Double xScale) {
        double oldXScale = this.fXScale;
        this.fXScale = xScale;
        firePropertyChange("XScale", oldXScale, this.fXScale);
        
    }
    
    public int getZoom() {
        return fZoom;
    }
    
    public void setZoom(Integer zoom) {
        int oldZoom = this.fZoom;
        
        // Only the upper bound is enforced here; the minimum is applied to the tile count. The
        // scale is marked invalid, not recomputed; setZoomAndScale does both.
        this.fZoom = Math.min(getMaximumZoom(), zoom);
        if (oldZoom != this.fZoom) {
            setNTiles(computeNVisibleTiles(Math.max(fMinZoom, this.fZoom)));
            setMaximumPixels(computeTotalTilePixels());
            setXScaleValid(false);

            firePropertyChange("Zoom", oldZoom, this.fZoom);
        }
    }
    
    private int getNTiles() {
        return fNTiles;
    }
    
    private void setNTiles(Integer nTiles) {
        fNTiles = nTiles;
    }
  
    // Number of distinct tiles visible for user to zoom on
    // at a given zoom level -- this is also the number of 
    // tileset units in the X direction
    // Nr visible tiles = Math.pow(2, zoom)
    private int computeNVisibleTiles(int zoom) {        
        // Zoom 0 is one tile; zoom 10 is 1024 tiles.
        return (int)Math.pow(2.0, zoom);
    }
    
    // Number of visible tiles times the tile width in pixels
    private double computeTotalTilePixels() {
        return (double)getNTiles() * (double)PIXELS_PER_TILE;
    }
    
    public int getMaximumZoom() {
        return fMaxZoom;
    }
    
    public void setMaximumZoom(Integer maximumZoom) {
        int oldMaxZoom = this.fMaxZoom;
        this.fMaxZoom = maximumZoom;
        firePropertyChange("MaximumZoom", oldMaxZoom, this.fMaxZoom);
    }
    
    public int getMinimumZoom() {
        return fMinZoom;
    }
    
    public void setMinimumZoom(Integer minimumZoom) {
        int oldMinZoom = this.fMinZoom;
        this.fMinZoom = minimumZoom;
        firePropertyChange("MinimumZoom", oldMinZoom, this.fMinZoom);
    }
    
    /**
     * 
     * @param zoom
     * @param position Value (in user-defined space) to center display-centered
     *                 at next zoom.
     */
    public void zoomTo(int zoom, double position) {
        // The zoom and scale change first, so that setXCenter converts the position using the new
        // scale. A position outside the BioMap range is replaced by that range's centre.
        setZoomAndScale(zoom);
        if (!fBioMapRange.contains((int) position))
            position = getRangeCenter(fBioMapRange);
        
        setXCenter(position);
    }
    
    public double getPositionByPixel() {
        return fPositionInPixel;
    }
   
    public void setPositionByPixel(Integer pixel) {
       double oldPositionInPixel = this.fPositionInPixel;
       // Converts a pixel to reference coordinates: origin 1000, scale 2 and pixel 50 give 1100.
       this.fPositionInPixel = getXOrigin() + getXScale() * pixel;
       firePropertyChange("PositionByPixel", oldPositionInPixel, this.fPositionInPixel);
    }
    

    public double getMousePositionInPixels() {
        return fMousePositionInPixels;
    }
   
    public void setMousePositionInPixels(Integer pixels) {
       double oldMousePositionInPixels = this.fMousePositionInPixels;
       this.fMousePositionInPixels = pixels;
       firePropertyChange("MousePositionInPixels", oldMousePositionInPixels, 
               this.fMousePositionInPixels);
    }
    
    public void setIncrementZoom(Integer increment) {
        // The centre is evaluated before the zoom changes, so the zoom is about the current
        // centre.
        zoomTo(fZoom + increment, getXCenter());                     
    }
    
    public void setZoomAndCenterAdjusted(Integer adjustedZoom) {
        
        GenomeUtils.log("BrowserViewModel", 1, "Zoom to be changed to: "+adjustedZoom.toString());
        
        // The argument counts from the minimum zoom, matching getAdjustedZoom.
        zoomTo(fMinZoom+adjustedZoom, getXCenter());
        
        GenomeUtils.log("BrowserView", 3, "Zoom changed to: "+fZoom);
    }
    
    // Double click to zoom with center at mouse click position
    public void setIncrementZoomAndCenterTo(Double center) {
        zoomTo(getZoom() + 1, center);
    }
    
    public int getAdjustedZoom() {
        return fZoom - fMinZoom;
    }

    public double getMaximumPixels() {
        return fMaxPixels;
    }
    
    public void setMaximumPixels(double maxPixels) {
        double oldMaxPixels = this.fMaxPixels;
        this.fMaxPixels = maxPixels;
        firePropertyChange("MaximumPixels", oldMaxPixels, this.fMaxPixels);
    }
    
    public double getXEnd() {
        // Last visible coordinate, capped at the reference length: origin 1, scale 2 and width
        // 1000 give 2000.
        return Math.min(getXOrigin() + getXScale() * getDataPanelWidth() - 1.0, getXReferenceLength());
    }
    
    /**
     * @see BrowserViewModel#fIsStretched
     */
    public boolean isStretched() {
       
        return fIsStretched;
    }
    
    private void setStretch(boolean stretched) {
       
        fIsStretched = stretched;
    }
    
    // The minimum zoom is restricted so that it creates only as many tiles
    // as are needed to fill the current panel width; the scale is then the
    // reference length over the larger of the total tile pixels and the
    // panel width.
    private double computeXScale() {
           
        // This must run first. It lifts the zoom to the minimum for the current width and updates
        // the tile count that computeTotalTilePixels reads.
        adjustZoom();
        
        // Total pixels for the image is the number of tiles
        // multiplied by the tile width in pixels
        double totalTilePixels = computeTotalTilePixels();
        setStretch(totalTilePixels < (double)getDataPanelWidth());
        
        // When the tiles cover fewer pixels than the panel, the panel width is used instead and
        // the view is flagged as stretched. Width 1000 at zoom 0 has 700 tile pixels, so 1000 is
        // used. A 1,400,000 reference at zoom 1 (1400 pixels) gives scale 1000.
        double units = Math.max(totalTilePixels, (double)getDataPanelWidth());
        
        return (double)getXReferenceLength() / units;
        
    }
    
    
    private int computeMinimumZoom() {
        
        // Integer division comes first: widths 1400 to 2099 give 2 tiles and a minimum zoom of 1.
        // Below 700 the log of 0 is negative infinity, which the int cast turns into
        // Integer.MIN_VALUE, so the result is 0.
        return Math.max(0, (int)(Math.log(getDataPanelWidth() / 
                            PIXELS_PER_TILE) / LN2));
    }
  
    // Get maximum zoom based on reference sequence length
    private void resetMaximumZoom() {
        
        // A 51200 reference gives log2(1024)=10 and a maximum zoom of 11. Lengths under 50 give a
        // negative log, which is clamped so the maximum is never below 1.
        int maxNTiles = (int)Math.round(Math.log((double)getXReferenceLength() / 
                            50.0) / LN2);
        
        setMaximumZoom(Math.max(0, maxNTiles) + 1);
        // The zoom is lowered through setZoom, so the zoom events fire.
        if (fZoom > fMaxZoom)  setZoom(fMaxZoom);

  
        
    }
    
    private void adjustZoom() {
 
        // Set minimum zoom based on view width
        setMinimumZoom(computeMinimumZoom());
        
        if (fZoom < getMinimumZoom()) {
            // The raise is announced, so the views that zoom from the current level (mouse
            // clicks, slider) start from it.
            int oldZoom = fZoom;
            fZoom = getMinimumZoom();
            firePropertyChange("Zoom", oldZoom, fZoom);
        }
        
        setNTiles(computeNVisibleTiles(fZoom));
        setMaximumPixels(computeTotalTilePixels());
    }
  
    private double getXCenter() {
        return fXOrigin + (getXScale() * getDataPanelWidth()/2);
    }
    
    public int getDataPanelWidth() {
        return fDataPanelWidth;
    }
    
    public void setDataPanelWidth(Integer width) {
        int oldDataPanelWidth = this.fDataPanelWidth;
        this.fDataPanelWidth = width;
        if (this.fDataPanelWidth != oldDataPanelWidth) {
            // The scale is recomputed before the range, because the range end depends on it.
            setXScale(computeXScale());
            setXRange(computeXRange());
            firePropertyChange("DataPanelWidth", oldDataPanelWidth, this.fDataPanelWidth);
        }
    }
    
    public int getXReferenceLength() {
        return fReferenceLength;
    }
    
    public void setXReferenceLength(Integer length) {
        
        fReferenceLength = length;
        
        setXScale(computeXScale()); // update scale since reference length has changed
        
        // The BioMap range and the starting centre are applied in the completion callback.
        loadBioMapRange(fBioMapVarName);
        
        resetMaximumZoom();
    }

    private boolean isXScaleValid() {
        return fIsXScaleValid;
    }
    
    private void setXScaleValid(Boolean valid) {
        boolean oldXScaleValid = this.fIsXScaleValid;
        this.fIsXScaleValid = valid;
        
        firePropertyChange("XScaleValid", oldXScaleValid, this.fIsXScaleValid);
    }
    
    public void setZoomAndScale(Integer zoom) {
        if (fZoom != zoom) {
            // setZoom leaves the scale invalid. Here the scale is recomputed only when the zoom
            // actually changes.
            setZoom(zoom);
            setXScale(computeXScale());
        }
    }
    
    public void setXCenter(Double center) {
        // width/2 is integer division. Centre 5000, width 1000 and scale 2 give origin 4000, which
        // setXOrigin then clamps into the reference.
        setXOrigin((double)Math.max(0, Math.round(center - (getDataPanelWidth()/2) * getXScale())));
    }

    public void setInitXCenter(Double center) {
        // Same arithmetic as setXCenter, but through setInitXOrigin, so no clamping beyond the
        // first position (1-based).
        setInitXOrigin((double)Math.max(1, Math.round(center - (getDataPanelWidth()/2) * getXScale())));
    }
    
    public void setDetailsText(StringBuffer s) {
        firePropertyChange("DetailsText", null, s);
    }
    
    public void setCoverageTrack(CoverageTrack coverageTrack){
        firePropertyChange("CoverageTrack", null, coverageTrack);
    }
    
    public void setStatusReadName(String s){
        firePropertyChange("StatusReadName", null, s);
    }
    
    public void setStatusReadBase(String s){
        firePropertyChange("StatusReadBase", null, s);
    }
    
    public void setStatusBasePosition(String s){
        firePropertyChange("StatusBasePosition", null, s);
    }
    
    public void setBlankView(Boolean b){
        firePropertyChange("BlankView", null, b);
    }
        
    public void setStartPositionReady(Boolean b){
        firePropertyChange("StartPositionReady", null, b);
    }
    
    // Read BioMap sub-range async
    public void loadBioMapRange(final String varName) {
        GenomeUtils.doFeval("bioinfoservices.browserFunc",
                new Object[]{"getBioMapRange", varName}, 3, new CompletionObserver(){
            @Override
            public void completed(int aflag, Object o){
                // A non-zero flag is ignored silently. The results are a start array, an end array
                // and an error string. A non-empty error is shown and nothing changes.
                if (aflag == 0){
                    Object[] result = (Object[])o;
                    String err = (String)result[2];
                    if (!err.equals("") ) {
                        String mes = SVMessageUtil.getFinalErrorMessage(err);
                        SVMessageUtil.error(
                                GenomeBrowserAPI.getInstance().getContainingFrame(),
                                GenomeUtils.getResourceString("Read.RefSeq.Error"),mes);
                        return;
                    }
                    double[] start = (double[])result[0];
                    double[] end = (double[])result[1];
                    
                    // Only the first element of each array is used. The centre goes through
                    // setInitXCenter, so it is not clamped. StartPositionReady fires last.
                    setBioMapRange(new Range((int)start[0], (int)end[0]));
                    
                    // Only modify XOrigin position
                    // Zoom & XScale are not related to startPosition
                    setInitXCenter(start[0] + 
                            (end[0] - start[0])/2);

                    setStartPositionReady(true);
                }
            }
        }); 
    }
    
    private double getRangeCenter(Range range) {
        // Midpoint as a double: 100 to 201 gives 150.5.
        return range.getStart() + (range.getEnd() - range.getStart())/2.0;
    }
   
}
