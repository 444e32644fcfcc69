/*
 * Hosts the multiple sequence alignment viewer for one MSADocument: a BorderLayout panel that
 * holds an AlignmentViewPanel, together with the menu bar, toolbar, popup menus and Swing actions
 * that drive it. The getters create the actions on first use, and the menus and toolbar share
 * those same objects. updateActions sets their enabled state from the document's height and empty
 * columns and from the panel's selection, and it runs again on selection changes, repaints and
 * some document events. Saving, opening and tree building run MSAMatlab calls on SVMatlabWorker
 * threads, send a busy and a done message around each call, and show any returned text as an
 * error. After construction a caller adds either the full view (addViewPanel with createMenuBar
 * and createToolBar) or the blank variants, and calls cleanup at the end.
 */
package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJMenu;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJMenuItem;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToggleButton;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.toolbox.bioinfo.sequence.SEQMenuMergeTag;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.AlignmentViewPanel;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.ExportAlignmentDialog;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.ImportAlignmentDialog;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.MSAViewSettings;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.NamePanelPopupMenu;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.ScorePanelPopupMenu;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.SequencePanelPopupMenu;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.ViewSelectionEvent;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.gui.ViewSelectionListener;
import com.mathworks.toolbox.bioinfo.sequence.util.FastaFileFilter;
import com.mathworks.toolbox.bioinfo.sequence.util.InfoObserver;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMatlabWorker;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageService;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;
import com.mathworks.util.PlatformInfo;
import com.mathworks.widgets.desk.DTChildAction;
import com.mathworks.widgets.desk.DTMenuMergeTag;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.Vector;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

// Multiple Sequence Alignment Viewer and Editor Panel
public class MSAView extends MJPanel {
    
    // t: actions
    private MJAbstractAction fSaveFastaAction,
                             fSaveConsensusAction,
                             fExportWSAction,
                             fExportConsensusAction,
                             fImportWSAction,
                             fOpenAction,
                             fCloseClientAction,
                             fPrintAction,
                             fCopyAction,
                             fDeleteSeqAction,
                             fSelectAllAction,
                             fDeselectAllAction,
                             fMoveupAction,
                             fMovedownAction,
                             fInsertGapAction,
                             fDeleteGapAction,
                             fDeleteSelGapsAction,
                             fEmptyColumnsAction,
                             fBackgroundAction,
                             fZoominAction,
                             fZoomoutAction,
                             fResetAction,
                             fViewTreeAction,
                             fViewTreeSelAction,
                             fViewerHelpAction;
            
    /**
     * The alignment panel that the editing, zoom, print, copy and gap actions delegate to. It
     * stays null until addViewPanel or addBlankPanel runs, which is why updateActions and the gap
     * mouse handler test it for null first.
     */
    private AlignmentViewPanel fAVPanel;
    
    /**
     * Display settings created in initView. addBlankPanel reads the background color from them and
     * createMenuBar reads the color scheme names and sets the current scheme on them.
     */
    private MSAViewSettings fSettings;
    
    /**
     * The alignment being shown. Its height and its empty columns drive several enable rules in
     * updateActions, and its sequence type picks the color scheme list.
     */
    private MSADocument fDoc;
    
    /**
     * Color scheme names for the document's sequence type, filled in by createMenuBar.
     * ColorSchemeAction searches this array to turn a clicked menu item's text back into an index.
     */
    private String[] fColorSchemeNames;
    
    /**
     * Check box items indexed exactly like fColorSchemeNames. A name equal to none, in any letter
     * case, gets no item, so its slot stays null.
     */
    private MJCheckBoxMenuItem[] fCSMenuItems; 
    
    /**
     * Display menu check box for the background. It shares fBackgroundAction with fBGButton, and
     * BackgroundAction updates both of them.
     */
    private MJCheckBoxMenuItem fBGMenuItem;
    
    /**
     * Toolbar toggle for the background, created only by createToolBar. BackgroundAction sets it
     * directly, so createToolBar must have run before that action fires.
     */
    private MJToggleButton fBGButton;
    
    /**
     * Index into fColorSchemeNames of the checked scheme. It starts at the first entry, and both
     * createMenuBar and ColorSchemeAction use it to decide which item is checked.
     */
    private int fCSSelectedIndex = 0;
    
    /**
     * Plain flag that other classes read and write through isViewingBoxPressed and
     * setViewingBoxPressed. Apart from being reset in initParams, this class does not act on it.
     */
    private boolean fViewingBoxPressed;
    
    /**
     * Created once in initParams and attached to the panel in addViewPanel. Each selection change
     * makes it re-run updateActions and repaint.
     */
    private ViewPanelSelectionListener fSelectionListener;
    
    /**
     * Key listener that switches the panel's selection modes. addViewPanel attaches it to this
     * view.
     */
    private KeyListener fKeyListener;
    
    /**
     * Current row, starting at 1. setCurrentRow stores the new value and then notifies the info
     * observer.
     */
    private int fCurrentRow = 1;
    
    /**
     * Current column, starting at 1. It is updated in the same way as the row.
     */
    private int fCurrentCol = 1;
    
    /**
     * Holds a single observer, replaced on each addInfoObserver call. It must be set before
     * setCurrentRow or setCurrentCol is called, because both call update on it.
     */
    private InfoObserver fInfoObserver;
    
    private MJMenuBar fMenuBar;
    
    private MJToolBar fToolBar;
    
    /**
     * Mouse handler shared by the insert gap and delete gap toolbar buttons. createToolBar creates
     * it.
     */
    private GapMouseHandler fGapMouseHandler;
    
    /**
     * Whether backgrounds are drawn. It starts true in initParams and BackgroundAction flips it.
     * The menu check box and the toolbar toggle copy it when they are created.
     */
    private boolean fShowBackground;
    
    /**
     * True while BLOSUM50 or NUC44 is the chosen scheme. While it is set, the settings keep the
     * previous non-scoring scheme as their current one.
     */
    private boolean fIsScoringColor;
    
    /**
     * Directory the save dialog starts in. initParams seeds it from the MATLAB current directory,
     * and doSaveAlignment replaces it after each dialog.
     */
    private File fCurrentSaveDir;
    
    /**
     * Directory the open dialog starts in. It is seeded like the save directory but changes only
     * when a file is approved.
     */
    private File fCurrentOpenDir;
    
    /**
     * Parent frame for error dialogs. It is looked up when a panel is added and cleared by
     * cleanup.
     */
    private MJFrame fFrame;
    
    /**
     * The same object as this. It is set when a panel is added and cleared by cleanup, and the
     * import and export dialogs are built from it.
     */
    private MSAView fView; 
    
    /**
     * Right-click menus for the name, sequence and score areas, built in the constructor with this
     * view and exposed through their getters.
     */
    private NamePanelPopupMenu fNamePopupMenu;
    private SequencePanelPopupMenu fSeqPopupMenu;
    private ScorePanelPopupMenu fScorePopupMenu;
    
    // constructor
    public MSAView(MSADocument doc) {
        // The constructor only sets up parameters, settings and actions; no alignment panel exists
        // yet. addViewPanel or addBlankPanel must follow before the menus, the toolbar and the
        // panel-based actions do anything useful.
        fDoc = doc;
        initParams();
        initView();
        createActions();
        
        //create popup menu
        fSeqPopupMenu = new SequencePanelPopupMenu(this);
        fNamePopupMenu = new NamePanelPopupMenu(this);
        fScorePopupMenu = new ScorePanelPopupMenu(this);
        
        // The component names come from the MSAViewNames constants, so each popup can be found by
        // its name.
        fSeqPopupMenu.setName(MSAViewNames.SEQ_POPUP_MENU.name());
        fNamePopupMenu.setName(MSAViewNames.NAME_POPUP_MENU.name());
        fScorePopupMenu.setName(MSAViewNames.SCORE_POPUP_MENU.name());
    }
    
