package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.ColorScheme;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.util.SVToolTipHolder;
import com.mathworks.toolbox.bioinfo.sequence.util.Selection;
import com.mathworks.toolbox.bioinfo.sequence.util.SelectionEvent;
import com.mathworks.toolbox.bioinfo.sequence.util.SelectionListener;
import com.mathworks.toolbox.bioinfo.sequence.util.AlphabetProperties;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.JScrollBar;

/**
 * Common part of the sequence view and the map view managers: the grid (cell size from the font),
 * the line layout (letters per line, lines, top line), the transforms between pixels and
 * sequence positions, the viewing range, the selection and feature hit lists, the display flags
 * and the colours. Positions are 1-based and inclusive. In the sequence view a line holds
 * getLineWidth() letters in blocks of ten, each block followed by one blank column, after
 * fMaxLineNumDigit columns for the line number; column c starts at 2*fOffset + c*fGridWidth.
 */
public abstract class AbstractViewManager {
    protected static final Color[] ORF_COLORS = {new Color(0, 150, 0), new Color(0, 90, 220),
            new Color(200, 0, 160), new Color(210, 110, 0), new Color(0, 160, 170),
            new Color(150, 60, 0)};
    protected static final Color WORD_COLOR = new Color(255, 200, 0);
    protected static final Color SELECTION_COLOR = new Color(150, 190, 255);
    protected static final Color RULER_BG_COLOR = new Color(225, 235, 250);

    private static final Map<Character, String> THREE_LETTER_CODES = new HashMap<Character, String>();

    static {
        String[] codes = {"AAla", "RArg", "NAsn", "DAsp", "CCys", "QGln", "EGlu", "GGly", "HHis",
                "IIle", "LLeu", "KLys", "MMet", "FPhe", "PPro", "SSer", "TThr", "WTrp", "YTyr",
                "VVal", "BAsx", "ZGlx", "XXaa", "USec", "OPyl", "JXle", "*End", "----"};
        for (String code : codes) {
            THREE_LETTER_CODES.put(code.charAt(0), code.substring(1));
        }
    }

    protected SequenceViewerPanel fSVPanel;
    protected Sequence sequence;
    protected Selection fSelection;
    protected MJPopupMenu fSequencePopupMenu;
    protected AbstractPlotter plotter;
    protected AbstractView view;
    protected SequenceViewerPreferences fSVPrefs;

    // The text displayed (the strand shown, or the three-letter text of a protein)
    protected String fString = "";

    // Grid: the cell of one letter, and the font
    protected Font fSeqFont;
    protected FontMetrics fFMetrics;
    protected float fCharWidth;
    protected int fCharHeight;
    protected float fGridWidth;
    protected int fGridHeight;
    protected float fZoomFactor = 1.25f;
    protected int fOffset;

    // Layout: blocks of ten letters per line, letters per line, digits of the line numbers
    protected int fColumns;
    protected int fLineWidth;
    protected int fMaxLineNumDigit;
    protected int fTopIndex = 0;
    private int fSequenceLines;
    // Per line: the number of CDS layers drawn under it (1 + the deepest layer overlapping it)
    private int[] fCDSLineLayers = new int[0];

    // Display flags, copied from the panel
    protected boolean fWithORF;
    protected boolean fWithCDS;
    protected boolean fWithFullTranslation;
    protected boolean fWithCDSTranslation;

    protected Hashtable fORFTable;
    protected String[] fFullTranslation = {"", "", ""};

    protected boolean fShowColor = true;
    protected boolean fAAShowColor = false;
    protected boolean fAAThreeLetterCode = false;
    protected boolean fShowRuler = true;
    private ColorScheme fAAColorScheme;

    protected AffineTransform fTransform;

    // Mouse state
    protected Point fSelectionStart;
    protected Point fSelectionEnd;
    protected Point fSelectionWay;
    protected MJPanel fSelectedPanel;
    protected int fStartTopIndex;
    protected int fEndTopIndex;
    protected boolean isBeingSelected = false;
    protected boolean isViewBoxPressed = false;
    private boolean fCtrlKeyDown = false;

