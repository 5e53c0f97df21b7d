package com.drasalor.kit.analytics.base.backend;

import android.content.Context;

import com.drasalor.kit.analytics.base.events.Event;

import org.json.JSONException;

/**
 * Backend provides an interface that each Backend must implement.
 */
public interface Backend {

    /**
     * Thrown when there was an error while initializing backend.
     */
    public class BackEndInitializationException extends Exception {

        public BackEndInitializationException(String message) {
            super(message);
        }
    }

    /**
     * Returns the backend to use once setup has finished; createBackend hands this returned value
     * to its caller as the created backend.
     */
    public Backend initialize(Context context) throws BackEndInitializationException;

    /**
     * Send event with the backend.
     *
     * @param event the object to be send.
     */
    public void send(Event event) throws JSONException;

    /**
     * Called when the backend is no longer needed; AbstractBackend's version does nothing.
     */
    public void shutdown();
}
