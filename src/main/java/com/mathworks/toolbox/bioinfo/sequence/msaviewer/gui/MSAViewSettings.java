package com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui;

import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAViewerApi;
import com.mathworks.toolbox.bioinfo.sequence.util.AlphabetProperties;
import com.mathworks.toolbox.bioinfo.sequence.util.ColorScheme;

import java.awt.Color;
import java.awt.Font;

/**
 * Display settings of one alignment view: fonts, margins, colours, the zoom factor and the
 * colour scheme of the residues. The letter schemes come from the alphabet configuration;
 * the two score schemes (Score.Blosum50 for amino acids, Score.NUC44 for nucleotides) colour
 * a residue by its substitution score against the consensus of its column.
 */
public class MSAViewSettings {

    // size of the sequence font at start and after a reset
    static final int DEFAULT_FONT_SIZE = 9;

    private static final double ZOOM_FACTOR = 1.2;

    private Font fSeqFont = new Font("Monospaced", Font.PLAIN, DEFAULT_FONT_SIZE);
    private final Font fNameFont = new Font("Dialog", Font.PLAIN, 12);
    private final Font fRulerFont = new Font("Dialog", Font.PLAIN, 10);
    private final Font fConsensusFont = new Font("Monospaced", Font.BOLD, DEFAULT_FONT_SIZE);
    private final Font fLabelFont = new Font("Dialog", Font.BOLD, 11);

    private final Color fBGColor = Color.white;
    private final Color fGapColor = new Color(235, 235, 235);
    private final Color fSeqTextColor = Color.black;
    private final Color fXORModeColor = new Color(49, 106, 197);
    private final Color fSelectionColor = Color.white;
    private final Color fSemiSelectColor = new Color(205, 205, 205);
    private final Color fHairLineColor = new Color(200, 0, 0);
    private final Color fRulerColor = new Color(64, 64, 64);
    private final Color fConsensusColor = new Color(255, 250, 205);
    // residues the current scheme gives no colour
    private final Color fNoSchemeColor = Color.white;

    private final AlphabetProperties fAlphabet = AlphabetProperties.getInstance();

    // the current letter scheme
    private ColorScheme fColorScheme;

    public MSAViewSettings() {
    }

    // ---- fonts ----

    public Font getSeqFont() {
        return fSeqFont;
    }

    public void setSeqFontSize(int size) {
        fSeqFont = fSeqFont.deriveFont((float) size);
    }

    public Font getNameFont() {
        return fNameFont;
    }

    public Font getRulerFont() {
        return fRulerFont;
    }

    public Font getConsensusFont() {
        return fConsensusFont;
    }

    public Font getLabelFont() {
        return fLabelFont;
    }

    public double getZoomFactor() {
        return ZOOM_FACTOR;
    }

    public int getXMargin() {
        return 5;
    }

    public int getYMargin() {
        return 5;
    }

    // ---- colours ----

    public Color getBGColor() {
        return fBGColor;
    }

    public Color getGapColor() {
        return fGapColor;
    }

    public Color getSeqTextColor() {
        return fSeqTextColor;
    }

    // background of selected cells
    public Color getXORModeColor() {
        return fXORModeColor;
    }

    // text of selected cells
    public Color getSelectionColor() {
        return fSelectionColor;
    }

    // partly selected rows and columns, and hovering
    public Color getSemiSelectColor() {
        return fSemiSelectColor;
    }

    public Color getHairLineColor() {
        return fHairLineColor;
    }

    public Color getRulerColor() {
        return fRulerColor;
    }

    public Color getConsensusColor() {
        return fConsensusColor;
    }

    // ---- colour schemes ----

    // the letter schemes of amino acids, then the BLOSUM50 score scheme
    public String[] getAAColorSchemeNames() {
        return append(fAlphabet.getAAColorSchemeNames(), MSAViewerApi.getResourceString("Score.Blosum50"));
    }

    // the letter scheme of nucleotides, then the NUC44 score scheme
    public String[] getNTColorSchemeNames() {
        return append(fAlphabet.getNTColorSchemeNames(), MSAViewerApi.getResourceString("Score.NUC44"));
    }

    public void setCurrentColorScheme(String name) {
        fColorScheme = fAlphabet.getColorScheme(name);
    }

    // the colour of a residue in the current letter scheme
    public Color getCharColor(String residue) {
        Color c = fColorScheme == null ? null : fColorScheme.getColor(residue);
        return c == null ? fNoSchemeColor : c;
    }

    /**
     * The colour of a residue by its substitution score against the consensus residue of its
     * column: BLOSUM50 for amino acids (seqType 2), NUC44 for nucleotides.
     */
    public Color getCharColor(char consensus, char residue, int seqType) {
        ColorScheme scores = fAlphabet.getScoreScheme(seqType == 2 ? "BLOSUM50" : "NUC44");
        Color c = scores == null ? null : scores.getScoreColor(consensus, residue);
        return c == null ? fNoSchemeColor : c;
    }

    private static String[] append(String[] names, String name) {
        String[] res = new String[names.length + 1];
        System.arraycopy(names, 0, res, 0, names.length);
        res[names.length] = name;
        return res;
    }
}
