/*
 * Draws one line of text turned 90 degrees counter-clockwise and centered in the view. onMeasure
 * first fills textBounds from the paint, then the two measure helpers swap the axes: the width
 * comes from the text's height and the height from its width, each plus padding. onDraw reuses the
 * bounds from the last measure, so every setter that changes the text's size requests a new
 * layout.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class VMVerticalTextView extends View {

    private String text = "";
    private int textAscent;
    private TextPaint textPaint;
    private Rect textBounds = new Rect();

    public VMVerticalTextView(Context context) {
        this(context, null);
    }

    public VMVerticalTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMVerticalTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    private void initPaint() {

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(0xffff0000);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Height follows the text's horizontal length. For bounds 120 by 30 px, 4 px top and bottom
     * padding and an AT_MOST limit of 200, desired is 128 and fits; with a limit of 100 it is cut
     * to 100. UNSPECIFIED takes the desired value unchanged.
     */
    private int measureHeight(int measureSpec) {
        int measuredHeight;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        textAscent = (int) textPaint.ascent();
        if (mode == MeasureSpec.EXACTLY) {
            //Use the exact value
            measuredHeight = size;
        } else {
            //Otherwise, find out how much we should be
            int desired = textBounds.width() + getPaddingTop() + getPaddingBottom();
            if (mode == MeasureSpec.AT_MOST) {
                //Respect the maximum allowed size.
                measuredHeight = Math.min(desired, size);
            } else {
                measuredHeight = desired;
            }
        }
        return measuredHeight;
    }

    /**
     * Width follows the text's vertical extent, so bounds 30 px high with 4 px left and right
     * padding give a desired width of 38.
     */
    private int measureWidth(int measureSpec) {
        int measuredWidth;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (mode == MeasureSpec.EXACTLY) {
            //Use the exact value
            measuredWidth = size;
        } else {
            //Otherwise, find out how much we should be
            int desired = textBounds.height() + getPaddingLeft() + getPaddingRight();

            if (mode == MeasureSpec.AT_MOST) {
                //Respect the maximum allowed size.
                measuredWidth = Math.min(desired, size);
            } else {
                measuredWidth = desired;
            }
        }

        return measuredWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float centerX = getWidth() / 2.0f;
        float centerY = getHeight() / 2.0f;

        // save and restore keep the rotation from affecting anything drawn on the canvas
        // afterwards.
        canvas.save();
        //Rotate the text counter-clockwise.
        canvas.rotate(-90, centerX, centerY);

        //Because of the rotation, these values are reversed.
        float xPos = centerX;
        // Shifting the baseline down by half the bounds height centers the glyphs vertically in
        // the rotated frame, while CENTER alignment centers them on xPos.
        float yPos = centerY + (textBounds.height() / 2.0f);

        canvas.drawText(text, xPos, yPos, textPaint);

        canvas.restore();
    }

    /**
     * textBounds is filled before the measure helpers run, as both read it. An empty text yields
     * empty bounds, so the size is padding only.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //The width measured here is really the height of the
        //text. Get the bounds of the text so we know how
        //much height it needs.
        textPaint.getTextBounds(text, 0, text.length(), textBounds);

        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
     * text must not be null, since onMeasure calls text.length() on it.
     */
    public void setText(String text) {
        this.text = text;
        requestLayout();
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setTextSize(float size) {
        if (textPaint != null) {
            textPaint.setTextSize(size);
            requestLayout();
            invalidate();
        }
    }

    public void setTextSize(int size) {
        textPaint.setTextSize(size);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        if (textPaint != null) {
            textPaint.setTypeface(typeface);
            requestLayout();
            invalidate();
        }
    }
}