    protected Range fMapViewRange;

    private final Vector fViewFeatures = new Vector();
    private final Vector<SelectionListener> fSelectionListeners = new Vector<SelectionListener>();

    public AbstractViewManager() {
    }

    /**
     * Sets the font, the offsets and the line layout of the preselected line length.
     */
    protected void init() {
        fSVPrefs = new SequenceViewerPreferences();
        fSeqFont = fSVPrefs.getMonoSpacedFont();
        fOffset = fSVPrefs.getOffset();
        fColumns = Integer.parseInt(AlphabetProperties.lineLength[2]) / 10;
        fFullTranslation = new String[] {"", "", ""};
        changeAAColorScheme(SequenceViewerPanel.getCurrentAAColorScheme());
    }

    public void cleanup() {
        fSelectionListeners.clear();
        fViewFeatures.clear();
        fORFTable = null;
    }

    public abstract void zoomIn();

    public abstract void zoomOut();

    /**
     * Size of the drawing panel.
     */
    protected abstract Dimension getPreferredViewSize();

    public AbstractView getView() {
        return view;
    }

    /* ---------------------------------------------------------------- grid and layout */

    /**
     * Takes the letter cell from the font: a widest letter plus the horizontal inset, one line high.
     */
    public void revalidateGrid(Font font) {
        fFMetrics = fSVPanel.getFontMetrics(font);
        fCharWidth = fFMetrics.charWidth('W');
        fCharHeight = fFMetrics.getHeight();
        revalidateGrid();
        fGridWidth += fSVPrefs.getXInset();
    }

    /**
     * The grid cell is the letter size.
     */
    public void revalidateGrid() {
        fGridWidth = fCharWidth;
        fGridHeight = fCharHeight;
    }

    public int getGridHeight() {
        return fGridHeight;
    }

    /**
     * @param columns the number of blocks of ten letters on a line
     */
    public void setLineWidth(int columns) {
        fLineWidth = columns * 10;
    }

    public int getLineWidth() {
        return fLineWidth;
    }

    public void setSequenceLines(int seqLength) {
        fSequenceLines = fLineWidth > 0 ? (seqLength + fLineWidth - 1) / fLineWidth : 0;
        fTopIndex = Math.max(0, Math.min(fTopIndex, fSequenceLines - 1));
    }

    public int getSequenceLines() {
        return fSequenceLines;
    }

    /**
     * Counts for each line the CDS layers that overlap it, so that the rows a line takes with the
     * CDS shown are known.
     */
    public void computeCDSLineList() {
        fCDSLineLayers = new int[fSequenceLines];
        if (!(sequence instanceof DNASequence) || fLineWidth <= 0) {
            return;
        }
        DNASequence dna = (DNASequence) sequence;
        for (int i = 0; i < dna.getCDSCount(); i++) {
            Range range = dna.getCDSCodingRange(i);
            int layers = dna.getCDS(i).getCDSLayer() + 1;
            int first = Math.max(0, (range.getStart() - 1) / fLineWidth);
            int last = Math.min(fSequenceLines - 1, (range.getEnd() - 1) / fLineWidth);
            for (int line = first; line <= last; line++) {
                fCDSLineLayers[line] = Math.max(fCDSLineLayers[line], layers);
            }
        }
    }

    /**
     * Rows of fGridHeight that a sequence line takes with the features shown.
     */
    int getLineRows(int line) {
        int rows = 1;
        if (fWithORF && fORFTable != null) {
            rows = 1 + (fORFTable.size() + 1) * 3 / 5;
        } else if (fWithFullTranslation) {
            rows = 4;
        }
        if (fWithCDS && line < fCDSLineLayers.length) {
            rows += fCDSLineLayers[line] * (fWithCDSTranslation ? 2 : 1);
        }
        return rows;
    }

