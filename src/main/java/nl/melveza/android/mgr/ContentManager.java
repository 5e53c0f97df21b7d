/*
 * Runs the app's start-up data loading and keeps the state that results from it. A singleton works
 * through a numbered chain of requests: configure, settings, placements, channels, service
 * providers, trigger steps, content tags and marker bitmaps. It stores each result and reports
 * progress through a StepCallback until status turns READY. Each reply reaches
 * completeAssetRequest, which either advances requestStep and calls processNextStep again or, on
 * error, restarts the chain from step 0 or shows a fatal error. Once READY, refreshEnv,
 * refreshExpiredAssets and ChangeEventsManager events re-request pieces on demand, and runnables
 * queued by tag wait for the next successful configure reply. It also picks the active
 * notification, action and banner placements by checking hit and miss counters kept in
 * SharedPreferences, stores service-provider data in preferences, and clears image caches and
 * cache directories on clear actions.
 */
package nl.melveza.android.mgr;

import app.ads.BannerManager;
import app.ads.DebugFlags;
import app.config.AppConfig;
import app.config2.ConfigStore;
import app.content.PlacementElement;
import app.content.Setting;

import app.core.CrashlyticsLogger;
import app.endpoints.EndpointConfig;
import app.stats.SerializedStatEntry;
import app.stats.StatEntry;
import app.support.ImageSize;
import app.support.PrefsHelper;
import app.support.TriggerStepLoader;
import app.step.StepBase;

import placementstats.ActionStats;
import placementstats.BannerStats;
import placementstats.NotificationStats;

import placements.PlacementConfig;

import errors.ErrorResponse;

import device.DeviceUtils;
import image.ImageSource;
import cache.MemoryCache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.android.volley.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import nl.mirofen.android.lib.exceptions.VMException;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.collections.VMCollectableCollection;
import nl.mirofen.android.lib.models.content.collections.VMTagCollection;
import nl.mirofen.android.lib.models.content.elements.VMMediaElement;
import nl.mirofen.android.lib.models.placements.PlacementType;
import nl.mirofen.android.lib.models.serviceprovider.ServicePackage;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderList;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderPackage;
import nl.mirofen.ellano.EllaNoApp;
import nl.mirofen.ellano.service.VMWidgetUpdateService;
import nl.melveza.android.gui.GuiLayoutHelper;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.network.VMClientConfigureRequest;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import channels.Channel;
import channels.ChannelRepository;

/**
 * Registers itself with ChangeEventsManager in the constructor, so coarse ticks re-evaluate
 * placements and change events drive environment refreshes and bitmap delivery.
 */
public class ContentManager implements ChangeEventsManager.ChangeListener, ChangeEventsManager.TickListener {
    private static final String TAG = "ContentManager";

    /**
     * Created eagerly when the class initialises, which also runs the constructor's listener
     * registration.
     */
    private static final ContentManager instance = new ContentManager();

    /**
     * Returns the platform's iconRes when bMain is true and smallIconRes otherwise; a null name,
     * or one that VMPlatform.find does not resolve, yields 0.
     */
    public static int getPlatformCode(String platformName, boolean bMain)
    {
        int nPlatformCode = 0;

        if (platformName != null) {
            VMPlatform platform = VMPlatform.find(platformName, null);

            if (platform != null) {
                nPlatformCode = bMain ? platform.iconRes : platform.smallIconRes;
            }
        }

        return nPlatformCode;
    }

    public static class KeyPair {
        public VMCollectableKey keyA = null;
        public VMCollectableKey keyB = null;

    }

    public static ContentManager getInstance() {
        return instance;
    }

    /**
     * nTotalSteps is always maxRequestStep (8). nCurrentStep is the step just finished: 0 for the
     * configure request, 1 to 8 for dispatchStep, and 100 when a refresh started by refreshEnv
     * succeeds.
     */
    public interface StepCallback {
        void onStepComplete(int nCurrentStep, int nTotalSteps, boolean bSuccess, ErrorResponse errorResponse);
    }

    /**
     * NOTREADY until a context is set, INITIALIZED while the chain runs, READY after the last
     * step; the cache-clearing methods and refreshExpiredAssets do nothing unless READY.
     */
    public ManagerStatus status = ManagerStatus.NOTREADY;

    /**
     * requestStep is the position processNextStep dispatches: 0 is the configure request, 1 to 8
     * are the dispatchStep cases, and any other value dispatches nothing.
     */
    private final int minRequestStep = 1;
    private final int maxRequestStep = 8;
    private int requestStep = 0;
    /**
     * Guards against starting a second chain; completeAssetRequest clears it on reaching READY and
     * release clears it too, so initialise and loadSources can start a new chain afterwards.
     */
    private boolean initialised = false;

    /**
     * Counts the error-triggered restarts of the chain; once it reaches maxAssetRetries (3), the
     * next error is shown as fatal instead.
     */
    protected int assetRetries = 0;
    protected int maxAssetRetries = 3;
    private StepCallback stepCallback;
    /**
     * Created on first need by requestImages and reused by every later tag refresh that passes no
     * listener.
     */
    private AssetRequestListener defaultListener = null;

    /**
     * Null until ensureSettings or loadInitialSettings builds it from the bundled asset;
     * applySettings replaces it whenever a ConfigStore reply arrives.
     */
    private ConfigStore settings = null;
    private VMTagCollection tagCollection;
    private ChannelRepository assetCollection;
    private VMCollectableCollection collection = null;
    private EndpointConfig environment;
    private Context context;
    private SharedPreferences preferences = null;

    /**
     * A mutable holder, so updateExpiry can write into the field passed to it; expiresAt is in
     * epoch milliseconds, and 0 means no refresh is scheduled, which refreshExpiredAssets skips.
     */
    private static class Expiry {
        public Expiry(long defValue) {
            expiresAt = defValue;
        }
        public long expiresAt;
    }

    /**
     * applySettings and refreshExpiredAssets pair these, in order, with the tags, settings,
     * placements and channels request settings, and on expiry they trigger requestImages,
     * requestSettings, requestEnvironment and requestChannelAssets.
     */
    private Expiry assetsExpiry = new Expiry(0);
    private Expiry configExpiry = new Expiry(0);
    private Expiry profileExpiry = new Expiry(0);
    private Expiry serviceExpiry = new Expiry(0);

    /**
     * Set from the PlacementConfig reply; both placement getters return null while it is null.
     */
    private PlacementConfig placementSource;
    /**
     * refreshPlacements does nothing until setPlacementsActive(true) has been called.
     */
    protected boolean placementsActive = false;
    /**
     * Per-placement counters loaded from and saved to preferences; their hits and misses are
     * compared with each placement's impressionCap and actionCap.
     */
    private NotificationStats notificationStats = new NotificationStats();
    private BannerStats bannerStats = new BannerStats();
    private ActionStats actionStats = new ActionStats();

    /**
     * The last action and notification winners announced by refreshPlacements, kept so that an
     * event goes out only when a winner changes.
     */
    private PlacementElement notificationPlacement = null;
    private PlacementElement actionPlacement = null;

    /**
     * True while a configure request is outstanding; refreshEnv only queues its runnable while
     * this is set, and loadEnv's reply or a failed start clears it.
     */
    private boolean loading = false;

    private VMWidgetUpdateService.NowAndNextData widgetUpdateService = null;

    public enum ManagerStatus {
        NOTREADY,
        INITIALIZED,
        READY
    }

    /**
     * Runnables waiting for the next successful configure reply, keyed by request tag. Putting a
     * second runnable under the same tag replaces the first, so each tag runs at most once per
     * reply. The concurrent map lets callers queue while a worker thread drains.
     */
    private final ConcurrentHashMap<String, Runnable> requestRunnables = new ConcurrentHashMap<>();

