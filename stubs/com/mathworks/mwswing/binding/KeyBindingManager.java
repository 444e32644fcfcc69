/*
 * Stand-in for the host's key-binding manager. It reads the action data files (plain properties
 * files on the class path, listed in DATA_FILES) with lines
 *     CONTEXT/ACTION-ID.label=Text      CONTEXT/ACTION-ID.tooltip=Text
 *     CONTEXT/ACTION-ID.accelerator=ctrl O   (a javax.swing.KeyStroke string)
 * and gives each action registered under a context and ID its name, tooltip and accelerator.
 */
package com.mathworks.mwswing.binding;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import javax.swing.Action;
import javax.swing.KeyStroke;

public class KeyBindingManager {

    /** The action data files of the installed parts (class-path resources). */
    private static final String[] DATA_FILES = {
        "com/mathworks/toolbox/bioinfo/genome/browser/resources/GenomeBrowserActions.properties",
    };

    private final Properties fData = new Properties();
    private final KeyBindingSet fSet = new KeyBindingSet();

    public KeyBindingManager() {
        for (String file : DATA_FILES) {
            try (InputStream in = KeyBindingManager.class.getClassLoader().getResourceAsStream(file)) {
                if (in != null) {
                    fData.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** Sets the action's name, tooltip and accelerator from the data for CONTEXT/ACTIONID. */
    public void addKeyBindingAndActionInfo(String context, String actionId, Action action) {
        String key = context + "/" + actionId;
        String label = fData.getProperty(key + ".label");
        String tooltip = fData.getProperty(key + ".tooltip");
        String accelerator = fData.getProperty(key + ".accelerator");
        if (label != null) {
            action.putValue(Action.NAME, label);
        }
        if (tooltip != null) {
            action.putValue(Action.SHORT_DESCRIPTION, tooltip);
        }
        if (accelerator != null) {
            action.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }
    }

    public String getContext(String context) {
        return context;
    }

    public String getActionData(String actionId) {
        return actionId;
    }

    public KeyBindingSet getCurrentKeyBindingSet() {
        return fSet;
    }

    /** The bindings in force: the accelerator of each context/action in the data. */
    public class KeyBindingSet {
        public List<KeyStrokeList> getKeyBindings(Object context, Object actionData) {
            List<KeyStrokeList> result = new ArrayList<KeyStrokeList>();
            String accelerator = fData.getProperty(context + "/" + actionData + ".accelerator");
            if (accelerator != null && KeyStroke.getKeyStroke(accelerator) != null) {
                KeyStrokeList list = new KeyStrokeList();
                list.add(KeyStroke.getKeyStroke(accelerator));
                result.add(list);
            }
            return result;
        }
    }
}
