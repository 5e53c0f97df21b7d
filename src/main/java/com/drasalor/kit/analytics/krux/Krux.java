/*
 * Krux analytics backend: initialize reads the config id and the Glimr flag from the properties,
 * sets up the segment store, registers one mapper per supported event class and starts the SDK
 * with a callback that stores audience segments. send looks up the mapper for the event's exact
 * class, gives it the current user id and referrer, and passes the resulting payload to the SDK.
 * getSegments returns the last segments received, or those stored by KruxPreferences from an
 * earlier run. When enabled and on the classpath, Glimr is started with a callback bound to this
 * backend.
 */
package com.drasalor.kit.analytics.krux;

import android.content.Context;
import android.text.TextUtils;

import com.drasalor.kit.analytics.base.backend.AbstractBackend;
import com.drasalor.kit.analytics.base.backend.Backend;
import com.drasalor.kit.analytics.base.backend.BackendType;
import com.drasalor.kit.analytics.base.events.ApplyJobEvent;
import com.drasalor.kit.analytics.base.events.ArticleView;
import com.drasalor.kit.analytics.base.events.ContactSellerEvent;
import com.drasalor.kit.analytics.base.events.Event;
import com.drasalor.kit.analytics.base.events.SearchView;
import com.drasalor.kit.analytics.base.events.SectionView;
import com.drasalor.kit.base.ConsentHolder;
import com.drasalor.kit.base.DKLogger;
import com.drasalor.kit.glimr.GlimrManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;

import callback.KruxGlimrCallback;

public class Krux extends AbstractBackend {

    private com.krux.androidsdk.aggregator.d_2 aggregator;
    private Context context;
    private String configId;
    /**
     * Keyed by exact event class; filled by registerMappers during initialize, so send needs
     * initialize to have run first.
     */
    private Map<Class<? extends Event>, EventMapper<? extends Event>> eventMappers;
    /**
     * Last segments from the SDK callback; null until a non-empty response arrives.
     */
    private String[] segments;

    /**
     * Read from the "useGlimr" property and set back to false if the Glimr classes cannot be
     * loaded.
     */
    private boolean useGlimr = false;

    public Krux(){
        super(BackendType.KRUX.getDefaultPropertyName());
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.KRUX;
    }

    @Override
    public Backend initialize(Context context) throws Backend.BackEndInitializationException {
        this.context = context;
        // A missing properties file or an empty configId ends initialization with an exception,
        // before any SDK or Glimr setup.
        Properties properties = getProperties(context);
        if (properties == null) {
            throw new Backend.BackEndInitializationException(propertyFileName + " could not be found.");
        }

        String configId = properties.getProperty("configId");
        if (TextUtils.isEmpty(configId)) {
            throw new Backend.BackEndInitializationException("configId not set in assets/krux.properties");
        }

        // Boolean.valueOf is true only for "true" in any letter case; any other value, or no
        // value, turns Glimr off.
        useGlimr = Boolean.valueOf(properties.getProperty("useGlimr", "false"));
        // This path always uses no SDK preferences and strict mode off.
        initialize(context, configId, null, false);
        return this;
    }

    private void initialize(Context context, String configId, com.krux.androidsdk.aggregator.b_2 preferences, boolean strictMode) {
        this.context = context;
        this.configId = configId;
        // The store is set up before the SDK is started, so segments that arrive in the callback
        // can be saved.
        KruxPreferences.getInstance().init(context);
        registerMappers(strictMode);
        // The lambda forwards each raw segment string from the SDK to onSegmentsReceived; it is
        // also kept in aggregator.
        com.krux.androidsdk.aggregator.c_2.b(context, configId, aggregator = rawSegments -> onSegmentsReceived(rawSegments),
                ConsentHolder.consent, preferences);
        setInitialized(true);

        // Verify the Glimr module is on the classpath
        if(useGlimr){
            try {
                // Referencing GlimrManager.class can itself throw NoClassDefFoundError when the
                // module is absent, which is why both that error and ClassNotFoundException are
                // caught and both switch Glimr off.
                Class.forName(GlimrManager.class.getName());
            } catch (ClassNotFoundException e) {
                DKLogger.logException(DKLogger.LogType.ERROR, "DPGKit Glimr cannot be found on path. Add it to your dependencies", e);
                useGlimr = false;
            } catch (NoClassDefFoundError e) {
                DKLogger.log(DKLogger.LogType.ERROR, "DPGKit Glimr cannot be found on path. Add it to your dependencies");
                useGlimr = false;
            }
        }

        // Set up Glimr
        if (useGlimr) {
            GlimrManager manager = GlimrManager.getInstance();
            manager.addGlimrCallback(new KruxGlimrCallback(this));
            manager.startCollectData(context);
        }

        logDebug("KIT.Krux", "Krux initialized successfully with:");
        logDebug("KIT.Krux", "\tConfigId: " + configId);
        logDebug("KIT.Krux", "\tStrict mode: " + strictMode);
    }

    private void onSegmentsReceived(String raw) {
        if (TextUtils.isEmpty(raw)) {
            DKLogger.log(DKLogger.LogType.DEBUG, "Krux callback got response but value is empty.");
            return;
        }

        // A response of "a,b,c" gives ["a","b","c"], kept in memory and also stored for later
        // runs; an empty response keeps the previous segments.
        segments = raw.split(",");
        KruxPreferences.getInstance().saveSegments(segments);
    }

    /**
     * Each supported event class gets one mapper instance, reused for every send of that class.
     */
    private void registerMappers(boolean strict) {
        eventMappers = new HashMap<>();
        eventMappers.put(ArticleView.class, new ArticleViewMapper(strict));
        eventMappers.put(SectionView.class, new SectionViewMapper(strict));
        eventMappers.put(SearchView.class, new SearchViewMapper(strict));
        eventMappers.put(ContactSellerEvent.class, new ContactSellerMapper(strict));
        eventMappers.put(ApplyJobEvent.class, new ApplyJobMapper(strict));
    }

    @Override
    public void send(Event event) throws JSONException {
        if (!canSend(event)) {
            return;
        }

        // The lookup uses the exact runtime class, so a subclass of a registered event finds no
        // mapper and is logged as unsupported.
        EventMapper<Event> eventMapper = (EventMapper<Event>) eventMappers.get(event.getClass());
        if (eventMapper == null) {
            DKLogger.log(DKLogger.LogType.ERROR, "The provided event is not supported by Krux: " + event.getClass());
            return;
        }

        // The shared mapper is updated before toPayload, so the user bundle carries the current
        // user id and the referrer as "saID".
        eventMapper.setUserId(userId);
        eventMapper.setSessionId(referrer);

        EventPayload payload = eventMapper.toPayload(event);
        com.krux.androidsdk.aggregator.c_2.c(payload.getEventName(), payload.getEventBundle(), payload.getUserBundle());
    }

    /**
     * Fetches the audience segments results, retrieved through the Krux SDK.
     *
     * @return Array of segments.
     */
    public String[] getSegments() {
        // Falls back to the stored segments when none have arrived in this session; the stored
        // copy comes from a set, so its order may differ and duplicates are gone.
        if (segments == null || segments.length == 0) {
            segments = KruxPreferences.getInstance().getSegments();
        }
        return segments;
    }

    public static class Builder {

        private Context context;

        private boolean strict = false;

        public Builder(Context context) {
            this.context = context;
        }

    }

}
