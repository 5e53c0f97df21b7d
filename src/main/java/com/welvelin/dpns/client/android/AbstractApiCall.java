package com.welvelin.dpns.client.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.Buffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * @hide
 * Task to perform a specific API call.
 * 
 * @param <ResultType> The result type of the API call.
 */
abstract class AbstractApiCall<ResultType> extends DpnsBackgroundTask<ResultType> {

    private static final int bufferSize = 8192;
    private static final Charset charset = Charset.forName("UTF-8");

    private final String secret;

    AbstractApiCall(Context context, DPNSPreferencesBase preferences) throws DPNSConfigurationException {
        super(context, preferences);
        secret = preferences.getDPNSSecret();
    }

    private void checkNetworkConnection() throws DPNSCommunicationException {
        final Context context = getContext();
        if (context.checkCallingOrSelfPermission("android.permission.ACCESS_NETWORK_STATE") == PackageManager.PERMISSION_GRANTED) {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            final boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if (!isNetworkAvailable) {
                throw new DPNSCommunicationException("No active network connection, not performing the API call");
            }
        } else {
            if (Logging.LOG_ENABLED) {
                String.format("Cannot check network connection, the %s permission is not granted", "android.permission.ACCESS_NETWORK_STATE");
            }
        }
    }

    private String generateUserAgent() {
        final String systemUserAgent = System.getProperty("http.agent");

        // Result has the form "DPNS/<version> <title>/<versionName> (<package>/<versionCode>)
        // <system agent>". The app part is left out when the package info is null.
        final StringBuilder ua = new StringBuilder("DPNS");
        if (!TextUtils.isEmpty("3.1.0")) {
            ua.append("/").append("3.1.0");
        }

        final String packageName = getContext().getPackageName();
        final PackageManager packageManager = getContext().getPackageManager();
        final PackageInfo packageInfo = AppVersionHelper.getPackageInfo(getContext());

        if (packageInfo != null) {
            String title = String.valueOf(packageInfo.applicationInfo.loadLabel(packageManager));
            try {
                // If encoding fails, the raw label is used instead of the encoded one.
                title = URLEncoder.encode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                if (Logging.LOG_ENABLED) {
                    String.format("Failed to get application's title for package %s", packageName);
                }
            }

            ua.append(" ").append(title).append("/").append(packageInfo.versionName)
                    .append(" (").append(packageInfo.packageName).append("/")
                    .append(AppVersionHelper.getVersionCodeFrom(packageInfo)).append(")");
        }

        // When http.agent is unset, StringBuilder appends the text "null" here.
        ua.append(" ").append(systemUserAgent);

        return ua.toString();
    }

    /**
     * Returns the first value stored under the exact key. Returns null when the key is absent or
     * its list is empty.
     */
    private String getHeaderValue(Map<String, List<String>> headers, String key) {
        List<String> list = headers.get(key);
        if (list != null && !list.isEmpty()) {
            return list.get(0);
        }
        return null;
    }

    private String getRegistrationId() {
        // Assert that the registration ID is available
        String registrationId = getPreferences().getRegistrationId();
        // A null or empty ID is rejected with an unchecked exception, not with a DPNSException.
        if (registrationId == null || registrationId.length() == 0) {
            throw new IllegalStateException("The registration ID is not available.");
        }
        return registrationId;
    }

    private String getResponseBody(final HttpURLConnection urlConnection) throws IOException {
        try {
            // For status 400 and above the error stream is read, so the body of a failure response
            // is still returned to the caller.
            InputStream inputStream =
                    urlConnection.getResponseCode() < 400 ? urlConnection.getInputStream() : urlConnection.getErrorStream();

            Reader reader = new BufferedReader(new InputStreamReader(inputStream, charset), bufferSize);
            CharBuffer buffer = CharBuffer.allocate(bufferSize);
            StringBuilder builder = new StringBuilder();
            // flip exposes the characters just read to append, and clear readies the buffer for
            // the next read. Without both calls, text would be lost or repeated.
            while (reader.read(buffer) != -1) {
                ((Buffer) buffer).flip();
                builder.append(buffer);
                ((Buffer) buffer).clear();
            }

            String responseBody = builder.toString();
            if (Logging.LOG_ENABLED && responseBody.length() > 0) {
                String.format("Received response body: %s", responseBody);
            }

            return responseBody;
        } catch (IOException e) {
            throw e;
        }
    }

