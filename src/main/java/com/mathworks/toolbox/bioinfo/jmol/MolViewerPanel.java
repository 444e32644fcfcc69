/*
 * Embeds a Jmol molecular viewer in a Swing panel that MATLAB drives, with an info bar and a
 * control panel that can be shown or hidden. getMolViewerPanel checks a toolbox license and then
 * builds the panel on the event thread; the constructor wires together the viewer, its status
 * listener, the popup, the script console and the control panel. Callers send scripts and files to
 * the viewer. The inner ViewerStatusListener receives the viewer's notifications and updates the
 * info bar and console through the event thread. After a load it refreshes the controls and posts
 * MATLAB callbacks, and fIsFileLoaded, which the listener sets, decides whether the control button
 * does anything and what the info bar shows.
 */
package com.mathworks.toolbox.bioinfo.jmol;

import com.mathworks.jmi.AWTUtilities;
import com.mathworks.jmi.Callback;
import com.mathworks.jmi.Matlab;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.icons.BioinfoIconEnumUtils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseWheelListener;
import java.io.File;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.SoftBevelBorder;

import org.jmol.adapter.smarter.SmarterJmolAdapter;
import org.jmol.api.JmolStatusListener;
import org.jmol.api.JmolViewer;
import org.jmol.popup.JmolPopup;
import org.openscience.jmol.app.ImageSelection;
import org.openscience.jmol.app.ScriptWindow;

public class MolViewerPanel extends MJPanel implements ActionListener {
	public static Dimension HGAP10 = new Dimension(10, 1);
	public static Dimension VGAP5 = new Dimension(1, 5);

	private JmolViewer fViewer; 
	private JmolPanel fJMDisplay;
	private JmolPopup fJmolPopup;
	private ScriptWindow fScriptWindow;
	private Boolean fDoTranslate = true;
	private MVControlPanel fControlPanel;
	private MJButton fControlButton;
	private MJLabel fInfoLabel;
	/**
	 * Holds the last name given to loadModelFile, kept only so the failure text in
	 * notifyFileLoaded can name it.
	 */
	String fInputFileName = "";
	/**
	 * Set true only when the listener reports a load that has a model name, and set false when it
	 * reports an error.
	 */
	private boolean fIsFileLoaded = false;
	/**
	 * Becomes true on the viewer's first resize notification and is never reset in this class.
	 */
	private boolean fViewerReady = false;
	/**
	 * These four callbacks are handed out by the getters below, and each is posted only through
	 * its matching fire method.
	 */
	private Callback fShowCallback = new Callback();
	private Callback fNotifyFileLoadedCallback = new Callback();
	private Callback fModelInfoCallback = new Callback();
	private Callback fNotifyFileFailLoadedCallback = new Callback();
	ViewerStatusListener fViewerStatusListener;
	/**
	 * Static, so it is shared by every panel and is overwritten on each getMolViewerPanel call.
	 */
	static boolean fIsLicenseCheckOut = false;
	/**
	 * Every getResourceString and createImageIcon lookup reads this bundle; a missing key throws
	 * MissingResourceException.
	 */
	private static ResourceBundle sResources = ResourceBundle.getBundle("com.mathworks.toolbox.bioinfo.jmol.resources.RES_bioinfoMV");

	static String getResourceString(String key) {
		return sResources.getString(key);
	}
	
	/**
	 * Returns the new panel, the Integer 1 when the license check fails, or the Integer 2 when
	 * construction throws, so callers must test the type of the result.
	 */
	public static Object  getMolViewerPanel(){	
		fIsLicenseCheckOut = bioinfoLisenceCheck();
		if(fIsLicenseCheckOut == false)
			return 1;
		
		try{
			// Runs MolViewerInitializer on the event thread and blocks until it returns, so the
			// Swing components are created on that thread.
			return AWTUtilities.invokeAndWait(new MolViewerInitializer());
		}
		catch(Throwable e){
			return 2;
		}
	}

