/*
 * Vertical, non-touchable ScrollView that acts as a stack of fixed-size image frames and shows one
 * at a time. Subclasses give the image ids and frame size; the constructor builds a vertical
 * container one frame taller than the image count and fills it. setState(n) then scrolls to n
 * times the frame height, animated unless told to jump. With the default top margin, frame 0 is
 * empty and image i sits at frame i+1: for a height of 100 and three images the container is 400
 * tall, and setState(2) scrolls to 200, showing the second image.
 */
package nl.melveza.android.views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import nl.mirofen.ellano.R;

public abstract class VMMultiImageView extends ScrollView {

    /**
     * Read only by addImages; the constructor has already called addImages with this false, so a
     * change takes effect only on a later addImages call.
     */
    public boolean noTopMargin = false;

    /**
     * Starts at 0 to match the initial scroll position of 0.
     */
    protected int state = 0;
    private LinearLayout container;

    public VMMultiImageView(Context context) {
        this(context, null, 0);
    }

    protected void addImages(Context context, int[] imageIDs) {
        final int viewHeight = getViewHeight();
        final int viewWidth = getViewWidth();
        if (imageIDs != null) {
            // Old images are cleared first, so calling again replaces the set rather than adding
            // to it; a null array leaves the container untouched.
            container.removeAllViews();
            for (int i=0; i<imageIDs.length; i++) {
                ImageView view = new ImageView(context);
                view.setImageResource(imageIDs[i]);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(viewWidth, viewHeight);
                if (i == 0 && !noTopMargin) {
                    params.topMargin = viewHeight;
                }
                container.addView(view, params);
            }
        }
    }

    /**
     * Animation length in milliseconds; subclasses may override it.
     */
    protected long getScrollDuration() {
        return 300;
    }

    public VMMultiImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMMultiImageView(Context context, AttributeSet attrs, int defStyle) {
       super(context, attrs, defStyle);
        // Disabled here and onTouchEvent returns false, so users cannot scroll it; only setState
        // moves the view.
        this.setEnabled(false);
        setSmoothScrollingEnabled(true);
        setHorizontalScrollBarEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setVerticalScrollBarEnabled(false);
        setVerticalFadingEdgeEnabled(false);

        // These abstract methods run during the superclass constructor, before subclass fields are
        // set, so they must not rely on subclass instance state.
        final int viewHeight = getViewHeight();
        final int viewWidth = getViewWidth();

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VMMultiImageView);
            if (ta != null) {
                ta.getInteger(0, 0);
                ta.recycle();
            }
        }

        //Add containers views and viewports.
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        int[] imageIDs = getImageIds();
        // getImageIds must return non-null here, because its length is read before addImages makes
        // its own null check.
        addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, viewHeight*(imageIDs.length+1)));
        addImages(context, imageIDs);
        setLayoutParams(new LinearLayout.LayoutParams(viewWidth, viewHeight));
    }

    public abstract int[] getImageIds();
    public abstract int getViewHeight();
    public abstract int getViewWidth();

    public void setState(int state) {
        setState(state, false);
    }
    public void setState(int state, boolean directly) {
        // Passing directly=true makes it scroll again even when the state is unchanged, for
        // example to re-sync the position after layout.
        if (state != this.state || directly) {
            this.state = state;
            final int offset = state * getViewHeight();
            // Both the layout editor and direct calls jump straight there; otherwise the animator
            // is posted so it starts on a later message-loop pass and drives the scrollY property.
            if(!isInEditMode() && !directly){
                  post(new Runnable() {
                        @Override
                        public void run() {
                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(VMMultiImageView.this, "scrollY", offset);
                            objectAnimator.setDuration(getScrollDuration());
                            objectAnimator.start();
                        }
                  });
            } else {
                scrollTo(0, offset);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
