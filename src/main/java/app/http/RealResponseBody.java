package app.http;

import com.krux.androidsdk.c.t;
import com.krux.androidsdk.c.w_2;
import com.krux.androidsdk.d.e_2;

/**
 * Response body whose type and length come from the headers and whose bytes come from the given
 * source.
 */
public final class RealResponseBody extends com.krux.androidsdk.c.b_2 {
  private final t headers;
  private final e_2 source;

  public RealResponseBody(t headers, e_2 source) {
    this.headers = headers;
    this.source = source;
  }

  /**
   * null when the response has no Content-Type header.
   */
  @Override public w_2 j() {
    String contentType = headers.c("Content-Type");
    return contentType != null ? w_2.a(contentType) : null;
  }

  /**
   * Taken from the headers, not from the bytes in the source.
   */
  @Override public long k() {
    return HttpHeaders.contentLength(headers);
  }

  @Override public e_2 n() {
    return source;
  }
}
