/*
 * Lays out a header panel as two fixed-height rows, with the bottom row placed below the top row,
 * and up to six slot layouts at the left, center and right of each row. The constructor reads the
 * vmPanelTitle attribute, then setupViews builds both rows and the top-left slot that holds the
 * logo and title. Other slots are created lazily by addViewToLocation through
 * createLocationLayout, and findLocationLayout returns null for a slot not yet made. collapse and
 * expand switch the height between one bar height and that height plus a row. fadeIn and fadeOut
 * animate only the bottom row, and a logo tap opens help once setHelpInfoForEyeTap has supplied
 * it.
 */
package nl.melveza.android.gui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.app.ActivityOptionsCompat;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.view.VMTextView;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import ellano.ui.helpers.TvGuideViewUtil;
import nl.melveza.android.ellano.vertigo.VertigoUI;
import nl.melveza.android.ellano.vertigo.help.HelpInfo;
import nl.melveza.android.ellano.vertigo.help.VMHelpActivity;

/**
 * This panel allows you to define the location of action buttons inside the content below the action bar. You can place buttons on the
 * top row (left, center, right) or on the bottom row (left, center, right), plus you can change the title display.
 */
public class VMPanelBar extends RelativeLayout implements View.OnClickListener
{
    public VMPanelBar(Context context)
    {
        this(context, null);
    }

