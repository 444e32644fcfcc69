/*
 * Saves sequence text as FASTA in two steps. An input dialog asks for the header, and a save
 * chooser opened at the panel's default save directory asks for the file. The chosen file's folder
 * becomes the new default. writeFasta then writes one record, or one per frame for variant 3. An
 * IOException is reported to the user rather than thrown.
 */
package com.mathworks.toolbox.bioinfo.sequence.viewer.gui;

import com.mathworks.mwswing.MJFileChooserPerPlatform;
import com.mathworks.mwswing.MJOptionPane;
import com.mathworks.toolbox.bioinfo.sequence.util.FastaFileFilter;
import com.mathworks.toolbox.bioinfo.sequence.util.SVMessageUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Save as FASTA: asks for the header line and the file, then writes the sequence or selection
 * (variant 1), the translation of the selected ORF or CDS (variant 2) or the three frames of the
 * full translation (variant 3), 60 letters a line.
 */
public class SaveFastaDialog {
    /**
     * Letters per sequence line after the header.
     */
    private static final int LINE_LENGTH = 60;

    private final SequenceViewerPanel fPanel;
    private final int fVariant;

    public SaveFastaDialog(SequenceViewerPanel panel, int variant) {
        fPanel = panel;
        fVariant = variant;
    }

    public void showFastaHeaderDialog(String defaultHeader) {
        Object header = MJOptionPane.showInputDialog(fPanel, "FASTA header:", "Save as FASTA",
                                                     MJOptionPane.PLAIN_MESSAGE, null, null, defaultHeader);
        // Null means the input dialog was cancelled; an empty header is still accepted.
        if (header == null) {
            return;
        }
        MJFileChooserPerPlatform chooser = new MJFileChooserPerPlatform();
        chooser.setCurrentDirectory(fPanel.getDefaultSaveDirectory());
        chooser.setFileFilter(new FastaFileFilter());
        if (chooser.showSaveDialog(fPanel) != MJFileChooserPerPlatform.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // Stored before writing, so the folder is remembered even if the write then fails.
        fPanel.setDefaultSaveDirectory(file.getParentFile());
        try {
            writeFasta(file, header.toString().trim());
        } catch (IOException e) {
            SVMessageUtil.error(fPanel, "Save as FASTA", "Could not write " + file.getPath() + ": " + e.getMessage());
        }
    }

    /**
     * FileWriter replaces any existing content, and the finally block closes the writer even when
     * a record fails. For variant 3, frames.length records are written, with headers ending "
     * frame 1", " frame 2" and so on.
     */
    void writeFasta(File file, String header) throws IOException {
        Writer writer = new FileWriter(file);
        try {
            if (fVariant == 3) {
                String[] frames = fPanel.getFullTranslation();
                for (int i = 0; i < frames.length; i++) {
                    writeRecord(writer, header + " frame " + (i + 1), frames[i]);
                }
            } else if (fVariant == 2) {
                writeRecord(writer, header, fPanel.getExportTransSequence());
            } else {
                writeRecord(writer, header, fPanel.getExportSequence());
            }
        } finally {
            writer.close();
        }
    }

    /**
     * For example, 130 letters give lines of 60, 60 and 10; an empty sequence writes only the
     * header line.
     */
    private static void writeRecord(Writer writer, String header, String sequence) throws IOException {
        writer.write(">" + header + "\n");
        for (int i = 0; i < sequence.length(); i += LINE_LENGTH) {
            // Math.min keeps the last, shorter chunk inside the string.
            writer.write(sequence.substring(i, Math.min(sequence.length(), i + LINE_LENGTH)) + "\n");
        }
    }
}
