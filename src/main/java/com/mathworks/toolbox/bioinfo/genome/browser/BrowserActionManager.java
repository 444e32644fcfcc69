package com.mathworks.toolbox.bioinfo.genome.browser;

import com.mathworks.jmi.CompletionObserver;
import com.mathworks.matlab.api.menus.MenuBuilder;
import com.mathworks.matlab.api.menus.MenuGroupID;
import com.mathworks.mde.desk.MLMenuMergeTag;
import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.mwswing.MJCheckBoxMenuItem;
import com.mathworks.mwswing.MJMenuBar;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.mwswing.MJPopupMenu;
import com.mathworks.mwswing.MJToolBar;
import com.mathworks.services.binding.MatlabKeyBindings;
import com.mathworks.toolbox.bioinfo.genome.GenomeDesktop;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AlignmentTrack;
import com.mathworks.widgets.desk.DTChildAction;
import com.mathworks.widgets.desk.DTMenuBoundary;
import com.mathworks.widgets.desk.DTMenuMergeTag;
import com.mathworks.widgets.desk.DTMenuOmission;
import com.mathworks.widgets.desk.DTToolBarConfiguration;
import com.mathworks.widgets.desk.DTToolBarInfo;
import com.mathworks.widgets.desk.DTToolSet;
import com.mathworks.widgets.desk.DTUtilities;
import com.mathworks.widgets.menus.DefaultMenuBuilder;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.JMenu;

/**
 * <p>Keeps track of the browser's actions so that actions
 * used outside of their own context can be looked up
 * and reused multiple times, and builds the menus and
 * toolbars that contain them.
 */

public class BrowserActionManager {
	
	/**
	 * Context ID used for the browser's desktop actions.
	 */ 
	public static final String GB_CONTEXTID = "GenomeBrowser";
	
	/**
	 * Keyed by action ID string. Entries for BrowserAction constants are created lazily by
	 * getAction(BrowserAction). Entries for BrowserActionID constants exist only after
	 * createAlignmentTrackActions has run.
	 */
	private final Map<String,MJAbstractAction> fActionMap = new HashMap<String,MJAbstractAction>(); 			
	
	/**
	 * Created lazily by either createCloseClientAction or getCloseClientAction, so both share one
	 * instance per manager.
	 */
	private MJAbstractAction fCloseBioMapAction;
	
	/**
	 * Constructs an ActionManager and sets up the
	 * observers for the help actions.
	 */
	public BrowserActionManager() {
		// The help actions are reached through BrowserAction.getBrowserAction rather than this
		// manager's map. Each manager constructed here therefore installs its own observer on
		// them.
		createHelpActionObservers();
	}
	
	/**
	 * Creates the Close action for closing the file if
	 * it doesn't already exist.
	 */
	public void createCloseClientAction() {
		// Creates the action only when it is absent, so calling this after getCloseClientAction
		// keeps the existing instance.
		if(fCloseBioMapAction == null) {
			fCloseBioMapAction = new DTChildAction(DTMenuMergeTag.CLOSE);
		}
	}
	
	/**
	 * Gets the Close action. Creates
	 * the action if it doesn't already exist
	 * @return Action for closing the client
	 */
	public Action getCloseClientAction() {
		if(fCloseBioMapAction == null) {
			fCloseBioMapAction = new DTChildAction(DTMenuMergeTag.CLOSE);
		}
		return fCloseBioMapAction;
	}
	
	
	/***********************************************************************************
	 * ACTION FACTORY METHODS
	 ***********************************************************************************/
	
	/**
	 * Creates a desktop child action for the browser context.
	 * @param tag   DTMenuMergeTag string ID for the tag
	 * @param key   java.lang.String key to get a label for the action from a resource file
	 * @return DTChildAction of the client
	 */	
	private static MJAbstractAction createWrapperAction(DTMenuMergeTag tag, String key) {
		return DTUtilities.createDTChildAction(tag,
											   GB_CONTEXTID,
											   key,
											   MatlabKeyBindings.getManager());
	}
	
