/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/** Header names and their values; names compare without case. */
public final class Headers {

  /**
   * One value per name; OkHttp keeps repeated headers.
   */
  final Map<String, String> values;

  Headers(Map<String, String> values) {
    TreeMap<String, String> copy = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    copy.putAll(values);
    this.values = Collections.unmodifiableMap(copy);
  }

  public String get(String name) {
    return values.get(name);
  }

  @Override
  public String toString() {
    StringBuilder text = new StringBuilder();
    for (Map.Entry<String, String> header : values.entrySet()) {
      text.append(header.getKey()).append(": ").append(header.getValue()).append('\n');
    }
    return text.toString();
  }
}
