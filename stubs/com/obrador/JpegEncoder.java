/* Stand-in for the JPEG encoder com.obrador.JpegEncoder: writes an image as JPEG at the given quality (0-100) through javax.imageio. */
package com.obrador;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JpegEncoder {

    private final Image fImage;
    private final int fQuality;
    private final OutputStream fOut;

    public JpegEncoder(Image image, int quality, OutputStream out) {
        fImage = image;
        fQuality = quality;
        fOut = out;
    }

    public void Compress() {
        // Nothing here waits for the image to load, unlike the public encoder, whose constructor
        // waits on a MediaTracker; an unloaded image reports width -1.
        BufferedImage rgb = new BufferedImage(fImage.getWidth(null), fImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(fImage, 0, 0, null);
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.max(0, Math.min(100, fQuality)) / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(fOut)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(rgb, null, null), param);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            writer.dispose();
        }
    }
}
