/*
 * Stand-in for the host desktop's tool bar description. Only a main tool bar is described with
 * it, which the plain Desktop stand-in does not show.
 */
package com.mathworks.widgets.desk;

public class DTToolBarInfo {

    public DTToolBarInfo(String key, String label, DTToolSet toolSet, DTToolBarConfiguration configuration) {
    }
}
