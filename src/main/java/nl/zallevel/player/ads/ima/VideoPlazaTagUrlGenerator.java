/*
 * Builds VideoPlaza ad request URLs for the IMA ad flow. getAdTagUrl appends query parameters to
 * the base URL, taken from the ad event type, the OS version, a fresh random number, a
 * per-instance and a per-install UUID, and the player view's context, size and connectivity. Tags,
 * flags, category, content format and the Google ad id are appended only when present. The setters
 * replace the base URL, options and ad id used by later calls.
 */
package nl.zallevel.player.ads.ima;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import nl.zallevel.player.R;
import nl.zallevel.player.metadata.VideoData;
import nl.zallevel.player.utils.ConnectivityUtil;
import nl.zallevel.player.view.KijkPlayerView;

public class VideoPlazaTagUrlGenerator implements AdTagUrlGenerator {
    private static final String PROPERTY_PERSISTENT_UUID = "videoplaza_persistent_uuid";

    private String _adTagBaseUrl;
    private String _googleAdId;
    /**
     * Created once per generator, so every URL from one instance carries the same tid while rnd
     * changes on each call.
     */
    private String _ticketUUID = _generateUUID();
    private VideoPlazaOptions _videoPlazaOptions;

    public VideoPlazaTagUrlGenerator(String baseUrl, VideoPlazaOptions options, String googleAdId) {
        this._adTagBaseUrl = baseUrl;
        this._videoPlazaOptions = options;
        this._googleAdId = googleAdId;
    }

    /**
     * A new Random on each call yields a value from 0 to Integer.MAX_VALUE - 1, so repeated
     * requests get differing rnd values.
     */
    private String _generateRandomNumberString() {
        int maxInt = Integer.MAX_VALUE;
        Random r = new Random();
        int randomInt = r.nextInt(maxInt);
        return Integer.toString(randomInt);
    }

    private String _generateUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Only 30, 31 and 32 map to ad types (p, m, po); any other value throws and aborts building
     * the URL.
     */
    private String _getAdType(final int adEventType) {
        // Map ad event types to VideoPlaza supported ad types per video.
        if (adEventType == 30) {
            return "p";
        }
        else if (adEventType == 31) {
            return "m";
        }
        else if (adEventType == 32) {
            return "po";
        }

        throw new RuntimeException("Only the ad event types should be used with the IMA plugin!");
    }

    private String _getDeviceType(final Context context) {
        // Determine whether or not this is a tablet and return relevant device string.
        return context.getResources().getBoolean(R.bool.spIsTablet) ? "tablets" : "mobile";
    }

    /**
     * Prefixes each item with a comma, then drops the leading one: ["a","b"] gives ",a,b", then
     * "a,b". A null or empty list yields "".
     */
    private String _getListAsString(final List<String> list) {
        String formattedString = "";

        if (list == null) return formattedString;

        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            formattedString += "," + iterator.next();
        }

        if (formattedString.length() > 0) {
            formattedString = formattedString.substring(1);
        }

        return formattedString;
    }

    private String _getMaxBitrate(final Context context) {
        // Sent as vbw: 1200 on Wi-Fi and 500 in every other connection state.
        return ConnectivityUtil.isConnectedWifi(context) ? "1200" : "500";
    }

    /**
     * Generated once and kept in private preferences, so pid stays the same across generator
     * instances and app launches until app data is cleared; apply() writes asynchronously.
     */
    private String _getPersistentUUID(final Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("kijk_player_preferences", Context.MODE_PRIVATE);

        // Determine whether or not we already created a persistent UUID for VideoPlaza tracking.
        if (sharedPreferences.contains(PROPERTY_PERSISTENT_UUID)) {
            // Reuse existing persistent UUID for VideoPlaza.
            return sharedPreferences.getString(PROPERTY_PERSISTENT_UUID, null);
        }

        // Generate a new persistent UUID for VideoPlaza and store it for future usage.
        String uuid = _generateUUID();
        sharedPreferences.edit().putString(PROPERTY_PERSISTENT_UUID, uuid).apply();

        return uuid;
    }

    private String _getPlatformString() {
        // Determine Android OS version.
        String platform = Build.VERSION.RELEASE.replace(".", "");
        // Dots are removed from the release string, so "8.1.0" becomes "and_810".
        return "and_" + platform;
    }

    @Override
    public String getAdTagUrl(final KijkPlayerView view, final int adEventType, final VideoData data) {
        // Width and height are read at request time, so a view not yet laid out reports 0 for vwt
        // and vht. _videoPlazaOptions must be non-null here because its getters are called without
        // a guard.
        String tagUrl = _adTagBaseUrl + "?tt=" + _getAdType(adEventType) + "&pf=" + _getPlatformString() + "&rnd=" + _generateRandomNumberString()
                + "&rt=vast_2.0&tid=" + _ticketUUID + "&pid=" + _getPersistentUUID(view.getContext()) + "&dcid=" + _getDeviceType(view.getContext())
                + "&vwt=" + view.getWidth() + "&vht=" + view.getHeight() + "&vbw=" + _getMaxBitrate(view.getContext());

        // Add optional video plaza options when specified.
        if (_videoPlazaOptions.getTags() != null && !_videoPlazaOptions.getTags().isEmpty()) {
            tagUrl += "&t=" + _getListAsString(_videoPlazaOptions.getTags());
        }
        if (_videoPlazaOptions.getFlags() != null && !_videoPlazaOptions.getFlags().isEmpty()) {
            tagUrl += "&f=" + _getListAsString(_videoPlazaOptions.getFlags());
        }
        if (_videoPlazaOptions.getCategoryContentPartner() != null) {
            tagUrl += "&s=" + _videoPlazaOptions.getCategoryContentPartner();
        }
        if (_videoPlazaOptions.getContentFormat() != null) {
            tagUrl += "&cf=" + _videoPlazaOptions.getContentFormat();
        }

        // Add Google AD id when one is provided.
        if (!TextUtils.isEmpty(_googleAdId)) {
            // TextUtils.isEmpty treats null and "" alike, so cp.adid is left out in both cases.
            tagUrl += "&cp.adid=" + _googleAdId;
        }

        return tagUrl;
    }

    public VideoPlazaOptions getVideoPlazaOptions() {
        return _videoPlazaOptions;
    }

    /**
     * Takes effect on the next getAdTagUrl call; the ticket and persistent UUIDs are unaffected.
     */
    public void setBaseUrl(final String baseUrl) {
        this._adTagBaseUrl = baseUrl;
    }

    @Override
    public void setGoogleAdId(final String googleAdId) {
        this._googleAdId = googleAdId;
    }

    /**
     * Replacing the options changes which optional parameters later URLs carry; passing null makes
     * getAdTagUrl fail.
     */
    public void setVideoPlazaOptions(final VideoPlazaOptions videoPlazaOptions) {
        this._videoPlazaOptions = videoPlazaOptions;
    }
}
