/*
 * Stand-in for the host's BioMap value: the short reads of a SAM or BAM file aligned to one
 * reference sequence (the reference of the first mapped read), kept sorted by start. The reading is
 * done by htsjdk. Positions are 1-based and ends inclusive, as in SAM.
 */
package com.mathworks.hostfunctions.genome;

import htsjdk.samtools.AlignmentBlock;
import htsjdk.samtools.SAMRecord;
import htsjdk.samtools.SAMSequenceRecord;
import htsjdk.samtools.SamReader;
import htsjdk.samtools.SamReaderFactory;
import htsjdk.samtools.ValidationStringency;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class BioMap {

    private final String fReferenceName;
    private final int fReferenceLength;
    private final List<SAMRecord> fReads;

    private BioMap(String referenceName, int referenceLength, List<SAMRecord> reads) {
        fReferenceName = referenceName;
        fReferenceLength = referenceLength;
        fReads = reads;
    }

    /** Reads the mapped reads of a SAM or BAM file. */
    public static BioMap read(File file) throws IOException {
        if (!file.isFile() || !file.canRead()) {
            throw new IOException("Cannot read the file '" + file.getPath() + "'.");
        }
        List<SAMRecord> reads = new ArrayList<>();
        String referenceName = null;
        int referenceLength = 0;
        try (SamReader reader = SamReaderFactory.makeDefault()
                .validationStringency(ValidationStringency.SILENT).open(file)) {
            for (SAMRecord read : reader) {
                if (read.getReadUnmappedFlag() || read.getAlignmentStart() < 1) {
                    continue;
                }
                if (referenceName == null) {
                    referenceName = read.getReferenceName();
                }
                if (referenceName.equals(read.getReferenceName())) {
                    reads.add(read);
                }
            }
            SAMSequenceRecord entry = referenceName == null ? null
                    : reader.getFileHeader().getSequenceDictionary().getSequence(referenceName);
            if (entry != null) {
                referenceLength = entry.getSequenceLength();
            }
        } catch (RuntimeException e) {
            throw new IOException("Cannot read the file '" + file.getPath() + "' as SAM or BAM: " + e.getMessage(), e);
        }
        if (reads.isEmpty()) {
            throw new IOException("The file '" + file.getPath() + "' holds no mapped reads.");
        }
        reads.sort(Comparator.comparingInt(SAMRecord::getAlignmentStart));
        return new BioMap(referenceName, referenceLength, reads);
    }

    public String getReferenceName() {
        return fReferenceName;
    }

    /** The length in the sequence dictionary, else the end of the last read. */
    public int getReferenceLength() {
        return fReferenceLength > 0 ? fReferenceLength : getEnd();
    }

    public int getStart() {
        return fReads.get(0).getAlignmentStart();
    }

    public int getEnd() {
        int end = 0;
        for (SAMRecord read : fReads) {
            end = Math.max(end, read.getAlignmentEnd());
        }
        return end;
    }

    /** The reads overlapping [start,end] with at least the given mapping quality, sorted by start. */
    public List<SAMRecord> getReads(int start, int end, int minMappingQuality) {
        List<SAMRecord> reads = new ArrayList<>();
        for (SAMRecord read : fReads) {
            if (read.getAlignmentStart() > end) {
                break;
            }
            if (read.getAlignmentEnd() >= start && read.getMappingQuality() >= minMappingQuality) {
                reads.add(read);
            }
        }
        return reads;
    }

    /**
     * Packs reads sorted by start into rows, each read going to the first row whose last read ends
     * at least one base before it. Gives {row count, 1-based row of read 0, of read 1, ...}.
     */
    public static double[] packRows(List<SAMRecord> reads) {
        double[] levels = new double[reads.size() + 1];
        List<Integer> rowEnds = new ArrayList<>();
        for (int i = 0; i < reads.size(); i++) {
            SAMRecord read = reads.get(i);
            int row = 0;
            while (row < rowEnds.size() && rowEnds.get(row) + 1 >= read.getAlignmentStart()) {
                row++;
            }
            if (row == rowEnds.size()) {
                rowEnds.add(read.getAlignmentEnd());
            } else {
                rowEnds.set(row, read.getAlignmentEnd());
            }
            levels[i + 1] = row + 1;
        }
        levels[0] = rowEnds.size();
        return levels;
    }

    /** The number of aligned read bases at each position of [start,end]. */
    public static int[] getCoverage(List<SAMRecord> reads, int start, int end) {
        int[] counts = new int[Math.max(0, end - start + 1)];
        for (SAMRecord read : reads) {
            for (AlignmentBlock block : read.getAlignmentBlocks()) {
                int from = Math.max(start, block.getReferenceStart());
                int to = Math.min(end, block.getReferenceStart() + block.getLength() - 1);
                for (int pos = from; pos <= to; pos++) {
                    counts[pos - start]++;
                }
            }
        }
        return counts;
    }

    /** The most frequent read base at each position of [start,end]; 'N' where no read has one. */
    public String getConsensus(int start, int end) {
        int[][] counts = new int[Math.max(0, end - start + 1)][4];
        String order = "ACGT";
        for (SAMRecord read : getReads(start, end, 0)) {
            byte[] bases = read.getReadBases();
            for (AlignmentBlock block : read.getAlignmentBlocks()) {
                for (int k = 0; k < block.getLength(); k++) {
                    int pos = block.getReferenceStart() + k;
                    int base = order.indexOf(Character.toUpperCase((char) bases[block.getReadStart() - 1 + k]));
                    if (pos >= start && pos <= end && base >= 0) {
                        counts[pos - start][base]++;
                    }
                }
            }
        }
        StringBuilder consensus = new StringBuilder(counts.length);
        for (int[] count : counts) {
            int best = -1;
            for (int b = 0; b < 4; b++) {
                if (count[b] > 0 && (best < 0 || count[b] > count[best])) {
                    best = b;
                }
            }
            consensus.append(best < 0 ? 'N' : order.charAt(best));
        }
        return consensus.toString();
    }
}
