package com.drasalor.kit.analytics.base.events;

import com.drasalor.kit.analytics.base.backend.BackendType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for all events, which can be passed down to the different
 * tracking systems (e.g. comScore).
 */
public abstract class Event implements Serializable {

    private static final long serialVersionUID = 524563578562572L;
    /**
     * Starts as [ALL], so the event goes to every backend until setAllowedBackendTypes narrows it.
     */
    private List<BackendType> backendTypesToSend;
    /**
     * Parameters are kept per backend. Entries under ALL are merged into every other backend's
     * view.
     */
    private Map<BackendType, Map<String, String>> customParameters;
    private UserInfoParameter info;
    private LeikiInformation leikiInformation;

    public Event() {
        customParameters = new HashMap<>();
        backendTypesToSend = new ArrayList<>(Collections.singletonList(BackendType.ALL));
    }

    /**
     * Adds custom parameter into BackendType.ALL list.
     *
     * @param key
     * @param value
     */
    public void addCustomParameter(String key, String value) {
        addCustomParameter(BackendType.ALL, key, value);
    }

    /**
     * Returns a true if this event can be send to a provided back end.
     */
    public boolean canSendForBackendType(BackendType backend) {
        // Passes for a request for ALL, for a list holding ALL, or for a list naming the backend.
        // An empty list passes only requests for ALL.
        return backend == BackendType.ALL
                || backendTypesToSend.contains(BackendType.ALL)
                || backendTypesToSend.contains(backend);
    }

    /**
     * Return map of the custom parameters set with BackendType.ALL.
     *
     * @return Map containing key-values pairs where key represents parameter name
     */
    public Map<String, String> getCustomParameters() {
        return getCustomParameters(BackendType.ALL);
    }

    /**
     * Returns user info parameter.
     */
    public UserInfoParameter getInfo() {
        return info;
    }

    public LeikiInformation getLeikiInformation() {
        return leikiInformation;
    }

    /**
     * Sets the backend type which should send event.
     */
    public void setAllowedBackendTypes(BackendType... backends) {
        // Clearing first makes this replace the list, not extend it. Null restores ALL. A call
        // with no arguments leaves the list empty, so only requests for ALL pass.
        backendTypesToSend.clear();
        if (backends == null) {
            backendTypesToSend.add(BackendType.ALL);
            return;
        }
        backendTypesToSend.addAll(Arrays.asList(backends));
    }

    /**
     * Sets user info parameter.
     *
     * @param info
     */
    public void setInfo(UserInfoParameter info) {
        this.info = info;
    }

    public void setLeikiInformation(LeikiInformation leikiInformation) {
        // Leiki information is not stored
    }

    /**
     * Adds custom parameter into specific backend type.
     *
     * @param backend
     * @param key
     * @param value
     */
    public void addCustomParameter(BackendType backend, String key, String value) {
        // Creates the inner map on first use. An existing key is overwritten.
        Map<String, String> map = customParameters.get(backend);
        if (map == null) {
            map = new HashMap<String, String>();
        }
        map.put(key, value);
        customParameters.put(backend, map);
    }

    /**
     * Returns map of the custom parameters for the backend specified by BackendType.
     *
     * @param backend
     * @return Map containing key-values pairs where key represents parameter name
     */
    public Map<String, String> getCustomParameters(BackendType backend) {
        return getCustomParameters(backend, false);
    }

    /**
     * Returns map of the custom parameters for the backend specified by BackendType.
     * If rawOnly is set to true than only parameters related to backend are included in return, otherwise
     * it will include parameters set with BackendType.ALL.
     *
     * @param backend Backend type
     * @param rawOnly Flag for ignoring BackendType.ALL parameters
     * @return Map containing key-values pairs where key represents parameter name
     */
    public Map<String, String> getCustomParameters(BackendType backend, boolean rawOnly) {

        // Raw mode returns the stored map itself or null, so changes made to it change the event.
        if (rawOnly) {
            return customParameters.get(backend);
        }

        Map<String, String> map = customParameters.get(BackendType.ALL);
        // For ALL the stored map or null comes back. For other backends a new map is built, with
        // the backend's values overwriting ALL's. Example: ALL {a=1,b=2} plus ADFORM {b=3} gives
        // {a=1,b=3}.
        if (backend == BackendType.ALL) {
            return map;
        } else {
            Map<String, String> tmp = new HashMap<String, String>();
            if (map != null) {
                if (!map.isEmpty()) {
                    tmp.putAll(map);
                }
            }
            map = customParameters.get(backend);
            if (map != null) {
                if (!map.isEmpty()) {
                    tmp.putAll(map);
                }
            }
            return tmp;
        }
    }
}
