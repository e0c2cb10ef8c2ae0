package com.heytap.net.hooks.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Request {

  private String url;

  private String method;

  private Map<String, String> headers;

  /**
   * The header map is shared with the builder, so later putHeader calls on it show up here.
   */
  private Request(Builder builder) {
    headers = builder.headers;
    url = builder.url;
    method = builder.method;
  }

  /**
   * Creates a new builder.
   *
   * @return the builder
   */
  public static Builder builder() {
    return new Builder();
  }

  public final String getUrl() {
    return url;
  }

  /**
   * The builder stores lower case and this upper-cases, so get and GET both give GET; an unset
   * method throws NullPointerException.
   */
  public final String getMethod() {
    return method.toUpperCase();
  }

  public final Map<String, String> getHeaders() {
    return headers;
  }

  public static final class Builder {

    private String url;
    private String method;
    private Map<String, String> headers;

    private Builder() {
    }

    /**
     * Sets the URL target of this request.
     */
    public final Builder setUrl(String url) {
      this.url = url;
      return this;
    }

    /**
     * Adds the header to the request, replacing any previous value with the same name.
     */
    public final Builder putHeader(String name, String value) {
      // Created lazily, so getHeaders returns null when no header was put.
      if (headers == null) {
        headers = new HashMap<>();
      }
      headers.put(name, value);
      return this;
    }

    public final Builder setMethod(String method) {
      this.method = method.toLowerCase();
      return this;
    }

    /**
     * Returns a new request that is ready to be issued.
     *
     * @return a non-null request
     */
    public final Request build() {
      // Checked only when assertions are enabled; otherwise an empty URL or method still builds.
      assert !TextUtils.isEmpty(url) && !TextUtils.isEmpty(method);
      return new Request(this);
    }
  }
}
