/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.okhttp.extension.ConnectionPoolEvictor;

import java.util.ArrayList;
import java.util.List;

/**
 * The client. A call runs the client's interceptors, then, with a HeyCenter, the center's header
 * rules (SpecialCallInterceptor), then goes to the server: the host's ips come from the center's
 * lookup chain, connections are pooled per route, and RetryHelper decides the retries and
 * evictions. The pool drops a host's connections when HTTP DNS changes its ips.
 */
public class OkHttpClient {

  final List<Interceptor> interceptors;

  final HeyCenter heyCenter;

  private final boolean followRedirects;

  private final boolean retryOnConnectionFailure;

  private final ConnectionPool connectionPool = new ConnectionPool();

  /** Held here, as the ip change notifier keeps it weakly. */
  private final ConnectionPoolEvictor evictor;

  OkHttpClient(Builder builder) {
    interceptors = new ArrayList<>(builder.interceptors);
    heyCenter = builder.heyCenter;
    followRedirects = builder.followRedirects;
    retryOnConnectionFailure = builder.retryOnConnectionFailure;
    evictor = new ConnectionPoolEvictor(this);
  }

  public ConnectionPool connectionPool() {
    return connectionPool;
  }

  public boolean followRedirects() {
    return followRedirects;
  }

  /** Whether a call tries the host's next ip when a connection fails. */
  public boolean retryOnConnectionFailure() {
    return retryOnConnectionFailure;
  }

  public Call newCall(Request request) {
    return new Call(this, request);
  }

  public static final class Builder {

    private final List<Interceptor> interceptors = new ArrayList<>();

    private HeyCenter heyCenter;

    private boolean followRedirects = true;

    private boolean retryOnConnectionFailure = true;

    /** The interceptors so far, to change in place. */
    public List<Interceptor> interceptors() {
      return interceptors;
    }

    public Builder addInterceptor(Interceptor interceptor) {
      interceptors.add(interceptor);
      return this;
    }

    /** The center that HeyCenterBootstrap.createHeyCenter made for this client. */
    public Builder heyCenter(HeyCenter heyCenter) {
      this.heyCenter = heyCenter;
      return this;
    }

    public Builder followRedirects(boolean followRedirects) {
      this.followRedirects = followRedirects;
      return this;
    }

    public Builder retryOnConnectionFailure(boolean retryOnConnectionFailure) {
      this.retryOnConnectionFailure = retryOnConnectionFailure;
      return this;
    }

    public OkHttpClient build() {
      return new OkHttpClient(this);
    }
  }
}
