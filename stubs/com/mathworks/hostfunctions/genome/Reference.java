/*
 * Stand-in for the host's reference sequence value (what the host gets from reading a FASTA file):
 * the records of a FASTA file, each a name and its bases. The reading is done by htsjdk.
 */
package com.mathworks.hostfunctions.genome;

import htsjdk.samtools.reference.FastaSequenceFile;
import htsjdk.samtools.reference.ReferenceSequence;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Reference {

    private final List<String> fNames = new ArrayList<>();
    private final List<String> fSequences = new ArrayList<>();

    public Reference(String name, String bases) {
        fNames.add(name);
        fSequences.add(bases);
    }

    private Reference() {
    }

    /** Reads every record of a FASTA file; the name is the header's first word. */
    public static Reference read(File file) throws IOException {
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("Cannot read the FASTA file '" + file.getPath() + "'.");
        }
        Reference reference = new Reference();
        try (FastaSequenceFile fasta = new FastaSequenceFile(file, true)) {
            for (ReferenceSequence record = fasta.nextSequence(); record != null; record = fasta.nextSequence()) {
                reference.fNames.add(record.getName());
                reference.fSequences.add(record.getBaseString());
            }
        } catch (RuntimeException e) {
            throw new IOException("Cannot read the FASTA file '" + file.getPath() + "': " + e.getMessage(), e);
        }
        if (reference.fNames.isEmpty()) {
            throw new IOException("The file '" + file.getPath() + "' holds no FASTA sequence.");
        }
        return reference;
    }

    /** The record named NAME, else the first one. */
    private int indexOf(String name) {
        int index = name == null ? -1 : fNames.indexOf(name);
        return Math.max(index, 0);
    }

    public String getName(String preferred) {
        return fNames.get(indexOf(preferred));
    }

    public String getSequence(String preferred) {
        return fSequences.get(indexOf(preferred));
    }
}
