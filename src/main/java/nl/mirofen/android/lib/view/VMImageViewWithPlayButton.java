/*
 * A black RelativeLayout that stacks a Fresco image view, center-cropped to fill it, under a
 * centered play icon. Scale calls on the layout are sent only to the image view, so the picture
 * can zoom while the icon keeps its size. resetScale returns the image to scale 1, and it runs
 * whenever a new URL is set or the scale effect is turned off. doScaleEnabled is only stored and
 * reported here; setScaleX and setScaleY do not read it.
 */
package nl.mirofen.android.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import image.ImageSource;

import nl.mirofen.android.lib.R;

/**
 * A reusable widget that shows an image with a play button overlaid.
 */
public class VMImageViewWithPlayButton extends RelativeLayout {

    /**
     * Public final, so callers can reach both child views directly.
     */
    public final SimpleDraweeView imageView;
    public final ImageView playButtonView;

    /**
     * Intrinsic pixel height of the play drawable, or 0 when the drawable is null.
     */
    private int playButtonHeight = 0;

     private boolean doScaleEnabled = false;

    public VMImageViewWithPlayButton(Context context) {
        this(context, null);
    }

    public VMImageViewWithPlayButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMImageViewWithPlayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.BLACK);

        // Image filling the whole view
        imageView = new SimpleDraweeView(context);
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();
        imageView.setHierarchy(hierarchy);
        // Framework ids let the two children be found by id without app-defined ids.
        imageView.setId(android.R.id.icon1);
        imageView.setBackgroundColor(Color.BLACK);
        // Added first, so it is drawn beneath the play button.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Play button centered on top of the image
        playButtonView = new ImageView(context);
        playButtonView.setId(android.R.id.icon2);
        playButtonView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        Drawable d = getResources().getDrawable(R.drawable.btn_play_xxl);

        if(d != null){
            playButtonHeight = d.getIntrinsicHeight();
            playButtonView.setImageDrawable(d);
        }


        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Wrap-content size with CENTER_IN_PARENT keeps the icon at its natural size, centered
        // over the image.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playButtonView, lp);

    }

    public void resetScale(){
        if(imageView != null){
            imageView.setScaleX(1f);
            imageView.setScaleY(1f);
        }

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean getDoScaleEnabled(){
        return doScaleEnabled;
    }

    public int getPlayButtonHeight() {
        return playButtonHeight;
    }

    public void setDoScaleEffect(boolean doScaleEffect) {
        this.doScaleEnabled = doScaleEffect;
        if(!doScaleEffect){
            // Turning the effect off also clears any zoom already applied.
            resetScale();
        }
    }

    public void setImageUrl(String url, ImageSource imageSource, int imageWidth) {
        // Clears any leftover zoom before the new image loads.
        resetScale();
        if(imageView != null){
            imageView.setImageURI(url,imageSource);
        }
    }

    public void setAspectRatio(float ratio) {

    }

    public void setPlayButtonVisibility(boolean visible) {
        if(playButtonView != null){
            // GONE rather than INVISIBLE, so the hidden icon takes no layout space.
            playButtonView.setVisibility(visible? VISIBLE : GONE);
        }
    }

    /**
     * Overridden so the layout itself never scales; only the image child does.
     */
    @Override
    public void setScaleX(float scaleX){
        if(imageView != null){
            imageView.setScaleX(scaleX);
        }
    }

    @Override
    public void setScaleY(float scaleY){
        if(imageView != null){
            imageView.setScaleY(scaleY);
        }
    }
}
