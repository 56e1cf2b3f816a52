/*
 * Sends a picked colour and the activity's image size onward, and chooses how by the request code
 * that started the background activity.
 */
package com.zaldavex.maker.ui.background.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zaldavex.maker.ui.background.BackgroundActivity;
import com.zaldavex.maker.ui.edit.EditActivity;

import com.flask.colorpicker.builder.ColorPickerClickListener;

public class ColorPickListener implements ColorPickerClickListener {
    public final BackgroundActivity activity;

    public ColorPickListener(BackgroundActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
        // Request 145 means a caller expects a result, so the colour, width and height go back
        // labelled "colorBackground" and the activity closes.
        if (activity.requestCode == 145) {
            Intent myIntent2 = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("color", selectedColor);
            bundle.putInt("w", activity.imageWidth);
            bundle.putInt("h", activity.imageHeight);
            bundle.putString("file", "colorBackground");
            myIntent2.putExtras(bundle);
            activity.setResult(BackgroundActivity.RESULT_OK, myIntent2);
            activity.finish();
        } else {
            // Otherwise it opens EditActivity for request 141; the "file" extra set directly is
            // kept when putExtras merges in the bundle.
            final Intent myIntent2 = new Intent(activity, EditActivity.class);
            final Bundle bundle = new Bundle();
            myIntent2.putExtra("file", "color");
            bundle.putInt("color", selectedColor);
            bundle.putInt("w", activity.imageWidth);
            bundle.putInt("h", activity.imageHeight);
            myIntent2.putExtras(bundle);
            activity.startActivityForResult(myIntent2, 141);
        }
    }
}
