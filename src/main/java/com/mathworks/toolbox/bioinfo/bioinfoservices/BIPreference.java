/*
 * Keeps the genome browser's ten settings as static fields, so every browser in the session shares
 * one set. Each setter compares first and only then stores and notifies. fire copies the listener
 * list under the class lock and calls the listeners outside it. Values reach disk only when
 * savePrefs is called.
 */
package com.mathworks.toolbox.bioinfo.bioinfoservices;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * The toolbox's stored preferences of the genome browser. Values are read from the user's
 * preference store when the class loads (defaults as in BrowserViewModel), changed by the setters,
 * and written back by savePrefs. A setter that changes a value tells the listeners of group
 * "Browser" with the value's key (the setter's name without "set").
 */
public final class BIPreference {

    /**
     * This is the only group that fire looks up, so listeners added under any other group name are
     * stored but never notified.
     */
    public static final String BROWSER_GROUP = "Browser";

    /**
     * A fixed node under the current user's root, so every session of the same user reads and
     * writes the same values.
     */
    private static final Preferences sStore = Preferences.userRoot().node("com/mathworks/toolbox/bioinfo/genomebrowser");

    private static final Map<String, List<BIPrefListener>> sListeners = new LinkedHashMap<String, List<BIPrefListener>>();

    /**
     * Each value is read once, at class initialisation; a key that is absent, or unreadable as the
     * type, yields the default, for example 10.0 here.
     */
    private static double sVisibleRangeThreshold = sStore.getDouble("VisibleRangeThreshold", 10.0);
    private static int sMaxReadDepth = sStore.getInt("MaxReadDepth", 1000);
    private static int sMappingQualityThreshold = sStore.getInt("MappingQualityThreshold", 20);
    private static boolean sShowDuplicatedReads = sStore.getBoolean("ShowDuplicatedReads", true);
    /**
     * Colours are stored as packed getRGB ints; new Color(int) keeps only the low 24 bits, so a
     * colour always comes back fully opaque.
     */
    private static Color sShowDuplicatedReadsColor = new Color(sStore.getInt("ShowDuplicatedReadsColor", Color.RED.getRGB()));
    private static boolean sFlagUnmappedPairs = sStore.getBoolean("FlagUnmappedPairs", true);
    private static Color sFlagUnmappedPairsColor = new Color(sStore.getInt("FlagUnmappedPairsColor", Color.CYAN.getRGB()));
    private static boolean sShadeMismatchBases = sStore.getBoolean("ShadeMismatchBases", true);
    private static int sMinimumBaseQuality = sStore.getInt("MinimumBaseQuality", 5);
    private static int sMaximumBaseQuality = sStore.getInt("MaximumBaseQuality", 30);

    private BIPreference() {
    }

    /**
     * The group's list is created on first use; adding the same listener twice stores it twice,
     * and it is then told twice for each change.
     */
    public static synchronized void addPrefListener(BIPrefListener listener, String group) {
        List<BIPrefListener> list = sListeners.get(group);
        if (list == null) {
            list = new ArrayList<BIPrefListener>();
            sListeners.put(group, list);
        }
        list.add(listener);
    }

