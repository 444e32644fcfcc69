/*
 * Lays out a biological sequence as numbered text lines of fixed width, with each ten-letter block
 * followed by one blank separator cell, and paints optional open reading frames, coding regions
 * with exons, introns and translations, full frame translations, a ruler and selections beneath
 * each line. The constructor pulls the sequence, selection and popup menu from the viewer panel,
 * runs init() to size the grid and line layout, then builds the SequencePlotter and SequenceView
 * and attaches the mouse listener. Painting runs through SequencePlotter.plotSequence, which walks
 * lines from fTopIndex and advances a running y coordinate by the rows each annotation block used,
 * stopping once the panel is full. Line length and zoom changes recompute the layout and then
 * repaint. The mouse listener turns presses, drags and releases into selection ranges, scrolls
 * while dragging outside the view, and maps clicks back to features through tooltip holders
 * collected during painting.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJComboBox;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.AlphabetProperties;
import com.mathworks.toolbox.bioinfo.sequence.util.ColorScheme;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVToolTipHolder;
import com.mathworks.toolbox.bioinfo.sequence.viewer.CDSData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;
import com.mathworks.toolbox.bioinfo.sequence.viewer.ORFData;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

import javax.swing.JScrollBar;
import javax.swing.SwingUtilities;

public class SequenceViewManager extends AbstractViewManager {
    
    /**
     * Fill colour passed to every CDS, exon and intron glyph that plotCDS draws.
     */
    private static final Color CDS_COLOR = new Color(204, 193, 255);
    /**
     * Offers the AlphabetProperties.lineLength entries; its listener divides the chosen length by
     * ten to set fColumns, the number of ten-letter blocks per line.
     */
    protected MJComboBox lineLengthBox;
    /**
     * Built once during init() and handed out through getLineLengthPanel.
     */
    private MJPanel fLineLengthPanel;
    /**
     * Map viewer that must follow the top visible line; it stays null until setMapViewManager is
     * called or setTopIndexByPixelValue fetches it from the panel.
     */
    private AbstractViewManager fMapManager;
    
    /**
     * Leaves all state unset; only the panel constructor creates a plotter, a view and listeners.
     */
    public SequenceViewManager() {
    }
    
    
    /**
     * The order of steps matters: the sequence and selection must be taken from the panel before
     * init() reads them, init() must size the grid before the view is built, and the view must
     * exist before its fields and extent are set.
     */
    public SequenceViewManager(SequenceViewerPanel panel) {
        super();
        
        fSVPanel = panel;
        
        // Get the sequence from the viewer panel
        sequence = fSVPanel.getSequence();
        fSelection = fSVPanel.getSelection();
        fSequencePopupMenu = fSVPanel.getSequencePopupMenu();
        
        // Initialize the values for the viewer
        init();
        
        // Initialize the sequence plotter for the viewer
        plotter = new SequencePlotter();
        
        // Initialize the instance variables needed for the view for the sequence viewer.        
        view = new SequenceView((SequencePlotter)plotter);
        // The view calls back into this manager, so it gets the reference before any painting
        // happens.
        view.setViewManager(this);
        
        // A single listener instance handles both button and motion events, so the start point
        // stored in mousePressed is the one mouseDragged and mouseReleased see.
        SeqMouseListener mouseListener = new SeqMouseListener();
        view.addMouseListener(mouseListener);
        view.addMouseMotionListener(mouseListener);
        
        // Display the sequence length information
        view.setSeqLengthTextField("" + fString.length());
        
        // Display the Last Extent
        view.setLastExtent(getSequenceLinesInView() * fGridHeight);
        
        // Display the viewer.
        repaintView();
    }
    
    
    /*
     * Initialize the variables needed for sequence view
     */
    protected void init() {
        // The base initialisation runs first; the layout below reads inherited fields such as
        // fColumns and fSeqFont.
        super.init();
        
        // fString caches the sequence text; plotSequence later replaces it with three-letter text
        // on protein views in three-letter mode.
        fString = sequence.getSequenceString();
        
        // The line layout is computed from fColumns before revalidateGrid measures the cells for
        // the current font.
        resetColumnLayout();        
        revalidateGrid(fSeqFont);
        
        // Create Line Length combo box and its panel.
        createLineLengthPanel();
        
        // ORF information is not displayed initially.
        fWithORF = false;
        
        // This is the digit count of the sequence length, which no line number exceeds for any
        // line length or letter code; it sets the width of the number columns.
        fMaxLineNumDigit = (String.valueOf(sequence.getLength())).length();
        
    }
    
    
    /*
     * Clean up the ORF table.
     */
    public void cleanup() {
        // After the base class cleans up, the ORF table reference is dropped as well.
        super.cleanup();
        
        // With the table null, plotSequence skips ORF tracks even if fWithORF is set, because both
        // paint paths test the reference.
        if (fORFTable != null)
            fORFTable = null;
    }
    
    
    /*
     * column here is the number of display of 10 letters.
     */    
    private void resetColumnLayout() {
        // The line width is set from fColumns before setSequenceLines is given the sequence
        // length, and the CDS line list is recomputed last, so all three reflect the current
        // fColumns.
        setLineWidth(fColumns);
        setSequenceLines(sequence.getLength());
        computeCDSLineList();            
    }
    
    
    /*
     * Sets the map view manager that follows the top index of this viewer.
     */
    protected void setMapViewManager(AbstractViewManager mapViewManager) {
        // Lets the panel supply the map manager up front; otherwise setTopIndexByPixelValue
        // fetches it on first use.
        fMapManager = mapViewManager;
    }
    

    /*
     * Increase the zoom factor (font size) each time the zoom button is clicked.
     */
    public void zoomIn() {
        
        // Forty points is the ceiling; at the ceiling the method returns without regridding or
        // repainting.
        if (fSeqFont.getSize() == 40)
            return;
        
        // The size is multiplied by fZoomFactor and truncated to an int; with a factor of 1.5, a
        // 12-point font becomes 18 points.
        fSeqFont = new Font(fSeqFont.getName(), fSeqFont.getStyle(), (int)(fSeqFont.getSize() * fZoomFactor));
        
        // Overshoot is clamped: with a factor of 1.5, 36 points would give 54 and is pulled back
        // to 40, and the next call then stops at the check above.
        if (fSeqFont.getSize() > 40)
            fSeqFont = new Font(fSeqFont.getName(), fSeqFont.getStyle(), 40);
        
        // Manage how the resized grid can be covered        
        revalidateGrid(fSeqFont);
        
        // The grid has already been revalidated, so the repaint uses the new cell size.
        repaintView();
    }
    
    
    /*
     * Decrease the zoom factor (font size), down to six points.
     */
    public void zoomOut() {
        
        // Six points is the floor; at the floor nothing is recomputed.
        if (fSeqFont.getSize() == 6)
            return;
        
        // Division by fZoomFactor truncates; with a factor of 1.5, 8 points gives 5.33, stored as
        // 5, which the check below raises to 6.
        fSeqFont = new Font(fSeqFont.getName(), fSeqFont.getStyle(), (int)(fSeqFont.getSize()/fZoomFactor));
        
        if (fSeqFont.getSize() < 6)
            fSeqFont = new Font(fSeqFont.getName(), fSeqFont.getStyle(), 6);
        
        // Manage how the resized grid can be covered        
        revalidateGrid(fSeqFont);
        
        repaintView();
    }
    
    
    protected void setTopIndexByPixelValue(int extent) {
        fTopIndex = Math.max(0, extent/fGridHeight);
        
        
        // The map manager is fetched from the panel on first use and then kept.
        if (fMapManager == null)
            fMapManager = fSVPanel.getMapViewManager();
        
        // Display the thumb size on the map viewer.
        fMapManager.setMapViewStartIndex();
    }
    
    
    /*
     * create a lineLengthPanel with the "Line length:" label and the combo box for the line length.
     */
    private void createLineLengthPanel() {

        // The panel is built here and stored, so a caller gets the same instance from
        // getLineLengthPanel every time.
        fLineLengthPanel = new MJPanel();
        // The preferred size is fixed at 210 by 20 pixels, enough for the label and the box side
        // by side.
        fLineLengthPanel.setPreferredSize(new Dimension(210, 20));
        MJLabel llabel = new MJLabel("Line length: ");
        llabel.setFont(SequenceViewerPreferences.INFO_LABEL_FONT);
        llabel.setBounds(0, 0, 100, 20);
        fLineLengthPanel.add(llabel);
        
        // The box lists the line lengths as strings, and the listener parses the selected one.
        lineLengthBox = new MJComboBox(AlphabetProperties.lineLength);
        lineLengthBox.setBounds(0, 0, 100, 20);
        lineLengthBox.setFocusable(false);
        // Index 2 is the initial choice; the listener is attached only afterwards, so this
        // preselection does not trigger a relayout.
        lineLengthBox.setSelectedIndex(2);
        lineLengthBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selected item is read from the event source, so the listener does not depend
                // on the lineLengthBox field.
                String value = (String) ((MJComboBox)e.getSource()).getSelectedItem();
                // Integer division turns the length into whole ten-letter blocks; e.g. "60" gives
                // six blocks. Each entry must parse as an integer.
                fColumns = (Integer.parseInt(value))/10;
                // The layout is rebuilt before the repaint so the new width, line count and CDS
                // line list are all in place when painting starts.
                resetColumnLayout();
                repaintView();
            }
        });
        
        fLineLengthPanel.add(lineLengthBox);
    }
    
    
    /*
     * Returns the panel holding the line length combo box.
     */
    protected MJPanel getLineLengthPanel() {
        return fLineLengthPanel;
    }
    
    
    /**
     * After the base class switches the code mode, only the sequence panel is repainted; line
     * numbers, ruler labels and word hits all switch to residue counting in that mode.
     */
    public void setThreeLetterCode(boolean show) {
        super.setThreeLetterCode(show);
        
        repaintSequenceView();        
    }
    
    /**
     * The base class stores the scheme and then only the sequence panel is redrawn.
     */
    public void changeAAColorScheme(ColorScheme colorScheme) {
        super.changeAAColorScheme(colorScheme);
        // Protein letters and the translations use this colour scheme.
        repaintSequenceView();
    }
    
    /*
     * Get the size for the Sequence Viewer.
     */
    protected Dimension getPreferredViewSize() {
        // The returned size is in pixels, derived from grid cells.
        Dimension dim = new Dimension();
        // One line more than the sequence needs is reserved in the height.
        int tlines = getSequenceLines() + 1;
        
        // The width in cells is the letters of one line, one separator per ten-letter block, and
        // the line-number digits, plus two offsets in pixels; e.g. 60 letters, 6 blocks and 4
        // digits give 70 cells.
        dim.width = (int)fGridWidth * (getLineWidth() + fColumns + fMaxLineNumDigit) + 2 * fOffset;
        dim.height = tlines * fGridHeight;
        // The viewing range is recomputed as a side effect each time the size is requested.
        computeViewingRange();
        
        return dim;
    }
    
    
    
    /**
     * Draws into the sequence panel using the enclosing manager's grid metrics (fGridWidth,
     * fGridHeight, fOffset) and display flags; every x position is worked out as a cell index and
     * converted to pixels, with one separator cell after each ten letters.
     */
    public class SequencePlotter extends AbstractViewManager.AbstractPlotter {
        
        
        /**
         * The base plotter does all the setup; this subclass only adds drawing methods.
         */
        public SequencePlotter() {            
            super();
        }
        
        
        /**
         * Returns the calculated X coordinate of the character
         * to centre it on the each equivalent gridpoint.
         */
        protected int getTextXPosition(int position, char letter) {
            // Centres a glyph in its cell: the cell's left edge, plus half the horizontal inset,
            // plus half the gap between the nominal character width and this glyph's width; a
            // glyph 2 pixels narrower than fCharWidth moves right by 1.
            return (int)(position * fGridWidth) + fSVPrefs.getXInset()/2 + (((int)fCharWidth - fFMetrics.charWidth(letter))/2);
        }
        
        /**
         * Returns the X coordinate of the given grid position.
         */
        protected int getTextXPosition(int position) {
            // The left edge of a cell, truncated to whole pixels; callers add their own margins.
            return (int)(position * fGridWidth);
        }
        
        
        /**
         * Plot one line of the DNA string. THe string length is to be same as line length.
         * Even if the sequence is protein sequence, the line length is assigned.
         */
        private void drawLineString(Graphics2D g2, String lineString, int topOfLetter) {
            // k counts cells rather than letters: at every tenth letter after the first, k
            // advances one extra step to leave a separator, so letters 0 to 9 fill cells 0 to 9
            // and letter 10 lands in cell 11.
            int k = 0;
            
            for (int i = 0; i < lineString.length(); i++) {
                
                if (i % 10 == 0 && k != 0) k++;
                // The x position is two offsets, the width of the line-number column, and then the
                // cell offset within the line.
                int drawX = 2 * fOffset + getTextXPosition(fMaxLineNumDigit) + getTextXPosition(k);
                // The colour choice depends on the sequence's type, as decided in drawOneLetter.
                drawOneLetter(g2, lineString.charAt(i), drawX, topOfLetter, sequence.getType());
                k++;
            }
        }
        
        /**
         * Draws one line of a full translation in three-letter code; rem is how many trailing
         * letters of the first residue's code start this line, because the code was begun on the
         * previous line.
         */
        private void drawAAThreeLetterLineString(Graphics2D g2, String lineString, int rem, int topOfLetter, int lineIndex, int frameIndex) {
            int k = 0;
            int index = 0;
            int localJ = 0; 
            // leftRes gets the tail of the first residue's code and rightRes everything after that
            // residue's three letters; with rem 0 the whole string goes to the right side.
            String threeLetterString = convertToThreeLetterCode(lineString);
            String leftRes = "";
            String rightRes = threeLetterString;
            
            // rem 1 keeps only the third letter of the first code, and rem 2 keeps the second and
            // third letters.
            if (rem == 1) {
                leftRes = threeLetterString.substring(2,3);
                rightRes = threeLetterString.substring(3); 
            } else if (rem == 2) {
                leftRes = threeLetterString.substring(1,3);
                rightRes = threeLetterString.substring(3); 
            }
            
            // On the first display line, frame indices 1 and 2 start with one or two blank cells,
            // and a placeholder is put in front of lineString so the colour index first points at
            // the placeholder while the blanks are drawn.
            if (lineIndex == 0 && frameIndex == 1) {
                leftRes = " ";
                lineString = "*".concat(lineString);
            } else if (lineIndex == 0 && frameIndex == 2) {
                leftRes = "  ";
                lineString = "*".concat(lineString);
            }
            
            // The letters are trimmed to the line width; e.g. on a 60-cell line with 2 left
            // letters, 58 right letters are kept.
            if (rightRes.length() + leftRes.length() > getLineWidth())
                rightRes = rightRes.substring(0, getLineWidth()-leftRes.length());
            
            // Uses the same separator spacing as drawLineString, one extra cell after each ten
            // letters.
            for (int i = 0; i < rightRes.length() + leftRes.length(); i++) {
                
                if (i % 10 == 0 && k != 0) k++;
                int drawX = 2 * fOffset + getTextXPosition(fMaxLineNumDigit) + getTextXPosition(k);
                
                // In colour mode, index points at the residue in lineString that gives the current
                // colour. It advances once after the leftRes tail, and after that every three
                // right-hand letters, counted by localJ.
                if (fShowColor && fAAShowColor) {
                    g2.setPaint(getAlphabetColor(""+lineString.charAt(index), Sequence.AMINO_ACID));
                    if (leftRes.length() > 0 && i < leftRes.length()) {
                        g2.drawString(""+leftRes.charAt(i), drawX, topOfLetter);
                        if (i+1 == leftRes.length()) index++; // Go to the next letter.  This letter will have three chars on the right side.
                    } else {
                        g2.drawString(""+rightRes.charAt(i-leftRes.length()), drawX, topOfLetter);
                        localJ++;
                    }
                    g2.setPaint(Color.black);
                    if (localJ == 3) {
                        index++;
                        localJ = 0;
                    }
                } else {
                    // Without colour every letter is black, so the residue index is not tracked.
                    g2.setPaint(Color.black);
                    if (i < leftRes.length())
                        g2.drawString(""+leftRes.charAt(i), drawX, topOfLetter);
                    else
                        g2.drawString(""+rightRes.charAt(i-leftRes.length()), drawX, topOfLetter);
                }
                
                k++;
            }
        }
        
        /*
         * Draws the number of the first residue of the line at its left side.
         */
        private void drawLineNumbers(Graphics2D g2, String lineNum, int topOfLetter) {
            // Right-aligns the number inside the fMaxLineNumDigit cells that start one offset from
            // the left edge; with 5 digit cells, "61" goes into cells 3 and 4.
            int drawX;
            
            g2.setPaint(Color.BLACK);
            for (int i = 0; i < lineNum.length(); i++) {
                drawX = fOffset + getTextXPosition(fMaxLineNumDigit - lineNum.length() + i);
                g2.drawString(""+lineNum.charAt(i), drawX, topOfLetter);
            }
        }
        
        
        /**
         * Draws the aa string in one letter format.
         */
        private void drawAAOneLetterLineString(Graphics2D g2, String lineString, int topOfLetter, int initialIndex) {
            
            // Draws one-letter residues three cells apart; initialIndex is the cell offset (0 to
            // 2) of the first residue within the line.
            int k = 0;
            int localJ = 0;
            
            for (int i = 0; i < lineString.length(); i++) {
                
                // index is the letter column of residue i. When that column enters a new block of
                // ten, the cell counter gains one separator cell. Because steps of three can skip
                // the exact multiple of ten, remainders 0, 1 and 2 all count, and each block of
                // ten has exactly one such column.
                int index = 3*i + initialIndex;
                
                if (k != 0 && (index % 10 == 0 || (index % 10 == 1) || (index % 10 == 2))) k++;
                // Example with initialIndex 1: the residues fall at columns 1, 4, 7 and 10; at
                // column 10, k moves from 9 to 10, so that residue is drawn at cell 11, past the
                // separator.
                int drawX = 2 * fOffset + getTextXPosition(fMaxLineNumDigit) + getTextXPosition(k + initialIndex);
                
                drawOneLetter(g2, lineString.charAt(i), drawX, topOfLetter, Sequence.AMINO_ACID);
                k += 3;
            }
        }
        
        
        /**
         * Amino acids are coloured only when both the global colour flag and the amino acid flag
         * are set, while other compound types need only the global flag; the chosen paint is left
         * on the context.
         */
        private void drawOneLetter(Graphics2D g2, char letter, int drawX, int drawY, int compoundType) {
            
            if (compoundType == Sequence.AMINO_ACID && fShowColor && fAAShowColor) {
                Color letterColor = getAlphabetColor(""+letter, Sequence.AMINO_ACID);
                g2.setPaint(letterColor);
            } else if ((compoundType != Sequence.AMINO_ACID) && fShowColor) {
                Color letterColor = getAlphabetColor(""+letter, compoundType);
                g2.setPaint(letterColor);
            } else {
                g2.setPaint(Color.BLACK);
            }
            
            g2.drawString(""+letter, drawX, drawY);
        }
        
        /**
         * Same flag test as the amino acid case, but with a colour worked out by the caller; the
         * paint is reset to black afterwards.
         */
        private void drawOneLetter(Graphics2D g2, char letter, int drawX, int drawY, Color color) {
            if (fShowColor && fAAShowColor) {
                g2.setPaint(color);
            } else {
                g2.setPaint(Color.BLACK);
            }
            
            g2.drawString(""+letter, drawX, drawY);
            g2.setPaint(Color.BLACK);
        }
        
        /**
         * Draws one frame's ORF track for one display line: a label, a baseline across the line,
         * then a thin bar for each ORF in the vector that meets the line, with start and end
         * markers. Frames above 3 swap the start and end markers. Each bar is registered as a view
         * feature so mouseClicked can hit-test it.
         */
        private void drawORF(Graphics2D g2, Vector orf, Range range, double orfY, Color lightColor, int frame) {
            
            // The frame label sits three cells to the left of the first sequence letter, inside
            // the line-number column.
            int textDrawX = getDrawXPosition(fMaxLineNumDigit - 3);
            plotORFLabel(g2, lightColor, textDrawX, (int)orfY, frame);
            
            int count = 0;
            int drawX = getDrawXPosition(fMaxLineNumDigit);
            // By default the right edge covers a full line: the letters plus fColumns minus one
            // separator cells.
            int drawWidth = getDrawXPosition(fMaxLineNumDigit + range.getLength() + fColumns - 1);
            
            // A line that reaches the end of the sequence may be short, so the width is recounted:
            // one extra cell for each position inside the range, before its end, that is a
            // multiple of ten.
            if (range.getEnd() == fString.length()) {
                for (int k = 0; k < range.getLength(); k++) {
                    if ((range.getStart() + k) % 10 == 0 && (range.getStart() + k) < range.getEnd()) {
                        count++;
                    }
                }
                
                drawWidth = getDrawXPosition(fMaxLineNumDigit + range.getLength() + count);            
            }
            
            plotBaseLine(g2, drawX, drawWidth, orfY);
            
            if (orf.isEmpty() == false) {
                
                for (int i = 0; i < orf.size(); i++) {
                    ORFData orfData = (ORFData) orf.elementAt(i);
                    
                    // The ORF objects themselves are clamped to the sequence length, so the change
                    // persists in the shared table.
                    if (orfData.getEnd() > fString.length())
                        orfData.setEnd(fString.length());
                    
                    if (orfData.getStart() < 0 ) 
                        orfData.setStart(1);
                    
                    // If the ORF spans the whole line, the bar runs edge to edge.
                    if (orfData.contains(range)) {
                        drawX = getDrawXPosition(fMaxLineNumDigit);
                        Rectangle2D orfRect = plotObjectThinLine(g2, lightColor, drawX, drawWidth, orfY);
                        SVToolTipHolder orfFeature = new SVToolTipHolder(orfRect, orfData);
                        addToViewFeatures(orfFeature);
                        
                        // A marker is drawn only on the line that holds the ORF's start or end.
                        // For frames 1 to 3, the start position gets a start marker and the end
                        // gets an end marker one cell in from the right edge.
                        if (range.contains(orfData.getStart())) {                                
                            if (frame <= 3) {
                                // The beginning of this range contains the start of this ORF
                                plotStart(g2, lightColor, drawX, (int)orfY);
                            } else {
                                // this a end of the ORF in reverse strand
                                plotEnd(g2, lightColor, drawX, (int)orfY, false);
                            }
                            
                        } else if (range.contains(orfData.getEnd())) {
                            if (frame <= 3) { 
                                plotEnd(g2, lightColor, drawWidth - (int)fGridWidth, (int)orfY, true);
                            } else
                                plotStart(g2, lightColor, drawWidth, (int)orfY);
                        }
                        
                        // No further ORF is drawn once one covers the whole line
                        return;
                        
                    } else if (orfData.overlaps(range)) {
                        // Overlaps
                        Range overlappedRange = orfData.getOverlap(range);
                        
                        // overlapLine counts the separator cells inside the overlapping part,
                        // using the same multiple-of-ten rule as the line width.
                        int overlapLine = 0;
                        for (int k = 0; k < overlappedRange.getLength(); k++) {
                            if ((overlappedRange.getStart() + k) % 10 == 0 && (overlappedRange.getStart() + k) < overlappedRange.getEnd()) {
                                overlapLine++;
                            }
                        }
                        
                        int localI = overlappedRange.getStart() - range.getStart();
                        int paragraphCount = 0;
                        for (int k = 0; k < localI+1; k++) {
                            if ((range.getStart() + k) % 10 == 0 && (range.getStart() + k) < overlappedRange.getStart()) {
                                paragraphCount++;
                            }
                        }
                        
                        drawX = getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount);
                        // If the overlap does not start at the line's first letter, the bar starts
                        // half a cell into that letter's cell.
                        if (localI != 0)
                            drawX = getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount) + (int)fGridWidth/2;
                        
                        // This width places the end markers; it is narrowed afterwards, before the
                        // bar itself is drawn.
                        drawWidth = getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount + overlappedRange.getLength() + overlapLine);
                        
                        if (range.contains(orfData.getStart())) {
                            if (frame <= 3)
                                plotStart(g2, lightColor, drawX, (int)orfY);
                            else
                                plotEnd(g2, lightColor, drawX, (int)orfY, false);
                            
                        } 
                        
                        if (range.contains(orfData.getEnd())) {
                            if (frame <= 3)
                                plotEnd(g2, lightColor, drawWidth - (int)fGridWidth, (int)orfY, true);
                            else
                                plotStart(g2, lightColor, drawWidth - (int)fGridWidth/2, (int)orfY);
                        }                            
                        
                        // If the overlap stops before the line ends, the right edge pulls back
                        // half a cell, matching the left inset.
                        if (overlappedRange.getEnd() != range.getEnd())
                            drawWidth = getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount + overlappedRange.getLength() + overlapLine) - (int)fGridWidth/2;
                        
                        // The rectangle returned by the plot call becomes the hit area for this
                        // ORF.
                        Rectangle2D orfRect = plotObjectThinLine(g2, lightColor, drawX, drawWidth, orfY);
                        SVToolTipHolder orfFeature = new SVToolTipHolder(orfRect, orfData);
                        addToViewFeatures(orfFeature);
                    }
                }
            }
        }
        
        
        
        /**
         * Draws the representation of an CDS sequence form the range specified.
         */
        private boolean drawCDS(Graphics2D g2, CDSData cds, Range lineRange, int cdsY, Color cdsColor) {
            
            // Returns true only if at least one exon on this line had its translation drawn;
            // plotCDS uses that to reserve a translation row.
            Range codingRange = cds.getCDSRange();
            int initialIndex;
            boolean withProtein = false;
            Range exonRange, intronRange;
            
            // Draw introns. Note that they will be below the exons
            if (cds.getIntronCount() > 0) {
                for (int i = 0; i < cds.getIntronCount(); i++) {
                    intronRange = cds.getIntronRange(i);
                    // Introns whose start equals their end are skipped.
                    if (intronRange.getStart() != intronRange.getEnd() && intronRange.overlaps(lineRange)) {
                        drawIntronRange(g2, intronRange, lineRange, cdsY, cdsColor);
                    }
                }
            }
            
            // Draw exons. Note that they will be above the introns
            for (int i = 0; i < cds.getExonCount(); i++) {
                exonRange = cds.getExonRange(i);
                if (exonRange.overlaps(lineRange)) {
                    drawCDSRange(g2, codingRange, exonRange, lineRange, cds, cdsY, cdsColor);
                    if (fWithCDSTranslation && cds.hasProteinTranslation()) {
                        withProtein = true;
                        // Each exon's translation call is given the CDS-wide codon start.
                        initialIndex = cds.getCodonStart();
                        // The translation is drawn one row below the CDS bar.
                        drawCDSTranslation(g2, exonRange, lineRange, cds.getExonTranslation(i), initialIndex, cdsY + fGridHeight);
                    }
                }
            }
            return withProtein;
            
        } // end of drawCDS()
        
        
        /**
         * Walks every letter position of the line. When the walk reaches the start of the exon's
         * overlap, globalIndex becomes the overlap's offset into the exon, and from then on
         * residues are placed by that offset.
         */
        private void drawCDSTranslation(Graphics2D g2, Range drawRange, Range activeRange, String translation, int codonStart, int translationY) {
            Range overlappedRange = drawRange.getOverlap(activeRange);
            int startIndex = overlappedRange.getStart() - activeRange.getStart();
            int endIndex = overlappedRange.getEnd() - activeRange.getStart();
            
            // globalIndex stays -1, so nothing is drawn, until the overlap begins.
            int globalIndex = -1;
            int aminoIndex = 0;
            int countLine = 0;
            int initialShift = overlappedRange.getStart() - drawRange.getStart();
            
            String threeLetterString = new String("");
            int drawX;
            Color colorToUse = null;
            
            if (fAAThreeLetterCode) {
                threeLetterString = convertToThreeLetterCode(translation);
            }
            
            for (int k = 0; k < activeRange.getLength(); k++) {
                
                // countLine is the cell of position k: it gets one extra step at each tenth
                // position after the first, to skip the separator.
                if (k % 10 == 0 && countLine != 0) countLine++;
                if (k == startIndex) {
                    globalIndex = initialShift;
                    // aminoIndex is the codon that holds the first overlapping base. If that base
                    // is inside a codon, the partial residue is skipped; e.g. offset 7 gives codon
                    // 2, which moves to 3, and residue 3 is drawn when globalIndex reaches 9.
                    aminoIndex = (int)Math.floor(initialShift/3.0);
                    if (aminoIndex < translation.length())                    
                        colorToUse = getAlphabetColor(""+translation.charAt(aminoIndex), Sequence.AMINO_ACID);
                    
                    if (initialShift%3 > 0) aminoIndex++;
                }
                
                drawX = 2 * fOffset + getTextXPosition(fMaxLineNumDigit + countLine);
                
                // Start drawing the translation code 
                if (globalIndex >= 0 && k <= endIndex) {
                    // In one-letter mode a residue is drawn only at the first base of each codon,
                    // where globalIndex is a multiple of three.
                    if (aminoIndex < translation.length() && globalIndex % 3 == 0 && (globalIndex > 2 || globalIndex == 0)) {
                        colorToUse = getAlphabetColor(""+translation.charAt(aminoIndex), Sequence.AMINO_ACID);
                        if (!fAAThreeLetterCode) {
                            // One letter code
                            drawOneLetter(g2, translation.charAt(aminoIndex), drawX, translationY, colorToUse);
                        }
                        aminoIndex++;
                    }
                    
                    // In three-letter mode one letter is drawn per base, taken from
                    // threeLetterString at globalIndex and coloured by the residue most recently
                    // looked up.
                    if (fAAThreeLetterCode && globalIndex < threeLetterString.length()) {
                        // three letter code
                        drawOneLetter(g2, threeLetterString.charAt(globalIndex), drawX, translationY, colorToUse);
                    }
                    globalIndex++;
                }
                
                countLine++;
            }
        } // End of drawCDSTranslation()
        
        
        /**
         * Draws the thick bar for one exon's part of a line and registers it as a view feature,
         * choosing the glyph by strand and by whether the line holds the exon end or the coding
         * start.
         */
        private void drawCDSRange(Graphics2D g2, Range codingRange, Range initialRange, Range lineRange, CDSData cds, int cdsY, Color cdsColor) {
            boolean onTopStrand = cds.isOnTopStrand();
            String cdsName = cds.getName();
            
            // overlap range is the location of the exon in the whole display range.
            Range overlapRange = initialRange.getOverlap(lineRange);
            
            // countLine counts separator cells inside the overlap, so the bar's width in cells
            // spans them.
            int countLine = 0;
            for (int k = 0; k < overlapRange.getLength(); k++) {
                if ((overlapRange.getStart() + k) % 10 == 0 && (overlapRange.getStart() + k) < overlapRange.getEnd()) {
                    countLine++;
                }
            }
            
            // For plotThickLine(), we need to get the index of the line most recently plotted line.
            int localI = overlapRange.getStart() - lineRange.getStart();
            int paragraphCount = 0;
            for (int k = 0; k < localI+1; k++) {
                if ((lineRange.getStart() + k) % 10 == 0 && (lineRange.getStart() + k) < overlapRange.getStart()) {
                    paragraphCount++;
                }
            }
            
            int drawX = getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount);
            int orfWidth = overlapRange.getLength() + countLine;
            
            // If this line contains the end of the exon in reading direction
            if (lineRange.contains(initialRange.getEnd()) && onTopStrand) {
                if (overlapRange.getLength() == 1) {
                    plotThickArrow(g2, cdsColor, drawX, cdsY, true);
                } else {
                    Rectangle2D cdsRect = plotThickLineWithArrow(g2, cdsColor, drawX, cdsY, orfWidth, true);
                    SVToolTipHolder cdsFeature = new SVToolTipHolder(cdsRect, cds);
                    addToViewFeatures(cdsFeature);
                }
            } else if (lineRange.contains(initialRange.getStart()) && !onTopStrand) {
                if (overlapRange.getLength() == 1) {
                    plotThickArrow(g2, cdsColor, drawX, cdsY, false);
                } else {
                    Rectangle2D cdsRect = plotThickLineWithArrow(g2, cdsColor, drawX, cdsY, orfWidth, false);
                    SVToolTipHolder cdsFeature = new SVToolTipHolder(cdsRect, cds);
                    addToViewFeatures(cdsFeature);
                }
            } else {
                // Otherwise, the line holding the coding start (top strand) or the coding end
                // (bottom strand) gets the start glyph, and every other line gets a plain bar.
                if (lineRange.contains(codingRange.getStart()) && onTopStrand) {
                    Rectangle2D cdsRect = plotThickLineWithStart(g2, cdsColor, drawX, cdsY, orfWidth, true);
                    SVToolTipHolder cdsFeature = new SVToolTipHolder(cdsRect, cds);
                    addToViewFeatures(cdsFeature);
                } else if (lineRange.contains(codingRange.getEnd()) && !onTopStrand) {
                    Rectangle2D cdsRect = plotThickLineWithStart(g2, cdsColor, drawX, cdsY, orfWidth, false);
                    SVToolTipHolder cdsFeature = new SVToolTipHolder(cdsRect, cds);
                    addToViewFeatures(cdsFeature);
                } else {
                    Rectangle2D cdsRect = plotThickLine(g2, cdsColor, drawX, cdsY, orfWidth);

                    SVToolTipHolder cdsFeature = new SVToolTipHolder(cdsRect, cds);
                    addToViewFeatures(cdsFeature);
                }
            }
            
            // The name is drawn only if it fits in the bar's cell count; a 5-letter name on a
            // 4-cell bar gets no label.
            if (cdsName.length() <= orfWidth) {    
                plotCDSLabel(g2, cdsName, drawX, getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount + orfWidth), cdsY);
            }
            
        } // End of drawCDSRange()
        
        
        
        /**
         * Shortens a name to widthToUse characters, ending in three dots; e.g. "abcdefgh" with
         * width 6 gives "abc...". widthToUse must be at least 3, because setLength rejects a
         * negative length.
         */
        private String getTrimmedName(String cdsName, int widthToUse) {
            
            StringBuffer nameInRange = new StringBuffer(cdsName);
            
            if (nameInRange.length() > widthToUse) {
                nameInRange.setLength(widthToUse - 3);
                nameInRange.append("...");
            }
            
            return nameInRange.toString();
            
        } // End of getTrimmedName()
        
        
        private void drawIntronRange(Graphics2D g2, Range intronRange, Range activeRange, int cdsY, Color cdsColor) {
            
            // An intron equal to the whole line is drawn across all letters plus the fColumns
            // separator cells.
            if (intronRange.equals(activeRange)) {
                int drawX = getDrawXPosition(fMaxLineNumDigit);
                plotIntronLine(g2, cdsColor, drawX, cdsY, activeRange.getLength() + fColumns);
                
            } else {
                Range overlapRange = intronRange.getOverlap(activeRange);
                
                int countLine = 0;
                for (int k = 0; k < overlapRange.getLength(); k++) {
                    if ((overlapRange.getStart() + k) % 10 == 0 && (overlapRange.getStart() + k) < overlapRange.getEnd()) {
                        countLine++;
                    }
                }
                
                // localI and paragraphCount locate the overlap's first cell, as in drawCDSRange.
                int localI = overlapRange.getStart() - activeRange.getStart();
                
                int paragraphCount = 0;
                for (int k = 0; k < localI+1; k++) {
                    if ((activeRange.getStart() + k) % 10 == 0 && (activeRange.getStart() + k) < overlapRange.getStart()) {
                        paragraphCount++;
                    }
                }
                
                int drawX = getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount);
                int orfWidth = overlapRange.getLength() + countLine;
                
                // If the intron ends mid-line on a multiple of ten, the line is extended one cell
                // to cover the separator that follows.
                if (overlapRange.getEnd() != activeRange.getEnd()) {
                    if (overlapRange.getEnd() % 10 == 0)
                        orfWidth += 1;
                }
                
                // If the intron starts mid-line just after a multiple of ten (remainder 1), it
                // begins one cell earlier to cover the separator before it.
                if (overlapRange.getStart() != activeRange.getStart()) {
                    if (overlapRange.getStart() % 10 == 1)
                        drawX = getDrawXPosition(fMaxLineNumDigit + localI + paragraphCount - 1);
                }
                plotIntronLine(g2, cdsColor, drawX, cdsY, orfWidth);
            }
        } // End of drawIntronRange()
        
        
        
        /**
         * Draws one track for each entry in fORFTable, looked up by the keys "Frame1", "Frame2"
         * and so on, with the matching ORF_COLORS entry.
         */
        private void plotORF(Graphics2D g2, Range range, int heightToUse) {
            
            int drawY;
            for (int k = 1; k <= fORFTable.size(); k++) {
                // Track k sits k times three-fifths of a row below the letter baseline; with
                // 20-pixel rows, track 3 is 36 pixels down.
                drawY = heightToUse + k*fGridHeight*3/5;
                drawORF(g2, (Vector)fORFTable.get("Frame" + k), range, drawY, ORF_COLORS[k-1], k);
            }
        }
        
        
        /**
         * Draws every CDS whose coding range meets the line and returns the y coordinate where the
         * next block should start.
         */
        private int plotCDS(Graphics2D g2, Range activeRange, int cdsLineDisplacement, int cdsInitialY) {
            Range cdsRange;
            CDSData cds;
            int mark = 0;
            // mark holds the deepest CDS layer plus one seen so far; each layer takes one row step
            // below the sequence line.
            int cdsY = cdsInitialY; //initialize for intron
            int translationMark = 0;
            int interval;
            boolean withCDSTranslation = false;
            
            for (int i = 0; i < ((DNASequence)sequence).getCDSCount(); i++) {                
                cdsRange = ((DNASequence)sequence).getCDSCodingRange(i);
                
                // Only coding ranges that contain or overlap the line are drawn.
                if (cdsRange.contains(activeRange) || cdsRange.overlaps(activeRange)) {
                    
                    cds = ((DNASequence)sequence).getCDS(i);
                    // Because the maximum is kept, cdsY follows the deepest layer seen so far, not
                    // this CDS's own layer.
                    mark = Math.max(mark, cds.getCDSLayer() + 1);
                    cdsY = cdsInitialY + mark*cdsLineDisplacement;
                    
                    if (fWithCDSTranslation) {
                        // With translations shown, each layer after the first is pushed down one
                        // more row for the translation row above it; e.g. layer 0 lands one step
                        // below the line and layer 1 three steps below. translationMark removes
                        // that extra row for CDSs whose intron covers the whole line.
                        cdsY = cdsInitialY + mark*cdsLineDisplacement + (mark - 1 - translationMark)*cdsLineDisplacement;
                        
                        if (cds.getIntronCount() > 0) {
                            for (int k = 0; k < cds.getIntronCount(); k++) {
                                if (cds.getIntronRange(k).contains(activeRange)) {
                                    translationMark++;
                                    cdsY = cdsInitialY + mark*cdsLineDisplacement;
                                    // When an intron covers the whole line, the intron line is
                                    // drawn from the CDS's coding range at the unshifted row.
                                    drawIntronRange(g2, cdsRange, activeRange, cdsY, CDS_COLOR);
                                    break;
                                }
                            }
                        }
                    }
                    
                    // The flag stays true once any CDS on this line has drawn a translation.
                    withCDSTranslation |= drawCDS(g2, cds, activeRange, cdsY, CDS_COLOR );
                    
                } // end of if-contains-overlap
            }
            
            // With translations, two rows are reserved per layer; two layers then return the top
            // plus four steps, otherwise the top plus two.
            if (fWithCDSTranslation && withCDSTranslation)
                interval = cdsInitialY + 2*mark*cdsLineDisplacement;
            else 
                interval = cdsInitialY + mark*cdsLineDisplacement;
            
            return interval;
            
        }
        
        
        
        /*
         * Full Translation
         */
        private int plotFullTranslation(Graphics2D g2, int lineLen, int seqLine, int genomicInterval, int fullTranslationY) {
            int lineIndex = 0;
            int initialPhase = 0;
            
            // If the first frame's translation is empty, no rows are added and y is returned
            // unchanged.
            if (fFullTranslation[0].equals(""))
                return fullTranslationY;
            
            if (fAAThreeLetterCode) {
                for (int k = 0; k < fFullTranslation.length; k++) {
                    
                    int displayY = fullTranslationY + (k+1)*genomicInterval;
                    
                    // In three-letter mode, start and last are residue indices: the floor of the
                    // line's first base over three, and the ceiling of its end over three.
                    int start = (int)Math.floor((seqLine*lineLen)/(double)3);
                    int last = (int)Math.ceil(((double)(seqLine+1)*lineLen)/(double)3);
                    
                    // decide first/last index and initial phase for each line
                    if( k == 0 ) {
                        if (lineLen % 3 == 1) { // displays only 1st nuc&2nd nuc
                            if (seqLine % 3 == 1) {
                                initialPhase = 2;
                            } else if (seqLine % 3 == 2) {
                                initialPhase = 1;
                            }                     
                        } else if (lineLen % 3 == 2) { // displays 1st nuc and 2nd nuc&3rd nuc
                            if (seqLine % 3 == 1) {
                                initialPhase = 1;
                            } else if (seqLine % 3 == 2) {
                                initialPhase = 2;
                            }                        
                        }
                    } else if( k == 1 ) {  // 2nd frame
                        if (lineLen % 3 == 0) {
                            start--;
                            initialPhase = 1;
                        } else if (lineLen % 3 == 1) {
                            if (seqLine % 3  == 0) {
                                start--;
                                last--;
                                initialPhase = 1;
                            } else if (seqLine % 3 == 2) {
                                initialPhase = 2;
                            }                     
                        } else if (lineLen % 3 == 2) { // displays 1st nuc and 2nd nuc&3rd nuc
                            if (seqLine % 3  == 0) {
                                start--;
                                initialPhase = 1;
                            } else if (seqLine % 3 == 1) {
                                last--;
                                initialPhase = 2;
                            }                        
                        }
                    } else if( k == 2 ) {  // 3rd frame
                        if (lineLen % 3 == 0) {
                            start--;
                            initialPhase = 2;
                        } else if (lineLen % 3 == 1) {
                            if (seqLine % 3  == 0) {
                                start--;
                                last--;
                                initialPhase = 2;
                            } else if (seqLine % 3 == 1) {
                                start--;
                                last--;
                                initialPhase = 2;
                            }                     
                        } else if (lineLen % 3 == 2) { // displays 1st nuc and 2nd nuc&3rd nuc
                            if (seqLine % 3  == 0) {
                                start--;
                                last--;
                                initialPhase = 2;
                            } else if (seqLine % 3 == 1) {
                                last--;
                            } else if (seqLine % 3 == 2) {
                                start--;
                                initialPhase = 1;
                            }                        
                        }                    
                    }
                    
                    // The first line always starts at residue 0 with no letters carried over.
                    if (seqLine == 0) {
                        start = 0;
                        initialPhase = 0;
                    }
                    
                    String trSequence;
                    // On the last line take the rest of the translation
                    if ((seqLine+1)*lineLen < fString.length()) {
                        trSequence = fFullTranslation[k].substring(start, last);
                    } else {
                        trSequence = fFullTranslation[k].substring(start); 
                    }
                    
                    // lineIndex records how many frame rows were used, for the returned y
                    // coordinate.
                    lineIndex = k + 1;
                    drawAAThreeLetterLineString(g2, trSequence, initialPhase, displayY, seqLine, k);
                } // end of for loop k
                
                /*
                 * end of threeLetterCode
                 */ 
            } else {

                for (int k = 0; k < fFullTranslation.length; k++) {
                    // startFrame is the cell offset of the first residue. Frame k+1 is drawn
                    // starting at cell k+1, so on the first line the residue of bases 0 to 2 sits
                    // under base 1, the codon's middle base.
                    int startFrame = k + 1;
                    int displayY = fullTranslationY + (k+1)*genomicInterval;                    
                    
                    int start;
                    int last;
                    
                    int residue = 0;
                    int mod1 = 0;
                    
                    // When lineLen leaves remainder 1, mod1 pulls the slice back one residue if
                    // the line starts exactly on a codon boundary, and residue pulls the end back
                    // one if the line ends on one.
                    if( lineLen % 3 == 1 ) {  // displays 1st nuc&2nd nuc
                        
                        // for starting point
                        if( (seqLine*lineLen) % 3 == 0 && seqLine != 0) {  // if starting index exactly at a codon
                            mod1++;
                        }
                        start = ((int)Math.floor((seqLine*lineLen)/(double)3)) - residue - mod1;
                        
                        // for last point
                        if( ((seqLine+1)*lineLen) % 3 == 0) { // if last index exactly at a codon
                            residue++;
                        }
                        last = ((int)Math.floor(((seqLine+1)*lineLen)/(double)3)) - residue - mod1;
                        
                    } else if( lineLen % 3 == 2 ) {  // displays 1st codon&2nd nuc
                        // for starting point 
                        
                        if( (seqLine*lineLen) % 3 == 0 && seqLine != 0) {  // if first index exactly at a codon
                            mod1++;
                        }
                        start = ((int)Math.ceil((seqLine*lineLen)/(double)3)) + residue + mod1;
                        
                        // for last point
                        if( ((seqLine+1)*lineLen) % 3 == 0) {  // if last index exactly at a codon
                            residue++;
                        }
                        last = ((int)Math.ceil(((seqLine+1)*lineLen)/(double)3)) + residue + mod1;  // last one
                        
                        // correction for frames
                        if ( k > 0) {  // if it is not a first frame
                            if (seqLine == 0) { // first line
                                last--;
                            } else {
                                start--;
                                last--;
                                startFrame = k - 1;
                            }
                        }                    
                        
                    } else {
                        
                        start = seqLine*lineLen/3;
                        last = (int)Math.ceil(((double)(seqLine+1)*lineLen)/(double)3);

                        if (k == 2) {
                            if (seqLine == 0) {
                                last--;
                            } else {
                                start--;
                                last--;
                                startFrame = 0;
                            }
                        }
                    }
                    
                    String trSequence;
                    
                    // As in three-letter mode, the last line takes the rest of the translation.
                    if ((seqLine+1)*lineLen < fString.length()) {
                        trSequence = fFullTranslation[k].substring(start, last);
                    } else {
                        trSequence = fFullTranslation[k].substring(start); 
                    }

                    lineIndex = k + 1;
                    drawAAOneLetterLineString(g2, trSequence, displayY, startFrame);
                } // end of for loop to deal witheach frame
            }
            
            // e.g. three frames with a 20-pixel interval put the next block 60 pixels lower.
            return fullTranslationY + lineIndex*genomicInterval;
            
        }
        
        
        /*
         * Write Protein sequence in three letter code format
         */
        private void plotAAThreeLetterCode(Graphics2D g2, String lineString, int topOfLetter, int line) {
            
            // Colours a line of three-letter protein text: each letter takes the colour of the
            // one-letter residue at nucIndex in the original sequence, which is a residue index
            // despite its name.
            int k = 0;
            int nucIndex = (int)Math.floor((line*fLineWidth)/(double)3);
            
            int m = ((line+1)*fLineWidth) % 3;
            int n = getLineWidth() % 3;
            int initmod = 0;
            Color colorToUse = null;
            
            if (n == 1) {
                if (m == 2)
                    initmod = 2;
                else if (m == 0)
                    initmod = 1;
            } else if (n == 2) {
                if (m == 1)
                    initmod = 1;
                else if (m == 0)
                    initmod = 2;                    
            }
            
            for (int i = 0; i < lineString.length(); i++) {
                
                if (i % 10 == 0 && k != 0) k++;
                int drawX = 2 * fOffset + getTextXPosition(fMaxLineNumDigit + k);
                
                // Past the end of the sequence no new colour is looked up, and the remaining
                // letters keep the last colour.
                if (nucIndex < sequence.getLength()) {
                    if (i < initmod) {
                        colorToUse = getAlphabetColor(""+sequence.getSequenceString().charAt(nucIndex), Sequence.AMINO_ACID);
                        
                        // After the carried-over letters, nucIndex moves to the next residue.
                        if (i+1 == initmod) { // Proceed to the next Nucleotide index if it is the end of initial mod
                            nucIndex++;
                        }
                    } else if (((i-initmod) % 3) == 0) {// only first nuc has the code
                        if (i > (initmod+2) || i == initmod) {
                            colorToUse = getAlphabetColor(""+sequence.getSequenceString().charAt(nucIndex), Sequence.AMINO_ACID);
                            nucIndex++;
                        }
                    }
                }
                drawOneLetter(g2, lineString.charAt(i), drawX, topOfLetter, colorToUse);
                k++;
            }
        }
        
        
        /**
         * Highlights the word-search hits for whichever strand is shown: complement, reverse
         * complement, or the sequence itself.
         */
        private void plotWordSelection(Graphics2D g2, Range lineRange, int topOfString) {
            // With no words, nothing is drawn and the selection lists are not read.
            if (fSVPanel.isWordsEmpty())
                return;
            
            if (fSVPanel.isComplement()) {
                for (int i = 0; i < fSelection.complementWordSize(); i++) {
                    // Hits on the complement strands are painted with the same word colour and row
                    // height as the direct hits.
                    paintSequenceSelection(g2, lineRange, fSelection.getComplementWordRange(i), topOfString, fGridHeight, WORD_COLOR, true);
                }
            } else if (fSVPanel.isRevComplement()) {
                for (int i = 0; i < fSelection.revComplementWordSize(); i++) {
                    paintSequenceSelection(g2, lineRange, fSelection.getRevComplementWordRange(i), topOfString, fGridHeight, WORD_COLOR, true);
                }
            } else {
                for (int i = 0; i < fSelection.wordSelectionSize(); i++) {
                    Range word = fSelection.getWordRange(i);
                    // Hits are residue positions; three-letter lines count letters.
                    if (!fSVPanel.isDNASequence() && fAAThreeLetterCode)
                        word = new Range(3 * word.getStart() - 2, 3 * word.getEnd());
                    paintSequenceSelection(g2, lineRange, word, topOfString, fGridHeight, WORD_COLOR, true);
                }
            }
            
        }
        
        
        /*
         * Plot the sequence on the view
         */
        public void plotSequence(Graphics2D g2) {
            
            // Recompute the grid for the current font.
            revalidateGrid(fSeqFont);
            
            g2.setPaint(Color.black);
            g2.setFont(fSeqFont);
            
            // The panel size and insets decide when to stop drawing lines.
            MJPanel seqPanel = view.getSequencePanel();
            Dimension ViewSize = seqPanel.getSize();
            Insets ViewInsets = seqPanel.getInsets();
            
            // Configure initial translation of each frame.
            int topOfString = ViewInsets.top + fGridHeight;
            // cdsAndFullTranslationY is the vertical step between annotation rows and after each
            // sequence line; it defaults to one row.
            int cdsAndFullTranslationY = fGridHeight;
            int cdsAndFullTranslationLine = 1;
            
            if (fWithORF && fORFTable != null) {
                // if orf displayed, set initial line for CDS
                cdsAndFullTranslationLine = 1 + (fORFTable.size() + 1)*3/5;
                cdsAndFullTranslationY = cdsAndFullTranslationLine*fGridHeight;
            }
            
            if (fWithFullTranslation) {
                // if displaying full translation is on
                fString = sequence.getSequenceString();
            }
            
            // On protein views, fString is replaced with three-letter text in three-letter mode,
            // so line slicing counts letters instead of residues.
            if (fSVPanel.isDNASequence() == false) {
                // for protein
                if (fAAThreeLetterCode)
                    fString = convertToThreeLetterCode(sequence.getSequenceString());
                else
                    fString = sequence.getSequenceString();
            }
            
            int lineLen = getLineWidth();
            int topSeqLine = getSequenceLines();
            Range selectionRange = fSelection.getSelectionRange();
            
            // Draws from the top visible line until the lines run out or the panel is full.
            for (int i = fTopIndex; i < topSeqLine; i++) {
                String lineString;
                
                if ( ((i+1)*lineLen) < fString.length()) {
                    // Each line is a lineLen slice of fString; the last line takes whatever
                    // remains.
                    lineString = fString.substring(i*lineLen, (i+1)*lineLen);
                } else {
                    lineString = fString.substring(i*lineLen);
                }
                
                Range lineRange = new Range(i*lineLen + 1, (i*lineLen) + lineString.length());
                
                String lineNum;
                
                if ( (!fSVPanel.isDNASequence()) && fAAThreeLetterCode) {
                    lineNum = String.valueOf(i*lineLen/3 + 1);
                } else
                    lineNum = String.valueOf(i*lineLen + 1);
                
                drawLineNumbers(g2, lineNum, topOfString);
                // The selection is painted before the letters, so the letters are drawn over it.
                paintSequenceSelection(g2, lineRange, selectionRange, topOfString, SELECTION_COLOR);
                plotWordSelection(g2, lineRange, topOfString);
                
                if ( (!fSVPanel.isDNASequence()) && fAAThreeLetterCode ) {
                    plotAAThreeLetterCode(g2, lineString, topOfString, i);
                } else {
                    drawLineString(g2, lineString, topOfString);
                }
                
                if (fWithORF && fORFTable != null) {
                    plotORF(g2, lineRange, topOfString);
                }
                
                if (fWithCDS) {
                    // Each annotation call returns the y coordinate where the next block starts.
                    topOfString = plotCDS(g2, lineRange, cdsAndFullTranslationY, topOfString);
                }
                
                if (fWithFullTranslation) {
                    topOfString = plotFullTranslation(g2, lineLen, i, cdsAndFullTranslationY, topOfString);
                }
                
                // A drag in progress shows its provisional range as a rectangle.
                if ((fSelection.getSelectingRange()) != null) {
                    plotSelectingRectangle(g2, lineRange, topOfString);                    
                }               
                
                // if the above length exceeds the view size, don't draw any more.
                if (topOfString + fGridHeight > (ViewSize.height - ViewInsets.bottom)) {
                    break;
                }
                
                // The step moves past the current block to the next line's baseline.
                topOfString += cdsAndFullTranslationY;
            }
        } // end of plotSequence()
        
        
        
        /**
         * Plot the sequence on the view
         */
        public void plotSequence2(Graphics2D g2) {
            
            // Recompute the grid for the current font.
            revalidateGrid(fSeqFont);            
            
            view.getSequencePanel();
            g2.setPaint(Color.black);
            g2.setFont(fSeqFont);
            
            // A second painter that walks fString one character at a time. It starts a new line
            // and number each time index reaches a multiple of lineLen, ignores fTopIndex, and
            // draws only numbers and letters.
            int lineLen = getLineWidth();
            int iniPosX = fOffset;
            int index = 0, position = 0, line = 0;
            
            int baseLine = getTextYPosition(line);
            int edgeBase = lineLen;
            // edgeNumber is the 1-based number of the first letter of the current line; it is 1 at
            // the start.
            int edgeNumber = edgeBase - lineLen + 1;  //for the initial value
            int m = 0;
            String lineNum = String.valueOf(edgeNumber);
            
            while (index < fString.length()) {
                
                if (index == edgeBase) {
                    edgeBase += lineLen;
                    edgeNumber = edgeBase - lineLen + 1;
                    line++;
                    position = 0;
                    m = 0;
                    baseLine = getTextYPosition(line);
                    lineNum = String.valueOf(edgeNumber);
                }
                
                // draw frame
                if (position == 0) {
                    // The line number is drawn once, when position 0 of a line is reached.
                    for (int i = 0; i < lineNum.length(); i++) {
                        int drawX = iniPosX + getTextXPosition(fMaxLineNumDigit - lineNum.length() + i, lineNum.charAt(i));
                        g2.drawString("" + lineNum.charAt(i), drawX, baseLine);
                    }
                }
                
                // m is the cell counter, with one extra step at each multiple of ten after the
                // first letter, as in drawLineString.
                if ((index % 10) == 0 && m != 0) m++;
                // Uses the glyph-centring form of getTextXPosition for both the digit column and
                // the letter.
                int drawX = 2 * fOffset + getTextXPosition(fMaxLineNumDigit, " ".charAt(0)) + getTextXPosition(m, fString.charAt(index));
                if (fShowColor) {
                    Color letterColor = getAlphabetColor(""+fString.charAt(index), sequence.getType());
                    g2.setPaint(letterColor);
                    g2.drawString("" + fString.charAt(index), drawX, baseLine);
                    g2.setPaint(Color.black);
                } else
                    g2.drawString("" + fString.charAt(index), drawX, baseLine);
                
                index++;
                position++;
                m++;
            }
        }
        
        
        public void plotRuler(Graphics2D g2) {
            
            // With the ruler hidden, nothing is painted, not even the background.
            if (!fShowRuler) return;

            // Set the display range of the ruler.  This range follows the line length set by the user.
            int ruleLeftX = getDrawXPosition(fMaxLineNumDigit);
            // The ruler spans one full line: the letters plus fColumns minus one separator cells.
            int ruleRightX = getDrawXPosition(fMaxLineNumDigit + getLineWidth() + fColumns - 1);
            
            Font RULER_FONT = new Font(fSeqFont.getName(), fSeqFont.getStyle(), 11);
            g2.setFont(RULER_FONT);
            FontMetrics fm = g2.getFontMetrics(RULER_FONT);
            MJPanel rulerPanel = view.getRulerPanel();
            Rectangle rulerRect = rulerPanel.getVisibleRect(); // Return the rectangle which represents the port's view.
            
            /*
             * Set the background for the ruler.
             */
            g2.setPaint(RULER_BG_COLOR);
            g2.fill(rulerRect);
            
            /*
             * Set the base line color for the ruler.
             */
            g2.setPaint(Color.black);
            
            Rectangle rectRange = rulerPanel.getBounds();
            // The transform flips y and shifts by the panel height, so path y values count up from
            // the ruler's bottom edge; y 1 maps to one pixel above the bottom.
            fTransform = new AffineTransform();
            fTransform.scale(1.0, -1.0);
            fTransform.translate(0, -rectRange.height);
            g2.setPaint(Color.black);
            
            GeneralPath path = new GeneralPath();
            /*
             * Draw base line
             */
            path.moveTo(ruleLeftX, 1);
            path.lineTo(ruleRightX, 1);
            
            // Plot the value for the ruler.
            int count = 0;
            
            // Walks k from 0 to the line width. At each multiple of ten after zero it draws a long
            // tick and a label, and it draws a short tick under every letter cell. count gets an
            // extra step at each tenth to skip the separator cell.
            for (int k = 0; k < getLineWidth() + 1; k++) {
                if (k % 10 == 0 && count != 0) {
                    
                    int drawX = getDrawXPosition(fMaxLineNumDigit + count - 1) + (int)fGridWidth/2;
                    path.moveTo(drawX, 1);
                    path.lineTo(drawX, fm.getHeight()-5);
                    
                    // Labels are offset by the sequence start, so with a start of 101 the first
                    // label reads 110.
                    int aNumber = k + (sequence.getSeqStart() - 1);
                    
                    if ( ( !fSVPanel.isDNASequence()) && fAAThreeLetterCode ) {
                        // For three-letter protein text, the letter count becomes a residue number
                        // rounded up; 10 letters give residue 4.
                        int aaNum = (int)Math.floor(aNumber/3.0);
                        if (aNumber%3 > 0)
                            aNumber = aaNum + 1;
                        else
                            aNumber = aaNum;
                    }
                    
                    g2.drawString(""+aNumber, (float)drawX - fm.stringWidth(""+k)/2, fm.getHeight());
                    count++;
                }
                
                // No short tick is drawn after the last letter.
                if (k != getLineWidth()) {
                    int shortMarksX = getDrawXPosition(fMaxLineNumDigit + count) + (int)fGridWidth/2;
                    path.moveTo(shortMarksX, 1);
                    path.lineTo(shortMarksX, fm.getHeight()/2-3);
                }
                
                count++;
            } // end of for loop
            
            // The tick path is drawn once, through the flip transform; the labels are drawn
            // without it.
            g2.draw(fTransform.createTransformedShape(path));
            
        } // end of plotRuler()
        
        
        /**
         * Plots the label
         */
        public void plotLabels(Graphics2D g2) {
            // No label
        }
        
        
    } // **************** End of Sequence Plotter ******************************************        
    
    
    /**
     * Handles the selection gestures. A press records the start point and top index, a drag
     * updates a provisional selecting range and scrolls at the edges, and a release commits the
     * range. Double-clicks and clicks on drawn features also set selections.
     */
    public class SeqMouseListener extends MouseAdapter implements MouseMotionListener {
        
        public void mousePressed(MouseEvent e) {
            // Popup triggers are checked on press, release and click, because Swing platforms
            // differ on which event carries the trigger.
            if (processMouseEvent(e)) {
                e.consume();
                return;
            }
            
            // In feature display mode a press does nothing more, so no drag selection starts.
            if (isDisplayFeatures()) return;
            
            fSVPanel.requestFocus();
            
            // The click point is turned into sequence coordinates, and its x is shown in the index
            // field.
            Point selection = transformToSequenceCoords(e.getPoint());
            
            view.setSeqIndexTextField(""+selection.x);
            
            if (SwingUtilities.isLeftMouseButton(e)) {
                // The top index at press time is saved with the start point; drag and release
                // store fEndTopIndex, so the two points can be related across scrolling.
                fStartTopIndex = getTopIndex();
                fSelectionStart = e.getPoint();
                fSelectionWay = e.getPoint();
                fSelectedPanel = (MJPanel)e.getSource();
                
                // Only presses on the sequence panel clear the old selection and start a new one.
                if (fSelectedPanel instanceof AbstractView.SequencePanel) {
                    clearSelection();
                    isBeingSelected = true;
                    Rectangle vRect = view.getSequencePanel().getVisibleRect();
                    // A press below the visible area scrolls down one line and moves the scroll
                    // bar to match.
                    if (fSelectionWay.y > (vRect.y+vRect.height)) {
                        addToTopIndex(true);
                        view.getVerticalScrollBar().setValue(fGridHeight * getTopIndex());
                        repaintSequenceView();
                    }
                }
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            
            view.getSequencePanel().requestFocus();
            if (processMouseEvent(e)) {
                e.consume();
                return;
            }
            
            // A release in feature mode clears any selection and refreshes the selection text.
            if (isDisplayFeatures()) {
                clearSelection();
                // Display number of the bp selected and its range.
                setSeletionText();
                return;
            }
            
            Point selection = transformToSequenceCoords(e.getPoint());
            view.setSeqIndexTextField(""+selection.x);
            
            if (SwingUtilities.isLeftMouseButton(e)) {
                // A null start point means no press on the sequence panel is in progress.
                if (fSelectionStart != null) {
                    fSelectionEnd = e.getPoint();
                    fSelectionWay = e.getPoint();
                    fEndTopIndex = getTopIndex();
                    
                    if (e.getSource() instanceof AbstractView.SequencePanel) {
                        
                        // Only if selected position is not the same as the start position. 
                        if (fSelectionEnd.distance(fSelectionStart) < 1) {
                            clearSelection();
                        } else {
                            // The provisional range is removed before the final range is computed.
                            fSelection.removeSelectingRange();
                            computeRangeSelection();
                            setSeletionText();
                        }
                        
                        // Resetting the start to null makes mouseDragged ignore motion until the
                        // next press.
                        fSelectionStart = null;
                        fSelectionEnd = new Point(-1, 0);
                        fSelectionWay = new Point(-1, 0);
                        isBeingSelected = false;
                    }
                }
            }
        }
        
        public void mouseClicked(MouseEvent e) {
            
            if (processMouseEvent(e)) {
                e.consume();
                return;
            }            
            
            // A double-click sets start and end to the same point before the range is computed.
            if (e.getClickCount() == 2) {
                if (isDisplayFeatures()) return;
                fSelectionStart = e.getPoint();
                fSelectionEnd = e.getPoint();
                fSelectionWay = e.getPoint();
                
                computeRangeSelection();
                setSeletionText();                
            }
            
            /* check if any view features have been selected by the user */
            if (getViewFeatures().isEmpty() == false) {
                for (int i = 0; i < getViewFeatureSize(); i++) {
                    SVToolTipHolder feature = getViewFeature(i);
                    
                    if (feature.contains(e.getPoint())) {
                        fSVPanel.setFeatureSelected(true);
                        fSVPanel.setSelectedFeature(feature.getObject());
                        
                        // Update selection range
                        fSelection.addSelectionRange(feature.getRange());
                        notifySelectionChanged();
                        notifyFeatureSelected();
                        return;
                        
                    }
                } // end of for loop (i)
                
            }
        }
        
        public void mouseExited(MouseEvent e) {
            // Leaving the sequence panel blanks the index field.
            if (e.getSource() instanceof AbstractView.SequencePanel)
                view.setSeqIndexTextField("");
            
        }
        
        public void mouseEntered(MouseEvent e) {
            view.getSequencePanel().requestFocus();
        }
        
        public void mouseDragged(MouseEvent e) {
            // Feature display mode disables drag selection.
            if (isDisplayFeatures()) return;
            Point selection;
            
            if (SwingUtilities.isLeftMouseButton(e)) {
                if (fSelectionStart != null) {
                    fSelectionWay = e.getPoint();
                    fEndTopIndex = getTopIndex();
                    
                    if (e.getSource() instanceof AbstractView.SequencePanel) {
                        // The provisional range is updated before the point is clamped for
                        // display.
                        computeSelectingRange();
                        
                        /********** to show the position appropriately when mouse is out of view ***********/
                        if (fSelectionWay.getX() < 0 ) fSelectionWay.x = 0;
                        if (fSelectionWay.getY() < 0 ) fSelectionWay.y = 0;
                        selection = transformToSequenceCoords(fSelectionWay);
                        // In three-letter protein mode the letter index becomes a residue index,
                        // rounded up and capped at the sequence length; letter 8 gives residue 3.
                        if ((fSVPanel.isDNASequence() == false) && fAAThreeLetterCode)
                            selection.x = Math.min( ((int)Math.ceil(selection.x/3.0)), sequence.getLength());
                        view.setSeqIndexTextField(""+selection.x);
                        
                        Rectangle vRect = view.getSequencePanel().getVisibleRect();
                        JScrollBar verticalBar = view.getVerticalScrollBar();
                        JScrollBar horizontalBar = view.getSeqHorizontalScrollBar();
                        // Horizontal scrolling takes priority; vertical scrolling of one line
                        // happens only while the pointer is inside horizontally.
                        if (fSelectionWay.x < vRect.x) {
                            // left
                            horizontalBar.setValue(horizontalBar.getValue() - horizontalBar.getBlockIncrement());
                            
                        } else if (fSelectionWay.x > (vRect.x+vRect.width)) {
                            // right
                            horizontalBar.setValue(horizontalBar.getValue() + horizontalBar.getBlockIncrement());
                            
                        } else {
                            if (fSelectionWay.y <= vRect.y ) {
                                addToTopIndex(false);
                                verticalBar.setValue(fGridHeight * getTopIndex());
                            }
                            else if (fSelectionWay.y > (vRect.y+vRect.height)) {
                                addToTopIndex(true);
                                verticalBar.setValue(fGridHeight * getTopIndex());
                            }
                        }
                        
                        // Repaints so the provisional range follows the pointer.
                        repaintSequenceView(); 
                    }
                }
            }
        }
        
        
        public void mouseMoved(MouseEvent e) {
            Point selection;
            
            if (e.getSource() instanceof AbstractView.SequencePanel) {
                // The field is cleared first, so positions that map to zero or less leave it
                // blank.
                view.setSeqIndexTextField(""); //reset the display to avoid residue index display on the edge
                selection = transformToSequenceCoords(e.getPoint());
                
                // A selection longer than one keeps its summary text refreshed while the pointer
                // moves.
                if (fSelection.getSelectionLength() > 1)
                    setSeletionText();
                
                if (isDisplayFeatures()) return;
                
                // In three-letter protein mode the hovered letter index is shown as a residue
                // number, using the same rounding and cap as in mouseDragged.
                if (selection.x > 0) {
                    if ((fSVPanel.isDNASequence() == false) && fAAThreeLetterCode)
                        selection.x = Math.min( ((int)Math.ceil(selection.x/3.0)), sequence.getLength());
                    
                    view.setSeqIndexTextField(""+selection.x);
                }
            }
        }
        
        /**
         * Returns true for any popup trigger, and the caller then consumes the event. In views
         * other than the sequence view it only updates the panel's actions; in the sequence view
         * it shows the popup menu, but only for events from the sequence panel and only if a menu
         * exists.
         */
        private boolean processMouseEvent(MouseEvent e) {
            if (e.isPopupTrigger()) {
                if (fSVPanel.getViewType() != SequenceViewerPanel.SEQUENCE_VIEW) {
                    fSVPanel.updateActions();
                    return true;
                }
                
                if ((e.getSource() instanceof AbstractView.SequencePanel) && 
                        (fSequencePopupMenu != null)) {
                    fSequencePopupMenu.show(view.getSequencePanel(), e.getPoint().x, e.getPoint().y);
                }
                
                return true;
            }
            return false;
        }
        
        
    } // -------------End of Mouse Event Handler -----------------------------------------------------------------------------------------------
    
}
