package com.mathworks.toolbox.bioinfo.sequence.util;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * A tree of CheckTreeNodes. With the cell viewer on, a node whose text does not fit the visible
 * width shows its whole text as a tool tip.
 */
public class CheckTree extends JTree {

    private boolean fCellViewerEnabled = false;

    public CheckTree(CheckTreeNode root) {
        super(root);
    }

    public void setCellViewerEnabled(boolean enabled) {
        fCellViewerEnabled = enabled;
        if (enabled) {
            ToolTipManager.sharedInstance().registerComponent(this);
        } else {
            ToolTipManager.sharedInstance().unregisterComponent(this);
        }
    }

    /**
     * Sets the renderer used while a node is edited.
     */
    public void setEditorRenderer(DefaultTreeCellRenderer renderer) {
        setCellEditor(new DefaultTreeCellEditor(this, renderer));
    }

    /**
     * The node at the end of the path, or null for a null path.
     */
    public Object getNode(TreePath path) {
        return path == null ? null : path.getLastPathComponent();
    }

    public String getToolTipText(MouseEvent event) {
        if (!fCellViewerEnabled || event == null) {
            return null;
        }
        TreePath path = getPathForLocation(event.getX(), event.getY());
        if (path == null) {
            return null;
        }
        Rectangle bounds = getPathBounds(path);
        Rectangle visible = getVisibleRect();
        if (bounds != null && bounds.x + bounds.width > visible.x + visible.width) {
            return String.valueOf(((CheckTreeNode) path.getLastPathComponent()).getUserObject());
        }
        return null;
    }
}
