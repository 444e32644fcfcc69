package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The alphabet configuration of the sequence tools: the line lengths the sequence view offers,
 * the letter colour schemes ("NT" for nucleotides, the others for amino acids) and the score
 * schemes (substitution matrices) of the alignment viewer. It is read from a plain text file,
 * by default the resource alphabet.txt next to this class's package in resources/:
 *
 * <pre>
 * # comment
 * linelength 40 50 60            the line lengths offered
 * scheme NAME TYPE               a letter scheme of type NT or AA, then lines
 *   LETTERS #RRGGBB              every letter of LETTERS gets the colour
 * end
 * score NAME TYPE                a score scheme for NT or AA letters, then lines
 *   identity #RRGGBB             colour when residue and consensus are the same letter
 *   min N #RRGGBB                colour for a score of at least N (the highest N reached wins)
 *   columns A B C ...            the matrix letters, then one row per letter:
 *   A 5 -1 -2 ...
 * end
 * </pre>
 */
public class AlphabetProperties {

    /** Where the default configuration is found on the class path. */
    public static final String DEFAULT_RESOURCE =
            "/com/mathworks/toolbox/bioinfo/sequence/util/resources/alphabet.txt";

    public static final String NT_SCHEME = "NT";

    private static AlphabetProperties sInstance;

    /** The line lengths offered by the sequence view, in the order of the configuration. */
    public static String[] lineLength = getInstance().getLineLengths();

    private String[] fLineLengths = new String[0];
    private final Map<String, ColorScheme> fColorSchemes = new LinkedHashMap<String, ColorScheme>();
    private final Map<String, ColorScheme> fScoreSchemes = new LinkedHashMap<String, ColorScheme>();

    /**
     * The default configuration, read once.
     */
    public static synchronized AlphabetProperties getInstance() {
        if (sInstance == null) {
            sInstance = new AlphabetProperties();
        }
        return sInstance;
    }

