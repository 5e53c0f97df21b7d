package app.ads;

import android.widget.Toast;

import app.support.PrefsHelper;

import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.SessionManager;

/**
 * DebugFlags resolves the advertising site code and tracks whether a test site is in use.
 */
public class DebugFlags {

    /** Whether the last checked site is a test site. */
    public static boolean testSite = false;


    /*
     * Site logic
     */

    public static String getDefaultSiteCode() {
        return getSiteCodeFor(SessionManager.getInstance());
    }

    /**
     * The suffix reaches resolveSiteCode as its modifier, so it is appended to whichever code is
     * chosen.
     */
    public static String getSiteCodeWithSuffix(String modifier) {
        return resolveSiteCode(SessionManager.getInstance(), modifier);
    }

    /**
     * Return the site code given guide settings.
     * A site override overrules the given API settings.
     */
    public static String getSiteCodeFor(SessionManager settings) {
        return resolveSiteCode(settings, null);
    }

    public static String resolveSiteCode(SessionManager settings, String modifier) {
        String siteCode = null;
        // A stored preferred site overrides the layout-based default.
        String preferredSite = PrefsHelper.getString(EllaNoApp.getInstance(), "preferredAdSite");
        if (preferredSite != null && !preferredSite.isEmpty()) {
            // This check also updates testSite as a side effect.
            if (isKnownSite(preferredSite)) {
                // The modifier is appended as-is, e.g. modifier "_2" gives "aphone-appnexus_2".
                siteCode = modifier != null ? preferredSite.concat(modifier) : preferredSite;
            } else {
                // Reset the site since it's not known
                // Debug: Intentional showing of a Toast here
                BannerManager.getInstance().clearPreferredSite();
                // An unknown preference is removed and a long toast is shown; this call and later
                // ones fall back to the layout default below.
                Toast.makeText(EllaNoApp.getInstance(), "Advertentie-site gereset: De tablet-zone kan niet geladen worden op telefoon (en vica versa).", Toast.LENGTH_LONG).show();
            }
        }

        // Reached when no usable preference exists; settings must then be non-null. The result is
        // never null.
        if (siteCode == null) {
            // Determine naming based on whether the user has a tablet-layout or not
            siteCode = settings.isGuideLayout() ? "atablet-appnexus" : "aphone-appnexus";
            if (modifier != null) {
                siteCode += modifier;
            }
        }

        return siteCode;
    }

    public static boolean isKnownSite(String siteId) {
        // Reset on every call, so testSite reflects only the most recent check, including null or
        // unknown ids.
        testSite = false;

        if (siteId != null) {
            if ("atablet-appnexus".equals(siteId)) {
                return true;
            } else if ("atablet-test".equals(siteId)) {
                testSite = true;
                return true;
            } else if ("atablet".equals(siteId)) {
                return true;
            } if ("nu-even-niet".equals(siteId)) {
                return true;
            } else if ("aphone-appnexus".equals(siteId)) {
                return true;
            } else if ("aphone-test".equals(siteId)) {
                testSite = true;
                return true;
            } else if ("aphone".equals(siteId)) {
                return true;
            } else if ("nu-even-niet".equals(siteId)) {
                return true;
            }
        }

        // The site is not recognized
        return false;
    }


    /*
     * Site logic (continued)
     */

    /** Resolves the given string to a site code, falling back to the default site code. */
    public static String resolveSite(String preferredAdId) {
        return resolveSiteWithSuffix(preferredAdId, null);
    }

    /**
     * Returns preferredId if valid;
     * otherwise returns the default site code.
     */
    public static String resolveSiteWithSuffix(String preferredAdId, String suffix) {
        // Unknown or null ids fall back to the default code, which itself honours the stored
        // preference.
        if (preferredAdId != null && DebugFlags.isKnownSite(preferredAdId)) {
            return suffix == null ? preferredAdId : preferredAdId.concat(suffix);
        } else {
            return getSiteCodeWithSuffix(suffix);

        }
    }


    /*
     * Inner class BannerSite
     */

    public static class BannerSite {

        /** Identifies the type of banner service associated with this site configuration. */
        public final String bannerService;

        /** Site code. */
        public final String siteCode;

        /** Type of device. */
        public final String deviceType;

        /** Whether it is a test site. */
        public final boolean test;


        /**
         * Plain holder; equals is not overridden, so instances compare by reference.
         */
        public BannerSite(String site, String service, String deviceType, boolean test) {
            this.siteCode = site;
            this.bannerService = service;
            this.deviceType = deviceType;
            this.test = test;
        }


        /*
		 * Standard methods
		 */

        @Override
        public String toString() {
            return "[BannerSite siteCode=" + siteCode + ",bannerService="
                    + bannerService + ",deviceType=" + deviceType + ",test=" + String.valueOf(test) + "]";
        }

        /*
         * Accessors
         */

        public String getSiteCode() {
            return siteCode;
        }
    }

}