    public static class RefreshState {
        public boolean flagA = false;
        public boolean flagB = false;
        public String label = null;
    }

    /**
     * Shared reply handler for asset requests: it routes the reply by runtime type into the store
     * that owns it, then calls onAssetLoaded, which subclasses override to continue the chain or
     * to start follow-up work.
     */
    public static class AssetRequestListener implements Response.Listener<Object> {
        private final Context context;

        public AssetRequestListener(Context context) {
            this.context = context;
        }

        /**
         * Runs after every reply; the base version does nothing, so a bare listener only stores
         * the result.
         */
        public void onAssetLoaded(boolean bSuccess, ErrorResponse errorResponse) {

        }

        @Override
        public void onResponse(Object baseObject) {
            // A reply is either an ErrorResponse or the loaded object, and success is simply the
            // absence of an ErrorResponse. An object of a type not listed below still counts as
            // success without being stored.
            ErrorResponse errorResponse = baseObject instanceof ErrorResponse ? (ErrorResponse)baseObject : null;
            boolean bSuccess = false;

            if (errorResponse == null) {
                bSuccess = true;

                if (baseObject instanceof TriggerStepLoader) {
                    boolean debug = AppConfig.DEBUG_MODE;
                    // Trigger steps are copied into VMTriggerManager rather than kept in this
                    // manager.
                    VMTriggerManager.getInstance().copyFrom((TriggerStepLoader)baseObject);
                } else if (baseObject instanceof ConfigStore) {
                    // Goes through applySettings, so the expiries, access levels and banner
                    // defaults are updated along with the settings.
                    ContentManager.getInstance().applySettings((ConfigStore)baseObject);
                } else if(baseObject instanceof PlacementConfig) {
                    // immediate=true re-evaluates the action and notification placements at once.
                    ContentManager.getInstance().setPlacementSource((PlacementConfig)baseObject, true);
                } else if(baseObject instanceof ChannelRepository) {
                    ContentManager.getInstance().setAssetCollection((ChannelRepository)baseObject);

                    // The user is told only after the repository is stored, so getAssetCollection
                    // already returns it during onChannelsLoaded.
                    VMUser user = ProfileManager.getInstance().getUser();

                    if (user != null) {
                        user.onChannelsLoaded();
                    }
                } else if (baseObject instanceof VMTagCollection) {
                    ContentManager.getInstance().setTagCollection((VMTagCollection)baseObject);
                }
            }

            onAssetLoaded(bSuccess, errorResponse);
        }
    }

    /**
     * Picks the placeholder image by subtype. An unrecognised subtype such as "clip" falls back to
     * the movie placeholder, while missing settings or a null subtype give null.
     * pCollectableDetail itself must be non-null.
     */
    public static VMMediaElement getMediaElement(VMCollectableDetail pCollectableDetail) {
        ConfigStore settings = ContentManager.getSettings();

        if (settings != null) {
            String subtype = pCollectableDetail.getSubtype();

            if (subtype != null) {
                if (subtype.equals("season")) {
                    return settings.getPlaceholderSeason();
                } else if (subtype.equals("episode")) {
                    return settings.getPlaceholderEpisode();
                } else if (subtype.equals("program")) {
                    return settings.getPlaceholderProgram();
                } else if (subtype.equals("production")) {
                    return settings.getPlaceholderProduction();
                } else if (subtype.equals("movie")) {
                    return settings.getPlaceholderMovie();
                } else if (subtype.equals("person")) {
                    return settings.getPlaceholderPerson();
                } else {
                    return settings.getPlaceholderMovie();
                }
            }
        }

        return null;
    }

    /**
     * Static shortcut to the singleton's settings; may be null before start-up step 1 has run.
     */
    public static final ConfigStore getSettings() {
        return ContentManager.getInstance().settings;
    }

    /**
     * Because registration happens here, the listeners are in place as soon as the singleton
     * exists.
     */
    public ContentManager() {
        boolean isBeta = AppConfig.IS_BETA;
        registerListeners();
    }

    /**
     * Expects the JSON to be a top-level array and needs settings to be non-null already, as
     * loadInitialSettings ensures. A JSONException is logged and reported as false.
     */
    private boolean initialiseSettingsFromString(String settingsJson) {
        boolean result = false;
        JSONArray resultArray;
        try {
            // assume string encodes array definition
            resultArray = new JSONArray(settingsJson);
            // initialise settings from array
            settings.loadFromArray(resultArray);

            result = true;
        } catch (JSONException e) {
            CrashlyticsLogger.logError(TAG, "[initialiseSettingsFromString] JSONException", e);
        }

        return result;
    }

    /**
     * Sends the configure request; on reply it stores the EndpointConfig, announces the refresh
     * and releases the queued runnables before completing step nBaseStep. nBaseStep is 0 inside
     * the start-up chain and 100 from refreshEnv. Because 100 is above maxRequestStep, such a
     * reply marks the manager READY if status is still INITIALIZED.
     */
    private synchronized void loadEnv(final int nBaseStep) {
        if (false == new VMClientConfigureRequest().start(context, new Response.Listener<Object>() {
            @Override
            public void onResponse(final Object response) {
                boolean bSuccess = false;
                boolean showAds = AppConfig.SHOW_ADS;
                ErrorResponse error = null;
                EndpointConfig environment = null;

                // Any reply that is not an ErrorResponse is cast to EndpointConfig.
                if(response instanceof ErrorResponse) {
                    error = (ErrorResponse)response;
                } else {
                    environment = (EndpointConfig)response;
                }

                if (error == null) {
                    bSuccess = true;
                    setEnvironment(environment);
                    ChangeEventsManager.getInstance().notifyEnvironmentRefreshed();
                    // Queued runnables run only after a successful reply; on error they stay
                    // queued for the next one.
                    runRunnables();
                } else {
                    int nNum = requestRunnables.size();
                }

                // Cleared before completeAssetRequest, because that call can restart the chain at
                // step 0, which sets loading again; clearing it afterwards would wipe that new
                // flag.
                loading = false;
                completeAssetRequest(nBaseStep, bSuccess, error);
            }
        })) {
            // A false return from start means no reply will come, so loading is cleared here and
            // no step is completed.
            CrashlyticsLogger.logError(TAG, "[loadEnv] FATAL: Unable to start configure request!");
            loading = false;
        }
    }

    /**
     * Runs on a worker thread. The key set of a ConcurrentHashMap is weakly consistent, so a
     * runnable queued during this pass may or may not be picked up by it. Each entry is removed
     * before it runs, so a runnable that throws is dropped rather than retried, and the exception
     * ends the pass with the rest still queued.
     */
    private void processRunnableQueue() {
        boolean showAds = AppConfig.SHOW_ADS;

        if(requestRunnables.size() > 0) {
            if (showAds) {
                new StringBuilder().append("[processRunnableQueue] Processing ").append(requestRunnables.size());
            }

            Iterator<String> it = requestRunnables.keySet().iterator();

            while(it.hasNext()) {
                String key = it.next();

                if (showAds) {
                    new StringBuilder().append("[processRunnableQueue] PROCESS requestTag=\"").append(key).append("\"");
                }

                Runnable run = requestRunnables.remove(key);

                // A null result means another pass, started by an earlier runRunnables, removed
                // the entry first, so it is skipped.
                if (run != null) {
                    run.run();
                } else {
                    new StringBuilder().append("[runRunnables] The runnable for \"").append(key).append("\" is null!");
                }
            }
        }
    }

