/*
 * Shows a series logo as an editorial item: two stacked logo images with a vaandel label under
 * them. setUpConstraints must run before fillData, since it sizes and positions this view and
 * creates the child views that fillData writes to. fillData reads the tint colour and title from a
 * series item. It tints the front logo, then either shows the vaandel with the upper-cased title
 * or hides it when the title is empty.
 */
package nl.melveza.android.ellano.vertigo.editorial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.config.AppConfig;
import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.VMSizes;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.melveza.android.gui.VMVaandelView;
import nl.melveza.android.ellano.vertigo.VertigoUI;

public class VMEditorialLogoView extends RelativeLayout implements EditorialItem {

    protected ImageView mLogoBack;
    protected ImageView mLogoFront;
    protected VMVaandelView mVandalView;
    protected Context mContext;
    protected boolean mShowPremium = true;

    /**
     * Set once setUpConstraints has run and reported by viewIsResized.
     */
    private boolean mIsSized = false;


    @Override
    public void fillData(VMCollectable[] data, boolean isPremium) {
        // Only the first element is shown; a null or empty array leaves the view unchanged.
        if(data != null && data.length >= 1)
            fillData(data[0], isPremium);
    }

    public int getCenterPoint() {
        Util.ScreenConfig screenSize = VertigoUI.getInstance().getScreenConfig();
        // Falls back to 0 when no screen config is available, so the left margin then comes from
        // block.left alone.
        if(screenSize != null)
            return screenSize.screenWidthDp / 2;
        else
            return 0;
    }

    @Override
    public void setShowPremium(boolean showPremium) {
        this.mShowPremium = showPremium;
    }
    @Override
    public void setUpConstraints(VMEditorialSectionStyle style, VMEditorialSectionStyle.EditorialBlockConstraints block) {
        mIsSized = true;

        // The view must already carry RelativeLayout params from its parent, because they are
        // edited in place here.
        RelativeLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        params.width = Util.dpToPx(mContext, block.width);
        params.height = Util.dpToPx(mContext, block.height);
        params.topMargin = Util.dpToPx(mContext, block.top);
        // The offset is measured from the screen centre. On a 360 dp screen with block.left of
        // -27, the margin is 180 dp plus -27 dp, each converted to pixels separately, so 153 dp in
        // total.
        params.leftMargin = Util.dpToPx(mContext, getCenterPoint()) + Util.dpToPx(mContext, block.left);

        // Set up two image views for the logo.
        LayoutParams paramsBack = new LayoutParams(Util.dpToPx(mContext, 54), Util.dpToPx(mContext, 74));
        paramsBack.addRule(CENTER_HORIZONTAL);
        mLogoBack = new ImageView(mContext);
        mLogoBack.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The back logo is added first, so the front logo, added next at the same 54 by 74 dp,
        // draws over it.
        this.addView(mLogoBack, paramsBack);

        LayoutParams frontBack = new LayoutParams(Util.dpToPx(mContext, 54), Util.dpToPx(mContext, 74));
        frontBack.addRule(CENTER_HORIZONTAL);
        mLogoFront = new ImageView(mContext);
        mLogoFront.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.addView(mLogoFront, frontBack);

        // Set up the vandal view
        mVandalView = new VMVaandelView(mContext);
        LayoutParams vandalViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The vaandel is pinned to the bottom edge and centred.
        vandalViewParams.addRule(ALIGN_PARENT_BOTTOM);
        vandalViewParams.addRule(CENTER_HORIZONTAL);
        mVandalView.setVaandelSize(VMSizes.XXLARGE);
        this.addView(mVandalView, vandalViewParams);
    }

    @Override
    public boolean viewIsResized() {
        return mIsSized;
    }

    public VMEditorialLogoView(Context context) {
        this(context, null, 0);
    }

    public VMEditorialLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VMEditorialLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    @Override
    public void fillData(VMCollectable data, boolean isPremium) {
        // Items that are not series items are ignored.
        if(data instanceof VMSeriesItem) {
            VMSeriesItem seriesItem = (VMSeriesItem)data;

            // A missing tint_color falls back to a colour from app resources. The result tints
            // only the front logo.
            int tintColor = seriesItem.settings.getIntOrDefault("tint_color", mContext.getResources().getColor(2131099735));
            mLogoFront.setColorFilter(tintColor);

            // mVandalView exists only after setUpConstraints has run.
            if(mVandalView != null) {
                if(seriesItem.title != null && !seriesItem.title.isEmpty()) {
                    mVandalView.setVaandelColor(tintColor);
                    // Upper-cases with the locale constant from AppConfig rather than the device
                    // default.
                    mVandalView.setText(seriesItem.title.toUpperCase(AppConfig.LOCALE_US));
                    mVandalView.setVisibility(View.VISIBLE);
                } else {
                    mVandalView.setVisibility(View.GONE);
                }
            }
        }
    }
}