    /**
     * Number of whole sequence lines that the drawing panel shows from the top line.
     */
    public int getSequenceLinesInView() {
        if (view == null || fGridHeight <= 0) {
            return 0;
        }
        int height = view.getSequencePanel().getHeight();
        int lines = 0;
        int used = 0;
        for (int line = fTopIndex; line < fSequenceLines; line++) {
            used += getLineRows(line) * fGridHeight;
            if (used > height) {
                break;
            }
            lines++;
        }
        return lines;
    }

    /**
     * Stores the range of positions shown in the sequence view in the selection; (0,0) when none is
     * shown. Positions are residues also when a protein is shown in three-letter code.
     */
    public void computeViewingRange() {
        int lines = Math.max(1, getSequenceLinesInView());
        int length = fString.length();
        int start = fTopIndex * fLineWidth + 1;
        int end = Math.min(length, (fTopIndex + lines) * fLineWidth);
        if (isProteinThreeLetter()) {
            start = (start + 2) / 3;
            end = (end + 2) / 3;
        }
        Range range = length == 0 || start > end ? new Range(0, 0) : new Range(start, end);
        if (!range.equals(fSelection.getViewingRange())) {
            fSelection.setViewingRange(range);
            // The map's view box follows the range (there is no map yet while the panel is built).
            AbstractViewManager map = fSVPanel.getMapViewManager();
            if (map != null && map != this) {
                map.repaintSequenceView();
            }
        }
    }

    private boolean isProteinThreeLetter() {
        return fAAThreeLetterCode && !fSVPanel.isDNASequence();
    }

    /* ---------------------------------------------------------------- scrolling */

    public int getTopIndex() {
        return fTopIndex;
    }

    /**
     * Called when the vertical scroll bar moves to the given pixel value.
     */
    protected void setTopIndexByPixelValue(int pixels) {
        fTopIndex = Math.max(0, pixels / Math.max(1, fGridHeight));
    }

    /**
     * Follows the vertical scroll bar: the top line, the viewing range and both views.
     */
    void scrollToPixel(int pixels) {
        fTopIndex = Math.max(0, pixels / Math.max(1, fGridHeight));
        computeViewingRange();
        setTopIndexByPixelValue(pixels);
        fSVPanel.repaintViews();
    }

    /**
     * Moves the map's view box after the sequence view scrolled; the map manager does the work.
     */
    protected void setMapViewStartIndex() {
    }

    public void addToTopIndex(boolean down) {
        int top = fTopIndex + (down ? 1 : -1);
        fTopIndex = Math.max(0, Math.min(top, fSequenceLines - 1));
    }

    public void setTopIndexByLine(int line) {
        fTopIndex = Math.max(0, Math.min(line, fSequenceLines - 1));
        if (view != null) {
            JScrollBar bar = view.getVerticalScrollBar();
            bar.setValue(fTopIndex * fGridHeight);
            // The bar stops at its end: the top line and the viewing range follow the value it takes.
            scrollToPixel(bar.getValue());
        }
    }

    /**
     * Scrolls so that the double-clicked line is on top.
     */
    public void setTopIndexByDCLine(int line) {
        setTopIndexByLine(line);
    }

    /**
     * Scrolls so that the line holding the position is on top.
     */
    public void setTopIndexByPosition(int seqPos) {
        if (fLineWidth > 0 && seqPos > 0) {
            setTopIndexByLine((seqPos - 1) / fLineWidth);
        }
    }

    /* ---------------------------------------------------------------- coordinate transforms */

    /**
     * Pixel of the drawing panel to (x = 1-based position in the displayed text, y = line), using
     * the current top line. x is 0 or less left of the letters.
     */
    protected Point transformToSequenceCoords(Point p) {
        return transformToSequenceCoords(p, fTopIndex);
    }

