/*
 * Supplies the StatStore hooks for notification placements: entries are parsed from and created as
 * SerializedStatEntry and stored under the statsNpKey preference key. A new entry carries only its
 * key.
 */
package placementstats;

import app.stats.SerializedStatEntry;
import app.stats.StatEntry;
import app.stats.StatStore;
import app.support.StatsKeys;

/**
 * Counts per placement id for notification placements shown, kept in the preferences.
 */
public class NotificationStats extends StatStore {
    @Override
    public StatEntry parseEntry(String s) {
        return SerializedStatEntry.parse(s);
    }

    @Override
    public String getPrefsKey() {
        return StatsKeys.statsNpKey;
    }

    @Override
    public StatEntry createEntry(String key) {
        SerializedStatEntry entry = new SerializedStatEntry();
        entry.key = key;
        return entry;
    }
}