    /**
     * Hands the queue to a new thread so the runnables do not run on the thread that delivers the
     * configure reply; nothing starts when the queue is empty.
     */
    private synchronized void runRunnables() {
        boolean showAds = AppConfig.SHOW_ADS;

        if(requestRunnables.size() > 0) {
            if (showAds) {
                new StringBuilder().append("[runRunnables] There are ").append(requestRunnables.size())
                        .append(" requestRunnables pending.");
            }

            new Thread() {
                @Override
                public void run() {
                    processRunnableQueue();
                }
            }.start();
        }
    }

    /**
     * Queues pRunnable under requestTag and starts a configure request unless one is already
     * running, in which case the runnable waits for that request's reply. A null runnable just
     * refreshes. Example: calls with tags "a" and "b" made while loading both run after the one
     * outstanding reply succeeds.
     */
    public synchronized void refreshEnv(final Runnable pRunnable, String requestTag) {
        if(pRunnable != null) {
            if (requestTag == null) {
                // The tag is the map key that decides replacement, so the same tag passed twice
                // keeps only the latest runnable.
                throw new IllegalArgumentException("The requestTag cannot be null when passing Runnable to refreshEnv");
            }

            if (AppConfig.SHOW_ADS) {
                new StringBuilder().append("[refreshEnv] QUEUE requestTag \"").append(requestTag).append("\"");
            }

            requestRunnables.put(requestTag, pRunnable);
        }

        if (loading) {
            boolean showAds = AppConfig.SHOW_ADS;
        } else {
            loading = true;
            boolean showAds = AppConfig.SHOW_ADS;

            // 100 marks this as a refresh outside the numbered chain; see loadEnv.
            loadEnv(100);
        }
    }

    /**
     * May return null before the channel reply of step 3 has been stored.
     */
    public ChannelRepository getAssetCollection() {
        ChannelRepository assetCollection = this.assetCollection;

        if (assetCollection == null) {
            boolean isBeta = AppConfig.IS_BETA;
        }

        return assetCollection;
    }

    /**
     * A null value leaves the previous repository in place; setTagCollection below follows the
     * same rule.
     */
    public void setAssetCollection(ChannelRepository ac) {
        if (ac != null) {
            assetCollection = ac;
        }
    }

    public void setTagCollection(VMTagCollection tc) {
        if (tc != null) {
            tagCollection = tc;
        }
    }

    /**
     * Forces INITIALIZED even from READY, whereas attachContext only moves the status up from
     * NOTREADY.
     */
    public void initContext(Context context) {
        this.context = context;
        status = ManagerStatus.INITIALIZED;
    }

    public void attachContext(Context context) {
        this.context = context;
        if (status == ManagerStatus.NOTREADY) {
            status = ManagerStatus.INITIALIZED;
        }
    }

    /**
     * Starts a chain at step 1, skipping the configure request, and only when no chain is marked
     * as running; setCallback performs the first dispatch. The cache-clearing methods call it with
     * a null callback, so their progress is not reported.
     */
    private void initialise(StepCallback callback) {
        if (!initialised) {
            initialised = true;
            requestStep = minRequestStep;
            status = ManagerStatus.INITIALIZED;
            setCallback(callback);
        }
    }

    /**
     * Starts the step chain from the current step (0, the configure request, after reset) and
     * reports each step to the callback. While a chain is running only the callback is replaced.
     */
    public synchronized void loadSources(StepCallback callback) {
        // Only swaps the listener; the running chain keeps its current step.
        if (initialised) {
            stepCallback = callback;
        } else {
            initialised = true;
            status = ManagerStatus.INITIALIZED;
            setCallback(callback);
        }
    }

    /**
     * Sends again what failed: during start-up the step that failed, once READY the environment
     * with the requests that wait for it.
     */
    public void retryRequests() {
        // INITIALIZED means a step failed or stalled; processNextStep dispatches requestStep again
        // as it stands.
        if (status == ManagerStatus.INITIALIZED) {
            processNextStep();
        } else if (status == ManagerStatus.READY) {
            refreshEnv(null, null);
        }
    }

    /**
     * Lets go of the activity's callback and context; the next loadContent starts over.
     */
    public synchronized void release() {
        stepCallback = null;
        context = null;
        initialised = false;
        requestStep = 0;
        status = ManagerStatus.NOTREADY;
    }

    /**
     * Skipped silently when there is no callback, as during re-initialisation after clearing a
     * cache.
     */
    protected void notifyCallback(int step, boolean success, ErrorResponse response) {
        if (stepCallback != null) {
            stepCallback.onStepComplete(step, maxRequestStep, success, response);
        }
    }

    /**
     * Maps steps 1 to 8 to their requests. Each request gets a new listener bound to nBaseStep,
     * whose onAssetLoaded passes the outcome to completeAssetRequest. Steps that finish without a
     * request call advanceRequest instead, which reports the step and moves on.
     */
    private void dispatchStep(final int nBaseStep) {
        final AssetRequestListener assetRequestCompleteListener = new AssetRequestListener(context) {

            @Override
            public void onAssetLoaded(boolean bSuccess, ErrorResponse errorResponse) {
                completeAssetRequest(nBaseStep, bSuccess, errorResponse);
            }
        };

        switch (nBaseStep) {
            case 1: {
                // ensureSettings makes sure the bundled defaults exist, throwing VMException if
                // the asset cannot be read, before the server settings are requested.
                if (ensureSettings(context)) {
                    requestSettings(assetRequestCompleteListener);
                } else {
                    advanceRequest();
                }
            }
            break;
            case 2: {
                // requestEnvironment fetches placements; the listener stores the reply as the
                // placement source.
                requestEnvironment(assetRequestCompleteListener);
            }
            break;
            case 3: {
                requestChannelAssets(assetRequestCompleteListener);
            }
            break;
            case 4: {
                // Step 4 sends nothing and moves straight on.
                advanceRequest();
            }
            break;
            case 5: {
                // This step advances itself on success. On error it logs and shows the error
                // without reaching completeAssetRequest, so the chain waits at step 5 with no
                // retry counting until retryRequests dispatches it again.
                fetchServiceProviders(assetRequestCompleteListener);
            }
            break;
            case 6: {
                // requestLookups fetches trigger steps, which the listener copies into
                // VMTriggerManager.
                requestLookups(assetRequestCompleteListener);
            }
            break;
            case 7: {
                // Fetches the content tags that step 8 turns into marker bitmaps.
                requestImages(assetRequestCompleteListener);
            }
            break;
            case 8: {
                // Without tags there is nothing to cache; advanceRequest then reports step 8 and
                // moves requestStep to 9, where processNextStep dispatches nothing.
                if(null == getTagCollection()) {
                    advanceRequest();
                } else {
                    // The marker loads are only started here; the step is reported complete at
                    // once, without waiting for them.
                    cacheMarkerBitmaps();
                    completeAssetRequest(nBaseStep, true, null);
                }
            }
            break;
            default: {
                advanceRequest();
            }
            break;
        }
    }

    /**
     * Requests the provider list; on success every provider is written to preferences and the
     * chain advances.
     */
    private void fetchServiceProviders(Response.Listener<Object> assetRequestCompleteListener) {
        RequestManager.getInstance().getServiceProviderCollection(new Response.Listener<Object>() {
            @Override
            public void onResponse(Object baseObject) {
                if (baseObject instanceof ErrorResponse) {
                    CrashlyticsLogger.logError(TAG, "[onResponse] Error fetching ServiceProviderCollection!");
                    VertigoUI.getInstance().showRestError((ErrorResponse) baseObject, null, false);
                } else {
                    // Uses the manager's current context; the last provider written also becomes
                    // the selected one (see saveServiceProviders).
                    saveServiceProviders(context, (ServiceProviderList)baseObject);
                    advanceRequest();
                }
            }
        }, 3600L);
    }

