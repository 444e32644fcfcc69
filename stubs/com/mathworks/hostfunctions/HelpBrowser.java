/*
 * Stand-in for the host's help browser: it cannot show the host's pages, so one plain window says
 * which page it would open.
 */
package com.mathworks.hostfunctions;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

public final class HelpBrowser {

    private static JFrame sFrame;
    private static JLabel sLabel;

    private HelpBrowser() {
    }

    /** Shows which page would open; returns null, as the host's help functions give no output. */
    public static Object show(String page) {
        final String text = "The help browser would open " + page + ".";
        System.out.println(text);
        SwingUtilities.invokeLater(() -> {
            if (sFrame == null || !sFrame.isDisplayable()) {
                sFrame = new JFrame("Help Browser (stand-in)");
                sLabel = new JLabel("", SwingConstants.CENTER);
                sFrame.add(sLabel);
                sFrame.setSize(520, 120);
                sFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            }
            sLabel.setText(text);
            sFrame.setVisible(true);
            sFrame.toFront();
        });
        return null;
    }
}
