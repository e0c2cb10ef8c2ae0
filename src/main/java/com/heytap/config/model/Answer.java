/*
 * An immutable lookup result, made only through Builder. newBuilder copies every field into a new
 * Builder, so an interceptor can change one of them and build again. priority, weight and strategy
 * are carried along but have no getter here.
 */
package com.heytap.config.model;

import java.util.List;

import okhttp3.httpdns.IpInfo;

/**
 * the ips that the lookup interceptors found for a {@link Question}.
 */
public final class Answer {

  private final Question question;

  private final List<IpInfo> ipList;

  private final int code;

  private final int priority;

  private final int weight;

  private final Object strategy;

  private Answer(Builder builder) {
    question = builder.question;
    // The list is kept as given, not copied.
    ipList = builder.ipList;
    code = builder.code;
    priority = builder.priority;
    weight = builder.weight;
    strategy = builder.strategy;
  }

  public List<IpInfo> getIpList() {
    return ipList;
  }

  public List<IpInfo> ipList() {
    return ipList;
  }

  /**
   * @return where the ips came from, such as 100 for the chain and 101 for the local lookup.
   */
  public int getCode() {
    return code;
  }

  /**
   * A null or empty list fails, so an Answer built with no ips, as at the end of the chain, is not
   * a success.
   */
  public boolean isSuccess() {
    return ipList != null && !ipList.isEmpty();
  }

  public Builder newBuilder() {
    Builder builder = new Builder(question);
    // The new builder shares this answer's list, so a change to its elements shows in both.
    builder.ipList = ipList;
    builder.code = code;
    builder.priority = priority;
    builder.weight = weight;
    builder.strategy = strategy;
    return builder;
  }

  public static final class Builder {

    private final Question question;
    private List<IpInfo> ipList;
    /**
     * code, priority and weight stay 0 when never set.
     */
    private int code;
    private int priority;
    private int weight;
    private Object strategy;

    public Builder(Question question) {
      this.question = question;
    }

    public Builder setIpList(List<IpInfo> ipList) {
      this.ipList = ipList;
      return this;
    }

    public Builder ipList(List<IpInfo> ipList) {
      return setIpList(ipList);
    }

    public Builder setCode(int code) {
      this.code = code;
      return this;
    }

    public Builder priority(int priority) {
      this.priority = priority;
      return this;
    }

    public Builder weight(int weight) {
      this.weight = weight;
      return this;
    }

    /**
     * @param strategy the ip switcher's strategy that chose the ips.
     */
    public Builder strategy(Object strategy) {
      this.strategy = strategy;
      return this;
    }

    public Answer build() {
      return new Answer(this);
    }
  }
}
