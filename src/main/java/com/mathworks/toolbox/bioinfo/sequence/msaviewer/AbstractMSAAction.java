package com.mathworks.toolbox.bioinfo.sequence.msaviewer;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.bioinfo.icons.BioinfoIconEnumUtils;
import com.mathworks.toolbox.bioinfo.sequence.util.ResourceManager;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Base of the alignment viewer's actions. The key names the resources of the action:
 * key.Name (label), key.ToolTip, key.Icon (an image path beside BioinfoIconEnumUtils) and
 * key.Accelerator (a KeyStroke text). A key with no resource entry is itself the label.
 */
public abstract class AbstractMSAAction extends MJAbstractAction {

    public AbstractMSAAction(String key) {
        super(getLabel(key));
        String tip = lookup(key + ".ToolTip");
        if (tip != null) {
            putValue(SHORT_DESCRIPTION, tip);
        }
        String icon = lookup(key + ".Icon");
        if (icon != null) {
            URL url = BioinfoIconEnumUtils.class.getResource(icon);
            if (url != null) {
                putValue(SMALL_ICON, new ImageIcon(url));
            }
        }
        String accelerator = lookup(key + ".Accelerator");
        if (accelerator != null) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(accelerator));
        }
    }

    // key.Name, else the entry under key itself, else the key as it is
    private static String getLabel(String key) {
        String label = lookup(key + ".Name");
        if (label == null) {
            label = lookup(key);
        }
        return label == null ? key : label;
    }

    // the resource under key, null when the bundle has none
    private static String lookup(String key) {
        if (ResourceManager.getBundle(ResourceManager.MSA_BUNDLE).containsKey(key)) {
            return MSAViewerApi.getResourceString(key);
        }
        return null;
    }
}
