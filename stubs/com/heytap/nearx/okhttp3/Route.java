/*
 * Stand-in for the HTTP client fork (com.heytap.nearx.okhttp3) that the network library extends:
 * a small client that runs the interceptors in a chain and makes real HTTP/1.1 calls with JDK
 * sockets. See OkHttpClient.
 */
package com.heytap.nearx.okhttp3;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.Objects;

/** One way to an address: the socket address connected to, through a proxy or directly. */
public final class Route {

  private final Address address;

  private final Proxy proxy;

  private final InetSocketAddress socketAddress;

  public Route(Address address, Proxy proxy, InetSocketAddress socketAddress) {
    this.address = address;
    this.proxy = proxy;
    this.socketAddress = socketAddress;
  }

  public Address address() {
    return address;
  }

  public Proxy proxy() {
    return proxy;
  }

  public InetSocketAddress socketAddress() {
    return socketAddress;
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Route && address.equals(((Route) other).address)
        && proxy.equals(((Route) other).proxy) && socketAddress.equals(((Route) other).socketAddress);
  }

  @Override
  public int hashCode() {
    return Objects.hash(address, proxy, socketAddress);
  }
}
