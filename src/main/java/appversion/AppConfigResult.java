package appversion;

import com.welvelin.android.configuration.base.AppConfigurationReason;

import java.util.Map;

/**
 * AppConfigResult represents an object with data returned as Result of
 * corresponding REST API call.
 * For instance, could contain information regarding possible app version update
 * or absence of the update
 */
public class AppConfigResult {

    private AppConfigurationReason reason;

    private String message;

    /**
     * Null for ERROR and NO_CONTENT results. An empty map for NO_UPDATE and a filled map for
     * UPDATE.
     */
    private Map<String, Object> data;

    /**
     * Leaves reason, message and data all null.
     */
    public AppConfigResult() {

    }

    public Map<String, Object> getData() {
        return data;
    }

    public AppConfigurationReason getReason() {
        return reason;
    }

    public AppConfigResult(AppConfigurationReason reason, String message, Map<String, Object> data) {
        this.reason = reason;
        this.message = message;
        this.data = data;
    }
}
