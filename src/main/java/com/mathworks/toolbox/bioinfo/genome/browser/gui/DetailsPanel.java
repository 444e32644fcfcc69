package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.mwswing.MJEditorPane;
import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.bioinfo.api.AbstractViewPanel;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * DetailsPanel displays the text information of an entry specified by the user.
 * It responds to the property change of the detailed text, then update its textarea.
 *
 */
public class DetailsPanel extends AbstractViewPanel   {
	private MJEditorPane fDetailsTextArea;
	private BrowserController fViewController;
	private String fDefaultString;

	/**
	 * The text area stays null until a BlankView event with false arrives, so getTextPanel returns
	 * null before then.
	 */
	private boolean fBlankView = true;

	/**
	 * Creates a details panel with the specified controller
	 * @param controller BrowserController
	 */
	public DetailsPanel(BrowserController controller) {
		fViewController = controller;
		fViewController.addView(this);
		initView();
	}


	private void initView() {
		setName(BrowserComponentNames.DETAILS_PANEL.name());
		setBackground(Color.white);
		setLayout(new BorderLayout());
		setPreferredSize(new Dimension(200, 100));

	}

	/**
	 * blankView
	 *
	 * @param blankView boolean
	 */
	private void updateBlankView(boolean blankView) {
		fBlankView = blankView;
		// Each false event builds and adds a new editor pane and scroll pane; true only records
		// the flag and removes nothing.
		if (!fBlankView) {
			fDefaultString = "";
			fDetailsTextArea = new MJEditorPane();
			fDetailsTextArea.setContentType("text/plain");
			fDetailsTextArea.setText(fDefaultString);
			fDetailsTextArea.setEditable(false);
			fDetailsTextArea.setFont(new Font("Verdana", Font.PLAIN, 10));
			fDetailsTextArea.setForeground(Color.BLACK);
			fDetailsTextArea.setBackground(new Color(250, 250, 204));
			fDetailsTextArea.setName(BrowserComponentNames.DETAILS_EDITORPANE.name());

			MJScrollPane scrollPane = new MJScrollPane(fDetailsTextArea);
			scrollPane.setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setVerticalScrollBarPolicy(MJScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setBorder(BorderFactory.createLoweredBevelBorder());
			scrollPane.setDoubleBuffered(true);
			scrollPane.setMinimumSize(new Dimension(160, 100));
			scrollPane.setPreferredSize(new Dimension(1000, 100));

			add(scrollPane, BorderLayout.CENTER);

		}
	}

	/**
	 * getTextPanel
	 *
	 * @return JComponent
	 */
	public JComponent getTextPanel() {
		return fDetailsTextArea;
	}

	/**
	 * setDetailsStringBuffer
	 *
	 * @param s StringBuffer
	 */
	public void setDetailsStringBuffer(StringBuffer s) {
		// Replaces the whole text, as plain text, and needs the text area to exist.
		fDetailsTextArea.setContentType("text/plain");
		fDetailsTextArea.setText(s.toString());
	}

	@Override
	public void modelPropertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("DetailsText")) {
			StringBuffer s = (StringBuffer) evt.getNewValue();
			fDetailsTextArea.setContentType("text/html");
			fDetailsTextArea.setText("<span style=\"font-family:sans-serif; font-size: 0.75em\">" + s.toString() + "</html></span>");
		}
		else if (evt.getPropertyName().equals("BlankView")) {
			updateBlankView(((Boolean) evt.getNewValue()).booleanValue());
		}
	}
}
