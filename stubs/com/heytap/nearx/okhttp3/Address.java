/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.util.Objects;

/** Where a call goes: a scheme, host and port. */
public final class Address {

  private final HttpUrl url;

  public Address(HttpUrl url) {
    this.url = url;
  }

  public HttpUrl url() {
    return url;
  }

  /**
   * Equal when scheme, host and port match; OkHttp's Address also compares DNS, proxy, TLS and
   * protocol settings.
   */
  @Override
  public boolean equals(Object other) {
    return other instanceof Address && url.scheme().equals(((Address) other).url.scheme())
        && url.host().equals(((Address) other).url.host()) && url.port() == ((Address) other).url.port();
  }

  @Override
  public int hashCode() {
    return Objects.hash(url.scheme(), url.host(), url.port());
  }
}
