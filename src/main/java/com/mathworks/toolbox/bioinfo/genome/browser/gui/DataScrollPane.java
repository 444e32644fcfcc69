package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.mwswing.MJScrollPane;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserViewModel;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DebugGraphics;

/**
 * Scroll pane for the data view
 */
public class DataScrollPane extends MJScrollPane {

	 DataView fDataView;

	 public  void setViewportView(Component component) {

		super.setViewportView(component);
		// The view must be a DataView; the cast fails after the superclass has already installed
		// it.
		fDataView = (DataView) component;
		initScrollPane();
	 }

	 public String getName() {

	 	return fDataView.getName();
	 }

	public DataPanel getDataPanel(){
	 	return fDataView.getDataPanel();
	}

	/**
	 * Shrink the scroll panel height to minimum such that the all tracks can still be shown
	 * The height of the scrollPanel is changed only when the sum of heights of all tracks is smaller than
	 * the height of the viewport
	 */
	public void minimizeHeight(){

		int minHeight = fDataView.getPreferredPanelHeight();
		// Only shrinks, never grows: tracks totalling 60 px in a 300 px viewport give a height of
		// 60.
		if(minHeight < fDataView.getViewportHeight()){
			this.setSize(this.getWidth(), minHeight);
		}
	}

	/**
	 * Runs on every setViewportView, so these settings are reapplied each time.
	 */
	private void initScrollPane() {

		// Default scroll policies need to be set here
		setHorizontalScrollBarPolicy(MJScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		setVerticalScrollBarPolicy(MJScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		setFocusTraversalPolicyProvider(true);
		setDoubleBuffered(true);
		setBorder(BorderFactory.createLineBorder(BrowserViewModel.DEFAULT_GRAY));
		setDebugGraphicsOptions(DebugGraphics.NONE_OPTION);
		setMinimumSize(new Dimension(100, 100));
		setOpaque(false);

	}

}
