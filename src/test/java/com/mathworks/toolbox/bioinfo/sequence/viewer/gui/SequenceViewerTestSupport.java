package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import static org.junit.Assert.assertTrue;

import com.mathworks.jmi.Matlab;

import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * What the sequence viewer's job tests do alike: run on the event thread, wait for an engine job's
 * answer to reach the views, fire an action, and reach an item of one of the viewer's menus.
 */
final class SequenceViewerTestSupport {

    private SequenceViewerTestSupport() {
    }

    static void run(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    static <T> T onEDT(final Callable<T> task) throws Exception {
        final Object[] result = new Object[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /**
     * Waits (checking on the event thread) until the engine job's answer has reached the views. A
     * job may set the answer in construct(), before its finished() hands it to the views: the wait
     * ends only once the engine thread is idle and the event thread has run that finished().
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!onEDT(condition)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        CountDownLatch idle = new CountDownLatch(1);
        Matlab.runOnEngineThread(idle::countDown);
        assertTrue("timed out", idle.await(10, TimeUnit.SECONDS));
        run(() -> { });
    }

    static ActionEvent event() {
        return new ActionEvent(new Object(), ActionEvent.ACTION_PERFORMED, "");
    }

    /**
     * Item i of one of the viewer's check-box menus (fGCMenuItems: genetic codes, fLCMenuItems:
     * letter code, fCSMenuItems: colours).
     */
    static JMenuItem menuItem(SequenceViewerPanel panel, String menuItems, int i) throws Exception {
        Field field = SequenceViewerPanel.class.getDeclaredField(menuItems);
        field.setAccessible(true);
        return ((JMenuItem[]) field.get(panel))[i];
    }
}