    /**
     * Loads the bundled defaults only when no settings exist yet; it returns true once settings
     * exist and throws VMException when the asset cannot be read.
     */
    public boolean ensureSettings(Context context) {
        if (settings == null) {
            boolean hasLoaded = loadInitialSettings(context);

            if (!hasLoaded) {
                throw new VMException("initialiseSettingFailure", "Opstartfout",
                        "Door een intern probleem kan de applicatie niet initialiseren.", true, true);
            }
        }

        return true;
    }


    /**
     * Used by steps that finish without going through completeAssetRequest: it reports requestStep
     * as successful and dispatches the next step directly, bypassing the READY check and retry
     * handling there. Example: at step 4 it reports 4, sets requestStep to 5 and starts the
     * service-provider request.
     */
    private void advanceRequest(){
        boolean isBeta = AppConfig.IS_BETA;
        notifyCallback(requestStep, true, null);
        requestStep++;
        processNextStep();
    }

    /**
     * Synchronized, so only one thread picks and dispatches a step at a time; the requests
     * themselves complete later through their listeners.
     */
    private synchronized void processNextStep() {
        switch(requestStep) {
            case 0: {
                final int nBaseStep = requestStep;
                // Set here as well, because this path does not go through refreshEnv; refreshEnv
                // calls made during this configure request then only queue.
                loading = true;
                loadEnv(nBaseStep);
            }
            break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8: {
                dispatchStep(requestStep);
            }
            break;
            default: {
                // unknown step!
            }
        }
    }

    /**
     * Single exit point for request replies. A success is reported to the callback first. Then,
     * only while INITIALIZED, a clean reply moves on to step + 1, or at maxRequestStep and above
     * it sets READY and reports maxRequestStep again. Example: a successful step 8 gives callbacks
     * (8) and then (8) again with status READY.
     */
    private void completeAssetRequest(int step, boolean success, ErrorResponse response) {
        if (success) {
            notifyCallback(step, success, response);
        }

        // Replies that arrive while READY, such as refreshes, only reach the success callback
        // above.
        if (status == ManagerStatus.INITIALIZED) {
            if (response == null) {
                if (step >= maxRequestStep) {
                    status = ManagerStatus.READY;
                    // Clearing initialised lets initialise or loadSources start a later chain.
                    initialised = false;
                    notifyCallback(maxRequestStep, success, response);
                } else {
                    // Uses the completed step rather than requestStep, so the chain follows the
                    // step number the reply was bound to.
                    requestStep = step + 1;
                    processNextStep();
                }
            } else {
                // An error restarts from step 0, not from the failed step, so the configure
                // request and every later step run again.
                if (assetRetries < maxAssetRetries) {
                    assetRetries++;
                    requestStep = 0;
                    processNextStep();
                } else {
                    // Once the retries are used up, the error is marked fatal for display. The
                    // matcher given to showRestError restarts the chain at step 0 every time it is
                    // consulted and always returns false.
                    response.fatal = true;
                    VertigoUI.getInstance().showRestError(response, new StepBase.StringMatcher() {
                        @Override
                        public boolean matches(String source, String target) {
                            boolean isBeta = AppConfig.IS_BETA;
                            requestStep = 0;
                            processNextStep();
                            return false;
                        }
                    }, false);
                }
            }
        } else if(status != ManagerStatus.READY) {
            new StringBuilder().append("[completeAssetRequest] Expected status to be INITIALIZED, but encountered ").append(status);
        }
    }

    public void setWidgetUpdateService(VMWidgetUpdateService.NowAndNextData updateService) {
        this.widgetUpdateService = updateService;
    }

    public void refreshPlacementsNow() {
        refreshPlacements(false);
    }

    public VMWidgetUpdateService.NowAndNextData getWidgetUpdateService() {
        return widgetUpdateService;
    }

