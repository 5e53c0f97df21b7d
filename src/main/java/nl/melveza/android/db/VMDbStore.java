/*
 * Persists per-user app data in one SQLite database through a single shared instance. Table act
 * holds category settings, with a header row per category for its sync stamp and changed date.
 * Table bookmarks holds favourites, table search holds search history, and table alerts holds the
 * watchlist with reminders. Methods open the database on demand through ensureOpen(), and most
 * writes go through updateOrInsert, which updates matching rows and inserts only when none
 * matched. Two in-memory caches, favourite ids and watchlist ids, are rebuilt lazily; writes to
 * their tables set stale flags so the next lookup reloads them.
 */
package nl.melveza.android.db;

import cache.BookmarkCache;
import channels.ChannelRepository;
import app.config.AppConfig;
import app.content.Setting;
import app.config2.ConfigStore;
import app.support.AlertScheduler;
import app.support.PrefsHelper;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.mirofen.android.lib.Util;
import nl.mirofen.android.lib.models.content.VMCollectable;
import nl.mirofen.android.lib.models.content.VMCollectableDetail;
import nl.mirofen.android.lib.models.content.VMCollectableKey;
import nl.mirofen.android.lib.models.content.VMCollectableType;
import nl.mirofen.android.lib.models.content.VMContentItem;
import nl.mirofen.android.lib.models.content.VMSearchItem;
import nl.mirofen.android.lib.models.content.VMSeriesItem;
import nl.mirofen.android.lib.models.content.VMTagReferenceItem;
import nl.mirofen.android.lib.models.content.elements.VMBroadcastElement;
import nl.mirofen.android.lib.models.serviceprovider.ServicePackage;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProvider;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderChannelPrefs;
import nl.mirofen.android.lib.models.serviceprovider.ServiceProviderPackage;
import nl.mirofen.ellano.EllaNoApp;
import nl.melveza.android.mgr.ChangeEventsManager;
import nl.melveza.android.mgr.ContentManager;
import nl.melveza.android.mgr.ProfileManager;
import nl.melveza.android.ellano.models.VMUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMDbStore {
    private static final boolean debug;
    /**
     * The chained assignment gives debug and debugAlerts the same value, the strict-mode flag of
     * the app config; debug only gates building diagnostic strings in this class.
     */
    private static final boolean debugAlerts = debug = AppConfig.STRICT_MODE;
    /**
     * Created eagerly at class load, so every caller shares this one connection, the two caches
     * and their stale flags.
     */
    private static final VMDbStore instance = new VMDbStore();

    private final String[] actColumns = {"uuid", "category", "name", "value", "stamp", "changed"};
    private final String[] bookmarkColumns = {"id", "data"};

    /**
     * Stays null until openDatabase runs and is set back to null by closeDatabase, so a later
     * ensureOpen builds a fresh helper and connection.
     */
    private SQLiteDatabase database = null;
    private boolean databaseOpen = false;
    /**
     * Both flags start true so the first lookup loads its cache; any write to alerts or bookmarks
     * sets its flag again instead of patching the cache in place.
     */
    private boolean alertsStale = true;
    private boolean favoritesStale = true;
    /**
     * Holds program ids, bare broadcast ids and qualified broadcast keys of the watchlist;
     * isCachedAlert builds a new list and swaps the whole reference in rather than editing the old
     * one.
     */
    private CopyOnWriteArrayList<String> alertIds = null;
    /**
     * Only key membership matters here: every value put in is Boolean.TRUE, and the map holds the
     * ids of whichever user was last cached.
     */
    private ArrayMap<String, Boolean> favoriteCache = null;

    public static VMDbStore getInstance() {
        return instance;
    }

    /**
     * Synchronized with ensureOpen, so two threads cannot both build a helper; it returns at once
     * when already open and reuses a connection that is still set.
     */
    private synchronized void openDatabase(Context context) {
        if (databaseOpen) {
            return;
        }

        if (database == null) {
            VMAppDbHelper helper = new VMAppDbHelper(context);
            database = helper.getWritableDatabase();
        }

        // The open flag follows whether the helper actually returned a connection, so a null
        // result leaves the store closed and the next ensureOpen tries again.
        databaseOpen = database != null;

        if (debug) {
            new StringBuilder().append("[openDatabase] Database is now ").append(databaseOpen ? "OPENED" : "CLOSED");
        }
    }

    /**
     * Tries an update first and inserts only when no row matched. It returns the updated row
     * count, 1 for a successful insert, or 0 when the insert fails, because insert gives -1 on
     * failure. Example: no row matches, the update gives 0, the insert gives row id 42, and the
     * result is 1. Callers must put their key columns in values, so the inserted row matches the
     * same where clause on the next call.
     */
    private int updateOrInsert(String table, ContentValues values, String whereClause, String[] whereArgs) {
        int rowsUpdated = database.update(table, values, whereClause, whereArgs);
        if (rowsUpdated != 0) {
            return rowsUpdated;
        }

        return database.insert(table, null, values) > 0 ? 1 : rowsUpdated;
    }

    /**
     * Assumes the database is already open, because it skips ensureOpen; storeSearchItem calls it
     * after opening. The keyword must already be lowercased to match the stored search column, and
     * only the data column is parsed.
     */
    private VMSearchItem findSearchItem(String userId, String keyword) {
        Cursor cursor = database.query("search", new String[]{"search", "data"}, "uuid=? AND search=?", new String[]{userId, keyword}, null, null, null, null);
        VMSearchItem searchItem = null;
        try {
            if (cursor.moveToFirst()) {
                searchItem = VMSearchItem.fromJsonString(cursor.getString(1));
            }
        } finally {
            cursor.close();
        }
        return searchItem;
    }

    /**
     * Requires both ids to be non-null, then looks up the type 1 alert row by broadcast id pid and
     * returns its parsed data; no row or unparsable JSON gives null.
     */
    private JSONObject findAlertObject(String qid, String pid) {
        JSONObject alertObject = null;
        if (qid == null || pid == null) {
            return null;
        }

        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = database.query("alerts", ColumnProjections.dataColumns, "type=1 AND bcid=?", new String[]{pid}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                try {
                    alertObject = new JSONObject(cursor.getString(0));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        releaseAccess(usesNestedAccess);
        return alertObject;
    }

    /**
     * Returns the ids of the user's favourites in id order, leaving out rows whose id starts with
     * the tag-ref or search-item prefix; the LIKE patterns end in % so they match by prefix.
     */
    public String[] listBookmarkIds(String userId) {
        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = database.query(
                "bookmarks",
                ColumnProjections.idColumns,
                "uuid=? AND id NOT LIKE \"nl.v-m.tag-ref%\" AND id NOT LIKE \"nl.v-m.search-item%\"",
                new String[]{userId},
                null,
                null,
                "id"
        );

        String[] bookmarkIds;
        try {
            // The array is sized from the cursor count before reading, so it holds exactly one
            // slot per returned row.
            bookmarkIds = new String[cursor.getCount()];
            int row = 0;
            while (cursor.moveToNext()) {
                bookmarkIds[row] = cursor.getString(0);
                row += 1;
            }
        } finally {
            cursor.close();
        }

        releaseAccess(usesNestedAccess);
        return bookmarkIds;
    }

    /**
     * Opens the database with the application context taken from the app instance, for callers
     * that have no Context at hand.
     */
    public void openDefaultDatabase() {
        openDatabase(EllaNoApp.getInstance().getApplicationContext());
    }

    /**
     * Returns whether the database was already open; opens it otherwise.
     */
    public synchronized boolean ensureOpen() {
        if (databaseOpen) {
            return true;
        }

        // Returning false tells the caller that this call did the opening; callers negate it into
        // usesNestedAccess and hand that to releaseAccess.
        openDatabase(EllaNoApp.getInstance().getApplicationContext());
        return false;
    }

    /**
     * Resets both the connection and the open flag, so the next ensureOpen reopens through a new
     * helper rather than reusing a closed connection.
     */
    public void closeDatabase() {
        if (databaseOpen) {
            if (database != null) {
                database.close();
            }

            database = null;
            databaseOpen = false;
        }
    }

    /**
     * Does nothing while the connection is null, so a caller must open the database first; each
     * call must be paired with endTransaction.
     */
    public void beginTransaction() {
        if (database != null) {
            database.beginTransaction();
        }
    }

    /**
     * Marks success only when asked, and the SQLiteDatabase endTransaction then commits; without
     * the success mark the transaction's changes are rolled back.
     */
    public void endTransaction(boolean success) {
        if (database != null) {
            if (success) {
                database.setTransactionSuccessful();
            }
            database.endTransaction();
        }
    }

    // Counterpart of ensureOpen(); intentionally does nothing.
    public synchronized void releaseAccess(boolean owned) {
    }

    /**
     * After deleting the rows, the searchHistory category is marked changed, so the next sync
     * uploads the now empty history.
     */
    public void clearSearchHistory(String userId) {
        if (userId == null) {
            return;
        }

        boolean usesNestedAccess = !ensureOpen();
        database.delete("search", "uuid=?", new String[]{userId});
        markCategoryChanged(userId, "searchHistory");
        releaseAccess(usesNestedAccess);
    }

    /**
     * Merges the new search with the stored row for the same user and lowercased keyword, then
     * writes the merged JSON back. The row is matched on uuid and search, not on id, so repeated
     * searches for one keyword keep a single row.
     */
    public void storeSearchItem(String userId, VMSearchItem item) {
        boolean usesNestedAccess = !ensureOpen();
        // The lowercasing uses a fixed US locale, so the stored key does not depend on the
        // device's locale and repeated searches map to the same row.
        String search = item.keyword.toLowerCase(AppConfig.LOCALE_US);
        VMSearchItem existingItem = findSearchItem(userId, search);

        VMSearchItem mergedItem = item.merge(existingItem);
        JSONObject data = mergedItem.toJson();

        String id = item.key.toString();
        ContentValues values = new ContentValues();
        values.put("uuid", userId);
        values.put("id", id);
        values.put("search", search);
        values.put("timeStamp", Long.valueOf(mergedItem.timestamp));
        values.put("data", data.toString());

        if (updateOrInsert("search", values, "uuid=? AND search=?", new String[]{userId, search}) > 0) {
            if (debug) {
                new StringBuilder().append("[storeSearchItem] keyword=").append(search).append(", searchCount=")
                        .append(mergedItem.searchCount).append(" **STORED**");
            }
        } else {
            new StringBuilder().append("[storeSearchItem] Failed to store search for ").append(search);
        }

        releaseAccess(usesNestedAccess);
    }

    /**
     * Imports server search items keyed by their id. Unlike storeSearchItem, rows are matched on
     * uuid and id, and the keyword is stored as received, not lowercased. Entries that are not
     * JSON objects are skipped.
     */
    public void storeSearchItems(String userId, JSONObject searchItems) {
        boolean usesNestedAccess = !ensureOpen();
        Iterator<String> ids = searchItems.keys();
        while (ids.hasNext()) {
            String searchId = ids.next();
            JSONObject searchItem = searchItems.optJSONObject(searchId);
            if (searchItem != null) {
                String keyword = searchItem.optString("keyword");
                if (keyword == null) {
                    continue;
                }

                // The timestamp may come as epoch seconds or as an ISO string; a missing or zero
                // number falls back to parsing the string form.
                long timeStamp = searchItem.optLong("timestamp", 0L);
                if (timeStamp == 0L) {
                    timeStamp = Util.parseIsoTimestamp(searchItem.optString("timestamp"), true);
                }

                ContentValues values = new ContentValues();
                values.put("uuid", userId);
                values.put("id", searchId);
                values.put("search", keyword);
                values.put("timeStamp", Long.valueOf(timeStamp));
                values.put("data", searchItem.toString());
                updateOrInsert("search", values, "uuid=? AND id=?", new String[]{userId, searchId});
            }
        }

        releaseAccess(usesNestedAccess);
    }

    /**
     * Returns keywords newest first, because the query orders by timeStamp descending.
     */
    public ArrayList<String> getSearchKeywords(String userId) {
        boolean usesNestedAccess = !ensureOpen();
        ArrayList<String> keywords = new ArrayList<>();
        Cursor cursor = database.query("search", new String[]{"search"}, "uuid=?", new String[]{userId}, null, null, "timeStamp DESC", null);

        while (cursor.moveToNext()) {
            keywords.add(cursor.getString(0));
        }

        cursor.close();
        releaseAccess(usesNestedAccess);
        return keywords;
    }

    /**
     * Rebuilds the server-shaped map from row id to item JSON; a null user gives an empty object,
     * and rows whose data does not parse are skipped.
     */
    public JSONObject getSearchItemsJson(String userId) {
        JSONObject items = new JSONObject();
        if (userId == null) {
            return items;
        }

        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = database.query("search", new String[]{"id", "data"}, "uuid=?", new String[]{userId}, null, null, "timeStamp DESC", null);

        while (cursor.moveToNext()) {
            try {
                JSONObject data = new JSONObject(cursor.getString(1));
                items.put(cursor.getString(0), data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        releaseAccess(usesNestedAccess);
        return items;
    }

    /**
     * Moves the guest's rows in act, bookmarks, stats and search to userUUID, after deleting
     * whatever userUUID already had in those tables. The result is true only when rows of the
     * target user were deleted, not when guest rows were moved.
     */
    public boolean migrateUserData(String guid, String userUUID) {
        if (debug) {
            new StringBuilder().append("[migrateUserSettings] from ").append(guid).append(" to ").append(userUUID);
        }

        boolean usesNestedAccess = ensureOpen();
        // The target's old rows go first, so moved rows never sit beside old rows under the same
        // uuid, category or id keys that the updateOrInsert callers rely on.
        int rowsDeleted = database.delete("act", "uuid=?", new String[]{userUUID});
        rowsDeleted += database.delete("bookmarks", "uuid=?", new String[]{userUUID});
        rowsDeleted += database.delete("stats", "uuid=?", new String[]{userUUID});
        rowsDeleted += database.delete("search", "uuid=?", new String[]{userUUID});

        ContentValues values = new ContentValues();
        values.put("uuid", userUUID);
        database.update("act", values, "uuid=?", new String[]{guid});
        database.update("bookmarks", values, "uuid=?", new String[]{guid});
        database.update("stats", values, "uuid=?", new String[]{guid});
        database.update("search", values, "uuid=?", new String[]{guid});

        releaseAccess(!usesNestedAccess);
        return rowsDeleted > 0;
    }

    /**
     * Stores the platforms JSON as the single value row of the platforms category; unlike
     * storePlatformsWithStamp it leaves the category header row and its changed flag untouched.
     */
    public int storePlatforms(String userId, JSONObject platformsJson, long stamp) {
        return storeCategoryValue(userId, "platforms", "platforms", platformsJson, stamp);
    }

    /**
     * Reads the same row storePlatforms writes; it gives null for a null user, a missing row or
     * unparsable JSON.
     */
    public JSONObject getPlatformsJson(String userId) {
        if (userId == null) {
            return null;
        }

        boolean usesNestedAccess = !ensureOpen();
        JSONObject result = null;
        Cursor cursor = database.query("act", new String[]{"value"}, "uuid=? AND category=? AND name=?", new String[]{userId, "platforms", "platforms"}, null, null, null, null);

        if (cursor.moveToFirst()) {
            try {
                result = new JSONObject(cursor.getString(0));
            } catch (JSONException ignored) {
            }
        }

        cursor.close();
        releaseAccess(usesNestedAccess);
        return result;
    }

    /**
     * Writes the platforms value row with changed 0, then the category header with the same stamp,
     * which also clears the header's changed flag, as used for data just received from the server.
     */
    public void storePlatformsWithStamp(String userId, JSONObject platformsJson, long stamp) {
        if (platformsJson == null) {
            return;
        }

        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("uuid", userId);
        values.put("category", "platforms");
        values.put("name", "platforms");
        values.put("stamp", Long.valueOf(stamp));
        values.put("value", platformsJson.toString());
        values.put("changed", Long.valueOf(0L));

        updateOrInsert("act", values, "uuid=? AND category=? AND name=?", new String[]{userId, "platforms", "platforms"});
        storeCategoryTimestamp(userId, "platforms", stamp);
        releaseAccess(usesNestedAccess);
    }

    /**
     * Reads the sortedPanelCodes entry of the userSettings category through getActJson.
     */
    public JSONObject getSortedPanelCodes(String userId) {
        return getActJson(userId, "userSettings", "sortedPanelCodes");
    }

    /**
     * Deletes every bookmark of the user, with no prefix filter, so genre and search-item rows go
     * too. It then inserts one row per JSON object in favorites; values that are not objects are
     * skipped. The delete and the inserts run in one transaction so they commit together.
     */
    public void replaceFavorites(String userId, JSONObject favorites) {
        boolean usesNestedAccess = !ensureOpen();
        database.beginTransaction();
        database.delete("bookmarks", "uuid=?", new String[]{userId});

        Iterator<String> ids = favorites.keys();
        while (ids.hasNext()) {
            String favoriteId = ids.next();
            JSONObject favorite = favorites.optJSONObject(favoriteId);
            if (favorite != null) {
                ContentValues values = new ContentValues();
                values.put("uuid", userId);
                values.put("id", favoriteId);
                values.put("data", favorite.toString());
                updateOrInsert("bookmarks", values, "uuid=? AND id=?", new String[]{userId, favoriteId});
            }
        }

        database.setTransactionSuccessful();
        database.endTransaction();
        // The favourite cache is only marked stale here; the next hasFavorite or favoriteCount
        // reloads it from the table.
        favoritesStale = true;
        releaseAccess(usesNestedAccess);
    }

    /**
     * Returns the parsed value of one act row, or null for a null user or a missing row. A value
     * of two characters or fewer, such as {}, also gives null rather than an empty object.
     */
    public JSONObject getActJson(String userId, String category, String name) {
        if (userId == null) {
            return null;
        }

        boolean usesNestedAccess = !ensureOpen();
        JSONObject result = null;
        Cursor cursor = database.query("act", ColumnProjections.valueColumns, "uuid=? AND category=? AND name=?", new String[]{userId, category, name}, null, null, null, null);

        if (cursor.moveToNext()) {
            try {
                String value = cursor.getString(0);
                if (value.length() > 2) {
                    result = new JSONObject(value);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        cursor.close();
        releaseAccess(usesNestedAccess);
        return result;
    }

    /**
     * Builds the platforms JSON from the stored platforms row. Only platforms that have channels
     * or package_ids are copied. When channels is given, each favourite platform's channel list is
     * replaced by the user's channels. A custom favourite platform at position 1 is added unless
     * the stored JSON already has a non-null custom entry. Without a stored row the result is an
     * empty object.
     */
    public JSONObject buildPlatformsJson(String userId, VMUser.UserChannels channels) {
        boolean usesNestedAccess = !ensureOpen();
        JSONObject platforms = new JSONObject();
        Cursor cursor = database.query(
                "act",
                new String[]{"value"},
                "uuid=? AND category=? AND name=\"platforms\"",
                new String[]{userId, "platforms"},
                null,
                null,
                null,
                null
        );

        try {
            if (cursor.moveToFirst()) {
                try {
                    JSONObject serverPlatforms = new JSONObject(cursor.getString(0));
                    Iterator<String> ids = serverPlatforms.keys();
                    while (ids.hasNext()) {
                        String platformId = ids.next();
                        JSONObject platform = serverPlatforms.optJSONObject(platformId);
                        if (platform != null && (platform.has("channels") || platform.has("package_ids"))) {
                            if (channels != null && platform.optBoolean("favorite", false)) {
                                platform.put("channels", channels.toJsonArray());
                            }
                            platforms.put(platformId, platform);
                        }
                    }

                    // isNull is true both when custom is missing and when it is JSON null.
                    // Example: stored keys p1 and p2 with channels given produce p1, p2 and a new
                    // custom entry.
                    if (channels != null && serverPlatforms.isNull("custom")) {
                        JSONObject customPlatform = new JSONObject();
                        customPlatform.put("position", 1);
                        customPlatform.put("channels", channels.toJsonArray());
                        customPlatform.put("favorite", true);
                        platforms.put("custom", customPlatform);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }

        releaseAccess(usesNestedAccess);
        return platforms;
    }

    /**
     * Reads the channel list of a favourite platform that has a channels array. When several
     * platforms qualify, the last one iterated replaces the earlier result. Entries that do not
     * parse into a channel are skipped; without a stored row or a qualifying platform the result
     * is null.
     */
    public VMUser.UserChannels readUserChannels(String userId, Context context) {
        VMUser.UserChannels channels = null;
        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = database.query(
                "act",
                new String[]{"value"},
                "uuid=? AND category=? AND name=\"platforms\"",
                new String[]{userId, "platforms"},
                null,
                null,
                null,
                null
        );

        try {
            if (cursor.moveToFirst()) {
                try {
                    JSONObject platforms = new JSONObject(cursor.getString(0));
                    Iterator<String> ids = platforms.keys();
                    while (ids.hasNext()) {
                        String platformId = ids.next();
                        JSONObject platform = platforms.optJSONObject(platformId);
                        if (platform != null && platform.optBoolean("favorite", false) && platform.has("channels")) {
                            JSONArray channelsArray = platform.optJSONArray("channels");
                            if (channelsArray != null) {
                                channels = new VMUser.UserChannels(channelsArray.length());
                                int index = 0;
                                for (int channelIndex = 0; channelIndex < channelsArray.length(); channelIndex++) {
                                    VMUser.UserChannel channel = VMUser.UserChannel.fromJson(channelsArray.optJSONObject(channelIndex));
                                    if (channel != null) {
                                        channels.channels[index] = channel;
                                        index += 1;
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            cursor.close();
        }

        releaseAccess(usesNestedAccess);
        return channels;
    }

    /**
     * Resolves the user's active platform into channel prefs. It takes the first platform matching
     * the provider's code, or, with no provider, the first favourite platform with at least one
     * channel. The chosen platform's channels are then mapped onto defaults from shared
     * preferences, and its package ids are split into one standard package and optional ones. When
     * no platform matches, the result comes back as constructed, with none of these fields set
     * here.
     */
    public ServiceProviderChannelPrefs loadProviderPrefs(String userId, Context context, ServiceProvider serviceProvider) {
        boolean usesNestedAccess = !ensureOpen();
        ServiceProviderChannelPrefs result = new ServiceProviderChannelPrefs();
        Cursor cursor = database.query(
                "act",
                new String[]{"value"},
                "uuid=? AND category=? AND name=\"platforms\"",
                new String[]{userId, "platforms"},
                null,
                null,
                null,
                null
        );

        try {
            if (cursor.moveToFirst()) {
                try {
                    JSONObject platforms = new JSONObject(cursor.getString(0));
                    Iterator<String> ids = platforms.keys();
                    String activePlatformId = null;
                    JSONObject activePlatform = null;

                    while (ids.hasNext()) {
                        String platformId = ids.next();
                        JSONObject platform = platforms.optJSONObject(platformId);
                        if (platform == null) {
                            continue;
                        }
                        boolean match;
                        if (serviceProvider == null) {
                            JSONArray channelsArray = platform.optJSONArray("channels");
                            int channelCount = channelsArray == null ? 0 : channelsArray.length();
                            match = channelCount > 0 && platform.optBoolean("favorite", false);
                        } else {
                            match = platform.optString("platform_code").equals(serviceProvider.can);
                        }

                        if (match) {
                            activePlatformId = platformId;
                            activePlatform = platform;
                            break;
                        }
                    }

                    if (activePlatformId != null) {
                        ServiceProvider activeProvider = ContentManager.getInstance().getServiceProvider(context, activePlatformId);
                        // A provider known to the content manager wins; otherwise one is built
                        // from the platform's own JSON, and the standard package below then gets
                        // id 0.
                        result.providerPlatform = activeProvider != null ? activeProvider : new ServiceProvider(activePlatform);

                        SimpleArrayMap<String, ServiceProviderPackage.PackageChannel> defaultChannelMap = null;
                        // The channels setting in shared preferences gives default per-channel
                        // data keyed by channel id; a missing or unparsable setting leaves the map
                        // null, and every channel then falls back to a bare PackageChannel.
                        String settingsJson = PrefsHelper.getPrefs(context).getString("channels", null);
                        if (settingsJson != null) {
                            try {
                                JSONArray channelArray = new JSONObject(settingsJson).optJSONArray("channels");
                                if (channelArray != null) {
                                    defaultChannelMap = new ArrayMap<>();
                                    for (int index = 0; index < channelArray.length(); index++) {
                                        ServiceProviderPackage.PackageChannel packageChannel = ServiceProviderPackage.PackageChannel.fromSettingJSONObject(channelArray.optJSONObject(index));
                                        if (packageChannel != null) {
                                            defaultChannelMap.put(packageChannel.channelId, packageChannel);
                                        }
                                    }
                                }
                            } catch (JSONException ignored) {
                            }
                        }

                        JSONArray channels = activePlatform.optJSONArray("channels");
                        result.channels = new ArrayList<>();
                        if (channels != null && channels.length() > 0) {
                            ChannelRepository channelRepository = ContentManager.getInstance().getAssetCollection();
                            int channelCount = channels.length();
                            int index = 0;
                            for (int channelIndex = 0; channelIndex < channelCount; channelIndex++) {
                                JSONObject platformChannel = channels.optJSONObject(channelIndex);
                                if (platformChannel != null) {
                                    String channelCode = platformChannel.optString("channel_code");
                                    // Platform channels carry a channel code, which the repository
                                    // maps to the channel id used as the default map's key; a null
                                    // mapping simply finds no default.
                                    String mappedChannelId = channelRepository == null ? null : channelRepository.getChannelId(channelCode);
                                    ServiceProviderPackage.PackageChannel packageChannel = null;
                                    if (defaultChannelMap != null) {
                                        packageChannel = defaultChannelMap.get(mappedChannelId);
                                    }
                                    if (packageChannel == null) {
                                        packageChannel = new ServiceProviderPackage.PackageChannel(channelCode);
                                    }
                                    // index always equals the list size here, so this add appends;
                                    // JSON entries that are not objects are skipped without
                                    // leaving gaps.
                                    result.channels.add(index, packageChannel);
                                    index += 1;
                                }
                            }
                        }

                        result.standardPackages = null;
                        result.optionalPackages = new ArrayList<>();
                        String standardName = "Standaard";
                        JSONArray packageIds = activePlatform.optJSONArray("package_ids");
                        if (packageIds != null) {
                            boolean foundDefaultPackage = false;
                            int standardPackageId = 0;
                            // Package id 0 or a non-number is skipped. Only the first standard
                            // package sets the standard name; later standard ones are neither
                            // standard nor optional. Example: ids [0, 12, 7, 15] with 12 and 15
                            // standard give standard 12 and optional [7], and 15 is dropped.
                            for (int index = 0; index < packageIds.length(); index++) {
                                int packageId = packageIds.optInt(index, 0);
                                if (packageId != 0) {
                                    boolean isStandard = ContentManager.getInstance().hasStandardPackage(context, packageId);
                                    if (!foundDefaultPackage && isStandard) {
                                        standardName = ContentManager.getInstance().getStandardPackage(context, packageId);
                                        standardPackageId = packageId;
                                        foundDefaultPackage = true;
                                    } else if (!isStandard && packageId != standardPackageId) {
                                        result.optionalPackages.add(new ServicePackage(packageId,
                                                ContentManager.getInstance().getOptionalPackage(context, packageId)));
                                    }
                                }
                            }
                        }

                        // The standard package carries the provider's id, not the package id, and
                        // the fallback name when the platform lists no standard package.
                        result.standardPackages = new ServicePackage(activeProvider == null ? 0 : activeProvider.id, standardName, true, null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        releaseAccess(usesNestedAccess);
        return result;
    }

    public ArrayList<TagReferenceItemsPlaceholder> placeholderNeverUsed() {
        return null;
    }

    /** Column lists used by the queries of this store. */
    static final class ColumnProjections {
        static final String[] dataColumns = {"data"};
        static final String[] idColumns = {"id"};
        static final String[] valueColumns = {"value"};
        /**
         * Order matters: the WatchListItem constructor reads these columns by position, 0 for id
         * through 6 for updateStamp.
         */
        static final String[] alertColumns = {"id", "bcid", "data", "startTime", "alertTime", "notificationId", "updateStamp"};
    }

    /** Kept for placeholderNeverUsed; nothing fills it. */
    public static class TagReferenceItemsPlaceholder {
    }

    /**
     * One row of the alerts table: a program on the watchlist, the broadcast it is kept for, and
     * its reminder (alertTime in minutes before the start; -1 for none).
     */
    public static class WatchListItem {
        public String id;
        public String bcid;
        public JSONObject data;
        public long startTime;
        public int alertTime = -1;
        public int notificationId;
        public long updateStamp;
        /** Image path of the program, for the reminder notification. */
        public String image;
        /** Loaded image and small icon of the reminder notification. */
        public Bitmap bitmap;
        public int rank;
        private VMContentItem contentItem;

        /**
         * Reads one alerts row in alertColumns order. Missing or invalid data text leaves data
         * null, and the image path is then null too.
         */
        WatchListItem(Cursor cursor) {
            id = cursor.getString(0);
            bcid = cursor.getString(1);
            try {
                data = new JSONObject(cursor.getString(2));
            } catch (JSONException | NullPointerException e) {
                data = null;
            }
            startTime = cursor.getLong(3);
            alertTime = cursor.getInt(4);
            notificationId = cursor.getInt(5);
            updateStamp = cursor.getLong(6);
            JSONObject imageJson = data == null ? null : data.optJSONObject("image");
            image = imageJson == null ? null : imageJson.optString("uri", null);
        }

        /** The broadcast's qualified id (nl.v-m.epg.bc:<id>), as callers ask for it; it is stored bare. */
        public String broadcastKey() {
            return new VMCollectableKey(VMCollectableType.getBroadcast(), bcid).qualifiedId;
        }

        /** The program, with the broadcast of this entry selected. */
        public VMContentItem getContentItem() {
            // Parsed once and cached; while data is null or does not parse, the field stays null
            // and each call tries again.
            if (contentItem == null && data != null) {
                contentItem = VMContentItem.createFromJson(data);
                if (contentItem != null && bcid != null) {
                    VMBroadcastElement broadcast = contentItem.findBroadcastById(bcid);
                    // When the stored broadcast id is not found in the program, selectedBroadcast
                    // keeps whatever createFromJson set.
                    if (broadcast != null) {
                        contentItem.selectedBroadcast = broadcast;
                    }
                }
            }
            return contentItem;
        }

        public VMBroadcastElement getSelectedBroadcast() {
            VMContentItem item = getContentItem();
            return item == null ? null : item.selectedBroadcast;
        }

        public String getItemId() {
            return id;
        }

        /** True once the reminder time (seconds since the epoch) has come. */
        public boolean isDue(long now) {
            // alertTime is in minutes and the times are in seconds. Example: startTime 10000 with
            // alertTime 15 is due from now 9100 on; alertTime -1 is never due.
            return alertTime >= 0 && now >= startTime - alertTime * 60L;
        }

        @Override
        public String toString() {
            return "[WatchListItem id=" + id + ", bcid=" + bcid + ", alertTime=" + alertTime + "]";
        }
    }

    /** The watchlist in start-time order. */
    public static class VMWatchList extends ArrayList<WatchListItem> {
        /** The programs on the watchlist by id, as synced with the server ("watchlist" category). */
        public JSONObject toJSONObject() {
            // A program on the list with two broadcasts has two rows with the same id, so its
            // entry appears once here, holding the data of the later row in start order.
            JSONObject json = new JSONObject();
            for (WatchListItem item : this) {
                try {
                    json.put(item.id, item.data != null ? item.data : new JSONObject());
                } catch (JSONException ignored) {
                }
            }
            return json;
        }

        /**
         * Returns the first entry in start-time order whose program id, bare broadcast id or
         * qualified broadcast key equals the key, or null.
         */
        public WatchListItem getInfoForKey(String key) {
            if (key != null) {
                for (WatchListItem item : this) {
                    // The broadcast is stored bare; callers also ask with its qualified id.
                    if (key.equals(item.id) || key.equals(item.bcid)
                            || key.equals(item.broadcastKey())) {
                        return item;
                    }
                }
            }
            return null;
        }
    }

    // ---- user categories (table act): values, timestamps and changed flags per category ----

    public int storeCategoryValue(String userId, String category, String name, JSONObject value, long stamp) {
        // Writes one named value row of a category and returns the rows written, or 0 for a null
        // user or value. It sets neither the changed flag nor the category header stamp.
        if (userId == null || value == null) {
            return 0;
        }
        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("uuid", userId);
        values.put("category", category);
        values.put("name", name);
        values.put("value", value.toString());
        values.put("stamp", stamp);
        int rows = updateOrInsert("act", values, "uuid=? AND category=? AND name=?", new String[]{userId, category, name});
        releaseAccess(usesNestedAccess);
        return rows;
    }

    /** Stores one setting of the category and marks the category changed for the next sync. */
    public void storeCategoryItem(String userId, String category, Setting setting) {
        // The stamp is the current time in epoch seconds, and the category is marked changed only
        // when the row write succeeded.
        if (setting != null && storeCategoryValue(userId, category, setting.key, setting.toJson(), System.currentTimeMillis() / 1000L) > 0) {
            markCategoryChanged(userId, category);
        }
    }

    public void storeCategoryValues(String userId, String category, ConfigStore settings) {
        storeCategoryValuesWithStamp(userId, category, settings, (int) (System.currentTimeMillis() / 1000L));
        // Must come after the write, because storeCategoryTimestamp inside it resets changed to 0;
        // in the other order the change would never be uploaded.
        markCategoryChanged(userId, category);
    }

    /**
     * Writes every setting with the same stamp, then the category header; a null user or settings
     * writes nothing.
     */
    public void storeCategoryValuesWithStamp(String userId, String category, ConfigStore settings, int stamp) {
        if (userId == null || settings == null) {
            return;
        }
        boolean usesNestedAccess = !ensureOpen();
        // getKeys gives null for an empty store (a server's settings without a tab order empty it).
        for (String key : settings.size() == 0 ? new String[0] : settings.getKeys()) {
            Setting setting = settings.getItem(key);
            if (setting != null) {
                storeCategoryValue(userId, category, key, setting.toJson(), stamp);
            }
        }
        // The header stamp is written even when the store was empty, so the category's stamp still
        // records the write.
        storeCategoryTimestamp(userId, category, stamp);
        releaseAccess(usesNestedAccess);
    }

    /** The stored settings of the category (an empty store when there are none). */
    public ConfigStore loadCategoryValues(String userId, String category) {
        ConfigStore settings = new ConfigStore();
        if (userId == null) {
            return settings;
        }
        boolean usesNestedAccess = !ensureOpen();
        // The name filter keeps the category's header row, which has an empty name, out of the
        // settings; rows that do not parse into a Setting are skipped.
        Cursor cursor = database.query("act", new String[]{"value"}, "uuid=? AND category=? AND name!=\"\"", new String[]{userId, category}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                try {
                    Setting setting = Setting.fromJson(new JSONObject(cursor.getString(0)));
                    if (setting != null) {
                        settings.putEntry(setting);
                    }
                } catch (JSONException ignored) {
                }
            }
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return settings;
    }

    /** The category's own row (empty name) holds its timestamp and changed flag. */
    public void storeCategoryTimestamp(String userId, String category, long stamp) {
        // Upserts the header row with the stamp and changed 0, so any pending change flag of the
        // category is cleared too.
        if (userId == null) {
            return;
        }
        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("uuid", userId);
        values.put("category", category);
        values.put("name", "");
        values.put("stamp", stamp);
        values.put("changed", 0);
        updateOrInsert("act", values, "uuid=? AND category=? AND name=\"\"", new String[]{userId, category});
        releaseAccess(usesNestedAccess);
    }

    /** Marks the category changed (with the current time), so the next sync uploads it. */
    public void markCategoryChanged(String userId, String category) {
        // Updates only the changed date of the header, leaving its stamp as it was; when there is
        // no header yet it inserts one without a stamp.
        if (userId == null) {
            return;
        }
        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("uuid", userId);
        values.put("category", category);
        values.put("name", "");
        values.put("changed", System.currentTimeMillis() / 1000L);
        updateOrInsert("act", values, "uuid=? AND category=? AND name=\"\"", new String[]{userId, category});
        releaseAccess(usesNestedAccess);
    }

    /**
     * Update only: a category with no header row stays without one.
     */
    public void clearCategoryChanged(String userId, String category) {
        if (userId == null) {
            return;
        }
        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("changed", 0);
        database.update("act", values, "uuid=? AND category=? AND name=\"\"", new String[]{userId, category});
        releaseAccess(usesNestedAccess);
    }

    /** The local timestamp and changed date of every category of the user. */
    public VMUser.UserCategoryHeaderMap getCategoryStamps(String userId, String deviceId) {
        // Builds one header per category row with an empty name, keyed by category, with stamp and
        // changed read as epoch-second longs; a null user gives an empty map.
        VMUser.UserCategoryHeaderMap headers = new VMUser.UserCategoryHeaderMap();
        if (userId == null) {
            return headers;
        }
        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = database.query("act", new String[]{"category", "stamp", "changed"}, "uuid=? AND name=\"\"", new String[]{userId}, null, null, null);
        try {
            while (cursor.moveToNext()) {
                headers.put(cursor.getString(0), new VMUser.UserCategoryHeader(deviceId, cursor.getLong(1), cursor.getLong(2)));
            }
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return headers;
    }

    /** Stores the server's header of an uploaded category: its new timestamp, no longer changed. */
    public void storeCategoryHeaders(String userId, JSONObject header) {
        // Ignores headers without category_key; a missing timestamp stores 0, which also clears
        // the changed flag.
        if (header != null && header.has("category_key")) {
            storeCategoryTimestamp(userId, header.optString("category_key"), header.optLong("timestamp", 0L));
        }
    }

    /**
     * Removes every act row of the user, headers included, so all categories lose their stamps and
     * changed flags.
     */
    public void deleteActForUser(String userId) {
        if (userId == null) {
            return;
        }
        boolean usesNestedAccess = !ensureOpen();
        database.delete("act", "uuid=?", new String[]{userId});
        releaseAccess(usesNestedAccess);
    }

    // ---- favourites (table bookmarks) ----

    /** Reads the user's favourite ids into memory, for hasFavorite. */
    public void cacheFavorites(String userId) {
        // Builds a new map and swaps it in whole, so a reader never sees a half-filled cache;
        // tag-ref and search-item ids are left out by listBookmarkIds.
        ArrayMap<String, Boolean> cache = new ArrayMap<>();
        for (String id : listBookmarkIds(userId)) {
            cache.put(id, Boolean.TRUE);
        }
        favoriteCache = cache;
        favoritesStale = false;
    }

    /**
     * The cache is not keyed by user: it reloads only when stale or unset, so a lookup for another
     * user while it is fresh answers from the last cached user.
     */
    public boolean hasFavorite(String userId, String key) {
        if (favoritesStale || favoriteCache == null) {
            cacheFavorites(userId);
        }
        return key != null && favoriteCache.containsKey(key);
    }

    /**
     * Counts only the cached ids, which leave out genre and search-item rows.
     */
    public int favoriteCount(String userId) {
        if (favoritesStale || favoriteCache == null) {
            cacheFavorites(userId);
        }
        return favoriteCache.size();
    }

    /**
     * True when a favourite of the user has this id, or, with anyFilter, any favourite whose id
     * starts with it (a genre favourited for one scope or several).
     */
    public boolean hasFavoriteMatching(String userId, String key, boolean anyFilter) {
        // With anyFilter the key is used as a LIKE prefix, so % or _ in the key act as SQL
        // wildcards. Example: key g matches ids g, g1 and g-x; without anyFilter only the exact id
        // g matches.
        if (userId == null || key == null) {
            return false;
        }
        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = anyFilter
                ? database.query("bookmarks", ColumnProjections.idColumns, "uuid=? AND id LIKE ?", new String[]{userId, key + "%"}, null, null, null)
                : database.query("bookmarks", ColumnProjections.idColumns, "uuid=? AND id=?", new String[]{userId, key}, null, null, null);
        boolean found;
        try {
            found = cursor.moveToFirst();
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return found;
    }

    /**
     * Returns the parsed data of one bookmark, or null when there is no row or its JSON does not
     * parse.
     */
    public JSONObject getBookmarkJson(String userId, String key) {
        boolean usesNestedAccess = !ensureOpen();
        JSONObject json = null;
        Cursor cursor = database.query("bookmarks", ColumnProjections.dataColumns, "uuid=? AND id=?", new String[]{userId, key}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                json = new JSONObject(cursor.getString(0));
            }
        } catch (JSONException e) {
            json = null;
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return json;
    }

    /**
     * Upserts a bookmark by user and id; null data is stored as an empty JSON object, and the
     * favourite cache is marked stale.
     */
    private void storeBookmark(String userId, String key, JSONObject data, String tag, String filter) {
        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("uuid", userId);
        values.put("id", key);
        values.put("data", data == null ? "{}" : data.toString());
        values.put("tag", tag);
        values.put("filter", filter);
        updateOrInsert("bookmarks", values, "uuid=? AND id=?", new String[]{userId, key});
        favoritesStale = true;
        releaseAccess(usesNestedAccess);
    }

    public void removeBookmark(String userId, String key) {
        boolean usesNestedAccess = !ensureOpen();
        database.delete("bookmarks", "uuid=? AND id=?", new String[]{userId, key});
        favoritesStale = true;
        releaseAccess(usesNestedAccess);
    }

    /** Adds the collectable to the user's favourites, or removes it when it is one already. */
    public void toggleFavorite(String userId, VMCollectableDetail detail, boolean isFavorite) {
        // isFavorite is the item's current state: true removes the bookmark, false adds one with
        // the cached JSON of the key, which may be null and is then stored as {}.
        String key = detail.key.qualifiedId;
        if (isFavorite) {
            removeBookmark(userId, key);
        } else {
            storeBookmark(userId, key, BookmarkCache.getInstance().get(key), null, null);
        }
    }

    public void updateFavoriteGenre(String userId, String key, JSONObject data) {
        // The tag and filter columns come from the data's own tag and filter fields and stay null
        // when data is null or lacks them.
        storeBookmark(userId, key, data, data == null ? null : data.optString("tag", null), data == null ? null : data.optString("filter", null));
    }

    public void updateTagReference(String userId, VMTagReferenceItem item) {
        // The key's identifier goes into the tag column, with no filter.
        storeBookmark(userId, item.key.qualifiedId, item.toJson(), item.key.identifier, null);
    }

    public void removeTagReference(String userId, VMTagReferenceItem item) {
        removeBookmark(userId, item.key.qualifiedId);
    }

    /** Replaces the user's favourite genres by these. */
    public void storeTagReferences(String userId, ArrayList<VMTagReferenceItem> items) {
        boolean usesNestedAccess = !ensureOpen();
        // All genre rows of the user go first, so genres missing from items are dropped; each
        // updateTagReference then opens its own nested access.
        database.delete("bookmarks", "uuid=? AND id LIKE \"nl.v-m.tag-ref%\"", new String[]{userId});
        if (items != null) {
            for (VMTagReferenceItem item : items) {
                updateTagReference(userId, item);
            }
        }
        favoritesStale = true;
        releaseAccess(usesNestedAccess);
    }

    public ArrayList<VMTagReferenceItem> getTagReferenceItems(String userId) {
        ArrayList<VMTagReferenceItem> items = new ArrayList<>();
        // Reads only rows whose id has the tag-ref prefix, in id order, and skips JSON that the
        // item parser rejects.
        for (JSONObject json : readBookmarks(userId, "id LIKE \"nl.v-m.tag-ref%\"")) {
            VMTagReferenceItem item = VMTagReferenceItem.fromJson(json);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** The favourite programs, series and persons of the user (genres and searches left out). */
    public ArrayList<VMCollectable> getBookmarkCollectables(String userId) {
        ArrayList<VMCollectable> items = new ArrayList<>();
        // The same prefix filter as listBookmarkIds, so these collectables line up with the cached
        // favourite ids.
        for (JSONObject json : readBookmarks(userId, "id NOT LIKE \"nl.v-m.tag-ref%\" AND id NOT LIKE \"nl.v-m.search-item%\"")) {
            VMCollectable item = VMCollectableType.createCollectable(json, null);
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    /** Favourites by id; toJson gives the "favorites" category as synced with the server. */
    public static class BookmarkMap extends ArrayMap<String, JSONObject> {
        /**
         * Puts each id and its data into one JSON object; because the map keys are unique, no
         * entry overwrites another.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            for (int i = 0; i < size(); i++) {
                try {
                    json.put(keyAt(i), valueAt(i));
                } catch (JSONException ignored) {
                }
            }
            return json;
        }
    }

    /**
     * Loads every bookmark row of the user, genre and search-item rows included, in id order; rows
     * whose data does not parse are skipped.
     */
    public BookmarkMap loadBookmarkMap(String userId) {
        BookmarkMap map = new BookmarkMap();
        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = database.query("bookmarks", new String[]{"id", "data"}, "uuid=?", new String[]{userId}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                try {
                    map.put(cursor.getString(0), new JSONObject(cursor.getString(1)));
                } catch (JSONException ignored) {
                }
            }
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return map;
    }

    /**
     * filter is raw SQL appended after the uuid condition, so callers pass fixed clauses; a null
     * user returns an empty list without opening the database.
     */
    private ArrayList<JSONObject> readBookmarks(String userId, String filter) {
        ArrayList<JSONObject> result = new ArrayList<>();
        if (userId == null) {
            return result;
        }
        boolean usesNestedAccess = !ensureOpen();
        Cursor cursor = database.query("bookmarks", ColumnProjections.dataColumns, "uuid=? AND " + filter, new String[]{userId}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                try {
                    result.add(new JSONObject(cursor.getString(0)));
                } catch (JSONException ignored) {
                }
            }
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return result;
    }

    // ---- watchlist and reminders (table alerts, type 1: one row per broadcast) ----

    private WatchListItem readAlert(String where, String[] args) {
        // Returns the first matching alerts row only, or null when none matches.
        boolean usesNestedAccess = !ensureOpen();
        WatchListItem item = null;
        Cursor cursor = database.query("alerts", ColumnProjections.alertColumns, where, args, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                item = new WatchListItem(cursor);
            }
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return item;
    }

    /** The watchlist entry of a broadcast (or, failing that, of a program) id. */
    public WatchListItem findWatchListItem(String id) {
        // Tries the id as a broadcast id first and only then as a program id. Example: a broadcast
        // id with no row of its own, but equal to some row's program id, still finds that row.
        if (id == null) {
            return null;
        }
        WatchListItem item = readAlert("type=1 AND bcid=?", new String[]{id});
        return item != null ? item : readAlert("type=1 AND id=?", new String[]{id});
    }

    public VMWatchList getWatchList() {
        VMWatchList list = new VMWatchList();
        boolean usesNestedAccess = !ensureOpen();
        // Ordered by startTime ascending, which is the order VMWatchList relies on.
        Cursor cursor = database.query("alerts", ColumnProjections.alertColumns, "type=1", null, null, null, "startTime");
        try {
            while (cursor.moveToNext()) {
                list.add(new WatchListItem(cursor));
            }
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return list;
    }

    /** True when the program or broadcast id is on the watchlist. */
    public boolean isCachedAlert(String id) {
        // Rebuilt from the table when stale, so after any write the first call reruns the
        // watchlist query; contains is a linear scan over the list.
        if (alertsStale || alertIds == null) {
            CopyOnWriteArrayList<String> ids = new CopyOnWriteArrayList<>();
            for (WatchListItem item : getWatchList()) {
                ids.add(item.id);
                if (item.bcid != null) {
                    // The broadcast is stored bare; CollectableAdapter.buildCacheKey asks with its qualified id.
                    ids.add(item.bcid);
                    ids.add(item.broadcastKey());
                }
            }
            alertIds = ids;
            alertsStale = false;
        }
        return id != null && alertIds.contains(id);
    }

    /**
     * Puts the broadcast of the program on the watchlist with a reminder alertMinutes before its
     * start (-1: no reminder). Returns the entry's notification id (kept when the entry exists),
     * or 0 when nothing could be stored.
     */
    public int storeAlertForBroadcast2(VMContentItem item, VMBroadcastElement broadcast, int alertMinutes) {
        if (item == null || item.key == null || broadcast == null || broadcast.key == null) {
            return 0;
        }
        WatchListItem existing = findWatchListItem(broadcast.key.identifier);
        // An existing entry keeps its notification id, so a rescheduled reminder replaces the old
        // notification; otherwise the scheduler hands out the next id.
        int notificationId = existing != null && existing.notificationId > 0 ? existing.notificationId
                : AlertScheduler.getInstance(EllaNoApp.getInstance()).nextNotificationId();
        JSONObject data = BookmarkCache.getInstance().get(item.key.qualifiedId);
        // The cache also holds a tile's short data (no broadcasts), which is not the program's data.
        if (data != null && !data.has(VMContentItem.CONTENT_ITEM_BROADCASTS)) {
            data = null;
        }
        // An existing row's data counts only once the update has filled it (stamp above 0).
        if (data == null && existing != null && existing.updateStamp > 0) {
            data = existing.data;
        }
        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("type", 1);
        values.put("id", item.key.qualifiedId);
        values.put("bcid", broadcast.key.identifier);
        values.put("data", data == null ? "{}" : data.toString());
        values.put("startTime", broadcast.getStart());
        values.put("alertTime", alertMinutes);
        values.put("notificationId", notificationId);
        // Without the program's data the row waits for WatchListUpdateThread (stamp 0).
        values.put("updateStamp", data == null ? 0L : System.currentTimeMillis() / 1000L);
        // Keyed on type 1 and broadcast id, so each broadcast has at most one row, and setting a
        // new reminder overwrites the old one.
        int rows = updateOrInsert("alerts", values, "type=1 AND bcid=?", new String[]{broadcast.key.identifier});
        alertsStale = true;
        releaseAccess(usesNestedAccess);
        // The watchlist is reloaded only after the write has finished, so the reload reads the new
        // row.
        ProfileManager.getInstance().loadWatchList(true);
        return rows > 0 ? notificationId : 0;
    }

    /** Adds the selected broadcast of the program, or every upcoming one when none is selected, without a reminder. */
    public boolean addToWatchList(String userId, VMContentItem item, JSONObject data) {
        if (item == null || item.key == null) {
            return false;
        }
        if (data != null) {
            BookmarkCache.getInstance().put(item.key.qualifiedId, data);
        }
        boolean added = false;
        // The selected broadcast is the one the watchlist dialog acts on.
        VMBroadcastElement[] broadcasts = item.selectedBroadcast != null ? new VMBroadcastElement[]{item.selectedBroadcast} : item.broadcasts;
        if (broadcasts != null) {
            long now = System.currentTimeMillis() / 1000L;
            for (VMBroadcastElement broadcast : broadcasts) {
                // Ended broadcasts and those already on the list are skipped. Example: three
                // broadcasts, one ended and one present, store just one row. The category is
                // marked changed even when nothing was added.
                if (broadcast != null && !broadcast.hasEnded(now) && findWatchListItem(broadcast.key.identifier) == null) {
                    added |= storeAlertForBroadcast2(item, broadcast, -1) > 0;
                }
            }
        }
        markCategoryChanged(userId, "watchlist");
        return added;
    }

    /** Stores a watchlist entry received from the server (markChanged: also flag it for upload). */
    public void storeWatchListEntry(String userId, VMCollectableDetail detail, String key, boolean markChanged) {
        // Only content items have broadcasts; any other detail stores nothing and can still mark
        // the category changed.
        if (detail instanceof VMContentItem) {
            VMContentItem item = (VMContentItem) detail;
            // The selected broadcast wins, else the first one listed; a program without broadcasts
            // stores nothing.
            VMBroadcastElement broadcast = item.selectedBroadcast != null ? item.selectedBroadcast
                    : (item.broadcasts != null && item.broadcasts.length > 0 ? item.broadcasts[0] : null);
            if (broadcast != null) {
                storeAlertForBroadcast2(item, broadcast, -1);
            }
        }
        if (markChanged) {
            markCategoryChanged(userId, "watchlist");
        }
    }

    /** Removes the broadcast from the watchlist, or the whole program when broadcast is null. */
    public void removeAlertsForItem(VMContentItem item, VMBroadcastElement broadcast) {
        boolean usesNestedAccess = !ensureOpen();
        // A broadcast with a key deletes just its row; otherwise every row of the program goes,
        // and with neither key nothing is deleted.
        if (broadcast != null && broadcast.key != null) {
            database.delete("alerts", "type=1 AND bcid=?", new String[]{broadcast.key.identifier});
        } else if (item != null && item.key != null) {
            database.delete("alerts", "type=1 AND id=?", new String[]{item.key.qualifiedId});
        }
        alertsStale = true;
        releaseAccess(usesNestedAccess);
        // The removal is pushed with the broadcast as given, which is null when the whole program
        // was removed.
        ProfileManager.getInstance().pushWatchlistRemoval(broadcast);
        ProfileManager.getInstance().loadWatchList(true);
    }

    public void deleteBroadcastAlerts() {
        boolean usesNestedAccess = !ensureOpen();
        // Deletes every watchlist row of every program at once; the id cache reloads on the next
        // lookup.
        database.delete("alerts", "type=1", null);
        alertsStale = true;
        releaseAccess(usesNestedAccess);
    }

    /** Program ids of the watchlist entries not refreshed from the server for an hour. */
    public String[] getAlertIdsNeedingUpdate() {
        // Rows with stamp 0, still waiting for their data, always qualify. Example: now 10000
        // gives limit 6400, so rows stamped before 6400 are returned.
        long limit = System.currentTimeMillis() / 1000L - 3600L;
        ArrayList<String> ids = new ArrayList<>();
        boolean usesNestedAccess = !ensureOpen();
        // The distinct query returns a program once even when several of its broadcasts are on the
        // list; an empty result becomes null, not an empty array.
        Cursor cursor = database.query(true, "alerts", ColumnProjections.idColumns, "type=1 AND updateStamp<?", new String[]{String.valueOf(limit)}, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        releaseAccess(usesNestedAccess);
        return ids.isEmpty() ? null : ids.toArray(new String[0]);
    }

    /**
     * Refreshes the watchlist rows of a program with its detail from the server: the data and,
     * for broadcasts that still exist, the start time.
     */
    public void storeAlertFromDetail(String userId, String id, JSONObject detail, ArrayList<String> requestedIds) {
        if (id == null || detail == null) {
            return;
        }
        // The detail is cached first, so a later storeAlertForBroadcast2 for this program finds
        // full data with broadcasts.
        BookmarkCache.getInstance().put(id, detail);
        VMContentItem item = VMContentItem.createFromJson(detail);
        boolean usesNestedAccess = !ensureOpen();
        ContentValues values = new ContentValues();
        values.put("data", detail.toString());
        values.put("updateStamp", System.currentTimeMillis() / 1000L);
        // Data and stamp update every row of the program, so rows that were waiting with stamp 0
        // count as filled from here on.
        database.update("alerts", values, "type=1 AND id=?", new String[]{id});
        if (item != null && item.broadcasts != null) {
            for (VMBroadcastElement broadcast : item.broadcasts) {
                if (broadcast != null && broadcast.key != null) {
                    ContentValues start = new ContentValues();
                    start.put("startTime", broadcast.getStart());
                    // Only rows whose broadcast still appears in the detail get a new start time;
                    // rows for other broadcasts keep their old one.
                    database.update("alerts", start, "type=1 AND bcid=?", new String[]{broadcast.key.identifier});
                }
            }
        }
        if (requestedIds != null) {
            // Removes the program id from the caller's list of ids still awaiting their detail.
            requestedIds.remove(id);
        }
        alertsStale = true;
        releaseAccess(usesNestedAccess);
    }
}
