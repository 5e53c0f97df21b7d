package network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers for signed requests.
 */
public final class UrlUtils {

    private UrlUtils() {
    }

    /**
     * Percent-encodes a query key or value as RFC 3986 asks (the form OAuth 1.0a signs): spaces
     * become %20, and only letters, digits and "-._~" stay as they are. Null gives "".
     */
    public static String percentEncode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
