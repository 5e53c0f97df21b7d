/*
 * Holds the signed-in or local user: account fields from the server, display settings (primetime,
 * alert interval, tab order, next program), platform preferences and the ordered channel list. It
 * also drives two-way sync of these with the server. The constructor parses the "user" and
 * "profile" JSON and builds a UserData, which owns the ids, the settings ConfigStore, the sync
 * phase and the retry backoff. It then loads settings from SharedPreferences and VMDbStore and
 * registers for change and tick events, which stay registered until unregisterListeners runs.
 * Coarse ticks and login events call syncIfNeeded, and nextSyncPhase moves the phase from init to
 * server-to-local (remote thread), then local-to-server (local thread), then completed and back to
 * none. The nested types model platform and channel preferences, category headers and the Volley
 * requests whose URLs UserData builds.
 */
package nl.melveza.android.ellano.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.UUID;

import androidx.collection.ArrayMap;

import cache.BookmarkCache;
import channels.Channel;
import channels.ChannelList;
import channels.ChannelRepository;
import app.config2.ConfigStore;
import app.content.Setting;
import app.core.AppConfig;
import app.core.CrashlyticsLogger;
import device.DeviceUtils;
import errors.ErrorResponse;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import app.support.PrefsHelper;
import app.support.UsageStats;
import app.listeners.UserSyncListener;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMPlatform;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.VMUserPlatform;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderList;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.gui.seekbar.PrimetimeRangeBar;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.mgr.RequestManager;
import nl.melveza.android.ellano.SessionManager;
import nl.melveza.android.ellano.network.TaggedJsonRequest;
import nl.melveza.android.ellano.network.SyncLocalUserAccountToServerThread;
import nl.melveza.android.ellano.network.SyncRemoteUserAccountThread;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four listener interfaces let one object take tick and change events and the callbacks of
 * both sync threads, which receive it as VMUser.this in their constructors.
 */
