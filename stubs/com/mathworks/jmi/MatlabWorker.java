/*
 * Stand-in for the host's engine worker: the body runs on the engine thread of the Matlab stand-in,
 * the result is handed to the event thread.
 */
package com.mathworks.jmi;

import javax.swing.SwingUtilities;

public abstract class MatlabWorker {

    public abstract Object runOnMatlabThread() throws Exception;

    public void runOnAWTEventDispatchThread(Object result) {
    }

    protected Object feval(String name, Object[] args, int nlhs) throws Exception {
        return Matlab.feval(name, args, nlhs);
    }

    public void start() {
        Matlab.runOnEngineThread(() -> {
            Object result;
            try {
                result = runOnMatlabThread();
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            final Object output = result;
            SwingUtilities.invokeLater(() -> runOnAWTEventDispatchThread(output));
        });
    }
}
