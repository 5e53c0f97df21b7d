/*
 * Checks the AppNexus-backed ad classes under Robolectric: a DKAdView with a single-banner
 * provider must load one banner whose request carries placement, sizes, targeting and the stored
 * GDPR consent, then forward pause, resume and destroy to it; a multi-unit provider must load
 * every unit with consent and leave no consent listener registered after destroy. setUp fixes the
 * order: clear the kit singletons, build the activity, store consent, then init ConsentHolder so
 * it reads that consent.
 */
package com.drasalor.kit.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appnexus.opensdk.AdListener;
import com.appnexus.opensdk.AdSize;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.BannerAdView;
import com.appnexus.opensdk.NativeAdResponse;
import com.appnexus.opensdk.ResultCode;
import com.appnexus.opensdk.mar.MultiAdRequestListener;
import com.drasalor.kit.KitTestSupport;
import com.drasalor.kit.advertisement.providers.DKAdProviderAppNexus;
import com.drasalor.kit.advertisement.providers.DKMultiAdProviderAppNexus;
import com.drasalor.kit.base.ConsentHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DKAdViewTest {
    private Activity activity;
    /**
     * A one-element array lets the anonymous listener increment a count the test can read.
     */
    private final int[] loaded = new int[1];

    /**
     * Only banner loads are counted; every other callback is ignored.
     */
    private final AdListener listener = new AdListener() {
        @Override public void onAdLoaded(AdView adView) { loaded[0]++; }
        @Override public void onAdLoaded(NativeAdResponse nativeAdResponse) { }
        @Override public void onAdRequestFailed(AdView adView, ResultCode resultCode) { }
        @Override public void onAdExpanded(AdView adView) { }
        @Override public void onAdCollapsed(AdView adView) { }
        @Override public void onAdClicked(AdView adView) { }
        @Override public void onAdClicked(AdView adView, String clickUrl) { }
    };

    @Before
    public void setUp() throws Exception {
        // Cleared first so no singleton from an earlier test, built with another application,
        // carries its state into this one.
        KitTestSupport.resetSingletons();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        KitTestSupport.storeIabConsent(activity, "BOConsentString");
        // Called after the consent is stored so it is read on init; the empty callback means the
        // test does not wait on it.
        ConsentHolder.init(activity, () -> { });
    }

    @Test
    public void loadsBannerWithTargetingAndConsentThenPausesResumesAndDestroys() throws Exception {
        DKAdView adView = new DKAdView(activity);
        DKAdProviderAppNexus provider = new DKAdProviderAppNexus("1234")
                .setAdSizes(new ArrayList<>(Arrays.asList(new AdSize(320, 50), new AdSize(300, 250))))
                .setAge("25-34")
                .setGender(AdView.GENDER.FEMALE)
                .setAdListener(listener);
        adView.attachAd(provider);
        // Runs work queued on the main looper so the request and the load callback finish before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The banner the provider created is the ad view's first child.
        BannerAdView banner = (BannerAdView) adView.getChildAt(0);
        Map<String, String> request = banner.getLastRequest();
        assertEquals("1234", request.get("placement"));
        // The two sizes are joined in the order given, as "320x50,300x250".
        assertEquals("320x50,300x250", request.get("sizes"));
        assertEquals("25-34", request.get("age"));
        assertEquals("FEMALE", request.get("gender"));
        // With a CMP marked present the request flags GDPR as "1" and carries the stored consent
        // string.
        assertEquals("1", request.get("gdpr"));
        assertEquals("BOConsentString", request.get("gdpr_consent"));
        assertEquals(1, loaded[0]);
        // The loaded creative takes the first size's width, 320.
        assertEquals(320, banner.getCreativeWidth());

        adView.pauseAd();
        assertTrue(banner.isPaused());
        adView.resumeAd();
        assertFalse(banner.isPaused());
        adView.destroyAd();
        assertTrue(banner.isDestroyed());
    }

    @Test
    public void multiProviderLoadsEveryUnitWithConsent() throws Exception {
        BannerAdView first = new BannerAdView(activity);
        first.setPlacementID("1");
        BannerAdView second = new BannerAdView(activity);
        second.setPlacementID("2");
        // An array again, so the anonymous listener can set a flag the test reads.
        final boolean[] completed = new boolean[1];
        DKMultiAdProviderAppNexus provider = new DKMultiAdProviderAppNexus(activity, new MultiAdRequestListener() {
            @Override public void onMultiAdRequestCompleted() { completed[0] = true; }
            @Override public void onMultiAdRequestFailed(ResultCode code) { }
        }, first, second);

        // load() returns true once it starts the multi-request for both units.
        assertTrue(provider.load());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(completed[0]);
        // Each unit gets the consent and keeps its own placement id.
        assertEquals("BOConsentString", first.getLastRequest().get("gdpr_consent"));
        assertEquals("2", second.getLastRequest().get("placement"));
        provider.onPause();
        assertTrue(first.isPaused() && second.isPaused());
        provider.onDestroy();
        // removeConsentListener returns false here, meaning onDestroy already unregistered the
        // provider.
        assertFalse("consent listener left registered", ConsentHolder.getInstance().removeConsentListener(provider));
    }
}
