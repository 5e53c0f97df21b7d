package nl.melveza.android.gui.seekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The primetime range: minutes from 19:30 (position 0) to midnight. The default range is
 * 20:00 to 23:00.
 */
public class PrimetimeRangeBar extends RangeSeekBar<Integer> {

  private static final int ORIGIN_MINUTES = 1170;

  public PrimetimeRangeBar(Context context) {
    this(context, null);
  }

  public PrimetimeRangeBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    setValueOrigin(ORIGIN_MINUTES);
    setRangeValues(0, 24 * 60 - ORIGIN_MINUTES);
    setSelectedMaxValue(getEndOffset() - ORIGIN_MINUTES);
    setSelectedMinValue(getStartOffset() - ORIGIN_MINUTES);
  }

  /** The default primetime start, in minutes after midnight. */
  public static int getStartOffset() {
    return 20 * 60;
  }

  /** The default primetime end, in minutes after midnight. */
  public static int getEndOffset() {
    return 23 * 60;
  }
}
