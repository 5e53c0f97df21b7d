package nl.zallevel.player.ads.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;

import nl.zallevel.player.R;
import nl.zallevel.player.configuration.Theme;
import nl.zallevel.player.view.KijkPlayerView;

/**
 * This ad balloon view shows a circle which contains the remaining ad time
 * while an advertisement is playing.
 *
 * This view is positioned at the bottom of the player and will move according to the progress marker specified.
 */
public class AdBalloonView extends View {
    private static final String TAG = AdBalloonView.class.getName();

    // Some default dp values which get converted on init.
    private static final float CONNECT_OFFSET_TO_BOTTOM_PERCENT = 0.6f;
    /**
     * These sizes are dp or sp and are converted to px once in _init.
     */
    private static final int DEFAULT_CENTER_OFFSET_DP = 35;
    private static final int INSET_DP = 4;
    private static final int QUAD_FACTOR_DP = 8;
    private static final int RADIUS_DP = 21;
    private static final int SIDE_MIN_DISTANCE_DP = 4;
    private static final int TEXT_SIZE_SP = 14;

    private int _balloonStencilColor;
    private int _circleBackgroundColor;
    private int _circleProgressColor;
    private int _circleTextColor;
    private int _currentAdIndex;
    private int _defaultCenterOffsetPx;
    private float _durationSeconds;
    private int _insetPx;
    private float _previousAdsLength; // Total duration of the ads up to but excluding the current ad.
    private int _quadFactorPx;
    private int _radiusPx;
    private int _sideMinDistancePx;
    private float _totalAdsLength = 0.0f; // Total duration of all ads.

    private Point _circleCenter = new Point(0, 0);
    private Point _marker = new Point(0, 0);
    private Paint _paint = new Paint();
    /**
     * -1 means no progress has been reported since show(), and onDraw skips the text in that
     * state.
     */
    private int _remainingSeconds = -1;
    private RectF _oval = new RectF();
    private Path _path = new Path();
    private float _markerProgress = 0.0f; // From 0.0f to 1.0f.

    @SuppressWarnings("UnusedDeclaration")
    public AdBalloonView(final Context context) {
        super(context);
        _init();
    }

