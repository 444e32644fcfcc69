package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import com.mathworks.jmi.Matlab;

/**
 * Calls to the host functions of the alignment viewer. Each method runs the host function on the
 * calling thread, so callers run it inside SVMatlabWorker.construct(), never on the event thread.
 * A String result is "" on success, else the error text.
 */
public class MSAMatlab {

    private MSAMatlab() {
    }

    // read an alignment file and open it in a new viewer
    public static Object open_file(String path) throws Exception {
        return Matlab.feval("msaviewer.open_file", new Object[] { path }, 1);
    }

    // write {header, gapped sequence} rows to a FASTA file
    public static Object save_fasta(String path, String[][] alignStrs) throws Exception {
        return Matlab.feval("msaviewer.save_fasta", new Object[] { path, alignStrs }, 1);
    }

    // consensus and scores: {consensus, {{consensus, double[] scores}}}, or {error text}
    public static Object[] get_consensus(String alphabetType, String[] seqs) {
        try {
            return (Object[]) Matlab.feval("msaviewer.get_consensus", new Object[] { alphabetType, seqs }, 2);
        } catch (Exception e) {
            return new Object[] { e.getMessage() };
        }
    }

    // show the tree of the given {name, gapped sequence} rows
    public static Object view_tree(String alphabetType, String[][] alignStrs) throws Exception {
        return Matlab.feval("msaviewer.view_tree", new Object[] { alphabetType, alignStrs }, 1);
    }

    // names of the workspace variables that hold an alignment
    public static String[] get_ws_alignment_names() throws Exception {
        return (String[]) Matlab.feval("msaviewer.ws_alignment_names", new Object[0], 1);
    }

    // open a workspace alignment in a new viewer
    public static Object import_from_ws(String varName) throws Exception {
        return Matlab.feval("msaviewer.import_ws", new Object[] { varName }, 1);
    }

    // show the help page of the alignment viewer in the host's help browser
    public static Object view_help() throws Exception {
        return Matlab.feval("msaviewer.help", new Object[0], 0);
    }

    // store {header, gapped sequence} rows as a workspace variable
    public static Object export_to_ws(String varName, String[][] alignStrs) throws Exception {
        return Matlab.feval("msaviewer.export_ws", new Object[] { varName, alignStrs }, 1);
    }
}