    /**
     * Reads the default configuration.
     */
    public AlphabetProperties() {
        InputStream in = AlphabetProperties.class.getResourceAsStream(DEFAULT_RESOURCE);
        if (in == null) {
            throw new IllegalStateException("Missing alphabet configuration " + DEFAULT_RESOURCE);
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            read(reader);
        } catch (IOException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Reads a configuration; a line it cannot understand is an IOException naming the line.
     */
    public AlphabetProperties(Reader reader) throws IOException {
        read(reader);
    }

    public String[] getLineLengths() {
        return fLineLengths.clone();
    }

    /**
     * The names of the letter colour schemes, "NT" included. The set is a copy: changing it
     * changes nothing here.
     */
    public Set getColorSchemeNameSet() {
        return new TreeSet<String>(fColorSchemes.keySet());
    }

    /**
     * The letter colour scheme of that name, or null.
     */
    public ColorScheme getColorScheme(String name) {
        return fColorSchemes.get(name);
    }

    public ColorScheme getNTColorScheme() {
        return getColorScheme(NT_SCHEME);
    }

    /**
     * The names of the amino-acid letter schemes, sorted.
     */
    public String[] getAAColorSchemeNames() {
        return namesOfType(fColorSchemes, "AA");
    }

    /**
     * The names of the nucleotide letter schemes, sorted.
     */
    public String[] getNTColorSchemeNames() {
        return namesOfType(fColorSchemes, "NT");
    }

    /**
     * The score scheme of that name (e.g. "BLOSUM50", "NUC44"), or null.
     */
    public ColorScheme getScoreScheme(String name) {
        return fScoreSchemes.get(name);
    }

    private static String[] namesOfType(Map<String, ColorScheme> schemes, String type) {
        TreeSet<String> names = new TreeSet<String>();
        for (ColorScheme scheme : schemes.values()) {
            if (scheme.getType().equals(type)) {
                names.add(scheme.getName());
            }
        }
        return names.toArray(new String[0]);
    }

    // ---- reader ----

    private void read(Reader in) throws IOException {
        BufferedReader reader = new BufferedReader(in);
        ColorScheme scheme = null;
        boolean isScore = false;
        String columns = null;
        List<int[]> rows = new ArrayList<int[]>();
        List<Integer> thresholds = new ArrayList<Integer>();
        List<Color> thresholdColors = new ArrayList<Color>();
        int lineNo = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            lineNo++;
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            String[] words = line.split("\\s+");
            String key = words[0];
            if (scheme == null) {
                if (key.equals("linelength") && words.length > 1) {
                    fLineLengths = new String[words.length - 1];
                    for (int i = 1; i < words.length; i++) {
                        parseInt(words[i], lineNo);
                        fLineLengths[i - 1] = words[i];
                    }
                } else if ((key.equals("scheme") || key.equals("score")) && words.length == 3) {
                    if (fColorSchemes.containsKey(words[1]) || fScoreSchemes.containsKey(words[1])) {
                        throw error(lineNo, "scheme " + words[1] + " is defined twice");
                    }
                    if (!words[2].equals("NT") && !words[2].equals("AA")) {
                        throw error(lineNo, "type must be NT or AA");
                    }
                    isScore = key.equals("score");
                    scheme = new ColorScheme();
                    scheme.setName(words[1]);
                    scheme.setType(isScore ? ColorScheme.SCORE_TYPE : words[2]);
                    columns = null;
                    rows.clear();
                    thresholds.clear();
                    thresholdColors.clear();
                } else {
                    throw error(lineNo, "expected linelength, scheme or score");
                }
            } else if (key.equals("end") && words.length == 1) {
                if (isScore) {
                    if (columns == null || rows.size() != columns.length()) {
                        throw error(lineNo, "the matrix of " + scheme.getName() + " is not square");
                    }
                    scheme.setScores(columns, rows.toArray(new int[0][]));
                    int[] limits = new int[thresholds.size()];
                    for (int i = 0; i < limits.length; i++) {
                        limits[i] = thresholds.get(i);
                    }
                    scheme.setScoreColors(limits, thresholdColors.toArray(new Color[0]));
                    fScoreSchemes.put(scheme.getName(), scheme);
                } else {
                    fColorSchemes.put(scheme.getName(), scheme);
                }
                scheme = null;
            } else if (!isScore && words.length == 2) {
                Color color = parseColor(words[1], lineNo);
                for (char letter : key.toCharArray()) {
                    scheme.setColor(letter, color);
                }
            } else if (isScore && key.equals("identity") && words.length == 2) {
                scheme.setIdentityColor(parseColor(words[1], lineNo));
            } else if (isScore && key.equals("min") && words.length == 3) {
                thresholds.add(parseInt(words[1], lineNo));
                thresholdColors.add(parseColor(words[2], lineNo));
            } else if (isScore && key.equals("columns") && words.length > 1) {
                StringBuilder letters = new StringBuilder();
                for (int i = 1; i < words.length; i++) {
                    if (words[i].length() != 1) {
                        throw error(lineNo, "a matrix column must be one letter");
                    }
                    letters.append(words[i].toUpperCase());
                }
                columns = letters.toString();
            } else if (isScore && columns != null && key.length() == 1
                    && words.length == columns.length() + 1) {
                if (columns.charAt(rows.size()) != Character.toUpperCase(key.charAt(0))) {
                    throw error(lineNo, "matrix rows must follow the column order");
                }
                int[] row = new int[columns.length()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = parseInt(words[i + 1], lineNo);
                }
                rows.add(row);
            } else {
                throw error(lineNo, "cannot read \"" + line + "\"");
            }
        }
        if (scheme != null) {
            throw error(lineNo, "scheme " + scheme.getName() + " has no end");
        }
    }

    private static int parseInt(String text, int lineNo) throws IOException {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw error(lineNo, "\"" + text + "\" is not a whole number");
        }
    }

    private static Color parseColor(String text, int lineNo) throws IOException {
        if (!text.matches("#[0-9A-Fa-f]{6}")) {
            throw error(lineNo, "\"" + text + "\" is not a colour #RRGGBB");
        }
        return new Color(Integer.parseInt(text.substring(1), 16));
    }

    private static IOException error(int lineNo, String message) {
        return new IOException("Alphabet configuration, line " + lineNo + ": " + message);
    }
}
