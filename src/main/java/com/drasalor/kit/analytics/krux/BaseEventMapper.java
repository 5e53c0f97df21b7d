/*
 * Builds the bundle part shared by every Krux mapper: the info ordinal, the event's custom
 * parameters under a "cp_" prefix, and the extra list parameters joined with commas. Subclasses
 * call buildBundle first and then put their own keys, so on a clash their value replaces the one
 * set here.
 */
package com.drasalor.kit.analytics.krux;

import android.os.Bundle;
import android.text.TextUtils;

import com.drasalor.kit.analytics.base.backend.BackendType;
import com.drasalor.kit.analytics.base.events.Event;
import com.drasalor.kit.base.DKLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract class BaseEventMapper<E extends Event> extends EventMapper<E> {

    private HashMap<String, ArrayList<String>> extraParams = new HashMap<>();

    BaseEventMapper(boolean strictMode) {
        super(strictMode);
    }

    /**
     * Pairs with an empty key or value are dropped; otherwise the key is prefixed, so
     * {"section":"sport"} becomes "cp_section"="sport" and cannot clash with the plain keys that
     * subclasses put.
     */
    private void putCustomParam(Bundle bundle, String key, String value) {
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        String mappedKey = "cp_" + key;
        bundle.putString(mappedKey, value);
    }

    /**
     * Joins with commas, so ["news","sport"] becomes "news,sport"; a null or empty list puts
     * nothing under the key and only logs a warning.
     */
    void putListParam(Bundle bundle, String key, List<String> value) {
        if (value == null || value.isEmpty()) {
            DKLogger.log(DKLogger.LogType.WARNING, "Values are null or empty for " + key);
            return;
        }

        bundle.putString(key, TextUtils.join(",", value));
    }

    @Override
    Bundle buildBundle(E event) {
        Bundle bundle = new Bundle();

        if (event.getInfo() != null) {
            // The enum's ordinal is sent, so reordering its constants changes the value sent for
            // the same info.
            bundle.putInt("info", event.getInfo().ordinal());
        }

        event.getLeikiInformation();
        // strictMode is the flag given to the constructor and stored in EventMapper.
        Map<String, String> customParameters = event.getCustomParameters(BackendType.KRUX, strictMode);
        if (customParameters != null && !customParameters.isEmpty()) {
            for (Map.Entry<String, String> entry : customParameters.entrySet()) {
                putCustomParam(bundle, entry.getKey(), entry.getValue());
            }
        }

        for (Map.Entry<String, ArrayList<String>> entry : extraParams.entrySet()) {
            bundle.putString(entry.getKey(), TextUtils.join(",", entry.getValue()));
        }

        return bundle;
    }


}
