package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.jmi.Matlab;

/**
 * The sequence viewer's bridge to the host engine. Each method calls the host function of the same
 * name and waits for its answer, so callers run it off the event thread (inside
 * SVMatlabWorker.construct()). No method throws: an engine error comes back in the failure shape
 * the caller already reads, a one-element array holding the message (or the message itself for
 * the methods that answer with a String).
 */
public class SequenceViewerMatlab {

    private SequenceViewerMatlab() {
    }

    private static Object feval(final String name, final Object[] args) throws Exception {
        return Matlab.feval(name, args, 1);
    }

    private static Object[] fevalArray(final String name, final Object[] args) {
        try {
            return (Object[]) feval(name, args);
        } catch (Exception e) {
            return new Object[] {message(e)};
        }
    }

    private static String message(final Exception e) {
        return e.getMessage() == null ? e.toString() : e.getMessage();
    }

    private static String fevalString(final String name, final Object[] args) {
        try {
            Object result = feval(name, args);
            return result == null ? "" : result.toString();
        } catch (Exception e) {
            return message(e);
        }
    }

    /**
     * The complement ("seqcomplement") or reverse complement ("seqrcomplement") of a nucleotide
     * string. A result of another length than seq is the error message.
     */
    public static Object get_dnastrings(final String fn, final String seq) {
        return fevalString("get_dnastrings", new Object[] {fn, seq});
    }

    public static Object[] get_basecount(final String seq) {
        return fevalArray("get_basecount", new Object[] {seq});
    }

    public static Object[] get_fulltranslation(final String seq, final int gc) {
        return fevalArray("get_fulltranslation", new Object[] {seq, gc});
    }

    public static Object[] get_orf(final String seq, final int gc) {
        return fevalArray("get_orf", new Object[] {seq, gc});
    }

    public static Object[] get_word(final String seq, final String word, final boolean exact,
                                    final String type) {
        return fevalArray("get_word", new Object[] {seq, word, exact, type});
    }

    /**
     * Opens ("open_proteinplot", sequence) or closes ("close_proteinplot", handle) the host's
     * protein plot. Opening answers the plot's handle as a double array, or null on failure.
     */
    public static Object handle_proteinplot(final String cmd, final Object arg) {
        try {
            return feval("handle_proteinplot", new Object[] {cmd, arg});
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The names of the workspace variables that hold a sequence.
     */
    public static String[] get_wsvariables() {
        try {
            Object names = feval("get_wsvariables", null);
            return names == null ? new String[0] : (String[]) names;
        } catch (Exception e) {
            return new String[0];
        }
    }

    public static boolean is_wsvariable(final String name) {
        try {
            return Boolean.TRUE.equals(feval("is_wsvariable", new Object[] {name}));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Assigns value to the workspace variable name. Answers "" or the error message.
     */
    public static String export_to_ws(final String name, final Object value) {
        return fevalString("export_to_ws", new Object[] {name, value});
    }

    /**
     * Opens a new viewer on the workspace variable name. Answers "" or the error message.
     */
    public static String open_from_ws(final String name) {
        return fevalString("open_from_ws", new Object[] {name});
    }

    /**
     * Downloads the record of an accession from NCBI ("nucleotide", "protein" or "" for either)
     * and opens it in a new viewer. Answers "" or the error message.
     */
    public static String open_ncbi(final String accession, final String database) {
        return fevalString("open_ncbi", new Object[] {accession, database});
    }

    /**
     * Downloads the record of an accession from EMBL and opens it in a new viewer. Answers "" or
     * the error message.
     */
    public static String open_embl(final String accession) {
        return fevalString("open_embl", new Object[] {accession});
    }

    /**
     * Opens the sequence viewer's help page in the host's help browser.
     */
    public static void viewer_help() {
        try {
            Matlab.feval("seqviewer_help", new Object[0], 0);
        } catch (Exception e) {
            // the help browser is not essential to the viewer
        }
    }
}