    /**
     * Re-evaluates the action winner and then the notification winner, and dispatches an event
     * only when a winner differs by equals from the stored one; a null winner keeps the stored
     * placement. Each call goes through getActivePlacement, so the winners' stats are incremented
     * and saved even when nothing is dispatched.
     */
    public void refreshPlacements(boolean force) {

        if (placementSource != null) {
            if (placementSource.size() > 0) {
                if(placementsActive) {
                    PlacementElement activePlacement = getActivePlacement(context, PlacementType.ACTION);

                    if (activePlacement != null) {
                        if ((actionPlacement == null) || !actionPlacement.equals(activePlacement)) {
                            actionPlacement = activePlacement;
                            ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.ACTION_PLACEMENTS_REFRESHED, actionPlacement);
                        }
                    }

                    activePlacement = getActivePlacement(context, PlacementType.NOTIFICATION);

                    if (activePlacement != null) {
                        if ((notificationPlacement == null) || !notificationPlacement.equals(activePlacement)) {
                            notificationPlacement = activePlacement;
                            ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.NOTIFICATION_PLACEMENTS_REFRESHED, notificationPlacement);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the first placement, in list order, that has the requested kind, whose period
     * contains the current time, and whose stats entry is absent or below both caps. Banners are
     * rejected with an exception and are chosen in getActiveBannerPlacement instead. Every
     * placement of the requested kind is marked pending before prune and save end the pass.
     */
    public PlacementElement getActivePlacement(Context context, PlacementType placementType) {
        if (placementSource == null) {
            return null;
        }

        // In seconds, the unit in which placement periods are compared here and in
        // getActiveBannerPlacement.
        long now = System.currentTimeMillis()/1000;

        switch (placementType) {
            case NOTIFICATION:
                notificationStats.beginPending();
                break;
            case BANNER:
                throw new RuntimeException("Error: for banners use getBannerPlacement()");
            case ACTION:
                actionStats.beginPending();
            default:
                break;
        }

        List<PlacementElement> list = placementSource.getPlacements();

        // A null list is logged and yields null before any stats are saved.
        if (list == null) {
            CrashlyticsLogger.logError(TAG, "[getActivePlacement] The placementList is null!");
            return null;
        }

        if (AppConfig.skipAds) {
            new StringBuilder().append("[getActivePlacement] Iterating ").append(list.size()).append(" placement(s)");
        }

        PlacementElement winningPlacement = null;

        for(int i = 0, n = list.size(); i < n; i++) {
            PlacementElement currentPlacement = list.get(i);

            if (currentPlacement != null) {
                boolean skipAds = AppConfig.skipAds;

                if (skipAds) {
                    new StringBuilder().append("[getActivePlacement] id=").append(currentPlacement.placementId);
                }

                StatEntry entry = null;
                boolean doProcess = true;

                switch (placementType) {
                    case NOTIFICATION:
                        if (!currentPlacement.hasNotification()) {
                            doProcess = false;

                            if (skipAds) {
                                new StringBuilder().append("[getActivePlacement] id=").append(currentPlacement.placementId)
                                        .append(" is NOT A NOTIFICATION");
                            }
                        } else {
                            if (skipAds) {
                                new StringBuilder().append("[getActivePlacement] id=").append(currentPlacement.placementId)
                                        .append(" is NOTIFICATION, process");
                            }

                            // it's a notification placement
                            notificationStats.addPending(currentPlacement.placementId);
                            entry = (SerializedStatEntry)notificationStats.find(currentPlacement.placementId);
                        }
                        break;

                    case ACTION:
                        if (!currentPlacement.hasAction()) {
                            doProcess = false;

                            if (skipAds) {
                                new StringBuilder().append("[getActivePlacement] id=").append(currentPlacement.placementId)
                                        .append(" is NOT AN ACTION");
                            }
                        } else {
                            if (skipAds) {
                                new StringBuilder().append("[getActivePlacement] id=").append(currentPlacement.placementId)
                                        .append(" is ACTION, process");
                            }

                            actionStats.addPending(currentPlacement.placementId);
                            entry = (SerializedStatEntry)actionStats.find(currentPlacement.placementId);
                        }

                        break;

                    case BANNER:
                        if (!currentPlacement.hasBanner()) {
                            doProcess = false;

                            if (skipAds) {
                                new StringBuilder().append("[getActivePlacement] id=").append(currentPlacement.placementId)
                                        .append(" is NOT A BANNER");
                            }
                        } else {
                            if (skipAds) {
                                new StringBuilder().append("[getActivePlacement] id=").append(currentPlacement.placementId)
                                        .append(" is BANNER, process");
                            }

                            bannerStats.addPending(currentPlacement.placementId);
                            entry = (SerializedStatEntry)bannerStats.find(currentPlacement.placementId);
                        }

                        break;

                    default:
                        CrashlyticsLogger.logError(TAG, "[getActivePlacement] Unrecognized placementType: " + placementType);
                        break;
                }

                // only process placement if it's the correct type
                if (doProcess) {
                    if (currentPlacement.period.contains(now)) {
                        if (entry != null) {
                            // Both caps are strict upper bounds here, so a cap of 0 excludes any
                            // placement that already has an entry. Example: with impressionCap 3,
                            // hits 2 passes and hits 3 fails.
                            if ((entry.hits < currentPlacement.impressionCap) &&
                                    (entry.misses < currentPlacement.actionCap)) {
                                // A later qualifying placement never replaces the first; the loop
                                // goes on only so that every placement of this kind is marked
                                // pending.
                                if(winningPlacement == null) {
                                    winningPlacement = currentPlacement;
                                }
                            }
                        } else if(winningPlacement == null) {
                            winningPlacement = currentPlacement;
                        }
                    }
                }
            }
        }

        switch (placementType) {
            case NOTIFICATION:
                if (winningPlacement != null) {
                    // The notification winner is incremented with true and the action winner below
                    // with false.
                    notificationStats.increment(winningPlacement.placementId, true);
                }

                // prune and save run even when no placement won.
                notificationStats.prune();
                notificationStats.save(preferences);
                break;

            case ACTION:
                if (winningPlacement != null) {
                    actionStats.increment(winningPlacement.placementId, false);
                }

                actionStats.prune();
                actionStats.save(preferences);
                break;

            default:
                break;
        }

        return winningPlacement;
    }

    @Override
    public void onTickFine() {
        // not used
    }

    /**
     * Each coarse tick re-evaluates placements, which also increments each winner's stats.
     */
    @Override
    public void onTickCoarse() {
        // refresh placements periodically
        refreshPlacementsNow();
    }

    /**
     * Picks the Wi-Fi or cellular interval, in seconds, depending on the current connection, and
     * sets expiresAt to now plus that many milliseconds; missing cache settings set 0, which turns
     * the refresh off. Example: a Wi-Fi interval of 300 gives now + 300000. The chosen Integer is
     * unboxed, so it must not be null.
     */
    protected void updateExpiry(Setting.CacheSettings cacheSetting, Expiry expiry) {
        long timeNow = System.currentTimeMillis();

        if (cacheSetting != null) {
            boolean isWifi = DeviceUtils.isWifi(EllaNoApp.getInstance());
            Integer period = isWifi ? cacheSetting.wifiCacheInterval : cacheSetting.cellCacheInterval;
            expiry.expiresAt = timeNow + ((long)period * 1000);
        }
        else {
            expiry.expiresAt = 0;
        }
    }

    /**
     * True only strictly after the deadline; callers check expiresAt > 0 first, because 0 would
     * always count as expired.
     */
    protected boolean isExpired(Expiry expiry) {
        long timeNow = System.currentTimeMillis();

        return expiry.expiresAt < timeNow;
    }

    /**
     * The trigger steps arrive as a TriggerStepLoader, which AssetRequestListener copies into
     * VMTriggerManager.
     */
    protected void requestLookups(Response.Listener<Object> assetRequestCompleteListener) {
        RequestManager.getInstance().getTriggerSteps(assetRequestCompleteListener);
    }

    /**
     * A null listener, as passed by refreshExpiredAssets, is replaced by a plain
     * AssetRequestListener that stores the placements without touching the chain.
     */
    protected void requestEnvironment(Response.Listener<Object> assetRequestCompleteListener) {
        Response.Listener<Object> listener = assetRequestCompleteListener == null ? new AssetRequestListener(context) : assetRequestCompleteListener;
        RequestManager.getInstance().getPlacements(listener);
    }

    public void setEnvironment(EndpointConfig environment) {
        this.environment = environment;
    }

    public EndpointConfig getEnvironment() {
        return environment;
    }

    public VMTagCollection getTagCollection() {
        return tagCollection;
    }

    /**
     * Requests one marker image for each tag item that has a marker URI, sized with the marker
     * ImageSize and passed "markers" and the key mrk:<code>, the form that onChangeEvent maps back
     * to the item. The requests are staggered by 20 × n, where n counts only the requests actually
     * made, so the third marker gets a delay of 40.
     */
    protected void cacheMarkerBitmaps() {
        VMTagCollection collection = getTagCollection();
        if(null != collection) {
            int n = 0;

            for (String key : collection.tags.keySet()) {
                if (key != null) {
                    VMTagItem tagItem = collection.tags.get(key);

                    if (tagItem == null) {
                        boolean isBeta = AppConfig.IS_BETA;
                    } else {
                        if ((tagItem.marker != null) && (tagItem.marker.imageUri != null)) {
                            ImageSize size = ImageSize.getMarker();
                            if (tagItem.marker != null) {
                                String markerUrl = tagItem.marker.imageUri;

                                if (markerUrl != null) {
                                    String imageUrl = size.resolveUrl(markerUrl);
                                    int imageTimestamp = tagItem.marker.imageHash;
                                    String pathSegment = "mrk:"+tagItem.code;
                                    long delay = 20L * n;
                                    // A width and height of 0 are passed here, unlike the channel
                                    // logos. A non-null return is applied at once, and
                                    // onChangeEvent applies bitmaps that arrive as BITMAP_RECEIVED
                                    // under the same key.
                                    Bitmap defaultBitmap = RequestManager.getInstance().loadResizedBitmap(imageUrl, imageTimestamp, "markers", pathSegment, 0, 0, delay);

                                    if (defaultBitmap != null) {
                                        tagItem.setBitmap(defaultBitmap);
                                    }

                                    n++;
                                }
                            }
                        } else {
                            boolean isBeta = AppConfig.IS_BETA;
                        }
                    }
                }
            }
        }
    }

    /**
     * With a listener, as in step 7, the tags are only stored. Without one, the shared
     * defaultListener stores them and then caches marker bitmaps on a new thread, whether or not
     * the request succeeded.
     */
    protected void requestImages(Response.Listener<Object> assetRequestCompleteListener) {
        // The ternary already substitutes defaultListener, so the block below runs only until
        // defaultListener has been created once.
        Response.Listener<Object> listener = assetRequestCompleteListener == null ? defaultListener : assetRequestCompleteListener;

        if (listener == null) {
            if (defaultListener == null) {
                defaultListener = new AssetRequestListener(context) {
                    @Override
                    public void onAssetLoaded(boolean bSuccess, ErrorResponse errorResponse) {
                        new Thread() {
                            @Override
                            public void run() {
                                cacheMarkerBitmaps();
                            }
                        }.start();
                    }
                };
            }

            listener = defaultListener;
        }

        RequestManager.getInstance().getContentTags(listener);
    }

    /**
     * Requests a square logo for each channel, nDim pixels per side read from the app's resources,
     * keyed icn:<id> and passed the channel timestamp. The delay uses the array index, so null
     * slots still push later delays up by 20. getAssetCollection() must already return a
     * repository here.
     */
    protected void refreshChannelAssets() {
        Channel[] channelArray = getAssetCollection().getChannels();

        if (channelArray != null) {
            Resources resources = SessionManager.getAppContext().getResources();
            int nDim = resources.getDimensionPixelSize(2131165376);
            for (int i = 0, n = channelArray.length; i < n; i++) {
                Channel channel = channelArray[i];
                if (channel != null) {
                    String url = GuiLayoutHelper.LOGO_40.resolveUrl(channel.logo);
                    long delay = 20L * i;
                    if (AppConfig.IS_BETA) {
                        new StringBuilder().append("[refreshChannelAssets] channelId=").append(channel.id).append("#")
                                .append(channel.timestamp).append(" at ").append(nDim).append("x").append(nDim).append(" from URL ").append(url);
                    }
                    RequestManager.getInstance().loadResizedBitmap(url, channel.timestamp, "channels", "icn:"+channel.id, nDim, nDim, delay);
                }
            }
        }
    }

    /**
     * In the chain, the step listener only stores the channel repository. A call without a
     * listener, as from refreshExpiredAssets, also refreshes the logos on a new thread once the
     * reply has been handled, success or not.
     */
    public void requestChannelAssets(Response.Listener<Object> assetRequestCompleteListener) {
        Response.Listener<Object> listener = assetRequestCompleteListener == null ? new AssetRequestListener(context) {
            @Override
            public void onAssetLoaded(boolean bSuccess, ErrorResponse errorResponse) {
                new Thread() {
                    @Override
                    public void run() {
                        refreshChannelAssets();
                    }
                }.start();
            }
        } : assetRequestCompleteListener;
        RequestManager.getInstance().getTvChannels(listener);
    }

    /**
     * Reads the title stored under optionalPackage_<index>, or null when the key is missing.
     * saveServicePackages writes these keys with each package's id, so the index is matched
     * against package ids.
     */
    public String getOptionalPackage(Context context, int positionIndex) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String key = "optionalPackage_"+positionIndex;
        String result = null;
        if (prefs.contains(key)) {
            result = prefs.getString(key, null);
        }

        return result;
    }

    /**
     * Same lookup under standardPackage_<index>.
     */
    public String getStandardPackage(Context context, int positionIndex) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String key = "standardPackage_"+positionIndex;
        String result = null;
        if (prefs.contains(key)) {
            result = prefs.getString(key, null);
        }

        return result;
    }

    /**
     * The provider code last written by putServiceProvider, or null.
     */
    public String getServiceProviderCode(Context context) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        return prefs.getString("serviceProvider", null);
    }

    /**
     * Rebuilds a provider from its stored JSON; a missing key or JSON that cannot be parsed gives
     * null.
     */
    public ServiceProvider getServiceProvider(Context context, String can) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        String key = "serviceProviderData_"+can;
        ServiceProvider result = null;

        if (prefs.contains(key)) {
            try {
                String spStr = prefs.getString(key, null);
                if(spStr != null) {
                    JSONObject jsonObject = new JSONObject(spStr);
                    result = new ServiceProvider(jsonObject);
                }
            } catch (JSONException e) {

            }
        }

        return result;
    }

