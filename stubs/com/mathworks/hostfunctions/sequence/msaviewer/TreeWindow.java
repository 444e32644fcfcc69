/*
 * Stand-in for the host's phylogenetic tree window used by the alignment viewer's View Tree: it
 * computes p-distances over the aligned columns of the rows it is given, builds a UPGMA tree and
 * shows it as Newick text in a plain window. It is not the host's tree viewer.
 */
package com.mathworks.hostfunctions.sequence.msaviewer;

import java.awt.Font;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class TreeWindow {

    public static final String TITLE = "Phylogenetic Tree";

    private TreeWindow() {
    }

    /** Opens the window on the tree of the {name, gapped sequence} rows; "" or the error text. */
    static String viewTree(String[][] rows) {
        if (rows == null || rows.length < 2) {
            return "At least two sequences are needed to build a tree.";
        }
        String newick = upgma(rows);
        String text = "UPGMA tree of " + rows.length + " sequences (p-distance over aligned columns)\n\n"
                + newick + "\n";
        SwingUtilities.invokeLater(() -> {
            JFrame frame = new JFrame(TITLE);
            JTextArea area = new JTextArea(text, 8, 60);
            area.setEditable(false);
            area.setLineWrap(true);
            area.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            frame.add(new JScrollPane(area));
            frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
            frame.pack();
            frame.setVisible(true);
        });
        return "";
    }

    /** Fraction of differing residues over the columns where neither row has a gap (1 if none). */
    static double distance(String a, String b) {
        int compared = 0;
        int differ = 0;
        for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
            char x = Character.toUpperCase(a.charAt(i));
            char y = Character.toUpperCase(b.charAt(i));
            if (!AlignmentFunctions.isGap(x) && !AlignmentFunctions.isGap(y)) {
                compared++;
                if (x != y) {
                    differ++;
                }
            }
        }
        return compared == 0 ? 1.0 : (double) differ / compared;
    }

    /** The UPGMA tree of the rows in Newick form, branch lengths as half distances. */
    static String upgma(String[][] rows) {
        int n = rows.length;
        double[][] d = new double[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                d[i][j] = d[j][i] = distance(rows[i][1], rows[j][1]);
            }
        }
        List<Integer> active = new ArrayList<>();
        String[] label = new String[n];
        double[] height = new double[n];
        int[] size = new int[n];
        for (int i = 0; i < n; i++) {
            active.add(i);
            label[i] = rows[i][0].trim().replaceAll("[\\s(),:;\\[\\]']+", "_");
            size[i] = 1;
        }
        while (active.size() > 1) {
            int bi = -1;
            int bj = -1;
            for (int a = 0; a < active.size(); a++) {
                for (int b = a + 1; b < active.size(); b++) {
                    int i = active.get(a);
                    int j = active.get(b);
                    if (bi < 0 || d[i][j] < d[bi][bj]) {
                        bi = i;
                        bj = j;
                    }
                }
            }
            double h = d[bi][bj] / 2;
            label[bi] = "(" + label[bi] + ":" + format(h - height[bi]) + ","
                    + label[bj] + ":" + format(h - height[bj]) + ")";
            for (int k : active) {
                if (k != bi && k != bj) {
                    d[bi][k] = d[k][bi] = (d[bi][k] * size[bi] + d[bj][k] * size[bj]) / (size[bi] + size[bj]);
                }
            }
            height[bi] = h;
            size[bi] += size[bj];
            active.remove(Integer.valueOf(bj));
        }
        return label[active.get(0)] + ";";
    }

    private static String format(double value) {
        return String.format(Locale.ROOT, "%.4f", Math.max(0, value));
    }
}
