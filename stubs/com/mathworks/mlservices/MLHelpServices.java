/* Stand-in for the host's help services: the help map file of a product is named after the product. */
package com.mathworks.mlservices;

public class MLHelpServices {
    public static String getMapfileName(String product, String mapName) {
        return "help/" + product + "/" + mapName + ".map";
    }
}
