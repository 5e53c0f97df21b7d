/*
 * Draws a GradientDrawable background and then paints filled vertical bars across its full height
 * at the given millisecond positions, scaled to the bounds width by a total duration. No markers
 * are drawn until a duration is set. Each bar is 12dp wide, converted to pixels once at
 * construction, and is clamped so it stays within the width.
 */
package nl.zallevel.player.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

public class MarkerDrawable extends GradientDrawable {

    private int _markerColor = Color.WHITE;

    private Paint _markerPaint = new Paint();

    private List<Integer> _markerPositions = new ArrayList<>();

    /** Duration value in milliseconds */
    private Integer _durationInMilliseconds = null;

    /**
     * Marker width in pixels for the current display density, for example 36 at a density of 3.
     */
    private final int MARKER_WIDTH_PX;

    public MarkerDrawable(Context context) {
        _markerPaint.setStyle(Paint.Style.FILL);
        _markerPaint.setColor(_markerColor);
        MARKER_WIDTH_PX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
    }

    public void addMarkerAtMillis(int milliseconds) {
        // Positions are kept in insertion order, and duplicates are drawn on top of each other.
        _markerPositions.add(milliseconds);
        invalidateSelf();
    }

    public void addMarkers(List<Integer> markerPositions) {
        // Does not invalidate, so the added markers appear on the next redraw.
        _markerPositions.addAll(markerPositions);
    }

    public void clearMarkers() {
        _markerPositions.clear();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect bounds = getBounds();
        int canvasMaxX = bounds.width();

        if (_markerPositions.size() > 0 && _durationInMilliseconds != null) {
            for (int markerPosition : _markerPositions) {
                // Example: position 15000 in a 60000 ms duration gives 0.25, and with a width of
                // 400 the center is at 100.
                float markerPositionFraction = markerPosition / (float) _durationInMilliseconds;

                int markerCenterX = Math.round(markerPositionFraction * canvasMaxX);

                // With a width of 36 the half width is 18, so the example marker spans 82 to 118.
                int markerCenterOffset = MARKER_WIDTH_PX / 2;
                float left, top, right, bottom;
                top = bounds.top;
                bottom = bounds.bottom;

                int markerLeftXPosition = markerCenterX - markerCenterOffset;
                int markerRightXPosition = markerCenterX + markerCenterOffset;

                // marker hits left bound
                if (markerLeftXPosition < 0) {
                    left = 0;
                    right = markerCenterOffset * 2;

                    // marker hits right bound
                } else if (markerRightXPosition > canvasMaxX) {
                    right = canvasMaxX;
                    left = canvasMaxX - markerCenterOffset * 2;

                    // marker does not hit a bound
                } else {
                    left = markerLeftXPosition;
                    right = markerRightXPosition;
                }

                canvas.drawRect(left, top, right, bottom, _markerPaint);
            }
        }
    }

    public int getMarkerColor() {
        return _markerColor;
    }

    public List<Integer> getMarkers() {
        // Returns the internal list itself, so a caller's changes affect what is drawn.
        return _markerPositions;
    }

    public Integer getMillisecondsDuration() {
        return _durationInMilliseconds;
    }

    public void setMarkerColor(int markerColor) {
        _markerColor = markerColor;
        _markerPaint.setColor(_markerColor);
        invalidateSelf();
    }

    /**
     * The duration in milliseconds
     */
    public void setMillisecondsDuration(Integer durationInMilliseconds) {
        _durationInMilliseconds = durationInMilliseconds;
        invalidateSelf();
    }
}
