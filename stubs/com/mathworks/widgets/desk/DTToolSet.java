/*
 * Stand-in for the host desktop's tool set (actions by key). Only a main tool bar is described
 * with it, which the plain Desktop stand-in does not show.
 */
package com.mathworks.widgets.desk;

import javax.swing.Action;

public class DTToolSet {

    public void add(String key, Action action) {
    }
}