    public VMPanelBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public VMPanelBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        // The context and the title must be set before setupViews runs, because it builds every
        // child with this context and applies the title.
        this.context = context;

        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VMPanelBar);
            if (typedArray != null) {
                // Only the title attribute is read, and the array is recycled right after.
                title = typedArray.getString(R.styleable.VMPanelBar_vmPanelTitle);
                typedArray.recycle();
            }
        }

        setupViews();
    }

    /**
     * Factory for the horizontal button container; the container is not attached to any panel by
     * this call.
     */
    public static HorizontalPanelButtonBar createButtonBar(Context context)
    {
        return new HorizontalPanelButtonBar(context);
    }

    private Context context = null;
    private String title = null;
    private HelpInfo helpInfo = null;

    private RelativeLayout topRow;
    private RelativeLayout topLeft;
    private RelativeLayout topCenter;
    private RelativeLayout topRight;

    private RelativeLayout bottomRow;
    private RelativeLayout bottomLeft;
    private RelativeLayout bottomCenter;
    private RelativeLayout bottomRight;

    private VMTextView titleView = null;
    private ImageView logoView = null;

    /**
     * barHeight is the collapsed height; expand adds rowHeight to it.
     */
    private int barHeight = 0;
    private int rowHeight = 0;
    private int topPadding = 0;

    private void setupViews()
    {
        final Resources aResources = context.getResources();

        // A positive dimension becomes top padding; zero leaves the padding as it was.
        topPadding = aResources.getDimensionPixelSize(R.dimen.rounded_tile_padding_bottom);
        if (topPadding > 0)
            setPadding(0, topPadding, 0,0);

        rowHeight = aResources.getDimensionPixelSize(R.dimen.action_bar_row_height);
        barHeight = aResources.getDimensionPixelSize(R.dimen.action_bar_total_height);

        topRow = new RelativeLayout(context);
        topRow.setId(R.id.actionbar_row_top);
        // Both rows share a fixed height and large side margins. The bottom row's BELOW rule
        // depends on the top row's id set above.
        LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        lp.setMargins(aResources.getDimensionPixelSize(R.dimen.tile_text_outer_margin_large), 0, aResources.getDimensionPixelSize(R.dimen.tile_text_outer_margin_large), 0);
        addView(topRow, lp);

        bottomRow = new RelativeLayout(context);
        bottomRow.setId(R.id.actionbar_row_bottom);
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight);
        lp.addRule(RelativeLayout.BELOW, R.id.actionbar_row_top);
        lp.setMargins(aResources.getDimensionPixelSize(R.dimen.tile_text_outer_margin_large), 0, aResources.getDimensionPixelSize(R.dimen.tile_text_outer_margin_large), 0);
        addView(bottomRow, lp);

        // createLocationLayout already stores the new slot in topLeft and adds it to the top row,
        // so this assignment holds the same object.
        topLeft = createLocationLayout(VMPanelBarLocations.TOP_LEFT);

        logoView = new ImageView(context);
        logoView.setId(R.id.actionbar_logo_image);
        logoView.setImageResource(R.drawable.veronica_ellano_khaki_zwart_113x28_png);
        // The panel is the logo's click listener; onClick decides what a tap does.
        logoView.setOnClickListener(this);
        // The logo gets the transition name only when the config flag is on; onClick uses the same
        // name for its scene transition.
        if (AppConfig.logoTransitionEnabled)
            Util.ViewHelper.setTransitionNameCompat(logoView, aResources.getString(R.string.detailImageTransitionName));
        lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.filterbuttonbar_mainbox_margin), 0);
        lp.addRule(RelativeLayout.ALIGN_LEFT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        topLeft.addView(logoView, lp);

        titleView = new VMTextView(context);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setTextColor(0xFF163050);
        titleView.setTypefacePath("fonts/relaycond_medium.otf");
        titleView.setMaxLines(1);
        // A null or empty title leaves the text view blank.
        if ((title != null) && (!title.isEmpty()))
            titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tile_main_bottom_bar_two_title_size));
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The title is anchored right of the logo by id, which is why the logo's id is set before
        // it is added.
        lp.addRule(RelativeLayout.RIGHT_OF, R.id.actionbar_logo_image);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        topLeft.addView(titleView, lp);

        // Starts at the collapsed height. collapse and expand later read these layout params back
        // and depend on them being non-null.
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        setLayoutParams(lp);
    }

    /**
     * Creates each slot at most once; on a repeated call, the layout built here is discarded and
     * the stored slot is returned. A new slot is WRAP_CONTENT wide and rowHeight tall, gets a
     * fixed id, and is aligned to the left, center or right of its row.
     */
    private RelativeLayout createLocationLayout(VMPanelBarLocations location)
    {
        RelativeLayout aResult;
        aResult = new RelativeLayout(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
        switch (location) {
            case TOP_LEFT:
                if (topLeft == null) {
                    aResult.setId(R.id.actionbar_relative_top_left);
                    topLeft = aResult;
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    topRow.addView(aResult, lp);
                }
                else
                    aResult = topLeft;
                break;

            case TOP_CENTER:
                if (topCenter == null) {
                    topCenter = aResult;
                    aResult.setId(R.id.actionbar_relative_top_center);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    topRow.addView(aResult, lp);
                }
                else
                    aResult = topCenter;
                break;

            case TOP_RIGHT:
                if (topRight == null) {
                    topRight = aResult;
                    aResult.setId(R.id.actionbar_relative_top_right);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    topRow.addView(aResult, lp);
                }
                else
                    aResult = topRight;
                break;

            case BOTTOM_LEFT:
                if (bottomLeft == null) {
                    bottomLeft = aResult;
                    aResult.setId(R.id.actionbar_relative_bottom_left);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    bottomRow.addView(aResult, lp);
                }
                else
                    aResult = bottomLeft;
                break;

            case BOTTOM_CENTER:
                if (bottomCenter == null) {
                    bottomCenter = aResult;
                    aResult.setId(R.id.actionbar_relative_bottom_center);
                    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    bottomRow.addView(aResult, lp);
                }
                else
                    aResult = bottomCenter;
                break;

            case BOTTOM_RIGHT:
                if (bottomRight == null) {
                    bottomRight = aResult;
                    aResult.setId(R.id.actionbar_relative_bottom_right);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    bottomRow.addView(aResult, lp);
                }
                else
                    aResult = bottomRight;
                break;

            default:
                break;
        }

        return aResult;
    }

    /**
     * Lookup only, with no side effects; returns null for any slot that has not been created yet.
     */
    private RelativeLayout findLocationLayout(VMPanelBarLocations location)
    {
        RelativeLayout aResult = null;
        switch (location) {
            case TOP_LEFT:
                aResult = topLeft;
                break;
            case TOP_CENTER:
                aResult = topCenter;
                break;
            case TOP_RIGHT:
                aResult = topRight;
                break;
            case BOTTOM_LEFT:
                aResult = bottomLeft;
                break;
            case BOTTOM_CENTER:
                aResult = bottomCenter;
                break;
            case BOTTOM_RIGHT:
                aResult = bottomRight;
                break;
        }

        return aResult;
    }

    /**
     * Places a view in a slot and creates the slot on first use. A view already in this same slot
     * is removed and then re-added after that slot's other children.
     */
    public void addViewToLocation(View view, VMPanelBarLocations location)
    {
        RelativeLayout aLocation = findLocationLayout(location);
        // If it doesn't exist, create one
        if (aLocation == null)
            aLocation = createLocationLayout(location);

        // Remove from other parent
        if ((view.getParent() != null) && (view.getParent() instanceof ViewGroup))
            ((ViewGroup)view.getParent()).removeView(view);

        // An existing params object must be RelativeLayout.LayoutParams, or this cast throws.
        // Without params, the view fills the slot's width and is centred vertically.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
        }

        aLocation.addView(view, lp);
    }

    /**
     * Animates only the bottom row from transparent to opaque, and fillAfter keeps the final
     * alpha. As a view animation, it leaves the row's visibility and layout unchanged.
     */
    public void fadeIn(long msTime)
    {
        if (bottomRow != null) {
            AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(msTime);
            fadeInAnimation.setFillAfter(true);
            bottomRow.startAnimation(fadeInAnimation);
        }
    }

    /**
     * Mirror of fadeIn; the faded row stays in the layout and keeps its space.
     */
    public void fadeOut(long msTime)
    {
        if (bottomRow != null) {
            AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(msTime);
            fadeOutAnimation.setFillAfter(true);
            bottomRow.startAnimation(fadeOutAnimation);
        }
    }

    public ImageView getLogoView()
    {
        return logoView;
    }

    public String getTitle()
    {
        return (String) titleView.getText();
    }

    /**
     * Derives an x from the screen width in dp and a slot's width. With a laid-out, non-empty
     * top-center slot, the result is width minus half the width minus half the slot: width 360 and
     * slot 200 give 360 - (180 + 100) = 80. Otherwise the top-left slot's width is subtracted, so
     * 360 and 120 give 240. Without a screen config, with a width of zero or less, or before the
     * slots are measured, originalX is returned unchanged.
     */
    public int adjustXForTitle(int originalX)
    {
        int aNewX = originalX;

        Util.ScreenConfig screenConfig = VertigoUI.getInstance().getScreenConfig();
        if (screenConfig != null) {
            if (screenConfig.screenWidthDp > 0) {
                int width = screenConfig.screenWidthDp;

                // Determine the title width we need to subtract
                boolean didSet = false;
                if (topCenter != null) {
                    if (topCenter.getChildCount() > 0) {
                        int childWidth = topCenter.getWidth();
                        if (childWidth > 0) {
                            aNewX = width - ((width / 2) + (childWidth / 2));
                            didSet = true;
                        }
                    }
                }

                if (!didSet) {
                    int childWidth = topLeft.getWidth();
                    if (childWidth > 0)
                        aNewX = width - childWidth;
                }
            }
        }

        return aNewX;
    }

    // This check if we have added this view
    public boolean containsView(View checkView, VMPanelBarLocations location)
    {
        // Compares only direct children of the given slot, using equals. A slot that was never
        // created or has no children gives false.
        RelativeLayout theLocLayout = findLocationLayout(location);
        if (theLocLayout == null) return false;

        boolean aResult = false;
        int aChildCount = theLocLayout.getChildCount();
        if (aChildCount == 0)
            return false;

        for (int i=0; i < aChildCount; i++) {
            View aView = theLocLayout.getChildAt(i);
            if ((aView != null) && (aView.equals(checkView))) {
                aResult = true;
                break;
            }
        }
        return aResult;
    }

    /**
     * Shrinks back to the single-row height from setupViews; setLayoutParams makes the new height
     * take effect.
     */
    public void collapse()
    {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = barHeight;
        setLayoutParams(lp);
    }

    /**
     * Grows by one row so the bottom row, placed below the top row, fits inside the panel.
     */
    public void expand()
    {
        ViewGroup.LayoutParams lp = getLayoutParams();
        lp.height = barHeight + rowHeight;
        setLayoutParams(lp);
    }

    /**
     * Only the logo registers this panel as a click listener. Without help info, or when
     * createHelpIntent returns null, nothing happens. Otherwise help starts from the app's current
     * activity, with a scene transition from the logo on API 16 and above.
     */
    @Override
    public void onClick(View v)
    {
        if (helpInfo != null) {
            Activity theActivity = EllaNoApp.getInstance().getCurrentActivity();
            Intent help = VMHelpActivity.createHelpIntent(theActivity, helpInfo, "user");
            if (help != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ActivityOptionsCompat opt = ActivityOptionsCompat.makeSceneTransitionAnimation(theActivity, logoView, theActivity.getResources().getString(R.string.detailImageTransitionName));
                    theActivity.startActivity(help, opt.toBundle());
                }
                else
                    theActivity.startActivity(help);
            }
        }
    }

    /**
     * The info given here is what a logo tap opens; null makes the tap do nothing.
     */
    public void setHelpInfoForEyeTap(HelpInfo helpInfo)
    {
        this.helpInfo = helpInfo;
    }

    public void setTitle(String title)
    {
        titleView.setText(title);
    }

    /**
     * One value per slot; each maps to one lazily created RelativeLayout field.
     */
    public enum VMPanelBarLocations
    {
        TOP_LEFT,
        TOP_CENTER,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_CENTER,
        BOTTOM_RIGHT
    }

    /**
     * A horizontal row that pushes its children to the end edge and centres them vertically.
     */
    public static class HorizontalPanelButtonBar extends LinearLayout
    {
        public HorizontalPanelButtonBar(Context context) {
            this(context, null);
        }

        public HorizontalPanelButtonBar(Context context, AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public HorizontalPanelButtonBar(Context context, AttributeSet attrs, int defStyle)
        {
            super(context, attrs, defStyle);
            setOrientation(HORIZONTAL);
            setHorizontalGravity(Gravity.END);
            setVerticalGravity(Gravity.CENTER_VERTICAL);
        }

        /**
         * Each button keeps its wrap-content size and is centred vertically in the row.
         */
        public void addButton(Button button)
        {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_VERTICAL;
            addView(button, lp);
        }
    }
}