    private ResultType processResultForSuccess(String responseBody) throws Exception {
        try {
            return getResultForSuccess(responseBody);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Runs only after a successful response. If shouldClearDirtyDataFlagOnSuccess is true, the
     * flag is cleared outright. Otherwise it goes back to the value it had before the call, so
     * dirty state from earlier changes survives.
     */
    private void resetDirtyDataFlag(boolean dirtyDataFlag) {
        final DPNSPreferencesBase preferences = getPreferences();
        if (shouldClearDirtyDataFlagOnSuccess()) {
            preferences.setDirtyData(false);
        } else {
            if (Logging.LOG_ENABLED && shouldSetDirtyDataFlag()) {
                String.format("Resetting the dirty data flag: %b", dirtyDataFlag);
            }

            preferences.setDirtyData(dirtyDataFlag);
        }
    }

    private void sendRequestBody(final HttpURLConnection urlConnection) throws Exception {
        String requestBody;
        try {
            requestBody = getPostBody();
        } catch (Exception e) {
            throw e;
        }

        try {
            // A null or empty body opens no output stream, and the request is sent without a body.
            if (requestBody != null && requestBody.length() > 0) {
                if (Logging.LOG_ENABLED) {
                    String.format("Setting the HTTP request body: %s", requestBody);
                }

                urlConnection.setDoOutput(true);

                OutputStream outStream = urlConnection.getOutputStream();
                Writer writer = new BufferedWriter(new OutputStreamWriter(outStream, charset), bufferSize);
                writer.write(requestBody);
                writer.flush();
            }
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Marks the data dirty before any network work. Every failure path skips resetDirtyDataFlag,
     * so a failed or interrupted call leaves the flag set.
     */
    private void setDirtyDataFlag() {
        final DPNSPreferencesBase preferences = getPreferences();
        if (shouldSetDirtyDataFlag()) {
            preferences.setDirtyData(true);
        }
    }

    private HttpURLConnection setupConnection(final Uri requestUri) throws IOException {
        if (Logging.LOG_ENABLED) {
            String.format("Setting up HTTP connection for the DPNS API request at %s", requestUri);
        }

        URL url;
        try {
            url = new URL(requestUri.toString());
        } catch (MalformedURLException e) {
            throw e;
        }

        HttpURLConnection urlConnection;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            throw e;
        }

        try {
            urlConnection.setRequestMethod(getRequestMethod());
        } catch (ProtocolException | RuntimeException e) {
            throw e;
        }

        // Add HTTP headers
        if (shouldUseAuthentication()) {
            // Credentials are "secret:<secret>" in Base64 without line wrapping. replaceAll strips
            // any whitespace that remains.
            urlConnection.setRequestProperty(
                    "Authorization",
                    "Basic " + Base64.encodeToString(("secret:" + secret).getBytes(), Base64.NO_WRAP)
                            .replaceAll("\\s", ""));
        }

        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("Accept", "application/json");
        urlConnection.setRequestProperty("User-Agent", generateUserAgent());

        // These headers are applied after the defaults, so a subclass can replace Content-Type,
        // Accept or User-Agent by using the same name.
        Map<String, String> headers = provideAdditionalHeaders(requestUri.toString());

        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                urlConnection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
            }
        }

        urlConnection.setInstanceFollowRedirects(true);
        urlConnection.setUseCaches(false);
        urlConnection.setDoInput(true);

        return urlConnection;
    }

    /**
     * Tries the exact name first, then the lowercased name. An empty value under the exact name
     * also falls through to the lowercase lookup.
     */
    protected String getHeader(Map<String, List<String>> headers, String name) {
        String value = getHeaderValue(headers, name);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        value = getHeaderValue(headers, name.toLowerCase());

        return value;
    }

    private void validateResponseCode(final HttpURLConnection urlConnection) throws DPNSCommunicationException, IOException {
        final int responseCode = urlConnection.getResponseCode();
        if (Logging.LOG_ENABLED) {
            String.format(Locale.ROOT, "The HTTP response code is: %d", responseCode);
        }

        // The response code travels inside the exception, and call() copies it into the exception
        // it rethrows.
        if (!isResponseCodeAcceptable(responseCode)) {
            throw new DPNSCommunicationException(String.format(Locale.ROOT, "Invalid HTTP response code: %d", responseCode), responseCode);
        }
    }

    /**
     * Builds the URI by appending the necessary paths; by default appends the registration ID.
     * 
     * @param builder The base URI builder.
     *
     */
    void buildUri(Uri.Builder builder) throws DPNSException {
        builder.appendPath(getRegistrationId());
    }

    /**
     * Order matters here. A cached result returns before the dirty flag is touched. The flag is
     * set before the network check, so even an offline attempt leaves data marked dirty. After the
     * connection exists, every failure is wrapped and the connection is always disconnected.
     */
    @Override
    final public ResultType call() throws DPNSCommunicationException {
        if (Logging.LOG_ENABLED) {
            String.format("Performing the %s API call", getName());
        }

        Uri tempUri;
        try {
            tempUri = getUrl();
        } catch (DPNSException | RuntimeException e) {
            throw new DPNSCommunicationException("Failed to initialize URL for HTTP connection", e);
        }
        final Uri requestUri = tempUri;

        ResultType result = getCachedResult(requestUri.toString());
        if (result != null) {
            return result;
        }

        // Captured before setDirtyDataFlag overwrites it, so resetDirtyDataFlag can restore it
        // after success.
        final boolean dirtyDataFlag = getPreferences().hasDirtyData();
        setDirtyDataFlag();

        checkNetworkConnection();

        HttpURLConnection urlConnection;
        try {
            urlConnection = setupConnection(requestUri);
        } catch (IOException | RuntimeException e) {
            throw new DPNSCommunicationException("Failed to initialize HTTP connection for DPNS API call", e);
        }

        try {
            sendRequestBody(urlConnection);
            validateResponseCode(urlConnection);
            Map<String, List<String>> headers = urlConnection.getHeaderFields();
            parseHeaders(requestUri.toString(), headers);
            String responseBody = getResponseBody(urlConnection);
            result = processResultForSuccess(responseBody);
            resetDirtyDataFlag(dirtyDataFlag);
        } catch (Exception e) {
            // Only a DPNSCommunicationException, such as the one from validateResponseCode,
            // supplies a code. Any other failure is rethrown with a null code.
            Integer responseCode = null;
            if (e instanceof DPNSCommunicationException) {
                responseCode = ((DPNSCommunicationException) e).getResponseCode();
            }
            throw new DPNSCommunicationException("Error while performing DPNS API call.", responseCode, e);
        } finally {
            urlConnection.disconnect();
        }

        return result;
    }

    /**
     * Gets the request URI: the base URI with the paths that buildUri appends.
     *
     * @return The request URI.
     */
    Uri getUrl() throws DPNSException {
        Uri.Builder builder = getBaseUri().buildUpon();
        buildUri(builder);
        return builder.build();
    }

    /**
     * Gets the base URI that should be used to build the request URI.
     * 
     * @return The base URI.
     */
    Uri getBaseUri() {
        return Uri.parse(ServerUrlProvider.getInstance(getPreferences()).getBaseUrl());
    }

    /**
     * An empty secret is reported as null, so callers need to test only one case.
     */
    String getDeviceSecret() {
        String deviceSecret = getPreferences().getDeviceSecret();

        if (!TextUtils.isEmpty(deviceSecret)) {
            return deviceSecret;
        }

        return null;
    }

    /**
     * Returns a cached result for the given URL; by default there is none.
     * 
     * @param url The URL string under which the result should be cached.
     * 
     * @return The cached result; null if not available.
     */
    @SuppressWarnings("UnusedDeclaration")
    protected ResultType getCachedResult(String url) {
        return null;
    }

    /**
     * Get the name of the task.
     * 
     * @return The task name.
     */
    @Override
    protected abstract String getName();

    /**
     * Get the HTTP request method.
     * 
     * @return The HTTP request methods.
     */
    String getRequestMethod() {
        return "GET";
    }

    /**
     * Gets the post body to be used as a part of the HTTP request, if the request method is POST or PUT.
     * 
     * @return The post body.
     * 
     * @throws Exception If anything goes wrong.
     */
    String getPostBody() throws Exception {
        return null;
    }

    /**
     * Gets the result of a successful API call.
     * 
     * @param result The API response body.
     * 
     * @return The result.
     * 
     * @throws Exception If anything goes wrong.
     * 
     * @see #shouldClearDirtyDataFlagOnSuccess()
     */
    ResultType getResultForSuccess(@SuppressWarnings("UnusedParameters") String result) throws Exception {
        return null;
    }

    /**
     * Implemented by the derived classes to validate the HTTP response code; by default validates that it is between 200 (inclusive) and 300 (exclusive).
     * 
     * @param code The response code.
     * @return True if the response code is acceptable; false otherwise.
     */
    @SuppressWarnings("WeakerAccess")
    boolean isResponseCodeAcceptable(int code) {
        // Examples: 204 is accepted, while 304 and 404 are rejected.
        return code >= 200 && code < 300;
    }

    /**
     * Override this method in order to parse the HTTP response
     * headers
     * 
     * @param url The url string
     * @param headers The parsed HTTP headers
     */
    protected void parseHeaders(String url, Map<String, List<String>> headers) {
        // Default implementation do nothing
    }

    /**
     * Provides additional headers
     * 
     * @param url The url string
     * @return The map of additional headers and their values
     */
    protected Map<String, String> provideAdditionalHeaders(String url) {
        return null;
    }

    /**
     * Indicates whether or not the <tt>dirtyData</tt> flag should be cleared if the result is a success.
     *
     * @hide
     */
    boolean shouldClearDirtyDataFlagOnSuccess() {
        return false;
    }

    /**
     * Indicates whether or not the <tt>dirtyData</tt> flag shall be set before performing the API call and reset when it has finished.
     *
     * @hide
     */
    boolean shouldSetDirtyDataFlag() {
        return true;
    }

    /**
     * Indicates whether or not the HTTP request should use HTTP Basic Authentication.
     * 
     * @hide
     */
    boolean shouldUseAuthentication() {
        return false;
    }
}
