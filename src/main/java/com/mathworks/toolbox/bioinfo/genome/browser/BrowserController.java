/*
 * Stores browser view state in the inherited model: each change method puts one typed value under
 * a fixed string key through setModelProperty. Each BrowserViewClient builds its own controller
 * and hands it to its BrowserView and BrowserStatusBar, so the parts of one view share state
 * through that single instance. The keys are public constants so any reader of the model can match
 * the same strings. Primitive arguments are boxed on the way in. No method here reads a value back
 * or checks ranges, nulls or order, so validation rests with callers.
 */
package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.toolbox.bioinfo.api.AbstractController;
import com.mathworks.toolbox.bioinfo.genome.browser.track.CoverageTrack;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

/**
 * This controller is used by the BrowserView and its main components.
 * Through its model properties the required interactions
 * between various GUI components can be established.
 *
 */
public class BrowserController extends AbstractController {


    // X origin of the view
    public static final String XORIGIN_PROPERTY = "XOrigin";
    /**
     * The shift keys are separate entries from XOrigin and XCenter, so storing a shift never
     * overwrites the absolute origin or center values.
     */
    public static final String SHIFT_XORIGIN_PROPERTY = "ShiftXOrigin";
    public static final String SHIFT_XCENTER_PROPERTY = "ShiftXCenter";
    public static final String XEND_PROPERTY = "XEnd";
    public static final String XSCALE_PROPERTY = "XScale";
    /**
     * XScaleValid is its own entry, so changeXScale leaves the flag untouched; a caller that
     * changes the scale must update the flag itself if it needs to.
     */
    public static final String XSCALE_VALID_PROPERTY = "XScaleValid";
    public static final String XCENTER_PROPERTY = "XCenter";
    public static final String XRANGE_PROPERTY = "XRange";

    /**
     * The string is "XReferenceLength", which differs from REFERENCE_LENGTH_PROPERTY's
     * "ReferenceLength", so changeXReferenceLength and changeReferenceLength write two different
     * entries.
     */
    public static final String X_REFERENCE_LENGTH = "XReferenceLength";

    public static final String LOAD_XRANGE_PROPERTY = "LoadXRange";

    public static final String BIOMAP_RANGE_PROPERTY = "BioMapRange";

    public static final String ZOOM_PROPERTY = "Zoom";
    public static final String MAXIMUM_ZOOM_PROPERTY = "MaximumZoom";
    public static final String MINIMUM_ZOOM_PROPERTY = "MinimumZoom";
    public static final String ZOOM_CENTER_ADJUSTED_PROPERTY = "ZoomAndCenterAdjusted";
    public static final String INCREMENT_ZOOM_PROPERTY = "IncrementZoom";
    /**
     * ZoomAndScale is stored apart from Zoom, so writing one key leaves the other key's value as
     * it was.
     */
    public static final String ZOOM_AND_SCALE_PROPERTY = "ZoomAndScale";

    public static final String INCREMENT_ZOOM_CENTER_TO_PROPERTY = "IncrementZoomAndCenterTo";

    public static final String MAXIMUM_PIXELS_PROPERTY = "MaximumPixels";

    public static final String DATAPANEL_WIDTH_PROPERTY = "DataPanelWidth";

    public static final String REFERENCE_NAME_PROPERTY = "ReferenceName";
    public static final String REFERENCE_LENGTH_PROPERTY = "ReferenceLength";
    public static final String POSITION_BY_PIXEL_PROPERTY = "PositionByPixel";
    public static final String REFERENCE_SEQUENCE_BLOCK_PROPERTY = "ReferenceSequenceBlock";
    public static final String REFERENCE_SEQUENCE_BLOCK_START_PROPERTY = "ReferenceSequenceBlockStart";
    /**
     * The key string is "PositionRange", with no "Reference" prefix; readers must use this exact
     * spelling, not the constant's name.
     */
    public static final String REFERENCE_POSITION_RANGE = "PositionRange";

    public static final String MOUSE_POSITION_IN_PIXELS_PROPERTY = "MousePositionInPixels";

    public static final String BIOMAP_NAME = "BioMapName";

    public static final String BIOMAP_LOADED = "BioMapLoaded";

    /**
     * These two keys start with a lowercase letter, unlike every other key here, and must be
     * matched with exactly this spelling.
     */
    public static final String ADD_TRACK_PROPERTY = "addTrack";
    public static final String REMOVE_TRACK_PROPERTY = "removeTrack";

    public static final String READY_TO_PAINT_PROPERTY = "ReadyToPaint";

    public static final String DETAILS_TEXT_PROPERTY = "DetailsText";

    public static final String COVERAGE_TRACK_PROPERTY = "CoverageTrack";

    public static final String STATUS_READNAME_PROPERTY = "StatusReadName";
    public static final String STATUS_READBASE_PROPERTY = "StatusReadBase";
    public static final String STATUS_BASE_POSITION_PROPERTY = "StatusBasePosition";

    public static final String BLANK_VIEW_PROPERTY = "BlankView";

    public static final String START_POSITION_READY_PROPERTY = "StartPositionReady";