    @SuppressWarnings("UnusedDeclaration")
    public AdBalloonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        _init();
    }

    @SuppressWarnings("UnusedDeclaration")
    public AdBalloonView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        _init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @SuppressWarnings("UnusedDeclaration")
    public AdBalloonView(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        _init();
    }

    /**
     * The casts truncate. At density 2.0, RADIUS_DP 21 becomes 42 px.
     */
    private void _init() {
        // Convert default pixel values using display metrics and standard dp to px algorithm.
        int textSizePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        _defaultCenterOffsetPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                DEFAULT_CENTER_OFFSET_DP,
                getResources().getDisplayMetrics());
        _insetPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                INSET_DP,
                getResources().getDisplayMetrics());
        _radiusPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                RADIUS_DP,
                getResources().getDisplayMetrics());
        _sideMinDistancePx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                SIDE_MIN_DISTANCE_DP,
                getResources().getDisplayMetrics());
        _quadFactorPx = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                QUAD_FACTOR_DP,
                getResources().getDisplayMetrics());

        _paint.setStyle(Paint.Style.FILL_AND_STROKE);
        _paint.setStrokeWidth(1);
        _paint.setTextAlign(Paint.Align.CENTER);
        _paint.setTextSize(textSizePx);
        _paint.setAntiAlias(true);
        _paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.open_sans_light));

        invalidate();
    }

    /**
     * Keeps x inside the view with the circle plus the side margin. With a 42 px radius and an 8
     * px margin, x stays within [50, width - 50].
     */
    private void _setNewCenter(float x, float y) {
        if (x < _radiusPx + _sideMinDistancePx) {
            x = _radiusPx + _sideMinDistancePx;
        }
        else if (x > getWidth() - (_radiusPx + _sideMinDistancePx)) {
            x = getWidth() - (_radiusPx + _sideMinDistancePx);
        }
        if (y < _radiusPx + _sideMinDistancePx) {
            y = _radiusPx + _sideMinDistancePx;
        }
        else if (y > getHeight() - _radiusPx + _sideMinDistancePx) {
            y = getHeight() - (_radiusPx + _sideMinDistancePx);
        }

        _circleCenter.x = (int) x;
        _circleCenter.y = (int) y;

        // The marker follows the clamped center, so marker.x equals center.x and onDraw draws a
        // vertical tail.
        _marker.x = _circleCenter.x;
        _marker.y = getHeight();

        invalidate();
    }

    /**
     * Hides the view.
     */
    public void hide() {
        // Fades out over 500 ms, and removal is posted with the same delay so it runs after the
        // fade.
        animate().alpha(0f).setDuration(500);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent may already be gone when this runs.
                if (getParent() != null) {
                    ((ViewGroup)AdBalloonView.this.getParent()).removeView(AdBalloonView.this);
                }
            }
        }, 500);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Drawn first so the inner circle, arc and text are painted over the stencil circle and
        // tail.
        _paint.setColor(_balloonStencilColor);
        canvas.drawCircle(_circleCenter.x, _circleCenter.y, _radiusPx, _paint);

        float angle;
        boolean vertically = (_marker.x == _circleCenter.x);
        // Divides only when the x values differ.
        float slope = (!vertically) ? (float) -(_marker.x - _circleCenter.x) / (_marker.y - _circleCenter.y) : 0;

        // Stays 4 when no branch matches, including when marker.x equals center.x.
        int quadrant = 4;

        // 4 quadrants: 1 is top right, 2 is bottom right, 3 is bottom left, 4 is top left.
        if (_marker.x > _circleCenter.x && _marker.y <= _circleCenter.y) {
            quadrant = 1;
        }
        else if (_marker.x > _circleCenter.x && _marker.y > _circleCenter.y) {
            quadrant = 2;
        }
        else if (_marker.x < _circleCenter.x && _marker.y > _circleCenter.y) {
            quadrant = 3;
        }

        // If the marker is positioned vertically straight below the circle.
        if (vertically) {
            angle = 0;
        }
        else {
            angle = (float) Math.toDegrees(Math.atan(slope));
        }

        float q = (quadrant == 1 || quadrant == 2) ? 90 : 270;
        float aAfter = (float) Math.toRadians(q - angle);

        // The balloon's tail leaves the circle at two points, offset by 0.4712389 radians from the tail's direction.
        double firstAngle = aAfter + 0.4712389f;
        double secondAngle = aAfter + Math.PI - 0.4712389f;

        // x uses sin and y uses cos, so angle 0 points straight down (positive y). With the marker
        // straight below, the two points are mirrored on either side of straight down.
        int x1 = (int) Math.round(_circleCenter.x + Math.sin(firstAngle) * _radiusPx);
        int y1 = (int) Math.round(_circleCenter.y + Math.cos(firstAngle) * _radiusPx);
        int x2 = (int) Math.round(_circleCenter.x + Math.sin(secondAngle) * _radiusPx);
        int y2 = (int) Math.round(_circleCenter.y + Math.cos(secondAngle) * _radiusPx);

        float angleRadians = (float) Math.toRadians(angle);
        boolean isRightHalf = angleRadians >= 0;

        float dir = (isRightHalf) ? 1 : -1;

        // Each control point is the midpoint between the marker and an edge point, pushed by
        // _quadFactorPx in opposite directions for the two sides. This bows the tail.
        int cx1 = (int) ((_marker.x + x1) / 2 + dir * Math.cos(angleRadians) * _quadFactorPx);
        int cy1 = (int) ((_marker.y + y1) / 2 + dir * Math.sin(angleRadians) * _quadFactorPx);
        int cx2 = (int) ((_marker.x + x2) / 2 - dir * Math.cos(angleRadians) * _quadFactorPx);
        int cy2 = (int) ((_marker.y + y2) / 2 - dir * Math.sin(angleRadians) * _quadFactorPx);

        // rewind clears the previous frame's path but keeps its allocation.
        _path.rewind();
        _path.moveTo(x1, y1);
        _path.quadTo(cx1, cy1, _marker.x, _marker.y);
        _path.quadTo(cx2, cy2, x2, y2);
        _path.close();

        canvas.drawPath(_path, _paint);

        _paint.setColor(_circleBackgroundColor);
        canvas.drawCircle(_circleCenter.x, _circleCenter.y, _radiusPx - _insetPx, _paint);

        _paint.setColor(_circleProgressColor);

        // The arc grows clockwise from the top (270°). With a 30 s total and 20 s remaining it
        // sweeps 120°. While _remainingSeconds is -1, the sweep exceeds 360°, so the whole disc is
        // filled.
        float sweepAngle = (_totalAdsLength - _remainingSeconds) / _totalAdsLength * 360;
        _oval.set(_circleCenter.x - _radiusPx + _insetPx, _circleCenter.y - _radiusPx + _insetPx,
                     _circleCenter.x + _radiusPx - _insetPx, _circleCenter.y + _radiusPx - _insetPx);
        canvas.drawArc(_oval, 270, sweepAngle, true, _paint);

        _paint.setColor(_circleTextColor);

        if (_remainingSeconds >= 0) {
            canvas.drawText(String.valueOf(_remainingSeconds),
                    _circleCenter.x, _circleCenter.y - (_paint.descent() + _paint.ascent()) / 2, _paint);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);

        // Rounded here but truncated in show and refreshMarkerPosition.
        _marker.x = (int) (w * _markerProgress + 0.5);
        if (_marker.x < _radiusPx + _sideMinDistancePx) {
            _marker.x = _radiusPx + _sideMinDistancePx;
        }
        else if (_marker.x > getWidth() - (_radiusPx + _sideMinDistancePx)) {
            _marker.x = getWidth() - (_radiusPx + _sideMinDistancePx);
        }

        _marker.y = h;

        // On first layout (oldH 0), the circle is placed above the marker. Later resizes keep the
        // circle's distance from the bottom edge.
        if (oldH == 0) {
            _setNewCenter(_marker.x, h - _defaultCenterOffsetPx);
        }
        else {
            _circleCenter.y = _circleCenter.y - oldH + h;
        }
    }

    /**
     * Refreshes the marker position.
     */
    public void refreshMarkerPosition() {
        _marker.x = (int) (_markerProgress * getWidth());
        _marker.y = getHeight();

        _setNewCenter(_marker.x, _marker.y - _defaultCenterOffsetPx);

        invalidate();
    }

    /**
     * Updates the progress of current ad.
     * @param currentAdIndex The current index of the ad.
     * @param currentPositionSeconds The position of the current ad in seconds.
     * @param durationSeconds The duration of the current ad in seconds.
     */
    public void setAdProgress(final int currentAdIndex, final float currentPositionSeconds, final float durationSeconds) {
        // Adds the just-finished ad's duration once per index change. With a 45 s total split into
        // 15 s and 30 s ads, 5 s into the second ad leaves 45 - 15 - 5 = 25.
        if (currentAdIndex != _currentAdIndex) {
            _previousAdsLength += _durationSeconds;
        }

        _currentAdIndex = currentAdIndex;
        _durationSeconds = durationSeconds;
        // Clamped at 0 and truncated, so 24.7 shows as 24.
        _remainingSeconds = (int) Math.max(0, _totalAdsLength - _previousAdsLength - currentPositionSeconds);

        invalidate();
    }

    /**
     * Sets the background color.
     * @param color The color.
     */
    @Override
    public void setBackgroundColor(final int color) {
        // Stores only the inner circle colour. The view's own background is left unchanged.
        _circleBackgroundColor = color;
    }

    /**
     * Sets the progress color.
     * @param color The color.
     */
    public void setProgressColor(final int color) {
        _circleProgressColor = color;
    }

    /**
     * Sets the stencil color.
     * @param color The color.
     */
    public void setStencilColor(final int color) {
        _balloonStencilColor = color;
    }

    /**
     * Sets the color of the text inside the progress circle.
     * @param color The color.
     */
    public void setTextColor(final int color) {
        _circleTextColor = color;
    }

    /**
     * Shows the view for the given parameters. Needs the current player's progress and total duration
     * for correct positioning.
     *
     * @param markerProgress The marker progress in percentage [0.0f - 1.0f] to position in the player timeline.
     * @param totalAdBreakDurationSeconds The total ad break length in seconds.
     */
    public void show(final float markerProgress, final float totalAdBreakDurationSeconds) {
        // Starts transparent and fades in over 500 ms. The index, the earlier ads' length and the
        // countdown reset so a new break counts from its own length and shows no text until
        // progress arrives.
        setAlpha(0);
        setVisibility(VISIBLE);

        _totalAdsLength = totalAdBreakDurationSeconds;
        _currentAdIndex = 0;
        _previousAdsLength = 0;
        _durationSeconds = 0;
        _remainingSeconds = -1;

        _markerProgress = markerProgress;
        // getWidth() is 0 before layout. onSizeChanged recomputes the marker from _markerProgress.
        _marker.x = (int) (markerProgress * getWidth());
        _marker.y = getHeight();

        _setNewCenter(_marker.x, _marker.y - _defaultCenterOffsetPx);

        invalidate();

        animate().alpha(1f).setDuration(500);
    }

    /**
     * Themes the ad balloon using colors obtained from the player on which it's used.
     * @param player The player.
     */
    public void themeUsingPlayer(final KijkPlayerView player) {
        Theme theme = player.getTheme();

        setStencilColor(theme.getBackgroundColor());

        if (theme.isExtendedThemingEnabled()) {
            setBackgroundColor(theme.getAdBubbleProgressBackgroundColor());
            setProgressColor(theme.getAdBubbleProgressForegroundColor());
        }
        else {
            setBackgroundColor(theme.getProgressBackgroundColor());
            setProgressColor(theme.getPrimaryColor());
        }

        // The text is always white, whatever the theme.
        setTextColor(Color.WHITE);
    }
}
