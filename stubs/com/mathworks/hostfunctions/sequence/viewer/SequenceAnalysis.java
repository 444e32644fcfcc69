/*
 * Stand-in for the host's sequence functions that the sequence viewer calls (complement, base
 * count, translation, open reading frames, word search), written in Java because the host cannot
 * run here. Each computes its answer from its input. The genetic codes are the NCBI translation
 * tables as BioJava serves them.
 */
package com.mathworks.hostfunctions.sequence.viewer;

import org.biojava.nbio.core.sequence.compound.AminoAcidCompoundSet;
import org.biojava.nbio.core.sequence.compound.DNACompoundSet;
import org.biojava.nbio.core.sequence.io.IUPACParser;
import org.biojava.nbio.core.sequence.transcription.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SequenceAnalysis {

    /** Letters counted for nucleotides (T is shown as U for RNA) and for amino acids. */
    static final String NT_LETTERS = "ACGT";
    static final String AA_LETTERS = "ARNDCQEGHILKMFPSTWYV";
    static final String OTHERS = "Others";

    private static final String COMPLEMENT_FROM = "ACGTURYKMSWBDHVNacgturykmswbdhvn";
    private static final String COMPLEMENT_TO = "TGCAAYRMKSWVHDBNtgcaayrmkswvhdbn";

    /** The bases each IUPAC nucleotide symbol stands for. */
    private static final Map<Character, String> NT_CLASSES = new HashMap<>();
    /** The residues each ambiguous amino-acid symbol stands for. */
    private static final Map<Character, String> AA_CLASSES = new HashMap<>();

    static {
        String[][] nt = {{"A", "A"}, {"C", "C"}, {"G", "G"}, {"T", "T"}, {"U", "T"}, {"R", "AG"},
            {"Y", "CT"}, {"K", "GT"}, {"M", "AC"}, {"S", "CG"}, {"W", "AT"}, {"B", "CGT"},
            {"D", "AGT"}, {"H", "ACT"}, {"V", "ACG"}, {"N", "ACGT"}};
        for (String[] pair : nt) {
            NT_CLASSES.put(pair[0].charAt(0), pair[1]);
        }
        AA_CLASSES.put('B', "DNB");
        AA_CLASSES.put('Z', "EQZ");
        AA_CLASSES.put('J', "ILJ");
        AA_CLASSES.put('X', AA_LETTERS + "BZJXUO*");
    }

    private static final Map<Integer, Map<String, Character>> CODE_TABLES = new HashMap<>();

    private SequenceAnalysis() {
    }

    // ---- strands ----

    /** The complement of a nucleotide string, IUPAC symbols and case kept; RNA pairs A with U. */
    public static String complement(String seq) {
        boolean rna = isRNA(seq);
        StringBuilder out = new StringBuilder(seq.length());
        for (int i = 0; i < seq.length(); i++) {
            char c = seq.charAt(i);
            int k = COMPLEMENT_FROM.indexOf(c);
            char d = k < 0 ? c : COMPLEMENT_TO.charAt(k);
            if (rna && (d == 'T' || d == 't')) {
                d = d == 'T' ? 'U' : 'u';
            }
            out.append(d);
        }
        return out.toString();
    }

    public static String reverseComplement(String seq) {
        return new StringBuilder(complement(seq)).reverse().toString();
    }

    private static boolean isRNA(String seq) {
        String upper = seq.toUpperCase();
        return upper.indexOf('U') >= 0 && upper.indexOf('T') < 0;
    }

    // ---- counts ----

    /** The field names of the count struct: one per counted letter, then "Others". */
    public static String[] countFields(String seq, boolean nucleotide) {
        String letters = nucleotide ? NT_LETTERS : AA_LETTERS;
        String[] names = new String[letters.length() + 1];
        for (int i = 0; i < letters.length(); i++) {
            names[i] = String.valueOf(letters.charAt(i));
        }
        if (nucleotide && isRNA(seq)) {
            names[3] = "U";
        }
        names[letters.length()] = OTHERS;
        return names;
    }

    /**
     * The count of each letter (case ignored) in the order of countFields; a nucleotide's T field
     * also counts U. Gaps are not counted; every other symbol counts under "Others".
     */
    public static double[] count(String seq, boolean nucleotide) {
        String letters = nucleotide ? NT_LETTERS : AA_LETTERS;
        double[] counts = new double[letters.length() + 1];
        String upper = seq.toUpperCase();
        for (int i = 0; i < upper.length(); i++) {
            char c = upper.charAt(i);
            if (nucleotide && c == 'U') {
                c = 'T';
            }
            int k = letters.indexOf(c);
            if (k >= 0) {
                counts[k]++;
            } else if (c != '-' && c != '.') {
                counts[letters.length()]++;
            }
        }
        return counts;
    }

    // ---- translation ----

    /** The codon table of an NCBI genetic code id: upper-case DNA triplet to amino acid. */
    static synchronized Map<String, Character> codeTable(int id) {
        Map<String, Character> table = CODE_TABLES.get(id);
        if (table == null) {
            IUPACParser.IUPACTable iupac = IUPACParser.getInstance().getTable(id);
            if (iupac == null) {
                throw new IllegalArgumentException("Unknown genetic code: " + id + ".");
            }
            table = new HashMap<>();
            for (Table.Codon codon : iupac.getCodons(DNACompoundSet.getDNACompoundSet(),
                    AminoAcidCompoundSet.getAminoAcidCompoundSet())) {
                String triplet = (codon.getOne().getShortName() + codon.getTwo().getShortName()
                        + codon.getThree().getShortName()).toUpperCase();
                table.put(triplet, codon.getAminoAcid().getShortName().charAt(0));
            }
            CODE_TABLES.put(id, table);
        }
        return table;
    }

    /**
     * The amino acid of the codon at seq[pos..pos+2] in table: ambiguity symbols are resolved
     * when every base they stand for gives the same amino acid; otherwise 'X'.
     */
    static char translateCodon(String seq, int pos, Map<String, Character> table) {
        String[] bases = new String[3];
        for (int i = 0; i < 3; i++) {
            bases[i] = NT_CLASSES.get(Character.toUpperCase(seq.charAt(pos + i)));
            if (bases[i] == null) {
                return 'X';
            }
        }
        char aa = 0;
        for (char a : bases[0].toCharArray()) {
            for (char b : bases[1].toCharArray()) {
                for (char c : bases[2].toCharArray()) {
                    char next = table.get("" + a + b + c);
                    if (aa != 0 && next != aa) {
                        return 'X';
                    }
                    aa = next;
                }
            }
        }
        return aa;
    }

    /** The translation of seq from 0-based offset begin to end (whole codons only). */
    static String translate(String seq, int begin, int end, Map<String, Character> table) {
        StringBuilder out = new StringBuilder();
        for (int pos = begin; pos + 3 <= end; pos += 3) {
            out.append(translateCodon(seq, pos, table));
        }
        return out.toString();
    }

    /** The translations of the three direct-strand frames with genetic code gc. */
    public static String[] fullTranslation(String seq, int gc) {
        Map<String, Character> table = codeTable(gc);
        String[] frames = new String[3];
        for (int k = 0; k < 3; k++) {
            frames[k] = translate(seq, k, seq.length(), table);
        }
        return frames;
    }

    // ---- open reading frames ----

    /** The ORFs of one frame: starts and stops (1-based, inclusive) and the translations. */
    public static final class FrameORFs {
        public final double[] starts;
        public final double[] stops;
        public final String[] translations;

        FrameORFs(double[] starts, double[] stops, String[] translations) {
            this.starts = starts;
            this.stops = stops;
            this.translations = translations;
        }
    }

    /**
     * The ORFs of frames 1-6 with genetic code gc. An ORF starts at an ATG and ends with the last
     * base of the next in-frame stop codon; a stop before any ATG is passed over. Frames 1-3 read
     * the direct strand from its base 1, 2, 3; frames 4-6 read the reverse complement from its
     * base 1, 2, 3, and their positions count on that strand. An ORF still open at the end of the
     * strand has a start and no stop (so a frame may have one more start than stops). The
     * translation leaves out the stop codon.
     */
    public static FrameORFs[] findORFs(String seq, int gc) {
        Map<String, Character> table = codeTable(gc);
        String reverse = reverseComplement(seq);
        FrameORFs[] frames = new FrameORFs[6];
        for (int f = 0; f < 6; f++) {
            frames[f] = scanFrame(f < 3 ? seq : reverse, f % 3, table);
        }
        return frames;
    }

    private static FrameORFs scanFrame(String strand, int offset, Map<String, Character> table) {
        List<Integer> starts = new ArrayList<>();
        List<Integer> stops = new ArrayList<>();
        List<String> translations = new ArrayList<>();
        int start = -1;
        for (int pos = offset; pos + 3 <= strand.length(); pos += 3) {
            if (start < 0) {
                if (strand.regionMatches(true, pos, "ATG", 0, 3)
                        || strand.regionMatches(true, pos, "AUG", 0, 3)) {
                    start = pos;
                }
            } else if (translateCodon(strand, pos, table) == '*') {
                starts.add(start + 1);
                stops.add(pos + 3);
                translations.add(translate(strand, start, pos, table));
                start = -1;
            }
        }
        if (start >= 0) {
            starts.add(start + 1);
            translations.add(translate(strand, start, strand.length(), table));
        }
        return new FrameORFs(toDoubles(starts), toDoubles(stops), translations.toArray(new String[0]));
    }

    private static double[] toDoubles(List<Integer> values) {
        double[] out = new double[values.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = values.get(i);
        }
        return out;
    }

    // ---- word search ----

    /**
     * Every occurrence of word in seq, overlapping ones too, as 1-based inclusive {starts, stops}.
     * Case is ignored. When exact is false, ambiguity symbols (in the word or in the sequence)
     * match each letter they stand for: the IUPAC nucleotide codes for "NT", B, Z, J and X for
     * "AA".
     */
    public static double[][] findWord(String seq, String word, boolean exact, String type) {
        List<Integer> starts = new ArrayList<>();
        String s = seq.toUpperCase();
        String w = word.toUpperCase();
        boolean nucleotide = !"AA".equalsIgnoreCase(type);
        if (w.length() > 0) {
            for (int i = 0; i + w.length() <= s.length(); i++) {
                boolean match = true;
                for (int k = 0; k < w.length() && match; k++) {
                    match = symbolsMatch(s.charAt(i + k), w.charAt(k), exact, nucleotide);
                }
                if (match) {
                    starts.add(i + 1);
                }
            }
        }
        double[] begin = toDoubles(starts);
        double[] end = new double[begin.length];
        for (int i = 0; i < begin.length; i++) {
            end[i] = begin[i] + w.length() - 1;
        }
        return new double[][] {begin, end};
    }

    private static boolean symbolsMatch(char inSeq, char inWord, boolean exact, boolean nucleotide) {
        if (inSeq == inWord) {
            return true;
        }
        if (exact) {
            return false;
        }
        String a = symbolClass(inSeq, nucleotide);
        String b = symbolClass(inWord, nucleotide);
        for (int i = 0; i < a.length(); i++) {
            if (b.indexOf(a.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    private static String symbolClass(char c, boolean nucleotide) {
        String cls = nucleotide ? NT_CLASSES.get(c) : AA_CLASSES.get(c);
        return cls == null ? String.valueOf(c) : cls;
    }
}
