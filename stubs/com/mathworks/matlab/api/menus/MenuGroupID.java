/* Stand-in for the host's menu group identifier: a marker for the groups of a built menu. */
package com.mathworks.matlab.api.menus;

public interface MenuGroupID {
}
