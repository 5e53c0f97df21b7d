/*
 * Builds a bar of three icon buttons at the top of a detail screen: back at the left edge, close
 * at the right edge and a heart to the left of close. The constructors build all buttons at once
 * with null listeners. The setOn…ClickListener methods store a listener and attach it to the
 * existing button. setStickyControlsVisible sets stickyControlsHidden, which the two alpha setters
 * check before fading back or close, so hiding the sticky controls also freezes their alpha. Close
 * and heart start invisible until a visibility or alpha call shows them.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;

public class VMDetailControls extends RelativeLayout {

    /**
     * Set by setStickyControlsVisible. While it is true, both alpha setters do nothing.
     */
    protected boolean stickyControlsHidden = false;
    private Context context = null;
    private View.OnClickListener backClickListener;

    private ImageButton backButton = null;
    private ImageButton closeButton = null;
    private ImageButton heartButton = null;
    private View.OnClickListener closeClickListener;
    private View.OnClickListener heartClickListener;

    public VMDetailControls(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMDetailControls(Context context) {
        this(context, null, 0);
    }

    /**
     * context is assigned before setupControls because button creation and dp conversion use it.
     * The listeners are null at this point, so the buttons have no click handling until a setter
     * runs.
     */
    public VMDetailControls(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        closeClickListener = null;
        backClickListener = null;
        heartClickListener = null;
        setupControls(this,0);
    }

    /**
     * A wContainer of 0 means full width: the bar's width becomes -1, the MATCH_PARENT value. Any
     * other value is a width in pixels. The bar's height comes from a dimension resource.
     */
    private void setupControls(ViewGroup parent, int wContainer) {
        setId(2131362830);
        if (AppConfig.IS_BETA) setContentDescription("detailControls");

        Resources resources = getResources();
        int topPadding = resources.getDimensionPixelOffset(2131165405);
        if (topPadding > 0) {
            setPadding(0, topPadding, 0, 0);
        }

        RelativeLayout.LayoutParams detailControlsLayout = new RelativeLayout.LayoutParams((wContainer == 0 ? -1 : wContainer), resources.getDimensionPixelSize(2131165403));
        detailControlsLayout.addRule(CENTER_HORIZONTAL);
        // The same top offset is applied both as padding above the buttons and as the bar's own
        // top margin.
        detailControlsLayout.topMargin = topPadding;
        this.setLayoutParams(detailControlsLayout);
        int buttonMargin = resources.getDimensionPixelSize(2131165417);
        int topMargin = resources.getDimensionPixelSize(2131165416);
        this.backButton = Util.createIconButton(context, 2131886534, 2131231472, -3407872);
        this.backButton.setId(2131362827);
        if (AppConfig.IS_BETA) this.backButton.setContentDescription("detailBackButton");
        this.backButton.setOnClickListener(this.backClickListener);
        RelativeLayout.LayoutParams backLayout = new RelativeLayout.LayoutParams(Util.dpToPx(this.context, 36.0f), Util.dpToPx(this.context, 34.0f));
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backLayout.leftMargin = buttonMargin;
        backLayout.topMargin = topMargin;
        this.addView(this.backButton, backLayout);
        // Starts TouchDelegate
        this.backButton.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Recomputed on every layout change so the widened touch area follows the button.
                // The hit rect grows 10 px up and left and 20 px down and right, so bounds (20,
                // 30, 56, 64) become (10, 20, 76, 84). Setting it replaces any earlier
                // TouchDelegate on this bar, which holds only one.
                Rect backBounds = new Rect();
                v.getHitRect(backBounds);
                backBounds.top -= 10;
                backBounds.left -= 10;
                backBounds.bottom += 20;
                backBounds.right += 20;
                TouchDelegate backDelegate = new TouchDelegate(backBounds, v);
                VMDetailControls.this.setTouchDelegate(backDelegate);
            }
        });
        // Ends TouchDelegate

        this.closeButton = Util.createIconButton(context, 2131886534, 2131231495, -3407872);
        this.closeButton.setId(2131362828);
        if (AppConfig.IS_BETA) this.closeButton.setContentDescription("detailShareButton");
        this.closeButton.setScaleType(ImageView.ScaleType.CENTER);
        this.closeButton.setOnClickListener(this.closeClickListener);
        // Invisible but still measured, so the heart, placed to its left, keeps its position.
        this.closeButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams(Util.dpToPx(this.context, 36.0f), Util.dpToPx(this.context, 34.0f));
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLayout.rightMargin = buttonMargin;
        closeLayout.topMargin = topMargin;
        this.addView(this.closeButton, closeLayout);

        this.heartButton = Util.createIconButton(context, 2131886534, 2131230912, -3407872);
        this.heartButton.setId(2131362832);
        if (AppConfig.IS_BETA) this.heartButton.setContentDescription("detailFavoriteButton");
        this.heartButton.setOnClickListener(this.heartClickListener);
        this.heartButton.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams heartLayout = new RelativeLayout.LayoutParams(Util.dpToPx(this.context, 36.0f), Util.dpToPx(this.context, 34.0f));
        // Anchored to the close button's id, so the heart sits just left of close.
        heartLayout.addRule(LEFT_OF, 2131362828);
        heartLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        heartLayout.rightMargin = buttonMargin;
        heartLayout.topMargin = topMargin;
        this.addView(this.heartButton, heartLayout);
        this.setBackgroundColor(0xFFFFFF);
    }

    /**
     * Returned as ImageView so callers can change the heart's image or state.
     */
    public ImageView getHeartControl() {
        return this.heartButton;
    }

    public View.OnClickListener getOnBackClickListener() {
        return this.backClickListener;
    }

    public View.OnClickListener getOnCloseClickListener() {
        return this.closeClickListener;
    }

    /**
     * Alpha 0 hides the button as INVISIBLE, which keeps its space; any other value shows it at
     * that alpha. The call is ignored while the sticky controls are hidden.
     */
    public void setCloseControlAlpha(float alpha) {
        if (!this.stickyControlsHidden && this.closeButton != null) {
            if (alpha == 0) {
                this.closeButton.setVisibility(View.INVISIBLE);
            } else {
                this.closeButton.setVisibility(View.VISIBLE);
                this.closeButton.setAlpha(alpha);
            }
        }
    }

    /**
     * Stores the listener and attaches it to the existing button; passing null clears the handler.
     */
    public void setOnBackClickListener(View.OnClickListener listener) {
        this.backClickListener = listener;
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this.backClickListener);
        }
    }

    public void setOnCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
        if (this.closeButton != null) {
            this.closeButton.setOnClickListener(this.closeClickListener);
        }
    }

    public void setOnHeartClickListener(View.OnClickListener listener) {
        this.heartClickListener = listener;
        if (this.heartButton != null) {
            this.heartButton.setOnClickListener(this.heartClickListener);
        }
    }

    /**
     * Same rule as setCloseControlAlpha, applied to the back button.
     */
    public void setStickyControlsAlpha(float alpha) {
        if (!this.stickyControlsHidden && this.backButton != null) {
            if (alpha == 0f) {
                this.backButton.setVisibility(View.INVISIBLE);
            } else {
                this.backButton.setVisibility(View.VISIBLE);
                this.backButton.setAlpha(alpha);
            }
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so hidden buttons free their space. When close is hidden
     * but the heart is shown, the heart moves to the right edge, and LEFT_OF 0 drops its anchor to
     * close. Nothing here adds that anchor back, so the heart stays right-aligned on later calls.
     */
    public void setStickyControlsVisible(boolean showSticky, boolean showClose, boolean showFavourite) {
        this.stickyControlsHidden = !showSticky;
        if (this.backButton != null) {
            this.backButton.setVisibility(showSticky ? View.VISIBLE : View.GONE);
        }
        if (this.closeButton != null) {
            this.closeButton.setVisibility(showClose ? View.VISIBLE : View.GONE);
        }
        if (this.heartButton != null) {
            this.heartButton.setVisibility(showFavourite ? View.VISIBLE : View.GONE);
        }
        if (!showClose && this.heartButton != null && showFavourite) {
            ((RelativeLayout.LayoutParams) this.heartButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((RelativeLayout.LayoutParams) this.heartButton.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
        }
    }

    public interface DetailControlsListener {
        public void controlBarPageBack();

        public void toggleControls(boolean turnOn);

    }
}
