package com.mathworks.toolbox.bioinfo.icons;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Finds the toolbox's icons. The icon files are class resources in this package, so a file name
 * given by a resource bundle is resolved next to this class.
 */
public class BioinfoIconEnumUtils {

    /**
     * Returns the icon of the file with this name in this package, or null when there is no such
     * file.
     */
    public static ImageIcon findIcon(String fileName) {
        URL url = BioinfoIconEnumUtils.class.getResource(fileName);
        return url == null ? null : new ImageIcon(url);
    }
}
