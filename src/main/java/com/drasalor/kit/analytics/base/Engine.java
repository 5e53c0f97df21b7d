/*
 * Collects analytics events from any thread into a static queue and dispatches them, on the
 * engine's own thread, to every backend created at start-up. initWithBackends creates the engine,
 * reads stored login data and builds the backends. It then runs loadConfig, which reads the option
 * defaults from assets, starts the thread and posts the dispatcher loop. Three opt settings live
 * in default SharedPreferences and are mirrored into volatile flags that gate sending, location
 * use and the device id. RATAS is requested at start, on location updates and on some option or
 * login changes, and the returned ad key is handed to AdKeyListener instances.
 */
package com.drasalor.kit.analytics.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import app.util.AssetProperties;

import com.drasalor.kit.analytics.base.backend.AbstractBackend;
import com.drasalor.kit.analytics.base.backend.Backend;
import com.drasalor.kit.analytics.base.backend.Backend.BackEndInitializationException;
import com.drasalor.kit.analytics.base.backend.BackendType;
import com.drasalor.kit.analytics.base.events.Event;
import com.drasalor.kit.analytics.base.events.SettingChangedEvent;
import com.drasalor.kit.base.DKLogger;
import com.drasalor.kit.base.DKLogger.LogType;
import com.drasalor.kit.base.ratas.RatasConnector;
import com.drasalor.kit.base.util.LocationCollector;
import com.drasalor.kit.base.util.LocationCollector.LocationCollectorInitializationException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Single analytics engine on a lowest-priority HandlerThread. The static instance is created by
 * initWithBackends. send, sendEvent and the login updates check for it, while the other static
 * entry points dereference it directly, so they need init first.
 */
public class Engine extends HandlerThread {

	/**
	 * Opt setting values
	 */
	public enum OptOption {
		/**
		 * The value is the option name carried in the SettingChangedEvent; OPT_ALL is never stored
		 * or sent itself, since setOptOption expands it into the other three options.
		 */
		OPT_DATA("all"),
		OPT_LOCATION("location"),
		OPT_DEVICE_ID("deviceid"),
		OPT_ALL("");
		
		String value;
		
		OptOption(String name) {
			this.value = name;
		}
		
		public String getValue() {
			return value;
		}
	}
	
	/**
	 * AnalyticsPrefs stores these by ordinal, so the constant order is part of the saved data.
	 */
	public enum LoginType {
		LOGIN_TYPE_NONE,
		LOGIN_TYPE_SHOGUN,
		LOGIN_TYPE_USERNAME,
		LOGIN_TYPE_GIGYA,
		LOGIN_TYPE_OTHER
	}
	
	
	
	/**
	 * Whether RATAS data is requested.
	 */
	public static boolean ratasEnabled = true;
	
	/**
	 * Set by initWithBackends, and reset to null when loadConfig fails or the dispatcher shuts
	 * down.
	 */
	private static Engine instance;
	/**
	 * Serves both as the Runnable run on the engine thread and as the monitor that sendEvent
	 * notifies and waits on.
	 */
	private final EventDispatcher dispatcher = new EventDispatcher();
	private Handler handler;
	
	/**
	 * Holds only backends that were created without error, keyed by the requested type.
	 */
	private Map<BackendType, Backend> backends;
	private String ratasToken;
	private String ratasUrl;
	private volatile boolean running = true;
	private Context context;
	private  RatasConnector ratasConnector;
	private String adKey;
	private String deviceId;
	
	/**
	 * Only the "adkv" key is used: its data becomes adKey and is passed to every registered
	 * listener, while other keys are ignored.
	 */
	private static RatasConnector.ResultListener ratasCallback = new RatasConnector.ResultListener() {
		
		@Override
		public void onResult(String key, String data) {
			if ("adkv".equals(key)) {
				instance.adKey = data;
				for (AdKeyListener listener : instance.keyListeners) {
					listener.onAdKeyChanged(data);
				}
			}
		}
	};
	
	/**
	 * Volatile because option setters write them on caller threads while sendEvent and the engine
	 * thread read them.
	 */
	private volatile boolean dataEnabled = true;
	private volatile boolean locationEnabled = true;
	private volatile boolean deviceIdEnabled = true;
	
	/**
	 * Cached copies of the stored login and company ad id, loaded in initWithBackends and pushed
	 * to backends before each event.
	 */
	private String loginId = "";
	private LoginType loginType = LoginType.LOGIN_TYPE_NONE;
	private String companyAdId = "";
	