    Point transformToSequenceCoords(Point p, int topIndex) {
        Point coords = new Point();
        int line = topIndex + Math.max(0, p.y - view.getSequencePanel().getInsets().top) / Math.max(1, fGridHeight);
        int column = (int) Math.floor((p.x - 2 * fOffset) / fGridWidth) - fMaxLineNumDigit;
        int inLine;
        if (column < 0) {
            inLine = column + 1;
        } else {
            // Each block is ten letters and one blank column; the blank counts as the block's last
            // letter.
            inLine = (column / 11) * 10 + Math.min(column % 11, 9) + 1;
            inLine = Math.min(inLine, fLineWidth);
        }
        coords.y = line;
        coords.x = line * fLineWidth + inLine;
        if (inLine > 0) {
            coords.x = Math.min(coords.x, fString.length());
        }
        return coords;
    }

    private int toPosition(Point p, int topIndex) {
        return Math.max(1, Math.min(transformToSequenceCoords(p, topIndex).x, fString.length()));
    }

    /**
     * The range from the press point to the release point becomes the selection.
     */
    public void computeRangeSelection() {
        if (fSelectionStart == null || fSelectionEnd == null || fString.length() == 0) {
            return;
        }
        int start = toPosition(fSelectionStart, fStartTopIndex);
        int end = toPosition(fSelectionEnd, fEndTopIndex);
        fSelection.addSelectionRange(Math.min(start, end), Math.max(start, end));
        notifySelectionChanged();
    }

    /**
     * The range from the press point to the current drag point is the live (selecting) range.
     */
    public void computeSelectingRange() {
        if (fSelectionStart == null || fSelectionWay == null || fString.length() == 0) {
            return;
        }
        int start = toPosition(fSelectionStart, fStartTopIndex);
        int end = toPosition(fSelectionWay, fEndTopIndex);
        fSelection.addSelectingRange(Math.min(start, end), Math.max(start, end));
        notifySelectionChanged();
    }

    /* ---------------------------------------------------------------- selection and features */

    public void clearSelection() {
        fSelection.removeSelectionRange();
        fSelection.removeSelectingRange();
        fSVPanel.setFeatureSelected(false);
        fSVPanel.setSelectedFeature(null);
        setSeletionText();
        notifySelectionChanged();
    }

    /**
     * Shows the selected range and its length in the view.
     */
    public void setSeletionText() {
        if (view == null) {
            return;
        }
        Range range = fSelection.getSelectionRange();
        if (range == null) {
            view.setSelectionText("");
        } else {
            view.setSelectionText(range.getStart() + " - " + range.getEnd() + " (" + range.getLength() + ")");
        }
    }

    /**
     * Copies the panel's display flags and shows the number of word hits on the strand displayed.
     */
    public void setWordText() {
        updateDisplayFlags();
        if (view == null) {
            return;
        }
        int hits;
        if (fSVPanel.isComplement()) {
            hits = fSelection.complementWordSize();
        } else if (fSVPanel.isRevComplement()) {
            hits = fSelection.revComplementWordSize();
        } else {
            hits = fSelection.wordSelectionSize();
        }
        view.setWordText(hits == 0 ? "" : String.valueOf(hits));
    }

    private void updateDisplayFlags() {
        fWithORF = fSVPanel.isWithORF();
        fWithCDS = fSVPanel.isWithCDS();
        fWithFullTranslation = fSVPanel.isWithFullTranslation();
        fWithCDSTranslation = fSVPanel.isWithCDSTranslation();
    }

    /**
     * True while ORFs, CDS or a translation are displayed; no range is selected with the mouse then.
     */
    public boolean isDisplayFeatures() {
        return fSVPanel.isWithORF() || fSVPanel.isWithCDS() || fSVPanel.isWithFullTranslation()
               || fSVPanel.isWithCDSTranslation();
    }

    public void addSelectionListener(SelectionListener listener) {
        if (!fSelectionListeners.contains(listener)) {
            fSelectionListeners.add(listener);
        }
    }

    public void notifySelectionChanged() {
        SelectionEvent event = new SelectionEvent(this);
        for (SelectionListener listener : new Vector<SelectionListener>(fSelectionListeners)) {
            listener.rangeSelectionChanged(event);
        }
    }

    public void notifyFeatureSelected() {
        SelectionEvent event = new SelectionEvent(this);
        for (SelectionListener listener : new Vector<SelectionListener>(fSelectionListeners)) {
            listener.featureSelected(event);
        }
    }

