package app.http;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Sink;

/**
 * BridgeInterceptor calls these in order: writeRequestHeaders, then optionally flushRequest and
 * readResponseHeaders(true), then createRequestBody, finishRequest, readResponseHeaders(false) if
 * still needed, and openResponseBody.
 */
public interface HttpCodec {
  /**
   * Returns an output stream where the request body can be streamed.
   */
  Sink createRequestBody(Request request, long contentLength);

  /** Writes the request headers. */
  void writeRequestHeaders(Request request) throws IOException;

  /**
   * Flushes the request.
   */
  void flushRequest();

  /**
   * Tells the request transmitter that the request headers and body have been sent in full.
   */
  void finishRequest();

  /** Parses bytes of a response header from an HTTP transport. */
  Response.Builder readResponseHeaders(boolean expectContinue) throws IOException, ProtocolException;

  /** Returns the body of the response. */
  ResponseBody openResponseBody(Response response);

}