    // get resource string for parameter
    static String getResourceString(String parameter) {
        // Delegates to MSAViewerApi, so the labels and titles built from keys here come from its
        // resource strings.
        return MSAViewerApi.getResourceString(parameter);
    }
    
    // initialize parameters
    private void initParams() {
        fViewingBoxPressed = false;
        // The selection and key listeners are created once here, so addViewPanel attaches these
        // same instances.
        fSelectionListener = new ViewPanelSelectionListener(); 
        fKeyListener = new ViewPanelKeyListener();
        
        // Background drawing starts on. createMenuBar and createToolBar copy this value into the
        // check box and the toggle button.
        fShowBackground = true;
        
        // t: save fasta
        setDefaultSaveDirectory(MatlabPath.getCurrentDirectory());
        // t: open fasta
        setDefaultOpenDirectory(MatlabPath.getCurrentDirectory());
    }
    
    
    // initialize view
    private void initView() {
        
        // The settings must exist before addBlankPanel or createMenuBar runs, because those read
        // the background color and the scheme names from them.
        fSettings = new MSAViewSettings();
        
        setLayout(new BorderLayout());
        // Default size of 500 by 500 pixels, used when the enclosing layout asks for a preferred
        // size.
        setPreferredSize(new Dimension(500, 500));
    }
    
    
    // add view panels 
    public void addViewPanel() {
        
        // The panel is registered for selection changes so updateActions runs on each one.
        fAVPanel = new AlignmentViewPanel(this);
        fAVPanel.addSelectionListener(fSelectionListener);
        add(fAVPanel);
        
        // Both key listeners are added to this panel itself, not to the scroll bars, so they
        // receive keys only while this panel has keyboard focus.
        addKeyListener(fKeyListener);
        
        // add key listener to the scroll bar. 
        addKeyListener(new ScrollBarKeyListener());
        
        //add document changing listener
        fDoc.addSequenceChangeListener(new SequenceListener());
        
        // Runs once here so the actions match the loaded document before the first selection event
        // arrives.
        updateActions();
        
        // The frame is looked up at this moment. If the view is not yet inside a Frame the result
        // is null and later error dialogs get no parent. When a frame is found, the cast requires
        // it to be an MJFrame.
        fFrame = (MJFrame)SwingUtilities.getAncestorOfClass(Frame.class, this);
        fView = this;
        
        fAVPanel.setName(MSAViewNames.ALIGNMENT_VIEW_PANEL.name());
    }
    
    // add blank panels
    public void addBlankPanel() {
    	
    	// fill the area the alignment view panel leaves blank with the view's background color
    	setBackground(fSettings.getBGColor());
        
        // The blank panel is built from the settings alone. It gets no selection, key or document
        // listener and updateActions is not run, so the action states stay as the blank menu bar
        // set them.
        fAVPanel = new AlignmentViewPanel(fSettings);
        add(fAVPanel);
        
        fFrame = (MJFrame)SwingUtilities.getAncestorOfClass(Frame.class, this);
        fView = this;
        
        fAVPanel.setName(MSAViewNames.ALIGNMENT_VIEW_PANEL.name());
    }
    
    // set info observer
    public void addInfoObserver(InfoObserver o) { 
        fInfoObserver = o;
    }
    
    // notify info observer
    public void notifyInfoObserver() {
        // Fails if no observer was registered through addInfoObserver first.
        fInfoObserver.update();
    }
    
    // return name panel pop up menu
    public MJPopupMenu getNamePopupMenu(){
    	return fNamePopupMenu;
    }
    
    // return sequence panel pop up menu
    public MJPopupMenu getSeqPopupMenu(){
    	return fSeqPopupMenu;
    }
    
    // return score panel pop up menu
    public MJPopupMenu getScorePopupMenu(){
    	return fScorePopupMenu;
    }
    
    
    public int getCurrentRow() {
        return fCurrentRow;
    }
    
    // set current row
    public void setCurrentRow(int row) {
        fCurrentRow = row;
        notifyInfoObserver();
    }
    
    // get current column
    public int getCurrentCol() {
        return fCurrentCol;
    }
    
    // set current column
    public void setCurrentCol(int col) {
        fCurrentCol = col;
        notifyInfoObserver();
    }
    
    // get settings
    public MSAViewSettings getSettings() {
        return fSettings;
    }
    
    // return document
    public MSADocument getViewDocument() {
        return fDoc;
    }
    
    // check viewing box pressed
    public boolean isViewingBoxPressed() {
        return fViewingBoxPressed;
    }
    
    // set viewing box press event
    public void setViewingBoxPressed(boolean b) {
        // Only stores the flag; nothing is repainted or notified.
        fViewingBoxPressed = b;
    }
    
    // repaint alignment view
    public void repaintViews() {
        // Each repaint also re-evaluates every action's enabled state, so code that changes the
        // selection or the document needs only this one call.
        fAVPanel.repaint();
        updateActions();
    }
    
    // update actions
    public void updateActions() {
        // Each block below sets a group of actions on or off from the current state. The getters
        // create any action whose field is null, so this also works after cleanup. Whole-alignment
        // actions such as save, export, print and view tree need at least one row in the document.
        if (fAVPanel != null && fDoc.getAlignmentHeight() != 0) {
            getViewTreeAction().setEnabled(true);
            getExportWSAction().setEnabled(true); 
            getSaveFastaAction().setEnabled(true);
            getExportConsensusAction().setEnabled(true);
            getSaveConsensusAction().setEnabled(true);
            getPrintAction().setEnabled(true);
        } else {
            getViewTreeAction().setEnabled(false);
            getExportWSAction().setEnabled(false); 
            getSaveFastaAction().setEnabled(false);
            getExportConsensusAction().setEnabled(false);
            getSaveConsensusAction().setEnabled(false);
            getPrintAction().setEnabled(false);
        }
        
        // Deleting needs at least one selected row. The view-tree-on-selection state set here is
        // overwritten by the next block.
        if (fAVPanel != null && fAVPanel.getSelection().getSelectedRowSize() != 0) {
            getDeleteSeqAction().setEnabled(true);
            getViewTreeSelAction().setEnabled(true);
        } else {
            getDeleteSeqAction().setEnabled(false);
            getViewTreeSelAction().setEnabled(false);
        }
        
        // need at least two sequences to view tree
        if (fAVPanel != null && fAVPanel.getSelection().getSelectedRowSize() >= 2) {
            getViewTreeSelAction().setEnabled(true);
        } else {
            getViewTreeSelAction().setEnabled(false);
        }
        
        // Copy follows hasNoSelection, while the row-based rules above and below use the selected
        // row count.
        if (fAVPanel != null && !fAVPanel.hasNoSelection()) {
            getCopyAction().setEnabled(true);
        } else {
            getCopyAction().setEnabled(false);
        }
        
        // Moving up and down is allowed whenever a row is selected. The panel decides what happens
        // at the top or bottom edge.
        if (fAVPanel != null && fAVPanel.getSelection().getSelectedRowSize() != 0) {
            getMoveupAction().setEnabled(true);
            getMovedownAction().setEnabled(true);
        } else {
            getMoveupAction().setEnabled(false);
            getMovedownAction().setEnabled(false);
        }
        
        // Inserting a gap needs at least one selected segment and a single selection.
        if (fAVPanel != null && fAVPanel.getSelection().numSegments() != 0 && fAVPanel.isSingleSelection()) {
            getInsertGapAction().setEnabled(true);
        } else {
            getInsertGapAction().setEnabled(false);
        }
        
        // Deleting a gap uses the insert rule plus the panel's isMoveLeftAllowed check.
        if (fAVPanel != null && fAVPanel.getSelection().numSegments() != 0 && fAVPanel.isSingleSelection() && fAVPanel.isMoveLeftAllowed()) {
            getDeleteGapAction().setEnabled(true);
        } else {
            getDeleteGapAction().setEnabled(false);
        }
        
        // Deleting the selected gaps needs a selection that holds gaps only.
        if (fAVPanel != null && fAVPanel.getSelection().numSegments() != 0 && fAVPanel.isGapsOnlySelection()) {
            getDeleteSelGapsAction().setEnabled(true);
        } else {
            getDeleteSelGapsAction().setEnabled(false);
        }
        
        // This rule asks only the document, not the panel, so it also applies when fAVPanel is
        // null.
        if (fDoc.getAlignmentHeight() > 0 && fDoc.hasEmptyColumn()) {
            getEmptyColumnsAction().setEnabled(true);
        } else {
            getEmptyColumnsAction().setEnabled(false);
        }
        
    }
    
