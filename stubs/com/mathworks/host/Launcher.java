/*
 * Stand-in for the host program's part in starting each tool: the host cannot run here, so this
 * class does what it does and no more. The first argument picks the tool:
 *   mol FILE                        the molecule viewer
 *   genome [BIOMAP_FILE [REFERENCE]] the genome browser
 *   seq FILE                        the sequence viewer
 *   msa FILE                        the alignment viewer
 * The host's part for genome, seq and msa lives beside their host functions (launch(String[])).
 * Every tool finds the stand-in printer (PngPrintService) among the print services, as the host
 * machine's printers would be.
 */
package com.mathworks.host;

import java.util.Arrays;

public class Launcher {

    public static void main(String[] args) throws Exception {
        javax.print.PrintServiceLookup.registerService(new PngPrintService());
        String tool = args.length > 0 ? args[0] : "";
        String[] rest = args.length > 0 ? Arrays.copyOfRange(args, 1, args.length) : args;
        switch (tool) {
            case "mol":
                startMol(rest);
                break;
            case "genome":
                com.mathworks.hostfunctions.genome.GenomeFunctions.launch(rest);
                break;
            case "seq":
                com.mathworks.hostfunctions.sequence.viewer.SequenceViewerFunctions.launch(rest);
                break;
            case "msa":
                com.mathworks.hostfunctions.sequence.msaviewer.AlignmentFunctions.launch(rest);
                break;
            default:
                System.err.println("usage: Launcher mol FILE | genome [BIOMAP_FILE [REFERENCE]] | seq FILE | msa FILE");
                System.exit(2);
        }
    }

    // ---- mol ----

    /**
     * The host's part for `mol FILE`: asks for the viewer off the event thread (1 = licence refused,
     * 2 = not built: said and exited non-zero), puts it with its control panel in a frame, waits
     * until the viewer is ready, loads the file and cleans the viewer up when the frame closes.
     */
    static void startMol(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Launcher mol FILE");
            System.exit(2);
        }
        Object result = com.mathworks.toolbox.bioinfo.jmol.MolViewerPanel.getMolViewerPanel();
        if (result instanceof Integer) {
            int code = (Integer) result;
            System.err.println(code == 1
                ? "mol: the licence for the molecule viewer is not available (the licence service refused)."
                : "mol: the molecule viewer could not be created.");
            System.exit(code);
        }
        com.mathworks.toolbox.bioinfo.jmol.MolViewerPanel panel = (com.mathworks.toolbox.bioinfo.jmol.MolViewerPanel) result;
        javax.swing.SwingUtilities.invokeAndWait(() -> showMolFrame(panel, args[0]));
        while (!panel.isViewerReady())
            Thread.sleep(50);
        panel.loadModelFile(args[0]);
    }

    private static void showMolFrame(com.mathworks.toolbox.bioinfo.jmol.MolViewerPanel panel, String path) {
        com.mathworks.mwswing.MJFrame frame = new com.mathworks.mwswing.MJFrame("Molecule Viewer - " + path);
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.getContentPane().add(panel, java.awt.BorderLayout.CENTER);
        frame.getContentPane().add(panel.getControlPanel(), java.awt.BorderLayout.SOUTH);
        frame.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                panel.cleanup();
                frame.dispose();
                System.exit(0);
            }
        });
        frame.pack();
        // room for the control panel, which shows once a file has loaded
        java.awt.Dimension controls = panel.getControlPanel().getPreferredSize();
        frame.setSize(Math.max(frame.getWidth(), controls.width + 20), frame.getHeight() + controls.height);
        frame.setVisible(true);
    }
}
