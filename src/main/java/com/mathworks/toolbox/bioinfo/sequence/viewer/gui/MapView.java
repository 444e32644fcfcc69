package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJPanel;
import com.mathworks.toolbox.bioinfo.sequence.util.ViewerDecoration;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;

/**
 * The map (overview) of the whole sequence with its ORF and CDS rows, the labels of the rows at the
 * left, and a tool bar for the map's own zoom.
 */
public class MapView extends AbstractView {
    private final MJPanel fToolbarPanel = new MJPanel(new FlowLayout(FlowLayout.LEFT, 2, 1));

    public MapView(MapViewManager.MapPlotter plotter) {
        super(plotter, false);
        MJPanel top = new MJPanel(new BorderLayout());
        top.add(new ViewerDecoration("Map View"), BorderLayout.NORTH);
        fToolbarPanel.setBackground(Color.white);
        top.add(fToolbarPanel, BorderLayout.CENTER);
        add(top, BorderLayout.NORTH);
    }

    public Container getToolbarPanel() {
        return fToolbarPanel;
    }
}
