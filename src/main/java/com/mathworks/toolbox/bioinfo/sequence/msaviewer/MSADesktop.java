package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.toolbox.bioinfo.sequence.util.InfoObserver;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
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
import com.mathworks.widgets.desk.Desktop;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * Single desktop of the alignment viewer, created lazily through getInstance. Each alignment
 * is a client of the desktop (its view, tool bar and status line); the frame's menu bar shows
 * the view's own menus with the desktop's Help menu. Closing a client cleans its view up.
 */
public class MSADesktop extends Desktop {

    // Singleton design pattern.
    private static MSADesktop sInstance;

    private final MJAbstractAction fHelpAction = new HelpAction();

    // the group of the alignment clients
    private final DTGroupBase fGroup = new DTGroupBase();

    // the alignment clients, in opening order
    private final ArrayList<AlignmentClient> fClients = new ArrayList<AlignmentClient>();

    // number of the last window opened, for the default titles
    private int fCount = 0;

    // Do not allow external instantiation
    private MSADesktop() {
        super(MSAViewerApi.getResourceString("MSADesktop.Title"), false);
        fGroup.setTitle(MSAViewerApi.getResourceString("MSAViewer.Title"));
    }

    // Return single MSADesktop instance.
    public static synchronized MSADesktop getInstance() {
        if (sInstance == null) {
            sInstance = new MSADesktop();
        }
        return sInstance;
    }

    public Action getMSAHelpAction() {
        return fHelpAction;
    }

    /**
     * Opens a client on the document, a blank one when doc is null or has no rows. Runs on the
     * event thread.
     */
    MSAView openAlignment(MSADocument doc) {
        boolean blank = doc == null || doc.getAlignmentHeight() == 0;
        if (doc == null) {
            doc = new MSADocument(new String[0], new String[0], "NT");
        }
        fCount++;
        String title = doc.getTitle() != null ? doc.getTitle()
                : (blank ? MSAViewerApi.getResourceString("Blank.Title")
                        : MSAViewerApi.getResourceString("MSAViewer.Title") + " " + fCount);

        final MSAView view = new MSAView(doc);
        final AlignmentClient client = new AlignmentClient(view, title);
        view.addInfoObserver(client);
        fClients.add(client);
        addClientListener(client, new DTClientAdapter() {
            public void clientClosed(DTClientEvent e) {
                fClients.remove(client);
                view.cleanup();
            }
        });
        // the view goes into its frame first: it looks the frame up when its panel is added
        addClient(client);
        MJMenuBar menuBar;
        if (blank) {
            view.addBlankPanel();
            menuBar = view.createBlankMenuBar();
            client.setToolBar(view.createBlankToolBar());
        } else {
            view.addViewPanel();
            menuBar = view.createMenuBar();
            client.setToolBar(view.createToolBar());
            client.update();
        }
        client.fMenus = new JMenu[menuBar.getMenuCount()];
        for (int i = 0; i < client.fMenus.length; i++) {
            client.fMenus[i] = menuBar.getMenu(i);
        }
        setClientSelected(client, true);
        view.revalidate();
        view.requestFocusInWindow();
        return view;
    }

    // the views of the open clients, in opening order
    ArrayList<MSAView> getAlignmentViews() {
        ArrayList<MSAView> views = new ArrayList<MSAView>();
        for (AlignmentClient client : fClients) {
            views.add(client.fView);
        }
        return views;
    }

    public void close(boolean force) {
        super.close(force);
        synchronized (MSADesktop.class) {
            if (sInstance == this) {
                sInstance = null;
            }
        }
    }

    protected DTMenuBar createMenuBar(DTFrame frame, DTClient client, DTGroup group) {
        return new MSADesktopMenuBar(this, frame, client, group);
    }

    /**
     * The menu bar of a frame: the menus of the selected client's view (the view's own menu
     * objects, so its check boxes stay the ones it keeps in step) and the Help menu.
     */
    private class MSADesktopMenuBar extends DTMenuBar {

        MSADesktopMenuBar(Desktop desktop, DTFrame frame, DTClient client, DTGroup group) {
            super(desktop, frame, client, group);
        }

        protected void populate() {
            if (fClient instanceof AlignmentClient && ((AlignmentClient) fClient).fMenus != null) {
                for (JMenu menu : ((AlignmentClient) fClient).fMenus) {
                    add(menu);
                }
            }
            add(new HelpMenu());
        }
    }

    private class HelpMenu extends DTMenu {
        HelpMenu() {
            super(MSAViewerApi.getResourceString("Viewer.HelpMenu"));
            DTMenuMergeTag.HELP.setTag(this);
        }

        protected void populate() {
            add(fHelpAction);
        }
    }

    /**
     * A client showing one alignment view with its tool bar and its status line.
     */
    class AlignmentClient extends DTClientBase implements InfoObserver {

        private final MSAView fView;
        private final MJStatusBar fStatusBar = new MJStatusBar();
        private final MJStatusBar.Field fStatus = new MJStatusBar.Field("MSA_STATUS", 80, false);

        // the view's menus, shown in the frame's menu bar while this client is selected
        private JMenu[] fMenus;

        AlignmentClient(MSAView view, String title) {
            fView = view;
            setLayout(new BorderLayout());
            add(view, BorderLayout.CENTER);
            setTitle(title);
            setGroup(fGroup);
            setMultipleInstances(true);
            fStatusBar.add(fStatus);
            setStatusBar(fStatusBar);
        }

        MSAView getView() {
            return fView;
        }

        String getStatusText() {
            return fStatus.getText();
        }

        // the status line: the row and the column under the mouse
        public void update() {
            MSADocument doc = fView.getViewDocument();
            int row = fView.getCurrentRow() - 1;
            int col = fView.getCurrentCol() - 1;
            if (row < 0 || row >= doc.getAlignmentHeight() || col < 0 || col >= doc.getAlignmentWidth()) {
                fStatus.setText(" ");
                return;
            }
            fStatus.setText(MessageFormat.format(MSAViewerApi.getResourceString("Status.Text"),
                    doc.getSequence(row).getName(), String.valueOf(row + 1), String.valueOf(col + 1),
                    String.valueOf(doc.getSequence(row).seqCharAt(col))));
        }
    }

    /**
     * Opens the help page of the alignment viewer in the host's help browser.
     */
    class HelpAction extends AbstractMSAAction {
        HelpAction() {
            super("Action.Help");
        }

        public void actionPerformed(ActionEvent e) {
            new SVMatlabWorker() {
                public void construct() {
                    try {
                        MSAMatlab.view_help();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }
}
