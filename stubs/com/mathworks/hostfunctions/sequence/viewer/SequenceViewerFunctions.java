/*
 * Stand-in for the host functions the sequence viewer calls by name (the host cannot run here):
 * the table registers each with the engine stand-in when the engine loads it. Every function
 * computes its answer in Java (SequenceAnalysis, SequenceRecords, ProteinPlotWindow) and answers
 * in the shapes SequenceViewerMatlab's callers read. launch(String[]) is the host's part of the
 * launcher's "seq FILE".
 */
package com.mathworks.hostfunctions.sequence.viewer;

import com.mathworks.hostfunctions.HelpBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceDocument;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceViewerApi;

import java.io.File;

public final class SequenceViewerFunctions {

    static {
        Matlab.register("get_dnastrings", (args, nlhs) -> dnaStrings((String) args[0], (String) args[1]));
        Matlab.register("get_basecount", (args, nlhs) -> baseCount((String) args[0]));
        Matlab.register("get_fulltranslation", (args, nlhs) ->
                SequenceAnalysis.fullTranslation((String) args[0], ((Number) args[1]).intValue()));
        Matlab.register("get_orf", (args, nlhs) -> orf((String) args[0], ((Number) args[1]).intValue()));
        Matlab.register("get_word", (args, nlhs) -> word((String) args[0], (String) args[1],
                (Boolean) args[2], (String) args[3]));
        Matlab.register("handle_proteinplot", (args, nlhs) -> proteinPlot((String) args[0], args[1]));
        Matlab.register("get_wsvariables", (args, nlhs) -> SequenceRecords.sequenceVariables());
        Matlab.register("is_wsvariable", (args, nlhs) -> Matlab.isVariable(((String) args[0]).trim()));
        Matlab.register("export_to_ws", (args, nlhs) -> {
            SequenceRecords.toWorkspace((String) args[0], args[1]);
            return "";
        });
        Matlab.register("open_from_ws", (args, nlhs) -> open(SequenceRecords.fromWorkspace((String) args[0])));
        Matlab.register("open_ncbi", (args, nlhs) -> open(SequenceRecords.downloadNCBI((String) args[0],
                args.length > 1 && args[1] != null ? (String) args[1] : "")));
        Matlab.register("open_embl", (args, nlhs) -> open(SequenceRecords.downloadEMBL((String) args[0])));
        Matlab.register("seqviewer_help", (args, nlhs) -> HelpBrowser.show("the Sequence Viewer help page"));
    }

    private SequenceViewerFunctions() {
    }

    /** The launcher's "seq FILE": reads a FASTA or GenBank file and opens it in the viewer. */
    public static void launch(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: Launcher seq FILE   (a FASTA, GenBank or GenPept file)");
            System.exit(2);
        }
        File file = new File(args[0]);
        if (!file.isFile()) {
            System.err.println("No such file: " + args[0]);
            System.exit(2);
        }
        open(SequenceRecords.read(file));
    }

    private static String open(SequenceDocument doc) {
        SequenceViewerApi.openSequenceViewer(doc);
        return "";
    }

    static String dnaStrings(String fn, String seq) throws Exception {
        if ("seqcomplement".equals(fn)) {
            return SequenceAnalysis.complement(seq);
        } else if ("seqrcomplement".equals(fn)) {
            return SequenceAnalysis.reverseComplement(seq);
        }
        throw new Exception("Undefined function '" + fn + "'.");
    }

    /**
     * {"", {{count of each letter}}} of a nucleotide strand (the viewer counts the complement
     * strands only): the counts in the order of the count struct's fields.
     */
    static Object[] baseCount(String seq) {
        return new Object[] {"", new Object[] {SequenceRecords.countValues(seq, true)}};
    }

    /** {"", {frame 1, ..., frame 6}}, each frame {starts, stops, translations}. */
    static Object[] orf(String seq, int gc) {
        SequenceAnalysis.FrameORFs[] frames = SequenceAnalysis.findORFs(seq, gc);
        Object[] out = new Object[frames.length];
        for (int f = 0; f < frames.length; f++) {
            out[f] = new Object[] {frames[f].starts, frames[f].stops, frames[f].translations};
        }
        return new Object[] {"", out};
    }

    /** {"", {{starts, stops}}}. */
    static Object[] word(String seq, String word, boolean exact, String type) {
        double[][] hits = SequenceAnalysis.findWord(seq, word, exact, type);
        return new Object[] {"", new Object[] {new Object[] {hits[0], hits[1]}}};
    }

    static Object proteinPlot(String cmd, Object arg) throws Exception {
        if ("open_proteinplot".equals(cmd)) {
            return new double[] {ProteinPlotWindow.open((String) arg)};
        } else if ("close_proteinplot".equals(cmd)) {
            ProteinPlotWindow.close(((Number) arg).doubleValue());
            return null;
        }
        throw new Exception("Unknown protein plot command '" + cmd + "'.");
    }
}
