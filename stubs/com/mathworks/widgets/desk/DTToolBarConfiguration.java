/*
 * Stand-in for the host desktop's tool bar configuration (the keys of the tools in order). Only a
 * main tool bar is described with it, which the plain Desktop stand-in does not show.
 */
package com.mathworks.widgets.desk;

import java.util.List;

public class DTToolBarConfiguration {

    public DTToolBarConfiguration(List<String> keys) {
    }
}
