package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.toolbox.bioinfo.api.AbstractController;

/**
 * The controller of one alignment track and the tracks that go with it (reference sequence and
 * coverage) and of their painters.
 */
public class TrackController extends AbstractController {

    public static final String DETAILS_STRING_BUFFER_PROPERTY = "DetailsStringBuffer";
    public static final String REPAINT_TRACK_PROPERTY = "RepaintTrack";

    public void changeDetailsStringBuffer(StringBuffer buffer) {
        setModelProperty(DETAILS_STRING_BUFFER_PROPERTY, buffer);
    }

    public void changeRepaintTrack(boolean repaint) {
        setModelProperty(REPAINT_TRACK_PROPERTY, repaint);
    }
}
