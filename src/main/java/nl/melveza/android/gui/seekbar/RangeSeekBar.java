/*
 * Draws a horizontal track with thumbs over a range of whole numbers and lets the user drag them.
 * The state is four ints kept so that absoluteMin <= selectedMin <= selectedMax <= absoluteMax,
 * through clamp and the min/max checks in the setters and in move. xOf and valueAt map values to
 * pixels and back, leaving half the view height as padding at each end. A touch goes ACTION_DOWN
 * (choose a thumb), ACTION_MOVE and ACTION_UP (move it through move), then notifyChange. Set the
 * range before the selected values, because the selected setters clamp to the current range.
 */
package nl.melveza.android.gui.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar with two thumbs that select a range between an absolute minimum and maximum. Values are
 * whole steps of T; bar position 0 stands for {@link #getValueOrigin()}, which listeners receive
 * as their second argument. Values set in code do not notify the listener.
 */
public class RangeSeekBar<T extends Number> extends View {

  /** Told about drags: each change (while dragging when enabled), and the release. */
  public interface OnRangeSeekBarChangeListener<T> {
    void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, T origin, T minValue, T maxValue);

    default void onRangeStart(RangeSeekBar<?> bar) {
    }

    default void onRangeSeekBarReleased(RangeSeekBar<?> bar) {
    }
  }

  /** A listener that is also told when a drag starts. */
  public interface OnRangeChangeListener<T> extends OnRangeSeekBarChangeListener<T> {
  }

  /**
   * One Paint is shared by every draw; onDraw sets its stroke and color again before each shape.
   */
  private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private int absoluteMin;
  private int absoluteMax;
  private int selectedMin;
  private int selectedMax;
  /**
   * Never added to the stored values; it only travels to the listener in notifyChange.
   */
  private int origin;
  private boolean notifyWhileDragging;
  /**
   * Chosen on ACTION_DOWN and kept for the rest of the gesture.
   */
  private boolean draggingMax;
  private OnRangeSeekBarChangeListener<T> listener;

  public RangeSeekBar(Context context) {
    this(context, null);
  }

  public RangeSeekBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Converts 32 dp to pixels; onMeasure uses this as the lower bound for the height.
    setMinimumHeight((int) (32 * getResources().getDisplayMetrics().density));
  }

  @SuppressWarnings("unchecked")
  private T box(int value) {
    // Always builds an Integer, whatever T is declared as.
    return (T) Integer.valueOf(value);
  }

  public void setRangeValues(T min, T max) {
    absoluteMin = min.intValue();
    // A max below min collapses the range to the single value min.
    absoluteMax = Math.max(absoluteMin, max.intValue());
    // Clamping both ends by the same bounds keeps their order, so selectedMin stays <=
    // selectedMax.
    selectedMin = clamp(selectedMin);
    selectedMax = clamp(selectedMax);
    invalidate();
  }

  protected void setValueOrigin(int origin) {
    this.origin = origin;
  }

  public T getValueOrigin() {
    return box(origin);
  }

  public T getAbsoluteMinValue() {
    return box(absoluteMin);
  }

  public T getAbsoluteMaxValue() {
    return box(absoluteMax);
  }

  public T getSelectedMinValue() {
    return box(selectedMin);
  }

  public T getSelectedMaxValue() {
    return box(selectedMax);
  }

  public void setSelectedMinValue(T value) {
    selectedMin = Math.min(clamp(value.intValue()), selectedMax);
    invalidate();
  }

  public void setSelectedMaxValue(T value) {
    selectedMax = Math.max(clamp(value.intValue()), selectedMin);
    invalidate();
  }

  public void setNotifyWhileDragging(boolean notify) {
    notifyWhileDragging = notify;
  }

  public void setOnRangeSeekBarChangeListener(OnRangeSeekBarChangeListener<T> listener) {
    this.listener = listener;
  }

  /** True when the bar has one thumb (the minimum stays at the absolute minimum). */
  protected boolean isSingleThumb() {
    return false;
  }

  private int clamp(int value) {
    return Math.max(absoluteMin, Math.min(absoluteMax, value));
  }

  private float xOf(int value) {
    float pad = getHeight() / 2f;
    // At least 1 so that an empty range (min equal to max) does not divide by zero; every value
    // then lands on the left padding.
    float span = Math.max(1, absoluteMax - absoluteMin);
    // Example with width 300, height 32 and range 0..12: pad 16, so value 6 sits at 16 + 6 * 268 /
    // 12 = 150.
    return pad + (value - absoluteMin) * (getWidth() - 2 * pad) / span;
  }

  private int valueAt(float x) {
    float pad = getHeight() / 2f;
    // Before layout the width is 0; the floor of 1 avoids dividing by zero or by a negative width.
    float width = Math.max(1, getWidth() - 2 * pad);
    // Inverse of xOf: x 150 in the same example gives round(134 * 12 / 268) = 6.
    return clamp(absoluteMin + Math.round((x - pad) * (absoluteMax - absoluteMin) / width));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
        resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    float y = getHeight() / 2f;
    paint.setStrokeWidth(y / 4);
    paint.setColor(0xFFB0B0B0);
    canvas.drawLine(xOf(absoluteMin), y, xOf(absoluteMax), y, paint);
    paint.setColor(isEnabled() ? 0xFF1E88E5 : 0xFF808080);
    canvas.drawLine(xOf(selectedMin), y, xOf(selectedMax), y, paint);
    // A single-thumb bar draws only the max thumb, though the selected segment still starts at
    // selectedMin.
    if (!isSingleThumb()) {
      canvas.drawCircle(xOf(selectedMin), y, y * 0.8f, paint);
    }
    paint.setColor(isEnabled() ? 0xFFE53935 : 0xFF606060);
    canvas.drawCircle(xOf(selectedMax), y, y * 0.8f, paint);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // A disabled but clickable bar still takes the gesture: ACTION_DOWN picks a thumb and reports
    // onRangeStart, while MOVE and UP change nothing.
    if (!isEnabled() && !isClickable()) {
      return false;
    }
    int value = valueAt(event.getX());
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        // Ties go to the max thumb: with 2 and 8 selected, a touch at 5 is 3 from each and drags
        // the max.
        draggingMax = isSingleThumb()
            || Math.abs(value - selectedMax) <= Math.abs(value - selectedMin);
        if (listener != null) {
          listener.onRangeStart(this);
        }
        return true;
      case MotionEvent.ACTION_MOVE:
        if (isEnabled()) {
          move(value);
          if (notifyWhileDragging) {
            // During the drag the listener hears only when notifyWhileDragging is set; ACTION_UP
            // always reports the final values before the release.
            notifyChange();
          }
        }
        return true;
      case MotionEvent.ACTION_UP:
        if (isEnabled()) {
          move(value);
          notifyChange();
          if (listener != null) {
            listener.onRangeSeekBarReleased(this);
          }
        }
        return true;
      default:
        return true;
    }
  }

  private void move(int value) {
    if (draggingMax) {
      // Neither thumb can pass the other; it stops at the other's value.
      selectedMax = Math.max(value, selectedMin);
    } else {
      selectedMin = Math.min(value, selectedMax);
    }
    invalidate();
  }

  private void notifyChange() {
    if (listener != null) {
      listener.onRangeSeekBarValuesChanged(this, getValueOrigin(), getSelectedMinValue(), getSelectedMaxValue());
    }
  }
}
