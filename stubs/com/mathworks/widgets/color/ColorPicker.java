/* Stand-in for the host's colour picker widget family: only the icon choice is used here. */
package com.mathworks.widgets.color;

public class ColorPicker {
    public enum PickerIcon {
        NONE
    }
}
