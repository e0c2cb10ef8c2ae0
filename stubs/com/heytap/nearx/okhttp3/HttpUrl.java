/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.net.URI;

/** An absolute http or https URL. */
public final class HttpUrl {

  private final URI uri;

  private HttpUrl(URI uri) {
    this.uri = uri;
  }

  /** @throws IllegalArgumentException for anything but an absolute http or https URL */
  public static HttpUrl get(String url) {
    URI uri = URI.create(url);
    if (!("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) || uri.getHost() == null) {
      throw new IllegalArgumentException("not an http URL: " + url);
    }
    return new HttpUrl(uri);
  }

  public String scheme() {
    return uri.getScheme();
  }

  /** The host, an IPv6 literal without its brackets. */
  public String host() {
    return uri.getHost().replace("[", "").replace("]", "");
  }

  public int port() {
    return uri.getPort() != -1 ? uri.getPort() : "https".equals(scheme()) ? 443 : 80;
  }

  String authority() {
    return uri.getRawAuthority();
  }

  String pathAndQuery() {
    String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
    return uri.getRawQuery() == null ? path : path + "?" + uri.getRawQuery();
  }

  HttpUrl resolve(String link) {
    return get(uri.resolve(link).toString());
  }

  @Override
  public String toString() {
    return uri.toString();
  }
}
