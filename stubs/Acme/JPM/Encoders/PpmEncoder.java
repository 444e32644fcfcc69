/* Stand-in for the PPM encoder Acme.JPM.Encoders.PpmEncoder: writes an image as binary PPM (P6 header, then RGB bytes). */
package Acme.JPM.Encoders;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class PpmEncoder {

    private final Image fImage;
    private final OutputStream fOut;

    public PpmEncoder(Image image, OutputStream out) {
        fImage = image;
        fOut = out;
    }

    public void encode() throws IOException {
        // Reads the size directly, so an image still loading gives -1 here; Acme's encoder instead
        // waits for pixels from the image's producer.
        int width = fImage.getWidth(null), height = fImage.getHeight(null);
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(fImage, 0, 0, null);
        fOut.write(("P6\n" + width + " " + height + "\n255\n").getBytes(StandardCharsets.US_ASCII));
        byte[] row = new byte[3 * width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = rgb.getRGB(x, y);
                row[3 * x] = (byte) (p >> 16);
                row[3 * x + 1] = (byte) (p >> 8);
                row[3 * x + 2] = (byte) p;
            }
            fOut.write(row);
        }
    }
}