	/**
	 * Private: the only way to construct the panel is MolViewerInitializer.
	 */
	private MolViewerPanel(){
		setLayout(new BorderLayout());
        setPreferredSize(new Dimension(560, 450));
        setMinimumSize(new Dimension(400, 400));
        setBackground(getBackground());
		fJMDisplay = new JmolPanel();
        fViewer = JmolViewer.allocateViewer(this,
                                            new SmarterJmolAdapter()); 
        fViewer.setAppletContext("", null, null, "-i");
        fJMDisplay.setJmolViewer(fViewer);
		fViewerStatusListener = new ViewerStatusListener();
		// The status listener is installed before the popup and the script window are created, so
		// it is in place for any notification they cause.
		fViewer.setJmolStatusListener(fViewerStatusListener);
        fViewer.setStringProperty("defaults", "Jmol");
 		fJmolPopup = JmolPopup.newJmolPopup(fViewer, fDoTranslate, "");
        // The panel has no parent yet, so the ancestor lookup in createScriptWindow finds no
        // MJFrame and the console gets a null owner.
        createScriptWindow();
		fControlPanel = new MVControlPanel(this);
        layoutViewer();
		// Runs last because it reads both fControlPanel and fControlButton. It toggles visibility,
		// so the starting state depends on how MVControlPanel starts.
		collapseControls();
	}

	private static boolean bioinfoLisenceCheck(){
		try{
			String[] requestedToolboxes = new String[] { getResourceString("Toolbox.name") };
	        // A single toolbox is requested, so the answer is in element 0. Any exception,
	        // including a failed cast, makes the check count as failed.
	        boolean useLicense[] = (boolean [])Matlab.mtSendLicenseCheck(requestedToolboxes);
	        return ((boolean []) useLicense)[0];
		}
		catch(Exception e){
			return false;
		}
	}

	public void setViewrReady(boolean flag){
		fViewerReady = flag;
	}
	public boolean isViewerReady(){
		return fViewerReady;
	}
	
	private int getModelCount(){
		if(fViewer != null)
			return fViewer.getModelCount();
		else
			return 0;
	}
	String getModelSetName(){
		if(fViewer != null)
			return fViewer.getModelSetName();
		else
			return "";		
	}
	boolean getModelSetAuxiliaryBoolean(String strBoolean){
		if(fViewer == null)
			return false;
		Hashtable auxiliaryInfo = fViewer.getModelSetAuxiliaryInfo();
        // True only when the auxiliary map exists, contains the key and maps it to Boolean true. A
        // missing map or key gives false.
        return (auxiliaryInfo != null && auxiliaryInfo.containsKey(strBoolean)) && (((Boolean) (auxiliaryInfo.get(strBoolean))).booleanValue());
	}
	boolean isUnitCell(){
		return getModelSetAuxiliaryBoolean("someModelsHaveUnitcells");
	}
	boolean isPDB(){
		return getModelSetAuxiliaryBoolean("isPDB");
	}
	void setUnitCellEnabled(){
		fControlPanel.setUnitCellEnable(isUnitCell());
	}

	void layoutViewer(){
		// The button has no listener through createButton; this panel becomes its listener two
		// lines below, and actionPerformed handles its clicks.
		fControlButton = createButton(createImageIcon("Control.Expand"), getResourceString("Control.tooltip"), null);
		fControlButton.setBorderPainted(false);
		fControlButton.setMargin(new Insets(0, 0, 0, 0));
		fControlButton.setFocusPainted(false);
		fControlButton.addActionListener(this);
		MJPanel infoBar = new MJPanel();

		fInfoLabel = new MJLabel(" ", MJLabel.LEFT);		
		infoBar.setLayout(new BorderLayout());
		// The raised bevel with 5-pixel top and bottom padding separates the info bar from the
		// viewer above it.
		infoBar.setBorder(new CompoundBorder(new SoftBevelBorder(BevelBorder.RAISED), new EmptyBorder(5, 2, 5, 2)));
		infoBar.add(fControlButton, BorderLayout.EAST);
		infoBar.add(fInfoLabel, BorderLayout.CENTER);
		fInfoLabel.setText(getResourceString("Init.message"));
		
		add(fJMDisplay, BorderLayout.CENTER);
		add(infoBar, BorderLayout.SOUTH);
	}

	public JmolViewer getJmolViewer(){
		return fViewer;
	}
	public void createScriptWindow(){
		// Returns null whenever the panel is not inside an MJFrame, and the ScriptWindow is then
		// built with a null owner.
		Container parentFrame = SwingUtilities.getAncestorOfClass(
																		MJFrame.class,
																		this);
		fScriptWindow = new ScriptWindow(fViewer, (JFrame)parentFrame);
	}
	
