/*
 * Stand-in for the host's preferences dialog: a plain modal dialog that shows the preference panel
 * registered for a node (the host's preferences registry: PANELS below) through the panel class's
 * static hooks createPrefsPanel(), validatePrefsPanel() and commitPrefsChanges(boolean): OK calls
 * validate and, when it passes, commit(true) and closes; Cancel calls commit(false) and closes.
 */
package com.mathworks.mlservices;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.lang.reflect.Method;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class MLPrefsDialogServices {

    /** Preference node name -> class holding the static hooks of its panel. */
    private static final String[][] PANELS = {
        {"Bioinformatics Tools", "com.mathworks.toolbox.bioinfo.genome.browser.GenomeBrowserPrefPanel"},
    };

    public static void showLastPrefsDialog(String node) {
        try {
            Class<?> hooks = null;
            for (String[] panel : PANELS) {
                if (panel[0].equals(node)) {
                    hooks = Class.forName(panel[1]);
                }
            }
            if (hooks == null) {
                return;
            }
            final Method validate = hooks.getMethod("validatePrefsPanel");
            final Method commit = hooks.getMethod("commitPrefsChanges", boolean.class);
            JComponent content = (JComponent) hooks.getMethod("createPrefsPanel").invoke(null);
            Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            final JDialog dialog = new JDialog(owner, "Preferences: " + node, JDialog.ModalityType.APPLICATION_MODAL);
            JButton ok = new JButton("OK");
            JButton cancel = new JButton("Cancel");
            ok.addActionListener(e -> {
                try {
                    if ((Boolean) validate.invoke(null)) {
                        commit.invoke(null, true);
                        dialog.dispose();
                    }
                } catch (ReflectiveOperationException ex) {
                    ex.printStackTrace();
                }
            });
            cancel.addActionListener(e -> {
                try {
                    commit.invoke(null, false);
                } catch (ReflectiveOperationException ex) {
                    ex.printStackTrace();
                }
                dialog.dispose();
            });
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttons.add(ok);
            buttons.add(cancel);
            dialog.getContentPane().add(content, BorderLayout.CENTER);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            dialog.getRootPane().setDefaultButton(ok);
            dialog.pack();
            dialog.setLocationRelativeTo(owner);
            dialog.setVisible(true);
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
    }
}