    /**
     * Checks only that the key exists, not its value; null preferences give false.
     */
    public boolean hasStandardPackage(Context context, int positionIndex) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);

        if (prefs != null) {
            String key = "standardPackage_" + positionIndex;

            return prefs.contains(key);
        }

        return false;
    }

    /**
     * Writes every standard and optional package title through one editor and applies it
     * asynchronously; when a package id repeats, the last title is kept.
     */
    public void saveServicePackages(Context context, ServiceProviderPackage servicePackage) {
        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<ServicePackage> it = servicePackage.standardPackages.iterator();

        while (it.hasNext()) {
            ServicePackage element = it.next();
            String key = "standardPackage_"+element.id;
            editor.putString(key, element.title);
        }

        it = servicePackage.optionalPackages.iterator();

        while (it.hasNext()) {
            ServicePackage element = it.next();
            String key = "optionalPackage_"+element.id;
            editor.putString(key, element.title);
        }

        editor.apply();
    }

    /**
     * A null list is ignored. Each provider goes through putServiceProvider, which also sets
     * serviceProvider, so the last entry in the list becomes the selected code. Example: providers
     * A then B leave serviceProvider set to B's can.
     */
    public void saveServiceProviders(Context context, ServiceProviderList spList) {
        if(spList == null) {
            return;
        }

        SharedPreferences prefs = PrefsHelper.getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();

        Iterator<ServiceProvider> it = spList.providers.iterator();

        while(it.hasNext()) {
            putServiceProvider(editor, it.next());
        }

        editor.apply();
    }

    /**
     * Stores one provider and makes it the selected one; null is ignored.
     */
    public void saveServiceProvider(Context context, ServiceProvider sp) {
        if(sp != null) {
            SharedPreferences prefs = PrefsHelper.getPrefs(context);
            SharedPreferences.Editor editor = prefs.edit();
            putServiceProvider(editor, sp);
            editor.apply();
        }
    }
    
    /**
     * Called from the constructor.
     */
    public void registerListeners() {
        ChangeEventsManager.getInstance().addChangeListener(this);
        ChangeEventsManager.getInstance().addTickListener(this);
    }

    /**
     * Reacts by status first: while READY, a login or logout refreshes the environment; while
     * INITIALIZED, a network that becomes available again triggers VertigoUI's retry after a REST
     * error. Bitmap deliveries are handled in every status.
     */
    @Override
    public void onChangeEvent(Object baseObject, ChangeEventsManager.EventType eventType) {
        switch (status) {
            case READY: {
                switch(eventType) {
                    case USER_LOGGEDOUT:
                        // fall through
                    case USER_LOGGEDIN: {
                        refreshEnv(null, null);
                    } break;

                    case PROFILE_CHANGED: {
                    } break;

                    default: {

                    } break;
                }
            } break;

            case INITIALIZED: {
                switch(eventType) {
                    case NETWORK_CHANGED: {
                        // The payload is cast and unboxed, so NETWORK_CHANGED must carry a
                        // non-null Boolean.
                        boolean available = (boolean)baseObject;
                        if(available) {
                            boolean isBeta = AppConfig.IS_BETA;
                            VertigoUI.getInstance().retryAfterRestError();
                        }
                    } break;

                    default: {

                    } break;
                }
            } break;

            case NOTREADY: {
            } break;

            default: {
            } break;
        }

        switch(eventType) {
            case BITMAP_RECEIVED: {
                if(baseObject instanceof ChangeEventsManager.BitmapData) {
                    ChangeEventsManager.BitmapData data = (ChangeEventsManager.BitmapData)baseObject;
                    String key = data.key;
                    // Marker keys are "mrk:" followed by the tag code, as built in
                    // cacheMarkerBitmaps; substring(4) removes the prefix, so mrk:abc gives abc.
                    // getTagCollection() must be non-null whenever such a bitmap arrives.
                    if(key.startsWith("mrk:")) {
                        Bitmap bitmap = data.bitmap;
                        if(bitmap != null) {
                            String collectableId = key.substring(4);
                            VMTagItem item = getTagCollection().findItem(collectableId);
                            if(item != null) {
                                item.setBitmap(bitmap);
                            }
                        }
                    } else if(key.startsWith("icn:")) {
                        String channelCode = key.substring(4);
                    }
                }
            } break;

            default: {

            } break;
        }
    }

    /**
     * Increments the placement's notification counter with the given flag and saves the stats
     * straight away; updateBannerPlacement does the same for banners.
     */
    public void updateNotificationPlacement(PlacementElement element, boolean hit) {
        notificationStats.increment(element.placementId, hit);
        notificationStats.save(preferences);
    }

    public void updateBannerPlacement(PlacementElement element, boolean hit) {
        bannerStats.increment(element.placementId, hit);
        bannerStats.save(preferences);
    }

    /**
     * Replaces settings with an empty ConfigStore, then fills it from the bundled asset, read in
     * 32768-character chunks. An IOException is logged and returns false, leaving the empty store
     * in place; context must be non-null.
     */
    public boolean loadInitialSettings(Context context) {
        settings = null;
        settings = new ConfigStore();
        String fileName = "initial_app_settings.json";
        try {
            InputStream stream = context.getAssets().open(fileName);

            if (stream != null) {
                StringBuilder builder = new StringBuilder();
                InputStreamReader leemte = new InputStreamReader(stream);
                char[] buffer = new char[32768];

                int count;

                while((count = leemte.read(buffer)) != -1) {
                    builder.append(buffer, 0, count);
                }

                // The reader is closed before the stream it wraps.
                leemte.close();
                stream.close();

                String json = builder.toString();
                initialiseSettingsFromString(json);
                return true;
            }
        } catch (IOException e) {
            CrashlyticsLogger.logError(TAG, "[initialSettings] Settings could not be read!", e);
        }

        return false;
    }

    /**
     * settings must be non-null. Besides storing it, this presets the banner service when one is
     * given, updates the access levels, restarts all four expiry timers and broadcasts
     * SETTINGS_REFRESHED. Any settings reply, at start-up or on refresh, therefore reschedules
     * every periodic refresh.
     */
    public void applySettings(ConfigStore settings) {
        this.settings = settings;
        String service = this.settings.getDefaultBannerService();
        
        // preset with properties from settings
        if(service != null) {
            BannerManager.getInstance().configure(DebugFlags.getDefaultSiteCode(), service, null, true);
        }

        AppConfig.accessLevels.updateFrom(this.settings);
        
        // Each timer restarts from now, replacing whatever schedule it had.
        updateExpiry(this.settings.getTagsRequest(), assetsExpiry);
        updateExpiry(this.settings.getSettingsRequest(), configExpiry);
        updateExpiry(this.settings.getPlacementsRequest(), profileExpiry);
        updateExpiry(this.settings.getChannelsRequest(), serviceExpiry);
        ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.SETTINGS_REFRESHED, null);
    }

    /**
     * Also dispatches the current step at once, so calling it is enough to start or resume the
     * chain.
     */
    public void setCallback(StepCallback callback) {
        stepCallback = callback;
        processNextStep();
    }

    /**
     * Restarts the whole chain from the configure request and leaves status unchanged.
     */
    public void resetAndProcess() {
        boolean isBeta = AppConfig.IS_BETA;
        requestStep = 0;
        processNextStep();
    }

    /**
     * Only while READY: each timer that is set and has passed is rescheduled first and its request
     * is then sent without a listener, so the replies update the stores without touching the step
     * chain. Because rescheduling comes first, a failed request waits for the next interval.
     */
    public void refreshExpiredAssets() {
        if(status == ManagerStatus.READY) {
            if((assetsExpiry.expiresAt > 0) && isExpired(assetsExpiry)) {
                updateExpiry(settings.getTagsRequest(), assetsExpiry);
                requestImages(null);
            }

            if((configExpiry.expiresAt > 0) && isExpired(configExpiry)) {
                updateExpiry(settings.getSettingsRequest(), configExpiry);
                requestSettings(null);
            }

            if((profileExpiry.expiresAt > 0) && isExpired(profileExpiry)) {
                updateExpiry(settings.getPlacementsRequest(), profileExpiry);
                requestEnvironment(null);
            }

            if((serviceExpiry.expiresAt > 0) && isExpired(serviceExpiry)) {
                updateExpiry(settings.getChannelsRequest(), serviceExpiry);
                requestChannelAssets(null);
            }
        }
    }

    /**
     * A null listener is replaced by a plain AssetRequestListener, whose ConfigStore reply goes
     * through applySettings and so restarts the expiry timers.
     */
    protected void requestSettings(Response.Listener<Object> assetRequestCompleteListener) {
        Response.Listener<Object> listener = assetRequestCompleteListener == null ? new AssetRequestListener(context) : assetRequestCompleteListener;
        RequestManager.getInstance().getSettings(listener);
    }

    /**
     * Writes the provider's JSON under serviceProviderData_<can> and marks its can as selected; a
     * null provider writes nothing, and the editor is not applied here.
     */
    public void putServiceProvider(SharedPreferences.Editor editor, ServiceProvider element) {
        String key;

        if(element != null) {
            key = "serviceProviderData_" + element.can;
            editor.putString(key, element.toJSONString());
            editor.putString("serviceProvider", element.can);
        }
    }

    /**
     * Prepares a new chain without starting it; the next processNextStep, reached through
     * setCallback or retryRequests, begins at step 0.
     */
    public void reset() {
        requestStep = 0;
        status = ManagerStatus.INITIALIZED;
    }

    public boolean isContextSet() {
        return context != null;
    }

    /**
     * Only rewinds the step; status and initialised keep their values.
     */
    public void resetStep() {
        boolean isBeta = AppConfig.IS_BETA;
        requestStep = 0;
    }

    /**
     * False while no repository is stored or it holds no channels.
     */
    public boolean hasAssets() {
        return assetCollection != null && assetCollection.getChannelCount() > 0;
    }

    public void setPlacementsActive(boolean active) {
        placementsActive = active;
    }

    /**
     * With immediate set, a non-null source is evaluated at once, which may dispatch placement
     * events; a null source makes the placement getters return null.
     */
    public void setPlacementSource(PlacementConfig source, boolean immediate) {
        placementSource = source;

        if ((immediate) && (placementSource != null)) {
            refreshPlacements(false);
        }
    }

    public SerializedStatEntry getNotificationStats(String placementId) {
        return (SerializedStatEntry)notificationStats.find(placementId);
    }

    /**
     * All stats saves in this class go to this preferences object, and all three counters are
     * loaded from it here.
     */
    public void setPreferences(SharedPreferences preferences) {
        this.preferences = preferences;
        notificationStats.load(this.preferences);
        bannerStats.load(this.preferences);
        actionStats.load(this.preferences);
    }

    /**
     * Chooses among banner placements whose zone and site codes equal zoneCode and networkCode and
     * whose period contains now, in seconds. Here a cap of 0 means unlimited; otherwise misses
     * must stay below actionCap and hits below impressionCap. Among those that qualify, the latest
     * period.start wins and ties keep the earlier one. Nothing is incremented;
     * updateBannerPlacement does that. Example: qualifying starts of 100 and 200 return the one
     * with 200.
     */
    public PlacementElement getActiveBannerPlacement(String networkCode, String zoneCode) {
        PlacementElement result = null;

        if ((placementSource == null) || (placementSource.size() == 0)) {
            boolean isBeta = AppConfig.IS_BETA;
            return null;
        }

        if (bannerStats == null) {
            throw new RuntimeException("mBannerPlacementStats is null!");
        } else {
            // Loads the banner stats here when setPreferences has not yet done so.
            if (!bannerStats.isLoaded()) {
                bannerStats.load(preferences);
            }

            bannerStats.beginPending();
        }

        // Unlike getActivePlacement, this list is not checked for null, so PlacementConfig must
        // return one and every element in it must be non-null.
        List<PlacementElement> placementList = placementSource.getPlacements();
        long now = System.currentTimeMillis() / 1000;
        int placementCount = placementList.size();

        for(int i = 0; i < placementCount; i++) {
            PlacementElement placement = placementList.get(i);

            if (placement.hasBanner()) {
                PlacementElement.BannerValue value = placement.getBannerValue();
                boolean isOk = false;
                StatEntry entry = null;

                // there is a match if the zoneCode and networkCode match, and if the period matches the current date
                if (value.zoneCode.equals(zoneCode) && value.siteCode.equals(networkCode)) {
                    if (placement.period.contains(now)) {
                        isOk = true;
                    }
                }

                if (isOk)  {
                    bannerStats.addPending(placement.placementId);
                    entry = (SerializedStatEntry)bannerStats.find(placement.placementId);

                    // if the stats still permit showing this ad...
                    if (entry != null) {
                        // Example: actionCap 0 and impressionCap 5 with hits 5 is rejected, and
                        // with hits 4 it passes.
                        isOk = !(((placement.actionCap > 0) && (entry.misses >= placement.actionCap)) ||
                                ((placement.impressionCap > 0) && (entry.hits >= placement.impressionCap)));
                    } else {
                        isOk = true;
                    }

                    // if a new winning placement was found after the impression check
                    if (isOk && ((result == null) || (result.period.start < placement.period.start))) {
                        result = placement;
                    }
                } else {
                    boolean isTestBuild = AppConfig.IS_TEST_BUILD;

                    // Banners that do not match are still marked pending, so every banner
                    // placement is marked before prune.
                    bannerStats.addPending(placement.placementId);
                }
            }
        }

        bannerStats.prune();
        bannerStats.save(preferences);

        return result;
    }

    /**
     * Handles the clear, restart and adsite actions. Only a recognised clear target returns true;
     * restart and adsite act and restart the app but return false, as do unknown actions. Each
     * clear helper does nothing unless status is READY, but restartApp runs regardless.
     */
    public boolean processActionUrl(final String action, final List<String> params) {
        if (action != null) {
            if (action.equals("clear") && params != null && params.size() > 0) {
                final String param = params.get(0);

                // A switch on a String throws NullPointerException for null, so the first
                // parameter must be non-null.
                switch (param) {
                    case "images": {
                        clearProgramCache(false);
                        VertigoUI.getInstance().restartApp();
                        return true;
                    }
                    case "lookup": {
                        clearProgramCache(false);
                        clearConfigCache();
                        clearLookupCache(false);
                        VertigoUI.getInstance().restartApp();
                        return true;
                    }
                    case "profile":
                    // clearAllCaches restarts the app itself and does nothing at all unless READY.
                    case "all": {
                        clearAllCaches(false);
                        return true;
                    }
                    case "cache": {
                        clearConfigCache();
                        clearProgramCache(false);
                        VertigoUI.getInstance().restartApp();
                        return true;
                    }
                    case "magazines": {
                        clearConfigCache();
                        clearMagazineCache();
                        clearProgramCache(false);
                        clearLookupCache(false);
                        VertigoUI.getInstance().restartApp();
                        return true;
                    }
                    default:
                        break;
                }
            } else if (action.equals("restart")) {
                // Set before restarting so that replies during the next start-up take the
                // INITIALIZED branch of completeAssetRequest.
                status = ManagerStatus.INITIALIZED;
                VertigoUI.getInstance().restartApp();
            } else if (action.equals("adsite")) {
                String adsite = null;

                if (params != null && params.size() > 0) {
                    adsite = params.get(0);

                    if (adsite == null || adsite.isEmpty()) {
                        adsite = null;
                    }
                }

                // A missing or empty first parameter clears the preferred site instead of setting
                // one.
                if (adsite != null) {
                    BannerManager.getInstance().setPreferredAdSite(adsite);
                } else {
                    BannerManager.getInstance().clearPreferredSite();
                }

                // The lookup caches are cleared after the ad site changes, and then the app
                // restarts.
                clearLookupCache(false);
                VertigoUI.getInstance().restartApp();
            }
        } else {
            CrashlyticsLogger.logWarning(TAG, "[processAppUrl] The baseAction is null!");
        }

        return false;
    }

    /**
     * Empties only in-memory caches; other ImageSource cache types and files on disk are left
     * alone.
     */
    private void evictCache(ImageSource imageSource) {
        if (imageSource != null) {
            ImageSource.Cache imageCache = imageSource.getCache();

            if (imageCache instanceof MemoryCache) {
                ((MemoryCache) imageCache).evictAll();
            }
        }
    }

    /**
     * Resolves each name under the context's cache directory, so context must be set; names that
     * are not directories are skipped.
     */
    private void clearCacheDirs(String dirNames[]) {
        File dir;

        for (String dirName : dirNames) {
            dir = new File(context.getCacheDir(), dirName);

            if (dir.isDirectory()) {
                deleteRecursively(dir);
            }
        }
    }

    // deletes plain files and the contents of directories; the directories themselves are kept
    private boolean deleteRecursively(File file) {
        if (file != null) {
            if (!file.isDirectory()) {
                return file.delete();
            }

            String children[] = file.list();

            // Stops at the first child that fails to delete and reports false, leaving the
            // remaining children untouched.
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(file, children[i]));
                if (!success) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Only while READY: clears the config, program, lookup and magazine caches, then restarts the
     * app. The helpers get false, so none of them starts the chain again before the restart.
     */
    public void clearAllCaches(boolean reinitialise) {
        if (ManagerStatus.READY != status) {
            return;
        }

        clearConfigCache();
        clearProgramCache(false);

        clearLookupCache(false);
        clearMagazineCache();

        VertigoUI.getInstance().restartApp();
    }

    /**
     * Clears the magazines cache directory through clearCacheDirs.
     */
    public void clearMagazineCache() {
        if (ManagerStatus.READY != status) {
            return;
        }

        clearCacheDirs(new String[]{"magazines"});

    }

    /**
     * Evicts the in-memory programs cache and clears the programs cache directory. With
     * reinitialise, initialise starts a new chain from step 1 without a callback, which happens
     * only after initialised has been cleared, for example once READY.
     */
    public void clearProgramCache(boolean reinitialise) {
        if (ManagerStatus.READY != status) {
            return;
        }

        ImageSource imageSource = EllaNoApp.getInstance().getProgramsCache();

        if (imageSource != null) {
            ImageSource.Cache imageCache = imageSource.getCache();

            if (imageCache instanceof MemoryCache) {
                ((MemoryCache) imageCache).evictAll();
            }
        }

        DeviceUtils.clearCacheDir(context, "programs");

        if (reinitialise) {
            initialise(null);
        }
    }

    /**
     * Evicts the markers, channels and programs memory caches and clears four cache directories;
     * reinitialise behaves as in clearProgramCache.
     */
    public void clearLookupCache(boolean reinitialise) {
        if (ManagerStatus.READY != status) {
            return;
        }

        evictCache(EllaNoApp.getInstance().getMarkersCache());
        evictCache(EllaNoApp.getInstance().getChannelsCache());
        evictCache(EllaNoApp.getInstance().getProgramsCache());

        DeviceUtils.clearCacheDir(context, "channels");
        DeviceUtils.clearCacheDir(context, "programs");
        DeviceUtils.clearCacheDir(context, "markers");
        DeviceUtils.clearCacheDir(context, "lookups");

        if (reinitialise) {
            initialise(null);
        }

    }

    /**
     * Clears config, req and grid, and also programs, which clearProgramCache clears as well.
     */
    public void clearConfigCache() {
        if (ManagerStatus.READY != status) {
            return;
        }

        DeviceUtils.clearCacheDir(context, "config");
        DeviceUtils.clearCacheDir(context, "req");
        DeviceUtils.clearCacheDir(context, "grid");

        DeviceUtils.clearCacheDir(context, "programs");
    }

}
