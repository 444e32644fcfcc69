/*
 * Stand-in for the host functions that the genome browser calls by name (bioinfoservices.browserFunc,
 * ngsbrowser, the about text and the help pages), registered with the engine stand-in when this class
 * loads, and for the host's part in starting the browser (launch). BioMap variables are read from
 * SAM/BAM files and references from FASTA files through htsjdk. Positions are 1-based, ends inclusive.
 */
package com.mathworks.hostfunctions.genome;

import com.mathworks.hostfunctions.HelpBrowser;
import com.mathworks.jmi.Matlab;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIGenomeBrowserServices;
import com.mathworks.toolbox.bioinfo.bioinfoservices.BIPreference;
import com.mathworks.toolbox.bioinfo.genome.data.ReadAlignment;
import com.mathworks.toolbox.bioinfo.genome.data.Strand;

import htsjdk.samtools.CigarElement;
import htsjdk.samtools.SAMRecord;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GenomeFunctions {

    /** Host text for a range without reads (the other version of AlignmentTrack tests for it). */
    static final String NO_READS = "No reads found";

    /** FASTA files read for browsers, by path; dropped by clearBioMap and clearAll. */
    private static final Map<String, Reference> sFileReferences = new ConcurrentHashMap<>();
    /** The reads' reference name that getReferenceInfo paired with each reference source. */
    private static final Map<String, String> sRecordNames = new ConcurrentHashMap<>();

    static {
        Matlab.register("bioinfoservices.browserFunc", GenomeFunctions::browserFunc);
        Matlab.register("ngsbrowser", GenomeFunctions::ngsbrowser);
        Matlab.register("bioinfoservices.bioinfoAbout", (args, nlhs) ->
                "Bioinformatics Toolbox\nNext Generation Sequencing Browser\n"
                + "Running on the engine stand-in of this project (Java " + System.getProperty("java.version") + ").");
        Matlab.register("bioinfoservices.bioinfoHelp", (args, nlhs) -> HelpBrowser.show("Bioinformatics Toolbox documentation"));
        // The demo function gets only a printed line and a plain window naming the examples of the
        // toolbox in its two arguments; MATLAB's demo opens those examples in the Help browser.
        Matlab.register("demo", (args, nlhs) -> HelpBrowser.show("the examples of " + args[0] + " " + args[1]));
        Matlab.register("bioinfoservices.bioinfoComponentHelp", (args, nlhs) -> HelpBrowser.show("the help topic '" + args[0] + "'"));
        Matlab.register("bioinfoservices.bioinfoFeedback", (args, nlhs) ->
                HelpBrowser.show("the feedback page for '" + java.net.URLDecoder.decode((String) args[0], "UTF-8") + "'"));
    }

    private GenomeFunctions() {
    }

    /**
     * The host's part in starting the browser: {@code genome [BIOMAP_FILE [REFERENCE]]}. With no file
     * the blank browser opens; with one the reads go into the workspace and a browser opens on them.
     */
    public static void launch(String[] args) {
        if (args.length == 0) {
            BIGenomeBrowserServices.openBrowser();
            return;
        }
        String error = (String) ngsbrowser(new Object[] {args[0], args.length > 1 ? args[1] : "", "IsVariable", false}, 1);
        if (!error.isEmpty()) {
            System.err.println(error);
            System.exit(1);
        }
    }

    /** The workspace name for the reads of a file: its base name made a valid identifier. */
    static String variableName(File file) {
        String name = file.getName().replaceFirst("\\.[^.]*$", "").replaceAll("[^A-Za-z0-9_]", "_");
        return name.isEmpty() || !Character.isLetter(name.charAt(0)) ? "bm_" + name : name;
    }

    // ---- bioinfoservices.browserFunc ----

    static Object browserFunc(Object[] args, int nlhs) {
        String command = (String) args[0];
        switch (command) {
            case "getBioMapRange":
                return getBioMapRange((String) args[1]);
            case "getCompactAlignment":
                return getCompactAlignment((String) args[1], toInt(args[2]), toInt(args[3]));
            case "getCoverage":
                return getCoverage((String) args[1], toInt(args[2]), toInt(args[3]));
            case "getFastaSequenceAt":
                return getFastaSequenceAt((String) args[1], toInt(args[2]), toInt(args[3]));
            case "getReferenceInfo":
                return getReferenceInfo((String) args[1], (String) args[2]);
            case "clearBioMap":
                sFileReferences.remove(args[2]);
                sRecordNames.remove(args[2]);
                return null;
            case "clearAll":
                sFileReferences.clear();
                sRecordNames.clear();
                return null;
            default:
                throw new IllegalArgumentException("Unknown browserFunc command '" + command + "'.");
        }
    }

    private static int toInt(Object number) {
        return ((Number) number).intValue();
    }

    private static double[] num(double value) {
        return new double[] {value};
    }

    static Object[] getBioMapRange(String bmVar) {
        try {
            BioMap bm = bioMap(bmVar);
            return new Object[] {num(bm.getStart()), num(bm.getEnd()), ""};
        } catch (IOException e) {
            return new Object[] {num(0), num(0), e.getMessage()};
        }
    }

    static Object[] getCompactAlignment(String bmVar, int start, int end) {
        try {
            List<SAMRecord> reads = bioMap(bmVar).getReads(start, end, BIPreference.getMappingQualityThreshold());
            ReadAlignment[] alignments = new ReadAlignment[reads.size()];
            for (int i = 0; i < alignments.length; i++) {
                alignments[i] = toReadAlignment(reads.get(i));
            }
            return new Object[] {alignments, BioMap.packRows(reads), reads.isEmpty() ? NO_READS : ""};
        } catch (IOException e) {
            return new Object[] {new ReadAlignment[0], num(0), e.getMessage()};
        }
    }

    static Object[] getCoverage(String bmVar, int start, int end) {
        try {
            BioMap bm = bioMap(bmVar);
            start = Math.max(1, start);
            end = Math.max(start, end);
            int[] counts = BioMap.getCoverage(bm.getReads(start, end, BIPreference.getMappingQualityThreshold()), start, end);
            double[] values = new double[counts.length];
            int max = 0;
            for (int i = 0; i < counts.length; i++) {
                values[i] = counts[i];
                max = Math.max(max, counts[i]);
            }
            return new Object[] {values, num(start), num(end), num(max), ""};
        } catch (IOException e) {
            return new Object[] {new double[0], num(0), num(0), num(0), e.getMessage()};
        }
    }

    static Object[] getFastaSequenceAt(String refVar, int start, int end) {
        try {
            start = Math.max(1, start);
            String seq;
            Object value = refVar.isEmpty() ? null : Matlab.getVariable(refVar);
            if (value instanceof BioMap) {
                BioMap bm = (BioMap) value;
                end = Math.min(end, bm.getReferenceLength());
                seq = start > end ? "" : bm.getConsensus(start, end);
            } else {
                String bases = reference(refVar).getSequence(sRecordNames.get(refVar));
                end = Math.min(end, bases.length());
                seq = start > end ? "" : bases.substring(start - 1, end);
            }
            if (seq.isEmpty()) {
                return new Object[] {"", num(0), num(0), "The range " + start + "-" + end + " lies outside the reference sequence."};
            }
            return new Object[] {seq, num(start), num(end), ""};
        } catch (IOException e) {
            return new Object[] {"", num(0), num(0), e.getMessage()};
        }
    }

    /** {name, length, err} of the reference, or of the reads' sequence dictionary when REFVAR is "". */
    static Object[] getReferenceInfo(String refVar, String bmVar) {
        try {
            BioMap bm = bioMap(bmVar);
            Object value = refVar.isEmpty() ? bm : Matlab.getVariable(refVar);
            if (value instanceof BioMap) {
                BioMap source = (BioMap) value;
                return new Object[] {source.getReferenceName(), num(source.getReferenceLength()), ""};
            }
            Reference reference = reference(refVar);
            sRecordNames.put(refVar, bm.getReferenceName());
            return new Object[] {reference.getName(bm.getReferenceName()),
                    num(reference.getSequence(bm.getReferenceName()).length()), ""};
        } catch (IOException e) {
            return new Object[] {"", num(0), e.getMessage()};
        }
    }

    // ---- ngsbrowser(bm, ref, 'IsVariable', tf) ----

    /**
     * BM names a BioMap variable or a SAM/BAM file (read into a workspace variable named after it);
     * REF a FASTA file, or with IsVariable true a workspace variable; with no REF the reads' own
     * consensus stands for the reference.
     */
    static Object ngsbrowser(Object[] args, int nlhs) {
        String bmVar = (String) args[0];
        String ref = args.length > 1 ? (String) args[1] : "";
        boolean isVariable = args.length > 3 && Boolean.TRUE.equals(args[3]);
        try {
            File file = new File(bmVar);
            if (!Matlab.isVariable(bmVar) && (file.isFile() || !bmVar.matches("[A-Za-z]\\w*"))) {
                bmVar = variableName(file);
                Matlab.setVariable(bmVar, BioMap.read(file));
                System.out.println(bmVar + " = BioMap of " + file.getPath());
            }
            bioMap(bmVar);
            if (ref.isEmpty()) {
                ref = bmVar;
            } else if (isVariable) {
                Object value = Matlab.getVariable(ref);
                if (!(value instanceof Reference || value instanceof BioMap)) {
                    reference(ref);
                }
            } else {
                ref = new File(ref).getAbsolutePath();
                fileReference(ref);
            }
        } catch (IOException e) {
            return e.getMessage();
        }
        BIGenomeBrowserServices.openBrowser(bmVar, ref);
        return "";
    }

    // ---- workspace values ----

    private static BioMap bioMap(String var) throws IOException {
        Object value = Matlab.getVariable(var);
        if (value instanceof BioMap) {
            return (BioMap) value;
        }
        throw new IOException(Matlab.isVariable(var) ? "'" + var + "' is not a BioMap object."
                : "Undefined variable '" + var + "'.");
    }

    /** A workspace variable holding a reference, or else a FASTA file of that name. */
    private static Reference reference(String ref) throws IOException {
        if (ref.isEmpty()) {
            throw new IOException("No reference sequence is specified.");
        }
        if (Matlab.isVariable(ref)) {
            Object value = Matlab.getVariable(ref);
            if (value instanceof Reference) {
                return (Reference) value;
            }
            throw new IOException("'" + ref + "' is not a reference sequence.");
        }
        if (!new File(ref).isFile()) {
            throw new IOException("Undefined variable or file '" + ref + "'.");
        }
        return fileReference(ref);
    }

    private static Reference fileReference(String path) throws IOException {
        Reference reference = sFileReferences.get(path);
        if (reference == null) {
            reference = Reference.read(new File(path));
            sFileReferences.put(path, reference);
        }
        return reference;
    }

    // ---- reads ----

    /** One read as the browser draws it: its bases laid on the reference, '-' for deletions. */
    static ReadAlignment toReadAlignment(SAMRecord read) {
        int start = read.getAlignmentStart();
        int end = read.getAlignmentEnd();
        String sequence = read.getReadString();
        byte[] quals = read.getBaseQualities();
        char[] bases = new char[end - start + 1];
        int[] qualities = new int[bases.length];
        List<Integer> insertions = new ArrayList<>();
        int refPos = start;
        int readPos = 0;
        for (CigarElement element : read.getCigar().getCigarElements()) {
            int length = element.getLength();
            switch (element.getOperator()) {
                case M:
                case EQ:
                case X:
                    for (int k = 0; k < length; k++, refPos++, readPos++) {
                        bases[refPos - start] = sequence.charAt(readPos);
                        qualities[refPos - start] = quals.length > readPos ? quals[readPos] : 255;
                    }
                    break;
                case D:
                case N:
                    for (int k = 0; k < length; k++, refPos++) {
                        bases[refPos - start] = '-';
                    }
                    break;
                case I:
                    insertions.add(refPos);
                    readPos += length;
                    break;
                case S:
                    readPos += length;
                    break;
                default:
                    break;
            }
        }
        int[] insertionStarts = insertions.stream().mapToInt(Integer::intValue).toArray();
        Strand strand = read.getReadNegativeStrandFlag() ? Strand.REVERSE : Strand.FORWARD;
        return new ReadAlignment(read.getReadName(), start, end, sequence, bases, qualities, insertionStarts,
                strand, read.getMappingQuality(), read.getFlags(), details(read));
    }

    private static String details(SAMRecord read) {
        StringBuilder text = new StringBuilder();
        text.append("Read name = ").append(read.getReadName()).append('\n');
        text.append("Flag = ").append(read.getFlags()).append('\n');
        text.append("Reference = ").append(read.getReferenceName()).append('\n');
        text.append("Alignment = ").append(read.getAlignmentStart()).append('-').append(read.getAlignmentEnd()).append('\n');
        text.append("Strand = ").append(read.getReadNegativeStrandFlag() ? "reverse" : "forward").append('\n');
        text.append("Mapping quality = ").append(read.getMappingQuality()).append('\n');
        text.append("Signature = ").append(read.getCigarString());
        if (read.getReadPairedFlag()) {
            text.append('\n').append("Mate = ").append(read.getMateUnmappedFlag() ? "unmapped"
                    : read.getMateReferenceName() + ":" + read.getMateAlignmentStart());
        }
        if (read.getDuplicateReadFlag()) {
            text.append('\n').append("Duplicate read");
        }
        return text.toString();
    }
}
