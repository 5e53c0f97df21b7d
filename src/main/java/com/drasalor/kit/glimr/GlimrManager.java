package com.drasalor.kit.glimr;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the location tags (key to values) collected for this user and tells the registered
 * callbacks whenever they change.
 */
public class GlimrManager {

    public interface GlimrCallback {
        void onTags(Map<String, ArrayList<String>> tags);
    }

    private static GlimrManager instance;

    private final HashMap<String, ArrayList<String>> tags = new HashMap<>();
    private final List<GlimrCallback> callbacks = new ArrayList<>();
    private boolean collecting;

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
        collecting = true;
        for (GlimrCallback callback : callbacks) {
            callback.onTags(getMapOfTags());
        }
    }

    /**
     * Replaces the tags while collecting and tells the callbacks.
     */
    public void setTags(Map<String, ArrayList<String>> newTags) {
        if (!collecting) {
            return;
        }
        tags.clear();
        tags.putAll(newTags);
        for (GlimrCallback callback : callbacks) {
            callback.onTags(getMapOfTags());
        }
    }
}
