/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.tap;

import java.io.IOException;

/** No route of an address took a connection; the cause is the last connection's failure. */
public final class RouteFailureException extends RuntimeException {

  public RouteFailureException(IOException lastFailure) {
    super(lastFailure);
  }
}
