package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.toolbox.bioinfo.sequence.util.ResourceManager;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.viewer.gui.SequenceViewerPanel;
import com.mathworks.widgets.desk.DTClient;
import com.mathworks.widgets.desk.DTClientAdapter;
import com.mathworks.widgets.desk.DTClientBase;
import com.mathworks.widgets.desk.DTClientEvent;
import com.mathworks.widgets.desk.DTFrame;
import com.mathworks.widgets.desk.DTGroup;
import com.mathworks.widgets.desk.DTGroupBase;
import com.mathworks.widgets.desk.DTMenu;
import com.mathworks.widgets.desk.DTMenuBar;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMultipleClientFrame;
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Single desktop of the sequence viewers. Each viewer is a client in the viewer group's frame
 * with its tool bar; the frame's menus are the selected viewer's own menus and the Help menu.
 * Closing a viewer closes its protein plot and cleans up its panel.
 */
public class BioinfoDesktop extends Desktop {
    private static BioinfoDesktop sInstance;

    private final DTGroupBase fViewerGroup = new DTGroupBase();
    private Action fViewerHelpAction;

    private BioinfoDesktop() {
        super(ResourceManager.getResourceString("BioinfoDesktop.Title"), false);
        fViewerGroup.setTitle(ResourceManager.getResourceString("BioinfoDesktop.Title"));
        fViewerGroup.setHideTitleWhenSolo(true);
    }

    public static synchronized BioinfoDesktop getInstance() {
        if (sInstance == null) {
            sInstance = new BioinfoDesktop();
        }
        return sInstance;
    }

    /**
     * Tags of the sequence viewer's own menu items.
     */
    public static class SVMenuMergeTag extends DTMenuMergeTag {
        private SVMenuMergeTag(String tag) {
            super(tag);
        }

        public static final SVMenuMergeTag IMPORT = new SVMenuMergeTag("Import");
    }

    /**
     * The help of the sequence viewer, shared by every viewer.
     */
    public Action getViewerHelpAction() {
        if (fViewerHelpAction == null) {
            fViewerHelpAction = new ViewerHelpAction();
        }
        return fViewerHelpAction;
    }

    /**
     * Shows a viewer as a client of this desktop (on the event thread).
     */
    public void addViewer(final SequenceViewerPanel panel, JMenuBar menuBar, JToolBar toolBar, String title) {
        ViewerClient client = new ViewerClient(panel, menuBar, title);
        client.setToolBar(toolBar);
        addClientListener(client, new DTClientAdapter() {
            public void clientClosed(DTClientEvent e) {
                panel.closeProteinPlot();
                panel.cleanup();
            }
        });
        addClient(client, title, true, null, true);
        panel.requestFocusInWindow();
    }

    protected DTMultipleClientFrame createUndockedFrame(DTGroup group) {
        final DTMultipleClientFrame frame = super.createUndockedFrame(group);
        int[] layout = SequenceDocument.getLayout();
        frame.setBounds(layout[0], layout[1], layout[2], layout[3]);
        // Closing the window closes each viewer in it.
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                for (DTClient client : frame.getClients()) {
                    closeClient(client);
                }
            }
        });
        return frame;
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new ViewerMenuBar(this, frame, client, group);
    }

    /**
     * The frame's menus: those of the selected viewer (the viewer's own menu objects, so that their
     * items stay the ones the panel updates) and Help.
     */
    private class ViewerMenuBar extends DTMenuBar {
        ViewerMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
            super(desktop, frame, client, group);
        }

        protected void populate() {
            if (fClient instanceof ViewerClient) {
                // A menu moves from the previous frame menu bar to this one.
                for (JMenu menu : ((ViewerClient) fClient).fMenus) {
                    add(menu);
                }
            }
            DTMenu helpMenu = new DTMenu(ResourceManager.getResourceString("Viewer.HelpMenu"));
            DTMenuMergeTag.HELP.setTag(helpMenu);
            helpMenu.add(getViewerHelpAction());
            add(helpMenu);
        }
    }

    private class ViewerClient extends DTClientBase {
        private final JMenu[] fMenus;

        ViewerClient(SequenceViewerPanel panel, JMenuBar menuBar, String title) {
            fMenus = new JMenu[menuBar.getMenuCount()];
            for (int i = 0; i < fMenus.length; i++) {
                fMenus[i] = menuBar.getMenu(i);
            }
            setLayout(new BorderLayout());
            add(panel, BorderLayout.CENTER);
            setShortTitle(title);
            setGroup(fViewerGroup);
            setMultipleInstances(true);
            setPermitUserClose(true);
            setDontReopen(true);
        }
    }

    private static class ViewerHelpAction extends AbstractBioinfoAction {
        ViewerHelpAction() {
            super("Action.Help");
        }

        public void actionPerformed(ActionEvent e) {
            new SVMatlabWorker() {
                public void construct() {
                    SequenceViewerMatlab.viewer_help();
                }
            }.start();
        }
    }
}
