/*
 * Seek bar shown vertically, with progress growing from bottom to top, built on the horizontal
 * AppCompatSeekBar. onMeasure and onSizeChanged swap width and height before passing them to the
 * superclass, so it lays out its track along the view's height. onDraw then rotates the canvas to
 * match. onTouchEvent replaces the superclass touch handling: it maps the touch Y to a progress
 * value and reports start and stop tracking to the listener kept in _listener.
 */
package nl.zallevel.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

public class VerticalSeekBar extends AppCompatSeekBar {

    private SeekBar.OnSeekBarChangeListener _listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return _listener;
    }

    @SuppressWarnings("unused")
    @Override
    protected void onDraw(Canvas c) {
        // After this rotate and translate, a local point (x, y) lands at screen (y, height - x).
        // The superclass's track start therefore sits at the bottom and its end at the top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @SuppressWarnings("unused")
    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs are swapped so the superclass measures its length against this view's height,
        // and the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @SuppressWarnings("unused")
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sees h as its width, so its track length follows the vertical size.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        if (_listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            _listener.onStartTrackingTouch(this);

        } else if (_listener != null && event.getAction() == MotionEvent.ACTION_UP) {
            _listener.onStopTrackingTouch(this);
        }

        @SuppressWarnings("deprecation")
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Y grows downward, so progress is inverted. With max 100 and height 200, a touch
                // at Y 50 gives 100 - 25 = 75, the top gives 100, and the bottom gives 0.
                int progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                // Passing old sizes of 0 makes the superclass recompute thumb and track positions
                // for the new progress.
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }

        // Every event is consumed while enabled, so the superclass's horizontal touch logic never
        // runs.
        return true;
    }

    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Kept here so onTouchEvent can send the tracking callbacks; the superclass copy still
        // reports progress changes.
        _listener = onSeekBarChangeListener;
    }

    public void updateThumbAndTrackPosition() {
        // Re-running onSizeChanged with an unchanged size recomputes thumb and track positions
        // after outside changes.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }

}
