/*
 * Checks that EndpointConfig reads an endpoint map with URL templates and fills "{id}" and query
 * parameters, and that a config counts as valid only when ttl, a non-zero advised_ttl and
 * endpoints are all present.
 */
package app.endpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import nl.mirofen.android.lib.Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EndpointConfigTest {

    @Test
    public void endpointMapIsParsedAndTemplatesFilled() throws Exception {
        // "broken" has no url, and user_profile_settings has no {id} placeholder.
        EndpointConfig config = new EndpointConfig(new JSONObject("{\"ttl\":3600,\"advised_ttl\":600,\"endpoints\":{"
                + "\"collectable_get\":{\"url\":\"http://h/c/{id}.json\"},"
                + "\"tv_grid_broadcasts\":{\"url\":\"http://h/grid/{id}?v=1\"},"
                + "\"user_profile_settings\":{\"url\":\"http://h/profile\"},"
                + "\"broken\":{}}}"));

        assertTrue(config.isValid());
        assertEquals("http://h/c/42.json", config.getCollectableUrl("42"));
        assertEquals("http://h/profile", config.getUserProfileSettingsUrl());
        // The raw lookup with an id gives null for a URL that has no {id} to fill.
        assertNull(config.getRawEndpointUrl("user_profile_settings", "42"));
        assertNull(config.getEndpointUrl("broken"));
        // For the grid, {id} becomes the date key one day ahead, and the channels go after "&"
        // because the template already has "?v=1".
        assertEquals("http://h/grid/" + Util.getDateKeyForDays(1) + "?v=1&channels=1,2",
                config.getGridBroadcastsUrl("1,2", 1));
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("q", "a b");
        // The space in "a b" is percent-encoded as %20, and "?" starts the query because the URL
        // had none.
        assertEquals("http://h/profile?q=a%20b", config.buildEndpointUrl("user_profile_settings", params));
    }

    @Test
    public void configIsValidOnlyWithTtlAndEndpoints() throws Exception {
        // Only ttl and advised_ttl, with no endpoints, is invalid.
        assertFalse(new EndpointConfig(new JSONObject("{\"ttl\":3600,\"advised_ttl\":600}")).isValid());
        assertFalse(new EndpointConfig(new JSONObject("{\"endpoints\":{\"a\":{\"url\":\"http://h/{id}\"}}}")).isValid());
        // advised_ttl 0 makes the config invalid even with ttl and endpoints present.
        assertFalse(new EndpointConfig(new JSONObject("{\"ttl\":3600,\"advised_ttl\":0,\"endpoints\":{\"a\":{\"url\":\"http://h/{id}\"}}}")).isValid());
    }
}
