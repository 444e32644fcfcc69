package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import java.awt.Font;

/**
 * Display settings of the sequence viewer: fonts, offsets and the map's minimum width.
 */
public class SequenceViewerPreferences {
    public static final Font INFO_LABEL_FONT = new Font(Font.DIALOG, Font.PLAIN, 11);

    private static final Font MONO_SPACED_FONT = new Font(Font.MONOSPACED, Font.PLAIN, 13);

    private int fMinBaseWidth = 580;

    public Font getMonoSpacedFont() {
        return MONO_SPACED_FONT;
    }

    /**
     * Left and top offset of text in pixels.
     */
    public int getOffset() {
        return 5;
    }

    /**
     * Extra width of a letter cell beyond the widest letter.
     */
    public int getXInset() {
        return 2;
    }

    /**
     * Horizontal padding of the map in pixels.
     */
    public int getXPadding() {
        return 5;
    }

    /**
     * The width in pixels that the whole sequence takes in the map at the smallest zoom.
     */
    public int getMinBaseWidth() {
        return fMinBaseWidth;
    }

    public void setMinBaseWidth(int width) {
        fMinBaseWidth = width;
    }
}
