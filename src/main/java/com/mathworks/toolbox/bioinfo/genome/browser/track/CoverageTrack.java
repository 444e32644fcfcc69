/*
 * Fetches coverage counts for the current load range from MATLAB in the background and hands them
 * to a CoverageTrackPainter for drawing. Each load sets a busy flag, so only one request is
 * outstanding at a time. The CoverageHandler callback clears that flag, stores the result as a
 * Coverage, updates the maximum count and fires the "MaximumCoverageCount" and "CoverageLoaded"
 * property changes. The painter is created only in addToController, so render calls made before
 * that draw nothing.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.track;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.bioinfo.api.Browser;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserAPI;
import com.mathworks.toolbox.bioinfo.genome.data.Coverage;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * CoverageTrack Class
 */
public class CoverageTrack extends AbstractTrack {
    /**
     * Set before each MATLAB request and cleared first thing in CoverageHandler.completed, whether
     * the call succeeded or failed; while it is set, further load requests are dropped.
     */
    private boolean fIsLoading = false;
    /**
     * Latest coverage block, or null until the first successful load; each new block disposes the
     * previous one.
     */
    private Coverage fTotalCounts;
    /**
     * Raw maximum count reported by MATLAB; listeners receive the rounded value from
     * getDisplayMaxCount instead.
     */
    private int fMaxCount;
    private CoverageTrackPainter fTrackPainter;
    private static final double LOG10_50 = Math.log10(50.0D); //1.6989700043360187

    public CoverageTrack(String dataVariable) {
        super("CoverageTrack");
        this.setDataMatlabVariable(dataVariable);
        this.setExpanded(true);
    }

    public void cleanup() {
        super.cleanup();
        if (this.fTotalCounts != null) {
            this.fTotalCounts.dispose();
        }

    }

    public void addToController(TrackController controller) {
        super.addToController(controller);
        this.initRender(controller);
    }

    public void initRender(TrackController controller) {
        this.fTrackPainter = new CoverageTrackPainter(controller);
    }

    public void loadData(Range range) {
        // The track is marked not loaded even when a request is already running, in which case no
        // new request is issued and the range is not changed.
        this.setLoadComplete(false);
        this.loadDataFromMatlab(range);
    }

    public void loadData() {
        // Re-requests whatever range was last stored with setLoadRange.
        if (!this.fIsLoading) {
            this.fIsLoading = true;
            this.getCoverageFromMatlab(new CoverageHandler());
        }

    }

    public void reloadData(Range range) {
    }

    public void setCompanionLoadComplete(Boolean loaded) {
        this.firePropertyChange("CoverageLoaded", null, loaded);
    }

    public int getMaximumCoverageCount() {
        return this.fMaxCount;
    }

    public void setMaximumCoverageCount(Integer maxCount) {
        // The event fires only when the raw count changes, and its new value is the rounded
        // display maximum, not the raw count.
        int oldMaxCount = this.fMaxCount;
        this.fMaxCount = maxCount.intValue();
        if (this.fMaxCount != oldMaxCount) {
            this.firePropertyChange("MaximumCoverageCount", oldMaxCount, this.getDisplayMaxCount());
        }

    }

    /**
     * Rounds the raw maximum up to the next step of 10, 50, 100, 150, 200, 300, 400, 500, 750,
     * 1000, 1500, 2000, 3000, 4000, 5000 by comparing base-10 logarithms; anything above 5000
     * gives 10000. For example, 120 has log10 ≈ 2.08, which is above 2 and at most log10(150), so
     * the result is 150. A zero count gives log10 = -Infinity and returns 10.
     */
    private int getDisplayMaxCount() {
        double logCount = Math.log10(this.fMaxCount);
        if (logCount <= 1.0D) {
            return 10;
        } else if (logCount <= LOG10_50) {
            return 50;
        } else if (logCount <= 2.0D) {
            return 100;
        } else if (logCount <= Math.log10(150.0D)) {
            return 150;
        } else if (logCount <= Math.log10(200.0D)) {
            return 200;
        } else if (logCount <= Math.log10(300.0D)) {
            return 300;
        } else if (logCount <= Math.log10(400.0D)) {
            return 400;
        } else if (logCount <= LOG10_50 + 1.0D) {
            return 500;
        } else if (logCount <= Math.log10(750.0D)) {
            return 750;
        } else if (logCount <= 3.0D) {
            return 1000;
        } else if (logCount <= Math.log10(1500.0D)) {
            return 1500;
        } else if (logCount <= Math.log10(2000.0D)) {
            return 2000;
        } else if (logCount <= Math.log10(3000.0D)) {
            return 3000;
        } else if (logCount <= Math.log10(4000.0D)) {
            return 4000;
        } else {
            return logCount <= Math.log10(5000.0D) ? 5000 : 10000;
        }
    }