	/**
	 * Get an action from the action map, creates and thus
	 * adds the action to the map if it doesn't already exist
	 * @param action BrowserAction identifying the action to grab
	 * @return MJAbstractAction
	 */
	private MJAbstractAction getAction(BrowserAction action) {
		
		// look up the action by its id
		MJAbstractAction mjAction = fActionMap.get(action.getActionID());
		
		// if the action doesn't exist, gotta create it
		if(mjAction == null) {
			// Caching by ID makes every later lookup from this manager return this same instance.
			// Observers set through observeBrowserAction then act on the action placed in menus
			// and toolbars.
			mjAction = action.getBrowserAction();
			addAction(action.getActionID(),mjAction);
		}
		return mjAction;
	}
	
	/**
	 * Precondition: the ID must already be registered, normally by createAlignmentTrackActions.
	 * Otherwise the assertion fails when assertions are enabled, and null is returned when they
	 * are not.
	 */
	private MJAbstractAction getAction(BrowserActionID ID) {
		final MJAbstractAction action = fActionMap.get(ID.getID());
		assert action != null : "Not in browser action map: " + ID;
		return action;
	}
	
	private void addAction(final String ID, final MJAbstractAction action) {
		// A second put under the same ID replaces the entry. Menus built earlier keep the previous
		// action object.
		fActionMap.put(ID,action);
	}
	
	public MJAbstractAction getRefNameAction() {
		return getAction(BrowserAction.REF_NAME_ACTION);
	}
	
	public MJAbstractAction getRefPositionAction() {
		return getAction(BrowserAction.REF_POSITION_ACTION);
	}
	/**
	 * Gets the action to color the bases's background
	 * @return MJAbstractAction to color the base background
	 */
	public MJAbstractAction getColorBaseBGAction() {
		// Returns null, or fails the assertion, until an alignment track's actions are registered.
		return getAction(BrowserActionID.COLOR_BASE_BG);
	}
	/**
	 * Gets the action to show all bases
	 * @return MJAbstractAction to show all of the bases
	 */
	public MJAbstractAction getShowAllBasesAction() {
		return getAction(BrowserActionID.SHOW_ALL_BASES);
	}
	/**
	 * Gets the action to color bases by strand
	 * @return MJAbstractAction to color the bases by strand
	 */
	public MJAbstractAction getColorStrandAction() {
		return getAction(BrowserActionID.COLOR_BY_STRAND);
	}
	/**************************************************************************************
	 * MENU CONTRIBUTION METHODS
	 **************************************************************************************/
	
	/**
	 * Creates the MJMenuBar for helping the
	 * GenomeDesktop group the menu groups together.
	 * @return MJMenuBar for GenomeDesktop
	 */
	protected static MJMenuBar createGroupMenuBar() {
		// Static, so it uses BrowserAction.getBrowserAction directly and never touches any
		// manager's action map.
		final MJMenuBar menubar = new MJMenuBar();
		menubar.add(new DTMenuOmission(MLMenuMergeTag.DEBUG));
        menubar.add(new DTMenuOmission(MLMenuMergeTag.WINDOW));
        
        final MenuBuilder fileMenu =
	    	new DefaultMenuBuilder(DTMenuMergeTag.FILE,
	    			new MenuGroupID[] { BrowserMenuGroupID.FILE_OPEN_CLOSE_GROUP,
	    								BrowserMenuGroupID.FILE_SESSION_GROUP,
	    								BrowserMenuGroupID.FILE_WORKSPACE_GROUP});
        // add the open file action
        fileMenu.add(BrowserMenuGroupID.FILE_OPEN_CLOSE_GROUP,BrowserAction.OPEN_FILE_ACTION.getBrowserAction());
        // Binds the OPEN merge tag to the open-file action, in addition to adding it to the menu.
        DTMenuMergeTag.OPEN.setTag(BrowserAction.OPEN_FILE_ACTION.getBrowserAction());
        
        // add the workspace import action
    	fileMenu.add(BrowserMenuGroupID.FILE_WORKSPACE_GROUP,BrowserAction.IMPORT_WS_ACTION.getBrowserAction());
    	// add a file section
    	fileMenu.getMenu().addSeparator();
        // The DTMenuOmission entries are added after the builder's own items, at the end of the
        // File menu.
        final JMenu m = fileMenu.getMenu(); 
        m.add(new DTMenuOmission(MLMenuMergeTag.NEW));
        m.add(new DTMenuOmission(MLMenuMergeTag.IMPORT));
        m.add(new DTMenuOmission(MLMenuMergeTag.PAGE_SETUP));
        m.add(new DTMenuOmission(MLMenuMergeTag.PRINT));
        m.add(new DTMenuOmission(MLMenuMergeTag.PRINT_SELECTION));
        m.add(new DTMenuOmission(MLMenuMergeTag.SAVE_WORKSPACE));
        m.add(new DTMenuOmission(MLMenuMergeTag.CLOSE_SELECT));
        menubar.add(m);
        
        // Placed between the client's menus and Help, so Help comes after the boundary.
        menubar.add(new DTMenuBoundary(MLMenuMergeTag.DESKTOP));
		
		// add a help menu
		menubar.add(buildHelpMenu().getMenu());
		return menubar;
	}
	
