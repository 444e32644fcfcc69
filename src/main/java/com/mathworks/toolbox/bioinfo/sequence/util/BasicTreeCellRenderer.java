/*
 * Renders each tree cell through the default renderer, then sets its font from the tree's own
 * font, using a bold copy when the value is a DefaultMutableTreeNode that is the root.
 */
package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders a tree node as its text; the root node is shown in bold.
 */
public class BasicTreeCellRenderer extends DefaultTreeCellRenderer {

    public BasicTreeCellRenderer() {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        Font font = tree.getFont();
        // With no tree font, the font is left as the default renderer set it.
        if (font != null) {
            // Values of any other node type are never shown bold.
            boolean isRoot = value instanceof DefaultMutableTreeNode
                    && ((DefaultMutableTreeNode) value).isRoot();
            setFont(isRoot ? font.deriveFont(Font.BOLD) : font);
        }
        return this;
    }
}
