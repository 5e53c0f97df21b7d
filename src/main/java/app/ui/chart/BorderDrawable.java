package app.ui.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.View;

/**
 * BorderDrawable draws a horizontal bar that is filled according to a value relative
 * to a maximum, with optional top and bottom border lines.
 */
public class BorderDrawable extends ShapeDrawable {

    /** Default borders will be at all sides of the drawable. */
    private static final boolean[] DEFAULT_SIDES = {true,true,true,true};

    /** Shared paint since all instances are likely to share it's use. */
    private static Paint sharedPaint = null;

    /*
     * Fields
     */

    /** View associated with this drawable, so that it may be invalidated. */
    private View view = null;

    /** Maximum value for this border. */
    private int max = 1;

    /** Value to visualize - should be within [0,max>. */
    private int value = 0;

    /** Color for the borders. */
    private int strokeColor = -1510920;

    /** Width of the stroke for the borders. */
    private float strokeWidth = 0;

    /** Which sides should be bordered by a line? */
    private boolean[] sides = {true,true,true,true};

    /** Position and size. */
    private Rect bounds = null;


    /*
     * Static draw methods.
     */

    /**
     * Utility routine to draw a bar with its interior filled using (empty, fill, filled) colors,
     * with border lines on the default sides.
     *
     * The interior is filled depending on the fraction num/max (0 when either is 0):
     * - if the fraction equals 1, the interior is filled with the fill color;
     * - if the fraction is above 0, the left part is filled with the fill color against the empty color;
     * - if the fraction is 0, the interior is filled with the empty color;
     * - otherwise the interior is filled with the filled color.
     * Top and bottom border lines are drawn when the stroke width is positive.
     *
     * @param canvas is the canvas to draw on
     * @param rect is the rectangle in canvas-coordinates that defines the drawing area
     * @param painter is paint used for drawing the border
     * @param bgPainter is a separate paint instance to use for drawing the background, or null for a shared one
     * @param emptyColor is the color for unfilled interior
     * @param fillColor is the color used for the filled part of the bar
     * @param filledColor is the color used when the fraction is negative
     * @param strokeWidth is the width of the drawing pen used to draw the border in pixels
     * @param strokeColor is the color of the border
     * @param max defines the maximum for the border
     * @param num defines the amount to visualize, from 0 to max
     */
    public static void drawBar(Canvas canvas, Rect rect, Paint painter, Paint bgPainter,
                                   int emptyColor, int fillColor, int filledColor,
                                   float strokeWidth, int strokeColor,
                                   float max, float num)
    {
        drawBarWithSides(canvas, rect, painter, bgPainter, emptyColor, fillColor, filledColor, strokeWidth, strokeColor,
                max, num, DEFAULT_SIDES);
    }

