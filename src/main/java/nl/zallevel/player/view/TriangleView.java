/*
 * Custom view that fills a triangle spanning its full bounds, pointing up, down, left or right.
 * _init reads the fill color and direction from styled attributes, with white and up as the
 * defaults, and builds one anti-aliased fill Paint. onDraw rebuilds the path from the current
 * width and height on every pass, so the triangle follows any resize. setColor and setDirection
 * only store values and do not invalidate, so the change shows on the next draw.
 */
package nl.zallevel.player.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import nl.zallevel.player.R;

@SuppressWarnings("unused")
public class TriangleView extends View {

    /**
     * setDirection accepts only these four values; any other stored value makes onDraw throw.
     */
    public static final int DIRECTION_UP = 0;
    public static final int DIRECTION_DOWN = 1;
    public static final int DIRECTION_LEFT = 2;
    public static final int DIRECTION_RIGHT = 3;

    private int _direction;
    private Paint _paint;
    private Path _trianglePath = new Path();

    public TriangleView(Context context) {
        super(context);

        _init(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        _init(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _init(context, attrs);
    }

    private void _init(Context context, AttributeSet attrs) {
        int color = Color.WHITE;

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TriangleView, 0, 0);
        try {
            color = typedArray.getColor(R.styleable.TriangleView_spFillColor, color);
            // A direction read from XML is not range-checked here; a bad value only fails later in
            // onDraw.
            _direction = typedArray.getInteger(R.styleable.TriangleView_spDirection, DIRECTION_UP);
        } finally {
            // Recycled in finally, so the TypedArray is released even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        _paint = new Paint();
        _paint.setStyle(Paint.Style.FILL);
        _paint.setColor(color);
        _paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        // rewind clears the path but keeps its allocated storage, so the same Path is reused every
        // frame.
        _trianglePath.rewind();

        switch (_direction) {
            case DIRECTION_DOWN:
                _trianglePath.moveTo(0, 0);
                _trianglePath.lineTo(width, 0);
                // For a 100x50 view the down triangle is (0,0), (100,0), (50,50). Integer division
                // puts the apex of an odd width such as 101 at x 50.
                _trianglePath.lineTo(width / 2, height);
                _trianglePath.lineTo(0, 0);
                break;
            case DIRECTION_UP:
                _trianglePath.moveTo(0, height);
                _trianglePath.lineTo(width, height);
                _trianglePath.lineTo(width / 2, 0);
                _trianglePath.lineTo(0, height);
                break;
            case DIRECTION_LEFT:
                _trianglePath.moveTo(width, 0);
                _trianglePath.lineTo(width, height);
                // Left-pointing apex sits on the left edge at half height; the base runs down the
                // right edge.
                _trianglePath.lineTo(0, height / 2);
                _trianglePath.lineTo(width, 0);
                break;
            case DIRECTION_RIGHT:
                _trianglePath.moveTo(0, 0);
                _trianglePath.lineTo(width, height / 2);
                _trianglePath.lineTo(0, height);
                _trianglePath.lineTo(0, 0);
                break;
            default:
                throw new IllegalArgumentException("Invalid direction!");
        }

        canvas.drawPath(_trianglePath, _paint);
    }

    public void setColor(int color) {
        _paint.setColor(color);
    }

    public void setDirection(int direction) {
        if (direction < DIRECTION_UP || direction > DIRECTION_RIGHT) {
            throw new IllegalArgumentException("Use the public constants, or the XML attributes to set the direction!");
        }

        _direction = direction;
    }

}
