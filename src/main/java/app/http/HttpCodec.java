package app.http;

import com.krux.androidsdk.c.a.e.o_2;
import com.krux.androidsdk.c.b0_2;
import com.krux.androidsdk.c.z_2;
import com.krux.androidsdk.d.q_2;

import java.io.IOException;
import java.net.ProtocolException;

/**
 * BridgeInterceptor calls these in order: writeRequestHeaders, then optionally flushRequest and
 * readResponseHeaders(true), then createRequestBody, finishRequest, readResponseHeaders(false) if
 * still needed, and openResponseBody.
 */
public interface HttpCodec {
  /**
   * Returns an output stream where the request body can be streamed.
   */
  q_2 createRequestBody(z_2 request, long contentLength);

  /** Writes the request headers. */
  void writeRequestHeaders(z_2 request) throws IOException;

  /**
   * Flushes the request.
   */
  void flushRequest();

  /**
   * Tells the request transmitter that the request headers and body have been sent in full.
   */
  void finishRequest();

  /** Parses bytes of a response header from an HTTP transport. */
  b0_2.a_2 readResponseHeaders(boolean expectContinue) throws o_2, ProtocolException;

  /** Returns the body of the response. */
  com.krux.androidsdk.c.b_2 openResponseBody(b0_2 response);

}
