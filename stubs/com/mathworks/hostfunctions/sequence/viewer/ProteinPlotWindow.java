/*
 * Plain stand-in for the host's protein plot tool, which cannot run here: a window that plots one
 * property of the protein it is given (Kyte-Doolittle hydropathy, averaged over 9 residues). Each
 * window has a numeric handle; the host closes it by that handle.
 */
package com.mathworks.hostfunctions.sequence.viewer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

final class ProteinPlotWindow {

    private static final String RESIDUES = "ARNDCQEGHILKMFPSTWYV";
    private static final double[] HYDROPATHY = {1.8, -4.5, -3.5, -3.5, 2.5, -3.5, -3.5, -0.4, -3.2,
        4.5, 3.8, -3.9, 1.9, 2.8, -1.6, -0.8, -0.7, -0.9, -1.3, 4.2};
    private static final int WINDOW = 9;

    private static final Map<Double, JFrame> sOpen = new HashMap<>();
    private static double sNextHandle = 1;

    private ProteinPlotWindow() {
    }

    /** Opens a plot of seq and answers its handle. */
    static synchronized double open(final String seq) {
        final double handle = sNextHandle++;
        final double[] profile = profile(seq);
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame("Protein Plot: Hydropathy (Kyte & Doolittle)");
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.setContentPane(new PlotPanel(profile));
            frame.pack();
            frame.setLocationRelativeTo(null);
            frame.setVisible(true);
            synchronized (ProteinPlotWindow.class) {
                sOpen.put(handle, frame);
            }
        });
        return handle;
    }

    /** Closes the plot with this handle, if it is still open. */
    static void close(final double handle) {
        SwingUtilities.invokeLater(() -> {
            JFrame frame;
            synchronized (ProteinPlotWindow.class) {
                frame = sOpen.remove(handle);
            }
            if (frame != null) {
                frame.dispose();
            }
        });
    }

    /** The mean hydropathy of each window of 9 residues (unknown letters count as 0). */
    static double[] profile(String seq) {
        String upper = seq.toUpperCase();
        int count = Math.max(0, upper.length() - WINDOW + 1);
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            double sum = 0;
            for (int k = 0; k < WINDOW; k++) {
                int r = RESIDUES.indexOf(upper.charAt(i + k));
                sum += r < 0 ? 0 : HYDROPATHY[r];
            }
            values[i] = sum / WINDOW;
        }
        return values;
    }

    private static final class PlotPanel extends JPanel {
        private final double[] fProfile;

        PlotPanel(double[] profile) {
            fProfile = profile;
            setBackground(Color.white);
            setPreferredSize(new Dimension(560, 320));
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            Graphics2D g2 = (Graphics2D) g;
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            int left = 50;
            int top = 20;
            int width = getWidth() - left - 20;
            int height = getHeight() - top - 40;
            double max = 4.5;
            g2.setColor(Color.gray);
            g2.drawRect(left, top, width, height);
            int zero = top + height / 2;
            g2.drawLine(left, zero, left + width, zero);
            g2.setColor(Color.black);
            g2.drawString(String.valueOf(max), 10, top + 5);
            g2.drawString("0", 30, zero + 5);
            g2.drawString(String.valueOf(-max), 5, top + height + 5);
            g2.drawString("Residue (window of " + WINDOW + ")", left + width / 2 - 60, getHeight() - 10);
            if (fProfile.length == 0) {
                g2.drawString("The sequence is shorter than the window.", left + 10, zero - 10);
                return;
            }
            Path2D.Double line = new Path2D.Double();
            for (int i = 0; i < fProfile.length; i++) {
                double x = left + (fProfile.length == 1 ? 0.5 : (double) i / (fProfile.length - 1)) * width;
                double y = zero - fProfile[i] / max * (height / 2.0);
                if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
            }
            g2.setColor(Color.blue);
            g2.setStroke(new BasicStroke(1.5f));
            g2.draw(line);
        }
    }
}