	/**
	 * Creates and builds the menubar with
	 * all of the actions from the components that
	 * have menu actions.
	 * @return MJMenuBar to place on the genomebrowser client
	 */
	public MJMenuBar createMenuBar() {		
		// Unlike createGroupMenuBar, this also omits EDIT.
		final MJMenuBar menubar = new MJMenuBar();
		menubar.add(new DTMenuOmission(MLMenuMergeTag.EDIT));
		menubar.add(new DTMenuOmission(MLMenuMergeTag.DEBUG));
		menubar.add(new DTMenuOmission(MLMenuMergeTag.WINDOW));
		// add file menu
		menubar.add(buildFileMenu().getMenu());
		// add a view menu
		menubar.add(buildViewMenu().getMenu());
		menubar.add(new DTMenuBoundary(MLMenuMergeTag.DESKTOP));
		
		// add a help menu
		menubar.add(buildHelpMenu().getMenu());
		
		return menubar;
	}
	
	/**
	 * For creating a Menubar for a genomebrowser client when
	 * the client is a blank one. It only holds the help menu.
	 * @return blank MJMenuBar for the genomebrowser dialog
	 */
	public MJMenuBar createBlankMenuBar() {
		// Holds only Help: no File menu, omissions or desktop boundary.
		final MJMenuBar menubar = new MJMenuBar();
		menubar.add(buildHelpMenu().getMenu());
		return menubar;
	}
	
	/**
	 * Creates the file menu with the close and image actions.
	 * @return MenuBuilder for this client's file menu.
	 */
	private MenuBuilder buildFileMenu() {
		// create the file menu and place all the action into groups
		final MenuBuilder fileMenu = new DefaultMenuBuilder(DTMenuMergeTag.FILE,
				new MenuGroupID[] {BrowserMenuGroupID.FILE_OPEN_CLOSE_GROUP,
				                   BrowserMenuGroupID.FILE_WORKSPACE_GROUP,
				                   BrowserMenuGroupID.FILE_IMAGE_GROUP});
		// add close action for the client
        fileMenu.add(BrowserMenuGroupID.FILE_OPEN_CLOSE_GROUP,getCloseClientAction());
        // The open action is only tagged here, not added to this File menu. Going through
        // getAction caches it in this manager's map.
        DTMenuMergeTag.OPEN.setTag(getAction(BrowserAction.OPEN_FILE_ACTION));
        fileMenu.add(BrowserMenuGroupID.FILE_IMAGE_GROUP,getAction(BrowserAction.SAVE_IMAGE_ACTION));
        fileMenu.add(BrowserMenuGroupID.FILE_IMAGE_GROUP,getAction(BrowserAction.PRINT_IMAGE_ACTION));
        fileMenu.getMenu().addSeparator();
        return fileMenu;
    }
	
