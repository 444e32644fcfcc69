/*
 * Shows aligned sequencing reads for a genomic range: the reads are fetched asynchronously from
 * the MATLAB host, packed into display rows and drawn by AlignmentTrackViewPainter, with a
 * reference sequence track and a coverage track as companions. loadData and reloadData start all
 * three loads, and the track is marked complete only when three completions have been counted: its
 * own reads, the coverage event and the reference sequence event. getValueStringAt records the
 * read under the mouse, and the select, deselect and copy actions act on that read. Rendering
 * stores the rectangle that later hover lookups use to turn a y coordinate into a row.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserActionID;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserViewModel;
import com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserAPI;
import com.mathworks.toolbox.bioinfo.genome.data.Alignment;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignment;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignmentRow;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractButton;

public class AlignmentTrack extends AbstractTrack {

    /**
     * Pixel height of one read row when expanded; getHeight multiplies it by the row count, so 10
     * expanded rows need 10 * 14 + 20 = 160 pixels.
     */
    public static int EXPANDED_ROW_HEIGHT = 14;
    /**
     * Collapsed row height; 10 collapsed rows give 10 * 4 + 20 = 60, which getHeight raises to its
     * 100-pixel minimum.
     */
    public static int COLLAPSED_ROW_HEIGHT = 4;
   
    /**
     * Null until the first load, then replaced wholesale by each fetch and again by
     * packAlignments; list index i holds the reads whose host level is i + 1.
     */
    private List<ReadAlignmentRow> fAlignmentRows; // read rows
    /**
     * True from the start of a host fetch until its completion handler runs, so that a request
     * arriving meanwhile does not start a second fetch.
     */
    private boolean fIsLoading = false;
    private AlignmentTrackViewPainter fTrackPainter;
    /**
     * Copy of the last rectangle passed to render; getAlignmentAt measures rows from its y, so a
     * hover lookup needs a prior render.
     */
    private Rectangle fAlignmentRenderRect;
    
    private SequenceTrack fRefSeqTrack;
    private CoverageTrack fCoverageTrack;       
    
    // rendering parameters 
    private boolean fShowAllBases = false;
    private boolean fColorBaseBG = false;
    private boolean fColorByStrand = false;
    
    /**
     * Reaches 3 when the alignments, coverage and reference sequence have each reported one
     * completed load since the last reset.
     */
    private int		fDataLoadedCount = 0;
    /**
     * Built in the field initializer, so it already exists when either constructor registers it on
     * the companion tracks.
     */
    private PropertyChangeListener fCompanionTrackDataLoadedListener = createCompanionTrackDataLoadedListener();
    
    // mouse over alignment
    private Alignment fMouseOverAlignment;
    /**
     * Set by each hover lookup and reused by the copy action, so copied text matches the most
     * recent tooltip.
     */
    private double fMousePosition;
    private String fReferenceName;
    
    //UI actions
    private CopyReadDetailsAction fCopyReadDetailsAction;
    private SelectReadAction fSelectReadAction;
    private DeselectReadAction fDeselectReadAction;
    private ClearReadSelectionsAction fClearReadSelectionsAction;
    private ShowDuplicatedReadsAction fShowDuplicatedReadsAction;
    private FlagUnMappedPairsAction fFlagUnMappedPairsAction;
    private ShowAllBasesAction fShowAllBasesAction;
    private ShadeBasesByQualityAction fShadeBasesByQualityAction;
    private ColorBaseBGAction fColorBaseBGAction;
	private ColorByStrandAction fColorByStrandAction;
       
    private TrackController fTrackController;
    
    /**
     * Reads and coverage come from the named alignment variable, while the reference bases come
     * from a separate variable.
     */
    public AlignmentTrack(String alignmentStructName, String refSeqName) {
    	super("AlignmentTrack");
        	
    	setDataMatlabVariable(alignmentStructName);
        setExpanded(true);

        fRefSeqTrack = new SequenceTrack(refSeqName);
        fCoverageTrack = new CoverageTrack(alignmentStructName);

    	fRefSeqTrack.setHeight(BrowserViewModel.REF_SEQUENCE_TRACK_HEIGHT);
        	
    	fRefSeqTrack.addPropertyChangeListener(fCompanionTrackDataLoadedListener);
    	fCoverageTrack.addPropertyChangeListener(fCompanionTrackDataLoadedListener);
		        	
    	// addToController is overridden to use fTrackController rather than its argument, so the
    	// field must be assigned before this call.
    	fTrackController = new TrackController();
    	this.addToController(fTrackController);
    }
    
    /**
     * Single-source form: reads, coverage and reference sequence are all requested from the same
     * alignment variable.
     */
    public AlignmentTrack(String alignmentData) {
    	super("AlignmentTrack");
    	
    	setDataMatlabVariable(alignmentData);
        setExpanded(true);
        
        // The BioMap also names the reference: the host then gives the reads' consensus.
        fRefSeqTrack = new SequenceTrack(alignmentData);
        fRefSeqTrack.setHeight(BrowserViewModel.REF_SEQUENCE_TRACK_HEIGHT);
        fRefSeqTrack.addPropertyChangeListener(fCompanionTrackDataLoadedListener);
        fCoverageTrack = new CoverageTrack(alignmentData);    	
        fCoverageTrack.addPropertyChangeListener(fCompanionTrackDataLoadedListener);
        
        fTrackController = new TrackController();
        this.addToController(fTrackController);
    }
    
    /**
     * Empties the read rows in place and cleans up both companion tracks, along with the base
     * class cleanup.
     */
    public void cleanup(){
    	super.cleanup();
    	
    	if(fAlignmentRows != null){
    		fAlignmentRows.clear();
    	}
    	
    	if(fRefSeqTrack != null) {
    		fRefSeqTrack.cleanup();
    	}
    	
    	if(fCoverageTrack != null) {
    		fCoverageTrack.cleanup();
    	}
    }
        
    public void addToController(TrackController trackController) {
    	super.addToController(trackController);
    	// The painter and both companions share this track's controller; the reference track is
    	// also told to initialise its sequence here.
    	fTrackPainter = new AlignmentTrackViewPainter(fTrackController);
        	
    	fRefSeqTrack.addToController(fTrackController);    	
    	fRefSeqTrack.fireInitSequence();		
    	fCoverageTrack.addToController(fTrackController);

    }

    public void loadData(Range range) {
    	setLoadFailed(false);
    	// Resetting must come before any load starts: an already covered range counts itself
    	// synchronously inside loadDataFromMatlab, and a reset afterwards would erase that count.
    	resetDataLoadedCount();
    	
        loadDataFromMatlab(range);
        fRefSeqTrack.loadData();
        fCoverageTrack.loadData();
    }
    
    public void reloadData(Range range) {
    	setLoadFailed(false);
    	
        //force reload for alignment data by setting load range to null    	
    	setLoadRange(null);
    	// Same ordering as in loadData: the count is cleared before the three loads can report
    	// back.
    	resetDataLoadedCount();
    	loadDataFromMatlab(range);
    	fRefSeqTrack.reloadData(range);
    	// CoverageTrack.reloadData does nothing; loadData(range) refetches (and reports back).
    	fCoverageTrack.loadData(range);
    }
    
    private void loadDataFromMatlab(Range rangeToLoad){
        // Fetches only when the current window does not cover the request and no fetch is running;
        // a covered request with no fetch running counts as loaded. A null load range always
        // fetches, and its check comes first so contains is never called on null.
        if((this.getLoadRange() == null) || (!this.getLoadRange().contains(rangeToLoad) && !fIsLoading)){
            // Set before the fetch is issued; only AlignmentInfoHandler clears it again, on both
            // success and failure.
            fIsLoading = true;
            // create next generation of data structure
            fAlignmentRows = new ArrayList<ReadAlignmentRow>(BIPreference.getMaxReadDepth());
            // Must precede the fetch, because getAlignmentFromMatlab reads the start and end from
            // the load range; this override also passes the range on to both companions.
            this.setLoadRange(rangeToLoad);
            //get data from matlab
            getAlignmentFromMatlab(new AlignmentInfoHandler());
        } else if (!fIsLoading) {
            // The reads of the range are already loaded: they count toward this load's completion.
            updateDataLoadedCount();
        }
    }
        
    /**
     * Keeps all three tracks on one load window and then announces the new range with a null old
     * value.
     */
    public void setLoadRange(Range range){
    	super.setLoadRange(range);
    	fCoverageTrack.setLoadRange(getLoadRange());
    	fRefSeqTrack.setLoadRange(getLoadRange());
    	
		firePropertyChange("LoadRange", null, getLoadRange());
	}
  
    //Listener on companion tracks that counts their completed loads
    private PropertyChangeListener createCompanionTrackDataLoadedListener(){
    	// Each event whose name is CoverageLoaded or RefSequenceLoaded and whose new value is true
    	// adds one to the completion count; false values and any other property are ignored.
    	return new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
							
				// The new value is cast to Boolean, so these two events must carry a Boolean
				// payload.
				if(evt.getPropertyName().equals("CoverageLoaded")) {
					if ((Boolean)evt.getNewValue())
						updateDataLoadedCount();
				} else if(evt.getPropertyName().equals("RefSequenceLoaded")) {
					if ((Boolean)evt.getNewValue())
						updateDataLoadedCount();
				} 
				 					
			}
    	};
    }
    	    
    private void updateDataLoadedCount() {
    	fDataLoadedCount++;
		// The test is equality, so a fourth completion after the load is complete does not set the
		// flag again.
		if (fDataLoadedCount == 3)
			setLoadComplete(true);
    }
    
    /**
     * Clears the completion flag before zeroing the count, so the track reads as incomplete while
     * the new loads run.
     */
    private void resetDataLoadedCount() {
    	setLoadComplete(false);
    	fDataLoadedCount = 0;
    }
        
    /**
     * Performs the hover lookup: it stores the reference name, position and the read found there
     * for the actions, then returns that read's value string, or an empty string when no read is
     * under the pointer.
     */
    public String getValueStringAt(String reference, double pos, int y, double resolution) {
    	fReferenceName = reference;
    	fMousePosition = pos;
    	
    	//check if there is alignment/read under mouse pointer
    	fMouseOverAlignment = getAlignmentAt(fMousePosition, y, resolution);
    	// Sets the enabled state of the copy, select and deselect actions directly, so their
    	// getters must have been called before the first hover.
    	updateActionStatus(fMouseOverAlignment != null);
    	
        if (fMouseOverAlignment == null) {
            return "";
        }
        
        return fMouseOverAlignment.getValueString(fMousePosition);
    }
    
    /**
     * Row count times row height plus a 20-pixel margin, never less than 100 pixels.
     */
    public int getHeight() {
    	return Math.max(100, getNLevels() * getRowHeight() + 20); // rows plus margin
    }
    
    public CoverageTrack getCoverageTrack(){
    	return fCoverageTrack;
    }
    
    public SequenceTrack getRefSequenceTrack(){
    	return fRefSeqTrack;
    }
    
    /**
     * Before any load, the track reserves one row of height.
     */
    private int getNLevels() {
        return (fAlignmentRows == null) ? 1 : fAlignmentRows.size();
    }
    
    private int getRowHeight() {
        return isExpanded() ? EXPANDED_ROW_HEIGHT : COLLAPSED_ROW_HEIGHT;
    }

    /**
     * Hit test: it picks the row from y and then searches that row by position; with no rows, or y
     * beyond the last row, it returns null.
     */
    private Alignment getAlignmentAt(double pos, int y, double resolution) {
        if (fAlignmentRows == null || fAlignmentRows.isEmpty())
            return null;
        
        int rowHeight = getRowHeight();
                
        // Example: with the rectangle at y = 50, y = 80 and 14-pixel rows give 30 / 14 = row 2.
        // Integer division truncates toward zero, so a y of up to one row height above the
        // rectangle still maps to row 0.
        int row = (y - fAlignmentRenderRect.y) / rowHeight;
        if (row < 0 || row >= fAlignmentRows.size())
        	return null;
                
        List<Alignment> align = fAlignmentRows.get(row).getAlignments();
        
        // A read counts as hit across the greater of its own length and twice the resolution, so
        // very short reads can still be picked.
        return getAlignmentFeatureAt(pos, 2 * resolution, align); // minimum hit width for short reads
    }

    // binary search over the row's alignments
    private Alignment getAlignmentFeatureAt(double pos, double buffer, List<Alignment> align) {
        // Half-open search over [lo, hi) that relies on the row's alignments being sorted by
        // start.
        int lo = 0;
        int hi = align.size();

        while (true) {
            if (lo == hi) {
                break;
            }
            // When the pointer is at or past mid's start but beyond its hit width, the search
            // moves right by keeping mid as lo; once hi is lo + 1, mid equals lo, and the mid ==
            // lo test ends the loop.
            int mid = (lo + hi) / 2;
            Alignment feature = align.get(mid);
            double featureStart = feature.getStart();
            // Example: starts 10, 50 and 90, length 20, pos 75: mid 1 misses at 70, so lo becomes
            // 1; mid 2 starts past 75, so hi becomes 2; mid 1 again equals lo, so the result is
            // null.
            if (pos >= featureStart) {
                // check if within feature range or within the buffer
                if (pos <= (featureStart + Math.max(buffer, feature.getLength()))){
                	return align.get(mid);
                }
                if (mid == lo) {
                    break;
                }
                lo = mid;
            }
            else {
                hi = mid;
            }
        }
        
        return null;
    }
    
    /**
     * Returns the live list, not a copy, and it is null before the first load.
     */
    public List<ReadAlignmentRow> getAlignmentRows(){
    	return fAlignmentRows;
    }
       
    private void getAlignmentFromMatlab(CompletionObserver obs){               
        // Asks the host's getCompactAlignment for the variable and the load window with three
        // outputs; the observer is called later with the reads, their row levels and an error
        // message.
        GenomeUtils.doFeval(
                "bioinfoservices.browserFunc",
                new Object[] {"getCompactAlignment", 
                		 getDataMatlabVariable(),
                         getLoadRange().getStart(),
                         getLoadRange().getEnd()
                         }, 3, obs);
    }
    
    /**
     * Receives the asynchronous fetch result and either fails the load or packs the reads and
     * counts one completion.
     */
    private class AlignmentInfoHandler implements CompletionObserver {
        public void completed(final int status, final Object result){
            // Cleared before anything else, so a failed fetch does not block later fetches.
            fIsLoading = false;
            // error handling
            if (Matlab.getExecutionStatus(status) != 0) {
            	GenomeUtils.log("AlignmentTrack", 1, "Load alignments failted");
            	// A failed fetch does not count toward the three completions, so
            	// setLoadComplete(true) is not reached for this load.
            	setLoadFailed(true);
                return;
            }
            GenomeUtils.log("AlignmentTrack", 2, "Load alignments successed");
  
            // Result layout: [0] ReadAlignment[], [1] row levels as double[], [2] error message,
            // empty when none; "No reads found" is no error: the region shows no reads.
            Object[] resultArray = (Object[])result;
            
            //raise error message popup if returned err message is a real error
            if(!resultArray[2].equals("") && !resultArray[2].equals("No reads found")){
            	final String errMessage = (String) resultArray[2];
            	 
            	// The message dialog is parented to the active browser's component, or to none
            	// when no browser is active.
            	GenomeUtils.invokeAndWait(new Runnable(){
					@Override
					public void run() {
						MJOptionPane.showMessageDialog(
								GenomeBrowserAPI.getInstance().getActiveBrowser() == null ? null : GenomeBrowserAPI.getInstance().getActiveBrowser().getComponent(),
								errMessage, 
								GenomeUtils.getResourceString("LOAD.Error"), 
								MJOptionPane.PLAIN_MESSAGE);
						
					}
            	});

            	// Real host errors fail the load without counting a completion, as with a non-zero
            	// execution status.
            	setLoadFailed(true);
            } else {
            	if (resultArray[2].equals("")) // with no reads the rows stay empty, as loadDataFromMatlab made them
            		packAlignments((ReadAlignment[])resultArray[0], GenomeUtils.converToIntArray((double[])resultArray[1])); // calculate rows
            	// Both a normal result and "No reads found" count as the alignment part of the
            	// three completions.
            	updateDataLoadedCount();
            }

        }
    }
    
    /**
     * Rebuilds the rows from host levels: levelArray[0] is used only as the initial capacity, and
     * levelArray[i + 1] is the 1-based row of read i.
     */
    private void packAlignments(ReadAlignment[] align, int[] levelArray) {
    	GenomeUtils.log("Load alignment", 1, "AlignmentLoad: " + align.length + " reads");
    	int numRows = levelArray[0];
    	fAlignmentRows = new ArrayList<ReadAlignmentRow>(numRows);
    	// Pre-created slot for level 1, since level 1 maps to index 0.
    	ReadAlignmentRow dummyRow = new ReadAlignmentRow(0);
    	fAlignmentRows.add(0, dummyRow);
    	
        for (int i = 0; i < align.length; ++i) {
    		// Example: levels 1, 2, 1 place reads 0 and 2 in the row at index 0 and append a new
    		// row at index 1 for read 1.
    		int rowNum = levelArray[i+1]-1;    		
    		ReadAlignmentRow row;  
    		
    		// A level above the current size appends a row at the next free index, so index and
    		// row number agree only when each level first appears after all lower levels.
    		if (rowNum < fAlignmentRows.size()){
				row = fAlignmentRows.get(rowNum);
				if (row == null) {
					row = new ReadAlignmentRow(rowNum);
					fAlignmentRows.add(row);
				}
    		} else {
	    		row = new ReadAlignmentRow(rowNum);
				fAlignmentRows.add(row);
    		}
	    		
			row.addAlignment(align[i]);
		}        
    }
    
    private void fireRenderingParameters(){

        // The show-all-bases and strand setters fire nothing themselves, so each render passes
        // them on with a null old value. ColorBaseBG is left to its setter, which fires on a change
        // only: the view repaints on that event, so a render must not fire it.
        firePropertyChange("ShowAllBases", null, isShowAllBases());
        firePropertyChange("ColorByStrand", null, isColorByStrand());
    }

    // Render track using painter
    public void render(Rectangle rect) {
    	// The rendering flags are published before painting so listeners see the current values
    	// for this pass.
    	fireRenderingParameters();
    	// Copied so that later changes to the caller's rectangle do not shift hover hit tests.
    	fAlignmentRenderRect = new Rectangle(rect);

    	fTrackPainter.render(rect, this.fAlignmentRows);
    }
    
    // No border is drawn for this track
    public void renderBorder(Rectangle rect) {
    }
        
    /**
     * Example: over a selected read, copy and deselect are enabled and select is disabled; with no
     * read under the pointer, all three are disabled.
     */
    private void updateActionStatus(boolean enabled){
    	fCopyReadDetailsAction.setEnabled(enabled);
    	fSelectReadAction.setEnabled(enabled && !(fMouseOverAlignment != null && fMouseOverAlignment.isSelected()));
    	fDeselectReadAction.setEnabled(enabled && (fMouseOverAlignment != null && fMouseOverAlignment.isSelected()));
    	
    }
        
    private void selectRead(boolean select){    	
    	if (fMouseOverAlignment != null) {
    		fMouseOverAlignment.setSelected(select);
    		// Each selection change rebuilds the whole details text from all rows and sends it
    		// through the controller.
    		fTrackController.changeDetailsStringBuffer(getDetailsStringBuffer());
    	}
    }
        
    /**
     * Registers itself under the GenomeBrowser key bindings when built; it selects the hovered
     * read and then requests a repaint.
     */
    private class SelectReadAction extends MJAbstractAction{
    	private SelectReadAction(){
    		// Runs once per track, because getSelectReadAction creates the action only on first
    		// request.
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.SELECT_READ.getID(), this);
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	GenomeUtils.invokeAndWait(new Runnable(){
				@Override
				public void run() {
					selectRead(true);
		        	fTrackController.changeRepaintTrack(true);				
				}
        	});
        	
        }
    }

    public MJAbstractAction getSelectReadAction(){
    	if(fSelectReadAction == null){
    		fSelectReadAction = new SelectReadAction();
    	}
    	
    	return fSelectReadAction;
    }

    /**
     * Mirror of SelectReadAction: it clears the selection flag on the hovered read and requests a
     * repaint.
     */
    private class DeselectReadAction extends MJAbstractAction{
    	private DeselectReadAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.DESELECT_READ.getID(), this);
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	GenomeUtils.invokeAndWait(new Runnable(){
				@Override
				public void run() {
					selectRead(false);
					fTrackController.changeRepaintTrack(true);
				}
        		
        	});
        }
    }

    public MJAbstractAction getDeselectReadAction(){
    	if(fDeselectReadAction == null){
    		fDeselectReadAction = new DeselectReadAction();
    	}
    	
    	return fDeselectReadAction;
    }
    
    /**
     * Copies the hovered read's value string with <br> turned into line breaks, followed by its
     * reference and start and then its read sequence; it does nothing when no read is hovered.
     */
    private void copyReadDetailsToClipboard(){
    	if(fMouseOverAlignment != null){
    		StringBuffer buf = new StringBuffer();
			String valueString = fMouseOverAlignment.getValueString(fMousePosition).replace("<br>", "\n");
			
			buf.append(valueString);
			buf.append("\n");
    		// Starts are 1-based reference positions, shown as they are.
    		buf.append("Alignment start position = " + fReferenceName + ":" + fMouseOverAlignment.getStart());
    		buf.append("\n");
			buf.append(fMouseOverAlignment.getReadSequence());
			
			StringSelection stringSelection = new StringSelection(buf.toString());
			Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();		
			// The clipboard content is set with no owner, so no notice arrives when other content
			// replaces it.
			clpbrd.setContents(stringSelection, null);
    	}
    }
    
    /**
     * Gathers every selected read in row order; when none is selected the buffer stays empty, and
     * the heading is added only before the first selected read.
     */
    public StringBuffer getDetailsStringBuffer() {
    	StringBuffer buf = new StringBuffer();
    	// Iterates fAlignmentRows directly, so it must be called after a load has created the
    	// list.
    	Iterator<ReadAlignmentRow> it = fAlignmentRows.iterator();
    	
    	while (it.hasNext()){    		
    		ReadAlignmentRow row = it.next();
    		List<Alignment> reads = row.getAlignments();
    		Iterator<Alignment> read_it = reads.iterator();
    		
    		while(read_it.hasNext()){
    			Alignment alignment = read_it.next();    		
    			
    			if (alignment.isSelected()) {
	    			// Replacing the empty buffer puts the heading first; later reads are appended
	    			// after it, each followed by blank lines.
	    			if(buf.length()==0){
	    				buf = new StringBuffer("Details of selected reads:");
	    			}
	    			
	    			buf.append("\n\n");
	    			buf.append(alignment.getDetailsString());
	    			buf.append("\n");
	    			buf.append("Alignment start position = " + fReferenceName + ":" + alignment.getStart());
	    			buf.append("\n");
	    			buf.append(alignment.getReadSequence());
	    			buf.append("\n\n");
	    		}
    		}
    	}
    	
    	return buf;
    }
    
    /**
     * Only fires the event carrying the buffer and does not store it on the track.
     */
    public void setDetailsStringBuffer(StringBuffer b) {
    	firePropertyChange("DetailsStringBuffer", null, b);
    }
    
    /**
     * Copies the hovered read's details to the system clipboard and then requests a repaint.
     */
    private class CopyReadDetailsAction extends MJAbstractAction{
    	private CopyReadDetailsAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.COPY_READ_DETAILS.getID(), this);
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	GenomeUtils.invokeAndWait(new Runnable(){

				@Override
				public void run() {
					copyReadDetailsToClipboard();
					fTrackController.changeRepaintTrack(true);
				}
        		
        	});
        	
        }
    }

    /**
     * Created lazily so that key binding registration happens once per track.
     */
    public MJAbstractAction getCopyReadDetailsAction(){
    	if(fCopyReadDetailsAction == null){
    		fCopyReadDetailsAction = new CopyReadDetailsAction();
    	}
    	
    	return fCopyReadDetailsAction;
    }
           
    /**
     * Clears the selection flag on every read and then sends the now empty details text through
     * the controller; it does nothing before the first load.
     */
    private void clearAllSelections(){
    	if(fAlignmentRows == null){
    		return;
    	}
    	
    	Iterator<ReadAlignmentRow> it = fAlignmentRows.iterator();
    	while (it.hasNext()){
    		
    		ReadAlignmentRow row = it.next();
    		List<Alignment> reads = row.getAlignments();
    		Iterator<Alignment> read_it = reads.iterator();
    		
    		while(read_it.hasNext()){
	    		Alignment alignment = read_it.next();
	    		
	    		if (alignment.isSelected()){
	    			alignment.setSelected(false);
	    		}
    		}
    	}
    	
    	fTrackController.changeDetailsStringBuffer(getDetailsStringBuffer());
    }
       
    /**
     * Key-bound action that clears all read selections in this track and repaints.
     */
    private class ClearReadSelectionsAction extends MJAbstractAction{
    	private ClearReadSelectionsAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.CLEAR_READ_SELECTIONS.getID(), this);
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	GenomeUtils.invokeAndWait(new Runnable(){

				@Override
				public void run() {
					clearAllSelections();
		        	fTrackController.changeRepaintTrack(true);
		        	
				}
        		
        	});
        }
    }

    public MJAbstractAction getClearReadSelectionsAction(){
    	if(fClearReadSelectionsAction == null){
    		fClearReadSelectionsAction = new ClearReadSelectionsAction();
    	}
    	
    	return fClearReadSelectionsAction;
    }
    
    
    /**
     * Changes no state of this track; it only requests a repaint from the controller.
     */
    private class ShowDuplicatedReadsAction extends MJAbstractAction{
    	private ShowDuplicatedReadsAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.SHOW_DUPLICATED_READS.getID(), this);
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	GenomeUtils.invokeAndWait(new Runnable(){
				@Override
				public void run() {
					fTrackController.changeRepaintTrack(true);					
				}
        	});
        }
    }

    public MJAbstractAction getShowDuplicatedReadsAction(){
    	if(fShowDuplicatedReadsAction == null){
    		fShowDuplicatedReadsAction = new ShowDuplicatedReadsAction();
    	}
    	
    	return fShowDuplicatedReadsAction;
    }

	/**
	 * Like ShowDuplicatedReadsAction, it only requests a repaint and sets nothing on this track.
	 */
	private class FlagUnMappedPairsAction extends MJAbstractAction{
    	private FlagUnMappedPairsAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.FLAG_UNMAPPED_PAIRS.getID(), this);
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	GenomeUtils.invokeAndWait(new Runnable(){
				@Override
				public void run() {
		        	fTrackController.changeRepaintTrack(true);			
				}
        	});
        }
    }

    public MJAbstractAction getFlagUnMappedPairsAction(){
    	if(fFlagUnMappedPairsAction == null){
    		fFlagUnMappedPairsAction = new FlagUnMappedPairsAction();
    	}
    	
    	return fFlagUnMappedPairsAction;
    }
    //read rendering actions
    public boolean isShowAllBases(){
    	return fShowAllBases;
    }
    
    /**
     * Stores the flag without firing; the new value reaches listeners on the next render.
     */
    public void setShowAllBases(Boolean showAllBases){
    	fShowAllBases = showAllBases;
    }
    
    public boolean isColorByStrand(){
    	return fColorByStrand;
    }
    
    /**
     * Like setShowAllBases, it stores the flag without firing, so the value reaches listeners only
     * through the next render.
     */
    public void setColorByStrand(Boolean colorByStrand){
    	fColorByStrand = colorByStrand;
    }
        
    public boolean isColorBaseBG(){
    	return fColorBaseBG;
    }
    
    /**
     * Fires ColorBaseBG only when the value really changes, with the old and new values.
     */
    public void setColorBaseBG(Boolean colorBG){
    	boolean oldBG = fColorBaseBG;
    	fColorBaseBG = colorBG;
    	
    	if(oldBG != fColorBaseBG){
    		firePropertyChange("ColorBaseBG", oldBG, fColorBaseBG);
    	}
    }
    
    /**
     * Toggle for showing every base; its selected state starts from the track's current flag.
     */
    private class ShowAllBasesAction extends MJAbstractAction{
    	private ShowAllBasesAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.SHOW_ALL_BASES.getID(), this);
    		putValue(SELECTED_KEY, fShowAllBases); // the menu, tool bar and context menu items follow it
    	}
    	
        /**
         * The event source must be an AbstractButton, because its selected state becomes the new
         * setting.
         */
        public void actionPerformed(ActionEvent e) {
        	AbstractButton showAllBasesButton = (AbstractButton)e.getSource();
        	setShowAllBases(showAllBasesButton.isSelected());
        	// The repaint leads to a render, and the render fires the new flag to listeners.
        	fTrackController.changeRepaintTrack(true);
        }
    }

    public MJAbstractAction getShowAllBasesAction(){
    	if(fShowAllBasesAction == null){
    		fShowAllBasesAction = new ShowAllBasesAction();
    	}
    	
    	return fShowAllBasesAction;
    }
    
    /**
     * Toggle stored in BIPreference rather than on this track, with its initial state read from
     * that preference.
     */
    private class ShadeBasesByQualityAction extends MJAbstractAction{
    	private ShadeBasesByQualityAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.SHADE_BASES_BY_QUALITY.getID(), this);
    		putValue(SELECTED_KEY, BIPreference.isShadeMismatchBases()); // the menu, tool bar and context menu items follow it
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	AbstractButton shadeButton = (AbstractButton)e.getSource();
        	// Requests no repaint here; only the preference is updated.
        	BIPreference.setShadeMismatchBases(shadeButton.isSelected());
        }
    }

    public MJAbstractAction getShadeBasesByQualityAction(){
    	if(fShadeBasesByQualityAction == null){
    		fShadeBasesByQualityAction = new ShadeBasesByQualityAction();
    	}
    	
    	return fShadeBasesByQualityAction;
    }

    /**
     * Toggle for base background colouring; unlike the other rendering toggles it requests no
     * repaint, because the ColorBaseBG event fired by the setter covers that.
     */
    private class ColorBaseBGAction extends MJAbstractAction{
    	private ColorBaseBGAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.COLOR_BASE_BG.getID(), this);
    		putValue(SELECTED_KEY, fColorBaseBG); // the menu, tool bar and context menu items follow it
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	AbstractButton colorBaseBGButton = (AbstractButton)e.getSource();
        	// A click that leaves the state unchanged fires no event, because the setter compares
        	// old and new values.
        	setColorBaseBG(colorBaseBGButton.isSelected());
        }
    }

    public MJAbstractAction getColorBaseBGAction(){
    	if(fColorBaseBGAction == null){
    		fColorBaseBGAction = new ColorBaseBGAction();
    	}
    	
    	return fColorBaseBGAction;
    }
    
  
    /**
     * Strand colouring toggle; it sets the flag and then repaints, so the render fires the new
     * value.
     */
    private class ColorByStrandAction extends MJAbstractAction{
    	private ColorByStrandAction(){
    		MatlabKeyBindings.getManager().addKeyBindingAndActionInfo("GenomeBrowser", BrowserActionID.COLOR_BY_STRAND.getID(), this);
    		putValue(SELECTED_KEY, fColorByStrand); // the menu, tool bar and context menu items follow it
    	}
    	
        public void actionPerformed(ActionEvent e) {
        	AbstractButton colorByStrandButton = (AbstractButton)e.getSource();
        	setColorByStrand(colorByStrandButton.isSelected());
        	fTrackController.changeRepaintTrack(true);
        }
    }

    /**
     * Same lazy, once-per-track creation as the other action getters.
     */
    public MJAbstractAction getColorByStrandAction(){
    	if(fColorByStrandAction == null){
    		fColorByStrandAction = new ColorByStrandAction();
    	}
    	
    	return fColorByStrandAction;
    }
    
}
