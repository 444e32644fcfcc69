/* Stand-in for the old Jmol clipboard helper (org.openscience.jmol.app.ImageSelection): puts an image on the system clipboard. */
package org.openscience.jmol.app;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Offers only DataFlavor.imageFlavor and returns the very Image it was given; setClipboard
 * registers no owner, so no lost-ownership notice follows.
 */
public class ImageSelection implements Transferable {

    private final Image fImage;

    public ImageSelection(Image image) {
        fImage = image;
    }

    public static void setClipboard(Image image) {
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new ImageSelection(image), null);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {DataFlavor.imageFlavor};
    }

    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return DataFlavor.imageFlavor.equals(flavor);
    }

    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor))
            throw new UnsupportedFlavorException(flavor);
        return fImage;
    }
}