	/**
	 * Builds the file menu for the blank GenomeBrowser Client
	 * @return MenuBuilder with only the Close action
	 */
	private MenuBuilder buildBlankFileMenu() {
		final MenuBuilder fileMenu =
	    	new DefaultMenuBuilder(DTMenuMergeTag.FILE,
	    			new MenuGroupID[] { BrowserMenuGroupID.FILE_OPEN_CLOSE_GROUP});
        // add close action
        fileMenu.add(BrowserMenuGroupID.FILE_OPEN_CLOSE_GROUP,getCloseClientAction());
        return fileMenu;
	}
	/**
	 * Builds up the view menu. These are the options regarding
	 * changing the look of the reads.
	 * @return MenuBuilder for the view menu
	 */
	private MenuBuilder buildViewMenu() {
		// Precondition: createAlignmentTrackActions must have run, because every BrowserActionID
		// lookup below asserts that its entry exists.
		final MenuBuilder viewMenu = new DefaultMenuBuilder(GenomeDesktop.MenuMergeTag.VIEW,
				new MenuGroupID[] { BrowserMenuGroupID.VIEW_READ_SELECT_GROUP,
									BrowserMenuGroupID.VIEW_READS_COLOR_GROUP,
				                    BrowserMenuGroupID.VIEW_REFRESH_GROUP});
		viewMenu.add(BrowserMenuGroupID.VIEW_READ_SELECT_GROUP,getAction(BrowserActionID.CLEAR_READ_SELECTIONS));
		// add those boolean action
		viewMenu.add(BrowserMenuGroupID.VIEW_READS_COLOR_GROUP,new MJCheckBoxMenuItem(getAction(BrowserActionID.SHOW_ALL_BASES)));
		viewMenu.add(BrowserMenuGroupID.VIEW_READS_COLOR_GROUP,new MJCheckBoxMenuItem(getAction(BrowserActionID.SHADE_BASES_BY_QUALITY)));
		viewMenu.add(BrowserMenuGroupID.VIEW_READS_COLOR_GROUP,new MJCheckBoxMenuItem(getAction(BrowserActionID.COLOR_BASE_BG)));
		viewMenu.add(BrowserMenuGroupID.VIEW_READS_COLOR_GROUP,new MJCheckBoxMenuItem(getAction(BrowserActionID.COLOR_BY_STRAND)));
		// add a refresh action
		viewMenu.add(BrowserMenuGroupID.VIEW_REFRESH_GROUP,getAction(BrowserAction.REFRESH_VIEW_ACTION));
		// Looks up the same cached refresh action that was added just above, so the tag and the
		// menu item share one instance.
		GenomeDesktop.MenuMergeTag.REFRESH.setTag(getAction(BrowserAction.REFRESH_VIEW_ACTION));
		
		return viewMenu;
	}
	
	/**
	 * Gets the help menu for the genomebrowser.
	 * @return MenuBuilder of the help menu for the Genomebrowser
	 */
	private static MenuBuilder buildHelpMenu() {
		final MenuBuilder helpMenu = new DefaultMenuBuilder(DTMenuMergeTag.HELP,
				new MenuGroupID[] {BrowserMenuGroupID.HELP_BROWSER_GROUP,
								   BrowserMenuGroupID.HELP_DEMO_GROUP,
				                   BrowserMenuGroupID.HELP_ABOUT_GROUP,
				                   BrowserMenuGroupID.HELP_FEEDBACK_GROUP});
		helpMenu.getMenu().addSeparator();
        
        // The action is fetched straight from BrowserAction. This is the same path
        // createHelpActionObservers uses when setting its observer.
        helpMenu.add(BrowserMenuGroupID.HELP_BROWSER_GROUP,BrowserAction.BROWSER_HELP_ACTION.getBrowserAction());
        GenomeDesktop.MenuMergeTag.BROWSER_HELP.setTag(BrowserAction.BROWSER_HELP_ACTION.getBrowserAction());
        
        // add the feedback action
        helpMenu.add(BrowserMenuGroupID.HELP_FEEDBACK_GROUP,BrowserAction.BIOINFO_FEEDBACK_ACTION.getBrowserAction());
        GenomeDesktop.MenuMergeTag.FEEDBACK.setTag(BrowserAction.BIOINFO_FEEDBACK_ACTION.getBrowserAction());
        
		return helpMenu;
	}
	
	/**
	 * Creates the tools that are gonna be in the main toolbar.
	 * @return DTToolSet with the open file and browser help tools
	 */
	private static DTToolSet buildMainToolSet() {
		// Keys are the action IDs, which buildMainTooBarConfig lists to place and order the tools.
		final DTToolSet toolSet = new DTToolSet();
        // create the open tool action to place on the toolbar for the GenomeDesktop
        toolSet.add(BrowserAction.OPEN_FILE_ACTION.getActionID(),BrowserAction.OPEN_FILE_ACTION.getBrowserAction());
        // create a browser help action for the toolbar
        toolSet.add(BrowserAction.BROWSER_HELP_ACTION.getActionID(),BrowserAction.BROWSER_HELP_ACTION.getBrowserAction());
        return toolSet;
	}
	
