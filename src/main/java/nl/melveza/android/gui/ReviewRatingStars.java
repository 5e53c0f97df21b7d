/*
 * Rating stars that use the review star images and review rating dimensions; only the resource
 * getters differ from RatingStars.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.util.AttributeSet;

import nl.mirofen.ellano.R;

public class ReviewRatingStars extends RatingStars
{
    public ReviewRatingStars(Context context)
    {
        this(context, null);
    }

    public ReviewRatingStars(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ReviewRatingStars(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getBackResId()
    {
        // These ids equal ProgressImage's default images, so when no image attributes are set the
        // base init has already decoded them and the RatingStars constructor's setBitmaps call
        // decodes nothing new.
        return R.drawable.review_star_bgr;
    }

    @Override
    protected int getFrontResId()
    {
        return R.drawable.review_star_fgr;
    }

    @Override
    protected int getHeightResId()
    {
        return R.dimen.review_rating_height;
    }

    @Override
    protected int getWidthResId()
    {
        return R.dimen.review_rating_width;
    }
}
