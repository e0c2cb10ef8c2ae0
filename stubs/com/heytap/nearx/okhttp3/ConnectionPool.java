/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

/** The idle connections that a client keeps open for its next calls on the same route. */
public final class ConnectionPool {

  /**
   * Kept without limit or timeout; OkHttp's pool closes connections idle past its keep-alive.
   */
  private final List<Connection> idle = new ArrayList<>();

  /** Takes out an idle connection on the route, null when there is none. */
  synchronized Connection get(Route route) {
    for (Iterator<Connection> it = idle.iterator(); it.hasNext(); ) {
      Connection connection = it.next();
      if (connection.route.equals(route)) {
        it.remove();
        return connection;
      }
    }
    return null;
  }

  synchronized void put(Connection connection) {
    idle.add(connection);
  }

  /** Closes the idle connections to the address. */
  public void evict(Address address) {
    evictIf(connection -> connection.route.address().equals(address));
  }

  /** Closes the idle connections to the host, on any port. */
  public void evictByHost(String host) {
    evictIf(connection -> connection.route.address().url().host().equals(host));
  }

  private synchronized void evictIf(Predicate<Connection> condition) {
    for (Iterator<Connection> it = idle.iterator(); it.hasNext(); ) {
      Connection connection = it.next();
      if (condition.test(connection)) {
        connection.close();
        it.remove();
      }
    }
  }
}
