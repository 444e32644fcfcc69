package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.jgoodies.forms.builder.PanelBuilder;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.mathworks.jmi.CompletionObserver;
import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.MatlabPath;
import com.mathworks.mwswing.MJButton;
import com.mathworks.mwswing.MJDialog;
import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJFrame;
import com.mathworks.mwswing.MJLabel;
import com.mathworks.mwswing.MJRadioButton;
import com.mathworks.mwswing.MJTextField;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;

/**
 * Window that allow users to specify the biomap variable name, sequence name
 * Users can choose a sequence from local file, or they can choose from workspace variable
 */
public class ImportBioMapDialog extends MJDialog {

	/**
	 * Action commands matched by SequenceRadioButtonListener to enable or disable the browse
	 * button.
	 */
	private static final String SEQUENCE_FILE_TYPE = "AsFile";
	private static final String SEQUENCE_VARIABLE_TYPE ="AsVariable";

	private MJTextField fBiomapVariableTextField;
	private MJTextField fSequenceFileTextField;
	private MJButton fSequenceFileButton;

	private MJRadioButton fSequenceFileRadio;
	private MJRadioButton fSequenceVariableRadio;
	private ButtonGroup fSequenceGroup;

	private MJButton fImportButton;
	private MJButton fCancelButton;

	/** The constant listening to the sequenceTypeRadioButtons. */
	private SequenceRadioButtonListener fSequenceRadioButtonListener = new SequenceRadioButtonListener();

	/** the open dir for the sequence */
	private File fSequenceOpenDir;

	/** parent frame. */
	private MJFrame fFrame;

	/** keep the current biomap variable until the task complete */
	private String fCurrentBioMapVariable;
	/**
	 * Kept so the fields can be refilled with the submitted values if the import reports an error.
	 */
	private String fCurrentSequenceName;

	/**
	 * Creates a new instance of ImportBioMapDialog
	 * @param frame MJFrame
	 */
    public ImportBioMapDialog(MJFrame frame) {
		// Modal: the owner frame is blocked until the dialog is disposed.
		super(frame, true);
		fFrame = frame;
		setLocationRelativeTo(frame);
		initComponents();
	}