    public void setDataPanelMouseX(Integer mouseX) {
        this.firePropertyChange("DataPanelMouseX", -1, mouseX);
    }

    private void loadDataFromMatlab(Range range) {
        if (!this.fIsLoading) {
            this.fIsLoading = true;
            this.setLoadRange(range);
            this.getCoverageFromMatlab(new CoverageHandler());
        }

    }

    private void getCoverageFromMatlab(CompletionObserver observer) {
        // Asks bioinfoservices.browserFunc for "getCoverage" over the load range and expects 5
        // outputs: counts, start positions, end positions, maximum count and an error message.
        GenomeUtils.doFeval("bioinfoservices.browserFunc", new Object[]{"getCoverage", this.getDataMatlabVariable(), this.getLoadRange().getStart(), this.getLoadRange().getEnd()}, 5, observer);
    }

    public void render(Rectangle rectangle) {
        if (this.fTrackPainter != null) {
            this.fTrackPainter.render(rectangle, this.fTotalCounts);
        }

    }

    public void render(Graphics2D g2d, Rectangle rectangle, int mouseX) {
        if (this.fTrackPainter != null) {
            this.fTrackPainter.render(g2d, rectangle, this.fTotalCounts, mouseX);
        }

    }

    public void renderBorder(Rectangle rectangle) {
    }

    private class CoverageHandler implements CompletionObserver {
        private CoverageHandler() {
        }

        public void completed(int status, Object result) {
            // Cleared before anything else so that a later loadData can issue a new request
            // whatever the outcome below.
            CoverageTrack.this.fIsLoading = false;
            if (Matlab.getExecutionStatus(status) != 0) {
                GenomeUtils.log("CoverageTrack", 1, "Load coverage failed");
            } else {
                GenomeUtils.log("CoverageTrack", 2, "Load coverage succeed");
                Object[] outputs = (Object[]) result;
                // A non-empty fifth output is an error text from MATLAB. It is shown in a dialog
                // through GenomeUtils.invokeAndWait, and the existing coverage is left in place.
                if (!outputs[4].equals("")) {
                    final String errMessage = (String) outputs[4];
                    GenomeUtils.invokeAndWait(new Runnable() {
                        public void run() {
                            Browser activeBrowser = GenomeBrowserAPI.getInstance().getActiveBrowser();
                            // With no active browser the message is not shown.
                            if (activeBrowser != null) {
                                MJOptionPane.showMessageDialog(activeBrowser.getComponent(), errMessage, GenomeUtils.getResourceString("LOAD.Error"), MJOptionPane.PLAIN_MESSAGE);
                            }

                        }
                    });
                } else {
                    double[] starts = (double[]) outputs[1];
                    double[] ends = (double[]) outputs[2];
                    // The old block is disposed before it is replaced, since only the newest block
                    // is kept.
                    if (CoverageTrack.this.fTotalCounts != null) {
                        CoverageTrack.this.fTotalCounts.dispose();
                    }
                    // Counts arrive as doubles and are converted to ints; only the first start and
                    // first end element are used to set the block's span.
                    CoverageTrack.this.fTotalCounts = new Coverage(GenomeUtils.converToIntArray((double[]) outputs[0]), (int) starts[0], (int) ends[0]);
                    // The maximum is taken from the first element of the fourth output and
                    // truncated to int.
                    Double maxCount = Double.valueOf(((double[]) outputs[3])[0]);
                    CoverageTrack.this.setMaximumCoverageCount(Integer.valueOf(maxCount.intValue()));
                    CoverageTrack.this.setCompanionLoadComplete(Boolean.valueOf(true));
                }
            }
        }
    }
}
