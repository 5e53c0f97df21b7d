package app.stats;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import app.core.AppConfig;

/**
 * Een statistics-store, hierin worden stats opgebouwd
 */
public abstract class StatStore {
	/** vector van de entries */
	protected final ArrayList<StatEntry> entries = new ArrayList<>();

	/** geladen? */
	private boolean loaded = false;
	/** pending-keys */
	private ArrayList<String> pendingIds = null;
	/** prefs-key */
	private String prefsKey = getPrefsKey();

	/**
	 * S: parse een entry uit een string
	 * @param s - stat-string
	 * @return de entry
	 */
	public abstract StatEntry parseEntry(String s);

	/**
	 * @return prefs-key
	 */
	public abstract String getPrefsKey();

	/**
	 * @param key - sleutel van de entry
	 * @return nieuwe entry
	 */
	public abstract StatEntry createEntry(String key);

	/**
	 * C: stat-store aanmaken
	 */
	public StatStore() {
		loaded = false;
	}

	/**
	 * R: alle entries weghalen die niet in de pending-keys staan
	 */
	public synchronized void prune() {
		// remove orphaned items
		for (int i = entries.size() - 1; i >= 0; i--) {
			StatEntry entry = entries.get(i);
			if (entry != null) {
				// An empty pending list removes every entry; entries that are null are kept.
				if (pendingIds.size() == 0 || !pendingIds.contains(entry.getKey())) {
					entries.remove(i);
				}
			}
		}
		// Pending state ends here, so beginPending must run again before the next addPending.
		pendingIds = null;
	}

    /**
     * C: stat-store opslaan in de preferences
     */
	public synchronized boolean save(SharedPreferences prefs) {
		// The key is read once, while the base class is constructed; a null key stores nothing.
		if (prefsKey == null) {
			return false;
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefsKey, toString());
		editor.apply();
		return true;
	}

	/**
	 * C: entry in de statistics-store zoeken
	 * @param key - sleutel van de entry
	 * @return de entry of null
	 */
	public synchronized StatEntry find(final String key) {
		// A null or empty key never matches, and the first matching entry wins.
		if (!TextUtils.isEmpty(key)) {
			int s = entries.size();
			for (int i = 0; i < s; i++) {
				StatEntry entry = entries.get(i);
				if (entry != null && entry.hasKey() && entry.getKey().equals(key)) {
					return entry;
				}
			}
		}
		return null;
	}

	/**
	 * C: is al geladen?
	 * @return geladen?
	 */
	public boolean isLoaded() {
		return loaded;
	}

	public void addPending(String id) {
		pendingIds.add(id);
	}

	public synchronized void increment(String key, boolean hit) {
		StatEntry entry = find(key);
		boolean existed = entry != null;
		// Because find never matches a null or empty key, such a key gets a fresh entry on every
		// call.
		if (entry == null) {
			entry = createEntry(key);
		}
		if (entry != null) {
			if (hit) {
				entry.hits++;
			} else {
				entry.misses++;
			}
			// A new entry is counted before it is added, so it starts with 1 hit or 1 miss.
			if (!existed) {
				entries.add(entry);
			}
		}
	}

	public void beginPending() {
		pendingIds = new ArrayList<>();
	}

    /**
     * C: statistics-store laden
     * @param prefs - referentie naar preferences
     */
	public synchronized void  load(SharedPreferences prefs) {
		// Set before reading, so the store counts as loaded even when nothing was saved.
		loaded = true;
		entries.clear();
		String s = prefs.getString(prefsKey, null);
		if (s != null && s.length() > 0) {
			String[] strings = s.split(AppConfig.VALUE_SEPARATOR);
			for (String value : strings) {
				StatEntry entry = parseEntry(value);
				if (entry != null) {
					entries.add(entry);
				}
			}
		}
	}

	@Override
	public synchronized String toString() {
		StringBuilder res = new StringBuilder();
		int num = entries.size();
		for (int i = 0; i < num; i++) {
			if (i > 0) {
				// Entries are joined by commas, e.g. "a:1:0,b:0:2".
				res.append(',');
			}
			res.append(entries.get(i).toString());
		}
		return res.toString();
	}


}