    public void changeXOrigin(double xOrigin) {
        // The double is boxed to a Double, so a reader of XOrigin gets a Double, not an Integer.
        setModelProperty(XORIGIN_PROPERTY, xOrigin);
    }

    public void changeShiftXOrigin(double shiftOriginInMapPixels) {
        setModelProperty(SHIFT_XORIGIN_PROPERTY, shiftOriginInMapPixels);
    }

    public void changeShiftXCenter(double shiftCenterInMapPixels) {
        setModelProperty(SHIFT_XCENTER_PROPERTY, shiftCenterInMapPixels);
    }

    public void changeXScale(double xScale) {
        setModelProperty(XSCALE_PROPERTY, xScale);
    }

    public void changeXScaleValid(boolean valid) {
        setModelProperty(XSCALE_VALID_PROPERTY, valid);
    }

    public void changeZoom(int zoom) {
        // The int is boxed to an Integer; for example, changeZoom(3) stores Integer 3 under
        // "Zoom".
        setModelProperty(ZOOM_PROPERTY, zoom);
    }

    public void changeMaximumZoom(int maxZoom) {
        setModelProperty(MAXIMUM_ZOOM_PROPERTY, maxZoom);
    }

    public void changeMinimumZoom(int minZoom) {
        setModelProperty(MINIMUM_ZOOM_PROPERTY, minZoom);
    }

    public void changeZoomAndCenterAdjusted(int adjustedZoom) {
        setModelProperty(ZOOM_CENTER_ADJUSTED_PROPERTY, adjustedZoom);
    }

    public void changeIncrementZoom(int increment) {
        // Stores an Integer, while changeIncrementZoomAndCenterTo stores a Double, so code reading
        // the two increment keys must expect different wrapper types.
        setModelProperty(INCREMENT_ZOOM_PROPERTY, increment);
    }

    public void changeIncrementZoomAndCenterTo(double increment) {
        // Takes a double, so a value such as 2.5 is stored unrounded as a Double.
        setModelProperty(INCREMENT_ZOOM_CENTER_TO_PROPERTY, increment);
    }

    public void changeZoomAndScale(int zoom) {
        setModelProperty(ZOOM_AND_SCALE_PROPERTY, zoom);
    }

    public void changeXCenter(double xCenter) {
        setModelProperty(XCENTER_PROPERTY, xCenter);
    }

    public void changeXRange(Range xRange) {
        // The Range is passed as given, with no null check at this level.
        setModelProperty(XRANGE_PROPERTY, xRange);
    }

    public void changeDataPanelWidth(int panelWidth) {
        setModelProperty(DATAPANEL_WIDTH_PROPERTY, panelWidth);
    }

    public void changeXReferenceLength(int xRefLen) {
        // Writes the "XReferenceLength" entry, not the one written by changeReferenceLength.
        setModelProperty(X_REFERENCE_LENGTH, xRefLen);
    }

    public void changePositionByPixel(int pixel) {
        setModelProperty(POSITION_BY_PIXEL_PROPERTY, pixel);
    }

    public void changeMousePositionInPixels(int xPixel) {
        // Stored as an Integer pixel column with no bound check against the data panel width.
        setModelProperty(MOUSE_POSITION_IN_PIXELS_PROPERTY, xPixel);
    }

    public void changeReferenceName(String refName) {
        setModelProperty(REFERENCE_NAME_PROPERTY, refName);
    }

    public void changeReferenceLength(int refLength) {
        setModelProperty(REFERENCE_LENGTH_PROPERTY, refLength);
    }

    public void changeReferenceSequenceBlock(char[] seqBlock) {
        // The char array is handed on as is, with no null or length check here.
        setModelProperty(REFERENCE_SEQUENCE_BLOCK_PROPERTY, seqBlock);
    }

    public void changePositionRange(Range range) {
        setModelProperty(REFERENCE_POSITION_RANGE, range);
    }

    public void changeBioMapName(String title) {
        setModelProperty(BIOMAP_NAME, title);
    }

    public void changeBioMapLoaded(boolean loaded) {
        // The boolean is boxed to a Boolean before it is stored.
        setModelProperty(BIOMAP_LOADED, loaded);
    }

    public void changeReadyToPaint(boolean ready) {
        setModelProperty(READY_TO_PAINT_PROPERTY, ready);
    }

    public void changeDetailsText(StringBuffer buf) {
        // The StringBuffer object itself is passed, not a String made from it.
        setModelProperty(DETAILS_TEXT_PROPERTY, buf);
    }

    public void changeCoverageTrack(CoverageTrack coverage) {
        setModelProperty(COVERAGE_TRACK_PROPERTY, coverage);
    }

    public void changeStatusReadName(String name) {
        setModelProperty(STATUS_READNAME_PROPERTY, name);
    }

    public void changeStatusReadBase(String base) {
        setModelProperty(STATUS_READBASE_PROPERTY, base);
    }

    public void changeStatusBasePosition(String pos) {
        // The position is taken as a String, so callers format the number before the call.
        setModelProperty(STATUS_BASE_POSITION_PROPERTY, pos);
    }

    public void changeBlankView(boolean blankView) {
        setModelProperty(BLANK_VIEW_PROPERTY, blankView);
    }
}