public class VMUser implements ChangeEventsManager.TickListener,
		ChangeEventsManager.ChangeListener,
		UserSyncListener,
		SyncLocalUserAccountToServerThread.SyncListener {
	private static final String TAG = "VMUser";
	/**
	 * Debug logging follows AppConfig.offlineMode; being static final, the value is read once when
	 * the class loads.
	 */
	private static final transient boolean	LOGGING = AppConfig.offlineMode;
	/**
	 * Filled by applyUserData and applyProfile; strings read with optString(key, null) stay null
	 * when the server leaves them out.
	 */
	public String	id, role, email, gender, firstName, lastName, city, abonneeNumber;
	public String	photoUrl, thumbnailUrl, profileUrl;
	public String	providers;
	public String	subscription;
	public boolean optIn;
	public boolean	verified;
	/**
	 * accessLevelCode is the raw server number; applyUserData derives accessLevel from it (30 or
	 * more premium, 20 or more registered, else free), while getAccessLevelName uses its own
	 * thresholds.
	 */
	public int		accessLevelCode;
	public VMAccessLevel accessLevel;
	public long			lastLogin, dateCreated, dateModified, dateVerified;
	/**
	 * trialEnd is compared with Util.getNowSeconds() in isTrialActive and getTrialDaysLeft, so it
	 * is read as seconds.
	 */
	public long			trialStart, trialEnd;
	public int			trialCount = 0, birthDay, birthMonth, birthYear, age;
	public boolean		isNew=false;

	private boolean nextProgram = false;
	/**
	 * Both values are seconds from the start of the TV day; commitPrimetime and the legacy
	 * ptStart/ptEnd path convert minutes by multiplying by 60.
	 */
	private int primetimeStart, primetimeEnd;
	/**
	 * -1 marks "not loaded yet": getAlertInterval then reads the user's setting once and keeps it.
	 */
	private int alertInterval = -1;
	private String[] tabMenuOrder;
	/**
	 * platformPreferences and userChannels can be null until loadSettings runs; the getters that
	 * need them call loadSettings first.
	 */
	protected PlatformPreferences platformPreferences;
	protected UserChannels userChannels;
	protected String[] lastSearches;
	/**
	 * The constructor always builds a UserData through resetUserData, so most methods use it
	 * without a null check; only a few accessors guard against null.
	 */
	private UserData userData = null;
	public VMUserPlatform userPlatform = null;
	/**
	 * The local-to-server thread is created once in the constructor and started at most once;
	 * localSyncStarted records that start.
	 */
	private transient SyncLocalUserAccountToServerThread syncThread = null;
	private transient boolean localSyncStarted = false;
	/**
	 * The remote thread is replaced in nextSyncPhase whenever it has finished or is no longer
	 * alive.
	 */
	private transient SyncRemoteUserAccountThread remoteSyncThread = null;
	private transient boolean syncPaused = false;
	/**
	 * True while the user holds only the locally generated id; applyUserData clears it when the
	 * server sends an id.
	 */
	private boolean hasNoId = false;
	/**
	 * Set by startServerToLocalSync and consumed once in the SYNC_LOCAL_TO_SERVER phase, where it
	 * takes the place of the remote thread's result.
	 */
	private UserSyncResult pendingSyncResult = null;
	private final Context appContext;

	public VMUser(Context ctx) {
		// With no server data, initDefaults leaves the id from the stored or new local "vmUserId"
		// and applyUserData is skipped.
		this(null, ctx);
	}

	/**
	 * The order of steps matters. initDefaults runs first so that a server id from applyUserData
	 * replaces the local one. resetUserData then builds UserData with the final id and its
	 * migration check, and the local sync thread and loadSettings both need that UserData.
	 * Listeners are added last, once the object is complete. applyProfile also calls
	 * resetUserData, so with a "profile" object UserData is built twice.
	 */
	public VMUser(JSONObject objServerResultData, Context ctx) {
		appContext = ctx;
		initDefaults();
		if (objServerResultData != null) {
			applyUserData(objServerResultData.optJSONObject("user"));
			applyProfile(objServerResultData.optJSONObject("profile"));
		}
		resetUserData();
		syncThread = new SyncLocalUserAccountToServerThread(userData, VMUser.this, VMUser.this);
		loadSettings();
		ChangeEventsManager.getInstance().addChangeListener(this);
		ChangeEventsManager.getInstance().addTickListener(this);
		// Favourites are cached only when UserData ended up with a uuid.
		if (userData.getUserUuid() != null) {
			VMDbStore.getInstance().cacheFavorites(userData.getUserUuid());
		}
	}

	private void initDefaults() {
		// Fields start null at construction, so from the constructor this branch always runs: it
		// takes the stored "vmUserId" or creates and saves a random UUID.
		if (id == null) {
			id = UserData.getOrCreateUserId(appContext);
			hasNoId = true;
		} else {
			hasNoId = TextUtils.isEmpty(id);
		}
		verified = false;
		accessLevelCode = 0;
		accessLevel = VMAccessLevel.getFree();
	}

	/**
	 * Rebuilds platformPreferences and possibly userChannels from the platforms JSON stored for
	 * this user's uuid. Entries with "channels" or "package_ids" are channel-carrying preferences
	 * and feed userChannels.mergeFrom. The other entries are matched to VMPlatform objects in
	 * stored order, and known platforms missing from storage are appended as active. If nothing is
	 * left in platformPreferences, the custom provider is reset.
	 */
	private void loadUserPlatforms(SharedPreferences prefs) {
		if (userChannels == null) {
			userChannels = new UserChannels(0);
		}
		if (platformPreferences == null) {
			platformPreferences = new PlatformPreferences();
		}
		try {
			JSONObject joPlatforms = VMDbStore.getInstance().getPlatformsJson(userData.getUserUuid());
			String rawPrefs = (joPlatforms == null) ? null : joPlatforms.toString();
			// An empty JSON object serializes as "{}", two characters, so a stored but empty
			// platforms object skips the whole merge.
			if ((rawPrefs != null) && (rawPrefs.length() > 2)) {
				JSONObject objPlatforms = new JSONObject(rawPrefs);
				JSONObject objProvider;
				Iterator<?> keys = objPlatforms.keys();
				int i = 0;
				int ix;
				String			key;
				PlatformPreference platformPref;
				ChannelPlatformPreference channelPlatformPref;
				// The array is sized by the total key count, but only plain entries fill it, so
				// trailing slots stay null and the later loop skips them. Example: keys A (plain),
				// B (with channels), C (plain) give [A, C, null] and a customPrefs list of [B].
				PlatformPreference[] platformPrefs = new PlatformPreference[objPlatforms.length()];
				ArrayList<ChannelPlatformPreference> customPrefs = new ArrayList<>();
				while(keys.hasNext() ) {
					key = (String)keys.next();
					objProvider = objPlatforms.optJSONObject(key);
					if (objProvider != null && (objProvider.has("channels") || objProvider.has("package_ids"))) {
						channelPlatformPref = ChannelPlatformPreference.fromJsonWithChannels(objProvider);
						if (channelPlatformPref != null) {
							customPrefs.add(channelPlatformPref);
						}
						continue;
					}
					platformPref = PlatformPreference.fromJson(objProvider);
					if (platformPref != null) {
						platformPrefs[i++] = platformPref;
					}
				}
				VMPlatform platform;
				ix = 0;
				ArrayList<VMPlatform> platforms = new ArrayList<>();
				for(i = 0; i < platformPrefs.length; i++) {
					platformPref = platformPrefs[i];
					if (platformPref != null) {
						// ix counts only the entries that resolved to a known platform, so
						// originalSortOrder is the platform's place among matched stored entries,
						// while sortOrder takes the stored position.
						platform = VMPlatform.find(platformPref.platformCode, VMPlatform.getAll());
						if (platform != null) {
							platform.active = platformPref.favorite;
							platform.sortOrder = platformPref.position;
							platform.originalSortOrder = ix;
							ix += 1;
							platforms.add(platform);
						}
					}
				}

				// The merge and the channel import both run only when at least one stored plain
				// entry matched a known platform; otherwise the in-memory preferences stay as they
				// were.
				if (platforms.size() > 0) {
					//	Add the platforms that are missing from the stored preferences
					VMPlatform[] plats = VMPlatform.getAll();
					// Example: getAll() returns five platforms and three matched, so the two
					// missing ones are appended, active, with originalSortOrder 3 and 4, and their
					// sortOrder untouched.
					if (plats.length != platforms.size()) {
						boolean miss;
						for(i = 0; i < plats.length; i++) {
							miss = true;
							key = plats[i].code;
							for (VMPlatform curPlatform : platforms) {
								if (curPlatform.code.equals(key)) {
									miss = false;
									break;
								}
							}
							if (miss) {
								platform = plats[i];
								platform.active = true;
								platform.originalSortOrder = ix;
								platforms.add(platform);
								ix += 1;
							}
						}
					}
					platformPreferences.applyFromPlatforms(platforms);
					userChannels.mergeFrom(customPrefs);
				}
			}
			// This check also runs when no JSON was stored at all, so a user with no platform data
			// gets the custom provider reset.
			if (platformPreferences.count() == 0) {
				ProfileManager.getInstance().resetCustomProvider(appContext, true);
			}
			if (LOGGING) {
				Log.d(TAG, "[loadUserPlatforms] " + platformPreferences.count() + " platforms");
			}
		} catch (JSONException e) {
			// A malformed stored JSON is only printed; the preferences keep whatever state they
			// had before the call.
			e.printStackTrace();
		}
	}

	/**
	 * Two switches: the first advances the phase, the second acts on the new one. Traces:
	 * SYNC_INIT becomes SERVER_TO_LOCAL and starts the remote thread. When that thread reports
	 * back, SERVER_TO_LOCAL becomes LOCAL_TO_SERVER and either starts the local thread or
	 * recurses, and LOCAL_TO_SERVER or CANCELLED becomes COMPLETED and then SYNC_NONE. Being
	 * offline marks an error with backoff, and an invalidated user does nothing.
	 */
	private void nextSyncPhase() {
		if (invalidated) return;
		boolean logging = LOGGING;
		if (logging) Log.d(TAG, "[nextSyncPhase] current=" + userData.phase);
		// Offline turns the round into SYNC_ERROR_RESTART and schedules a retry through
		// UserData.scheduleRetry, before any phase change.
		if (!DeviceUtils.isOnline(appContext)) {
			userData.markSyncError();
			return;
		}
		switch(userData.phase) {
			case SYNC_SERVER_TO_LOCAL:
				userData.phase = UserSyncPhase.SYNC_LOCAL_TO_SERVER;
				break;
			case SYNC_INIT:
				userData.phase = UserSyncPhase.SYNC_SERVER_TO_LOCAL;
				break;
			case SYNC_LOCAL_TO_SERVER:
			case SYNC_CANCELLED:
				if (logging) Log.d(TAG, "[nextSyncPhase] From " + userData.phase +
						" to SYNC_COMPLETED");
				userData.markSyncCompleted();
				break;
			case SYNC_COMPLETED:
				break;
			default:
				break;
		}
		switch(userData.phase) {
			case SYNC_INIT:
				//	NOTE: This phase is done manually, via startInitSync()
				break;
			case SYNC_SERVER_TO_LOCAL: {
				if (logging) Log.d(TAG, "[nextSyncPhase] " + userData.phase);
				boolean resetThread = false;
				// A thread can be started only once, so a new remote thread is created when there
				// is none or the old one is done or dead; a still-running one is reused.
				if (remoteSyncThread != null) {
					if (remoteSyncThread.isFinished() || !remoteSyncThread.isAlive()) {
						resetThread = true;
					}
				} else {
					resetThread = true;
				}
				if (resetThread) {
					remoteSyncThread = new SyncRemoteUserAccountThread(userData,
																		VMUser.this,
																		VMUser.this);
				}
				if (!remoteSyncThread.isStarted()) {
					remoteSyncThread.start();
				}
				break;
			}
			case SYNC_LOCAL_TO_SERVER: {
				if (logging) Log.d(TAG, "[nextSyncPhase] " + userData.phase);
				int pending;
				// A pending result from startServerToLocalSync takes precedence over the remote
				// thread's result, and only in that case is 63 passed as pending changes;
				// otherwise 0 is passed.
				UserSyncResult syncResult = (pendingSyncResult != null) ? pendingSyncResult : remoteSyncThread.syncResult;
				if (pendingSyncResult != null) {
					pending = 63;
					pendingSyncResult = null;
				} else {
					pending = 0;
				}
				// When there is nothing to push, the recursive call closes the round:
				// LOCAL_TO_SERVER becomes COMPLETED and then SYNC_NONE.
				if (UserSyncResult.mustSyncLocalToRemote(syncResult)) {
					if (syncThread != null) {
						if (!localSyncStarted) {
							localSyncStarted = true;
							// Later rounds do not restart the thread; they only hand it new
							// pending changes through addPendingChanges.
							syncThread.start();
						}
						syncThread.addPendingChanges(pending);
					} else {
						if (logging) Log.wtf(TAG, "[nextSyncPhase] Thread is null!");
					}
				} else {
					nextSyncPhase();
				}
				break;
			}
			case SYNC_ERROR_RESTART:
			case SYNC_CANCELLED:
				if (logging) Log.d(TAG, "[nextSyncPhase] STATE IS " + userData.phase + ", unable to continue!");
				break;
			case SYNC_COMPLETED:
				// Returning to SYNC_NONE makes isBusy false, so the next coarse tick may start a
				// new round.
				userData.phase = UserSyncPhase.SYNC_NONE;
				break;
			default:
				break;
		}
	}

	@Override
	public void onSyncResult(UserSyncResult result, SyncRemoteUserAccountThread thread) {
		if (LOGGING) {
			Log.d(TAG, "[onUserAccountSyncCompleted] result=" + result);
		}
		if ((thread.getUpdateFlags() & 2) == 2) {
			RequestManager.getInstance().getServiceProviderCollection(new Response.Listener<Object>() {
				@Override
				public void onResponse(Object response) {
					// On an ErrorResponse the sync is marked as failed, so it is retried after a backoff.
					if (!(response instanceof ErrorResponse)) {
						ContentManager.getInstance().saveServiceProviders(appContext, (ServiceProviderList) response);
						nextSyncPhase();
					} else {
						userData.markSyncError();
					}
				}
			}, 0L);
			// The flag is cleared right after the request is queued, not in the callback, so a
			// later result from the same thread does not fetch again.
			thread.clearUpdateFlag(2);
		} else {
			nextSyncPhase();
		}
	}

	@Override
	public void onSyncError(String error) {
		if (LOGGING) {
			Log.d(TAG, "[onUserAccountSyncError] ** ERROR: " + error);
		}
		userData.phase = UserSyncPhase.SYNC_ERROR_RESTART;
	}

	@Override
	public void onSyncStarted() {

	}

	@Override
	public void onSyncDone() {
		// Detaching the array listener first stops header responses that arrive later from
		// reaching the finished local sync; the phase then moves from LOCAL_TO_SERVER to
		// completed.
		userData.setArrayListener(null);
		nextSyncPhase();
	}

	@Override
	public void onSyncStopped() {

	}

	@Override
	public void onChangeEvent(Object source, ChangeEventsManager.EventType type) {
		VMUser user = ProfileManager.getInstance().getUser();
		if (type == ChangeEventsManager.EventType.USER_LOGGEDIN) {
			if (user != null) {
				boolean allowSyncing = user.accessLevel.isAtLeast(VMAccessLevel.getPersonal());
				userData.setSyncingEnabled(allowSyncing);
				if (allowSyncing) {
					syncIfNeeded();
				}
			}
		}
	}

	@Override
	public void onTickCoarse() {
		syncIfNeeded();
	}

	@Override
	public void onTickFine() {

	}

	/**
	 * Missing numbers become 0, missing strings null and optIn false; resetUserData then rebuilds
	 * UserData so it reads the current id.
	 */
	private void applyProfile(JSONObject objProfile) {
		if (objProfile != null) {
			age = objProfile.optInt("age", 0);
			birthDay = objProfile.optInt("birth_day", 0);
			birthYear = objProfile.optInt("birth_year", 0);
			birthMonth = objProfile.optInt("birth_month", 0);
			city = objProfile.optString("city", null);
			abonneeNumber = objProfile.optString("abonneenumber", null);
			email = objProfile.optString("email", null);
			firstName = objProfile.optString("firstname", null);
			lastName = objProfile.optString("lastname", null);
			gender = objProfile.optString("gender", null);
			photoUrl = objProfile.optString("photo_url", null);
			profileUrl = objProfile.optString("profile_url", null);
			thumbnailUrl = objProfile.optString("thumbnail_url", null);
			optIn = objProfile.optBoolean("optin");
			resetUserData();
		}
	}

	/**
	 * Access level mapping by threshold: code 35 gives premium, 25 registered, 10 free. Without a
	 * "user" object, the else branch keeps the local id and forces it into UserData's uuid, with
	 * hasNoId true.
	 */
	private void applyUserData(JSONObject objUser) {
		if (objUser != null) {
			id = objUser.optString("id", null);
			hasNoId = (id == null);
			role = objUser.optString("role", null);
			verified = objUser.optBoolean("verified", false);
			lastLogin = objUser.optLong("date_last_login");
			accessLevel = VMAccessLevel.getFree();
			accessLevelCode = objUser.optInt("access_level", 0);
			if (accessLevelCode >= 30) {
				accessLevel = VMAccessLevel.getPremium();
			} else if (accessLevelCode >= 20) {
				accessLevel = VMAccessLevel.getRegistered();
			}
			trialCount = objUser.optInt("trial_count", 0);
			subscription = objUser.optString("subscription");
			dateCreated = objUser.optLong("date_created");
			dateModified = objUser.optLong("date_modified");
			trialStart = objUser.optLong("date_trial_start");
			trialEnd = objUser.optLong("date_trial_end");
			dateVerified = objUser.optLong("date_verified");
			lastLogin = objUser.optLong("date_last_login");
			providers = objUser.optString("providers", null);
			isNew = objUser.optBoolean("new", false);
		} else {
			// ensureUserData builds UserData only if none exists, so the uuid assignment that
			// follows overrides whatever UserData resolved itself.
			id = UserData.getOrCreateUserId(appContext);
			ensureUserData();
			userData.userUuid = id;
			hasNoId = true;
		}
	}

	@Override
	public String toString() {
		return "[VMUser id=" + id + ", uuid=" + userData.getUserUuid() + "]";
	}

	public long getPrimetimeEnd() {
		return primetimeEnd;
	}

	public long getPrimetimeStart() {
		return primetimeStart;
	}

	/**
	 * Primetime is in seconds after the midnight that opens the TV day of the offset (the 6:00 rule
	 * of Util.getDateKeyForDays, so before 06:00 day 0 is the evening before). Example: day 1 with
	 * primetimeEnd 82800 gives 23:00 on the TV day after today.
	 */
	public long getPrimetimeEndForDay(int day) {
		return Util.getDateSecondsForOffset(day) - 21600 + primetimeEnd;
	}

	/**
	 * Same base as getPrimetimeEndForDay: with day 0 and primetimeStart 72000 the result is 20:00
	 * of the current TV day.
	 */
	public long getPrimetimeStartForDay(int day) {
		return Util.getDateSecondsForOffset(day) - 21600 + primetimeStart;
	}

	/**
	 * A new round starts only when sync is not paused and the phase is idle (none, completed,
	 * error or cancelled, or still null). When shouldSync allows it, the full round starts at
	 * init; otherwise startServerToLocalSync runs.
	 */
	private void syncIfNeeded() {
		if (userData == null) return;
		if (isSyncPaused()) {
			return;
		}
		if (!userData.isSyncBusy()) {
			if (userData.shouldSync()) {
				startInitSync();
			} else {
				startServerToLocalSync();
			}
		}
	}

	private void resetUserData() {
		// Clearing first forces ensureUserData to construct a new UserData, which re-reads the
		// device id, the uuid migration and the stored settings.
		userData = null;
		ensureUserData();
	}

	private void startInitSync() {
		// This path fetches from the server first: nextSyncPhase moves SYNC_INIT to
		// SYNC_SERVER_TO_LOCAL and starts the remote thread.
		userData.phase = UserSyncPhase.SYNC_INIT;
		nextSyncPhase();
	}

	private void startServerToLocalSync() {
		// nextSyncPhase's first switch moves SYNC_SERVER_TO_LOCAL on to SYNC_LOCAL_TO_SERVER, and
		// pendingSyncResult LOCAL_HAS_UPDATES makes mustSyncLocalToRemote true, so this path
		// pushes local changes without a remote fetch.
		userData.phase = UserSyncPhase.SYNC_SERVER_TO_LOCAL;
		pendingSyncResult = UserSyncResult.LOCAL_HAS_UPDATES;
		nextSyncPhase();
	}

	public ServiceProviderChannelPrefs getChannelPrefs(Context ctx) {
		// Every call reloads the preferences from VMDbStore and caches them in
		// userData.providerPrefs, replacing any value set through applyProviderPrefs or
		// applyChannelPrefs.
		if (ctx == null) ctx = appContext;
		return userData.getProviderPrefs(ctx);
	}

	public ServiceProviderChannelPrefs getProviderPrefs(ServiceProvider provider) {
		return userData.getProviderPrefs(appContext, provider);
	}

	public boolean isNextProgram() {
		return nextProgram;
	}

	public String[] getTabMenuOrder() {
		return tabMenuOrder;
	}

	public ArrayList<VMTagReferenceItem> getTagReferences() {
		// Returns null rather than an empty list when UserData is missing.
		if (userData == null) return null;
		return VMDbStore.getInstance().getTagReferenceItems(userData.getUserUuid());
	}

	public void setTagReferences(ArrayList<VMTagReferenceItem> items) {
		if (userData == null) return;
		VMDbStore.getInstance().storeTagReferences(userData.getUserUuid(), items);
	}

	public ArrayList<VMCollectable> getBookmarks() {
		if (userData == null) return null;
		return VMDbStore.getInstance().getBookmarkCollectables(userData.getUserUuid());
	}

	/**
	 * The order of checks matters. 50 or more is "unlimited" even during a trial, and a trial
	 * needs code exactly 40, so it must be tested before the 30 threshold that 40 would also pass.
	 * Examples: 40 with trialEnd in the future gives "trial", 40 after trialEnd gives "premium",
	 * 55 gives "unlimited".
	 */
	public String getAccessLevelName() {
		String tmp;
		if (accessLevelCode >= 50) {
			tmp = "unlimited";
		} else if (isTrialActive()) {
			tmp = "trial";
		} else if (accessLevelCode >= 30) {
			tmp = "premium";
		} else if (accessLevelCode >= 20) {
			tmp = "registered";
		} else {
			tmp = "free";
		}
		return tmp;
	}

	/**
	 * Matches only the single letters m and f, ignoring case; any other value, including the empty
	 * string, is "unknown".
	 */
	public String getGenderName() {
		if (gender == null) {
			return "unknown";
		}
		if (gender.compareToIgnoreCase("m") == 0) {
			return "male";
		}
		if (gender.compareToIgnoreCase("f") == 0) {
			return "female";
		}
		return "unknown";
	}

	/**
	 * No settings loaded means access is not met (hasMinimumAccess treats the same case as met),
	 * and no configured required level means any user passes. With updateStatusMessage, a failure
	 * also asks the UI to request that level.
	 */
	public boolean hasRequiredAccess(boolean updateStatusMessage) {
		boolean metAccess;
		if (ContentManager.getSettings() == null) {
			metAccess = false;
		} else if (AppConfig.accessLevels.requiredLevel == null) {
			metAccess = true;
		} else {
			metAccess = accessLevel.isAtLeast(AppConfig.accessLevels.requiredLevel);
		}
		if (!metAccess && updateStatusMessage) {
			VertigoUI.getInstance().requestAccess(AppConfig.accessLevels.requiredLevel);
		}
		return metAccess;
	}

	/**
	 * Unlike hasRequiredAccess, missing settings count as access met, so only a loaded
	 * configuration with a minimum level can deny.
	 */
	public boolean hasMinimumAccess(boolean updateStatusMessage) {
		boolean metAccess;
		if (ContentManager.getSettings() == null) {
			metAccess = true;
		} else if (AppConfig.accessLevels.minimumLevel == null) {
			metAccess = true;
		} else {
			metAccess = accessLevel.isAtLeast(AppConfig.accessLevels.minimumLevel);
		}
		if (!metAccess && updateStatusMessage) {
			VertigoUI.getInstance().requestAccess(AppConfig.accessLevels.minimumLevel);
		}
		return metAccess;
	}

	/**
	 * Returns new UserChannel objects, so callers cannot change the positions held in the user's
	 * list. An empty list is first filled from the repository's channel codes when a repository is
	 * loaded. Null slots stay null, and the result is null when there is no channel array.
	 */
	public UserChannel[] getChannelCodes() {
		if (userChannels != null) {
			UserChannel[] codes, channelCodes = userChannels.channels;
			if (channelCodes != null) {
				int count = channelCodes.length;
				if ((count == 0) && (ContentManager.getInstance() != null)) {
					ChannelRepository lib = ContentManager.getInstance().getAssetCollection();
					if (lib != null) {
						setChannelCodes(lib.getChannelCodes(true));
						// count is re-read because setChannelCodes can replace the array with one
						// of the new length.
						count = userChannels.channels.length;
					}
				}
				codes = new UserChannel[count];
				UserChannel code;
				for (int x = 0; x < count; x++) {
					code = userChannels.channels[x];
					if (code != null) {
						codes[x] = new UserChannel(code.code, code.position);
					}
				}
				return codes;
			}
		}
		return null;
	}

	/**
	 * Gives the channel codes of getChannelCodes in the same order; a null entry or a null code
	 * leaves a null slot.
	 */
	public String[] getChannelIds() {
		UserChannel[] channels = getChannelCodes();
		if (channels != null) {
			String[] chans = new String[channels.length];
			for (int i = 0; i < channels.length; i++) {
				if ((channels[i] != null) && (channels[i].code!=null)) {
					chans[i] = channels[i].code;
				}
			}
			return chans;
		}
		return null;
	}

	public boolean hasNoChannels() {
		return !((this.userChannels != null) &&
					(this.userChannels.channels != null) &&
					(this.userChannels.channels.length != 0));
	}

	public boolean isSyncPaused() {return syncPaused;}

	public void clearProviderPrefs() {
		userData.providerPrefs = null;
	}

	public int getAlertInterval() {
		// Read lazily with a default of 10; getIntSetting returns 0 instead when UserData has no
		// settings store.
		if (alertInterval==-1) {
			alertInterval = userData.getIntSetting("alertInterval", 10);
		}
		return alertInterval;
	}

	public void clearSearchHistory() {
		if (userData != null) {
			VMDbStore.getInstance().clearSearchHistory(userData.getUserUuid());
			ChangeEventsManager.getInstance().notifySearchModified();
		}
	}

	public void commitPreferences(Context context) {
		// Commits an editor with no changes in it; apply() only schedules the write.
		PrefsHelper.getPrefs(context).edit().apply();
	}

	public double getTrialDaysLeft() {
		// Fractional days until trialEnd: 129600 seconds left gives 1.5, and a past trialEnd gives
		// 0.
		return (trialEnd > Util.getNowSeconds()) ? (((double)(trialEnd - Util.getNowSeconds())) / 86400) : 0;
	}

	public boolean isTrialActive() {
		// A trial counts only for access code exactly 40; other codes with a future trialEnd are
		// not a trial.
		return (trialEnd > Util.getNowSeconds()) && (accessLevelCode == 40);
	}

	/**
	 * A direct, case-insensitive match on the user's codes wins. Otherwise the given code is
	 * resolved through the repository and the channel's own code is compared with each stored
	 * code. This returns false when the code is empty, no ContentManager exists or the user has no
	 * channel list.
	 */
	public boolean isChannelSubscribed(String code) {
		if (TextUtils.isEmpty(code)) return false;
		ContentManager mgr = ContentManager.getInstance();
		if (mgr != null) {
			ChannelRepository repository = mgr.getAssetCollection();
			if (userChannels != null) {
				int count = userChannels.channels.length;
				String key;
				Channel channel;
				for (int i = 0; i < count; i++) {
					key = (userChannels.channels[i] == null) ? null : userChannels.channels[i].code;
					if (code.equalsIgnoreCase(key)) {
						return true;
					} else if (repository != null) {
						channel = repository.getChannel(code);
						if ((channel != null) && channel.code.equalsIgnoreCase(key)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void setSyncPaused(boolean paused) {
		syncPaused = paused;
	}

	public void loadSettings() {
		loadSettingsFrom(appContext);
	}

	/**
	 * Reads only the legacy ptStart and ptEnd keys, held in minutes, and falls back to the range
	 * bar offsets; example: ptStart 1200 gives primetimeStart 72000. The primetimeStart and
	 * primetimeEnd keys that commitPrimetime writes are not read here.
	 */
	public void reloadPrimetime() {
		if (appContext != null) {
			SharedPreferences prefs = PrefsHelper.getPrefs(appContext);
			if (prefs != null) {
				long tmpStart, tmpEnd;
				tmpStart = prefs.getLong("ptStart", 0);
				if (tmpStart == 0) {
					primetimeStart = (PrimetimeRangeBar.getStartOffset() * 60);
				} else {
					primetimeStart = ((int) tmpStart) * 60;
				}
				tmpEnd = prefs.getLong("ptEnd", 0);
				if (tmpEnd == 0) {
					primetimeEnd = (PrimetimeRangeBar.getEndOffset() * 60);
				} else {
					primetimeEnd = ((int) tmpEnd) * 60;
				}
			}
		}
	}

	/**
	 * Two paths. When the legacy "ServiceProviderChannelPrefs" key exists and "channels" does not,
	 * the legacy values are imported and that key is removed, so the migration runs once.
	 * Otherwise the current keys are read and platforms are loaded from the database. The
	 * nextBroadcast rename before the split runs in both cases.
	 */
	public void loadSettingsFrom(Context context) {
		if (context == null) return;
		SharedPreferences prefs = PrefsHelper.getPrefs(context);
		long tmpStart, tmpEnd;
		ensureUserData();
		if (platformPreferences == null) {
			platformPreferences = new PlatformPreferences();
		}
		if (userChannels == null) {
			userChannels = UserChannels.loadForUser(userData.getUserUuid());
		}
		boolean migrated=false;
		// The old "nextBroadcast" key is copied to "nextProgram" in prefs and in the user settings
		// and then removed; migrated stops the later prefs read from overwriting the copied value.
		if (prefs.contains("nextBroadcast")) {
			migrated=true;
			nextProgram = prefs.getBoolean("nextBroadcast", false);
			prefs.edit().putBoolean("nextProgram", nextProgram).apply();
			userData.putBoolean("nextProgram", nextProgram);
			prefs.edit().remove("nextBroadcast").apply();
		}
		String oldProviderPrefs = prefs.getString("ServiceProviderChannelPrefs", null);
		String newProviderPrefs = prefs.getString("channels", null);
		// Panel codes stored in the database take precedence over the "userTabMenuOrder" prefs
		// value in both paths.
		String[] panelCodes = userData.getSortedPanelCodes();
		if ((newProviderPrefs==null) && (oldProviderPrefs!=null)) {
			String rawPrefs = prefs.getString("ServiceProviderChannelPrefs", null);
			Gson gson = new Gson();
			if (rawPrefs != null) {
				userData.providerPrefs = gson.fromJson(rawPrefs, ServiceProviderChannelPrefs.class);
			}
			ChannelList channelList = new ChannelList();

			rawPrefs = prefs.getString("userChannelsKey", null);
			if (rawPrefs != null) {
				channelList.setIds(gson.fromJson(rawPrefs, String[].class));
				// The legacy list becomes the user's channels, positions counting from 1. The
				// repository may not be loaded yet, so the entries are taken as they are stored.
				userChannels = new UserChannels(channelList.size());
				for (int i = 0; i < channelList.size(); i++) {
					userChannels.channels[i] = new UserChannel(channelList.getId(i), i + 1);
				}
			}
			rawPrefs = prefs.getString("lastSearches", null);
			if (rawPrefs != null) {
				lastSearches = gson.fromJson(rawPrefs, String[].class);
			}

			if (panelCodes!=null) {
				tabMenuOrder = panelCodes;
			} else {
				rawPrefs = prefs.getString("userTabMenuOrder", null);
				if (rawPrefs != null) {
					tabMenuOrder = gson.fromJson(rawPrefs, String[].class);
				}
			}
			// Legacy ptStart and ptEnd hold minutes, and 0 counts as unset; example: ptEnd 1380
			// gives primetimeEnd 82800 seconds.
			tmpStart = prefs.getLong("ptStart", 0);
			if (tmpStart == 0) {
				primetimeStart = (PrimetimeRangeBar.getStartOffset() * 60);
			} else {
				primetimeStart = ((int) tmpStart) * 60;
			}
			tmpEnd = prefs.getLong("ptEnd", 0);
			if (tmpEnd == 0) {
				primetimeEnd = (PrimetimeRangeBar.getEndOffset() * 60);
			} else {
				primetimeEnd = ((int) tmpEnd) * 60;
			}
			alertInterval = prefs.getInt("alertInterval", 10);
			SessionManager.getInstance().setGuideLayout(prefs.getInt("guideLayout", -1));
			// Removing the legacy key makes the next load take the else branch even though
			// "channels" has not been written yet.
			prefs.edit().remove("ServiceProviderChannelPrefs").apply();
		} else {
			SessionManager.getInstance().setGuideLayout(prefs.getInt("guideLayout",-1));
			// The user's own stored setting comes first; the old shared key and 10 are fallbacks.
			alertInterval = userData.getIntSetting("alertInterval", prefs.getInt("alertInterval", 10));
			// These keys hold seconds, as written by commitPrimetime, while the defaults convert
			// the range bar offsets from minutes.
			primetimeStart = prefs.getInt("primetimeStart", (PrimetimeRangeBar.getStartOffset() * 60));
			primetimeEnd = prefs.getInt("primetimeEnd", (PrimetimeRangeBar.getEndOffset() * 60));
			if (!migrated) {
				nextProgram = prefs.getBoolean("nextProgram", false);
			}
			if (panelCodes!=null) {
				tabMenuOrder = panelCodes;
			}
			// Platform preferences from the database are read only on this path, not during the
			// legacy migration.
			loadUserPlatforms(prefs);
			if ((newProviderPrefs==null) && (oldProviderPrefs!=null)) {
				userData.providerPrefs = new Gson().fromJson(oldProviderPrefs, ServiceProviderChannelPrefs.class);
			}
		}
	}

	public void savePlatforms(Context context) {
		savePlatforms(context, false);
	}

	public void stopSync() {
		// Stops only the local-to-server thread; a remote thread that is running is left alone.
		if (syncThread != null) {
			syncThread.setStopped(true);
		}
	}

	/**
	 * Builds the preference list for every known platform, where newOnly controls how an empty map
	 * is filled, and stores it with the current channels; the guide layout is saved to prefs
	 * alongside.
	 */
	public void savePlatforms(Context context, boolean newOnly) {
		SharedPreferences prefs;
		prefs = PrefsHelper.getPrefs(context);
		if (platformPreferences==null) {
			platformPreferences = new PlatformPreferences();
		}
		commitPlatformSettings(platformPreferences.getPlatformPreferences(VMPlatform.getAll(), newOnly), userChannels);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("guideLayout", SessionManager.getInstance().getGuideLayout());
		editor.apply();
	}

	public void unregisterListeners() {
		ChangeEventsManager.getInstance().removeChangeListener(this);
		ChangeEventsManager.getInstance().removeTickListener(this);
	}

	public ArrayList<String> getSearchKeywords() {
		if (userData != null) {
			return VMDbStore.getInstance().getSearchKeywords(userData.getUserUuid());
		}
		return null;
	}

	public void setChannelCodes(String[] codes) {
		// updateChannels resolves each code through the repository and numbers the resolved
		// channels 1, 2, 3 in the given order.
		if (userChannels == null) {
			userChannels = new UserChannels(0);
		}
		userChannels.updateChannels(codes);
	}

	public void commitAlertTime(int interval) {
		// Nothing happens when the value is unchanged. Otherwise the value goes to the user
		// settings, is saved to the database and a settings change is announced, so sync can push
		// it. While the field is still -1 any value commits.
		boolean commit = (interval != alertInterval);
		if (commit) {
			if (LOGGING) {
				Log.d(TAG, "[commitAlertTime] alertTime=" + alertInterval);
			}
			userData.putInteger("alertInterval", interval);
			alertInterval = interval;
			userData.saveSettings();
			ChangeEventsManager.notifyLocalUserSettingsModified();
		}
	}

	public void commitPrimetime(int start, int end) {
		// start and end are in minutes, the stored values in seconds
		if (((start * 60) != primetimeStart) || ((end * 60) != primetimeEnd)) {
			if (LOGGING) {
				Log.d(TAG, "[commitPrimetime] " + start + " to " + end);
			}
			primetimeStart = start * 60;
			primetimeEnd = end * 60;
			PrefsHelper.getPrefs(appContext)
					.edit()
					.putInt("primetimeStart", primetimeStart)
					.putInt("primetimeEnd", primetimeEnd)
					.apply();
			userData.putInterval("primetimeStart", primetimeStart);
			userData.putInterval("primetimeEnd", primetimeEnd);
			userData.saveSettings();
			ChangeEventsManager.notifyLocalUserSettingsModified();
		}
	}

	/**
	 * Takes the standard package's channel ids in order. Null ids are skipped, which leaves empty
	 * slots at the end of the array, and the channels are then renumbered from 1. With saveToDb
	 * the stored platforms JSON is rewritten for this provider.
	 */
	public void applyProviderPrefs(Context context, ServiceProviderChannelPrefs prefs, boolean saveToDb) {
		userData.providerPrefs = prefs;
		final String[] channelIds = new String[prefs.standardPackages.channels.size()];
		int i=0;
		for(String channelId : prefs.standardPackages.channels) {
			if (channelId != null) {
				channelIds[i++] = channelId;
			}
		}
		if (userChannels == null) {
			userChannels = new UserChannels(0);
		}
		userChannels.updateChannels(channelIds);
		if (saveToDb) {
			commitProviderPackage(prefs);
		}
	}

	/**
	 * Rewrites the stored platforms JSON for the chosen provider. Among the entries that are
	 * "custom" or carry channels, the one whose platform_code equals the provider's can value
	 * becomes favourite with the current channels, and the others lose favourite. Plain entries
	 * are copied unchanged. If nothing matched, a new entry built from VMUserPlatform is added,
	 * and the result is stored with flag 1 and a providers change is announced.
	 */
	private void commitProviderPackage(ServiceProviderChannelPrefs channelPrefs) {
		userPlatform = new VMUserPlatform(channelPrefs);
		JSONObject objOld = VMDbStore.getInstance().getPlatformsJson(userData.getUserUuid());
		JSONObject joUpdates = new JSONObject(), objPrefs;
		boolean found=false;
		Iterator<?> keys;
		JSONArray arrChannels;
		String				key;
		int count;
		if (objOld != null) {
			keys = objOld.keys();
			while(keys.hasNext() ) {
				key = (String)keys.next();
				objPrefs = objOld.optJSONObject(key);
				String platformCode = objPrefs.optString("platform_code");
				arrChannels = objPrefs.optJSONArray("channels");
				count = (arrChannels==null) ? 0 : arrChannels.length();
				if (platformCode.equals("custom") || (count > 0)) {
					if (TextUtils.equals(channelPrefs.providerPlatform.can, platformCode)) {
						try {
							objPrefs.put("favorite", true);
							objPrefs.put("channels", userChannels.toJsonArray());
							found = true;
						} catch (JSONException e) {
							CrashlyticsLogger.logError(TAG, "commitProviderPackage failed", e);
						}
					} else {
						objPrefs.remove("favorite");
					}
				}
				try {
					joUpdates.put(key, objPrefs);
				} catch (JSONException e) {
					CrashlyticsLogger.logError(TAG, "commitProviderPackage failed to add " + key, e);
				}
			}
		}
		if (!found) {
			try {
				JSONObject objChannelPlatform = userPlatform.toJson();
				objChannelPlatform.put("favorite", true);
				objChannelPlatform.put("channels", userChannels.toJsonArray());
				joUpdates.put(userPlatform.platformCode, objChannelPlatform);
			} catch (JSONException e) {
				CrashlyticsLogger.logError(TAG, "commitProviderPackage failed to add item", e);
			}
		}
		VMDbStore.getInstance().storePlatforms(userData.getUserUuid(), joUpdates, 1);
		ChangeEventsManager.getInstance().notifyProvidersModified();
	}

	/**
	 * Loads settings first when the channel list is missing; getCodes moves null entries to the
	 * end, so the list can end in null ids.
	 */
	public ChannelList getChannelCodeList() {
		if (userChannels == null) {
			loadSettings();
		}
		return new ChannelList(userChannels.getCodes());
	}

	/**
	 * Maps each code to its channel id through the repository; unknown codes leave null, and
	 * without a loaded repository the list is built from null.
	 */
	public ChannelList getChannelIdList() {
		String[] codes = getChannelCodeList().getIds();
		String[] ids = null;
		if ((codes != null) && (codes.length > 0)) {
			ChannelRepository lib = ContentManager.getInstance().getAssetCollection();
			if (lib != null) {
				ids = new String[codes.length];
				Channel channel;
				for(int i=0; i < codes.length; i++) {
					channel = lib.getChannel(codes[i]);
					if (channel != null) {
						ids[i] = channel.id;
					}
				}
			}
		}
		return new ChannelList(ids);
	}

	public boolean hasId() {
		return !hasNoId;
	}

	/**
	 * Lazily loads settings first; forSaving is passed on as getPlatformPreferences' newOnly flag.
	 */
	public PlatformPreference[] getPlatformPreferences(boolean forSaving) {
		if (platformPreferences == null) {
			loadSettings();
		}
		return platformPreferences.getPlatformPreferences(VMPlatform.getAll(), forSaving);
	}

	public VMPlatform[] getPlatforms() {
		return getPlatformsFiltered(false);
	}

	/**
	 * With forSaving and no stored preferences, every platform is returned; without forSaving the
	 * same case returns none.
	 */
	public VMPlatform[] getPlatformsFiltered(boolean forSaving) {
		if (platformPreferences == null) {
			loadSettings();
		}
		return platformPreferences.filterPlatforms(VMPlatform.getAll(), forSaving);
	}

	public VMPlatform[] getAllPlatforms() {
		return VMPlatform.getAll();
	}

	/**
	 * Two passes, first counting and then filling, so the array is exactly sized. Each active
	 * platform adds its code followed by all sub-platform codes, whatever their own state.
	 * Example: active A with two sub-platforms and active B give [A, A1, A2, B].
	 */
	public String[] getPlatformIds() {
		VMPlatform[] platforms = getPlatforms();
		String[] platformIds;
		if ((platforms == null) || (platforms.length == 0)) {
			platformIds = new String[0];
		} else {
			int pc = 0;
			for (VMPlatform platform : platforms) {
				if (platform.active) {
					pc++;
					if (platform.subPlatforms != null) {
						pc += platform.subPlatforms.length;
					}
				}
			}
			platformIds = new String[pc];
			int x = 0;
			for (VMPlatform platform : platforms) {
				if (platform.active) {
					platformIds[x++] = platform.code;
					if (platform.subPlatforms != null) {
						for (int x2 = 0; x2 < platform.subPlatforms.length; x2++) {
							platformIds[x++] = platform.subPlatforms[x2].code;
						}
					}
				}
			}
			if (LOGGING) {
				Log.d(TAG, "[initUserData] mPlatformIds=" + Util.joinStrings(platformIds));
			}
		}
		return platformIds;
	}

	/**
	 * Starts from the JSON that VMDbStore builds for the channels and adds one entry per
	 * preference keyed by platformCode, with "favorite" written only when true. A preference that
	 * fails to serialize is left out of both the JSON and the in-memory map, which is replaced and
	 * then stored with flag 0. A null array does nothing.
	 */
	public void commitPlatformSettings(PlatformPreference[] platformPrefs, UserChannels channels) {
		if (platformPrefs!=null) {
			JSONObject obj = userData.buildPlatformsJson(channels);
			JSONObject objectPref;
			ArrayList<PlatformPreference> platformPreferences = new ArrayList<>();
			for(int i=0; i < platformPrefs.length; i++) {
				try {
					objectPref = new JSONObject();
					objectPref.put("platform_code", platformPrefs[i].platformCode);
					objectPref.put("position", platformPrefs[i].position);
					if (platformPrefs[i].favorite) {
						objectPref.put("favorite", platformPrefs[i].favorite);
					}
					obj.put(platformPrefs[i].platformCode, objectPref);
					platformPreferences.add(platformPrefs[i]);
				} catch (JSONException e) {
					CrashlyticsLogger.logError(TAG, "commitPlatformsSettings failed", e);
				}
			}
			if (this.platformPreferences == null) {
				this.platformPreferences = new PlatformPreferences();
			}
			this.platformPreferences.applyFromPreferences(platformPreferences);
			VMDbStore.getInstance().storePlatforms(userData.getUserUuid(), obj, 0);
		}
	}

	/**
	 * Saving the preferences as Gson JSON under "channels" makes later loads take
	 * loadSettingsFrom's normal path instead of the legacy import. replaceChannels always
	 * allocates a new array, so unresolved codes end up as nulls rather than keeping old entries,
	 * and the platforms JSON is always rewritten.
	 */
	public void applyChannelPrefs(Context context, ServiceProviderChannelPrefs prefs) {
		userData.providerPrefs = prefs;
		String rawPrefs = new Gson().toJson(userData.providerPrefs);
		SharedPreferences.Editor editor = PrefsHelper.getPrefs(context).edit();
		editor.putString("channels", rawPrefs);
		editor.apply();
		final ArrayList<String> ids = prefs.getOrderedChannelIdList();
		int len = ids.size();
		String[] codes = new String[len];
		int i = 0;
		for (String channelId : ids) {
			if (channelId != null) {
				codes[i++] = channelId;
			}
		}
		if (userChannels==null) {
			userChannels = new UserChannels(0);
		}
		userChannels.replaceChannels(codes);
		commitProviderPackage(prefs);
	}

	public boolean storeSearchHistory(JSONObject json, long timestamp) {
		// Always reports success; the timestamp is stored under the "searchHistory" category so
		// sync can compare it.
		VMDbStore.getInstance().storeSearchItems(userData.getUserUuid(), json);
		VMDbStore.getInstance().storeCategoryTimestamp(userData.getUserUuid(), "searchHistory", timestamp);
		return true;
	}

	public boolean storeFavorites(JSONObject json, long timestamp) {
		// Replaces all favourites, records the server timestamp for "favorites" and announces the
		// change so views reload.
		VMDbStore.getInstance().replaceFavorites(userData.getUserUuid(), json);
		VMDbStore.getInstance().storeCategoryTimestamp(userData.getUserUuid(), "favorites", timestamp);
		ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.LOCAL_FAVORITES_MODIFIED, null);
		return true;
	}

	/**
	 * With a server id, the ids are looked up among the filtered platforms, optionally only active
	 * ones, and the matches are sorted by VMPlatform's natural order; no match gives null. Without
	 * an id, every platform is returned and both arguments besides the null check are ignored.
	 */
	public VMPlatform[] getPlatformsByIds(String[] platformIds, boolean onlySelected) {
		if (platformIds == null) {
			return null;
		}
		VMPlatform[] allPlatforms;
		if (hasId()) {
			allPlatforms = getPlatformsFiltered(true);
		} else {
			allPlatforms = getAllPlatforms();
		}
		ArrayList<VMPlatform> platforms = new ArrayList<>();
		VMPlatform platform;
		if (hasId()) {
			if (allPlatforms != null) {
				for (String platformId : platformIds) {
					platform = VMPlatform.find(platformId, allPlatforms);
					if ((platform != null) && (!onlySelected || platform.active)) {
						platforms.add(platform);
					}
				}
				if (platforms.size() > 0) {
					Object[] array = platforms.toArray();
					// Copying through Arrays.copyOf with VMPlatform[].class turns the Object[]
					// from toArray into a typed array.
					VMPlatform[] matches = Arrays.copyOf(array, array.length, VMPlatform[].class);
					Arrays.sort(matches);
					return matches;
				}
			}
		} else {
			return allPlatforms;
		}
		return null;
	}

	/**
	 * A null payload changes nothing and returns false. Otherwise broadcast alerts are deleted
	 * first, then each non-empty entry is cached in BookmarkCache under its key and stored as a
	 * watch-list entry if it parses; parse failures are skipped. Entries are stored under
	 * UserData's uuid, but the timestamp is stored under the userUuid argument.
	 */
	public boolean updateWatchListFromServer(String userUuid, JSONObject json, long newTimestamp) {
		VMDbStore store = VMDbStore.getInstance();
		if (json == null) {
			return false;
		}
		store.deleteBroadcastAlerts();
		Iterator<?> keys = json.keys();
		String							key;
		JSONObject 					obj;
		VMCollectableDetail			contentItem;
		while(keys.hasNext() ) {
			key = (String)keys.next();
			obj = json.optJSONObject(key);
			if ((obj != null) && (obj.length() > 0)) {
				// The raw object is cached before parsing, so entries that fail to parse still
				// reach the cache.
				BookmarkCache.getInstance().put(key, obj);
				contentItem = VMContentItem.createFromJson(obj);
				if (contentItem == null) {
					if (LOGGING) {
						Log.d(TAG, "[updateWatchListFromServer] contentItem parse error on object: " + obj.toString());
					}
				} else {
					store.storeWatchListEntry(userData.getUserUuid(), contentItem, contentItem.key.qualifiedId, false);
				}
			}
		}
		store.storeCategoryTimestamp(userUuid, "watchlist", newTimestamp);
		ProfileManager.getInstance().getWatchListRefreshed(true);
		ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.LOCAL_WATCHLIST_MODIFIED, null);
		return true;
	}

	/**
	 * Always returns true; when UsageStats or its statistics are missing, neither the data nor the
	 * timestamp is stored.
	 */
	public boolean updateStatisticsFromServer(JSONObject json, long newTimestamp) {
		UsageStats	usageStats;
		VMUsageStatistics				stats;
		usageStats = UsageStats.getInstance();
		stats = (usageStats == null) ? null : usageStats.getStatistics();
		if (stats != null) {
			stats.loadJson(json);
			stats.save();
			VMDbStore.getInstance().storeCategoryTimestamp(userData.getUserUuid(), "statistics", newTimestamp);
		}
		return true;
	}

	/**
	 * Server values replace the in-memory settings with the same defaults as the local path, and
	 * primetime doubles are floored to whole seconds. Prefs are not written here; a null store is
	 * ignored.
	 */
	public void updateUserSettingsFromServer(ConfigStore settings, long newTimestamp) {
		if (settings != null) {
			alertInterval = settings.getIntValue("alertInterval", 10);
			primetimeStart = (int) Math.floor(settings.getDoubleValue("primetimeStart", PrimetimeRangeBar.getStartOffset() * 60));
			primetimeEnd = (int) Math.floor(settings.getDoubleValue("primetimeEnd", PrimetimeRangeBar.getEndOffset() * 60));
			// force is false, so the order is written back to the user settings only when it
			// differs from a non-null current order.
			setTabMenuOrder(settings.getStringArray("sortedPanelCodes", null), false);
			nextProgram = settings.getBooleanValue("nextProgram", false);
			VMDbStore.getInstance().storeCategoryTimestamp(userData.getUserUuid(), "userSettings", newTimestamp);
			ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.LOCAL_USERSETTINGS_MODIFIED, null);
		}
	}

	/**
	 * Stores the whole payload with its stamp and reloads the plain favourite entries. Each
	 * favourite entry with channels then replaces the channel list, so with several such entries
	 * the last one iterated wins. An entry whose platform_code reads as null sets the result to
	 * false and its channels are skipped.
	 */
	public boolean updatePlatformsFromServer(JSONObject json, long newTimestamp) {
		VMDbStore.getInstance().storePlatformsWithStamp(userData.getUserUuid(), json, newTimestamp);
		if (platformPreferences==null) {
			platformPreferences = new PlatformPreferences();
		}
		platformPreferences.loadFromJson(json);
		boolean result=true;
		Iterator<?> keys = json.keys();
		String								key;
		JSONObject 							obj;
		while(keys.hasNext() ) {
			key = (String)keys.next();
			obj = json.optJSONObject(key);
			if ((obj != null)
					&& obj.has("channels")
					&& obj.optBoolean("favorite", false)) {
				final String platformCode = obj.optString("platform_code");
				if (platformCode != null) {
					if (ContentManager.getInstance().getServiceProvider(appContext, platformCode) == null) {
						Log.d(TAG, "[updatePlatformsFromServer] We are missing platform data for provider " + platformCode);
					}
					if (userChannels == null) {
						this.loadSettings();
					}
				} else {
					result = false;
					continue;
				}
				userChannels.setChannelsFromArray(obj.optJSONArray("channels"));
			}
		}
		ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.LOCAL_PROVIDERS_MODIFIED, null);
		return result;
	}

	/**
	 * The field is always updated. The value is persisted and announced only when forced or when
	 * it differs from a previous non-null order, so a first unforced call is not saved.
	 */
	public void setTabMenuOrder(String[] sortedMenuItems, boolean force) {
		if (LOGGING) {
			Log.v(TAG, "[setTabMenuOrder] menuOrder=" + Util.joinStrings(sortedMenuItems) + ", changedByUser=" + force);
		}
		boolean dif = false;
		if (tabMenuOrder != null) {
			dif = !Arrays.equals(tabMenuOrder, sortedMenuItems);
		}
		tabMenuOrder = sortedMenuItems;
		if (force || dif) {
			userData.putStringList("sortedPanelCodes", sortedMenuItems);
			userData.saveSettings();
			ChangeEventsManager.notifyLocalUserSettingsModified();
		}
	}

	/**
	 * Called when the channel list has (re)loaded: a user without channels gets the visible ones.
	 */
	public void onChannelsLoaded() {
		ChannelRepository repository = ContentManager.getInstance().getAssetCollection();
		if (hasNoChannels() && repository != null) {
			setChannelCodes(repository.getChannelCodes(true));
		}
	}

	/** The user's searches, newest first. */
	public ArrayList<String> getSearchHistory() {
		return userData == null ? new ArrayList<String>() : VMDbStore.getInstance().getSearchKeywords(userData.getUserUuid());
	}

	public boolean hasFavorites() {
		ArrayList<VMCollectable> favorites = getBookmarks();
		return favorites != null && !favorites.isEmpty();
	}

	/** True when the channel is one of the user's channels. */
	public boolean isFollowingChannel(String channelId) {
		// getChannelIds returns channel codes, so channelId is compared with codes,
		// case-sensitively, unlike isChannelSubscribed.
		String[] ids = getChannelIds();
		if (ids != null && channelId != null) {
			for (String id : ids) {
				if (channelId.equals(id)) {
					return true;
				}
			}
		}
		return false;
	}

	/** True when the user has on-demand platforms (only the selected ones with onlySelected). */
	public boolean hasVodAccess(boolean onlySelected) {
		// A user without a server id gets every platform from getPlatformsByIds, so any known
		// platform counts as access.
		VMPlatform[] platforms = getPlatformsByIds(getPlatformIds(), onlySelected);
		return platforms != null && platforms.length > 0;
	}

	/**
	 * A user that was logged out or replaced is stale: its threads stop using it.
	 */
	private transient boolean invalidated = false;

	public void setInvalidated(boolean invalidated) {
		// Once true, nextSyncPhase returns at its first line, so callbacks from running threads no
		// longer move the phase.
		this.invalidated = invalidated;
	}

	public boolean isStale() {
		return invalidated;
	}

	/** A logged-in (registered) user, as opposed to the local anonymous one. */
	public boolean isLoggedIn() {
		// Only a server-supplied id counts; the locally generated id leaves hasNoId true.
		return !hasNoId && id != null;
	}

	public String getAccountId() {
		return id;
	}

	public String getUserName() {
		return email;
	}

	/** Stops the sync threads of this user; requests they have sent are dropped. */
	public void cancelPendingRequests() {
		if (syncThread != null) {
			syncThread.setStopped(true);
		}
		// The remote thread is only dropped, not stopped. Invalidation ends phase changes, and the
		// cancelled tag matches the one requestUserHeaders uses.
		remoteSyncThread = null;
		invalidated = true;
		EllaNoApp.getInstance().cancelRequests("userHeaders");
	}

	/** Deletes what this device holds of the user: settings, favourites, search history, watchlist. */
	public void clearLocalData(Context context) {
		// Per-user data is removed only when a uuid is known; favourites are replaced with an
		// empty object, and broadcast alerts are deleted without a user argument. The "vmUser"
		// pref is removed in every case.
		if (userData != null && userData.getUserUuid() != null) {
			String uuid = userData.getUserUuid();
			VMDbStore store = VMDbStore.getInstance();
			store.deleteActForUser(uuid);
			store.replaceFavorites(uuid, new JSONObject());
			store.clearSearchHistory(uuid);
			store.deleteBroadcastAlerts();
		}
		PrefsHelper.remove(context, "vmUser");
	}

	public UserData getUserData() {return userData;}

	private void ensureUserData() {
		// Builds a UserData only when none exists; resetUserData clears the field first to force a
		// rebuild.
		if (userData == null) {
			userData = new UserData(appContext, this);
		}
	}

	/**
	 * A platform entry that also carries a channel list; mergeFrom takes the list of the first
	 * favourite that has one.
	 */
	private static class ChannelPlatformPreference extends PlatformPreference {
		public UserChannels channels;
		public ChannelPlatformPreference(String platformCode, boolean selected, int position) {
			super(platformCode, selected, position);
		}

		/**
		 * Missing keys give a null code, favourite false and position 0; without a "channels"
		 * array, for example with only "package_ids", channels stays null.
		 */
		public static ChannelPlatformPreference fromJsonWithChannels(JSONObject objJson) {
			ChannelPlatformPreference prefs = null;
			if (objJson != null) {
				String platformCode = objJson.optString("platform_code", null);
				boolean favorite = objJson.optBoolean("favorite", false);
				int position = objJson.optInt("position", 0);
				prefs = new ChannelPlatformPreference(platformCode, favorite, position);
				prefs.channels = UserChannels.fromJsonArray(objJson.optJSONArray("channels"));
			}
			return prefs;
		}
	}

	/**
	 * A stored platform choice: favourite marks it selected, and position is the sort key used by
	 * getPlatformPreferences and filterPlatforms.
	 */
	public static class PlatformPreference {
		public final String		platformCode;
		public boolean			favorite;
		public int				position;
		public int				index = 0;

		public PlatformPreference(String platformCode, boolean favorite, int position) {
			this.platformCode = platformCode;
			this.favorite = favorite;
			this.position = position;
		}

		public static PlatformPreference fromJson(JSONObject objJson) {
			PlatformPreference prefs = null;
			if (objJson != null) {
				String platformCode = objJson.optString("platform_code", null);
				boolean favorite = objJson.optBoolean("favorite", false);
				int position = objJson.optInt("position", 0);
				prefs = new PlatformPreference(platformCode, favorite, position);
			}
			return prefs;
		}
	}

	/**
	 * The user's channels in display order. The array can hold null slots, which getCodes and
	 * toJsonArray skip.
	 */
	public static class UserChannels {
		public UserChannel[] channels = null;

		public UserChannels(int channelCount) {
			if (LOGGING) {
				Log.d(TAG, "[UserChannels] Initialising for " + channelCount + " channels (empty elements)");
			}
			channels = new UserChannel[channelCount];
		}

		/**
		 * A null array gives null, not an empty list. Entries are sorted by ascending position, so
		 * stored order does not matter.
		 */
		public static UserChannels fromJsonArray(JSONArray jsonArrChannels) {
			if (jsonArrChannels == null) {
				return null;
			} else {
				UserChannels user = new UserChannels(jsonArrChannels.length());
				int channelCount = jsonArrChannels.length();
				for (int i = 0; i < channelCount; i++) {
					user.channels[i] = UserChannel.fromJson(jsonArrChannels.optJSONObject(i));
				}
				if (user.channels.length > 0) {
					Arrays.sort(user.channels, new Comparator<UserChannel>() {
						public int compare(UserChannel one, UserChannel other) {
							return one.position - other.position;
						}
					});
				}
				return user;
			}
		}

		/**
		 * Reads the channel list stored for this uuid through VMDbStore, using the application
		 * context.
		 */
		public static UserChannels loadForUser(String userUuid) {
			if (LOGGING) {
				Log.d(TAG, "[UserChannels.newInstanceForUser] Initialising for UUID " + userUuid + "...");
			}
			return VMDbStore.getInstance().readUserChannels(userUuid, EllaNoApp.getInstance().getApplicationContext());
		}

		/**
		 * Only the first favourite preference that has channels counts; its array replaces this
		 * one by reference. With none, the current channels stay.
		 */
		public void mergeFrom(ArrayList<ChannelPlatformPreference> preferences) {
			for(ChannelPlatformPreference prefs : preferences) {
				if (prefs.favorite) {
					if (prefs.channels != null) {
						channels = prefs.channels.channels;
						return;
					}
				}
			}
		}

		/**
		 * A null array leaves channels null rather than empty, so hasNoChannels reports true
		 * afterwards.
		 */
		public void setChannelsFromArray(JSONArray jaChannels) {
			channels = null;
			if (jaChannels !=null) {
				channels = new UserChannel[jaChannels.length()];
				int channelCount = jaChannels.length();
				for (int i = 0; i < channelCount; i++) {
					channels[i] = UserChannel.fromJson(jaChannels.optJSONObject(i));
				}
				if (channels.length > 0) {
					Arrays.sort(channels, new Comparator<UserChannel>() {
						public int compare(UserChannel one, UserChannel other) {
							return one.position - other.position;
						}
					});
				}
			}
		}

		/**
		 * Non-null codes are packed to the front and trailing slots stay null; example: [A, null,
		 * B] gives [A, B, null].
		 */
		public String[] getCodes() {
			if (channels != null) {
				int x = 0;
				String[] codes = new String[channels.length];
				for (UserChannel code : channels) {
					if (code != null) {
						codes[x++] = code.code;
					}
				}
				return codes;
			}
			return null;
		}

		/**
		 * The array is reallocated only when the length changes. A call with the same length
		 * overwrites in place, so a slot whose code does not resolve keeps its previous channel.
		 * Positions are the 1-based index in the given order: codes [x, y] give positions 1 and 2.
		 * With no codes the repository is not consulted.
		 */
		public void updateChannels(String[] codes) {
			int channelCount = (codes == null) ? 0 : codes.length;
			ChannelRepository channelLibrary = (channelCount == 0) ? null :
					ContentManager.getInstance().getAssetCollection();
			if (LOGGING) {
				Log.d(TAG, "[setChannelsFromList] " + channelCount + " channels");
			}
			if ((channels != null) && (channels.length != channelCount)) {
				channels = new UserChannel[channelCount];
			} else if (channels == null) {
				channels = new UserChannel[channelCount];
			}
			Channel resolvedChannel;
			for (int i = 0; i < channelCount; i++) {
				resolvedChannel = channelLibrary.getChannel(codes[i]);
				if (resolvedChannel != null) {
					channels[i] = new UserChannel(resolvedChannel.code, resolvedChannel.position);
					//	The position is the index in the display order
					channels[i].position = i+1;
				}
			}
		}

		/**
		 * Like updateChannels but always allocates a new array, so every unresolved code leaves a
		 * null slot.
		 */
		public void replaceChannels(String[] codes) {
			int channelCount = (codes == null) ? 0 : codes.length;
			ChannelRepository channelLibrary = (channelCount == 0) ? null :
					ContentManager.getInstance().getAssetCollection();
			if (LOGGING) {
				Log.d(TAG, "[setChannelsFromList] " + channelCount + " channels");
			}
			channels = new UserChannel[channelCount];
			Channel resolvedChannel;
			for (int i = 0; i < channelCount; i++) {
				resolvedChannel = channelLibrary.getChannel(codes[i]);
				if (resolvedChannel != null) {
					channels[i] = new UserChannel(resolvedChannel.code, resolvedChannel.position);
					//	The position is the index in the display order
					channels[i].position = i+1;
				}
			}
		}

		/**
		 * Null slots are skipped, so the JSON array can be shorter than the channel array.
		 */
		public JSONArray toJsonArray() {
			JSONArray jsonArrChannels = new JSONArray();
			if (channels != null) {
				for (UserChannel channel : channels) {
					if (channel != null) {
						jsonArrChannels.put(channel.toJson());
					}
				}
			}
			return jsonArrChannels;
		}
	}

	/**
	 * One channel of the user: its code and its 1-based display position, which is the sort key
	 * for the list.
	 */
	public static class UserChannel {
		final String 	code;
		int		position;

		public UserChannel(String code, int position) {
			this.code = code;
			this.position = position;
		}

		/**
		 * An object without "channel_code" gives null, and a missing position reads as 0.
		 */
		public static UserChannel fromJson(JSONObject jsonObject) {
			UserChannel channel=null;
			String key;
			if (jsonObject != null) {
				key = jsonObject.optString("channel_code", null);
				int position = jsonObject.optInt("position", 0);
				if (key != null) {
					channel = new UserChannel(key, position);
				}
			}
			return channel;
		}

		/**
		 * A put failure is logged and null is returned.
		 */
		public JSONObject toJson() {
			JSONObject jsonItem;
			try {
				jsonItem = new JSONObject();
				jsonItem.put("channel_code", code);
				jsonItem.put("position", position);
			} catch (JSONException e) {
				CrashlyticsLogger.logError(TAG, "toJSONObject failed", e);
				jsonItem = null;
			}
			return jsonItem;
		}
	}

	/**
	 * Platform preferences keyed by platform code; entries is created by the constructor and never
	 * set back to null here.
	 */
	private static class PlatformPreferences {
		private ArrayMap<String, PlatformPreference> entries = null;

		public PlatformPreferences() {
			entries = new ArrayMap<>();
		}

		private int size() {
			return (entries == null) ? 0 : entries.size();
		}

		/**
		 * Replaces all entries with one per non-null platform, taking active as favourite and
		 * sortOrder as position.
		 */
		public void applyFromPlatforms(ArrayList<VMPlatform> platforms) {
			PlatformPreference prefs;
			if (entries==null) {
				entries = new ArrayMap<>();
			} else {
				entries.clear();
			}
			VMPlatform platform;
			for(int i = 0; i < platforms.size(); i++) {
				platform = platforms.get(i);
				if (platform != null) {
					prefs = new PlatformPreference(platform.code, platform.active, platform.sortOrder);
					entries.put(prefs.platformCode, prefs);
				}
			}
			if (LOGGING) {
				Log.d(TAG, "[applyFromArrayList] Size is " + entries.size());
			}
		}

		public void applyFromPreferences(ArrayList<PlatformPreference> platformPreferences) {
			if (entries==null) {
				entries = new ArrayMap<>();
			} else {
				entries.clear();
			}
			PlatformPreference prefs;
			for(int i = 0; i < platformPreferences.size(); i++) {
				prefs = platformPreferences.get(i);
				entries.put(prefs.platformCode, prefs);
			}
			if (LOGGING) {
				Log.d(TAG, "[applyFromPlatformPreference] Size is " + entries.size());
			}
		}

		/**
		 * Keeps only favourite entries without a channel list, keyed by the JSON key rather than
		 * by platform_code.
		 */
		public void loadFromJson(JSONObject objServerResultData) {
			entries.clear();
			Iterator<?> keys = objServerResultData.keys();
			String							key;
			JSONObject 					obj;
			PlatformPreference				prefs;
			while(keys.hasNext() ) {
				key = (String)keys.next();
				obj = objServerResultData.optJSONObject(key);
				if (!obj.has("channels")) {
					if (obj.optBoolean("favorite", false)) {
						prefs = PlatformPreference.fromJson(obj);
						if (prefs != null) {
							this.entries.put(key, prefs);
						}
					}
				}
			}
		}

		public PlatformPreference get(String key) {
			if (entries.containsKey(key)) {
				return entries.get(key);
			}
			return null;
		}

		/**
		 * A preference created for a missing key is returned but not stored in the map.
		 */
		public PlatformPreference getOrCreate(String key, final boolean selected, final int defPosition) {
			if (!entries.containsKey(key)) {
				return new PlatformPreference(key, selected, defPosition);
			}
			return (entries.get(key));
		}

		/**
		 * With an empty map and newOnly, every platform gets a preference from its own state, but
		 * with favourite false. Otherwise each platform takes its stored preference, or a new
		 * unselected one at position i+1, and the platform's sortOrder is set to that position.
		 * The result is sorted by position. Example: stored A at position 3 and platforms [A, B]
		 * give B (new, 2) then A.
		 */
		public PlatformPreference[] getPlatformPreferences(VMPlatform[] platforms, boolean newOnly) {
			ArrayList<PlatformPreference> platformPreferences = new ArrayList<>();
			PlatformPreference prefs;
			int position;
			boolean newHeader = size() == 0;
			for(int i = 0; i < platforms.length; i++) {
				if (newHeader && newOnly) {
					prefs = new PlatformPreference(platforms[i].code, platforms[i].active, platforms[i].sortOrder);
					prefs.favorite=false;
					platformPreferences.add(prefs);
				} else {
					prefs = getOrCreate(platforms[i].code, false, (i + 1));
					if (prefs != null) {
						position = prefs.position;
						platforms[i].sortOrder = position;
						platformPreferences.add(prefs);
					}
				}
			}
			Collections.sort(platformPreferences, new Comparator<PlatformPreference>() {
				@Override
				public int compare(PlatformPreference h1, PlatformPreference h2) {
					return h1.position - h2.position;
				}
			});
			return platformPreferences.toArray(new PlatformPreference[platformPreferences.size()]);
		}

		/**
		 * Platforms with a stored preference take its position and favourite state. Those without
		 * one are included only when the map is empty and newOnly is set, so an empty map without
		 * newOnly yields an empty array. The result is sorted by sortOrder.
		 */
		public VMPlatform[] filterPlatforms(VMPlatform[] platforms, boolean newOnly) {
			ArrayList<VMPlatform> platformPreferences = new ArrayList<>();
			PlatformPreference platformPreference;
			int position;
			for(int i = 0; i < platforms.length; i++) {
				platformPreference = get(platforms[i].code);
				if (platformPreference != null) {
					position = platformPreference.position;
					platforms[i].sortOrder = position;
					platforms[i].active = platformPreference.favorite;
					platformPreferences.add(platforms[i]);
				} else if (entries.size()==0) {
					if (newOnly) {
						platformPreferences.add(platforms[i]);
					}
				}
			}
			Collections.sort(platformPreferences, new Comparator<VMPlatform>() {
				@Override
				public int compare(VMPlatform h1, VMPlatform h2) {
					return h1.sortOrder - h2.sortOrder;
				}
			});
			return platformPreferences.toArray(new VMPlatform[platformPreferences.size()]);
		}

		public int count() {
			return (entries==null) ? 0 : entries.size();
		}
	}

	/**
	 * Maps a category name to its header, using ArrayMap for small key counts.
	 */
	public static class UserCategoryHeaderMap extends ArrayMap<String, UserCategoryHeader> {}

	/**
	 * Sync header of one category: the device that wrote it, its stamp and its change date.
	 */
	public static class UserCategoryHeader {
		public String	deviceId = null;
		public long		stamp = 0, changed = 0;

		public UserCategoryHeader(String deviceId, long timestamp, long changedDate) {
			this.deviceId = deviceId;
			this.stamp = timestamp;
			this.changed = changedDate;
		}

		@Override
		public String toString() {
			return "[UserCategoryHeader deviceId=" + deviceId + ",stamp=" + stamp + ",changed=" + changed + "]";
		}
	}

	public enum UserSyncResult {
		NONE,
		SERVER_HAS_UPDATES,
		LOCAL_HAS_UPDATES,
		ALL_FRESH,
		ALL_HAVE_UPDATES;

		/**
		 * Only ALL_HAVE_UPDATES and LOCAL_HAS_UPDATES require pushing local data; null counts as
		 * nothing to push.
		 */
		public static boolean mustSyncLocalToRemote(UserSyncResult result) {
			if (result == null) {
				return false;
			} else switch(result) {
				case ALL_HAVE_UPDATES:
				case LOCAL_HAS_UPDATES:
					return true;
				case ALL_FRESH:
				case NONE:
				case SERVER_HAS_UPDATES:
					return false;
			}
			return false;
		}
	}

	enum UserSyncPhase {
		SYNC_NONE,
		SYNC_INIT,
		SYNC_SERVER_TO_LOCAL,
		SYNC_LOCAL_TO_SERVER,
		SYNC_ERROR_RESTART,
		SYNC_COMPLETED,
		SYNC_CANCELLED;

		/**
		 * INIT, SERVER_TO_LOCAL and LOCAL_TO_SERVER are busy, and syncIfNeeded starts no new round
		 * during them; null, as before the first sync, is idle.
		 */
		public static boolean isBusy(UserSyncPhase currentSyncPhase) {
			if (currentSyncPhase == null) {
				return false;
			} else switch(currentSyncPhase) {
				case SYNC_CANCELLED:
				case SYNC_COMPLETED:
				case SYNC_ERROR_RESTART:
				case SYNC_NONE:
					if (LOGGING || AppConfig.offlineMode) {
						Log.d(TAG, "[isBusy(" + currentSyncPhase + ")] returning FALSE");
					}
					return false;
				case SYNC_INIT:
				case SYNC_SERVER_TO_LOCAL:
				case SYNC_LOCAL_TO_SERVER:
				default:
					if (LOGGING || AppConfig.offlineMode) {
						Log.d(TAG, "[isBusy(" + currentSyncPhase + ")] returning TRUE");
					}
					return true;
			}
		}
	}

	/**
	 * Per-user sync state and settings: the device and user ids, the current phase, the retry
	 * backoff, the settings ConfigStore and the builders for sync URLs.
	 */
	public static class UserData {
		public ServiceProviderChannelPrefs	providerPrefs;
		private long	syncStamp = 0;
		/**
		 * nextAllowedTime is an epoch second before which shouldSync refuses, and 0 means no wait;
		 * backoffSeconds is the last delay used.
		 */
		private long	nextAllowedTime = 0;
		private long	backoffSeconds = 0;
		private UserSyncPhase	phase = null;
		private String userUuid = null;
		private String deviceId = null;
		private boolean syncingEnabled = false;
		protected ConfigStore	settings;

		/**
		 * When the VMUser has a server id that differs from the stored local "vmUserId", data
		 * stored under the local id is migrated to the server id, which becomes the uuid.
		 * Otherwise the uuid comes from resolveUserUuid. Settings for the "userSettings" category
		 * are then loaded, or an empty store is created.
		 */
		public UserData(Context context, VMUser mgr) {
			deviceId = resolveDeviceId(context);
			userUuid = (mgr != null) ? mgr.id : null;
			SharedPreferences prefs = PrefsHelper.getPrefs(context);
			String localUserId = prefs.getString("vmUserId", "");
			if ((mgr != null) && (mgr.id != null) && mgr.hasId() && !localUserId.equals(mgr.id)) {
				migrateLocalUser(context);
			} else {
				userUuid = resolveUserUuid(context);
			}
			// Load settings, if they're present..
			settings = VMDbStore.getInstance().loadCategoryValues(userUuid, "userSettings");
			if (settings == null) {
				settings = new ConfigStore();
			}
			if (LOGGING) {
				Log.d(TAG, "[ctor] user=" + userUuid + ", device=" + deviceId);
			}
		}

		/**
		 * Default values, including an alert interval of 5 where other paths default to 10, are
		 * written to the settings and stored with stamp 1, and a settings change is announced.
		 */
		public void resetSettings() {
			putInteger("alertInterval", 5);
			putInterval("primetimeStart", (PrimetimeRangeBar.getStartOffset()*60));
			putInterval("primetimeEnd", (PrimetimeRangeBar.getEndOffset()*60));
			putBoolean("nextProgram", false);
			final String[] sortedPanelCodes = new String[]{"home", "tvTips", "guide", "filmTips",
				"favorites", "missed", "seriesTips", "watchlist", "lekkerste8", "magazine",
				"settings"};
			putStringList("sortedPanelCodes", sortedPanelCodes);
			VMDbStore.getInstance().storeCategoryValuesWithStamp(userUuid, "userSettings",
					settings, 1);
			ChangeEventsManager.notifyLocalUserSettingsModified();
		}

		public void reset() {
			// Every platform is made active again and returned to its original order; the ids are
			// cleared and syncing is disabled.
			for (VMPlatform platform : VMPlatform.getAll()) {
				platform.active = true;
				platform.sortOrder = platform.originalSortOrder;
			}
			deviceId = null;
			userUuid = null;
			syncingEnabled = false;
		}

		/**
		 * The delay doubles from 10 seconds up to a cap of 50: 10, 20, 40, then 80 is capped to
		 * 50, and it stays at 50.
		 */
		private void scheduleRetry() {
			long backoffTime = (backoffSeconds == 0) ? 10 : backoffSeconds * 2;
			if (backoffTime > 50) {
				backoffTime = 50;
			}
			backoffSeconds = backoffTime;
			nextAllowedTime = (System.currentTimeMillis()/1000L)+backoffTime;
		}

		/**
		 * Only when a local id is stored is its data moved to the current uuid.
		 */
		private void migrateLocalUser(Context context) {
			String localUserId = getStoredUserId(context);
			if (localUserId != null) {
				VMDbStore.getInstance().migrateUserData(localUserId, userUuid);
			}
		}

		/**
		 * A non-null AppConfig.defaultUrl takes precedence as the uuid; otherwise the stored or
		 * newly created local id is used.
		 */
		private String resolveUserUuid(Context context) {
			String id;
			if (AppConfig.defaultUrl != null) {
				id = AppConfig.defaultUrl;
			} else {
				id = getOrCreateUserId(context);
				if (LOGGING) Log.d(TAG, "[getOrGenerateUserUUID] RETURN " + id);
			}
			return id;
		}

		/**
		 * A non-null AppConfig.fallbackUrl takes precedence. Otherwise the stored "vmDevId" is
		 * used, or a random UUID is created and saved. The deviceId field is also set along the
		 * way.
		 */
		private String resolveDeviceId(Context context) {
			if (AppConfig.fallbackUrl != null) {
				return AppConfig.fallbackUrl;
			}
			SharedPreferences prefs = PrefsHelper.getPrefs(context);
			if (prefs.contains("vmDevId")) {
				deviceId = prefs.getString("vmDevId", null);
				if (LOGGING)
					Log.d(TAG, "[getOrGenerateDeviceUUID] OLD DEVID = " + deviceId);
			}
			if (deviceId == null) {
				deviceId = UUID.randomUUID().toString();
				if (LOGGING) Log.d(TAG, "[getOrGenerateDeviceUUID] NEW DEVID= " + deviceId);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("vmDevId", deviceId);
				editor.apply();
			}
			return deviceId;
		}

		/**
		 * Returns the stored "vmUserId" or creates one. apply() writes asynchronously, but the
		 * value is in the in-memory prefs at once, so later calls see the same id.
		 */
		public static String getOrCreateUserId(Context context) {
			String userId2;
			SharedPreferences prefs = PrefsHelper.getPrefs(context);
			if (prefs.contains("vmUserId")) {
				userId2 = prefs.getString("vmUserId", null);
			} else {
				userId2 = UUID.randomUUID().toString();
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("vmUserId", userId2);
				editor.apply();
			}
			return userId2;
		}

		private String getStoredUserId(Context context) {
			String localUserId;
			SharedPreferences prefs = PrefsHelper.getPrefs(context);
			localUserId = null;
			if (prefs.contains("vmUserId")) {
				localUserId = prefs.getString("vmUserId", null);
			}
			return localUserId;
		}

		public void markSyncError() {
			// The error phase is idle for isBusy, and the backoff delays the next round that
			// shouldSync allows.
			phase = UserSyncPhase.SYNC_ERROR_RESTART;
			scheduleRetry();
		}

		public void markSyncCompleted() {
			// Success resets the backoff so the next error starts again at 10 seconds.
			phase = UserSyncPhase.SYNC_COMPLETED;
			backoffSeconds = 0;
			nextAllowedTime = 0;
		}

		/**
		 * Checks in order: forceRefresh, a paused app, then the current user's access level
		 * (personal or higher), which refreshes syncingEnabled on every call, then the backoff.
		 * Example: the first error at second 1000 sets 1010, so a call at 1005 returns false and
		 * one at 1012 returns true and clears the wait.
		 */
		public boolean shouldSync() {
			if (AppConfig.forceRefresh) {
				return false;
			}
			if (EllaNoApp.getInstance().isPaused()) {
				return false;
			}
			VMUser user;
			user= ProfileManager.getInstance().getUser();
			if (user != null) {
				boolean allowSyncing = user.accessLevel.isAtLeast(VMAccessLevel.getPersonal());
				setSyncingEnabled(allowSyncing);
			} else {
				setSyncingEnabled(false);
			}
			if (!isSyncingEnabled()) {
				return false;
			}
			boolean doSync;
			final long now = System.currentTimeMillis()/1000L;
			if (nextAllowedTime > 0) {
				doSync = (nextAllowedTime <= now);
				if (doSync) {
					nextAllowedTime = 0;
				}
			} else {
				doSync = true;
			}
			return doSync;
		}

		public void saveSettings() {
			// Writes the whole in-memory settings store under "userSettings"; the put methods
			// other than putStringList change memory only until this runs.
			VMDbStore.getInstance().storeCategoryValues(getUserUuid(), "userSettings", settings);
		}

		public ServiceProviderChannelPrefs getProviderPrefs(Context ctx) {
			// Reloads from the database on every call and overwrites the cached providerPrefs; a
			// null provider is passed here.
			providerPrefs = VMDbStore.getInstance().loadProviderPrefs(getUserUuid(), ctx, null);
			return providerPrefs;
		}

		public ServiceProviderChannelPrefs getProviderPrefs(Context ctx, ServiceProvider provider) {
			providerPrefs = VMDbStore.getInstance().loadProviderPrefs(getUserUuid(), ctx, provider);
			return providerPrefs;
		}

		/**
		 * The listener that also receives the server's category headers fetched while its local sync
		 * runs (it compares them with this device's stamps from that sync's start).
		 */
		private TaggedJsonRequest.ArrayResponseListener arrayListener = null;

		/**
		 * Set by the local sync and cleared by onSyncDone, so header responses reach only the sync
		 * that is running.
		 */
		public void setArrayListener(TaggedJsonRequest.ArrayResponseListener listener) {
			arrayListener = listener;
		}

		public void onServerHeaders(JSONArray headers) {
			if (arrayListener != null) {
				arrayListener.onResponse(headers);
			}
		}

		/** Clears the changed flag of every category of this user. */
		public void clearChanges() {
			// Covers the six sync categories; each changed flag is cleared in the database.
			for (String category : new String[]{"favorites", "watchlist", "userSettings", "platforms", "searchHistory", "statistics"}) {
				VMDbStore.getInstance().clearCategoryChanged(userUuid, category);
			}
		}

		/**
		 * Runs through RequestManager with the "userHeaders" tag, and the request is queued with
		 * the same tag, which cancelPendingRequests cancels.
		 */
		public void requestUserHeaders(final TaggedJsonRequest.ArrayResponseListener completeListener) {
			RequestManager.getInstance().doRequest2(new Runnable(){
				@Override
				public void run() {
					HeadersRequest userCategoriesReq = HeadersRequest.create(UserData.this, completeListener);
					if (userCategoriesReq != null) {
						EllaNoApp.getInstance().addToRequestQueue("channels", userCategoriesReq, "userHeaders", false);
					}
				}
			}, "userHeaders");
		}

		public String getDeviceId() {
			return deviceId;
		}

		public int getIntSetting(String key, int defaultValue) {
			// When there is no settings store, 0 is returned instead of defaultValue.
			return (settings != null) ? settings.getIntOrDefault(key, defaultValue) : 0;
		}

		public boolean isSyncingEnabled() {
			return syncingEnabled;
		}

		public JSONObject buildPlatformsJson(UserChannels channels) {
			return VMDbStore.getInstance().buildPlatformsJson(getUserUuid(), channels);
		}

		/**
		 * Reads the "value" array of the stored entry; a missing or empty array gives null, so
		 * callers fall back to other sources.
		 */
		public String[] getSortedPanelCodes() {
			JSONObject panels = VMDbStore.getInstance().getSortedPanelCodes(getUserUuid());
			if (panels != null) {
				JSONArray jaValues = panels.optJSONArray("value");
				if ((jaValues != null) && (jaValues.length() > 0)) {
					String[] panelCodes = new String[jaValues.length()];
					for (int i=0; i<jaValues.length(); i++) {
						panelCodes[i] = jaValues.optString(i);
					}
					return panelCodes;
				}
			}
			return null;
		}

		public void putBoolean(String key, Boolean value) {
			if (LOGGING) {
				Log.d(TAG, "[putBoolean] " + key + "=" + value);
			}
			settings.setEntry(key, new Setting(key, "boolean", value));
		}

		public void putInteger(String key, Integer value) {
			if (LOGGING) {
				Log.d(TAG, "[putInteger] " + key + "=" + value);
			}
			settings.setEntry(key, new Setting(key, "integer", value));
		}

		public void putInterval(String key, double value) {
			if (LOGGING) {
				Log.d(TAG, "[putInterval] " + key + "=" + value);
			}
			settings.setEntry(key, new Setting(key, "interval", value));
		}

		public boolean isSyncBusy() {
			return UserSyncPhase.isBusy(phase);
		}

		/**
		 * A null list removes the key. Otherwise the list is stored in memory as a "string_list"
		 * setting and written straight to the database, unlike the other put methods. idx always
		 * equals i.
		 */
		public void putStringList(String key, String[] value) {
			if (LOGGING) {
				Log.d(TAG, "[putStringList] " + key + "=" + Util.joinStrings(value));
			}
			if (value == null) {
				settings.removeKey(key);
			} else {
				JSONArray jaValue = new JSONArray();
				int idx = 0;
				for (int i = 0; i < value.length; i++) {
					try {
						jaValue.put(idx++, value[i]);
					} catch (JSONException e) {
						CrashlyticsLogger.logError("UserData", "putStringList failed", e);
					}
				}
				Setting setting = new Setting(key, "string_list", jaValue);
				settings.setEntry(key, setting);
				VMDbStore.getInstance().storeCategoryItem(userUuid, "userSettings", setting);
			}
		}

		public void setSyncingEnabled(boolean syncing) {
			// Only a real change is logged and stored.
			if (syncing != syncingEnabled) {
				if (LOGGING) {
					Log.d(TAG, "[setSyncingEnabled(" + String.valueOf(syncing) + ")]");
				}
				syncingEnabled = syncing;
			}
		}

		public String getUrlForGet(String baseUrl, String category) {
			String url = buildUrlWithParams(baseUrl, "get", getUserUuid(), deviceId, category);
			if (LOGGING) Log.d(TAG, "[getUrlForGet] url=" + url);
			return url;
		}

		public String getUrlForHeaders(String baseUrl) {
			String url = buildUrl(baseUrl, "headers", getUserUuid(), deviceId);
			if (LOGGING) Log.d(TAG, "[getUrlForHeaders] url=" + url);
			return url;
		}

		public String getUrlForInc(String baseUrl, String category) {
			return buildUrlWithParams(baseUrl, "inc", getUserUuid(), deviceId, category);
		}

		public String buildUrl(String baseUrl, String operation, String userUuid, String deviceId) {
			return buildUrlWithParams(baseUrl, operation, userUuid, deviceId, null);
		}

		/**
		 * The separator is "?" unless the base already has a query, and parameters are appended in
		 * fixed order with null ones left out. Example: base "/profile", op "get", uuid U,
		 * category "favorites" and device D give
		 * "/profile?op=get&accountKey=U&categoryKey=favorites&deviceId=D&version=1".
		 */
		public String buildUrlWithParams(String baseUrl, String operation, String userUuid, String deviceId, String category) {
			int amp = (baseUrl.indexOf('?') < 0) ? '?' : '&';
			StringBuilder result = new StringBuilder(baseUrl);
			result.append((char)amp);
			result.append("op=").append(operation);
			if (userUuid != null) {
				result.append("&accountKey=").append(userUuid);
			}
			if (category != null) {
				result.append("&categoryKey=").append(category);
			}
			if (deviceId != null) {
				result.append("&deviceId=").append(deviceId);
			}
			result.append("&version=").append(1);
			return result.toString();
		}

		public String getUrlForSet(String baseUrl, String category) {
			String url = buildUrlWithParams(baseUrl, "set", getUserUuid(), deviceId, category);
			if (LOGGING) Log.d(TAG, "[getUrlForSet] url=" + url);
			return url;
		}

		public String getUserUuid() {
			return userUuid;
		}
	}

	/**
	 * Volley POST (method 1) of a JSON body to the "inc" operation for a category; create passes
	 * the same listener for success and error.
	 */
	public static class IncludeRequest extends JsonObjectRequest {
		public IncludeRequest(final UserData userData, final JSONObject request,
							  final String userKey, final Response.Listener<JSONObject> listener,
							  final Response.ErrorListener errorListener) {
			super(
				1,
				userData.getUrlForInc(ContentManager.getInstance().getEnvironment().getUserProfileSettingsUrl(), userKey),
				request,
				listener,
				errorListener);
		}

		public static IncludeRequest create(final UserData userData, final JSONObject request,
				final String userKey,
				final TaggedJsonRequest.ObjectResponseListener listener) {
			return new IncludeRequest(userData, request, userKey, listener, listener);
		}
	}

	/**
	 * Volley POST (method 1) that sends a category's new settings to the "set" operation.
	 */
	public static class AccountCategorySettingsSetRequest extends JsonObjectRequest {
		public AccountCategorySettingsSetRequest(final UserData userData, final JSONObject newSettings,
							  final String category, final Response.Listener<JSONObject> listener,
							  final Response.ErrorListener errorListener) {
			super(
				1,
				userData.getUrlForSet(ContentManager.getInstance().getEnvironment().getUserProfileSettingsUrl(), category),
				newSettings,
				listener,
				errorListener);
		}

		public static AccountCategorySettingsSetRequest create(final UserData userData, final JSONObject newSettings,
															   final String category,
										final TaggedJsonRequest.ObjectResponseListener listener) {
			if (LOGGING) {
				Log.d(TAG, "[AccountCategorySettingsSetRequest] category=" + category + ", newSettings=" + newSettings.toString());
			}
			return new AccountCategorySettingsSetRequest(userData, newSettings, category, listener, listener);
		}
	}

	/**
	 * Volley GET (method 0) with no body that reads a category through the "get" operation.
	 */
	public static class GetRequest extends JsonObjectRequest {
		public GetRequest(final UserData userData, final String userKey, final TaggedJsonRequest.ObjectResponseListener listener) {
			super(
				0,
				userData.getUrlForGet(ContentManager.getInstance().getEnvironment().getUserProfileSettingsUrl(), userKey),
				null,
				listener,
				listener);
		}

		public static GetRequest create(final UserData userData, final String userKey,
										final TaggedJsonRequest.ObjectResponseListener listener) {
			return new GetRequest(userData, userKey, listener);
		}
	}

	/**
	 * Volley GET of the "headers" operation, answered with a JSON array; create returns null
	 * without UserData so callers can skip queuing.
	 */
	public static class HeadersRequest extends JsonArrayRequest {
		public HeadersRequest(final UserData userData, final TaggedJsonRequest.ArrayResponseListener listener) {
			super(
				0,
				userData.getUrlForHeaders(ContentManager.getInstance().getEnvironment().getUserProfileSettingsUrl()),
				null,
				listener,
				listener);
		}

		public static HeadersRequest create(final UserData userData, final TaggedJsonRequest.ArrayResponseListener listener) {
			if (userData == null) return null;
			return new HeadersRequest(userData, listener);
		}
	}
}