	/**
	 * DTToolBarConfiguration for the top level Genomedesktop window
	 * @return DTToolBarConfiguration for the tools in the the top desktop window
	 */
	private static DTToolBarConfiguration buildMainTooBarConfig() {
		// Order here is the toolbar order: open, separator, help. Keys must match those in
		// buildMainToolSet. The ArrayList copy makes the list resizable, which the fixed-size
		// Arrays.asList view is not.
		final List<String> toolbarKeys = new ArrayList<String>(Arrays.asList(
    			new String[] {BrowserAction.OPEN_FILE_ACTION.getActionID(),
    			"Tool Bar Separator Key",
    			BrowserAction.BROWSER_HELP_ACTION.getActionID()}));
    	
        return new DTToolBarConfiguration(toolbarKeys);
	}
	
	/**
	 * Creates the Components that will go on the main toolbar.
	 * Everything is sitting in a DTToolBarInfo, which is what the desktop displays.
	 * @return a DTToolbarInfo[] containing the all of the tools that can be on the main toolbar
	 */
	public static DTToolBarInfo[] createMainToolBarInfo() {
		
		final List<DTToolBarInfo> toolBarList = new ArrayList<DTToolBarInfo>();
        // main toolbar in the desktop
        final  DTToolSet	     mainToolSet	 = buildMainToolSet();
        final  DTToolBarConfiguration mainToolConfig= buildMainTooBarConfig();
        // Key and label come from the resource file, not from the action IDs.
        toolBarList.add(new DTToolBarInfo(GenomeUtils.getResourceString("main.toolbar.key"), 
     				                      GenomeUtils.getResourceString("main.toolbar.label"),
     				                      mainToolSet,
     				                      mainToolConfig));
		// The array always holds exactly one entry: the main toolbar.
		return toolBarList.toArray(new DTToolBarInfo[toolBarList.size()]);
	}
	
	
	/**
	 * Adds the region navigation actions to the browser view toolbar.
	 * @param toolBar the toolbar to add to
	 * @return The browser view toolbar
	 */
	public MJToolBar createBrowserViewToolBar(MJToolBar toolBar) {
		
		// These come from the map, so they are the same instances that setPrevRegionObserver and
		// setNextRegionObserver observe, whichever runs first.
		toolBar.add(getAction(BrowserAction.PREVIOUS_REGION_ACTION));
		toolBar.add(getAction(BrowserAction.NEXT_REGION_ACTION));
		toolBar.addSeparator();
		
		return toolBar;
	}
	
	/**
	 * Adds the alignment track actions to a context menu
	 * @param contextmenu the popup menu to add to
	 */
	public void contributeToAlignmentTrackContextMenu(MJPopupMenu contextmenu) {
		// Precondition: createAlignmentTrackActions must have run. The check box items wrap the
		// same actions as the View menu.
		final MenuBuilder rcm = new DefaultMenuBuilder(contextmenu,
				new MenuGroupID[] {BrowserMenuGroupID.CONTEXT_COPY_GROUP,
								   BrowserMenuGroupID.CONTEXT_SELECT_GROUP,
								   BrowserMenuGroupID.CONTEXT_VIEW_GROUP});
		// add a copy action
		rcm.add(BrowserMenuGroupID.CONTEXT_COPY_GROUP,getAction(BrowserActionID.COPY_READ_DETAILS));
		// add some selection actions
		rcm.add(BrowserMenuGroupID.CONTEXT_SELECT_GROUP,getAction(BrowserActionID.SELECT_READ));
		rcm.add(BrowserMenuGroupID.CONTEXT_SELECT_GROUP,getAction(BrowserActionID.DESELECT_READ));
		rcm.add(BrowserMenuGroupID.CONTEXT_SELECT_GROUP,getAction(BrowserActionID.CLEAR_READ_SELECTIONS));
		// add some View actions
		rcm.add(BrowserMenuGroupID.CONTEXT_VIEW_GROUP,new MJCheckBoxMenuItem(getAction(BrowserActionID.SHOW_ALL_BASES)));
		rcm.add(BrowserMenuGroupID.CONTEXT_VIEW_GROUP,new MJCheckBoxMenuItem(getAction(BrowserActionID.COLOR_BASE_BG)));
		rcm.add(BrowserMenuGroupID.CONTEXT_VIEW_GROUP,new MJCheckBoxMenuItem(getAction(BrowserActionID.COLOR_BY_STRAND)));
	}
	
