/*
 * Holds a status code and the raw body bytes, set through a builder. The builder can only set code
 * 200, so a Response carries either 200 or 0. The body is decoded with the platform default
 * charset.
 */
package com.heytap.net.hooks.http;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

public class Response {

  private int code;
  private byte[] body;

  private Response(Builder builder) {
    code = builder.code;
    body = builder.body;
  }

  public static Builder builder() {
    return new Builder();
  }

  public final String getBodyAsString() {
    return new String(body, Charset.defaultCharset());
  }

  public static final class Builder {

    private byte[] body;
    private int code;

    private Builder() {
    }

    public final Builder setOk() {
      code = HttpURLConnection.HTTP_OK;
      return this;
    }

    public final Builder setBody(byte[] body) {
      this.body = body;
      return this;
    }

    /**
     * Returns a new response.
     *
     * @return a non-null response
     */
    public final Response build() {
      // Checked only when JVM assertions are enabled. To pass, setOk and setBody must be called
      // before build.
      assert code > 0 && body != null;
      return new Response(this);
    }
  }
}
