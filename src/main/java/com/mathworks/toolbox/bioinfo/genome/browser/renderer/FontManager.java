package com.mathworks.toolbox.bioinfo.genome.browser.renderer;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared fonts of the browser's painters, made once per style and size.
 */
public final class FontManager {

    private static final String FONT_NAME = Font.SANS_SERIF;
    private static final Map<String, Font> sFonts = new HashMap<String, Font>();

    private FontManager() {
    }

    public static Font getScalableFont(int size) {
        return getScalableFont(Font.PLAIN, size);
    }

    public static synchronized Font getScalableFont(int style, int size) {
        String key = style + ":" + size;
        Font font = sFonts.get(key);
        if (font == null) {
            font = new Font(FONT_NAME, style, Math.max(1, size));
            sFonts.put(key, font);
        }
        return font;
    }

    /** The ruler's font of the given style and size. */
    public static Font getScalableRulerFont(int style, int size) {
        return getScalableFont(style, size);
    }

    public static Font getRulerFont() {
        return getScalableFont(Font.PLAIN, 10);
    }
}
