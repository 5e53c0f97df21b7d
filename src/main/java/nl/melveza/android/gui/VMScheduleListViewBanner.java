/*
 * Builds a horizontal strip for a schedule list: a fixed-width image on a white background on the
 * left, then a banner view filling the rest. A given ad configuration is marked ready before it is
 * handed to the banner view. The XML-style constructors ignore their attributes and build the
 * strip without a configuration.
 */
package nl.melveza.android.gui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ads.view.AdViewConfig;
import nl.mirofen.ellano.R;

public class VMScheduleListViewBanner extends LinearLayout {

    /**
     * Assigned only in the constructor, so the getter returns the same instance for the life of
     * this strip.
     */
    private VMBannerView bannerView = null;

    public VMBannerView getBannerView() {
        return bannerView;
    }

    public VMScheduleListViewBanner(Context context) {
        this(context, (AdViewConfig) null);
    }

    public VMScheduleListViewBanner(Context context, AdViewConfig adv) {
        super(context, null, 0);

        setClickable(false);
        setLongClickable(false);

        // 1. - Image
        ImageView v = new ImageView(context);
        v.setBackgroundColor(Color.WHITE);
        v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        v.setImageResource(R.drawable.vm_ad_bannerview_leftbg);
        LayoutParams lp = new LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.banner_channel_width), LayoutParams.MATCH_PARENT);
        addView(v, lp);

        // 2. - Banner
        if (adv != null) {
            adv.setReady(true);
        }
        bannerView = new VMBannerView(context, adv);
        addView(bannerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public VMScheduleListViewBanner(Context context, AttributeSet attrs) {
        this(context, (AdViewConfig) null);
    }

    public VMScheduleListViewBanner(Context context, AttributeSet attrs, int defStyle) {
        this(context, (AdViewConfig) null);
    }
}
