package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import com.mathworks.toolbox.bioinfo.sequence.util.ResourceManager;

import javax.swing.SwingUtilities;

/**
 * Entry points of the alignment viewer: its resource strings and the opening of a new window
 * on an alignment (the launcher, File > Open and Import all open windows through
 * openAlignmentViewer).
 */
public class MSAViewerApi {

    private MSAViewerApi() {
    }

    // the string of the alignment viewer bundle, or the key itself when there is none
    public static String getResourceString(String key) {
        return ResourceManager.getResourceString(ResourceManager.MSA_BUNDLE, key);
    }

    /**
     * Opens a new alignment window on the document, or a blank one when doc is null. On the
     * event thread the window is built at once; from any other thread it is queued there.
     */
    public static void openAlignmentViewer(final MSADocument doc) {
        Runnable open = new Runnable() {
            public void run() {
                MSADesktop.getInstance().openAlignment(doc);
            }
        };
        if (SwingUtilities.isEventDispatchThread()) {
            open.run();
        } else {
            SwingUtilities.invokeLater(open);
        }
    }
}
