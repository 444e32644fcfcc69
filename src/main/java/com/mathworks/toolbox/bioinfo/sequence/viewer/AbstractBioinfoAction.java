package com.mathworks.toolbox.bioinfo.sequence.viewer;

import com.mathworks.mwswing.MJAbstractAction;
import com.mathworks.toolbox.bioinfo.sequence.util.ResourceManager;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * An action of the sequence viewer. Its label, tooltip and icon come from the resources under
 * key + ".Name", ".ToolTip" and ".Icon". A key without a ".Name" entry is a label itself and is
 * used as it is.
 */
public abstract class AbstractBioinfoAction extends MJAbstractAction {
    private static final String ICON_FOLDER = "/com/mathworks/toolbox/bioinfo/sequence/viewer/resources/icons/";

    public AbstractBioinfoAction(String key) {
        super(getEntry(key, ".Name", key));
        String tip = getEntry(key, ".ToolTip", null);
        if (tip != null) {
            putValue(SHORT_DESCRIPTION, tip);
        }
        String icon = getEntry(key, ".Icon", null);
        if (icon != null) {
            URL url = AbstractBioinfoAction.class.getResource(ICON_FOLDER + icon);
            if (url != null) {
                putValue(SMALL_ICON, new ImageIcon(url));
            }
        }
    }

    private static String getEntry(String key, String suffix, String missing) {
        String value = ResourceManager.getResourceString(key + suffix);
        return value.equals(key + suffix) ? missing : value;
    }
}
