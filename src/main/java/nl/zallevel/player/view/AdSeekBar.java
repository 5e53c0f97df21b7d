package nl.zallevel.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import nl.zallevel.player.drawable.AnimatableInsetDrawable;

/**
 * Seek bar that offsets an AnimatableInsetDrawable thumb near the ends of the track.
 * Public events are forwarded to a listener.
 */
public class AdSeekBar extends AppCompatSeekBar {

    @SuppressWarnings("unused")
    private static final String TAG = AdSeekBar.class.getName();

    private SeekBar.OnSeekBarChangeListener _onSeekBarChangeListener;
    /**
     * Holds the drawable passed to setThumb, so onDraw can set its offset.
     */
    private Drawable _thumbCopy;

    public AdSeekBar(Context context) {
        super(context);
    }

    public AdSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return _onSeekBarChangeListener;
    }

    /**
     * @return the drawable last set as thumb
     */
    public Drawable getSeekBarThumb() {
        return _thumbCopy;
    }

    @SuppressWarnings("unused")
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // For example, progress 25 of max 100 on a 400 px canvas gives 100 px.
        int progressWidth = (int) ((float) getProgress() / getMax() * canvas.getWidth());
        int remainingWidth = canvas.getWidth() - progressWidth; //right part of track
        // Half the thumb offset is the margin at each end. With offset 20 the margin is 10:
        // progressWidth 4 shifts the thumb by +6, and remainingWidth 3 shifts it by -7.
        int thumbOffset = getThumbOffset() / 2;

        if (_thumbCopy instanceof AnimatableInsetDrawable) {
            if (progressWidth < thumbOffset) { //start of track
                ((AnimatableInsetDrawable) _thumbCopy).notifyDrawWithOffset(thumbOffset - progressWidth);

            } else if (remainingWidth < thumbOffset) { //end of track
                ((AnimatableInsetDrawable) _thumbCopy).notifyDrawWithOffset(-thumbOffset + remainingWidth);

            } else { //middle area
                ((AnimatableInsetDrawable) _thumbCopy).notifyDrawWithOffset(0);
            }
        }
        // The offset is set before drawing so the thumb uses it in this same frame.
        super.onDraw(canvas);
    }

    /**
     * Replays a start, progress and stop sequence on the listener with the current progress
     */
    public void refreshProgress() {
        // Does nothing when no listener is set. The progress is reported with fromUser true.
        if (_onSeekBarChangeListener != null) {
            _onSeekBarChangeListener.onStartTrackingTouch(this);
            _onSeekBarChangeListener.onProgressChanged(this, getProgress(), true);
            _onSeekBarChangeListener.onStopTrackingTouch(this);
        }
    }

    /**
     * Map through any listener we receive to our own instance
     */
    @Override
    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        super.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // Stored as well so refreshProgress and getOnSeekBarChangeListener can reach it.
        _onSeekBarChangeListener = onSeekBarChangeListener;
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        _thumbCopy = thumb;
    }

    /**
     * Update seekbar's thumb and track after modifications to its size and/or state of its thumb
     */
    public void updateThumbAndTrackPosition() {
        // Passing the current size as both old and new re-lays out the thumb and track without a
        // real size change.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
    }
}
