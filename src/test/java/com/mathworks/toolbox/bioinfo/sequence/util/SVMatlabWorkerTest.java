/*
 * Checks two helpers of the engine bridge. A worker's construct() must run away from the Swing
 * event thread and its finished() must then run on that thread, even when construct() throws. An
 * engine error text must be cut down to its message line.
 */
package com.mathworks.toolbox.bioinfo.sequence.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class SVMatlabWorkerTest {

    @Test
    public void constructRunsOffTheEventThreadThenFinishedOnIt() throws Exception {
        final List<String> steps = new ArrayList<String>();
        final CountDownLatch done = new CountDownLatch(1);
        // construct() throws on purpose, and finished() must still run; if the exception stopped
        // the hand-off, the latch would never count down.
        new SVMatlabWorker() {
            public void construct() {
                steps.add("construct on EDT=" + SwingUtilities.isEventDispatchThread());
                throw new IllegalStateException("engine failed");
            }

            public void finished() {
                steps.add("finished on EDT=" + SwingUtilities.isEventDispatchThread());
                done.countDown();
            }
        }.start();
        // Waits at most five seconds for finished(), so a missing call fails the test instead of
        // hanging it.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("[construct on EDT=false, finished on EDT=true]", steps.toString());
    }

    @Test
    public void hostErrorTextIsReducedToItsMessage() {
        assertEquals("Sequence must be nucleotides.", SVMessageUtil.getFinalErrorMessage(
                "??? Error using ==> <a href=\"x\">seqcomplement</a> at 12\nSequence must be nucleotides.\n"));
        // With a single line and no message after it, that line itself is the answer.
        assertEquals("Error using ==> f", SVMessageUtil.getFinalErrorMessage("Error using ==> f\n"));
    }
}
