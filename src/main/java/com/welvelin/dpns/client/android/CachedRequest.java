/*
 * Adds HTTP header caching to an API call, keyed by request URL in the preferences. parseHeaders
 * stores each response's headers with the time they arrived. getCachedResult then returns
 * createResult while the stored Cache-Control max-age has not run out. provideAdditionalHeaders
 * sends the stored ETag as If-None-Match when a local result exists.
 */
package com.welvelin.dpns.client.android;

import android.content.Context;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extension for running background tasks with accessing a cached object. This object
 * can only be retrieved if the according {@code Cache-Control} header field is set. This
 * cached response can be retrieved for at most "max-age" number of seconds. If the cache
 * is expired the resource will be retrieved again.
 */
abstract class CachedRequest<T> extends AbstractApiCall<T> {

    CachedRequest(Context context, DPNSPreferencesBase preferences)
            throws DPNSConfigurationException {
        super(context, preferences);
    }

    /**
     * Returns the digits after the first max-age=, or null when there are none; "no-cache,
     * max-age=300" yields "300".
     */
    private String extractMaxAge(String cacheControl) {
        String result = null;

        String regex = "max-age=(\\d+)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(cacheControl);

        if (matcher.find() && matcher.groupCount() > 0) {
            result = matcher.group(1);
        }

        return result;
    }

    protected abstract T createResult();

    @Override
    protected T getCachedResult(final String url) {
        DPNSPreferencesBase preferences = getPreferences();
        DPNSHTTPHeaderCache cachedConnection = preferences.getDPNSHTTPHeaderCache(url);
        if (cachedConnection == null) {
            return null;
        }

        Map<String, List<String>> headerFields = cachedConnection.getHeaderFields();
        String cacheControl = getHeader(headerFields, "Cache-Control");
        if (TextUtils.isEmpty(cacheControl)) {
            return null;
        }

        String maxAgeExtractedString = extractMaxAge(cacheControl);
        // A missing max-age becomes -1, which fails the maxAge > 0 test just as 0 does, so the
        // cache is not used for such responses.
        int maxAge = TextUtils.isEmpty(maxAgeExtractedString) ? -1 : Integer.parseInt(maxAgeExtractedString);

        Date now = new Date();
        Date lastCheck = cachedConnection.getLastRequestTime();

        // The bound is inclusive: with max-age=60, a call 60 000 ms after the last request still
        // returns the cached result, while 60 001 ms forces a new request.
        boolean cacheValid = maxAge > 0
                && now.getTime() - lastCheck.getTime() <= TimeUnit.SECONDS.toMillis(maxAge);
        if (!cacheValid) {
            // invalid cache, retrieve again
            return null;
        }

        return createResult();
    }

    @Override
    protected void parseHeaders(String url, Map<String, List<String>> headers) {
        if (TextUtils.isEmpty(url) || headers == null || headers.isEmpty()) {
            return;
        }

        // Stamps the copied headers with the current time, which getCachedResult later measures
        // max-age against.
        DPNSHTTPHeaderCache connection = new DPNSHTTPHeaderCache(
                url, new LinkedHashMap<>(headers), new Date());
        getPreferences().setDPNSHTTPHeaderCache(connection);
    }

    @Override
    protected Map<String, String> provideAdditionalHeaders(final String url) {
        DPNSHTTPHeaderCache cachedConnection = getPreferences().getDPNSHTTPHeaderCache(url);
        // No ETag is offered without a local result, since an unchanged-resource reply would then
        // leave nothing to return.
        T cachedResult = createResult();

        if (cachedResult == null) { // no valid result available
            return null;
        }

        if (cachedConnection == null) {
            return null;
        }

        String eTag = getHeader(cachedConnection.getHeaderFields(), "ETag");
        if (TextUtils.isEmpty(eTag)) {
            return null;
        }

        return Collections.singletonMap("If-None-Match", eTag);
    }
}
