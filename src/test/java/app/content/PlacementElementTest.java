/*
 * Checks placement parsing, with its period, caps and banner layout, and the StatStore life cycle
 * of counting hits per placement, marking pending ones, pruning, saving to SharedPreferences and
 * loading back. The stats test gives StatStore its entry parsing, preferences key and entry
 * factory through an anonymous subclass.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import app.stats.SerializedStatEntry;
import app.stats.StatEntry;
import app.stats.StatStore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlacementElementTest {
    /**
     * Runs from 2001-01-01 to 2001-02-01 UTC, that is from 978307200 to 980985600 in epoch
     * seconds.
     */
    private static final String PERIOD = "\"period\":{\"start\":\"2001-01-01T00:00:00Z\",\"end\":\"2001-02-01T00:00:00Z\"}";

    @Test
    public void placementsAreReadWithTheirPeriodAndCaps() throws Exception {
        PlacementElement action = PlacementElement.fromJson(new JSONObject(
                "{\"type\":\"action\",\"placement_id\":\"p1\",\"value\":\"panel/guide\",\"impression_cap\":3," + PERIOD + "}"));
        PlacementElement banner = PlacementElement.fromJson(new JSONObject(
                "{\"type\":\"banner\",\"placement_id\":\"p2\",\"value\":{\"banner_type\":\"double\",\"site_code\":\"s\",\"zone_code\":\"z\"}}"));

        assertEquals("panel/guide", action.getActionUri().toString());
        assertEquals(3, action.impressionCap);
        // No action cap is given in the JSON, so 1 is the value it falls back to.
        assertEquals(1, action.actionCap);
        // 979000000 lies inside 978307200..980985600, so the placement is active; 990000000 in the
        // next line is after the end.
        assertTrue(action.isActiveAt(979000000L));
        assertFalse(action.isActiveAt(990000000L));
        assertTrue(banner.hasBanner());
        // banner_type "double" maps to layout 2.
        assertEquals(2, banner.layout);
        // An unknown type ("popup") and, in the next line, a missing placement_id both make
        // fromJson return null instead of throwing.
        assertNull(PlacementElement.fromJson(new JSONObject("{\"type\":\"popup\",\"placement_id\":\"p3\",\"value\":\"x\"}")));
        assertNull(PlacementElement.fromJson(new JSONObject("{\"type\":\"action\",\"value\":\"x\"}")));
    }

    @Test
    public void statsCountPerPlacementAndKeepOnlyPendingOnes() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("test", Context.MODE_PRIVATE);
        StatStore stats = new StatStore() {
            @Override
            public StatEntry parseEntry(String s) {
                return SerializedStatEntry.parse(s);
            }

            @Override
            public String getPrefsKey() {
                return "statsTest";
            }

            @Override
            public StatEntry createEntry(String key) {
                SerializedStatEntry entry = new SerializedStatEntry();
                entry.key = key;
                return entry;
            }
        };
        // p1 is counted twice and p2 once; only p1 is then marked pending.
        stats.increment("p1", true);
        stats.increment("p1", true);
        stats.increment("p2", false);
        stats.beginPending();
        stats.addPending("p1");
        // Pruning drops every entry not marked pending since beginPending, so p2 is gone before
        // saving.
        stats.prune();
        stats.save(prefs);

        // Loading from the same preferences must give back the pruned state, so p2 stays absent
        // after the round trip.
        stats.load(prefs);

        // The stored form of p1 after two increments is "p1:2:0".
        assertEquals("p1:2:0", prefs.getString("statsTest", null));
        assertEquals(2, stats.find("p1").hits);
        assertNull(stats.find("p2"));
    }
}
