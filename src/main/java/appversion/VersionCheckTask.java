/*
 * Runs a version check off the main thread. execute(context) passes the context to doInBackground,
 * which delegates to AppVersionChecker.fetchVersion with the stored app id and language;
 * onPostExecute then hands the result to the listener on the main thread.
 */
package appversion;

import android.content.Context;
import android.os.AsyncTask;

import com.welvelin.android.utility.logger.Logger;

import app.config.http.AppConfigListener;

/**
 * VersionCheckTask runs the AppVersion Check in the background
 * and passes the result to the listener.
 */
class VersionCheckTask extends AsyncTask<Context, Void, AppConfigResult> {

    private String appId;

    private String lang;

    private AppConfigListener<AppConfigResult> listener;

    VersionCheckTask(String appId, String lang, AppConfigListener<AppConfigResult> listener) {
        super();
        this.appId = appId;
        this.lang = lang;
        this.listener = listener;
    }

    @Override
    protected AppConfigResult doInBackground(Context... params) {
        // Only the first context is used, so execute must be given at least one.
        return AppVersionChecker.getInstance().fetchVersion(params[0], appId, lang);
    }

    @Override
    protected void onPostExecute(AppConfigResult appConfigResult) {
        super.onPostExecute(appConfigResult);

        // Without a listener the result is only logged and then dropped.
        if (listener == null) {
            Logger.log(Logger.LogType.ERROR, "AppConfigurationListener is not provided for AppVersion Check, result will be omitted!");
        } else {
            listener.onResult(appConfigResult);
        }
    }
}
