package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * A named colouring of sequence letters. A letter scheme (type "NT" or "AA") gives each letter a
 * colour. A score scheme (type "SCORE") holds a substitution matrix and colours a residue by its
 * score against the consensus letter of its column: the identity colour when both are the same
 * letter, else the colour of the highest threshold the score reaches. Letters are matched without
 * regard to case. The schemes are read from the configuration file by AlphabetProperties.
 */
public class ColorScheme {

    public static final String SCORE_TYPE = "SCORE";

    private String fName = "";
    private String fType = "";
    private final Map<Character, Color> fColors = new HashMap<Character, Color>();

    // score schemes
    private String fAlphabet = "";
    private int[][] fScores = null;
    private Color fIdentityColor = null;
    private int[] fThresholds = new int[0];
    private Color[] fThresholdColors = new Color[0];

    public ColorScheme() {
    }

    public String getName() {
        return fName;
    }

    public void setName(String name) {
        fName = name;
    }

    /**
     * "NT", "AA" or "SCORE".
     */
    public String getType() {
        return fType;
    }

    public void setType(String type) {
        fType = type;
    }

    // ---- letter colours ----

    public void setColor(char letter, Color color) {
        fColors.put(Character.toUpperCase(letter), color);
    }

    /**
     * The colour of a letter, or null when the scheme gives it none.
     */
    public Color getColor(char letter) {
        return fColors.get(Character.toUpperCase(letter));
    }

    /**
     * The colour of the first letter of the text, or null when it has none.
     */
    public Color getColor(String letter) {
        if (letter == null || letter.length() == 0) {
            return null;
        }
        return getColor(letter.charAt(0));
    }

    /**
     * True when the scheme colours no letter (as the "None" scheme).
     */
    public boolean isEmpty() {
        return fColors.isEmpty();
    }

    // ---- score schemes ----

    /**
     * Sets the substitution matrix: scores[i][j] is the score of alphabet letter i against
     * letter j.
     */
    public void setScores(String alphabet, int[][] scores) {
        fAlphabet = alphabet.toUpperCase();
        fScores = scores;
    }

    public void setIdentityColor(Color color) {
        fIdentityColor = color;
    }

    /**
     * Sets the colours by score: a score of at least thresholds[i] takes colors[i]; the highest
     * threshold reached wins.
     */
    public void setScoreColors(int[] thresholds, Color[] colors) {
        fThresholds = thresholds.clone();
        fThresholdColors = colors.clone();
    }

    public boolean hasScore(char a, char b) {
        return indexOf(a) >= 0 && indexOf(b) >= 0;
    }

    /**
     * The matrix score of two letters, or Integer.MIN_VALUE when either is not in the matrix.
     */
    public int getScore(char a, char b) {
        int i = indexOf(a);
        int j = indexOf(b);
        if (i < 0 || j < 0) {
            return Integer.MIN_VALUE;
        }
        return fScores[i][j];
    }

    /**
     * The colour of a residue against the consensus letter of its column, or null when it gets
     * none (a letter outside the matrix, such as a gap, or a score below every threshold).
     */
    public Color getScoreColor(char consensus, char residue) {
        if (!hasScore(consensus, residue)) {
            return null;
        }
        if (fIdentityColor != null && Character.toUpperCase(consensus) == Character.toUpperCase(residue)) {
            return fIdentityColor;
        }
        int score = getScore(consensus, residue);
        Color best = null;
        int bestThreshold = Integer.MIN_VALUE;
        for (int k = 0; k < fThresholds.length; k++) {
            if (score >= fThresholds[k] && (best == null || fThresholds[k] > bestThreshold)) {
                best = fThresholdColors[k];
                bestThreshold = fThresholds[k];
            }
        }
        return best;
    }

    /**
     * Index of a letter in the matrix; U is scored as T when the matrix has no U.
     */
    private int indexOf(char letter) {
        if (fScores == null) {
            return -1;
        }
        char upper = Character.toUpperCase(letter);
        int index = fAlphabet.indexOf(upper);
        if (index < 0 && upper == 'U') {
            index = fAlphabet.indexOf('T');
        }
        return index;
    }

    public String toString() {
        return fName;
    }
}
