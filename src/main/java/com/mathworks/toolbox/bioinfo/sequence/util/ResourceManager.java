package com.mathworks.toolbox.bioinfo.sequence.util;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Looks up the localised strings of the sequence tools.
 */
public class ResourceManager {

    /** The bundle of the sequence viewer. */
    public static final String SV_BUNDLE =
            "com.mathworks.toolbox.bioinfo.sequence.viewer.resources.RES_bioinfoSV";

    /** The bundle of the alignment viewer. */
    public static final String MSA_BUNDLE =
            "com.mathworks.toolbox.bioinfo.sequence.msaviewer.resources.RES_bioinfoMSA";

    private static final Map<String, ResourceBundle> sBundles =
            new ConcurrentHashMap<String, ResourceBundle>();

    private ResourceManager() {
    }

    /**
     * The string of the sequence viewer bundle under key, or the key itself when the bundle
     * has no such entry.
     */
    public static String getResourceString(String key) {
        return getResourceString(SV_BUNDLE, key);
    }

    /**
     * The string of the named bundle under key, or the key itself when there is none.
     */
    public static String getResourceString(String bundleName, String key) {
        try {
            return getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            return key;
        }
    }

    public static ResourceBundle getBundle(String bundleName) {
        ResourceBundle bundle = sBundles.get(bundleName);
        if (bundle == null) {
            bundle = ResourceBundle.getBundle(bundleName);
            sBundles.put(bundleName, bundle);
        }
        return bundle;
    }
}