	private void initComponents() {
		setTitle(GenomeUtils.getResourceString("IMPORT.Dialog.Title"));
		setName(BrowserComponentNames.IMPORT_BIOMAP_DIALOG.name());
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		/* biomap variable */
		fBiomapVariableTextField = new MJTextField(20);
		fBiomapVariableTextField.setName(BrowserComponentNames.BIOMAP_VARIABLE_TEXTFIELD.name());

		/* reference sequence */
		fSequenceFileTextField = new MJTextField(20);
		fSequenceFileTextField.setName(BrowserComponentNames.SEQUENCE_FILE_TEXTFIELD.name());

		fSequenceFileButton = new MJButton("...");
		fSequenceFileButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sequenceFileButtonActionPerformed(evt);
			}
		});

		fSequenceFileRadio = new MJRadioButton("As FASTA file");
		fSequenceFileRadio.setName(BrowserComponentNames.SEQUENCE_FILE_RADIO.name());
		fSequenceFileRadio.setActionCommand(SEQUENCE_FILE_TYPE);
		fSequenceFileRadio.addActionListener(fSequenceRadioButtonListener);
		// File mode is the default, which matches the browse button starting enabled.
		fSequenceFileRadio.setSelected(true);

		fSequenceVariableRadio = new MJRadioButton("As workspace variable");
		fSequenceVariableRadio.setName(BrowserComponentNames.SEQUENCE_VARIABLE_RADIO.name());
		fSequenceVariableRadio.setActionCommand(SEQUENCE_VARIABLE_TYPE);
		fSequenceVariableRadio.addActionListener(fSequenceRadioButtonListener);

		fSequenceGroup = new ButtonGroup();
		fSequenceGroup.add(fSequenceFileRadio);
		fSequenceGroup.add(fSequenceVariableRadio);

		/* import button */
		fImportButton = new MJButton("Import");
		fImportButton.setName(BrowserComponentNames.IMPORT_BUTTON.name());
		fImportButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				importButtonActionPerformed(evt);
			}
		});

		/* Cancel button */
		fCancelButton = new MJButton("Cancel");
		fCancelButton.setName(BrowserComponentNames.CANCEL_BUTTON.name());
		fCancelButton.setRequestFocusEnabled(false);
		fCancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		// The file chooser starts in the MATLAB current directory until a file is picked.
		setSequenceOpenDirectory(MatlabPath.getCurrentDirectory());

		getContentPane().add(buildPanel());

		pack();
	}

	/**
	 * build the panel for this dialog
	 * @return JComponent
	 */
	private JComponent buildPanel() {

        // Odd rows hold content and even rows are gaps, so rowNum steps by 2. Column 3 grows with
        // a 75dlu minimum; column 5 holds the browse button.
        PanelBuilder builder = new PanelBuilder(new FormLayout("p, 3dlu, 75dlu:grow, 5dlu, p",
											"p, 4dlu, p, 4dlu, p, 3dlu, p, 5dlu, p"));
		builder.setDefaultDialogBorder();

		CellConstraints cc = new CellConstraints();

		int rowNum = 1;
		builder.add(new MJLabel(GenomeUtils.getResourceString("IMPORT.Variable.Label")), cc.xyw(1, rowNum, 5));

		rowNum += 2;
		builder.add(new MJLabel("Biomap variable:"), cc.xy(1, rowNum));
		builder.add(fBiomapVariableTextField, cc.xy(3, rowNum));

		rowNum += 2;
		builder.add(new MJLabel("Reference sequence source:"), cc.xy(1, rowNum));
		builder.add(fSequenceFileTextField, cc.xy(3, rowNum));
		builder.add(fSequenceFileButton, cc.xy(5, rowNum));

		rowNum += 2;
		PanelBuilder radioBuilder = new PanelBuilder(new FormLayout("p, 3dlu, p", "p"));
		radioBuilder.add(fSequenceFileRadio, cc.xy(1, 1));
		radioBuilder.add(fSequenceVariableRadio, cc.xy(3, 1));
		// The radio panel spans columns 2 and 3, starting in the gap column.
		builder.add(radioBuilder.getPanel(), cc.xywh(2, rowNum, 2, 1));

		rowNum += 2;
		builder.add(ButtonBarFactory.buildOKCancelBar(fImportButton, fCancelButton), cc.xyw(1, rowNum, 5));

		return builder.getPanel();
	}

	/**
	 * setSequenceOpenDirectory
	 *
	 * @param openDir File
	 */
	private void setSequenceOpenDirectory(File openDir) {
		fSequenceOpenDir = openDir;
	}

	/**
	 * getSequenceOpenDirectory
	 *
	 * @return File
	 */
	private File getSequenceOpenDirectory() {
		return fSequenceOpenDir;
	}

	/**
	 * Close the dialog when hitting cancel button
	 * @param evt ActionEvent
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		setVisible(false);
		cleanup();
	}

	/**
	 * cleanup
	 */
	private void cleanup() {

		// Drops the parent reference before disposing; used by Cancel and by a successful import.
		fFrame = null;
		dispose();
	}


	/**
	 * 1. Gets the biomap variable name.
	 * 2. Gets the sequence file or variable name.
	 * 3. Invokes ngsbrowser with both names.
	 *
	 * @param evt ActionEvent
	 */
	private void importButtonActionPerformed(ActionEvent evt) {

		String text = fBiomapVariableTextField.getText();
		// Empty or whitespace-only names are rejected with an error and the dialog stays open.
		if(SVMessageUtil.isOnlyWhiteSpace(text)){
	    	SVMessageUtil.error(fFrame,
 			   GenomeUtils.getResourceString("IMPORT.Error.Title"),
 			   "No BioMap variable name is specified.");
	    	return;
		}
		fCurrentBioMapVariable = text;

		text = fSequenceFileTextField.getText();
		if(SVMessageUtil.isOnlyWhiteSpace(text)){
			// The message follows the selected radio because the same field holds either a file
			// path or a variable name.
			String message = "";
			if(fSequenceFileRadio.isSelected()){
				message = "No sequence file name is specified.";
			}
			else{
				message = "No sequence variable name is specified.";
			}
	    	SVMessageUtil.error(fFrame,
 			   GenomeUtils.getResourceString("IMPORT.Error.Title"),message);
	    	return;
		}
		fCurrentSequenceName = text;

		getBioMapFromMatlab(fCurrentBioMapVariable, fCurrentSequenceName, new BioMapHandler());

	}

	/**
	 * get the sequence file name
	 * @param evt ActionEvent
	 */
	private void sequenceFileButtonActionPerformed(ActionEvent evt) {
		MJFileChooserPerPlatform fc = new MJFileChooserPerPlatform();

		fc.setCurrentDirectory(getSequenceOpenDirectory());
		fc.showOpenDialog(this);
		// Only an approved choice changes anything; the remembered directory moves only when a
		// file was actually selected.
		if (fc.getState() == MJFileChooserPerPlatform.APPROVE_OPTION) {
			File selectedFile = fc.getSelectedFile();
			if (selectedFile == null) {
				fSequenceFileTextField.setText(null);
			}
			else {
				setSequenceOpenDirectory(fc.getCurrentDirectory());
				fSequenceFileTextField.setText(selectedFile.getAbsolutePath());
			}
		}
	}

	/**
	 * call ngsbrowser to import the biomap from the Matlab workspace
	 * @param biomapVariable String name of biomap variable in Matlab workspace
	 * @param referenceSequence String name of sequence file or variable
	 * @param handler CompletionObserver action to be done after the task is completed
	 */
	private void getBioMapFromMatlab(String biomapVariable, String referenceSequence, CompletionObserver handler){
		// Calls ngsbrowser with the two names plus the IsVariable option, true when the variable
		// radio is selected at call time. The result goes to the handler, not back to this method.
		GenomeUtils.doFeval("ngsbrowser",
							new Object[]{biomapVariable,referenceSequence, "IsVariable", new Boolean(fSequenceVariableRadio.isSelected())},
							1, handler);
	}

	/**
	 * Class that handle the ActionListener properties for the sequence type radio buttons.
	 */
	class SequenceRadioButtonListener implements ActionListener {

		/**
		 * actionPerformed
		 *
		 * @param evt ActionEvent
		 */
		public void actionPerformed(ActionEvent evt) {

			if (evt.getActionCommand().equals(SEQUENCE_FILE_TYPE)) {
				fSequenceFileButton.setEnabled(true);
			}
			else if (evt.getActionCommand().equals(SEQUENCE_VARIABLE_TYPE)) {

				// In variable mode the browse button is disabled; the text field stays editable
				// for typing the variable name.
				fSequenceFileButton.setEnabled(false);
			}
		}
	}

	/**
	 * CompletionObserver for calling the script to get biomap from Matlab
	 */
	private class BioMapHandler implements CompletionObserver {


		/**
		 * completed
		 *
		 * @param status int
		 * @param objReturned Object
		 */
		public void completed(int status, Object objReturned) {

			// Check if submission was successful
			boolean didSucceed = (Matlab.getExecutionStatus(status) == 0);
			// A nonzero execution status only logs; the dialog stays open with its fields
			// unchanged.
			if (!didSucceed) {
				GenomeUtils.log("ImportBioMap", 1,  "Import BioMap failted");
				return;
			}

			GenomeUtils.log("ImportBioMap", 2,  "Import BioMap successed");

			// A successful call returns a string: empty means the import worked and the dialog
			// closes, otherwise it is an error message shown to the user, after which the
			// submitted names are put back.
			String error = (String)objReturned;
			if(!error.equals("")){
				error = SVMessageUtil.getFinalErrorMessage(error);
		    	SVMessageUtil.error(fFrame,
	 			   GenomeUtils.getResourceString("IMPORT.Error.Title"),
	 			   error);
		    	fBiomapVariableTextField.setText(fCurrentBioMapVariable);
		    	fSequenceFileTextField.setText(fCurrentSequenceName);

			}
			else{
				cleanup();
			}
	 	}
	}

}
