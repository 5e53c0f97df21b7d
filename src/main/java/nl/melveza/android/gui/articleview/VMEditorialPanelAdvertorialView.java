/*
 * Shows one advertorial slot in an article list. It first tries a native ad for the line item's
 * primary ad and falls back to a banner ad for its secondary ad. onRefreshContent inflates a fresh
 * layout, hides the native content and calls loadAd; setAdvertorialInfo stores the line item and
 * also calls loadAd. A native ad that loads is bound into the image and text views, registered for
 * tracking on this view, and kept in nativeAd, so later refreshes rebind it without a new request.
 * When the banner loads or fails, any native tracking is unregistered and nativeAd is cleared.
 */
package nl.melveza.android.gui.articleview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.appnexus.opensdk.ANAdResponseInfo;
import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.NativeAdEventListener;
import com.appnexus.opensdk.NativeAdRequestListener;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.NativeAdSDK;
import com.appnexus.opensdk.ResultCode;
import com.drasalor.kit.advertisement.DKAdException;
import com.drasalor.kit.advertisement.DKAdView;
import com.drasalor.kit.advertisement.DKAdViewAlignment;
import com.drasalor.kit.advertisement.providers.DKAdProviderAppNexus;
import com.facebook.drawee.view.SimpleDraweeView;
import com.longtailvideo.jwplayer.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import nl.melveza.android.gui.AdRequestListener;

import editorial.ColumnLayoutInfo;
import editorial.LineItem;

import nl.melveza.android.views.articleview.VMArticleView;

public class VMEditorialPanelAdvertorialView extends VMArticleView {
    /**
     * Null until setAdvertorialInfo; loadAd returns at once while it is null.
     */
    private LineItem advertorialInfo;

    /**
     * The cached native response; while it is non-null, tracking is registered on this view.
     */
    private NativeAdResponse nativeAd;

    /**
     * These view fields point into the most recently inflated layout and are null before the first
     * onRefreshContent, so the loadAd paths that touch them need that call to have run.
     */
    private ConstraintLayout container;
    private SimpleDraweeView adImageView;
    private AppCompatTextView callToActionView;
    private AppCompatTextView adTitleView;
    private AppCompatTextView adDescriptionView;
    private AppCompatTextView sponsorView;
    private DKAdView adView;
    private View contentView;

    public VMEditorialPanelAdvertorialView(Context context, ColumnLayoutInfo mLayoutInfo) {
        // Passes module type 10 to the base class, then removes the base overlay view and clears
        // the field so nothing is drawn over the ad.
        super(context, 10, mLayoutInfo);

        if (this.overlay != null) {
            this.removeView(this.overlay);
            this.overlay = null;
        }
    }