	/**
	 * Every location update triggers a new RATAS request, which then includes the fresh location.
	 */
	private static LocationCollector.LocationUpdateListener locationListener = new LocationCollector.LocationUpdateListener() {
		
		@Override
		public void onLocation(Location location) {
			requestRatas();
		}
	};
	
	/**
	 * Shared by producers in sendEvent and by the dispatcher; every access locks on the list
	 * itself.
	 */
	private static final LinkedList<Event> eventQueue = new LinkedList<Event>();
	/**
	 * Not final: readOptionSetting may replace a key with a name from the property file, and all
	 * later reads and writes use the replaced name.
	 */
	private static String dataOptKey = "setting.sending.enabled";
	private static String locationOptKey = "setting.location.enabled";
	private static String deviceIdOptKey = "setting.deviceId.enabled";

	private List<AdKeyListener> keyListeners = new ArrayList<AdKeyListener>();

	private static int counter = 0;

	/**
	 * This is a callback used to react to changes in options.
	 */
	private static SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		
		// Built on each call so that keys replaced by readOptionSetting are watched.
		private List<String> watchedKeys() {
			return Arrays.asList(dataOptKey, locationOptKey, deviceIdOptKey);
		}
		
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			if (!watchedKeys().contains(key)) {
				return;
			}
			
