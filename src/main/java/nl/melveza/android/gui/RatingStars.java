/*
 * Fixes ProgressImage to a five-star bar with its own star images and a size taken from dimension
 * resources. The four protected getters supply the resource ids and are called from the
 * constructor, so subclasses change images and size by overriding them.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import nl.mirofen.ellano.R;

public class RatingStars extends ProgressImage
{
    public RatingStars(Context context)
    {
        this(context, null);
    }

    public RatingStars(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RatingStars(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // Replaces the images chosen in ProgressImage's init, including any set through XML
        // attributes.
        setBitmaps(getBackResId(), getFrontResId());
        setCenterVertical(true);
        setMaxStars(5);

        Resources res = context.getResources();

        // The width and height dimensions are read as pixel sizes and set as LinearLayout params.
        setLayoutParams(new LinearLayout.LayoutParams(res.getDimensionPixelSize(getWidthResId()), res
                .getDimensionPixelSize(getHeightResId())));
    }

    protected int getBackResId()
    {
        return R.drawable.star_bgr;
    }

    protected int getFrontResId()
    {
        return R.drawable.star_fgr;
    }

    protected int getHeightResId()
    {
        return R.dimen.rating_height;
    }

    protected int getWidthResId()
    {
        return R.dimen.rating_width;
    }
}
