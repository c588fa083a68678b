// Stands in for com.flask.colorpicker.OnColorSelectedListener of the colour-picker library (not
// served): told of each colour the user touches in the picker.
package com.flask.colorpicker;

public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
