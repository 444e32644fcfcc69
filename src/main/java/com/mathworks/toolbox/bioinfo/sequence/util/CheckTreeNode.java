package com.mathworks.toolbox.bioinfo.sequence.util;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of a CheckTree; its user object is the text shown for it.
 */
public class CheckTreeNode extends DefaultMutableTreeNode {

    public CheckTreeNode(Object userObject) {
        super(userObject);
    }
}
