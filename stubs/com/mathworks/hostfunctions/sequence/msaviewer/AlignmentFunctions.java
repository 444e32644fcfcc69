/*
 * Stand-in for the host program's functions behind the alignment viewer (MSAMatlab calls them by
 * name through the engine stand-in com.mathworks.jmi.Matlab). They compute from their input:
 * reading an aligned FASTA file (through htsjdk), writing FASTA, consensus and scores, a plain
 * tree window (UPGMA on p-distances, shown as Newick text), workspace import and export, and a
 * help-browser stand-in.
 * launch(String[]) is the host's part of starting the viewer from the launcher (`msa FILE`).
 */
package com.mathworks.hostfunctions.sequence.msaviewer;

import com.mathworks.hostfunctions.HelpBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSADocument;
import com.mathworks.toolbox.bioinfo.sequence.msaviewer.MSAViewerApi;

import htsjdk.samtools.reference.FastaSequenceFile;
import htsjdk.samtools.reference.ReferenceSequence;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlignmentFunctions {

    /** Residues of a nucleotide alignment; anything else makes it amino acid. */
    private static final String NT_LETTERS = "ACGTUN";

    /** Width of a sequence line in a written FASTA file. */
    private static final int FASTA_LINE = 60;

    static {
        Matlab.register("msaviewer.open_file", (args, nlhs) -> openFile((String) args[0]));
        Matlab.register("msaviewer.save_fasta", (args, nlhs) -> saveFasta((String) args[0], (String[][]) args[1]));
        Matlab.register("msaviewer.get_consensus", (args, nlhs) -> getConsensus((String[]) args[1]));
        Matlab.register("msaviewer.view_tree", (args, nlhs) -> TreeWindow.viewTree((String[][]) args[1]));
        Matlab.register("msaviewer.ws_alignment_names", (args, nlhs) -> wsAlignmentNames());
        Matlab.register("msaviewer.import_ws", (args, nlhs) -> importWS((String) args[0]));
        Matlab.register("msaviewer.export_ws", (args, nlhs) -> exportWS((String) args[0], (String[][]) args[1]));
        Matlab.register("msaviewer.help", (args, nlhs) -> HelpBrowser.show("the Multiple Sequence Alignment Viewer page"));
    }

    /** The launcher's `msa [FILE]`: opens the file as File > Open does, or a blank viewer. */
    public static void launch(String[] args) throws Exception {
        if (args.length == 0) {
            MSAViewerApi.openAlignmentViewer(null);
            return;
        }
        String msg = (String) Matlab.feval("msaviewer.open_file",
                new Object[] { new File(args[0]).getAbsolutePath() }, 1);
        if (!msg.isEmpty()) {
            System.err.println(msg);
            System.exit(1);
        }
    }

    // ---- open_file ----

    static String openFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return "File '" + path + "' does not exist.";
        }
        List<String> names = new ArrayList<>();
        List<String> seqs = new ArrayList<>();
        try (FastaSequenceFile reader = new FastaSequenceFile(file, false)) {
            ReferenceSequence record;
            while ((record = reader.nextSequence()) != null) {
                names.add(record.getName().trim());
                seqs.add(new String(record.getBases(), StandardCharsets.US_ASCII));
            }
        } catch (RuntimeException e) {
            return "Cannot read '" + path + "' as an aligned FASTA file: " + e.getMessage();
        }
        if (names.isEmpty()) {
            return "No sequences found in '" + path + "'.";
        }
        return openAlignment(file.getName(), names.toArray(new String[0]), seqs.toArray(new String[0]));
    }

    /** Checks the rows, builds the document with its consensus and opens a new viewer on it. */
    static String openAlignment(String title, String[] names, String[] seqs) {
        String error = checkRows(names, seqs);
        if (error != null) {
            return error;
        }
        MSADocument doc = new MSADocument(names, seqs, alphabetOf(seqs));
        doc.setTitle(title);
        Object[] consensus = (Object[]) ((Object[]) getConsensus(seqs)[1])[0];
        doc.setConsensus((String) consensus[0], (double[]) consensus[1]);
        MSAViewerApi.openAlignmentViewer(doc);
        return "";
    }

    /** null when the rows are of one length and hold only letters, gaps and stops. */
    static String checkRows(String[] names, String[] seqs) {
        int width = seqs[0].length();
        if (width == 0) {
            return "Sequence '" + names[0] + "' is empty.";
        }
        for (int i = 0; i < seqs.length; i++) {
            if (seqs[i].length() != width) {
                return "Sequences are not aligned: '" + names[i] + "' has length " + seqs[i].length()
                        + ", expected " + width + ".";
            }
            for (char c : seqs[i].toCharArray()) {
                if (!(c >= 'A' && c <= 'Z') && !(c >= 'a' && c <= 'z') && !isGap(c) && c != '*') {
                    return "Sequence '" + names[i] + "' holds the invalid character '" + c + "'.";
                }
            }
        }
        return null;
    }

    /** "NT" when every residue is one of ACGTUN, else "AA". */
    static String alphabetOf(String[] seqs) {
        for (String seq : seqs) {
            for (char c : seq.toUpperCase().toCharArray()) {
                if (!isGap(c) && NT_LETTERS.indexOf(c) < 0) {
                    return "AA";
                }
            }
        }
        return "NT";
    }

    static boolean isGap(char c) {
        return c == '-' || c == '.';
    }

    // ---- save_fasta ----

    static String saveFasta(String path, String[][] rows) {
        try (BufferedWriter out = Files.newBufferedWriter(new File(path).toPath(), StandardCharsets.US_ASCII)) {
            for (String[] row : rows) {
                out.write(">" + row[0]);
                out.newLine();
                for (int i = 0; i < row[1].length(); i += FASTA_LINE) {
                    out.write(row[1], i, Math.min(FASTA_LINE, row[1].length() - i));
                    out.newLine();
                }
            }
        } catch (IOException e) {
            return "Cannot write '" + path + "': " + e.getMessage();
        }
        return "";
    }

    // ---- get_consensus ----

    /**
     * Per column the most frequent residue (case ignored, ties to the alphabetically first), or
     * '-' when gaps outnumber it; the score is the fraction of rows holding the consensus residue
     * (0 for '-'), on the 0..1 scale the renderer draws. A row shorter than a column counts as gap.
     */
    static Object[] getConsensus(String[] seqs) {
        int width = 0;
        for (String seq : seqs) {
            width = Math.max(width, seq.length());
        }
        StringBuilder consensus = new StringBuilder(width);
        double[] scores = new double[width];
        int[] counts = new int[128];
        for (int col = 0; col < width; col++) {
            Arrays.fill(counts, 0);
            int gaps = 0;
            for (String seq : seqs) {
                char c = col < seq.length() ? Character.toUpperCase(seq.charAt(col)) : '-';
                if (isGap(c)) {
                    gaps++;
                } else {
                    counts[c]++;
                }
            }
            char best = '-';
            for (char c = 0; c < 128; c++) {
                if (counts[c] > (best == '-' ? 0 : counts[best])) {
                    best = c;
                }
            }
            if (best == '-' || gaps > counts[best]) {
                consensus.append('-');
            } else {
                consensus.append(best);
                scores[col] = (double) counts[best] / seqs.length;
            }
        }
        String text = consensus.toString();
        return new Object[] { text, new Object[] { new Object[] { text, scores } } };
    }

    // ---- workspace ----

    static boolean isAlignment(Object value) {
        if (!(value instanceof String[][]) || ((String[][]) value).length == 0) {
            return false;
        }
        for (String[] row : (String[][]) value) {
            if (row == null || row.length != 2 || row[0] == null || row[1] == null) {
                return false;
            }
        }
        return true;
    }

    static String[] wsAlignmentNames() {
        List<String> names = new ArrayList<>();
        for (String name : Matlab.getVariableNames()) {
            if (isAlignment(Matlab.getVariable(name))) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    static String importWS(String name) {
        name = name == null ? "" : name.trim();
        if (name.isEmpty()) {
            return "Enter the name of a workspace variable.";
        }
        if (!Matlab.isVariable(name)) {
            return "Variable '" + name + "' does not exist in the workspace.";
        }
        Object value = Matlab.getVariable(name);
        if (!isAlignment(value)) {
            return "Variable '" + name + "' is not an alignment.";
        }
        String[][] rows = (String[][]) value;
        String[] names = new String[rows.length];
        String[] seqs = new String[rows.length];
        for (int i = 0; i < rows.length; i++) {
            names[i] = rows[i][0];
            seqs[i] = rows[i][1];
        }
        return openAlignment(name, names, seqs);
    }

    static String exportWS(String name, String[][] rows) {
        name = name == null ? "" : name.trim();
        if (!name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return "'" + name + "' is not a valid variable name.";
        }
        String[][] copy = new String[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            copy[i] = rows[i].clone();
        }
        Matlab.setVariable(name, copy);
        return "";
    }
}