    /**
     * Removes one occurrence of the listener; an unknown group or listener is ignored.
     */
    public static synchronized void removePrefListener(BIPrefListener listener, String group) {
        List<BIPrefListener> list = sListeners.get(group);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Listeners run outside the lock on a copy, so one may add or remove listeners while being
     * told without a ConcurrentModificationException.
     */
    private static void fire(String key) {
        List<BIPrefListener> listeners;
        synchronized (BIPreference.class) {
            List<BIPrefListener> list = sListeners.get(BROWSER_GROUP);
            listeners = list == null ? new ArrayList<BIPrefListener>() : new ArrayList<BIPrefListener>(list);
        }
        // The source is the BIPreference class object, because the class has no instances.
        BIPrefEvent event = new BIPrefEvent(BIPreference.class, key);
        for (BIPrefListener listener : listeners) {
            listener.prefChanged(event);
        }
    }

    /** Writes every value to the user's preference store. */
    public static void savePrefs() {
        // Colours are written as getRGB ints, matching how they are read at load.
        sStore.putDouble("VisibleRangeThreshold", sVisibleRangeThreshold);
        sStore.putInt("MaxReadDepth", sMaxReadDepth);
        sStore.putInt("MappingQualityThreshold", sMappingQualityThreshold);
        sStore.putBoolean("ShowDuplicatedReads", sShowDuplicatedReads);
        sStore.putInt("ShowDuplicatedReadsColor", sShowDuplicatedReadsColor.getRGB());
        sStore.putBoolean("FlagUnmappedPairs", sFlagUnmappedPairs);
        sStore.putInt("FlagUnmappedPairsColor", sFlagUnmappedPairsColor.getRGB());
        sStore.putBoolean("ShadeMismatchBases", sShadeMismatchBases);
        sStore.putInt("MinimumBaseQuality", sMinimumBaseQuality);
        sStore.putInt("MaximumBaseQuality", sMaximumBaseQuality);
        // flush pushes the entries to the backing store; if it fails, the exception is swallowed
        // and the method returns normally.
        try {
            sStore.flush();
        } catch (BackingStoreException e) {
            // The values stay in force for this session.
        }
    }

    /** In kilobases. */
    public static double getVisibleRangeThreshold() {
        return sVisibleRangeThreshold;
    }

    public static void setVisibleRangeThreshold(double value) {
        // The comparison is exact, so any differing double notifies; NaN never equals itself, so
        // setting NaN notifies on every call.
        if (value != sVisibleRangeThreshold) {
            sVisibleRangeThreshold = value;
            fire("VisibleRangeThreshold");
        }
    }

    public static int getMaxReadDepth() {
        return sMaxReadDepth;
    }

    public static void setMaxReadDepth(int value) {
        // Setting the current value again is a no-op with no event, for example
        // setMaxReadDepth(1000) straight after loading the default.
        if (value != sMaxReadDepth) {
            sMaxReadDepth = value;
            fire("MaxReadDepth");
        }
    }

    public static int getMappingQualityThreshold() {
        return sMappingQualityThreshold;
    }

    public static void setMappingQualityThreshold(int value) {
        if (value != sMappingQualityThreshold) {
            sMappingQualityThreshold = value;
            fire("MappingQualityThreshold");
        }
    }

    public static boolean isShowDuplicatedReads() {
        return sShowDuplicatedReads;
    }

    public static void setShowDuplicatedReads(boolean value) {
        if (value != sShowDuplicatedReads) {
            sShowDuplicatedReads = value;
            fire("ShowDuplicatedReads");
        }
    }

    public static Color getShowDuplicatedReadsColor() {
        return sShowDuplicatedReadsColor;
    }

    public static void setShowDuplicatedReadsColor(Color value) {
        // Color.equals compares the packed ARGB value; a null argument throws NullPointerException
        // here, before any field changes.
        if (!value.equals(sShowDuplicatedReadsColor)) {
            sShowDuplicatedReadsColor = value;
            fire("ShowDuplicatedReadsColor");
        }
    }

    public static boolean isFlagUnmappedPairs() {
        return sFlagUnmappedPairs;
    }

    public static void setFlagUnmappedPairs(boolean value) {
        if (value != sFlagUnmappedPairs) {
            sFlagUnmappedPairs = value;
            fire("FlagUnmappedPairs");
        }
    }

    public static Color getFlagUnmappedPairsColor() {
        return sFlagUnmappedPairsColor;
    }

    public static void setFlagUnmappedPairsColor(Color value) {
        if (!value.equals(sFlagUnmappedPairsColor)) {
            sFlagUnmappedPairsColor = value;
            fire("FlagUnmappedPairsColor");
        }
    }

    public static boolean isShadeMismatchBases() {
        return sShadeMismatchBases;
    }

    public static void setShadeMismatchBases(boolean value) {
        if (value != sShadeMismatchBases) {
            sShadeMismatchBases = value;
            fire("ShadeMismatchBases");
        }
    }

    public static int getMinimumBaseQuality() {
        return sMinimumBaseQuality;
    }

    public static void setMinimumBaseQuality(int value) {
        if (value != sMinimumBaseQuality) {
            sMinimumBaseQuality = value;
            fire("MinimumBaseQuality");
        }
    }

    public static int getMaximumBaseQuality() {
        return sMaximumBaseQuality;
    }

    public static void setMaximumBaseQuality(int value) {
        if (value != sMaximumBaseQuality) {
            sMaximumBaseQuality = value;
            fire("MaximumBaseQuality");
        }
    }
}
