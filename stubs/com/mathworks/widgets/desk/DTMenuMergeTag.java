/*
 * Stand-in for the host desktop's menu merge tag: a named mark put on a menu, menu item or action.
 * The plain Desktop stand-in merges a client's menus into the frame's menus of the same tag, drops
 * menus and items marked by a DTMenuOmission, and keeps one item per tagged action.
 * The tag's name is also the label of a menu built from it (DefaultMenuBuilder).
 */
package com.mathworks.widgets.desk;

import javax.swing.Action;
import javax.swing.JComponent;

public class DTMenuMergeTag {

    static final String KEY = "DTMenuMergeTag";

    private final String fName;

    protected DTMenuMergeTag(String name) {
        fName = name;
    }

    public String getName() {
        return fName;
    }

    public String toString() {
        return fName;
    }

    public void setTag(JComponent component) {
        component.putClientProperty(KEY, this);
    }

    public void setTag(Action action) {
        action.putValue(KEY, this);
    }

    /** The tag on a component or action, or null. */
    public static DTMenuMergeTag getTag(Object target) {
        Object tag = null;
        if (target instanceof JComponent) {
            tag = ((JComponent) target).getClientProperty(KEY);
            if (tag == null && target instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) target).getAction() != null) {
                tag = ((javax.swing.AbstractButton) target).getAction().getValue(KEY);
            }
        } else if (target instanceof Action) {
            tag = ((Action) target).getValue(KEY);
        }
        return tag instanceof DTMenuMergeTag ? (DTMenuMergeTag) tag : null;
    }

    boolean sameAs(DTMenuMergeTag other) {
        return other != null && fName.equals(other.fName);
    }

    public static final DTMenuMergeTag FILE = new DTMenuMergeTag("File");
    public static final DTMenuMergeTag NEW = new DTMenuMergeTag("New");
    public static final DTMenuMergeTag OPEN = new DTMenuMergeTag("Open");
    public static final DTMenuMergeTag CLOSE = new DTMenuMergeTag("Close");
    public static final DTMenuMergeTag PRINT = new DTMenuMergeTag("Print");
    public static final DTMenuMergeTag EXIT = new DTMenuMergeTag("Exit");
    public static final DTMenuMergeTag EDIT = new DTMenuMergeTag("Edit");
    public static final DTMenuMergeTag COPY = new DTMenuMergeTag("Copy");
    public static final DTMenuMergeTag SELECT_ALL = new DTMenuMergeTag("Select All");
    public static final DTMenuMergeTag VIEW = new DTMenuMergeTag("View");
    public static final DTMenuMergeTag DESKTOP = new DTMenuMergeTag("Desktop");
    public static final DTMenuMergeTag WINDOW = new DTMenuMergeTag("Window");
    public static final DTMenuMergeTag HELP = new DTMenuMergeTag("Help");
}
