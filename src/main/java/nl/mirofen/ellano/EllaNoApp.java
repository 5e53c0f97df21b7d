/*
 * Extends the Android Application to start the app's services in onCreate. It also times sessions
 * and pauses: every activity's resume and pause is routed into one UsageTimer, and the push
 * registration is set up on the first resume. It keeps Volley request queues and image caches in
 * two maps keyed by a cache-directory string, created lazily under the instance lock, so requests
 * and images that name the same directory share one queue. The screen-size getters read a cached
 * Configuration, which onConfigurationChanged and some getters refresh. Uncaught exceptions
 * reported through the listener interface are sorted into an error category and forwarded to
 * ChangeEventsManager.
 */
package nl.mirofen.ellano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;

import androidx.multidex.MultiDexApplication;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.drasalor.kit.analytics.base.Engine;
import com.drasalor.kit.analytics.base.backend.Backend;
import com.drasalor.kit.base.ConsentHolder;
import com.drasalor.kit.base.DKLogger;
import com.drasalor.kit.gigya.GigyaLoginManager;
import com.drasalor.kit.gigya.model.AccountsLoginResponse;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.gigya.socialize.android.GSAPI;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welvelin.dpns.client.android.DPNS;
import com.welvelin.dpns.client.android.DPNSConfigurationException;
import com.welvelin.dpns.client.android.DPNSTagNameTooLongException;
import com.welvelin.dpns.client.android.VoidCallback;
import com.welvelin.dpns.client.android.TagsEditor;
import com.tune.Tune;
import com.tune.application.TuneActivityLifecycleCallbacks;

import cache.MemoryCache;
import device.DeviceUtils;
import image.ImageSource;

import app.config.AppConfig;


import app.core.CrashlyticsLogger;

import app.endpoints.EndpointConfig;

import login.LoginSession;

import push.PushNotificationBuilder;

import app.social.SocialEmbedFactory;

import app.support.UsageStats;

import ellano.ui.helpers.TvGuideViewUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.util.UncaughtExceptionHandler;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.receivers.VMScreenReceiver;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.network.NetworkRequest;
import nl.melveza.android.ellano.network.UserAgentBuilder;
import nl.melveza.android.ellano.vertigo.VertigoUI;

/**
 * EllaNo Application class.
 */
public class EllaNoApp extends MultiDexApplication implements UncaughtExceptionHandler.Listener {

    /** Log tag string */
    private static final String TAG = "EllaNoApp";

    /** Static application context */
    private static EllaNoApp instance = null;

    /** Advertising ID  */
    public static String advertisingId;

    /**
     * Internal flag to indicate if debugging log messages should be logged.
     */
    private static final boolean loggingEnabled = AppConfig.IS_BETA || AppConfig.IS_TEST_BUILD;

    /**
     * Request queues, keyed by cache directory.
     */
    private final HashMap<String, RequestQueue> requestQueues = new HashMap<String, RequestQueue>();

    /**
     * List of cache managers.
     */
    private final HashMap<String, ImageSource> cacheManagers = new HashMap<String, ImageSource>();

    /**
     * Reference to current activity.
     */
    private WeakReference<Activity> currentActivity = null;

    /**
     * Application is in foreground (visible) flag.
     */
    private boolean foreground = true;

    /**
     * Flag to indicate we are in pause state between activities.
     */
    private boolean paused = false;

    /**
     * PushNotificationService object (DPNS).
     */
    private DPNS dpns = null;

    /**
     * PushNotificationService (DPNS) task listener.
     */
    private VoidCallback dpnsListener = null;

    /**
     * Initialization of DPNS is pending. Do once on application start.
     */
    private boolean dpnsInitPending = false;

    /**
     * Cached configuration read by the screen getters. It is null until the first getter or
     * onConfigurationChanged fills it, and getScreenSize and getScreenWidthDp(Context) overwrite
     * it from the caller's context.
     */
    private Configuration lastConfig = null;

