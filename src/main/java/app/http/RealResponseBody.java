/*
 * Wraps an already open response source together with its headers, and derives the content type
 * and length from those headers on each call.
 */
package app.http;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okhttp3.internal.http.HttpHeaders;
import okio.BufferedSource;

public final class RealResponseBody extends ResponseBody {
  private final Headers headers;
  private final BufferedSource source;

  public RealResponseBody(Headers headers, BufferedSource source) {
    this.headers = headers;
    this.source = source;
  }

  @Override public MediaType contentType() {
    String contentType = headers.get("Content-Type");
    // A missing Content-Type header gives null rather than a parse attempt.
    return contentType != null ? MediaType.parse(contentType) : null;
  }

  @Override public long contentLength() {
    // OkHttp's helper gives -1 when the length is not known.
    return HttpHeaders.contentLength(headers);
  }

  @Override public BufferedSource source() {
    return source;
  }
}
