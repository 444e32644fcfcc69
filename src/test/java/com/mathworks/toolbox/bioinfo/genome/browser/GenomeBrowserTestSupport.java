package com.mathworks.toolbox.bioinfo.genome.browser;

import static org.junit.Assert.assertTrue;

import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * What the genome browser's window tests do alike: run on the event thread, wait for a condition
 * checked there, find a component in a window or a shown dialog, and close the desktop.
 */
public final class GenomeBrowserTestSupport {

    private GenomeBrowserTestSupport() {
    }

    /** Runs the task on the event thread and returns its result; its exception is thrown here. */
    static <T> T onEDT(final Callable<T> task) throws Exception {
        final Object[] out = new Object[2];
        SwingUtilities.invokeAndWait(() -> {
            try {
                out[0] = task.call();
            } catch (Exception e) {
                out[1] = e;
            }
        });
        if (out[1] != null) {
            throw (Exception) out[1];
        }
        @SuppressWarnings("unchecked")
        T result = (T) out[0];
        return result;
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!onEDT(condition)) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /** The first component below root of the type with that name (any name when name is null). */
    public static <T extends Component> T find(Container root, Class<T> type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return type.cast(c);
            }
            T found = c instanceof Container ? find((Container) c, type, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Component find(Container root, String name) {
        return find(root, Component.class, name);
    }

    /** The first component of the type in a shown dialog. */
    static <T extends Component> T findInDialogs(Class<T> type) {
        for (Window w : Window.getWindows()) {
            T found = w instanceof JDialog && w.isShowing() ? find((JDialog) w, type, null) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the task later on the event thread and returns the message of the dialog it shows. */
    static String messageOf(Runnable task) throws Exception {
        SwingUtilities.invokeLater(task);
        return dialogMessage();
    }

    /** Waits for a message dialog, closes it and returns its message. */
    static String dialogMessage() throws Exception {
        final String[] message = new String[1];
        waitFor("a message dialog", () -> {
            JOptionPane pane = findInDialogs(JOptionPane.class);
            if (pane != null) {
                message[0] = String.valueOf(pane.getMessage());
                SwingUtilities.getWindowAncestor(pane).dispose();
            }
            return pane != null;
        });
        return message[0];
    }

    /** Closes the desktop (doClose) and waits until its main frame and instance are gone. */
    static void closeDesktop() throws Exception {
        final JFrame frame = onEDT(() -> (JFrame) GenomeDesktop.getInstance().getMainFrame());
        onEDT(() -> {
            GenomeDesktop.getInstance().doClose();
            return null;
        });
        waitFor("the desktop to close", () -> !frame.isDisplayable() && !GenomeDesktop.hasInstance());
    }
}
