package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.ViewTrackModel;
import com.mathworks.toolbox.bioinfo.genome.browser.track.AbstractTrack;

import java.awt.BorderLayout;

/**
 * This is the scrollable view in the middle of the GenomeBrowser. It shows the data tracks in
 * accordance with the browser state <br>
 * Operations on the data panel are defined in the DataPanelListener class
 */
public class DataView extends ScrollableView
{
    private String fName = null;
    private DataPanel fDataPanel;

    /**
     * Creates a new instance of DataView
     * @param controller BrowserController
     * @param model ViewTrackModel
     */
    public DataView(BrowserController controller, ViewTrackModel model)
    {
        fName = GenomeUtils.getResourceString("DataPanel.Name");
        initView(controller, model);
    }

    /**
     * Return the name of this view
     *
     * @return String
     */
    public String getName()
    {
        return fName;
    }


    /**
     * get a handle to the data panel in this view
     *
     * @return DataPanel
     */
    public DataPanel getDataPanel()
    {
        return fDataPanel;
    }

    /**
     * Get the total heights of all visible tracks in the data panel. If the height is smaller than
     * 20 pixels, 20 will be returned.
     *
     * @return int pixel height
     */
    public int getPreferredPanelHeight()
    {
        int minHeight = 0;

        // Hidden tracks are skipped and the result is at least 20: no visible tracks gives 20,
        // heights 12 and 30 give 42. Not usable after dispose, which nulls fDataPanel.
        for (AbstractTrack track : fDataPanel.getAllTracks())
        {
        	if(track.isVisible()){
        		minHeight += track.getHeight();
        	}
        }
        return Math.max(20, minHeight);
    }

    /**
     * initialize this view
     *
     * @param  controller    BrowserController
     * @param  model         ViewTrackModel
	 */
    private void initView(BrowserController controller, ViewTrackModel model)
	{
        setLayout(new BorderLayout());
        // The DataPanel is added directly to this ScrollableView; DataPanelListener relies on that
        // parent when it casts getParent().
        fDataPanel = new DataPanel(controller, model);
        add(fDataPanel, BorderLayout.CENTER);
	}

    /**
     * dispose()
     *
     */
    public void dispose()
    {
        // The null check makes repeated calls harmless.
        if (fDataPanel != null)
        {
            fDataPanel.dispose();
            fDataPanel = null;
        }
    }
}
