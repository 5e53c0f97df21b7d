package app.http;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.Util;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.StreamAllocation;
import okhttp3.internal.http.HttpCodec;
import okhttp3.internal.http.HttpMethod;
import okhttp3.internal.http.RealInterceptorChain;
import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * Last step of the chain: writes the request to the connection and reads the response.
 */
public final class BridgeInterceptor implements Interceptor {
  private final boolean forWebSocket;

  public BridgeInterceptor(boolean forWebSocket) {
    this.forWebSocket = forWebSocket;
  }

  /**
   * The chain must be a RealInterceptorChain, or the cast throws ClassCastException.
   */
  @Override public final Response intercept(Chain chain) throws IOException {
    RealInterceptorChain realChain = (RealInterceptorChain) chain;
    HttpCodec httpCodec = realChain.httpStream();
    StreamAllocation streamAllocation = realChain.streamAllocation();
    RealConnection connection = (RealConnection) realChain.connection();
    Request request = realChain.request();

    // Taken before the headers are written, so the send time includes writing them.
    long sentRequestMillis = System.currentTimeMillis();

    httpCodec.writeRequestHeaders(request);

    Response.Builder responseBuilder = null;
    // A body is sent only when the method allows one and the request has one.
    if (HttpMethod.permitsRequestBody(request.method()) && request.body() != null) {
      // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
      // Continue" response before transmitting the request body. If we don't get that, return
      // what we did get (such as a 4xx response) without ever transmitting the request body.
      if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
        // The headers must reach the server before we block waiting for its interim reply.
        httpCodec.flushRequest();
        responseBuilder = httpCodec.readResponseHeaders(true);
      }

      // Write the request body if the "Expect: 100-continue" expectation was met.
      if (responseBuilder == null) {
        Sink requestBody = httpCodec.createRequestBody(request, request.body().contentLength());
        BufferedSink bufferedRequestBody = Okio.buffer(requestBody);
        request.body().writeTo(bufferedRequestBody);
        bufferedRequestBody.close();
      } else if (!connection.isMultiplexed()) {
        streamAllocation.noNewStreams();
      }
    }

    // Must come after any body write and before the final header read.
    httpCodec.finishRequest();

    if (responseBuilder == null) {
      responseBuilder = httpCodec.readResponseHeaders(false);
    }

    // The receive time is taken after the headers are read, so the gap between the two times
    // covers the whole exchange.
    responseBuilder.request(request)
        .handshake(streamAllocation.connection().handshake())
        .sentRequestAtMillis(sentRequestMillis)
        .receivedResponseAtMillis(System.currentTimeMillis());

    Response response = responseBuilder.build();

    int code = response.code();
    if (forWebSocket && code == 101) {
      // Connection is upgrading: the response still gets a non-null body.
      response = response.newBuilder().body(Util.EMPTY_RESPONSE).build();
    } else {
      response = response.newBuilder().body(httpCodec.openResponseBody(response)).build();
    }

    // Both Connection headers are checked, ignoring case. Either one saying close is enough.
    if ("close".equalsIgnoreCase(response.request().header("Connection"))
        || "close".equalsIgnoreCase(response.header("Connection"))) {
      streamAllocation.noNewStreams();
    }

    // 204 and 205 responses may carry no body, so only a positive declared length is rejected. An
    // unknown length passes.
    if ((code == 204 || code == 205) && response.body().contentLength() > 0) {
      throw new ProtocolException(
          "HTTP " + code + " had non-zero Content-Length: " + response.body().contentLength());
    }

    return response;
  }
}
