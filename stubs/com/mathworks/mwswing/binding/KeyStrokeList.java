/* Stand-in for the host's list of key strokes bound to one action. */
package com.mathworks.mwswing.binding;

import java.util.ArrayList;
import javax.swing.KeyStroke;

public class KeyStrokeList extends ArrayList<KeyStroke> {
}
