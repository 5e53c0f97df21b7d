package app.network;

import java.io.IOException;
import java.net.Socket;

import javax.annotation.Nullable;
import javax.net.ssl.SSLSocket;

import okhttp3.a_2;
import okhttp3.c0_2;
import okhttp3.e0_2;
import okhttp3.e_2;
import okhttp3.j_2;
import okhttp3.k_2;
import okhttp3.s_2;

import connection.Connection;
import connection.RouteDatabase;
import connection.StreamAllocation;

/**
 * Operations are reached through the static instance, which stays null until an implementation is
 * assigned.
 */
public abstract class NetworkBridge {
  public static NetworkBridge instance;

  public abstract void addLine(s_2.a_2 headers, String line);
  public abstract void addHeader(s_2.a_2 headers, String name, String value);

  public abstract void applyConnectionSpec(k_2 connectionSpec, SSLSocket sslSocket, boolean isFallback);

  public abstract Socket takeSocket(j_2 connectionPool, a_2 address, StreamAllocation streamAllocation);
  public abstract Connection getConnection(j_2 pool, a_2 address, StreamAllocation streamAllocation,
      e0_2 route);
  public abstract boolean isSameAddressExceptHost(a_2 a, a_2 b);
  public abstract void putConnection(j_2 pool, Connection connection);
  public abstract boolean tryAddConnection(j_2 pool, Connection connection);
  /**
   * May return null, and accepts a null exception.
   */
  public abstract @Nullable IOException exitWithTimeout(e_2 call, @Nullable IOException e);
  public abstract RouteDatabase getRouteDatabase(j_2 connectionPool);
  public abstract int getResponseCode(c0_2.a_2 response);
}
