/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.tap;

import com.heytap.nearx.okhttp3.Address;
import com.heytap.nearx.okhttp3.Connection;
import com.heytap.nearx.okhttp3.Route;

/** The connection, and its route, that one attempt of a call to an address uses. */
public final class ConnectionAllocation {

  private final Address address;

  public Connection connection;

  public Route route;

  public ConnectionAllocation(Address address) {
    this.address = address;
  }

  public Address getAddress() {
    return address;
  }

  /** Closes the connection, so that it is not pooled and the next attempt opens a new one. */
  public void clearConnection() {
    if (connection != null) {
      connection.close();
      connection = null;
    }
  }
}
