/* Stand-in for the host's colour picker: a button showing the colour; clicking it opens a JColorChooser. */
package com.mathworks.mlwidgets.graphics;

import java.awt.Color;
import java.awt.Dimension;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A button filled with its colour; a click opens a colour chooser, and choosing fires a "value"
 * property change.
 */
public class ColorPicker extends JButton {

    public enum PickerOption {
        NO_OPTIONS
    }

    private Color fValue = Color.BLACK;

    public ColorPicker(PickerOption option, com.mathworks.widgets.color.ColorPicker.PickerIcon icon) {
        setPreferredSize(new Dimension(40, 20));
        setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY));
        setContentAreaFilled(false);
        setOpaque(true);
        addActionListener(e -> {
            Color chosen = JColorChooser.showDialog(this, getAccessibleContext().getAccessibleName(), fValue);
            if (chosen != null) {
                setValue(chosen);
            }
        });
    }

    public void setValue(Color color) {
        Color old = fValue;
        fValue = color;
        setBackground(color);
        firePropertyChange("value", old, color);
    }

    public Object getValue() {
        return fValue;
    }
}
