/*
 * Declares operations on OkHttp internals: header building, connection pool access, applying a
 * connection spec to an SSL socket, route lookup and response codes. Callers reach these through
 * the single static instance. A concrete subclass has to be assigned to that instance before any
 * call, because the field starts out null.
 */
package app.network;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import okhttp3.Address;
import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.Headers;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.connection.RouteDatabase;
import okhttp3.internal.connection.StreamAllocation;

public abstract class NetworkBridge {
  /**
   * Stays null until a subclass instance is assigned; every caller goes through this field.
   */
  public static NetworkBridge instance;

  public abstract void addLine(Headers.Builder headers, String line);
  public abstract void addHeader(Headers.Builder headers, String name, String value);

  public abstract void applyConnectionSpec(ConnectionSpec connectionSpec, SSLSocket sslSocket, boolean isFallback);

  public abstract Socket takeSocket(ConnectionPool connectionPool, Address address, StreamAllocation streamAllocation);
  public abstract Connection getConnection(ConnectionPool pool, Address address, StreamAllocation streamAllocation,
      Route route);
  public abstract boolean isSameAddressExceptHost(Address a, Address b);
  public abstract void putConnection(ConnectionPool pool, Connection connection);
  public abstract boolean tryAddConnection(ConnectionPool pool, Connection connection);
  /**
   * Takes the current IOException, which may be null, and returns the exception to report, which
   * may also be null.
   */
  public abstract @Nullable IOException exitWithTimeout(Call call, @Nullable IOException e);
  public abstract RouteDatabase getRouteDatabase(ConnectionPool connectionPool);
  public abstract int getResponseCode(Response.Builder response);
}
