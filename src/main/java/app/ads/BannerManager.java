/*
 * Resolves banner specifications for named screen zones by mapping each zone constant to an
 * AppNexus ad view configuration for the active phone or tablet site. A lazily created singleton
 * is configured with the default site code and the appnexus service. requestBanner checks that
 * service, then passes the looked-up spec straight to the caller's callback. Each lookup resolves
 * a site code and rebuilds the zone map when the site changes or the map was cleared; it returns
 * null when a zone has no entry. Storing a preferred site clears the map, so the next lookup
 * rebuilds it.
 */
package app.ads;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.collection.ArrayMap;

import com.appnexus.opensdk.AdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import ads.view.AdViewConfig;
import app.core.AppConfig;
import app.core.CrashlyticsLogger;
import app.content.PlacementElement;
import app.support.PrefsHelper;

import nl.mirofen.ellano.EllaNoApp;

public class BannerManager {

    /**
     * Receives the lookup result synchronously from requestBanner, and the value may be null when
     * the zone has no configuration.
     */
    public interface BannerCallback {
        void onBannerAvailable(PlacementElement.PlacementValue banner);
    }

    /*
     * AppNexus Mapping
     */

    /** Maps zone names to AppNexus banners (zone name => spec). */
    public static class ZoneMap extends ArrayMap<String, AdViewConfig> {
        /**
         * Site code the entries were built for, while the map's keys are zone constants such as
         * ZONE_GRID_WIDE.
         */
        private String zone;
        public ZoneMap(String zone) {
            super();
            this.zone = zone;
        }

        /** True when the mapping serves the given zone. */
        public boolean matchesZone(String zone) {
            // TextUtils.equals treats two nulls as equal, so a map tagged with a null code matches
            // a null argument.
            return TextUtils.equals(this.zone, zone);
        }
    }


    /*
     * Member fields
     */

    /** Site configuration which includes the banner service. */
    private DebugFlags.BannerSite siteConfig;

    /**
     * Null until the first lookup and again after clearMappings; ensureMappings rebuilds it on
     * demand.
     */
    private ZoneMap zoneMappings = null;


        /*
     * Utilities - designed to be reused for further initialization
         */

        /** Clears the AppNexus mapping. */
    private void clearMappings() {
        if (zoneMappings != null) {
            zoneMappings.clear();
        }
        // Dropping the reference forces the next ensureMappings call to build a new map for
        // whatever site code then resolves.
        zoneMappings = null;
    }

