/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.nio.charset.StandardCharsets;

/** The answer to a request: its code, headers and body. */
public final class Response {

  public final int code;

  private final Request request;

  private final Headers headers;

  private final byte[] body;

  Response(Request request, int code, Headers headers, byte[] body) {
    this.request = request;
    this.code = code;
    this.headers = headers;
    this.body = body;
  }

  public int code() {
    return code;
  }

  /** The request that got this answer, the last one where the call was retried or redirected. */
  public Request request() {
    return request;
  }

  public String header(String name) {
    return headers.get(name);
  }

  public Headers headers() {
    return headers;
  }

  /** The body as UTF-8 text. */
  public String body() {
    // A String here; OkHttp's body() returns a ResponseBody.
    return new String(body, StandardCharsets.UTF_8);
  }
}