    /**
     * Internal class to hold usage timing times.
     */
    private static class UsageTimer {
        /**
         * Apart from totalPausedTime, these fields hold SystemClock.uptimeMillis values, and zero
         * means "not set", which isUnset relies on.
         */
        public long sessionStart = 0;
        public long lastSessionStart = 0;
        /**
         * Counts whole seconds, not milliseconds, because onActivityResumed adds the results of
         * getPausedSeconds to it.
         */
        public long totalPausedTime = 0;
        public long resumeTime = 0;
        /**
         * Set by onActivityPaused and put back to 0 once the next resume has used it, so a nonzero
         * value means a pause is waiting to be counted.
         */
        public long pauseTime = 0;

        /**
         * Get number of seconds the app was paused.
         * Method should only be called when app is active (resumed).
         */
        public long getPausedSeconds() {
            // Integer division truncates: a pauseTime of 10,000 and a resumeTime of 12,500 give 2
            // seconds, not 2.5.
            return (resumeTime - pauseTime) / 1000;
        }

        /**
         * sessionStart is set on the first resume and never cleared, so this returns true only
         * before that first resume in a process.
         */
        public boolean isUnset() {
            return sessionStart == 0 && pauseTime == 0 && resumeTime == 0;
        }
    }

    /**
     * UsageTimer object to rack times.
     */
    private final UsageTimer usageTimer = new UsageTimer();

    /**
     * VMScreenReceiver listens to screen-on and screen-off events.
     */
    private VMScreenReceiver screenReceiver = null;

    /**
     * Returns static application context.
     */
    public static synchronized EllaNoApp getInstance() {
        // Filled in by the constructor, so it returns null only before the system has created the
        // Application object.
        return instance;
    }

    /**
     * Constructor.
     */
    public EllaNoApp() {
        boolean beta = AppConfig.IS_BETA;

        // SessionManager gets this object as its context in the constructor, which runs before
        // onCreate.
        SessionManager guideSettings = SessionManager.getInstance();
        guideSettings.setContext(this);

        // Enable pending DPNS initialization.
        dpnsInitPending = true;

        // Assigned here rather than in onCreate, so getInstance works for anything that runs
        // during startup.
        instance = this;
    }

    /**
     * Initialize and install security provider.
     */
    private void installSecurityProvider() {
        // The install runs asynchronously. Both listener methods are empty, so startup carries on
        // whether or not the provider gets installed.
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
            }

