/*
 * Builds a glance screen entirely in code and gives subclasses shared styling and action helpers.
 * The factory first calls initializeGlance with the step setting and activity. onCreateView then
 * runs initBase, which nests the root layout, rounded layout, scroll view, scrolling container,
 * avatar and main content root, and then createView, which fills the avatar, title and text from
 * the step setting and shows or hides the close button. Whether the glance is an alert, read from
 * the step setting's glance type, decides heights, colours and container kind throughout.
 * Close-button taps go through doStepAction, and configuration events arrive only between onStart
 * and onStop.
 */
package nl.melveza.android.ellano.vertigo.glances;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.boarding.Avatar;
import app.step.StepBase;
import app.step.StepSetting;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.glances.VMGlanceType;
import nl.mirofen.android.lib.view.VMTextView;
import nl.melveza.android.base.VMFragmentNoPreload;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.UrlActionObject;
import nl.melveza.android.ellano.GlanceViewActivity;
import nl.melveza.android.ellano.R;

/**
 * Base class for the glances.
 */

public class GlanceBaseFragment extends VMFragmentNoPreload {
    protected static final String TAG = "GlanceBaseFragment";

    // header
    protected ImageView mAvatar;
    protected VMTextView mTitle;
    protected VMTextView mText;
    
    protected ScrollView mScroller;
    protected ViewGroup mScrollingContainer;
    protected LinearLayout mMainContentRoot;

    protected RelativeLayout mRootView;
    protected GlanceRoundedRelativeLayout mRoundedView;
    protected ImageView mBtnClose;

    protected StepSetting mStepSetting;

    protected Activity mContext;

    /**
     * Pixel sizes cached by their getters; 0 means not read yet, so a dimension that resolves to 0
     * is read again on each call.
     */
    private int mSuperFontSize = 0;
    private int mGrootFontSize = 0;
    private int mMedFontSize = 0;
    private int mDefaultFontSize = 0;
    /**
     * Vertical and side margins are only set in initBase and stay 0 before it runs.
     */
    private int mVerticalMargin;
    private int mSmallStandardFontSize;
    private int mSideMargins;

    /**
     * Form padding and spacing follow the same lazy rule where 0 means not read yet.
     */
    private int mFormSpacing = 0;
    private int mFormPadding = 0;

    /**
     * Shared base for the heading styles: custom font, alert or white colour, centred text and
     * side margins; each caller then sets the size.
     */
    private void setStandardStyleVMTextView(VMTextView v) {
        v.setTypefacePath("fonts/relaycond_black.otf");
        final int color = (isAlertGlance() ? 0xFF163050 : Color.WHITE);
        v.setTextColor(color);
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        setStandardSideMargin(v);
    }
    
    /**
     * Adds the messages to parent through Util.addBulletList, with the bullet offset dimension as
     * the left edge of the indent rect and the standard text size and text colour each passed in
     * two argument slots. The parent then gets horizontal padding equal to the side margins, which
     * are 0 if initBase has not run.
     */
    protected void createBulletedList(LinearLayout parent, String[] messages) {
        int bulletOffsetPx = mResources.getDimensionPixelSize(R.dimen.boarding_flow_bullet_offset);
        Rect indentRectPx = new Rect(0, 0, bulletOffsetPx, 0);
        int bulletListMarginTopPx = mResources.getDimensionPixelSize(R.dimen.standard_text_size);
        final int textColor = (isAlertGlance() ? 0xFF163050 : Color.WHITE);
        Util.addBulletList(parent, messages, bulletListMarginTopPx, textColor, null, bulletListMarginTopPx, textColor, indentRectPx);
        parent.setPadding(mSideMargins, 0, mSideMargins, 0);
    }

    /**
     * Called by onCreateView right after initBase, because it writes into the views initBase
     * creates; mStepSetting must already be set by initializeGlance.
     */
    protected void createView() {
        setAvatar();
        setDynamicTitle();
        setDynamicText();

        // This also switches back-press handling on the activity, since showCloseButton ties both
        // together.
        if (mStepSetting.isCloseButton()) {
            showCloseButton(true);
        } else {
            showCloseButton(false);
        }
    }

    /**
     * Requires the host to be a GlanceViewActivity, because the cast fails otherwise; when
     * attached, closing is handed to the activity's close animation.
     */
    protected void doClose() {
        GlanceViewActivity a = (GlanceViewActivity) getActivity();
        if (a != null) {
            a.playCloseAnimation();
        } else {
            Activity aa = getActivity();
            if(aa != null) {
                aa.finish();
            }
        }
    }

