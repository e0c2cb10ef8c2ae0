package com.heytap.config.model;

import com.heytap.httpdns.dnsList.DnsIndex;

import java.util.HashMap;
import java.util.Map;

/**
 * the host to resolve, and the flags that the lookup interceptors leave for each other.
 */
public final class Question {

  private final DnsIndex hostInfo;

  private final String url;

  private final boolean fallback;

  /**
   * A plain HashMap with no locking; interceptors running on one thread share it.
   */
  private final Map<String, Object> extras = new HashMap<>();

  public Question(DnsIndex hostInfo, String url, boolean fallback) {
    this.hostInfo = hostInfo;
    this.url = url;
    this.fallback = fallback;
  }

  public DnsIndex getHostInfo() {
    return hostInfo;
  }

  /**
   * Same value as getHostInfo and domain.
   */
  public DnsIndex hostInfo() {
    return hostInfo;
  }

  public DnsIndex domain() {
    return hostInfo;
  }

  public String url() {
    return url;
  }

  public boolean isFallback() {
    return fallback;
  }

  /**
   * @return the flag stored under key, false when there is none.
   */
  public boolean getBoolean(String key) {
    // Only Boolean.TRUE counts, so a stored "true" string reads as false.
    return Boolean.TRUE.equals(extras.get(key));
  }

  public void put(String key, Object value) {
    extras.put(key, value);
  }
}
