/*
 * A horizontal scroller that, in every constructor, fills itself with ten items inflated from
 * view_gallery_item. The items sit in one LinearLayout, which is horizontal by default, and each
 * is 150 px wide. Touch events on the scroller are passed only to a GestureDetector that uses this
 * view as its listener. Each listener callback either returns false or does nothing.
 */
package nl.melveza.android.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import nl.mirofen.ellano.R;

public class VMGalleryView extends HorizontalScrollView
    implements GestureDetector.OnGestureListener {
    private Adapter adapter = null;
    private GestureDetector gestureDetector = null;
    private int itemCount = 0;
    private View[] itemViews = null;
    private View emptyView = null;
    private View loadingView = null;
    private int itemLayoutResId = R.layout.view_gallery_item;

    public VMGalleryView(Context context) {
        super(context);
        setupView(150);
    }

    public VMGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(150);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public VMGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView(150);
    }

    /**
     * Inflates with this view as the parent for layout parameters but does not attach the result,
     * so the caller adds it. Returns null if no inflater is available.
     */
    private View createItemView() {
        View view = null;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        if (inflater!=null) {
            view = inflater.inflate(itemLayoutResId, this, false);
        }
        return view;
    }

    /**
     * Creates the detector once; later calls keep the existing instance.
     */
    private void ensureGestureDetector() {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(getContext(), this);
        }
    }

    /**
     * A width of 0 becomes WRAP_CONTENT; any other value is used as a pixel width, here 150. A
     * single container is used because a HorizontalScrollView accepts only one direct child.
     */
    private void setupView(int itemWidthPx) {
        itemWidthPx = 0 == itemWidthPx ? ViewGroup.LayoutParams.WRAP_CONTENT : itemWidthPx;
        itemCount = 10;
        LinearLayout container = new LinearLayout(getContext());
        addView(container);
        for (int intX = 0; intX < itemCount; intX++) {
            container.addView(createItemView(), new LinearLayout.LayoutParams(itemWidthPx, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ensureGestureDetector();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every constructor runs setupView, which creates the detector, so it is never null here.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
