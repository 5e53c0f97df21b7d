/*
 * Parses one placement element from JSON. fromJson admits only objects whose type is one of the
 * four supported strings and whose placement_id and value are non-null, then the constructor runs
 * populate. populate reads the period, the two caps and the type-specific value into at most one
 * of four value fields, and for banners it also derives a numeric layout from the banner type.
 * Callers then query the element through the has/get accessors and isActiveAt, which checks the
 * period against a timestamp. Each nested value class parses its own sub-object and leaves its
 * fields unset when that object is null.
 */
package app.content;

import android.net.Uri;

import java.net.URI;

import ads.view.AdViewConfig;
import app.core.AppConfig;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMPeriod;

import org.json.JSONObject;

/*
 * Represents one element of a placement that indicates a type of interaction with the user
 * Possible types: Action, Wallpaper, Notification and Banner
 */
public class PlacementElement {

    /**
     * Whitelist checked by fromJson; populate's switch handles the same four strings, so a new
     * type needs an entry in both places.
     */
    private static  final String[] SUPPORTED_TYPES = {"action", "wallpaper", "notification", "banner"};
    public String type;
    public VMPeriod period;
    /**
     * Both caps start at 1, but populate always overwrites them and falls back to 1 only when the
     * JSON key is absent or null.
     */
    public int impressionCap = 1;
    public int actionCap = 1;
    public String placementId;
    /**
     * Only banners change this: populate maps the banner type to 1, 2, 3 or 999, and every other
     * type keeps 0.
     */
    public int  layout = 0;

    /**
     * populate fills only the field matching type and leaves the others null; the has-methods test
     * exactly this.
     */
    private String actionValue = null;
    private WallpaperValue wallpaperValue = null;
    private NotificationValue   notificationValue = null;
    private BannerValue bannerValue = null;

    /**
     * C'tor
     * @param json The json to initialize from
     */
    public PlacementElement(JSONObject json) {
        super();

        layout = 0;

        // The JSON must be non-null here, because populate reads it without a null check.
        populate(json);
    }

    /**
     * Returns null for a null object, for a missing or null placement_id or value, or for a type
     * outside SUPPORTED_TYPES; for example, type "popup" yields null even when all other keys are
     * present.
     */
    public static PlacementElement fromJson(JSONObject json) {

        if (json != null) {
            String type = json.optString("type");
            if (type != null) {
                // isNull is also true when a key is absent, so both keys must exist and hold
                // non-null values.
                if (!json.isNull("placement_id") && !json.isNull("value")) {
                    for (int idx=0; idx<SUPPORTED_TYPES.length; idx++) {
                        if (SUPPORTED_TYPES[idx].equals(type)) {
                            return new PlacementElement(json);
                        }
                    }
                }
            }
            StringBuilder s = new StringBuilder();
            s.append("** The placement-type is not supported: \"");
            s.append(type);
            s.append("\" **");
        }
        return null;
    }

    /**
     * Read the JSON and place the data in the this PlacementElement
     * @param json The source-data
     */
    private void populate(JSONObject json) {

        // type is still null on the first run, so it is read here; optString gives an empty string
        // for a missing key, and an empty string matches no case of the switch below.
        if (type == null) {
            type = json.optString("type");
        }
        placementId = json.optString("placement_id");
        // A nested period object wins; otherwise the period is built from the flat start_date and
        // end_date strings, each of which is null when absent.
        if (!json.isNull("period")) {
            period = VMPeriod.fromJson(json.optJSONObject("period"));
        } else {
            String startDate = json.optString("start_date", null);
            String endDate = json.optString("end_date", null);
            period = new VMPeriod(startDate, endDate);
        }

        switch (type) {

            case "action" :
                actionValue =  json.optString("value");
                break;

            case "wallpaper" :
                wallpaperValue = new WallpaperValue(json.optJSONObject("value"));
                break;

            case "notification" :
                notificationValue = new NotificationValue(json.optJSONObject("value"));
                break;

            case "banner":
                bannerValue = new BannerValue(json.optJSONObject("value"));
                // Mapping example: banner_type "single" gives layout 3, "double" gives 2,
                // "halfpage" gives 1, and an empty or unknown banner type gives 999.
                switch (bannerValue.bannerType) {

                    case "double":
                        layout = 2;
                        break;
                    case "single":
                        layout = 3;
                        break;
                    case "halfpage":
                        layout = 1;
                        break;

                    default:
                        layout = 999;
                        break;
                }
        }

        // For each cap, an absent or null key yields 1 and a present value is read with optInt, so
        // 5 gives 5 and a non-numeric string gives 0.
        impressionCap = actionCap = 0;
        if (!json.isNull("action_cap")) {
                actionCap = json.optInt("action_cap", 0);
        } else {
            actionCap = 1;
        }


        if (!json.isNull("impression_cap")) {
            impressionCap = json.optInt("impression_cap", 0);
        } else {
            impressionCap = 1;
        }

        if (AppConfig.skipAds) {
            new StringBuilder().append("[VMPlacementElement] ").append(toString());
        }
    }

