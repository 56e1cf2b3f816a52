// Stand-in for QuadFlask's colour picker view (com.flask.colorpicker), here only for its wheel
// shapes. The picker of this stand-in is a grid of swatches (see ColorPickerDialogBuilder), so
// the shape is kept but draws nothing.
package com.flask.colorpicker;

public class ColorPickerView {

    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }
}
