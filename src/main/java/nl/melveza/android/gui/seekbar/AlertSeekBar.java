package nl.melveza.android.gui.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The reminder slider: one thumb over 5-minute steps, from 0 to 60 minutes before the start.
 */
public class AlertSeekBar extends RangeSeekBar<Integer> {

  public AlertSeekBar(Context context) {
    this(context, null);
  }

  public AlertSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setRangeValues(0, 12);
  }

  @Override
  protected boolean isSingleThumb() {
    return true;
  }
}