	/**
	 * Gets the shade mismatch bases by quality
	 * @return MJAbstractAction to shade mismatch bases by quality
	 */
	public MJAbstractAction getShadeMismatchBasesByQuality() {
		return getAction(BrowserActionID.SHADE_BASES_BY_QUALITY);
	}
	
	/**
	 * Extract the actions for the alignment track
	 * @param track the alignment track providing the actions
	 */
	public void createAlignmentTrackActions(AlignmentTrack track) {
		// Must run before createMenuBar or contributeToAlignmentTrackContextMenu. Calling it with
		// another track replaces every entry with that track's actions.
		addAction(BrowserActionID.COPY_READ_DETAILS.getID(),track.getCopyReadDetailsAction());
		addAction(BrowserActionID.SELECT_READ.getID(),track.getSelectReadAction());
		addAction(BrowserActionID.DESELECT_READ.getID(),track.getDeselectReadAction());
		addAction(BrowserActionID.CLEAR_READ_SELECTIONS.getID(),track.getClearReadSelectionsAction());
		addAction(BrowserActionID.SHOW_ALL_BASES.getID(),track.getShowAllBasesAction());
		addAction(BrowserActionID.SHADE_BASES_BY_QUALITY.getID(),track.getShadeBasesByQualityAction());
		addAction(BrowserActionID.COLOR_BASE_BG.getID(),track.getColorBaseBGAction());
		addAction(BrowserActionID.COLOR_BY_STRAND.getID(),track.getColorByStrandAction());
	}
	
	
	
	/***********************************************************************
	 * OBSERVER SETUP METHODS
	 **********************************************************************/
	
	/**
	 * Observes a BrowserAction with an Observer.
	 * 
	 * @param action BrowserAction to observe
	 * @param observer Observer of the action
	 */
	private void observeBrowserAction(final BrowserAction action, final Observer observer) {
		// Throws ClassCastException if the resolved action is not a
		// BrowserAction.ObservableAction.
		final BrowserAction.ObservableAction dac = (BrowserAction.ObservableAction) getAction(action);
		dac.setObserver(observer);
	}
	
	/**
	 * Makes the open file action observable.
	 * @param observer
	 */
	public static void setOpenFileObserver(final Observer observer){
		// Static, so it works on BrowserAction.getBrowserAction and not on any manager's cached
		// map entry.
		BrowserAction.OPEN_FILE_ACTION.getBrowserAction().setObserver(observer);
	}
	/**
	 * Gets the Open file action.
	 * @return Action for opening a file
	 */
	public static Action getOpenFileAction() {
		return BrowserAction.OPEN_FILE_ACTION.getBrowserAction();
	}
	
	/**
	 * Makes the closedesktop action observable
	 * so that you can perform task when the desktop
	 * is closing
	 * @param observer
	 */
	public static void setCloseDesktopObserver(final Observer observer) {
		BrowserAction.CLOSE_GENOME_DESKTOP_ACTION.getBrowserAction().setObserver(observer);
	}
	
	/**
	 * Makes the Import from Workspace
	 * action observable so that you can observe when this action occurs
	 * @param observer
	 */
	public static void setImportWSObserver(final Observer observer) {
		BrowserAction.IMPORT_WS_ACTION.getBrowserAction().setObserver(observer);
	}
	
	/**
	 * Gets the shade mismatch bases action
	 * @return Action
	 */
	public static Action getShadeMismatchBasesAction() {
		return BrowserAction.SHADE_MISMATCH_BASES_ACTION.getBrowserAction();
	}
	
	/**
	 * Set the observer for the shade mismatch bases action
	 */
	public static void setShadeMismatchBasesObserver(final Observer observer) {
		BrowserAction.SHADE_MISMATCH_BASES_ACTION.getBrowserAction().setObserver(observer);
	}
	
