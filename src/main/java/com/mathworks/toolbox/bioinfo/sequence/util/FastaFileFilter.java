/*
 * Decides which entries a Swing file chooser shows: every directory, and any file whose text after
 * its last dot matches one of nine FASTA extensions regardless of case; the description lists the
 * same extensions.
 */
package com.mathworks.toolbox.bioinfo.sequence.util;

import java.io.File;
import java.util.Locale;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and FASTA files.
 */
public class FastaFileFilter extends FileFilter {

    private static final String[] EXTENSIONS = {
        "fa", "fasta", "fas", "fsa", "fna", "ffn", "faa", "frn", "mpfa"
    };

    public FastaFileFilter() {
    }

    public boolean accept(File file) {
        if (file == null) {
            return false;
        }
        if (file.isDirectory()) {
            return true;
        }
        String name = file.getName();
        // A name without a dot is rejected; "reads.FA" gives "fa" and passes, while "seq.fa.gz"
        // gives "gz" and fails.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        String ext = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
        for (String known : EXTENSIONS) {
            if (known.equals(ext)) {
                return true;
            }
        }
        return false;
    }

    public String getDescription() {
        return "FASTA files (*.fa, *.fasta, *.fas, *.fsa, *.fna, *.ffn, *.faa, *.frn, *.mpfa)";
    }
}
