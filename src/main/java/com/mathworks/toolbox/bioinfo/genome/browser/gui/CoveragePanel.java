package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.toolbox.bioinfo.api.AbstractViewPanel;
import com.mathworks.toolbox.bioinfo.genome.GenomeUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;
import com.mathworks.toolbox.bioinfo.genome.browser.renderer.RenderUtils;
import com.mathworks.toolbox.bioinfo.genome.browser.track.CoverageTrack;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;

public class CoveragePanel extends AbstractViewPanel {

   private static final int TRACK_OFFSET = 15; // in pixels

   private BrowserController fViewController;
   private CoverageTrack fCoverageTrack;

   private int fDataPanelWidth;
   /**
    * Stays -1 until a MousePositionInPixels event arrives, and is passed unchanged to the track
    * renderer and the mouse line.
    */
   private int fDataPanelMouseX = -1;

   private ViewListener fViewListener, fDefaultViewListener;


   private boolean fBlankView = true;

   public CoveragePanel(BrowserController viewController) {
      fViewController = viewController;
      fViewController.addView(this);

      initView();
   }

   private void initView() {
      setName(BrowserComponentNames.COVERAGE_PANEL.name());
      setBackground(Color.WHITE);
      setLayout(new BorderLayout());
      // make the panel a fixed height
      setPreferredSize(new Dimension(200, 45));
      setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
   }

   private void updateBlankView(boolean blankView) {
      fBlankView = blankView;
      if (!fBlankView) {
         this.setBackground(new Color (200, 255, 200 ));
      } else {
         this.setBackground(Color.WHITE );
      }
   }


   @Override
   protected void paintComponent(Graphics g) {
      super.paintComponent(g);
      // A blank view paints only the background and skips both the track and the mouse line.
      if (fBlankView) {
         return;
      }
      // Draws on a copy, so disposing it leaves the caller's Graphics untouched.
      Graphics2D g2d = (Graphics2D) g.create();

      // We select the coverage track for rendering
      if (fCoverageTrack != null) {
         // The preferred height of the track, regardless of the visibility.
         int preferredHeight = fCoverageTrack.getHeight();
         // The top 15 pixels stay empty above the track.
         int y = TRACK_OFFSET;
         int x = 0;
         if (fCoverageTrack.isVisible()) {
            // If the drawing panel is taller than the track display,
            // then stretch the track to fill for better user experience
            int height = Math.max(getHeight() - TRACK_OFFSET, preferredHeight);
            Rectangle region = new Rectangle(x, y, fDataPanelWidth, height);
            fCoverageTrack.render(g2d, region, fDataPanelMouseX);
         }
      }
      
      // Draw the mouse position line.
      RenderUtils.drawMousePositionLine(g2d, fDataPanelMouseX, getHeight());
      g2d.dispose();
   }

   public void setViewListener(final ViewListener listener) {
      GenomeUtils.invokeAndWait(new Runnable() {
         @Override
         public void run() {

            // we initialize the default listener if it is not already initialize.
            if (fDefaultViewListener == null) {
               // The first listener passed in becomes the default, and a later null restores it.
               // If the first call passes null, no listener is ever registered.
               fDefaultViewListener = listener;
            }

            // we remove the current listener.
            if (fViewListener != null) {
               // The old listener is removed before the field is replaced, so it stops getting key
               // and mouse events.
               removeKeyListener(fViewListener);
               removeMouseListener(fViewListener);
               removeMouseMotionListener(fViewListener);

            }
            // we set the new listener. if the provided listener is null,
            // then we pick the default listener.
            fViewListener = (listener == null) ? fDefaultViewListener : listener;

            if (fViewListener != null) {
               fViewListener.showCursor();

               // we register the new listener.
               addKeyListener(fViewListener);
               addMouseListener(fViewListener);
               addMouseMotionListener(fViewListener);
            }

         }
      });
   }

   public void setCoverageTrack(CoverageTrack coverageTrack) {
      // No repaint is requested here, so the new track appears on the next paint.
      fCoverageTrack = coverageTrack;
   }

   private void updateDataPanelMouseX(int mouseX) {
      fDataPanelMouseX = mouseX;
   }

   @Override
   public void modelPropertyChange(PropertyChangeEvent event) {
      if (event.getPropertyName().equals("DataPanelWidth")) {
         // A missing or non-Integer value fails here, on unboxing or on the cast.
         fDataPanelWidth = (Integer) event.getNewValue();
      } else if (event.getPropertyName().equals("MousePositionInPixels")) {
         updateDataPanelMouseX((Integer) event.getNewValue());
      } else if (event.getPropertyName().equals("BlankView")) {
         updateBlankView((Boolean) event.getNewValue());
      }
      
      // Any event, including one with an unknown property name, triggers a relayout and repaint.
      revalidate();
      repaint();
   }

}
