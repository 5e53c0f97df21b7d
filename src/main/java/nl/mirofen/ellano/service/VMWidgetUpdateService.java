/*
 * Fetches the now-and-next programme feed, redraws every stored home widget and books the next run
 * with AlarmManager. onStartCommand loads the IDs from WidgetIdStore and runs a WidgetUpdater on
 * the calling thread. The updater gives the request and content managers a context, loads channel
 * assets when none are present and, while the app is in the foreground, runs a NowAndNextFetcher.
 * The fetched feed is parsed into NowAndNextData, kept in ContentManager, pushed to each widget
 * and used to time the next alarm. WidgetViewsFactory reads the same ContentManager data to fill
 * the list rows.
 */
package nl.mirofen.ellano.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;

import com.android.volley.Response;

import java.util.HashMap;

import app.config.AppConfig;
import json.callback.JsonCallback;
import errors.ErrorResponse;
import nl.mirofen.android.lib.models.content.VMPeriod;
import nl.mirofen.ellano.R;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.ellano.network.VMClientConfigureRequest;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.RequestManager;


import org.json.JSONArray;
import org.json.JSONObject;

public class VMWidgetUpdateService extends Service {
    private static final boolean debugLogging = AppConfig.IS_BETA;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Does one refresh pass for a fixed set of widget IDs. Although it extends Thread, callers
     * invoke run() directly, so it executes on the caller's thread.
     */
    public class WidgetUpdater extends Thread {
        private final Context context;
        private final int[] widgetIds;
        private final AppWidgetManager appWidgetManager;
        private ContentManager.AssetRequestListener listener = null;

        public WidgetUpdater(Context context, int[] widgetIds, AppWidgetManager appWidgetManager) {
            this.context = context;
            this.widgetIds = widgetIds;
            this.appWidgetManager = appWidgetManager;

            // Fires after ContentManager finishes loading channel assets. isNewContent and error
            // are ignored, so a failed load still goes on to refreshNowAndNext.
            listener = new ContentManager.AssetRequestListener(context) {
                @Override
                public void onAssetLoaded(boolean isNewContent,
                                          ErrorResponse error) {
                    refreshNowAndNext();
                }
            };
        }

        /**
         * Requests the feed and, on response, pushes views to every widget of the enclosing
         * updater. Its run() is likewise called directly.
         */
        public class NowAndNextFetcher extends Thread implements Response.Listener<Object> {
            private void requestNowAndNext() {
                // The new NowAndNextData is handed over as the JSON callback that parses the feed,
                // and this fetcher as the listener that receives the result.
                RequestManager.getInstance().genericObjectRequestToUrl(this,
                        new NowAndNextData(),
                        VMClientConfigureRequest.getBaseUrl() + "/videoguide/nowandnext-FEED_ID.json",
                        "lookups", true);
            }

            @Override
            public void onResponse(Object response) {
                if (debugLogging) {
                }
                // Any other response type is ignored, so the widgets and the alarm stay as they
                // were.
                if (response instanceof NowAndNextData) {
                    final NowAndNextData data = (NowAndNextData) response;
                    if (debugLogging) {
                    }

                    // Kept in ContentManager so that pushWidgetUpdates and each WidgetViewsFactory
                    // read this latest guide rather than the response object.
                    ContentManager.getInstance().setWidgetUpdateService(data);

                    pushWidgetUpdates();
                }
            }

