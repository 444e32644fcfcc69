/*
 * Stand-in for the host's grid layout: a plain GridLayout; the fifth argument (the host's fill
 * flags) is not used.
 */
package com.mathworks.mwswing;

import java.awt.GridLayout;

public class MGridLayout extends GridLayout {
    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags) {
        super(rows, cols, hgap, vgap);
    }

    /** The host's form with two further layout options; they are not used either. */
    public MGridLayout(int rows, int cols, int hgap, int vgap, int flags, Integer option, Object constraints) {
        super(rows, cols, hgap, vgap);
    }
}