    public Vector getViewFeatures() {
        return fViewFeatures;
    }

    public int getViewFeatureSize() {
        return fViewFeatures.size();
    }

    public SVToolTipHolder getViewFeature(int i) {
        return (SVToolTipHolder) fViewFeatures.get(i);
    }

    public void addToViewFeatures(SVToolTipHolder feature) {
        fViewFeatures.add(feature);
    }

    /**
     * The feature list is refilled by every paint.
     */
    void clearViewFeatures() {
        fViewFeatures.clear();
    }

    public boolean isCtrlKeyDown() {
        return fCtrlKeyDown;
    }

    public void setCtrlKeyDown(boolean down) {
        fCtrlKeyDown = down;
    }

    /* ---------------------------------------------------------------- data and display */

    public void setDNAString(String dnaString) {
        fString = dnaString;
    }

    public String getDNAString() {
        return fString;
    }

    public void setFullTranslation(String[] translation) {
        fFullTranslation = translation;
    }

    public void setORFTable(Hashtable table) {
        fORFTable = table;
        repaintView();
    }

    public void setColorFlag(boolean show) {
        fShowColor = show;
    }

    public boolean getColorFlag() {
        return fShowColor;
    }

    public void changeAAColorScheme(ColorScheme colorScheme) {
        fAAColorScheme = colorScheme;
        fAAShowColor = colorScheme != null && !colorScheme.isEmpty();
    }

    /**
     * In three-letter code a protein line holds three letters per residue, so the line count
     * follows the three-letter text.
     */
    public void setThreeLetterCode(boolean show) {
        fAAThreeLetterCode = show;
        if (!fSVPanel.isDNASequence()) {
            fString = show ? convertToThreeLetterCode(sequence.getSequenceString()) : sequence.getSequenceString();
            setSequenceLines(fString.length());
            if (view != null) {
                view.revalidateView();
            }
        }
    }

    /**
     * The letter code chosen in the panel's menu; the map follows it without being told.
     */
    public boolean isThreeLetterCode() {
        return fSVPanel.isThreeletterCode();
    }

    /**
     * Three letters per residue (e.g. "MK*" gives "MetLysEnd"); a lower-case letter gives a
     * lower-case code and an unknown letter "Xaa".
     */
    public String convertToThreeLetterCode(String oneLetter) {
        StringBuilder buffer = new StringBuilder(oneLetter.length() * 3);
        for (int i = 0; i < oneLetter.length(); i++) {
            char letter = oneLetter.charAt(i);
            String code = THREE_LETTER_CODES.get(Character.toUpperCase(letter));
            if (code == null) {
                code = "Xaa";
            }
            buffer.append(Character.isLowerCase(letter) ? code.toLowerCase() : code);
        }
        return buffer.toString();
    }

    /**
     * Colour of a letter: type 2 takes the amino-acid scheme, every other type the nucleotide
     * scheme. Black when the scheme has no colour for it.
     */
    public Color getAlphabetColor(String letter, int type) {
        ColorScheme scheme = type == Sequence.AMINO_ACID ? fAAColorScheme : SequenceViewerPanel.getNTColorScheme();
        Color color = scheme == null ? null : scheme.getColor(letter);
        return color == null ? Color.black : color;
    }

    /* ---------------------------------------------------------------- repaint */

    /**
     * Lays out the view again (size, scroll bars) and repaints it.
     */
    public void repaintView() {
        updateDisplayFlags();
        if (view != null) {
            view.revalidateView();
            view.repaint();
        }
    }

    public void repaintSequenceView() {
        updateDisplayFlags();
        if (view != null) {
            view.repaintView();
        }
    }

    /**
     * Draws the parts of a view. The sequence view draws the lines from the top line down; the map
     * draws the whole sequence.
     */
    public abstract class AbstractPlotter {

        public AbstractPlotter() {
        }

        public abstract void plotSequence(Graphics2D g2);

        public abstract void plotRuler(Graphics2D g2);