    // create menu bar
    public MJMenuBar createMenuBar() {
        
        // Builds a new menu bar on each call and stores it in fMenuBar. It reads the action fields
        // directly, so createActions must have run. Merge tags from DTMenuMergeTag and
        // SEQMenuMergeTag are attached to the File and Edit menus and to the open, import, copy
        // and select-all actions.
        fMenuBar = new MJMenuBar();
        
        // File menu
        MJMenu fileMenu =  new MJMenu(getResourceString("Viewer.FileMenu"));
        DTMenuMergeTag.FILE.setTag(fileMenu);
        // t: file menu: open fasta
        DTMenuMergeTag.OPEN.setTag(fOpenAction);
        // addAction skips an action that is null. The plain add calls below pass their fields
        // straight to the menu.
        addAction(fileMenu,fOpenAction);
        SEQMenuMergeTag.IMPORT.setTag(fImportWSAction);
        addAction(fileMenu,fImportWSAction);
        fileMenu.addSeparator();
        // t: file menu: save fasta
        fileMenu.add(fSaveFastaAction);
        // t: file menu: save consensus
        fileMenu.add(fSaveConsensusAction);
        // t: file menu: export
        fileMenu.add(fExportWSAction);
        // t: file menu: export consensus
        fileMenu.add(fExportConsensusAction);
        fileMenu.addSeparator();
        // t: file menu: print
        fileMenu.add(fPrintAction);
        fileMenu.addSeparator();
        addAction(fileMenu,fCloseClientAction);
        fMenuBar.add(fileMenu);
        
        // Edit menu
        MJMenu editMenu  = new MJMenu(getResourceString("Viewer.EditMenu"));
        DTMenuMergeTag.EDIT.setTag(editMenu);
        editMenu.add(fCopyAction);
        DTMenuMergeTag.COPY.setTag(fCopyAction);
        editMenu.addSeparator();
        // t: edit menu: delete
        addAction(editMenu,fDeleteSeqAction);
        editMenu.addSeparator();
        editMenu.add(fSelectAllAction);
        DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
        editMenu.add(fDeselectAllAction);
        editMenu.addSeparator();
        // t: edit menu: move
        addAction(editMenu,fMoveupAction);
        addAction(editMenu,fMovedownAction);
        editMenu.addSeparator();
        addAction(editMenu,fInsertGapAction);
        addAction(editMenu,fDeleteGapAction);
        addAction(editMenu,fDeleteSelGapsAction);
        editMenu.addSeparator();
        addAction(editMenu,fEmptyColumnsAction);
        fMenuBar.add(editMenu);
        
        // Display menu
        MJMenu displayMenu =  new MJMenu(getResourceString("Viewer.DisplayMenu"));
        
        // The check box shares fBackgroundAction with the toolbar toggle. Its state comes from
        // fShowBackground, so both controls start out in agreement.
        fBGMenuItem = new MJCheckBoxMenuItem(fBackgroundAction);
        fBGMenuItem.setState(fShowBackground);
        displayMenu.add(fBGMenuItem);
        displayMenu.addSeparator();
        
        addAction(displayMenu,fZoominAction);
        addAction(displayMenu,fZoomoutAction);
        addAction(displayMenu,fResetAction);
        
        displayMenu.addSeparator();
        
        MJMenu colorSchemeMenu = new MJMenu(getResourceString("Action.ColorScheme"));
        
        // amino acid sequences use the AA color schemes, others the NT ones
        if (fDoc.getSeqType() == 2) {
            fColorSchemeNames = fSettings.getAAColorSchemeNames();
        } else {
            fColorSchemeNames = fSettings.getNTColorSchemeNames();
   
        }
        
        // check selected color scheme between BLOSUM series and others
        fCSMenuItems = new MJCheckBoxMenuItem[fColorSchemeNames.length];
        // Indices stay aligned with fColorSchemeNames, and skipped names leave null slots. For
        // example, names {A, none, B} give items at 0 and 2 and null at 1.
        for (int i = 0; i < fColorSchemeNames.length; i++) {
	        // do not include color scheme none in the menu
	        if(!fColorSchemeNames[i].equalsIgnoreCase("none"))
	        {
	           fCSMenuItems[i] = new MJCheckBoxMenuItem(new ColorSchemeAction(fColorSchemeNames[i]));
	           fCSMenuItems[i].setSelected(false);
	           // Only the item at fCSSelectedIndex starts checked. If its text matches the
	           // BLOSUM50 or NUC44 resource string, ignoring case, the scoring flag is set and the
	           // settings' scheme is left alone. Otherwise that scheme becomes the current one.
	           if (i == fCSSelectedIndex)  {
	               fCSMenuItems[i].setSelected(true);
	               if (fCSMenuItems[i].getText().equalsIgnoreCase(getResourceString("Score.Blosum50")) || fCSMenuItems[i].getText().equalsIgnoreCase(getResourceString("Score.NUC44"))) 
	                   fIsScoringColor = true;
	               else { 
	                   fIsScoringColor = false;
	                   fSettings.setCurrentColorScheme(fColorSchemeNames[i]);
	               }
	            }
	           
	        colorSchemeMenu.add(fCSMenuItems[i]);
	        }
        }
        
        displayMenu.add(colorSchemeMenu); 
        
        displayMenu.addSeparator();
        
        // The view tree submenu holds both tree actions. updateActions enables the one for the
        // whole alignment when rows exist, and the one for the selection only when two or more
        // rows are selected.
        MJMenu viewTreeMenu = new MJMenu(getResourceString("Action.ViewTree.Name"));
        viewTreeMenu.add(new MJMenuItem(fViewTreeAction));
        viewTreeMenu.add(new MJMenuItem(fViewTreeSelAction));
        displayMenu.add(viewTreeMenu);
        
        fMenuBar.add(displayMenu);
        
        return fMenuBar;
    }
    
    // create a blank menu bar
    public MJMenuBar createBlankMenuBar() {
        
        // Menu bar for the blank state, with only open, import and close in File and copy and
        // select all in Edit. It also replaces fMenuBar.
        fMenuBar = new MJMenuBar();
        
        // File menu
        MJMenu fileMenu =  new MJMenu(getResourceString("Viewer.FileMenu"));
        DTMenuMergeTag.FILE.setTag(fileMenu);
        // t: file menu: open fasta
        DTMenuMergeTag.OPEN.setTag(fOpenAction);
        addAction(fileMenu,fOpenAction);
        SEQMenuMergeTag.IMPORT.setTag(fImportWSAction);
        addAction(fileMenu,fImportWSAction);
        fileMenu.addSeparator();
        addAction(fileMenu,fCloseClientAction);
        fMenuBar.add(fileMenu);
        
        // Edit menu
        MJMenu editMenu  = new MJMenu(getResourceString("Viewer.EditMenu"));
        DTMenuMergeTag.EDIT.setTag(editMenu);
        // Copy and select all are disabled here. addBlankPanel never calls updateActions, so they
        // stay disabled until a full view runs its action updates.
        getCopyAction().setEnabled(false);
        getSelectAllAction().setEnabled(false);
        editMenu.add(fCopyAction);
        DTMenuMergeTag.COPY.setTag(fCopyAction);
        editMenu.addSeparator();
        editMenu.add(fSelectAllAction);
        DTMenuMergeTag.SELECT_ALL.setTag(fSelectAllAction);
        fMenuBar.add(editMenu);
        
        return fMenuBar;
    }
    