    /**
     * Resolution order is the step machinery in UrlActionObject first, then the step's owner
     * matcher, and the glance closes only when neither accepts the action. For example, the close
     * button sends "close": if executeSteps returns false and there is no owner, or the owner does
     * not match "close", doClose runs.
     */
    public void doStepAction(String actionString) {
        if (!UrlActionObject.executeSteps(mStepSetting, actionString, getActivityUUID())) {
            StepBase.StringMatcher owner = mStepSetting.owner;
            if (owner != null) {
                if (!owner.matches(actionString, getActivityUUID())) {
                    doClose();
                }
            } else {
                doClose();
            }
        }
    }

    /**
     * Disabled buttons keep white text at alpha 0x80, about half opacity, so the enabled and
     * disabled states differ only in transparency.
     */
    protected void enableButton(Button button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled) {
            button.setTextColor(Color.WHITE);
        } else {
            button.setTextColor(0x80ffffff);
        }
    }

    protected int getDefaultFontSize() {
        if (mDefaultFontSize == 0) {
            mDefaultFontSize = mResources.getDimensionPixelSize(R.dimen.standard_text_size);
        }
        return mDefaultFontSize;
    }

    protected int getFormPadding() {
        if (mFormPadding == 0) {
            mFormPadding = mResources.getDimensionPixelSize(R.dimen.glance_form_padding);
        }
        return mFormPadding;
    }

    protected int getFormSpacing() {
        if (mFormSpacing == 0) {
            mFormSpacing = mResources.getDimensionPixelSize(R.dimen.glance_form_spacing);
        }
        return mFormSpacing;
    }

    protected int getGrootFontSize() {
        if (mGrootFontSize == 0) {
            mGrootFontSize = mResources.getDimensionPixelSize(R.dimen.groot_text_size);
        }
        return mGrootFontSize;
    }

    protected int getMedFontSize() {
        if (mMedFontSize == 0) {
            mMedFontSize = mResources.getDimensionPixelSize(R.dimen.med_text_size);
        }
        return mMedFontSize;
    }

    protected int getSmallStandardFontSize() {
        if (mSmallStandardFontSize == 0) {
            mSmallStandardFontSize = mResources.getDimensionPixelSize(R.dimen.small_standard_text_size);
        }
        return mSmallStandardFontSize;
    }

    protected int getSuperFontSize() {
        if (mSuperFontSize == 0) {
            mSuperFontSize = mResources.getDimensionPixelSize(R.dimen.super_text_size);
        }
        return mSuperFontSize;
    }

    /**
     * Returns 0 until initBase has run.
     */
    protected int getVerticalMargin() {
        return mVerticalMargin;
    }

    /**
     * Must run after initializeGlance, since it builds views with mContext and branches on
     * isAlertGlance. Alert glances wrap their content in height; other glances fill the parent.
     */
    protected void initBase() {
        final int offsetMarginPx = mResources.getDimensionPixelSize(R.dimen.glance_container_offset);

        mSideMargins = mResources.getDimensionPixelSize(R.dimen.glance_side_margins);
        mVerticalMargin = mResources.getDimensionPixelSize(R.dimen.glance_vertical_margins);

        final int layoutHeight = (isAlertGlance() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);

        mRootView = new RelativeLayout(mContext);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        mRootView.setLayoutParams(rootParams);

        mRoundedView = new GlanceRoundedRelativeLayout(mContext);
        mRoundedView.setBackgroundColor(Color.TRANSPARENT);
        mRoundedView.setPadding(0, 0, 0, 0);

        RelativeLayout.LayoutParams rlv = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        // The rounded view is inset on the left, top and right but not the bottom. The close
        // button added later is aligned to the root's top-right corner, so it sits over that inset
        // rather than inside the rounded area.
        rlv.setMargins(offsetMarginPx, offsetMarginPx, offsetMarginPx, 0);
        mRootView.addView(mRoundedView, rlv);

        mBtnClose = new ImageView(mContext);
        // Hides the button and disables back press until createView applies the step setting; it
        // does nothing while the fragment has no activity.
        showCloseButton(false);

        RelativeLayout.LayoutParams avatarButtonParams = new RelativeLayout.LayoutParams(mResources.getDimensionPixelSize(R.dimen.glance_close_button_width),
                mResources.getDimensionPixelSize(R.dimen.glance_close_button_height));
        avatarButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        avatarButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);


        mBtnClose.setBackgroundResource(R.drawable.i_clear);
        mBtnClose.setClickable(true);

        mBtnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through the step action path instead of closing directly,
                // so a step or its owner can handle "close".
                GlanceBaseFragment.this.doStepAction("close");
            }
        });
        mRootView.addView(mBtnClose, avatarButtonParams);

        mScroller = new ScrollView(mContext);
        // fillViewport lets the container stretch to at least the scroller's height, which the
        // weighted main content root relies on to fill leftover space.
        mScroller.setFillViewport(true);

        if(isAlertGlance())
        {
            mScroller.setBackgroundColor(Util.ViewHelper.getColorCompat(mResources, R.color.red_col));
        }
        else
        {
            mScroller.setBackgroundResource(R.drawable.ws_parchment);
        }

        mScroller.setPadding(0, 0, 0, 0);
        mScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mScroller.setVerticalScrollBarEnabled(false);
        mScroller.setHorizontalScrollBarEnabled(false);


        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, layoutHeight);
        mRoundedView.addView(mScroller, lp1);


        // Non-alert glances stack the avatar over the content in a vertical LinearLayout; alert
        // glances use a RelativeLayout so the avatar and content sit side by side.
        if(!isAlertGlance())
        {
            mScrollingContainer = new LinearLayout(mContext);
            ((LinearLayout)mScrollingContainer).setOrientation(LinearLayout.VERTICAL);
        }
        else
        {
            mScrollingContainer = new RelativeLayout(mContext);
        }
        mScrollingContainer.setFocusable(true);

        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mScroller.addView(mScrollingContainer, lp2);

        mAvatar = new ImageView(mContext);
        mAvatar.setId(R.id.aa_top_image);
        mAvatar.setVisibility(View.GONE);

        mMainContentRoot = new LinearLayout(mContext);
        mMainContentRoot.setId(R.id.aa_main_content_root);
        mMainContentRoot.setOrientation(LinearLayout.VERTICAL);

        if(!isAlertGlance())
        {
            LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mScrollingContainer.addView(mAvatar, lp3);
            LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // Weight 1 gives the content root the height left under the avatar.
            lp4.weight = 1;
            mScrollingContainer.addView(mMainContentRoot, lp4);
        }
        else
        {
            RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mScrollingContainer.addView(mAvatar, lp3);
            RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mScrollingContainer.addView(mMainContentRoot, lp4);

            // Runs after mMainContentRoot is added, because it writes the width into the layout
            // params that addView has just set.
            setPaddingAndWidthBasedOnOrientation();
        }



        // Title and text views get ids but no parent here; setDynamicTitle and setDynamicText only
        // fill in their text.
        mTitle = new VMTextView(mContext);
        mTitle.setId(R.id.aa_title);

        mText = new VMTextView(mContext);
        mText.setId(R.id.aa_text);
    }

    /**
     * Must be called before the view is created; the factory calls it right after constructing the
     * fragment.
     */
    public void initializeGlance(StepSetting stepSetting, Activity context) {
        mStepSetting = stepSetting;
        mContext = context;
    }

    /**
     * Returns false when there is no step setting or glance type, so code running before
     * initializeGlance styles the glance as a non-alert.
     */
    public boolean isAlertGlance() {
        if (null != mStepSetting) {
            VMGlanceType.GlanceType glanceType = mStepSetting.getGlanceType();
            if (null != glanceType) {
                return glanceType.isAlertGlance();
            }
        }
        return false;
    }

     /*
        General helper methods
     */

    protected boolean isLandscape() {
        GlanceViewActivity glanceActivity = (GlanceViewActivity) mContext;
        return glanceActivity.orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    public boolean getHasAssetsToPreload() {
        return false;
    }

     /*
        Lifecycle and event methods
     */

    @Override
    public void onChangeEvent(Object data, ChangeEventsManager.EventType eventType) {
        // Only alert glances react, re-applying the orientation-based width. The update is posted
        // to the UI thread because it changes view layout params.
        if (eventType == ChangeEventsManager.EventType.CONFIGURATION_CHANGED)
        {
            if(isAlertGlance())
            {
                // set our dimensions
                if (null != mActivity) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setPaddingAndWidthBasedOnOrientation();
                        }
                    });
                }
            }
        }
    }

    /**
     * Ignores the inflater and container and builds a fresh hierarchy on each call, so the view
     * fields always point at the latest views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        initBase();
        createView();
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Listening only between onStart and onStop keeps configuration events from reaching a
        // stopped fragment.
        ChangeEventsManager.getInstance().addChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        ChangeEventsManager.getInstance().removeChangeListener(this);
    }

    /*
        Main content view helper methods
     */

    protected void setAvatar() {
        // Alert glances use the avatar's avatarResId, others its boardingResId. With no step
        // setting, the avatar stays GONE as initBase left it.
        if (mStepSetting != null) {
            Avatar avatar = mStepSetting.getAvatarType();
            if (avatar != null) {
                mAvatar.setImageResource(isAlertGlance() ? avatar.avatarResId : avatar.boardingResId);
                mAvatar.setVisibility(View.VISIBLE);
            } else {
                mAvatar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Text first passes through replaceVariables and is then parsed as HTML, so markup in the step
     * text is rendered; a null text leaves the view unchanged.
     */
    protected void setDynamicText() {
        String text = mStepSetting.getText();
        if (text != null) {
            text = replaceVariables(text);

            mText.setText(Html.fromHtml(text));
        }
    }

    /**
     * Titles are not parsed as HTML but are upper-cased after variable replacement, so "welcome"
     * shows as "WELCOME".
     */
    protected void setDynamicTitle() {
        String title = mStepSetting.getTitle();
        if (title != null) {
            title = replaceVariables(title);
            mTitle.setText(title.toUpperCase());
        }
    }

    /**
     * Reads the orientation from the GlanceViewActivity field, so mContext must be that activity.
     * Portrait uses the text width dimension and any other orientation uses the wide one; only the
     * width in the existing layout params changes.
     */
    public void setPaddingAndWidthBasedOnOrientation() {
        GlanceViewActivity glanceActivity = (GlanceViewActivity) mContext;
        if(glanceActivity.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            mMainContentRoot.getLayoutParams().width = mResources.getDimensionPixelSize(R.dimen.alert_glance_inner_text_container_text_width);
        }
        else
        {
            mMainContentRoot.getLayoutParams().width = mResources.getDimensionPixelSize(R.dimen.alert_glance_inner_text_container_text_width_wide);
        }
    }

    /**
     * Keeps the top and bottom margins at 0.
     */
    protected void setStandardSideMargin(View v) {
        setStandardSideMargin(v, 0, 0);
    }

    /**
     * Differs from setStyleAlertText only in the bold typeface; both use the alert font size in
     * pixels and the fixed alert colour.
     */
    protected void setStyleAlertKop(TextView v)
    {
        int textColor = 0xFF163050;
        v.setTextColor(textColor);
        v.setTypeface(Typeface.DEFAULT_BOLD);
        int textSize = mResources.getDimensionPixelSize(R.dimen.alert_glance_font_size);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    protected void setStyleAlertText(TextView v)
    {
        int textColor = 0xFF163050;
        v.setTextColor(textColor);
        int textSize = mResources.getDimensionPixelSize(R.dimen.alert_glance_font_size);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Padding comes from the form padding and the vertical margins from the form spacing, on top
     * of the standard side margins.
     */
    protected void setStyleEditText(EditText v) {
        v.setBackgroundColor(Color.WHITE);
        v.setTextColor(Color.BLACK);
        v.setCursorVisible(true);
        v.setMinHeight(0);
        final int padding = getFormPadding();
        v.setPadding(padding, padding, padding, padding);
        v.setBackgroundResource(R.drawable.edit_text_normal);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDefaultFontSize());
        final int margin = getFormSpacing();
        setStandardSideMargin(v, margin, margin);
    }


    protected void setStyleGrootKop(VMTextView v) {
        setStandardStyleVMTextView(v);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getGrootFontSize());
    }

    protected void setStyleMediumKop(VMTextView v) {
        setStandardStyleVMTextView(v);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMedFontSize());
    }

    protected void setStyleSmallText(TextView v) {
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        final int color = (isAlertGlance() ? 0xFF163050 : Color.WHITE);
        v.setTextColor(color);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSmallStandardFontSize());
        setStandardSideMargin(v);
    }

    protected void setStyleStandardText(TextView v) {
        v.setGravity(Gravity.CENTER_HORIZONTAL);
        final int color = (isAlertGlance() ? 0xFF163050 : Color.WHITE);
        v.setTextColor(color);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDefaultFontSize());
        setStandardSideMargin(v);
    }

    protected void setStyleSuperKop(VMTextView v) {
        setStandardStyleVMTextView(v);
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSuperFontSize());
    }

    /**
     * Back press is enabled exactly when the close button is visible. Without an attached
     * activity, neither the button nor back press changes, and the activity must be a
     * GlanceViewActivity.
     */
    protected void showCloseButton(boolean show) {
        if (getActivity() != null) {
            GlanceViewActivity a = (GlanceViewActivity) getActivity();
            if (show) {
                a.setBackPressEnabled(true);
                mBtnClose.setVisibility(View.VISIBLE);
            } else {
                a.setBackPressEnabled(false);
                mBtnClose.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the text unchanged; subclasses can override it to substitute values before the title
     * and text are shown.
     */
    protected String replaceVariables(String text) {
        return text;
    }

    /**
     * The cast assumes LinearLayout params, so the view must sit in a LinearLayout or have no
     * params yet. With no params nothing is set, so call this after the view is added.
     */
    protected void setStandardSideMargin(View v, int top, int bottom) {
        LinearLayout.LayoutParams v1lp = (LinearLayout.LayoutParams) v.getLayoutParams();
        if (v1lp != null) {
            v1lp.setMargins(mSideMargins, top, mSideMargins, bottom);
        }
    }
}