        public abstract void plotLabels(Graphics2D g2);

        /**
         * Left pixel of a grid column of the sequence view.
         */
        protected int getDrawXPosition(int column) {
            return 2 * fOffset + (int) (column * fGridWidth);
        }

        /**
         * Baseline of a text line counted from the top of the panel.
         */
        protected int getTextYPosition(int line) {
            return (line + 1) * fGridHeight;
        }

        protected void plotBaseLine(Graphics2D g2, float x1, float x2, double y) {
            g2.setPaint(Color.lightGray);
            g2.draw(new Line2D.Double(x1, y, x2, y));
        }

        protected void plotORFLabel(Graphics2D g2, Color color, int x, int y, int frame) {
            Font old = g2.getFont();
            g2.setFont(old.deriveFont(Math.max(6f, fGridHeight * 0.5f)));
            g2.setPaint(color);
            g2.drawString((frame <= 3 ? "+" : "-") + ((frame - 1) % 3 + 1), x, y + fGridHeight / 4);
            g2.setFont(old);
        }

        /**
         * A thin line for an ORF; returns its hit area.
         */
        protected Rectangle2D plotObjectThinLine(Graphics2D g2, Color color, int x1, int x2, double y) {
            Stroke old = g2.getStroke();
            g2.setStroke(new BasicStroke(2f));
            g2.setPaint(color);
            g2.draw(new Line2D.Double(x1, y, x2, y));
            g2.setStroke(old);
            return new Rectangle2D.Double(x1, y - fGridHeight / 4.0, Math.max(1, x2 - x1), fGridHeight / 2.0);
        }

        /**
         * The start of an ORF: a short upright bar.
         */
        protected void plotStart(Graphics2D g2, Color color, int x, int y) {
            g2.setPaint(color);
            g2.fill(new Rectangle2D.Double(x, y - fGridHeight / 4.0, 2, fGridHeight / 2.0));
        }

        /**
         * The end of an ORF: an arrow head pointing in the reading direction.
         */
        protected void plotEnd(Graphics2D g2, Color color, int x, int y, boolean pointsRight) {
            g2.setPaint(color);
            plotArrowHead(g2, x, y, fGridWidth, fGridHeight / 4.0, pointsRight);
        }

        private Rectangle2D cdsBody(int x, int y, int widthCols) {
            return new Rectangle2D.Double(x, y - fGridHeight / 4.0, widthCols * fGridWidth, fGridHeight / 2.0);
        }

        protected Rectangle2D plotThickLine(Graphics2D g2, Color color, int x, int y, int widthCols) {
            Rectangle2D body = cdsBody(x, y, widthCols);
            g2.setPaint(color);
            g2.fill(body);
            return body;
        }

        /**
         * The CDS part holding its end: the body with an arrow head at the end in reading direction.
         */
        protected Rectangle2D plotThickLineWithArrow(Graphics2D g2, Color color, int x, int y, int widthCols,
                                                     boolean topStrand) {
            Rectangle2D body = cdsBody(x, y, widthCols);
            double head = Math.min(fGridWidth, body.getWidth());
            Rectangle2D shaft = topStrand
                    ? new Rectangle2D.Double(x, body.getY(), body.getWidth() - head, body.getHeight())
                    : new Rectangle2D.Double(x + head, body.getY(), body.getWidth() - head, body.getHeight());
            g2.setPaint(color);
            g2.fill(shaft);
            plotArrowHead(g2, topStrand ? body.getMaxX() - head : x, y, head, fGridHeight / 3.0, topStrand);
            return body;
        }

        /**
         * The CDS part holding its start: the body with a dark bar at the start.
         */
        protected Rectangle2D plotThickLineWithStart(Graphics2D g2, Color color, int x, int y, int widthCols,
                                                     boolean topStrand) {
            Rectangle2D body = plotThickLine(g2, color, x, y, widthCols);
            g2.setPaint(color.darker());
            double barX = topStrand ? x : body.getMaxX() - 2;
            g2.fill(new Rectangle2D.Double(barX, body.getY() - 2, 2, body.getHeight() + 4));
            return body;
        }