	public void setRefreshObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.REFRESH_VIEW_ACTION,observer);
	}
	
	public void setRefNameObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.REF_NAME_ACTION,observer);
	}
	
	public void setRefPositionObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.REF_POSITION_ACTION,observer);
	}
	
	public void setGotoPositionObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.GOTO_POSITION_ACTION,observer);
	}
	
	public void setPrevRegionObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.PREVIOUS_REGION_ACTION,observer);
	}
	
	public void setNextRegionObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.NEXT_REGION_ACTION,observer);
	}
	
	public void setPrintImageObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.PRINT_IMAGE_ACTION,observer);
	}
	
	public void setSaveImageObserver(final Observer observer) {
		observeBrowserAction(BrowserAction.SAVE_IMAGE_ACTION,observer);
	}
	
	public void setBioinfoHelpObserver(final Observer observer) {
		// The help actions bypass the action map, unlike the observers set through
		// observeBrowserAction.
		BrowserAction.BIOINFO_HELP_ACTION.getBrowserAction().setObserver(observer);
		}
	
	public void setBioinfoAboutObserver(final Observer observer) {
		BrowserAction.BIOINFO_ABOUT_ACTION.getBrowserAction().setObserver(observer);
	}
	
	public void setBioinfoDemosObserver(final Observer observer) {
		BrowserAction.BIOINFO_DEMOS_ACTION.getBrowserAction().setObserver(observer);
	}
	
	public void setBrowserHelpObserver(final Observer observer) {
		BrowserAction.BROWSER_HELP_ACTION.getBrowserAction().setObserver(observer);
	}
	
	public void setBioinfoFeedbackObserver(final Observer observer) {
		BrowserAction.BIOINFO_FEEDBACK_ACTION.getBrowserAction().setObserver(observer);
	}
	
	private void createHelpActionObservers() {
		final Observer helpObserver = new Observer() {
			public void update(Observable o, Object arg) {
				// The argument must be an ActionEvent, or the cast throws. Dispatch compares its
				// event ID with each BrowserAction's getID. IDs that match none are ignored.
				final int actionID = ((ActionEvent)arg).getID();
				if(actionID == BrowserAction.BIOINFO_HELP_ACTION.getID()) {
					fevalHelp("bioinfoservices.bioinfoHelp",null,null);
				} else if(actionID == BrowserAction.BIOINFO_DEMOS_ACTION.getID()) {
					fevalHelp("demo",new Object[]{"toolbox","Bioinformatics"},null);
				} else if(actionID == BrowserAction.BIOINFO_ABOUT_ACTION.getID()) {
					final CompletionObserver co = new CompletionObserver() {
						public void completed(final int status, final Object result) {
							// Only a zero status with a non-empty string shows the About dialog.
							if(status != 0) return;
							final String aboutStr = (String)result;
							if(aboutStr.equals("")) return;
							// The dialog is handed to GenomeUtils.invokeAndWait rather than shown
							// directly from the completion callback.
							GenomeUtils.invokeAndWait(new Runnable() {
								public void run() {
									MJOptionPane.showMessageDialog(GenomeBrowserAPI.getInstance().getContainingFrame(),
											aboutStr,
											GenomeUtils.getResourceString("AboutDialog.Title"),
											MJOptionPane.PLAIN_MESSAGE				
									);	
								}
							});
						}
					};
					fevalHelp("bioinfoservices.bioinfoAbout",null,co);
				} else if(actionID == BrowserAction.BROWSER_HELP_ACTION.getID()) {
					fevalHelp("bioinfoservices.bioinfoComponentHelp",new Object[]{"ngsbrowser_tutorial"},null);
				} else if(actionID == BrowserAction.BIOINFO_FEEDBACK_ACTION.getID()) {
					// The argument is passed already URL-encoded, with spaces as "%20".
					fevalHelp("bioinfoservices.bioinfoFeedback",new Object[]{"Next%20Generation%20Sequencing%20Browser"},null);
				}
			}
		};
		
		// One observer serves all five help actions; update tells them apart by event ID.
		setBioinfoHelpObserver(helpObserver);
		setBioinfoAboutObserver(helpObserver);
		setBioinfoDemosObserver(helpObserver);
		setBioinfoFeedbackObserver(helpObserver);
		setBrowserHelpObserver(helpObserver);
	}
	
	/**
	 * Wraps up a call to GenomeUtils.doFeval
	 * @param fname Name of the matlab function to call
	 * @param args Arguments of the matlab function
	 * @param observer Completion observer, or null if none is needed
	 */
	private void fevalHelp(final String fname, final Object[] args, final CompletionObserver observer){
		// A null observer selects the two-argument doFeval, with no completion callback.
		if(observer == null){
			GenomeUtils.doFeval(fname,args);
		} else {
			GenomeUtils.doFeval(fname,args,observer);
		}
	}
}
