/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import com.heytap.common.bean.RequestTag;
import com.heytap.config.EventType;
import com.heytap.config.listener.DnsEventListener;
import com.heytap.nearx.tap.ConnectionAllocation;
import com.heytap.nearx.tap.RouteFailureException;
import com.heytap.nearx.tap.RouteFinder;
import com.heytap.nearx.taphttp.core.HeyCenter;
import com.heytap.okhttp.extension.RetryHelper;
import com.heytap.okhttp.extension.SpecialCallInterceptor;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One request's way through the client's interceptors to the server. */
public final class Call implements com.heytap.config.listener.Call {

  private static final int MAX_FOLLOW_UPS = 20;

  private static final int TIMEOUT_MS = 10_000;

  private static final List<Integer> REDIRECTS = Arrays.asList(300, 301, 302, 303, 307, 308);

  private final OkHttpClient client;

  private final Request request;

  Call(OkHttpClient client, Request request) {
    this.client = client;
    this.request = request;
  }

  /**
   * Nothing stops a second execute of the same call here, unlike OkHttp, whose call throws
   * IllegalStateException when it is executed twice.
   */
  public Response execute() throws IOException {
    List<Interceptor> interceptors = new ArrayList<>(client.interceptors);
    if (client.heyCenter != null) {
      interceptors.add(new SpecialCallInterceptor(client.heyCenter));
    }
    interceptors.add(this::callServer);
    return new RealChain(interceptors, 0, request).proceed(request);
  }

  /** Sends the request, then the retries and redirects that its answers ask for. */
  private Response callServer(Interceptor.Chain chain) throws IOException {
    HeyCenter center = client.heyCenter;
    Request request = chain.request();
    if (center != null && center.userAgent != null && request.header("User-Agent") == null) {
      request = request.newBuilder().header("User-Agent", center.userAgent).build();
    }
    for (int followUps = 0; ; followUps++) {
      ConnectionAllocation allocation = new ConnectionAllocation(new Address(request.url));
      Response response;
      try {
        response = exchange(allocation, request);
      } catch (RouteFailureException | IOException e) {
        RetryHelper.evictPoolOnFailure(e, client, allocation);
        IOException cause = e instanceof IOException ? (IOException) e : (IOException) e.getCause();
        if (followUps < MAX_FOLLOW_UPS && RetryHelper.retryOnConnectFailure(center, chain, cause)) {
          continue;
        }
        throw cause;
      }
      RequestTag tag = request.tag(RequestTag.class);
      if (tag != null) {
        tag.setResponseCode(response.code);
      }
      Request followUp = RetryHelper.buildRetryRequest(center, allocation, allocation.route, response);
      if (followUp == null) {
        followUp = redirect(request, response);
      }
      if (allocation.connection != null && allocation.connection.reusable) {
        client.connectionPool().put(allocation.connection);
      } else {
        allocation.clearConnection();
      }
      RetryHelper.evictPoolOnServerError(response, client, allocation.getAddress());
      // After 20 follow-ups the last response is returned even when it asks for another follow-up,
      // unlike OkHttp, which throws a ProtocolException for too many follow-up requests.
      if (followUp == null || followUps == MAX_FOLLOW_UPS) {
        return response;
      }
      request = followUp;
    }
  }

  /**
   * On an idle connection of the first route that has one, else on a new connection to the first
   * route that takes it; after a failed connection the next route is tried when the request allows.
   */
  private Response exchange(ConnectionAllocation allocation, Request request) throws IOException {
    RouteFinder.Selection found = new RouteFinder.Selection(RouteFinder.find(client.heyCenter, allocation.getAddress()));
    RouteFinder.Selection retryIp = RetryHelper.Companion.buildRouteSelection(request, found, null);
    List<Route> routes = (retryIp != null ? retryIp : found).getAll();
    for (Route route : routes) {
      allocation.connection = client.connectionPool().get(route);
      if (allocation.connection != null) {
        allocation.route = route;
        try {
          return allocation.connection.exchange(request);
        } catch (IOException closedByServer) {
          allocation.clearConnection();
        }
      }
    }
    IOException failure = null;
    for (Route route : routes) {
      try {
        allocation.connection = new Connection(route, TIMEOUT_MS);
      } catch (IOException e) {
        connected(route, false, e.toString());
        failure = (IOException) new ConnectException("Failed to connect to " + route.socketAddress()).initCause(e);
        if (RetryHelper.shouldRetryOnConnectionFailure(request, client)) {
          continue;
        }
        break;
      }
      connected(route, true, "");
      allocation.route = route;
      return allocation.connection.exchange(request);
    }
    throw new RouteFailureException(failure);
  }

  /** Tells the center's event listeners of a failed connection, and HTTP DNS and allnet of each result. */
  private void connected(Route route, boolean success, String error) {
    HeyCenter center = client.heyCenter;
    if (center == null) {
      return;
    }
    if (!success) {
      center.dispatchEvent(EventType.CONNECTION_FAILED, this, route.socketAddress());
    }
    DnsEventListener httpDns = center.getComponent(DnsEventListener.class);
    if (httpDns != null) {
      httpDns.markIpResult(route.address().url().host(), null,
          route.socketAddress().getAddress().getHostAddress(), success, error);
      httpDns.reportAllnetResult(route.address().url().toString(), route.socketAddress().getAddress().getHostAddress(),
          httpDns.getHostType(route.address().url().host()), success, false, error);
    }
  }

  private Request redirect(Request request, Response response) {
    String location = response.header("Location");
    if (location == null || !REDIRECTS.contains(response.code)
        || !RetryHelper.shouldFollowRedirect(request, client)) {
      return null;
    }
    HttpUrl url = request.url.resolve(location);
    if (!url.scheme().equals(request.url.scheme()) && !RetryHelper.shouldFollowRedirectByTag(request, client)) {
      return null;
    }
    // Whenever a redirect is followed, this follow-up keeps the request's method, body and
    // headers, unlike OkHttp, which turns a body-carrying method into a GET with no body on 300 to
    // 303, follows 307 and 308 only for GET and HEAD, and drops Authorization when the host
    // changes.
    return request.newBuilder().url(url).build();
  }

  private static final class RealChain implements Interceptor.Chain {

    private final List<Interceptor> interceptors;

    private final int index;

    private final Request request;

    RealChain(List<Interceptor> interceptors, int index, Request request) {
      this.interceptors = interceptors;
      this.index = index;
      this.request = request;
    }

    @Override
    public Request request() {
      return request;
    }

    @Override
    public Response proceed(Request request) throws IOException {
      return interceptors.get(index).intercept(new RealChain(interceptors, index + 1, request));
    }
  }
}
