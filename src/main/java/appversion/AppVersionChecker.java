package appversion;

import android.content.Context;
import android.os.Build;

import com.welvelin.android.configuration.base.AppConfigurationReason;
import com.welvelin.android.utility.logger.Logger;

import app.config.http.AppConfigClientFactory;
import app.config.http.AppConfigListener;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Main component contains functionality to check updates via the VersionCheck API.
 * Utilize the checkVersion(Context context, String appId, String lang, AppConfigListener listener)
 * for receiving App Update results.
 * <p/>
 * The result will be provided in onResult() method implementation of passed AppConfigListener.
 */
public class AppVersionChecker {

    private static AppVersionChecker instance;

    /**
     * To prohibit creation of multiple instances of this component, a Singleton Pattern
     * is implemented. Please use the method getInstance() to get a component's instance.
     */
    private AppVersionChecker() {
    }

    /**
     * To receive an instance of AppVersionChecker, please use the getInstance() method.
     *
     * @return AppVersionChecker, which is accessible to execute checkVersion() method.
     */
    public static AppVersionChecker getInstance() {
        // Created on the first call and reused afterwards. The instance has no per-call state.
        if (instance == null) {
            instance = new AppVersionChecker();
        }
        return instance;
    }

    /**
     * Build the url with parameters for API VersionCheck.
     *
     * @param appId   String app id
     * @param lang    String app lang id
     * @param context Context object reference of current app
     * @return Completed url according to VersionCheck API
     */
    private String buildUrl(Context context, String appId, String lang) {

        // The four %s slots are filled in order with app id, app version, OS version and language,
        // inserted as given. For example "myapp", "1.2.0", "13" and "nl" give
        // .../appId/myapp/appVersion/1.2.0/osVersion/13/lang/nl.
        // The service's base URL is the setting ellano.versioncheck.url.
        String url = System.getProperty("ellano.versioncheck.url", "http://127.0.0.1:8183")
                + "/appconfig/api/versionCheck/v3/appId/%s/appVersion/%s/osVersion/%s/lang/%s";

        String appVersion = util.AppInfoUtils.getAppVersion(context);
        // This is the Android release string, such as "13", not the API level.
        String osVersion = Build.VERSION.RELEASE;

        url = String.format(url, appId, appVersion, osVersion, lang);

        return url;
    }

    /**
     * Building up a request used for calling the REST API service
     *
     * @param url String with the required URL for the REST API request
     * @return Request object required for the REST API request
     */
    private Request buildRequest(String url) {

        // No method is set, so okhttp sends a GET with no extra headers.
        Request.Builder builder = new Request.Builder().url(url);

        return builder.build();
    }

    /**
     * Execute the API call and fetch the AppVersion results
     *
     * @param context Context object reference of current app
     * @param appId   String app id
     * @param lang    String app lang id
     * @return Version results as object AppConfigResult
     */
    AppConfigResult fetchVersion(Context context, String appId, String lang) {
        // Any exception from building, sending or parsing becomes an ERROR result with the
        // exception message and null data, so callers always get a result object.
        try {
            String url = buildUrl(context, appId, lang);
            Request request = buildRequest(url);
            // execute() blocks until the response arrives, so this must run off the main thread.
            // VersionCheckTask runs it in the background.
            try (Response response = AppConfigClientFactory.create(context).newCall(request).execute()) {
                return VersionResponseParser.getInstance().parseResponse(response);
            }
        } catch (Exception e) {
            Logger.logException(Logger.LogType.ERROR, "Failed to get AppVersion result", e);
            return new AppConfigResult(AppConfigurationReason.ERROR, e.getMessage(), null);
        }
    }

    /**
     * Check the available Version Results for the application
     * specified with parameters
     *
     * @param context  current Android context
     * @param appId    String app id
     * @param lang     String app lang id
     * @param listener listener object to be aware of Version Results change
     */
    public void checkVersion(Context context, String appId, String lang, AppConfigListener<AppConfigResult> listener) {
        // Returns at once. The listener is called later on the main thread from onPostExecute.
        new VersionCheckTask(appId, lang, listener).execute(context);
    }
}
