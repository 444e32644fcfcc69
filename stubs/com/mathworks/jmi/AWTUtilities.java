/* Stand-in for the host's event-thread helpers: runs a task on the event thread and waits. */
package com.mathworks.jmi;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * Runs a task on the event thread and waits, running it directly when already there.
 */
public class AWTUtilities {

    public interface InvocationRunnable {
        Object runWithOutput();
    }

    public static void invokeAndWait(Runnable runnable) throws InterruptedException, InvocationTargetException {
        if (EventQueue.isDispatchThread()) {
            runnable.run();
        } else {
            EventQueue.invokeAndWait(runnable);
        }
    }

    public static Object invokeAndWait(InvocationRunnable runnable) throws InterruptedException, InvocationTargetException {
        final Object[] output = new Object[1];
        invokeAndWait((Runnable) () -> output[0] = runnable.runWithOutput());
        return output[0];
    }
}
