/* Stand-in for the Sourcepoint CMP library (not served): called members only. */
package com.sourcepoint.cmplibrary;

import android.view.View;

import com.sourcepoint.cmplibrary.model.exposed.ActionType;
import com.sourcepoint.cmplibrary.model.exposed.SPConsents;

import org.json.JSONObject;

public interface SpClient {
    void onConsentReady(SPConsents consent);

    void onError(Throwable error);

    void onUIReady(View view);

    void onUIFinished(View view);

    void onAction(View view, ActionType actionType);

    void onMessageReady(JSONObject message);
}
