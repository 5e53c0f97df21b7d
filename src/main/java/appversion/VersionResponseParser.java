package appversion;

import com.welvelin.android.configuration.base.AppConfigurationReason;

import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

import okhttp3.Response;

/**
 * Helper class takes care of parsing the VersionCheck API response
 * into an AppConfigResult object.
 */
class VersionResponseParser {

    private static VersionResponseParser instance;

    /**
     * Response content parsing functionality
     * implemented via Singleton Pattern
     */
    private VersionResponseParser() {
    }

    /**
     * Singleton Pattern Implementation
     * Please utilize this method to get an instance of Parser.
     *
     * @return VersionResponseParser object instance
     */
    static VersionResponseParser getInstance() {
        // Created on first use and reused. The parser keeps no per-response state.
        if (instance == null) {
            instance = new VersionResponseParser();
        }
        return instance;
    }

    /**
     * Parsing the body of the Response to the structured object
     *
     * @param response API response of type Response
     * @return Map of extracted data
     */
    private Map<String, Object> parseBody(Response response) {

        InputStream in = null;
        // A response without a body gives an empty map, which buildResult reports as NO_UPDATE.
        if (response.body() != null) {
            in = response.body().byteStream();
        }

        if (in != null) {
            // Invalid JSON also comes back from JsonMapParser as an empty map, and so ends up as
            // NO_UPDATE.
            String responseBody = util.StreamUtils.readString(in);
            return JsonMapParser.getInstance().parse(responseBody);
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Get Status Code value from the Response.
     *
     * @param response API Response of type Response
     * @return Response status code int value.
     */
    private int getStatusCode(Response response) {
        // Prefers the network code. For a response revalidated against okhttp's cache, code()
        // reports 200 while the network response carries 304.
        if (response.networkResponse() != null) {
            return response.networkResponse().code();
        } else {
            return response.code();
        }
    }

    /**
     * Build the AppVersion Result based on the parsed data.
     *
     * @param response API Response of type Response
     * @param message  Response info message
     * @return result AppVersion Result generated based on the parsed data
     */
    private AppConfigResult buildResult(Response response, String message) {
        Map<String, Object> data = parseBody(response);

        AppConfigResult result;

        // Any key in the body means an update is offered. An empty object, a missing body and
        // invalid JSON all mean NO_UPDATE.
        if (data.isEmpty()) {
            result = new AppConfigResult(AppConfigurationReason.NO_UPDATE, message, data);
        } else {
            result = new AppConfigResult(AppConfigurationReason.UPDATE, message, data);
        }

        return result;
    }

    /**
     * Parse the Response and build the corresponding
     * AppVersion Result from the data.
     *
     * @param response API Response of type Response
     * @return result AppVersion Result generated based on the parsed data
     */
    AppConfigResult parseResponse(Response response) {

        int statusCode = getStatusCode(response);

        String message = null;
        // When the header is absent, message stays null in every result.
        if (response.header("appconfig-message") != null) {
            message = response.header("appconfig-message");
        }

        AppConfigResult result;
        switch (statusCode) {
            // 304 goes through the same body parsing as 200.
            case 304:
            case 200:
                result = buildResult(response, message);
                break;
            // NO_CONTENT carries null data, unlike NO_UPDATE, which carries an empty map.
            case 204:
                result = new AppConfigResult(AppConfigurationReason.NO_CONTENT, message, null);
                break;
            // Any other status, such as 4xx or 5xx, becomes ERROR with null data, and the body is
            // not read.
            default:
                result = new AppConfigResult(AppConfigurationReason.ERROR, message, null);
        }

        return result;
    }
}