    /**
     * Ensure zone mappings exist for a given zone; does nothing if the mapping already exists.
     * Fills the phone or tablet mapping depending on the zone.
     */
    private void ensureMappings(String zone) {
        // The map is created lazily and recreated, tagged with the site code passed in, when that code changes.
        if (zoneMappings == null || !zoneMappings.matchesZone(zone)) {
            zoneMappings = new ZoneMap(zone);
        }

        // Init if the configuration does not match the overall configured site
        boolean initialize = zoneMappings.size() == 0 ? true : !zoneMappings.matchesZone(zone);

        // The map was just retagged to match the code, so this branch runs exactly when the map is
        // empty: on first use, after a site change or clear, or when the code has no case below.
        if (initialize) {
            AppConfig.logError("BannerManager", "ensureAppNexusMappings(" + zone + ") ** INIT **");

            // Only the two appnexus codes add entries. Any other code, such as a test site, leaves
            // the map empty, so every lookup re-enters this branch and then logs a missing
            // configuration.
            if ("aphone-appnexus".equals(zone)) {
                /** AppNexus phone zones. */
                final ArrayList<AdSize> appNexusPhoneSizes_MREC_MOBILE_BANNER = new ArrayList<AdSize>(
                        Arrays.asList(new AdSize(300, 250), new AdSize(320, 240), new AdSize(320, 50), new AdSize(320, 100)));

                // Each grid list holds one base size plus its 2x and 3x multiples, e.g. 300x65,
                // 600x130 and 900x195.
                final ArrayList<AdSize> appNexusPhoneSizes_MALL = new ArrayList<AdSize>(
                        Arrays.asList(new AdSize(300, 65), new AdSize(600, 130), new AdSize(900, 195)));

                final ArrayList<AdSize> appNexusPhoneSizes_MEDIUM = new ArrayList<AdSize>(
                        Arrays.asList(new AdSize(600, 65), new AdSize(1200, 130), new AdSize(1800, 195)));

                /** AdViews for phones */
                final AdViewConfig phone_MREC_MOBILE_BANNER = new AdViewConfig(10861000, appNexusPhoneSizes_MREC_MOBILE_BANNER);
                final AdViewConfig phone_MALL = new AdViewConfig(10998498, appNexusPhoneSizes_MALL);
                final AdViewConfig phone_MEDIUM = new AdViewConfig(11204028, appNexusPhoneSizes_MEDIUM);

                // On phones one config instance is shared by all ten editorial, detail and
                // timelist zones, and only the grid zones differ.
                zoneMappings.put(BannerManager.ZONE_EDITORIAL_TODAY, phone_MREC_MOBILE_BANNER);
                zoneMappings.put(BannerManager.ZONE_EDITORIAL_SERIES, phone_MREC_MOBILE_BANNER);
                zoneMappings.put(BannerManager.ZONE_EDITORIAL_NEWS, phone_MREC_MOBILE_BANNER);

                zoneMappings.put(BannerManager.ZONE_DETAIL_MOVIE, phone_MREC_MOBILE_BANNER);
                zoneMappings.put(BannerManager.ZONE_DETAIL_SERIES, phone_MREC_MOBILE_BANNER);
                zoneMappings.put(BannerManager.ZONE_DETAIL_PROGRAM, phone_MREC_MOBILE_BANNER);
                zoneMappings.put(BannerManager.ZONE_DETAIL_EDITORIAL, phone_MREC_MOBILE_BANNER);
                zoneMappings.put(BannerManager.ZONE_DETAIL_CHANNELS, phone_MREC_MOBILE_BANNER);

                zoneMappings.put(BannerManager.ZONE_TIMELIST_FILMS, phone_MREC_MOBILE_BANNER);
                zoneMappings.put(BannerManager.ZONE_TIMELIST_MISSED, phone_MREC_MOBILE_BANNER);

                // Small grids take the 300-wide base list, while wide and super-wide grids share
                // the 600-wide base list.
                zoneMappings.put(BannerManager.ZONE_GRID_SMALL, phone_MALL);
                zoneMappings.put(BannerManager.ZONE_GRID_WIDE, phone_MEDIUM);
                zoneMappings.put(BannerManager.ZONE_GRID_SUPER_WIDE, phone_MEDIUM);
            } else if ("atablet-appnexus".equals(zone)) {
                /** AppNexus tablet zones. */
                final ArrayList<AdSize> appNexusTabletSizes_LEADERBOARD = new ArrayList<AdSize>(
                        Collections.singletonList(new AdSize(728, 90)));

                final ArrayList<AdSize> appNexusTabletSizes_MREC = new ArrayList<AdSize>(Arrays.asList(new AdSize(300, 250), new AdSize(320, 240)));

                final ArrayList<AdSize> appNexusTabletSizes_MALL = new ArrayList<AdSize>(
                        Arrays.asList(new AdSize(600, 65), new AdSize(1200, 130), new AdSize(1800, 195)));

                final ArrayList<AdSize> appNexusTabletSizes_MEDIUM = new ArrayList<AdSize>(
                        Arrays.asList(new AdSize(900, 65), new AdSize(1800, 130), new AdSize(1800, 195)));

                /** AdViews for tablets */
                final AdViewConfig tablet_LEADERBOARD = new AdViewConfig(10860999, appNexusTabletSizes_LEADERBOARD);
                final AdViewConfig tablet_MREC = new AdViewConfig(10998497, appNexusTabletSizes_MREC);
                final AdViewConfig tablet_MALL = new AdViewConfig(11204030, appNexusTabletSizes_MALL);
                final AdViewConfig tablet_MEDIUM = new AdViewConfig(11204033, appNexusTabletSizes_MEDIUM);

                // On tablets only the today editorial zone gets the rectangle sizes; the other
                // editorial, detail and timelist zones all use the single 728x90 leaderboard.
                zoneMappings.put(BannerManager.ZONE_EDITORIAL_TODAY, tablet_MREC);
                zoneMappings.put(BannerManager.ZONE_EDITORIAL_SERIES, tablet_LEADERBOARD);
                zoneMappings.put(BannerManager.ZONE_EDITORIAL_NEWS, tablet_LEADERBOARD);

                zoneMappings.put(BannerManager.ZONE_DETAIL_MOVIE, tablet_LEADERBOARD);
                zoneMappings.put(BannerManager.ZONE_DETAIL_SERIES, tablet_LEADERBOARD);
                zoneMappings.put(BannerManager.ZONE_DETAIL_PROGRAM, tablet_LEADERBOARD);
                zoneMappings.put(BannerManager.ZONE_DETAIL_EDITORIAL, tablet_LEADERBOARD);
                zoneMappings.put(BannerManager.ZONE_DETAIL_CHANNELS, tablet_LEADERBOARD);

                zoneMappings.put(BannerManager.ZONE_TIMELIST_FILMS, tablet_LEADERBOARD);
                zoneMappings.put(BannerManager.ZONE_TIMELIST_MISSED, tablet_LEADERBOARD);

                zoneMappings.put(BannerManager.ZONE_GRID_SMALL, tablet_MALL);
                zoneMappings.put(BannerManager.ZONE_GRID_WIDE, tablet_MEDIUM);
                zoneMappings.put(BannerManager.ZONE_GRID_SUPER_WIDE, tablet_MEDIUM);
            }
        } else {
            AppConfig.logDebugDetail("BannerManager", "ensureAppNexusMappings(" + zone + ")", "The zone has already been initialised." + "");
        }
    }