    // create toolbar
    public MJToolBar createToolBar() { 
        
        // The toolbar buttons are made from the same action objects as the menu items, so enabling
        // an action in updateActions affects the button and the item together.
        fToolBar = new MJToolBar();
        fToolBar.setFloatable(false);
        
        fToolBar.add(fZoominAction);
        fToolBar.add(fZoomoutAction);
        fToolBar.add(fResetAction);
        fToolBar.addSeparator();
        
        // background button
        fBGButton = new MJToggleButton(fBackgroundAction);
        // The toggle starts in the same state as the background check box.
        fBGButton.setSelected(fShowBackground);
        fBGButton.setRolloverEnabled(true);
        // The toggle does not take focus, so clicking it leaves keyboard focus on the panel where
        // the key listeners live. Its text is cleared so the button does not show the action's
        // name.
        fBGButton.setFocusable(false);
        fBGButton.setText("");
        fBGButton.setBorderPainted(false);
        fBGButton.setBorder(new EmptyBorder(3, 3, 3, 3));
        fToolBar.add(fBGButton);
        fToolBar.addSeparator();
        
        fToolBar.add(fMoveupAction);
        fToolBar.add(fMovedownAction);
        fToolBar.addSeparator();
        
        fGapMouseHandler = new GapMouseHandler();
        // JToolBar.add returns the button it creates for the action. The gap mouse handler is
        // attached to these two buttons only.
        fToolBar.add(fInsertGapAction).addMouseListener(fGapMouseHandler);
        fToolBar.add(fDeleteGapAction).addMouseListener(fGapMouseHandler);
        fToolBar.addSeparator();
        
        fToolBar.add(fViewerHelpAction);
        
        return fToolBar;
    }
    
    // create a blank tool bar
    public MJToolBar createBlankToolBar() {
        // The blank toolbar holds only the help action, which works without a document.
        fToolBar = new MJToolBar();
        fToolBar.setFloatable(false);
        fToolBar.add(fViewerHelpAction);
        return fToolBar;
    }
    
    // cleanup the state
    void cleanup() {
        // Actions are released first and then the panel cleans up. The getters build new actions
        // if something asks for them later. fView and fFrame become null, so dialogs opened
        // afterwards get no parent.
        cleanupActions();
        if (fAVPanel != null) fAVPanel.cleanup();
        fView = null;
        fFrame = null;
    }
    
    // check show background is on or off
    public boolean showBackground(){
        return fShowBackground;
    }
    
    // return true if a scoring color scheme (BLOSUM50 or NUC44) is selected
    public boolean isScoringColorScheme(){
        return fIsScoringColor;
    }
    
    // update the current save directory
    public void setDefaultSaveDirectory(File f) {
        fCurrentSaveDir = f;
    }
    
    // obtain the current save directory
    public File getDefaultSaveDirectory() {
        return fCurrentSaveDir;
    }
    
    // save current alignment strings to file
    public void doSaveAlignment(final int type) { 
        
        // type 1 saves the alignment strings and type 2 the consensus strings, as chosen in
        // getAlignmentStrings. The chooser starts in fCurrentSaveDir with the file name .fasta and
        // a FASTA file filter.
        final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
        chooser.addChoosableFileFilter(new FastaFileFilter());
        chooser.setSelectedFile(new File(fCurrentSaveDir.getAbsolutePath(), ".fasta"));
        chooser.setDialogTitle(getResourceString("FASTA.Save.Title"));
        chooser.showSaveDialog(this);
        
        // state 0: approved
        if (chooser.getState() == 0) {
            if (chooser.getSelectedFile() != null) {
                // update current save directory
                setDefaultSaveDirectory( chooser.getCurrentDirectory());   
                // The save starts only when the dialog was approved and a file was chosen.
                doSaveFile(chooser.getSelectedFile(), type);
            }
        }
        
        // The directory is recorded again after the dialog closes, so a cancelled dialog still
        // remembers the folder the user browsed to.
        setDefaultSaveDirectory( chooser.getCurrentDirectory());
    }
    
    // the text an engine exception shows as the error: its message, or the exception itself
    private static String errorText(Exception exception) {
        // For example, an exception with a null message, such as a bare NullPointerException,
        // yields its toString text, which starts with the class name.
        return exception.getMessage() == null ? exception.toString() : exception.getMessage();
    }
    
    // save the file
    private void doSaveFile(File saveFile, int type) {
        // The path and the strings are taken on the calling thread before the worker starts, so
        // construct works only with these final copies and never reads the panel.
        final String path = saveFile.getAbsolutePath();
        final String[][] alignStrs = getAlignmentStrings(type);
        // MATLABbusy on the MSAIO channel is sent before the job and MATLABdone in finished, so
        // listeners receive the pair whether the save succeeds or fails.
        SVMessageService.getService().publish("MSAIO", "MATLABbusy", "", this, 0);
        new SVMatlabWorker() {
            private Object result;
            String msg = "";
            // Do the time consuming operation.
            public void construct() {
                try {
                    // A non-null result is taken as error text, and an empty text means
                    // success; the cast requires the result to be a String. An exception's
                    // text is shown the same way.
                    result = MSAMatlab.save_fasta(path, alignStrs);
                } catch (Exception exception) {
                    result = errorText(exception);
                }
                if (result != null) 
                    msg = (String) result;
            }
            
            // We're back on the AWT thread when done.
            public void finished() {
                // process result if we have one
                if (!msg.equals("")) {
                    // The error dialog has fFrame as its parent and the save title resource as its
                    // title.
                    SVMessageUtil.error(fFrame, MSAView.getResourceString("FASTA.Save.Title"), SVMessageUtil.getFinalErrorMessage(msg)); 
                }
                SVMessageService.getService().publish("MSAIO", "MATLABdone", "", this, 0);
            }
        }.start();
    }
    
    // update the current open directory
    public void setDefaultOpenDirectory(File f) {
        fCurrentOpenDir = f;
    }
    
    // obtain the current open directory
    public File getDefaultOpenDirectory() {
        return fCurrentOpenDir;
    }
    
    // open Alignment File
    protected void doOpenAlignment() { 
        
        // Unlike saving, opening adds no file filter and updates the directory only when a file is
        // approved.
        final MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
        chooser.setCurrentDirectory(getDefaultOpenDirectory());
        chooser.showOpenDialog(this);
        
        // state 0: approved
        if (chooser.getState() == 0) {
            if (chooser.getSelectedFile() != null) { 
                // update current open directory
                setDefaultOpenDirectory( chooser.getCurrentDirectory());
                doOpenFile(chooser.getSelectedFile());
            }
        }
    }
    