			// If the key was removed, getBoolean falls back to true.
			boolean enabled = sharedPreferences.getBoolean(key, true);
			// The comparison prevents a loop: setOptOption updates the flag before writing the
			// preference, so the change it causes here finds equal values and does nothing.
			if (key.equals(dataOptKey) && enabled != instance.dataEnabled) {
				setOptOption(OptOption.OPT_DATA, enabled);
			}
			if (key.equals(locationOptKey) && enabled != instance.locationEnabled) {
				setOptOption(OptOption.OPT_LOCATION, enabled);
			}
			if (key.equals(deviceIdOptKey) && enabled != instance.deviceIdEnabled) {
				setOptOption(OptOption.OPT_DEVICE_ID, enabled);
			}
		}
	};
	
	/**
	 * Named, lowest-priority thread that is not started until loadConfig.
	 */
	private Engine() {
		super("DKIT.Analytics.Engine", Process.THREAD_PRIORITY_LOWEST);
	}
	
	
	/**
	 * Creates a Backend instance from an enum type of implemented backends. The available values
	 * are defined in {@link BackendType}.
	 * 
	 * @param context the Android context
	 * @param type the backend type
	 * 
	 * @throws BackEndInitializationException if the backend could not be created
	 *         or any of the required initialization parameters could not be read
	 *         or there was a failure to initialize from parameters specific for each backend
	 */
	public static Backend createBackend(Context context, BackendType type)
			throws BackEndInitializationException {
		return createBackendFor(context, type, null);
	}
	
	/**
	 * Creates a new backend for a certain backend enum type and initializes it from a named property file.
	 * 
	 * @param context the Android context
	 * @param type the backend type defined in {@link BackendType}
	 * @param propertyFileName the name of the property file where additional parameters for initialization are defined
	 * 
	 * @return an instance of the requested Backend, or null for {@link BackendType#ALL} or a type without class name
	 * 
	 * @throws BackEndInitializationException if the backend could not be created
	 */
	public static Backend createBackendFor(Context context, BackendType type, String propertyFileName)
			throws BackEndInitializationException {
		// Other types are instantiated by class name through AbstractBackend, with the given
		// property file name.
		if (type != BackendType.ALL && !TextUtils.isEmpty(type.getClassName())) {
			return AbstractBackend.createBackend(context, type.getClassName(), propertyFileName);
		}
		return null;
	}
	
	/**
	 * Starts a fresh map on every call, even for null types. A type that fails to build is logged
	 * and skipped so the rest still load; for example, if one of three types throws, two entries
	 * are stored.
	 */
	private static void initBackends(BackendType[] types) {
		instance.backends = new HashMap<BackendType, Backend>();
		if (types == null) {
			return;
		}
		for (BackendType type : types) {
			try {
				Backend backend = createBackend(instance.context, type);
				if (backend == null) {
					continue;
				}
				instance.backends.put(type, backend);
			} catch (BackEndInitializationException e) {
				DKLogger.logException(LogType.ERROR, "Failed to initialize backend.", e);
			}
			
		}
	}

	/**
	 * Initializes all Backends defined in {@link BackendType} from properties in property file.
	 * 
	 * @param context the Android context
	 * 
	 * @throws BackEndInitializationException if the property file could not be read.
	 */
	public static void init(Context context) throws BackEndInitializationException {
		// BackendType.values() includes ALL, which createBackendFor turns into null and
		// initBackends skips.
		initWithBackends(context, BackendType.values());
	}
	
	public static void initWithBackends(Context context, BackendType... types) throws BackEndInitializationException {
		// Only the first successful call has effect; later calls, even with other types, are ignored.
		if (instance == null) {
			// Assigned first because the helpers below all read the static field.
			instance = new Engine();
			
			instance.context = context;
			instance.ratasConnector = new RatasConnector();
			
			// Preferences must be initialized before the stored login values are read, or the
			// getters return defaults.
			AnalyticsPrefs.getInstance().init(context);
			instance.loginId = AnalyticsPrefs.getInstance().getLoginId();
			instance.loginType = AnalyticsPrefs.getInstance().getLoginType();
			instance.companyAdId = AnalyticsPrefs.getInstance().getCompanyAdId();
			
			// Backends must exist before loadConfig, which enables or disables them. If loadConfig
			// throws, instance is cleared so a later call can try again.
			initBackends(types);
			try {
				loadConfig(context);
			} catch (BackEndInitializationException e) {
				instance = null;
				throw e;
			}
		}
	}
	
	private static void loadConfig(Context context) throws BackEndInitializationException {
        
    	Properties properties = null;
    	// A read failure is logged and left to the null check below, so it surfaces as
    	// BackEndInitializationException.
    	try {
    		properties = AssetProperties.loadProperties("DPGKit.properties", instance.context);
    	} catch (IOException e) {
    		DKLogger.logException(LogType.ERROR, "Failed to open DPGKit.properties property file", e);
    	}
        
    	if (properties == null) {
    		throw new BackEndInitializationException("Could not read assets/DPGKit.properties");
    	}
    	
    	// Literal property names are used because these very calls may replace the key fields.
    	// Example: setting.location.enabled=TRUE gives a default of true, while
    	// setting.location.enabled=myKey renames locationOptKey to myKey and keeps the default
    	// false.
    	boolean defaultDataOpt = readOptionSetting(properties.getProperty("setting.sending.enabled"), OptOption.OPT_DATA, true);
    	boolean defaultLocOpt = readOptionSetting(properties.getProperty("setting.location.enabled"), OptOption.OPT_LOCATION, false);
    	boolean defaultDeviceIdOpt = readOptionSetting(properties.getProperty("setting.deviceId.enabled"), OptOption.OPT_DEVICE_ID, true);
    	
    	// Without a URL in the property file, RATAS is asked at the collector (setting ellano.collector.url).
    	instance.ratasUrl = properties.getProperty("setting.ratas.url",
    			System.getProperty("ellano.collector.url", "http://127.0.0.1:8185") + "/ratas/");
    	// A value the user already stored overrides the property default; these reads come after
    	// readOptionSetting so any renamed keys are used.
    	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	instance.locationEnabled = preferences.getBoolean(locationOptKey, defaultLocOpt);
    	instance.dataEnabled = preferences.getBoolean(dataOptKey, defaultDataOpt);
    	instance.deviceIdEnabled = preferences.getBoolean(deviceIdOptKey, defaultDeviceIdOpt);
    	
    	// With the device id option off, deviceId stays null and is passed as null to RATAS
    	// requests.
    	if (instance.deviceIdEnabled) {
    		instance.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    	}
    	// SharedPreferences keeps listeners only weakly, so the static prefListener field is what
    	// keeps this callback alive.
    	preferences.registerOnSharedPreferenceChangeListener(prefListener);
    	
    	// The thread must be started before getLooper, which waits for the looper to exist. The
    	// dispatcher is posted once, and its loop then occupies the thread.
    	instance.start();
    	instance.handler = new Handler(instance.getLooper());
    	instance.handler.post(instance.dispatcher);
    	
    	// Backend enabled state follows the device id option, here and again before each event in
    	// dispatchEvent.
    	for (Backend backend : instance.backends.values()) {
    		if (!(backend instanceof AbstractBackend)) {
    			continue;
    		}
    		((AbstractBackend) backend).setEnabled(instance.deviceIdEnabled);
    	}
    	
    	// Location errors are only logged, so the engine still runs without a collector.
    	LocationCollector.init(instance.context);
    	try {
    		LocationCollector.getInstance().addListener(locationListener);
        	LocationCollector.getInstance().setEnabled(instance.locationEnabled);
    	} catch (LocationCollectorInitializationException e) {
    		DKLogger.logException(LogType.ERROR, "Failed to initialize location collector", e);
    	}
    	
    	// First RATAS request, made after the flags, device id and location state are set.
    	requestRatas();
	}
	
	public static void setOptOption(OptOption option, boolean enable) {
		// check for opt-all
		if (option == OptOption.OPT_ALL) {
			setAllOptions(enable);
			return;
		}
		
		// trying to update an unchanged option value
		if (option == OptOption.OPT_DATA && enable == instance.dataEnabled) {
			return;
		}
		// The flag is set before the preference is written, so prefListener sees no difference and
		// does not call back in.
		applyOption(option, enable);
		String optKey = getOptKey(option);
		if (TextUtils.isEmpty(optKey)) {
			return;
		}
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(instance.context).edit();
		edit.putBoolean(optKey, enable);
		edit.apply();
		
		// With data sending on, every change is reported. Enabling OPT_DATA also reports itself,
		// because applyOption has already set dataEnabled to true before send checks it.
		if (instance.dataEnabled || option == OptOption.OPT_DATA) {
			sendOptEvent(option, enable);
		}

		if (option == OptOption.OPT_LOCATION) {
			setLocationCollection(enable);
		}
		
		if (option == OptOption.OPT_DEVICE_ID) {
			instance.deviceId = enable
					? Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ANDROID_ID)
					: null;
		}
		
		// A device id change or turning location off alters the opt-out list, so RATAS is asked
		// again. Turning location on relies on locationListener to request RATAS on the next
		// update.
		if (option == OptOption.OPT_DEVICE_ID
				|| (option == OptOption.OPT_LOCATION && !enable)) {
			requestRatas();
		}
	}
	
	/**
	 * Applies each option in array order; a null array does nothing.
	 */
	public static void setOptions(boolean enable, OptOption... options) {
		if (options == null) {
			return;
		}
		for (OptOption option : options) {
			setOptOption(option, enable);
		}
	}

	/**
	 * Returns the current, possibly renamed, key; the result is null only for OPT_ALL.
	 */
	private static String getOptKey(OptOption option) {
		if (option == OptOption.OPT_DATA) {
			return dataOptKey;
		} else if (option == OptOption.OPT_LOCATION) {
			return locationOptKey;
		} else if (option == OptOption.OPT_DEVICE_ID) {
			return deviceIdOptKey;
		}
		return null;
	}
	
	private static boolean isBooleanString(String value) {
		// Whole-string, case-insensitive match: "True" and "FALSE" pass, while "yes" or " true" do
		// not.
		return Pattern.compile("true|false", Pattern.CASE_INSENSITIVE).matcher(value).matches();
	}
	
	/**
	 * OPT_ALL is removed to avoid recursion. Enabling runs DATA, LOCATION, DEVICE_ID so data is on
	 * before the others report. Disabling runs DEVICE_ID, LOCATION, DATA so their opt-out events
	 * are still sent before data is switched off.
	 */
	private static void setAllOptions(boolean enabled) {
		List<OptOption> options = new ArrayList<OptOption>(Arrays.asList(OptOption.values()));
		options.remove(OptOption.OPT_ALL);
		if (!enabled) {
			Collections.reverse(options);
		}
		setOptions(enabled, options.toArray(new OptOption[options.size()]));
	}
	
	private static void setLocationCollection(boolean enabled) {
		try {
			LocationCollector.getInstance().setEnabled(enabled);
		} catch (LocationCollectorInitializationException e) {
			DKLogger.logException(LogType.ERROR, "Falied to get location info.", e);
		}
	}
	
	/**
	 * For example, turning off OPT_LOCATION sends ("opt-out", "location").
	 */
	private static void sendOptEvent(OptOption option, boolean enable) {
		send(new SettingChangedEvent(enable ? "opt-in" : "opt-out", option.getValue()));
	}
	
	/**
	 * Only updates the in-memory flag; OPT_ALL changes nothing.
	 */
	private static void applyOption(OptOption option, boolean enable) {
		if (option == OptOption.OPT_DATA) {
			instance.dataEnabled = enable;
		} else if (option == OptOption.OPT_LOCATION) {
			instance.locationEnabled = enable;
		} else if (option == OptOption.OPT_DEVICE_ID) {
			instance.deviceIdEnabled = enable;
		}
	}
	
	/**
	 * A boolean setting gives the default; any other non-empty value replaces the preference key of the option.
	 */
	private static boolean readOptionSetting(String setting, OptOption option, boolean defaultValue) {
		if (TextUtils.isEmpty(setting)) {
			return defaultValue;
		}
		if (isBooleanString(setting)) {
			return Boolean.parseBoolean(setting);
		}
		if (option == OptOption.OPT_DATA) {
			dataOptKey = setting;
		} else if (option == OptOption.OPT_LOCATION) {
			locationOptKey = setting;
		} else if (option == OptOption.OPT_DEVICE_ID) {
			deviceIdOptKey = setting;
		}
		return defaultValue;
	}

	/**
	 * Queues the event without waiting for dispatch.
	 */
	public static void send(Event event) {
		sendEvent(event, false);
	}
	
	/**
	 * Events are dropped, not queued, when the engine is missing or data sending is off. With sync
	 * true, the caller waits up to 10 seconds for the dispatcher's notifyAll after it drains the
	 * queue. The wait also ends on timeout, so dispatch is not guaranteed on return.
	 */
	public static void sendEvent(Event event, boolean sync) {
		if (instance == null) {
			DKLogger.log(LogType.ERROR,
					"Engine not initialized. Call init before send.");
			return;
		}
		
		if (!instance.dataEnabled) {
			DKLogger.log(LogType.DEBUG, "Analytics engine opted out for sending events");
			return;
		}
		
		synchronized (eventQueue) {
			eventQueue.add(event);
		}
		
		// Notifying while holding the dispatcher monitor pairs with run, which checks the queue
		// and waits under the same monitor, so the wake-up cannot fall between its check and its
		// wait.
		synchronized (instance.dispatcher) {
			instance.dispatcher.notifyAll();
			
			if (sync) {
				try {
					instance.dispatcher.wait(10000);
				} catch (InterruptedException e) {
					DKLogger.logException(LogType.ERROR, "Engine's synchronous wait interrupted", e);
					// Restores the interrupt flag that the caught exception cleared.
					Thread.currentThread().interrupt();
				}
				DKLogger.log(LogType.DEBUG, "Synchronous send executed");
			}
		}
	}
	
	/**
	 * Same as updateLogin with a RATAS request.
	 */
	public static void setLogin(String loginId, LoginType loginType) {
		updateLogin(loginId, loginType, true);
	}
	
	/**
	 * Keeps the values in memory for the next dispatched event and persists them. A null type
	 * stays null in memory, while AnalyticsPrefs stores it as LOGIN_TYPE_NONE.
	 */
	public static void updateLogin(String loginId, LoginType loginType, boolean fetchRatas) {
		if (instance == null) {
			// The engine starts only once consent is given (EllaNoApp.initAnalyticsEngine); before that there is none to tell.
			DKLogger.log(LogType.ERROR, "Engine not initialized. Call init before setLogin.");
			return;
		}
		instance.loginId = loginId;
		instance.loginType = loginType;
		AnalyticsPrefs.getInstance().setLoginId(loginId);
		AnalyticsPrefs.getInstance().setLoginType(loginType);
		if (fetchRatas) {
			requestRatas();
		}
	}
	
	/**
	 * Builds the RATAS request from current state: the location only when the collector is
	 * enabled, plus one opt-out value for each disabled location or device id option. Example:
	 * location off and device id on gives one opt-out, LOCATION.
	 */
	private static void requestRatas() {
		
		if (!ratasEnabled) {
			return;
		}
		
		Location location = null;
		try {
			// This local name hides the Engine field only inside the try block; the code after it
			// uses the Engine instance again.
			LocationCollector instance = LocationCollector.getInstance();
			if (instance.isEnabled()) {
				location = instance.getLocation();
			}
		} catch (LocationCollectorInitializationException e) {
			DKLogger.logException(LogType.ERROR, "Failed to get location data for RATAS.", e);
		}
		
		List<String> optOuts = new ArrayList<String>();
		if (!instance.locationEnabled) {
			optOuts.add(RatasConnector.OptOut.LOCATION.getValue());
		}
		if (!instance.deviceIdEnabled) {
			optOuts.add(RatasConnector.OptOut.BEHAVIORAL_TARGETING.getValue());
		}
		
		instance.ratasConnector.fetchData(
				instance.ratasUrl, instance.ratasToken, instance.deviceId, location,
				ratasCallback, optOuts.toArray(new String[optOuts.size()]));
	}
	

	/**
	 * Runs on the engine's thread; takes queued events and dispatches them to backends.
	 */
	private static class EventDispatcher implements Runnable {
		
		/**
		 * The current device id option, RATAS token, company ad id and login are pushed into each
		 * AbstractBackend before every send, so changes made between events take effect. A failure
		 * in one backend is logged, and the rest still receive the event.
		 */
		private void dispatchEvent(Event event) {
			DKLogger.log(LogType.DEBUG, "Handle event");
			for (Backend backend : instance.backends.values()) {
				try {
					if (backend instanceof AbstractBackend) {
						((AbstractBackend) backend).setEnabled(instance.deviceIdEnabled);
						((AbstractBackend) backend).setCampaign(instance.ratasToken);
						((AbstractBackend) backend).setReferrer(instance.companyAdId);
						((AbstractBackend) backend).setUserLogin(instance.loginId, instance.loginType);
					}
					backend.send(event);
				} catch (Exception e) {
					DKLogger.logException(LogType.ERROR, "Failed to send event to backend", e);
				}
			}
		}
		
		/**
		 * Events are polled under the queue lock but dispatched outside it, so senders are not
		 * blocked during backend calls.
		 */
		private void processQueue() {
			DKLogger.log(LogType.DEBUG, "Handle event queue");
			while (hasQueuedEvents()) {
				Event event;
				synchronized (eventQueue) {
					event = eventQueue.poll();
				}
				if (event != null) {
					dispatchEvent(event);
				}
			}
		}
		
		private boolean hasQueuedEvents() {
			synchronized (eventQueue) {
				DKLogger.log(LogType.DEBUG, "Event queue's current size: " + eventQueue.size());
				return !eventQueue.isEmpty();
			}
		}

		/**
		 * Shuts down every backend, quits the thread's looper and clears instance, after which
		 * initWithBackends can create a new engine.
		 */
		private static void shutdownEngine() {
			if (instance == null) {
				return;
			}
			if (instance.backends != null && !instance.backends.isEmpty()) {
				for (Backend backend : instance.backends.values()) {
					backend.shutdown();
				}
			}
			instance.quit();
			instance = null;
		}
		
		@Override
		public void run() {
			// Drains the queue, then under its own monitor wakes any synchronous senders and
			// sleeps until sendEvent notifies. The loop blocks the looper, so nothing else posted
			// to handler runs meanwhile.
			while (instance.running) {
				processQueue();
				try {
					synchronized (this) {
						if (!hasQueuedEvents()) {
							notifyAll();
							wait();
						}
					}
				} catch (InterruptedException e) {
					DKLogger.logException(LogType.ERROR, "Engine's runnable is interrupted.", e);
					Thread.currentThread().interrupt();
				}
			}
			
			DKLogger.log(LogType.DEBUG, "Shutting down Engine...");
			shutdownEngine();
		}
	}
	
	/**
	 * Needs init first, because instance is used without a null check.
	 */
	public static void addKeyListener(AdKeyListener listener) {
		instance.keyListeners.add(listener);
	}
	
	public static void removeKeyListener(AdKeyListener listener) {
		instance.keyListeners.remove(listener);
	}
	
	/**
	 * Null until RATAS returns an "adkv" result.
	 */
	public static String getAdKey() {
		return instance.adKey;
	}
	
	/**
	 * Null before init and after shutdown.
	 */
	public static Engine getInstance() {
		return instance;
	}
	  
	/**
	 * Reads the static engine rather than this object. Throws when no backends exist, or when the
	 * requested type failed or was not requested.
	 */
	public Backend getBackend(BackendType backend)
			throws BackEndInitializationException {
		if (instance == null || instance.backends == null
				|| instance.backends.isEmpty()) {
			throw new BackEndInitializationException(
					"No backend was initialized.");
		} else if (!instance.backends.containsKey(backend)) {
			throw new BackEndInitializationException(backend
					+ " backend was not initialized.");
		}
		return instance.backends.get(backend);
	}
	
	public boolean isLocationEnabled() {
		return locationEnabled;
	}
	
	public boolean isDeviceIdEnabled() {
		return deviceIdEnabled;
	}
	
	/**
	 * Receives each new ad key value from the RATAS callback.
	 */
	public interface AdKeyListener {
		void onAdKeyChanged(String adkv);
	}
}
