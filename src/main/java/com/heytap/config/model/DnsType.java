package com.heytap.config.model;

/**
 * type of dns.
 */
public enum DnsType {
  TYPE_LOCAL("local", 0x000),

  TYPE_HTTP("http", 0x001),

  TYPE_HTTP_ALLNET("http_allnet", 0x002);

  /**
   * Parser's constructor is private, so this is its only instance.
   */
  public static final Parser parser = new Parser();

  private final String name;

  private final int code;

  /**
   * default constructor.
   */
  DnsType(String name, int code) {
    this.name = name;
    this.code = code;
  }

  public final String getName() {
    return name;
  }

  public final int getCode() {
    return code;
  }

  public static final class Parser {
    private Parser() {
      // do nothing
    }

    /**
     * 从 code 解析出 TYPE
     *
     * @param code code
     * @return 枚举 [DnsType]
     */
    public static DnsType fromCode(int code) {
      // Any code other than 1 or 2, including 0 and unknown values, gives TYPE_LOCAL, so parsing
      // never fails.
      switch (code) {
        case 1:
          return TYPE_HTTP;
        case 2:
          return TYPE_HTTP_ALLNET;
        default:
          // 没有找到，用默认 LOCAL
          return TYPE_LOCAL;
      }
    }
  }
}