    /**
     * Base for banner-like values; its three methods throw, so each subclass has to override all
     * of them, as AppNexusValue and BannerValue do.
     */
    public static class PlacementValue {
        public String getKind() {
            throw new NullPointerException();
        }

        public boolean isValid() {
            throw new NullPointerException();
        }

        public String toString() {
            throw new NullPointerException();
        }
    }

    /**
     * Wraps an ad configuration rather than JSON; it is valid only when that configuration is
     * non-null, and toString reports its slot id.
     */
    public static class AppNexusValue extends PlacementValue {
        public AdViewConfig appNexusPlacement;

        public AppNexusValue(AdViewConfig appNexusPlacement) {
            super();
            this.appNexusPlacement = appNexusPlacement;
        }

        @Override
        public String getKind() {
            return "appnexus";
        }

        @Override
        public boolean isValid() {
            return appNexusPlacement != null;
        }

        @Override
        public String toString() {
            return new StringBuilder()
                .append("[AppNexusBannerPlacementValue ")
                .append("placementId=").append(appNexusPlacement != null ? appNexusPlacement.getSlotId() : "null")
                .append("]")
                .toString();
        }
    }


    /**
     * Parsed from the banner's value object; a null object leaves every field null and imageHash
     * at 0.
     */
    public static class BannerValue extends PlacementValue {
        public String imageUri;
        public int imageHash;
        public String campaign;
        public String siteCode;
        public String zoneCode;
        public String bannerType;
        public Uri impressionUri;
        public Uri actionUri;

        public BannerValue() {
            this(null);
        }
        public BannerValue(JSONObject json) {

            super();
            if (json == null) return;

            campaign = json.optString("campaign_code");
            siteCode = json.optString("site_code");
            zoneCode = json.optString("zone_code");
            bannerType = json.optString("banner_type");
            imageUri = json.optString("image_uri");
            // A missing image_hash becomes 0.
            imageHash = json.optInt("image_hash", 0);
            String value = json.optString("action_link");
            if (value != null) {
                actionUri = Uri.parse(value);
            }
            // The impression link is first checked with java.net.URI.create, which throws on
            // malformed syntax; only when that check succeeds is it stored as an Android Uri,
            // otherwise impressionUri stays null.
            value = json.optString("external_impression");
            if (value != null) {
                URI uri = null;
                try {
                    uri = URI.create(value);
                } catch (Exception error) {
                }
                if (uri != null) {
                    impressionUri = Uri.parse(value);
                }
            }
        }

        @Override
        public String getKind() {
            return "placements";
        }

        @Override
        public boolean isValid() {
            // campaign and impressionUri are not required; the other five fields checked here must
            // all be non-null.
            return
                (siteCode != null) &&
                (zoneCode != null) &&
                (bannerType != null) &&
                (actionUri != null) &&
                (imageUri != null);
        }

