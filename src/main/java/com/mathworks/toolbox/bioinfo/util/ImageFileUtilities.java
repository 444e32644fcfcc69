package com.mathworks.toolbox.bioinfo.util;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * Writes a picture of a component to an image file.
 */
public final class ImageFileUtilities {

    private ImageFileUtilities() {
    }

    /** The image file types; each extension has its leading dot. */
    public enum ImageFileType {
        PNG(".png", "png", "PNG image (*.png)"),
        JPEG(".jpg", "jpg", "JPEG image (*.jpg)"),
        BMP(".bmp", "bmp", "Bitmap image (*.bmp)"),
        NULL("", null, "");

        private final String fExtension;
        private final String fFormat;
        private final String fDescription;

        ImageFileType(String extension, String format, String description) {
            fExtension = extension;
            fFormat = format;
            fDescription = description;
        }

        public String getExtension() {
            return fExtension;
        }

        public String getFormatName() {
            return fFormat;
        }

        public String getDescription() {
            return fDescription;
        }
    }

    /** A file chooser filter of one image type. */
    public static class ImageFileFilter extends javax.swing.filechooser.FileFilter {
        private final ImageFileType fType;

        public ImageFileFilter(ImageFileType type) {
            fType = type;
        }

        public String getExtension() {
            return fType.getExtension();
        }

        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase(Locale.ENGLISH).endsWith(fType.getExtension());
        }

        public String getDescription() {
            return fType.getDescription();
        }
    }

    /** The extension of the file name in path with its dot (".png"), or null when it has none. */
    public static String getFileExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return (dot <= 0 || dot == name.length() - 1) ? null : name.substring(dot);
    }

    /** The image type of an extension (with or without its dot, any case); NULL when unknown. */
    public static ImageFileType getSnapshotFileType(String extension) {
        if (extension != null) {
            String ext = extension.startsWith(".") ? extension : "." + extension;
            if (ext.equalsIgnoreCase(".jpeg")) {
                return ImageFileType.JPEG;
            }
            for (ImageFileType type : ImageFileType.values()) {
                if (type != ImageFileType.NULL && type.getExtension().equalsIgnoreCase(ext)) {
                    return type;
                }
            }
        }
        return ImageFileType.NULL;
    }

    /** Paints the component into an image and writes it to the file as the given type. */
    public static void doComponentSnapshot(Component component, File file, ImageFileType type) {
        int width = Math.max(1, component.getWidth());
        int height = Math.max(1, component.getHeight());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        try {
            g.setColor(java.awt.Color.WHITE);
            g.fillRect(0, 0, width, height);
            component.printAll(g);
        } finally {
            g.dispose();
        }
        try {
            if (!ImageIO.write(image, type.getFormatName(), file)) {
                throw new IOException("No writer for " + type);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
