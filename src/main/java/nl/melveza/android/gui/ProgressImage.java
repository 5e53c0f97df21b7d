/*
 * Draws a star-style progress bar by painting two bitmaps at the view's top-left at their own
 * pixel size: the front (filled) image from its left edge up to the progress fraction of its
 * width, and the back (empty) image from that point to its right edge. Progress comes in as a 0–1
 * fraction through setProgress, or is derived from a star count, a fraction or a rating divided by
 * maxStars. Bitmaps are decoded from resource ids, dropped when the view leaves its window and
 * decoded again on the next draw. An optional callback hears when progress first reaches half and
 * when it reaches exactly 1.
 */
package nl.melveza.android.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import android.graphics.BitmapFactory;
import nl.mirofen.ellano.R;

public class ProgressImage extends View
{
    // Properties instantiated in constructor
    private Resources resources = null;
    private Paint paint = null;

    // Resource ids and bitmaps of the empty (back) and filled (front) images
    protected int backResId = 0;
    protected int frontResId = 0;
    /**
     * Null until decoded from the ids above, and nulled again on detach.
     */
    private Bitmap backBitmap = null, frontBitmap = null;
    /**
     * Each rectangle is both source and destination, so each bitmap is drawn unscaled at the
     * origin; setProgress moves the boundary they share.
     */
    private Rect backRect = null, frontRect = null;

    private int maxStars = 5;
    /**
     * Last whole-star count; when not null, setBitmaps reapplies it so that fresh rectangles get
     * the split again.
     */
    private Integer stars = null;               // See setStars()
    private float progress = 0.f;

    /**
     * Size of the back bitmap, or 0 while hidden; only actualHeight is read later, to centre the
     * drawing vertically.
     */
    private int actualWidth = 0, actualHeight = 0;
    private boolean centerVertical = true;
    private boolean invisibleWhenNoProgress = false;
    private boolean hidden = false;
    private boolean reserved = false;
    private float rating = -1.0f;

    private ProgressCallback progressCallback = null;
    /**
     * halfwayReported stops repeat halfway calls, and callbackSent stops repeat completion calls.
     */
    private boolean callbackSent = false, halfwayReported = false;

    private int verticalOffset = 0;

    public ProgressImage(Context context)
    {
        this(context, null, 0);
    }

    public ProgressImage(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ProgressImage(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // In the layout editor nothing is loaded, so resources and paint stay null there.
        if (isInEditMode()) return;

        setWillNotDraw(false);

        // Must be set before setBitmaps below, which decodes through it.
        resources = getResources();

        paint = new Paint();
        paint.setFilterBitmap(true);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ProgressImage, 0, 0);

        if (a != null)
        {
            centerVertical = a.getBoolean(R.styleable.ProgressImage_centerVertical, true);
            setBitmaps(a.getResourceId(R.styleable.ProgressImage_backImage, R.drawable.review_star_bgr),
                    a.getResourceId(R.styleable.ProgressImage_frontImage, R.drawable.review_star_fgr));

            maxStars = a.getInt(R.styleable.ProgressImage_maxStars, 5);

            float attr = a.getFloat(R.styleable.ProgressImage_progress, -1.f);

            // A progress attribute wins; the rating attribute is read only when progress is
            // absent, since -1 marks it as not given. Values between -1 and 0 are clamped to 0 by
            // setProgress.
            if (attr > -1.f)
                setProgress(attr);
            else
            {
                attr = a.getFloat(R.styleable.ProgressImage_rating, -1f);
                if (attr >= 0.f)
                    setStarsFromRating(attr);
            }

            a.recycle();
        }
    }

    private void notifyComplete()
    {
        // callbackSent is never reset, so completion reaches the callback once.
        if (!callbackSent)
        {
            callbackSent = true;

            if (progressCallback != null)
                progressCallback.onProgressComplete();
        }
    }

    private void notifyHalfway()
    {
        // Once completion has been sent, a later halfway crossing is not passed on.
        if (!callbackSent)
        {
            if (progressCallback != null)
            {
                progressCallback.onProgressHalfway();
            }
        }
    }

