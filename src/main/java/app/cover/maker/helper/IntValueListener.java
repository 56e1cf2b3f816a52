package app.cover.maker.helper;

import android.widget.SeekBar;

/**
 * Hands every progress change of a seek bar, by the user or by setProgress, to onValueChanged.
 */
public abstract class IntValueListener implements SeekBar.OnSeekBarChangeListener {

    public abstract void onValueChanged(int value);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        onValueChanged(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
