// Stand-in for QuadFlask's colour picker (com.flask.colorpicker): told the chosen colour when
// the user confirms the picker dialog.
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorPickerClickListener {

    void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
