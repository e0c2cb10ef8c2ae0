/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.io.IOException;

/** A step that a call passes on its way to the server, in the order the client holds them. */
public interface Interceptor {

  Response intercept(Chain chain) throws IOException;

  interface Chain {

    Request request();

    /** Hands the request to the next step, and gives back its answer. */
    Response proceed(Request request) throws IOException;
  }
}
