package com.mathworks.toolbox.bioinfo.genome.browser.renderer;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/**
 * The colours of reads and bases. An instance maps colour keys (the values of the align.color.*
 * resources) to colours; the statics give the colour of each nucleotide.
 */
public class ReadAlignPaintColor {

    private static final Color DEFAULT_COLOR = Color.BLACK;
    private static final Color DEFAULT_GRAY = new Color(128, 128, 128);
    private static final Color DEFAULT_LIGHT_GRAY = new Color(210, 210, 210);

    private static final Map<Character, Color> sNTColors = new HashMap<Character, Color>();
    private static final Map<Character, Color> sLightNTColors = new HashMap<Character, Color>();

    static {
        putNT('A', new Color(0, 160, 0));
        putNT('C', new Color(0, 0, 230));
        putNT('G', new Color(209, 113, 5));
        putNT('T', new Color(230, 0, 0));
        putNT('U', new Color(230, 0, 0));
        putNT('N', new Color(100, 100, 100));
    }

    private static void putNT(char base, Color color) {
        sNTColors.put(base, color);
        sNTColors.put(Character.toLowerCase(base), color);
        Color light = new Color((color.getRed() + 2 * 255) / 3, (color.getGreen() + 2 * 255) / 3, (color.getBlue() + 2 * 255) / 3);
        sLightNTColors.put(base, light);
        sLightNTColors.put(Character.toLowerCase(base), light);
    }

    private final String fName;
    private final Map<String, Color> fColors = new HashMap<String, Color>();

    public ReadAlignPaintColor(String name) {
        fName = name;
        fColors.put("forward", new Color(240, 170, 170));
        fColors.put("reverse", new Color(170, 170, 240));
        fColors.put("background", new Color(185, 185, 185));
        fColors.put("insertion", new Color(128, 0, 128));
    }

    public String getName() {
        return fName;
    }

    /** The colour of a colour key; the default colour for an unknown key. */
    public Color getColor(String key) {
        Color color = fColors.get(key);
        return color != null ? color : DEFAULT_COLOR;
    }

    /** The colour of a nucleotide, or null for a character that is none. */
    public static Color getNTColor(char base) {
        return sNTColors.get(base);
    }

    /** A light shade of the nucleotide's colour, or null for a character that is none. */
    public static Color getLightNTColor(char base) {
        return sLightNTColors.get(base);
    }

    public static Color getDefaultColor() {
        return DEFAULT_COLOR;
    }

    public static Color getDefaultGrayColor() {
        return DEFAULT_GRAY;
    }

    public static Color getDefaultLightGrayColor() {
        return DEFAULT_LIGHT_GRAY;
    }

    /**
     * The base colour blended toward the read colour: shade 1 gives the base colour, lower shades
     * move toward the read colour.
     */
    public static Color getCompositeColor(float[] readRGB, float[] baseRGB, float shade) {
        float s = Math.max(0f, Math.min(1f, shade));
        float r = baseRGB[0] * s + readRGB[0] * (1 - s);
        float g = baseRGB[1] * s + readRGB[1] * (1 - s);
        float b = baseRGB[2] * s + readRGB[2] * (1 - s);
        return new Color(clamp(r), clamp(g), clamp(b));
    }

    private static float clamp(float v) {
        return Math.max(0f, Math.min(1f, v));
    }
}