    // open file
    protected void doOpenFile(File openFile) {
        // Uses the same worker pattern and the same busy and done messages on MSAIO as doSaveFile.
        final String finalPath = openFile.getAbsolutePath();
        SVMessageService.getService().publish("MSAIO", "MATLABbusy", "", this, 0);
        
        new SVMatlabWorker() {
            private Object result;
            String msg = "";
            
            // Do the time consuming operation.
            public void construct() {
                try {
                    result = MSAMatlab.open_file(finalPath);
                } catch (Exception exception) {
                    result = errorText(exception);
                }
                
                // Same result rule as in doSaveFile: a null result or an empty String means the
                // file opened without error.
                if (result != null)  msg = (String) result;
            }
            
            // We're back on the AWT thread when done.
            public void finished() {
                // process result if we have one
                if (!msg.equals("")) {
                    String finalMsg = SVMessageUtil.getFinalErrorMessage(msg);
                    // This dialog's title is a literal string, not a resource lookup.
                    SVMessageUtil.error(fFrame, "Open Alignment File Error", finalMsg);
                }
                
                SVMessageService.getService().publish("MSAIO", "MATLABdone", "", this, 0);
            }
        }.start();
    }
    
    // view tree
    private void doViewTree(final int type) {
        // The alphabet type and the strings are read on the calling thread before the worker
        // starts. type 1 takes every row from the document; any other value takes the selected
        // rows from the panel.
        final String alphType = fDoc.getAlphabetType();
        
        String[][] alignmentStrs;
        if ( type == 1) { // t: All
            alignmentStrs = fDoc.getAlignmentStringArray();
        } else { // t: Selected 
            alignmentStrs = fAVPanel.getSelectedStringArray(false);
        }
        
        final String[][] alignStrs = alignmentStrs;
        
        // The busy and done messages for tree building use the MSAVIEW channel instead of MSAIO.
        SVMessageService.getService().publish("MSAVIEW", "MATLABbusy", "", this, 0);
        new SVMatlabWorker() {
            private Object result;
            String msg = "";
            // Do the time consuming operation.
            public void construct() {
                try {
                    // A non-null result or exception text becomes msg, and finished shows it under
                    // the tree error title.
                    result = MSAMatlab.view_tree(alphType, alignStrs);
                } catch (Exception exception) {
                    result = errorText(exception);
                }
                if (result != null) 
                    msg = (String) result;
            }
            public void finished() {
                // process result if we have one
                if (!msg.equals("")) {
                    SVMessageUtil.error(fFrame, MSAView.getResourceString("VIEWTREE.Error.Title"), SVMessageUtil.getFinalErrorMessage(msg));
                }
                SVMessageService.getService().publish("MSAVIEW", "MATLABdone", "", this, 0);
            }
        }.start();
    }
    
    // return all/selected aligment strings
    public String[][] getAlignmentStrings(int type) {
        // type 1 gives the selected rows when there is any selection and the whole alignment
        // otherwise. type 2 gives the consensus strings of the selection. Any other type returns
        // null.
        String[][] alignmentStrs = null;
        //get strings of alignment
        if(type == 1){
            if (fAVPanel.hasSelection()) { 
                alignmentStrs = fAVPanel.getSelectedStringArray(true);
            } else alignmentStrs = fDoc.getAlignmentStringArray();
        }else if(type == 2){
            alignmentStrs = fAVPanel.getSelectedConStringArray();
        }
        return alignmentStrs;
    }
    
