/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/** A GET request: its URL, headers and tags. */
public final class Request {

  public final HttpUrl url;

  private final Headers headers;

  private final Map<Class<?>, Object> tags;

  /**
   * No method or body here, so always GET, unlike OkHttp's Request, which carries both.
   */
  private Request(Builder builder) {
    url = builder.url;
    headers = new Headers(builder.headers);
    tags = new HashMap<>(builder.tags);
  }

  public HttpUrl url() {
    return url;
  }

  public String header(String name) {
    return headers.get(name);
  }

  public Headers headers() {
    return headers;
  }

  /** The tag put on under that type, null when there is none. */
  public <T> T tag(Class<T> type) {
    return type.cast(tags.get(type));
  }

  /** A builder with this request's URL, headers and the same tag objects. */
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.url = url;
    builder.headers.putAll(headers.values);
    builder.tags.putAll(tags);
    return builder;
  }

  public static final class Builder {

    private HttpUrl url;

    private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    private final Map<Class<?>, Object> tags = new HashMap<>();

    public Builder url(String url) {
      return url(HttpUrl.get(url));
    }

    Builder url(HttpUrl url) {
      this.url = url;
      return this;
    }

    /** Sets the header, replacing any value it had. */
    public Builder header(String name, String value) {
      headers.put(name, value);
      return this;
    }

    public Builder removeHeader(String name) {
      headers.remove(name);
      return this;
    }

    public <T> Builder tag(Class<T> type, T tag) {
      tags.put(type, tag);
      return this;
    }

    public Request build() {
      if (url == null) {
        throw new IllegalStateException("url == null");
      }
      return new Request(this);
    }
  }
}
