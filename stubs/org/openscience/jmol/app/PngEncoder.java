/* Stand-in for the old Jmol PNG encoder (org.openscience.jmol.app.PngEncoder): encodes an image as PNG bytes through javax.imageio. */
package org.openscience.jmol.app;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * Draws the image onto an opaque RGB buffer, so any alpha is dropped, then writes PNG bytes.
 */
public class PngEncoder {

    private final Image fImage;

    public PngEncoder(Image image) {
        fImage = image;
    }

    public byte[] pngEncode() {
        BufferedImage rgb = new BufferedImage(fImage.getWidth(null), fImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(fImage, 0, 0, null);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(rgb, "png", bytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }
}