	String getModelNameAt(int i){
		return fViewer.getModelName(i);
	}
	int getModelNumberAt(int i){
		return fViewer.getModelNumber(i);
	}
	/**
	 * Returns an empty string when there is no viewer. The counts are taken for the displayed
	 * model index.
	 */
	public String getModelSetInfo(){
		if(fViewer == null) return "";
		int currentModelIndex = fViewer.getDisplayModelIndex();
		int modelCount = getModelCount();
		String title = "";
		// The displayed index is zero-based, so it is shifted to a one-based number. An index of
		// -1 becomes 0, which is shown as all models.
		int currentModelNumber = currentModelIndex + 1;
		String modelText = "";
		// Only model sets with several models get the count and the model text. For example, with
		// 5 models and displayed index 2 the title ends "(5 models)" and the text reads "Model:
		// 3".
		if(modelCount > 1){
			title = fViewer.getModelSetName()+" ("+modelCount+" models)";
			if(currentModelNumber == 0)
				modelText = "Model: all";
			else
				modelText = "Model: "+currentModelNumber;
		}
		else
			title = fViewer.getModelSetName();
		return title +"     "+
					    "Atoms: " + fViewer.getAtomCountInModel(currentModelIndex) +"  "+
					    "Bonds: " + fViewer.getBondCountInModel(currentModelIndex) +"  "+
					    "Groups: " + fViewer.getGroupCountInModel(currentModelIndex) + "  "+
					    "Chains: " + fViewer.getChainCountInModel(currentModelIndex) + "  "+
					    "Polymer: " + fViewer.getPolymerCountInModel(currentModelIndex) + "  "+ modelText + "     ";
	}

	/**
	 * Toggles the control panel despite the name. The icon always shows the next action: expand
	 * after hiding, collapse after showing.
	 */
	void collapseControls(){
		if(fControlPanel.isVisible()){
			fControlPanel.setVisible(false);
			fControlButton.setIcon(createImageIcon("Control.Expand"));
		}
		else{
			fControlPanel.setVisible(true);
			fControlButton.setIcon(createImageIcon("Control.Collapse"));
		}
		revalidate();
	}

