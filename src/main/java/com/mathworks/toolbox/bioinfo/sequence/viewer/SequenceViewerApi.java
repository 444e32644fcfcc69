package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.toolbox.bioinfo.sequence.util.AlphabetProperties;
import com.mathworks.toolbox.bioinfo.sequence.util.ColorScheme;
import com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceView;
import com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerPanel;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

/**
 * Entry point of the sequence viewer: the alphabet and colour-scheme configuration shared by every
 * viewer, and the one way a record is opened in a new viewer (the host's start, Import from
 * workspace and the downloads all use openSequenceViewer).
 */
public class SequenceViewerApi {
    private static SequenceViewerApi sInstance;

    private SequenceViewerApi() {
    }

    public static synchronized SequenceViewerApi getInstance() {
        if (sInstance == null) {
            sInstance = new SequenceViewerApi();
        }
        return sInstance;
    }

    public AlphabetProperties getAlphabetProperties() {
        return AlphabetProperties.getInstance();
    }

    public ColorScheme getNTColorScheme() {
        return getAlphabetProperties().getNTColorScheme();
    }

    /**
     * Opens the record in a new viewer of the BioinfoDesktop. Any thread: off the event thread the
     * viewer is built later on it, and this returns at once.
     */
    public static void openSequenceViewer(final SequenceDocument doc) {
        if (SwingUtilities.isEventDispatchThread()) {
            createViewer(doc);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    createViewer(doc);
                }
            });
        }
    }

    /**
     * Opens the record like openSequenceViewer and waits for the viewer (not on the event thread).
     */
    public static SequenceViewerPanel openSequenceViewerAndWait(final SequenceDocument doc)
            throws InterruptedException, InvocationTargetException {
        final SequenceViewerPanel[] panel = new SequenceViewerPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel[0] = createViewer(doc);
            }
        });
        return panel[0];
    }

    /**
     * Builds the viewer and shows it under the title that the panel gives its sequence view.
     */
    private static SequenceViewerPanel createViewer(SequenceDocument doc) {
        SequenceViewerPanel panel = new SequenceViewerPanel(doc);
        String title = ((SequenceView) panel.getSeqViewManager().getView()).getTitleText();
        BioinfoDesktop.getInstance().addViewer(panel, panel.createMenuBar(), panel.createToolBar(), title);
        return panel;
    }
}