    /**
     * Utility routine to draw a bar with its interior filled using (empty, fill, filled) colors,
     * with border lines on the given sides.
     *
     * The interior is filled depending on the fraction num/max (0 when either is 0):
     * - if the fraction equals 1, the interior is filled with the fill color;
     * - if the fraction is above 0, the left part is filled with the fill color against the empty color;
     * - if the fraction is 0, the interior is filled with the empty color;
     * - otherwise the interior is filled with the filled color.
     * When the stroke width is positive, the top and bottom border lines are drawn as flagged.
     *
     * @param canvas is the canvas to draw on
     * @param rect is the rectangle in canvas-coordinates that defines the drawing area
     * @param painter is paint used for drawing the border
     * @param bgPainter is a separate paint instance to use for drawing the background and filling the bar, or null for a shared one
     * @param emptyColor is the color for unfilled interior
     * @param fillColor is the color used for the filled part of the bar
     * @param filledColor is the color used when the fraction is negative
     * @param strokeWidth is the width of the drawing pen used to draw the border in pixels
     * @param strokeColor is the color of the border
     * @param max defines the maximum for the border
     * @param num defines the amount to visualize, from 0 to max
     * @param whichSides flags per side; index 1 draws the top line and index 3 the bottom line
     */
    public static void drawBarWithSides(Canvas canvas, Rect rect, Paint painter, Paint bgPainter,
                               int emptyColor, int fillColor, int filledColor,
                               float strokeWidth, int strokeColor,
                               float max, float num,
                               boolean[] whichSides)
    {
        // Compute the extent for the fill area
        float fillPercent = 0f;
        // A zero num or max gives fraction 0, which avoids dividing by zero and shows an empty
        // bar.
        if (num != 0f && max != 0f) {
            fillPercent = num/max;
        }
        // Pixel width of the filled part, rounded down: width 101, num 1, max 3 gives 101 × 0.333
        // = 33.67, so 33. A non-positive num gives 0.
        float fillWidth = num <= 0f ? 0f : (float) Math.floor(rect.width() * fillPercent);
        float fillHeight = rect.height();
        // Only the rect's width and height are used; every shape is drawn from the canvas origin,
        // not from rect.left and rect.top.
        float dx = rect.width(), dy = rect.height();

        // Use the shared paint when no background paint is given
        if (bgPainter == null) {
            // The shared paint is created once, without antialiasing or dithering, and each call
            // overwrites its color.
            if (sharedPaint == null) {
                sharedPaint = new Paint(0);
                sharedPaint.setAntiAlias(false);
                sharedPaint.setDither(false);
            }
            bgPainter = sharedPaint;
        }

        // Fill the area
        if (fillPercent == 1f) {
            // Completely filled bar
            bgPainter.setColor(fillColor);
            canvas.drawRect(0f, 0f, dx, dy, bgPainter);
        } else if ((fillPercent > 0f)) {
            // Draw an empty background first
            if (fillWidth < dx) {
                // Skipped when the fill reaches or passes the right edge, as with fractions above
                // 1.
                bgPainter.setColor(emptyColor);
                canvas.drawRect(fillWidth,0f, dx,dy, bgPainter);
            }
            // Draw the filled value
            bgPainter.setColor(fillColor);
            canvas.drawRect(0f,0f, fillWidth, fillHeight, bgPainter);
        } else if (fillPercent == 0f) {
            // Empty bar
            bgPainter.setColor(emptyColor);
            canvas.drawRect(0f,0f, dx,dy, bgPainter);
        } else {
            // Anything invalid: uses the filled color!
            bgPainter.setColor(filledColor);
            // Reached for negative fractions, e.g. a negative num with a positive max.
            canvas.drawRect(0f,0f, dx,dy, bgPainter);
        }

        // Draw the border - honor the line color
        if (strokeWidth > 0) {
            painter.setColor(strokeColor);
            painter.setStrokeWidth(strokeWidth);
            // Lines are centred on their y coordinate, so offsetting by half the stroke keeps them
            // inside the bar: width 4 puts the top line at y = 2, covering 0 to 4.
            float halfWidth = strokeWidth/2f;

            // Draw top and/or bottom
            if (whichSides[1]) { // top
                // Only indices 1 and 3 are read, but the array needs at least four entries
                // whenever the stroke width is positive.
                canvas.drawLine(0f, halfWidth, dx, halfWidth, painter);
            }
            if (whichSides[3]) { // bottom
                float yPos = dy-halfWidth;
                canvas.drawLine(0f, yPos, dx, yPos, painter);
            }
        }
    }


    /*
     * Internal utilities
     */

    private void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    public void reset() {
        // A max of 0 makes the fraction 0, so the next draw shows an empty bar.
        value = max = 0;
        invalidateView();
    }

    /**
     * The drawable needs to have an implementation of the draw method to be able to render
     * its appearance, which is basically a rectangle that's modified depending on the values it holds.
     */
    @Override
    public void draw(Canvas canvas) {
        // Bounds follow the canvas size rather than the drawable's own bounds and are rebuilt only
        // when that size changes.
        if (bounds == null ||
            bounds.height() != canvas.getHeight() || bounds.width() != canvas.getWidth()) {
            // Reset the border's dimensions since they're at an older size
            bounds = new Rect(0,0, canvas.getWidth(), canvas.getHeight());
        }

        // A null background paint selects the shared paint; the drawable's own paint gets a new
        // border color and stroke width on every draw.
        drawBarWithSides(canvas, bounds,
                         getPaint(), null,
                         -1, -2234384, -2234384,
                         strokeWidth, strokeColor,
                         max, value, sides);
    }


    /*
     * Accessors
     */

    public void setStrokeColor(int strokeColor) {
        // Takes effect on the next draw; no invalidation happens here.
        this.strokeColor = strokeColor;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }
    
    public void setLineVisible(boolean visible) {
    	// Index 1 is the top line; the bottom line stays as set.
    	sides[1] = visible;
    }

    public void setMax(int max) {
        // A redraw is requested only when the value actually changes.
        if (max != this.max) {
            this.max = max;
            invalidateView();
        }
    }

    public void setValue(int value) {
        if (this.value != value) {
            this.value = value;
            invalidateView();
        }
    }


    /*
     * Constructors
     */

    public BorderDrawable(View view) {
        super(new RectShape());
        // A null view is allowed; invalidation then does nothing.
        this.view = view;
    }

}
