/*
 * Keeps static logging state: the current settings, a set of tracked request URLs and the endpoint
 * for error reports. setConfig should come before registerTrackedUrls, which copies three URLs
 * from the settings in place, and setLogHost must run before sendErrorLog builds its report URL.
 * sendErrorLog packs settings, locale and device details into query parameters and passes the URL
 * to o_2.a().b, then checks the status in the returned pair.
 */
package krux.log;

import static java.net.HttpURLConnection.HTTP_ACCEPTED;
import static java.net.HttpURLConnection.HTTP_NO_CONTENT;

import android.os.Build;
import android.os.Bundle;

import com.krux.androidsdk.aggregator.o_2;

import config.SdkSettings;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;

public class KruxLogger {
    private static final Pattern idPattern = Pattern.compile("^[a-zA-Z0-9-_]{8,10}$");
    /**
     * Needs one or more dot-terminated labels of 1 to 63 letters, digits or hyphens, not starting
     * or ending with a hyphen, then the fixed suffix, ignoring case; the bare suffix fails.
     */
    private static final Pattern domainPattern = Pattern.compile("^((?!\\-)[a-zA-Z0-9\\-]{1,63}(?<!-)\\.)+"
            + "(krxd\\.net)$", Pattern.CASE_INSENSITIVE);
    private static Set<String> trackedUrls = new ConcurrentSkipListSet<>();
    private static String logUrl;
    private static final Set<Integer> successCodes = new HashSet<Integer>(Arrays.asList(HTTP_NO_CONTENT, HTTP_ACCEPTED));
    private static SdkSettings settings = new SdkSettings();

    public static void registerTrackedUrls() {
        if (settings != null) {
            // ConcurrentSkipListSet rejects null, so these three settings URLs must be non-null.
            trackedUrls.add(settings.userDataUrl);
            trackedUrls.add(settings.configUrl);
            trackedUrls.add(settings.eventUrl);
        }
    }

    public static void setConfig(SdkSettings config) {
        settings = config;
    }

    public static void logRequestError(URL url, String message) {
        // Port, query and fragment are dropped before the lookup, so a tracked entry matches only
        // if stored as https, host and path.
        if (settings != null && trackedUrls.contains(String.format("https://%s%s", url.getHost(), url.getPath())))
            sendErrorLog(String.format("Error executing request %s : %s", url, message));
    }

    public static boolean isValidId(String id) {
        return id != null && !id.isEmpty() && idPattern.matcher(id).matches();
    }

    public static boolean isValidDomain(String domain) {
        // domain must be non-null; unlike isValidId there is no null check.
        if (domain.isEmpty())
            return false;

        return domainPattern.matcher(domain).matches();
    }

    public static void sendErrorLog(String message) {
        Bundle tags = new Bundle();
        tags.putString("pubid", settings.pubId);
        tags.putString("site_name", settings.siteName);
        tags.putString("errors", message);
        tags.putString("browser_bucket", "android_app");
        tags.putString("lang", Locale.getDefault().getLanguage());
        tags.putString("android_device", Build.MODEL);
        tags.putString("android_manufacturer", Build.MANUFACTURER);
        tags.putString("android_os", "Android_" + Integer.toString(Build.VERSION.SDK_INT));
        tags.putString("krux_sdk_version", "4.5.0");

        String uri = UrlUtils.appendParameters(logUrl, tags);

        try {
            Pair<String, String> res = o_2.a().b(new URL(uri));

            // The pair's first field is parsed as the status code; 202 and 204 count as success,
            // and a non-numeric value goes to the NumberFormatException catch.
            if (!successCodes.contains(Integer.parseInt(res.first))) {
                String.format("Status code returned from jslog.gif is incorrect: %s.", res.second);
            }

        } catch (MalformedURLException | NumberFormatException e) {
            String.format("Unable to Log to Krux: %s", e.getMessage());
        }
    }

    public static void setLogHost(String host) {
        String protocol = "https";
        String endpoint = "jslog.gif";
        logUrl = String.format("%s://%s/%s", protocol, host, endpoint);
    }
}
