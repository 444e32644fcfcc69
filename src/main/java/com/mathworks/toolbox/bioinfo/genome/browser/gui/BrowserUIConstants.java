/*
 * Default colours of the read display, namely the duplicate-read and unmapped-pair highlights and
 * the strand fills; they match the defaults used in BIPreference and ReadAlignPaintColor.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import java.awt.Color;

/**
 * Default colours of the browser's read display.
 */
public final class BrowserUIConstants {

    private BrowserUIConstants() {
    }

    public static final Color ALIGNMENT_SHOW_DUPLICATEDREADS_DEFAULT_COLOR = Color.RED;
    public static final Color ALIGNMENT_FLAG_UNMAPPEDPAIRS_DEFAULT_COLOR = Color.CYAN;
    public static final Color FORWARD_STRAND_DEFAULT_COLOR = new Color(240, 170, 170);
    public static final Color REVERSE_STRAND_DEFAULT_COLOR = new Color(170, 170, 240);
}