        protected void plotThickArrow(Graphics2D g2, Color color, int x, int y, boolean topStrand) {
            g2.setPaint(color);
            plotArrowHead(g2, x, y, fGridWidth, fGridHeight / 3.0, topStrand);
        }

        /**
         * A triangle width wide and 2h high, its tip at the middle height y, in the current paint.
         */
        private void plotArrowHead(Graphics2D g2, double x, int y, double width, double h, boolean pointsRight) {
            GeneralPath path = new GeneralPath();
            if (pointsRight) {
                path.moveTo(x, y - h);
                path.lineTo(x + width, y);
                path.lineTo(x, y + h);
            } else {
                path.moveTo(x + width, y - h);
                path.lineTo(x, y);
                path.lineTo(x + width, y + h);
            }
            path.closePath();
            g2.fill(path);
        }

        /**
         * A thin line across an intron, widthCols grid cells long.
         */
        protected void plotIntronLine(Graphics2D g2, Color color, float x, int y, int widthCols) {
            g2.setPaint(color.darker());
            g2.draw(new Line2D.Double(x, y, x + widthCols * fGridWidth, y));
        }

        protected void plotCDSLabel(Graphics2D g2, String name, int x1, int x2, int y) {
            Font old = g2.getFont();
            Font small = old.deriveFont(Math.max(6f, fGridHeight * 0.45f));
            g2.setFont(small);
            FontMetrics metrics = g2.getFontMetrics(small);
            g2.setPaint(Color.black);
            int x = x1 + Math.max(0, (x2 - x1 - metrics.stringWidth(name)) / 2);
            g2.drawString(name, x, y + metrics.getAscent() / 2 - 1);
            g2.setFont(old);
        }

        /**
         * Left pixel of the letter at a 0-based index of a line (block blanks included).
         */
        private int letterX(int indexInLine) {
            return 2 * fOffset + (int) (fMaxLineNumDigit * fGridWidth) + (int) ((indexInLine + indexInLine / 10) * fGridWidth);
        }

        protected void paintSequenceSelection(Graphics2D g2, Range lineRange, Range selection, int top, Color color) {
            paintSequenceSelection(g2, lineRange, selection, top, fGridHeight, color, false);
        }

        /**
         * Highlights the part of a selection that lies on one line; top is the line's baseline.
         * Word hits are outlined as well.
         */
        protected void paintSequenceSelection(Graphics2D g2, Range lineRange, Range selection, int top, int height,
                                              Color color, boolean isWord) {
            Rectangle2D rect = getLineRect(lineRange, selection, top, height);
            if (rect == null) {
                return;
            }
            Composite old = g2.getComposite();
            g2.setComposite(makeComposite(0.6f));
            g2.setPaint(color);
            g2.fill(rect);
            g2.setComposite(old);
            if (isWord) {
                g2.setPaint(color.darker());
                g2.draw(rect);
            }
        }

        private Rectangle2D getLineRect(Range lineRange, Range selection, int top, int height) {
            if (selection == null || lineRange == null || !selection.overlaps(lineRange)) {
                return null;
            }
            Range overlap = selection.getOverlap(lineRange);
            int x1 = letterX(overlap.getStart() - lineRange.getStart());
            int x2 = letterX(overlap.getEnd() - lineRange.getStart()) + (int) fGridWidth;
            int descent = fFMetrics == null ? 0 : fFMetrics.getDescent();
            return new Rectangle2D.Double(x1, top - height + descent, x2 - x1, height);
        }

        /**
         * Outlines the part of the range being dragged that lies on one line.
         */
        protected void plotSelectingRectangle(Graphics2D g2, Range lineRange, int top) {
            Rectangle2D rect = getLineRect(lineRange, fSelection.getSelectingRange(), top, fGridHeight);
            if (rect != null) {
                g2.setPaint(SELECTION_COLOR.darker());
                g2.draw(rect);
            }
        }

        protected Composite makeComposite(float alpha) {
            return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
        }
    }
}
