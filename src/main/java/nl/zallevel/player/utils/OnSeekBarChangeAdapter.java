package nl.zallevel.player.utils;

import android.widget.SeekBar;

/**
 * SeekBar listener with empty methods, so callers override only what they need.
 */
public abstract class OnSeekBarChangeAdapter implements SeekBar.OnSeekBarChangeListener {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