	/**
	 * One-way counterpart of collapseControls: it never hides, and does nothing when the controls
	 * are already visible.
	 */
	void expandControls(){
		if(fControlPanel.isVisible()) return;
		fControlPanel.setVisible(true);
		fControlButton.setIcon(createImageIcon("Control.Collapse"));
		revalidate();
	}
	public MJPanel getControlPanel(){
		return fControlPanel;
	}
	MJButton createButton(ImageIcon icon, String tooltip, ActionListener actionlistener){
		MJButton mjbutton = new MJButton(icon);
		mjbutton.setMargin(new Insets(0, 0, 0, 0));
		mjbutton.setToolTipText(tooltip);
		mjbutton.addActionListener(actionlistener);
		return mjbutton;
	}
	public ImageIcon createImageIcon(String s){
		return BioinfoIconEnumUtils.findIcon(sResources.getString(s + ".Icon"));
	}
	/**
	 * Blocks until the event thread has rebuilt the controls. Any exception is only printed, and
	 * then neither callback is posted.
	 */
	void updataViewerUIAfterFileLoaded(){
		try{
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run(){	
					// The model list must exist before initControls sets up the controls.
					fControlPanel.createModelList(getModelCount());
					fControlPanel.initControls();
					// Strips the previous ": name" suffix before appending, so repeated loads do
					// not stack names. For example "Console: a.pdb" becomes "Console: b.pdb".
					fScriptWindow.setTitle(fScriptWindow.getTitle().replaceFirst(": .*", "") + ": " + getModelSetName());
					setInfoText(getModelSetInfo());
					expandControls();
					setUnitCellEnabled();
					fControlPanel.setStrucureEnable(isPDB());
					// The callbacks are fired last, so MATLAB receives them after the panel shows
					// the new model set.
					MolViewerPanel.this.fireModelInfoCallback(getModelSetName(), isUnitCell(), isPDB());
					MolViewerPanel.this.fireNotifyFileLoadedCallback(fIsFileLoaded);
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Disposes the console and the control panel, after changing the viewer's mouse mode.
	 */
	public void cleanup(){
		fViewer.setModeMouse(-1);
		if(fScriptWindow != null)
			fScriptWindow.dispose();
		fControlPanel.cleanup();
	}

	/**
	 * Also switches the selection halos off.
	 */
	public void setRotateMode(){
		if(fViewer != null){
			fViewer.setModeMouse(0);
			fViewer.setSelectionHalos(false);
		}
			
	}
	/**
	 * Null or empty scripts, or a missing viewer, are ignored. Evaluation is queued on the event
	 * thread, so the method returns before the script runs.
	 */
	public void evalMVScript(final String script){
		if (script != null && !script.equals("") && fViewer != null){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){	
					fViewer.evalString(script);
				}
			});
		}
		else
			return;
	}
	/**
	 * Same rules and queuing as evalMVScript, but uses the viewer's quiet evaluation.
	 */
	public void evalMVScriptQuiet(final String script){
		if (script != null && !script.equals("") && fViewer != null){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){	
					fViewer.evalStringQuiet(script);
				}
			});
		}
		else
			return;
	}
	public void evalMVScriptT(String script){
		executeScriptAsThread(script);
	}
	/**
	 * Only the most recently started thread is kept here; earlier ones keep running unreferenced.
	 */
	ExecuteScriptThread execThread;
	/**
	 * The command is trimmed first, so a command of only whitespace starts no thread.
	 */
	void executeScriptAsThread(String strCommand){
        strCommand = strCommand.trim();
		if(strCommand.length() > 0){
			execThread = new ExecuteScriptThread(strCommand);
			execThread.start();
		}
	}
	class ExecuteScriptThread extends Thread{
		String strCommand;
		ExecuteScriptThread(String cmd){
			strCommand = cmd;
		}
		public void run(){
			try{
				// Runs off the event thread, so a long script does not block the UI. Exceptions
				// are printed, not rethrown.
				executeScript(strCommand);
			}
			catch(Exception exception){
				exception.printStackTrace();
			}
		}
	}
	void executeScript(String s){
		if(fViewer != null){
			String haltMessage = "";
			// Sampled before checkHalt is called, so the message reflects whether a script was
			// running when the halt command arrived.
			boolean wasExecuting = fViewer.isScriptExecuting();
			// A halt command is reported to the console instead of being run. haltMessage stays
			// empty only when checkHalt is false.
			if(fViewer.checkHalt(s))
			{
				if(wasExecuting)
					haltMessage = "script execution halted with " + s;
				else
					haltMessage = "no script was executing";
			}
			if(haltMessage.length() > 0){
				fScriptWindow.sendConsoleMessage(haltMessage);
			}
			else{
				fViewer.script(s);
			}
		}
	}
	/**
	 * Unlike evalMVScript, the file is evaluated synchronously on the caller's thread.
	 */
	public void evalMVFile(String fileName){
		if (fileName != null && !fileName.equals("") && fViewer != null){
			fViewer.evalFile(fileName);
		}
		else
			return;
	}
    /**
     * Names that are blank after trimming are ignored, but the name is stored and opened
     * untrimmed. The outcome reaches this class through the listener's notifyFileLoaded.
     */
    public void loadModelFile(String fileName){
		if (fileName != null && !fileName.trim().equals("")){
			fInputFileName = fileName;
			fInfoLabel.setText(getResourceString("LoadFile.message"));
			fViewer.openFile(fileName);
			try{
				// Waits until the event thread has called getOpenFileError before returning to the
				// caller.
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run(){	
						fViewer.getOpenFileError();
					}
				});
			}
			catch(Exception exception){
				exception.printStackTrace();
			}
		}
	}
	public void resetHomePosition(){
		if(fViewer != null)
			fViewer.homePosition();
	}
	//
	// Open Script Console
	//
	public void openConsole() {
		fScriptWindow.setVisible(true);
	}
	//
	// Show selection
	//
	public void showHalos(boolean flag) {
		fViewer.setSelectionHalos(flag);
		// Refreshes the viewer so the halo change is drawn at once.
		fViewer.refresh(0, "setSelectionHaloBooleanProperty");
    }
    //
    // Callback objects
    //
	public Callback getShowCallback(){
    	return fShowCallback;
	}

	public Callback getNotifyFileLoadedCallback(){
    	return fNotifyFileLoadedCallback;
	}
	
	public Callback getModelInfoCallback(){
    	return fModelInfoCallback;
	}

	public Callback getNotifyFileFailLoadedCallback(){
    	return fNotifyFileFailLoadedCallback;
	}

    //
    // Fire Callbacks
    //
	public void fireShowCallback(int whichButton, boolean flag){
    	// Wraps the arguments in ShowCallbackData, which turns the flag into "on" or "off".
    	fShowCallback.postCallback(new Object[]{new ShowCallbackData(whichButton, flag)});
	}
	public void fireModelInfoCallback(String name, boolean isUnitCell, boolean isPDB){
    	fModelInfoCallback.postCallback(new Object[]{new ModelInfoData(name, isUnitCell, isPDB)});
	}
	public void fireNotifyFileLoadedCallback(boolean isFileLoaded){
    	// The flag is autoboxed into a one-element Object array.
    	fNotifyFileLoadedCallback.postCallback(new Object[]{isFileLoaded});
	}
	public void fireNotifyFileFailLoadedCallback(String filename, String errormsg, boolean isFileLoaded){
    	fNotifyFileFailLoadedCallback.postCallback(new Object[]{new NotifyFileFailLoadedData(filename, errormsg, isFileLoaded)});
	}
	public void setShowCheckBox(int whichCheckBox, boolean flag) {
		fControlPanel.setShowCheckBox(whichCheckBox, flag);
	}
	public void copyImageToClipboard(){
		ImageSelection.setClipboard(fViewer.getScreenImage());
	}
	public void saveViewImage(String fileName, String type){
		File file = new File(fileName);
		fJMDisplay.exportViewImage(file, type);
	}
	public void saveViewPDF(String fileName){
		File file = new File(fileName);
		fJMDisplay.exportViewPDF(file);
	}
	public void printView(){
		fJMDisplay.print();
	}
	public MouseWheelListener [] getViewerMouseWheelListeners(){
		return fJMDisplay.getMouseWheelListeners();
	}

	protected void setInfoText(String s) {
        fInfoLabel.setText(s);
        fInfoLabel.setToolTipText(s);
    }
	
	public void actionPerformed(ActionEvent e){
		// Before any file has loaded successfully, clicks on the control button are ignored.
		if(e.getSource() == fControlButton){
			if(fIsFileLoaded)
				collapseControls();
		}
	}
	/**
	 * The viewer notifies this listener through these methods. UI work is queued with invokeLater,
	 * and the console is touched only when it exists.
	 */
	class ViewerStatusListener implements JmolStatusListener{
		public void setStatusMessage(String s){
			System.out.println("setStatusMessage:" + s);
		}
		public void notifyMeasurementsChanged() {
        }
		public String eval(String strEval){
            return "# 'eval' is implemented only for the applet.";
        }
		public void createImage(String fileName, Object image, int quality) {
        }
		public void setCallbackFunction(String callbackType, String callbackFunction) {
        }
		/**
		 * The first resize marks the viewer ready. The info bar then shows model details if a file
		 * is loaded, or the ready message if not.
		 */
		public void notifyResized(int width, int height) {
			setViewrReady(true);
        	 SwingUtilities.invokeLater(new Runnable(){
     	 	public void run(){					 
					if(fIsFileLoaded)
						setInfoText(getModelSetInfo());
					else
						setInfoText(getResourceString("ViewerReady.message"));
				}
			});
		}
		public void notifyFileLoaded(String fullName, String fileName, String modelName, Object clientFile, String errorMsg) {
			// An error clears the loaded flag and posts the failure callback at once. The label
			// then names fInputFileName rather than the viewer's full name.
			if (errorMsg != null) {
				fIsFileLoaded = false;
				fireNotifyFileFailLoadedCallback(fullName, errorMsg, false);
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){					 
						setInfoText("Load "+ fInputFileName +" failed.");
					}
				});
				return;
			}
			// A notification with a null file name and no error changes nothing.
			if (fileName == null) {
                return;
            }
			if (modelName != null) {
				// The flag is set before updataViewerUIAfterFileLoaded, so the loaded callback it
				// fires reports true.
				fIsFileLoaded = true;
				updataViewerUIAfterFileLoaded();
			}
		}
		public void notifyFrameChanged(int frameNo, int fileNo, int modelNo, int firstNo, int lastNo) {
			// Nothing is updated while frameNo is -2 or less; the popup only when one exists.
			boolean flag = frameNo <= -2;
			if(!flag){
            	if(fJmolPopup != null)
            		fJmolPopup.updateComputedMenus();
				// The info bar is refreshed on frame changes only after a successful load.
				if(fIsFileLoaded){
					SwingUtilities.invokeLater(new Runnable(){
						public void run(){					 
							setInfoText(getModelSetInfo());
						}
					});
				}
            }
		}
		public void notifyScriptStart(final String s, String s1){
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    if(fScriptWindow != null)
                        fScriptWindow.notifyScriptStart(s);
                }
            }
            );			
		}			

		public void sendConsoleEcho(final String s){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if(fScriptWindow != null)
						fScriptWindow.sendConsoleEcho(s);
					}
				}
				);			
		}
		public void sendConsoleMessage(final String s){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if(fScriptWindow != null)
						fScriptWindow.sendConsoleMessage(s);
        		}
			}
			);  
        }
		public void notifyScriptTermination(final String s, final int i){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if(fScriptWindow != null)
						fScriptWindow.notifyScriptTermination(s, i);
				}
			}
			);  
            return;
        }
		public void handlePopupMenu(int x, int y){
			// Shows the popup created in the constructor at the given viewer coordinates.
			fJmolPopup.show(x, y);
		}
		
		/**
		 * Treated exactly like a picked atom: the text goes to the console.
		 */
		public void notifyNewPickingModeMeasurement(int iatom, final String s){
			notifyAtomPicked(iatom, s);
		}
		public void notifyAtomPicked(int i, final String s){
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					if(fScriptWindow != null){
						fScriptWindow.sendConsoleMessage(s);
						// A newline follows each pick message, so consecutive picks stay on
						// separate lines.
						fScriptWindow.sendConsoleMessage("\n");
					};
				}
			}
			);		
        }
		public void notifyAtomHovered(int atomIndex, String strInfo){}
		public void sendSyncScript(String strScript, String appletName){
		}
 		public void showUrl(String url){}

	
		public void showConsole(boolean showConsole){
			if(fScriptWindow == null) return;
			if(showConsole)
				fScriptWindow.setVisible(true);
			else{
				fScriptWindow.setVisible(false);
			}
		}
		public void notifyNewDefaultModeMeasurement(int iatom, String s){
        // not used
        }
		/**
		 * Returns a zero-filled array sized by the absolute values of the arguments. For example,
		 * i = -3 and j = 4 give a 3 by 4 array of zeros.
		 */
		public float[][] functionXY(String s, int i, int j){
			return new float[Math.abs(i)][Math.abs(j)];
		}
	
	}
	
	/*
	 * Inner class needed for AWTUtilities
	 */
	static class MolViewerInitializer implements AWTUtilities.InvocationRunnable{
		/**
		 * Called by AWTUtilities.invokeAndWait in getMolViewerPanel, so the constructor runs on
		 * the event thread.
		 */
		public Object runWithOutput(){
			return new MolViewerPanel();
		}
	}
	/*
	 * Inner class needed for Callback
	 */
	static class ShowCallbackData{
		/**
		 * item is the button index given to fireShowCallback, and state is "on" or "off".
		 */
		public int item;
		public String state = "off";

		public ShowCallbackData(int whichButton, boolean flag) {
			item = whichButton;
			if(flag)
				state = "on";
		}
	}
	/**
	 * Carries the model set name and the unit-cell and PDB flags for the model-info callback.
	 */
	static class ModelInfoData{
		public String name = "";
		public boolean isunitcell = true;
		public boolean ispdb = true;

		public ModelInfoData(String modelSetName, boolean isUnitCell, boolean isPDB) {
			name = modelSetName;
			isunitcell = isUnitCell;
			ispdb = isPDB;
		}
	}
	/**
	 * Carries the viewer's full file name, its error text and a loaded flag; notifyFileLoaded
	 * always passes false for that flag.
	 */
	static class NotifyFileFailLoadedData{
		public String filename = "";
		public String errormsg = "";
		public boolean loaded = false;

		public NotifyFileFailLoadedData(String filenamei, String errormsgi, boolean done) {
			filename = filenamei;
			errormsg = errormsgi;
			loaded = done;
		}
	}
}
