/*
 * Fetches a block of reference sequence for a load range from MATLAB in the background and draws
 * it with a SequenceTrackViewPainter. loadData(Range) and reloadData(Range) mark the track as not
 * loaded, record the range and start a request unless one is already running. The SequenceHandler
 * callback clears the busy flag and wraps the returned text in a Sequence. It then fires the
 * "Sequence" and "RefSequenceLoaded" property changes. The painter exists only after
 * addToController.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.bioinfo.api.Browser;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserAPI;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * SequenceTrack Class
 */
public class SequenceTrack extends AbstractTrack {

    /**
     * Sequence object
     */
    private Sequence fSequence;
    private SequenceTrackViewPainter fTrackPainter;
    /**
     * Set when a ranged load starts and cleared when SequenceHandler completes; while it is set,
     * ranged loads are dropped.
     */
    private boolean fLoading = false;

    public SequenceTrack(String dataVariable) {
        super("ReferenceSequenceTrack");
        this.setDataMatlabVariable(dataVariable);
        this.setExpanded(true);
    }

    public void cleanup() {
        super.cleanup();
        if (this.fSequence != null) {
            this.fSequence = null;
        }

    }

    public void addToController(TrackController controller) {
        super.addToController(controller);
        this.initRender(controller);
    }

    public void initRender(TrackController controller) {
        this.fTrackPainter = new SequenceTrackViewPainter(controller);
    }

    public boolean isRefSequenceLoaded() {
        // Reflects the shared load-complete flag, which ranged loads and the error path set to
        // false.
        return this.isLoadComplete();
    }

    public void loadData(Range range) {
        this.setLoadComplete(false);
        this.loadDataFromMatlab(range);
    }

    public void loadData() {
        // Requests the current load range without checking or setting fLoading.
        this.getSequenceBlockFromMatlab(new SequenceHandler());
    }

    public void reloadData(Range range) {
        this.setLoadComplete(false);
        this.loadDataFromMatlab(range);
    }

    public Sequence getSequence() {
        return this.fSequence;
    }

    public void setSequence(Sequence sequence) {
        Sequence oldSequence = this.fSequence;
        this.fSequence = sequence;
        this.firePropertyChange("Sequence", oldSequence, this.fSequence);
    }

    public void fireInitSequence() {
        // Re-announces the current sequence with a null old value, so listeners receive it even if
        // it has not changed.
        this.firePropertyChange("Sequence", null, this.fSequence);
    }

    private void loadDataFromMatlab(Range range) {
        if (!this.fLoading) {
            this.fLoading = true;
            this.setLoadRange(range);
            this.getSequenceBlockFromMatlab(new SequenceHandler());
        }

    }

    private void getSequenceBlockFromMatlab(CompletionObserver observer) {
        // Asks bioinfoservices.browserFunc for "getFastaSequenceAt" over the load range and
        // expects 4 outputs: sequence text, start positions, end positions and an error message.
        GenomeUtils.doFeval("bioinfoservices.browserFunc", new Object[]{"getFastaSequenceAt", this.getDataMatlabVariable(), this.getLoadRange().getStart(), this.getLoadRange().getEnd()}, 4, observer);
    }

    public void setCompanionLoadComplete(Boolean loaded) {
        this.firePropertyChange("RefSequenceLoaded", null, loaded);
    }

    private class SequenceHandler implements CompletionObserver {
        private SequenceHandler() {
        }

        public void completed(int status, Object result) {
            // Cleared first, so a new ranged load can start whatever the outcome.
            SequenceTrack.this.fLoading = false;
            if (Matlab.getExecutionStatus(status) != 0) {
                GenomeUtils.log("SequenceTrack", 1, "get reference sequence data failed");
            } else {
                GenomeUtils.log("SequenceTrack", 2, "get reference sequence succeed");
                Object[] outputs = (Object[]) result;
                // A non-empty fourth output is an error text. The track stays not loaded, the
                // message is shown in a dialog, and the previous sequence is kept.
                if (!outputs[3].equals("")) {
                    SequenceTrack.this.setLoadComplete(false);
                    final String errMessage = (String) outputs[3];
                    GenomeUtils.invokeAndWait(new Runnable() {
                        public void run() {
                            Browser activeBrowser = GenomeBrowserAPI.getInstance().getActiveBrowser();
                            if (activeBrowser != null) {
                                MJOptionPane.showMessageDialog(activeBrowser.getComponent(), errMessage, GenomeUtils.getResourceString("Read.RefSeq.Error"), MJOptionPane.PLAIN_MESSAGE);
                            }

                        }
                    });
                } else {
                    double[] starts = (double[]) outputs[1];
                    double[] ends = (double[]) outputs[2];
                    // Only the first start and first end element set the span of the new "RefSeq"
                    // sequence; setSequence fires "Sequence" before completion is signalled.
                    SequenceTrack.this.setSequence(new Sequence("RefSeq", (String) outputs[0], (int) starts[0], (int) ends[0]));
                    SequenceTrack.this.setCompanionLoadComplete(Boolean.valueOf(true));
                }
            }
        }
    }

    public void render(Rectangle rectangle) {
        // This overload does not check the painter, so addToController must have run first.
        this.fTrackPainter.render(rectangle, this.fSequence);
    }

    public void render(Graphics2D g2d, Rectangle rectangle) {
        if (this.fTrackPainter != null) {
            this.fTrackPainter.render(g2d, rectangle, this.fSequence);
        }

    }

    public void renderBorder(Rectangle rectangle) {
    }
}
