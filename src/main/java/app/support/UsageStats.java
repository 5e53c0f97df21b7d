/*
 * Keeps app usage counts (session starts, usage seconds and detail opens), both overall and for
 * the current app version, in one process-wide instance. getOrCreate must run first: it sets the
 * application context, loads the counts from a JSON string stored under StatsKeys.statsKey in the
 * shared preferences, and resets the per-version counts when the version changed. getInstance
 * returns null until then. Mutators set a dirty flag that writeToEditor clears once the JSON is
 * applied. A VMUsageStatistics object, rebuilt from the same preferences on each load, receives
 * the named counters.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;

import app.config.AppConfig;
import app.config2.ConfigStore;
import nl.mirofen.android.lib.Util;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.ellano.models.VMUsageStatistics;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageStats {

    /**
     * The application context used to reach the shared preferences; the usage-time getters also
     * cast it to EllaNoApp to read the resume time.
     */
    private static Context appContext = null;
    private static UsageStats instance = null;
    private static final boolean debug = AppConfig.IS_BETA;
    private String appVersion;
    /**
     * True when the counts changed since the last successful write.
     */
    private boolean dirty;
    private int detailsOpened;
    private int sessionStarts;
    private VMUsageStatistics statistics;
    private int usageTime;
    private int versionSessionStarts;
    private int versionUsageTime;

    private UsageStats() {
        this.versionSessionStarts = 0;
        this.sessionStarts = 0;
        this.usageTime = 0;
        this.versionUsageTime = 0;
        this.detailsOpened = 0;
        this.statistics = null;
        this.dirty = false;
    }

    /**
     * Null actions are ignored; otherwise the action goes to VMUsageStatistics, which exists only
     * after getOrCreate has loaded.
     */
    public static void logAction(String action) {
        if (action != null) {
            UsageStats stats = getInstance();
            VMUsageStatistics vmstats = stats == null ? null : stats.getStatistics();
            if (vmstats != null) {
                vmstats.increment(action, EllaNoApp.getInstance());
            } else if (AppConfig.IS_BETA) {
                new StringBuilder().append("[action(").append(action).append(")] VMUsageStatistics is null!");
            }
        }
    }

    /**
     * Only fills in the context from the app and never builds the instance, so it returns null
     * before getOrCreate, and also when no app instance exists.
     */
    public static UsageStats getInstance() {
        if (UsageStats.appContext == null) {
            UsageStats.appContext = EllaNoApp.getInstance();
            if (UsageStats.appContext == null) {
                return null;
            }
        }
        return UsageStats.instance;
    }

    /**
     * Only the first call builds and loads; later calls return that instance and ignore their
     * context. The context is stored before load because load reads the preferences through it.
     * load runs before setAppVersion so that the stored version is compared with the running one.
     */
    public static UsageStats getOrCreate(Context context) {
        if (UsageStats.instance == null) {
            UsageStats.instance = new UsageStats();
            UsageStats.appContext = context.getApplicationContext();
            UsageStats.instance.load();
            UsageStats.instance.setAppVersion(Util.getVersionString(context, Util.VersionStringConfig.NAME_ONLY));
        }
        return UsageStats.instance;
    }

    public void save() {
        this.saveTo(PrefsHelper.getPrefs(UsageStats.appContext));
    }

    /**
     * Writes the six counts as one JSON object and applies the editor, which also applies any
     * other edits pending on it. dirty is cleared only after the put succeeds; a JSONException
     * leaves it set.
     */
    public void writeToEditor(final Editor editor) {
        boolean usageStatsDebug = UsageStats.debug;
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("appVersion", this.appVersion);
            jsonObject.put("totalSessionStarts", this.sessionStarts);
            jsonObject.put("versionSessionStarts", this.versionSessionStarts);
            jsonObject.put("totalUsageTime", this.usageTime);
            jsonObject.put("versionUsageTime", this.versionUsageTime);
            jsonObject.put("detailsOpened", this.detailsOpened);
            final String json = jsonObject.toString();
            editor.putString(StatsKeys.statsKey, json);
            editor.apply();
            if (usageStatsDebug) {
                new StringBuilder().append("[commitToSharedPreferences] ").append(StatsKeys.statsKey).append("=\"").append(json).append("\"");
            }
            this.dirty = false;
        } catch (JSONException ex) {}
    }

    public void saveTo(final SharedPreferences sharedPreferences) {
        this.writeToEditor(sharedPreferences.edit());
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public int getDetailsOpened() {
        return this.detailsOpened;
    }

    public int getSessionStarts() {
        return this.sessionStarts;
    }

    public VMUsageStatistics getStatistics() {
        return this.statistics;
    }

    /**
     * Adds the whole seconds since the last resume to the stored total. For example, usageTime
     * 120, uptime 95000 ms and resume 35000 ms give 120 + 60 = 180. appContext must be a
     * EllaNoApp.
     */
    public long getTotalUsageTime() {
        return this.usageTime + (SystemClock.uptimeMillis() - ((EllaNoApp) UsageStats.appContext).getResumeTime()) / 1000L;
    }

    public int getVersionSessionStarts() {
        return this.versionSessionStarts;
    }

    /**
     * The same sum as getTotalUsageTime, but on the per-version seconds.
     */
    public long getVersionUsageTime() {
        return this.versionUsageTime + (SystemClock.uptimeMillis() - ((EllaNoApp) UsageStats.appContext).getResumeTime()) / 1000L;
    }

    /**
     * Returns the new count, so the first call gives 1.
     */
    public int incrementDetailsOpened() {
        this.dirty = true;
        return ++this.detailsOpened;
    }

    /**
     * Counts into both totals but, unlike onPaused, not into VMUsageStatistics.
     */
    public void onSessionStart() {
        ++this.sessionStarts;
        ++this.versionSessionStarts;
        this.dirty = true;
    }

    /**
     * Zero or negative seconds change nothing. Otherwise the seconds are added to both counters as
     * an int, so 90 adds 90 to each. They are also forwarded to the statistics of the shared
     * instance, which must exist.
     */
    public void increaseUsageTime(final long seconds) {
        if (UsageStats.debug) {
            new StringBuilder().append("[increaseUsageTime(").append(seconds).append(")]");
        }
        if (seconds > 0L) {
            this.versionUsageTime += (int) seconds;
            this.usageTime += (int) seconds;
            getInstance().getStatistics().addDelta("account_usage_time", seconds, null);
            this.dirty = true;
        }
    }

    public boolean load() {
        return this.loadFrom(PrefsHelper.getPrefs(UsageStats.appContext));
    }

    /**
     * A fresh VMUsageStatistics is built from the preferences on every call. Missing JSON resets
     * all counts, marks the instance dirty and returns false. JSON that fails to parse also
     * returns false but keeps the counts held before. Keys missing from valid JSON read as 0, or
     * as null for the version.
     */
    public boolean loadFrom(final SharedPreferences sharedPreferences) {
        this.statistics = new VMUsageStatistics(sharedPreferences);
        final String json = sharedPreferences.getString(StatsKeys.statsKey, (String) null);
        boolean loaded;
        if (json != null && json.length() > 0) {
            loaded = true;
            try {
                final JSONObject jsonObject = new JSONObject(json);
                this.appVersion = jsonObject.optString("appVersion", (String) null);
                this.sessionStarts = jsonObject.optInt("totalSessionStarts", 0);
                this.versionSessionStarts = jsonObject.optInt("versionSessionStarts", 0);
                this.usageTime = jsonObject.optInt("totalUsageTime", 0);
                this.versionUsageTime = jsonObject.optInt("versionUsageTime", 0);
                this.detailsOpened = jsonObject.optInt("detailsOpened", 0);
            } catch (JSONException ex) {
                loaded = false;
            }
        } else {
            loaded = false;
            this.reset();
            this.dirty = true;
        }
        if (UsageStats.debug && loaded) {
            final StringBuilder append = new StringBuilder().append("[readFromSharedPreferences] versionStarts=").append(this.versionSessionStarts).append("(").append(this.versionUsageTime).append("secs), totalStarts=");
            final StringBuilder append2 = append.append(this.sessionStarts).append("(");
            new StringBuilder().append(append2).append(this.usageTime).append("secs)");
        }
        return loaded;
    }

    /**
     * Clears the totals and the per-version counts alike; the VMUsageStatistics object is left as
     * it is.
     */
    public void reset() {
        this.appVersion = null;
        this.versionSessionStarts = 0;
        this.sessionStarts = 0;
        this.versionUsageTime = 0;
        this.usageTime = 0;
        this.detailsOpened = 0;
        this.dirty = true;
    }

    /**
     * A null stored version or a different one zeroes only the per-version counts and keeps the
     * totals; stored 1.2 against running 1.3 restarts the version counts from 0. dirty is not set
     * here.
     */
    public void setAppVersion(final String appVersion) {
        if (this.appVersion == null || !this.appVersion.equals(appVersion)) {
            if (UsageStats.debug) {
                new StringBuilder().append("[setAppVersion] New version=").append(appVersion).append(", (previous ").append(this.appVersion).append(") -- resetting version-stats.");
            }
            this.versionSessionStarts = 0;
            this.versionUsageTime = 0;
            this.appVersion = appVersion;
        }
    }

    /**
     * pausedSeconds is compared directly with the session interval, so both must be in the same unit. The
     * default interval is 1800 when no settings are loaded. An interval of 0 or less disables
     * session counting. A new session is counted only when the pause is strictly longer than the
     * interval and statistics exist.
     */
    public boolean onPaused(final long pausedSeconds) {
        if (UsageStats.debug) {
            new StringBuilder().append("[setApplicationWasPaused(").append(pausedSeconds).append(")]");
        }
        // With the default interval, a pause of 1801 counts as a new session and a pause of 1800
        // does not.
        final ConfigStore settings = ContentManager.getSettings();
        long newSessionInterval;
        if (settings == null) {
            newSessionInterval = 1800L;
        } else {
            newSessionInterval = settings.getNewSessionInterval().longValue();
        }
        if (newSessionInterval > 0L) {
            if (pausedSeconds > newSessionInterval) {
                final UsageStats instance = getInstance();
                VMUsageStatistics statistics;
                if (instance == null) {
                    statistics = null;
                } else {
                    statistics = instance.getStatistics();
                }
                // The counters move only when statistics exist, so the stored counts and the
                // statistics counter rise together; the true result reports that a new session was
                // counted.
                if (statistics != null) {
                    statistics.incrementCounter("account_session_starts", null);
                    ++this.sessionStarts;
                    ++this.versionSessionStarts;
                    this.dirty = true;
                    return true;
                }
            }
        } else {
            boolean isBeta = AppConfig.IS_BETA;
        }
        return false;
    }
}
