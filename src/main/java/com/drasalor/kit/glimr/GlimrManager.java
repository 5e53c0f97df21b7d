package com.drasalor.kit.glimr;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the location tags (key to values) collected for this user; when collecting starts it hands
 * them to the registered callbacks. The Glimr collection library itself is not part of this app, so
 * the map stays empty.
 */
public class GlimrManager {

    public interface GlimrCallback {
        void onTags(Map<String, ArrayList<String>> tags);
    }

    private static GlimrManager instance;

    private final HashMap<String, ArrayList<String>> tags = new HashMap<>();
    private final List<GlimrCallback> callbacks = new ArrayList<>();

    public static synchronized GlimrManager getInstance() {
        if (instance == null) {
            instance = new GlimrManager();
        }
        return instance;
    }

    public HashMap<String, ArrayList<String>> getMapOfTags() {
        return new HashMap<>(tags);
    }

    public void addGlimrCallback(GlimrCallback callback) {
        callbacks.add(callback);
    }

    public void startCollectData(Context context) {
        for (GlimrCallback callback : callbacks) {
            callback.onTags(getMapOfTags());
        }
    }
}