            /**
             * Redraws each widget's frame and list adapter, then books the next alarm from the
             * stored guide. The rows themselves are filled later by WidgetViewsFactory through
             * VMHomeWidgetService.
             */
            private void pushWidgetUpdates() {
                final NowAndNextData guide = ContentManager.getInstance().getWidgetUpdateService();
                if (guide == null && debugLogging) {
                }
                if (debugLogging) {
                }

                final int[] appWidgetIds = widgetIds;
                // With no widgets the service stops and no further alarm is booked.
                if (appWidgetIds.length == 0) {
                    if (debugLogging) {
                    }
                    stopSelf();
                    return;
                }

                for (final int widgetId : widgetIds) {
                    final RemoteViews remoteViews = new RemoteViews(WidgetUpdater.this.context.getPackageName(),
                            R.layout.widget_main);
                    remoteViews.setViewVisibility(R.id.homeWidgetEmptyView, View.INVISIBLE);

                    // Specifies the service to launch for populating the remote collection view (row data)
                    Intent intent = new Intent(WidgetUpdater.this.context, VMHomeWidgetService.class);
                    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                    // RemoteViewsService keys its factories by intent equality, which ignores
                    // extras. The time-based data URI makes each push a distinct intent, so a
                    // fresh WidgetViewsFactory is bound instead of a cached one.
                    intent.setData(Uri.fromParts("temp", String.valueOf(System.currentTimeMillis()), null));

                    // When intents are compared, the extras are ignored, so we need to embed the extras
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        // From API level 14 the overload without a widget ID is used; older
                        // releases take the ID as the first argument.
                        remoteViews.setRemoteAdapter(R.id.homeWidgetView, intent);
                    } else {
                        remoteViews.setRemoteAdapter(widgetId, R.id.homeWidgetView, intent);
                    }

                    // The pending intent to trigger
                    final Intent clickIntentTemplate = new Intent();
                    // A row click opens this activity, named by string, with the row's fill-in
                    // extras merged in.
                    clickIntentTemplate.setClassName(WidgetUpdater.this.context.getPackageName(), "nl.melveza.android.ellano.VertigoActivityTabhost");
                    // Dummy data for unique ID
                    clickIntentTemplate.setData(Uri.parse(clickIntentTemplate.toUri(Intent.URI_INTENT_SCHEME)));
                    // Request code 0 and the intent's own URI as data give an equal PendingIntent
                    // on every pass, which FLAG_UPDATE_CURRENT refreshes. FLAG_MUTABLE lets the
                    // host merge in the fill-in intents set by WidgetViewsFactory.
                    PendingIntent clickPendingIntentTemplate = PendingIntent.getActivity(WidgetUpdater.this.context,
                            0, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
                    remoteViews.setPendingIntentTemplate(R.id.homeWidgetView, clickPendingIntentTemplate);

                    appWidgetManager.updateAppWidget(widgetId, remoteViews);
                }

                // calculate next update time based on latest grid update and schedule next refresh.
                long nextUpdateTime = 0;
                if (guide != null) {
                    nextUpdateTime = guide.calculateNextUpdate();
                }
                // A value of 0 here means there is no guide, or a guide with no programs. The
                // alarm then falls back to now plus 300 seconds: for example, now at 1000 s gives
                // 1300 s.
                if (nextUpdateTime == 0) {
                    // ** fallback is 5 minutes for updates
                    nextUpdateTime = System.currentTimeMillis() / 1000 + 300; // 5
                    // minutes
                }
                VMWidgetUpdateService.this.scheduleAlarm(WidgetUpdater.this.context, widgetIds, nextUpdateTime);
            }

            @Override
            public void run() {
                requestNowAndNext();
            }

        }

        /**
         * Fetches the feed only while the app is in the foreground. Otherwise it just books an
         * alarm cacheMaxAgeSeconds ahead, so that the next pass tries again then.
         */
        private void refreshNowAndNext() {

            if (!((EllaNoApp) getApplicationContext()).isForeground()) {
                // app is not in the foreground
                // schedule update for maxage seconds later
                final VMWidgetUpdateService service = VMWidgetUpdateService.this;
                // Example: cacheMaxAgeSeconds of 600 with now at 1000 s gives an alarm at 1600 s.
                service.scheduleAlarm(service, this.widgetIds, AppConfig.cacheMaxAgeSeconds + System.currentTimeMillis() / 1000);

            } else {
                final NowAndNextFetcher fetcher = new NowAndNextFetcher();
                fetcher.run();
            }
        }