    // print alignment
    public void printAlignment() {
        // Non-Macintosh platforms use a javax.print service dialog to pick a printer. Macintosh
        // uses a PrinterJob page dialog followed by a print dialog. In both cases the alignment
        // panel itself draws the pages.
        if (useJava14Printing()) {
            DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
            PrintService[] services = PrintServiceLookup.lookupPrintServices( null, null );
            PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
            final HashPrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet(); 
            // The service dialog has no owner and appears at screen position 100,100. It returns
            // null when cancelled, and then nothing is printed.
            PrintService service = ServiceUI.printDialog(null, 100, 100, services, defaultService, flavor, attrs );
            if (service != null) {
                final DocPrintJob job = service.createPrintJob();
                final HashDocAttributeSet docAttrs = new HashDocAttributeSet();
                // The SERVICE_FORMATTED.PRINTABLE flavor needs the print data to be a Printable
                // object, here the alignment panel.
                final SimpleDoc doc = new SimpleDoc( fAVPanel, flavor, docAttrs ); 
                // The job starts later on the event thread, and a failure is shown in an error
                // dialog.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        try {
                            job.print( doc, attrs );
                        } catch (PrintException e) {
                            SVMessageUtil.error(fFrame, "Print Error", e.getMessage());
                        }
                    }
                });
            }
            
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // This path runs every step, dialogs included, later on the event thread.
                    PrinterJob pj = PrinterJob.getPrinterJob();
                    // A cancelled page dialog returns the default page unchanged, so printing goes
                    // on with that format. Only a cancelled print dialog stops the job.
                    PageFormat format = pj.pageDialog( pj.defaultPage() );
                    pj.setPrintable( fAVPanel, format );
                    if ( pj.printDialog() ) { 
                        try {
                            pj.print();
                        } catch ( Exception ex ) {
                            SVMessageUtil.error(fFrame, "Print Error", ex.getMessage());
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Chooses the javax.print path on every platform except Macintosh.
     */
    private boolean useJava14Printing() {
        if (PlatformInfo.isMacintosh()) {
            return false;
        }
        return true;
    }
    
    // add action in menu
    private static void addAction( MJMenu menu, Action action ) {
        // Lets the menu builders pass an action field without checking it for null first.
        if ( action != null ) {
            menu.add( action );
        }
    }
    
    // create actions
    private void createActions() { 
        //t: actions
        fOpenAction = (MJAbstractAction)getOpenAlignFileAction();
        // Each getter creates its action on first use and stores it in the same field, so these
        // lines simply create every action now, before the menu and toolbar builders read the
        // fields directly. The casts require each getter, help included, to return an
        // MJAbstractAction.
        fImportWSAction = (MJAbstractAction)getImportAlignWSAction();
        fSaveFastaAction = (MJAbstractAction)getSaveFastaAction();
        fExportWSAction = (MJAbstractAction)getExportWSAction();
        fSaveConsensusAction = (MJAbstractAction)getSaveConsensusAction();
        fExportConsensusAction = (MJAbstractAction)getExportConsensusAction();
        fPrintAction = (MJAbstractAction)getPrintAction();
        fCloseClientAction = (MJAbstractAction)getCloseClientAction();
        fCopyAction = (MJAbstractAction)getCopyAction();
        fDeselectAllAction = (MJAbstractAction)getDeselectAllAction();
        fSelectAllAction = (MJAbstractAction)getSelectAllAction();
        fDeleteSeqAction = (MJAbstractAction)getDeleteSeqAction();
        fMoveupAction = (MJAbstractAction)getMoveupAction();
        fMovedownAction = (MJAbstractAction)getMovedownAction();
        fInsertGapAction = (MJAbstractAction)getInsertGapAction();
        fDeleteGapAction = (MJAbstractAction)getDeleteGapAction();
        fDeleteSelGapsAction = (MJAbstractAction)getDeleteSelGapsAction();
        fEmptyColumnsAction = (MJAbstractAction)getEmptyColumnsAction();
        fBackgroundAction = (MJAbstractAction)getBackgroundAction();
        fZoominAction = (MJAbstractAction)getZoominAction();
        fZoomoutAction = (MJAbstractAction)getZoomoutAction();
        fResetAction = (MJAbstractAction)getResetAction();
        fViewTreeAction = (MJAbstractAction)getViewTreeAction();
        fViewTreeSelAction = (MJAbstractAction)getViewTreeSelAction();
        // The help action is the last one created and comes from the shared MSADesktop instance.
        fViewerHelpAction = (MJAbstractAction)getViewerHelpAction();
    } 
    
    /**
     * Only drops the references. The getters build new actions if anything asks for them later.
     */
    private void cleanupActions() {
        //t: actions
        fOpenAction = null;
        fImportWSAction = null;
        fSaveFastaAction = null;
        fExportWSAction = null;
        fSaveConsensusAction = null;
        fExportConsensusAction = null;
        fPrintAction = null;
        fCloseClientAction = null;
        fCopyAction = null;
        fDeselectAllAction = null;
        fSelectAllAction = null;
        fDeleteSeqAction = null;
        fMoveupAction = null;
        fMovedownAction = null;
        fInsertGapAction = null;
        fDeleteGapAction = null;
        fDeleteSelGapsAction = null;
        fEmptyColumnsAction = null;
        fBackgroundAction = null;
        fZoominAction = null;
        fZoomoutAction = null;
        fResetAction = null;
        fViewTreeAction = null;
        fViewTreeSelAction = null;
        fViewerHelpAction = null;
    }
    
    /**
     * These getters share one pattern: create the action on the first call and keep it, so every
     * caller gets the same object and sees the same enabled state.
     */
    public Action getOpenAlignFileAction() { 
        if (fOpenAction == null)  fOpenAction = new OpenAlignFileAction();
        return fOpenAction;
    }
    
    public Action getImportAlignWSAction() { 
        if (fImportWSAction == null) fImportWSAction = new ImportAlignWSAction();
        return fImportWSAction;
    }
    
    public Action getExportWSAction() { 
        if (fExportWSAction == null) fExportWSAction = new ExportWSAction();
        return fExportWSAction;
    }
    
    public Action getExportConsensusAction() {
        if (fExportConsensusAction == null) fExportConsensusAction = new ExportConsensusAction();
        return fExportConsensusAction;
    }
    
    public Action getPrintAction() { 
        if (fPrintAction == null) fPrintAction = new PrintAction();
        return fPrintAction;
    }
    
    public Action getCloseClientAction() { 
        // Close is a desktop child action built with the close merge tag, not an AbstractMSAAction
        // subclass.
        if (fCloseClientAction == null) fCloseClientAction = new DTChildAction(DTMenuMergeTag.CLOSE);
        return fCloseClientAction;
    }
    
    public Action getSaveFastaAction() { 
        if (fSaveFastaAction == null) fSaveFastaAction = new SaveFastaAction();
        return fSaveFastaAction;
    }
    
    public Action getSaveConsensusAction() {
        if (fSaveConsensusAction == null) fSaveConsensusAction = new SaveConsensusAction();
        return fSaveConsensusAction;
    }
    
    public Action getCopyAction() { 
        if (fCopyAction == null) fCopyAction = new CopyAction();
        return fCopyAction;
    }
    
    public Action getSelectAllAction() { 
        if (fSelectAllAction == null) fSelectAllAction = new SelectAllAction();
        return fSelectAllAction;
    }       
    
    public Action getDeselectAllAction() { 
        if (fDeselectAllAction == null) fDeselectAllAction = new DeselectAllAction();
        return fDeselectAllAction;
    }
    
    public Action getDeleteSeqAction() {
        if (fDeleteSeqAction == null) fDeleteSeqAction = new DeleteSeqAction();
        return fDeleteSeqAction;
    }
    
    public Action getMoveupAction () { 
        if (fMoveupAction == null) fMoveupAction = new MoveUpAction();
        return fMoveupAction;  
    }
    
    public Action getMovedownAction() {
        if (fMovedownAction == null) fMovedownAction = new MoveDownAction();
        return fMovedownAction;
    }
    
    public Action getInsertGapAction() {
        if (fInsertGapAction == null) fInsertGapAction = new InsertGapAction();
        return fInsertGapAction;
    }
    
    public Action getDeleteGapAction() {
        if (fDeleteGapAction == null)  fDeleteGapAction = new DeleteGapAction();
        return fDeleteGapAction;
    }
    
    public Action getDeleteSelGapsAction() {
        if (fDeleteSelGapsAction == null) fDeleteSelGapsAction = new DeleteSelGapsAction();
        return fDeleteSelGapsAction;
    }
    
    public Action getEmptyColumnsAction() {
        if (fEmptyColumnsAction == null) fEmptyColumnsAction = new EmptyColumnsAction();
        return fEmptyColumnsAction;
    }
    
    public Action getBackgroundAction() { 
        if (fBackgroundAction == null) fBackgroundAction = new BackgroundAction();
        return fBackgroundAction;
    }
    
    public Action getZoominAction() {
        if (fZoominAction == null) fZoominAction = new ZoominAction();
        return fZoominAction;
    }
    
    public Action getZoomoutAction() { 
        if (fZoomoutAction == null) fZoomoutAction = new ZoomoutAction();
        return fZoomoutAction;
    }
    
    public Action getResetAction() { 
        if (fResetAction == null) fResetAction = new ResetAction();
        return fResetAction;
    }
    
    public Action getViewTreeAction() { 
        if (fViewTreeAction == null) fViewTreeAction = new ViewTreeAction();
        return fViewTreeAction;
    }
    
    public Action getViewTreeSelAction() {
        if (fViewTreeSelAction == null) fViewTreeSelAction = new ViewTreeSelAction();
        return fViewTreeSelAction;
    }
    
    public Action getViewerHelpAction() { 
        // The help action is fetched from the MSADesktop singleton and cast, not created for each
        // view.
        if (fViewerHelpAction == null) fViewerHelpAction = (MJAbstractAction)(MSADesktop.getInstance() 
                                                               .getMSAHelpAction());
        return fViewerHelpAction;
    }
    
    /**
     * Each action below gives its superclass a key string and forwards actionPerformed to a single
     * method of this view or of the panel.
     */
    class OpenAlignFileAction extends AbstractMSAAction {
        OpenAlignFileAction() { 
            super("Action.OpenAlignment");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            doOpenAlignment();
        }
    }
    
    class PrintAction extends AbstractMSAAction {
        PrintAction() {
            super("Action.Print");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            printAlignment();
        }
    }
    
    /**
     * The import dialog is built from fView, which addViewPanel or addBlankPanel sets and cleanup
     * clears.
     */
    class ImportAlignWSAction extends AbstractMSAAction {
        ImportAlignWSAction() {
            super("Action.ImportWS");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            (new ImportAlignmentDialog(fView)).showAsDialog();
        }
    }
    
    class SaveFastaAction extends AbstractMSAAction {
        SaveFastaAction() {
            super("Action.SaveFasta");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // The code 1 makes getAlignmentStrings return the selected rows or the whole
            // alignment.
            doSaveAlignment(1);
        }
    }
    
    class ExportWSAction extends AbstractMSAAction {
        ExportWSAction() { 
            super("Action.ExportWS");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            ExportAlignmentDialog dialog = new ExportAlignmentDialog(fView);
            // ExportWSAction passes 1 and ExportConsensusAction passes 2, the same codes that
            // SaveFastaAction and SaveConsensusAction pass to doSaveAlignment.
            dialog.showAsDialog(1);
        }
    }
    
    class SaveConsensusAction extends AbstractMSAAction {
        SaveConsensusAction() { 
            super("Action.SaveConsensus");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // The code 2 makes getAlignmentStrings return the consensus strings of the selection.
            doSaveAlignment(2);
        }
    }
    
    class ExportConsensusAction extends AbstractMSAAction {
        ExportConsensusAction() {
            super("Action.ExportConsensus");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            ExportAlignmentDialog dialog = new ExportAlignmentDialog(fView);
            dialog.showAsDialog(2);
        }
    }
    
    class UndoAction extends AbstractMSAAction {
        UndoAction() { 
            super("Action.Undo");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            
        }
    }
    
    class RedoAction extends AbstractMSAAction {
        RedoAction() { 
            super("Action.Redo");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
             
        }
    }
    
    class CopyAction extends AbstractMSAAction {
        CopyAction() { 
            super("Action.Copy");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // Copies whatever the panel reports as selected. updateActions enables this only when
            // hasNoSelection is false.
            fAVPanel.copySelectionToClipboard();     
        }
    }
    
    class SelectAllAction extends AbstractMSAAction {
        SelectAllAction() { 
            super("Action.SelectAll");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            fAVPanel.selectAll();  
        }
    }
    
    class DeselectAllAction extends AbstractMSAAction {
        DeselectAllAction() { 
            super("Action.DeselectAll");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            fAVPanel.clearSelection();
        }
    }
    
    class DeleteSeqAction extends AbstractMSAAction {
        DeleteSeqAction() { 
            super("Action.DeleteSeq");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // Returns without asking when no row is selected. Otherwise it asks with the count, so
            // 3 rows gives "Delete the selected 3 Sequences?", and it deletes only when the user
            // confirms.
            int selectedRowSize = fAVPanel.getSelection().getSelectedRowSize();
            if (selectedRowSize == 0) return;
            int choice = SVMessageUtil.confirm(null, "Delete", "Delete the selected " + String.valueOf(selectedRowSize) + " Sequences?");
            // 0: confirmed
            if (choice != 0) return;
            fAVPanel.deleteSequences();
        }
    }
    
    class MoveUpAction extends AbstractMSAAction {
        MoveUpAction() {
            super("Action.Moveup");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // MoveUpAction passes true and MoveDownAction passes false to the same panel method,
            // which works on the selected rows.
            fAVPanel.doSwapSequencePositions(true);
        }
    }
    
    class MoveDownAction extends AbstractMSAAction {
        MoveDownAction() {
            super("Action.Movedown");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            fAVPanel.doSwapSequencePositions(false);
        }
    }
    
    class InsertGapAction extends AbstractMSAAction {
        InsertGapAction() { 
            super("Action.InsertGap");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // InsertGapAction passes true and DeleteGapAction passes false to the same gap method.
            fAVPanel.doGapOperations(true);
        }
    }
    
    class DeleteGapAction extends AbstractMSAAction {
        DeleteGapAction() {
            super("Action.DeleteGap");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            fAVPanel.doGapOperations(false);
        }
    }
    
    class DeleteSelGapsAction extends AbstractMSAAction {
        DeleteSelGapsAction() {
            super("Action.DeleteSelectedGap");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            fAVPanel.doDeleteSelectedGaps();
        }
    }
    
    class EmptyColumnsAction extends AbstractMSAAction { 
        EmptyColumnsAction() {
            super("Action.EmptyColumns");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // Builds a confirmation that lists the empty columns one-based, with runs of
            // consecutive columns merged into ranges. The panel deletes the columns only if the
            // user confirms.
            ArrayList emptyColumns = fDoc.getEmptyColumns();
            String confirmMsg = "";
            
            // start position of the contiguous range 
            int start;
            // end position of the contiguous range
            int end = 0;
            int numEmptyCol;
            
            if (emptyColumns.size() > 1) {
                confirmMsg = "Remove the empty columns at positions ";
                // start is the first column of the current run, numEmptyCol counts how far the run
                // reaches past start, and runEnd is the run's last column.
                start = ((Integer)emptyColumns.get(0)).intValue() + 1;
                
                // obtain a vector of position range of columns
                Vector ranges = new Vector();
                numEmptyCol = 0;
                int runEnd = 0;
                for (int i = 1; i < emptyColumns.size(); i++) {
                    // A column extends the run when it is exactly one past the run's end, start
                    // plus numEmptyCol. For example, zero-based [2,3,4,7] gives start 3; columns 4
                    // and 5 extend the run to numEmptyCol 2, and 8 closes it as 3-5 and starts a
                    // new run at 8.
                    end = ((Integer)emptyColumns.get(i)).intValue() + 1;
                    
                    // it is a contiguous position of gaps 
                    if ((end - start - numEmptyCol) == 1) {
                        numEmptyCol++;
                        runEnd = end;
                    } else {
                        // A run that was never extended is written as a single position.
                        if (numEmptyCol > 0)
                            ranges.addElement(String.valueOf(start) + "-" + String.valueOf(runEnd));
                        else ranges.addElement(String.valueOf(start));
                         
                        numEmptyCol = 0;
                        start = end;
                    }
                }
                
                // The last run is not added inside the loop. In the example, start and end are
                // both 8 and numEmptyCol is 0, so 8 is added and the message ends with 3-5, 8. For
                // input [0,1], numEmptyCol is 1 and 1-2 is added.
                if (numEmptyCol > 0)
                    ranges.addElement(String.valueOf(start) + "-" + String.valueOf(end));
                else if (start == end)
                    ranges.addElement(String.valueOf(start));
                
                for (int i = 0; i < ranges.size(); i++) {
                    if (i == 0)
                        confirmMsg +=  ((String)ranges.get(i));
                    else confirmMsg += ", " + ((String)ranges.get(i));
                }
                                
                ranges.clear();
            } else if (emptyColumns.size() > 0) {
                // A single empty column at zero-based index 4 is shown as position 5.
                confirmMsg = "Remove the empty column at position " + String.valueOf(((Integer)emptyColumns.get(0)).intValue() + 1);
            } else {
                // With no empty columns the dialog still appears, and confirming still calls the
                // panel's delete. updateActions enables this action only while the document
                // reports an empty column.
                confirmMsg = "No empty column. ";
            }
            
            int choice = SVMessageUtil.confirm(null,  getResourceString("EMPTYCOL.Title"), confirmMsg);
            // 0: confirmed
            if (choice != 0) return;
            fAVPanel.doDeleteEmptyColumns();
        }
    }
    
    class BackgroundAction extends AbstractMSAAction {
        BackgroundAction() {
            super("Action.Background");
        } 
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // Flips the flag and copies it into both the menu check box and the toolbar toggle,
            // which needs createMenuBar and createToolBar to have run. repaintViews then redraws
            // with the new setting.
            fShowBackground = !fShowBackground;
            
            // keep the menu item and the toolbar button in sync
            fBGMenuItem.setSelected(fShowBackground);
            fBGButton.setSelected(fShowBackground);
            
            repaintViews();
        }
    }
    
    class ZoominAction extends AbstractMSAAction {
        ZoominAction() {
            super("Action.Zoomin");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            fAVPanel.zoomIn();
        }
    }
    
    class ZoomoutAction extends AbstractMSAAction {
        ZoomoutAction() {
            super("Action.Zoomout");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            fAVPanel.zoomOut();
        }
    }
    
    class ResetAction extends AbstractMSAAction {
        ResetAction() {
            super("Action.ResetView");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // Reset view hands off to the panel's resetFontSize.
            fAVPanel.resetFontSize();
        }
    }
    
    class ColorSchemeAction extends AbstractMSAAction {
        ColorSchemeAction(String actionName){
            super(actionName);
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // The event source must be a check box menu item. Its text is matched against
            // fColorSchemeNames, ignoring case, to find the index, and getSelectedIndex falls back
            // to 0 when no name matches.
            MJCheckBoxMenuItem item = (MJCheckBoxMenuItem) e.getSource();
            String itemName = item.getText();
            
            int index = getSelectedIndex(itemName, fColorSchemeNames);
            // Clicking the scheme that is already chosen changes nothing here. Otherwise the old
            // item is unchecked, the new one is checked and the new index is stored.
            if ( index != fCSSelectedIndex) {                
                fCSMenuItems[fCSSelectedIndex].setSelected(false);
                fCSMenuItems[index].setSelected(true);
                fCSSelectedIndex = index;
                
                // A scoring scheme only sets the flag and leaves the settings' current scheme as
                // it was. Any other scheme becomes current under the clicked item's text.
                if (fCSMenuItems[index].getText().equalsIgnoreCase(getResourceString("Score.Blosum50")) || fCSMenuItems[index].getText().equalsIgnoreCase(getResourceString("Score.NUC44"))){ 
                    fIsScoringColor = true;
                }else{ 
                    fIsScoringColor = false;
                    fSettings.setCurrentColorScheme(item.getText());
                }
                
                repaintViews();
                // repaintViews only calls repaint on the panel, so the overview gets its own
                // repaint call here.
                fAVPanel.repaintOverview();
            }
        }
        
        // return the corresponding color scheme index
        private int getSelectedIndex(String colorName, String[] colorArray) {
            for (int i = 0; i < colorArray.length; i++) {
                if (colorArray[i].equalsIgnoreCase(colorName))
                    return i;
            }
            // Fallback to index 0 when the name is not in the array.
            return 0;
        }
    }
    
    class ViewTreeAction extends AbstractMSAAction {
        ViewTreeAction() {
            super("Action.ViewTreeAll");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            // 1 asks doViewTree for the whole alignment and 2 asks for the selected rows.
            doViewTree(1);
        }
    }
    
    class ViewTreeSelAction extends AbstractMSAAction {
        ViewTreeSelAction() {
            super("Action.ViewTreeSel");
        }
        
        // action callback
        public void actionPerformed(ActionEvent e) {
            doViewTree(2);
        }
    }
    
    private class ViewPanelSelectionListener implements ViewSelectionListener {
        // selection callback: update view panel selection 
        public void selectionChanged(ViewSelectionEvent e) {
            // updateActions runs twice for each event, once directly and once inside repaintViews.
            updateActions();
            repaintViews();
        }
    }
    
    private class ViewPanelKeyListener implements KeyListener {
        public void keyPressed(KeyEvent e) {
            boolean isAddKey;
            boolean isRemoveKey;
            
            // Plus toggles adding mode and turns removing off; minus does the reverse. For
            // example, with adding off, one press of plus turns adding on and removing off, and a
            // second press turns adding off again.
            if (e.getKeyCode() == KeyEvent.VK_PLUS) {
                isAddKey = true;
                isRemoveKey = false;
                
                boolean selectionAdding = fAVPanel.isSelectionAdding();
                fAVPanel.setSelectionRemoving(isRemoveKey);
                fAVPanel.setSelectionAdding(!selectionAdding);
            } else if (e.getKeyCode() == KeyEvent.VK_MINUS) {
                isRemoveKey = true;
                isAddKey = false;
                
                boolean selectionRemoving = fAVPanel.isSelectionRemoving();
               fAVPanel.setSelectionAdding(isAddKey);
               fAVPanel.setSelectionRemoving(!selectionRemoving);
            } else if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
                // shift key down: multi-row selection adding
                fAVPanel.setSelectionRemoving(false);
                fAVPanel.setSelectionAdding(false);
                fAVPanel.setMultiRowSelectionAdding(true);
            } else if (e.getKeyCode() == KeyEvent.VK_CONTROL && !PlatformInfo.isMacintosh()) {
                // control key down: selection adding
               fAVPanel.setSelectionAdding(true);
               fAVPanel.setSelectionRemoving(false);
               fAVPanel.setMultiRowSelectionAdding(false);
            } else if (e.getKeyCode() == KeyEvent.VK_META && PlatformInfo.isMacintosh()) {
            	// On Macintosh, Meta plays the role that Control plays elsewhere. Both branches
            	// turn adding on and the other two modes off, and each ignores the other
            	// platform's key.
            	fAVPanel.setSelectionAdding(true);
                fAVPanel.setSelectionRemoving(false);
                fAVPanel.setMultiRowSelectionAdding(false);
            }
        }
        
        public void keyTyped(KeyEvent e) {
        	
        }
        
        public void keyReleased(KeyEvent e) {
            // Releasing Shift, or the platform's Control or Meta key, clears all three selection
            // modes. Releasing plus or minus does nothing, so the modes those keys toggled stay as
            // they are.
            if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
                fAVPanel.setSelectionAdding(false);
                fAVPanel.setMultiRowSelectionAdding(false);
                fAVPanel.setSelectionRemoving(false);
            } else if ((PlatformInfo.isMacintosh() && e.getKeyCode() == KeyEvent.VK_META) || (!PlatformInfo.isMacintosh() && e.getKeyCode() == KeyEvent.VK_CONTROL)){
            	fAVPanel.setSelectionAdding(false);
            	fAVPanel.setMultiRowSelectionAdding(false);
                fAVPanel.setSelectionRemoving(false);
            } 
        }
    }
    
    private class ScrollBarKeyListener extends KeyAdapter {
        public void keyPressed(KeyEvent e) {
            // If any modifier key is held, the arrow keys are left to other handlers.
            boolean control = e.isControlDown();
            boolean shift   = e.isShiftDown();
            boolean alt     = e.isAltDown();
            if (control || shift || alt)return;
            // KeyStroke.getKeyStroke(VK_RIGHT, 0).getKeyCode() is simply VK_RIGHT. Right and down
            // add one block increment, left and up subtract one, and JScrollBar.setValue keeps the
            // result within the bar's range.
            if (e.getKeyCode() == KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0).getKeyCode()) {
                //Handle the "right" arrow key
                JScrollBar scrollbar = fAVPanel.getHScrollBar();
                // Each arrow step is followed by repaintViews, so the visible area and the action
                // states are refreshed together.
                scrollbar.setValue(scrollbar.getValue() + scrollbar.getBlockIncrement());
                repaintViews();
            } else if (e.getKeyCode() == KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0).getKeyCode()) {
                //handle the "left" arrow key
                JScrollBar scrollbar = fAVPanel.getHScrollBar();
                scrollbar.setValue(scrollbar.getValue() - scrollbar.getBlockIncrement());
                repaintViews();
            } else if (e.getKeyCode() == KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0).getKeyCode()) {
                //handle the "up" arrow key
                JScrollBar scrollbar = fAVPanel.getVScrollBar();
                scrollbar.setValue(scrollbar.getValue() - scrollbar.getBlockIncrement());
                repaintViews();
            } else if (e.getKeyCode() == KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0).getKeyCode()) {
                //handle the "down" arrow key
                JScrollBar scrollbar = fAVPanel.getVScrollBar();
                scrollbar.setValue(scrollbar.getValue() + scrollbar.getBlockIncrement());
                repaintViews();
            } 
        }
    }
    
    private class SequenceListener implements SequenceChangeListener{
        //callback
        public void alignmentOrderChanged(ArrayList seqArray) {
            // A new row order only needs a repaint and a new check of the action states.
            fAVPanel.repaint();
            updateActions();
        }
        
        public void sequenceAdded(SequenceChangeEvent e){
        }
        
        public void sequenceRemoved(SequenceChangeEvent e) {
            // Removing sequences changes the consensus, so it is computed again. sequenceAdded
            // does nothing in this listener.
            fAVPanel.computeConsensus(); //recompute the consensus
        }
        
        public void emptycolumnRemoved(SequenceChangeEvent e){
            //reset view
            fAVPanel.resetViewAfterGapOpts();
            // updateActions checks hasEmptyColumn again after the removal.
            updateActions();
        }
    }
    
    private class GapMouseHandler extends MouseAdapter {
        public GapMouseHandler() {}
        
        //show the gap handle while the pointer is over a gap button
        public void mouseEntered(MouseEvent e) {
            // Only a JButton that carries an action makes the handle appear, and the handler is
            // attached only to the insert gap and delete gap toolbar buttons.
            if (fAVPanel != null && e.getSource() instanceof JButton && ((JButton)e.getSource()).getAction() != null) {
                fAVPanel.doMouseOverShowHandle(); 	
            }
        }
        
        //hide the handle again
        public void mouseExited(MouseEvent e) {
            if (fAVPanel != null) {
                // Leaving the button hides the handle regardless of the source, and the panel
                // repaints to clear it.
                fAVPanel.setShowHandle(false);
                fAVPanel.repaint();
            }
        }
    }
}