    private void getActualSizes()
    {
        // A hidden view reports zero size, so onSizeChanged then centres against a height of 0.
        if (hidden)
        {
            actualWidth = 0;
            actualHeight = 0;
        }
        else if (backBitmap != null)
        {
            actualWidth = backBitmap.getWidth();
            actualHeight = backBitmap.getHeight();
        }
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        // The resource ids are kept, so onDraw can decode the images again if the view is drawn
        // later.
        backBitmap = frontBitmap = null;
        backRect = frontRect = null;
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        if (isInEditMode()) return;

        // With invisibleWhenNoProgress set, zero progress draws nothing although the view keeps
        // its space.
        if (hidden || (invisibleWhenNoProgress && progress == 0)) return;

        if ((backBitmap == null && backResId > 0) || (frontBitmap == null && frontResId > 0))
        {
            int back = backResId, front = frontResId;
            // setBitmaps only decodes an id that differs from the stored one, so both ids are
            // cleared first to force a fresh decode of each image.
            backResId = frontResId = 0;
            setBitmaps(back, front);
        }

        if (centerVertical)
        {
            canvas.save();
            // verticalOffset is computed in onSizeChanged.
            canvas.translate(0, verticalOffset);
        }

        if (backBitmap != null)
            canvas.drawBitmap(backBitmap, backRect, backRect, paint);

        if (frontBitmap != null)
            canvas.drawBitmap(frontBitmap, frontRect, frontRect, paint);

        if (centerVertical)
        {
            canvas.restore();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // Caches the bitmap size before the base View measures; the measured size itself comes
        // from the base implementation, not from the bitmaps.
        getActualSizes();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @SuppressLint("NewApi")
    public void setBitmaps(int backResId, int frontResId)
    {
        // An unchanged id keeps its bitmap; for example, calling again with the ids already loaded
        // decodes nothing.
        if (backResId != this.backResId)
        {
            this.backResId = backResId;
            backBitmap = BitmapFactory.decodeResource(resources, backResId, null);
        }

        if (frontResId != this.frontResId)
        {
            this.frontResId = frontResId;
            frontBitmap = BitmapFactory.decodeResource(resources, frontResId, null);
        }

        if (!isInEditMode())
        {
            if (backBitmap != null)
                backRect = new Rect(0, 0, backBitmap.getWidth(), backBitmap.getHeight());

            if (frontBitmap != null)
                frontRect = new Rect(0, 0, frontBitmap.getWidth(), frontBitmap.getHeight());

            if (stars != null) setStars(stars);
        }
    }

    public void setCenterVertical(boolean centerVertical)
    {
        this.centerVertical = centerVertical;
        invalidate();
    }

    public void setInvisibleWhenNoProgress(boolean invisible)
    {
        invisibleWhenNoProgress = invisible;
    }

    public void setMaxStars(int maxStars)
    {
        this.maxStars = maxStars;
    }

    public void setProgress(float progress)
    {
        // Makes the view visible but leaves the hidden flag as is, so a view hidden by a setter
        // still draws nothing.
        setVisibility(View.VISIBLE);

        this.progress = progress;

        if (progress < 0)
            this.progress = 0;
        else if (progress > 1f)
            this.progress = 1f;

        if (actualHeight == 0)
            getActualSizes();

        if (frontBitmap == null)
        {
            frontBitmap = BitmapFactory.decodeResource(resources, frontResId, null);
        }

        if (backBitmap == null)
        {
            backBitmap = BitmapFactory.decodeResource(resources, backResId, null);
        }

        if (frontBitmap != null)
        {
            int height = frontBitmap.getHeight();
            int width = frontBitmap.getWidth();

            // For example, progress 0.7 on a 100-pixel-wide image gives 70: the front shows pixels
            // 0 to 70 and the back 70 to 100. The boundary comes from the front image and is
            // applied to both, so the two images are expected to share a size.
            int newWidth = (int) Math.floor(this.progress * width);

            if (frontRect != null)
            {
                frontRect.right = newWidth;
                backRect.left = newWidth;
            }
            else
            {
                backRect = new Rect(newWidth, 0, width, height);
                frontRect = new Rect(0, 0, newWidth, height);
            }

            // postInvalidate lets this be called from a thread other than the UI thread.
            postInvalidate();
        }

        // The halfway notification is sent only once; completion only on exactly 1, after it
        if (progress >= 0.5f && !halfwayReported)
        {
            halfwayReported = true;
            notifyHalfway();
        }
        if (progress == 1.f)
        {
            notifyComplete();
        }
    }

    public void setProgressCallback(ProgressCallback progressCallback)
    {
        this.progressCallback = progressCallback;
    }

    /**
     * Sets the number of filled stars out of the maximum number of stars.
     * If stars is null or negative the view is hidden.
     */
    public void setStars(Integer stars)
    {
        this.stars = stars;

        if (stars != null && stars >= 0)
        {
            hidden = false;
            // The cast happens before dividing, so 3 stars of 5 give 0.6 rather than integer 0.
            setProgress((float) this.stars / maxStars);
        }
        else
        {
            hidden = true;
            setVisibility(View.GONE);
        }
    }

    // Takes the filled fraction (0 to 1) of the stars
    public void setStars(Float value)
    {
        if (value == null || value < 0)
        {
            stars = null;
            hidden = true;
            setVisibility(View.GONE);
            requestLayout();
        }
        else
        {
            setVisibility(View.VISIBLE);
            hidden = false;
            // For example, 0.7 with 5 stars stores 3, the floor of 3.5, while the bar is drawn at
            // 0.7.
            stars = (int) Math.floor(value * maxStars);
            setProgress(value);
            requestLayout();
        }
    }

    public void setStarsFromRating(Float rating)
    {
        if (rating == null)
        {
            stars = null;
            hidden = true;
            setVisibility(View.GONE);
            requestLayout();
        }
        else
        {
            setVisibility(View.VISIBLE);

            hidden = false;
            // A rating of 3.5 on 5 stars draws 0.7 and stores 3 as the whole-star count; a
            // negative rating is not caught here and just clamps the bar to 0 with the view
            // visible.
            setProgress(rating / maxStars);
            stars = (int) Math.floor(rating);
            requestLayout();
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // For example, a height of 40 and a bitmap height of 24 give an offset of 8, which centres
        // the image.
        verticalOffset = (h - actualHeight) / 2;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Told once, when the progress first reaches half or the whole.
     */
    public interface ProgressCallback
    {
        void onProgressHalfway();

        void onProgressComplete();
    }
}
