/*
 * Draws a ring made of two arcs, one for progress and one for the rest of the circle, over a
 * filled centre circle. Both arcs use an 8-pixel stroke inset 4 pixels from the edges. In
 * indeterminate mode, which is the default, each onDraw moves progress one step in the current
 * direction. setProgress then posts another redraw, so the view keeps animating itself frame by
 * frame and wraps between 0 and max. A view without an exact size is measured at up to 100 pixels
 * per side.
 */
package nl.melveza.android.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircularProgressView extends View {

    /**
     * The value is the step added to progress on each frame: +1 for clockwise, -1 for
     * counter-clockwise.
     */
    public enum Direction {
        CW(1),
        CCW(-1);

        private int value;

        private Direction(int val) {
            value = val;
        }

        public int getValue() {
            return value;
        }
    }

    private RectF progressRect = new RectF();
    private RectF remainingRect = new RectF();

    private Paint progressPaint;
    private Paint remainingPaint;
    private Paint centerPaint;

    private float progress = 0;
    private int max = 100;

    /**
     * Uses Canvas arc angles, where 0 is the right edge and angles grow clockwise, so -90 starts
     * at the top.
     */
    private int startingDegree = -90; // top = -90, left = 180/-180, bottom = 90, right = 0
    private boolean indeterminate = true;

    private Direction direction = Direction.CW;

    /**
     * The colours are only read when the paints are rebuilt, which happens in initPaints, called
     * from the constructor and from invalidate.
     */
    private int progressColor = Color.WHITE;
    private int remainingProgressColor = Color.TRANSPARENT;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        // A stroke of 8 with a 4-pixel inset keeps the whole stroke, half of it on each side of
        // the path, inside the view bounds.
        progressPaint.setStrokeWidth(8);

        remainingPaint = new Paint();
        remainingPaint.setColor(remainingProgressColor);
        remainingPaint.setStyle(Paint.Style.STROKE);
        remainingPaint.setAntiAlias(true);
        remainingPaint.setStrokeWidth(8);

        centerPaint = new Paint();
        centerPaint.setColor(Color.TRANSPARENT);
        centerPaint.setAntiAlias(true);
    }

    /**
     * EXACTLY uses the given size. AT_MOST caps it at 100, so a limit of 60 gives 60 and a limit
     * of 300 gives 100. UNSPECIFIED gives 100.
     */
    private int measureSize(int mSpecDimen) {
        int result;
        int specMode = MeasureSpec.getMode(mSpecDimen);
        int specSize = MeasureSpec.getSize(mSpecDimen);
        if (specMode != MeasureSpec.EXACTLY) {
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(100, specSize);
            } else {
                result = 100;
            }
        } else {
            result = specSize;
        }
        return result;
    }

    private float getProgressAngle() {
        // With progress 25 and max 100 this gives 90 degrees. max cannot be 0 because setMax
        // ignores values at or below 0.
        return (progress / max) * 360;
    }

    private float getStartingDegree() {
        return startingDegree;
    }

    public Direction getDirection() {
        return direction;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public int getRemainingProgressColor() {
        return remainingProgressColor;
    }

    @Override
    public void invalidate() {
        // Rebuilding the paints here is what makes colour changes from the setters take effect on
        // the next invalidate.
        initPaints();
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        progressRect.set(4, 4, getWidth() - 4, getHeight() - 4);
        remainingRect.set(4, 4, getWidth() - 4, getHeight() - 4);

        // The radius comes from the width only, so a view that is not square sizes its circle by
        // width.
        float radius = (float) (getWidth() - 8) / 2;
        float cx = (float) getWidth() / 2;
        float cy = (float) getHeight() / 2;
        canvas.drawCircle(cx, cy, radius, centerPaint);

        canvas.drawArc(progressRect, getStartingDegree(), getProgressAngle(), false, progressPaint);
        // The remaining arc starts where the progress arc ends and sweeps the rest of the 360
        // degrees.
        canvas.drawArc(remainingRect, getStartingDegree() + getProgressAngle(), 360 - getProgressAngle(), false, remainingPaint);

        if (indeterminate) {
            // Advancing progress from onDraw keeps the animation going, because setProgress
            // schedules the next frame.
            setProgress(progress + direction.getValue());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureSize(widthMeasureSpec);
        int measuredHeight = measureSize(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
    }

    public void setMax(int max) {
        // Values of 0 or less are ignored, which keeps the division in getProgressAngle well
        // defined.
        if (max > 0) {
            this.max = max;
            postInvalidateOnAnimation();
        }
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // With max 100, a progress of 101 wraps to 0 in indeterminate mode and clamps to 100
        // otherwise. Going below 0 wraps to max or clamps to 0 in the same way.
        if (this.progress > max) {
            this.progress = indeterminate ? 0 : max;
        }
        if (this.progress < 0) {
            this.progress = indeterminate ? max : 0;
        }
        postInvalidateOnAnimation();
    }

    public void setProgressColor(int progressColor) {
        // Only stored, so the view has to be invalidated before the new colour is drawn.
        this.progressColor = progressColor;
    }

    public void setRemainingProgressColor(int remainingProgressColor) {
        this.remainingProgressColor = remainingProgressColor;
    }
}
