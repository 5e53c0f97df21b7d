package app.http;

import com.krux.androidsdk.c.r_2;

/** Returns the path of a URL followed by its query, if it has one. */
public final class RequestLines {

    /**
     * "/search" with query "q=tv" gives "/search?q=tv". A null query gives the path alone.
     */
    public static String buildRequestLine(r_2 url) {
        String path = url.r();
        String query = url.t();
        return query != null ? (path + '?' + query) : path;
    }
}