        @Override
        public String toString() {
            return new StringBuilder()
                .append("[BannerPlacementValue ")
                    .append("campaign=").append(campaign)
                    .append(", siteCode=").append(siteCode)
                    .append(", zoneCode=").append(zoneCode)
                    .append(", bannerType=").append(bannerType)
                    .append((impressionUri != null) ? (", impressionLink=" + impressionUri) : "")
                    .append((actionUri != null) ? (", actionLink=" + actionUri) : "")
                .append("]")
                .toString();
        }
    }

    /**
     * Holds the wallpaper's texts, its portrait and landscape image links with hashes (0 when
     * missing) and a related article key; toString leaves out the landscape image.
     */
    public static class WallpaperValue {
        public String title;
        public String subtitle;
        public VMCollectableKey relatedArticleId;
        public String portraitUri;
        public int portraitHash;
        public String landscapeUri;
        public int landscapeHash;

        public WallpaperValue(JSONObject json) {

            super();
            if (json == null) return;

            title = json.optString("title");
            subtitle = json.optString("subtitle");
            portraitUri = json.optString("portrait_uri");
            portraitHash = json.optInt("portrait_hash", 0);
            landscapeUri = json.optString("landscape_uri");
            landscapeHash = json.optInt("landscape_hash", 0);
            relatedArticleId = VMCollectableKey.create(json.optString("related_article_id"), null);
        }

        @Override
        public String toString() {
            return new StringBuilder()
                .append("[WallpaperPlacementValue ")
                .append("title=").append(title)
                .append(", relatedArticleId=").append(relatedArticleId)
                .append(", portrait=").append(portraitUri)
                .append("]")
                .toString();
        }
    }


    /**
     * A null value object leaves the text fields null and imageHash at 0.
     */
    public static  class NotificationValue {
        public String title;
        public String link;
        public String  imageUri;
        public int imageHash;

        public NotificationValue(JSONObject json) {
            super();

            if (json == null) return;

            title = json.optString("title");
            link = json.optString("link");
            imageUri = json.optString("image_uri");
            imageHash = json.optInt("image_hash", 0);
        }

        @Override
        public String toString() {
            return new StringBuilder()
                .append("[NotificationPlacementValue ")
                .append("title=").append(title)
                .append(",link=").append(link)
                .append("]")
                .toString();
        }
    }


    /**
     * Creates an Uri for the placement-action (if any)
     * @return item uri, or null
     */
    public Uri getActionUri() {
        // Only action elements set actionValue, so this returns null for every other type.
        if (actionValue != null) {
            return Uri.parse(actionValue);
        }
        return null;
    }

    /**
     * Checks the period of this placement against the given time
     * @return See above
     */
    public boolean isActiveAt(long time) {
        // False when no period was parsed; otherwise the period decides whether the timestamp
        // falls inside it.
        return (period != null) && period.contains(time);
    }

    /**
     * Indicates that the placements contains an `action`
     * @return See above
     */
    public boolean hasAction() {
        return actionValue != null;
    }

    public boolean hasBanner() {
        return bannerValue != null;
    }

    public BannerValue getBannerValue() {
        return bannerValue;
    }

    /**
     * Indicates that the placements contains a `notification`
     * @return See above
     */
    public boolean hasNotification() {
        return notificationValue != null;
    }

    /**
     * Gets the notification-element, when available
     * @return Item notification or null
     */
    public NotificationValue getNotificationValue() {
        return notificationValue;
    }

    /**
     * Indicates that the placement has a valid period
     * @return TRUE when valid
     */
    public boolean isPeriodValid() {
        return (period != null) && period.isValid();
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append("[VMPlacementElement ");
        // An invalid period hides all other details; otherwise the printed value is the first
        // non-null of wallpaper, notification and action, in that order.
        if (!isPeriodValid()) {
            sb.append("INVALID");
        } else {
            sb.append("type=").append(type)
                    .append(", period=").append(period.toString())
                    .append(", value=");
            if (wallpaperValue != null) {
                sb.append(wallpaperValue.toString());
            } else if (notificationValue != null) {
                sb.append(notificationValue.toString());
            } else if (actionValue != null) {
                sb.append(actionValue);
            } else {
                sb.append("NULL!");
            }
        }
        sb.append("]");

        return sb.toString();
    }
}
