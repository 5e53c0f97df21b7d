/*
 * Gives a relative layout rounded corners by painting over its children after they are drawn: the
 * corner area outside a rounded rectangle is first erased, then tinted with the glance fade
 * colour. onSizeChanged builds both paths for the current size and dispatchDraw applies them.
 * Nothing is masked until a size with non-zero width has been seen. In the layout editor, plain
 * rectangles replace the rounded ones.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import nl.melveza.android.ellano.R;

public class GlanceRoundedRelativeLayout extends RelativeLayout {

    //these are used for drawing rounded corners
    protected Paint clipPaint;
    protected Paint overlayPaint;
    /**
     * Field initializers run after the super constructor, so getResources is available here.
     */
    protected int cornerRadius = getResources().getDimensionPixelSize(R.dimen.glance_corner_radius);
    Path clipPath = null;
    Path maskPath = null;

    public GlanceRoundedRelativeLayout(Context context) {
        this(context, null);
    }

    public GlanceRoundedRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlanceRoundedRelativeLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(0xFF0000FF);
        clipPaint.setStyle(Paint.Style.FILL);
        clipPaint.setAntiAlias(true);
        // DST_OUT erases already drawn pixels where the path is painted, so only the paint's
        // alpha matters, not its hue.
        clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The overlay colour comes from a resource and fills the same corners right after they are
        // erased.
        overlayPaint.setColor(getResources().getColor(R.color.glance_fade));
        overlayPaint.setAntiAlias(true);

        setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children draw first, so the corner paint lands on top of them.
        super.dispatchDraw(canvas);
        if (clipPath != null) {
            canvas.drawPath(clipPath, clipPaint);
            canvas.drawPath(maskPath, overlayPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (canvas.isOpaque()) {
            canvas.saveLayerAlpha(0, 0, canvas.getWidth(), canvas.getHeight(), 255, Canvas.ALL_SAVE_FLAG);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // With zero width the paths are not rebuilt, so earlier paths, or none, stay in use.
        if(getWidth() > 0) {
            RectF rect = new RectF(0,0,getWidth(),getHeight());
            clipPath = new Path();
            if (!isInEditMode()) {
                clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            else {
                clipPath.addRect(rect, Path.Direction.CW);
            }
            maskPath = new Path();
            if (!isInEditMode()) {
                maskPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
            }
            else {
                maskPath.addRect(rect, Path.Direction.CW);
            }

            // The inverse fill makes the clip and the overlay cover only the area outside the rounded
            // rectangle, i.e. the corners.
            maskPath.setFillType(Path.FillType.INVERSE_WINDING);
            clipPath.setFillType(Path.FillType.INVERSE_WINDING);
        }
    }
}
