/*
 * Keeps the app's single current user profile and its login credentials, and sends per-user
 * favorites, tag favorites, search history and watchlist operations to VMDbStore under the current
 * user's UUID. initialise must run first: it stores the Context, restores the user from the JSON
 * saved under "vmUser" or creates a logged-out VMUser, reads the token and id from preferences,
 * registers for change events and logs out when the stored app version differs. setUser and
 * logoutUser keep the "vmUserId" and "old_vmUserId" preferences in step, and logout leaves a fresh
 * logged-out VMUser in place rather than null. Most changes flag a category as changed in the
 * store and are announced through ChangeEventsManager.
 */
package nl.melveza.android.mgr;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import channels.ChannelRepository;
import app.core.AppConfig;
import errors.ErrorResponse;
import app.config2.ConfigStore;
import usermodel.StoredVMUser;
import app.support.PrefsHelper;

import com.android.volley.Response;
import com.drasalor.kit.gigya.GigyaLoginManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSearchItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.VMTagItem;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.serviceprovider.ServicePackage;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.models.user.VMAccessLevel;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.base.VMAnalytics;
import nl.melveza.android.db.VMDbStore;
import nl.melveza.android.ellano.models.VMUser;
import nl.melveza.android.ellano.vertigo.VertigoUI;

import org.json.JSONObject;

public class ProfileManager implements ChangeEventsManager.ChangeListener {

	/**
	 * Created eagerly when the class loads; getInstance returns this one object.
	 */
	private static final ProfileManager INSTANCE = new ProfileManager();
	private VMUser user;
	private String userToken;
	private String userId;
	/**
	 * Stays null until initialise; setUser, clearCredentials and logoutUser read preferences
	 * through it, so they depend on initialise having run.
	 */
	protected Context context = null;
	/**
	 * Cached watchlist, loaded lazily by loadWatchList and getWatchListInfo and reloaded from the
	 * store after each logout.
	 */
	private VMDbStore.VMWatchList watchList = null;
	/**
	 * True only while onLogoutFinished runs inside logoutUser, so code reacting to the watchlist
	 * event it sends can ask isLoggingOut.
	 */
	protected boolean loggingOut = false;
	protected boolean resetting = false;
	protected boolean reloading = false;

	/**
	 * Returns false only when no user JSON is saved; if the JSON parses to null or carries no user
	 * info, a VMUser is still built from null info and true is returned.
	 */
	private boolean restoreUser(Context context) {
		SharedPreferences sp = PrefsHelper.getPrefs(context);
		String json = sp.getString("vmUser", null);
		if(TextUtils.isEmpty(json)) return false;
		Gson gson = new Gson();
		StoredVMUser user = gson.fromJson(json, StoredVMUser.class);
		JSONObject uobj = null;
		if(user!=null) uobj = user.getUserInfo();
		setUser(new VMUser((uobj!=null)?uobj:null, context));
		return true;
	}

	/**
	 * Reads the singleton's user, so it needs initialise to have set one; premium means at least
	 * VMAccessLevel.getPremium().
	 */
	public static boolean hasPremiumAccess() {
		ProfileManager manager = ProfileManager.getInstance();
		boolean result = (manager.getUser().accessLevel.isAtLeast(VMAccessLevel.getPremium()));
		return result;
	}

	public static boolean hasBasicAccess() {
		ProfileManager manager = ProfileManager.getInstance();
		boolean result = (manager.getUser().accessLevel.isAtLeast(AppConfig.accessLevels.defaultLevel));
		return result;
	}

	private void clearWatchListCache() {
		if(user!=null) {
			String id = this.getUser().getUserData().getUserUuid();
			VMDbStore.getInstance().deleteActForUser(id);
		}
	}


	/**
	 * Builds a string such as "3.2 - 45" from versionName and versionCode. When the stored
	 * "version" is missing (read as "") or different, the user is logged out and the new string
	 * saved, so the first start after an install or update logs out once.
	 */
	private void ensureVersionStored(Context context) {
		PackageInfo pinfo;
		try {
			pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			pinfo = null;
		}
		// Without package info there is no version to compare, so the user is logged out and
		// nothing is stored.
		if(pinfo==null) {
			logoutUser();
			return;
		}
		String current = String.format(Locale.getDefault(), "%s - %d", pinfo.versionName, pinfo.versionCode);
		SharedPreferences prefs = PrefsHelper.getPrefs(context);
		if(!current.equals(prefs.getString("version", ""))) {
			logoutUser();
			prefs.edit().putString("version", current).apply();
		}
	}