        @Override
        public void run() {
            // Each manager gets a context only when it has none, so an existing context is kept.
            if (!RequestManager.getInstance().isAppContextSet()) {
                RequestManager.getInstance().setAppContext2(this.context);
            }
            if (!ContentManager.getInstance().isContextSet()) {
                ContentManager.getInstance().attachContext(this.context);
            }

            // In the background this pass neither fetches nor books an alarm. When assets are
            // missing, the fetch waits for the listener above.
            if (((EllaNoApp) getApplicationContext()).isForeground()) {
                final ContentManager mgr = ContentManager.getInstance();
                if (!mgr.hasAssets()) {
                    mgr.requestChannelAssets(this.listener);
                } else {
                    // immediate refresh
                    refreshNowAndNext();
                }
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final Context context = getApplicationContext();

        final AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);

        // load widget IDs
        final int[] widgetIds = WidgetIdStore.loadWidgetIds(context);
        // IDs come from WidgetIdStore, not from the intent extras sent by the provider or by the
        // alarm. With none stored, nothing runs.
        if (widgetIds.length != 0) {
            // ** update our live views
            final WidgetUpdater updater = new WidgetUpdater(getApplicationContext(), widgetIds, widgetManager);

            // Called directly, so the whole pass runs on the thread that delivered onStartCommand.
            updater.run();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Books one wake-up alarm that restarts this service at the given epoch second.
     */
    private void scheduleAlarm(Context context, int[] widgetIds, long nextUpdateTimestamp) {
        // Intent to start the Alarm Service
        final Intent intent = new Intent(context, VMWidgetUpdateService.class);
        intent.setAction(android.appwidget.AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);

        // Service to start
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // ** schedule alarm for next update
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // Schedule future widget update notification
        // Convert to milliseconds
        if (debugLogging) {
        }
        // Between calls the intent differs only in its extras, so each call gets an equal
        // PendingIntent and AlarmManager.set replaces any alarm already pending; at most one
        // update alarm exists at a time. RTC_WAKEUP wakes the device at that wall-clock time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, nextUpdateTimestamp * 1000, pendingIntent);

    }

    /**
     * Keeps the widget IDs in the default shared preferences.
     */
    public static class WidgetIdStore {
        /**
         * Parses the comma-separated list stored under "widgetIds". A missing or empty value
         * yields an empty array, and "12,34" yields [12, 34].
         */
        public static int[] loadWidgetIds(Context context) {
            int[] widgetIds;

            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            String widgetIdValue = preferences.getString("widgetIds", null);
            if (widgetIdValue != null && widgetIdValue.length() > 0) {
                String[] widgetIdStrings = widgetIdValue.split(",");
                widgetIds = new int[widgetIdStrings.length];
                if (widgetIdStrings.length > 0) {
                    for (int i = 0, c = widgetIdStrings.length; i < c; i++) {
                        if (debugLogging) {
                        }

                        // A part that is not a decimal integer throws NumberFormatException out of
                        // this method.
                        widgetIds[i] = Integer.valueOf(widgetIdStrings[i]);
                    }
                }
            } else {
                // ** no stored widget IDs
                widgetIds = new int[0];
            }

            return widgetIds;
        }

        /**
         * Overwrites the stored list with the non-zero IDs joined by commas. An empty array stores
         * an empty string, which loadWidgetIds reads as no IDs.
         */
        public static void saveWidgetIds(Context context, int[] widgetIds) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            final SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0, c = widgetIds.length; i < c; i++) {
                    // Zero marks a removed slot, so [5, 0, 7] is stored as "5,7".
                    if (widgetIds[i] != 0) {
                        if (sb.length() > 0) {
                            sb.append(','); // comma after each entry
                        }
                        sb.append(widgetIds[i]);
                    }
                }
                // apply() writes to disk asynchronously, but the in-memory preferences change at
                // once, so an immediate loadWidgetIds sees the new list.
                editor.putString("widgetIds", sb.toString());
                editor.apply();
            }
        }

        /**
         * Remove the given widget IDs from the stored list.
         *
         * @param context
         * @param appWidgetIds IDs to remove
         * @return true when no stored entries are left
         */
        public static boolean removeWidgetIds(Context context, int[] appWidgetIds) {

            // Zeroes every stored ID found in appWidgetIds and saves the rest, using zero as the
            // removal marker that saveWidgetIds drops.
            final int[] allWidgetIds = loadWidgetIds(context);
            final int originalCount = allWidgetIds.length;

            int deleted = 0; // ** amount of entries that are empty

            for (int i = 0; i < allWidgetIds.length; i++) {
                if (allWidgetIds[i] != 0) {

                    // search the given list for this entry
                    boolean found = false;

                    for (int j = 0; j < appWidgetIds.length; j++) {
                        if (appWidgetIds[j] == allWidgetIds[i]) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        continue;
                    }
                    if (debugLogging) {
                    }
                    // clean entry (as it no longer is a part of the widget collection)
                    allWidgetIds[i] = 0;
                }
                // Counts slots that were already zero or were just cleared; kept IDs skip this
                // line.
                deleted++;
            }
            // since updated, save again
            saveWidgetIds(context, allWidgetIds);

            // Example: with "5,7" stored, removing [5] counts 1 of 2, saves "7" and returns false.
            // With nothing stored both counts are 0, and it returns true.
            return deleted == originalCount;
        }
    }

    /**
     * One channel's current and next programme from the feed: start times as text, titles,
     * programme IDs and the time the next programme starts.
     */
    public static class ChannelEntry {
        public String channelId = null, nowId = null, nextId = null, nowTime = null, nextTime = null, nowTitle = null, nextTitle = null;

        /**
         * Start of the next programme, which calculateNextUpdate compares with epoch seconds. It
         * is -1 when there is no next programme.
         */
        public long endStamp = -1;

        public ChannelEntry(String channelId, VMPeriod nowPeriod, String nowTitle, VMPeriod nextPeriod,
                            String nextTitle) {
            this.channelId = channelId;

            if (nowPeriod != null) {
                this.nowTime = nowPeriod.getStartText();
                this.nowTitle = nowTitle;
            } else {
                this.nowTitle = null;
                this.nowTime = null;
            }

            if (nextPeriod != null) {
                this.endStamp = nextPeriod.start; // will be for next program (which is next refresh)
                this.nextTime = nextPeriod.getStartText();

                this.nextTitle = nextTitle;
            } else {
                this.endStamp = -1;
                this.nextTitle = null;
            }
        }