    /**
     * Builds the map for the site code first, then returns the config stored under the zone id. A
     * null id or a name outside the zone constants returns null and logs the miss.
     */
    private AdViewConfig getBannerConfig(String zone, String id) {
        AdViewConfig spec = null;

        // Ensure the zone exists
        ensureMappings(zone);

        // Find the configuration for the given id
        if (zoneMappings.containsKey(id)) {
            spec = zoneMappings.get(id);
        } else {
            CrashlyticsLogger.logError("BannerManager", "[getBannerConfigFromMapping] No configuration for \"" + zone + "\", " + id);
        }

        return spec;
    }


    /*
     * Singleton initialization
     */

    private static BannerManager instance;

    /**
     * Synchronized so concurrent first calls create and configure a single instance. The site code
     * captured here stays in siteConfig until configure or setSiteConfig runs again, and
     * getBannerForZone passes it on every lookup.
     */
    public static final synchronized BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
            instance.configure(DebugFlags.getDefaultSiteCode(), "appnexus", null, false);
        }
        return instance;
    }


    /*
     * Accessing the AppNexus banners
     */

    public static final String ZONE_EDITORIAL_TODAY = "editorial-vandaag";
    /**
     * These strings are the keys of every zone map and the values BannerZones returns for content
     * ids.
     */
    public static final String ZONE_EDITORIAL_SERIES = "editorial-series";
    public static final String ZONE_EDITORIAL_NEWS = "editorial-news";
    public static final String ZONE_DETAIL_MOVIE = "detail-movie";
    public static final String ZONE_DETAIL_SERIES = "detail-series";
    public static final String ZONE_DETAIL_PROGRAM = "detail-program";
    public static final String ZONE_DETAIL_EDITORIAL = "detail-editorial";
    public static final String ZONE_DETAIL_CHANNELS = "detail-channels";
    public static final String ZONE_TIMELIST_FILMS = "timelist-films";
    public static final String ZONE_TIMELIST_MISSED = "timelist-missed";
    public static final String ZONE_GRID_SMALL = "grid-small";
    public static final String ZONE_GRID_WIDE = "grid-wide";
    public static final String ZONE_GRID_SUPER_WIDE = "grid-superwide";

    /**
     * Clears the stored site preference.
     */
    public void clearPreferredSite() {
        PrefsHelper.remove(EllaNoApp.getInstance(), "preferredAdSite");
    }

    /**
     * Stores a preference for a specific site after resolving it, and clears the current mapping.
     *
     * @param site    is the site code to prefer; unsupported values are ignored.
     */
    public void setPreferredAdSite(String site) {
        // Unknown or null input falls back to the currently effective code, which is a known
        // stored preference or else the layout default, so that code is what gets stored.
        String newValue = DebugFlags.resolveSite(site);
        if (newValue != null) {
            PrefsHelper.putString(EllaNoApp.getInstance(), "preferredAdSite", newValue);
            Toast.makeText(EllaNoApp.getInstance(), "Advertentie-site is aangepast naar \"" + newValue + "\"", Toast.LENGTH_LONG).show();
            // Clearing makes the next lookup rebuild the map for the newly resolved site.
            clearMappings();
        } else {
            CrashlyticsLogger.logError("BannerManager", "[setPreferredAdSite] \"" + site + "\" unsupported, ignoring!");
        }
    }

    /**
     * Create a banner spec for a specific zone;
     * uses the given site if known, otherwise the default site, and uses the provided component id.
     */
    public PlacementElement.AppNexusValue getBannerSpec(String site, String componentId) {
        // ensureMappings picks the phone or tablet table by this resolved site code, not by a zone
        // name. resolveSite also updates DebugFlags.testSite as a side effect.
        String zone = DebugFlags.resolveSite(site);
        if (zone == null) {
            return null;
        }

        PlacementElement.AppNexusValue val = null;
        // For site aphone-appnexus and id ZONE_GRID_WIDE this yields the config whose sizes are
        // 600x65, 1200x130 and 1800x195.
        AdViewConfig bannerSpec = getBannerConfig(zone, componentId);
        if (bannerSpec != null) {
            val = new PlacementElement.AppNexusValue(bannerSpec);
        }
        return val;
    }

    public PlacementElement.PlacementValue getBannerForZone(String id) {
        // Requires siteConfig to be set, as getInstance does before returning.
        return getBannerSpec(siteConfig.getSiteCode(), id);
    }

    public String getBannerService() {
        // Null when no site is configured, which makes requestBanner decline.
        return siteConfig == null ? null : siteConfig.bannerService;
    }

    public boolean requestBanner(Activity activity, String id, BannerCallback callback) {
        // Reads the singleton rather than this instance, so both the service check and the zone
        // lookup use getInstance's configuration.
        String service = getInstance().getBannerService();
        if("appnexus".equals(service)) {
            // The callback runs before this method returns, possibly with null when the zone has
            // no mapping; returning true only signals that the service was recognised.
            callback.onBannerAvailable(getInstance().getBannerForZone(id));
            return true;
        }

        // Any other service, or none, leaves the callback uncalled.
        return false;
    }


        /* **********************************
         *
         * Public accessors
         *
         ********************************** */

    public void configure (String siteCode, String bannerService, String deviceLayout, boolean testSite)
    {
        // Lookups read only the site code and the service from this object.
        setSiteConfig(new DebugFlags.BannerSite(siteCode, bannerService, deviceLayout, testSite));
    }

    public void setSiteConfig(DebugFlags.BannerSite siteConfig) {
        // Assigns unless both values are non-null and equal. BannerSite does not override equals,
        // so equality here is reference identity.
        if((this.siteConfig != null && siteConfig == null) || (this.siteConfig == null && siteConfig != null)
                || (this.siteConfig == null && siteConfig == null) || !this.siteConfig.equals(siteConfig)) {
            this.siteConfig = siteConfig;
        }
    }
}
