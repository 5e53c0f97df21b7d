/*
 * Checks that a typed settings array becomes a ConfigStore whose getters convert each value by its
 * declared type, that settings survive a toJson and fromJson round trip, and that ItemArray drops
 * entries it cannot use. AccessLevels.updateFrom reads the store, so the store must be parsed
 * before levels are copied from it.
 */
package app.config2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;

import app.config.AppConfig;
import app.content.Setting;
import app.core.AccessLevels;
import nl.mirofen.android.lib.models.user.VMAccessLevel;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {

    @Test
    public void settingsJsonAnswersTypedGetters() throws Exception {
        // Each entry gives key, type and value; the type decides how the value is parsed, and the
        // last entry's type "shape" is one the store does not take.
        ConfigStore store = ConfigStore.fromJsonArray(new JSONArray("["
                + "{\"key\":\"title\",\"type\":\"string\",\"value\":\"Gids\"},"
                + "{\"key\":\"enabled\",\"type\":\"bool\",\"value\":false},"
                + "{\"key\":\"count\",\"type\":\"integer\",\"value\":7},"
                + "{\"key\":\"ratio\",\"type\":\"double\",\"value\":1.5},"
                + "{\"key\":\"tint\",\"type\":\"color\",\"value\":\"FF0000\"},"
                + "{\"key\":\"vod\",\"type\":\"url\",\"value\":\"http://v/?u=((uri))\"},"
                + "{\"key\":\"channels_request\",\"type\":\"request\",\"value\":{\"wifi_cache_interval\":600}},"
                + "{\"key\":\"sources\",\"type\":\"string_list\",\"value\":[\"a\",\"\",\"b\"]},"
                + "{\"key\":\"magazine_access_level\",\"type\":\"access_level\",\"value\":\"registered\"},"
                + "{\"key\":\"placeholder_person\",\"type\":\"image\",\"value\":{\"image_uri\":\"p.png\",\"image_hash\":3}},"
                + "{\"key\":\"unknown\",\"type\":\"shape\",\"value\":1}]"));

        assertEquals("Gids", store.getStringValue("title", null));
        assertFalse(store.isEnabled());
        assertEquals(Integer.valueOf(7), store.getIntValue("count", 0));
        assertEquals(1.5, store.getDoubleValue("ratio", 0), 0);
        // The six-digit hex "FF0000" has no alpha part yet compares equal to Color.RED, so it is
        // read as fully opaque red.
        assertEquals(Color.RED, store.getColorValue("tint", 0));
        assertEquals("http://v/?u=x", store.getUrlValue("vod", "x"));
        // Only wifi_cache_interval 600 is given, and the cell interval comes out as 2400, four
        // times that value.
        assertEquals(2400, (int) store.getChannelsRequest().cellCacheInterval);
        // The empty string in ["a","","b"] is dropped, leaving two elements.
        assertArrayEquals(new String[] {"a", "b"}, store.getStringArray("sources", null));
        assertEquals("p.png", store.getPlaceholderPerson().imageUri);
        // The entry with unknown type "shape" is left out entirely, so hasKey reports false.
        assertFalse(store.hasKey("unknown"));
        assertEquals(VMAccessLevel.REGISTERED, store.getMagazineAccessLevel().code);
        // No series key is set, so the getter returns the AppConfig default itself, the same
        // instance.
        assertSame(AppConfig.accessLevels.series, store.getSeriesAccessLevel());

        AccessLevels levels = new AccessLevels();
        // Copies levels from the store: magazine takes "registered", while series stays at TRIAL
        // because the store has no series entry.
        levels.updateFrom(store);
        assertEquals(VMAccessLevel.REGISTERED, levels.magazine.code);
        assertEquals(VMAccessLevel.TRIAL, levels.series.code);
    }

    @Test
    public void urlRequestAndImageSettingsSurviveToJson() throws Exception {
        ConfigStore store = ConfigStore.fromJsonArray(new JSONArray("["
                + "{\"key\":\"vod\",\"type\":\"url\",\"value\":\"http://v/?u=((uri))\"},"
                + "{\"key\":\"channels_request\",\"type\":\"request\",\"value\":{\"wifi_cache_interval\":600}},"
                + "{\"key\":\"placeholder_person\",\"type\":\"image\",\"value\":{\"image_uri\":\"p.png\",\"image_hash\":3}}]"));
        // Rebuilds a second store from each item's toJson output, to show that url, request and
        // image values lose nothing in serialisation.
        ConfigStore copy = new ConfigStore();
        for (String key : store.getKeys()) {
            copy.putEntry(Setting.fromJson(store.getItem(key).toJson()));
        }

        assertEquals("http://v/?u=x", copy.getUrlValue("vod", "x"));
        assertEquals(2400, (int) copy.getChannelsRequest().cellCacheInterval);
        assertEquals(3, copy.getPlaceholderPerson().imageHash);
    }

    @Test
    public void itemArrayKeepsValidReferences() throws Exception {
        // Of three entries only the first has an "id"; the one without an id and the bare number 3
        // are skipped, and "char" fills the character field.
        ItemArray items = new ItemArray(new JSONArray("[{\"id\":\"nl.v-m.person:7\",\"name\":\"An\",\"char\":\"Lisa\"},{\"name\":\"no id\"},3]"));

        assertEquals(1, items.items.length);
        assertEquals("An", items.items[0].name);
        assertEquals("Lisa", items.items[0].character);
        // An empty array leaves items null rather than a zero-length array.
        assertNull(new ItemArray(new JSONArray("[]")).items);
    }
}
