// Stand-in for QuadFlask's colour picker (com.flask.colorpicker): told each time the user taps
// a colour in the picker.
package com.flask.colorpicker;

public interface OnColorChangedListener {

    void onColorChanged(int selectedColor);
}
