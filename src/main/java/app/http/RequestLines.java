package app.http;

import okhttp3.HttpUrl;

/** Returns the path of a URL followed by its query, if it has one. */
public final class RequestLines {

    /**
     * "/search" with query "q=tv" gives "/search?q=tv". A null query gives the path alone.
     */
    public static String buildRequestLine(HttpUrl url) {
        String path = url.encodedPath();
        String query = url.encodedQuery();
        return query != null ? (path + '?' + query) : path;
    }
}