    private void loadNativeAd() throws DKAdException {
        // The primary ad's slot id, turned into a string, is the placement id for the native
        // request.
        String placementId = String.valueOf(advertorialInfo.getPrimaryAd().getSlotId());
        DKAdProviderAppNexus adProvider = new DKAdProviderAppNexus(placementId);
        configureNexus(adProvider);
        // No ad listener is passed here, because the native path reports through the native
        // request listener set below.
        configureProvider(adProvider, advertorialInfo.getPrimaryAd().getSizes(), null);
        adProvider.setNativeAdRequestListener(
                new NativeAdRequestListener() {
                    @Override
                    public void onAdFailed(ResultCode resultCode, ANAdResponseInfo anAdResponseInfo) {
                        // If the native request fails, the native views are hidden and the banner
                        // from the secondary ad is tried instead.
                        VMEditorialPanelAdvertorialView.this.setContentVisible(false);
                        VMEditorialPanelAdvertorialView.this.loadAdView();
                    }

                    @Override
                    public void onAdLoaded(NativeAdResponse nativeAdResponse) {
                        VMEditorialPanelAdvertorialView.this.setContentVisible(true);
                        VMEditorialPanelAdvertorialView.this.bindNativeAd(nativeAdResponse);

                        // Unregisters any earlier response before registering the new one, so this
                        // view tracks only one native response at a time.
                        if (VMEditorialPanelAdvertorialView.this.nativeAd != null) {
                            NativeAdSDK.unRegisterTracking(VMEditorialPanelAdvertorialView.this);
                        }

                        VMEditorialPanelAdvertorialView.this.nativeAd = nativeAdResponse;
                        NativeAdSDK.registerTracking(nativeAdResponse, VMEditorialPanelAdvertorialView.this, new NativeAdEventListener() {
                            @Override
                            public void onAdWasClicked() {
                            }

                            @Override
                            public void onAdWasClicked(String clickUrl, String fallbackUrl) {
                                new StringBuilder().append("Native ad was clicked. S:").append(clickUrl).append(" ; s1:").append(fallbackUrl);
                            }

                            @Override
                            public void onAdWillLeaveApplication() {
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdAboutToExpire() {
                            }

                            @Override
                            public void onAdExpired() {
                            }
                        });
                        // The native content is showing, so the banner view is hidden.
                        VMEditorialPanelAdvertorialView.this.adView.setVisibility(View.GONE);
                    }
                }
        );

        // The native request is created before loadAd sends it.
        adProvider.createNativeRequest(getContext());
        adProvider.loadAd();
    }

    private void configureNexus(DKAdProviderAppNexus nexus) {
        // No additional provider configuration is applied
    }

    /**
     * Fallback path: shows the banner view on a transparent background and attaches a provider for
     * the secondary ad, set to resize to fit and use HTTPS.
     */
    private void loadAdView() {
        this.adView.setVisibility(View.VISIBLE);
        container.setBackgroundColor(Color.TRANSPARENT);

        String placementId = String.valueOf(this.advertorialInfo.getSecondaryAd().getSlotId());
        DKAdProviderAppNexus nexus = (new DKAdProviderAppNexus(placementId)).setResizeToFit(true).useHttps();
        this.configureNexus(nexus);
        // The secondary ad's own listener is handed on, so the wrapper in configureProvider
        // forwards load and failure events to it.
        this.configureProvider(nexus, advertorialInfo.getSecondaryAd().getSizes(), advertorialInfo.getSecondaryAd().getAdListener());

        try {
            this.adView.attachAd(nexus);
        } catch (DKAdException ignored) {
            this.setVisibility(View.GONE);
            this.adView.setVisibility(View.GONE);
        }
    }


    /**
     * Settings shared by the native and banner providers. Ad sizes are set only when the list is
     * non-null and non-empty; otherwise the provider keeps its own sizes.
     */
    private void configureProvider(DKAdProviderAppNexus adProvider, ArrayList<AdSize> sizeArray, AdListener adListener) {
        if (sizeArray != null && !sizeArray.isEmpty()) {
            adProvider.setAdSizes(sizeArray);
        }

        adProvider.setPt1Enabled(true)
                .setAlignment(DKAdViewAlignment.CENTER)
                .setAutoRefreshInterval((int) TimeUnit.MINUTES.toMillis(15))
                .setExpandsToFitScreenWidth(true)
                .setAdListener(new AdRequestListener() {
                    @Override
                    public void onAdLoaded(AdView view) {
                        // When the banner loads, the panel and banner are shown, any native
                        // tracking is dropped, and the event is forwarded to the given listener if
                        // there is one.
                        VMEditorialPanelAdvertorialView.this.setVisibility(VISIBLE);
                        VMEditorialPanelAdvertorialView.this.adView.setVisibility(View.VISIBLE);
                        if (nativeAd != null) {
                            NativeAdSDK.unRegisterTracking(VMEditorialPanelAdvertorialView.this);
                            nativeAd = null;
                        }

                        if (adListener != null) {
                            adListener.onAdLoaded(view);
                        }
                    }

                    @Override
                    public void onAdRequestFailed(AdView view, ResultCode code) {
                        new StringBuilder().append("onAdRequestFailed: ").append(code.getMessage());
                        // When the banner fails, the whole panel is hidden along with the banner.
                        VMEditorialPanelAdvertorialView.this.setVisibility(View.GONE);
                        VMEditorialPanelAdvertorialView.this.adView.setVisibility(View.GONE);
                        if (nativeAd != null) {
                            NativeAdSDK.unRegisterTracking(VMEditorialPanelAdvertorialView.this);
                            nativeAd = null;
                        }

                        if (adListener != null) {
                            adListener.onAdRequestFailed(view, code);
                        }

                    }
                });
    }

    /**
     * Chooses the path: no line item does nothing; a cached native ad is rebound; a primary ad
     * tries native, falling back to the banner on DKAdException; otherwise the banner is used
     * directly.
     */
    private void loadAd() {
        if (this.advertorialInfo == null) {
            return;
        }

        // if already loaded, don't load it again
        if (this.nativeAd != null) {
            // The rebind is needed because onRefreshContent inflates new views that start empty
            // and hidden.
            this.setContentVisible(true);
            this.bindNativeAd(this.nativeAd);
            return;
        }

        if (this.advertorialInfo.getPrimaryAd() != null) {
            try {
                loadNativeAd();
            } catch (DKAdException ex) {
                loadAdView();
            }
        } else {
            loadAdView();
        }
    }

    /**
     * Copies the response's image URL, call to action, title and description into the views, and
     * puts the sponsor name into a fixed label formatted with the default locale.
     */
    private void bindNativeAd(NativeAdResponse adResponse) {
        this.adImageView.setImageURI(adResponse.getImageUrl());
        this.callToActionView.setText(adResponse.getCallToAction());
        this.adTitleView.setText(adResponse.getTitle());
        this.adDescriptionView.setText(adResponse.getDescription());
        String sponsorText = String.format(Locale.getDefault(), "Gesponsored door: %s", adResponse.getSponsoredBy());
        this.sponsorView.setText(sponsorText);
    }

    /**
     * When hidden, the background turns transparent and the image becomes INVISIBLE, so it keeps
     * its space, while the text views become GONE.
     */
    private void setContentVisible(boolean visible) {
        container.setBackgroundColor(visible ? Color.WHITE : Color.TRANSPARENT);
        this.adImageView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        this.callToActionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.adTitleView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.adDescriptionView.setVisibility(visible ? View.VISIBLE : View.GONE);
        this.sponsorView.setVisibility(visible ? View.VISIBLE : View.GONE);

    }

    @Override
    protected void onRefreshContent(Resources resources, Context context) {
        super.onRefreshContent(resources, context);

        int maxWidth = this.layoutInfo.getXLargePx(context);
        int maxHeight = this.layoutInfo.getLargePx(context);
        // The style is sized from the column's extra-large width and large height.
        this.style = new BaseLayoutInfo(maxWidth, maxHeight);

        // Each refresh replaces the previous layout with a newly inflated one, and the view fields
        // are pointed at the newest one.
        if (this.contentView != null) {
            this.removeView(this.contentView);
        }
        View view = LayoutInflater.from(context).inflate(2131558663, this, false);
        this.contentView = view;
        this.container = view.findViewById(2131362616);
        this.adImageView = view.findViewById(R.id.image);
        this.callToActionView = view.findViewById(com.tune.R.id.title);
        this.adTitleView = view.findViewById(2131362735);
        this.adDescriptionView = view.findViewById(2131362063);
        this.sponsorView = view.findViewById(2131361988);
        this.adView = view.findViewById(2131361899);

        // Each new layout starts with its native content hidden until loadAd binds an ad.
        this.setContentVisible(false);
        this.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        this.loadAd();
    }

    public void setAdvertorialInfo(LineItem advertorialInfo) {
        this.advertorialInfo = advertorialInfo;
        loadAd();
    }
}
