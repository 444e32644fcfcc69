/*
 * Stand-in for the host's part in opening a sequence record in the viewer: the host reads a record
 * (a FASTA or GenBank/GenPept file, a workspace variable, or an NCBI/EMBL download) and hands the
 * viewer a SequenceDocument. Files are read with BioJava. The NCBI and EMBL servers cannot be
 * reached here, so a download reads the record of the accession from the local folder named by the
 * system property bioinfo.seqviewer.records and answers "not found" otherwise.
 */
package com.mathworks.hostfunctions.sequence.viewer;

import com.mathworks.jmi.Matlab;
import com.mathworks.jmi.types.MLArrayRef;
import com.mathworks.toolbox.bioinfo.sequence.data.Sequence;
import com.mathworks.toolbox.bioinfo.sequence.util.Range;
import com.mathworks.toolbox.bioinfo.sequence.viewer.CDSData;
import com.mathworks.toolbox.bioinfo.sequence.viewer.DNASequence;
import com.mathworks.toolbox.bioinfo.sequence.viewer.SequenceDocument;

import org.biojava.nbio.core.sequence.ProteinSequence;
import org.biojava.nbio.core.sequence.Strand;
import org.biojava.nbio.core.sequence.compound.AmbiguityDNACompoundSet;
import org.biojava.nbio.core.sequence.compound.AminoAcidCompound;
import org.biojava.nbio.core.sequence.compound.AminoAcidCompoundSet;
import org.biojava.nbio.core.sequence.compound.NucleotideCompound;
import org.biojava.nbio.core.sequence.features.FeatureInterface;
import org.biojava.nbio.core.sequence.features.Qualifier;
import org.biojava.nbio.core.sequence.io.DNASequenceCreator;
import org.biojava.nbio.core.sequence.io.FastaReaderHelper;
import org.biojava.nbio.core.sequence.io.GenbankReader;
import org.biojava.nbio.core.sequence.io.GenericGenbankHeaderParser;
import org.biojava.nbio.core.sequence.io.ProteinSequenceCreator;
import org.biojava.nbio.core.sequence.io.embl.EmblReader;
import org.biojava.nbio.core.sequence.io.embl.EmblRecord;
import org.biojava.nbio.core.sequence.location.template.Location;
import org.biojava.nbio.core.sequence.template.AbstractSequence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public final class SequenceRecords {

    /** The system property naming the folder that stands in for the NCBI and EMBL servers. */
    public static final String RECORDS_PROPERTY = "bioinfo.seqviewer.records";

    private static final String NCBI_NT_EXTENSIONS = ".gb .gbk .genbank .fasta .fa .fna";
    private static final String NCBI_AA_EXTENSIONS = ".gp .gpt .genpept .fasta .fa .faa";
    private static final String EMBL_EXTENSIONS = ".embl .dat";
    private static final Pattern VARIABLE_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,62}");
    private static final String NT_SYMBOLS = "ACGTURYKMSWBDHVN-.";

    private SequenceRecords() {
    }

    // ---- documents ----

    /**
     * The document of one record: a DNASequence with its CDS list for a nucleotide sequence, a
     * type-2 Sequence for a protein, and the letter counts as the host's count struct.
     */
    public static SequenceDocument makeDocument(String definition, String seq, boolean nucleotide,
                                                List<CDSData> cds, String[] features,
                                                String[] comments, String label, String accession) {
        Sequence sequence;
        if (nucleotide) {
            DNASequence dna = new DNASequence(definition, seq);
            if (cds != null) {
                for (CDSData one : cds) {
                    dna.addCDS(one);
                }
            }
            sequence = dna;
        } else {
            sequence = new Sequence(definition, seq, Sequence.AMINO_ACID);
        }
        return new SequenceDocument(sequence, countStruct(seq, nucleotide), features, comments,
                                    label, accession);
    }

    /** The host's count struct: one field per letter holding its count. */
    public static MLArrayRef countStruct(String seq, boolean nucleotide) {
        return new MLArrayRef(SequenceAnalysis.countFields(seq, nucleotide), countValues(seq, nucleotide));
    }

    /** The counts in the order of the count struct's fields, each a double[]{count}. */
    static Object[] countValues(String seq, boolean nucleotide) {
        double[] counts = SequenceAnalysis.count(seq, nucleotide);
        Object[] values = new Object[counts.length];
        for (int i = 0; i < counts.length; i++) {
            values[i] = new double[] {counts[i]};
        }
        return values;
    }

    /** A sequence is taken for nucleotides when every symbol is an IUPAC nucleotide code. */
    static boolean isNucleotide(String seq) {
        String upper = seq.toUpperCase();
        for (int i = 0; i < upper.length(); i++) {
            if (NT_SYMBOLS.indexOf(upper.charAt(i)) < 0) {
                return false;
            }
        }
        return true;
    }

    // ---- files ----

    /** Reads the first record of a GenBank, GenPept, EMBL or FASTA file. */
    public static SequenceDocument read(File file) throws Exception {
        List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1);
        String first = "";
        for (String line : lines) {
            if (!line.trim().isEmpty()) {
                first = line;
                break;
            }
        }
        String label = baseName(file);
        if (first.startsWith("LOCUS")) {
            return readGenBank(file, lines, label, first.matches(".*\\s\\d+\\s+aa\\s.*"));
        } else if (first.startsWith("ID ")) {
            return readEmbl(file, lines, label);
        } else if (first.startsWith(">")) {
            return readFasta(file, label);
        }
        throw new IOException(file.getName() + " is not a FASTA, GenBank or EMBL file.");
    }

    private static SequenceDocument readFasta(File file, String label) throws IOException {
        for (ProteinSequence record : FastaReaderHelper.readFastaProteinSequence(file).values()) {
            String header = record.getOriginalHeader() == null ? "" : record.getOriginalHeader().trim();
            String seq = record.getSequenceAsString();
            return makeDocument(header, seq, isNucleotide(seq), null, null, null,
                                header.isEmpty() ? label : header.split("\\s+")[0], "");
        }
        throw new IOException(file.getName() + " holds no sequence.");
    }

    private static SequenceDocument readGenBank(File file, List<String> lines, String label,
                                                boolean protein) throws Exception {
        AbstractSequence<?> record;
        if (protein) {
            GenbankReader<ProteinSequence, AminoAcidCompound> reader = new GenbankReader<>(file,
                    new GenericGenbankHeaderParser<>(),
                    new ProteinSequenceCreator(AminoAcidCompoundSet.getAminoAcidCompoundSet()));
            record = first(reader.process(1));
            reader.close();
        } else {
            GenbankReader<org.biojava.nbio.core.sequence.DNASequence, NucleotideCompound> reader =
                    new GenbankReader<>(file, new GenericGenbankHeaderParser<>(),
                            new DNASequenceCreator(AmbiguityDNACompoundSet.getDNACompoundSet()));
            record = first(reader.process(1));
            reader.close();
        }
        String accession = record.getAccession() == null ? "" : record.getAccession().getID();
        List<CDSData> cds = protein ? null : cdsList(record);
        List<String> comments = record.getComments();
        return makeDocument(record.getDescription() == null ? "" : record.getDescription(),
                            record.getSequenceAsString(), !protein, cds, featureLines(lines),
                            comments == null || comments.isEmpty() ? null : comments.toArray(new String[0]),
                            accession.isEmpty() ? label : accession, accession);
    }

    private static AbstractSequence<?> first(Map<String, ? extends AbstractSequence<?>> records)
            throws IOException {
        if (records.isEmpty()) {
            throw new IOException("The file holds no record.");
        }
        return records.values().iterator().next();
    }

    /** The CDS features of a GenBank record, exons in ascending order. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<CDSData> cdsList(AbstractSequence<?> record) {
        List<CDSData> list = new ArrayList<>();
        for (Object object : record.getFeaturesByType("CDS")) {
            FeatureInterface feature = (FeatureInterface) object;
            Location location = feature.getLocations();
            List<Location> parts = location.isComplex() && !location.getSubLocations().isEmpty()
                    ? new ArrayList<>(location.getSubLocations()) : Arrays.asList(location);
            Range[] exons = new Range[parts.size()];
            for (int i = 0; i < exons.length; i++) {
                exons[i] = new Range(parts.get(i).getStart().getPosition(),
                                     parts.get(i).getEnd().getPosition());
            }
            Arrays.sort(exons, Comparator.comparingInt(Range::getStart));
            Map<String, List<Qualifier>> qualifiers = feature.getQualifiers();
            String codonStart = qualifier(qualifiers, "codon_start");
            list.add(new CDSData(cdsName(qualifiers), location.getStrand() != Strand.NEGATIVE,
                                 codonStart == null ? 1 : Integer.parseInt(codonStart.trim()), exons,
                                 qualifier(qualifiers, "translation")));
        }
        return list;
    }

    private static String cdsName(Map<String, List<Qualifier>> qualifiers) {
        for (String key : new String[] {"gene", "locus_tag", "product", "protein_id"}) {
            String value = qualifier(qualifiers, key);
            if (value != null) {
                return value;
            }
        }
        return "CDS";
    }

    private static String qualifier(Map<String, List<Qualifier>> qualifiers, String key) {
        List<Qualifier> values = qualifiers.get(key);
        return values == null || values.isEmpty() ? null : values.get(0).getValue();
    }

    /** The lines of the record's feature table, as the host keeps them for display. */
    private static String[] featureLines(List<String> lines) {
        List<String> table = new ArrayList<>();
        boolean inTable = false;
        for (String line : lines) {
            if (line.startsWith("FEATURES")) {
                inTable = true;
            } else if (inTable && !line.startsWith(" ")) {
                break;
            }
            if (inTable) {
                table.add(line);
            }
        }
        return table.isEmpty() ? null : table.toArray(new String[0]);
    }

    private static SequenceDocument readEmbl(File file, List<String> lines, String label) throws IOException {
        EmblRecord record = EmblReader.process(file);
        String seq = record.getSequence() == null ? "" : record.getSequence().replaceAll("[^A-Za-z*-]", "");
        List<String> accessions = record.getAccessionNumber();
        // the reader keeps the line code and the separator with the first accession
        String accession = accessions == null || accessions.isEmpty() ? ""
                : accessions.get(0).replaceFirst("^AC\\s+", "").split(";")[0].trim();
        String description = record.getSequenceDescription() == null ? "" : record.getSequenceDescription().trim();
        // the feature table lines as the file has them (FH/FT lines without their line code)
        List<String> table = new ArrayList<>();
        for (String line : lines) {
            if (line.startsWith("FH   ") || line.startsWith("FT   ")) {
                table.add(line.substring(5));
            }
        }
        return makeDocument(description, seq, isNucleotide(seq), null,
                            table.isEmpty() ? null : table.toArray(new String[0]), null,
                            accession.isEmpty() ? label : accession, accession);
    }

    private static String baseName(File file) {
        String name = file.getName();
        int dot = name.indexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    // ---- downloads ----

    /**
     * The local record of an accession: the first file in the records folder whose name is the
     * accession (case ignored, with or without its version) and one of the extensions; null when
     * there is none.
     */
    static File findRecord(String accession, String extensions) {
        String folder = System.getProperty(RECORDS_PROPERTY);
        if (folder == null || accession == null || accession.trim().isEmpty()) {
            return null;
        }
        String id = accession.trim();
        String[] names = id.contains(".") ? new String[] {id, id.substring(0, id.indexOf('.'))} : new String[] {id};
        File[] files = new File(folder).listFiles();
        if (files == null) {
            return null;
        }
        Arrays.sort(files);
        for (String extension : extensions.split(" ")) {
            for (String name : names) {
                for (File file : files) {
                    if (file.getName().equalsIgnoreCase(name + extension)) {
                        return file;
                    }
                }
            }
        }
        return null;
    }

    /** database: "nucleotide", "protein" or "" for either. */
    static SequenceDocument downloadNCBI(String accession, String database) throws Exception {
        String extensions = "protein".equalsIgnoreCase(database) ? NCBI_AA_EXTENSIONS
                : "nucleotide".equalsIgnoreCase(database) ? NCBI_NT_EXTENSIONS
                : NCBI_NT_EXTENSIONS + " " + NCBI_AA_EXTENSIONS;
        File file = findRecord(accession, extensions);
        if (file == null) {
            throw new IOException(accession + " was not found in the NCBI database.");
        }
        return read(file);
    }

    static SequenceDocument downloadEMBL(String accession) throws Exception {
        File file = findRecord(accession, EMBL_EXTENSIONS);
        if (file == null) {
            throw new IOException(accession + " was not found in the EMBL database.");
        }
        return read(file);
    }

    // ---- workspace ----

    /** A workspace value holds a sequence when it is text or a struct with a Sequence field. */
    static String sequenceOf(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        Object field = field(value, "Sequence");
        return field instanceof String ? (String) field : null;
    }

    /** The value of a field of a 1x1 struct, or null. */
    static Object field(Object value, String name) {
        if (!(value instanceof MLArrayRef)) {
            return null;
        }
        MLArrayRef struct = (MLArrayRef) value;
        String[] names = struct.fieldNames();
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                Object[] data = (Object[]) struct.getData();
                return ((Object[]) ((Object[]) data[1])[0])[i];
            }
        }
        return null;
    }

    static String[] sequenceVariables() {
        List<String> names = new ArrayList<>();
        for (String name : Matlab.getVariableNames()) {
            if (sequenceOf(Matlab.getVariable(name)) != null) {
                names.add(name);
            }
        }
        return names.toArray(new String[0]);
    }

    /** The document of a workspace variable (text, or a struct with Sequence, Header, Accession). */
    static SequenceDocument fromWorkspace(String name) throws Exception {
        if (name == null || name.trim().isEmpty()) {
            throw new Exception("Enter the name of a workspace variable.");
        }
        String var = name.trim();
        if (!Matlab.isVariable(var)) {
            throw new Exception("Undefined variable '" + var + "'.");
        }
        Object value = Matlab.getVariable(var);
        String seq = sequenceOf(value);
        if (seq == null) {
            throw new Exception("Variable '" + var + "' is not a sequence.");
        }
        Object header = field(value, "Header");
        Object accession = field(value, "Accession");
        return makeDocument(header instanceof String ? (String) header : var, seq, isNucleotide(seq),
                            null, null, null, var, accession instanceof String ? (String) accession : "");
    }

    static void toWorkspace(String name, Object value) throws Exception {
        if (name == null || !VARIABLE_NAME.matcher(name.trim()).matches()) {
            throw new Exception("'" + name + "' is not a valid variable name.");
        }
        Matlab.setVariable(name.trim(), value);
    }
}
