/*
 * Draws a scaled overview map of the whole sequence and links it to the detailed sequence view.
 * The map holds a base bar, ORF and CDS layers, the selection and word highlights, a ruler and a
 * red box that marks the range the sequence view shows. A per-base pixel width, fGridWidth,
 * converts sequence positions to x positions and back. fCharWidth sets the zoom, and each change
 * to it is followed by revalidateGrid and a repaint. MapPlotter paints the layers from the
 * manager's shared state. MapMouseListener turns clicks and drags into selections, or into line
 * scrolls of fSeqManager when Ctrl is held over the box or the user double-clicks.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.ColorScheme;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVToolTipHolder;
import com.mathworks.toolbox.bioinfo.sequence.viewer.AbstractBioinfoAction;
import com.mathworks.toolbox.bioinfo.sequence.viewer.CDSData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;
import com.mathworks.toolbox.bioinfo.sequence.viewer.ORFData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.SwingUtilities;

public class MapViewManager extends AbstractViewManager {
    /**
     * Fill colour of the base bar that plotInitialLine draws across the full map width.
     */
    private static final Color BASE_COLOR = new Color(100, 150, 200);

    /**
     * Colour shared by the CDS exon arrows and the intron lines drawn between them in drawCDS.
     */
    private static final Color CDS_COLOR = new Color(204, 193, 255);

    /**
     * Read-only field in the tool panel that shows fBPPerPixel. It is created in createToolPanel,
     * so setPixelText can only run after that.
     */
    private MJTextField fBPDisplay;

    /**
     * Bases per pixel, ceil(1 / fGridWidth). A grid width of 0.3 gives 3.33, which is stored as 4;
     * any grid width of 1 or more gives 1.
     */
    private float fBPPerPixel;

    /**
     * Set when a left-button drag starts and cleared on release and in init.
     */
    private boolean fBeingDragged;

    /**
     * Red view box position in map panel pixels. The value is -1 until it is first computed; boxX
     * already includes getXOffset and boxY is the top of the base bar.
     */
    private float boxX = -1, boxY = -1;

    private int boxWidth = -1;

    /**
     * Recomputed on every plotSequence call so that the box reaches from the bar down to the
     * bottom of the last drawn layer.
     */
    private float boxHeight = -1;

    /**
     * Sequence length in bases, which is the number of positions the map spans. init sets it
     * before getMinCharWidth divides by it.
     */
    private int fMapWidth;

    /**
     * The detailed sequence view manager. Its top line and viewing range are changed by view-box
     * drags and double clicks.
     */
    private AbstractViewManager fSeqManager;
    
    /**
     * Extra left margin added to the preference padding in getXOffset; init sets it to 10.
     */
    private float fXOffset;
    private Range fBoxRange;

    /**
     * Gates paintViewRectangle. It is false whenever the selection's viewing range is 0..0, and
     * setViewBoxWidth sets it true otherwise.
     */
    private boolean fHasViewBox = false;

    /**
     * 1-based map positions of the drag start and current point, clamped to 1..fMapWidth by
     * transformToCharPosition; both are reset to 0 after each release.
     */
    private int fStartSeqPos = 1, fStopSeqPos = 1;
    /**
     * Position of the last double click. While fDoubleClicked is true, setMapViewStartIndex leaves
     * the box and scroll bar alone.
     */
    private int fDCSeqPos = 1;
    private boolean fDoubleClicked = false;

    public MapViewManager() {
        super();
    }

    public MapViewManager(SequenceViewerPanel panel) {
        // Panel state is copied before init, because init reads sequence and fSelection. The
        // plotter is built after init because its constructor reads getXOffset. The tool panel is
        // added only once the view exists.
        this();
        fSVPanel = panel;
        sequence = fSVPanel.getSequence();
        fSelection = fSVPanel.getSelection();
        fSequencePopupMenu = fSVPanel.getSequencePopupMenu();
        fSeqManager = fSVPanel.getSeqViewManager();
        init();
        plotter = new MapPlotter();
        view = new MapView((MapPlotter) plotter);
        view.setViewManager(this);
        MapMouseListener mapMouseListener = new MapMouseListener();
        view.addMouseListener(mapMouseListener);
        view.addMouseMotionListener(mapMouseListener);
        ((MapView) view).getToolbarPanel().add(createToolPanel());
        repaintView();
    }

    protected void init() {
        super.init();
        // fMapWidth has to be set before initGrid, because getMinCharWidth divides by it.
        fMapWidth = sequence.getLength();
        fMapViewRange = new Range(1, fMapWidth);
        fZoomFactor = 2f;
        fXOffset = 10;
    	// The grid comes first so that setBPPerPixel and the view box read the new grid width.
    	initGrid();
        setBPPerPixel();

        fBeingDragged = false;
        setLineWidth(fColumns);
        setSequenceLines(fMapWidth);
        // Reads the current viewing range so that the first paint has a box position.
        initSetViewBox();
        
    }

    public int getYOffset() {
        // The top of the base bar sits half a grid height below the panel top. Every layer and the
        // view box are placed relative to it.
        return getGridHeight() / 2;
    }
        
    public float getXOffset() {        
    	// Left edge of the base bar: the preference padding plus fXOffset.
    	// transformToSequenceCoords and getAdjustedStart both subtract or add this.
    	return fSVPrefs.getXPadding() + fXOffset ;
    }
    
    public void zoomIn() {
    	// At the 12-pixel cap further zooming has no effect, so the call returns before any
    	// repaint.
    	if (fCharWidth == 12f) {
            return;
        }
    	// the char width stays between the minimum width and 12
    	fCharWidth *= fZoomFactor;
    	// Doubles the width and clamps it. From a minimum of 0.5 the steps are 1, 2, 4, 8, and
    	// then 16 is cut to 12.
    	fCharWidth = Math.min(Math.max(fCharWidth, getMinCharWidth()), 12f);

    	// Recomputes the grid and, through the override below, fBPPerPixel. The scroll bar is then
    	// moved to the box's new x.
    	revalidateGrid();
    	setHorizontalscrollvalue();
    	repaintView();    	
    }
    
    
    public void zoomOut() {
        
    	// Exact float comparison works because the clamp below stores getMinCharWidth itself when
    	// it is hit.
    	if (fCharWidth == getMinCharWidth()) {
            return;
        }
    	fCharWidth /= fZoomFactor;
    	// Halving from 12 gives 6, 3, 1.5, 0.75. With a minimum of 0.5, the next step of 0.375 is
    	// raised back to 0.5.
    	fCharWidth = Math.min(Math.max(getMinCharWidth(), fCharWidth), 12f);

    	revalidateGrid();
    	setHorizontalscrollvalue();
    	repaintView();
    	
    }
    
    private void initGrid() {
        // The minimum map width is fixed at 580 pixels before the char width is derived from it.
        fSVPrefs.setMinBaseWidth(580);        
        // Starts fully zoomed out, with the whole sequence fitting the minimum width.
        fCharWidth = getMinCharWidth();
        fCharHeight = 11;
        //since the max grid size is 11 x 12
        //make sure that the grid width wouldn't exceed that
        if (fCharWidth > 12f) {
            // Short sequences would otherwise get very wide cells. A 20-base sequence with a
            // 580-pixel minimum would give 29, which is capped to 12. A zero length divides to
            // infinity and is also capped here.
            fCharWidth = 12f;
        }
        revalidateGrid();
    }



	/**
	 * The cast applies to the numerator, so this is float division. With a minimum width of 580, a
	 * 2320-base sequence gives 0.25 pixels per base.
	 */
	private float getMinCharWidth() {
		// width per base so that the whole sequence fits the minimum base width
		return (float) fSVPrefs.getMinBaseWidth() / fMapWidth;
	}
    
    protected Dimension getMapViewSize() {
        // Keeps the panel's current height but replaces its width with the minimum map width.
        Dimension size = view.getSequencePanel().getSize();
        size.width = fSVPrefs.getMinBaseWidth();
        return size;
    }

    /**
     * Picks a ruler unit from a pixel count. Below 1000 the unit is 10 (under 100) or 100. Above
     * that it is a power of ten with as many digits as the thousands count, plus three zeros,
     * halved when the count is at most twice that power. For example, 1500 gives 500, 2500 gives
     * 1000 and 15000 gives 5000.
     */
    public int getRulerUnitBP(int pixels) {
        int endPos = (int) (Math.floor(pixels / 1000.0));
        int sizeOfNum = String.valueOf(endPos).length();
        int unitBp = 0;
        if (endPos == 0) {
            if (pixels < 100) {
                unitBp = 10;
            } else {
                unitBp = 100;
            }
        } else {
            unitBp = (int) Math.pow(10, 3 + sizeOfNum - 1);
            if (pixels == unitBp || pixels <= 2 * unitBp) {
                unitBp /= 2;
            }
        }
        return unitBp;
    }

    /**
     * Gives the power of ten used for ruler marker spacing in plotRuler.
     */
    public int getBaseTenOrder() {

        // the order of seq position 1
        int orderOfBase1Position = getNumberOrder(1);

        // the order of sequence length
        int orderOfSequenceLength = getNumberOrder(fMapWidth);

        // the order of sequence length
        int orderOfSequenceLength2 = getNumberOrder(fMapWidth);

        // case where the sequence length is at the order just before the seq
        // position i
        if ((orderOfSequenceLength - orderOfBase1Position) <= 1
                && orderOfSequenceLength2 != orderOfSequenceLength) {
            return Math.max(1, orderOfSequenceLength2);
        }

        else
            return Math.max(1, orderOfSequenceLength);

    }

    /**
     * Floor of log10 for numbers of 10 or more; for example, 999 gives 2 and 1000 gives 3. Smaller
     * numbers, including zero and negatives, give 0, which keeps log10 away from non-positive
     * input.
     */
    private int getNumberOrder(int number) {
        if (number < 10)
            return 0;
        return (int) Math.log10(number);
    }

    public void revalidateGrid() {
        // The superclass recomputes the grid; fBPPerPixel is then refreshed from the new
        // fGridWidth.
        super.revalidateGrid();
        setBPPerPixel();
    }

    public float getPreferredWidth() {
        // Pixel width of the full sequence bar, from the grid width times the base count.
        return fGridWidth * fMapWidth;
    }

    protected void setMapViewStartIndex() {
    	// A double-click jump is in progress. The box and scroll bar are left alone until
    	// computeDCMoveingRange clears the flag.
    	if (fDoubleClicked){	
    		return;
    	}
        // The box is moved to the current viewing range first, so that the scroll bar below
        // follows the new boxX.
        setViewBoxWidth();
        setHorizontalscrollvalue();
    }
    
    private void setHorizontalscrollvalue(){
    	int value = (int)boxX;
        // When the box starts at the bar's left edge the panel is scrolled fully left, so the
        // margin stays visible.
        if (boxX == getXOffset()){
        	value = 0;	
        } 
        	
        view.getSeqHorizontalScrollBar().setValue(value);
    }

    public float getBaseWidth() {
        return fGridWidth * fMapWidth;
    }


    public float getEndX() {
        // Right edge of the map used by the ruler and by ORF and CDS base lines. It is four pixels
        // past the bar end measured from fXOffset alone.
        return getBaseWidth() + fXOffset + 4;
    }

    private void setBPPerPixel() {
        fBPPerPixel = (float)Math.ceil((1/fGridWidth));
    }

    public int getBPPerPixel() {
        return (int)fBPPerPixel;
    }

    private void setPixelText() {
    	// Amino acid sequences are labelled per residue, for example "4.0 AA/Pixel"; all other
    	// types use BP.
    	if( sequence.getType() == Sequence.AMINO_ACID ){
    		fBPDisplay.setText("" + fBPPerPixel + " AA/Pixel");
    	}else{
    		fBPDisplay.setText("" + fBPPerPixel + " BP/Pixel");
    	}
    }

    protected Dimension getPreferredViewSize() {
        Dimension size = new Dimension();

        // calculate the height
        int units = 3;
        // Height in grid rows: 3 for the bar and its margins, 5 for full translation, 7 for ORFs,
        // and the deepest CDS layer plus 2. For example, ORFs plus CDS layers up to 2 give 14
        // rows, or 184 pixels at a grid height of 11.
        if (fWithFullTranslation) {
            units += 5;
        }
        if (fWithORF) {
            units += 7;
        }
        if (fWithCDS) {
            // The cast assumes CDS display is only enabled for nucleotide sequences.
            int cdsOffset = ((DNASequence) sequence).getMaxCDSLayer();
            
            units += cdsOffset + 2;
        }

        // calculate the width
        size.width = (int) getEndX() + 4 * fSVPrefs.getXPadding();
        size.height = units * fGridHeight + 30;

        return size;
    }

    private MJPanel createToolPanel() {

        // The field must exist before setPixelText writes to it.
        fBPDisplay = new MJTextField(15);
        setPixelText();
        fBPDisplay.setEditable(false);
        fBPDisplay.setBackground(Color.white);
        fBPDisplay.setMaximumSize(new Dimension(200, 30));
        MJPanel toolPanel = new MJPanel();
        MJButton bnZoomIn = new MJButton(new ZoomInAction());
        MJButton bnZoomOut = new MJButton(new ZoomOutAction());
        // place all components to
        // the panel
        toolPanel.setLayout(new BoxLayout(toolPanel, BoxLayout.X_AXIS));
        toolPanel.add(Box.createRigidArea(new Dimension(5, 0)));
        toolPanel.add(fBPDisplay);
        toolPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        toolPanel.add(bnZoomIn);
        toolPanel.add(Box.createRigidArea(new Dimension(15, 0)));
        toolPanel.add(bnZoomOut);
        return toolPanel;
    }

    public void changeAAColorScheme(ColorScheme aaColorScheme) {
        // Only the translation rows use amino acid colours, so the map repaints only when they are
        // shown.
        super.changeAAColorScheme(aaColorScheme);
        if (fWithFullTranslation) {
            repaintView();
        }
    }

    protected Point transformToSequenceCoords(Point p) {
        Point coords = new Point();
        float xOffset = getXOffset();
        // Maps a pixel to a 1-based position by rounding up. With an offset of 20 and a grid width
        // of 0.5, x = 21 gives 2 and x = 20 gives 0. Points left of the bar give 0 or less, and
        // callers clamp the result.
        coords.x = (int) Math.ceil(((double) p.x - xOffset)/fGridWidth);
        coords.y = (int) Math.ceil(((double) p.y - getYOffset()) / fGridHeight);
       
        return coords;
    }


    public void computeRangeSelection() {

        // Turns the range drawn while dragging into the committed selection. The temporary
        // selecting range is dropped before listeners are notified.
        Range selectingRange = fSelection.getSelectingRange();
        fSelection.removeSelectingRange();
        fSelection.addSelectionRange(selectingRange);
        notifySelectionChanged();
    }

    protected boolean isPointInViewBox(Point p) {
        // Strict comparisons, so points on the box border count as outside.
        if (p.x > boxX && p.x < boxX + boxWidth && p.y > boxY
                && p.y < boxY + boxHeight)
            return true;
        return false;
    }

    /**
     * Scrolls the sequence view by whole lines as the box is dragged, then keeps the map scrolled
     * so that the dragged edge stays visible.
     */
    protected void compteViewBoxMovingRange() {
        if (fSelectionStart == fSelectionWay)
            return;
        // get the move delta in lines from the dragged positions
        int lineWidth = fSeqManager.getLineWidth();
        int pos = fStartSeqPos;
        // Integer division truncates toward zero. With a line width of 60, a drag from 100 to 250
        // moves 2 lines and a drag from 250 to 100 moves back 2.
        int delta = (fStopSeqPos - pos) / lineWidth;
        int xDelta = 0;
    	
        // move delta >0, the move will reach out the end
        if (delta > 0){
        	 // A forward move scrolls the map to the right edge of the box; a backward move
        	 // scrolls to its left edge, or to 0 when the box touches the left margin.
        	 xDelta = (int)(boxX+boxWidth+getXOffset())+4;
             
        }else{
            xDelta = (int)boxX;
            if (boxX == getXOffset())
            	xDelta = 0;
        }
        Rectangle r = new Rectangle(xDelta, fSelectionWay.y, 1, 1);
        view.getSequencePanel().scrollRectToVisible(r);
        // The line delta is applied to the top index saved at mouse press, not to the current one.
        // Repeated drag events therefore do not add up.
        fSeqManager.setTopIndexByLine(fStartTopIndex + delta);
        fSeqManager.computeViewingRange();
        

    }

    protected void computeDCMoveingRange() {
        
        // Positions already in the viewing range clear the flag without scrolling, so later box
        // updates run normally again.
        if (fSelection.getViewingRange().contains(fDCSeqPos)) {
            fDoubleClicked = false;
            return;
        }

        // The sequence view is scrolled so that the line holding the double-clicked position is on
        // top. With a line width of 60, position 130 gives line 2 and position 120 line 1.
        // Positions already in the viewing range leave the view alone.
        fSeqManager.setTopIndexByDCLine((fDCSeqPos - 1) / fSeqManager.getLineWidth());

        fSeqManager.computeViewingRange();
        // The flag is cleared here on both paths, so setMapViewStartIndex is blocked only for the
        // duration of this jump.
        fDoubleClicked = false;
    }

    /**
     * Sets the box geometry once during init. It does not set fHasViewBox; setViewBoxWidth does
     * that on each paint.
     */
    void initSetViewBox() {
        boxY = getYOffset();
        boxHeight = getGridHeight();
        fBoxRange = fSelection.getViewingRange();
        // A 0..0 viewing range means there is nothing to mark, so no box is shown.
        if( fBoxRange.getStart() == 0 && fBoxRange.getEnd() == 0){
        	fHasViewBox = false;
        	return;
        }
        // With an offset of 20, a grid width of 0.5 and a range starting at 61, boxX is 20 + 60 ×
        // 0.5 = 50. The width uses length + 1 cells, truncated to whole pixels.
        boxX =  getXOffset() + (fBoxRange.getStart()-1 ) * fGridWidth;
        boxWidth = (int) ((fBoxRange.getLength()+1) * fGridWidth);
    }
    
    /**
     * Called from plotSequence on each repaint and from setMapViewStartIndex, so the box follows
     * the viewing range of the sequence view.
     */
    void setViewBoxWidth() {

        fBoxRange = fSelection.getViewingRange();
        if( fBoxRange.getStart() == 0 && fBoxRange.getEnd() == 0){
        	fHasViewBox = false;
        	return;
        }
        fHasViewBox = true;
        boxX = getAdjustedStart(fBoxRange);   
        // Width is the range length in cells, truncated to int because boxWidth is an int.
        boxWidth = (int)getAdjustedLength(fBoxRange);
      
    }
    

    private float getAdjustedLength(Range range) {
    	// Pixel width of a range. The range is taken as already covering its own length, so no
    	// cell is added.
    	return range.getLength() * fGridWidth;
    }
    
    private float getAdjustedStart(Range range) {
       
    	// Start - 1 is clamped at 0, so a range starting at 0 or 1 begins at the bar's left edge.
    	return getXOffset() + fGridWidth * Math.max(0,range.getStart()-1);
    }
    
    public void computeSelectingRange() {
        // Equal start and stop positions add no selecting range, so a click without movement
        // selects nothing here.
        if (fStartSeqPos == fStopSeqPos)
            return;
        int startPos = fStartSeqPos;
        int endPos = fStopSeqPos;
        // Orders the two positions, so right-to-left drags give the same range as left-to-right
        // ones.
        if (fStartSeqPos > fStopSeqPos){
            startPos = fStopSeqPos;
            endPos = fStartSeqPos;
        }
        // Keeps the current drag point in view while selecting past the visible edge of the map
        // panel.
        Rectangle r = new Rectangle(fSelectionWay.x, fSelectionWay.y, (int)fGridWidth,fGridHeight);
        view.getSequencePanel().scrollRectToVisible(r);
        fSelection.addSelectingRange(startPos,endPos);
        
        notifySelectionChanged();
    }

    private int transformToCharPosition(Point selectionEnd) {
        Point p = transformToSequenceCoords(selectionEnd);

        // Clamps into 1..fMapWidth. A point left of the bar gives 1 and a point past its end gives
        // fMapWidth.
        return Math.max(1,Math.min(p.x, fMapWidth));
    }

    /**
     * Paints the map layers in panel coordinates. It uses the outer manager's grid sizes, view box
     * and selection, and registers each CDS exon and ORF shape with addToViewFeatures for click
     * and tooltip hit tests.
     */
    public class MapPlotter extends AbstractPlotter {
        private float iStartX;

        private float iLabelX;

        private Font iRulerFont;

        public MapPlotter() {
            super();
            // Both x positions are read once at construction from getXOffset and the preference
            // padding.
            iStartX = getXOffset();
            iLabelX = fSVPrefs.getXPadding();
            // Ruler labels use the sequence font's face and style at a fixed 10 points.
            iRulerFont = new Font(fSeqFont.getName(), fSeqFont.getStyle(), 10);
        }

        String getMarkerLabel(int i, int cleanIndex) {
            return String.valueOf(i * cleanIndex);
        }

        int getMarkerPosition(int i, int baseTenOrder) {
            // Marker i sits at i × 10^order bases; at order 3, marker 2 is at base 2000.
            return i * (int) Math.pow(10, baseTenOrder);
        }

        /**
         * Returns the path of the CDS arrow
         * 
         * @param g2D
         * @param cdsColor2
         * @param range
         * @param y
         * @param positiveStrand
         * @return
         */
        public Shape plotCDSWithArrow(Graphics2D g2D, Color cdsColor2,
                Range range, int y, boolean positiveStrand) {
            
            // With a grid height of 12, the shaft is 6 pixels high, the head 12 pixels and the
            // head 6 pixels long. The divisions are integer divisions of fGridHeight.
            float arrowLength = fGridHeight / 2;
            int shaftHalfHeight = fGridHeight / 4; // gap
            int headOverhang = fGridHeight / 4; // top of the arrow
            
            float startValue = getAdjustedStart(range);
            float cdsWidth = getAdjustedLength(range);
            
            // Check if the CDS is long enough for an arrow,
            // If not, do not plot the arrow.
            float arrowWidth = arrowLength;
            // i.e. the cdsWidth is too short
            if (cdsWidth <= arrowLength) {
                arrowWidth = 0;
            }
            
            // draw the arrow
            GeneralPath path = new GeneralPath();
            
            if (positiveStrand) {
                // Top-strand arrows run from a flat left end to a point at the right end. The
                // vertices trace shaft top, head top, tip, head bottom and shaft bottom.
                path.moveTo(startValue, y);
                path.lineTo(startValue, y - shaftHalfHeight);
                path.lineTo(startValue + cdsWidth - arrowWidth, y
                        - shaftHalfHeight);
                path.lineTo(startValue + cdsWidth - arrowWidth, y
                        - shaftHalfHeight - headOverhang);
                path.lineTo(startValue + cdsWidth, y);
                path.lineTo(startValue + cdsWidth - arrowWidth, y
                        + shaftHalfHeight + headOverhang);
                path.lineTo(startValue + cdsWidth - arrowWidth, y
                        + shaftHalfHeight);
                path.lineTo(startValue, y + shaftHalfHeight);
            
            } else {
                // Bottom-strand arrows point left: the tip is at startValue and the shaft reaches
                // the right end of the exon.
                path.moveTo(startValue, y);
                
                // Add point for tail of the arrow
                path.lineTo(startValue + arrowWidth, y - shaftHalfHeight
                        - headOverhang);
                
                // Add point for the head part
                path.lineTo(startValue + arrowWidth, y - shaftHalfHeight);
                
                path.lineTo(startValue + cdsWidth, y - shaftHalfHeight);
                path.lineTo(startValue + cdsWidth, y + shaftHalfHeight);
                
                // Add point for the head part
                path.lineTo(startValue + arrowWidth, y + shaftHalfHeight);
                path.lineTo(startValue + arrowWidth, y + shaftHalfHeight
                        + headOverhang);
            }
            
            path.closePath();
            g2D.setPaint(cdsColor2);
            g2D.fill(path);
            g2D.draw(path);
            // The returned path is the exact filled outline. drawCDS wraps it so that clicks
            // inside the arrow select the CDS.
            return path;
            
        }
        
        /**
         * Same placement as the arrow version, but as a plain rectangle a quarter grid high on
         * each side of y.
         */
        public Shape plotCDSWithoutArrow(Graphics2D g2D, Color cdsColor, Range range, int y){
        	
        	int halfHeight = fGridHeight / 4; // gap
        	float startValue = getAdjustedStart(range);
            float cdsWidth = getAdjustedLength(range);
            
            g2D.setPaint(cdsColor);
            GeneralPath path = new GeneralPath();
            path.moveTo(startValue, y - halfHeight);
            path.lineTo(startValue, y + halfHeight);
            path.lineTo(startValue + cdsWidth, y + halfHeight);
            path.lineTo(startValue + cdsWidth, y - halfHeight);
            path.closePath();
            g2D.fill(path);
            g2D.draw(path);
            return path;
        }

        /**
         * Draws the sequence bar in the normal base color
         * 
         * @param g2D
         * @param y top of the bar
         */
        public void plotInitialLine(Graphics2D g2D, int y) {
            float width = getBaseWidth();
            int height = getGridHeight();
            g2D.setPaint(BASE_COLOR);
            // The bar spans the whole sequence from iStartX with one grid row of height; y is its
            // top edge.
            g2D.fill(new Rectangle2D.Float(iStartX, y, width, height));
            
        }

        private void drawLabel(Graphics2D g2D, String name, int y) {
            g2D.setPaint(Color.BLACK);
            // y is the text baseline. Labels start at the padding, left of the bar, which starts
            // fXOffset further right.
            g2D.drawString(name, iLabelX, y);     
        }

        
        private void drawCDS (Graphics2D g2D,  CDSData cds, int y){
        	//plot the CDS arrow
            for(int i = 0;i<cds.getExonCount();i++){
        		Range rcds = cds.getExonRange(i);
        		Shape s = plotCDSWithArrow(g2D, CDS_COLOR , rcds, y, cds.isOnTopStrand() );
                SVToolTipHolder cdsToView = new SVToolTipHolder(s, cds);
                addToViewFeatures(cdsToView);
            }
            //plot the intron lines
            if (cds.getIntronCount() >0){
                for(int i = 0;i<cds.getIntronCount();i++){
            		Range rcds = cds.getIntronRange(i);
                    // Intron x uses the same clamped start - 1 rule as getAdjustedStart. A 0..0
                    // intron range gets length 0.
                    float iViewRectStartX = iStartX + fGridWidth * Math.max( 0, rcds.getStart() - 1);
                    int len = 0;
                    if (rcds.getStart() == 0 && rcds.getEnd() == 0)
                        len = 0;
                    else
                        len = rcds.getLength();
                    plotIntronLine(g2D, CDS_COLOR, iViewRectStartX, y, len);
            	}		
            }
        }
        /**
         * @param g2D
         * @param yOffset
         * @return the y position below the last CDS layer
         */
        public int plotCDS(Graphics2D g2D, int yOffset) {

            // A single base line spans the map before any CDS row is drawn over it.
            plotBaseLine(g2D, iStartX,getEndX(),yOffset);

            // draw out all the features one by one
            int cdsLayout = 0;
            int maxOffset = 0;  
            for (int i = 0; i < ((DNASequence) sequence).getCDSCount(); i++) {
                // Get the CDS definition
                CDSData cds = ((DNASequence) sequence).getCDS(i);
                // Layers are zero-based, so layer + 1 is the number of rows this CDS needs. The
                // maximum over all CDSs sets the layer's total height.
                cdsLayout= cds.getCDSLayer()+1;
                maxOffset = Math.max(maxOffset,cdsLayout );
                 
                int gridHeight = getGridHeight();
            	// Each CDS is drawn on its own layer row: layer 2 is two grid heights below
            	// yOffset.
            	drawCDS(g2D,cds,yOffset + (gridHeight * cds.getCDSLayer()) ); 
            }
            // Returns the y below the deepest layer. CDSs on layers 0 and 2 need three rows. With
            // no CDS the result is yOffset.
            return yOffset + (maxOffset) * getGridHeight();
        }

        /**
         * @param g2D
         * @param orfSubRange
         * @param startPos
         * @param endPos
         * @param strandOffset
         * @param color
         * @param frame
         * @return the bounds of the ORF
         */
        private Shape drawORF(Graphics2D g2D, Range orfSubRange,
                int startPos, int endPos, int strandOffset, Color color,
                int frame) {
            // Set in the pen and brush size...
        	int halfHeight = fGridHeight / 3;
        	// The stroke is a quarter grid thick, the end ticks and head reach a third of a grid
        	// above and below the line, and the head is half a grid long.
        	int strokeWidth =  fGridHeight / 4;
        	float arrowLength = fGridHeight / 2 ;
            
            float startValue = getAdjustedStart(orfSubRange);
            float yValue = (float) (strandOffset);
            float orfWidth = getAdjustedLength(orfSubRange);
            
            // An empty 0..0 ORF range is drawn as a 1-pixel mark instead of nothing.
            if( orfSubRange.getStart() == 0 && orfSubRange.getEnd() == 0){
            	orfWidth = 0;
            }
                
            Rectangle2D.Float shape = new Rectangle2D.Float();
            Stroke aStroke = g2D.getStroke();
               
            // Zero or negative widths become at least 1 pixel, and the head shrinks to match so
            // that it does not reach left of the start.
            if( orfWidth <= 0){
            	orfWidth = Math.max(1f,Math.abs(orfWidth));
            	arrowLength = orfWidth;
            }
            
            GeneralPath path = new GeneralPath();
            // Frames 1 to 3 are drawn with a start tick and a right-pointing head. Higher frames
            // are drawn with a left-pointing head at the start and a tick at the right end.
            if (frame < 4) // Shape the ORF for the positive strand.
            {
                path.moveTo(startValue, yValue - halfHeight);
                path.lineTo(startValue, strandOffset + halfHeight);
                path.moveTo(startValue, yValue);
                path.lineTo(startValue + orfWidth , yValue);
                path.moveTo(startValue + orfWidth  - arrowLength, yValue
                        - halfHeight);
                path.lineTo(startValue + orfWidth , yValue);
                path.lineTo(startValue + orfWidth  - arrowLength, yValue
                        + halfHeight);
            }
            
            else // Shape the ORF for the negative strand
            {
                path.moveTo(startValue + arrowLength , yValue - halfHeight);
                path.lineTo(startValue, yValue);
                path.lineTo(startValue + arrowLength, yValue + halfHeight);
                path.moveTo(startValue, yValue);
                path.lineTo(startValue + orfWidth , yValue);
                path.moveTo(startValue + orfWidth , yValue - halfHeight);
                path.lineTo(startValue + orfWidth , yValue + halfHeight);
            }
            
            // The previous stroke is saved and restored after drawing, so later layers keep their
            // own line width.
            g2D.setStroke(new BasicStroke(strokeWidth, BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL));
            g2D.setPaint(color);
            g2D.draw(path);   
            g2D.setStroke(aStroke);
            
            // Returns the bounding rectangle rather than the path, so a click anywhere in the
            // ORF's band hits it.
            shape.setRect(startValue, strandOffset - halfHeight, orfWidth,
                    halfHeight * 2); 
            return shape;
        }

        /**
         * Plot the ORF layers: draws the base line of each frame and the ORF
         * features on it.
         * 
         * @param g2D
         */
        public int plotORF(Graphics2D g2D, int yOffset) {
            int j = yOffset;
            // Frames are looked up by the keys Frame1, Frame2 and so on up to the table size. Each
            // frame gets one row and the colour at index frame - 1.
            for (int i = 1; i <= fORFTable.size(); i++) {
                // Draw base line for each ORF layer
                plotBaseLine(g2D, iStartX,getEndX(),j );
                
                Vector orfVector = (Vector) (fORFTable.get("Frame" + i));
                
                if (!orfVector.isEmpty()) {
                    for (int position = 0; position < orfVector.size(); position++) {
                        ORFData orf = (ORFData) orfVector.elementAt(position);
                        Shape s = drawORF(g2D, orf, orf.getStart(),
                                orf.getEnd(), j, ORF_COLORS[i - 1], i);
                        SVToolTipHolder orfToView = new SVToolTipHolder(s, orf);
                        addToViewFeatures(orfToView);
                    }
                }
                // Each frame row is one grid height below the previous one. The return value is
                // the y just past the last row.
                j += fGridHeight;
            }
            return j;
            
        }



        /**
         * Draws a single line for the input translation of a given layer into
         * box
         * 
         * @param g2D
         * @param currentTranslationRow
         * @param y
         */
        private void drawTranslation(Graphics2D g2D,
                String currentTranslationRow, float y) {
            String letter;
            
            // One box is reused for every codon and for the final outline.
            Rectangle2D.Float box = new Rectangle2D.Float();
            // Need to adjust vertically
            // so that the given box is centered at y
            float x = iStartX, yNew = y - fGridHeight / 2;
            // Draw color boxes with the given color scheme
            if (fAAShowColor) {
                for (int i = 0; i < currentTranslationRow.length(); i++) {
                    // Each translated letter covers three bases, so its box is three grid widths
                    // wide and x advances by that much.
                    box.setRect(x, yNew, 3 * fGridWidth, fGridHeight);
                    letter = "" + currentTranslationRow.charAt(i);
                    g2D
                            .setPaint(getAlphabetColor(letter,
                                    Sequence.AMINO_ACID));
                    g2D.fill(box);
                    
                    x = x + 3 * fGridWidth;
                }
            }

            // draw the rect
            g2D.setPaint(Color.black);
            // The outline covers the whole bar width and is drawn even when colour boxes are off.
            box.setRect(iStartX, yNew, getBaseWidth(),
                    fGridHeight);
            g2D.draw(box);
        }

        /**
         * Plots one row for each translation of the nucleotides into amino
         * acids.
         * 
         * @param g2D
         */
        public int plotTranslation(Graphics2D g2D, int yOffset) {

            int j = yOffset;
            
            for (int i = 0; i < fFullTranslation.length; i++) {
                String currentTranslationRow = fFullTranslation[i];
                // draw the translation row
                drawTranslation(g2D, currentTranslationRow, j);
                // Compound assignment truncates to int: with a grid height of 11, each row adds
                // 16.5 and j advances by 16.
                j += 1.5 * getGridHeight();
            }
            return j;

        }

        /**
         * Method draws out in the highlight color over the selected range;
         * Called from the plotSequence() method.
         * 
         * @param g2D
         *            The Graphics2D to plot onto.
         */
        public void paintSequenceSelection(Graphics2D g2D, 
                Range selectedRange, int y, int height, Color color ) {
                              
            // Null or single-position ranges are not painted.
            if (selectedRange==null || selectedRange.getStart() == selectedRange.getEnd() )
                return;
            
            Composite aComp = g2D.getComposite();
          
            float x = getAdjustedStart(selectedRange);
            
            // At least 1 pixel wide, so short selections stay visible when many bases share a
            // pixel.
            float width = Math.max(getAdjustedLength(selectedRange),1f);
             
            Rectangle2D.Float rect = new Rectangle2D.Float(x, y,
                    width, height);
            // The original composite is saved and restored, so only this fill uses the 0.5
            // composite.
            g2D.setComposite(makeComposite(0.5f));
            g2D.setPaint(color);
            g2D.fill(rect);
            
            g2D.setComposite(aComp);
        }
        
        /**
         * Paint the words selection on map view
         * @param g2D
         * @param orfSubRange The word selection range
         * @param y The y position of the word flags
         * @param height Box height
         * @param color
         */
        public void paintWordSelection(Graphics2D g2D,
				Range orfSubRange, int y, int height, Color color) {

			// Unlike paintSequenceSelection, a range whose start equals its end is still painted
			// here.
			if (orfSubRange == null)
				return;

			Composite aComp = g2D.getComposite();

			int flagWidth =	fGridHeight/3;
			float x = getAdjustedStart(orfSubRange);
			float width = Math.max(getAdjustedLength(orfSubRange), 1f);
			Rectangle2D.Float rect = new Rectangle2D.Float(x, y, width, height);
			g2D.setPaint(color);

			// draw the "top" line flag
			GeneralPath path = new GeneralPath();
			// A small triangle points down at the word start, half a grid wide on each side. It is
			// filled before the composite changes.
			path.moveTo(x, y);
			path.lineTo(x - flagWidth, y - flagWidth);
			path.lineTo(x + flagWidth, y - flagWidth);
			path.closePath();
			g2D.fill(path);

			g2D.setComposite(makeComposite(0.5f));

			g2D.fill(rect);

			g2D.setComposite(aComp);
		}
        
        /**
         * Paints the view location rectangle (red box) in the overview.
         * 
         * @param g2D
         */
        public void paintViewRectangle (Graphics2D g2D){
        	
        	Composite aComp = g2D.getComposite();

            // Outline only, built from the box fields that setViewBoxWidth and plotSequence set on
            // this paint.
            Rectangle2D.Float rect = new Rectangle2D.Float(boxX, boxY,
                    boxWidth, boxHeight);
            //Use full opaque to paint the view rec
            g2D.setComposite(makeComposite(1.0f));
            
            g2D.setPaint(Color.red);
            g2D.draw(rect);
            g2D.setComposite(aComp);
        	
        }
       
        public void plotSequence(Graphics2D g2D) {
            // Layers stack downward from the bar. off tracks the next free y, and each optional
            // layer starts one grid row below the end of the previous one.
            int offset = getYOffset();

            // draw the initial line
            plotInitialLine(g2D, offset);
            int off = offset + getGridHeight();
            
            if (fSVPanel.isDNASequence()) {
                // Draw the ORF layers
                if (!fSVPanel.isComplement() && !fSVPanel.isRevComplement()) {
                    if(fORFTable!=null)
                        off = plotORF(g2D, off+ fGridHeight);
                }
                
                // Draw the CDS layers
                if (!fSVPanel.isComplement() && !fSVPanel.isRevComplement()) {
                    if(((DNASequence) sequence).getCDSCount() > 0)
                        off = plotCDS(g2D, off+ fGridHeight);
                }
            }
            
            // The box is stretched to cover every layer drawn on this paint.
            boxHeight = off - boxY;
            // Recomputes the box from the current viewing range before it is painted.
            setViewBoxWidth();
            
            if (fHasViewBox)
            	paintViewRectangle (g2D);
            
            Range s = fSelection.getSelectionRange();
            if(s!= null){
            	// with three letter code the selection positions are in letters,
            	// convert them to residue positions
            	if (!fSVPanel.isDNASequence() && isThreeLetterCode  ()){
            		int start = Math.max(1, (int)Math.ceil(fSelection.getSelectionStart()/3.0));
            		int end =  Math.min(sequence.getLength(), (int)Math.ceil(fSelection.getSelectionEnd()/3.0));
            		s = new Range(start , end);
            	}
            	paintSequenceSelection( g2D,s,
            			offset, off, SELECTION_COLOR);
            }
            
            // Word flags are painted after the committed selection and before the range being
            // dragged.
            plotWordSelection(g2D, offset, off);
            
            //paint the dynamic selection range
            s = fSelection.getSelectingRange();
            if (s!= null){
            	if (!fSVPanel.isDNASequence() && isThreeLetterCode  ()){

            		// The same letter-to-residue rounding is used here, but without the clamp
            		// applied to the committed selection.
            		s = new Range((int)Math.ceil(s.getStart()/3.0),(int)Math.ceil(s.getEnd()/3.0));
            		
            	}
            	
            	paintSequenceSelection(g2D, s,
                        offset, off, SELECTION_COLOR);
          
            }
            return;

        }
        
        /**
		 * Paint the word selections on map view
		 * 
		 */
        private void plotWordSelection(Graphics2D g2D, int offset, int off) {

			// The word list is chosen to match the strand shown: complement, reverse complement or
			// forward.
			if (fSVPanel.isWordsEmpty())
				return;
			int wordCount = 0;
			if (fSVPanel.isComplement()) {
				wordCount = fSelection.complementWordSize();
				for (int i = 0; i < wordCount; i++)
					paintWordSelection(g2D, fSelection.getComplementWordRange(i),
							offset, off, WORD_COLOR);
			} else if (fSVPanel.isRevComplement()) {
				wordCount = fSelection.revComplementWordSize();
				for (int i = 0; i < wordCount; i++)
					paintWordSelection(g2D, fSelection.getRevComplementWordRange(i),
							offset, off, WORD_COLOR);
			} else {
				wordCount = fSelection.wordSelectionSize();
				for (int i = 0; i < wordCount; i++)
					paintWordSelection(g2D, fSelection.getWordRange(i), offset,off, WORD_COLOR);
			}
		}
        
        public void plotRuler(Graphics2D g2D) {
            // When the ruler is hidden, its panel is not painted at all.
            if (!fShowRuler) {
                return;
            }
            
            float startX = iStartX;
            
            float endX = getEndX();
            // create the font
            g2D.setFont(iRulerFont);
            // get the font metrics
            FontMetrics metrics = g2D.getFontMetrics(iRulerFont);
            // get the panel we are drawing to
            MJPanel rulerPanel = view.getRulerPanel();
            // easy way to erase the background
            Rectangle bg = rulerPanel.getVisibleRect();
            // fill blue background
            g2D.setPaint(RULER_BG_COLOR);
            // Fills the visible part of the ruler panel, which clears previous ticks.
            g2D.fill(bg);
            // Flip the y axis so that the ticks are drawn from the bottom
            Rectangle r = rulerPanel.getBounds();
            
            // The transform maps y to height - y, so the path's y = 1 lies at the panel bottom and
            // ticks rise from there. Text is drawn untransformed.
            fTransform = new AffineTransform();
            fTransform.scale(1, -1);
            fTransform.translate(0, -r.height);
            
            g2D.setPaint(Color.black);
            GeneralPath ruler = new GeneralPath();
            ruler.moveTo(startX, 1);
            ruler.lineTo(endX, 1);
            int baseTenOrder = getBaseTenOrder();
            // k is the count of markers plus one. For 4500 bases at order 3, k = ceil(4.5) + 1 =
            // 6, giving the start, markers 1000 to 5000, and the end label.
            int k = (int) Math.ceil(fMapWidth / Math.pow(10, baseTenOrder)) + 1;
           
            int pos = metrics.getHeight() - 5;
            float tickX = startX;
            String txt = "";
            float txtstartX = startX;
            String startTxt = String.valueOf(1);
            String endTxt = String.valueOf(fMapWidth);
            // The end label is centred on the last cell. Any marker whose label would reach it
            // gets an empty label.
            float endtxtstartX = endX - fGridWidth - metrics.stringWidth(endTxt)/2;
            for (int i = 0; i <= k; i++) {
                if (i == 0) {
                    tickX = startX;
                    txt = startTxt;
                    txtstartX = startX;
                    
                } else if (i > 0 && i < k) {
                    int markerPos = getMarkerPosition(i, baseTenOrder);
                    tickX = startX + (markerPos - 1) * fGridWidth;
                    txt = String.valueOf(markerPos);
                    txtstartX = tickX - metrics.stringWidth(txt) / 2;
                    // skip the label when it would overlap the end label
                    if (endtxtstartX < tickX + metrics.stringWidth(txt))
                        txt = "";
                } else if (i == k) {
                    // The last step places the end tick one grid width before endX, with the
                    // sequence length as its label.
                    tickX = endX - fGridWidth;
                    txt = endTxt;
                    txtstartX = endtxtstartX;
                }
                // Ticks past the last cell are skipped, such as 5000 on a 4500-base map.
                if (tickX <= endX - fGridWidth) {
                    ruler.moveTo(tickX, 1f);
                    ruler.lineTo(tickX, pos);
                }
                if (!txt.equals(""))
                    g2D.drawString("" + txt, txtstartX, metrics.getHeight());
            }
            g2D.draw(fTransform.createTransformedShape(ruler));
        }

        /**
         * Method draws the labels for the different sequence lines:
         * Sequence, ORF and CDS.
         * 
         */
        public void plotLabels(Graphics2D g2D) {
            
            // If it is protein, only draw the sequence name
            int offset = getYOffset() + getGridHeight();
            drawLabel(g2D, "Sequence", offset);
            
            if (fSVPanel.isDNASequence()) {
                if (!fSVPanel.isComplement() && !fSVPanel.isRevComplement()) {
                    
                    if (fORFTable != null) {
                        // The ORF label is placed four rows below the sequence label. A further
                        // three rows are added before the CDS label.
                        offset = offset + 4 * fGridHeight;
                        drawLabel(g2D, "ORF", offset);
                        offset = offset + 3 * fGridHeight;
                    }
                    if (((DNASequence) sequence).getCDSCount() > 0)
                        drawLabel(g2D, "CDS", offset + 2 * fGridHeight);
                }
            }           
        }
    }

    private class ZoomInAction extends AbstractBioinfoAction {
        ZoomInAction() {
            super("Action.XZoomIn");
            
        }

        public void actionPerformed(ActionEvent e) {
            // The label is refreshed after the zoom, because zoomIn changes fBPPerPixel through
            // revalidateGrid.
            zoomIn();
            setPixelText();
        }
    }

    private class ZoomOutAction extends AbstractBioinfoAction {
        ZoomOutAction() {
            super("Action.XZoomOut");
        }

        public void actionPerformed(ActionEvent e) {
            zoomOut();
            setPixelText();
        }
    }

    /**
     * Shares drag state with the manager. Press records the start, drag updates the stop position,
     * and release commits or cancels and resets all of it. Swing delivers click after release, so
     * a feature click is applied after the release handling.
     */
    private class MapMouseListener extends MouseAdapter
            implements MouseMotionListener {
        public MapMouseListener() {
        }

        public void mousePressed(MouseEvent e) {
            // Popup triggers are handled before button checks and consumed, so they start no
            // selection.
            if (processMouseEvent(e)) {
                e.consume();
                return;
            }
            fSVPanel.requestFocus();

            if (SwingUtilities.isLeftMouseButton(e)) {
                // The sequence view's top index is saved so that box drags move it relative to
                // where the drag began.
                fStartTopIndex = fSeqManager.getTopIndex();
                fSelectionStart = e.getPoint();
                fSelectionWay = e.getPoint();
                fSelectedPanel = (MJPanel) e.getSource();
                fStartSeqPos = transformToCharPosition(fSelectionStart);
                fStopSeqPos = transformToCharPosition(fSelectionWay);
                

                if (fSelectedPanel instanceof AbstractView.SequencePanel) {
                    // when ctrl key pressed, enable to change the box range
                    if (isCtrlKeyDown()) {
                        isViewBoxPressed = isPointInViewBox(fSelectionStart);
                        return;
                    }
                    // if show features, do not do selection thing
                    if (isDisplayFeatures())
                        return;
                    // An ordinary press clears the old selection and starts a new one.
                    clearSelection();
                    isBeingSelected = true;
                    
                    return;
                }
            }
        }

        public void mouseReleased(MouseEvent e) {
            if (processMouseEvent(e)) {
                e.consume();
                return;
            }
            // Only a release matching a recorded press is handled; the null check skips releases
            // with no start.
            if (SwingUtilities.isLeftMouseButton(e)
                    && fSelectionStart != null ) {
                   
                fSelectionEnd = e.getPoint();
                fSelectionWay = e.getPoint();
                fStopSeqPos = transformToCharPosition(fSelectionEnd);

                if (e.getSource() instanceof AbstractView.SequencePanel) {

                    // when ctrl be pressed, change the viewing range
                    if (isViewBoxPressed && isCtrlKeyDown()) {
                        // A Ctrl box drag ends with a final scroll to the released position.
                        compteViewBoxMovingRange();
                    } else {
                        // if show features, do not do selection thing
                    	if (isDisplayFeatures()){
                            clearSelection();
                    		setSeletionText();
                    		return;	
                    	}

                        // A press and release at the same point clear the selection. Otherwise the
                        // dragged range is recomputed and then committed.
                        if (fSelectionEnd.distance(fSelectionStart) < 1)
                            clearSelection();
                        else {
                            computeSelectingRange();
                            computeRangeSelection();
                            setSeletionText();
                        }
                        
                    }

                    // Drag state is reset for the next press; positions become 0 and points (-1,
                    // 0). This happens only when the release came from the sequence panel.
                    fSelectionStart = null;
                    fSelectionEnd = new Point(-1, 0);
                    fSelectionWay = new Point(-1, 0);
                    fBeingDragged = false;
                    isBeingSelected = false;

                    isViewBoxPressed = false;
                    fStopSeqPos = 0;
                    fStartSeqPos = 0;
                    fDCSeqPos = 0;
                    fDoubleClicked = false;
          
                }
            }
            
            return;
        }

        public void mouseClicked(MouseEvent e) {
            
            if (processMouseEvent(e)) {
                e.consume();
                return;
            }
            if (e.getClickCount() == 2) {
            	 // A double click jumps the sequence view to the clicked position. The flag keeps
            	 // box updates from interfering until the jump finishes.
            	 fDCSeqPos = transformToCharPosition(e.getPoint());
                 fDoubleClicked = true;
            	 computeDCMoveingRange();
                
            } else if (e.getClickCount() == 1) {
                fDoubleClicked = false;
            }
            
            
            if(!getViewFeatures().isEmpty()){
                    
                // The first feature whose shape contains the point is selected. Its range becomes
                // the selection and both listener kinds are notified.
                for (int i = 0; i < getViewFeatureSize(); i++) {
                    SVToolTipHolder feat = getViewFeature(i);
                    if (feat.contains(e.getPoint())) {
                        fSVPanel.setFeatureSelected(true);
                        fSVPanel.setSelectedFeature(feat.getObject());
                        fSelection.addSelectionRange(feat.getRange());
                        notifySelectionChanged();
                        notifyFeatureSelected();
                       
                        return;
                    }
                    

                }
        	   
            }   
            
            return;
        }

        public void mouseExited(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        	
            // Focus is taken on entry so that Ctrl key state reaches the panel before a press.
            fSVPanel.requestFocus();
        }

        public void mouseDragged(MouseEvent e) {
            if (SwingUtilities.isLeftMouseButton(e)
                    && fSelectionStart != null) {
                fBeingDragged = true;
                fSelectionWay = e.getPoint();
                // The stop position is updated on every drag event so that the box scroll and
                // selecting range track the pointer.
                fStopSeqPos = transformToCharPosition(fSelectionWay);



                // The current top index is recorded on each drag event.
                fEndTopIndex = fSeqManager.getTopIndex();
                if (e.getSource() instanceof AbstractView.SequencePanel) {
                    if (isCtrlKeyDown() && isViewBoxPressed) {
                        
                        // While Ctrl is held on the box, the sequence view scrolls live and no
                        // selecting range is drawn.
                        compteViewBoxMovingRange();
                        isBeingSelected = false;
                    } else {
                        // when show features, not do selecting thing
                        if (isDisplayFeatures())
                            return;
                        computeSelectingRange();
                    }
                    // if the y or x position is negative, modify the
                    // selectionWay
                    if (fSelectionWay.getX() < 0)
                        fSelectionWay.x = 0;
                    if (fSelectionWay.getY() < 0)
                        fSelectionWay.y = 0;
                    repaintSequenceView();
                    
                }
                
            }
            
        }

        public void mouseMoved(MouseEvent e) {
            // A hand cursor over the box while Ctrl is held shows that the box can be dragged.
            if (isCtrlKeyDown() && isPointInViewBox(e.getPoint())) {
                
                view.getSequencePanel().setCursor(
                        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

            } else {
                view.getSequencePanel().setCursor(
                        Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }
        }

        /**
         * Filter right-mouse button to bring up context menu.
         * 
         * @param e -
         *            The event to be tested.
         * @return True if the event was processed; false to continue processing
         *         it.
         */
        private boolean processMouseEvent(MouseEvent e) {
            
            if (e.isPopupTrigger()) {

                // Outside the sequence view type, a popup trigger only refreshes actions; it is
                // still consumed.
                if (fSVPanel.getViewType() != SequenceViewerPanel.SEQUENCE_VIEW) {
                    fSVPanel.updateActions();
                    return true;
                }

                if (e.getSource() instanceof AbstractView.SequencePanel
                        && fSequencePopupMenu != null) {
                    // The menu opens at the event point on the sequence panel, only for events
                    // from that panel.
                    fSequencePopupMenu.show(view.getSequencePanel(), e
                            .getPoint().x, e.getPoint().y);
                }

                return true;
            }
            return false;
        }
    }
}
