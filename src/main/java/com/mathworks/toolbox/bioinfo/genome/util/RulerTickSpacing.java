package com.mathworks.toolbox.bioinfo.genome.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

/**
 * The major tick spacing of a ruler over a visible length in base pairs, and the text of a
 * position on it.
 */
public class RulerTickSpacing {

    /** About this many major ticks are shown over the visible length. */
    private static final int TICKS_PER_VIEW = 10;

    private final double fMajorTick;
    private final boolean fScaleInKBP;

    public RulerTickSpacing(int lengthBP, boolean scaleInKBP) {
        fScaleInKBP = scaleInKBP;
        fMajorTick = computeMajorTick(lengthBP);
    }

    /** 1, 2 or 5 times a power of ten, the smallest giving at most TICKS_PER_VIEW ticks; at least 1. */
    static double computeMajorTick(int lengthBP) {
        double raw = Math.max(1.0, (double) lengthBP / TICKS_PER_VIEW);
        double power = Math.pow(10, Math.floor(Math.log10(raw)));
        for (int step : new int[] {1, 2, 5, 10}) {
            if (step * power >= raw) {
                return step * power;
            }
        }
        return 10 * power;
    }

    public double getMajorTick() {
        return fMajorTick;
    }

    /** The position with its thousands grouped, e.g. "12,345", or in kilobases ("12.3 kb"). */
    public String getBPString(int bp) {
        if (fScaleInKBP) {
            return new DecimalFormat("#,##0.###").format(bp / 1000.0) + " kb";
        }
        return NumberFormat.getIntegerInstance().format(bp);
    }
}
