package com.mathworks.toolbox.bioinfo.genome.util;

import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;

/**
 * Shows the browser as busy (a wait cursor on the desktop's main frame) while the host works.
 */
public final class BusyManager {

    private BusyManager() {
    }

    public static void showBrowserBusy(final boolean busy) {
        if (!EventQueue.isDispatchThread()) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    showBrowserBusy(busy);
                }
            });
            return;
        }
        if (GenomeDesktop.hasInstance() && GenomeDesktop.getInstance().hasMainFrame()) {
            Component frame = GenomeDesktop.getInstance().getMainFrame();
            frame.setCursor(busy ? Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR) : null);
        }
    }
}
