package placementstats;

import app.stats.SerializedStatEntry;
import app.stats.StatEntry;
import app.stats.StatStore;
import app.support.StatsKeys;

/**
 * Counts per placement id for banner placements (hits are impressions, misses taps), kept in the preferences.
 */
public class BannerStats extends StatStore {
    @Override
    public StatEntry parseEntry(String s) {
        return SerializedStatEntry.parse(s);
    }

    @Override
    public String getPrefsKey() {
        return StatsKeys.statsBpKey;
    }

    @Override
    public StatEntry createEntry(String key) {
        SerializedStatEntry entry = new SerializedStatEntry();
        entry.key = key;
        return entry;
    }
}
