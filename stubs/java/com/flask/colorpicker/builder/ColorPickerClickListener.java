// Stands in for com.flask.colorpicker.builder.ColorPickerClickListener of the colour-picker library
// (not served): the picker dialog's OK, handed the chosen colour.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
