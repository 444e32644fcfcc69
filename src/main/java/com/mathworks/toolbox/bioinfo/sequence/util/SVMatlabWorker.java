package com.mathworks.toolbox.bioinfo.sequence.util;

import com.mathworks.jmi.Matlab;

import javax.swing.SwingUtilities;

/**
 * A job that talks to the engine: construct() runs on the engine thread, off the event thread,
 * then finished() runs on the event thread. finished() runs even when construct() failed.
 */
public abstract class SVMatlabWorker {

    public SVMatlabWorker() {
    }

    /**
     * The work done on the engine thread.
     */
    public abstract void construct();

    /**
     * Called on the event thread once construct() has returned.
     */
    public void finished() {
    }

    /**
     * Starts the job and returns at once.
     */
    public void start() {
        Matlab.runOnEngineThread(new Runnable() {
            public void run() {
                try {
                    construct();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        });
    }
}
