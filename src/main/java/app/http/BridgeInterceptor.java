package app.http;

import com.krux.androidsdk.c.b0_2;
import com.krux.androidsdk.c.u_2;
import com.krux.androidsdk.c.z_2;
import com.krux.androidsdk.d.d_2;
import com.krux.androidsdk.d.k_2;
import com.krux.androidsdk.d.q_2;

import java.io.IOException;
import java.net.ProtocolException;

import nl.mirofen.android.lib.Util;

/**
 * Last step of the chain: writes the request to the connection and reads the response.
 */
public final class BridgeInterceptor implements u_2 {
  private final boolean forWebSocket;

  public BridgeInterceptor(boolean forWebSocket) {
    this.forWebSocket = forWebSocket;
  }

  /**
   * The chain must be a RealInterceptorChain, or the cast throws ClassCastException.
   */
  @Override public final b0_2 a(a_2 chain) throws IOException {
    RealInterceptorChain realChain = (RealInterceptorChain) chain;
    HttpCodec httpCodec = realChain.httpCodec;
    com.krux.androidsdk.c.a.b.g_2 streamAllocation = realChain.streamAllocation;
    com.krux.androidsdk.c.a.b.c_2 connection = realChain.connection;
    z_2 request = realChain.request;

    // Taken before the headers are written, so the send time includes writing them.
    long sentRequestMillis = System.currentTimeMillis();

    httpCodec.writeRequestHeaders(request);

    b0_2.a_2 responseBuilder = null;
    // A body is sent only when the method allows one and the request has one.
    if (HttpMethod.permitsRequestBody(request.b) && request.d != null) {
      // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
      // Continue" response before transmitting the request body. If we don't get that, return
      // what we did get (such as a 4xx response) without ever transmitting the request body.
      if ("100-continue".equalsIgnoreCase(request.b("Expect"))) {
        // The headers must reach the server before we block waiting for its interim reply.
        httpCodec.flushRequest();
        responseBuilder = httpCodec.readResponseHeaders(true);
      }

      // Write the request body if the "Expect: 100-continue" expectation was met.
      if (responseBuilder == null) {
        q_2 requestBody = httpCodec.createRequestBody(request, request.d.c());
        d_2 bufferedRequestBody = k_2.a(requestBody);
        request.d.b(bufferedRequestBody);
        bufferedRequestBody.close();
      } else if (!connection.i()) {
        streamAllocation.l();
      }
    }

    // Must come after any body write and before the final header read.
    httpCodec.finishRequest();

    if (responseBuilder == null) {
      responseBuilder = httpCodec.readResponseHeaders(false);
    }

    // The receive time is taken after the headers are read, so the gap between the two times
    // covers the whole exchange.
    responseBuilder.a = request;
    responseBuilder.e = streamAllocation.i().f;
    responseBuilder.k = sentRequestMillis;
    responseBuilder.l = System.currentTimeMillis();

    b0_2 response = responseBuilder.d();

    int code = response.c;
    if (forWebSocket && code == 101) {
      // Connection is upgrading: the response still gets a non-null body.
      b0_2.a_2 upgradeBuilder = response.j();
      upgradeBuilder.g = Util.EMPTY_RESPONSE;
      response = upgradeBuilder.d();
    } else {
      b0_2.a_2 bodyBuilder = response.j();
      bodyBuilder.g = httpCodec.openResponseBody(response);
      response = bodyBuilder.d();
    }

    // Both Connection headers are checked, ignoring case. Either one saying close is enough.
    if ("close".equalsIgnoreCase(response.a.b("Connection"))
        || "close".equalsIgnoreCase(response.k("Connection"))) {
      streamAllocation.l();
    }

    // 204 and 205 responses may carry no body, so only a positive declared length is rejected. An
    // unknown length passes.
    if ((code == 204 || code == 205) && response.g.k() > 0) {
      throw new ProtocolException(
          "HTTP " + code + " had non-zero Content-Length: " + response.g.k());
    }

    return response;
  }
}