            @Override
            public void onProviderInstallFailed(int errorCode, Intent recoveryIntent) {
            }
        });
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not be called on the main thread, so
     * the lookup runs on AsyncTask's background executor. advertisingId stays null until it
     * finishes.
     */
    private void loadAdvertisingIdAsync() {
        // Retrieve Advertising Id on a different thread.
        AsyncTask.execute(EllaNoApp.this::fetchAdvertisingId);
    }

    /**
     * Enable Firebase crash reporting.
     */
    private void enableCrashReporting() {
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
    }

    /**
     * Initialize analytics.
     */
    private void initAnalytics() {
        // LoginSession is initialised before the consent callback is registered, because
        // initAnalyticsEngine reads the stored login response once consent is available.
        LoginSession loginSession = LoginSession.getInstance();
        loginSession.init(this);
        ConsentHolder.verbose = false;
        ConsentHolder.init(this, this::initAnalyticsEngine);
    }

    /**
     * Initialize the Fresco image pipeline with a disk cache.
     */
    private void initImagePipeline() {

        // 1024 * 1024 * 100 is 104,857,600 bytes, which caps the main disk cache at 100 MiB.
        DiskCacheConfig configuration = DiskCacheConfig
                .newBuilder(this)
                .setMaxCacheSize(1024 * 1024 * 100)
                .build();

        // Downsampling and network resize/rotate let Fresco decode images close to their display
        // size instead of at full resolution.
        ImagePipelineConfig imagePipelineConfig = ImagePipelineConfig
                .newBuilder(this)

                .setDownsampleEnabled(true)
                // Image bytes in Java memory: the native memory chunks need Fresco's native library.
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                // Resizing in Java as well: the native transcoder is in Fresco's native library too.
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setResizeAndRotateEnabledForNetwork(true)

                .setMainDiskCacheConfig(configuration)
                .build();

        // Fresco must be initialised before any Fresco view or image request is used, so this runs
        // in onCreate, before any activity exists.
        Fresco.initialize(this, imagePipelineConfig);
    }

    /**
     * Initialization of Gigya.
     */
    private void initGigya() {
        GSAPI.w = true;

        GigyaLoginManager.getInstance().init(this, "YOUR_GIGYA_API_KEY");
    }

    /**
     * Register Screen Receiver procedure.
     */
    private void registerScreenReceiver() {
        // The null check makes repeated calls harmless. shutdown sets the field back to null, so a
        // later call can register again.
        if (screenReceiver == null) {
            final IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            screenReceiver = new VMScreenReceiver();
            registerReceiver(screenReceiver, intentFilter);
        }
    }

    /**
     * Fetch advertising id.
     */
    private void fetchAdvertisingId() {
        // Stores the result, which may be null, in the static field once the background lookup
        // completes.
        advertisingId = getAdvertisingId();
    }

    /**
     * Initialize analytics engine. Need to call after consent.
     */
    private void initAnalyticsEngine() {
        // Runs as the ConsentHolder callback. If Engine.init throws, the error is logged and no
        // login is set on the engine.
        try {
            Engine.init(this);

            // Login support for Gigya.
            LoginSession loginSession = LoginSession.getInstance();
            AccountsLoginResponse accountsLoginResponse = loginSession.getLoginResponse();
            // Only a user with a stored login response is attributed in analytics, by their UID.
            if (accountsLoginResponse != null)  {
                Engine.setLogin(accountsLoginResponse.getUID(), Engine.LoginType.LOGIN_TYPE_GIGYA);
            }
        }
        catch (Backend.BackEndInitializationException e) {
            DKLogger.log(DKLogger.LogType.ERROR, "Failed to initialize analytics engine.", e);
        }
    }

    /**
     * Get Advertising ID.
     */
    private String getAdvertisingId() {
        // Returns null when Play services are disabled or invalid, or when the lookup throws.
        String advertisingId = null;
        AdvertisingIdClient.Info idInfo = getAdvertisingIdInfo();
        if (idInfo != null) {
            advertisingId = idInfo.getId();
        }
        return advertisingId;
    }

    /**
     * Get Advertising ID object.
     */
    private AdvertisingIdClient.Info getAdvertisingIdInfo() {
        try {
            int result = GoogleApiAvailability
                    .getInstance()
                    .isGooglePlayServicesAvailable(this);
            // Only the disabled and invalid results are excluded. Other codes still attempt the
            // lookup, and any exception it throws is logged and turned into null below.
            if (result != ConnectionResult.SERVICE_DISABLED
            &&  result != ConnectionResult.SERVICE_INVALID) {
                // Google play services available:
                return AdvertisingIdClient.getAdvertisingIdInfo(this);
            }
        } catch (Exception e) {
            DKLogger.log(DKLogger.LogType.ERROR,"Failed to get AdvertisingId.", e);
        }
        return null;
    }

    /** Get content environment. */
    public static EndpointConfig getContent() {
        // Returns null when ContentManager has no instance yet.
        ContentManager contentManager = ContentManager.getInstance();
        if (contentManager != null) {
            return contentManager.getEnvironment();
        }
        return null;
    }

    /**
     * Is device status Paused?
     */
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * Returns the queue for cacheDir, creating and storing one on first use, so the same string
     * always yields the same queue until clearRequestQueues. The user agent is built once, when
     * the queue is created.
     */
    private synchronized RequestQueue getRequestQueue(String cacheDir) {
        RequestQueue queue = requestQueues.get(cacheDir);
        if (queue != null) {
            if (AppConfig.LOG_REQUESTS) {
                new StringBuilder().append("[getRequestQueue] FOUND cacheDir=").append(cacheDir);
            }
            return queue;
        }
        else {
            // Create queue. CacheDir is a directory to get or create a cache in.
            if (AppConfig.LOG_REQUESTS) {
                new StringBuilder().append("[getRequestQueue] NEW cacheDir=").append(cacheDir);
            }
            String userAgent = UserAgentBuilder.buildUserAgent(this);
            queue = DeviceUtils.newRequestQueue(getApplicationContext(), userAgent, cacheDir, null, false);
            requestQueues.put(cacheDir, queue);
            return queue;
        }
    }

    /**
     * Reads the cached configuration without refreshing it. Application resources are used only
     * when nothing is cached yet.
     */
    private int getScreenHeightDp() {
        if (lastConfig == null) {
            lastConfig = getResources().getConfiguration();
        }
        return lastConfig.screenHeightDp;
    }

    /**
     * A non-null context replaces the cached configuration with that context's configuration. A
     * null context keeps the cache, or fills it from application resources if it is empty. Returns
     * 0 if no configuration can be had.
     */
    private int getScreenWidthDp(Context context) {
        if (context != null) {
            lastConfig = context.getResources().getConfiguration();
        }
        else if (lastConfig == null) {
            lastConfig = getResources().getConfiguration();
        }
        if (lastConfig == null) {
            return 0;
        }
        return lastConfig.screenWidthDp;
    }

    /**
     * Like getScreenHeightDp, reads lastConfig and falls back to application resources only when
     * nothing is cached.
     */
    private int getOrientation(Context context) {
        if (lastConfig == null) {
            lastConfig = getResources().getConfiguration();
        }
        return lastConfig.orientation;
    }

    /**
     * Returns screen configuration.
     */
    public Util.ScreenConfig getScreenInfo(Context context) {
        // *** Don't use getConfiguration()! Use lastConfig! ***
        int screenWidth = getScreenSize(context);
        // getScreenSize has just refreshed lastConfig from context, so the height and orientation
        // read next come from the same configuration. Context must not be null, because
        // getScreenSize dereferences it.
        int screenHeight = getScreenHeight(context);
        int orientation = getOrientation(context);
        return new Util.ScreenConfig(screenWidth, screenHeight, orientation);
    }

    /**
     * Returns the cached width in dp, reading application resources only if nothing is cached.
     */
    public int getScreenWidthDp()
    {
        // *** DO NOT USE getConfiguration()!
        return getScreenWidthDp(null);
    }

    /**
     * Get screen width in pixels, based on screen size and density.
     */
    public int getScreenSize(Context context) {
        // Dereferences context at once, so the caller must pass a non-null one. This overwrites
        // the shared cache that the height and orientation getters read afterwards.
        lastConfig = context.getResources().getConfiguration();
        if (lastConfig == null) {
            lastConfig = getResources().getConfiguration();
        }
        if (lastConfig == null) {
            return 0;
        }
        // Returns width relative to screen orientation.
        int widthDp  = getScreenWidthDp(context);
        return Util.dpToPx(context, widthDp);
    }

    /**
     * Get screen height in pixels, based on height DP and screen density
     */
    public int getScreenHeight(Context context) {
        // Uses the cached lastConfig as it stands, so the height matches whichever configuration
        // was stored last.
        int heightDp = getScreenHeightDp();
        return Util.dpToPx(context, heightDp);
    }

    /**
     * Handles Ctrl-1..9 keys.
     */
    public boolean handleCtrlNumberKey(int keyCode, KeyEvent event) {
        boolean handled = false;

        // KEYCODE_1 to KEYCODE_9 are consecutive codes, so subtracting KEYCODE_1 turns Ctrl+1 into
        // panel index 0 and Ctrl+9 into index 8.
        if (keyCode >= KeyEvent.KEYCODE_1 &&
                keyCode <= KeyEvent.KEYCODE_9 &&
                event.isCtrlPressed()) {
            ChangeEventsManager.getInstance().notifyNavigationEvent(
                    ChangeEventsManager.NavigationEventType.NAVIGATE_TO_PANEL_INDEX,
                    keyCode - KeyEvent.KEYCODE_1);
            handled = true;
        }

        // Returns false for any other key, so the caller can pass the event on.
        return handled;
    }

    /**
     * Called from the lifecycle callback on every activity pause, including a switch between two
     * of the app's own activities.
     */
    public void onActivityPaused(Activity activity) {

        long currentTime = SystemClock.uptimeMillis();
        // Milliseconds since the last resume. uptimeMillis does not advance during deep sleep.
        long totalTime = currentTime - usageTimer.resumeTime;
        // The long division already truncates, so 61,999 ms becomes 61 seconds.
        long totalTimeSeconds = (long) Math.floor(totalTime / 1000);

        if (loggingEnabled) {
            new StringBuilder().append("[onActivityPause] uptimeMillis=").append(currentTime)
                    .append(", usageTime=").append(totalTime)
                    .append(", usageTimeSeconds=").append(totalTimeSeconds);
        }

        UsageStats usageStats = UsageStats.getInstance();
        if (usageStats != null) {
            usageStats.increaseUsageTime(totalTimeSeconds);
        }

        // onActivityResumed uses this stamp to work out how long the app stayed paused.
        usageTimer.pauseTime = currentTime;

        // Cleared again only in onActivityResumed, and only when a recorded pause time is found
        // there.
        paused = true;

        // Fired with the seconds of foreground time that were just counted.
        ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.APP_BACKGROUNDED, totalTimeSeconds);
    }

    public void onActivityResumed(Activity activity) {
        if (loggingEnabled) {
            new StringBuilder().append("[onActivityResume] uptimeMillis=").append(SystemClock.uptimeMillis());
        }

        UsageStats usageStats = UsageStats.getInstance();

        // Called again on every resume.
        VertigoUI.getInstance().enableCollectableTouch();

        // First resume: start a new session.
        if (usageTimer.isUnset()) {
            // The first resume in the process starts the session. Because sessionStart then stays
            // nonzero, this branch runs once per process.
            usageTimer.sessionStart = SystemClock.uptimeMillis();
            usageTimer.lastSessionStart = usageTimer.sessionStart;
            usageTimer.resumeTime = SystemClock.uptimeMillis();
            if (usageStats != null) {
                usageStats.onSessionStart();
            }
        }
        else {
            usageTimer.resumeTime = SystemClock.uptimeMillis();
            // A nonzero pauseTime means a pause has happened since the last resume and has not
            // been counted yet.
            if (usageTimer.pauseTime > 0) {
                // For example, a pause at 100,000 ms and a resume at 104,700 ms give 4 seconds,
                // which are added to the running total.
                long totalTimeSeconds = usageTimer.getPausedSeconds();
                usageTimer.totalPausedTime += totalTimeSeconds;
                usageTimer.pauseTime = 0;

                if (loggingEnabled) {
                    new StringBuilder().append("[onActivityResume] Total time paused=").append(usageTimer.totalPausedTime);
                }
                // Pauses shorter than a second give 0 and are not passed to usageStats, but
                // APP_RESUMED below is still dispatched with 0.
                if (totalTimeSeconds > 0 && usageStats != null) {
                    usageStats.onPaused(totalTimeSeconds);
                }
                paused = false;

                ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.APP_RESUMED, totalTimeSeconds);
            }
            else if (loggingEnabled) {
                // Reached when a resume arrives without a recorded pause. It is logged only in
                // beta or test builds.
                Log.wtf(TAG, "[onActivityResume] Expected pause value here!");
            }
        }

        setCurrentActivity(activity);

        // Unsaved statistics are written on resume, and the time of that save becomes
        // lastSessionStart.
        if (usageStats != null && usageStats.isDirty()) {
            usageStats.save();
            usageTimer.lastSessionStart = SystemClock.uptimeMillis();
        }

        // Register this device for Push Notifications.
        try {
            // Set in the constructor and cleared only after the setup below finishes. If a
            // DPNSConfigurationException escapes first, the flag stays set and the setup is tried
            // again on the next resume.
            if (dpnsInitPending) {
                // Get DPNS (Push notification service) object instance.
                dpns = DPNS.getInstance(this);
                // Shared by every later ping. Its failures are reported to Crashlytics.
                dpnsListener = new VoidCallback() {
                    @Override
                    public void execute() {
                        boolean beta = AppConfig.IS_BETA;
                    }

                    @Override
                    public void onFailure(Throwable failure) {
                        CrashlyticsLogger.logError(TAG, "[DPNSTaskListener:onFailure]", failure);
                    }
                };

                if (dpns != null) {
                    // Add alternative builder.
                    dpns.setNotificationBuilder(PushNotificationBuilder.class);

                    // Registration edits collect in the editor and take effect only when
                    // applyChanges is called: push is enabled and the "live" tag is added.
                    TagsEditor regEditor = dpns.editRegistration();
                    regEditor.enablePush();
                    try {
                        regEditor.addTag("live");
                    }
                    catch (DPNSTagNameTooLongException ex) {
                        // TODO handle error.
                    }
                    regEditor.applyChanges();
                    boolean beta = AppConfig.IS_BETA;
                }

                dpnsInitPending = false;
            }
        }
        catch (DPNSConfigurationException ex) {
            CrashlyticsLogger.logError(TAG, "[onActivityResume] Caught DPNS error", ex);
        }

        // Once dpns exists, every resume pings it with the same listener.
        if (dpns != null) {
            dpns.ping(dpnsListener);
        }
    }

    /**
     * Clears the existing request queues.
     */
    public synchronized void clearRequestQueues()
    {
        // Removes every queue and cache entry under the same lock as the getters. The next
        // getRequestQueue or getCacheManager call for a directory creates fresh ones.
        boolean beta = AppConfig.IS_BETA;

        /**
         * Clears all request queues and caches.
         * */
        requestQueues.clear();

        /**
         * Remove cache managers.
         */
        cacheManagers.clear();
    }

    /**
     * Holds the activity weakly so the Application does not keep a destroyed activity alive. Null
     * clears it.
     */
    public void setCurrentActivity(Activity activity) {
        if (activity == null) {
            this.currentActivity = null;
        }
        else {
            this.currentActivity = new WeakReference<>(activity);
        }
    }

    /**
     * Store last device configuration.
     */
    public void setLastConfig(Configuration newConfig) {
        if (newConfig != null) {
            new StringBuilder().append("[setLastConfig] newConfig=").append(newConfig.toString());
        }
        // Null is accepted. The screen getters then reload the configuration from resources on
        // their next call.
        lastConfig = newConfig;
    }

    /**
     * The lifecycle callbacks here do not touch this flag, which starts as true. Callers set it.
     */
    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    @Override
    public void handleException(Throwable exception) {
        boolean hideExceptionDetails = AppConfig.HIDE_ERROR_DETAILS;
        // With HIDE_ERROR_DETAILS set, a fixed Dutch message replaces the exception text.
        // Otherwise the message is passed on and may be null.
        String details = hideExceptionDetails ?
                "Er is een interne fout opgetreden."
                : exception.getMessage();
        // The checks are tried in order and the first match sets the category. InflateException
        // and missing class or method errors count as compatibility errors, OutOfMemoryError as
        // out of memory, NullPointerException as a runtime error, and anything else stays generic.
        ChangeEventsManager.ErrorEventType type = ChangeEventsManager.ErrorEventType.GENERIC_ERROR;

        if (exception instanceof InflateException) {
            type = ChangeEventsManager.ErrorEventType.COMPATIBILITY_ERROR;
        }
        else if (exception instanceof OutOfMemoryError) {
            type = ChangeEventsManager.ErrorEventType.OUT_OF_MEMORY_ERROR;
        }
        else if (exception instanceof NoClassDefFoundError) {
            type = ChangeEventsManager.ErrorEventType.COMPATIBILITY_ERROR;
        }
        else if (exception instanceof NoSuchMethodError) {
            type = ChangeEventsManager.ErrorEventType.COMPATIBILITY_ERROR;
        }
        else if (exception instanceof NullPointerException) {
            type = ChangeEventsManager.ErrorEventType.RUNTIME_ERROR;
        }

        ChangeEventsManager.getInstance().notifyError(type, details);
    }

    public <T> void addRequest(final Request<T> req, String tag) {
        // Shorthand that queues on the "grid" directory and keeps any cached response.
        addToRequestQueue("grid", req, tag, false);
    }

    /**
     * Adds the specified request to the global queue, if tag is specified
     * then it is used else Default TAG is used.
     */
    public <T> void addToRequestQueue(final String cacheDir, Request<T> req, String tag, boolean replaceExisting) {
        // The tag is chosen in order: the argument, then the request's own tag, then this default.
        // An existing request tag must be a String, or the cast below throws.
        String basicTag = "EllaNoApp";

        if (TextUtils.isEmpty(tag)) {
            // Get original request tag.
            tag = (String) req.getTag();
            if (TextUtils.isEmpty(tag)) {
                if (AppConfig.LOG_REQUESTS) {
                    new StringBuilder().append("[addToRequestQueue] WARNING: Untagged requests req=")
                            .append(req.toString());
                }

                tag = basicTag;
            }
        }

        if (AppConfig.LOG_REQUESTS) {
            new StringBuilder().append("[addToRequestQueue] tag=").append(req.getTag()).append(", url=")
                    .append(req.getUrl()).append(", cacheDir=").append(cacheDir);
        }

        // Every queued request ends up with a non-empty String tag, which cancelRequests matches
        // against.
        req.setTag(tag);

        RequestQueue queue = getRequestQueue(cacheDir);
        if (queue != null) {
            // With replaceExisting, the cached entry for this request's cache key is removed
            // first, so the request cannot be answered from that entry.
            if (replaceExisting && queue.getCache() != null) {
                queue.getCache().remove(req.getCacheKey());
            }
            queue.add(req);
        }
    }

    /**
     * The request supplies its own cache directory and tag. A null or empty tag falls back as in
     * addToRequestQueue.
     */
    public void addNetworkRequest(final NetworkRequest networkRequest) {
        String cacheDir = networkRequest.getCacheDir();
        String tag = networkRequest.getRequestTag();
        addToRequestQueue(cacheDir, networkRequest, tag, false);
    }

    /** Cancels request based on tag. */
    public synchronized void cancelRequests(Object tag) {
        RequestQueue.RequestFilter filter;

        // A null tag cancels every request in every queue. Any other tag must be a String, because
        // of the cast below.
        if (tag == null) {
            boolean beta = AppConfig.IS_BETA;

            filter = new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            };

            Iterator<Map.Entry<String, RequestQueue>> it = requestQueues.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, RequestQueue> pair = it.next();
                if (pair != null) {
                    RequestQueue queue = pair.getValue();
                    if (queue != null) {
                        queue.cancelAll(filter);
                    }
                }
            }
        } else {
            final String tagValue = (String) tag;

            filter = new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    // Matches tags set through addToRequestQueue by equality. Requests with a
                    // different or missing tag are left alone.
                    return tagValue.equals(request.getTag());
                }
            };

            Iterator it = requestQueues.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if (pair != null) {
                    RequestQueue queue = (RequestQueue) pair.getValue();
                    if (queue != null) {
                        queue.cancelAll(filter);
                    }
                }
            }
        }
    }

    /**
     * Setting the field to null after unregistering lets registerScreenReceiver register again
     * later.
     */
    public void shutdown() {
        /** Unregister screen event receiver. */
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }

        TvGuideViewUtil.clearCachedAnimations();
    }

    public ImageSource getChannelsCache() {
        // "channels", "markers" and "programs" each get their own cache and request queue under
        // that directory name.
        return getCacheManager("channels");
    }

    /**
     * Unlike getLastConfig, this reads the live configuration from resources each time, or returns
     * null if resources are unavailable.
     */
    public Configuration getConfiguration2() {
        Configuration configuration = null;
        Resources rs = getResources();
        if (rs != null) {
            configuration = rs.getConfiguration();
        }
        return configuration;
    }

    /** The caller context that the app's image requests carry (Fresco hands it to its listeners). */
    public Object getImageCallerContext() {
        return this;
    }

    /**
     * Returns null when no activity was set or the activity has been garbage-collected.
     */
    public Activity getCurrentActivity() {
        Activity activity = null;
        if (currentActivity != null)
            activity = currentActivity.get();
        return activity;
    }

    /**
     * Lazily pairs a fresh MemoryCache with the request queue for the same directory, so
     * getCacheManager("programs") shares its queue with requests added under "programs".
     * getRequestQueue locks the same object, and Java locks are reentrant, so the nested call does
     * not block.
     */
    public synchronized ImageSource getCacheManager(String cacheDir) {
        ImageSource cacheManager;

        if (cacheManagers.containsKey(cacheDir)) {
            cacheManager = cacheManagers.get(cacheDir);
        } else {
            MemoryCache config = new MemoryCache();
            RequestQueue queue = getRequestQueue(cacheDir);
            cacheManager = new ImageSource(queue, config);
            cacheManagers.put(cacheDir, cacheManager);
        }

        return cacheManager;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Store last device configuration:
        setLastConfig(newConfig);

        // lastConfig is stored before the framework handles the change, so the screen getters
        // already see the new values.
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        boolean beta = AppConfig.IS_BETA;

        // super.onCreate runs first, then services start in order: security provider, crash
        // reporting, attribution, lifecycle callbacks, screen receiver, analytics, login, images
        // and advertising ID.
        super.onCreate();

        // Install security provider.
        installSecurityProvider();

        // Init Firebase Crashlytics
        enableCrashReporting();

        Tune.init(this.getApplicationContext(), "YOUR_TUNE_ADVERTISER_ID", "YOUR_TUNE_CONVERSION_KEY");

        registerActivityLifecycleCallbacks(new TuneActivityLifecycleCallbacks());

        // Session timing, usage statistics and the push registration follow the activities.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // The callbacks are registered in onCreate, before any activity exists, so every
            // activity's resume and pause reaches the timing code. The other events are ignored.
            @Override public void onActivityCreated(Activity activity, Bundle state) {}
            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) { EllaNoApp.this.onActivityResumed(activity); }
            @Override public void onActivityPaused(Activity activity) { EllaNoApp.this.onActivityPaused(activity); }
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });


        // Factory for embedding social messages.
        AppConfig.settings = new SocialEmbedFactory();

        // Register screen receiver to receive screen-on / screen-off
        // events from the system.
        registerScreenReceiver();

        // Initialize analytics.
        EllaNoApp.this.initAnalytics();

        // Init Gigya.
        initGigya();

        // Init image cache.
        initImagePipeline();

        // Load the advertising ID asynchronously.
        loadAdvertisingIdAsync();
    }

    @Override
    public void onLowMemory() {
        boolean beta = AppConfig.IS_BETA;

        super.onLowMemory();
    }

    /**
     * May be null if no getter and no configuration change has stored a configuration yet.
     */
    public Configuration getLastConfig() {
        return lastConfig;
    }

    public ImageSource getMarkersCache() {
        return getCacheManager("markers");
    }

    public ImageSource getProgramsCache() {
        return getCacheManager("programs");
    }

    /**
     * Returns the uptimeMillis of the latest resume, or 0 before the first one.
     */
    public long getResumeTime() {
        return usageTimer != null ? usageTimer.resumeTime : 0;
    }

    public boolean isForeground() {
        return foreground;
    }
}
