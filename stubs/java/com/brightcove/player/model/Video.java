// Stand-in for the Brightcove player SDK (not served): called members only. It renders and decodes nothing.
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class Video {
    private final Map<String, Object> properties = new HashMap<>();

    public Video(String id) {
        properties.put("id", id);
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
