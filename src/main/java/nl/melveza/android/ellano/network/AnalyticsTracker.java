/*
 * Turns the app's page and choice events into tracker events. Each public method maps its argument
 * to an action name and a label and passes them to send. send forwards them to VMAnalytics under
 * the category "tracker". The shared instance is created eagerly, and events are dropped until
 * init has stored a context, so init must run before the first event counts.
 */
package nl.melveza.android.ellano.network;

import android.content.Context;

import androidx.fragment.app.Fragment;

import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.ellano.models.VMUser;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;

/**
 * The app's usage events (pages and choices of the user), named once here and sent through
 * VMAnalytics. init gives it the context before the first event (the tracking key is the
 * analytics account's, which VMAnalytics already holds).
 */
public class AnalyticsTracker {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final AnalyticsTracker instance = new AnalyticsTracker();
    private Context context = null;

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void init(Context context, String trackingKey) {
        // Keeps the application context rather than the caller's, so this long-lived singleton
        // does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    private void send(String action, String label) {
        // Before init, context is null and the event is silently dropped rather than failing.
        if (context != null) {
            VMAnalytics.getInstance().trackEvent(context, null, "tracker", action, label);
        }
    }

    public void trackFragment(Fragment fragment) {
        // The label is the fragment's simple class name, e.g. "VMDetailVideoFragment"; a null
        // fragment sends a null label.
        send("fragment", fragment == null ? null : fragment.getClass().getSimpleName());
    }

    public void trackGridPanel() {
        send("grid", null);
    }

    public void trackChannel(String channelName) {
        send("channel", channelName);
    }

    public void trackChannelSelection(int channelCount) {
        send("channel_selection", String.valueOf(channelCount));
    }

    public void trackLinearPackage(String packageTitle) {
        send("linear_package", packageTitle);
    }

    public void trackMediaPlatforms(VMUser.PlatformPreference[] platforms) {
        // Only the number of platforms is sent, not which they are; a null array counts as 0.
        send("media_platforms", String.valueOf(platforms == null ? 0 : platforms.length));
    }

    public void trackOnDemandItems(String platformName) {
        send("ondemand_items", platformName);
    }

    public void trackMoviesLinear() {
        send("movies_linear", null);
    }

    public void trackMoviesOnDemand() {
        send("movies_ondemand", null);
    }

    public void trackPrimetime(int dayOffset) {
        send("primetime", String.valueOf(dayOffset));
    }

    public void trackSearch(String keywords, String scope) {
        // The label is the scope, a colon, then the keywords, e.g. scope "tv" and keywords "news"
        // give "tv:news"; a null part becomes the text "null".
        send("search", scope + ":" + keywords);
    }

    public void trackTagsDetail() {
        send("tags_detail", null);
    }

    public void trackTagItem(VMTagReferenceItem tag) {
        // The label is null unless both the tag and its key exist.
        send("tag_item", tag == null || tag.key == null ? null : tag.key.qualifiedId);
    }

    public void trackFavoriteItems(String kind) {
        send("favorite_items", kind);
    }

    public void trackWatchlistItems() {
        send("watchlist_items", null);
    }

    public void trackWatchlistLinear() {
        send("watchlist_linear", null);
    }
}
