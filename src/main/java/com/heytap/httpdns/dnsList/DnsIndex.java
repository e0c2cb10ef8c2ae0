package com.heytap.httpdns.dnsList;

/**
 * the host of a lookup, and the port to connect to when one is given.
 */
public final class DnsIndex {

  private final String host;

  /**
   * Integer rather than int, so that null means no port was given.
   */
  private final Integer port;

  public DnsIndex(String host, Integer port) {
    this.host = host;
    this.port = port;
  }

  public String getHost() {
    return host;
  }

  public String host() {
    return host;
  }

  public Integer getPort() {
    return port;
  }
}