	// ==================================================================================

	public static ProfileManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads from the store only when nothing is cached yet or clear is true; otherwise the cached
	 * list is kept.
	 */
	public void loadWatchList(boolean clear) {
		if(watchList==null||clear) {
			watchList = VMDbStore.getInstance().getWatchList();

		}
	}

	/**
	 * Both token and id must be non-null and non-empty.
	 */
	public boolean hasCredentials() {
		return (userToken!=null && (userId!=null) && !userToken.isEmpty() && !userId.isEmpty());
	}

	public void logout() {
		logoutUser();
	}

	public boolean hasFullAccess() {
		return (getUser()!=null && getUser().accessLevel.isAtLeast(VMAccessLevel.getRegistered()));
	}

	/**
	 * Order matters: listeners hear about the logout while the old user is still set, and the
	 * watchlist cache is cleared while that user's UUID is still readable.
	 */
	void logoutUser() {
		boolean refresh = false;
		if(user!=null) {
			ChangeEventsManager.getInstance().notifyUserLoggingOut(this.user);
			// restore the previous user id
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			if(prefs!=null) {
				// setUser copies the current id into "old_vmUserId" before writing a new one, so
				// this rolls "vmUserId" back one step.
				String old = prefs.getString("old_vmUserId", null);
				if(old!=null) {
					prefs.edit().putString("vmUserId", old).apply();
				}
				// Without the saved JSON, the next initialise finds nothing to restore and starts
				// logged out.
				prefs.edit().remove("vmUser").apply();
			}
			// first clear watchlist cache
			ProfileManager.getInstance().clearWatchListCache();
			user.clearLocalData(context);
			// Reset only after the cache deletion above, which needs this user's UUID.
			user.getUserData().reset();
			user.unregisterListeners();
			user.setInvalidated(true);
			user.cancelPendingRequests();
			user = null;
			refresh = true;
		}
		// now initialise in logged-out state
		this.user = new VMUser(context);
		if(refresh) {
			ProfileManager.getInstance().resetChannels(context, true);
			VertigoUI.getInstance().refreshNavigation();
		}
		this.loggingOut = true;
		onLogoutFinished();
		this.loggingOut = false;
		// Credentials are cleared after the watchlist reload; both events carry the new logged-out
		// user.
		clearCredentials();
		ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.USER_LOGGEDOUT, user);
		ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.PROFILE_CHANGED, user);
	}

	/**
	 * The local logout runs whether the external logout succeeds or fails, so local state is
	 * cleared in both cases.
	 */
	public void logoutGigya() {
		GigyaLoginManager gigl = GigyaLoginManager.getInstance();
		gigl.logout(new GigyaLoginManager.LogoutListener() {
			@Override
			public void onLogoutSuccess() {
				logoutUser();
			}

			@Override
			public void failure(Throwable throwable) {
				logoutUser();
			}
		});
	}

	/**
	 * Without a user, the shared AppConfig.EMPTY_STRINGS array is returned.
	 */
	public String[] getFavoriteIds() {
		if(user!=null) {
			String id = this.getUser().getUserData().getUserUuid();
			return VMDbStore.getInstance().listBookmarkIds(id);
		} else {
			return AppConfig.EMPTY_STRINGS;
		}
	}

	public VMContentItem getContentItem(String key) {
		if(user!=null) {
			String id = this.getUser().getUserData().getUserUuid();
			JSONObject json = VMDbStore.getInstance().getBookmarkJson(id, key);
			return VMContentItem.createFromJson(json);
		} else {
			return null;
		}
	}

	/**
	 * Looks the id up among the store's cached alerts, without the user's UUID.
	 */
	public boolean isFavoriteId(String id) {
		return VMDbStore.getInstance().isCachedAlert(id);
	}

	public boolean isElementInWatchlist(VMBroadcastElement element) {
		String key = element.key.identifier;
		return isFavoriteId(key);
	}

	/**
	 * Series are looked up by key.toString(), content items by their selected broadcast title; any
	 * other collectable type gives false.
	 */
	public boolean isCollectableFavorite(VMCollectable collectable) {
		if(collectable instanceof VMSeriesItem) {
			return isFavoriteId(collectable.key.toString());
		} else if(collectable instanceof VMContentItem) {
			VMContentItem item = (VMContentItem)collectable;
			String key = null;
			if(item.getSelectedBroadcastTitle()!=null) {
				key = item.getSelectedBroadcastTitle();
			}
			return isFavoriteId(key);
		} else {
			// not handled
			return false;
		}
	}

	/**
	 * Asynchronous: the listener gets an ErrorResponse, null or a VMUser. An error is shown
	 * through VertigoUI; a VMUser replaces the current user through setUser, which shuts down the
	 * previous one, and PROFILE_CHANGED is announced.
	 */
	public void refreshProfile() {

		RequestManager.getInstance().loadVMUser(new Response.Listener<Object>() {

			@Override
			public void onResponse(Object response) {
				
				String msg = "";
				
				if(response!=null&&response instanceof ErrorResponse) {
					VertigoUI.getInstance().showRestError((ErrorResponse)response, null, false);
					ErrorResponse resp = (ErrorResponse)response;
					msg = resp.code+" "+resp.message+" "+resp.details;
				}
				else if(response==null) {
					msg = "Leeg antwoord van server";
				} else {
					VMUser ruser = (VMUser)response;
					setUser(ruser);
					ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.PROFILE_CHANGED, getUser()); 
					msg = "Gebruikersprofiel opgehaald voor "+getUser().firstName+".";
				}
		    }
			
		}); 
	}

	/**
	 * type picks the area and the first parameter the action. true comes back only for email with
	 * any first parameter, user "logout" and channels "reset_defaults"; accesslevel changes and
	 * unknown types give false.
	 */
	public boolean processAppUrl(String type, List<String> params_list) {
		if(type!=null) {
			switch(type) {
				case "email":
					if(params_list!=null&&params_list.size()>0) {
						String key = params_list.get(0);
						EmailInfo hb = null;
						if(key!=null&&key.equals("feedback")) {
							hb = EmailInfo.createForFeedback();
						}
						if(hb!=null) {
							ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.REQUEST_SEND_EMAIL, hb);
						}
						// true is returned once a first parameter exists, though an email is
						// dispatched only for "feedback".
						return true;
					}
					break;
				case "user":
					if(params_list!=null&&params_list.size()>0) {
						String key = params_list.get(0);
						if(key.equals("logout")) {
							this.logoutGigya();
							return true;
						}
					}
				break;
				case "channels":
					if(params_list!=null&&params_list.size()>0) {
						String key = params_list.get(0);
						if(key.equals("reset_defaults")) {
							// Uses the application object as Context and passes refresh_profile
							// false.
							this.resetChannels(EllaNoApp.getInstance(), false);
							return true;
						}
					}
					break;
				case "accesslevel":
					if(params_list!=null&&params_list.size()>0) {
						String first_param = params_list.get(0);
						if(first_param!=null) {
							// For ["profile"] the level is reloaded from the server; for any other
							// code, the level from VMAccessLevel.fromCode is set on the user
							// directly.
							VMAccessLevel newlevel = VMAccessLevel.fromCode(first_param);
							if(first_param.equals("profile")) {
								// reload the access level from the server profile
								ProfileManager.getInstance().refreshProfile();
							} else {
								ProfileManager.getInstance().getUser().accessLevel = newlevel;
							}
						}
					}
					break;
				default:
			}
		}
		return false;
	}

	public void registerListener() {
		ChangeEventsManager.getInstance().addChangeListener(this);
	}

	/**
	 * Flags the "favorites" category as changed after removal; notify false lets a caller remove
	 * several keys and announce once.
	 */
	public void removeFavoriteAndNotify(String key, boolean notify) {
		if(this.user!=null) {
			String id = this.getUser().getUserData().getUserUuid();
			VMDbStore.getInstance().removeBookmark(id, key);
			VMDbStore.getInstance().markCategoryChanged(id, "favorites");
			if(notify) ChangeEventsManager.getInstance().notifyFavoritesModified();
		}
	}

	public void removeFavorite(String key) {
		this.removeFavoriteAndNotify(key, true);
	}

	public void updateFavoriteForUser(String uid, JSONObject obj_data) {
		if(this.user!=null) {
			String id = this.getUser().getUserData().getUserUuid();
			VMDbStore.getInstance().updateFavoriteGenre(id, uid, obj_data);
			VMDbStore.getInstance().markCategoryChanged(id, "favorites");
			ChangeEventsManager.getInstance().notifyFavoritesModified();
		}
	}

	/**
	 * Tag favorites are keyed by a VMTagReferenceItem built from the tag and key_tag, and
	 * announced as a favorite genres change.
	 */
	public void removeTagFavorite(VMTagItem item, String key_tag) {
		if(this.user!=null) {
			VMTagReferenceItem tagref = new VMTagReferenceItem(item, key_tag);
			String id = this.getUser().getUserData().getUserUuid();
			VMDbStore.getInstance().removeTagReference(id, tagref);
			VMDbStore.getInstance().markCategoryChanged(id, "favorites");
			ChangeEventsManager.getInstance().notifyFavoriteGenresModified();
		}
	}

	public void addTagFavorite(VMTagItem item, String key_tag) {
		if(this.user!=null) {
			VMTagReferenceItem tagref = new VMTagReferenceItem(item, key_tag);
			String id = this.getUser().getUserData().getUserUuid();
			VMDbStore.getInstance().updateTagReference(id, tagref);
			VMDbStore.getInstance().markCategoryChanged(id, "favorites");
			ChangeEventsManager.getInstance().notifyFavoriteGenresModified();
		}
	}

	/**
	 * Matches on the reference's qualified id; a null key_tag is passed to the store as true in
	 * the last argument.
	 */
	public boolean isTagFavorite(VMTagItem tag, String key_tag) {
		if(this.user!=null) {
			VMCollectable basic = new VMTagReferenceItem(tag, key_tag);
			String id = this.getUser().getUserData().getUserUuid();
			return VMDbStore.getInstance().hasFavoriteMatching(id, basic.key.qualifiedId, key_tag==null);
		} else {
			return false;
		}
	}

	public void addSearchHistory(VMSearchItem item) {
		if(this.user!=null) {
			String id = this.getUser().getUserData().getUserUuid();
			VMDbStore.getInstance().storeSearchItem(id, item);
			VMDbStore.getInstance().markCategoryChanged(id, "searchHistory");
		}
	}

	/**
	 * The analytics value is the watchlist size read fresh from the store, not from the cached
	 * watchList.
	 */
	public void removeFromWatchlist(VMBroadcastElement element) {
		if(this.user!=null) {
			String id = this.getUser().getUserData().getUserUuid();
			VMDbStore.getInstance().removeAlertsForItem(element.getItem(), element);
			VMDbStore.getInstance().markCategoryChanged(id, "watchlist");
			ChangeEventsManager.getInstance().notifyWatchlistModified();
			VMAnalytics.getInstance().trackEventWithValue("content", "watchlist", "verwijderd", (long)VMDbStore.getInstance().getWatchList().size());
		}
	}

	/**
	 * Marks the watchlist changed after a removal, so the next sync sends it to the server.
	 */
	public void pushWatchlistRemoval(VMBroadcastElement element) {
		if (this.user != null) {
			VMDbStore.getInstance().markCategoryChanged(this.getUser().getUserData().getUserUuid(), "watchlist");
		}
	}

	/**
	 * The platform choice is open to users whose access level reaches the one the settings name.
	 */
	public static boolean isPlatformChoiceAvailable() {
		VMUser user = getInstance().getUser();
		ConfigStore settings = ContentManager.getSettings();
		return user != null && (settings == null || user.accessLevel.isAtLeast(settings.getPlatformAccessLevel()));
	}

	/**
	 * Asks the store with false as the last argument, where isTagFavorite passes true for a null
	 * key_tag.
	 */
	public boolean isInWatchlist(String broadcast_key) {
		String id = this.getUser().getUserData().getUserUuid();
		return VMDbStore.getInstance().hasFavoriteMatching(id, broadcast_key, false);
	}

	// local subscription modification:
	public void resetCustomProvider(Context context, boolean refresh_profile) {
		if(user!=null) {
			ChannelRepository cr = ContentManager.getInstance().getAssetCollection();
			if(cr!=null) {
				String[] ids = cr.getChannelIds(true);
				user.setChannelCodes(ids);
				user.clearProviderPrefs();
				// set the custom provider and its packages
				ServiceProviderChannelPrefs prefs = new ServiceProviderChannelPrefs();
				prefs.provider = new ServiceProvider(0, "custom", "custom", null, 0);
				prefs.providerPlatform = new ServiceProvider(0, "custom", "custom", null, 0);
				prefs.standardPackages = new ServicePackage(ids);
				prefs.optionalPackages = new ArrayList<>();
				ProfileManager.getInstance().getUser().applyProviderPrefs(context, prefs, !refresh_profile);
			}
		}
	}

	/**
	 * The event is sent whenever a user exists, even if resetCustomProvider found no asset
	 * collection.
	 */
	public void resetChannels(Context context, boolean refresh_profile) {
		if(user!=null) {
			resetCustomProvider(context, refresh_profile);
			ChangeEventsManager.getInstance().notifyEvent(ChangeEventsManager.EventType.LOCAL_PROVIDERS_MODIFIED_BY_USER, null); 
		}
	}

	/**
	 * Clears both the fields and their stored preference entries, so the next initialise reads no
	 * credentials.
	 */
	public void clearCredentials() {
		this.userToken = null;
		this.userId = null;
		PrefsHelper.remove(this.context, "user_token_key");
		PrefsHelper.remove(this.context, "user_id_key");
	}

	public void hideProfile() {
		VertigoUI.getInstance().hideProgressSpinner("ProfileManager");
	}

	/**
	 * Disabling stores state -1 for the broadcast; the store's return value is passed back.
	 */
	public int setAlertState(VMBroadcastElement element, boolean enabled, int state) {
		if(enabled) {
			return VMDbStore.getInstance().storeAlertForBroadcast2(element.getItem(), element, state);
		} else {
			return VMDbStore.getInstance().storeAlertForBroadcast2(element.getItem(), element, -1);
		}
	}

	/**
	 * Resets the progress spinner under the "ProfileManager" tag, the same tag hideProfile hides.
	 */
	public void openProfile(int number, int plot) {
		VertigoUI.getInstance().resetProgressSpinner("ProfileManager");
	}

	/**
	 * A user already set is kept, so a later call does not replace it; credentials are read again
	 * on every call. The version check runs last, when context and user are in place for a
	 * possible logout.
	 */
	public void initialise(Context context) {
		this.context = context;
		if(user==null) {
			boolean restored = this.restoreUser(context);
			if(!restored) {
				VMUser user = new VMUser(context);
				this.setUser(user);
			}
		}
		this.userToken = PrefsHelper.getString(context, "user_token_key");
		this.userId = PrefsHelper.getString(context, "user_id_key");
		this.registerListener();
		this.ensureVersionStored(context);
	}

	/**
	 * uid must be non-null; an empty string is ignored and leaves the previous id.
	 */
	public void setUserId(String uid) {
		if(!uid.isEmpty()) {
			this.userId = uid;
			PrefsHelper.putString(this.context, "user_id_key", uid);
		}
	}

	/**
	 * token must be non-null; an empty string is ignored.
	 */
	public void setUserToken(String token) {
		if(!token.isEmpty()) {
			this.userToken = token;
			PrefsHelper.putString(this.context,"user_token_key",token);
		}
	}

	/**
	 * The previous user is invalidated and its requests and listeners stopped before replacement.
	 * The new user must be non-null because its id is written to "vmUserId", after the old id
	 * moves to "old_vmUserId".
	 */
	public void setUser(VMUser user) {
		if(this.user!=null) {
			this.user.setInvalidated(true);
			this.user.cancelPendingRequests();
			this.user.unregisterListeners();
			this.user = null;
		}
	    this.user = user;
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	    if(prefs!=null) {
		    String vmuserid = prefs.getString("vmUserId", null);
		    if(vmuserid!=null) {
		    	prefs.edit().putString("old_vmUserId", vmuserid).apply();
		    }
		    prefs.edit().putString("vmUserId", user.id).apply();
		}
	}

	public VMUser getUser() {
		return this.user;
	}

	public String getUserId() {
		return this.userId;
	}

	public String getUserToken() {
		return this.userToken;
	}

	/**
	 * Looks up by the selected broadcast label.
	 */
	public VMDbStore.WatchListItem getWatchListInfoForItem(VMContentItem item) {
		String key = item.getSelectedBroadcastLabel(false);
		return this.getWatchListInfo((key!=null)?key:null);
	}

	public VMDbStore.VMWatchList getWatchList() {
		return this.getWatchListRefreshed(false);
	}

	/**
	 * Loads the cache from the store when empty, then looks the key up in it.
	 */
	public VMDbStore.WatchListItem getWatchListInfo(String key) {
		if(this.watchList==null) {
			this.watchList = VMDbStore.getInstance().getWatchList();
		}
		return this.watchList.getInfoForKey(key);
	}

	public VMDbStore.VMWatchList getWatchListRefreshed(boolean refresh) {
		this.loadWatchList(refresh);
		return this.watchList;
	}

	/**
	 * Needs a current user, since its UUID is read.
	 */
	public int getFavoriteCount() {
		return VMDbStore.getInstance().favoriteCount(user.getUserData().getUserUuid());
	}

	/**
	 * detail.key is checked first; if that misses, ownKey is tried, then the series key, and
	 * otherwise detail.key again.
	 */
	public boolean isDetailFavorite(VMCollectableDetail detail) {
		if(VMDbStore.getInstance().hasFavorite(user.getUserData().getUserUuid(), detail.key.toString())) {
			return true;
		}
		if(detail.ownKey!=null) {
			return VMDbStore.getInstance().hasFavorite(user.getUserData().getUserUuid(), detail.ownKey.toString());
		} else if(detail.series!=null) {
			return VMDbStore.getInstance().hasFavorite(user.getUserData().getUserUuid(), detail.series.key.toString());
		} else {
			return VMDbStore.getInstance().hasFavorite(user.getUserData().getUserUuid(), detail.key.toString());
		}
	}

	/**
	 * Plain holder passed with REQUEST_SEND_EMAIL; subject and body start as null.
	 */
	public static class EmailInfo {
		public String label = null;
		public String to;
		public String subject = null;
		public String body = null;

		/**
		 * Fills only to and label from string resources.
		 */
		public static final EmailInfo createForFeedback() {
			EmailInfo email = new EmailInfo();
			// feedback address
			email.to = EllaNoApp.getInstance().getResources().getString(2131821021);
			// feedback label
			email.label = EllaNoApp.getInstance().getResources().getString(2131821478);
			return email;
		}

		@Override
		public String toString() {
			return "[EmailInfo label="+this.label+" to="+this.to+"]";
		}
	}

	/**
	 * Reloads the cached watchlist for the new logged-out state, then tells listeners it changed.
	 */
	private void onLogoutFinished() {
		getWatchListRefreshed(true);
		ChangeEventsManager.getInstance().dispatchEvent(ChangeEventsManager.EventType.LOCAL_WATCHLIST_MODIFIED, null);
	}

	public boolean isLoggingOut() {
		return this.loggingOut;
	}

	/**
	 * A missing user or access level gives false.
	 */
	public boolean isEditorAccess() {
		VMUser user = this.user;
		if(user!=null&&user.accessLevel!=null) {
			return (user.accessLevel.isAtLeast(VMAccessLevel.getVeronica()));
		}
		return false;
	}

	/**
	 * Only REQUEST_ENVIRONMENT_REFRESHED is handled, and the profile is reloaded only when token
	 * and id are both present.
	 */
	@Override
	public void onChangeEvent(Object sender, ChangeEventsManager.EventType eventType) {
		if(eventType== ChangeEventsManager.EventType.REQUEST_ENVIRONMENT_REFRESHED) {
			if(this.hasCredentials()) {
				this.refreshProfile();
			}
		}
	}
}
