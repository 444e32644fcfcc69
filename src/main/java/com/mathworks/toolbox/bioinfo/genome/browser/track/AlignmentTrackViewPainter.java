/*
 * Paints rows of sequencing read alignments into a genome browser track, using the Graphics2D,
 * scale (bases per pixel) and origin (first visible base) that arrive through modelPropertyChange.
 * render hands the row list to paintAlignments, which stacks rows one fRowHeight apart, skips rows
 * above the visible rectangle, and stops below it or at the preferred maximum read depth. Each
 * row's alignments go to renderAlignments, which picks a read color and draws either a thin bar
 * or, through drawAlignment, an arrow or rectangle with optional per-base detail and insertion
 * markers. The graphics, scale, origin and reference sequence must be set by property events
 * before painting. fColor and fAlignComps carry the current read color from renderAlignments into
 * the base painters and getShadeColor.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.toolbox.bioinfo.api.AbstractController;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.FontManager;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.ReadAlignPaintColor;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.RenderUtils;
import com.mathworks.toolbox.bioinfo.genome.data.Alignment;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignmentRow;
import com.mathworks.toolbox.bioinfo.genome.data.Strand;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.util.Log;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.List;

public class AlignmentTrackViewPainter extends TrackViewPainter {

	// Visibility threshold to draw alignments
	private double fMinVisibleScale = 25.0; // 700.0 pixel width / 28 bases
	
	// Font for drawing bases
    private static Font sFont = FontManager.getScalableFont(10);
    /**
     * Opacity used for reads whose mapping quality is zero or below.
     */
    private static float sAlpha = 0.5f;
    		  	
	// Color map for painting alignment
	private ReadAlignPaintColor fPaintColorMap;
		
	//Reference sequence Object or the consensus sequence Object
	private Sequence fRefSequence;

	/**
	 * Viewport set by the "VisibleRectangle" event; while it is null, every row up to the maximum
	 * read depth is painted.
	 */
	private Rectangle fVisibleRectangle;
	/**
	 * Switched between the expanded and collapsed track heights by the "Expanded" event.
	 */
	private double fRowHeight;
	private boolean fColorBaseBG = false;
	private boolean fShowAllBases = false;
	private boolean fColorByStrand = false;
	/**
	 * Scratch RGB arrays shared by all instances: fColorComps receives a base color in
	 * getShadeColor, and fAlignComps receives the read color in drawBases and drawBasesColor.
	 */
	private static float[] fColorComps = new float[3];
	private static float[] fAlignComps = new float[3];

	/**
	 * Composite saved at the start of renderAlignments and restored after each alignment, so the
	 * translucency set for low mapping quality reads does not carry over to the next read.
	 */
	private Composite fOrigComposite;
		
	public AlignmentTrackViewPainter(AbstractController controller) {
		super(controller);
		initParameters();
	}
	
	private void initParameters() {
		fMinVisibleScale = BIPreference.getVisibleRangeThreshold() * 1000.0 / 700.0;
		fPaintColorMap = new ReadAlignPaintColor("ReadAlignmentPainColor");
		fRowHeight = AlignmentTrack.EXPANDED_ROW_HEIGHT;
	}
		
    /**
     * A null row list draws nothing.
     */
    public void render(Rectangle rectangle, List<ReadAlignmentRow> readRows) {
    	if (readRows != null) {
    		paintAlignments(rectangle, readRows);
    	}
    }

    private void paintAlignments(Rectangle rectangle, List<ReadAlignmentRow> readRows) {
    	try {
	    	if (readRows == null)  
				return;
	    
	        int numRows = 0;
	        int maxNumRows = BIPreference.getMaxReadDepth();
	        // Running y of the top of the current row, starting at the top of the given rectangle.
	        double currentRowHeight = rectangle.getY();
	        // copy the list to avoid from rows added
	        ArrayList<ReadAlignmentRow> copyList = new ArrayList(readRows);
	        for (ReadAlignmentRow row : copyList) {
	        	// Stops once a row's top is below the viewport bottom or maxNumRows rows have been
	        	// counted; rows skipped above the viewport still count toward the depth limit.
	        	if ( (fVisibleRectangle != null && currentRowHeight > fVisibleRectangle.getMaxY()) 
	        			|| numRows >= maxNumRows ) 
	        		return;
	        	// A row is drawn only if its bottom edge reaches past the viewport top: with the
	        	// viewport at y=100 and 10-pixel rows, a row at 85 ends at 95 and is skipped,
	        	// while a row at 95 ends at 105 and is drawn.
	        	if ( fVisibleRectangle == null || currentRowHeight + fRowHeight > fVisibleRectangle.getY() ) {
		        	Rectangle currentRect = new Rectangle(rectangle.x, (int)currentRowHeight, rectangle.width, (int)fRowHeight);
		        	this.renderAlignments(row.getAlignments(), currentRect);
	        	}
	        	// Advances even for skipped rows, so each row keeps the same y no matter how far
	        	// the view is scrolled.
	        	currentRowHeight += fRowHeight;
	        	++numRows;
	        }
    	} catch (Exception e) {
    		// Any failure is logged, then rethrown wrapped in a RuntimeException, so the caller
    		// still sees the error.
    		Log.logException(e);
    		throw new RuntimeException("Error rendering read alignments", e);
    	}
    }
    
    public void renderAlignments(List<Alignment> aligns, Rectangle rectangle) {
    	fOrigComposite = fCurrentG2D.getComposite();

		if (aligns != null && aligns.size() > 0) {
			for (Alignment align : aligns) {
				//don't paint the alignments which are before the origin
				if ((align.getStart()+align.getReadSequence().length()) <= fCurrentOrigin) continue;

				// pixel values
	            double startPix = (align.getStart() - fCurrentOrigin)/ fCurrentScale;
				// Pixel x is (position - origin) / scale; at scale 0.5 and origin 1000, base 1010
				// lands at pixel 20.
				double endPix = (align.getEnd() - fCurrentOrigin) / fCurrentScale;
				// Skips reads whose pixel span lies entirely left or right of the rectangle.
				if ( (endPix < rectangle.getX()) || (startPix > rectangle.getMaxX()) )  {
					continue;
				}
				// A strand that is neither forward nor reverse falls back to the background color,
				// as does any read when strand coloring is off.
				if (fColorByStrand) {
					if (align.getStrand() == Strand.FORWARD) {
						fColor = fPaintColorMap.getColor(GenomeUtils.getResourceString("align.color.ForwardStrand"));
					}else if (align.getStrand() == Strand.REVERSE) {
						fColor = fPaintColorMap.getColor(GenomeUtils.getResourceString("align.color.ReverseStrand"));
					}else {
						fColor = fPaintColorMap.getColor(GenomeUtils.getResourceString("align.color.background"));
					}
				}else {
					fColor = fPaintColorMap.getColor(GenomeUtils.getResourceString("align.color.background"));
				}
				// fColor also stays set for drawBases and drawBasesColor, which use it as the
				// blend target for quality shading.
				fCurrentG2D.setPaint(fColor);
	            fCurrentG2D.setFont(sFont);
	            
	            // Reads with mapping quality zero or below are painted half transparent with
	            // SRC_OVER blending.
	            if (align.getMappingQuality() <= 0) {
				    fCurrentG2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, sAlpha));    
	            }
		        // Reads narrower than 4 pixels become a plain bar at least 1 pixel wide, inset by
		        // 1 pixel top and bottom: a 12-pixel row gives a 10-pixel bar starting at top+1.
		        if (endPix - startPix < 4) {
		        	int width = Math.max(1, (int)(endPix - startPix));
		            int height = (int) Math.max(1, rectangle.getHeight() - 2);
		            int y = (int) (rectangle.getY() + (rectangle.getHeight() - height) / 2);
		            fCurrentG2D.fillRect((int)startPix, y, width, height);
		        }
				else{
					drawAlignment(fCurrentG2D, rectangle, align, BIPreference.isFlagUnmappedPairs());
				}
			    // Restored after every alignment, whether or not the translucent composite was
			    // applied.
			    fCurrentG2D.setComposite(fOrigComposite);
			}
		}
    }    
    
    /**
     * Draw an alignment into the given rectangle.
     * flagUnmappedPairs tells whether reads with an unmapped mate are outlined.
     */
    private void drawAlignment(Graphics2D g2d, Rectangle rect, Alignment align, boolean flagUnmappedPairs) {

    	// Width comes from the length of the base array, not from start and end: 100 bases at
    	// scale 0.5 give ceil(200) = 200 pixels.
    	int alignLen = align.getBases().length;
    	int startPixel = (int) ((align.getStart() - fCurrentOrigin) / fCurrentScale);
    	int width = (int) Math.ceil(alignLen / fCurrentScale);    	
        int height = (int) Math.max(1, rect.getHeight() - 2);
        int y = (int) (rect.getY() + (rect.getHeight() - height) / 2);
        // The arrow shape needs more than 10 pixels of width and height and a known strand;
        // otherwise a plain rectangle is drawn.
        if (width > 10 && height > 10 && align.getStrand() != Strand.NONE) {
        	// draw arrow if strand is known
        	int arrowWidth = Math.min(3, width/8);
        	// Five points trace top-left, top-right, the tip at mid-height, bottom-right and
        	// bottom-left; for reverse reads the x values are mirrored so the tip points left of
        	// the start pixel.
        	int[] py = new int[] {y, y, y+height/2, y+height, y+height};
        	int[] px;
        	if (align.getStrand() == Strand.FORWARD) {
        		px = new int[] {startPixel, startPixel+width, startPixel+width+arrowWidth, startPixel+width, startPixel};
        	} else {
        		px = new int[] {startPixel+width, startPixel, startPixel-arrowWidth, startPixel, startPixel+width};
        	}
        	g2d.fillPolygon(px, py, px.length);
        	
        	// draw bases only if bases are valid
        	if (fCurrentScale < 5.0  && alignLen > 0)  {
        		// Draw bases for small scales
    			if (fColorBaseBG) {
    				// Chooses the gradient-cell painter when the "ColorBaseBG" flag is set,
    				// otherwise the plain colored-letter painter.
    				drawBasesColor(align, rect);
    			} else {
    				drawBases(align, rect);
    			}
    		}
			// outline reads whose mate is unmapped
        	if(flagUnmappedPairs && align.isPairedEnd() && !align.getReadMate().isMapped() ){
	    		// Outlines are drawn after the bases, so they sit on top of the base cells.
	    		fCurrentG2D.setPaint(BIPreference.getFlagUnmappedPairsColor());
    			fCurrentG2D.drawPolygon(px,py,px.length);
        	}
        	if (BIPreference.isShowDuplicatedReads() && align.isDuplicate()) {
	    		fCurrentG2D.setPaint(BIPreference.getShowDuplicatedReadsColor());
    			fCurrentG2D.drawPolygon(px,py,px.length);
            }
        	// Selected reads get a 2-pixel blue outline; the previous stroke is put back so later
        	// drawing is unaffected.
        	if (align.isSelected()) {
        		fCurrentG2D.setPaint(Color.BLUE);
        		Stroke oldStroke = fCurrentG2D.getStroke();
        		fCurrentG2D.setStroke(new BasicStroke(2));
        		fCurrentG2D.drawPolygon(px,py,px.length);
        		fCurrentG2D.setStroke(oldStroke);
        	}
        } else {
        	// small read or unknown strand: plain rectangle
    		g2d.fillRect(startPixel, y, width, height);
    		// The rectangle form gets the same unmapped-mate and duplicate outlines, but no bases
    		// and no selection outline.
    		if(flagUnmappedPairs && align.isPairedEnd() && !align.getReadMate().isMapped()){
	    		fCurrentG2D.setPaint(BIPreference.getFlagUnmappedPairsColor());
    			fCurrentG2D.drawRect(startPixel, y, width, height);
    		}
    		if (BIPreference.isShowDuplicatedReads() && align.isDuplicate()) {
	    		fCurrentG2D.setPaint(BIPreference.getShowDuplicatedReadsColor());
    			fCurrentG2D.drawRect(startPixel, y, width, height);
            }
        }
        // Insertion markers appear only below scale 0.25, that is, more than 4 pixels per base.
        if (fCurrentScale < 0.25) {
        	drawInsertions(align, rect);
        }
    }
    
    /**
     * Draw the bases with color for a read alignment into the given rectangle.
     * A reference sequence object is needed for comparing each base from alignment to the reference.
     */    
    private void drawBases(Alignment align, Rectangle rect) {
       	int y1 = (int) rect.getY();
    	int height = (int) rect.getHeight();
    	// Pixels per base, at least 1: scale 0.1 gives 10-pixel cells.
    	int cellWidth = (int) Math.max(1, 1 / fCurrentScale);
    	char[] basesStr = align.getBases();
    	int[] qualities = align.getBaseQualities();
    	// Copies the read color into fAlignComps for getShadeColor to blend against.
    	fColor.getRGBColorComponents(fAlignComps);
    	
    	int startPos = align.getStart();
    	int endPos = align.getEnd();
    	int basePos = 0;
    	// Clips reads that start left of the view: start 1000 with origin 1005.7 gives startPos
    	// 1005 and basePos 5, so the first five bases are skipped.
    	if (startPos < (int)fCurrentOrigin) {
    		startPos = (int)fCurrentOrigin;
    		basePos = startPos - align.getStart(); 
    	}
    	// i walks reference positions, and the read base used is basePos + (i - startPos), keeping
    	// read and reference in step.
    	for (int i = startPos; i <= endPos; ++i) {
    		int baseIndx = i - startPos;
    		char refBase = fRefSequence.getCharAt(i);
    		char base = basesStr[basePos + baseIndx];
    		// check whether it mismatches with reference
    		boolean mismatch = Character.toLowerCase(refBase) != Character.toLowerCase(base) ? true : false; 
    		int x1 = (int) ((i - fCurrentOrigin) / fCurrentScale);
    		// A '-' base is a deletion: a white cell with a dashed black midline, plus vertical
    		// side lines in the unmapped-mate or duplicate color when those flags apply.
    		if (base == '-') {
    			// Draw deletion bases
    			fCurrentG2D.setColor(Color.WHITE);
    			fCurrentG2D.fillRect(x1 + 1, y1, cellWidth - 2, height);
				if(BIPreference.isFlagUnmappedPairs() && align.isPairedEnd() && !align.getReadMate().isMapped() ){
        			fCurrentG2D.setPaint(BIPreference.getFlagUnmappedPairsColor());
        			fCurrentG2D.drawLine(x1, y1+2,x1,y1+height-2);
        			fCurrentG2D.drawLine(x1+cellWidth-2, y1+2, x1+cellWidth-2, y1-2+height);
				}
	        	if (BIPreference.isShowDuplicatedReads() && align.isDuplicate()) {
            		fCurrentG2D.setPaint(BIPreference.getShowDuplicatedReadsColor());
        			fCurrentG2D.drawLine(x1, y1+2,x1,y1-2+height);
        			fCurrentG2D.drawLine(x1+cellWidth-2, y1+2, x1+cellWidth-2, y1-2+height);
	            }
    			fCurrentG2D.setColor(Color.BLACK);
    			RenderUtils.drawDashedLine(fCurrentG2D, new BasicStroke(1.5f), 
    					x1+1, y1+height/2, x1+cellWidth-2, y1+height/2);	
    		} else if (fShowAllBases || mismatch) {
	    		Color color;
	    		if (mismatch) {
	    			color = ReadAlignPaintColor.getNTColor(base);
	    		} else {
	    			// Matching bases use gray; a null color for an unusual base falls back to the
	    			// default color.
	    			color = ReadAlignPaintColor.getDefaultGrayColor();
	    		}
	    		if (color == null) {
	    			color = ReadAlignPaintColor.getDefaultColor();
	    		}
	    		// Shading blends the base color toward the read color according to the base
	    		// quality.
	    		if (BIPreference.isShadeMismatchBases()) {
	    			color = getShadeColor(qualities[basePos+baseIndx], color);
	    		}
	    		fCurrentG2D.setColor(color);
	    		// Letters are drawn only in cells wider than 8 pixels and rows at least 12 tall;
	    		// in smaller cells mismatches become filled blocks and matches draw nothing.
	    		if (cellWidth > 8 && height >= 12) {
	    			RenderUtils.drawCenteredChar(fCurrentG2D, base, x1, y1+1, cellWidth, height-2);
	    		} else {
	    			// for correct visualization
	    			int fillWidth = cellWidth;
	    			// Leaves a 1-pixel gap between neighboring cells once they are wider than 4
	    			// pixels.
	    			if (cellWidth > 4) {
	    				--fillWidth;
	    			}
	    			// avoid not showing read
	    			if(mismatch){
		    			// Rows under 6 pixels lose 1 pixel top and bottom; taller rows lose 2.
		    			if(height < 6) {
		    				fCurrentG2D.fillRect(x1, y1+1, fillWidth, height-2);
		    			} else {
		    				fCurrentG2D.fillRect(x1, y1+2, fillWidth, height-4);
		    			}
	    			}
	    		}
    		}
    	}
    }
    
    /**
     * Draw the bases of a read alignment with a colored gradient background into the given rectangle.
     * A reference sequence object is needed for comparing each base from alignment to the reference.
     */    
    private void drawBasesColor(Alignment align, Rectangle rect) {
       	int y1 = (int) rect.getY();
    	int height = (int) rect.getHeight();
    	int cellWidth = (int) Math.max(1, 1 / fCurrentScale);
    	char[] basesStr = align.getBases();
    	int[] qualities = align.getBaseQualities();
    	// The read color that getShadeColor blends against, as in drawBases.
    	fColor.getRGBColorComponents(fAlignComps);
    	
    	int startPos = align.getStart();
    	int endPos = align.getEnd();
    	int basePos = 0;
    	if (startPos < (int)fCurrentOrigin) {
    		startPos = (int)fCurrentOrigin;
    		basePos = startPos - align.getStart(); 
    	}
    	for (int i = startPos; i <= endPos; ++i) {
    		int baseIndx = i - startPos;
    		char refBase = fRefSequence.getCharAt(i);
    		char base = basesStr[basePos + baseIndx];
    		// check whether it mismatches with reference
    		boolean mismatch = Character.toLowerCase(refBase) != Character.toLowerCase(base) ? true : false; 
    		int x1 = (int) ((i - fCurrentOrigin) / fCurrentScale);
    		if (base == '-') {
   			    fCurrentG2D.setColor(Color.WHITE);
    			fCurrentG2D.fillRect(x1 + 1, y1, cellWidth - 2, height);
				if(BIPreference.isFlagUnmappedPairs() && align.isPairedEnd() && !align.getReadMate().isMapped() ){
        			fCurrentG2D.setPaint(BIPreference.getFlagUnmappedPairsColor());
        			fCurrentG2D.drawLine(x1, y1+2,x1,y1+height-2);
        			fCurrentG2D.drawLine(x1+cellWidth-2, y1+2,x1+cellWidth-2,y1+height-2);
				}
	        	if (BIPreference.isShowDuplicatedReads() && align.isDuplicate()) {
            		fCurrentG2D.setPaint(BIPreference.getShowDuplicatedReadsColor());
        			fCurrentG2D.drawLine(x1, y1+2,x1,y1+height-2);
        			fCurrentG2D.drawLine(x1+cellWidth-2, y1+2,x1+cellWidth-2,y1+height-2);
	            }
    			fCurrentG2D.setColor(Color.BLACK);
    			RenderUtils.drawDashedLine(fCurrentG2D, new BasicStroke(1.5f), 
    					x1+1, y1+height/2, x1+cellWidth-2, y1+height/2);	
    		} else if (fShowAllBases || mismatch) {
    			GradientPaint gp;
	    		// Large cells get a horizontal gradient from the light to the full color of the
	    		// base, or gray for matches, before the letter is drawn.
	    		if (cellWidth > 8 && height >= 12) {
		    		if (mismatch) {
		    			if (BIPreference.isShadeMismatchBases()) {
		    				gp = new GradientPaint(x1,y1+2,getShadeColor(qualities[basePos+baseIndx], ReadAlignPaintColor.getLightNTColor(base)),
		    						x1+cellWidth,y1+2,getShadeColor(qualities[basePos+baseIndx], ReadAlignPaintColor.getNTColor(base)));
		    			} else {
		    				gp = new GradientPaint(x1,y1+2,ReadAlignPaintColor.getLightNTColor(base),x1+cellWidth,y1+2,ReadAlignPaintColor.getNTColor(base));
		    			}
		    		} else {
		    			gp = new GradientPaint(x1,y1+2,ReadAlignPaintColor.getDefaultLightGrayColor(),x1+cellWidth,y1+2,ReadAlignPaintColor.getDefaultGrayColor());
		    		}
		    		fCurrentG2D.setPaint(gp);
		    		// fill the cell background
		    		fCurrentG2D.fillRect(x1, y1+2, cellWidth, height-2);
		    		Color color;
		    		if (mismatch) {
		    			// Letters use a fixed red-pink for mismatches and dark blue for matches,
		    			// whatever the background.
		    			color = new Color(0xCC, 0x00, 0x33);
		    		} else {
		    			color = new Color(0x00, 0x00, 0x99);
		    		}
	    			fCurrentG2D.setPaint(color);
		    		RenderUtils.drawCenteredChar(fCurrentG2D, base, x1, y1+1, cellWidth, height-2);
		    	} else {
	    			// for correct visualization
	    			int fillWidth = cellWidth;
	    			if (cellWidth > 4) {
	    				--fillWidth;
	    			}
	    			// avoid not showing read
	    			if(mismatch){
		    			// Narrow cells paint mismatches in the plain base color, with no quality
		    			// shading.
		    			fCurrentG2D.setPaint(ReadAlignPaintColor.getNTColor(base));

		    			if(height < 6) {
		    				fCurrentG2D.fillRect(x1, y1+1, fillWidth, height-2);
		    			} else {
		    				fCurrentG2D.fillRect(x1, y1+2, fillWidth, height-4);
		    			}
	    			}
	    		}
    		}
    	}
    }
    
    private Color getShadeColor(int quality, Color baseColor) {
    	float shade = 0.0f;
    	int lowQ = BIPreference.getMinimumBaseQuality();
    	
    	baseColor.getRGBColorComponents(fColorComps);
    	
    	// Below the minimum quality the weight is 0.1; above it, the weight rises linearly to 1.0
    	// at the maximum quality. With minimum 0 and maximum 40, quality 30 gives 0.1 + 0.9*30/40
    	// = 0.775.
    	if (quality < lowQ) {
    		shade = 0.1f;	
    	} else {
    		shade = Math.max(0.1f,
    			Math.min(1.0f, 0.1f + 0.9f*(quality-lowQ)/(BIPreference.getMaximumBaseQuality() - lowQ)));
    	}
    	
    	// Rounds the weight to one decimal (0.775 becomes 0.8) and passes it to getCompositeColor
    	// with the read color and base color components.
    	return ReadAlignPaintColor.getCompositeColor(fAlignComps, fColorComps, (int)(shade*10+0.5f)/10f);
    }
    
    /**
     * Draw insertion markers of a read alignment into the given rectangle.
     */    
    private void drawInsertions(Alignment align, Rectangle rect) {
    	fCurrentG2D.setColor(fPaintColorMap.getColor(GenomeUtils.getResourceString("align.color.insertion")));
    	// Each insertion start position gets a small downward triangle, 4 pixels wide at the top
    	// with its tip at the bottom of the row.
    	int[] posIndex = align.getInsertionStarts();
    	if (posIndex != null) {
    		for (int i : posIndex) {
    			int x1 = (int) ((i - fCurrentOrigin) / fCurrentScale);
    	        int height = (int) Math.max(1, rect.getHeight() - 2);
		        int y = (int) (rect.getY() + (rect.getHeight() - height) / 2);

		        // draw a downward arrow
    			int[] px = new int[] {x1-2, x1+2, x1};
    			int[] py = new int[] {y+1, y+1, y+height};
    			fCurrentG2D.fillPolygon(px, py, px.length);
    		}
    	}
    }
    
    /**
     * Draws no border for this track.
     */
    public void renderBorder(Rectangle rectangle) {
    	return;
    }
    
    /**
     * Respond to model property changes
     */
    @Override
    public void modelPropertyChange(PropertyChangeEvent evt) {
        // Each known property name updates one field and unknown names are ignored; the casts
        // expect the value types matching each name.
        if (evt.getPropertyName().equals("CurrentGraphics")) {
        	fCurrentG2D = (Graphics2D) evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("CurrentScale")) {
        	fCurrentScale = (Double) evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("CurrentOrigin")) {
        	fCurrentOrigin = (Double) evt.getNewValue();
        }
        else if (evt.getPropertyName().equals("DisplayName")) {
            fDisplayName = (String) evt.getNewValue();
        } else if (evt.getPropertyName().equals("VisibleRectangle")) {
        	fVisibleRectangle = (Rectangle) evt.getNewValue();
        } else if (evt.getPropertyName().equals("Sequence")) {
        	fRefSequence = (Sequence) evt.getNewValue();
 		} else if (evt.getPropertyName().equals("Expanded")) {
 			Boolean isExpanded = (Boolean) evt.getNewValue();
 			// Row height takes effect on the next paint, because paintAlignments reads fRowHeight
 			// for every row.
 			fRowHeight = isExpanded.booleanValue() ? AlignmentTrack.EXPANDED_ROW_HEIGHT : AlignmentTrack.COLLAPSED_ROW_HEIGHT;
 		} else if (evt.getPropertyName().equals("ColorBaseBG")) {
 			fColorBaseBG = (Boolean) evt.getNewValue();
 		} else if (evt.getPropertyName().equals("ShowAllBases")) {
 			fShowAllBases = (Boolean) evt.getNewValue();
 		} else if (evt.getPropertyName().equals("ColorByStrand")) {
 			fColorByStrand = (Boolean) evt.getNewValue();
        }
    }
}
