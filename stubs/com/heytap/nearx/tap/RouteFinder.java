/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.tap;

import com.heytap.config.model.Answer;
import com.heytap.config.model.Question;
import com.heytap.httpdns.dnsList.DnsIndex;
import com.heytap.nearx.okhttp3.Address;
import com.heytap.nearx.okhttp3.HttpUrl;
import com.heytap.nearx.okhttp3.Route;
import com.heytap.nearx.taphttp.core.HeyCenter;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.httpdns.IpInfo;

public final class RouteFinder {

  private RouteFinder() {
  }

  /**
   * The direct routes to the address, one an ip in the order of the center's lookup chain, or of
   * the system's lookup without a center.
   */
  public static List<Route> find(HeyCenter center, Address address) throws UnknownHostException {
    HttpUrl url = address.url();
    List<InetAddress> ips = new ArrayList<>();
    if (center == null) {
      for (InetAddress ip : InetAddress.getAllByName(url.host())) {
        ips.add(ip);
      }
    } else {
      Answer answer = center.lookup(new Question(new DnsIndex(url.host(), url.port()), url.toString(), false), false);
      for (IpInfo ipInfo : answer.getIpList() == null ? new ArrayList<IpInfo>() : answer.getIpList()) {
        ips.add(ipInfo.getInetAddress() != null ? ipInfo.getInetAddress() : InetAddress.getByName(ipInfo.getIp()));
      }
    }
    if (ips.isEmpty()) {
      throw new UnknownHostException(url.host());
    }
    List<Route> routes = new ArrayList<>();
    for (InetAddress ip : ips) {
      routes.add(new Route(address, Proxy.NO_PROXY, new InetSocketAddress(ip, url.port())));
    }
    return routes;
  }

  /** The routes to try, in order. */
  public static final class Selection {

    private final List<Route> routes;

    public Selection(List<Route> routes) {
      this.routes = routes;
    }

    public List<Route> getAll() {
      return routes;
    }
  }
}
