/*
 * Shows the selected read's name, base and position in a status bar that the controller updates as
 * a registered view. The constructor registers with the controller, names the component, then
 * builds the fields and fills them with placeholders. After that, modelPropertyChange sends each
 * of three property names to its own field.
 */
package com.mathworks.toolbox.bioinfo.genome.browser.gui;

import com.mathworks.mwswing.MJStatusBar;
import com.mathworks.toolbox.bioinfo.api.IView;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserComponentNames;
import com.mathworks.toolbox.bioinfo.genome.browser.BrowserController;

import java.beans.PropertyChangeEvent;

public class BrowserStatusBar extends MJStatusBar implements IView {

   private MJStatusBar.LabeledField fSelectedReadInfoField;
   private MJStatusBar.Field fSelectedReadNameField;

   public BrowserStatusBar(BrowserController viewController) {
      viewController.addView(this);

      setName(BrowserComponentNames.GENOME_BROWSER_STATUSBAR.name());

      initStatusBar();
   }

   private void initStatusBar() {
      fSelectedReadNameField = new MJStatusBar.Field("SelectedReadName", 20, true);
      // Labels and widths pair by index, so slot 0 is Base at width 20 and slot 1 is Pos at width
      // 80; modelPropertyChange writes these slots by the same indices.
      fSelectedReadInfoField = new MJStatusBar.LabeledField(new String[]{"Base","Pos"},new int[]{20,80},true);

      add(fSelectedReadNameField);
      add(fSelectedReadInfoField);

      // Null fills the placeholder text, so the fields read "Read name" with blank values until
      // the first event arrives.
      updateStatusInfo(null);
   }

   private void updateStatusInfo(String selectedReadName) {
      if (selectedReadName == null) {
         fSelectedReadNameField.setText("Read name");
         fSelectedReadInfoField.setValue(0, " ");
         fSelectedReadInfoField.setValue(1, " ");
      }
   }

   public void cleanup() {
   }

   @Override
   public void modelPropertyChange(PropertyChangeEvent event) {
      // Each value is cast to String, so these events must carry String values; other property
      // names are ignored.
      if (event.getPropertyName().equals("StatusReadName")){
         fSelectedReadNameField.setText((String) event.getNewValue());
      } else if  (event.getPropertyName().equals("StatusReadBase")){
         fSelectedReadInfoField.setValue(0, (String) event.getNewValue());
      } else if  (event.getPropertyName().equals("StatusBasePosition")){
         fSelectedReadInfoField.setValue(1, (String) event.getNewValue());
      }
   }
}
