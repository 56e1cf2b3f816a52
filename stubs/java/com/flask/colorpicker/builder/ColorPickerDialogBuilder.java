// Stand-in for QuadFlask's colour picker dialog builder (com.flask.colorpicker), which is not
// served here. build() gives a real dialog: a strip showing the chosen colour over a grid of
// swatches (the app's "color" string array of #RRGGBB, else a few fixed colours). Tapping a
// swatch chooses it and tells the OnColorChangedListeners; OK hands the chosen colour to the
// ColorPickerClickListener.
package com.flask.colorpicker.builder;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorChangedListener;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialogBuilder {

    private static final int[] FALLBACK_COLORS = {
            Color.BLACK, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW,
            Color.CYAN, Color.MAGENTA, Color.GRAY, 0xFFFF9800, 0xFF795548, 0xFF9C27B0
    };

    private final Context context;
    private final List<OnColorChangedListener> colorChangedListeners = new ArrayList<>();
    private String title;
    private int selectedColor = Color.WHITE;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 6;
    private String positiveText;
    private ColorPickerClickListener positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private View selectedSwatch;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int color) {
        selectedColor = color;
        return this;
    }

    /** Kept for the caller; the swatch grid has no wheel to shape. */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        // QuadFlask's builder draws its wheel in this shape (FLOWER or CIRCLE); this stub stores
        // it and build() never reads it.
        this.wheelType = wheelType;
        return this;
    }

    /** The number of swatches in a row of the grid. */
    public ColorPickerDialogBuilder density(int density) {
        // In QuadFlask's builder density sets how dense the wheel's colour dots are; here it is
        // the number of grid columns, and zero or less falls back to 6 columns in build().
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorChangedListener(OnColorChangedListener listener) {
        colorChangedListeners.add(listener);
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(String text, ColorPickerClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    /**
     * Unlike QuadFlask's builder, which puts a ColorPickerView wheel into the dialog, this builds
     * a preview strip and a swatch grid from plain views.
     */
    public AlertDialog build() {
        int gap = dp(3);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(dp(16), dp(8), dp(16), dp(8));

        final View preview = new View(context);
        preview.setBackgroundColor(selectedColor);
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(36)));

        LinearLayout grid = new LinearLayout(context);
        grid.setOrientation(LinearLayout.VERTICAL);
        int columns = density > 0 ? density : 6;
        int[] colors = loadColors();
        LinearLayout row = null;
        for (int i = 0; i < colors.length; i++) {
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row);
            }
            final int color = colors[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(v -> {
                if (selectedSwatch != null) {
                    selectedSwatch.setSelected(false);
                }
                selectedSwatch = v;
                v.setSelected(true);
                selectedColor = color;
                preview.setBackgroundColor(color);
                for (OnColorChangedListener listener : colorChangedListeners) {
                    listener.onColorChanged(color);
                }
            });
            row.addView(swatch, cell(gap));
        }
        // The last row is padded with empty cells so every swatch keeps the same width.
        for (int i = colors.length; i % columns != 0; i++) {
            row.addView(new View(context), cell(gap));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(grid);
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollParams.topMargin = dp(8);
        root.addView(scroll, scrollParams);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setView(root);
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, (dialog, which) ->
                    positiveListener.onClick(dialog, selectedColor, new Integer[]{selectedColor}));
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    private LinearLayout.LayoutParams cell(int gap) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, dp(28), 1f);
        params.setMargins(gap, gap, gap, gap);
        return params;
    }

    /** The app's "color" string array (#RRGGBB entries), read by name; a few fixed colours without it. */
    private int[] loadColors() {
        // The swatch colours come from the app's resources by name, where QuadFlask's picker
        // computes the colours of its wheel.
        int id = context.getResources().getIdentifier("color", "array", context.getPackageName());
        if (id != 0) {
            List<Integer> parsed = new ArrayList<>();
            for (String value : context.getResources().getStringArray(id)) {
                try {
                    parsed.add(Color.parseColor(value.trim()));
                } catch (IllegalArgumentException e) {
                    // An entry that is not a colour is left out.
                }
            }
            if (!parsed.isEmpty()) {
                int[] colors = new int[parsed.size()];
                for (int i = 0; i < colors.length; i++) {
                    colors[i] = parsed.get(i);
                }
                return colors;
            }
        }
        return FALLBACK_COLORS;
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }
}