        /**
         * Returns null for a null object, or when neither "now" nor "next" yields a non-null
         * VMPeriod.
         */
        public static ChannelEntry fromJson(JSONObject channelObj) {
            if (channelObj == null) {
                return null;
            }

            final String channelId = channelObj.optString("channel_id");
            if (channelId != null) {
                final JSONObject nowObj = channelObj.optJSONObject("now");
                final JSONObject nextObj = channelObj.optJSONObject("next");

                VMPeriod nowPeriod = null, nextPeriod = null;
                // optString gives an empty string rather than null for a missing key. These titles
                // and IDs are therefore null only when the whole now or next object is absent.
                final String nowTitle = nowObj != null ? nowObj.optString("title") : null;
                final String nextTitle = nextObj != null ? nextObj.optString("title") : null;

                if (nowObj != null) {
                    nowPeriod = VMPeriod.fromJson(nowObj.optJSONObject("period"));
                }
                if (nextObj != null) {
                    nextPeriod = VMPeriod.fromJson(nextObj.optJSONObject("period"));
                }

                if (nowPeriod != null || nextPeriod != null) {
                    ChannelEntry obj = new ChannelEntry(channelId, nowPeriod, nowTitle, nextPeriod, nextTitle);
                    obj.nowId = nowObj != null ? nowObj.optString("id") : null;
                    obj.nextId = nextObj != null ? nextObj.optString("id") : null;

                    return obj;
                }

            }

            return null;
        }
    }


    /**
     * JsonCallback handed to RequestManager. onObject fills a map keyed by channel ID from the
     * feed's root object, and onArray ignores array roots.
     */
    public static class NowAndNextData implements JsonCallback {
        private HashMap<String, ChannelEntry> programs = null;

        /**
         * Throws NullPointerException while no feed has been parsed; WidgetViewsFactory checks
         * hasPrograms first.
         */
        public ChannelEntry getEntry(String channelId) {
            return programs.get(channelId);
        }

        /**
         * Returns the epoch second for the next refresh: the earliest positive next-programme
         * start plus 5 seconds, but never earlier than now plus refreshIntervalSeconds. It returns
         * 0 only when the map is null or empty.
         */
        public long calculateNextUpdate() {
            // ** get earliest start of a next program
            // ** returns the time to check for a new update in utc seconds
            if (programs == null || programs.size() == 0) {
                return 0;
            }

            long leastRefresh = -1;

            for (final String channelId : programs.keySet()) {
                final ChannelEntry entry = programs.get(channelId);

                // Channels without a next programme carry -1 and are skipped.
                if (entry.endStamp <= 0) {
                    continue;
                }
                if (leastRefresh == -1) {
                    leastRefresh = entry.endStamp;
                    if (debugLogging) {
                    }
                } else if (entry.endStamp < leastRefresh) { // smaller is pref
                    long nextStamp = entry.endStamp;
                    if (debugLogging) {
                    }

                    leastRefresh = nextStamp;
                }
            }
            // protect from random responses delivering old entries
            long minTime = System.currentTimeMillis() / 1000 + AppConfig.refreshIntervalSeconds;
            // Example with refreshIntervalSeconds of 60 and now at 1000 s: an earliest start of
            // 1200 gives 1205, an earliest start of 1030 gives 1060, and no positive start at all
            // (still -1) gives 1060.
            if (leastRefresh < minTime) {
                leastRefresh = minTime;
            } else {
                leastRefresh += 5;
            }
            return leastRefresh;
        }

        @Override
        public void onObject(JSONObject grid) {
            if (debugLogging) {
            }

            // A root without a "nowandnext" array leaves the previous map untouched. Otherwise the
            // map is cleared and rebuilt.
            final JSONArray list = grid.optJSONArray("nowandnext");
            if (list != null) {
                if (programs == null) {
                    programs = new HashMap<String, ChannelEntry>();
                } else {
                    programs.clear();
                }

                for (int j = 0; j < list.length(); j++) {
                    final JSONObject obj = list.optJSONObject(j);

                    final ChannelEntry channelEntry = ChannelEntry.fromJson(obj);
                    if (channelEntry != null) {
                        // A later entry with the same channel ID replaces the earlier one; entries
                        // that fromJson rejects are dropped.
                        programs.put(channelEntry.channelId, channelEntry);
                    }
                }
            }
        }

        @Override
        public void onArray(JSONArray array) {

        }

        public boolean hasPrograms() {
            return programs != null && programs.size() > 0;
        }
    }
}
